/*
 * Template for card presenters over a BaseCardView subtype T: subclasses supply createCardView and
 * bindCard, while the final Presenter callbacks wrap each new card view in a ViewHolder and pass
 * bound items on with the view cast to T. Subclasses reach the constructor's Context through
 * getContext.
 */
package ua.calvatix.livechannels.ui.presenters;

import android.content.Context;
import android.view.ViewGroup;

import androidx.leanback.widget.BaseCardView;
import androidx.leanback.widget.Presenter;

public abstract class BaseCardPresenter<T extends BaseCardView> extends Presenter {
    private final Context context;

    public BaseCardPresenter(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    protected abstract T createCardView();

    public void onCardViewCreated(T view) {
        // The default impl is a no-op
    }

    public abstract void bindCard(Object item, T cardView);

    // Final methods - nowhere allowed to override

    @Override
    public final ViewHolder onCreateViewHolder(ViewGroup parent) {
        // One new card view per holder; bindCard then runs on every bind, including reuse.
        final T cardView = createCardView();
        return new ViewHolder(cardView);
    }

    @Override
    public final void onUnbindViewHolder(ViewHolder holder) {
        onCardViewCreated((T) holder.view);
    }

    @Override
    public final void onBindViewHolder(ViewHolder holder, Object item) {
        bindCard(item, (T) holder.view);
    }
}
