package chen;

import javax.microedition.lcdui.Canvas;

/**
 * The rms browser's keys: fire opens the chosen row, back goes up one level, the menu key opens
 * the backup items of the file menu, '#' makes a new store and '*' deletes the chosen one.
 */
public class ListHandler {

    private RmsListScreen screen;

    public ListHandler(RmsListScreen screen) {
        this.screen = screen;
    }

    boolean keyPressed(int keyCode, int action) {
        if (action == Canvas.FIRE) {
            screen.openSelection();
        } else if (keyCode == BrowserCanvas.BACK) {
            screen.refresh();
        } else if (keyCode == BrowserCanvas.MENU) {
            // The canvas opens the list's menu once this answers false.
            FileMenu backup = (FileMenu) FileBrowser.browser.menu;
            // The main list's FileMenu is shared: its mode is set and its items rebuilt before
            // this screen takes it.
            backup.mode = 1;
            backup.resetMenu();
            screen.menu = backup;
            return false;
        } else if (keyCode == Canvas.KEY_POUND) {
            screen.showNewForm();
        } else if (keyCode == Canvas.KEY_STAR) {
            // The row goes only when the store was deleted. selected is 1-based, hence the -1.
            if (screen.deleteStore()) {
                screen.removeRow(screen.selected - 1);
            }
        } else {
            return false;
        }
        return true;
    }
}
