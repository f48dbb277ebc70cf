import java.awt.Toolkit;

import javax.swing.JTextField;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

/***************************************************************************
*
* Lets you specify the length of the data.
*
***************************************************************************/

public class LengthTextField extends JTextField implements GlobalConstants
{
    private boolean debug = false;
    private int maxLen;

    /**
     * maxLen limits the total length of the text; 0, as the constructor that takes only text
     * leaves it and as it is while the superclass inserts the initial text, sets no limit.
     */
    public LengthTextField(String text, int columns, int aMaxLen)
    {
      super(text, columns);
        maxLen = aMaxLen;
    }

    public LengthTextField(String text, int aMaxLen)
    {
      super(text);
        maxLen = aMaxLen;
    }

    public LengthTextField(int columns, int aMaxLen)
    {
      super(columns);
        maxLen = aMaxLen;
    }

    public LengthTextField(int aMaxLen)
    {
      super();
        maxLen = aMaxLen;
    }

    public LengthTextField(String text)
    {
      super(text);
    }

    protected Document createDefaultModel()
    {
        return new LengthTextFieldDocument(this);
    }

// Report the maximum length supported.
    public int maxLen() {return maxLen;}


    // Document that rejects insertions beyond the field's maximum length.
    static class LengthTextFieldDocument extends PlainDocument
    {
        private final LengthTextField textField;

        LengthTextFieldDocument(LengthTextField textField)
        {
            this.textField = textField;
        }

        /**
         * Rejects the whole insertion and beeps if it would exceed maxLen; a paste is never cut
         * down to fit.
         */
        public void insertString(int offset, String str, AttributeSet a) throws BadLocationException
        {
            if (str == null)
                return;

            if (textField.maxLen > 0 && getLength() + str.length() > textField.maxLen)
            {
                Toolkit.getDefaultToolkit().beep();
                return;
            }

            // Every accepted insertion or removal fires an action event, so listeners react to
            // each edit, not only to Enter.
            super.insertString(offset, str, a);
// Report changes in the text.
            textField.postActionEvent();
        }


        public void removeUpdate(AbstractDocument.DefaultDocumentEvent chng)
        {
            super.removeUpdate(chng);
// Report changes in the text.
            textField.postActionEvent();
        }

    }
}
