package ua.calvatix.livechannels.ui;

import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.PresenterSelector;

/**
 * Row adapter that gives an id only for positions holding a ChannelEntry.
 */
public class ChannelAdapter extends ArrayObjectAdapter {

    public ChannelAdapter(PresenterSelector presenterSelector) {
        super(presenterSelector);
    }

    @Override
    public long getId(int position) {
        // Returns -1 when the position is negative, is not below size(), or holds another item type.
        if (size() > position && position >= 0) {
            Object object = get(position);
            if (object instanceof ChannelEntry) {
                return ((ChannelEntry) object).getId();
            }
        }
        return -1L;
    }
}
