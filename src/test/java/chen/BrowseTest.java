package chen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BrowseTest extends MidletTest {

    @Test
    public void browsesFoldersAndGoesBackToTheMainMenu() throws Exception {
        new java.io.File(root, "b/deep").mkdirs();
        new java.io.File(root, "a").mkdirs();
        file("z.txt", "z");
        file("m.png", "not really a picture");
        file("k.jar", "");

        choose("File");
        waitForList("Akar");
        assertEquals("c/", rows());
        choose("c/");
        waitForList("c/");
        // Dalam comes first, then folders, then files, each group by name.
        assertEquals("Dalam,a/,b/,k.jar,m.png,z.txt", rows());
        FileBrowser2 list = BrowserCanvas.current;
        // Rows 1, 3, 4 and 5 are a/, k.jar, m.png and z.txt.
        assertEquals("icons of folder, jar, png, txt", "5,8,3,7",
                list.types[1] + "," + list.types[3] + "," + list.types[4] + "," + list.types[5]);

        // A folder that went away after it was listed does not open; the list stays as it was.
        new java.io.File(root, "a").delete();
        choose("a/");
        assertEquals("c/", list.path);
        assertEquals("Dalam,a/,b/,k.jar,m.png,z.txt", rows());

        choose("b/");
        waitForList("c/b/");
        assertEquals("Dalam,deep/", rows());
        choose("Dalam");
        waitForList("c/");
        assertEquals("Dalam,a/,b/,k.jar,m.png,z.txt", rows());

        // A picture opens in the viewer; back comes to the list again.
        choose("m.png");
        // The viewer's title is the file's full URL.
        waitForList("file:///c/m.png");
        assertEquals("not really a picture", rows());
        press(BACK);
        // Back from the viewer returns to the very same browser list.
        assertTrue(BrowserCanvas.current == FileBrowser.browser);

        // The menu opens over the list and back closes it.
        press(MENU);
        assertNotNull(FileBrowser.canvas.menu);
        press(BACK);
        assertNull(FileBrowser.canvas.menu);

        // Back goes up from the c/ list to Akar, then from Akar to the main menu.
        press(BACK);
        waitForList("Akar");
        press(BACK);
        waitForList("Menu Utama");
        assertEquals("File,rms,Keluar", rows());
    }
}
