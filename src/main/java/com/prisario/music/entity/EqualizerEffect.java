/*
 * A serializable holder for one equalizer preset: a name, five band values and an id. Its public
 * fields are read and written directly, and toString lists all of them.
 */
package com.prisario.music.entity;

import java.io.Serializable;

public final class EqualizerEffect implements Serializable {
    public String name;
    public int band1;
    public int band2;
    public int band3;
    public int band4;
    public int band5;
    public int effectId;

    @Override
    public final String toString() {
        return "Effect [name=" + this.name + ", b1=" + this.band1 + ", b2=" + this.band2 + ", b3=" + this.band3 + ", b4=" + this.band4 + ", b5=" + this.band5 + ", id=" + this.effectId + "]";
    }
}
