/*
 * A serializable track record with tags, file path, size, duration, dates and ids; the dialogs
 * pass it around in argument bundles. Identity rests on musicId alone: equals and hashCode ignore
 * every other field, so two records with the same id are interchangeable in sets and maps.
 */
package com.prisario.music.entity;

import java.io.Serializable;

public final class Music implements Serializable {
    private String album;
    private String artist;
    private long dateAdded;
    private long dateModified;
    private int duration;
    private String genre;
    private int musicId;
    private String name;
    private String path;
    private long size;
    private int albumId;

    /**
     * Name, artist, path and album start as empty strings; genre stays null in both public
     * constructors.
     */
    public Music() {
        this.name = "";
        this.artist = "";
        this.path = "";
        this.album = "";
    }

    /**
     * A placeholder carrying only the id, which is enough for equals and hashCode lookups.
     */
    public Music(int musicId) {
        this.name = "";
        this.artist = "";
        this.path = "";
        this.album = "";
        this.musicId = musicId;
    }

    /**
     * The first five assignments are replaced right after by the arguments. Duration starts at 1
     * rather than 0, while size, musicId and albumId start at 0.
     */
    private Music(String name, String path, String album, String artist, String genre) {
        this.name = "";
        this.artist = "";
        this.path = "";
        this.album = "";
        this.musicId = 0;
        this.name = name;
        this.path = path;
        this.size = 0L;
        this.duration = 1;
        this.album = album;
        this.albumId = 0;
        this.artist = artist;
        this.genre = genre;
    }

    /**
     * A placeholder with fixed text and an empty path. Its id of 0 makes it equal to any other
     * Music whose id is 0.
     */
    public static Music createDefault() {
        return new Music("Music", "", "album", "artist", "genres");
    }

    public final int getMusicId() {
        return this.musicId;
    }

    public final void setMusicId(int id) {
        this.musicId = id;
    }

    public final void setSize(long size) {
        this.size = size;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final String getName() {
        return this.name;
    }

    public final void setDuration(int duration) {
        this.duration = duration;
    }

    public final void setDateAdded(long dateAdded) {
        this.dateAdded = dateAdded;
    }

    public final void setPath(String path) {
        this.path = path;
    }

    public final String getPath() {
        return this.path;
    }

    public final void setAlbumId(int albumId) {
        this.albumId = albumId;
    }

    public final void setDateModified(long dateModified) {
        this.dateModified = dateModified;
    }

    public final void setAlbum(String album) {
        this.album = album;
    }

    public final long getSize() {
        return this.size;
    }

    public final void setArtist(String artist) {
        this.artist = artist;
    }

    public final int getDuration() {
        return this.duration;
    }

    public final void setGenre(String genre) {
        this.genre = genre;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // An exact class check; since Music is final, it gives the same result as instanceof.
        if (getClass() != obj.getClass()) {
            return false;
        }
        Music other = (Music) obj;
        return this.musicId == other.musicId;
    }

    @Override
    public final int hashCode() {
        // The id itself is the hash, so equal ids give equal hashes, as equals requires.
        return this.musicId;
    }

    public final String getAlbum() {
        return this.album;
    }

    public final int getAlbumId() {
        return this.albumId;
    }

    public final String getArtist() {
        return this.artist;
    }

    public final String getGenre() {
        return this.genre;
    }

    public final long getDateModified() {
        return this.dateModified;
    }

    @Override
    public final String toString() {
        // Only the id is printed, not the name or path.
        return "Music [id=" + this.musicId + "]";
    }
}
