/*
 * Shows one of two text menus over the file browser and runs the chosen entry. mode picks the
 * list: 1 for the import and export choices, 2 for the main file actions. resetMenu must follow
 * every mode change so that items, count and width match the new list. runSelected hands import
 * and export to a lazily created RmsListScreen and the other actions to FileBrowser.
 */
package chen;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

final class FileMenu extends ListScreen {
	
    private String[][] menuItems = {
        {"Impor dari file", "Mengimpor dari rms", "Diimpor dari paket", "Ekspor ke rms", "Ekspor ke file"},
        {"Rename", "Hapus", "Baru", "Informasi", "Impor", "rms", "Perhitungan", "Filter" , "Keluar"}
    };
    RmsListScreen rmsScreen;
    private FileBrowser mainApp;

    /**
     * Sizes the menu from its first label plus a "8. " prefix and 3 pixels, and puts the cursor
     * back on the first entry.
     */
    final void resetMenu() {
        items = menuItems[(mode - 1)];
        width = BrowserCanvas.font.stringWidth(menuItems[(mode - 1)][0] + "8. ") + 3;
        count = items.length;
        index = 0;
    }

    public FileMenu(FileBrowser arg) {
        mainApp = arg;
        mode = 2;
        resetMenu();
    }

    final void runSelected() {
        if (mode == 1) {

            // Entries 0 to 2 import from a file, a record store or the bundled package, and
            // entries 3 to 4 export. The menu index itself is passed on as the position that
            // importData and exportData switch on. browser.selected is 1-based, hence the -1.
            if (index < 3) {
                rmsScreen.importData("file:///" + FileBrowser.currDirName + FileBrowser.browser.names[FileBrowser.browser.selected - 1], index);
            } else {
                rmsScreen.exportData("file:///" + FileBrowser.currDirName + FileBrowser.browser.names[FileBrowser.browser.selected - 1] + "rmsbackup7342.zip", index);
            }
            // Any import or export returns to the main menu.
            mode = 2;
            resetMenu();
            return;
        }
        switch (index) {
            case 0:
                mainApp.showRenameForm();
                return;
            case 1:
                if (mainApp.executeDelete()) {
                    FileBrowser.browser.removeRow(FileBrowser.browser.selected - 1);
                }
                return;
            case 2:
                mainApp.createFile();
                return;
            case 3:
                mainApp.showProperties();
                return;
            // Copies the selected file whole (length 0 reads to the end) into record 1 of a store
            // named after the first 30 characters of the file name. The record is added when the
            // store is new and overwritten otherwise.
            case 4: {
                if (rmsScreen == null) {
                    rmsScreen = new RmsListScreen(FileBrowser.browser);
                }
                rmsScreen.reload();
                String name = FileBrowser.browser.names[FileBrowser.browser.selected - 1];
                try {
                    byte[] bytes = FileUtil.readFile("file:///" + FileBrowser.currDirName + name, 0, 0);
                    if (bytes != null) {
                        String recordstore = name.substring(0, Math.min(name.length(), 0x1E));
                        RecordStore rs = RecordStore.openRecordStore(recordstore, true);
                        if (rs.getNextRecordID() < 2) {
                            rs.addRecord(bytes, 0, bytes.length);
                        } else {
                            rs.setRecord(1, bytes, 0, bytes.length); 
                        }
                        rs.closeRecordStore();
                    }
                } catch (RecordStoreException rse) {
                    FileBrowser.alerts.show("Error", rse.getMessage());
                }
                // reload made the store list current, so the browser is shown again.
                BrowserCanvas.current = FileBrowser.browser;
            }
            return;
            case 5:
                if (rmsScreen == null) {
                    rmsScreen = new RmsListScreen(FileBrowser.browser);
                }
                rmsScreen.reload();
                return;
            case 6:
                new FormScreen(new Calculator().calcForm);
                return;
            case 7:
            mainApp.showFilterForm();
            return;
            case 8:
                mainApp.destroyApp(false);
                return;
        }
    }
}
