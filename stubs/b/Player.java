/*
 * Stand-in for the video player library's player (repackaged as package b). Playback is a device,
 * so this one plays on the main looper's clock: prepare() loads the media over HTTP on a
 * background thread, and the media plays one millisecond per byte (a 3000-byte file lasts 3 s).
 * The listener hears each change of state on the main thread.
 */
package b;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceView;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class Player {
    public static final int STATE_IDLE = 1;
    public static final int STATE_BUFFERING = 2;
    public static final int STATE_READY = 3;
    public static final int STATE_ENDED = 4;

    public interface Listener {
        void onStateChanged(int state, boolean playing);

        void onError(Exception error);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Listener listener;
    private final Runnable end = this::ended;
    private MediaItem mediaItem;
    private int state = STATE_IDLE;
    private boolean playWhenReady;
    /**
     * Until prepare() loads the media, getDuration() gives -1 in this stub, unlike the real
     * player, which reports C.TIME_UNSET while the duration is unknown.
     */
    private long duration = -1;
    private long position;
    private long playingSince = -1;
    private float volume = 1f;

    public Player(Listener listener) {
        this.listener = listener;
    }

    public void setMediaItem(MediaItem mediaItem) {
        this.mediaItem = mediaItem;
        position = 0;
    }

    public void prepare() {
        MediaItem loading = mediaItem;
        setState(STATE_BUFFERING);
        new Thread(() -> {
            try (InputStream in = new URL(loading.uri).openStream()) {
                long length = in.transferTo(OutputStream.nullOutputStream());
                handler.post(() -> {
                    if (state != STATE_BUFFERING || loading != mediaItem) return;
                    duration = length;
                    setState(STATE_READY);
                });
            } catch (Exception e) {
                handler.post(() -> {
                    if (loading == mediaItem) listener.onError(e);
                });
            }
        }).start();
    }

    public void play() {
        playWhenReady = true;
        if (state == STATE_READY && playingSince < 0) {
            playingSince = SystemClock.uptimeMillis();
            handler.postDelayed(end, duration - position);
            listener.onStateChanged(state, true);
        }
    }

    public void pause() {
        playWhenReady = false;
        if (playingSince >= 0) {
            position = getCurrentPosition();
            stopClock();
            listener.onStateChanged(state, false);
        }
    }

    public void seekTo(long positionMs) {
        boolean playing = playingSince >= 0;
        stopClock();
        position = positionMs;
        if (state == STATE_ENDED) {
            setState(STATE_READY);
        } else if (playing) {
            play();
        }
    }

    public long getCurrentPosition() {
        return playingSince < 0 ? position : Math.min(duration, position + SystemClock.uptimeMillis() - playingSince);
    }

    public long getDuration() {
        return duration;
    }

    public float getVolume() {
        return volume;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    /** The surface the video is drawn on; this stand-in draws no frames on it. */
    public void setVideoSurfaceView(SurfaceView surfaceView) {
    }

    public void release() {
        stopClock();
        playWhenReady = false;
        mediaItem = null;
        state = STATE_IDLE;
    }

    private void setState(int newState) {
        state = newState;
        if (state == STATE_READY && playWhenReady) {
            play();
        } else {
            listener.onStateChanged(state, false);
        }
    }

    private void ended() {
        position = duration;
        playingSince = -1;
        playWhenReady = false;
        setState(STATE_ENDED);
    }

    private void stopClock() {
        handler.removeCallbacks(end);
        playingSince = -1;
    }
}
