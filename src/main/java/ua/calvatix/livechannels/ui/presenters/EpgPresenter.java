/*
 * Presents one guide entry per row from EpgEntry items in the epg_item layout: start time, title,
 * and a progress bar for the record airing now. bindRecord converts the record's start and end
 * from seconds to milliseconds, picks a short or dated time format by whether it airs today, and
 * styles past, current and upcoming entries differently.
 */
package ua.calvatix.livechannels.ui.presenters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.leanback.widget.RowPresenter;

import java.text.SimpleDateFormat;
import java.util.Date;

import ua.calvatix.iptv_beta.R;
import ua.calvatix.livechannels.model.EPGRecord;
import ua.calvatix.livechannels.ui.EpgEntry;
import ua.calvatix.livechannels.utils.EpgUtils;

public class EpgPresenter extends RowPresenter {
    public EpgPresenter() {
        setHeaderPresenter(null);
    }

    @Override
    protected void onBindRowViewHolder(ViewHolder viewHolder, Object item) {
        super.onBindRowViewHolder(viewHolder, item);

        EpgViewHolder holder = (EpgViewHolder) viewHolder;

        bindEpg(holder, item);
    }

    protected void bindEpg(EpgViewHolder holder, Object item) {
        // Expects an EpgEntry; a null record is passed on and bindRecord ignores it.
        EpgEntry entry = (EpgEntry)item;
        EPGRecord record = entry.getRecord();

        holder.bindRecord(record);
    }

    @Override
    protected ViewHolder createRowViewHolder(ViewGroup parent) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        final View view = inflater.inflate(R.layout.epg_item, parent, false);
        return new EpgViewHolder(view);
    }

    @Override
    protected boolean isClippingChildren() {
        return true;
    }

    @Override
    public boolean isUsingDefaultSelectEffect() {
        return false;
    }

    public static class EpgViewHolder extends RowPresenter.ViewHolder {
        /**
         * Shared by every holder and using the default locale and time zone; the short form serves
         * records airing today, the dated form all others.
         */
        private static final SimpleDateFormat shortTimeFormat = new SimpleDateFormat("HH:mm");
        private static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("d MMM, HH:mm");

        private final AppCompatTextView timeView;
        private final AppCompatTextView titleView;
        private final ProgressBar progressBar;

        public EpgViewHolder(View view) {
            super(view);

            timeView = view.findViewById(R.id.epgTime);
            titleView = view.findViewById(R.id.epgTitle);
            progressBar = view.findViewById(R.id.playback_progress);
        }

        public void bindRecord(EPGRecord record) {
            if (record == null) {
                // A null record leaves the holder showing whatever it was last bound to.
                return;
            }

            long now = System.currentTimeMillis();
            long startMillis = 0;
            long endMillis = 0;

            // Start and end are in seconds: a start of 1500 becomes 1500000 ms, while values of 0
            // or less stay 0 and count as missing.
            if (record != null && record.getStart() > 0){
                startMillis = record.getStart() * 1000;
            }
            if (record != null && record.getEnd() > 0){
                endMillis = record.getEnd() * 1000;
            }

            int progress = 0;
            String timeText = "";

            // Without a start the time text stays empty, the text styles are not changed and the
            // bar is hidden.
            if (startMillis > 0) {
                Date start = new Date(startMillis);
                SimpleDateFormat format = EpgUtils.isAiringToday(record) ? shortTimeFormat : dateTimeFormat;
                timeText = format.format(start);

                // A missing end stays 0, so any record with a start then takes the past style,
                // since now is above 0.
                if (now > endMillis) {
                    timeView.setTextAppearance(timeView.getContext(), R.style.TextAppearance_Leanback_ChannelRowOldEPGTime);
                    titleView.setTextAppearance(timeView.getContext(), R.style.TextAppearance_Leanback_ChannelRowOldEPG);
                } else if (now >= startMillis) {
                    float percent = EpgUtils.getProgressPercent(record);
                    timeView.setTextAppearance(timeView.getContext(), R.style.TextAppearance_Leanback_ChannelRowEPGTime);
                    titleView.setTextAppearance(timeView.getContext(), R.style.TextAppearance_Leanback_ChannelRowCurrentEPG);

                    // Scales the percent by ten: 42.5 gives 425, while values under 0.1 truncate
                    // to 0 and leave the bar hidden.
                    progress = (int) (percent * 10.0F);
                } else {
                    timeView.setTextAppearance(timeView.getContext(), R.style.TextAppearance_Leanback_ChannelRowEPGTime);
                    titleView.setTextAppearance(timeView.getContext(), R.style.TextAppearance_Leanback_ChannelRowEPG);
                }
            }

            // Show progress only if we have progress percent
            progressBar.setVisibility(progress <= 0 ? View.GONE : View.VISIBLE);
            // Only records airing now can yield a positive progress; past, upcoming and timeless
            // records hide the bar.
            if (progress > 0) {
                progressBar.setProgress(progress);
            }

            timeView.setText(timeText);
            // The title is set even when the time is missing.
            titleView.setText(record.getTitle());
        }
    }
}
