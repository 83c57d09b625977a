/*
 * Presents Card items as leanback ImageCardViews styled with SettingsCardTheme. Each card view
 * gets a focus background behind its main image that starts fully transparent, fades in over 200
 * ms when the card gains focus, and fades out when focus leaves. Binding copies the card's title
 * and description into the view. When the card has a positive icon resource, Glide loads the
 * card's subtitle value into the main image, with that icon as the placeholder.
 */
package ua.calvatix.livechannels.ui.presenters;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import androidx.leanback.widget.ImageCardView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import ua.calvatix.iptv_beta.R;

public class CardPresenter extends ThemedCardPresenter {

	public CardPresenter(Context context) {
		super(context, R.style.SettingsCardTheme);
	}

	private void fadeDrawable(Drawable drawable, boolean showDrawable) {
		// Alpha is animated between 0 and 255, so a fade that starts mid-way jumps to its start
		// value first.
		ObjectAnimator anim = showDrawable ? ObjectAnimator.ofInt(drawable, "alpha", 0, 255) : ObjectAnimator.ofInt(drawable, "alpha", 255, 0);
		anim.setDuration(200);
		anim.start();
	}

	@Override
	public void bindCard(Object item, ImageCardView view) {
		Card card = (Card) item;
		if (card != null) {
			view.setTag(card);
			view.setTitleText(card.getTitle());
			view.setContentText(card.getDescription());
			int iconId = card.getIconResId();
			if (iconId > 0) {
				RequestOptions options = new RequestOptions().dontTransform().placeholder(iconId);
				Glide.with(getContext()).load(card.getSubtitle()).apply(options).into(view.getMainImageView());
			}
		}
	}

	@Override
	protected ImageCardView createThemedCardView() {
		ImageCardView cardView = super.createThemedCardView();
		ImageView imageView = cardView.getMainImageView();
		imageView.setBackgroundResource(R.drawable.icon_focused);
		// Alpha 0 hides the background until the first focus change fades it in.
		imageView.getBackground().setAlpha(0);

		cardView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				fadeDrawable(imageView.getBackground(), hasFocus);
			}
		});

		return cardView;
	}

	@Override
	protected ImageCardView createCardView() {
		return createThemedCardView();
	}
}
