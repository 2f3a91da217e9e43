package chen;

/**
 * A pop-up menu drawn by the canvas over a list: items shows numbered, index (0-based) is the
 * chosen one, width is the menu's width in pixels, and mode is the subclass's own.
 */
abstract class ListScreen {

    String[] items;
    int width;
    int count;
    int index;
    int mode;

    /**
     * The canvas has closed the menu before this runs.
     */
    abstract void runSelected();
}
