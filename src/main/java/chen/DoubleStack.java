package chen;

import java.util.Stack;

/**
 * A stack of doubles for the calculator. Popping or peeking an empty stack answers 0 and marks
 * the stack invalid from then on, which is how a broken formula is told.
 */
public class DoubleStack {

    private Stack values = new Stack();
    private boolean valid = true;

    public void push(double value) {
        // Stack holds objects, so each value is boxed.
        values.push(new Double(value));
    }

    public double pop() {
        double value = peek();
        // peek has already marked an empty stack invalid. This check only keeps Stack.pop from
        // throwing.
        if (!values.empty()) {
            values.pop();
        }
        return value;
    }

    public double peek() {
        if (values.empty()) {
            valid = false;
            return 0;
        }
        return ((Double) values.peek()).doubleValue();
    }

    public boolean isValid() {
        return valid;
    }
}
