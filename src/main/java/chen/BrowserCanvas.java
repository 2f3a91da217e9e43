/*
 * Paints the list held in current, its header, its rows and any menu opened over it, and turns
 * keys and the two soft-key commands into list and menu actions. While a menu is open it takes
 * every key; otherwise the list's own handler goes first, and the canvas then moves the cursor,
 * opens the list's menu, or sends fire and back to the main browser. paint clamps the list's
 * selected and top, so the cursor and scrolling stay valid however keys or callers left them.
 */
package chen;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The one canvas of the program. It paints the list or viewer on screen (current) and the menu
 * opened over it, and hands the keys on to them.
 */
public class BrowserCanvas extends Canvas implements CommandListener {

    /** The left and right soft keys; the "Menu" and "Kembali" commands stand for them. */
    static final int MENU = -6;
    static final int BACK = -7;

    static Font font;
    /**
     * Static: whatever list a screen puts here is what the canvas paints next.
     */
    static FileBrowser2 current;
    /** The menu open over current, or null. */
    ListScreen menu;
    private Command menuCommand = new Command("Menu", Command.SCREEN, 1);
    private Command backCommand = new Command("Kembali", Command.BACK, 1);

    public BrowserCanvas(AlertBox alerts) {
        addCommand(menuCommand);
        addCommand(backCommand);
        setCommandListener(this);
    }

    public void commandAction(Command c, Displayable d) {
        // Routes both commands through keyPressed so that a soft key and its command act alike.
        keyPressed(c == menuCommand ? MENU : BACK);
    }

    protected void keyPressed(int keyCode) {
        FileBrowser2 list = current;
        if (list == null) {
            return;
        }
        // Soft keys get action 0 so they are never taken for a direction or fire.
        int action = keyCode == MENU || keyCode == BACK ? 0 : getGameAction(keyCode);
        if (menu != null) {
            // Number keys pick a menu item directly: '3' gives digit 2, which selects the third
            // item and acts as fire; keys outside 1..count leave the action as it was.
            int digit = keyCode - KEY_NUM1;
            if (digit >= 0 && digit < menu.count) {
                menu.index = digit;
                action = FIRE;
            }
            if (action == FIRE) {
                ListScreen chosen = menu;
                // The menu is closed and current restored before the item runs, so an item that
                // opens another menu or shows another list is not undone afterwards.
                menu = null;
                current = list;
                chosen.runSelected();
            } else if (action == UP) {
                // Wraps around: from index 0 in a 5-item menu, up gives (0 + 5 - 1) % 5 = 4.
                menu.index = (menu.index + menu.count - 1) % menu.count;
            } else if (action == DOWN) {
                menu.index = (menu.index + 1) % menu.count;
            } else if (keyCode == MENU || keyCode == BACK) {
                menu = null;
            }
        } else if (!list.keyPressed(keyCode, action)) {
            if (action == UP && list.selected > 1) {
                list.selected--;
            } else if (action == DOWN && list.selected < list.count) {
                list.selected++;
            } else if (keyCode == MENU) {
                // May be null when the list has no menu, which leaves nothing open.
                menu = list.menu;
            } else if (list == FileBrowser.browser && action == FIRE) {
                FileBrowser.instance.select();
            } else if (list == FileBrowser.browser && keyCode == BACK) {
                FileBrowser.instance.back();
            }
        }
        repaint();
    }

    protected void keyRepeated(int keyCode) {
        // A held key acts as though it were pressed again.
        keyPressed(keyCode);
    }

    protected void paint(Graphics g) {
        int w = getWidth();
        int h = getHeight();
        g.setColor(FileBrowser2.bgColor);
        // Cleared before the null check, so with no list the screen is blank.
        g.fillRect(0, 0, w, h);
        FileBrowser2 list = current;
        if (list == null) {
            return;
        }
        Font f = list.font == null ? font : list.font;
        g.setFont(f);
        // At least 16 pixels plus 2: a 12-pixel font still gives 18-pixel rows, room for a
        // 16-pixel icon.
        int rowHeight = Math.max(f.getHeight(), 16) + 2;
        g.setColor(FileBrowser2.colorC);
        g.fillRect(0, 0, w, rowHeight);
        g.setColor(0xFFFFFF);
        g.drawString(list.path == null ? "" : list.path, 2, 1, Graphics.TOP | Graphics.LEFT);

        // Keeps the cursor on a row and the rows scrolled so that it shows.
        int rows = Math.max(h / rowHeight - 1, 1);
        // With no rows, count 0, selected becomes 1.
        list.selected = Math.max(1, Math.min(list.selected, list.count));
        // With a 180-pixel height and 18-pixel rows, 9 rows fit under the header; selected 12 with
        // top 1 moves top to 4, showing rows 4 to 12.
        if (list.top > list.selected) {
            list.top = list.selected;
        } else if (list.selected >= list.top + rows) {
            list.top = list.selected - rows + 1;
        }
        // i is 0-based while top is 1-based; drawing stops after the last row or at the bottom
        // edge.
        for (int i = list.top - 1, y = rowHeight; i < list.count && y < h; i++, y += rowHeight) {
            if (i == list.selected - 1) {
                g.setColor(FileBrowser2.colorB);
                g.fillRect(0, y, w, rowHeight);
            }
            // Icons show only when gap leaves room for them; the row's type indexes the shared
            // icon table.
            Image icon = list.gap > 0 ? FileBrowser2.icons[list.types[i]] : null;
            if (icon != null) {
                g.drawImage(icon, 1, y + 1, Graphics.TOP | Graphics.LEFT);
            }
            g.setColor(FileBrowser2.colorA);
            g.drawString(list.names[i], list.gap + 2, y + 1, Graphics.TOP | Graphics.LEFT);
        }

        ListScreen m = menu;
        if (m != null) {
            // The menu sits on the bottom edge, count rows tall.
            int y = h - m.count * rowHeight;
            g.setColor(FileBrowser2.colorC);
            g.fillRect(0, y, m.width, m.count * rowHeight);
            for (int i = 0; i < m.count; i++, y += rowHeight) {
                if (i == m.index) {
                    g.setColor(FileBrowser2.colorB);
                    g.fillRect(0, y, m.width, rowHeight);
                }
                g.setColor(0xFFFFFF);
                // Numbered from 1 to match the number keys keyPressed takes.
                g.drawString((i + 1) + ". " + m.items[i], 2, y + 1, Graphics.TOP | Graphics.LEFT);
            }
        }
    }
}
