package ua.calvatix.livechannels.ui;

import androidx.leanback.widget.c1;
import androidx.leanback.widget.x0;

/**
 * Variation on ArrayObjectAdapter which uses unique Channel IDs, rather than array position, for selection retention.
 */

public class ChannelIdAdapter extends androidx.leanback.widget.b {

    public ChannelIdAdapter(x0 presenterSelector) {
        super(presenterSelector);
    }

    /**
     * Positions outside 0..f()-1, and items that are not c1, return -1. ChannelRowsFragment treats
     * -1 as no row ID.
     */
    @Override
    public long b(int position) {
        //Return row ID by using unique ChannelID, rather than position in list
        if (f() <= position || position < 0) {
            return -1L;
        }
        Object item = a(position);
        if (item instanceof c1) {
            return ((c1)item).b();
        } else {
            return -1L;
        }
    }
}
