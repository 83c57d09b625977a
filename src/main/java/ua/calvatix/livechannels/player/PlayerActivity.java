/*
 * Full-screen TV player that turns remote-control keys into actions. Digits build a channel number
 * that is committed after a 1.5 s pause, D-pad and channel keys step through channels or change
 * volume, and menu, info and enter keys open overlays or the channel list. It creates one
 * PlaybackController in the first onResume. That controller's onChannelChanged callback sends the
 * stream URL to a lazily built ChannelPlayer, and its EPG callback refreshes the now-playing
 * overlay. The channel list, typed number and now-playing controls each register one back callback
 * on first use and later only enable or disable it. onCreate checks playlist sync and opens setup
 * when no channels exist; onPause stops playback and cancels lookups, and onResume restarts them.
 */
package ua.calvatix.livechannels.player;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import java.util.List;

import ua.calvatix.iptv_beta.R;
import ua.calvatix.livechannels.model.Channel;
import ua.calvatix.livechannels.model.ChannelStore;
import ua.calvatix.livechannels.model.EPGRecord;
import ua.calvatix.livechannels.model.EpgRepository;
import ua.calvatix.livechannels.setup.TvInputSetupActivity;
import ua.calvatix.livechannels.sync.SyncScheduler;
import ua.calvatix.livechannels.ui.ChannelBrowseFragment;
import ua.calvatix.livechannels.utils.AutoDisposable;
import ua.calvatix.livechannels.utils.PlaylistUtils;
import ua.calvatix.livechannels.utils.VolumeController;

import timber.log.Timber;

public class PlayerActivity extends FragmentActivity
        implements ChannelPlayer.PlayerSourceListener, PlaybackController.PlaybackListener,
        ChannelBrowseFragment.ChannelBrowseListener, PlaybackControlsFader.ControlsVisibilityListener {

    /**
     * These action codes go to performMenuAction. Setup screens use 1001–1005 instead, which also
     * serve as request codes.
     */
    private static final int MENU_ACTION_EPG = 100;
    private static final int MENU_ACTION_NEXT = 101;
    private static final int MENU_ACTION_PREV = 102;
    private static final int MENU_ACTION_DIGIT_CHANGE = 103;
    private static final int MENU_ACTION_VOLUME_UP = 301;
    private static final int MENU_ACTION_VOLUME_DOWN = 302;
    private static final int MENU_ACTION_INFO = 303;

    private PlaybackController playbackController;
    private PlaybackControlsFader nowPlayingView;

    private ChannelPlayer videoPlayer = null;

    /**
     * While true, most keys are left to the channel list, and digits are swallowed without effect.
     */
    private boolean channelListVisible = false;
    private Handler handler = new Handler();
    private boolean syncFinished = false;

    private OnBackPressedCallback channelListBackCallback;
    private OnBackPressedCallback channelNumberBackCallback;
    private OnBackPressedCallback nowPlayingBackCallback;
    /**
     * Set just before the setup screen starts, so the onPause it causes leaves the channel list
     * open. onResume clears it.
     */
    private boolean launchingSetup = false;
    /**
     * 0 means nothing typed, and the commit runnable ignores it.
     */
    private int channelNumberInput = 0;

    /**
     * Posted 30 s after showChannelList. Any key press while the list is visible removes it and
     * does not post it again, so auto-hide then waits for the next showChannelList.
     */
    private Runnable hideChannelListRunnable = new Runnable() {
        @Override
        public void run() {
            hideChannelList();
        }
    };



    /**
     * Only MENU_ACTION_DIGIT_CHANGE uses param, as the channel number to select. Unknown actions
     * are ignored.
     */
    private void performMenuAction(int action, int param) {
        Timber.d("on menu action %d param %d", action, param);
        switch (action) {
            case MENU_ACTION_EPG:
                showChannelList();
                break;

            case MENU_ACTION_NEXT:
                playbackNextAction();
                break;
            case MENU_ACTION_PREV:
                playbackPreviousAction();
                break;

            // setup screens, passed on as the subaction of the setup activity
            case 1001:
            case 1002:
            case 1003:
            case 1004:
            case 1005:
                openSetup(action);
                break;

            case MENU_ACTION_DIGIT_CHANGE:
                  selectChannelNumber(param);
                break;

            case MENU_ACTION_VOLUME_UP:
                VolumeController.increaseVolume(this);
                break;
            case MENU_ACTION_VOLUME_DOWN:
                VolumeController.decreaseVolume(this);
                break;

            case MENU_ACTION_INFO:
                showNowPlaying();
                break;
        }
    }
    /**
     * The commit runnable passes false because it is already running and has nothing pending to
     * remove. The back key passes true to stop a pending commit.
     */
    private void hideChannelNumber(boolean cancelCallback) {
        findViewById(R.id.channelNumSwitch).setVisibility(View.GONE);
        if (channelNumberBackCallback != null) {
            channelNumberBackCallback.setEnabled(false);
        }
        channelNumberInput = 0;
        if (handler != null && cancelCallback) {
            handler.removeCallbacks(commitChannelNumberRunnable);
        }
    }
    /**
     * getVideoPlayer creates the player on first use, so this check only guards against a failed
     * creation.
     */
    private void playUrl(String realUrl) {
        if (getVideoPlayer() != null) {
            getVideoPlayer().setSource(realUrl);
        }
    }
    private void sendMenuAction(int action) {
        performMenuAction(action, 0);
    }
    /**
     * A non-negative digit is appended to the typed number; a negative one drops the last digit.
     * The new value is kept only while it does not exceed the channel count, otherwise the previous input
     * stays. In both cases the 1.5 s commit timer restarts, so every key press extends the window.
     */
    private void onDigitPressed(int digit) {
        handler.removeCallbacks(commitChannelNumberRunnable);

        int number;
        if (digit < 0) {
            number = channelNumberInput / 10;
        } else {
            number = channelNumberInput * 10 + digit;
        }
        // Example: with 250 channels the width is 3 and the format is "%03d". Keys 1, 2, 5 show
        // "001", "012", "125"; a fourth digit would give at least 1250 and is dropped. The count
        // is 0 until the asynchronous query finishes, so no non-zero digit is accepted before then.
        int max = playbackController.getChannelCount();
        if (number <= max) {
            channelNumberInput = number;
            TextView switcher = findViewById(R.id.channelNumSwitch);
            int maxDigits = String.valueOf(max).length() ;
            String format = "%0" + maxDigits + "d";
            String formattedNumber = String.format(format, channelNumberInput);
            switcher.setText(formattedNumber);
            switcher.setVisibility(View.VISIBLE);

            if (channelNumberBackCallback == null) {
                channelNumberBackCallback = new OnBackPressedCallback(true) {
                    @Override
                    public void handleOnBackPressed() {
                        hideChannelNumber(true);
                    }
                };
                getOnBackPressedDispatcher().addCallback(this, channelNumberBackCallback);
            } else {
                channelNumberBackCallback.setEnabled(true);
            }

        }
        handler.postDelayed(commitChannelNumberRunnable, 1500);
    }

    /**
     * setupType is both the "subaction" extra and the request code. launchingSetup keeps onPause
     * from closing the channel list.
     */
    private void openSetup(int setupType) {
        launchingSetup = true;
        Intent intent = new Intent(PlayerActivity.this,
                TvInputSetupActivity.class);
        intent.putExtra("subaction", setupType);
        startActivityForResult(intent, setupType);
    }

    private void selectChannelNumber(int numberToSelect) {
        // sets and save channel
        if (playbackController != null) {
            playbackController.playChannelNumber(numberToSelect);
        }
    }
    private ChannelBrowseFragment getChannelList() {
        return (ChannelBrowseFragment) getSupportFragmentManager().findFragmentById(R.id.channels_list_holder) ;
    }
    /**
     * Created once and bound to this activity as its source listener, so onSourceChanged fires for
     * the URLs played through it.
     */
    private ChannelPlayer getVideoPlayer() {
        if (videoPlayer == null) {
            videoPlayer = new ChannelPlayer(findViewById(R.id.videoView));
            videoPlayer.setSourceListener(this);
        }
        return videoPlayer;
    }
    /**
     * Safe to call repeatedly. The back callback and timer are reset each time, while the focus
     * and view changes run only when the list was visible.
     */
    private void hideChannelList() {

        if (channelListBackCallback != null) {
            channelListBackCallback.setEnabled(false);
        }
        if (channelListVisible) {
            channelListVisible = false;
            ChannelBrowseFragment fragment = (ChannelBrowseFragment) getSupportFragmentManager().findFragmentById(R.id.channels_list_holder) ;
            if (fragment != null) {
                fragment.focusCurrentRow();
            }
            findViewById(R.id.channels_list_holder).setVisibility(View.GONE);
            if (nowPlayingView != null) nowPlayingView.getRootView().invalidate();
        }
        if (handler != null) {
            handler.removeCallbacks(hideChannelListRunnable);
        }
    }
    /**
     * Returns false when no fragment exists or it does not consume the key, and the caller then
     * closes the list.
     */
    private boolean handleChannelListBackPressed() {
        ChannelBrowseFragment fragment = getChannelList();
        if (fragment != null) {
            return fragment.handleBackPressed();
        }
        return false;
    }
    /**
     * Shown in onChannelChanged before a new URL is played, and hidden 600 ms after
     * onSourceChanged.
     */
    private void hideSutterView() {
        View sutterView = findViewById(R.id.video_sutter_view);
        if (sutterView != null) {
            sutterView.setVisibility(View.GONE);
        }
    }
    private void playbackPreviousAction() {
        if (playbackController != null) {
            playbackController.playNextChannel();
        }
    }
    private void playbackNextAction() {
        if (playbackController != null) {
            playbackController.playPreviousChannel();
        }
    }
    /**
     * The first call adds the fragment. Later calls reuse it and reload its categories. The
     * listener is set both times, and the 30 s auto-hide timer starts.
     */
    private void showChannelList() {
        findViewById(R.id.channels_list_holder).setVisibility(View.VISIBLE);
        channelListVisible = true;
        if (nowPlayingView != null) {
            nowPlayingView.hide(false);
        }

        // For a new fragment, commit() is asynchronous, so the fragment is not yet attached when
        // setListener runs on the next lines.
        ChannelBrowseFragment fragment = getChannelList();
        if (fragment == null) {
            fragment = new ChannelBrowseFragment();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.channels_list_holder, fragment);
            transaction.commit();
        } else {
            fragment.loadCategories();
        }
        fragment.setListener(this);
        if (channelListBackCallback == null) {
            channelListBackCallback = new OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {
                    if (!handleChannelListBackPressed()){
                        hideChannelList();
                    }
                }
            };
            getOnBackPressedDispatcher().addCallback(this, channelListBackCallback);
        } else {
            channelListBackCallback.setEnabled(true);
        }

        handler.postDelayed(hideChannelListRunnable, 30000);
    }
    private void showSutterView() {
        View sutterView = findViewById(R.id.video_sutter_view);
        if (sutterView != null) {
            sutterView.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Observes the unique work "ReSyncPlaylistWork" for as long as this activity lives and
     * requests a new sync when one is due or none has ever run.
     */
    private void checkPlaylistSync() {
        int updatePeriodTime = SyncScheduler.getSyncPeriod(getApplicationContext());
        long lastPlaylistSyncTime = PlaylistUtils.getLastChannelsSync(this);
        // -1 means no update period is set
        boolean updateRequired = (
                        updatePeriodTime == -1
                                || SyncScheduler.isPlaylistSyncDue(getApplicationContext()))
                ;
        // A last-sync time of 0 means the playlist was never synced. In that case both flags
        // passed to requestChannelsSync are true.
        final boolean hasLastPlaylistSync = lastPlaylistSyncTime != 0;
        WorkManager.getInstance(this).getWorkInfosForUniqueWorkLiveData("ReSyncPlaylistWork").observe(this, new Observer<List<WorkInfo>>() {
            @Override
            public void onChanged(List<WorkInfo> workInfos) {
                if (workInfos != null && workInfos.size() != 0) {
                    WorkInfo workInfo = workInfos.get(0);
                    // Reloads the last played channel after a successful sync, so playback picks
                    // up the new channel data.
                    if (workInfo.getState() == WorkInfo.State.SUCCEEDED) {
                        if (playbackController != null) {
                            playbackController.loadLastPlayed();
                        }
                    }
                    // isFinished is also true for SUCCEEDED, so syncFinished is set after any
                    // terminal state.
                    if (workInfo.getState().isFinished()) {
                        syncFinished = true;
                    }
                }
            }
        });

        // Example: with a period set and a sync not yet due, a recorded last sync skips the
        // request, while a zero last-sync time still forces one.
        if (updateRequired || !hasLastPlaylistSync) {
            Timber.d("Playlist requires update on s");
            SyncScheduler.requestChannelsSync(this, !hasLastPlaylistSync, !hasLastPlaylistSync);
        }
    }
    private void showNowPlaying() {
        if (nowPlayingView != null) {
            nowPlayingView.toggle();
        }
    }

    /**
     * Only key-down events are handled. Any key not returned here, and every key-up, goes to the
     * normal dispatch, which the channel list needs for navigation.
     */
    @SuppressLint("RestrictedApi")
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // Pressing a key while the list is open cancels its 30 s auto-hide.
            if (channelListVisible) {
                handler.removeCallbacks(hideChannelListRunnable);
            }

            switch (keyCode) {
                // digits
                case KeyEvent.KEYCODE_0:
                    if (!channelListVisible) {
                        onDigitPressed(0);
                    }
                    return true;
                case KeyEvent.KEYCODE_BUTTON_1:
                case KeyEvent.KEYCODE_1:
                    if (!channelListVisible) {
                        onDigitPressed(1);
                    }
                    return true;

                case KeyEvent.KEYCODE_BUTTON_2:
                case KeyEvent.KEYCODE_2:
                    if (!channelListVisible) {
                        onDigitPressed(2);
                    }
                    return true;

                case KeyEvent.KEYCODE_BUTTON_3:
                case KeyEvent.KEYCODE_3:
                    if (!channelListVisible) {
                        onDigitPressed(3);
                    }
                    return true;

                case KeyEvent.KEYCODE_BUTTON_4:
                case KeyEvent.KEYCODE_4:
                    if (!channelListVisible) {
                        onDigitPressed(4);
                    }
                    return true;

                case KeyEvent.KEYCODE_BUTTON_5:
                case KeyEvent.KEYCODE_5:
                    if (!channelListVisible) {
                        onDigitPressed(5);
                    }
                    return true;

                case KeyEvent.KEYCODE_BUTTON_6:
                case KeyEvent.KEYCODE_6:
                    if (!channelListVisible) {
                        onDigitPressed(6);
                    }
                    return true;

                case KeyEvent.KEYCODE_BUTTON_7:
                case KeyEvent.KEYCODE_7:
                    if (!channelListVisible) {
                        onDigitPressed(7);
                    }
                    return true;

                case KeyEvent.KEYCODE_BUTTON_8:
                case KeyEvent.KEYCODE_8:
                    if (!channelListVisible) {
                        onDigitPressed(8);
                    }
                    return true;

                case KeyEvent.KEYCODE_BUTTON_9:
                case KeyEvent.KEYCODE_9:
                    if (!channelListVisible) {
                        onDigitPressed(9);
                    }
                    return true;

                // Gamepad buttons 10–16 pass their own number as the digit, so the typed value
                // becomes number*10+button before the limit check.
                case KeyEvent.KEYCODE_BUTTON_10:
                    if (!channelListVisible) {
                        onDigitPressed(10);
                    }
                    return true;
                case KeyEvent.KEYCODE_BUTTON_11:
                    if (!channelListVisible) {
                        onDigitPressed(11);
                    }
                    return true;
                case KeyEvent.KEYCODE_BUTTON_12:
                    if (!channelListVisible) {
                        onDigitPressed(12);
                    }
                    return true;
                case KeyEvent.KEYCODE_BUTTON_13:
                    if (!channelListVisible) {
                        onDigitPressed(13);
                    }
                    return true;
                case KeyEvent.KEYCODE_BUTTON_14:
                    if (!channelListVisible) {
                        onDigitPressed(14);
                    }
                    return true;
                case KeyEvent.KEYCODE_BUTTON_15:
                    if (!channelListVisible) {
                        onDigitPressed(15);
                    }
                    return true;
                case KeyEvent.KEYCODE_BUTTON_16:
                    if (!channelListVisible) {
                        onDigitPressed(16);
                    }
                    return true;

                case KeyEvent.KEYCODE_MENU:
                case KeyEvent.KEYCODE_TV_MEDIA_CONTEXT_MENU:
                    if (!channelListVisible) {
                        sendMenuAction(MENU_ACTION_INFO);
                    } else {
                        // With the list open, the menu key opens setup screen 1001 instead of
                        // toggling the info overlay.
                        sendMenuAction(1001);
                    }
                    return true;

                case KeyEvent.KEYCODE_I:
                case KeyEvent.KEYCODE_INFO:
                    if (!channelListVisible) {
                        sendMenuAction(MENU_ACTION_INFO);
                    }
                    return true;

                case KeyEvent.KEYCODE_E:
                case KeyEvent.KEYCODE_ENTER:
                case KeyEvent.KEYCODE_DPAD_CENTER:
                    if (!channelListVisible) {
                        sendMenuAction(MENU_ACTION_EPG);
                        return true;
                    } else {
                        // Falls through to super so the channel list receives the select key.
                        break;
                    }

                case KeyEvent.KEYCODE_DPAD_UP:
                case KeyEvent.KEYCODE_CHANNEL_UP:
                    if (!channelListVisible) {
                        sendMenuAction(MENU_ACTION_PREV);
                        return true;
                    }
                    break;

                case KeyEvent.KEYCODE_DEL:
                    // Delete only acts while a number is being typed, and onDigitPressed(-1)
                    // removes its last digit.
                    if (!channelListVisible && channelNumberInput > 0) {
                        onDigitPressed(-1);
                    }
                    return true;

                case KeyEvent.KEYCODE_DPAD_DOWN:
                case KeyEvent.KEYCODE_CHANNEL_DOWN:
                    if (!channelListVisible) {
                        sendMenuAction(MENU_ACTION_NEXT);
                        return true;
                    }
                    break;

                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    if (!channelListVisible) {
                        sendMenuAction(MENU_ACTION_VOLUME_UP);
                        return true;
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    if (!channelListVisible) {
                        sendMenuAction(MENU_ACTION_VOLUME_DOWN);
                        return true;
                    }
                    break;
            }

        }
        return super.dispatchKeyEvent(event);
    }


    @Override
    public void onCategorySelected(int catId) {
        if (playbackController != null) {
            playbackController.loadChannelCount(catId);
        }
    }

    /**
     * Persists the current channel once the player has switched source. After 600 ms it hides the
     * shutter view through a new Handler that the field's removeCallbacks calls do not touch.
     */
    @Override
    public void onSourceChanged(String requestUrl) {
        if (playbackController != null) {
            ChannelStore.saveSelectedChannel(getApplicationContext(), playbackController.getChannel());
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                hideSutterView();
            }
        }, 600);

    }

    @Override
    public void onChannelChanged(Channel channel) {

        hideChannelNumber(true);
        if (playbackController != null) {
            channelNumberInput = 0;
            ChannelStore.saveSelectedChannel(getApplicationContext(), channel);
            if ((getVideoPlayer() != null)
                    &&
                    (
                        !TextUtils.isEmpty(playbackController.getStreamUrl()) &&
                                (playbackController.getStreamUrl().equalsIgnoreCase(getVideoPlayer().getSourceUrl())))
            ) {
                return;
            }
            showSutterView();
            playUrl(playbackController.getStreamUrl());

            // The overlay is built on first use and skipped while the channel list covers the
            // screen.
            if (playbackController != null && !channelListVisible) {
                if (nowPlayingView == null) {
                    nowPlayingView = new PlaybackControlsFader(
                            findViewById(R.id.now_playing_holder));
                    nowPlayingView.setVisibilityListener(this);
                }
                nowPlayingView.setInfo(playbackController);
            }
        }
    }

    @Override
    public void onEpgChanged(EPGRecord record, EPGRecord nextEpg) {
        if (playbackController != null && !channelListVisible) {
            if (nowPlayingView == null) {
                nowPlayingView = new PlaybackControlsFader(
                        findViewById(R.id.now_playing_holder));
                nowPlayingView.setVisibilityListener(this);
            }
            nowPlayingView.updateInfo(playbackController);
        }
    }


    @Override
    public void onChannelPlay(Channel currentChannel) {
        hideChannelList();
        if (playbackController != null && currentChannel!= null) {
            playbackController.playIfChanged(currentChannel);
        }
    }


    @Override
    public void onSettingSelected(int action) {
        sendMenuAction(action);
    }

    @Override
    public void onControlsHidden() {
        // playback controls hidden
        if (nowPlayingBackCallback != null) {
            nowPlayingBackCallback.setEnabled(false);
        }
    }

    @Override
    public void onControlsShown() {
        // playback controls shown
        if (nowPlayingBackCallback == null) {
            nowPlayingBackCallback = new OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {
                    if (nowPlayingView != null) {
                        nowPlayingView.hide(true);
                    }
                }
            };
            getOnBackPressedDispatcher().addCallback(this, nowPlayingBackCallback);
        } else {
            nowPlayingBackCallback.setEnabled(true);
        }
    }



    /**
     * Fires 1.5 s after the last digit key. The value is copied first because hideChannelNumber
     * resets channelNumberInput to 0, and false is passed because this runnable is already
     * running.
     */
    private Runnable commitChannelNumberRunnable = new Runnable() {
        @Override
        public void run() {
            if (channelNumberInput > 0) {
                int inputNumber = channelNumberInput;
                hideChannelNumber(false);
                performMenuAction(MENU_ACTION_DIGIT_CHANGE, inputNumber);
            }
        }
    };









    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Keeps the screen on during playback. The EPG refresh is handed to an AutoDisposable bound to
     * this activity's lifecycle.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.player_activity);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        new AutoDisposable(getLifecycle()).add(EpgRepository.refreshEpgIfOutdated(getApplicationContext()));

        // as soon as channels are loaded, playback will be initialized.
        if (!syncFinished) {
            checkPlaylistSync();
        }
        // With no channels stored, setup screen 1002 opens straight away.
        if (ChannelStore.countAllChannels(getApplicationContext()) == 0) {
            openSetup(1002);
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();

            if (videoPlayer != null)
                videoPlayer.release();

    }
    /**
     * Closes the player, cancels the controller's lookups and stops overlay auto-hide. The channel
     * list stays open only when this pause comes from opening setup.
     */
    @Override
    protected void onPause() {
        super.onPause();

        if (videoPlayer != null) {
            videoPlayer.close();
        }

        if (playbackController != null) {
            playbackController.dispose();
        }
        if (nowPlayingView != null) {
            nowPlayingView.disableAutoHide();
        }
        if (!launchingSetup)  {
            hideChannelList();
        }
    }
    /**
     * The listener is set before resume, so the channel that loadLastPlayed restores reaches
     * onChannelChanged and starts playback again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        launchingSetup = false;
        if (playbackController == null) {
            playbackController = new PlaybackController(getApplicationContext());
        }

        playbackController.setListener(this);
        playbackController.resume();

        if (videoPlayer != null) {
            videoPlayer.resume();
        }
        if (nowPlayingView != null) {
            nowPlayingView.enableAutoHide();
        }
        View container = findViewById(R.id.container);
        if (container != null) {
            container.invalidate();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();

        if (videoPlayer != null) {
            videoPlayer.release();
        }
    }

}
