/*
 * IntentService runs the download requests one at a time on its worker thread, while
 * onStartCommand records CANCEL requests on the main thread in a concurrent map. A request counts
 * as cancelled when its URL has a recorded cancel time at or after its TIMESTAMP extra. Data is
 * written to TO_PATH plus ".part" and renamed to TO_PATH only after a complete, uncancelled read.
 * Every broadcast copies all extras of the request, so receivers can match it by FROM_URI or
 * TO_PATH.
 */
package com.MiraLor.theweeknd.blindinglights;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Downloads FROM_URI to TO_PATH over HTTP, one request at a time, and reports DOWNLOADING,
 * PROGRESS, DOWNLOADED, CANCELLED or ERROR as local broadcasts that carry the request's extras.
 * CANCEL stops the downloads of FROM_URI requested before it, queued or running.
 */
@SuppressWarnings("deprecation")
public class FileDownloader extends IntentService {
    /**
     * Prefix of every extra key, e.g. EXTRA + "FROM_URI".
     */
    private static final String EXTRA = "com.MiraLor.theweeknd.blindinglights.extra.";
    /**
     * Prefix of broadcast actions: newBroadcast appends the event name, giving e.g. the PROGRESS
     * action.
     */
    private static final String BROADCAST = "com.MiraLor.theweeknd.blindinglights.FileDownloader.broadcast.";
    static final String ACTION_CANCEL = "com.MiraLor.theweeknd.blindinglights.FileDownloader.action.CANCEL";
    /**
     * Caps the PROGRESS broadcasts sent while reading; the final one after the loop ignores this
     * cap.
     */
    private static final long PROGRESS_INTERVAL_MILLIS = 500;

    /** The time of the last CANCEL of each URL. */
    private final Map<String, Long> cancelTimes = new ConcurrentHashMap<>();

    public FileDownloader() {
        super("FileDownloader");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Marked here, not in the queue, so that it reaches a download that is queued or running.
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            String url = intent.getStringExtra(EXTRA + "FROM_URI");
            if (url != null) {
                // A cancel without TIMESTAMP uses the current time. It then stops every request of
                // that URL whose TIMESTAMP is no later, e.g. requests stamped 1000 but not 2000
                // when cancelled at 1500.
                cancelTimes.put(url, intent.getLongExtra(EXTRA + "TIMESTAMP", System.currentTimeMillis()));
            }
        }
        // The cancel intent still enters the queue, where onHandleIntent drops it.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null || ACTION_CANCEL.equals(intent.getAction())) {
            return;
        }
        String url = intent.getStringExtra(EXTRA + "FROM_URI");
        String path = intent.getStringExtra(EXTRA + "TO_PATH");
        if (url == null || path == null) {
            return;
        }
        // Checked before any network or file work.
        if (isCancelled(intent)) {
            broadcast(intent, "CANCELLED");
            return;
        }
        File file = new File(path);
        // An existing target file is reported as DOWNLOADED without a request unless OVERWRITE is
        // true.
        if (file.exists() && !intent.getBooleanExtra(EXTRA + "OVERWRITE", false)) {
            broadcast(intent, "DOWNLOADED");
            return;
        }
        // Writing to a side file means TO_PATH never holds a partial download.
        File part = new File(path + ".part");
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            String accept = intent.getStringExtra(EXTRA + "ACCEPT_HEADER");
            if (accept != null) {
                connection.setRequestProperty("Accept", accept);
            }
            int code = connection.getResponseCode();
            // A response outside 200–299 becomes an ERROR, e.g. "HTTP 404 Not Found".
            if (code < 200 || code >= 300) {
                broadcastError(intent, "HTTP " + code + " " + connection.getResponseMessage());
                return;
            }
            String type = connection.getContentType();
            ArrayList<String> unacceptable = intent.getStringArrayListExtra(EXTRA + "UNACCEPTABLE_MIME_TYPES");
            if (type != null && unacceptable != null) {
                // Drops parameters, so "audio/mpeg; charset=x" is compared as "audio/mpeg".
                String mime = type.split(";")[0].trim();
                if (unacceptable.contains(mime)) {
                    broadcastError(intent, "Unacceptable content type " + mime);
                    return;
                }
            }
            broadcast(intent, "DOWNLOADING");
            // An unknown length (-1) is reported as a total of 0.
            long total = Math.max(connection.getContentLength(), 0);
            long done = 0;
            long lastProgress = System.currentTimeMillis();
            file.getParentFile().mkdirs();
            byte[] buffer = new byte[16384];
            try (InputStream in = connection.getInputStream();
                 OutputStream out = new FileOutputStream(part)) {
                int count;
                while ((count = in.read(buffer)) > 0) {
                    // Checked before each write, so a cancel takes effect within one buffer of
                    // data.
                    if (isCancelled(intent)) {
                        break;
                    }
                    out.write(buffer, 0, count);
                    done += count;
                    if (System.currentTimeMillis() - lastProgress >= PROGRESS_INTERVAL_MILLIS) {
                        lastProgress = System.currentTimeMillis();
                        broadcastProgress(intent, done, total);
                    }
                }
            }
            // Checked again because a break and the normal end of stream both leave the loop here.
            // The streams are already closed, so the part file can be deleted.
            if (isCancelled(intent)) {
                part.delete();
                broadcast(intent, "CANCELLED");
                return;
            }
            broadcastProgress(intent, done, total);
            // A failed rename goes through the catch below, which deletes the part file and
            // broadcasts ERROR.
            if (!part.renameTo(file)) {
                throw new IOException("Cannot write " + path);
            }
            broadcast(intent, "DOWNLOADED");
        } catch (IOException e) {
            part.delete();
            broadcastError(intent, e.toString());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /** Whether a CANCEL of the request's URL came after the request. */
    private boolean isCancelled(Intent intent) {
        Long cancelTime = cancelTimes.get(intent.getStringExtra(EXTRA + "FROM_URI"));
        // The comparison uses >=, so a cancel in the same millisecond as the request still counts.
        // A request without TIMESTAMP reads as 0 and is hit by any recorded cancel of its URL.
        return cancelTime != null && cancelTime >= intent.getLongExtra(EXTRA + "TIMESTAMP", 0);
    }

    private void broadcastProgress(Intent request, long done, long total) {
        Intent broadcast = newBroadcast(request, "PROGRESS");
        broadcast.putExtra(EXTRA + "PROGRESS_BYTES", done);
        broadcast.putExtra(EXTRA + "TOTAL_BYTES", total);
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
    }

    private void broadcastError(Intent request, String message) {
        Intent broadcast = newBroadcast(request, "ERROR");
        broadcast.putExtra(EXTRA + "ERROR_MESSAGE", message);
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
    }

    private void broadcast(Intent request, String name) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(newBroadcast(request, name));
    }

    private static Intent newBroadcast(Intent request, String name) {
        Intent broadcast = new Intent(BROADCAST + name);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        // Copies every extra of the request, including FROM_URI and TIMESTAMP, onto the broadcast.
        broadcast.putExtras(request);
        return broadcast;
    }
}
