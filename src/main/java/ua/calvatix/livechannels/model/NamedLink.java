/*
 * Read-only view of an item that has an int id, a name and a URL.
 */
package ua.calvatix.livechannels.model;

public interface NamedLink {
    int getId();
    String getName();
    String getUrl();
}
