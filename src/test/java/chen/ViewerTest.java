/*
 * Opens a text file as a list of lines, saves an edit back to disk, discards a second edit, and
 * opens a file that was deleted after listing.
 */
package chen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import javax.microedition.lcdui.TextBox;

import org.junit.Test;

public class ViewerTest extends MidletTest {

    @Test
    public void opensATextFileEditsItAndSavesItToTheFile() throws Exception {
        // Both "\r\n" and "\n" end a row, and the trailing newline leaves an empty last row, hence
        // "first,second,".
        File text = file("view/notes.txt", "first\r\nsecond\n");
        file("view/gone.txt", "soon deleted");
        openFolder("view/");
        choose("notes.txt");
        waitForList("file:///c/view/notes.txt");
        assertEquals("first,second,", rows());

        press(FIRE);
        TextBox editor = (TextBox) waitForScreen("file:///c/view/notes.txt");
        editor.setString("edited\nthird");
        command("Simpan");
        assertEquals("edited\nthird", new String(Files.readAllBytes(text.toPath()), "UTF-8"));
        assertEquals("edited,third", rows());

        press(FIRE);
        waitForScreen("file:///c/view/notes.txt");
        ((TextBox) FileBrowser.display.getCurrent()).setString("dropped");
        // "Kembali" leaves the text box without saving, so the rows and the file keep the first
        // edit.
        command("Kembali");
        assertEquals("edited,third", rows());
        assertEquals("edited\nthird", new String(Files.readAllBytes(text.toPath()), "UTF-8"));

        // A file that went away after it was listed opens empty.
        press(BACK);
        assertTrue(BrowserCanvas.current == FileBrowser.browser);
        // The file is deleted after the folder was listed, so choosing it shows an empty list
        // instead of failing.
        new File(root, "view/gone.txt").delete();
        choose("gone.txt");
        waitForList("file:///c/view/gone.txt");
        assertEquals("", rows());
    }
}
