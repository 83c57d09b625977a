/*
 * Row subclass adding no members; only its type sets it apart.
 */
package ua.calvatix.livechannels.ui;

import androidx.leanback.widget.Row;

public class SeparatorRow extends Row {
}
