package ua.calvatix.livechannels.ui.presenters;

import android.content.Context;
import android.view.ContextThemeWrapper;

import androidx.leanback.widget.b0;

/**
 * Card presenter whose context is wrapped in the given theme, so getContext() returns the themed
 * context.
 */
public class ThemedCardPresenter extends BaseCardPresenter<b0> {
    public ThemedCardPresenter(Context context, int theme) {
        super(new ContextThemeWrapper(context, theme));
    }

    @Override
    protected b0 createCardView() {
        throw new AbstractMethodError();
    }

    /**
     * Builds the card with the themed context, so the card view takes the theme's attributes.
     */
    protected b0 createThemedCardView() {
        return new b0(getContext());
    }
}
