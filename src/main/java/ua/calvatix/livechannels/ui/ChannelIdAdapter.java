package ua.calvatix.livechannels.ui;

import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;

/**
 * Variation on ArrayObjectAdapter which uses unique Channel IDs, rather than array position, for selection retention.
 */

public class ChannelIdAdapter extends ArrayObjectAdapter {

    public ChannelIdAdapter(Presenter presenter) {
        super(presenter);
    }

    /**
     * Positions outside 0..size()-1, and items that are not Row, return -1. ChannelRowsFragment treats
     * -1 as no row ID.
     */
    @Override
    public long getId(int position) {
        //Return row ID by using unique ChannelID, rather than position in list
        if (size() <= position || position < 0) {
            return -1L;
        }
        Object item = get(position);
        if (item instanceof Row) {
            return ((Row)item).getId();
        } else {
            return -1L;
        }
    }
}
