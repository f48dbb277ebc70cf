/*
 * Holds one device's identity, status, inventory strings, update count and segments, filled from
 * XML or set to placeholders. Every constructor calls nuke first, so any field not supplied keeps
 * its default. parseXml matches element names through the fieldNameLookUp pairs and turns each
 * SegmentInfo element into a SegmentDescriptor. getFieldValue and compare use the Java field name
 * in each pair, picked by column index, and fieldNames holds the matching column headings.
 */
import java.util.ArrayList;

//--------------------------------------------------------------------------
// Device Descriptor Class
//--------------------------------------------------------------------------
public class DeviceDescriptor extends AbstractDescriptor {

  /**
   * Pairs of strings: entry 2i is the XML element name and entry 2i+1 is the field it sets, so
   * column 3 maps to "status". The ninth pair (UpdateCount) has no heading in fieldNames.
   */
  private String[] fieldNameLookUp = { "Device",
                                       "device",
                                       "PathId",
                                       "pathId",
                                       "TargetId",
                                       "targetId",
                                       "Status",
                                       "status",
                                       "Capacity",
                                       "capacity",
                                       "ModelNumber",
                                       "modelNumber",
                                       "FirmwareRevision",
                                       "firmwareRevision",
                                       "SerialNumber",
                                       "serialNumber",
                                       "UpdateCount",
                                       "updateCount",
                                     };

  public static final String[] fieldNames = { "Device",
                                       "Path ID",
                                       "Target ID",
                                       "Status",
                                       "Capacity",
                                       "Model",
                                       "Version",
                                       "Serial Number",
                                     };

  public static final String[] maxFieldText = { "XDeviceX",
                                         "XPath IDX",
                                         "XTarget IDX",
                                         "XFormattingX",
                                         "XX Capacity XX",
                                         "X XXXXXXXXXXXXXXXX X",
                                         "XXXXVersionXXXX",
                                         "X XXXXXXXXXXXXXXXX X",
                                         "Unsupported"
                                       };

  public int         device;
  public int         pathId;
  public int         targetId;
  public String      status;
  public String      serialNumber;
  public String      modelNumber;
  public String      firmwareRevision;
  public String      capacity;
  public ArrayList   segmentArray;
  public String      updateCount;

  DeviceDescriptor(int pathId, int targetId) {
    nuke();
    this.pathId   = pathId;
    this.targetId = targetId;
  }

  /**
   * The device number is also the index into DeviceDatabase's array. The two-argument constructor
   * leaves it at -1.
   */
  DeviceDescriptor(int pathId, int targetId,int device) {
    nuke();
    this.device   = device;
    this.pathId   = pathId;
    this.targetId = targetId;
  }

  DeviceDescriptor() {
    nuke();
  }

  DeviceDescriptor(String data) {
    nuke();
    parseXml(data);
  }

  /**
   * Scalar and String fields are copied as they are. Each segment is cloned into the empty list
   * that nuke created, so the copy shares no segments with this descriptor.
   */
  public synchronized Object clone() {

    DeviceDescriptor newDescriptor = new DeviceDescriptor();

    newDescriptor.device                   = device                   ;
    newDescriptor.pathId                   = pathId                   ;
    newDescriptor.targetId                 = targetId                 ;
    newDescriptor.status                   = status                   ;
    newDescriptor.serialNumber             = serialNumber             ;
    newDescriptor.modelNumber              = modelNumber              ;
    newDescriptor.firmwareRevision         = firmwareRevision         ;
    newDescriptor.capacity                 = capacity                 ;
    newDescriptor.updateCount              = updateCount              ;

    for (int index = 0; index < segmentArray.size(); index++) {
      newDescriptor.segmentArray.add(((SegmentDescriptor) segmentArray.get(index)).clone());
    }

    return newDescriptor;
  }

  /**
   * ASCENDING reverses the order of compareFields; any other direction keeps it. The sort field indexes
   * the pairs in fieldNameLookUp.
   */
  public int compare(DeviceDescriptor compareDevice, SortDescriptor sortDescriptor) {
    // Example: sort field 0 reads fieldNameLookUp[1], which is "device". The long result is
    // reduced to -1, 0 or 1.
    long result = compareFields(fieldNameLookUp[sortDescriptor.field * 2 + 1],compareDevice);

    if (sortDescriptor.direction == SortDescriptor.ASCENDING) {
      if (result >= 1) {
        return -1;
      } else if (result == 0 ) {
        return 0;
      } else {
        return 1;
      }
    } else {
      if (result >= 1) {
        return 1;
      } else if (result == 0 ) {
        return 0;
      } else {
        return -1;
      }
    }
  }

  public String getFieldName(int fieldIndicator) {

    return fieldNames[fieldIndicator];
  }

  public String getFieldValue(int fieldIndicator) {
    String value = "";
    // An indicator of 9 or more returns the empty string. Prefixing with "" turns the value into
    // text.
    if (fieldIndicator < fieldNameLookUp.length / 2) {
      value = value + getValue(fieldNameLookUp[fieldIndicator * 2 + 1]);
    }
    return value;
  }

  public void  nuke() {
    device                   = -1;
    pathId                   = -1;
    targetId                 = -1;
    status                   = "Empty";
    serialNumber             = "Unknown";
    modelNumber              = "Unknown";
    firmwareRevision         = "Unknown";
    capacity                 = "Unknown";
    updateCount              = "Unknown";

    // A new list is assigned rather than the old one cleared, so lists already passed to clones or
    // callers are not affected.
    segmentArray             = new ArrayList();
  }

  public synchronized void parseXml(String data) {

    XmlData xmlData = new XmlData(data);

    while (xmlData.getNextElement()) {
      if (!parseElement(fieldNameLookUp,xmlData.element,xmlData.elementValue)) {
        if (xmlData.element.equals("SegmentInfo")) {
          // Each segment is tagged with the device, pathId and targetId held at this point in the
          // parse. A SegmentInfo element that comes before the Device, PathId or TargetId elements
          // gets -1 for those values.
          segmentArray.add(new SegmentDescriptor(device,pathId,targetId,xmlData.elementValue));
        }
      }
    }

    // The strings are trimmed after the whole parse, so padded values from XML and the "Unknown"
    // defaults are treated the same way.
    serialNumber = serialNumber.trim();
    modelNumber  = modelNumber.trim();
    firmwareRevision = firmwareRevision.trim();
  }
}
