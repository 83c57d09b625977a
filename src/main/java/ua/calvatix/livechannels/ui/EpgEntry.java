/*
 * Wraps one EPGRecord as a header-less row for EpgPresenter to bind.
 */
package ua.calvatix.livechannels.ui;

import androidx.leanback.widget.Row;

import ua.calvatix.livechannels.model.EPGRecord;

public class EpgEntry extends Row {
    private EPGRecord record;

    public EpgEntry(EPGRecord record) {
        super(null);
        this.record = record;
    }

    public EPGRecord getRecord() {
        return this.record;
    }
}
