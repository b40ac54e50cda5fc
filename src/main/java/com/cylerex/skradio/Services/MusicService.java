/*
 * Runs a media-browser service with one MediaSessionCompat, whose callback drives a MediaPlayer
 * for the current RadioSource. play releases any old player, goes foreground and prepares the
 * high- or low-quality URL asynchronously. Once prepared, it starts playback and opens a second
 * connection that reads ICY metadata on a background thread and posts each title to the main
 * thread. Errors and stops release the player and the title connection, publish STATE_ERROR or
 * STATE_STOPPED, and stop the service. The browse tree is a flat list of the pager's radios under
 * one root.
 */
package com.cylerex.skradio.Services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.media.MediaBrowserServiceCompat;

import com.cylerex.bgradio.R;
import com.cylerex.skradio.ViewModel.RadioViewModel;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import radio.RadioSource;
import utils.AlarmPrefs;
import utils.AppPrefs;

/**
 * Plays the current radio's stream in a media session. The root's children are the pager's
 * radios. The song title is read from the stream's ICY metadata and published as the artist.
 * While it plays, the service is started and in the foreground, so it outlives the screen.
 */
public class MusicService extends MediaBrowserServiceCompat {
    public static final String ACTION_ALARM = "com.cylerex.radio.ALARM";
    public static final String ACTION_STOP = "com.cylerex.radio.STOP";
    private static final String ROOT = "root";
    private static final String CHANNEL = "playback";
    /**
     * Captures the text between StreamTitle=' and the first following '; non-greedily; e.g.
     * StreamTitle='A - B';StreamUrl=''; yields A - B.
     */
    private static final Pattern STREAM_TITLE = Pattern.compile("StreamTitle='(.*?)';");

    /**
     * Set by MainActivity before it sends change_quality, for one children update.
     */
    public static boolean qualityChanged;
    /**
     * Set when the alarm started playing, until MainActivity has shown it.
     */
    public static boolean autoplayStarted;

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Items added through the session, each with the description's hashCode as its queue id.
     */
    private final List<MediaSessionCompat.QueueItem> queue = new ArrayList<>();
    private MediaSessionCompat session;
    private MediaPlayer player;
    /**
     * The current title reader's connection; stopPlayer clears it and play replaces it, so titles
     * from older readers are dropped in onSongTitle.
     */
    private HttpURLConnection titleConnection;
    private RadioSource radio;
    private String songTitle;

    /**
     * Receives ACTION_STOP, which RadioViewModel's sleep timer broadcasts to this package when it
     * reaches zero.
     */
    private final BroadcastReceiver stopReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            stop();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        session = new MediaSessionCompat(this, "MusicService");
        session.setFlags(MediaSessionCompat.FLAG_HANDLES_QUEUE_COMMANDS
                | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        session.setCallback(new SessionCallback());
        setSessionToken(session.getSessionToken());
        // Sets radio before the session becomes active, since publishMetadata, onLoadChildren and
        // play all read it.
        selectRadio(AppPrefs.getCurrentRadioId());
        setState(PlaybackStateCompat.STATE_STOPPED);
        session.setActive(true);
        // RECEIVER_NOT_EXPORTED keeps out other apps' broadcasts; the sleep timer's broadcast is
        // addressed to this package.
        registerReceiver(stopReceiver, new IntentFilter(ACTION_STOP), Context.RECEIVER_NOT_EXPORTED);
    }

    /**
     * The alarm starts the service in the foreground to play the alarm radio.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_ALARM.equals(intent.getAction())) {
            selectRadio(AlarmPrefs.getRadioSourceId());
            autoplayStarted = true;
            play();
        }
        // START_NOT_STICKY: if the process is killed, the system does not recreate the service
        // just to redeliver nothing.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(stopReceiver);
        stopPlayer();
        session.release();
        super.onDestroy();
    }

    @Override
    public BrowserRoot onGetRoot(@NonNull String clientPackageName, int clientUid, Bundle rootHints) {
        // Every client gets the same single root, whose children onLoadChildren builds.
        return new BrowserRoot(ROOT, null);
    }

    @Override
    public void onLoadChildren(@NonNull String parentId,
                               @NonNull Result<List<MediaBrowserCompat.MediaItem>> result) {
        List<MediaBrowserCompat.MediaItem> children = new ArrayList<>();
        // The children follow the current radio, so the list holds it even when it is not a
        // favourite. Each description comes from the radio's metadata for the stored quality.
        for (RadioSource source : RadioViewModel.loadSliderRadios(radio.getId())) {
            children.add(new MediaBrowserCompat.MediaItem(
                    source.toMediaMetadata(this, AppPrefs.isHighQuality()).getDescription(),
                    MediaBrowserCompat.MediaItem.FLAG_PLAYABLE));
        }
        result.sendResult(children);
    }

    /**
     * Makes the radio of this id current, or the first of the pager's radios where none has it.
     */
    private void selectRadio(int id) {
        // loadSliderRadios appends the radio of this id when it exists, so the first-item fallback
        // applies only to an id with no stored radio, such as a deleted one.
        List<RadioSource> radios = RadioViewModel.loadSliderRadios(id);
        radio = radios.get(0);
        for (RadioSource source : radios) {
            if (source.getId() == id) {
                radio = source;
            }
        }
        songTitle = null;
        publishMetadata();
    }

    private void publishMetadata() {
        // Starts from the radio's own metadata and adds the song title under the artist key.
        session.setMetadata(new MediaMetadataCompat.Builder(
                radio.toMediaMetadata(this, AppPrefs.isHighQuality()))
                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, songTitle)
                .build());
    }

    private void setState(int state) {
        session.setPlaybackState(new PlaybackStateCompat.Builder()
                .setActions(PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_STOP)
                .setState(state, PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN, 1f)
                .build());
    }

    private void play() {
        // The old player and title reader are released first, so two streams never play at once.
        stopPlayer();
        // Started as well as bound, so it outlives unbinding clients; startForeground follows at
        // once, as a service started with startForegroundService must call it.
        ContextCompat.startForegroundService(this, new Intent(this, MusicService.class));
        startForeground();
        String url = AppPrefs.isHighQuality() ? radio.getUrlHq() : radio.getUrlLq();
        MediaPlayer mediaPlayer = new MediaPlayer();
        // Set before preparing, so a stop during preparation releases this player.
        player = mediaPlayer;
        mediaPlayer.setOnPreparedListener(mp -> {
            mp.start();
            setState(PlaybackStateCompat.STATE_PLAYING);
            // The title reader starts only once audio plays, and it uses the same URL.
            readSongTitles(url);
        });
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            onError();
            // Returning true marks the error handled, so MediaPlayer does not go on to call a
            // completion listener.
            return true;
        });
        try {
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepareAsync();
        } catch (IOException | RuntimeException e) {
            onError();
        }
    }

    private void onError() {
        stopPlayer();
        Bundle extras = new Bundle();
        // The error text naming the radio travels in the session extras for the screen to show.
        extras.putString("com.cylerex.radio.EXTRA.TOAST_ERROR", getString(R.string.stream_error, radio.getName()));
        session.setExtras(extras);
        setState(PlaybackStateCompat.STATE_ERROR);
        stopForeground(true);
        stopSelf();
    }

    private void stop() {
        stopPlayer();
        setState(PlaybackStateCompat.STATE_STOPPED);
        stopForeground(true);
        stopSelf();
    }

    /**
     * A notification of its own channel that names the radio.
     */
    private void startForeground() {
        // Creating the channel on every play is allowed; an existing channel keeps its user
        // settings.
        getSystemService(NotificationManager.class).createNotificationChannel(new NotificationChannel(
                CHANNEL, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        startForeground(1, new NotificationCompat.Builder(this, CHANNEL)
                .setSmallIcon(R.drawable.ic_play).setContentTitle(radio.getName()).build());
    }

    private void stopPlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
        if (titleConnection != null) {
            // Disconnecting closes the stream the reader thread blocks on, so its read fails and
            // the loop ends.
            titleConnection.disconnect();
            titleConnection = null;
        }
    }

    /**
     * Reads the stream once more, on its own connection, for the StreamTitle of each ICY metadata
     * block, until the playback stops.
     */
    private void readSongTitles(String url) {
        HttpURLConnection connection;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
        } catch (IOException | ClassCastException e) {
            Log.i("MusicService", "No song titles for " + url + ": " + e);
            return;
        }
        // Asks the server to interleave metadata blocks; the request property must be set before
        // the connection is opened.
        connection.setRequestProperty("Icy-MetaData", "1");
        // Assigned on the main thread before the reader starts, so onSongTitle can compare against
        // it.
        titleConnection = connection;
        new Thread(() -> {
            try {
                // Reading the header opens the connection off the main thread. icy-metaint is the
                // number of audio bytes between metadata blocks; it is 0 when absent, and then no
                // titles are read.
                int metaInterval = connection.getHeaderFieldInt("icy-metaint", 0);
                if (metaInterval <= 0) {
                    return;
                }
                DataInputStream in = new DataInputStream(connection.getInputStream());
                while (true) {
                    // Skips metaInterval bytes of audio, then reads a length byte giving the block
                    // size in units of 16; e.g. 2 gives a 32-byte block, and 0 an empty block with
                    // no title.
                    in.readFully(new byte[metaInterval]);
                    byte[] metadata = new byte[in.readUnsignedByte() * 16];
                    in.readFully(metadata);
                    // Decoded as UTF-8; a block without a StreamTitle is skipped.
                    Matcher title = STREAM_TITLE.matcher(new String(metadata, StandardCharsets.UTF_8));
                    if (title.find()) {
                        // Posted with its connection, so a title from a replaced reader can be
                        // dropped.
                        handler.post(() -> onSongTitle(connection, title.group(1)));
                    }
                }
            } catch (IOException e) {
                Log.i("MusicService", "No more song titles: " + e);
            }
        }).start();
    }

    private void onSongTitle(HttpURLConnection connection, String title) {
        // Ignores titles from a connection that stopPlayer has since closed or play has replaced.
        if (connection == titleConnection) {
            songTitle = title;
            publishMetadata();
        }
    }

    private class SessionCallback extends MediaSessionCompat.Callback {
        @Override
        public void onPlay() {
            play();
        }

        @Override
        public void onStop() {
            stop();
        }

        /**
         * select_radio (id_radio) makes a radio current and keeps playing if it was;
         * change_quality replays the stream in the new quality; the children follow both and
         * reorder_radios.
         */
        @Override
        public void onCustomAction(String action, Bundle extras) {
            // The id comparison makes reselecting the current radio do nothing beyond the children
            // update.
            if ("select_radio".equals(action) && extras.getInt("id_radio") != radio.getId()) {
                // A non-null player means play ran and was not stopped, whether or not preparation
                // has finished.
                boolean playing = player != null;
                stopPlayer();
                // Stored before selectRadio, so a recreated service opens on the same radio.
                AppPrefs.setCurrentRadioId(extras.getInt("id_radio"));
                selectRadio(extras.getInt("id_radio"));
                if (playing) {
                    play();
                }
            } else if ("change_quality".equals(action) && player != null) {
                play();
            }
            // Runs for every action, including reorder_radios and unknown ones, so browsers reload
            // the radio list.
            notifyChildrenChanged(ROOT);
        }

        @Override
        public void onAddQueueItem(MediaDescriptionCompat description) {
            queue.add(new MediaSessionCompat.QueueItem(description, description.hashCode()));
            session.setQueue(queue);
        }

        @Override
        public void onRemoveQueueItem(MediaDescriptionCompat description) {
            for (MediaSessionCompat.QueueItem item : queue) {
                // Matches by media id and removes only the first match; breaking right after the
                // removal stops iterating a list that has just been modified.
                if (item.getDescription().getMediaId().equals(description.getMediaId())) {
                    queue.remove(item);
                    break;
                }
            }
            session.setQueue(queue);
        }
    }
}
