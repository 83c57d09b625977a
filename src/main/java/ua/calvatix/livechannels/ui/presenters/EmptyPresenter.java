package ua.calvatix.livechannels.ui.presenters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.leanback.widget.e1;
import androidx.leanback.widget.f1;

import ua.calvatix.iptv_beta.R;

/**
 * Presenter for placeholder rows. Each new holder receives the height given to the constructor.
 */
public class EmptyPresenter extends f1 {
    public static int TYPE_NONE = 0;
    public static int TYPE_ITEM = 1;
    public static int TYPE_FOOTER = 2;

    private final int placeholderHeight;

    public EmptyPresenter(int placeholderHeight) {
        this.placeholderHeight = placeholderHeight;

        a((e1) null);
    }

    @Override
    protected b b(ViewGroup parent) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        final View view = inflater.inflate(R.layout.empty_item, parent, false);
        EmptyViewHolder viewHolder = new EmptyViewHolder(view);
        viewHolder.setPlaceholderHeight(placeholderHeight);

        return viewHolder;
    }

    @Override
    protected boolean c() {
        return false;
    }

    @Override
    public boolean d() {
        return false;
    }

    public static class EmptyViewHolder extends b {

        public EmptyViewHolder(View view) {
            super(view);
            int type = TYPE_NONE;
        }

        public void setPlaceholderHeight(int height) {

        }
    }
}
