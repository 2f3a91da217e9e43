/*
 * Reads and writes whole files through FileConnection, caching one connection per URL and access
 * mode in the two static tables so that repeated calls reuse it. Failures are reported through
 * FileBrowser.alerts and turn into null or false results instead of exceptions. The tables are
 * used without a null check, so they must be assigned before any call.
 */
package chen;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

public final class FileUtil {

    static Hashtable readConnections;
    static Hashtable writeConnections;

    /**
     * A len of 0 or less, or one reaching past the end, means read from offset to end of file:
     * size 100, offset 20, len 0 gives 80 bytes. The connection stays cached and open; only the
     * stream is closed. An empty file yields null.
     */
    public static byte[] readFile(String filename, int offset, int len) {
        try {
            FileConnection fc = openReadConnection(filename);
            if (fc == null) {
                FileBrowser.ready = true;
                return null;
            }
            DataInputStream dis = fc.openDataInputStream();
            long sz = (int) fc.fileSize();
            if (len <= 0 || len > sz - offset) {
                len = (int) (sz - offset);
            }
            if (sz <= 0 || 0 > sz) {
                dis.close();
                return null;
            }
            byte[] res = new byte[len];

            dis.skip(offset);
            dis.readFully(res);
            dis.close();
            return res;
        } catch (Exception e) {
            FileBrowser.alerts.show("Error", e.getMessage());
        }
        return null;
    }

    public static FileConnection openReadConnection(String f) {
        try {
            if (readConnections.containsKey(f)) {
                return (FileConnection) readConnections.get(f);
            }
            FileConnection fc = (FileConnection) Connector.open(f, Connector.READ);
            if (fc != null) {
                readConnections.put(f, fc);
            }
            return fc;
        } catch (SecurityException se) {
            FileBrowser.alerts.show("Permissions Error", se.getMessage());
        } catch (Exception e) {
            FileBrowser.alerts.show("Error", e.getMessage());
        }
        return null;
    }

    public static FileConnection openWriteConnection(String f) {
        try {
            if (writeConnections.containsKey(f)) {
                return (FileConnection) writeConnections.get(f);
            }
            FileConnection fc = (FileConnection) Connector.open(f, Connector.WRITE);
            if (fc != null) {
                writeConnections.put(f, fc);
            }
            return fc;
        } catch (SecurityException se) {
            FileBrowser.alerts.show("Permissions Error", se.getMessage());
        } catch (Exception e) {
            FileBrowser.alerts.show("Error", e.getMessage());
        }
        return null;
    }

    /**
     * Replaces the file. delete and create may each fail, for example when the file is absent or
     * already exists, and those failures are ignored so the output stream is still opened. Returns
     * null on any other failure.
     */
    public static DataOutputStream openOutput(String path) {
        try {
            FileConnection fc = FileUtil.openWriteConnection(path);
            try {
                fc.delete();
            } catch (Exception ignore) {
            }
            try {
                fc.create();
            } catch (Exception ignore) {
            }
            return fc.openDataOutputStream();
        } catch (Exception e) {
            FileBrowser.alerts.show("Error", e.getMessage());
            return null;
        }
    }

    /**
     * Returns true without writing when data is null. Names ending in .jar or .jad are written
     * under the name plus "p" and then renamed back to the base name, after which the cached
     * connection is dropped and closed. The whole data array is written. A null stream from
     * openOutput ends in the catch and returns false.
     */
    public static boolean writeFile(String fname, byte[] data, int offset, int len) {
        boolean res = true;
        String ofn = null;
        if (data == null) {
            return res;
        }
        try {
            if (fname.toLowerCase().endsWith(".jar") || fname.toLowerCase().endsWith(".jad")) {
                ofn = fname.substring(fname.lastIndexOf('/') + 1);
                fname += "p";
            }
            DataOutputStream dos = openOutput(fname);
            dos.write(data, 0, data.length);
            dos.flush();
            dos.close();
            if (ofn != null) {
                FileConnection fc = FileUtil.openWriteConnection(fname);
                fc.rename(ofn);
                // The connection now names the renamed file, so it no longer serves fname.
                writeConnections.remove(fname);
                fc.close();
            }

        } catch (Exception e) {
            FileBrowser.alerts.show("Error", e.getMessage());
            res = false;
            
        }

        return res;
    }
}
