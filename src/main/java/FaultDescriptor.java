/**
 * Holds a fault's code, subcode and reason. Any of them missing from the XML reads "Unknown".
 */
public class FaultDescriptor
extends
 AbstractDescriptor
{

  public String code;
  public String reason;
  public String subcode;

  FaultDescriptor(String data)
  {
    // Resets the fields before parsing so elements absent from data read "Unknown".
    nuke();
    parseXml(data);
  }

  FaultDescriptor()
  {
    super();
    nuke();
  }

  @Override
  public synchronized Object clone()
  {
    FaultDescriptor newDescriptor = new FaultDescriptor();
    newDescriptor.code = code;
    newDescriptor.subcode = subcode;
    newDescriptor.reason = reason;
    return newDescriptor;
  }

  public void nuke()
  {
    code = "Unknown";
    subcode = "Unknown";
    reason = "Unknown";
  }

  /**
   * Reads Code/Value, Code/Subcode (or its nested Value) and Reason/Text, parsing each nested
   * element value separately.
   * Other elements are ignored. If an element repeats, the last one wins.
   */
  public synchronized void parseXml(String data)
  {
    XmlData xmlData = new XmlData(data);
    while(xmlData.getNextElement())
    {
      if(xmlData.element.equals("Code"))
      {
        XmlData codeXmlData = new XmlData(xmlData.elementValue);
        while(codeXmlData.getNextElement())
        {
          if(codeXmlData.element.equals("Value"))
          {
            code = codeXmlData.elementValue;
          }
          else if(codeXmlData.element.equals("Subcode"))
          {
            subcode = codeXmlData.elementValue;
            // A Subcode may carry its own nested Value, which is unwrapped as Code's is.
            XmlData subcodeXmlData = new XmlData(subcode);
            if(subcodeXmlData.getNextElement() && subcodeXmlData.element.equals("Value"))
              subcode = subcodeXmlData.elementValue;
          }
        }
      }
      else if(xmlData.element.equals("Reason"))
      {
        XmlData reasonXmlData = new XmlData(xmlData.elementValue);
        while(reasonXmlData.getNextElement())
        {
          if(reasonXmlData.element.equals("Text"))
          {
            reason = reasonXmlData.elementValue;
          }
        }
      }
    }
  }

}
