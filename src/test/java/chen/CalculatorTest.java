/*
 * Drives the calculator and the number conversion form by setting a field's text and reading the
 * answer field, updating them the way an edit by the user would.
 */
package chen;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

public class CalculatorTest extends MidletTest {

    /** Types text into the first field of the form shown and answers the form's field at answer. */
    static String type(String text, int answer) {
        Form form = (Form) FileBrowser.display.getCurrent();
        TextField field = (TextField) form.get(0);
        field.setString(text);
        // Fires the form's item listener as a user's edit does; setString alone does not.
        field.notifyStateChanged();
        return ((TextField) form.get(answer)).getString();
    }

    @Test
    public void evaluatesAsTypedInDegreesOrRadians() throws Exception {
        press(MENU, '7');
        waitForScreen("Perhitungan");
        assertEquals("14.0", type("2+3*4", 1));
        assertEquals("5.0", type("2 + 3", 1));
        // A number right before a bracket multiplies.
        assertEquals("8.0", type("2(3+1)", 1));
        assertEquals("4.0", type("sqrt(16)", 1));
        assertEquals("error", type("1+", 1));
        // Before the settings change, sin takes radians.
        assertEquals(Math.sin(30), Double.parseDouble(type("sin(30)", 1)), 1e-9);

        // Choosing the first option in the settings switches sin to degrees, so sin(30) then gives
        // 0.5.
        command("Set");
        Form settings = (Form) waitForScreen("Set");
        ((ChoiceGroup) settings.get(0)).setSelectedIndex(0, true);
        command("Mulai");
        waitForScreen("Perhitungan");
        assertEquals(0.5, Double.parseDouble(type("sin(30)", 1)), 1e-9);
    }

    @Test
    public void convertsADecimalNumberAndGoesBack() throws Exception {
        press(MENU, '7');
        waitForScreen("Perhitungan");
        command("Nomor sistem konversi");
        waitForScreen("Nomor sistem konversi");
        // Field 1 is binary, 2 octal and 3 hexadecimal.
        assertEquals("1010", type("10", 1));
        assertEquals("12", type("10", 2));
        assertEquals("a", type("10", 3));
        assertEquals("error", type("1x", 1));
        command("Kembali");
        waitForScreen("Perhitungan");
    }
}
