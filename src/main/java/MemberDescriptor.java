/*
 * Describes one RAID group member as six string fields. They are filled from XML by parseXml and
 * parseElement, and reset to "Unknown" by nuke, so every field is non-null. The fieldNameLookUp
 * pairs, fieldNames and maxFieldText share one index order, so a field index from a sort
 * descriptor or a table column picks the lowercase name at index*2+1 in the lookup. compare and
 * getFieldValue use that name. getDevice, getRaidGroup and getCapacity resolve this member against
 * the device and RAID group databases, and same decides identity by comparing all six fields.
 */
import java.util.ArrayList;

public class MemberDescriptor extends AbstractDescriptor
{
	/**
	 * Set by nuke, clone and XML parsing like the fields below, and compared by same; it is listed
	 * last in the lookup tables, so its field index is 5.
	 */
	public String capacity;

	// Fields.
	private String[] fieldNameLookUp =
	{ "Member", "member",
	  "Status", "status",
	  "PathId", "pathId",
	  "TargetId", "targetId",
	  "StartingPlbn", "startingPlbn",
	  "Capacity", "capacity",
	};

	// Display fields for the table
	public static final String[] fieldNames =
	{ "Member",
	  "Status",
	  "PathId",
	  "TargetId",
	  "Starting LBN",
	  "Capacity",
	};

	// Maximum value to display for field
	public static final String[] maxFieldText =
	{ "XMember",
	  "X0123456789X",
	  "X01234567X",
	  "X01234567X",
	  "X0123456789X",
	  "X0123456789X",
	};

	// Fields from xml.
	public String member;
	public String status;
	public String pathId;
	public String targetId;
	public String startingPlbn;

	/**
	 * Fields are reset first, so any element absent from the XML stays "Unknown" rather than null.
	 */
	MemberDescriptor(String string)
	{
		nuke();
		parseXml(string);
	}

	MemberDescriptor()
	{
		nuke();
	}

	/**
	 * Copies all six fields that same compares, so a clone is same as its source; MemberTable
	 * lists clones rather than the database's own descriptors.
	 */
	public Object clone()
	{
		MemberDescriptor newDescriptor = new MemberDescriptor();
		newDescriptor.member = member;
		newDescriptor.status = status;
		newDescriptor.pathId = pathId;
		newDescriptor.targetId = targetId;
		newDescriptor.startingPlbn = startingPlbn;
		newDescriptor.capacity = capacity;
		return(newDescriptor);
	}

	// Compare fields of two members by sort descriptor.
	public int compare(MemberDescriptor compareMember, SortDescriptor sortDescriptor)
	{
		// A null member compares equal, so it sorts as a tie.
		if(compareMember == null)
			return(0);

		// Compare field.
		long result =
			compareFields(fieldNameLookUp[sortDescriptor.field * 2 + 1], compareMember);
		// ASCENDING inverts the sign. A positive field comparison returns -1 when ascending and
		// 1 when descending.
		if(sortDescriptor.direction == SortDescriptor.ASCENDING)
		{
			if(result >= 1) return(-1);
			if(result == 0) return(0);
			return(1);
		}
		else
		{
			if(result >= 1) return(1);
			if(result == 0) return(0);
			return(-1);
		}
	}

	/**
	 * Finds this member's raid group and device, then returns the capacity of the first segment on
	 * that device whose raid group number, written as a decimal string, and starting PLBN both
	 * match. For example, group 2 matches a segment whose raidGroup is "2". With no match it
	 * returns "N/A", which the member table shows as blank.
	 */
	public String getCapacity(DatabaseManager databaseManager)
	{
		int raidGroup = getRaidGroup(databaseManager);
		int device = getDevice(databaseManager);
		DeviceDescriptor deviceDescriptor =
			databaseManager.deviceDatabase.getDevice(device);

		for(int i = 0; i < deviceDescriptor.segmentArray.size(); i++)
		{
			SegmentDescriptor segment =
				(SegmentDescriptor)deviceDescriptor.segmentArray.get(i);
			if(segment.raidGroup.equals(Integer.toString(raidGroup)) &&
			   startingPlbn.equals(segment.startingPlbn))
			{
				return(segment.capacity);
			}
		}
		return("N/A");
	}

	public int getDevice(DatabaseManager databaseManager)
	{
		ArrayList deviceList = databaseManager.deviceDatabase.getDeviceList();
		for(int i = 0; i < deviceList.size(); i++)
		{
			DeviceDescriptor deviceDescriptor = (DeviceDescriptor)deviceList.get(i);
			// pathId and targetId must hold decimal integers here; a descriptor still at "Unknown"
			// makes parseInt throw NumberFormatException.
			if(deviceDescriptor.pathId == Integer.parseInt(pathId) &&
				deviceDescriptor.targetId == Integer.parseInt(targetId))
			{
				return(deviceDescriptor.device);
			}
		}
		// -1 means no device in the list has this path and target.
		return(-1);
	}

	// Get the ascii value of a field.
	public String getFieldValue(int fieldIndicator)
	{
		String string = "";
		// Indexes 0 to 5 are valid; for example, 3 reads fieldNameLookUp[7], "targetId". A larger
		// index yields the empty string.
		if(fieldIndicator < fieldNameLookUp.length / 2)
			string += getValue(fieldNameLookUp[fieldIndicator * 2 + 1]);
		return(string);
	}

	/**
	 * Same search as the one-argument form, but over the groups the database returns for the given
	 * status string.
	 */
	public int getRaidGroup(DatabaseManager databaseManager, String status)
	{
		ArrayList raidGroupList = databaseManager.raidGroupDatabase.getRaidGroupList(status);
		for(int i = 0; i < raidGroupList.size(); i++)
		{
			RaidGroupDescriptor raidGroupDescriptor =
				(RaidGroupDescriptor)raidGroupList.get(i);
			for(int j = 0; j < raidGroupDescriptor.memberArray.size(); j++)
			{
				MemberDescriptor memberDescriptor =
					(MemberDescriptor)raidGroupDescriptor.memberArray.get(j);
				if(same(memberDescriptor))
				{
					return(raidGroupDescriptor.raidGroup);
				}
			}
		}
		return(-1);
	}

	// Figure out the raidGroup for me
	public int getRaidGroup(DatabaseManager databaseManager)
	{
		ArrayList raidGroupList = databaseManager.raidGroupDatabase.getRaidGroupList(false);
		for(int i = 0; i < raidGroupList.size(); i++)
		{
			RaidGroupDescriptor raidGroupDescriptor =
				(RaidGroupDescriptor)raidGroupList.get(i);
			for(int j = 0; j < raidGroupDescriptor.memberArray.size(); j++)
			{
				MemberDescriptor memberDescriptor =
					(MemberDescriptor)raidGroupDescriptor.memberArray.get(j);
				// Matching is by same, so the member found in a group must agree on every field,
				// capacity included; the first matching group wins.
				if(same(memberDescriptor))
				{
					return(raidGroupDescriptor.raidGroup);
				}
			}
		}
		return(-1);
	}

	// Clear out values in this struct.
	public void nuke()
	{
		member = "Unknown";
		status = "Unknown";
		pathId = "Unknown";
		targetId = "Unknown";
		startingPlbn = "Unknown";
		capacity = "Unknown";
	}

	public void parseXml(String string)
	{
		XmlData xmlData = new XmlData(string);
		while(xmlData.getNextElement())
		{
			parseElement(fieldNameLookUp, xmlData.element, xmlData.elementValue);
		}
	}

	/**
	 * Locks only this descriptor, not the argument, and relies on nuke having made every field
	 * non-null.
	 */
	public synchronized boolean same(MemberDescriptor memberDescriptor)
	{
		if(!memberDescriptor.member.equals(member)) return(false);
		if(!memberDescriptor.status.equals(status)) return(false);
		if(!memberDescriptor.pathId.equals(pathId)) return(false);
		if(!memberDescriptor.targetId.equals(targetId)) return(false);
		if(!memberDescriptor.startingPlbn.equals(startingPlbn)) return(false);
		if(!memberDescriptor.capacity.equals(capacity)) return(false);
		return(true);
	}
}
