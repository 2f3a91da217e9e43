/*
 * Writes a zip archive to a stream, one stored entry per write call, and ends it with finish. Each
 * write sends its local header and bytes straight away, while its central directory record is
 * built up in memory; finish then appends that directory and the end record. written holds the
 * byte offset of the next local header, which the central records and the end record both point
 * back to. The CRC-32 table is built on first use and shared by every writer.
 */
package chen;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Writes a zip archive of stored (uncompressed) entries, as the rms backup packs its stores. Each
 * entry's last dataLength bytes are its data and the bytes before them its extra field.
 */
public class ArchiveWriter {

    /**
     * Filled once with the reflected CRC-32 table (polynomial 0xEDB88320) on the first crc call.
     */
    private static int[] crcTable;
    private DataOutputStream out;
    private ByteArrayOutputStream central = new ByteArrayOutputStream();
    private DataOutputStream centralOut = new DataOutputStream(central);
    private int entries;
    /**
     * Bytes sent to out so far: each entry adds a 30-byte fixed local header plus its name and all
     * of data, extra field included; e.g. name "ab" with 7 bytes of data adds 39.
     */
    private int written;

    public ArchiveWriter(DataOutputStream out) {
        this.out = out;
    }

    /** time and date are the entry's DOS modification time and date. */
    public void write(String name, byte[] data, int time, int date, int dataLength) {
        try {
            byte[] nameBytes = name.getBytes("UTF-8");
            int extraLength = data.length - dataLength;
            // The CRC covers only the data part, not the leading extra bytes: 10 bytes of data
            // with dataLength 6 are summed over bytes 4 to 9.
            int crc = crc(data, extraLength, dataLength);
            int offset = written;
            written += 30 + nameBytes.length + data.length;
            // DataOutputStream.writeInt is big-endian, so this puts out the bytes 50 4B 03 04 in
            // the order zip expects, while the little-endian fields go through the static helpers
            // below.
            out.writeInt(0x504B0304);
            writeHeader(out, time, date, crc, dataLength, nameBytes.length, extraLength);
            out.write(nameBytes);
            out.write(data);

            centralOut.writeInt(0x504B0102);
            writeShort(centralOut, 20);
            // The central record gives 0 as its extra length, so the extra field is kept in the
            // local header only.
            writeHeader(centralOut, time, date, crc, dataLength, nameBytes.length, 0);
            // File comment length, disk number, internal and external attributes, all zero.
            centralOut.write(new byte[10]);
            writeInt(centralOut, offset);
            centralOut.write(nameBytes);
            entries++;
        } catch (IOException ex) {
            // On failure the entry is not counted in entries.
            FileBrowser.alerts.show("Error", ex.getMessage());
        }
    }

    /** Ends the archive with its central directory. */
    public void finish() {
        try {
            out.write(central.toByteArray());
            out.writeInt(0x504B0506);
            // Two zero shorts: this disk and the disk where the central directory starts.
            writeInt(out, 0);
            writeShort(out, entries);
            writeShort(out, entries);
            writeInt(out, central.size());
            // The central directory starts right after the last local entry, so its offset is the
            // bytes written so far.
            writeInt(out, written);
            writeShort(out, 0);
            out.flush();
        } catch (IOException ex) {
            FileBrowser.alerts.show("Error", ex.getMessage());
        }
    }

    /** The fields a local and a central header share, from "version needed" on. */
    private static void writeHeader(DataOutputStream out, int time, int date, int crc, int size,
            int nameLength, int extraLength) throws IOException {
        // Version needed 10, no flags, method 0 (stored); a stored entry has equal compressed and
        // uncompressed sizes, hence size twice.
        writeShort(out, 10);
        writeShort(out, 0);
        writeShort(out, 0);
        writeShort(out, time);
        writeShort(out, date);
        writeInt(out, crc);
        writeInt(out, size);
        writeInt(out, size);
        writeShort(out, nameLength);
        writeShort(out, extraLength);
    }

    private static int crc(byte[] data, int offset, int length) {
        if (crcTable == null) {
            crcTable = new int[256];
            for (int n = 0; n < 256; n++) {
                int c = n;
                for (int k = 0; k < 8; k++) {
                    c = (c & 1) != 0 ? 0xEDB88320 ^ (c >>> 1) : c >>> 1;
                }
                crcTable[n] = c;
            }
        }
        // Starts at all ones and is inverted at the end, as CRC-32 requires; the & 0xFF drops the
        // sign extension of negative bytes.
        int c = 0xFFFFFFFF;
        for (int i = offset; i < offset + length; i++) {
            c = crcTable[(c ^ data[i]) & 0xFF] ^ (c >>> 8);
        }
        return ~c;
    }

    /**
     * Little-endian, low byte first; writeShort(out, x) with two arguments calls this, not
     * DataOutputStream's big-endian writeShort.
     */
    private static void writeShort(DataOutputStream out, int value) throws IOException {
        out.write(value & 0xFF);
        out.write((value >> 8) & 0xFF);
    }

    private static void writeInt(DataOutputStream out, int value) throws IOException {
        writeShort(out, value);
        writeShort(out, value >>> 16);
    }
}
