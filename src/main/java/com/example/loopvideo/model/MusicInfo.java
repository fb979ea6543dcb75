/*
 * A plain holder for one song's details, filled through setters. Only the path, name, album and
 * album id can be read back; duration, creation time and artist have setters and no getters.
 */
package com.example.loopvideo.model;

/**
 * One song of the device's audio library, as BaseActivity.getAudioFiles reads it.
 */
public class MusicInfo {

    private long duration;
    private String audiopath;
    private String createtime;
    private String audioname;
    private String album;
    private int albumid;
    private String artist;

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getAudiopath() {
        return audiopath;
    }

    public void setAudiopath(String audiopath) {
        this.audiopath = audiopath;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public String getAudioname() {
        return audioname;
    }

    public void setAudioname(String audioname) {
        this.audioname = audioname;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public int getAlbumid() {
        return albumid;
    }

    public void setAlbumid(int albumid) {
        this.albumid = albumid;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }
}
