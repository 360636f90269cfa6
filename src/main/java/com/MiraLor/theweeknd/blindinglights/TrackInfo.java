package com.MiraLor.theweeknd.blindinglights;

/** The tags read from a track's file. */
public class TrackInfo {
    public String artist;
    public String album;
    public String genre;
    public String year;
    public String date;
}
