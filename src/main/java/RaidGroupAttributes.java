/*
 * Holds one RAID group's attributes and its member list as strings parsed from XML. nuke resets
 * every field to "Unknown" with an empty member list, and parseXml then overwrites fields whose
 * element names appear in the input. clone copies the fields and clones each member into a fresh
 * descriptor.
 */
import java.util.ArrayList;

//=====================================================================================================================
// Define the descriptor that keeps track of the RAID group attributes and its members.
//=====================================================================================================================
public class RaidGroupAttributes extends AbstractDescriptor {
	// RAID Group attribute definitions.
	public String type;
	public String status;
	public String configuration;
	public String mirrorDepth;
	public String stripeWidth;
	public String chunkSize;
	public String capacity;
	public ArrayList memberArray;

	/**
	 * nuke runs first so that any attribute missing from the XML reads "Unknown" instead of null.
	 */
	RaidGroupAttributes(String raidGroupAttributes) {
		nuke();
		parseXml(raidGroupAttributes);
	}

	RaidGroupAttributes() {
		nuke();
	}

	public synchronized Object clone() {
		// The no-arg constructor calls nuke, so the copy starts with its own empty memberArray for
		// the cloned members to go into.
		RaidGroupAttributes newDescriptor = new RaidGroupAttributes();
		newDescriptor.type = type;
		newDescriptor.status = status;
		newDescriptor.configuration = configuration;
		newDescriptor.mirrorDepth = mirrorDepth;
		newDescriptor.configuration = configuration;
		newDescriptor.stripeWidth = stripeWidth;
		newDescriptor.chunkSize = chunkSize;
		newDescriptor.capacity = capacity;
		// Each member is cloned as well, as RaidGroupDescriptor.clone does.
		for (int member = 0; member < memberArray.size(); member++)
			newDescriptor.memberArray.add(((MemberDescriptor) memberArray.get(member)).clone());
		return(newDescriptor);
	}
	
	public void nuke() {
		 type = "Unknown";
		 status = "Unknown";
		 configuration = "Unknown";
		 mirrorDepth = "Unknown";
		 stripeWidth = "Unknown";
		 chunkSize = "Unknown";
		 capacity = "Unknown";
		 // A new list is assigned rather than cleared, so a list obtained earlier from this object
		 // is not emptied by a reset.
		 memberArray = new ArrayList();
	}

	//-----------------------------------------------------------------------------------------------------------------
	// This method is used to parse through input and fill in the appropriate RAID group attributes.
	//-----------------------------------------------------------------------------------------------------------------
	synchronized public void parseXml(String xmlData) {
		XmlData commandData = new XmlData(xmlData);
		// Only the members are cleared here; scalar fields are not reset, so reparsing input that
		// lacks, say, Status keeps the earlier status value.
		memberArray.clear();
		// Elements whose names match none of the branches below are skipped without error.
		while (commandData.getNextElement()) {
			if (commandData.element.equals("Type")) {
				type = commandData.elementValue;
			}
			else if (commandData.element.equals("Status")) {
				status = commandData.elementValue;
			}
			else if (commandData.element.equals("Configuration")) {
				configuration = commandData.elementValue;
			}
			else if (commandData.element.equals("MirrorDepth")) {
				mirrorDepth = commandData.elementValue;
			}
			else if (commandData.element.equals("StripeWidth")) {
				stripeWidth = commandData.elementValue;
			}
			else if (commandData.element.equals("ChunkSize")) {
				chunkSize = commandData.elementValue;
			}
			else if (commandData.element.equals("Capacity")) {
				capacity = commandData.elementValue;
			}
			else if (commandData.element.equals("Capacity")) {
				capacity = commandData.elementValue;
			}
			else if (commandData.element.equals("RaidMemberInfo")) {
				// Each RaidMemberInfo element adds one member, so three such elements give a
				// memberArray of size 3.
				memberArray.add(new MemberDescriptor(commandData.elementValue));
			}
		}
	}
}
