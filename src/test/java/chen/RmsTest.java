/*
 * Tests the record store features: importing a file as a store, browsing and editing its records,
 * and making and deleting a store from the store list. Results are checked by reading the stores
 * directly through RecordStore.
 */
package chen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class RmsTest extends MidletTest {

    /**
     * Opens an existing store without creating it, reads one record and closes the store again.
     */
    static byte[] record(String store, int id) throws Exception {
        RecordStore rs = RecordStore.openRecordStore(store, false);
        byte[] bytes = rs.getRecord(id);
        rs.closeRecordStore();
        return bytes;
    }

    @Test
    public void imporMakesAStoreWhoseRecordOpensAndSaves() throws Exception {
        file("rms/data.bin", "payload");
        openFolder("rms/");
        moveTo("data.bin");
        // MENU then '5' on data.bin makes a store named after the file, with the file's bytes as
        // record 1. The browser stays the current list.
        press(MENU, '5');
        assertTrue(BrowserCanvas.current == FileBrowser.browser);
        assertArrayEquals("payload".getBytes(), record("data.bin", 1));

        // MENU then '6' opens the store list "rmsDaftar", whose first row is "Kembali".
        press(MENU, '6');
        waitForList("rmsDaftar");
        assertEquals("Kembali,data.bin", rows());
        choose("data.bin");
        assertEquals("Daftar jumlah registrasi1", BrowserCanvas.current.path);
        assertEquals("Kembali,Registrasi1", rows());
        choose("Registrasi1");
        assertEquals("payload", rows());

        // FIRE on the record's content opens a text box titled with the list path. "Simpan" writes
        // its text back as record 1.
        press(FIRE);
        TextBox editor = (TextBox) waitForScreen(BrowserCanvas.current.path);
        editor.setString("saved");
        command("Simpan");
        assertArrayEquals("saved".getBytes(), record("data.bin", 1));

        // BACK returns to the record list, "Kembali" to the store list, and a further BACK to the
        // browser.
        press(BACK);
        assertEquals("Kembali,Registrasi1", rows());
        choose("Kembali");
        assertEquals("rmsDaftar", BrowserCanvas.current.path);
        press(BACK);
        assertTrue(BrowserCanvas.current == FileBrowser.browser);
    }

    @Test
    public void poundMakesAStoreAndStarDeletesIt() throws Exception {
        choose("rms");
        waitForList("rmsDaftar");
        // '#' opens the form "Baru", whose first item is the name field. "Confirmasi" makes a
        // store with that name.
        press('#');
        Form form = (Form) waitForScreen("Baru");
        ((TextField) form.get(0)).setString("fresh");
        command("Confirmasi");
        assertTrue(rows().contains("fresh"));

        moveTo("fresh");
        // '*' deletes the store under the cursor. listRecordStores may give null when no store is
        // left, so null counts as an empty list.
        press('*');
        assertTrue(!rows().contains("fresh"));
        assertEquals(-1, java.util.Arrays.asList(RecordStore.listRecordStores() == null
                ? new String[0] : RecordStore.listRecordStores()).indexOf("fresh"));
        press(BACK);
        assertEquals("Menu Utama", BrowserCanvas.current.path);
    }
}
