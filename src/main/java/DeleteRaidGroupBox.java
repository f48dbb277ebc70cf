import java.awt.BorderLayout;
import java.awt.Cursor;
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

// DeleteRaidGroup - Delete a single RAID group identified by a raid
// group number.
public class DeleteRaidGroupBox extends KDialog {
	String metadataFormat;
	// Member Variables (Variable Descriptions).
	private RaidGroupTable raidGroupTable;
	private RemoveMultipleThread removeMultipleThread;
	private RemovePopUpBox removePopUpBox;
	private RemovePopUpThread removePopUpThread;
	private RemoveSingleThread removeSingleThread;
	private int selectedRaidGroup;

	// DeleteRaidGroup
	// Class Constructor.
	public DeleteRaidGroupBox(DatabaseManager databaseManager,
			int selectedRaidGroup, String metadataFormat) {
		// Initialize the necessary member variables.
		this.databaseManager = databaseManager;
		this.metadataFormat = metadataFormat;
		this.selectedRaidGroup = selectedRaidGroup;
		// This constructor never builds the dialog panels, so raidGroupTable stays null here, and
		// closeDialog must not be called on this instance.
		storageManagementUtility = databaseManager.storageManagementUtility;
		commManager = databaseManager.commManager;

		// Display the removal pop-up.
		removePopUpThread = new RemovePopUpThread(this);
		// The pop-up thread and the work thread start together; the work thread waits for the
		// pop-up before it closes it.
		removePopUpThread.start();

		// Start a thread to process the single RAID group.
		removeSingleThread = new RemoveSingleThread(this);
		// The group number is deleted without any table selection.
		removeSingleThread.start();

	} // End Constructor.

	// DeleteRAIDGroup Constructor
	// This instantiates an instance of the RAID Group Delete dialog.
	public DeleteRaidGroupBox(DatabaseManager databaseManager, String title,
			String metadataFormat) {
		this.metadataFormat = metadataFormat;

		// Instantiate the RAID Group delete dialog.
		beginDialogInit(databaseManager, title, true);
		getContentPane().add(buildRaidGroupTablePanel(), BorderLayout.CENTER);
		getContentPane().add(buildButtonPanel(), BorderLayout.SOUTH);
		completeDialogInit(true);

	} // End DeleteRaidGroup Constructor.

	// buildButtonPanel
	// Build the button panel for the delete RAID group dialog.
	private JPanel buildButtonPanel() {
		// Build our buttons for this panel.
		ButtonPanel buttonPanel = new ButtonPanel();
		JButton deleteButton = new JButton("Delete");
		JButton cancelButton = new JButton("Cancel");
		deleteButton.setMnemonic(KeyEvent.VK_D);
		cancelButton.setMnemonic(KeyEvent.VK_C);

		// Delete Button Action Listener
		deleteButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent actionEvent) {
				// Confirming runs the delete on a worker thread. The dialog closes right away, and
				// the worker still reads the table selection afterwards.
				int status = JOptionPane.showConfirmDialog(
						DeleteRaidGroupBox.this,
						"Are you sure you want to "
								+ "delete specified RAID Group(s)?",
						"Delete RAID Group Verification",
						JOptionPane.YES_NO_OPTION);

				// 0 equals JOptionPane.YES_OPTION.
				if (status == 0) {
					// Yes was selected. Remove virtual drive then send
					// delete RAID group request.
					sendRequest();
				}
				closeDialog();
			}
		});

		// Cancel Button Action Listener
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent actionEvent) {
				closeDialog();
			}
		});

		// Add the buttons to the panel and establish a border around the
		// panel.
		buttonPanel.add(deleteButton);
		buttonPanel.add(cancelButton);
		buttonPanel.setBorder(BorderFactory.createEmptyBorder(4, 8, 4, 8));

		return buttonPanel;

	} // End buildButtonPanel.

	// buildRaidGroupTablePanel
	// Build the center panel to add raid Group table.
	protected JPanel buildRaidGroupTablePanel() {
		// Create a content panel.
		JPanel centerPanel = new JPanel();
		centerPanel.setLayout(new BoxLayout(centerPanel, BoxLayout.Y_AXIS));

		// Build a table of RAID Groups.
		raidGroupTable = new RaidGroupTable(databaseManager, preferences, 12,
				metadataFormat);

		// Add the table to the central panel.
		centerPanel.add(new JLabel("Select RAID Groups(s):"));
		centerPanel.add(Box.createRigidArea(new Dimension(0, 3)));
		centerPanel.add(raidGroupTable.getScrollPane());
		centerPanel.setBorder(BorderFactory.createEmptyBorder(10, 14, 0, 14));

		return centerPanel;

	} // End buildRaidGroupTablePanel.

	// closeDialog
	// Close the dialog and the adjunct stuff.
	protected void closeDialog() {
		// Prior to destroying the object, clean up any subordinate objects.
		System.out.println("DeleteRaidGroup: closeDialog() entered");
		// raidGroupTable is only set by the titled constructor.
		raidGroupTable.dispose();
		dispose();
	}

	// sendRequest
	// Create a delete RAID group request, send the request and clear after
	// the request.
	public void sendRequest(int raidGroupNumber) {
		// Create a delete RAID group request. The RAID group description
		// will identify the specific RAID group to be deleted.
		String anXmlMessage;
		anXmlMessage = "<si:Request><si:Type>DeleteRaidGroup</si:Type><si:RaidGroupParams>";
		anXmlMessage += "<si:RaidGroup>" + raidGroupNumber + "</si:RaidGroup>";
		anXmlMessage += "</si:RaidGroupParams></si:Request>";
		System.out.println(anXmlMessage);

		// Message Response Handler, reports a fault and refreshes.
		AbstractMessageHandler addRaidGroupMessageListener = new AbstractMessageHandler() {
			public void handleMessage(Message anAddResponse) {
				XmlData xmlData = new XmlData(anAddResponse.response);

				// Extract the fault from the message body.
				if (xmlData.getNextElement()) {
					if (xmlData.element.equals("Fault")) {
						FaultDescriptor fault = new FaultDescriptor(
								xmlData.elementValue);
						new ErrorMessageBox(DeleteRaidGroupBox.this,
								"The Requested Operation Failed: "
										+ fault.reason, "Delete RAID Group Error");
					}

				}

				// Refresh the database.
				databaseManager.refresh();
			}
		};

		// Remove the virtual drive directly through the comm link.
		int anNexusController = storageManagementUtility.hostConnectionManager
				.getNexusController();
		// The descriptor is looked up before the delete request, because its path and target IDs
		// are needed to remove the drive. A group number that is not found yields null, which
		// throws here.
		RaidGroupDescriptor raidDescriptor = databaseManager.raidGroupDatabase
				.get(raidGroupNumber);
		// The drive is removed directly over the link before the delete request is sent, and the
		// order is not coordinated with the reply.
		storageManagementUtility.commManager.commLink.removeDriveDirect(
				anNexusController, raidDescriptor.logicalPathId,
				raidDescriptor.logicalTargetId);

		// Send the message. Then wait for the response from the controller.
		commManager.sendMessage("Execute", anXmlMessage,
				addRaidGroupMessageListener);

	} // End sendRequest( raidGroupNumber ).

	// closeRemovePopUpBox
	// Closes the removal pop-up once the pop-up thread has built it.
	private void closeRemovePopUpBox() {
		try {
			removePopUpThread.join();
		} catch (InterruptedException e) {
		}
		removePopUpBox.closeRemovePopUpBox();
	}

	// sendRequest()
	// Invoked from the delete button; removes the selected RAID groups
	// on a separate thread.
	private void sendRequest() {
		// Display the removal pop-up.
		removePopUpThread = new RemovePopUpThread(this);
		// This thread constructs a Swing component outside the event thread.
		removePopUpThread.start();

		// Now create the actual thread to process the deletes.
		removeMultipleThread = new RemoveMultipleThread(this);
		removeMultipleThread.start();

	} // End sendRequests.

	// *********************************************************************
	// Class: RemoveMultipleThread
	// *********************************************************************
	private static class RemoveMultipleThread extends
			Thread {
		// Member Variables (Variable Descriptions).
		private final DeleteRaidGroupBox owner;


		// RemoverMultipleThread
		// Class Initializer.
		private RemoveMultipleThread(DeleteRaidGroupBox aOwner) {
			owner = aOwner;

		} // End Constructor.


		public void run() {
			// Put up a wait icon.
			owner.storageManagementUtility.setWait();
			owner.setCursor(new Cursor(Cursor.WAIT_CURSOR));

			// Delete each RAID group selected in the table.
			ArrayList raidList = owner.raidGroupTable.getSelectedRaidGroups();
			RaidGroupDescriptor raidDescriptor;
			for (int i = 0; i < raidList.size(); i++) {
				raidDescriptor = (RaidGroupDescriptor) raidList.get(i);
				// Each call only queues a request, so the loop ends before any reply arrives.
				owner.sendRequest(raidDescriptor.raidGroup);
			}

			// Dismiss the wait icon, close up the thread and move
			// on.
			owner.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
			owner.storageManagementUtility.clearWait();
			owner.closeRemovePopUpBox();

		} // End Run
	} // RemoveMultipleThread

	// *********************************************************************
	// Class: RemoveSingleThread
	// *********************************************************************
	private static class RemoveSingleThread extends
			Thread {
		// Member Variables (Variable Descriptions).
		private final DeleteRaidGroupBox owner;


		// RemoveSingleThread
		// Class Initializer.
		private RemoveSingleThread(DeleteRaidGroupBox aOwner) {
			owner = aOwner;
		}

		public void run() {
			// Put up a wait icon.
			owner.storageManagementUtility.setWait();
			owner.setCursor(new Cursor(Cursor.WAIT_CURSOR));

			// Send the selected RAID Group.
			owner.sendRequest(owner.selectedRaidGroup);

			// Dismiss the wait icon, close up the thread and move
			// on.
			owner.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
			owner.storageManagementUtility.clearWait();
			owner.closeRemovePopUpBox();

		} // End run
	} // RemoveSingleThread

	// *********************************************************************
	// Class: RemovePopUpThread
	// *********************************************************************
	private static class RemovePopUpThread extends Thread {
		// Member Variables (Variable Descriptions).
		private final DeleteRaidGroupBox owner;


		// RemovePopUpThread
		// Class Initializer.
		private RemovePopUpThread(DeleteRaidGroupBox aOwner) {
			owner = aOwner;
		}


		public void run() {
			// Put up the removal pop-up.
			owner.removePopUpBox = new RemovePopUpBox(owner.databaseManager,
					"Removing deleted RAID Groups");
			// The work threads join this thread before they read removePopUpBox.
			owner.removePopUpBox.repaint();

		} // End run
	} // RemovePopUpThread


} // End DeleteRaidGroup.
