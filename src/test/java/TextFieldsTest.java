/*
 * Checks what each kind of text field keeps after a series of inserts, each made at the end of the
 * field's document as typing would.
 */
import static org.junit.Assert.*;

import javax.swing.text.Document;

import org.junit.Test;

/**
 * The typing rules of the program's text fields: length, integer range and numeric text.
 */
public class TextFieldsTest
{
    static String typed(javax.swing.JTextField field, String... inserts) throws Exception
    {
        Document document = field.getDocument();
        // Each string goes in as one insertString call, so when a field refuses part of an insert,
        // as with "x2", it drops all of it.
        for (String insert : inserts)
            document.insertString(document.getLength(), insert, null);
        return field.getText();
    }

    @Test
    public void aLengthFieldKeepsItsFirstTextAndLimitsWhatIsTyped() throws Exception
    {
        // The field stops at four characters, so "d" goes in after "abc" and "e" is refused.
        assertEquals("abcd", typed(new LengthTextField("abc", 10, 4), "d", "e"));
        assertEquals("abcde", typed(new LengthTextField("abc"), "de"));
    }

    @Test
    public void anIntegerFieldTakesTheFirstDigitOfAValueInRange() throws Exception
    {
        assertEquals("42", typed(new IntegerTextField(2, 10, 99), "4", "2"));
        assertEquals("", typed(new IntegerTextField(2, 10, 99), "x"));
    }

    @Test
    public void aNumericFieldRefusesMixedTextAndASecondPoint() throws Exception
    {
        assertEquals("", typed(new NumericTextField(5, false, false), "a1"));
        assertEquals("1.5", typed(new NumericTextField(5, true, false), "1.5", ".", "x2"));
    }
}
