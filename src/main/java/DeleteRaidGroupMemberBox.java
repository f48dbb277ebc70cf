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
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;

/**
	DeleteRaidGroupMemberBox is a dialog that allows members to be deleted
	from an existing RAID group.
*/
public class DeleteRaidGroupMemberBox 
						extends KDialog {

	/**
	 * These fields describe which members the table lists: Online members of Online RAID groups,
	 * only redundant ones, sorted by device, RAID group and member.
	 */
	private ExtendedMemberDescriptor extendedMember;
	private String extendedMemberFields = "Device,RAID Group,Member," +
										  "Capacity,Starting LBN";
	private ArrayList extendedMemberList;
	private String extendedMemberStatus = "Online";
	private ExtendedMemberTable extendedMemberTable;
	private boolean onlyRedundant= true;
	private String[] raidGroupStatuses =
			{
				"Online"
			};
	private String[] sortDefaultFields = {"Device","RAID Group","Member"};


	public DeleteRaidGroupMemberBox(DatabaseManager databaseManager,
						        String title) {

		beginDialogInit(databaseManager, title, true);

		getContentPane().add(buildDeleteMemberTablePanel(), BorderLayout.CENTER);
		getContentPane().add(buildButtonPanel(), BorderLayout.SOUTH);

		//-----------------------------------------------------------------
		//	Set the Frame's size, location, and visible status
		//-----------------------------------------------------------------
		completeDialogInit(true);


	}



    /**
	 	This method builds the panel of defined buttons.
    */
    private JPanel buildButtonPanel(){
		//-----------------------------------------------------------------
		//	Create and configure main button panel
		//-----------------------------------------------------------------
		ButtonPanel buttonPanel = new ButtonPanel();

		//-----------------------------------------------------------------
		//	Create the main panel buttons
		//-----------------------------------------------------------------
		JButton deleteButton = new JButton("Delete");
		JButton cancelButton = new JButton("Cancel");

		//-----------------------------------------------------------------
		//	Set button mnemonics
		//-----------------------------------------------------------------
		deleteButton.setMnemonic(KeyEvent.VK_D); // Set the action mnemonic
		cancelButton.setMnemonic(KeyEvent.VK_C); // Set the action mnemonic

		//-----------------------------------------------------------------
		//	Register button listeners
		//-----------------------------------------------------------------
		deleteButton.addActionListener(new ActionListener(){
			// The dialog closes right after the requests are sent, not after their responses, so
			// failures can only be reported by the handlers.
			public void actionPerformed(ActionEvent e){
				sendRequest();
				closeDialog();
			}
        });

		cancelButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				closeDialog();
			}
        });

		//-----------------------------------------------------------------
		//	Add the buttons to the container
		//-----------------------------------------------------------------
		buttonPanel.add(deleteButton);
		buttonPanel.add(cancelButton);

		//-----------------------------------------------------------------
		//	Set the panel border
		//-----------------------------------------------------------------
		buttonPanel.setBorder(BorderFactory.createEmptyBorder(4, 8, 4, 8));

		return(buttonPanel);
	}


	/**
		This method creates the panel containing the table of Extended Members from which the user selects
		the Member to delete.
   	*/
	protected JPanel buildDeleteMemberTablePanel() {

		//-----------------------------------------------------------------
		//	Create the panel
		//-----------------------------------------------------------------
		JPanel tablePanel = new JPanel();
		tablePanel.setLayout(new BoxLayout(tablePanel, BoxLayout.Y_AXIS));

		//-----------------------------------------------------------------
		//	Initialize and configure the Extended Member table
		//-----------------------------------------------------------------
		extendedMemberTable = new ExtendedMemberTable
								(databaseManager, preferences,
								 extendedMemberFields, raidGroupStatuses, extendedMemberStatus,
								 sortDefaultFields, onlyRedundant, 12,"New");

		// Multiple selection lets one Delete press send a separate request for each selected
		// member.
		extendedMemberTable.setSelectionMode(
			ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

		//-----------------------------------------------------------------
		//	Add the widget elements to the panel
		//-----------------------------------------------------------------
		tablePanel.add(new JLabel("Select Member(s) to Delete:"));
		tablePanel.add(Box.createRigidArea(new Dimension(0, 3)));
		tablePanel.add(extendedMemberTable.getScrollPane());

		//-----------------------------------------------------------------
		//	Configure the panel
		//-----------------------------------------------------------------
		tablePanel.setBorder(BorderFactory.createEmptyBorder(10, 14, 0, 14));

		return(tablePanel);

	}


    //-------------------------------------------------------------------
	//	This method closes the dialog and frees the resources used by
	//	the table.
    //-------------------------------------------------------------------
    protected void closeDialog() {
		// This prints to the console on every close and is not shown to the user.
		System.out.println("closeDialog");

		//---------------------------------------------------------------
		//	Free the resources used by the ExtendedMemberTable.
		//---------------------------------------------------------------
		extendedMemberTable.dispose();
		dispose();
    }



	/**
		This method sends a delete RAID group member request for each
		selected member and handles the response.
	*/
	private void sendRequest(){
		// The selection is read once when the request is sent; rows selected later are not
		// included. An empty selection sends nothing, but the dialog still closes.
		ArrayList extendedMemberList = extendedMemberTable.getSelectedExtendedMembers();

		for(int count = 0; count < extendedMemberList.size(); count++){

			ExtendedMemberDescriptor extendedMemberDescriptor =
				(ExtendedMemberDescriptor) extendedMemberList.get(count);

			// The descriptor values are appended as they are, with no XML escaping, so a raid
			// group or member string containing markup characters would change the request
			// document.
			String request =
				"<si:Request>" +
					"<si:Type>DeleteRaidGroupMember</si:Type>" +
						"<si:RaidGroupParams>" +
							"<si:RaidGroup>" +
								extendedMemberDescriptor.raidGroup +
							"</si:RaidGroup>" +
							"<si:Member>" +
								extendedMemberDescriptor.member +
							"</si:Member>" +
					"</si:RaidGroupParams>" +
				"</si:Request>";
			System.out.println(request);

			// A new handler is made for each member, so every delete gets its own response. When
			// several members are selected, each response refreshes the database and may show its
			// own error box.
			AbstractMessageHandler responseMessageHandler = new AbstractMessageHandler(){

				public void handleMessage(Message message){

					//------------------------------------------------------
					//	Refresh the database manager to force it to update
					//	the RAID Groups. This should in turn force the
					//	widgets to update themselves.
					//------------------------------------------------------
					databaseManager.refresh();

					//------------------------------------------------------
					//	Clear the hourglass mouse cursor and obtain and check
					//	for a Fault Message.
					//------------------------------------------------------
					storageManagementUtility.clearWait();

					// Only the first element of the response is checked. A fault reported anywhere
					// else in the response is not shown to the user.
					XmlData xmlData = new XmlData(message.response);
					if(xmlData.getNextElement() && xmlData.element.equals("Fault")) {
						FaultDescriptor faultDescriptor = new FaultDescriptor(xmlData.elementValue);
						// The error box is parented to this dialog, but the Delete listener may
						// already have disposed of the dialog by the time the response arrives.
						new ErrorMessageBox(DeleteRaidGroupMemberBox.this,
							"The Requested Operation Failed: "+faultDescriptor.reason,
							"Delete RAID Group Member Error");
					}
				}
			};

			//----------------------------------------------------------------
			//	Send the delete request message and set the mouse cursor to
			//	the hourglass while the operation is in progress.
			//----------------------------------------------------------------
			storageManagementUtility.setWait();
			// The message is sent without waiting for a reply, so the loop sends every request
			// before any response is handled. The wait cursor is set once per request and cleared
			// once per response.
			commManager.sendMessage("Execute",request,
				responseMessageHandler);
		}//end for count
	}//end sendRequest
}
