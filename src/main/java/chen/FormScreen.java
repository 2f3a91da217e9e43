/*
 * Builds a form with a decimal field and three result fields, and on every edit parses the decimal
 * field and fills in binary, octal and hexadecimal. The constructor shows parent; screen is shown
 * by whoever holds it, and its one command returns to parent.
 */
package chen;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.TextField;

/**
 * Shows parent, and holds screen: the number system conversion, a decimal number shown in binary,
 * octal and hexadecimal as it is typed, with "Kembali" back to parent.
 */
public class FormScreen implements CommandListener, ItemStateListener {

    Form screen;
    private Form parent;
    private TextField decimalField = new TextField("Desimal:", null, 32, TextField.ANY);
    private TextField binaryField = new TextField("Biner:", null, 64, TextField.ANY);
    private TextField octalField = new TextField("Oktal:", null, 32, TextField.ANY);
    private TextField hexField = new TextField("Heksadesimal:", null, 32, TextField.ANY);

    public FormScreen(Form parent) {
        this.parent = parent;
        screen = new Form("Nomor sistem konversi");
        screen.append(decimalField);
        screen.append(binaryField);
        screen.append(octalField);
        screen.append(hexField);
        screen.addCommand(new Command("Kembali", Command.BACK, 1));
        screen.setCommandListener(this);
        screen.setItemStateListener(this);
        FileBrowser.display.setCurrent(parent);
    }

    public void commandAction(Command c, Displayable d) {
        FileBrowser.display.setCurrent(parent);
    }

    /**
     * Runs on an edit to any field but always reads the decimal field: "10" gives 1010, 12 and a;
     * "-10" gives -1010, -12 and -a.
     */
    public void itemStateChanged(Item item) {
        try {
            long number = Long.parseLong(decimalField.getString().trim());
            binaryField.setString(Long.toString(number, 2));
            octalField.setString(Long.toString(number, 8));
            hexField.setString(Long.toString(number, 16));
        } catch (NumberFormatException ex) {
            binaryField.setString("error");
            octalField.setString("error");
            hexField.setString("error");
        }
    }
}
