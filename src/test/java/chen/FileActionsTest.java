/*
 * Tests the rename, delete, new, information and filter items of the file menu on folders made
 * under root. Each test builds files, opens their folder, moves the cursor to a row, picks a menu
 * item by its digit and then fills and confirms the form shown, checking both the list rows and
 * the files on disk.
 */
package chen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

/** The file menu's items, each chosen the way a user does, on a folder of the test's. */
public class FileActionsTest extends MidletTest {

    /**
     * Digit keys of the menu items, '1' being the first; INFORMASI's menu index is INFORMASI -
     * '1', that is 3.
     */
    static final int RENAME = '1', HAPUS = '2', BARU = '3', INFORMASI = '4', FILTER = '8';

    /**
     * Sets the first field of the form shown; no item listener is fired.
     */
    static void type(String text) throws Exception {
        ((TextField) ((Form) FileBrowser.display.getCurrent()).get(0)).setString(text);
    }

    /**
     * Waits for the alert with exactly this text, then shows the canvas at once instead of waiting
     * out the alert's timeout, so the next step finds the canvas.
     */
    static void waitForAlert(String text) throws Exception {
        waitFor("the alert " + text, () -> FileBrowser.display.getCurrent() == FileBrowser.alerts
                && text.equals(FileBrowser.alerts.getString()));
        FileBrowser.display.setCurrent(FileBrowser.canvas);
        waitFor("the canvas", () -> FileBrowser.display.getCurrent() == FileBrowser.canvas);
    }

    @Test
    public void renameShowsTheNewNameAndRefusesAnEmptyOne() throws Exception {
        file("ren/old.txt", "x");
        openFolder("ren/");
        moveTo("old.txt");
        press(MENU, RENAME);
        waitForScreen("Ubah nama");
        type("");
        command("Ubah nama");
        waitForAlert("Nama file tidak boleh kosong");

        // The row is chosen again before the second try.
        moveTo("old.txt");
        press(MENU, RENAME);
        waitForScreen("Ubah nama");
        type("new.txt");
        command("Ubah nama");
        waitFor("the new name", () -> rows().equals("Dalam,new.txt"));
        assertTrue(new File(root, "ren/new.txt").exists());
    }

    @Test
    public void hapusDeletesAFileAndAnEmptyFolderButNotAFullOne() throws Exception {
        file("del/full/in.txt", "x");
        file("del/gone.txt", "x");
        new File(root, "del/empty").mkdirs();
        openFolder("del/");
        assertEquals("Dalam,empty/,full/,gone.txt", rows());
        moveTo("gone.txt");
        // Hapus acts at once, with no form to confirm.
        press(MENU, HAPUS);
        moveTo("empty/");
        press(MENU, HAPUS);
        assertEquals("Dalam,full/", rows());
        assertFalse(new File(root, "del/gone.txt").exists());
        assertFalse(new File(root, "del/empty").exists());

        moveTo("full/");
        press(MENU, HAPUS);
        // A folder with files in it stays, and an alert shows the refusal.
        assertEquals("Dalam,full/", rows());
        assertTrue(new File(root, "del/full/in.txt").exists());
        waitFor("the refusal", () -> FileBrowser.display.getCurrent() == FileBrowser.alerts);
    }

    @Test
    public void baruMakesAFileOrAFolderAndRefusesAnEmptyName() throws Exception {
        new File(root, "new").mkdirs();
        openFolder("new/");
        press(MENU, BARU);
        waitForScreen("Baru");
        // Confirming without typing a name is refused the same way as an empty rename.
        command("Confirmasi");
        waitForAlert("Nama file tidak boleh kosong");

        press(MENU, BARU);
        waitForScreen("Baru");
        type("note.txt");
        command("Confirmasi");
        waitFor("the new file", () -> rows().equals("Dalam,note.txt")
                && FileBrowser.display.getCurrent() == FileBrowser.canvas);
        assertTrue(new File(root, "new/note.txt").isFile());

        press(MENU, BARU);
        // The form's second item chooses the kind: its second choice makes a folder instead of a
        // file.
        Form form = (Form) waitForScreen("Baru");
        type("sub");
        ((ChoiceGroup) form.get(1)).setSelectedIndex(1, true);
        command("Confirmasi");
        waitFor("the new folder", () -> rows().equals("Dalam,note.txt,sub/"));
        assertTrue(new File(root, "new/sub").isDirectory());
    }

    @Test
    public void informasiShowsLocationSizeAndDate() throws Exception {
        file("info/five.txt", "12345");
        openFolder("info/");
        moveTo("five.txt");
        press(MENU);
        // Moves the menu cursor with the down key instead of a digit, so arrow movement and fire
        // are tested as well.
        while (FileBrowser.canvas.menu.index != INFORMASI - '1') {
            press(DOWN);
        }
        press(FIRE);
        // The alert's title names the file.
        waitFor("the properties", () -> FileBrowser.display.getCurrent() == FileBrowser.alerts
                && FileBrowser.alerts.getTitle().equals("Informasi:five.txt"));
        String text = FileBrowser.alerts.getString();
        // The location is the folder's path under c/, and the size is the 5 bytes written.
        assertTrue(text, text.startsWith("Lokasi:c/info/Ukuran:5Byte"));
        assertTrue(text, text.contains("Tanggal dan Waktu:"));
    }

    @Test
    public void filterListsTheFoldersAndTheFilesEndingWithTheKeyword() throws Exception {
        file("flt/a.txt", "");
        file("flt/b.png", "");
        new File(root, "flt/dir").mkdirs();
        openFolder("flt/");
        press(MENU, FILTER);
        waitForScreen("Type properties");
        // The keyword keeps every folder and the files whose names end with it.
        type(".txt");
        command("Confirmasi");
        waitFor("the filtered list", () -> rows().equals("Dalam,dir/,a.txt")
                && FileBrowser.display.getCurrent() == FileBrowser.canvas);

        press(MENU, FILTER);
        waitForScreen("Type properties");
        // Confirming an empty keyword lists every file again.
        command("Confirmasi");
        waitFor("every file", () -> rows().equals("Dalam,dir/,a.txt,b.png"));
    }
}
