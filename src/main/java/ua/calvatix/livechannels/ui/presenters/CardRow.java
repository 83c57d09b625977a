/*
 * ListRow built from a header and card adapter; the constructor hands the section to bindSection,
 * an empty hook.
 */
package ua.calvatix.livechannels.ui.presenters;

import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ObjectAdapter;

public class CardRow extends ListRow {
    public CardRow(HeaderItem headerItem, ObjectAdapter adapter, CardSection section) {
        super(headerItem, adapter);

        bindSection(section);
    }

    public void bindSection(CardSection section) {

    }
}
