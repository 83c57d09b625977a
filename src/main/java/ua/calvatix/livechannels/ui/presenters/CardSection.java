/*
 * Pairs a title with a mutable card list that callers fill through getCards(); setSelectable
 * accepts a flag but keeps nothing.
 */
package ua.calvatix.livechannels.ui.presenters;

import java.util.ArrayList;
import java.util.List;

public class CardSection {
    private String title;
    private List<Card> cards = new ArrayList<>();

    public List<Card> getCards() {
        return cards;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSelectable(boolean selectable) {

    }
}
