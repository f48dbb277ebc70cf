/**
 * Holds one controller's identity, PCI details and RAID limits as public fields, filled from a
 * ControllerInfo XML reply. Every constructor first resets all fields through nuke, strings to
 * "Unknown" and counts to -1, so anything absent from the XML keeps that default. parseXml maps
 * element names to field names through fieldNameLookUp, descending one level into ChipInfo,
 * PciInfo and Constraints. getFieldValue reads fields back by their position in the same table,
 * and clone gives a field-by-field copy.
 */
public class ControllerDescriptor extends AbstractDescriptor
{
	public String chipType;
	public String chipRevision;
	public String driverType;
	public int controller;
	public String controllerId;
	public String irqNumber;
	public String pciBusNumber;
	public String pciDevNumber;
	public String pciStatus;
	public int pathIdCount;
	public int targetIdCount;
	public int maxRaidGroups;
	public int maxMemberCount;
	public int maxMembersPerDevice;
	public int maxMultiMemRaidGrps;
	public int maxContRaidGrpsPerDev;
	public String updateCount;
	
	/**
	 * Pairs of XML element name then field name: an even index holds the element and the next odd
	 * index holds the field it fills. The 16 pairs also define the field ids used by
	 * getFieldValue, so reordering them changes those ids.
	 */
	private String fieldNameLookUp[] = {"ControllerId",			"controllerId",
	                                    "Type", 				"chipType",
	                                    "Revision",				"chipRevision",
	                                    "BusNum",				"pciBusNumber",
	                                    "DevNum",				"pciDevNumber",
	                                    "IrqNum",				"irqNumber",
	                                    "Status",				"pciStatus",
	                                    "DriverType",			"driverType",
	                                    "PathIdCount",			"pathIdCount",
	                                    "TargetIdCount",		"targetIdCount",
	                                    "MaxRaidGroups",		"maxRaidGroups",
	                                    "MaxMemberCount",		"maxMemberCount",
	                                    "MaxMembersPerDevice",	"maxMembersPerDevice",
	                                    "MaxMultiMemRaidGrps",	"maxMultiMemRaidGrps",
	                                    "MaxContRaidGrpsPerDev","maxContRaidGrpsPerDev",
	                                    "UpdateCount",			"updateCount",
									   };  

	ControllerDescriptor(int controller, String xml)
	{
		nuke();
		this.controller = controller;
		parseXml(xml);
	}
	
	
	ControllerDescriptor(int controller)
	{
		nuke();
		this.controller = controller;
	}
	
	
	ControllerDescriptor()
	{
		nuke();
	}
	
	
	/**
	 * Builds a new descriptor and copies each data field; the String references are shared, as
	 * strings are immutable.
	 */
	public synchronized Object clone()
	{
		ControllerDescriptor controllerDescriptor = new ControllerDescriptor();
		
		controllerDescriptor.controller = this.controller;
		controllerDescriptor.controllerId = this.controllerId;
		controllerDescriptor.chipType = this.chipType;
		controllerDescriptor.chipRevision = this.chipRevision;
		controllerDescriptor.driverType = this.driverType;
		controllerDescriptor.irqNumber = this.irqNumber;
		controllerDescriptor.pciStatus = this.pciStatus;
		controllerDescriptor.pciBusNumber = this.pciBusNumber;
		controllerDescriptor.pciDevNumber = this.pciDevNumber;
		controllerDescriptor.pathIdCount = this.pathIdCount;
		controllerDescriptor.targetIdCount = this.targetIdCount;
		controllerDescriptor.maxRaidGroups = this.maxRaidGroups;
		controllerDescriptor.maxMemberCount = this.maxMemberCount;
		controllerDescriptor.maxMembersPerDevice = this.maxMembersPerDevice;
		controllerDescriptor.maxMultiMemRaidGrps = this.maxMultiMemRaidGrps;
		controllerDescriptor.maxContRaidGrpsPerDev = this.maxContRaidGrpsPerDev;
		controllerDescriptor.updateCount = this.updateCount;
		
		return controllerDescriptor;
	}
	
	
	public String getFieldValue(int fieldId)
	{
		String fieldValue = "";
		
		// fieldNameLookUp.length >> 1 is the pair count, 16, so ids 0 to 15 are read; for example,
		// id 1 reads index 3, chipType. Larger ids give an empty string. Ids must not be negative,
		// because they pass this check and then index outside the array.
		if(fieldId < fieldNameLookUp.length >> 1)
		{
			fieldValue += getValue(fieldNameLookUp[fieldId*2 + 1]);
		}
		
		return fieldValue;
	}
	
	
	public void nuke()
	{
		// -1 marks a descriptor not yet tied to a controller; the constructors that take an index
		// overwrite it right after.
		controller = -1;
		controllerId = "Unknown";
		chipType = "Unknown";
		chipRevision = "Unknown";
		driverType = "Unknown";
		pciStatus = "Unknown";
		irqNumber = "Unknown";
		pciBusNumber = "Unknown";
		pciDevNumber = "Unknown";
		pathIdCount = -1;
		targetIdCount = -1;
		maxRaidGroups = -1;
		maxMemberCount = -1;
		maxMembersPerDevice = -1;
		maxMultiMemRaidGrps = -1;
		maxContRaidGrpsPerDev = -1;
		updateCount  = "Unknown";
	}
	
	
	public synchronized void parseXml(String xml) 
	{
		XmlData xmlData = new XmlData(xml);
		
		while(xmlData.getNextElement())
		{
			// Top-level elements are first matched against the table. Only those it does not
			// handle are checked for the three group wrappers, and any other element is ignored.
			if(!parseElement(fieldNameLookUp,xmlData.element,xmlData.elementValue))
			{
				if(xmlData.element.equals("ChipInfo"))
				{
					// The group's contents are parsed with the same table, one level deep;
					// elements nested further inside are not descended into.
					XmlData subData = new XmlData(xmlData.elementValue);
					
					while(subData.getNextElement())
					{
						parseElement(fieldNameLookUp,subData.element,subData.elementValue);
					}
				}
				else if(xmlData.element.equals("PciInfo"))
				{
					XmlData subData = new XmlData(xmlData.elementValue);
					
					while(subData.getNextElement())
					{
						parseElement(fieldNameLookUp,subData.element,subData.elementValue);
					}
				}
				else if(xmlData.element.equals("Constraints"))
				{
					XmlData subData = new XmlData(xmlData.elementValue);
					
					while(subData.getNextElement())
					{
						parseElement(fieldNameLookUp,subData.element,subData.elementValue);
					}
				}
			}
		}
	}
}
