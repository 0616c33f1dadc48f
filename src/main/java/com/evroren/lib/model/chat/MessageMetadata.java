/*
 * Carries the optional, kind-specific fields of one chat message as a mutable bean with no checks
 * between fields. Which fields are filled depends only on what the sender sets. Every unset field
 * keeps its Java default: null for objects, 0 for int, false for boolean and 0.0 for double.
 */
package com.evroren.lib.model.chat;

/**
 * The content of a chat message beyond its text: a file (Base64) with its extension, size and
 * duration, a remote item (GIF, song) with its thumbnail, or a place. localFile and localRes are
 * the local copies shown while sending.
 */
public class MessageMetadata {

    private String file;

    private String extension;

    private String localFile;

    /**
     * An int, so an unset value reads as 0, the default.
     */
    private int localRes;

    /**
     * Kept as text, not a number, so it is stored and returned exactly as given, with no unit or
     * format imposed here.
     */
    private String duration;

    /**
     * Height and width are ints that read 0 until set, so code sizing a preview from them must
     * treat 0 as unknown.
     */
    private int height;

    private int width;

    private boolean isExpires;

    private String remoteId;

    private String remoteUrl;

    private String songName;

    private String songArtist;

    private String name;

    private String address;

    /**
     * Latitude and longitude are primitives, so a message that is not a place reports 0.0, 0.0, a
     * real point, rather than null.
     */
    private double latitude;

    private double longitude;

    /**
     * Null until set, so a caller reading getThumbnail().getUrl() needs a null check for messages
     * without a preview.
     */
    private MessageThumbnail thumbnail;

    public void setFile(String file) {
        this.file = file;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getLocalFile() {
        return localFile;
    }

    public void setLocalFile(String localFile) {
        this.localFile = localFile;
    }

    public int getLocalRes() {
        return localRes;
    }

    public void setLocalRes(int localRes) {
        this.localRes = localRes;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setIsExpires(boolean isExpires) {
        this.isExpires = isExpires;
    }

    public void setRemoteId(String remoteId) {
        this.remoteId = remoteId;
    }

    public String getRemoteUrl() {
        return remoteUrl;
    }

    public void setRemoteUrl(String remoteUrl) {
        this.remoteUrl = remoteUrl;
    }

    public String getSongName() {
        return songName;
    }

    public void setSongName(String songName) {
        this.songName = songName;
    }

    public String getSongArtist() {
        return songArtist;
    }

    public void setSongArtist(String songArtist) {
        this.songArtist = songArtist;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public MessageThumbnail getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(MessageThumbnail thumbnail) {
        this.thumbnail = thumbnail;
    }
}
