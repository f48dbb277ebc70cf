/*
 * Converts legacy RAID groups by sending ConvertLegacyRaidGroup requests, either for one group
 * passed in or for groups the user picks in a table dialog. Both paths ask for confirmation with
 * the same warning. They then send one request per group through sendRequest(int), which first
 * collects a label and options from RaidGroupLabelBox. Each request sets the utility's wait state,
 * and its reply handler clears it, shows any fault in an error box and refreshes the database.
 */
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Dialog box for selecting Legacy RAID Group(s) and sending a ConvertLegacyRaidGroup request to the Controller.
 */

public class ConvertLegacyRaidGroupBox extends KDialog
{
	/**
	 * Only the titled constructor creates this; the single-group constructor leaves it null and
	 * never uses it.
	 */
	private RaidGroupTable raidGroupTable;
	private int selectedRaidGroup;
	private final String warningText =
	   	"Converting Legacy (Bootable) RAID Group(s) now may prevent you from booting at a later time.\n" +
	   	"Legacy (Bootable) RAID Group is where Operating System is stored and then is loaded from when the system reboots.\n" +
	   	"Are you sure you want to convert the specified Legacy RAID Group(s)?" ;


    /**
     * Constructor.
     *
     * @param 	databaseManager			Used to access detailed data structures
     * @param	selectedRaidGroup		The selected RAID Group in the RaidGroupTable
     */
	public ConvertLegacyRaidGroupBox(DatabaseManager databaseManager, int selectedRaidGroup)
	{
		// This constructor skips beginDialogInit, so it sets the fields that sendRequest needs
		// itself and never builds or shows a dialog of its own.
		this.databaseManager = databaseManager;
		this.storageManagementUtility = databaseManager.storageManagementUtility;
		this.commManager = databaseManager.commManager;
		
		int answer = JOptionPane.showConfirmDialog(this, warningText, "Convert Legacy RAID Group Verification", JOptionPane.YES_NO_OPTION);	

		if(answer == JOptionPane.YES_OPTION)
			sendRequest(selectedRaidGroup);
	}
	
	
	public ConvertLegacyRaidGroupBox(DatabaseManager databaseManager, String title)
	{
		boolean autoCenter = true;
			
		beginDialogInit(databaseManager, title, autoCenter);

		getContentPane().add(buildRaidGroupTablePanel(),BorderLayout.CENTER);
		getContentPane().add(buildButtonPanel(),BorderLayout.SOUTH);

		completeDialogInit(autoCenter);	  
	}
	
	
	/**
	 * Constructs the main dialog's button panel.
	 *
	 * @return j_Panel		Button panel
	 */
	private JPanel buildButtonPanel()
	{
		ButtonPanel j_Panel = new ButtonPanel();
		JButton j_ConvertButton = new JButton("Convert");
		JButton j_CancelButton = new JButton("Cancel");
	
		j_ConvertButton.setMnemonic(KeyEvent.VK_O);
		j_CancelButton.setMnemonic(KeyEvent.VK_C);
	
		j_ConvertButton.addActionListener(new ActionListener()
		{
		    public void actionPerformed(ActionEvent e)
		    {
				// The confirmation and per-group label prompts run while this dialog is still
				// open; it closes afterwards whether or not the user confirmed.
				sendRequest();
			    closeDialog();
		    }
		});
	
		j_CancelButton.addActionListener(new ActionListener()
		{
		    public void actionPerformed(ActionEvent e)
		    {
			    closeDialog();
		    }
		});
	
		j_Panel.add(j_ConvertButton);
		j_Panel.add(j_CancelButton);
	
		j_Panel.setBorder(BorderFactory.createEmptyBorder(4,8,4,8));
	
		return j_Panel;
	}


    /**
	 * Used to construct the internal RaidGroupTable widget.
	 *
	 * @return all - Table panel
	 */
	protected JPanel buildRaidGroupTablePanel()
	{
		JPanel all = new JPanel();

		all.setLayout(new BoxLayout(all,BoxLayout.Y_AXIS));

		raidGroupTable = new RaidGroupTable(databaseManager,preferences,12,"Old");
		
		
		all.add(new JLabel("Select RAID Groups(s):"));
		all.add(Box.createRigidArea(new Dimension(0,3)));
		all.add(raidGroupTable.getScrollPane());


		all.setBorder(BorderFactory.createEmptyBorder(10,14,0,14));

		return all;
	}
	
	
	protected void closeDialog()
	{
		System.out.println("closeDialog");
		raidGroupTable.dispose();
		dispose();
	}

    public void sendRequest(int raidGroup)
	{		
        // Ask the user for the RAID Group label
        RaidGroupLabelBox raidGroupLabelBox = new RaidGroupLabelBox(databaseManager,"Enter RAID Group Label", raidGroup);
		
		// Returning here, before setWait, leaves no wait state set and sends nothing for this
		// group.
		if(raidGroupLabelBox.raidGroupLabelIsValid() == false)		// User decided not to do the convert
			return;
	
		
        // For group 3 labelled A, the RaidGroupParams hold <si:RaidGroup>3</si:RaidGroup> and
        // <si:Label>A</si:Label>, followed by the two options taken from the label box.
        String request =
				"<si:Request>" +
				"<si:Type>ConvertLegacyRaidGroup" +
				"</si:Type>" +
				"<si:RaidGroupParams>" +
				"<si:RaidGroup>" + raidGroup + "</si:RaidGroup>" +
				"<si:Label>" + raidGroupLabelBox.getRaidGroupLabel() + "</si:Label>" +
				"<si:WriteCheckPointing>" + raidGroupLabelBox.getCheckPointing() + "</si:WriteCheckPointing>" +
				"<si:ReturnDirtyData>" + raidGroupLabelBox.getDirtyData() + "</si:ReturnDirtyData>" +
				"</si:RaidGroupParams>" +
				"</si:Request>";
        System.out.println(request);   		

		
	    AbstractMessageHandler responseMessageHandler = new AbstractMessageHandler()
	    {
	        public void handleMessage(Message message)
	        {
	        	// The wait state is cleared before the reply is inspected, so it ends on success,
	        	// on a fault, or on a reply with no element.
	        	storageManagementUtility.clearWait();
	
				XmlData xmlData = new XmlData(message.response);
				
		        if(xmlData.getNextElement())
		        {
	                if(xmlData.element.equals("Fault"))	// Failed Convert
	                {
		                FaultDescriptor faultDescriptor = new FaultDescriptor(xmlData.elementValue);
	
		        		new ErrorMessageBox(ConvertLegacyRaidGroupBox.this,"The Requested Operation Failed: " + faultDescriptor.reason, "Convert RAID Group Metadata Error");
	                }
		      	}
	
			    // The database is reloaded after every reply, whether or not it was a fault.
			    databaseManager.refresh();
	        }
	    };	    

	    // Each request sets the wait once, and its own reply clears it once; several selected
	    // groups mean several such pairs in flight at the same time.
	    storageManagementUtility.setWait();
		commManager.sendMessage("Execute",request,responseMessageHandler);
    }
    

    
    
	private void sendRequest()
	{
	
		// Display the warning message box
		int answer = JOptionPane.showConfirmDialog(this, warningText, "Convert Legacy RAID Group Verification", JOptionPane.YES_NO_OPTION);
	
		if(answer == JOptionPane.YES_OPTION) 					// User really wants to convert a RAID Group
		{
			// An empty selection sends nothing and shows no message. Each entry is cast to
			// RaidGroupDescriptor, and its raidGroup number is sent.
			ArrayList raidGroupList = raidGroupTable.getSelectedRaidGroups();
			
			// Need to process each of the selected RAID Groups one at a time
			for(int x=0; x < raidGroupList.size(); x++)
			{
				RaidGroupDescriptor raidGroupDescriptor = (RaidGroupDescriptor)raidGroupList.get(x);
				sendRequest(raidGroupDescriptor.raidGroup);
			}
		}
	}
}
