/*
 * Base class for UI tests that boots the midlet once per test class in a headless emulator and
 * drives it through the shared canvas's keyPressed and the command listeners of forms. It polls
 * static fields of FileBrowser and BrowserCanvas until the app settles. startMidlet points
 * user.home at a temporary directory so that the emulator's root c/ lives there, and file() writes
 * fixtures under it. After each test, backToTheMainMenu presses back until the main menu returns,
 * so every test starts there.
 */
package chen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import org.junit.After;
import org.junit.BeforeClass;
import org.microemu.app.Headless;

/**
 * Starts FileBrowser once in MicroEmulator, in this JVM, with the file root c/ in a temporary
 * home, and works it the way a user does: keys on the canvas and commands on the forms.
 */
public abstract class MidletTest {

    /**
     * Raw key codes passed straight to keyPressed: UP is -1, DOWN is -2 and FIRE is -5. MENU and
     * BACK reuse the canvas's own constants.
     */
    static final int UP = -1, DOWN = -2, FIRE = -5, MENU = BrowserCanvas.MENU, BACK = BrowserCanvas.BACK;
    /**
     * The c/ folder on the host disk, set once per class and shared by the fixtures and tests.
     */
    static File root;

    @BeforeClass
    public static void startMidlet() throws Exception {
        File home = Files.createTempDirectory("filebrowser").toFile();
        // The folder is made and user.home is set before Headless.main runs, so the emulator takes
        // its file system from this home and sees c/.
        root = new File(home, ".microemulator/filesystem/c");
        root.mkdirs();
        System.setProperty("user.home", home.getPath());
        // The emulator runs in this JVM with record stores kept in memory, so stores do not
        // outlive the run.
        Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory",
            "--impl", "org.microemu.cldc.file.FileSystem", "chen.FileBrowser"});
        // Start counts as done only when all three hold: the app is ready, the current list is the
        // main browser, and the canvas is on screen.
        waitFor("the main menu", () -> FileBrowser.ready && BrowserCanvas.current == FileBrowser.browser
                && FileBrowser.display.getCurrent() == FileBrowser.canvas);
    }

    @After
    public void backToTheMainMenu() throws Exception {
        // If startup never set the browser, there is no menu to return to.
        if (FileBrowser.browser == null) {
            return;
        }
        // A text box or form left on screen is replaced by the canvas, so the BACK presses reach
        // the list.
        FileBrowser.display.setCurrent(FileBrowser.canvas);
        // Presses back once per pass and fails on the 21st check, so a screen that back never
        // leaves cannot loop forever.
        for (int i = 0; BrowserCanvas.current != FileBrowser.browser || !"Menu Utama".equals(FileBrowser.browser.path); i++) {
            assertTrue("back leads to the main menu", i < 20);
            press(BACK);
            waitFor("back", () -> FileBrowser.ready);
        }
    }

    interface Condition {
        boolean holds() throws Exception;
    }

    /**
     * Polls every 10 ms for up to 10000 ms and fails naming what was awaited. An exception thrown
     * by the condition ends the wait at once.
     */
    static void waitFor(String what, Condition condition) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; !condition.holds(); Thread.sleep(10)) {
            if (System.currentTimeMillis() > end) {
                fail("waited in vain for " + what);
            }
        }
    }

    /**
     * Calls keyPressed directly on the test thread; no key release is sent.
     */
    static void press(int... keys) {
        for (int key : keys) {
            FileBrowser.canvas.keyPressed(key);
        }
    }

    /** Moves the cursor of the list on screen to the row named name. */
    static void moveTo(String name) {
        // selected is 1-based, because names[selected - 1] is the row under the cursor. The loop
        // goes UP to row 1, then DOWN at most count times. For File,rms,Keluar and "rms", one DOWN
        // reaches selected 2, and names[1] is rms.
        FileBrowser2 list = BrowserCanvas.current;
        while (list.selected > 1) {
            press(UP);
        }
        for (int i = 0; i < list.count && !name.equals(list.names[list.selected - 1]); i++) {
            press(DOWN);
        }
        assertEquals(name, list.names[list.selected - 1]);
    }

    /** Chooses the row named name with fire and waits for the list's worker to end. */
    static void choose(String name) throws Exception {
        // The wait on ready comes after FIRE because the choice completes off the test thread.
        moveTo(name);
        press(FIRE);
        waitFor("the choice of " + name, () -> FileBrowser.ready);
    }

    static void waitForList(String path) throws Exception {
        // Both ready and the path must hold, so a half-built list with the right path is not
        // taken.
        waitFor("the list " + path, () -> FileBrowser.ready && BrowserCanvas.current != null
                && path.equals(BrowserCanvas.current.path));
    }

    /**
     * Joins names[0] to names[count - 1] with commas and no trailing comma. An empty list gives
     * "", and empty names show as empty fields.
     */
    static String rows() {
        FileBrowser2 list = BrowserCanvas.current;
        StringBuffer rows = new StringBuffer();
        for (int i = 0; i < list.count; i++) {
            rows.append(i == 0 ? "" : ",").append(list.names[i]);
        }
        return rows.toString();
    }

    static Displayable waitForScreen(String title) throws Exception {
        // Matches the title of whatever Displayable is current, canvas or form.
        waitFor("the screen " + title, () -> FileBrowser.display.getCurrent() != null
                && title.equals(FileBrowser.display.getCurrent().getTitle()));
        return FileBrowser.display.getCurrent();
    }

    /** Runs the command labelled label of the screen shown, as its soft key does. */
    static void command(String label) throws Exception {
        Displayable shown = FileBrowser.display.getCurrent();
        // getCommands and getCommandListener are not public on Displayable, so they are reached by
        // reflection. The first command whose label matches gets commandAction on this thread.
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        Method listener = Displayable.class.getDeclaredMethod("getCommandListener");
        commands.setAccessible(true);
        listener.setAccessible(true);
        for (Object c : (Vector) commands.invoke(shown)) {
            if (((Command) c).getLabel().equals(label)) {
                ((CommandListener) listener.invoke(shown)).commandAction((Command) c, shown);
                return;
            }
        }
        fail("no command " + label + " on " + shown.getTitle());
    }

    static File file(String name, String content) throws IOException {
        // Missing parent folders are made, and an existing file is overwritten with the UTF-8
        // bytes.
        File file = new File(root, name);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(content.getBytes("UTF-8"));
        out.close();
        return file;
    }

    /** From the main menu, File, then the root c/, then the folders named, each ending in '/'. */
    static void openFolder(String... folders) throws Exception {
        // Starts from the main menu. The path grows by each folder, so "rms/" leads to waiting for
        // the list "c/rms/".
        choose("File");
        waitForList("Akar");
        choose("c/");
        waitForList("c/");
        String path = "c/";
        for (String folder : folders) {
            choose(folder);
            waitForList(path += folder);
        }
    }
}
