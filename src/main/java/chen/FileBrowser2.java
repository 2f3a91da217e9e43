package chen;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/**
 * A list drawn on the canvas: a header (path) and rows of names with their icons. selected and top
 * are 1-based: the row under the cursor and the first row shown.
 */
public class FileBrowser2 {

    static Image[] icons;
    static int bgColor;
    static int colorA;
    static int colorB;
    static int colorC;

    String[] names = new String[16];
    int[] types = new int[16];
    int count;
    int selected = 1;
    int top = 1;
    int last;
    String path;
    int gap;
    Font font = BrowserCanvas.font;
    ListScreen menu;
    ListHandler handler;

    public FileBrowser2(String title) {
        path = title;
        // Lists made after the main browser take its icon gap, so they indent names the same way.
        if (FileBrowser.browser != null) {
            gap = FileBrowser.browser.gap;
        }
    }

    /** Appends a row. The arrays only grow, so rows saved from this list always fit back in. */
    final void addItem(String name, int type) {
        // Capacity doubles when full: 16, 32, 64 rows.
        if (count == names.length) {
            String[] n = new String[count * 2];
            int[] t = new int[count * 2];
            System.arraycopy(names, 0, n, 0, count);
            System.arraycopy(types, 0, t, 0, count);
            names = n;
            types = t;
        }
        names[count] = name;
        types[count++] = type;
    }

    final void setTitle(String title) {
        path = title;
    }

    /** Sorts the rows from..to-1 by name, their types with them. */
    final void selectRange(int from, int to) {
        // Insertion sort by String.compareTo: equal names keep their order, and uppercase letters
        // sort before lowercase.
        for (int i = from + 1; i < to; i++) {
            String name = names[i];
            int type = types[i];
            int j = i;
            for (; j > from && names[j - 1].compareTo(name) > 0; j--) {
                names[j] = names[j - 1];
                types[j] = types[j - 1];
            }
            names[j] = name;
            types[j] = type;
        }
    }

    /** Removes a 0-based row; the cursor stays on a row. */
    final void removeRow(int row) {
        System.arraycopy(names, row + 1, names, row, count - row - 1);
        System.arraycopy(types, row + 1, types, row, count - row - 1);
        count--;
        // With no rows left, selected stays as it was, and paint brings it back to 1.
        if (selected > count && count > 0) {
            selected = count;
        }
    }

    /**
     * A key the canvas hands on before its own handling (up/down, the menu, and fire and back on
     * the main list). Answers true when the key was used.
     */
    boolean keyPressed(int keyCode, int action) {
        // A list without a handler uses no key, leaving every key to the canvas.
        return handler != null && handler.keyPressed(keyCode, action);
    }
}
