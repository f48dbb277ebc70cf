/*
 * Text field whose document accepts only numeric input, whether typed or pasted: digits, minus
 * signs when allowed and, for float fields, one decimal point. The field creates a NumericDocument
 * bound to itself, and that document reads the field's isFloat, canBeNegative and cols settings on
 * every insert. Programmatic setText and setCaretPosition raise the beingSet flag while they run,
 * and isBeingSet reports it.
 */
import java.awt.Insets;
import java.awt.Toolkit;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

public class NumericTextField extends JTextField implements GlobalConstants {
  private boolean beingSet;
  /**
   * Also caps how many digits an integer field accepts; a value of 0 or less removes the cap.
   */
  private int cols;
  private boolean debug = false; // Dynamic debug
  private boolean isFloat = false; // Is double, not integer
  private boolean canBeNegative = false; // Is allowed to have minus sign

  public NumericTextField(String text, int cols, boolean isFloat,
    boolean canBeNegative) {
    super(text, cols);
    this.cols = cols;
    this.isFloat = isFloat;
    this.canBeNegative = canBeNegative;
    beingSet = false;
  }

  public NumericTextField(int cols, boolean isFloat, boolean canBeNegative) {
    super(cols);
    this.cols = cols;
    this.isFloat = isFloat;
    this.canBeNegative = canBeNegative;
    beingSet = false;
  }

  /**
   * These two constructors leave isFloat and canBeNegative false, so the field accepts only
   * digits.
   */
  public NumericTextField(String text, int cols) {
    super(text, cols);
    this.cols = cols;
    beingSet = false;
  }

  public NumericTextField(int cols) {
    super(cols);
    this.cols = cols;
    beingSet = false;
  }

  protected Document createDefaultModel() {
    return new NumericDocument(this);
  }

  /**
   * Double.valueOf throws NumberFormatException on text that isn't a number, such as a lone minus
   * sign.
   */
  public double getDoubleValue() {
    return (Double.valueOf(getText()).doubleValue());
  }

  public double getFloatValue() {
    return (getDoubleValue());
  }

  public Insets getInsets() {
    Insets ins = super.getInsets();
    // Adds 2 pixels of padding on the left only.
    int paddingIndex = 2;
    ins = new Insets(ins.top, ins.left + paddingIndex, ins.bottom, ins.right);
    return (ins);
  }

  /**
   * Returns 0 for text that won't parse as an integer, such as 1.5.
   */
  public int getIntValue() {
    int i = 0;
    try {
      i = Integer.parseInt(getText());
    }
    catch (Exception e) {
      i = 0;
    }
    return (i);
  }

  public boolean isBeingSet() {
    return (beingSet);
  }

  public boolean isFloat() {
    return (isFloat);
  }

  // beingSet marks programmatic changes while they are applied
  public void setCaretPosition(int position) {
    beingSet = true;
    super.setCaretPosition(position);
    beingSet = false;
  }

  public void setText(String text) {
    beingSet = true;
    super.setText(text);
    beingSet = false;
  }

  static class NumericDocument extends PlainDocument {

    private final NumericTextField textField;

    NumericDocument(NumericTextField numericTextField) {
      this.textField = numericTextField;
    }

    /**
     * Every character of the string is checked before the whole string is inserted; one that
     * doesn't pass, or a second decimal point, refuses it with a beep.
     */
    public void insertString(int offs, String str, AttributeSet a)
        throws BadLocationException {
      if (str == null) {
        return;
      }
      char[] text = str.toCharArray();
      for (int i = 0; i < text.length; i++) {
        int digitFlag = 0;
        // When negatives are allowed, a minus is accepted at any position and any number of times,
        // for example 1-2.
        if ((text[i] == '-') && textField.canBeNegative) {
          continue;
        }
        else if (((text[i] == '.') || Character.isDigit(text[i]))
            && textField.isFloat) {
          // A point is refused if the existing text, or the part of the inserted string before it,
          // already has one: with 1.5 present, typing a point beeps, and pasting 1.2.3 beeps at
          // the second point.
          if ((text[i] == '.') && (getText(0, getLength()) + new String(text, 0, i)).indexOf('.') != -1) {
            Toolkit.getDefaultToolkit().beep();
            return;
          }
          // Digits in a float field skip the length check, so cols limits only integer fields.
          continue;
        }
        else if (!Character.isDigit(text[i])) {
          Toolkit.getDefaultToolkit().beep();
          return;
        }
        else { // Is digit
          // Uses the document length before this insert: with cols 3, a field holding 12 accepts
          // one more digit, and one holding 123 beeps.
          if ((textField.cols > 0) && (getLength() > (textField.cols - 1))) {
            Toolkit.getDefaultToolkit().beep();
            return;
          }
        }
      }
      super.insertString(offs, str, a);
    }

  }

}
