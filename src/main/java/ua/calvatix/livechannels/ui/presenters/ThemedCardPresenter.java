/*
 * Wraps the caller's context in the given theme so ImageCardViews made by createThemedCardView
 * take that theme's styling; createCardView and bindCard are left to subclasses.
 */
package ua.calvatix.livechannels.ui.presenters;

import android.content.Context;
import android.view.ContextThemeWrapper;

import androidx.leanback.widget.ImageCardView;

public abstract class ThemedCardPresenter extends BaseCardPresenter<ImageCardView> {
    public ThemedCardPresenter(Context context, int theme) {
        super(new ContextThemeWrapper(context, theme));
    }

    protected ImageCardView createThemedCardView() {
        return new ImageCardView(getContext());
    }
}
