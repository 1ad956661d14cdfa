/*
 * A serializable playlist or grouping record keyed by musicSetId, with a display name, track
 * count, album id, sort value and selection flag. Static helpers map set ids to icons and titles:
 * ids -8, -6, -5 and -4 mark group sets, and -1 is the default for a set with no id assigned. For
 * those group ids, the name also takes part in comparisons. toJson and fromJson carry only id,
 * name and musicCount, so the other fields come back at their defaults.
 */
package com.prisario.music.entity;

import java.io.Serializable;

import mp3.music.musicproplayer.R;

import org.json.JSONException;
import org.json.JSONObject;

public final class MusicSet implements Serializable {
    private int albumId;
    private int sort;
    private boolean checked;
    /**
     * -1 means no id has been assigned; getIconRes maps it to the default album image.
     */
    private int musicSetId = -1;
    private String name = "";
    private int musicCount;

    public MusicSet() {
    }

    public MusicSet(int musicSetId) {
        this.musicSetId = musicSetId;
    }

    public MusicSet(int musicSetId, String name, int musicCount) {
        this.musicSetId = musicSetId;
        this.name = name;
        this.musicCount = musicCount;
    }

    /**
     * Malformed JSON or a missing key gives an empty set with id -1 instead of throwing. For
     * example, {"id":3,"name":"Mix"} has no musicCount, so getInt throws JSONException and an
     * empty set is returned.
     */
    public static MusicSet fromJson(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            return new MusicSet(obj.getInt("id"), obj.getString("name"), obj.getInt("musicCount"));
        } catch (JSONException e) {
            e.printStackTrace();
            return new MusicSet();
        }
    }

    // Ids -8, -6, -5 and -4 stand for the genre, folder, album and artist groups
    public static int getIconRes(int setId) {
        // Id -1 gets the default album image; any other id outside the groups, such as a user
        // playlist's, gets the list icon.
        switch (setId) {
            case -8:
                return R.drawable.main_genre_simple;
            case -6:
                return R.drawable.main_folder_simple;
            case -5:
                return R.drawable.main_album_simple;
            case -4:
                return R.drawable.main_artist_simple;
            case -1:
                return R.drawable.default_album_identify;
            default:
                return R.drawable.main_list_simple;
        }
    }

    public static MusicSet createEmpty() {
        return new MusicSet();
    }

    /**
     * Unlike getIconRes, id -1 falls into the default case here.
     */
    public static int getLargeIconRes(int setId) {
        switch (setId) {
            case -8:
                return R.drawable.grene_large;
            case -6:
                return R.drawable.folder_large;
            case -5:
                return R.drawable.album_large;
            case -4:
                return R.drawable.artist_large;
            default:
                return R.drawable.default_album_identify;
        }
    }

    /**
     * Any id other than the four group ids falls back to the local music title.
     */
    public static int getTitleRes(int setId) {
        switch (setId) {
            case -8:
                return R.string.genre;
            case -6:
                return R.string.folder;
            case -5:
                return R.string.album;
            case -4:
                return R.string.artist;
            default:
                return R.string.local_music;
        }
    }

    public final int getMusicSetId() {
        return this.musicSetId;
    }

    public final void setMusicSetId(int id) {
        this.musicSetId = id;
    }

    /**
     * Copies every field, checked included, so afterwards this set equals the other under equals.
     */
    public final void copyFrom(MusicSet another) {
        this.musicSetId = another.musicSetId;
        this.name = another.name;
        this.musicCount = another.musicCount;
        this.albumId = another.albumId;
        this.sort = another.sort;
        this.checked = another.checked;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final void setChecked(boolean checked) {
        this.checked = checked;
    }

    public final String getName() {
        return this.name;
    }

    public final void setMusicCount(int musicCount) {
        this.musicCount = musicCount;
    }

    /**
     * Works like equals but ignores checked. A matching id is enough, except for group ids, which
     * also need equal names, where null matches only null. For example, two -5 sets named "Blue"
     * and "Red" differ, while two user sets with id 7 and different names match.
     */
    public final boolean isSameSet(MusicSet other) {
        if (this == other) {
            return true;
        }
        if (other == null || this.musicSetId != other.musicSetId) {
            return false;
        }
        // Group sets share one id, so their names tell them apart
        switch (this.musicSetId) {
            case -8:
            case -6:
            case -5:
            case -4:
                if (this.name == null) {
                    if (other.name != null) {
                        return false;
                    }
                } else if (!this.name.equals(other.name)) {
                    return false;
                }
                return true;
            default:
                return true;
        }
    }

    public final int getMusicCount() {
        return this.musicCount;
    }

    public final void setAlbumId(int albumId) {
        this.albumId = albumId;
    }

    public final int getAlbumId() {
        return this.albumId;
    }

    public final void setSort(int sort) {
        this.sort = sort;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        MusicSet other = (MusicSet) obj;
        // The checked flag takes part, so toggling a selection changes equality; hashCode leaves
        // it out.
        if (this.musicSetId != other.musicSetId || this.checked != other.checked) {
            return false;
        }
        // The same name rule as isSameSet applies, after the id and checked have matched.
        switch (this.musicSetId) {
            case -8:
            case -6:
            case -5:
            case -4:
                if (this.name == null) {
                    if (other.name != null) {
                        return false;
                    }
                } else if (!this.name.equals(other.name)) {
                    return false;
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    public final int hashCode() {
        // Hashed on the id only, so group sets that share an id fall into one bucket and are told
        // apart by equals.
        return this.musicSetId;
    }

    public final int getSort() {
        return this.sort;
    }

    /**
     * Returns null if a put throws; sort, albumId and checked are not written.
     */
    public final String toJson() {
        try {
            JSONObject object = new JSONObject();
            object.put("id", this.musicSetId);
            object.put("name", this.name);
            object.put("musicCount", this.musicCount);
            return object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public final String toString() {
        // Everything except the checked flag is printed.
        return "MusicSet [id=" + this.musicSetId + ", name=" + this.name + ", musicCount=" + this.musicCount + ", albumId=" + this.albumId + ", sort=" + this.sort + "]";
    }
}
