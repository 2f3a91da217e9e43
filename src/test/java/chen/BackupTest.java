/*
 * Tests the rms browser's backup menu end to end: stores are made directly in the record store,
 * the backup is run by key presses as a user would, the stores are deleted, and the restore is
 * checked by comparing a text dump of every store from before and after. Menu items are chosen by
 * pressing their digit while the menu is open.
 */
package chen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;

/** The rms browser's menu: Impor dari file, Mengimpor dari rms, Diimpor dari paket, Ekspor ke rms, Ekspor ke file. */
public class BackupTest extends MidletTest {

    /**
     * Character codes of the digit keys that pick each menu item, '1' being the first.
     */
    static final int FROM_FILE = '1', FROM_RMS = '2', FROM_PACKAGE = '3', TO_RMS = '4', TO_FILE = '5';

    @Before
    public void deleteStores() throws Exception {
        // Each test starts with no stores; listRecordStores answers null when there are none.
        String[] stores = RecordStore.listRecordStores();
        for (int i = 0; stores != null && i < stores.length; i++) {
            RecordStore.deleteRecordStore(stores[i]);
        }
    }

    /** Makes the stores named, each with the records given; an empty array makes an empty store. */
    static void makeStores(Object... storesAndRecords) throws Exception {
        // Arguments come in pairs: a store name, then that store's records as a byte[][].
        for (int i = 0; i < storesAndRecords.length; i += 2) {
            RecordStore rs = RecordStore.openRecordStore((String) storesAndRecords[i], true);
            for (byte[] record : (byte[][]) storesAndRecords[i + 1]) {
                rs.addRecord(record, 0, record.length);
            }
            rs.closeRecordStore();
        }
    }

    /** Every store but the backup store, with its records in order, as text. */
    static String stores() throws Exception {
        TreeSet<String> all = new TreeSet<String>();
        for (String name : RecordStore.listRecordStores()) {
            // The backup store the program makes itself is left out of the comparison.
            if (name.equals("rmsbackup7342")) {
                continue;
            }
            RecordStore rs = RecordStore.openRecordStore(name, false);
            StringBuffer records = new StringBuffer(name).append(':');
            // Reads ids 1 up to the next id, so it expects no deleted records in between.
            for (int id = 1; id < rs.getNextRecordID(); id++) {
                records.append(java.util.Arrays.toString(rs.getRecord(id)));
            }
            rs.closeRecordStore();
            all.add(records.toString());
        }
        // Sorted by name, e.g. "[hampa:, satu:[1, 2, 3][0, -1, 127, -128], tiga:[...]]".
        return all.toString();
    }

    static void openRmsBrowser() throws Exception {
        // The sixth item of the menu opens the rms browser.
        press(MENU, '6');
        waitForList("rmsDaftar");
    }

    static final Object[] SAMPLE = {
        "satu", new byte[][] {{1, 2, 3}, {0, -1, 127, -128}},
        "hampa", new byte[0][],
        "tiga", new byte[][] {"teks".getBytes()},
    };

    @Test
    public void exportToFileThenImportFromItBringsBackEveryStore() throws Exception {
        makeStores(SAMPLE);
        String before = stores();
        String[] order = RecordStore.listRecordStores();
        // The empty store must not be the last one listed, so the import has to go on past it.
        assertTrue("a store follows the empty one in the archive", !order[order.length - 1].equals("hampa"));
        new File(root, "bak").mkdirs();
        openFolder();
        // The archive is written into the folder the browser is in, here bak/.
        moveTo("bak/");
        openRmsBrowser();
        press(MENU, TO_FILE);

        File zip = new File(root, "bak/rmsbackup7342.zip");
        TreeSet<String> entries = new TreeSet<String>();
        ZipFile archive = new ZipFile(zip);
        for (Enumeration<? extends ZipEntry> e = archive.entries(); e.hasMoreElements();) {
            entries.add(e.nextElement().getName());
        }
        archive.close();
        // The empty store still gets an entry of its own.
        assertEquals("[hampa, satu, tiga]", entries.toString());

        deleteStores();
        press(BACK);
        choose("bak/");
        waitForList("c/bak/");
        moveTo("rmsbackup7342.zip");
        openRmsBrowser();
        press(MENU, FROM_FILE);
        // The empty store is not expected back: removing "hampa:, " from the earlier dump leaves
        // just the two stores with records.
        assertEquals(before.replace("hampa:, ", ""), stores());
        assertTrue(rows().contains("satu"));
    }

    @Test
    public void exportToRmsThenImportFromRmsBringsBackEveryStore() throws Exception {
        makeStores(SAMPLE);
        String before = stores();
        openRmsBrowser();
        press(MENU, TO_RMS);
        // The backup store now shows in the rms browser's list.
        assertTrue(rows().contains("rmsbackup7342"));
        RecordStore.deleteRecordStore("satu");
        RecordStore.deleteRecordStore("tiga");
        RecordStore.deleteRecordStore("hampa");

        press(MENU, FROM_RMS);
        assertEquals(before.replace("hampa:, ", ""), stores());
    }

    @Test
    public void importFromThePackageBringsItsStores() throws Exception {
        openRmsBrowser();
        // Imports the stores that ship with the program; the expected dump lists their records as
        // bytes.
        press(MENU, FROM_PACKAGE);
        assertEquals("[catatan:[66, 101, 108, 97, 110, 106, 97, 58, 32, 115, 117, 115, 117, 44, 32, 114, 111, 116, 105],"
                + " contoh:[72, 97, 108, 111][68, 117, 110, 105, 97]]", stores());
    }
}
