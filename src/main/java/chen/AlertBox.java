package chen;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

/** A message shown over whatever is on the display, which comes back when it is dismissed. */
public class AlertBox extends Alert {

    public AlertBox(String title, String text) {
        super(title, text, null, null);
    }

    public void show(String title, String text) {
        show(title, text, 0);
    }

    /** Shows the message for the given seconds; 0 takes the phone's own time. */
    public void show(String title, String text, int seconds) {
        setTitle(title);
        setString(text);
        setTimeout(seconds > 0 ? seconds * 1000 : getDefaultTimeout());
        Display display = FileBrowser.display;
        Displayable shown = display.getCurrent();
        // An alert already showing only takes the new text, since setCurrent refuses an Alert as
        // the screen to return to. With nothing shown, dismissing returns to the canvas.
        if (shown != this) {
            display.setCurrent(this, shown == null ? FileBrowser.canvas : shown);
        }
    }
}
