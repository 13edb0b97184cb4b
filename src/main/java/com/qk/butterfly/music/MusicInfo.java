/*
 * Holds one audio track's metadata plus three in-memory UI flags, and can be passed between
 * Android components as a Parcelable. The twelve metadata fields are written and read in one fixed
 * order. The playing, selected and checked flags are not parceled, so they come back false after a
 * round trip. Some fields, such as songId, songName, picUrl and audio, have no accessors here and
 * are seen only through parceling and toString.
 */
package com.qk.butterfly.music;

import android.os.Parcel;
import android.os.Parcelable;

public class MusicInfo implements Parcelable {

    private long musicId;
    private String title;
    private String artist;
    private String album;
    private long albumId;
    private long duration;
    private long size;
    private String url;
    private String songId;
    private String songName;
    private String picUrl;
    private String audio;

    /**
     * In LocalMusicActivity, playing marks a track saved to the library, selected marks a pending
     * choice to add, and checked marks the row being previewed.
     */
    private boolean playing;
    private boolean selected;
    private boolean checked;

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public boolean getPlaying() {
        return playing;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean getSelected() {
        return selected;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean getChecked() {
        return checked;
    }

    public long getMusicId() {
        return musicId;
    }

    public void setMusicId(long musicId) {
        this.musicId = musicId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public void setAlbumId(long albumId) {
        this.albumId = albumId;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Leaves numeric fields 0, strings null and flags false.
     */
    public MusicInfo() {
    }

    /**
     * The order must match the Parcel constructor exactly, because values are read back by
     * position; moving one write shifts every later field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.musicId);
        dest.writeString(this.title);
        dest.writeString(this.artist);
        dest.writeString(this.album);
        dest.writeLong(this.albumId);
        dest.writeLong(this.duration);
        dest.writeLong(this.size);
        dest.writeString(this.url);
        dest.writeString(this.songId);
        dest.writeString(this.songName);
        dest.writeString(this.picUrl);
        dest.writeString(this.audio);


    }

    /**
     * Reads in write order; the three UI flags keep their default false.
     */
    protected MusicInfo(Parcel in) {
        this.musicId = in.readLong();
        this.title = in.readString();
        this.artist = in.readString();
        this.album = in.readString();
        this.albumId = in.readLong();
        this.duration = in.readLong();
        this.size = in.readLong();
        this.url = in.readString();
        this.songId = in.readString();
        this.songName = in.readString();
        this.picUrl = in.readString();
        this.audio = in.readString();
    }

    /**
     * Used by Android to rebuild single instances and arrays from a Parcel.
     */
    public static final Parcelable.Creator<MusicInfo> CREATOR = new Parcelable.Creator() {
        @Override
        public MusicInfo createFromParcel(Parcel source) {
            return new MusicInfo(source);
        }

        @Override
        public MusicInfo[] newArray(int size) {
            return new MusicInfo[size];
        }
    };

    /**
     * Debug text covering every parceled field; the UI flags are left out.
     */
    @Override
    public String toString() {
        return "MusicInfo{" +
                "id=" + musicId +
                ", title='" + title + '\'' +
                ", artist='" + artist + '\'' +
                ", album='" + album + '\'' +
                ", albumId=" + albumId +
                ", duration=" + duration +
                ", size=" + size +
                ", url='" + url + '\'' +
                ", songId='" + songId + '\'' +
                ", songName='" + songName + '\'' +
                ", picUrl='" + picUrl + '\'' +
                ", audio='" + audio + '\'' +
                '}';
    }
}
