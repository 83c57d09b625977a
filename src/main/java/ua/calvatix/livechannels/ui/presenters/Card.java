/*
 * Plain holder for one settings card: an int id, a title and description that start as empty
 * strings, a subtitle that starts as null and has no setter, and an icon resource id that starts
 * at 0. Type lists card layouts that callers pass to setType, and SettingsFragment uses ICON for
 * every card it builds.
 */
package ua.calvatix.livechannels.ui.presenters;

public class Card {
    private int id;

    private String title = "";
    private String subtitle;
    private String description = "";

    private int iconResId = 0;

    public enum Type {
        MOVIE_COMPLETE,
        MOVIE,
        MOVIE_BASE,
        ICON,
        SQUARE_BIG,
        SINGLE_LINE,
        GAME,
        SQUARE_SMALL,
        DEFAULT,
        SIDE_INFO,
        SIDE_INFO_TEST_1,
        TEXT,
        CHARACTER,
        GRID_SQUARE,
        VIDEO_GRID
    }

    public String getDescription() {
        return description;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getIconResId() {
        return iconResId;
    }

    public void setIconResId(int iconResId) {
        this.iconResId = iconResId;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(Type type) {
        // The type is not stored
    }
}
