/*
 * Links Robolectric's media controllers to the media sessions of the same process, since there is
 * no media session service to do it. Sessions enter the static list when their callback is set,
 * and controllers when they are built; a controller finds its session by comparing tokens. Session
 * updates to metadata, playback state and extras are forwarded to the callbacks of matching
 * controllers, while commands and transport calls from controllers are sent to the session's
 * callback. Both directions post to the main looper, so nothing arrives until queued main-thread
 * work runs, and reset() must clear both lists so that one test's sessions never answer another's
 * controllers.
 */
package com.cylerex.skradio;

import android.content.Context;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaController;
import org.robolectric.shadows.ShadowMediaSession;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part of media sessions. Robolectric has no media session service, so a
 * MediaController reaches no session; these shadows (named in robolectric.properties) link each
 * controller to the session of its token in this process, and post both ways on the main looper
 * as the binder does.
 */
public class SessionBridge {
    /**
     * Shared by every shadow instance, so a controller built in one test could match a session
     * from another until reset() runs.
     */
    private static final List<MediaController> controllers = new ArrayList<>();
    private static final List<Session> sessions = new ArrayList<>();

    static void reset() {
        controllers.clear();
        sessions.clear();
    }

    /**
     * Posting rather than calling directly keeps delivery asynchronous, as a cross-process call
     * would be.
     */
    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /**
     * Linear search by token; a controller whose session has never set a callback is not listed
     * yet and makes this throw.
     */
    private static Session sessionOf(MediaController controller) {
        for (Session session : sessions) {
            if (session.realSession.getSessionToken().equals(controller.getSessionToken())) {
                return session;
            }
        }
        throw new IllegalStateException("No session for this controller");
    }

    @Implements(MediaSession.class)
    public static class Session extends ShadowMediaSession {
        @RealObject
        MediaSession realSession;
        private MediaSession.Callback callback;
        private int flags;
        private MediaMetadata metadata;
        private Bundle extras;
        private List<MediaSession.QueueItem> queue;

        @Implementation
        protected void setCallback(MediaSession.Callback callback, Handler handler) {
            this.callback = callback;
            if (!sessions.contains(this)) {
                sessions.add(this);
            }
        }

        @Implementation
        protected void setFlags(int flags) {
            this.flags = flags;
        }

        @Implementation
        protected void setQueue(List<MediaSession.QueueItem> queue) {
            // The queue is copied so later changes to the caller's list do not show through
            // getQueue; null is kept as null.
            this.queue = queue == null ? null : new ArrayList<>(queue);
        }

        @Implementation
        protected void setMetadata(MediaMetadata metadata) {
            this.metadata = metadata;
            toControllers(callback -> callback.onMetadataChanged(metadata));
        }

        @Implementation
        protected void setPlaybackState(PlaybackState state) {
            // Playback state is not stored, only forwarded, so controllers see it through their
            // callbacks alone.
            toControllers(callback -> callback.onPlaybackStateChanged(state));
        }

        @Implementation
        protected void setExtras(Bundle extras) {
            this.extras = extras;
            toControllers(callback -> callback.onExtrasChanged(extras));
        }

        /**
         * Every controller holding this session's token gets the event posted once.
         */
        private void toControllers(Consumer<MediaController.Callback> event) {
            for (MediaController controller : controllers) {
                if (controller.getSessionToken().equals(realSession.getSessionToken())) {
                    ShadowMediaController shadow = Shadow.extract(controller);
                    // The callback list is copied when the post runs, so a callback that
                    // unregisters itself does not disturb the loop.
                    post(() -> new ArrayList<>(shadow.getCallbacks()).forEach(event));
                }
            }
        }
    }

    @Implements(MediaController.class)
    public static class Controller extends ShadowMediaController {
        @RealObject
        MediaController realController;

        @Override
        @Implementation
        protected void __constructor__(Context context, MediaSession.Token token) {
            super.__constructor__(context, token);
            // Each controller is recorded on creation so sessions can find it by token.
            controllers.add(realController);
        }

        @Override
        @Implementation
        protected MediaMetadata getMetadata() {
            return sessionOf(realController).metadata;
        }

        @Override
        @Implementation
        protected Bundle getExtras() {
            return sessionOf(realController).extras;
        }

        @Implementation
        protected long getFlags() {
            return sessionOf(realController).flags;
        }

        @Implementation
        protected List<MediaSession.QueueItem> getQueue() {
            return sessionOf(realController).queue;
        }

        @Implementation
        protected void sendCommand(String command, Bundle args, ResultReceiver cb) {
            Session session = sessionOf(realController);
            // The session is found now but its callback is read when the post runs, so a callback
            // set in between is the one called.
            post(() -> session.callback.onCommand(command, args, cb));
        }
    }

    @Implements(MediaController.TransportControls.class)
    public static class Controls {
        @RealObject
        MediaController.TransportControls realControls;

        private MediaSession.Callback callback() {
            // TransportControls is an inner class of MediaController, and this$0 is the
            // compiler-made field holding its outer controller.
            return sessionOf(ReflectionHelpers.getField(realControls, "this$0")).callback;
        }

        @Implementation
        protected void play() {
            MediaSession.Callback callback = callback();
            // The callback is fixed at the time of the call, then onPlay is posted to the main
            // looper.
            post(callback::onPlay);
        }

        @Implementation
        protected void stop() {
            MediaSession.Callback callback = callback();
            post(callback::onStop);
        }

        @Implementation
        protected void sendCustomAction(String action, Bundle args) {
            MediaSession.Callback callback = callback();
            post(() -> callback.onCustomAction(action, args));
        }
    }
}
