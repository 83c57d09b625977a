package ua.calvatix.livechannels.ui.presenters;

import androidx.leanback.widget.j0;
import androidx.leanback.widget.n0;
import androidx.leanback.widget.z;

public class CardRow extends j0 {
    public CardRow(z headerItem, n0 adapter, CardSection section) {
        super(headerItem, adapter);

        // This runs inside the constructor, so an override sees its subclass fields still unset.
        bindSection(section);
    }

    public void bindSection(CardSection section) {

    }
}
