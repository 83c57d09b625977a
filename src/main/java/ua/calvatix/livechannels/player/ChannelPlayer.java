/*
 * Plays one stream URL at a time on a SurfaceView with Android's MediaPlayer, keeping a single
 * player across source changes. setSource resets or creates the player, installs its callbacks and
 * starts asynchronous preparation. onPrepared then sizes the view to the default display, notifies
 * the listener and starts playback, while completion and errors restart the same source. The
 * SurfaceHolder callbacks keep the current holder and attach it to the player or detach it as the
 * surface comes and goes. The prepared flag, shared by all these paths, decides whether stop and
 * release are called.
 */
package ua.calvatix.livechannels.player;

import android.content.Context;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import java.util.Locale;

import timber.log.Timber;

class ChannelPlayer implements SurfaceHolder.Callback {
    private MediaPlayer mediaPlayer = null;
    private final SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder = null;
    private PlayerSourceListener sourceListener = null;
    /**
     * Set by onPrepared and cleared by a source change, an error and release; setSource stops the
     * player, and release() frees it, only while this is true.
     */
    boolean prepared = false;
    private String sourceUrl = null;

    public String getSourceUrl() {
        return sourceUrl;
    }

    interface PlayerSourceListener {
        void onSourceChanged(String sourceUrl);
    }

    /**
     * The holder is taken here and not only in surfaceCreated, so a player made by setSource
     * before that callback can still be attached once the surface exists.
     */
    ChannelPlayer(SurfaceView surfaceView) {
        this.surfaceView = surfaceView;
        surfaceHolder = surfaceView.getHolder();
        surfaceView.getHolder().addCallback(this);
    }

    void setSource(String sourceUrl) {
        this.sourceUrl = sourceUrl;
        // A source containing this loopback URL is swapped for a language variant chosen by the
        // default locale's three-letter ISO 639-2 code: "rus" and "ukr" each get their own file,
        // and any other language gets the _en one.
        if (sourceUrl != null && sourceUrl.contains("http://127.0.0.1/sync.ts")) {
            String lang = Locale.getDefault().getISO3Language();
            if (lang.equalsIgnoreCase("rus")) {
                this.sourceUrl = "http://127.0.0.1/sync_ru.ts";
            } else if (lang.equalsIgnoreCase("ukr")) {
                this.sourceUrl = "http://127.0.0.1/sync_ua.ts";
            } else {
                this.sourceUrl = "http://127.0.0.1/sync_en.ts";
            }
        }
        Timber.d("Player %s", this.sourceUrl);
        // An existing player is reused. A prepared one is stopped, and reset returns it from any
        // state, error included, to the idle state so a new data source can be set.
        if (mediaPlayer != null) {
            if (prepared) {
                mediaPlayer.stop();
            }
            mediaPlayer.reset();
            prepared = false;
        } else {
            // A new player is made only for a non-empty source; a surface that is still being
            // created is attached later by surfaceCreated or surfaceChanged.
            if (!TextUtils.isEmpty(this.sourceUrl)) {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setScreenOnWhilePlaying(true);
                try {
                    if (surfaceHolder != null && !surfaceHolder.isCreating()) {
                        mediaPlayer.setDisplay(surfaceHolder);
                    }
                } catch (Exception e) {

                }
            }
        }
        // An empty source stops here, leaving a reused player idle after reset and no player
        // created when there was none.
        if (TextUtils.isEmpty(this.sourceUrl)) {
            return;
        }
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // In these listeners sourceUrl is the captured parameter, not the field, so a
                // finished stream restarts from the URL as first passed and the language swap runs
                // again.
                setSource(sourceUrl);
            }
        });
        mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp) {
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // A player that release() left preparing is freed here when its prepare fails.
                if (mediaPlayer == null) {
                    mp.release();
                    return true;
                }
                prepared = false;
                setSource(sourceUrl);
                return false;
            }
        });
        mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                return false;
            }
        });
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                Timber.d("Player prepared");
                // Same guard as in onError, for a player whose preparation finishes after
                // release() has dropped it.
                if (mediaPlayer == null) {
                    mp.release();
                    return;
                }
                prepared = true;
                // The view is stretched to the full size of the default display before playback
                // starts; the listener then gets the URL as passed to setSource, not the swapped
                // one.
                DisplayManager displayManager = (DisplayManager) surfaceView.getContext().getSystemService(Context.DISPLAY_SERVICE);
                Display display = displayManager.getDisplay(Display.DEFAULT_DISPLAY);
                Point size = new Point();
                display.getSize(size);
                int width = size.x;
                int height = size.y;
                ViewGroup.LayoutParams params = surfaceView.getLayoutParams();
                params.width = width;
                params.height = height;
                surfaceView.setLayoutParams(params);
                if (sourceListener != null) {
                    sourceListener.onSourceChanged(sourceUrl);
                }
                mp.start();
            }
        });
        try {
            // Preparation runs asynchronously and ends in onPrepared or onError; an exception here
            // is only logged and leaves the player unprepared.
            mediaPlayer.setDataSource(this.sourceUrl);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            Timber.e(e, "Player prepare");
        }
    }

    void setSourceListener(PlayerSourceListener sourceListener) {
        this.sourceListener = sourceListener;
    }

    void close() {
        release();
    }

    public void release() {
        Timber.d("Release player");
        // Cleared first so that a later completion callback calls setSource(null), which returns
        // without creating a player; a later error callback frees the player instead.
        sourceUrl = null;
        try {
            if (mediaPlayer != null) {
                mediaPlayer.setSurface(null);
                mediaPlayer.stop();
                if (prepared) {
                    mediaPlayer.release();
                }
                mediaPlayer = null;
            }
        } catch (Exception e) {
            Timber.e(e, "Player relese");
        }
        // This sits outside the try so the flag is cleared even when stop() throws.
        prepared = false;
    }

    /**
     * Only redraws the surface view; the player is not touched.
     */
    public void resume() {
        Timber.d("Resume playback");
        if (surfaceView != null) {
            surfaceView.invalidate();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        Timber.d("surface changed");
        this.surfaceHolder = surfaceHolder;
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(surfaceHolder);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        Timber.d("surface created");
        this.surfaceHolder = surfaceHolder;
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(surfaceHolder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        Timber.d("surface destroyed");
        // Cleared so that a later setSource does not attach a destroyed surface.
        this.surfaceHolder = null;
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(null);
        }
    }
}
