package com.cylerex.skradio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import androidx.lifecycle.ViewModelProvider;
import androidx.media.MediaBrowserServiceCompat;

import com.cylerex.skradio.Activities.MainActivity;
import com.cylerex.skradio.Activities.SplashActivity;
import com.cylerex.skradio.Services.MusicService;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part of a start under Robolectric, which stands in for the device: the media player
 * plays any data source, MusicService is bound for the media browser, and the launcher activity
 * is started as the launcher starts it.
 */
public class Host {
    public static ServiceController<MusicService> service;
    public static ActivityController<MainActivity> screen;

    public static MainActivity start() {
        Application app = RuntimeEnvironment.getApplication();
        SessionBridge.reset();
        // The view model factory keeps the first Application it is given; each test has its own.
        ReflectionHelpers.setStaticField(ViewModelProvider.AndroidViewModelFactory.class, "sInstance", null);
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(86_400_000, 0));
        service = Robolectric.buildService(MusicService.class).create();
        ComponentName name = new ComponentName(app, MusicService.class);
        Intent bind = new Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE).setComponent(name);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, name, service.get().onBind(bind));
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(SplashActivity.class, launcher).setup();
        Intent main = shadowOf(app).getNextStartedActivity();
        screen = Robolectric.buildActivity(MainActivity.class, main).setup();
        MainActivity activity = screen.get();
        settle(activity);
        return activity;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Lets queued work and the panel's animation run; the panel slides while it is drawn.
     */
    public static Bitmap settle(MainActivity activity) {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            root.draw(new Canvas(bitmap));
        }
        return bitmap;
    }
}
