/*
 * A MIDlet that browses the device file system through the FileConnection API and draws each
 * listing on one shared canvas. startApp loads the icons and shows a three-row main menu.
 * select(), fresh(), showProperties() and the form commands each set mode and start a new
 * Thread(this), and run() then acts on the selected row according to that mode. Moving into a
 * directory pushes five history entries: the old currDirName, then the old names, types, path and
 * indexes. back() pops them in reverse order. The static fields display, browser, canvas, alerts,
 * ready and instance are shared with other classes.
 */
package chen;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

public class FileBrowser extends MIDlet implements Runnable, CommandListener {

    /**
     * Labels for the create form's choice group. Index 0 creates a file, and any other index
     * creates a folder.
     */
    private String[] fileTypes;
    /**
     * Path relative to rootUri, or "/" while the root list is shown. A selected directory name is
     * appended to it, and run, deleteFile and deleteDirectory build URIs as rootUri + currDirName
     * + name.
     */
    public static String currDirName;
    private boolean inSubfolder;
    private String rootUri;
    private Command createCommand;
    private Command backCommand;
    private Command filterCommand;
    private Command renameCommand;
    private TextField nameField;
    private ChoiceGroup typeChoice;
    private Image[] typeIcons;
    // The keyword from "Filter": only the files whose names end with it are listed.
    private String filter = "";
    public static  Display display;
    public static  FileBrowser2 browser;
    public static AlertBox alerts;
    /**
     * Picks run()'s action: 1 select, 2 refresh, 4 rename, 5 create, 6 properties.
     */
    private int mode;
    /**
     * Holds groups of entries for each level entered: a String directory name pushed by run, then
     * the four entries pushed by pushState. back() relies on this exact order.
     */
    private Stack history;
    /**
     * While true, showCurrDir redraws the current directory without pushing or popping history.
     * showCurrDir clears it when it reaches its end.
     */
    private static boolean refreshing;
    /**
     * Cleared by select() and set again when run or showCurrDir ends, so a second selection is
     * ignored while one is being handled.
     */
    static boolean ready;
    
    static BrowserCanvas canvas;
    /**
     * Root names cached after the first successful root listing, so listRoots is not called again.
     */
    private String[] rootNames;
    public static FileBrowser instance;

    /**
     * Creates the display, canvas and alert box that startApp uses, and empties the connection
     * caches.
     */
    public FileBrowser() {
        fileTypes = new String[] {
            "File", "Folder",
        };
        rootUri = "file:///";
        // createCommand and filterCommand share a label but are separate objects. commandAction
        // tells them apart by identity.
        createCommand = new Command("Confirmasi", Command.OK, 1);
        backCommand = new Command("Kembali", Command.BACK, 2);
        filterCommand = new Command("Confirmasi", Command.SCREEN, 3);
        renameCommand = new Command("Ubah nama", Command.SCREEN, 3);
        display = Display.getDisplay(this);
        alerts = new AlertBox("","");
        canvas=new BrowserCanvas(alerts);
        display.setCurrent(canvas);
        currDirName = "";
        refreshing = false;
        history = new Stack();
        // Both caches are replaced on each construction. deleteFile and deleteDirectory look up
        // cached read connections in readConnections by full URI.
        FileUtil.readConnections = new Hashtable();
        FileUtil.writeConnections = new Hashtable();
        instance=this;
    }

    public void startApp() {
        try {
            // typeIcons is null only before the first successful load. Later calls to startApp,
            // such as from back() at the root list, only rebuild the menu.
            if (typeIcons == null) {
                FileBrowser2.bgColor = 0x000000;
                FileBrowser2.colorB = 0xE55800;
                FileBrowser2.colorC = 0x1C7A1E;
                FileBrowser2.colorA = 0x90A0F6;
                BrowserCanvas.font = Font.getFont(Font.STYLE_PLAIN);
                FileBrowser2.icons = new Image[12];
                // The icons are packed back to back in one resource. Each entry of iconLengths is
                // the byte length of the next image, so the order of iconLengths must match the file.
                InputStream is = BrowserCanvas.font.getClass().getResourceAsStream("/chen/z");
                // byte lengths of the images packed one after another in the resource
                int iconLengths[] = new int[]{396, 476, 297, 464, 485, 288, 190, 399, 583, 299, 888};
                try {
                    // Reads the whole stream, trusting available() to give its full length.
                    byte iconData[] = new byte[is.available()];

                    new DataInputStream(is).readFully(iconData);
                    is.close();
                    // Offset of the current image in iconData. For example, image 0 covers bytes 0
                    // to 395 and image 1 starts at 396.
                    int pos = 0;

                    // 11 is the length of iconLengths.
                    for (int i = 0; i < 11; i++) {
                        try {
                            FileBrowser2.icons[i] = Image.createImage(iconData, pos, iconLengths[i]);
                        } catch (Exception ex) {
                            // A blank 16x16 image takes the place of any image that fails to
                            // decode. pos still advances, so the images after it stay aligned.
                            FileBrowser2.icons[i] = Image.createImage(16, 16);
                        }
                        pos += iconLengths[i];
                    }
                } catch (IOException ex) {
                    alerts.show("Error", ex.getMessage());
                }
                // Same order as fileTypes: icon 6 beside "File" and icon 5 beside "Folder". These
                // match the types 6 and 5 that addEntries and run pass to addItem for plain files
                // and folders.
                typeIcons = new Image[] {
                    FileBrowser2.icons[6],
                    FileBrowser2.icons[5],};
            }
            // The browser and its menu are made once. Later calls reset count, so the three menu
            // rows replace whatever listing was shown.
            if (browser == null) {
                browser = new FileBrowser2("Menu Utama");
                browser.menu = new FileMenu(this);
            } else {
                browser.count = 0;
                browser.setTitle("Menu Utama");
            }
            // Width of the wider of icons 5 and 6, with icon 5 counted one pixel wider.
            browser.gap = Math.max(FileBrowser2.icons[5].getWidth() + 1, FileBrowser2.icons[6].getWidth());
            // run() maps selected rows 1, 2 and 3 to these three entries in this order.
            browser.addItem("File", 9);
            browser.addItem("rms", 9);
            browser.addItem("Keluar", 9);
            // Enables select() only once the menu is in place.
            ready = true;
            BrowserCanvas.current = browser;
            canvas.repaint();
        } catch (Exception ex) {

        }

    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
        // Clearing browser makes the next startApp create a new browser and menu.
        browser = null;
        display = null;
        notifyDestroyed();
    }

    public void commandAction(Command c, Displayable d) {
        if (c == createCommand) {
            // Only the "Baru" form built by createFile carries createCommand.
            if (d.getTitle().equals("Baru")) {
                mode = 5;
                new Thread(this).start();
            }
        }
        // Returns to the current listing without changing it.
        if (c == backCommand) {
            BrowserCanvas.current = browser;
            display.setCurrent(canvas);
        } else if (c == renameCommand) {
            // No rename on the main menu or the root list. The canvas is simply shown again.
            if (browser.path.equals("Menu Utama") || browser.path.equals("Akar")) {
                BrowserCanvas.current = browser;
                display.setCurrent(canvas);
            } else {
                mode = 4;
                new Thread(this).start();
            }
        } else if (c == filterCommand) {
            // The keyword applies to later listings. fresh() re-lists the current directory
            // without touching history. An empty keyword lists every file, since any name ends
            // with "".
            filter = nameField.getString();
            display.setCurrent(canvas);
            fresh();
        }

    }

    public void select() {
        // Drops the call if an earlier selection is still running.
        if (ready) {
            ready = false;
            mode = 1;
            new Thread(this).start();
        }
    }

    public boolean executeDelete() {
        // selected counts from 1, while names counts from 0.
        String name = browser.names[browser.selected - 1];
        // The "Dalam" row leads back and is never deleted. A name ending in "/" is a directory.
        if (!name.equals("Dalam")) {
            if (name.endsWith("/")) {
                return deleteDirectory(name);
            } else {
                return deleteFile(name);
            }
        }
        return false;
    }

    private boolean deleteDirectory(String dir) {
        try {
            //should empty first the dir
            if (FileUtil.readConnections.containsKey(rootUri + currDirName + dir)) {
                FileConnection d = (FileConnection) FileUtil.readConnections.get(rootUri + currDirName + dir);
                Enumeration en2 = d.list("*", true);
                if (en2.hasMoreElements()) {
                    alerts.show("Error", "Tidak dapat mengahus folder kosong:" + dir);
                    return false;
                } else {
                    d.close();
                    FileUtil.readConnections.remove(rootUri + currDirName + dir);

                }
            }
            FileConnection fc = FileUtil.openWriteConnection(rootUri + currDirName + dir);
            // FileConnection.delete throws IOException for a non-empty directory, which ends in
            // the same alert.
            fc.delete();
            return true;
        } catch (IOException ex) {
            alerts.show("Error", "Tidak dapat mengahus folder kosong:" + dir);
            return false;
        }
    }

    /**
     * Fills the browser with the contents of currDirName. "/" means the list of file system roots.
     * Unless a refresh is running, the old listing is pushed first so back() can return to it. If
     * the directory cannot be opened, the history is rolled back by one; if it cannot be listed,
     * back() brings the old listing again.
     */
    public void showCurrDir() {
        Enumeration entries = null;
        FileConnection currDir = null;
        int offset=0;
        try {
            // "/" lists the file system roots instead of opening a directory.
            if ("/".equals(currDirName)) {
                if (rootNames == null) {
                    try {
                        entries = FileSystemRegistry.listRoots();
                    } catch (SecurityException ex) {
                        alerts.show("Error", "Kesalahan izin"+ex);
                        return;
                    } catch (Exception ex) {
                        if (!refreshing) {
                            // Undoes the directory name that run pushed before calling here, so
                            // history stays in groups of five.
                            currDirName = (String) history.pop();
                        }
                        return;
                    }
                }
                if (!refreshing) {
                    pushState();
                }
                // Clears the old rows. pushState must run before this, because it copies the rows
                // still on screen.
                browser.count = 0;
                if (rootNames == null) {
                    while (entries.hasMoreElements()) {
                        browser.addItem((String) entries.nextElement(), 0);
                    }
                    try {
                        browser.selectRange(0, browser.count);
                    } catch (Exception e) {

                    }
                    // Caches the names just added so later root listings skip listRoots.
                    rootNames = new String[browser.count];
                    System.arraycopy(browser.names, 0, rootNames, 0, rootNames.length);
                } else {
                    for (int i = 0; i < rootNames.length; i++) {
                        browser.addItem(rootNames[i], 0);
                    }
                }
                browser.path = "Akar";
            } else if ((currDir = FileUtil.openReadConnection(rootUri + currDirName)) != null) {
                if (!refreshing) {
                    pushState();
                }
                browser.count = 0;
                // The "Dalam" row always comes first, with type 2, which run treats as back.
                browser.addItem("Dalam", 2);
                // The entries are listed twice: folders first, then files. offset counts the
                // folders. For example, with 2 folders and 3 files, rows 1 and 2 are folders and
                // rows 3 to 5 are files. selectRange is called with (1, 3) and then with (3, 6).
                offset=addEntries(currDir.list("*", true), true);
                try {
                    browser.selectRange(1, browser.count);
                } catch (Exception e) {

                }
                // Only this files pass applies the filter keyword.
                addEntries(currDir.list("*", true), false);
                try {
                    browser.selectRange(offset+1, browser.count);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                browser.path = currDirName;
            } else {
                if (!refreshing) {
                    currDirName = (String) history.pop();
                }
            }

            // The selection returns to the first row only when a real directory was opened. The
            // root list keeps its old selection.
            if (currDir != null) {
                browser.top = browser.selected = 1;
            }
            canvas.repaint();
            BrowserCanvas.current = browser;
        } catch (SecurityException ex) {
            alerts.show("Error", "Kesalahan izin" + ex);
            if (!refreshing) {
                back();
            }
        } catch (IOException ex) {
            alerts.show("Error", ex.getMessage());
            if (!refreshing) {
                back();
            }
        }
        // Reached after every listing, whether or not it failed.
        refreshing = false;
        ready = true;
    }

    /**
     * With dir true, adds each name ending in "/" as type 5. With dir false, adds each other name
     * that ends with filter, using a type chosen from extensionHash. Returns how many rows were
     * added.
     */
    private int addEntries(Enumeration entries, boolean dir) {
        int result = 0;
        if (dir) {
            while (entries.hasMoreElements()) {
                String name = (String) entries.nextElement();
                if (name.charAt(name.length() - 1) == '/') {
                    browser.addItem(name, 5);
                    result++;
                }
            }
        } else {
            while (entries.hasMoreElements()) {
                String name = (String) entries.nextElement();
                if (name.charAt(name.length() - 1) != '/' && name.endsWith(filter)) {
                    result++;
                    // Each case value is an extensionHash result. Any name whose hash is not
                    // listed, including any name without a dot, gets type 6.
                    switch (extensionHash(name)) {
                        case 9801:
                        case 10816:
                        case 22285:
                        case 30645:
                        case 34889:
                        case 41312:
                        case 43978:
                            browser.addItem(name, 7);
                            break;
                        case 23098:
                        case 27026:
                        case 28619:
                        case 32906:
                        case 37494:
                        case 37917:
                            browser.addItem(name, 1);
                            break;
                        case 32038:
                        case 34389:
                        case 35034:
                        case 35253:
                        case 35697:
                            browser.addItem(name, 3);
                            break;
                        case 33641:
                        case 38453:
                            browser.addItem(name, 8);
                            break;
                        case 35401:
                            browser.addItem(name, 4);
                            break;
                        default:
                            browser.addItem(name, 6);
                            break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Sums the squares of the UTF-8 bytes of the lower-cased text after the last dot, but only
     * when that text is shorter than 6 bytes; otherwise returns 0. For example, "x.ab" gives 97*97
     * + 98*98 = 19013. Byte order is ignored, so "ab" and "ba" give the same value.
     */
    private static int extensionHash(String itemName) {
        int extHash = 0;
        byte[] b = null;

        int lastDot = itemName.lastIndexOf('.');
        if (lastDot > -1) {
            try {
                b = itemName.toLowerCase().substring(lastDot + 1).getBytes("Utf-8");
            } catch (Exception ex) {

            }
            for (int i = 0; i < b.length && b.length < 6; i++) {
                extHash += b[i] * b[i];
            }
        }
        return extHash;
    }

    /**
     * Saves copies of the shown rows, so later changes to browser.names and browser.types leave
     * the saved level intact. The four pushes follow the directory name that run pushed, and
     * back() pops them in reverse.
     */
    private void pushState() {
        String currStrings[] = new String[browser.count];
        int currTypes[] = new int[currStrings.length];
        // indexes[0] is the selected row and indexes[1] the top row.
        int indexes[] = new int[2];
        indexes[1] = browser.top;
        indexes[0] = browser.selected;

        System.arraycopy(browser.names, 0, currStrings, 0, currStrings.length);
        System.arraycopy(browser.types, 0, currTypes, 0, currTypes.length);
        history.push(currStrings);
        history.push(currTypes);
        history.push(browser.path);
        history.push(indexes);
    }

    private boolean deleteFile(String fileName) {
        try {
            // The write connection is opened first. Any cached read connection for the same URI is
            // then closed and dropped before delete.
            FileConnection fc = FileUtil.openWriteConnection(rootUri + currDirName + fileName);
            if (FileUtil.readConnections.containsKey(rootUri + currDirName + fileName)) {
                FileConnection d = (FileConnection) FileUtil.readConnections.get(rootUri + currDirName + fileName);
                d.close();
                FileUtil.readConnections.remove(rootUri + currDirName + fileName);
            }
            fc.delete();
            return true;
        } catch (Exception ex) {
            alerts.show("Error !","Hapus No !"+ex.getMessage());
            return false;
        }
    }

    public void createFile() {
        // commandAction checks this title before acting on createCommand.
        Form form = new Form("Baru");
        nameField = new TextField("Nama file", null, 256, TextField.ANY);
        typeChoice = new ChoiceGroup("Type", ChoiceGroup.EXCLUSIVE, fileTypes, typeIcons);
        form.append(nameField);
        form.append(typeChoice);
        form.addCommand(createCommand);
        form.addCommand(backCommand);
        form.setCommandListener(this);
        display.setCurrent(form);
    }

    public void back() {
        inSubfolder = false;
        // Nothing to go back to from the main menu. From the root list, startApp rebuilds the
        // menu.
        if (browser.path.equals("Menu Utama")) {
            return;
        }
        if (browser.path.equals("Akar")) {
            startApp();
            return;
        }
        browser.top = browser.selected = 1;
        try {
            // Pops in reverse of pushState: indexes, path, types, names. It then pops the
            // directory name that run pushed.
            int indexes[] = (int[]) history.pop();
            browser.selected = indexes[0];
            browser.top = indexes[1];
            browser.path = (String) history.pop();
            // The row count is the length of the saved types array, peeked before it is popped.
            int count = ((int[]) history.peek()).length;
            System.arraycopy(history.pop(), 0, browser.types, 0, count);
            System.arraycopy(history.pop(), 0, browser.names, 0, count);
            currDirName = (String) history.pop();
            browser.count = count;
            browser.last = browser.count - 1;
            canvas.repaint();
        } catch (Exception ex) {
            alerts.show(null, ex.getMessage());
        }
    }

    public void showFilterForm() {
        Form form = new Form("Type properties");
        // Keywords are limited to 16 characters.
        nameField = new TextField("Ketik kata kunci (.txt,.png):", null, 16, TextField.ANY);
        form.append(nameField);
        form.addCommand(filterCommand);
        form.addCommand(backCommand);
        form.setCommandListener(this);
        display.setCurrent(form);
    }

    public void run() {
        // A null name at the selected row is treated as "/".
        String fileName = browser.names[browser.selected - 1];
        if (fileName == null) {
            fileName = "/";
        }
        FileConnection fc;
        switch (mode) {
            case 1:
                // Selecting the "Dalam" row (type 2) acts like back.
                if (browser.types[browser.selected - 1] == 2) {
                    back();
                    break;
                }
                // The rows here come from startApp. Row 1 opens the root list, row 2 the rms
                // screen, and row 3 exits.
                if (browser.path.equals("Menu Utama")) {
                    switch (browser.selected) {
                        case 1:
                            currDirName = "/";
                            showCurrDir();
                            break;
                        case 2:
                            if (((FileMenu) browser.menu).rmsScreen == null) {
                                ((FileMenu) browser.menu).rmsScreen = new RmsListScreen(browser);
                            }
                            ((FileMenu) browser.menu).rmsScreen.reload();
                            break;

                        case 3:
                            destroyApp(false);
                            break;
                    }
                    break;
                }
                if (fileName.endsWith("/")) {
                    history.push(currDirName);
                    if (currDirName.equals("/")) {
                        currDirName = fileName;
                    } else {
                        currDirName = currDirName + fileName;
                    }
                    if (!inSubfolder) {
                        inSubfolder = true;
                    }
                    if (currDirName.equals("/")) {
                        browser.setTitle("Akar");
                    }
                    showCurrDir();
                } else {
                    // Any other row is opened as a file in a viewer. readFile is called with 0 and
                    // 512000.
                    FileViewer viewer = new FileViewer(rootUri + currDirName + browser.names[browser.selected - 1], browser, false);
                    viewer.setData(FileUtil.readFile(rootUri + currDirName + browser.names[browser.selected - 1], 0, 512000), 0, 0);
                    BrowserCanvas.current = viewer;

                }

                break;
            case 2:
                showCurrDir();

                break;
            case 4:
                // Empty names are rejected. A successful rename re-lists the directory through
                // fresh() instead of changing the row in place.
                String name = nameField.getString();
                if (name == null || name.equals("")) {
                    alerts.show("Error !", "Nama file tidak boleh kosong");
                } else {
                    try {
                        fc = (FileConnection) Connector.open(rootUri + currDirName + browser.names[browser.selected - 1], Connector.WRITE);
                        fc.rename(name);
                        fc.close();
                        fresh();
                        display.setCurrent(canvas);
                    } catch (IOException ex) {
                        alerts.show("Error", name+ex.getMessage());
                    }
                }
                break;
            case 5:
                name = nameField.getString();
                if (name == null || name.equals("")) {
                    alerts.show("Error !", "Nama file tidak boleh kosong");
                } else {
                    // Index 0 of typeChoice is "File".
                    boolean isFolder = typeChoice.getSelectedIndex() != 0;
                    try {
                        FileConnection fcx = (FileConnection) Connector.open(rootUri + currDirName + name, Connector.WRITE);
                        if (isFolder) {
                            fcx.mkdir();
                        } else {
                            fcx.create();
                        }
                        fcx.close();

                        // The new row is appended to the current listing without re-listing. A
                        // folder gets a trailing "/" so that run and executeDelete treat it as a
                        // directory.
                        browser.addItem(name + (isFolder ? "/" : ""), isFolder ? 5 : 6);
                        BrowserCanvas.current = browser;
                        display.setCurrent(canvas);
                    } catch (Exception ex) {
                        alerts.show("Error !", "Baru" + name + "Gagal!" + ex.getMessage());
                    }
                }
                break;
            case 6:
                try {

                    // No properties for the "Dalam" row or the main menu.
                    if (browser.types[browser.selected - 1] == 2 || browser.path.equals("Menu Utama")) {
                        return;
                    }
                    fc = FileUtil.openReadConnection(rootUri + currDirName + fileName);
                    if (!fc.exists()) {
                        throw new Exception("File tidak ditemukan");
                    }
                    StringBuffer content = new StringBuffer();
                    content.append("Lokasi:" + currDirName);

                    // directorySize(true) includes subdirectories.
                    content.append("Ukuran:" + (fc.isDirectory() ? fc.directorySize(true) : fc.fileSize()) + "Byte");
                    Calendar mod = Calendar.getInstance();
                    mod.setTime(new Date(fc.lastModified()));
                    content.append("Tanggal dan Waktu:"+mod.get(Calendar.YEAR) + "Tahun");
                    // Calendar.MONTH counts from 0, hence the +1.
                    content.append((mod.get(Calendar.MONTH) + 1) + "Bulan").append(mod.get(Calendar.DATE) + "Tanggal");
                    content.append(" " + mod.get(Calendar.HOUR_OF_DAY)).append(":" + mod.get(Calendar.MINUTE));
                    content.append(":" + mod.get(Calendar.SECOND));
                    alerts.show("Informasi:" + fileName, content.toString(),20);
                } catch (Exception ex) {
                    alerts.show("Informasi", "Buka No!" + ex.getMessage());
                }

                break;
        }
        // Lets select() start the next thread.
        ready = true;
    }

    final void showRenameForm() {
        Form form = new Form("Ubah nama");
        // The field starts with the selected name. commandAction refuses the rename on the main
        // menu and the root list.
        nameField = new TextField("Nama file", browser.names[browser.selected - 1], 256, TextField.ANY);
        form.append(nameField);
        form.addCommand(renameCommand);
        form.addCommand(backCommand);
        form.setCommandListener(this);
        display.setCurrent(form);
    }

    public void fresh() {
        // refreshing makes showCurrDir redraw without pushing or popping history.
        mode = 2;
        refreshing = true;
        new Thread(this).start();
    }

    public void showProperties() {
        mode = 6;
        new Thread(this).start();
    }
}
