import java.awt.Insets;
import java.awt.Toolkit;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

//***********************************************************
//  Class:   IntegerTextField
//  Description:
//     This extension of JtextField implements a field that
//   is capable of getting an integer value and putting one
//   too.
//***********************************************************
public class IntegerTextField extends JTextField implements GlobalConstants {
      private boolean canBeNegative;
      private int cols;
      private int min;
      private int max;

      public IntegerTextField(int cols, int min, int max) {
         super(cols);
         canBeNegative = false;
         this.cols = cols;
         this.min = min;
         this.max = max;
      }

      /**
       * Leaves min and max at 0, so only "0" passes the range check.
       */
      public IntegerTextField(int cols) {
         super(cols);
         canBeNegative = false;
         this.cols = cols;
      }

      protected Document createDefaultModel() {
         return new IntegerDocument(this, this);
      }

      public Insets getInsets() {
         Insets ins = super.getInsets();
         // Adds 2 pixels of padding on the left.
         return new Insets(ins.top, ins.left + 2, ins.bottom, ins.right);
      }

      public int getIntValue() {
         int n = 0;
         try {
            n = Integer.parseInt(getText());
         } catch (Exception ex) {
            // Empty or unparsable text reads as 0.
            return 0;
         }
         return n;
      }

      protected boolean withinRange(int val) {
         // Both ends are inclusive.
         if (val <= max && val >= min)
            return true;
         else
            return false;
      }
      //*******************************************************************
      //  Class:     IntegerDocument
      //
      //  Description:
      //    Integer document handles checking of integer in real time.
      //  An insertion is only accepted if the resulting text is an
      //  integer within range; otherwise it beeps.
      //
      //*******************************************************************
      static class IntegerDocument extends PlainDocument {
         private final IntegerTextField textField;
         IntegerTextField intTextField;

         public IntegerDocument(IntegerTextField textField, IntegerTextField intTextField) {
            this.textField = textField;
            // Only intTextField is used for the range check; textField is kept but never read.
            this.intTextField = intTextField;
         }

         public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
            if (str == null) {
               return;
            }
            String oldString = getText(0, getLength());
            // Checks the text as it would be after insertion, e.g. "12" plus "3" at offset 1 gives
            // "132".
            String newString = oldString.substring(0, offs) + str + oldString.substring(offs);
            try {
               // Rejects a lone "-", letters and values beyond int range; a leading "-" is
               // accepted when the result parses and is in range.
               int integer = Integer.parseInt(newString);
               // A value below min with fewer digits than max is kept while it is typed, since
               // more digits can still bring it into range.
               if (intTextField.withinRange(integer) || (integer >= 0 && integer < intTextField.min
                     && newString.length() < Integer.toString(intTextField.max).length())) {
                  super.insertString(offs, str, a);
                  // Stops a leading zero from staying, e.g. typing 5 after "0" gives "5" rather
                  // than "05".
                  if (oldString.equals("0")) {
                     // Drop the former lone "0", which sits after the inserted text when inserting at the start
                     super.remove(offs == 0 ? str.length() : 0, 1);
                  }
               } else {
                  Toolkit.getDefaultToolkit().beep();
               }
            } catch (NumberFormatException e1) {
               Toolkit.getDefaultToolkit().beep();
            }
         }
      }
   }
