/**
 * Holds one RAID member's properties as strings, all set to "Unknown" by nuke() until assigned.
 * Sorting and display look fields up through fieldNameLookUp, whose pairs put a display name at
 * each even index and the key passed to the inherited compareFields and getValue at each odd
 * index. fieldNames and maxFieldText give the six column headers and their width samples in the
 * same order, so column index k maps to lookup entry 2k+1.
 */
public class ExtendedMemberDescriptor extends AbstractDescriptor {
    public String member;
    public String status;
    public String pathId;
    public String targetId;
    public String startingPlbn;
    public String capacity;
    public String capacityInBlocks;
    public String raidGroup;
    public String device;

    /**
     * Only six of the nine fields appear here, so pathId, targetId and capacityInBlocks cannot be
     * sorted on or shown by index.
     */
    private String[] fieldNameLookUp = {"Member", "member",
                                        "Status", "status",
                                        "StartingPlbn", "startingPlbn",
                                        "Capacity", "capacity",
                                        "RaidGroup", "raidGroup",
                                        "Device", "device"};

    public static final String[] fieldNames =
    {    "Member",   "Status", "Starting LBN",         "Capacity", "RAID Group", "Device"};

    public static final String[] maxFieldText =
    {   "XMember",   "X0123456789X", "X0123456789X",   "X01234567X", "X0123456789X", "X01234567X"};

    ExtendedMemberDescriptor(String tag) {
        nuke();
        parseXml(tag);
    }

    ExtendedMemberDescriptor() {
        nuke();
    }

    public Object clone() {
        // Makes a new descriptor and copies each of the nine fields into it.
        ExtendedMemberDescriptor newDescriptor = new ExtendedMemberDescriptor();
        newDescriptor.member = member;
        newDescriptor.status = status;
        newDescriptor.pathId = pathId;
        newDescriptor.targetId = targetId;
        newDescriptor.startingPlbn = startingPlbn;
        newDescriptor.capacity = capacity;
        newDescriptor.capacityInBlocks = capacityInBlocks;
        newDescriptor.raidGroup = raidGroup;
        newDescriptor.device = device;

        return newDescriptor;
    }

    public int compare(ExtendedMemberDescriptor compareMember, SortDescriptor sortDescriptor) {

        if(compareMember == null) return 0;

        // The sort field index selects the key; for example, field 3 reads entry 7, "capacity".
        long result = compareFields(fieldNameLookUp[(sortDescriptor.field * 2) + 1], compareMember);

        // ASCENDING flips the sign of the comparison, so the result is always -1, 0 or 1.
        if(sortDescriptor.direction == SortDescriptor.ASCENDING) return (result >= 1) ? -1 : (result == 0) ? 0 : 1;
        else return (result >= 1) ? 1 : (result == 0) ? 0 : -1;
    }

    public int getDevice() {
	// Throws NumberFormatException while device still holds the default "Unknown".
	return Integer.parseInt(device);
    }

    public String getFieldValue(int fieldIndicator) {
        String value = "";

        // Indexes 0 to 5 are looked up, and anything higher gives "".
        if(fieldIndicator < fieldNameLookUp.length / 2) {
            value += getValue(fieldNameLookUp[(fieldIndicator * 2) + 1]);
        }
        return value;
    }



    public int getRaidGroup() {
	return Integer.parseInt(raidGroup);
    }


    public void nuke() {
        member = "Unknown";
        status = "Unknown";
        pathId = "Unknown";
        targetId = "Unknown";
        startingPlbn = "Unknown";
        capacity = "Unknown";
        capacityInBlocks = "Unknown";
        raidGroup = "Unknown";
        device = "Unknown";
    }

    public void parseXml(String tag) {
    }

    public synchronized boolean same(ExtendedMemberDescriptor descriptor) {
        // capacityInBlocks is not compared, so two descriptors that differ only there count as the
        // same.
        if(!descriptor.member.equals(member)) return false;
        if(!descriptor.status.equals(status)) return false;
        if(!descriptor.pathId.equals(pathId)) return false;
        if(!descriptor.targetId.equals(targetId)) return false;
        if(!descriptor.startingPlbn.equals(startingPlbn)) return false;
        if(!descriptor.capacity.equals(capacity)) return false;
        if(!descriptor.raidGroup.equals(raidGroup)) return false;
        if(!descriptor.device.equals(device)) return false;
        return true;
    }
}
