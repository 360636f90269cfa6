package com.MiraLor.theweeknd.blindinglights;

/** One track of a playlist as the player screens hand it around. */
public class AudioItem {
    public final String title;
    /** The name of the track's file. */
    public final String filename;
    /** Where the track is downloaded from. */
    public final String location;
    public final String description;
    /** The track's file as its playlist gives it, relative to where the tracks are downloaded from. */
    public final String path;

    /**
     * Audioplayer sets filename to the last name of path, and location to the track server setting
     * with path appended, with no separator added.
     */
    public AudioItem(String title, String filename, String location, String description,
                     String path) {
        this.title = title;
        this.filename = filename;
        this.location = location;
        this.description = description;
        this.path = path;
    }
}
