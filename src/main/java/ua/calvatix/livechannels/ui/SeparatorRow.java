package ua.calvatix.livechannels.ui;

import androidx.leanback.widget.c1;

/**
 * Marker row with no state. Code tells it apart only by its class.
 */
public class SeparatorRow extends c1 {
}
