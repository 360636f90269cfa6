package com.MiraLor.theweeknd.blindinglights;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Runs the services that the app starts, as Android would, one instance a service class. */
final class ServiceRunner {
    private final Application app;
    /**
     * Keyed by class name. One instance per class lives as long as the runner, so instance state
     * persists across requests.
     */
    private final Map<String, Service> services = new HashMap<>();

    ServiceRunner(Application app) {
        this.app = app;
    }

    /**
     * LocalBroadcastManager's instance outlives a test, with the receivers of its services: each
     * test starts with a new one, as a new process would.
     */
    static void newBroadcastManager() throws ReflectiveOperationException {
        // Relies on the private static field being named mInstance. getDeclaredField throws
        // otherwise.
        Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        // The next getInstance builds a fresh manager with no receivers.
        instance.set(null, null);
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 200 times, 25 ms apart (about 5 s), idling the main looper so posted work
        // and broadcasts run.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        // Fails if the condition is still false after the last poll.
        assertTrue(condition.getAsBoolean());
    }

    /** A new audio cache service, bound by whatever screen binds it from now on. */
    ServiceController<AudioCacheService> bindAudioCache() {
        ServiceController<AudioCacheService> cache = Robolectric.buildService(AudioCacheService.class).create();
        // Any bindService for this component receives this instance's binder, so the test drives
        // the same service the screen uses.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, AudioCacheService.class), cache.get().onBind(new Intent()));
        return cache;
    }

    /** Starts the player screen of a version as the launcher does, and runs what it starts. */
    ActivityController<? extends Activity> launch(String version) throws ClassNotFoundException {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app, "com.MiraLor.theweeknd.blindinglights.Audioplayer_" + version);
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        run();
        return screen;
    }

    Service service(Intent intent) {
        String name = intent.getComponent().getClassName();
        Service service = services.get(name);
        if (service == null) {
            try {
                // Only the first intent for a class builds and creates the service. Later intents
                // reuse that instance.
                service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent)
                        .create().get();
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
            services.put(name, service);
        }
        return service;
    }

    /** An IntentService's worker handles the intent; another service gets it in onStartCommand. */
    void handle(Intent intent) {
        Service service = service(intent);
        if (!(service instanceof IntentService)) {
            // Always passes startId 1.
            service.onStartCommand(intent, 0, 1);
            return;
        }
        try {
            Method method = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
            method.setAccessible(true);
            method.invoke(service, intent);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Runs the services that were started: a CANCEL reaches the downloader's onStartCommand at
     * once, the other requests the workers, in order; then delivers their broadcasts, until nothing
     * more is started.
     */
    void run() {
        // At most 20 rounds. A longer chain of starts ends here without failing.
        for (int round = 0; round < 20; round++) {
            // Delivers pending broadcasts first, since their receivers may start more services.
            ShadowLooper.idleMainLooper();
            List<Intent> started = new ArrayList<>();
            for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
                // Robolectric records a screen's bind of the audio cache as a start; the test binds it.
                if (!intent.getComponent().getClassName().equals(AudioCacheService.class.getName())) {
                    started.add(intent);
                }
            }
            if (started.isEmpty()) {
                return;
            }
            // CANCEL intents go first in each round, so workers handled afterwards in the same
            // round already see them.
            for (Intent intent : started) {
                if (FileDownloader.ACTION_CANCEL.equals(intent.getAction())) {
                    service(intent).onStartCommand(intent, 0, 0);
                }
            }
            // The remaining requests are handled in the order they were started.
            for (Intent intent : started) {
                if (!FileDownloader.ACTION_CANCEL.equals(intent.getAction())) {
                    handle(intent);
                }
            }
        }
    }
}
