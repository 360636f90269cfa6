package com.MiraLor.theweeknd.blindinglights;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Each job goes through the ten screens, started as the launcher starts them. */
@RunWith(RobolectricTestRunner.class)
public class PlayerScreensTest {
    static final String[] SCREENS = Arrays.copyOfRange(PlaylistManagersTest.VERSIONS, 1, 11);

    private HttpServer server;
    private Application app;
    private ServiceRunner runner;
    private ServiceController<AudioCacheService> cache;
    private ActivityController<? extends Activity> screen;

    @Before
    public void setUp() throws Exception {
        ServiceRunner.newBroadcastManager();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/tracks/", exchange -> {
            boolean found = !exchange.getRequestURI().getPath().endsWith("track3.mp3");
            exchange.getResponseHeaders().set("Content-Type", found ? "audio/mpeg" : "text/plain");
            exchange.sendResponseHeaders(found ? 200 : 404, 4);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(new byte[] {1, 2, 3, 4});
            }
        });
        server.start();
        app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences(Audioplayer.SETTINGS, 0).edit().putString(Audioplayer.TRACK_SERVER,
                "http://127.0.0.1:" + server.getAddress().getPort() + "/tracks/").commit();
        runner = new ServiceRunner(app);
        for (String track : new String[] {"track1.mp3", "track2.mp3"}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(cachedFile(track).getAbsolutePath()),
                    new ShadowMediaPlayer.MediaInfo(1000, 0));
        }
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /** A new process: an empty audio cache for the screens to bind, and no screen. */
    private void restart() {
        if (screen != null) {
            screen.destroy();
            cache.destroy();
            runner.run();
        }
        AudioCacheService.registerCache(Audioplayer.CACHE_FILE, null);
        app.deleteFile(Audioplayer.CACHE_FILE);
        for (File file : cachedFile("").listFiles() != null ? cachedFile("").listFiles() : new File[0]) {
            file.delete();
        }
        cache = runner.bindAudioCache();
    }

    /** Starts the screen as the launcher does in a new process and runs what it starts. */
    private Activity start(String version) throws ClassNotFoundException {
        restart();
        screen = runner.launch(version);
        return screen.get();
    }

    static List<String> shownTitles(Activity activity) {
        RecyclerView grid = activity.findViewById(R.id.track_grid);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            titles.add(((TextView) grid.getChildAt(i)).getText().toString());
        }
        return titles;
    }

    static String statusLine(Activity activity) {
        return ((TextView) activity.findViewById(R.id.status)).getText().toString();
    }

    private File cachedFile(String name) {
        return new File(new File(app.getCacheDir(), "audio"), name);
    }

    private void tap(Activity activity, int position) {
        ((RecyclerView) activity.findViewById(R.id.track_grid)).getChildAt(position).performClick();
        runner.run();
    }

    private void longPress(Activity activity, int position) {
        ((RecyclerView) activity.findViewById(R.id.track_grid)).getChildAt(position).performLongClick();
    }

    @Test
    public void firstStartBuildsThePlaylistAndTheNextLoadsIt() throws Exception {
        List<String> titles = Arrays.asList(app.getResources().getStringArray(R.array.playlist_titles));
        for (String version : SCREENS) {
            Activity first = start(version);
            assertEquals(version, titles, shownTitles(first));
            assertTrue(version, app.getFileStreamPath(first.getClass().getSimpleName() + ".playlist").exists());
            assertEquals(version, "SAVED", app.getSharedPreferences(PlaylistManagersTest.prefix(version), 0)
                    .getString("STATUS", null));

            Activity second = start(version);
            assertEquals(version, titles, shownTitles(second));
            assertEquals(version, "FRESH", app.getSharedPreferences(PlaylistManagersTest.prefix(version), 0)
                    .getString("STATUS", null));
        }
    }

    @Test
    public void tapDownloadsAndPlaysATrackOrShowsTheError() throws Exception {
        String path = cachedFile("track1.mp3").getAbsolutePath();
        for (String version : SCREENS) {
            Activity activity = start(version);
            tap(activity, 0);
            assertTrue(version, cachedFile("track1.mp3").exists());
            AudioService player = (AudioService) runner.service(new Intent(app, AudioService.class));
            assertTrue(version, player.player.isPlaying());
            assertEquals(version, DataSource.toDataSource(path),
                    ((ShadowMediaPlayer) Shadow.extract(player.player)).getDataSource());
            assertEquals(version, app.getString(R.string.playing, "First track"), statusLine(activity));

            tap(activity, 2);
            assertTrue(version + " " + statusLine(activity), statusLine(activity).contains("404"));
        }
    }

    @Test
    public void longPressShowsTheTrackInfoOrItsFailure() throws Exception {
        ShadowMediaMetadataRetriever.addMetadata(cachedFile("track1.mp3").getAbsolutePath(),
                MediaMetadataRetriever.METADATA_KEY_ARTIST, "Some Artist");
        ShadowMediaMetadataRetriever.addException(
                DataSource.toDataSource(cachedFile("track2.mp3").getAbsolutePath()), new RuntimeException());
        for (String version : SCREENS) {
            Activity activity = start(version);
            tap(activity, 0);
            tap(activity, 1);

            longPress(activity, 0);
            ServiceRunner.waitFor(() -> dialogText().contains("Some Artist"));
            assertTrue(version, dialogText().contains("First track"));

            longPress(activity, 2);
            ServiceRunner.waitFor(() -> dialogText().contains("Third track"));
            assertTrue(version + " " + dialogText(), dialogText().contains("track3.mp3")
                    || dialogText().contains("The third track"));

            longPress(activity, 1);
            ServiceRunner.waitFor(() -> app.getString(R.string.unable_to_get_track_info)
                    .equals(ShadowToast.getTextOfLatestToast()));
            ShadowToast.reset();
        }
    }

    private static String dialogText() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && dialog.isShowing()
                ? ((TextView) dialog.findViewById(android.R.id.message)).getText().toString() : "";
    }
}
