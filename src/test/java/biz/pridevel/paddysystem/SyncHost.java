package biz.pridevel.paddysystem;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import biz.pridevel.ravanello.service.SyncService;
import biz.pridevel.ravanello.service.SyncServiceInterface;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;

/**
 * Plays the system's part for the sync service under Robolectric: binding hands over the service's
 * binder, and a start request runs the service's onStartCommand.
 */
public final class SyncHost {

    private final Application app;
    private final ServiceController<SyncService> service;
    private boolean started;

    public SyncHost(Application app) {
        this.app = app;
        service = Robolectric.buildService(SyncService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SyncService.class),
                service.get().onBind(new Intent(SyncServiceInterface.class.getName())));
    }

    /** Runs the main looper and the service until the sync screen finishes, at most the given time. */
    public void runUntilFinished(Activity screen, long maxMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + maxMillis;
        while (!screen.isFinishing() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // The sync screen binds and then starts the service once; the shadow lists both requests.
            Intent started = shadowOf(app).getNextStartedService();
            if (started != null && !this.started) {
                this.started = true;
                service.withIntent(started).startCommand(0, 1);
            }
        }
    }
}
