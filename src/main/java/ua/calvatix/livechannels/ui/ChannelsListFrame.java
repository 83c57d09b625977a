/*
 * Asks an optional listener first during focusSearch and uses the normal LinearLayout search when
 * the listener returns null or none is set. CategoryFragment installs one on its
 * channels_list_frame to move left and right focus between the channel list and the EPG grid.
 */
package ua.calvatix.livechannels.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

// Layout that lets a listener override the result of focus search.
public class ChannelsListFrame extends LinearLayout
{

    public interface OnFocusSearchListener {
        View onFocusSearch(View focused, int direction);
    }

    private OnFocusSearchListener focusSearchListener;

    public ChannelsListFrame(Context context) {
        super(context);
    }

    public ChannelsListFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChannelsListFrame(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ChannelsListFrame(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public View focusSearch(View focused, int direction) {
        if (focusSearchListener != null) {
            View view = focusSearchListener.onFocusSearch(focused, direction);
            if (view != null) {
                return view;
            }
        }
        return super.focusSearch(focused, direction);

    }

    public OnFocusSearchListener getOnFocusSearchListener() {
        return focusSearchListener;
    }

    @Override
    public void requestChildFocus(View child, View focused) {
        super.requestChildFocus(child, focused);
    }

    /**
     * Passing null removes the override.
     */
    public void setOnFocusSearchListener(OnFocusSearchListener l) {
        focusSearchListener = l;
    }

}
