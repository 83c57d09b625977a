/*
 * Fills the now-playing overlay: a Leanback Presenter that inflates the now_playing layout and
 * binds a PlaybackController's channel title, its current programme with start and end times and
 * progress, and its next programme. onCreateViewHolder replaces every child of the given parent
 * with the inflated view, so the parent holds only this overlay. Binding with any item that is not
 * a PlaybackController blanks every field, because each bind helper treats null as empty.
 */
package ua.calvatix.livechannels.player;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.leanback.widget.Presenter;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.ocpsoft.prettytime.PrettyTime;

import ua.calvatix.iptv_beta.R;
import ua.calvatix.livechannels.model.Channel;
import ua.calvatix.livechannels.model.EPGRecord;
import ua.calvatix.livechannels.utils.EpgUtils;

public class NowPlayingPresenter extends Presenter {

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.now_playing, viewGroup, false);
        // Clearing the parent first means a second call replaces the earlier overlay instead of
        // stacking another one.
        viewGroup.removeAllViews();
        viewGroup.addView(view);
        return new NowPlayingViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        // Holders of any other type are left untouched.
        if (viewHolder instanceof NowPlayingViewHolder) {
            NowPlayingViewHolder now = (NowPlayingViewHolder) viewHolder;
            PlaybackController playbackInfo = null;
            if (item instanceof PlaybackController) {
                playbackInfo = (PlaybackController)item;
            }
            now.bindPlaybackInfo(playbackInfo);
        }
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
    }

    public static class NowPlayingViewHolder extends ViewHolder {
        private View controlsView;
        private View backgroundView;
        private TextView startTimeView, endTimeView, titleView, timeView, currentProgramView, nextProgramView;
        private ProgressBar progressBar;
        /**
         * Shared by all holders; HH:mm gives a 24-hour clock in the default time zone, and
         * PrettyTime renders a time relative to now.
         */
        private static final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
        private static final PrettyTime dateFormatter = new PrettyTime();

        NowPlayingViewHolder(View root) {
            super(root);
            controlsView = root.findViewById(R.id.controls);
            backgroundView = root.findViewById(R.id.background);
            progressBar = root.findViewById(R.id.playback_progress);
            // Scaled to 1000 so that bindCurrentProgram's percentage times ten fills it: 100 fills
            // the bar and 42 gives 420.
            progressBar.setMax(1000);
            startTimeView = root.findViewById(R.id.start_time);
            endTimeView = root.findViewById(R.id.end_time);
            titleView = root.findViewById(R.id.title);
            timeView = root.findViewById(R.id.time);
            currentProgramView = root.findViewById(R.id.current_program);
            nextProgramView = root.findViewById(R.id.next_program);
        }

        private void bindChannel(Channel channel) {
            titleView.setText(channel != null ? channel.getTitle() : "");
        }

        private void bindCurrentProgram(EPGRecord item) {
            currentProgramView.setText(item != null ? item.getTitle() : "");
            // EPG times are in seconds and are turned into milliseconds; a zero or negative time,
            // like a null record, leaves the text empty.
            long start = item != null && item.getStart() > 0 ? item.getStart() * 1000L : 0;
            String startText = start > 0 ? timeFormat.format(new Date(start)) : "";
            startTimeView.setText(startText);
            long end = item != null && item.getEnd() > 0 ? item.getEnd() * 1000L : 0;
            String endText = end > 0 ? timeFormat.format(new Date(end)) : "";
            endTimeView.setText(endText);
            // The bar is hidden instead of shown empty when the progress truncates to zero or
            // below.
            int progress = (int)(EpgUtils.getProgressPercent(item) * 10);
            progressBar.setProgress(progress);
            progressBar.setVisibility(progress > 0 ? View.VISIBLE : View.INVISIBLE);
        }

        private void bindNextProgram(EPGRecord item) {
            CharSequence nextText = "";
            if (item != null) {
                SpannableStringBuilder next = new SpannableStringBuilder();
                // The span dims only the relative start time, because it is set before the title
                // is appended.
                next.append(dateFormatter.format(new Date(item.getStart() * 1000L)));
                next.setSpan(new TextAppearanceSpan(nextProgramView.getContext(), R.style.TextAppearance_Leanback_NowPlayingDimSubtitle), 0, next.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                next.append(" ").append(item.getTitle());
                nextText = next;
            }
            nextProgramView.setText(nextText);
        }

        public View getBackgroundView() { return backgroundView; }

        void bindPlaybackInfo(PlaybackController playbackController) {
            // The clock shows the time of binding, so it moves only when the holder is bound
            // again.
            timeView.setText(timeFormat.format(new Date()));
            // bind channel info
            bindChannel(playbackController != null ? playbackController.getChannel() : null);
            EPGRecord current = playbackController != null ? playbackController.getCurrentEpg() : null;
            EPGRecord next = playbackController != null ? playbackController.getNextEpg() : null;
            bindCurrentProgram(current);
            bindNextProgram(next);
        }

        public View getControlsView() { return controlsView; }
    }
}
