import java.io.FileInputStream;

/**
 * Handles xml data
 * The fullElement variable holds the full xml element name - ex. ns1:name
 * the element variable holds the xml element type - ex. name
 * the elementValue variable holds the value of the element (if it has one) - ex. <ns1:name>parallel</ns1:name>
 * the elementStream holds the entire stream of the xml - elements are removed from it as they are read
 * Example xml
 * <ns1:attribute1>string</ns1:attribute1>
 * <ns1:attribute2>
 * <ns1:attribute3>string</ns1:attribute3>
 * <ns1:attribute4>value</ns1:attribute4>
 * </ns1:attribute2>
 */
public class XmlData {

    FileInputStream inputStream;
    String elementStream;
    String fullElement;
    String element;
    String elementValue;

    /**
     * Sets the xml stream for the element to read
     *
     * @param elementXMLStream A newly created XmlData object requires a stream of xml to operate on
     */
    public XmlData(String elementXMLStream) {
        elementStream = elementXMLStream;
        element = "";
    }

    public XmlData() {
        elementStream = "";
        element = "";
        elementValue = "";
    }

    /**
     * Grabs the next element in the elementStream.
     * Element indicates the xml element - ex. job (<ns1:job>)
     * Element value indicates the value (if there is one) of the element - ex. parallel (<ns1:type>parallel</ns1:type>)
     *
     * @return false if unable to obtain the next element (usually at the end of the input stream)
     */
    public boolean getNextElement() {
//parse the element string from xml elements (example: <ns1:job>)
        int startingOfElementIndex = elementStream.indexOf("<");
        if (startingOfElementIndex == -1) {
            return false;
        }
        int endOfElementIndex = elementStream.indexOf(">", startingOfElementIndex);
        if (endOfElementIndex == -1) {
            return false;
        }
        // The tag text between the angle brackets is taken whole, so attributes or a self-closing
        // slash become part of the name searched for in the end tag.
        fullElement = elementStream.substring(startingOfElementIndex + 1, endOfElementIndex);

        String endTag = "</" + fullElement + ">";
        // The closing tag is searched from the opening tag onward, so a nested element with the
        // same name ends the value at the inner closing tag.
        int endOfValueIndex = elementStream.indexOf(endTag, endOfElementIndex);
        if (endOfValueIndex == -1) {
            return false;
        }
        elementValue = elementStream.substring(endOfElementIndex + 1, endOfValueIndex);
//remove the namespace portion of the element
        int index = fullElement.indexOf(":");
        // Elements without a namespace prefix halt parsing, and the stream is left unchanged.
        if (index == -1) {
            return false;
        }
        element = fullElement.substring(index + 1, fullElement.length());
        // Only a fully read element is consumed; on every false return the stream is left as it
        // was.
        elementStream = elementStream.substring(endOfValueIndex + endTag.length(), elementStream.length());
        return true;
    }

    /**
     * Calling this method will look for other xml elements within the current elements value tag
     */
    public void nest() {
        // After this call the stream holds only the last value read, so any siblings still waiting
        // in the outer stream are lost.
        elementStream = elementValue;
    }
}
