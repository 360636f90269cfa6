package com.MiraLor.theweeknd.blindinglights;

/** What TrackLoader gives for an item: its cached file, or that the load failed. */
public class LoadResult {
    public final AudioItem item;
    /** The cached file; null when the load failed. */
    public final String path;

    public LoadResult(AudioItem item, String path) {
        this.item = item;
        this.path = path;
    }

    /**
     * The only failure marker is a null path. A non-null path counts as loaded.
     */
    public boolean hasFailed() {
        return path == null;
    }
}
