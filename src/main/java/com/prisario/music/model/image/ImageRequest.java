package com.prisario.music.model.image;

/**
 * What BitmapLoader decodes: the source (type with an id or a path) and the size wanted. Its
 * toString() is the cache key, so two requests for the same picture at the same size share a
 * cached bitmap.
 */
public final class ImageRequest {
    /**
     * "drawable", "music" (album art by album id), "assets", "file" or "skin" (blurred album art)
     */
    public String type;
    /**
     * When set, path rather than id is part of the cache key.
     */
    public String path;
    public int id;
    public int width;
    public int height;
    /**
     * Shrinks the picture while decoding to about width x height
     */
    public boolean sample;
    /**
     * Cuts the picture to exactly width x height around its centre
     */
    public boolean crop;
    /**
     * Turns the picture a quarter, for a target held sideways
     */
    public boolean rotated;

    public ImageRequest(String type) {
        this.type = type;
    }

    /**
     * Album art of one album. Covers for list rows (useCache) are shrunk to a thumbnail, which is
     * small enough to keep in the cache; the full cover is decoded at its own size.
     */
    public static ImageRequest forAlbum(int id, boolean useCache) {
        ImageRequest request = new ImageRequest("music");
        request.id = id;
        if (useCache) {
            request.sample = true;
            // 120 x 120 thumbnails for list rows.
            request.width = 120;
            request.height = 120;
        }
        return request;
    }

    public final boolean isRotated() {
        return this.rotated;
    }

    @Override
    public final String toString() {
        // forAlbum(7, true) gives "music:7:120x120:s"; rotated is not part of the key.
        return this.type + ":" + (this.path != null ? this.path : String.valueOf(this.id)) + ":" + this.width + "x" + this.height + (this.sample ? ":s" : "") + (this.crop ? ":c" : "");
    }
}
