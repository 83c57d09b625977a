/*
 * Shows and hides the now-playing overlay inside a given FrameLayout, using Leanback fade
 * animators and an auto-hide timer. The constructor builds a NowPlayingPresenter view in the root,
 * then two animator pairs: the major pair fades and slides the controls view, and the minor pair
 * only fades the background view. setVisible does the core work: it restarts or cancels the
 * auto-hide message on the Handler, reports changes of the visible flag to the listener and
 * cross-fades both pairs. setInfo rebinds the overlay and shows it, while updateInfo only rebinds.
 */
package ua.calvatix.livechannels.player;

import android.animation.AnimatorInflater;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;

import androidx.leanback.widget.Presenter;

import ua.calvatix.iptv_beta.R;

public class PlaybackControlsFader {
    private final static int AUTO_HIDE_WHAT = 1;
    private FrameLayout rootView;
    private View controlsView;
    private View backgroundView;
    private boolean autoHideEnabled = true;
    private ControlsVisibilityListener visibilityListener;
    /**
     * In each pair the in and out animators share one update listener, so whichever one runs
     * writes to the same view.
     */
    ValueAnimator majorFadeIn, majorFadeOut, minorFadeIn, minorFadeOut;
    boolean visible = false;
    /**
     * Milliseconds until auto-hide; the constructor sets it to 5000.
     */
    int autoHideTimeout = 0;
    private int fadeTranslationY = 0;
    private Presenter.ViewHolder viewHolder;
    private NowPlayingPresenter presenter;
    private TimeInterpolator fadeInInterpolator = new EaseOutInterpolator(100, 0);
    private TimeInterpolator fadeOutInterpolator = new EaseInInterpolator(100, 0);

    public PlaybackControlsFader(FrameLayout rootView) {
        this.rootView = rootView;
        autoHideTimeout = 5000;
        fadeTranslationY = rootView.getResources().getDimensionPixelSize(R.dimen.lb_playback_major_fade_translate_y);
        presenter = new NowPlayingPresenter();
        // Inflating through the presenter replaces every child of rootView with the overlay; if
        // the holder is of another type, both views stay null and the update listeners skip them.
        viewHolder = presenter.onCreateViewHolder(rootView);
        if (viewHolder instanceof NowPlayingPresenter.NowPlayingViewHolder) {
            controlsView = ((NowPlayingPresenter.NowPlayingViewHolder)viewHolder).getControlsView();
            backgroundView =  ((NowPlayingPresenter.NowPlayingViewHolder)viewHolder).getBackgroundView();
        }
        initControlsFade();
        initBackgroundFade();
    }

    private static ValueAnimator loadFadeAnimator(Context context, int resId) {
        ValueAnimator fader = (ValueAnimator) AnimatorInflater.loadAnimator(context, resId);
        fader.setDuration(fader.getDuration() * 1L);
        return fader;
    }

    /**
     * Jumps a running animator of the pair to its end value, checking fadeIn first; setVisible
     * uses it when the requested state is already set and no animation is wanted.
     */
    static void endRunningAnimator(ValueAnimator fadeIn, ValueAnimator fadeOut) {
        if (fadeIn.isStarted()) {
            fadeIn.end();
        } else if (fadeOut.isStarted()) {
            fadeOut.end();
        }
    }

    /**
     * The first animator is the one leading away from the target state: if it is still running, it
     * is reversed from its current value so the alpha does not jump; otherwise the second one
     * starts from the beginning. Without animate, either one is ended at once, so the view reaches
     * its final value within this call.
     */
    static void crossFade(ValueAnimator fadeIn, ValueAnimator fadeOut, boolean animate) {
        if (fadeIn.isStarted()) {
            fadeIn.reverse();
            if (!animate) fadeIn.end();
        } else {
            fadeOut.start();
            if (!animate) fadeOut.end();
        }
    }

    private void initBackgroundFade() {
        final ValueAnimator.AnimatorUpdateListener listener = new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (backgroundView == null) return;
                float fraction = (float) animation.getAnimatedValue();
                backgroundView.setAlpha(fraction);
            }
        };
        Context context = rootView.getContext();
        minorFadeIn = loadFadeAnimator(context, R.animator.lb_playback_controls_fade_in);
        minorFadeIn.addUpdateListener(listener);
        minorFadeOut = loadFadeAnimator(context, R.animator.lb_playback_controls_fade_out);
        minorFadeOut.addUpdateListener(listener);
    }

    private void initControlsFade() {
        final ValueAnimator.AnimatorUpdateListener listener = new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (controlsView == null) return;
                float fraction = (float) animation.getAnimatedValue();
                controlsView.setAlpha(fraction);
                // At animated value 1 the controls sit in place; at 0 they are fadeTranslationY
                // pixels lower, and at 0.5 they are half that distance lower.
                controlsView.setTranslationY(fadeTranslationY * (1 - fraction));
            }
        };
        Context context = rootView.getContext();
        majorFadeIn = loadFadeAnimator(context, R.animator.lb_playback_controls_fade_in);
        majorFadeIn.addUpdateListener(listener);
        // The custom curves are set on the controls animators only; the background animators keep
        // whatever the resource sets.
        majorFadeIn.setInterpolator(fadeInInterpolator);
        majorFadeOut = loadFadeAnimator(context, R.animator.lb_playback_controls_fade_out);
        majorFadeOut.addUpdateListener(listener);
        majorFadeOut.setInterpolator(fadeOutInterpolator);
    }

    /**
     * Removing first makes repeated calls restart the countdown instead of queueing several hides.
     * While auto-hide is disabled no countdown starts.
     */
    private void scheduleAutoHide() {
        if (autoHideHandler != null) {
            autoHideHandler.removeMessages(AUTO_HIDE_WHAT);
            if (autoHideEnabled) autoHideHandler.sendEmptyMessageDelayed(AUTO_HIDE_WHAT, autoHideTimeout);
        }
    }

    private void cancelAutoHide() {
        if (autoHideHandler != null) {
            autoHideHandler.removeMessages(AUTO_HIDE_WHAT);
        }
    }

    /**
     * A no-argument Handler binds to the Looper of the thread that builds the fader, so that
     * thread must have one; the only message sent to it runs an animated hide.
     */
    private final Handler autoHideHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == AUTO_HIDE_WHAT) {
                hide(true);
            }
        }
    };

    public FrameLayout getRootView() {return rootView;}

    public void setInfo(PlaybackController playbackController) {
        if (presenter == null || viewHolder == null) {
            return;
        }
        presenter.onBindViewHolder(viewHolder, playbackController);
        // showImmediately cancels any countdown before showing, and the show schedules a new one,
        // so each setInfo gives the overlay a full timeout.
        showImmediately();
    }

    public interface ControlsVisibilityListener {
        void onControlsHidden();

        void onControlsShown();
    }

    public void setVisibilityListener(ControlsVisibilityListener listener) {
        visibilityListener = listener;
    }

    /**
     * Hides the controls when they are visible; the auto-hide message calls it. Showing goes
     * through show() or toggle().
     */
    public void hide(boolean animate) {
        if (isVisible()) {
            setVisible(false, animate);
        }
    }

    /**
     * Every show restarts the auto-hide timer while auto-hide is enabled, even when already
     * visible. Every hide cancels it.
     */
    void setVisible(boolean show, boolean animate) {
        if (rootView == null) return;
        // Ignore animation flag if auto-hide is not enabled in the first place.
        if (!autoHideEnabled) animate = false;
        // Handle auto-hide
        if (show) {
            scheduleAutoHide();
        } else {
            cancelAutoHide();
        }

        // Nothing to update if already in a good state
        if (show == isVisible()) {
            // The state is already as requested: without animation any running fade jumps to its
            // end, and with animation a running fade goes on.
            if (!animate) {
                // Finish animations
                endRunningAnimator(minorFadeIn, minorFadeOut);
                endRunningAnimator(majorFadeIn, majorFadeOut);
            }
            return;
        }

        // Notify on state change
        if (visible != show) {
            visible = show;
            // The listener hears about the change before the fade starts.
            if (visibilityListener != null) {
                if (show) {
                    visibilityListener.onControlsShown();
                } else {
                    visibilityListener.onControlsHidden();
                }
            }
        }
        if (show) {
            crossFade(majorFadeOut, majorFadeIn, animate);
            crossFade(minorFadeOut, minorFadeIn, animate);
        } else {
            crossFade(majorFadeIn, majorFadeOut, animate);
            crossFade(minorFadeIn, minorFadeOut, animate);
        }

    }

    public void updateInfo(PlaybackController playbackController) {
        if (presenter == null || viewHolder == null) {
            return;
        }
        presenter.onBindViewHolder(viewHolder, playbackController);
    }

    public void show(boolean animate) {
        setVisible(true, animate);
    }

    public boolean isVisible() {
        return visible;
    }

    public void disableAutoHide() {
        // From now on a show starts no countdown, and setVisible ignores the animate flag.
        autoHideEnabled = false;
    }

    public void enableAutoHide() {
        autoHideEnabled = true;
        // If controls are visible, reset the timer.
        if (visible) {
            scheduleAutoHide();
        }
    }

    public void showImmediately() {
        cancelAutoHide();
        show(true);
    }

    /**
     * Showing goes through showImmediately, so a toggle that shows the overlay also restarts the
     * countdown.
     */
    public void toggle() {
        if (isVisible()) {
            hide(true);
        } else {
            showImmediately();
        }
    }

    /**
     * Eases out with curve(x) = 1 - base^-x + offset*x, scaled by 1/curve(1) so that input 1 maps
     * exactly to 1. With base 100 and offset 0, curve(1) is 0.99 and input 0.5 gives (1 - 0.1) /
     * 0.99 ≈ 0.909, so most of the change happens early.
     */
    public static class EaseOutInterpolator implements TimeInterpolator {
        int baseValue, offsetValue;
        final float normalizer;

        public EaseOutInterpolator(int baseValue, int offsetValue) {
            this.baseValue = baseValue;
            this.offsetValue = offsetValue;
            // With base 1 and offset 0, curve(1) is zero and the float division makes the
            // normalizer infinite.
            this.normalizer = 1 / curve(1, baseValue, offsetValue);
        }

        float curve(float value, int baseValue, int offsetValue) {
            // 1 - base ** -x + offset * x
            return 1 + (float) -Math.pow(baseValue, -value) + offsetValue * value;
        }

        @Override
        public float getInterpolation(float input) {
            return normalizer * curve(input, baseValue, offsetValue);
        }
    }

    /**
     * Mirrors the ease-out curve as 1 - normalizer * curve(1 - x), so it starts slowly and ends
     * fast. With base 100 and offset 0, input 0 gives 0, input 0.5 gives 1 - 0.909 ≈ 0.091 and
     * input 1 gives 1.
     */
    public static class EaseInInterpolator implements TimeInterpolator {
        int baseValue, offsetValue;
        final float normalizer;

        public EaseInInterpolator(int baseValue, int offsetValue) {
            this.baseValue = baseValue;
            this.offsetValue = offsetValue;
            this.normalizer = 1 / curve(1, baseValue, offsetValue);
        }

        float curve(float value, int baseValue, int offsetValue) {
            // 1 - base ** -x + offset * x
            return 1 + (float) -Math.pow(baseValue, -value) + offsetValue * value;
        }

        @Override
        public float getInterpolation(float input) {
            return 1 - normalizer * curve(1 - input, baseValue, offsetValue);
        }
    }
}
