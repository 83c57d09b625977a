/*
 * Shows a single row of icon cards under the settings title and forwards the id of a clicked card
 * to a SettingsListener. The row presenter and adapter are built in the constructor; onCreate
 * registers this fragment as its own click listener and then fills the adapter through
 * buildSettingsCards, which builds a CardSection and turns it into a CardRow backed by
 * CardPresenter. Clicks arrive through onItemClicked, which passes Card ids 1002 to 1005 to the
 * listener.
 */
package ua.calvatix.livechannels.ui;

import android.os.Bundle;

import androidx.leanback.app.RowsSupportFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.BaseOnItemViewClickedListener;
import androidx.leanback.widget.RowPresenter;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.HeaderItem;

import ua.calvatix.iptv_beta.R;
import ua.calvatix.livechannels.ui.presenters.Card;
import ua.calvatix.livechannels.ui.presenters.CardPresenter;
import ua.calvatix.livechannels.ui.presenters.CardRow;
import ua.calvatix.livechannels.ui.presenters.CardSection;

public class SettingsFragment extends RowsSupportFragment implements BaseOnItemViewClickedListener {
    public interface SettingsListener {
        void onSettingSelected(int settingId);
    }

    private final ArrayObjectAdapter rowAdapter;
    private SettingsListener listener;

    //region Setup

    public SettingsFragment() {
        ListRowPresenter rowPresenter = new ListRowPresenter();
        // Items sit in a single line, with no shadow under the cards.
        rowPresenter.setNumRows(1);
        rowPresenter.setShadowEnabled(false);

        rowAdapter = new ArrayObjectAdapter(rowPresenter);

        // The adapter is attached here, before onCreate fills it.
        setAdapter(rowAdapter);
    }

    private ListRow createCardRow(CardSection section) {
        // Card Presenter
        CardPresenter cardPresenter = new CardPresenter(getActivity());
        ArrayObjectAdapter listRowAdapter = new ArrayObjectAdapter(cardPresenter);

        //fill row with cards
        for (Card card : section.getCards()) {
            listRowAdapter.add(card);
        }

        HeaderItem headerItem = new HeaderItem(section.getTitle());
        // The row shows the section's title as its header; bindSection on CardRow does nothing
        // with the section.
        CardRow cardRow = new CardRow(headerItem, listRowAdapter, section);

        return cardRow;
    }

    /**
     * Runs from onCreate(). The cards appear in the order they are added below.
     */
    private void buildSettingsCards() {
        // Clearing first means a second call replaces the row instead of adding another.
        rowAdapter.clear();

        final CardSection section = new CardSection();
        section.setTitle(getString(R.string.settings_title));
        section.setSelectable(false);

        Card setupChannels = new Card();
        setupChannels.setType(Card.Type.ICON);
        // These ids are the values handed to onSettingSelected, so a listener's handling must
        // match them.
        setupChannels.setId(1002);
        setupChannels.setTitle(getString(R.string.setup_channels_list_title));
        setupChannels.setIconResId(R.drawable.ic_settings);
        section.getCards().add(setupChannels);

        Card setupEpg = new Card();
        setupEpg.setType(Card.Type.ICON);
        setupEpg.setId(1003);
        setupEpg.setTitle(getString(R.string.epg_settings_caption));
        setupEpg.setIconResId(R.drawable.ic_settings);
        section.getCards().add(setupEpg);

        Card setupUdpProxy = new Card();
        setupUdpProxy.setType(Card.Type.ICON);
        setupUdpProxy.setId(1004);
        setupUdpProxy.setTitle(getString(R.string.udp_proxy_title));
        setupUdpProxy.setIconResId(R.drawable.ic_settings);
        section.getCards().add(setupUdpProxy);

        Card setupAbout = new Card();
        setupAbout.setType(Card.Type.ICON);
        setupAbout.setId(1005);
        setupAbout.setTitle(getString(R.string.setup_about));
        setupAbout.setIconResId(R.drawable.ic_info_outline);
        section.getCards().add(setupAbout);

        ListRow cardRow = createCardRow(section);
        rowAdapter.add(cardRow);
    }

    /**
     * The listener is read at click time, so setListener may also be called after onCreate().
     */
    @Override
    public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Object row) {
        // The only row holds Card items, so the cast holds; a null item or a missing listener
        // drops the click.
        Card card = (Card) item;
        if (card != null && listener != null) {
            listener.onSettingSelected(card.getId());
        }
    }

    public void setListener(SettingsListener listener) {
        this.listener = listener;
    }

    //endregion

    //region Lifecycle

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //setup listeners
        setOnItemViewClickedListener(this);

        //build all the settings cards
        buildSettingsCards();
    }

    //endregion
}
