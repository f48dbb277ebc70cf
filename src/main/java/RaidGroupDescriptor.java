import java.lang.reflect.Field;
import java.util.ArrayList;

/****************************************************************************************
 * Each instance of this class houses information about
 * a specific raid group, as obtained from the database and
 * from individual raid groups themselves.
 ****************************************************************************************/
public class RaidGroupDescriptor extends AbstractDescriptor {

  // -- class fields --
  public static String[] fieldNames = {
    "RAID Group", "Label", "Status", "Configuration", "Member Count",
    "ChunkSize", "Capacity", "Metadata Format", "Rebuild Priority"
  };

  /**
   * Same labels as fieldNames; the index of each entry lines up with a pair in fieldNameLookUp, so
   * sort field N reads the member at fieldNameLookUp[N*2+1].
   */
  public static String[] reducedFieldNames = {
    "RAID Group", "Label", "Status", "Configuration", "Member Count",
    "ChunkSize", "Capacity", "Metadata Format", "Rebuild Priority"
  };

  /**
   * Sample texts in column order; they give the widest string each column is expected to show.
   */
  public static String[] reducedMaxFieldText = {
    "XRAID GroupX", "X1234567890123456", "XReducedX",
    "XMirrored StripedX", "Member Count", "Chunk Size", "Capacity",
    "Metadata Format", "Rebuild Priority"
  };

  // -- instance fields --
  public int raidGroup;              // Unique identifier, -1 unknown
  public String id;                  // Identifier, "Unknown" if not set
  public String label;               // Raid group label
  public String status;              // "Unused" if not set
  public String configuration;       // e.g. Parity RAID
  public String chunkSize;           // # (+ ' KB')
  public String capacity;            // formatted capacity
  public String memberCount;         // number of members
  public int chunkSizeInt;           // chunkSize in KB as integer #
  public long capacityInBlocks;      // capacity in blocks
  public int logicalPathId;          // -1 unknown
  public int logicalTargetId;        // -1 unknown

  /**
   * Holds MemberDescriptor objects only; clone() casts every entry, so anything else makes cloning
   * throw ClassCastException.
   */
  public ArrayList memberArray;      // MemberDescriptor[]

  public String metadataFormat;      // "Unknown", "Old", ...
  public String updateCount;         // "Unknown", "#"
  public String rebuildPriority;     // defaults to "1"

  // -- lookup fields --
  private String[] fieldNameLookUp = {
    "RaidGroup", "raidGroup",
    "Label", "label",
    "Status", "status",
    "Configuration", "configuration",
    "MemberCount", "memberCount",
    "ChunkSize", "chunkSize",
    "Capacity", "capacity",
    "MetadataFormat", "metadataFormat",
    "RebuildPriority", "rebuildPriority",
    "LogicalPathId", "logicalPathId",
    "LogicalTargetId", "logicalTargetId",
    "UpdateCount", "updateCount"
  };

/**
 * Constructor with xml data from dbase; called to
 * set up raidGroup descriptor in database set
 */
  RaidGroupDescriptor(String xmlData) {

    // Defaults must be in place before parsing, since parseXml only overwrites the elements
    // present in the xml and then parses capacity and chunkSize.
    nuke();
    parseXml(xmlData);
  }

/**
 * Called to set up descriptor simulating non-existence of the
 * given raid group. This is not an empty descriptor, and
 * may only contain the raidGroup field.
 */
  RaidGroupDescriptor(int raidGroup) {

    // set up to fill with defaults
    nuke();
    this.raidGroup = raidGroup;
  }

/**
 * Called to set up empty descriptor, that makes no
 * assumptions about its identity. Used for caching and temp holding.
 */
  RaidGroupDescriptor() {

    // set up to fill with defaults
    nuke();
  }

  /**
   * Clone the object.
   * 
   * @return RaidGroupDescriptor
   */
public synchronized Object clone() {
    
  // The no-arg constructor gives the copy its own empty memberArray, so the members added below
  // never touch this instance's list.
  RaidGroupDescriptor newDescriptor = new RaidGroupDescriptor();
  
  newDescriptor.raidGroup = raidGroup;
  newDescriptor.logicalPathId = logicalPathId;      
  newDescriptor.logicalTargetId = logicalTargetId;  
  newDescriptor.label = label;
  newDescriptor.id = id;
  newDescriptor.metadataFormat = metadataFormat;
  newDescriptor.updateCount = updateCount;
  newDescriptor.status = status;
  newDescriptor.configuration = configuration;
  newDescriptor.chunkSize = chunkSize;              // # (+ ' KB')
  newDescriptor.capacity = capacity;
  newDescriptor.memberCount = memberCount;
  newDescriptor.rebuildPriority = rebuildPriority;
  
  // Copy over the array.
  for (int member = 0; member < memberArray.size(); member++) {
  
    MemberDescriptor memberDescriptor = (MemberDescriptor) memberArray.get(member);
  
    // Each member is cloned as well, so edits to the copy's members leave this descriptor's
    // members unchanged.
    newDescriptor.memberArray.add(memberDescriptor.clone());
  }
  
  newDescriptor.chunkSizeInt = chunkSizeInt;          // chunkSize in KB as integer #
  newDescriptor.capacityInBlocks = capacityInBlocks;  // capacity in blocks

  return newDescriptor;
}

/**
 * Internally compare the selected field with the
 * given item to find out the proper sort position
 * of the given item.
 * Result: -1, 0 or 1, depending on the sort direction.
 */
  public int compare(RaidGroupDescriptor compareRaidGroup, SortDescriptor sortDescriptor) {

    // A null item ranks equal, so it keeps its place instead of throwing.
    if (compareRaidGroup == null) return 0;

    // perform field compare
    long result = compareFields(fieldNameLookUp[(sortDescriptor.field*2)+1], compareRaidGroup);

    // ASCENDING flips the sign; any other direction keeps it. Only the
    // sign of the field difference counts, so an int difference of 5 becomes -1 for ASCENDING.
    if (sortDescriptor.direction == SortDescriptor.ASCENDING) {
      if (result >= 1) return -1;
      if (result == 0) return 0;
      return 1;
    } else {
      if (result >= 1) return 1;
      if (result == 0) return 0;
      return -1;
    }
  }

/**
 * Compare this descriptor's field with the identical
 * field in another descriptor.
 * This method will fail if the two descriptors
 * are not the same class.
 */
protected long compareFields(String fieldName, AbstractDescriptor compareDescriptor) {

  try {
    Class className = getClass();
    Field field = className.getField(fieldName);
    String fieldType = field.getType().getName();

    // Both fields are looked up on this class, so the other descriptor has to be the same class or
    // reading field2 from it throws and the compare yields 0.
    Field field2 = className.getField(fieldName);

    if (fieldType.equals("int")) {
      int first = field.getInt(this);
      int second = field2.getInt(compareDescriptor);
      // The subtraction is done in int before the widening, so values far apart can overflow and
      // give the wrong sign.
      return first - second;
    }

    else if (fieldType.equals("long")) {
      long first = field.getLong(this);
      long second = field2.getLong(compareDescriptor);
      return (first - second);
    }

    else if (fieldType.equals("java.lang.String")) {
      String first, second;

      first = (String)field.get(this);
      second = (String)field2.get(compareDescriptor);
      // Formatted sizes keep only the number before the first space, e.g. "64 KB" gives "64".
      if (fieldName.equals("chunkSize") || fieldName.equals("capacity")) {
        int endIndex = first.indexOf(" ");
        if (endIndex == -1) endIndex = first.length();
        first = first.substring(0, endIndex);
        endIndex = second.indexOf(" ");
        if (endIndex == -1) endIndex = second.length();
        second = second.substring(0, endIndex);

        // Chunk sizes are always whole numbers; capacities with no decimal point compare as plain
        // integers too.
        if (fieldName.equals("chunkSize") || (first.indexOf(".") == -1 && second.indexOf(".") == -1)) {
          return Integer.parseInt(first) - Integer.parseInt(second);
        } else {
          // Capacities are scaled to hundredths by joining the integer part to two decimals, so
          // "1.5" becomes "150" and "2" becomes "200". A fraction longer than two digits is not
          // cut, and a non-numeric value such as "Unknown" throws NumberFormatException, which
          // makes the compare 0.
          String firstDecimal = "00";
          int startIndex = first.indexOf(".");
          if (startIndex != -1) {
            firstDecimal = first.substring(startIndex + 1);
            if (firstDecimal.length() < 2) firstDecimal += "0";
          }
          first = (startIndex == -1 ? first : first.substring(0, startIndex)) + firstDecimal;
          String secondDecimal = "00";
          startIndex = second.indexOf(".");
          if (startIndex != -1) {
            secondDecimal = second.substring(startIndex + 1);
            if (secondDecimal.length() < 2) secondDecimal += "0";
          }
          second = (startIndex == -1 ? second : second.substring(0, startIndex)) + secondDecimal;

          return Integer.parseInt(first) - Integer.parseInt(second);
        }
      }
      // Any other text field compares alphabetically, ignoring case.
      return first.compareToIgnoreCase(second);
    }

    else if (fieldType.equals("boolean")) {
      boolean first, second;

      first = field.getBoolean(this);
      second = field2.getBoolean(compareDescriptor);
      if (first == second) return 0;
      else if (!first) return -1;
      else return 1;

    } else {
      return 0;
    }
  } catch (Exception e) {
    // Every reflection or parse failure counts as equal, so a bad value never ends a sort.
    return 0;
  }
}

/**
 * Get the value representation of the specified field.
 */
  public String getFieldValue(int fieldIndicator) {

    String value = "";

    // Indices past the lookup pairs give an empty string instead of reading past the array.
    if (fieldIndicator < (fieldNameLookUp.length / 2) ) {
      value += getValue(fieldNameLookUp[(fieldIndicator*2)+1]);
    }
    return value;
  }

/**
 * Returns true if this is a legacy volume.
 */
  public boolean isLegacy() {

    // Throws if metadataFormat has been set to null; nuke() sets it to "Unknown".
    return (metadataFormat.equals("Old"));
  }


/**
 * To be called to erase a descriptor prior to use.
 * Usually in response to a deleted instance.
 */
  public void nuke() {

    raidGroup                 = -1;    // pre-validate
    logicalPathId             = -1;
    logicalTargetId           = -1;
    label                     = "";
    status                    = "Unused";
    configuration             = "Unknown";
    memberCount               = "Unknown";
    chunkSize                 = "Unknown";
    capacity                  = "Unknown";
    id                        = "Unknown";
    metadataFormat            = "Unknown";
    rebuildPriority           = "1";
    updateCount               = "Unknown";

    // A fresh list, so a descriptor that is reused drops its old members instead of appending to
    // them.
    memberArray               = new ArrayList();

    chunkSizeInt              = -1;
    capacityInBlocks          = -1L;
  }

/**
 * To be called to get field values stored in the xml member database
 * into the descriptor prior to use.
 * Input is raidGroup xml.
 */
  public synchronized void parseXml(String xmlData) {

    XmlData xmlParser = new XmlData(xmlData);

    // Top-level elements go through the lookup first; RaidAttributes holds more fields plus one
    // RaidMemberInfo per member.
    while (xmlParser.getNextElement()) {
      if (parseElement(fieldNameLookUp, xmlParser.element, xmlParser.elementValue)) {
        continue;
      }

      if (xmlParser.element.equals("RaidAttributes")) {
        XmlData attributesXmlParser = new XmlData(xmlParser.elementValue);

        while (attributesXmlParser.getNextElement()) {
          if (parseElement(fieldNameLookUp, attributesXmlParser.element, attributesXmlParser.elementValue)) {
            continue;
          }

          if (attributesXmlParser.element.equals("RaidMemberInfo")) {
            memberArray.add(new MemberDescriptor(attributesXmlParser.elementValue));
          }
        }
      }
    }
    // The member count always comes from the parsed members, replacing any MemberCount element.
    memberCount = Integer.toString(memberArray.size());
    try {
      // A missing or non-numeric capacity keeps its text, and capacityInBlocks stays as it was.
      capacityInBlocks = Long.parseLong(capacity);
      capacity = Utility.blocksToBytes(capacityInBlocks);
    } catch (Exception e) {
      ErrorLog.put(e, "");
    }
    try {
      // The shift halves the block count, e.g. 128 blocks -> 64 KB, so this assumes 512-byte
      // blocks. On failure chunkSize keeps its raw text and chunkSizeInt is left as it was.
      chunkSizeInt = Integer.parseInt(chunkSize) >> 1;                  // blocks to KB
      chunkSize = Integer.toString(chunkSizeInt) + " KB";
    } catch (Exception e) {
      ErrorLog.put(e, "");
    }
  }
}
