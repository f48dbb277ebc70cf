/**
 * Holds one segment's properties as strings, fills them from XML through parseXml, and exposes
 * them by column index for display and sorting. fieldNameLookUp pairs each XML element name with a
 * field name; a column index n used by getFieldValue and compare reads the field name at position
 * 2n+1, which lines up with the labels in fieldNames. nuke resets every field to a placeholder
 * before parsing, and clone and same both cover the same eight fields.
 */
public class SegmentDescriptor extends AbstractDescriptor
{
	// States
	public String capacity;                                                       
	public String capacityInBlocks;                                                       
	public String device;
	/**
	 * Even entries are XML element names and odd entries the matching field names, giving seven
	 * pairs in the same order as fieldNames.
	 */
	private String[] fieldNameLookUp =
		new String[] {"PathId", "pathId", "TargetId", "targetId", "Device", "device",
		"Status", "status", "StartingPlbn", "startingPlbn", "Capacity", "capacity", 
		"RaidGroup", "raidGroup"};	
	public static final String[] fieldNames = new String[] {
		"Path ID", "Target ID", "Device", "Status",
		"Starting LBN", "Capacity", "Raid Group"};
	public static final String[] maxFieldText = new String[] {
		"XPath IDX", "XTarget IDX", "XDevice", "X0123456789X", "X0123456789X",
		"X01234567", "X01234567X"};
		
	public String pathId;
	public String raidGroup;
	public String startingPlbn;
	public String status;
	public String targetId;
	
	// SegmentDescriptor constructor
  SegmentDescriptor(int device, int pathId, int targetId, String request)
  {
    // Resets every field first, so any element absent from request keeps its placeholder; the ids
    // given as arguments are set before parseXml runs.
    nuke();
    this.device = Integer.toString(device);
    this.pathId = Integer.toString(pathId);
    this.targetId = Integer.toString(targetId);
		parseXml(request);
  }
  
  SegmentDescriptor()
  {
    nuke();
  }

  // Create a copy of the segment descriptor.
  public synchronized Object clone()
  {
    // Starts from a descriptor reset by nuke, then assigns each field; sharing the String
    // references is enough because strings are immutable.
    SegmentDescriptor segmentDescriptor = new SegmentDescriptor();

		segmentDescriptor.pathId = pathId;
		segmentDescriptor.targetId = targetId;
		segmentDescriptor.device = device;
		segmentDescriptor.status = status;
		segmentDescriptor.startingPlbn = startingPlbn;
		segmentDescriptor.capacity = capacity;
		segmentDescriptor.capacityInBlocks = capacityInBlocks;
		segmentDescriptor.raidGroup = raidGroup;

    return segmentDescriptor;
  }

	//compare one device with another, sorting based on criteria found in sortDescriptor
	public int compare(SegmentDescriptor device, SortDescriptor sortDescriptor) 
	{
		long result;
		
		//use compareFields to sort the data based on the data field specified in column
		result = compareFields(fieldNameLookUp[(sortDescriptor.field * 2) + 1], device);
		//sort values in the configured direction
		if (sortDescriptor.direction == SortDescriptor.ASCENDING) 
		{
			// The long result is reduced to -1, 0 or 1: a result of 42 gives -1 here and 1 in the
			// other direction, and a negative result gives the opposite.
			return result >= 1 ? -1 : result == 0 ? 0 : 1;	//reverse the comparison result
		} 
		else
	  	return result >= 1 ? 1 : result == 0 ? 0 : -1;	//keep the comparison result
	}

	//return the field value to parent for display
	public String getFieldValue(int fieldIndicator)
	{
		String value = "";
		
		// Column indices up to 6 map to a field; 7 or more yields an empty string, while 2 reads
		// fieldNameLookUp[5], which is "device".
		if (fieldIndicator < (fieldNameLookUp.length/2))
		{
			value += getValue(fieldNameLookUp[(fieldIndicator * 2) + 1]);
		}
    return value;		
	}

  public void nuke()
  {
    pathId = "Unknown";
    targetId = "Unknown";
    device = "Unknown";
    status = "Unknown";
    startingPlbn = "Unknown";
    capacity = "Unknown";
    capacityInBlocks = "Unknown";
    // raidGroup starts as N/A, unlike the other fields.
    raidGroup = "N/A";
  }
  
	public synchronized void parseXml(String request)
	{
    XmlData xmlData = new XmlData(request);
    while (xmlData.getNextElement())
      parseElement(fieldNameLookUp, xmlData.element, xmlData.elementValue);

		// Keeps the raw block count parsed from Capacity and replaces capacity with the byte text
		// from Utility.blocksToBytes; if capacity is not numeric here, for instance still
		// "Unknown", Long.parseLong throws NumberFormatException.
		capacityInBlocks = capacity;
		capacity = Utility.blocksToBytes(Long.parseLong(capacityInBlocks));
	}

	public synchronized boolean same(SegmentDescriptor segmentDescriptor)
	{
		// Returns false at the first field that differs, checking all eight fields that clone
		// copies.
		if (!segmentDescriptor.status.equals(status)) return false;
		if (!segmentDescriptor.startingPlbn.equals(startingPlbn)) return false;
		if (!segmentDescriptor.capacity.equals(capacity)) return false;
		if (!segmentDescriptor.capacityInBlocks.equals(capacityInBlocks)) return false;
		if (!segmentDescriptor.raidGroup.equals(raidGroup)) return false;
		if (!segmentDescriptor.device.equals(device)) return false;
		if (!segmentDescriptor.pathId.equals(pathId)) return false;
		if (!segmentDescriptor.targetId.equals(targetId)) return false;
			
		return true;
	}
}
