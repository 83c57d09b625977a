package ua.calvatix.livechannels.ui;

import android.os.Bundle;

import androidx.leanback.widget.f1;
import androidx.leanback.widget.j0;
import androidx.leanback.widget.k0;
import androidx.leanback.widget.x0;
import androidx.leanback.widget.z;

import ua.calvatix.iptv_beta.R;
import ua.calvatix.livechannels.ui.presenters.Card;
import ua.calvatix.livechannels.ui.presenters.CardPresenter;
import ua.calvatix.livechannels.ui.presenters.CardRow;
import ua.calvatix.livechannels.ui.presenters.CardSection;

/**
 * Settings page with a single row of icon cards. A click on a card passes that card's id to the
 * listener.
 */
public class SettingsFragment extends androidx.leanback.app.i implements androidx.leanback.widget.e_2 {
    public interface SettingsListener {
        void onSettingSelected(int settingId);
    }

    private final androidx.leanback.widget.b rowAdapter;
    private SettingsListener listener;

    //region Setup

    public SettingsFragment() {
        k0 presenterSelector = new k0();
        presenterSelector.a(1);
        presenterSelector.a(false);

        rowAdapter = new androidx.leanback.widget.b(presenterSelector);

        a(rowAdapter);
    }

    private j0 createCardRow(CardSection section) {
        // Card Presenter
        CardPresenter cardPresenter = new CardPresenter(h());
        androidx.leanback.widget.b listRowAdapter = new androidx.leanback.widget.b(cardPresenter);

        //fill row with cards
        for (Card card : section.getCards()) {
            listRowAdapter.a(card);
        }

        z headerItem = new z(section.getTitle());
        CardRow cardRow = new CardRow(headerItem, listRowAdapter, section);

        return cardRow;
    }

    /**
     * Runs from c(). The cards appear in the order they are added below.
     */
    private void buildSettingsCards() {
        rowAdapter.g();

        final CardSection section = new CardSection();
        section.setTitle(b(R.string.settings_title));
        section.setSelectable(false);

        Card setupChannels = new Card();
        setupChannels.setType(Card.Type.ICON);
        // Ids 1002 to 1005 are the values passed to onSettingSelected. The listener must map them
        // to actions.
        setupChannels.setId(1002);
        setupChannels.setTitle(b(R.string.setup_channels_list_title));
        setupChannels.setIconResId(R.drawable.ic_settings);
        section.getCards().add(setupChannels);

        Card setupEpg = new Card();
        setupEpg.setType(Card.Type.ICON);
        setupEpg.setId(1003);
        setupEpg.setTitle(b(R.string.epg_settings_caption));
        setupEpg.setIconResId(R.drawable.ic_settings);
        section.getCards().add(setupEpg);

        Card setupUdpProxy = new Card();
        setupUdpProxy.setType(Card.Type.ICON);
        setupUdpProxy.setId(1004);
        setupUdpProxy.setTitle(b(R.string.udp_proxy_title));
        setupUdpProxy.setIconResId(R.drawable.ic_settings);
        section.getCards().add(setupUdpProxy);

        Card setupAbout = new Card();
        setupAbout.setType(Card.Type.ICON);
        setupAbout.setId(1005);
        setupAbout.setTitle(b(R.string.setup_about));
        setupAbout.setIconResId(R.drawable.ic_info_outline);
        section.getCards().add(setupAbout);

        // The card row is built from a fresh copy of the section and added as the only row.
        j0 cardRow = createCardRow(section);
        rowAdapter.a(cardRow);
    }

    /**
     * The listener is read at click time, so setListener may also be called after c().
     */
    @Override
    public void a(x0.a itemViewHolder, Object item, f1.b rowViewHolder, Object row) {
        // Any item that is not a Card throws here. A null item or a missing listener does nothing.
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
    public void c(Bundle savedInstanceState) {
        super.c(savedInstanceState);

        //setup listeners
        a((androidx.leanback.widget.e_2) this);

        //build all the settings cards
        buildSettingsCards();
    }

    //endregion
}
