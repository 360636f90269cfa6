package com.MiraLor.theweeknd.blindinglights;

/** What a bound client may ask of the audio cache. */
public interface AudioCacheController {
    /** Told of each change of a cached item's status. */
    interface StatusListener {
        /**
         * AudioCacheMap calls this only when the status really changes, and outside its lock, so a
         * listener may call back into the map.
         */
        void onStatusChanged(String url, CacheItem.Status status);
    }

    /** Makes filename the current cache file, saving the one it replaces. */
    void selectCache(String filename);

    /** Merges the cache file filename into the current cache and deletes it. */
    void requestLoad(String filename);

    void setItemPinned(String url, boolean pinned);

    void setItemProgress(String url, int progress);

    void setItemStatus(String url, CacheItem.Status status);

    void setItemProgressState(String url, int progress, CacheItem.Status status);

    CacheItem getCacheItem(String url);

    String getCacheFilename(String url);

    String getCachedFilePath(String url);

    String getCacheDirectory();

    boolean deleteCachedFile(String url);

    void cancelDownload(String url);

    boolean isRegistered(String url);

    boolean isCached(String url);
}
