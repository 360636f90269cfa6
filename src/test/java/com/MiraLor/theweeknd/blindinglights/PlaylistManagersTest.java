/*
 * Checks, under Robolectric, that every playlist manager IntentService named from VERSIONS answers
 * its LOAD, EXPAND, SAVE and CANCEL requests with local broadcasts, and that AudioService plays
 * and stops a track. setUp registers one receiver for the result actions of all versions. handle
 * then calls onHandleIntent directly on a created service and idles the main looper so the
 * broadcasts arrive. The classes' static playlist getters and setters, their status queries and
 * the status kept in SharedPreferences are reached by reflection, accepting alternative method
 * names. Each request clears the recorded broadcasts first, so assertions see only the last
 * request's results.
 */
package com.MiraLor.theweeknd.blindinglights;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Each playlist job goes through all eleven services: they are separate code. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistManagersTest {
    /**
     * prefix and manager splice each entry into an action prefix and a class name, and every test
     * loops over all entries, so each entry needs a matching service class.
     */
    static final String[] VERSIONS = {"1586097699_0c791d2319", "1586098184_ae187c9554",
            "1586098281_2b1681d875", "1586098491_97104f5b45", "1586098683_4689ae6f4f",
            "1586098871_b45427672f", "1586099024_6a5e994358", "1586099320_076bca00f6",
            "1586099423_5cf01f4c7a", "1586099518_0185bbd63f", "1586181107_62e559c95f"};
    /**
     * The trailing dot lets a simple class name or action segment be appended directly.
     */
    static final String PKG = "com.MiraLor.theweeknd.blindinglights.";
    /**
     * Extra keys are the same for every version; only the action names carry the version.
     */
    static final String EXTRA = PKG + "PlaylistManager.extra.";
    /**
     * Each name must be a public field of Playlist, because playlist() and the expand test reach
     * them with getField.
     */
    static final String[] METADATA = {"title", "description", "category", "author", "imageUrl",
            "album", "artist", "coverArt", "albumArt", "artwork", "genre", "year", "language",
            "creator", "annotation", "image", "directory", "fileExtension", "urlPrefix", "options"};

    private Application app;
    /**
     * Keyed by the last segment of the action, so a second broadcast of the same kind within one
     * request replaces the first.
     */
    private final Map<String, Intent> received = new HashMap<>();
    /** The STATUS of each ERROR broadcast since the last request, in order. */
    private final List<String> errors = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // The singleton must be reset before registering, or receivers from earlier tests would
        // still be attached and see the same broadcasts.
        ServiceRunner.newBroadcastManager();
        app = RuntimeEnvironment.getApplication();
        // A single filter covers 11 versions times 5 results, which is 55 actions.
        IntentFilter filter = new IntentFilter();
        for (String version : VERSIONS) {
            for (String name : new String[] {"PLAYLIST_LOADED", "PLAYLIST_NOT_LOADED",
                    "PLAYLIST_EXPANDED", "PLAYLIST_SAVED", "ERROR"}) {
                filter.addAction(prefix(version) + ".broadcast." + name);
            }
        }
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // For example, "...PlaylistManager.broadcast.PLAYLIST_SAVED" is stored under
                // "PLAYLIST_SAVED".
                received.put(action.substring(action.lastIndexOf('.') + 1), intent);
                if (action.endsWith(".ERROR")) {
                    // Unlike the map, this list keeps every ERROR in arrival order, including
                    // repeats, which the cancel test compares exactly.
                    errors.add(intent.getStringExtra(EXTRA + "STATUS"));
                }
            }
        }, filter);
    }

    static String prefix(String version) {
        // The same string also names the SharedPreferences file that storedStatus reads.
        return PKG + "Audioplayer_" + version + ".PlaylistManager";
    }

    /**
     * The class name joins its parts with underscores, where the action prefix uses a dot;
     * asSubclass fails the lookup when the class is not an IntentService.
     */
    static Class<? extends IntentService> manager(String version) throws ClassNotFoundException {
        return Class.forName(PKG + "Audioplayer_" + version + "_PlaylistManager")
                .asSubclass(IntentService.class);
    }

    /** The first of the named methods that the class declares, accessible. */
    static Method method(Class<?> cls, String... names) {
        // Only methods declared by cls itself are searched, in getDeclaredMethods order. If a
        // class declares more than one of the names, or overloads of one, which method is returned
        // is not fixed.
        for (Method method : cls.getDeclaredMethods()) {
            for (String name : names) {
                if (method.getName().equals(name)) {
                    method.setAccessible(true);
                    return method;
                }
            }
        }
        // An AssertionError makes a missing method show up as a test failure.
        throw new AssertionError(cls.getSimpleName() + " has none of " + String.join(", ", names));
    }

    static Intent request(String version, String action) {
        return new Intent(prefix(version) + ".action." + action);
    }

    static Intent expandRequest(String version) {
        // The extras carry resource ids of string arrays, not their contents.
        return request(version, "EXPAND")
                .putExtra(EXTRA + "FILES_RES_ID", R.array.playlist_files)
                .putExtra(EXTRA + "TITLES_RES_ID", R.array.playlist_titles)
                .putExtra(EXTRA + "DESCRIPTIONS_RES_ID", R.array.playlist_descriptions)
                .putExtra(EXTRA + "TRACK_TYPES_RES_ID", R.array.playlist_track_types);
    }

    private IntentService service(String version) throws Exception {
        // create() runs onCreate only, so nothing is queued on the service's own worker.
        return Robolectric.buildIntentService(manager(version)).create().get();
    }

    /** Runs the request in a new service and returns the broadcast it ends with. */
    private Intent handle(String version, Intent intent) throws Exception {
        return handle(service(version), intent);
    }

    private Intent handle(IntentService service, Intent intent) throws Exception {
        // Clearing first makes received and errors describe this request only.
        received.clear();
        errors.clear();
        // The method is looked up on IntentService but dispatches to the subclass override. It
        // runs synchronously on the test thread, bypassing the service's queue.
        method(IntentService.class, "onHandleIntent").invoke(service, intent);
        // Broadcasts sent during the call reach the receiver only once the main looper runs.
        ShadowLooper.idleMainLooper();
        // When several broadcasts arrived, HashMap order decides which one is returned, so tests
        // expecting more than one read them with last(name). Returns null if none arrived.
        return received.isEmpty() ? null : received.values().iterator().next();
    }

    private Intent last(String name) {
        return received.get(name);
    }

    private Playlist current(String version) throws Exception {
        Method getter = method(manager(version), "getCurrentPlaylist", "getLoadedPlaylist");
        // For an instance getter, a fresh service is built just to call it, so it returns the
        // playlist set elsewhere only if the class keeps it outside the instance.
        return (Playlist) getter.invoke(Modifier.isStatic(getter.getModifiers()) ? null : service(version));
    }

    private void setCurrent(String version, Playlist playlist) throws Exception {
        // invoke with a null receiver requires the setter to be static.
        method(manager(version), "setCurrentPlaylist", "setLoadedPlaylist").invoke(null, playlist);
    }

    private String storedStatus(String version) {
        // Mode 0 is MODE_PRIVATE; the result is null when no status has been written.
        return app.getSharedPreferences(prefix(version), 0).getString("STATUS", null);
    }

    /** A playlist whose every metadata field holds its own name. */
    static Playlist playlist(String id) throws Exception {
        // The id and name differ, so assertions can tell which one a class reports.
        Playlist playlist = new Playlist(id, "Name of " + id);
        for (String field : METADATA) {
            Playlist.class.getField(field).set(playlist, field);
        }
        // All four parallel arrays start with length 1, so after expansion their lengths can be
        // compared.
        playlist.files = new String[] {"old.mp3"};
        playlist.titles = new String[] {"Old"};
        playlist.descriptions = new String[] {"An old track"};
        playlist.trackTypes = new String[] {"audio/mpeg"};
        return playlist;
    }

    @Test
    public void loadGivesTheSavedPlaylist() throws Exception {
        for (String version : VERSIONS) {
            // The file name differs from the playlist id, so the broadcast must report the id read
            // from the file.
            new Playlist.PlaylistFile(playlist("saved-" + version)).save(app, "load-" + version);
            // createLoadIntent is called as a static factory taking a context and a file name.
            Intent loaded = handle(version, (Intent) method(manager(version), "createLoadIntent")
                    .invoke(null, app, "load-" + version));
            assertEquals(version, prefix(version) + ".broadcast.PLAYLIST_LOADED", loaded.getAction());
            assertEquals(version, "saved-" + version, loaded.getStringExtra(EXTRA + "PLAYLIST_ID"));
            assertEquals(version, "saved-" + version, current(version).id);
            assertEquals(version, "FRESH", storedStatus(version));
            // The loaded instance itself must be handed to AudioService, not a copy.
            assertSame(version, current(version), AudioService.playlist);
        }
    }

    @Test
    public void loadReportsStaleMissingAndUnnamedFiles() throws Exception {
        for (String version : VERSIONS) {
            new Playlist.PlaylistFile(playlist("old-" + version)).save(app, "stale-" + version);
            // The sleep makes the file at least 5 ms old, which is more than the 1 ms
            // MAX_AGE_MILLISECS, so the load must report STALE.
            Thread.sleep(5);
            handle(version, request(version, "LOAD").putExtra(EXTRA + "FILENAME", "stale-" + version)
                    .putExtra(EXTRA + "MAX_AGE_MILLISECS", 1L));
            assertEquals(version, "STALE", last("PLAYLIST_NOT_LOADED").getStringExtra(EXTRA + "STATUS"));

            handle(version, request(version, "LOAD").putExtra(EXTRA + "FILENAME", "absent"));
            assertEquals(version, "NOT_FOUND", last("PLAYLIST_NOT_LOADED").getStringExtra(EXTRA + "STATUS"));

            // With no FILENAME extra the result is an ERROR broadcast, not PLAYLIST_NOT_LOADED.
            handle(version, request(version, "LOAD"));
            assertEquals(version, "ERROR_LOADING", last("ERROR").getStringExtra(EXTRA + "STATUS"));
        }
    }

    @Test
    public void expandAddsTheArraysTracksAndSavesThem() throws Exception {
        // The expectation below needs the resource array to have at least three entries, with its
        // third entry ending up last in the expanded playlist.
        String[] files = app.getResources().getStringArray(R.array.playlist_files);
        for (String version : VERSIONS) {
            Playlist before = playlist("expand-" + version);
            setCurrent(version, before);
            // With both extras, one request must produce a PLAYLIST_EXPANDED and a PLAYLIST_SAVED
            // broadcast, so each is read by name.
            Intent expanded = handle(version, expandRequest(version)
                    .putExtra(EXTRA + "FILENAME", "expanded-" + version)
                    .putExtra(EXTRA + "SAVE_AFTER_EXPANDING", true));
            assertEquals(version, "expand-" + version, last("PLAYLIST_EXPANDED").getStringExtra(EXTRA + "PLAYLIST_ID"));
            assertEquals(version, "expanded-" + version, last("PLAYLIST_SAVED").getStringExtra(EXTRA + "FILENAME"));
            Playlist after = current(version);
            assertSame(version, after, AudioService.playlist);
            assertEquals(version, before.name, after.name);
            assertEquals(version, files[2], after.files[after.files.length - 1]);
            // The parallel arrays must grow together; descriptions are not checked.
            assertEquals(version, after.files.length, after.titles.length);
            assertEquals(version, after.files.length, after.trackTypes.length);
            for (String field : METADATA) {
                Object value = Playlist.class.getField(field).get(after);
                // Expansion may clear a metadata field but never change it to another value.
                assertTrue(version + " " + field, value == null || value.equals(field));
            }
            // Saving after expansion leaves SAVED as the final stored status.
            assertEquals(version, "SAVED", storedStatus(version));

            // Reloading the saved file shows it holds the expanded tracks, not the original single
            // one.
            handle(version, request(version, "LOAD").putExtra(EXTRA + "FILENAME", "expanded-" + version));
            assertArrayEquals(version, after.files, current(version).files);
        }
    }

    @Test
    public void saveWritesTheCurrentPlaylist() throws Exception {
        for (String version : VERSIONS) {
            setCurrent(version, playlist("save-" + version));
            handle(version, request(version, "SAVE").putExtra(EXTRA + "FILENAME", "save-" + version));
            assertEquals(version, "save-" + version, last("PLAYLIST_SAVED").getStringExtra(EXTRA + "FILENAME"));
            // Clearing the current playlist means it can only come back from the saved file.
            setCurrent(version, null);
            handle(version, request(version, "LOAD").putExtra(EXTRA + "FILENAME", "save-" + version));
            assertEquals(version, "save-" + version, current(version).id);
            assertArrayEquals(version, new String[] {"old.mp3"}, current(version).files);
        }
    }

    @Test
    public void expandAndSaveReportErrors() throws Exception {
        for (String version : VERSIONS) {
            setCurrent(version, null);
            // Expanding with no current playlist must fail with ERROR_EXPANDING and also store
            // that status.
            handle(version, expandRequest(version));
            assertEquals(version, "ERROR_EXPANDING", last("ERROR").getStringExtra(EXTRA + "STATUS"));
            assertEquals(version, "ERROR_EXPANDING", storedStatus(version));

            setCurrent(version, playlist("unnamed"));
            // A SAVE without a FILENAME extra fails even though a playlist is set.
            handle(version, request(version, "SAVE"));
            assertEquals(version, "ERROR_SAVING", last("ERROR").getStringExtra(EXTRA + "STATUS"));
        }
    }

    @Test
    public void cancelStopsTheLoadOrExpansionThatFollows() throws Exception {
        for (String version : VERSIONS) {
            new Playlist.PlaylistFile(playlist("c-" + version)).save(app, "cancel-" + version);
            IntentService service = service(version);
            // The CANCEL goes through onStartCommand on the same instance that then handles both
            // requests. Each of them must then end in exactly one cancellation error.
            service.onStartCommand(request(version, "CANCEL"), 0, 1);
            handle(service, request(version, "LOAD").putExtra(EXTRA + "FILENAME", "cancel-" + version));
            assertEquals(version, "[CANCELLED_LOADING]", errors.toString());

            setCurrent(version, playlist("c-" + version));
            handle(service, expandRequest(version));
            assertEquals(version, "[CANCELLED_EXPANDING]", errors.toString());
            assertEquals(version, "CANCELLED_EXPANDING", storedStatus(version));
        }
    }

    @Test
    public void statusQuestionsAnswerFromTheStoredStatus() throws Exception {
        ContextWrapper context = new ContextWrapper(app);
        for (String version : VERSIONS) {
            Class<?> cls = manager(version);
            Method loading = method(cls, "isLoadingOrExpanding", "isLoading");
            Method saving = method(cls, "isSavingOrExpanding", "isSaving");
            Method expanding = method(cls, "isExpanding");
            // Each row gives a stored status and the expected answers of the three queries; for
            // example, EXPANDING makes all three true and FRESH makes none true.
            String[][] answers = {{"LOADING", "true", "false", "false"},
                    {"SAVING", "false", "true", "false"}, {"EXPANDING", "true", "true", "true"},
                    {"FRESH", "false", "false", "false"}};
            for (String[] answer : answers) {
                // commit writes synchronously, so the queries read the new status.
                app.getSharedPreferences(prefix(version), 0).edit().putString("STATUS", answer[0]).commit();
                String got = loading.invoke(null, context) + " " + saving.invoke(null, context) + " "
                        + expanding.invoke(null, context);
                assertEquals(version + " " + answer[0], answer[1] + " " + answer[2] + " " + answer[3], got);
            }
        }
    }

    @Test
    public void audioServicePlaysTheTrackOfItsPlaylistAndStops() throws Exception {
        Playlist playlist = playlist("play");
        // The playlist is given to AudioService directly, without a manager.
        AudioService.onPlaylistLoaded(playlist);
        String file = app.getCacheDir() + "/old.mp3";
        // ShadowMediaPlayer needs media info registered for a data source before it can be
        // prepared; this one has a duration of 1000 ms and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file), new ShadowMediaPlayer.MediaInfo(1000, 0));
        ServiceController<AudioService> controller = Robolectric.buildService(AudioService.class).create();
        AudioService service = controller.get();
        // Index 0 selects titles[0], "Old", which becomes playingTitle.
        service.onStartCommand(new Intent(AudioService.ACTION_PLAY)
                .putExtra(AudioService.EXTRA_TRACK_INDEX, 0).putExtra(AudioService.EXTRA_FILE, file), 0, 1);
        assertTrue(service.player.isPlaying());
        assertEquals(DataSource.toDataSource(file), ((ShadowMediaPlayer) Shadow.extract(service.player)).getDataSource());
        assertEquals("Old", AudioService.playingTitle);

        // Stopping must release and clear the player, clear the title and stop the service itself.
        service.onStartCommand(new Intent(AudioService.ACTION_STOP), 0, 2);
        assertNull(service.player);
        assertNull(AudioService.playingTitle);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
