public class EventDescriptor extends AbstractDescriptor {
  public int Event;
  public String EventDate;
  public String EventTime;
  public String EventType;
  public String EventLevel;
  public String EventMessage;

  /**
   * Pairs of entries; the odd-indexed entry of each pair is the name used to look up or parse a
   * field, so field indicator n uses entry n * 2 + 1.
   */
  private String fieldNameLookUp[] = {
    "EventDate", "EventDate",
    "EventTime", "EventTime",
    "EventType", "EventType",
    "EventLevel", "EventLevel",
    "EventMessage", "EventMessage",
    "Event", "Event",
  };
  public static final String fieldNames[] = {
    "EventDate",
    "EventTime",
    "EventType",
    "EventLevel",
    "EventMessage"};

  /**
   * Sample text per column, presumably used to size the display columns.
   */
  public static final String maxFieldText[] = {
    "XEventX",
    "XEventX",
    "XEventX",
    "XEventX",
    "XEventMessageXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXxxxxx"};

  /**
   * EventDescriptor Constructor
   *
   * @param data String
   */
  EventDescriptor(String data) {
    nuke();
    parseXml(data);
  }

/**
 * Creates an empty descriptor with the given event number.
 *
 * @param Event int
 */
  EventDescriptor(int Event) {
    nuke();
    this.Event = Event;
  }

/**
 * Creates an empty descriptor.
 */
  EventDescriptor() {
    nuke();
  }

/**
 * Records to be added to new the ListTable have to be cloned from records that are already in
 * the ListTable.  This method returns a copy of this descriptor.
 * @return Object
 */
  public synchronized Object clone() {
    EventDescriptor newDescriptor = new EventDescriptor();
    newDescriptor.Event = this.Event;
    newDescriptor.EventDate = this.EventDate;
    newDescriptor.EventTime = this.EventTime;
    newDescriptor.EventType = this.EventType;
    newDescriptor.EventLevel = this.EventLevel;
    newDescriptor.EventMessage = this.EventMessage;
    return newDescriptor;
  }

  public int compare(EventDescriptor compareEvent, SortDescriptor sortDescriptor){
    // Sort field 1 reads entry 3, "EventTime".
    long result = compareFields(fieldNameLookUp[sortDescriptor.field * 2 + 1], compareEvent);

    // ASCENDING reverses the order of compareFields.
    if(sortDescriptor.direction == SortDescriptor.ASCENDING){
      if(result >= 1){
        return -1;
      }
      if(result == 0){
        return 0;
      }
      return 1;
    }

    if(result >= 1){
      return 1;
    }
    if(result == 0){
      return 0;
    }
    return -1;
  }

  public String getFieldName(int fieldIndicator) {
    return fieldNames[fieldIndicator];
  }

  public String getFieldValue(int fieldIndicator) {
    String value = "";
    // We don't get field names that we don't have access to
    if(fieldIndicator < fieldNameLookUp.length / 2){
      value = value + getValue(fieldNameLookUp[fieldIndicator * 2 + 1]);
    }
    return value;
  }

  public void nuke() {
    Event = -1;
    EventDate = null;
    EventTime = null;
    EventType = null;
    EventLevel = null;
    // Message defaults to "Unknown" while the other fields are null, so an event without a message
    // still has displayable text.
    EventMessage = "Unknown";
  }

/**
 * Parses an xml string into a descriptor
 * @param String data Xml string
 */
  public synchronized void parseXml(String data) {
    XmlData xmlData = new XmlData(data);

    while (xmlData.getNextElement()) {
      if(parseElement(fieldNameLookUp, xmlData.element, xmlData.elementValue)){
        continue;
      }
    }
  }

}
