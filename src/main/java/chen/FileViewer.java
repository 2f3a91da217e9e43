/*
 * Turns bytes into rows, one per text line, and lets fire open the whole text in a TextBox. Saving
 * encodes the edited text, writes it to the parent store's record or to the file at path, and
 * reloads the rows from what was saved. Back makes parent the canvas's current list again; other
 * keys fall through to the canvas for scrolling.
 */
package chen;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * Shows a file's or a record's bytes as text, a line a row. Fire edits the text and "Simpan"
 * saves it back; back returns to the list it came from.
 */
public class FileViewer extends FileBrowser2 implements CommandListener {

    private FileBrowser2 parent;
    private boolean fromRms;
    private String text = "";
    private TextBox editor;
    private Command saveCommand = new Command("Simpan", Command.OK, 1);
    private Command backCommand = new Command("Kembali", Command.BACK, 2);

    public FileViewer(String path, FileBrowser2 parent, boolean fromRms) {
        super(path);
        this.parent = parent;
        this.fromRms = fromRms;
        // No icon column, so the text starts at the left edge.
        gap = 0;
    }

    /** Shows data from offset, all of it when len is 0; null shows an empty view. */
    public void setData(byte[] data, int offset, int len) {
        text = "";
        if (data != null) {
            // offset 2 with len 0 on 10 bytes decodes bytes 2 to 9.
            len = len == 0 ? data.length - offset : len;
            try {
                text = new String(data, offset, len, "UTF-8");
            } catch (Exception ex) {
                // If UTF-8 decoding throws, the platform's default encoding is used.
                text = new String(data, offset, len);
            }
        }
        count = 0;
        int start = 0;
        for (int end; (end = text.indexOf('\n', start)) >= 0; start = end + 1) {
            // A \r before \n is dropped: "a\r\nb" gives rows "a" and "b".
            addItem(text.substring(start, end > start && text.charAt(end - 1) == '\r' ? end - 1 : end), 0);
        }
        // The text after the last newline is always added, so empty data gives one empty row and
        // "x\n" gives "x" and "".
        addItem(text.substring(start), 0);
        top = selected = 1;
    }

    boolean keyPressed(int keyCode, int action) {
        if (action == Canvas.FIRE) {
            // Leaves room for 4096 more characters than the current text.
            editor = new TextBox(path, text, text.length() + 4096, TextField.ANY);
            editor.addCommand(saveCommand);
            editor.addCommand(backCommand);
            editor.setCommandListener(this);
            FileBrowser.display.setCurrent(editor);
        } else if (keyCode == BrowserCanvas.BACK) {
            BrowserCanvas.current = parent;
        } else {
            return false;
        }
        return true;
    }

    public void commandAction(Command c, Displayable d) {
        if (c == saveCommand) {
            byte[] data;
            try {
                data = editor.getString().getBytes("UTF-8");
            } catch (Exception ex) {
                data = editor.getString().getBytes();
            }
            // When fromRms is set, parent must be an RmsListScreen.
            if (fromRms) {
                ((RmsListScreen) parent).writeRecord(data);
            } else {
                FileUtil.writeFile(path, data, 0, data.length);
            }
            // Reloads the rows so the view shows the text as saved.
            setData(data, 0, 0);
        }
        // Both commands return to the canvas.
        FileBrowser.display.setCurrent(FileBrowser.canvas);
    }
}
