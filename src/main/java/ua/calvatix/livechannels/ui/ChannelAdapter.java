package ua.calvatix.livechannels.ui;

import androidx.leanback.widget.y0;

/**
 * Row adapter that gives an id only for positions holding a ChannelEntry.
 */
public class ChannelAdapter extends androidx.leanback.widget.b {

    public ChannelAdapter(y0 presenter) {
        super(presenter);
    }

    @Override
    public long b(int position) {
        // Returns -1 when the position is negative, is not below f(), or holds another item type.
        if (f() > position && position >= 0) {
            Object object = a(position);
            if (object instanceof ChannelEntry) {
                return ((ChannelEntry) object).b();
            }
        }
        return -1L;
    }
}
