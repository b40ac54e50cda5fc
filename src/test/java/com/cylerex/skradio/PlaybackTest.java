/*
 * Drives the main screen through playback cases against stream URLs on the local machine and
 * checks what the shared player reports through playing(), the play/stop icon, toasts and the
 * music service. Each test builds a radio with addRadio, opens the screen on it with startOn and
 * presses play/stop. Settings, the icy title and the volume cases follow the same path: act on a
 * view or the system, let the main thread settle, then read the result. The stop sent through a
 * media controller crosses SessionBridge, which posts to the main looper, so that test runs queued
 * work before its checks.
 */
package com.cylerex.skradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.support.v4.media.session.MediaControllerCompat;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cylerex.bgradio.R;
import com.cylerex.skradio.Activities.SettingsActivity;
import com.cylerex.skradio.Services.MusicService;
import com.google.android.material.slider.Slider;

import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowService;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import radio.RadioSource;
import utils.AppPrefs;

/**
 * Plays radios whose streams are on this machine, so nothing reaches the built-in radios' hosts.
 */
public class PlaybackTest extends AppTest {

    @Test
    public void playAndStopTheCurrentRadio() {
        // The low- and high-quality URLs differ, so the assertion shows that the high-quality one
        // is played when nothing else is chosen.
        startOn(addRadio("Local", "http://127.0.0.1:9/lq", "http://127.0.0.1:9/hq"));
        playStop();
        // playing() gives the URL in use, or null once stopped, as the later check shows.
        assertEquals("http://127.0.0.1:9/hq", playing());
        // The icon's tag holds the drawable last set, so it tells which animation ran:
        // play-to-stop while playing, stop-to-play after stopping.
        assertEquals(R.drawable.animation_play_to_stop, view(R.id.play_stop_icon).getTag());
        assertEquals("Stop", view(R.id.play_stop_button).getContentDescription());
        playStop();
        assertNull(playing());
        assertEquals(R.drawable.animation_stop_to_play, view(R.id.play_stop_icon).getTag());
    }

    @Test
    public void playbackGoesOnInTheForegroundWhenTheScreenStops() {
        startOn(addRadio("Local", "http://127.0.0.1:9/lq", "http://127.0.0.1:9/hq"));
        playStop();
        // Pausing and stopping the activity leaves only the service to keep the stream going.
        Host.screen.pause().stop();
        // filterEquals compares action, component and data but not extras, so any start of
        // MusicService matches.
        assertTrue(shadowOf(app).getAllStartedServices().stream().anyMatch(new Intent(app, MusicService.class)::filterEquals));
        ShadowService service = shadowOf(Host.service.get());
        assertFalse(service.isForegroundStopped());
        // The foreground notification titles the playing radio by its name.
        assertEquals("Local", service.getLastForegroundNotification().extras.getString(Notification.EXTRA_TITLE));
        assertEquals("http://127.0.0.1:9/hq", playing());
        // The stop goes through the transport controls, so it is posted to the main looper and
        // only runs after Host.idle(); the service should then leave the foreground and stop
        // itself.
        new MediaControllerCompat(app, Host.service.get().getSessionToken()).getTransportControls().stop();
        Host.idle();
        assertTrue(service.isForegroundStopped());
        assertTrue(service.isStoppedBySelf());
        assertNull(playing());
    }

    @Test
    public void withoutNetworkNothingPlays() {
        startOn(addRadio("Local", "http://127.0.0.1:9/lq", "http://127.0.0.1:9/hq"));
        // Clearing the active network after the screen is up makes the play press meet no
        // connection.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        playStop();
        assertEquals("No internet connection", toast());
        assertNull(playing());
    }

    @Test
    public void aNewPagePlaysOnThatRadio() {
        RadioSource first = addRadio("Local A", "http://127.0.0.1:9/a", "http://127.0.0.1:9/a");
        addRadio("Local B", "http://127.0.0.1:9/b", "http://127.0.0.1:9/b");
        startOn(first);
        playStop();
        click(view(R.id.right_arrow));
        Host.settle(main);
        assertEquals("Local B", pagerRadio().getName());
        assertEquals("http://127.0.0.1:9/b", playing());
    }

    @Test
    public void aPlayerErrorShowsItsToast() {
        // The exception is registered for this data source before the radio exists, so the player
        // throws IOException when the app sets this URL and the app turns that into its toast.
        ShadowMediaPlayer.addException(DataSource.toDataSource("http://127.0.0.1:9/bad"), new IOException("bad"));
        startOn(addRadio("Broken", "http://127.0.0.1:9/bad", "http://127.0.0.1:9/bad"));
        playStop();
        assertEquals("Broken can not be played", toast());
        assertNull(playing());
    }

    @Test
    public void theSongTitleComesFromTheStreamsIcyMetadata() throws Exception {
        // Port 0 lets the system pick a free port, read back later for the radio's URL.
        try (ServerSocket server = new ServerSocket(0)) {
            Thread stream = new Thread(() -> {
                try (Socket client = server.accept(); OutputStream out = client.getOutputStream()) {
                    byte[] meta = "StreamTitle='Artist - Song';".getBytes(StandardCharsets.UTF_8);
                    // With icy-metaint 8, every 8 audio bytes are followed by one length byte
                    // counting 16-byte blocks of metadata.
                    out.write("HTTP/1.0 200 OK\r\nicy-metaint: 8\r\n\r\n12345678".getBytes(StandardCharsets.UTF_8));
                    // Length byte 2 announces 2 × 16 = 32 bytes of metadata.
                    out.write(2);
                    // copyOf pads the title with zero bytes up to the 32 announced.
                    out.write(java.util.Arrays.copyOf(meta, 32));
                    out.write("12345678".getBytes(StandardCharsets.UTF_8));
                    out.flush();
                    // The pause keeps the connection open so the reader is not cut off before it
                    // parses the title.
                    Thread.sleep(2000);
                } catch (IOException | InterruptedException ignored) {
                }
            });
            stream.start();
            String url = "http://127.0.0.1:" + server.getLocalPort() + "/live";
            startOn(addRadio("Local", url, url));
            playStop();
            TextView song = view(R.id.song_title);
            // The title arrives from a background read, so the test polls for it rather than
            // checking once.
            waitFor(() -> "Artist - Song".contentEquals(song.getText()));
            assertEquals("Artist - Song", song.getText().toString());
        }
    }

    @Test
    public void theStreamQualityChosenInSettingsSwitchesTheUrl() {
        startOn(addRadio("Local", "http://127.0.0.1:9/lq", "http://127.0.0.1:9/hq"));
        playStop();
        // Settings are opened for a result, and that result is fed back by hand below because
        // nothing returns it between activities here.
        main.onOptionsItemSelected(shadowOf(main).getOptionsMenu().findItem(R.id.action_settings));
        Intent settings = shadowOf(main).getNextStartedActivityForResult().intent;
        Activity screen = Robolectric.buildActivity(SettingsActivity.class, settings).setup().get();
        ViewGroup content = screen.findViewById(android.R.id.content);
        ((ViewGroup) content.getChildAt(0)).getChildAt(0).performClick();
        shadowOf(main).receiveResult(settings, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        Host.settle(main);
        assertEquals("http://127.0.0.1:9/lq", playing());
    }

    @Test
    public void theVolumeSliderAndTheMusicStreamFollowEachOther() {
        start();
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        ((Slider) view(R.id.volume_slider)).setValue(60);
        assertEquals(Math.round(0.6f * audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC)),
                audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // One fifth of the maximum is 20 percent, e.g. 15 / 5 = 3, which the slider should reach
        // within one step.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 5, 0);
        // Notifying the system settings URI is what lets an observer on it see the volume change.
        app.getContentResolver().notifyChange(Settings.System.CONTENT_URI, null);
        Host.settle(main);
        assertEquals(20f, ((Slider) view(R.id.volume_slider)).getValue(), 1f);
        // The volume is checked to be above zero after the slider updates, so moving the slider
        // back did not mute the stream.
        assertTrue(audio.getStreamVolume(AudioManager.STREAM_MUSIC) > 0);
    }
}
