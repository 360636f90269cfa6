package com.MiraLor.theweeknd.blindinglights;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * The audio cache's items by URL, oldest first. An item is cached while it is pinned, which a
 * finished download makes it. Past its capacity the map drops its oldest unpinned item and deletes
 * that item's file. It is saved to and loaded from an app file as a whole.
 */
public class AudioCacheMap implements Serializable {
    private static final long serialVersionUID = 1L;

    /** Told when the map itself deletes an item's file. */
    public interface DeleteListener {
        void onDelete(String url, String filename, boolean success);
    }

    /**
     * With capacity 0, trim drops any unpinned item as soon as add puts it in, so only pinned
     * items stay.
     */
    public static final AudioCacheMap EMPTY = new AudioCacheMap(0, null);

    /**
     * Transient: a saved or loaded map carries no listeners until they are set again.
     */
    public transient DeleteListener deleteListener;
    public transient AudioCacheController.StatusListener itemStatusListener;
    private final int capacity;
    /**
     * Insertion order is kept and get does not change it, so "oldest" means first added. A put on
     * an existing key keeps that key's place.
     */
    private final LinkedHashMap<String, CacheItem> items = new LinkedHashMap<>();

    public AudioCacheMap(int capacity, DeleteListener deleteListener) {
        this.capacity = capacity;
        this.deleteListener = deleteListener;
    }

    /** Reads the map saved in the app file filename; FileNotFoundException when there is none. */
    public static AudioCacheMap load(Context context, String filename)
            throws IOException, ClassNotFoundException {
        // openFileInput throws FileNotFoundException for a missing file. A stored object of
        // another class fails the cast with ClassCastException.
        try (ObjectInputStream in = new ObjectInputStream(context.openFileInput(filename))) {
            return (AudioCacheMap) in.readObject();
        }
    }

    /**
     * Locked on the map so items cannot change while they are written.
     */
    public synchronized void save(Context context, String filename) throws IOException {
        try (ObjectOutputStream out = new ObjectOutputStream(
                context.openFileOutput(filename, Context.MODE_PRIVATE))) {
            out.writeObject(this);
        }
    }

    public synchronized boolean contains(String url) {
        return url != null && items.containsKey(url);
    }

    public synchronized boolean isCached(String url) {
        CacheItem item = url != null ? items.get(url) : null;
        return item != null && item.pinned;
    }

    public void setStatus(String url, CacheItem.Status status) {
        CacheItem item;
        synchronized (this) {
            item = add(url);
            // Setting the status an item already has notifies nobody. The listener below runs
            // outside the lock.
            if (item.status == status) {
                return;
            }
            item.status = status;
        }
        if (itemStatusListener != null) {
            itemStatusListener.onStatusChanged(url, status);
        }
    }

    /** Null for a URL the map does not hold. */
    public synchronized CacheItem.Status getStatus(String url) {
        CacheItem item = url != null ? items.get(url) : null;
        return item != null ? item.status : null;
    }

    public synchronized void setPinned(String url, boolean pinned) {
        add(url).pinned = pinned;
    }

    public synchronized void setProgress(String url, int progress) {
        add(url).progress = progress;
    }

    public void setProgressState(String url, int progress, CacheItem.Status status) {
        setProgress(url, progress);
        setStatus(url, status);
    }

    /** The item for url, or an empty one when the map does not hold it. */
    public synchronized CacheItem getItem(String url) {
        CacheItem item = url != null ? items.get(url) : null;
        return item != null ? item : CacheItem.empty();
    }

    /** The name of url's file, without its folder. */
    public String getFilename(String url) {
        return new File(getFilePath(url)).getName();
    }

    public synchronized String getFilePath(String url) {
        return getItem(url).path;
    }

    public String getDirectory() {
        return new File(AudioApplication.getContext().getCacheDir(), "audio").getAbsolutePath();
    }

    /** A path in the cache directory named after url's last segment that no other item uses. */
    public synchronized String createDownloadPath(String url) {
        // Example: ".../x/song.mp3" gives "<cache>/audio/song.mp3". A URL with no last segment
        // gives "<cache>/audio/track".
        String name = Uri.parse(url).getLastPathSegment();
        if (name == null || name.isEmpty()) {
            name = "track";
        }
        String path = new File(getDirectory(), name).getAbsolutePath();
        for (CacheItem item : items.values()) {
            // When another URL's item has that path, the name gets url's hash in hex as a prefix,
            // as in "<hash>_song.mp3". The prefixed path is not checked again.
            if (!item.url.equals(url) && item.path.equals(path)) {
                return new File(getDirectory(),
                        Integer.toHexString(url.hashCode()) + "_" + name).getAbsolutePath();
            }
        }
        return path;
    }

    public synchronized void setDownloadPath(String url, String path) {
        add(url).path = path;
    }

    /** Takes in each item of other that this map lacks, or holds only uncached. */
    public void merge(AudioCacheMap other) {
        ArrayList<CacheItem> others;
        // Other's items are copied under other's lock, and that lock is released before this one
        // is taken, so no thread holds both.
        synchronized (other) {
            others = new ArrayList<>(other.items.values());
        }
        synchronized (this) {
            for (CacheItem item : others) {
                CacheItem own = items.get(item.url);
                // A pinned own item is never replaced, and an unpinned one gives way only to a
                // pinned one. After the put, both maps hold the same CacheItem objects.
                if (own == null || (item.pinned && !own.pinned)) {
                    items.put(item.url, item);
                }
            }
            trim();
        }
    }

    private CacheItem add(String url) {
        CacheItem item = items.get(url);
        if (item == null) {
            item = new CacheItem(url);
            items.put(url, item);
            trim();
        }
        return item;
    }

    /** Drops the oldest unpinned items past the capacity, deleting their files. */
    private void trim() {
        Iterator<CacheItem> iterator = items.values().iterator();
        // Example: capacity 2 holding pinned A and B, plus a new C, gives size 3. A and B are
        // skipped and C is dropped. Pinned items are never dropped, so the map can stay above
        // capacity.
        while (items.size() > capacity && iterator.hasNext()) {
            CacheItem item = iterator.next();
            if (!item.pinned) {
                iterator.remove();
                File file = new File(item.path);
                // An empty path has no file. The listener hears only of files that existed, and it
                // gets the full path.
                if (!item.path.isEmpty() && file.exists()) {
                    boolean success = file.delete();
                    if (deleteListener != null) {
                        deleteListener.onDelete(item.url, item.path, success);
                    }
                }
            }
        }
    }
}
