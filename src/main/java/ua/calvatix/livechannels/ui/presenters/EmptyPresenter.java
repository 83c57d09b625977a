/*
 * Row presenter that inflates empty_item for every row, with no header, no child clipping and no
 * default select effect.
 */
package ua.calvatix.livechannels.ui.presenters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.leanback.widget.RowPresenter;

import ua.calvatix.iptv_beta.R;

/**
 * Presenter for placeholder rows. Each new holder receives the type given to the constructor.
 */
public class EmptyPresenter extends RowPresenter {
    /**
     * Values meant for the constructor's type argument.
     */
    public static int TYPE_NONE = 0;
    public static int TYPE_ITEM = 1;
    public static int TYPE_FOOTER = 2;

    private final int type;

    public EmptyPresenter(int type) {
        this.type = type;

        setHeaderPresenter(null);
    }

    @Override
    protected ViewHolder createRowViewHolder(ViewGroup parent) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        final View view = inflater.inflate(R.layout.empty_item, parent, false);
        EmptyViewHolder viewHolder = new EmptyViewHolder(view);
        // setType keeps nothing, so the type leaves no mark on the holder or its view.
        viewHolder.setType(type);

        return viewHolder;
    }

    @Override
    protected boolean isClippingChildren() {
        // Unlike the channel and guide presenters, children may draw outside the row bounds.
        return false;
    }

    @Override
    public boolean isUsingDefaultSelectEffect() {
        return false;
    }

    public static class EmptyViewHolder extends RowPresenter.ViewHolder {

        public EmptyViewHolder(View view) {
            super(view);
        }

        public void setType(int type) {

        }
    }
}
