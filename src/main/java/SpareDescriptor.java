/**
 * Describes one spare device as five string properties, which nuke() resets to "Unknown" in every
 * constructor before any given values are set. Sorting and display go through field indices: index
 * i picks the lower-case property name at position 2*i+1 of fieldNameLookUp, which compare passes
 * to compareFields and getFieldValue passes to getValue, both inherited from AbstractDescriptor,
 * while fieldNames gives the matching display label.
 */
public class SpareDescriptor extends AbstractDescriptor {
    public String capacity;
    public String device;

    /**
     * Two entries per field in fieldNames order, even slots capitalized and odd slots lower-case;
     * only odd slots are read here, e.g. field 2 gives index 5, "raidGroup".
     */
    private String[] fieldNameLookUp = {
        "Device",
        "device",
        "Type",
        "type",
        "RaidGroup",
        "raidGroup",
        "StartingPlbn",
        "startingPlbn",
        "Capacity",
        "capacity"
    };

    public static final String[] fieldNames = {
        "Device",
        "Type",
        "RAID Group",
        "Starting LBN",
        "Capacity"
    };

    public static final String[] maxFieldText = {
        "XDeviceX",
        "XDedicated SpareX",
        "XRAID GroupX",
        "XStarting LBNX",
        "XX Capacity XX",
        "Unsupported"
    };
  
    public String raidGroup;
    public String startingPlbn;
    public String type;
 
    SpareDescriptor(String device, String type) {
        nuke();
        this.device = device;
        this.type   = type;
    }

    SpareDescriptor(String device, String type, String raidGroup) {
        nuke();
        this.device    = device;
        this.type      = type;
        this.raidGroup = raidGroup;
    }

    SpareDescriptor() {
        nuke();
    }

    /**
     * Copies the five properties into a fresh descriptor; the strings themselves are shared, which
     * is harmless since strings are immutable.
     */
    public synchronized Object clone() {
        SpareDescriptor newDescriptor = new SpareDescriptor();

        newDescriptor.device       = device;
        newDescriptor.type         = type;
        newDescriptor.raidGroup    = raidGroup;
        newDescriptor.startingPlbn = startingPlbn;
        newDescriptor.capacity     = capacity;

        return newDescriptor;
    }

    public int compare(SpareDescriptor compareSpare, 
                       SortDescriptor  sortDescriptor) {

        // Only the sign of the long that compareFields returns is used below.
        long result = compareFields
            (fieldNameLookUp[(sortDescriptor.field * 2) + 1], compareSpare);

        // ASCENDING reverses the sign of result (positive gives -1, negative gives 1), while
        // DESCENDING keeps it; equal fields give 0 either way.
        if (sortDescriptor.direction == SortDescriptor.ASCENDING) {
            if (result >= 1) {
                return -1;
            }
            else if (result == 0) {
                return 0;
            }
            else {
                return 1;
            }
        }
        else {
            if (result >= 1) {
                return 1;
            }
            else if (result == 0) {
                return 0;
            }
            else {
                return -1;
            }
        }
    }

    public String getFieldName(int fieldIndicator) {
        return fieldNames[fieldIndicator];
    }

    public String getFieldValue(int fieldIndicator) {
        String value = "";

        // The ten-entry table covers five fields, so indicators of 5 and above return the empty
        // string instead of indexing past the end.
        if (fieldIndicator < (fieldNameLookUp.length / 2)) {
            value += getValue
                (fieldNameLookUp[(fieldIndicator * 2) + 1]);
        }

        return value;
    }

    public synchronized void parseXml(String data) {
    }

    public void nuke() {
        device       = "Unknown";
        type         = "Unknown";
        raidGroup    = "Unknown";
        startingPlbn = "Unknown";
        capacity     = "Unknown";
    }

}
