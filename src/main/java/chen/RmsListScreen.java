/*
 * Lists the device's record stores, their records and single record contents on the browser
 * canvas, and moves whole sets of stores to and from a ZIP-style archive. The screen has two
 * levels: reload fills it with store names, and openSelection on a store fills it with
 * "Registrasi"-numbered record rows while remembering storeName for later record access. Row 1 is
 * always "Kembali" and selected is 1-based, so the entry for a row is names[selected - 1].
 * exportData packs each store with packStore and hands it to ArchiveWriter. importData locates the
 * archive bytes, and restoreRecords rebuilds the stores record by record with their original ids.
 */
package chen;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class RmsListScreen extends FileBrowser2 implements CommandListener {

    private FileBrowser2 parentScreen;
    private Form rmsForm;
    private Display display;
    private Command backCommand = new Command("Kembali", Command.BACK, 2);
    private Command confirmCommand = new Command("Confirmasi", Command.BACK, 8);
    private String storeName;
    private TextField nameField;
    private int dataLength;

    /**
     * Takes the screen to return to from the store list, and borrows display and font from the
     * running browser.
     */
    RmsListScreen(FileBrowser2 parent) {
        super("rmsDaftar");
        FileBrowser.canvas.repaint();
        parentScreen = parent;
        handler = new ListHandler(this);
        display = FileBrowser.display;
        font = FileBrowser.browser.font;
        rmsForm = new Form("rms");
        rmsForm.addCommand(backCommand);
        rmsForm.setCommandListener(this);
    }

    /**
     * Rebuilds the rows from scratch: count is reset, "Kembali" becomes row 1, each store follows,
     * and the cursor is placed on row 1. The title "rmsDaftar" ends in "Daftar", which
     * openSelection tests on path to tell the store list from a record list.
     */
    public final void reload() {
        String[] stores = RecordStore.listRecordStores();
        count = 0;
        setTitle("rmsDaftar");
        addItem("Kembali", 2);
        if (stores != null) {
            for (int i = 0; i < stores.length; i++) {
                addItem(stores[i], 9);
            }
            top = 1;
            selected = 1;
        }
        BrowserCanvas.current = this;
        FileBrowser.canvas.repaint();
    }

    /**
     * Confirm creates the store named in the form with one empty record, so the store holds at
     * least record 1. Every command ends by returning to the canvas.
     */
    public final void commandAction(Command c, Displayable d) {
        if (c == backCommand) {
            BrowserCanvas.current = this;
        } else if (c == confirmCommand) {
            String name = nameField.getString();
            try {
                RecordStore rs = RecordStore.openRecordStore(name, true);
                rs.addRecord(null, 0, 0);
                rs.closeRecordStore();
                reload();
            } catch (RecordStoreException rse) {
                FileBrowser.alerts.show("Error", rse.getMessage());
            }
        }
        FileBrowser.display.setCurrent(FileBrowser.canvas);
    }

    /**
     * Overwrites the selected record of the store last opened by openSelection; the record must
     * already exist there.
     */
    final void writeRecord(byte[] record) {
        int rid;
        try {
            rid = recordId();
            RecordStore rs = RecordStore.openRecordStore(storeName, false);
            rs.setRecord(rid, record, 0, record.length);
            rs.closeRecordStore();
        } catch (RecordStoreException rse) {
             FileBrowser.alerts.show("Error", "Pencatatan Kesalahan" + rse.getMessage());
        }
    }

    /** The id of the chosen record, from its row "Registrasi" + id. */
    private int recordId() {
        return Integer.parseInt(names[selected - 1].substring("Registrasi".length()));
    }

    public final void showNewForm() {
        Form form = new Form("Baru");
        nameField = new TextField("rmsNama", null, 256, TextField.ANY);
        form.append(nameField);
        form.addCommand(confirmCommand);
        form.addCommand(backCommand);
        form.setCommandListener(this);
        display.setCurrent(form);
    }

    /**
     * Deletes the store on the selected row, returning true only when the deletion succeeded.
     */
    public final boolean deleteStore() {
        try {
            RecordStore.deleteRecordStore(names[selected - 1]);
            return true;
        } catch (RecordStoreException e) {
            FileBrowser.alerts.show("Error", e.getMessage());
            return false;
        }
    }

    /**
     * Row 1 goes back one level: from the store list to the parent screen, or from a record list
     * to the store list. On the store list, a store row is opened and its record ids are listed in
     * enumeration order. On a record list, the record's bytes are shown in a FileViewer, which
     * gets this screen as the one to come back to.
     */
    public final void openSelection() {
        int rid;
        if (selected == 1) {
            if (path.endsWith("Daftar")) {
                BrowserCanvas.current = parentScreen;
            } else {
                reload();
            }
            return;
        }
        if (path.endsWith("Daftar")) {
            storeName = names[selected - 1];
            try {
                RecordStore rs = RecordStore.openRecordStore(storeName, false);
                RecordEnumeration re = rs.enumerateRecords(null, null, false);
                count = 0;
                // The title ends in the record count, not "Daftar", which marks the screen as a
                // record list for the next selection.
                setTitle("Daftar jumlah registrasi" + rs.getNumRecords());
                addItem("Kembali", 2);
                while (re.hasNextElement()) {
                    addItem("Registrasi" + re.nextRecordId(), 10);
                }
                top = 1;
                selected = 1;
                re.destroy();
                rs.closeRecordStore();
            } catch (RecordStoreException rse) {
                FileBrowser.alerts.show("Error", rse.getMessage());
            }
        } else if (path.endsWith("Informasi")) {
            reload();
        } else {
            rid = recordId();
            try {
                RecordStore rs = RecordStore.openRecordStore(storeName, false);
                FileViewer fv = new FileViewer("file:///" + FileBrowser.currDirName + names[selected-1], this, true);
                fv.setData(rs.getRecord(rid), 0, 0);
                rs.closeRecordStore();
                BrowserCanvas.current = fv;
            } catch (RecordStoreException rse) {
                FileBrowser.alerts.show("Error", "Buka log error" + rse.getMessage());
            }
        }
    }

    /**
     * Builds one block per store: an 8-byte entry (length, then id) for each non-null record in
     * ascending id order, followed by all record bodies in the same order. dataLength is set to
     * the body total for exportData to pass on. Example: record 1 of 3 bytes and record 2 of 5
     * bytes give 16 header bytes, then 8 body bytes, and dataLength 8. An empty store gives an
     * empty array and dataLength 0.
     */
    private byte[] packStore(String recordstore) {
        try {
            RecordStore rs = RecordStore.openRecordStore(recordstore, false);
            RecordEnumeration re = rs.enumerateRecords(null, null, false);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream data = new DataOutputStream(bytes);
            ByteArrayOutputStream infobytes = new ByteArrayOutputStream();
            DataOutputStream info = new DataOutputStream(infobytes);
            dataLength = 0;
            if (re.hasNextElement()) {
                RecordOrder ordered = new RecordOrder();
                while (re.hasNextElement()) {
                    int recID = re.nextRecordId();
                    ordered.add(recID);
                }
                // Sorting keeps the bodies in the same order as their header entries, which is the
                // order in which restoreRecords reads bodies back.
                ordered.sort();
                while (ordered.hasNext()) {
                    int id = ordered.next();
                    byte[] record = rs.getRecord(id);
                    if (record != null) {
                        info.writeInt(record.length);
                        info.writeInt(id);
                        data.write(record, 0, record.length);
                    }
                }
                byte[] dataBytes = bytes.toByteArray();
                info.write(dataBytes);
                data.close();
                bytes.close();
                dataLength = dataBytes.length;
            }
            rs.closeRecordStore();
            byte[] packed = infobytes.toByteArray();
            info.close();
            infobytes.close();
            return packed;
        } catch (Exception e) {
            FileBrowser.alerts.show("Error", e.getMessage());
        }
        return null;
    }

    /**
     * Position 0 reads the archive from path, 1 from record 1 of the backup store, and 2 from the
     * resource packaged with the application. Arrays of 10 bytes or fewer are ignored without a
     * message.
     */
    final void importData(String path, int position) {
        try {
            byte[] bin = null;

            switch (position) {
                case 0:
                    bin = FileUtil.readFile(path, 0, 0);
                    break;
                case 1: {
                    try {
                        RecordStore rs = RecordStore.openRecordStore("rmsbackup7342", false);
                        if (rs != null && rs.getNumRecords() > 0) {
                            bin = rs.getRecord(1);
                            rs.closeRecordStore();
                            break;
                        }
                        rs.closeRecordStore();
                    } catch (RecordStoreException ignore) {
                    }
                    break;
                }
                case 2: {
                    InputStream is = this.getClass().getResourceAsStream("/chen/rmsbackup7342.zip");
                    bin = new byte[is.available()];
                    new DataInputStream(is).readFully(bin);
                    is.close();
                    break;
                }
            }
            if (bin != null && bin.length > 10) {
                int offset = 0;
                // Skips any bytes before the first local header signature 'P','K',3,4. When none
                // is found, the offset stops 8 bytes before the end and restoreRecords stops at
                // the first header it cannot match.
                for (; offset < bin.length - 8 && !(bin[offset] == 'P' && bin[offset + 1] == 'K' && bin[offset + 2] == 3 && bin[offset + 3] == 4); offset++);
                
                ByteArrayInputStream bis = new ByteArrayInputStream(bin, offset, bin.length - offset);
                this.restoreRecords(new DataInputStream(bis));

                bis.close();
                reload();
                FileBrowser.alerts.show("Informasi", "Import Full");
            }
        } catch (Exception e) {
            FileBrowser.alerts.show("Error", e.getMessage());
        }
    }

    /**
     * Reads ZIP local file headers in sequence until a different signature, such as a central
     * directory entry, appears. Each entry's name is taken as the store name and its extra field
     * is read as 8-byte length and id pairs. The record bodies are then read one after another
     * from the entry data. An entry whose extra field is under 8 bytes is not restored.
     */
    private void restoreRecords(DataInputStream in) throws IOException {
        byte buffer[] = null;
        while (in.available() > 0) {
            int hdr = in.readInt();
            if (hdr != 0x504B0304) {
                break;
            }
            // Skips version, flags, method, time, date, CRC and both sizes, 22 bytes in all, to
            // reach the two little-endian length fields.
            in.skip(22);
            int namelen = readShortLE(in);
            int datalen = readShortLE(in);
            buffer = new byte[namelen];
            byte[] recordInfo = new byte[datalen];
            in.read(buffer, 0, buffer.length);
            in.read(recordInfo, 0, recordInfo.length);
            if (datalen < 8) {
                continue;
            }
            String filename = new String(buffer, 0, buffer.length, "Utf-8");
            RecordStore rs = null;
            try {
                // Creates the store if it is absent. If opening fails, that entry's records are
                // not written, but the loop goes on.
                rs = RecordStore.openRecordStore(filename, true);
            } catch (RecordStoreException rse) {
                FileBrowser.alerts.show("Error", rse.getMessage());
            }
            ByteArrayInputStream bis = new ByteArrayInputStream(recordInfo);
            DataInputStream info = new DataInputStream(bis);
            if (rs != null) {
                int rid = 0;
                try {
                    boolean done = info.available() <= 7;
                    while (!done) {
                        int rlen = info.readInt();
                        rid = info.readInt();
                        // A length beyond what is left in the archive stops the whole restore with
                        // an IOException.
                        if (rlen < 0 || rlen > in.available()) {
                            throw new IOException("Invalid record length");
                        }
                        // Adds empty records until rid exists, so that setRecord keeps the
                        // original id. With next id 1 and rid 3, records 1, 2 and 3 are added
                        // before record 3 is overwritten.
                        while (rid > (rs.getNextRecordID() - 1)) {
                            rs.addRecord(null, 0, 0);
                        }
                        buffer = new byte[rlen];
                        // record bodies are read from the archive stream itself
                        in.readFully(buffer);
                        rs.setRecord(rid, buffer, 0, buffer.length);
                        // Fewer than 8 bytes left means no further complete pair.
                        done = info.available() <= 7;
                    }
                    rs.closeRecordStore();
                } catch (RecordStoreException rse) {
                    FileBrowser.alerts.show("Error", rse.getMessage());
                }
            }
        }
    }

    /**
     * ZIP header fields are little-endian, so bytes 0x05, 0x01 give 261.
     */
    private static int readShortLE(DataInputStream in) throws IOException {
        int b1 = in.readUnsignedByte();
        int b2 = in.readUnsignedByte();
        return b1 + (b2 << 8);
    }

    /**
     * Acts like choosing "Kembali": selecting row 1 and opening it goes back one level.
     */
    public final void refresh() {
        selected = 1;
        openSelection();
        FileBrowser.canvas.repaint();
    }

    /**
     * Position 3 collects the archive in memory and saves it as record 1 of the backup store,
     * adding the record on first use and overwriting it later. Other positions stream straight to
     * the file at path. Each store is packed just before it is written, so dataLength matches the
     * block just built. With no stores, the stream is closed without the archive being finished.
     */
    final void exportData(String path, int position) {
        String[] names = RecordStore.listRecordStores();
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        DataOutputStream archiveOut = position == 3 ? new DataOutputStream(output) : FileUtil.openOutput(path);
        ArchiveWriter aw = new ArchiveWriter(archiveOut);
        if (names != null) {
            for (int i = 0; i < names.length; i++) {
                byte[] data = packStore(names[i]);
                aw.write(names[i], data, 0, 0, dataLength);
            }
            aw.finish();
            try {
                if (position == 3) {
                    byte[] bytes = output.toByteArray();
                    RecordStore rs = RecordStore.openRecordStore("rmsbackup7342", true);
                    if (rs.getNextRecordID() < 2) {
                        rs.addRecord(bytes, 0, bytes.length);
                    } else {
                        rs.setRecord(1, bytes, 0, bytes.length);
                    }
                    rs.closeRecordStore();
                    output.close();
                } else {
                    try {
                        archiveOut.close();
                    } catch (IOException ignore) {
                    }
                }
                reload();
            } catch (Exception ex) {
                FileBrowser.alerts.show("Error", ex.getMessage());
            }
        } else {
            try {
                archiveOut.close();
            } catch (IOException ignore) {
            }
        }
    }
}
