package com.MiraLor.theweeknd.blindinglights;

import java.io.Serializable;

/** One URL of the audio cache: where its file is and how far it got. */
public class CacheItem implements Serializable {
    /**
     * Fixed so that serialized items still read back after compatible changes to the class.
     */
    private static final long serialVersionUID = 1L;

    public enum Status {
        QUEUED, DOWNLOADING, DOWNLOADED, READY, CANCELLED, ERROR
    }

    /**
     * The URL identifies the item for its whole life; only path, status, pinned and progress
     * change.
     */
    public final String url;
    /** The file the URL is downloaded to; "" until a download path is set. */
    public String path = "";
    /** Null while nothing was recorded for the URL. */
    public Status status;
    /** A pinned item has its file downloaded and is never dropped from the map. */
    public boolean pinned;
    public int progress;

    public CacheItem(String url) {
        this.url = url;
    }

    /** An item for no URL, handed out where there is no map to ask. */
    public static CacheItem empty() {
        return new CacheItem("");
    }
}
