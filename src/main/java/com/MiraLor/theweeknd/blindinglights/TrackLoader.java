package com.MiraLor.theweeknd.blindinglights;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;

/**
 * Loads an AudioItem through the audio cache: a cached item gives its file at once, any other is
 * downloaded by AudioCacheService first. A failed download is told with code -1, no network with
 * -3, each followed by a failed LoadResult.
 */
public class TrackLoader {
    public interface LoadListener {
        void onLoaded(LoadResult result);

        void onStatus(String message, int code);
    }

    static final int DOWNLOAD_FAILED = -1;
    static final int NO_NETWORK = -3;
    private static final String BROADCAST = "com.MiraLor.theweeknd.blindinglights.AudioCache.broadcast.";
    private static final String EXTRA = "com.MiraLor.theweeknd.blindinglights.extra.";

    private final Context context;
    private final AudioCacheService cache;

    public TrackLoader(Context context, AudioCacheService cache) {
        this.context = context;
        this.cache = cache;
    }

    public void load(final AudioItem item, final LoadListener listener) {
        final String url = item.location;
        if (cache.isCached(url) && new File(cache.getCachedFilePath(url)).exists()) {
            listener.onLoaded(new LoadResult(item, cache.getCachedFilePath(url)));
            return;
        }
        if (!NetworkUtils.isConnected()) {
            listener.onStatus(context.getString(R.string.no_network), NO_NETWORK);
            listener.onLoaded(new LoadResult(item, null));
            return;
        }
        final LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(context);
        IntentFilter filter = new IntentFilter(BROADCAST + "DOWNLOADED");
        filter.addAction(BROADCAST + "ALREADY_IN_CACHE");
        filter.addAction(BROADCAST + "STATUS_CHANGE");
        filter.addAction(BROADCAST + "ERROR");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        broadcasts.registerReceiver(new BroadcastReceiver() {
            /** Set when the item's download failed; the ERROR broadcast after it has the message. */
            private boolean failed;

            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action.endsWith(".STATUS_CHANGE")) {
                    failed |= url.equals(intent.getStringExtra(EXTRA + "FILE"))
                            && CacheItem.Status.ERROR.name().equals(intent.getStringExtra(EXTRA + "STATUS"));
                } else if (action.endsWith(".ERROR")) {
                    if (failed) {
                        broadcasts.unregisterReceiver(this);
                        listener.onStatus(intent.getStringExtra(EXTRA + "FILE"), DOWNLOAD_FAILED);
                        listener.onLoaded(new LoadResult(item, null));
                    }
                } else if (url.equals(intent.getStringExtra(EXTRA + "FROM_URI"))) {
                    broadcasts.unregisterReceiver(this);
                    listener.onLoaded(new LoadResult(item, intent.getStringExtra(EXTRA + "TO_PATH")));
                }
            }
        }, filter);
        cache.downloadFile(url);
    }
}
