/*
 * Checks that startup shows the main menu with exactly its three rows.
 */
package chen;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest extends MidletTest {

    @Test
    public void startShowsTheMainMenu() {
        assertEquals("Menu Utama", FileBrowser.browser.path);
        assertEquals("File,rms,Keluar", rows());
    }
}
