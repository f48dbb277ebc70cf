/*
 * Keeps one ControllerDescriptor per controller and fills it by querying controllers one at a
 * time. initialize sizes the array from the manager's controller count, seeds each slot with
 * defaults and asks controller 0 for ControllerInfo. processNewData stores each reply and, while
 * initializing, requests the next index until the last reply ends initialization. The public
 * getters read the slot chosen by getNexusController through a clone, so callers never hold the
 * stored descriptor.
 */
import java.io.FileOutputStream;

public class ControllerDatabase extends AbstractDatabase
{
	private ControllerDescriptor controllerArray[];
		
	ControllerDatabase(DatabaseManager databaseManager)
	{
		super(databaseManager,"Controller");
	}
	
	
	public ControllerDescriptor getConnectedController()
	{
		// Requires initialize to have run, and getNexusController to return an index below the
		// controller count used then; otherwise the array access fails.
		return (ControllerDescriptor)controllerArray[databaseManager.getNexusController()].clone();
	}
	
	
	public ControllerDescriptor getController(int controller)
	{
		return (ControllerDescriptor)controllerArray[controller].clone();
	}
	
	
	private void getControllerInfo(int controller)
	{
		String request = "<si:Request>"
		        		+ "<si:Type>ControllerInfo</si:Type>"
		        		+ "</si:Request>";
	
		databaseManager.commManager.sendMessage(controller,"Get",request,infoMessageHandler);
	}
	
	
	public synchronized String getControllerType()
	{
		ControllerDescriptor controller = getConnectedController();
		return controller.chipType;
	}

	public synchronized int getMaxContRaidGrpsPerDev()
	{
		ControllerDescriptor controller = getConnectedController();
		return controller.maxContRaidGrpsPerDev;
	}

	public synchronized int getMaxMultiMemRaidGrps()
	{
		ControllerDescriptor controller = getConnectedController();
		return controller.maxMultiMemRaidGrps;
	}
	
	
	public synchronized int getMaxNumberContRaidGrps()
	{
		ControllerDescriptor controller = getConnectedController();
		// Example: 2 paths times 16 targets times 4 groups per device gives 128, which is then
		// passed with maxRaidGroups to Utility.minInt. Before a reply is stored all three fields
		// are -1, so the product is -1.
		int maxContRaidGrps = controller.pathIdCount * controller.targetIdCount * controller.maxContRaidGrpsPerDev;
		return Utility.minInt(maxContRaidGrps, controller.maxRaidGroups);
	}

	
	public int getMaxNumberPhysDevs()
	{
		ControllerDescriptor controller = getConnectedController();
		// With the default -1 counts this yields 1 until the controller's reply is stored.
		return(controller.pathIdCount * controller.targetIdCount);
	}

	
	public int getMaxNumberRaidGroups()
	{
		ControllerDescriptor controller = getConnectedController();
		return controller.maxRaidGroups;
	}

	
	public int getMaxPhysicalPathCount()
	{
		ControllerDescriptor controller = getConnectedController();
		return controller.pathIdCount;
	}

	
	public int getMaxTargetsPerPathCount()
	{
		ControllerDescriptor controller = getConnectedController();
		return controller.targetIdCount;
	}

	
	public void initialize()
	{
		super.initialize();

		controllerArray = new ControllerDescriptor[databaseManager.getControllerCount()];
		
		for(int controller=0; controller<controllerArray.length; controller++)
			controllerArray[controller] = new ControllerDescriptor(controller);
			
		getControllerInfo(0); 	//start the process with the first controller
	}
	
	
	public synchronized void nuke()
	{
		super.nuke();

		// Slots are reset in place and the array keeps its length; no new info request is sent
		// here, so the defaults remain until another reply is stored.
		for(int controller=0; controller<controllerArray.length; controller++)
			controllerArray[controller] = new ControllerDescriptor(controller);
			
	   	notifyListeners(); 
	}
		
	
	protected synchronized void processNewData(Message message) 
	{
		try
		{
			XmlData xmlData = new XmlData(message.response);
			
			if(xmlData.getNextElement())
			{
				if(xmlData.element.equals("Fault"))
				{
					new FaultDescriptor(xmlData.elementValue);
				}
				else if(xmlData.element.equals("ControllerInfo"))
				{
					ControllerDescriptor controllerDescriptor = new ControllerDescriptor(message.controller, xmlData.elementValue);
					// The slot index is the replying controller's index, which the constructor
					// copies into the descriptor; the old descriptor is replaced whole, not
					// merged.
					controllerArray[controllerDescriptor.controller] = controllerDescriptor;

					// During the startup chain, listeners are not notified per controller.
					if(!initializing)
					{
						notifyListeners();
					}
				}
			}
		}
		catch(Exception e)
		{
			ErrorLog.put(e,"Controller Database Exception\nMessage " + message.response);
		}	

		if(initializing)
		{
			// Initialization is reported complete only after the last controller's reply; a
			// Fault or unreadable reply keeps that controller's defaults and the chain goes on.
			if(message.controller < controllerArray.length-1)
				getControllerInfo(message.controller+1);
			else 
				initializationComplete();
		}
	}

	
	public void snapshot(FileOutputStream outputStream)
	{
	   	
	}	
}
