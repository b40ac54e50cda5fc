/*
 * Owns one MediaBrowserCompat connection to the given service for the span between onStart and
 * onStop. Callbacks registered at any time are kept in a list and attached to the session's
 * controller when it exists, either at once or in onConnected. When the connection is up,
 * subclasses get the new controller through onSessionChanged and the root's children through
 * onChildrenLoaded. onStop detaches every callback but keeps the list, so the next onStart
 * attaches them again.
 */
package media;

import android.content.ComponentName;
import android.content.Context;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.session.MediaControllerCompat;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * Connects a MediaBrowserCompat to a media browser service between onStart and onStop. Once
 * connected, it registers the callbacks on the session's controller and loads the root's
 * children.
 */
public class MediaBrowserHelper {
    private final Context context;
    private final Class<?> serviceClass;
    /**
     * Outlives a connection, so callbacks need only be registered once.
     */
    private final List<MediaControllerCompat.Callback> callbacks = new ArrayList<>();
    private MediaBrowserCompat mediaBrowser;
    /**
     * Non-null only from onConnected until onStop.
     */
    private MediaControllerCompat mediaController;

    public MediaBrowserHelper(Context context, Class<?> serviceClass) {
        this.context = context;
        this.serviceClass = serviceClass;
    }

    public void onStart() {
        // Calling onStart twice does not open a second connection.
        if (mediaBrowser == null) {
            mediaBrowser = new MediaBrowserCompat(context, new ComponentName(context, serviceClass),
                    new ConnectionCallback(), null);
            mediaBrowser.connect();
        }
    }

    public void onStop() {
        // Callbacks are unregistered before the controller is dropped, because the controller is
        // the only way to reach them.
        if (mediaController != null) {
            for (MediaControllerCompat.Callback callback : callbacks) {
                mediaController.unregisterCallback(callback);
            }
            mediaController = null;
        }
        if (mediaBrowser != null) {
            mediaBrowser.disconnect();
            mediaBrowser = null;
        }
    }

    /**
     * Before the connection is up, the callback only waits in the list, and onConnected attaches
     * it later.
     */
    public void registerCallback(MediaControllerCompat.Callback callback) {
        callbacks.add(callback);
        if (mediaController != null) {
            attach(callback);
        }
    }

    private void attach(MediaControllerCompat.Callback callback) {
        mediaController.registerCallback(callback);
        // The current metadata and playback state are pushed at once, so a new callback can draw
        // the screen without waiting for the next change.
        callback.onMetadataChanged(mediaController.getMetadata());
        callback.onPlaybackStateChanged(mediaController.getPlaybackState());
    }

    public MediaControllerCompat getMediaController() {
        // Throws before onConnected has run, and again after onStop.
        if (mediaController == null) {
            throw new IllegalStateException("The media browser is not connected");
        }
        return mediaController;
    }

    public MediaControllerCompat.TransportControls getTransportControls() {
        return getMediaController().getTransportControls();
    }

    protected void onChildrenLoaded(String parentId, List<MediaBrowserCompat.MediaItem> children) {
    }

    protected void onSessionChanged(MediaControllerCompat mediaController) {
    }

    private class ConnectionCallback extends MediaBrowserCompat.ConnectionCallback {
        @Override
        public void onConnected() {
            // The controller is built from the session token, which can only be read once the
            // browser is connected.
            mediaController = new MediaControllerCompat(context, mediaBrowser.getSessionToken());
            for (MediaControllerCompat.Callback callback : callbacks) {
                attach(callback);
            }
            onSessionChanged(mediaController);
            // Subscribes to the service's root id, and each load of its children goes on to the
            // helper's own onChildrenLoaded.
            mediaBrowser.subscribe(mediaBrowser.getRoot(), new MediaBrowserCompat.SubscriptionCallback() {
                @Override
                public void onChildrenLoaded(@NonNull String parentId,
                                             @NonNull List<MediaBrowserCompat.MediaItem> children) {
                    MediaBrowserHelper.this.onChildrenLoaded(parentId, children);
                }
            });
        }
    }
}
