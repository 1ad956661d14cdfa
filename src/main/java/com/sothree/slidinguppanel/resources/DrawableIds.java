package com.sothree.slidinguppanel.resources;

/**
 * Contains the drawable resource ids used in the sliding up panel library.
 */
public final class DrawableIds {

    /**
     * Hardcoded id; must match the generated R drawable value.
     */
    public static final int panelShadowRes = 2130837504;

    public static final int panelHandleRes = 2130837523;
}
