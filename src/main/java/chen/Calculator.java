/*
 * Evaluates the arithmetic formula typed into a form field and shows the result in a second field
 * each time the formula changes. A settings form chooses whether sin, cos and tan take their input
 * in degrees or radians. evaluate scans the formula bytes once, pushing numbers onto valueStack
 * and operator codes onto operatorStack, and precedence decides for each new symbol whether to
 * push it, reduce binary operators first, or pop a matching opener. applyFunction and
 * applyFunctionDegrees handle that last case and differ only in converting the angle. Both stacks
 * are rebuilt by every evaluate call and read afterwards by itemStateChanged to detect errors.
 */
package chen;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.TextField;

public final class Calculator implements CommandListener, ItemStateListener {

    /**
     * Function codes sit below every printable symbol on operatorStack, so precedence can tell
     * them apart from operators with a single comparison against SQRT.
     */
    private static final int SIN = 1;
    private static final int COS = 2;
    private static final int TAN = 3;
    private static final int SQRT = 4;
    /**
     * Marks the end of input: it is appended after the formula and pushed first onto
     * operatorStack, so meeting it again drains all pending operators.
     */
    private static final int EOF_TOKEN = '#';

    /**
     * Results of precedence: HIGHER pushes the incoming symbol, LOWER reduces the stack top first,
     * and EQUAL pops a matching pair such as '(' with ')' or '#' with '#'.
     */
    private static final int HIGHER = 1;
    private static final int EQUAL = 0;
    private static final int LOWER = -1;

    /**
     * Package-visible so FileMenu can hand the form to a FormScreen.
     */
    Form calcForm;
    private Form settingsForm;
    private ChoiceGroup modeGroup;
    private DoubleStack valueStack;
    private DoubleStack operatorStack;

    private Command exitCommand = new Command("Keluar", Command.EXIT, 1);
    private Command setCommand = new Command("Set", Command.BACK, 1);
    private Command startCommand = new Command("Mulai", Command.OK, 1);
    private Command conversionCommand = new Command("Nomor sistem konversi", Command.BACK, 1);

    private TextField formulaField;
    private TextField resultField;
    // true when the "Radian" mode is selected
    private boolean radians = true;

    public Calculator() {
        calcForm = new Form("Perhitungan");
        settingsForm = new Form("Set");
        formulaField = new TextField("Formula:", null, 256,TextField.ANY);
        resultField = new TextField("Hasil:", null, 256,TextField.ANY);
        calcForm.append(formulaField);
        calcForm.append(resultField);
        calcForm.addCommand(setCommand);
        calcForm.addCommand(conversionCommand);
        calcForm.setCommandListener(this);
        calcForm.setItemStateListener(this);
        modeGroup = new ChoiceGroup("Modus", Choice.EXCLUSIVE);
        modeGroup.append("Sudut", null);
        modeGroup.append("Radian", null);
        // Selects "Radian" to match the initial value of radians.
        modeGroup.setSelectedIndex(1, radians);
        settingsForm.append(modeGroup);
        settingsForm.addCommand(startCommand);
        settingsForm.addCommand(exitCommand);
        settingsForm.setCommandListener(this);
    }

    /**
     * Exit returns to the file browser canvas. Mulai reads the mode choice into radians before
     * showing the calculator again, so a mode change takes effect only through that command.
     */
    public final void commandAction(Command c, Displayable s) {
        if (c == exitCommand) {
            FileBrowser.display.setCurrent(FileBrowser.canvas);
        } else if (c == setCommand) {
            FileBrowser.display.setCurrent(settingsForm);
        } else if (c == startCommand) {
            radians = modeGroup.getSelectedIndex() == 1;
            FileBrowser.display.setCurrent(calcForm);
        } else if (c == conversionCommand) {
            FileBrowser.display.setCurrent(new FormScreen(calcForm).screen);
        }
    }
/**
 * The switch is on the operator at the top of the stack, and the second argument is the incoming
 * symbol. Above '+' or '-', an incoming '*', '/', '(' or function code is pushed and anything else
 * forces a reduction, so '8-3-2' computes 8-3 before pushing the second '-'. Above '*' or '/',
 * everything but '(' or a function code reduces. Above '(' or a function code, an incoming ')' is
 * the EQUAL match and all else is pushed. '#' matches only '#'.
 */
private static int precedence(double token, int top) {
        switch ((int) token) {
            case '+':
            case '-':
                if (top != '*' && top != '/' && top != '(' && top > SQRT) {
                    return LOWER;
                }
                return HIGHER;
            case ')':
                return LOWER;
            case '*':
            case '/':
                if (top != '(' && top > SQRT) {
                    return LOWER;
                }
                return HIGHER;
            case EOF_TOKEN:
                if (top == EOF_TOKEN) {
                    return EQUAL;
                }
                return HIGHER;
            default:
                if (top == ')') {
                    return EQUAL;
                }
                return HIGHER;
        }
    }

    /**
     * Returns 0.0 for an empty formula. Number bytes are converted in place and pushed, and every
     * other byte is treated as a symbol and resolved through precedence. Once the trailing '#' has
     * drained the operators, the remaining value is the result. Example '2+3*4': '*' is pushed
     * over '+', then '#' reduces 3*4 to 12 and 2+12 to 14.
     */
    private double evaluate() {
        valueStack = new DoubleStack();
        operatorStack = new DoubleStack();
        byte[] formula = formulaField.getString().getBytes();
        int tokenLen, elen = formula.length + 1;
        if (elen <= 1) {
            return 0.0;
        }

        // Copies the formula into an array one byte longer so the '#' sentinel can follow it.
        byte[] expr = new byte[elen];
        for (int i = 0; i < elen - 1; i++) {
            expr[i] = formula[i];
        }
        expr[elen - 1] = EOF_TOKEN;
        operatorStack.push(EOF_TOKEN);
        for (int idx = 0; idx < elen;) {
            if (expr[idx] == ' ') {
                idx++;
                continue;
            }
            int tmp = idx;
            tokenLen = 0;
            // Counts a run of bytes from 0x30 to 0x3B or '.', which the number branch below
            // converts.
            for (; tmp < elen && ((expr[tmp] > 0x2F && expr[tmp] < 0x3C) || expr[tmp] == '.'); tmp++) {
                tokenLen++;
            }

            if (tokenLen == 0) { // It's not a number, it is a token

                // A '(' right after a byte between '0' and 'Y' or after ')' gets '*' pushed before
                // it, so '2(3)' multiplies. '()' is excluded by the check on the next byte. The
                // '*' is pushed directly, without reducing anything already stacked.
                if (idx > 0 && expr[idx] == '(' && (
                        (expr[idx - 1] < 'Z' && expr[idx - 1] > 0x2F) || expr[idx - 1] == ')') &&
                        (expr[idx + 1] != ')')) {
                    operatorStack.push('*'); // implicit multiplication
                }

                // Measures a run of lower-case letters. A name other than sin, cos, tan or sqrt
                // leaves tmp at 0, and a lone symbol uses its own byte value as its code.
                for (tmp = idx; tmp < elen && expr[tmp] > 0x60; tmp++) {
                    tokenLen++;
                }

                tmp = 0;

                if (tokenLen == 0) {
                    tmp = expr[idx];
                } else {
                    if (expr[idx] == 's' && expr[idx + 1] == 'i' && expr[idx + 2] == 'n') {
                        tmp = SIN;
                    }
                    if (expr[idx] == 'c' && expr[idx + 1] == 'o' && expr[idx + 2] == 's') {
                        tmp = COS;
                    }
                    if (expr[idx] == 't' && expr[idx + 1] == 'a' && expr[idx + 2] == 'n') {
                        tmp = TAN;
                    }
                    if (expr[idx] == 's' && expr[idx + 1] == 'q' && expr[idx + 2] == 'r' && expr[idx + 3] == 't') {
                        tmp = SQRT;
                    }
                }

                switch (precedence(operatorStack.peek(), tmp)) {

                    case HIGHER:
                        operatorStack.push(tmp);
                        break;
                    case LOWER:
                        int op;
                        double op1, op2; // op1, op2 are swapped when popped

                        // Reduces one binary operator per pass with the two top values, the later
                        // operand popped first, until the stack top no longer demands a reduction
                        // against the incoming symbol. Any popped code other than + - * / still
                        // consumes two values and leaves 0.0.
                        while (precedence(operatorStack.peek(), tmp) == LOWER) {
                            op1 = valueStack.pop();
                            op2 = valueStack.pop();
                            op = (int) operatorStack.pop();

                            switch (op) {
                                case '+':
                                    valueStack.push(op2 + op1);
                                    break;
                                case '-':
                                    valueStack.push(op2 - op1);
                                    break;
                                case '*':
                                    valueStack.push(op2 * op1);
                                    break;
                                case '/':
                                    valueStack.push(op2 / op1);
                                    break;
                                default:
                                    valueStack.push(0.0);
                                    break;
                            }
                        }
                        // After reducing, a ')' may now face its '(' and '#' may face the initial
                        // '#'; either pair is popped without pushing the incoming symbol. Any
                        // other symbol is pushed.
                        if (precedence(operatorStack.peek(), tmp) == EQUAL) {
                            if (!this.radians) {
                                this.applyFunctionDegrees();
                            } else {
                                this.applyFunction();
                            }
                        } else {
                            operatorStack.push(tmp);
                        }
                        break;
                    // Reached when the incoming symbol matches the top directly, as ')' does right
                    // after '(' or above a function code.
                    case EQUAL:
                        if (!this.radians) {
                            this.applyFunctionDegrees();
                        } else {
                            this.applyFunction();
                        }
                        break;

                } // End of switch
                // For a function name this also skips the byte after it, so in 'sin(2)' the '(' is
                // never stacked. The closing ')' then meets the SIN code itself, which applies it.
                idx += tokenLen + 1;
            } else {
                double number = 0.0;
                double decimalPlaces = 1.0;
                tmp = idx;

                // Computes the place value of the first digit, 10 to the power of (integer digits
                // minus one). For '12.5' this stops at the '.', giving 10, and the second loop
                // adds 1*10, 2*1 and 5*0.1 for 12.5.
                while (expr[tmp + 1] != '.' && tmp < (idx + tokenLen - 1)) {
                    decimalPlaces *= 10;
                    tmp++;
                }

                tmp = idx;

                while (tmp < (idx + tokenLen)) {
                    if (expr[tmp] != '.') {
                        number = (number + (expr[tmp] - 0x30) * decimalPlaces);
                        decimalPlaces /= 10;
                    }
                    tmp++;
                }

                idx += tokenLen;

                valueStack.push(number);
            }


        }



        return valueStack.pop();
    }

    /**
     * Pops one operator. A function code replaces the top value with its result in radians, '('
     * and '#' are dropped, and any other code is popped with nothing else done.
     */
    private void applyFunction() {
        switch ((int) operatorStack.pop()) {
            case SIN:
                valueStack.push(Math.sin(valueStack.pop()));
                break;
            case COS:
                valueStack.push(Math.cos(valueStack.pop()));
                break;
            case TAN:
                valueStack.push(Math.tan(valueStack.pop()));
                break;
            case SQRT:
                valueStack.push(Math.sqrt(valueStack.pop()));
                break;
            case EOF_TOKEN:
            case '(':
                break;
        }

    }

    /**
     * Same as applyFunction except that sin, cos and tan first convert the top value from degrees;
     * sqrt is unchanged.
     */
    private void applyFunctionDegrees() {
        switch ((int) operatorStack.pop()) {
            case SIN:
                valueStack.push(Math.sin(Math.toRadians(valueStack.pop())));
                break;
            case COS:
                valueStack.push(Math.cos(Math.toRadians(valueStack.pop())));
                break;
            case TAN:
                valueStack.push(Math.tan(Math.toRadians(valueStack.pop())));
                break;
            case SQRT:
                valueStack.push(Math.sqrt(valueStack.pop()));
                break;
            case EOF_TOKEN:
            case '(':
                break;
        }

    }

    /**
     * Re-evaluates on every edit of the formula field. The numeric text is written first and then
     * replaced by "error" when either stack reports itself invalid after evaluation, so
     * DoubleStack's isValid decides what counts as malformed input.
     */
    public final void itemStateChanged(Item item) {
        if (item == this.formulaField) {
            resultField.setString(evaluate() + "");
            if (!valueStack.isValid() || !operatorStack.isValid()) {
                resultField.setString("error");
            }
        }
    }
}
