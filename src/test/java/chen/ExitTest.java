/*
 * Checks that "Keluar" ends the MIDlet from the main list, and as item 9 from the canvas menu.
 */
package chen;

import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest extends MidletTest {

    static void assertEnded() throws Exception {
        // Ended means microemulator's current MIDlet is no longer a FileBrowser and browser has
        // been cleared.
        waitFor("the MIDlet's end", () -> !(MIDletBridge.getCurrentMIDlet() instanceof FileBrowser));
        assertNull(FileBrowser.browser);
    }

    @Test
    public void keluarInTheMainMenuAndInTheMenuEndsTheMidlet() throws Exception {
        choose("Keluar");
        assertEnded();
        startMidlet();
        press(MENU, '9');
        assertEnded();
    }
}
