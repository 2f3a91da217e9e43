package javay.microedition.lcdui;

import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet base of FileBrowser. The first startApp() runs initclone() before STARTAPP(); every
 * later one, such as FileBrowser.back() rebuilding the main menu, runs STARTAPP() alone.
 */
public abstract class MIDhack extends MIDlet {

    private boolean initialized;

    public abstract void initclone();

    public abstract void STARTAPP();

    public void startApp() {
        if (!initialized) {
            initialized = true;
            initclone();
        }
        STARTAPP();
    }
}
