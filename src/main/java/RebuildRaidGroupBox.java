import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Dialog that rebuilds a failed member of a RAID group onto a chosen spare segment. With no group
 * passed in, the user picks the failed member from a table; with a group passed in, only the
 * segment table is shown.
 */
public class RebuildRaidGroupBox extends KDialog {
	private String extendedMemberFields = 
		"RAID Group,Member,Status,Capacity";

	/**
	 * Default sort columns for the member table; each must be one of the names in
	 * extendedMemberFields.
	 */
	private String[] sortDefaultFields = { "RAID Group", "Member", "Capacity" };

	private String extendedMemberStatus = "Failed";

	private ExtendedMemberTable extendedMemberTable;
	private ExtendedMemberTableSelectionListener
		extendedMemberTableSelectionListener;

	private SegmentTable segmentTable;

	/**
	 * Only members of groups in these statuses are listed, together with extendedMemberStatus.
	 */
	private String[] raidGroupStatuses = {
		"Reduced"
	};

	private String segmentFields = "Path ID,Target ID,Status,Capacity," +
		"Starting LBN";

	private String[] segmentStatuses = {
		"Available"
	};

	private JButton rebuildButton;

	/**
	 * Row remembered across database refreshes so the selection can be restored after the tables
	 * reload.
	 */
	private int memberTableSelection;

	private int segmentTableSelection;

	// the passed String representing the RaidGroup where Rebuild was started
	// from
	private String reducedRaidGroup;

	// the passed failed Member sent in the Rebuild request
	private String failedMember;

	// true when the RAID group and failed Member were passed in
	private boolean raidGroupSpecified = false;

	// metadata format handed on to the member and segment tables
	private String metadataFormat = "New";

	private RaidGroupDatabaseUpdateListener raidGroupDatabaseUpdateListener;

	public RebuildRaidGroupBox(
		DatabaseManager databaseManager,
		String title,
		String metadataFormat
	) {

		super();
		this.metadataFormat = metadataFormat;

		// Must run before the panels are built, since they read databaseManager and preferences.
		beginDialogInit(databaseManager, title, true);

		getContentPane().add(buildExtendedMemberTablePanel(), BorderLayout.WEST);
		getContentPane().add(buildSegmentTablePanel(), BorderLayout.EAST);
		getContentPane().add(buildButtonPanel(), BorderLayout.SOUTH);

		raidGroupDatabaseUpdateListener =
			new RaidGroupDatabaseUpdateListener();
		databaseManager.raidGroupDatabase.addUpdateListener(
			raidGroupDatabaseUpdateListener);

		// Makes the dialog visible, so the panels and the update listener have to be in place
		// before this call.
		completeDialogInit(true);
	}

	public RebuildRaidGroupBox(
		DatabaseManager databaseManager,
		String title,
		String reducedRaidGroup,
		String failedMember,
		String metadataFormat
	) {

		super();

		this.reducedRaidGroup = reducedRaidGroup;
		this.failedMember = failedMember;
		this.metadataFormat = metadataFormat;

		// the RAID group is known, so the ExtendedMemberTablePanel is not
		// built
		raidGroupSpecified = true;

		beginDialogInit(databaseManager, title, true);

		// No member table exists on this path, so every use of extendedMemberTable is guarded by
		// raidGroupSpecified.
		getContentPane().add(buildSegmentTablePanel(), BorderLayout.CENTER);
		getContentPane().add(buildButtonPanel(), BorderLayout.SOUTH);

		raidGroupDatabaseUpdateListener =
			new RaidGroupDatabaseUpdateListener();
		databaseManager.raidGroupDatabase.addUpdateListener(
			raidGroupDatabaseUpdateListener);

		// set Table display to the only entries to be seen for this
		// specified RaidGroup
		segmentTable.segmentTableSpareUpdate(
			Integer.parseInt(reducedRaidGroup));

		// reducedRaidGroup must be a decimal integer string; parseInt throws NumberFormatException
		// before the dialog is shown otherwise.
		completeDialogInit(true);
	}

	private JPanel buildButtonPanel() {
		ButtonPanel buttonPanel = new ButtonPanel();

		rebuildButton = new JButton("Rebuild");
		JButton cancelButton = new JButton("Cancel");

		rebuildButton.setMnemonic(KeyEvent.VK_R);
		cancelButton.setMnemonic(KeyEvent.VK_C);

		rebuildButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				// Only the specified-group path closes after sending; the table path stays open so
				// further members can be rebuilt.
				if (raidGroupSpecified)
				{
					sendRebuildRequest(
						reducedRaidGroup, failedMember);
					closeDialog();
				}
				else
					sendRebuildRequest();
			}
		});

		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				closeDialog();
			}
		});

		buttonPanel.add(rebuildButton);
		buttonPanel.add(cancelButton);

		buttonPanel.setBorder(BorderFactory.createEmptyBorder(4, 8, 4, 8));

		return buttonPanel;
	}

	/*
	 * only built when no RAID group was passed in
	 */
	protected JPanel buildExtendedMemberTablePanel()
	{
		JPanel tablePanel = new JPanel();

		tablePanel.setLayout(
			new BoxLayout(tablePanel, BoxLayout.Y_AXIS));

		extendedMemberTable = new ExtendedMemberTable(
			databaseManager, preferences, extendedMemberFields,
			raidGroupStatuses, extendedMemberStatus, sortDefaultFields, 12,
			this.metadataFormat);

		memberTableSelection = 0;

		tablePanel.add(new JLabel("Select a Member to Rebuild:"));
		tablePanel.add(Box.createRigidArea(new Dimension(0, 3)));
		tablePanel.add(extendedMemberTable.getScrollPane());

		tablePanel.setBorder(BorderFactory.createEmptyBorder(10, 14, 0, 14));

		extendedMemberTableSelectionListener =
			new ExtendedMemberTableSelectionListener();

		extendedMemberTable.addUpdateListener(
			extendedMemberTableSelectionListener);

		return tablePanel;
	}

	protected JPanel buildSegmentTablePanel()
	{
		JPanel tablePanel = new JPanel();

		tablePanel.setLayout(new BoxLayout(tablePanel, BoxLayout.Y_AXIS));

		segmentTable = new SegmentTable(
			databaseManager, preferences, segmentFields,
			segmentStatuses, 12, metadataFormat);

		segmentTableSelection = 0;

		tablePanel.add(new JLabel("Select a Replacement Segment:"));
		tablePanel.add(Box.createRigidArea(new Dimension(0, 3)));
		tablePanel.add(segmentTable.getScrollPane());

		tablePanel.setBorder(BorderFactory.createEmptyBorder(10, 14, 0, 14));

		return tablePanel;
	}

	/**
	 * Detaches listeners before disposing so a late database update does not touch disposed
	 * tables.
	 */
	protected void closeDialog() {
		databaseManager.raidGroupDatabase.removeUpdateListener(
			raidGroupDatabaseUpdateListener);

		if (!raidGroupSpecified)	{
			extendedMemberTable.removeUpdateListener(
				extendedMemberTableSelectionListener);
			extendedMemberTable.dispose();
		}

		segmentTable.dispose();
		dispose();
	}

	protected void completeDialogInit(boolean autoCenter) {
		pack();

		Rectangle rectangle = Utility.getCenteredBounds(this);

		// Always skipped here because both constructors pass autoCenter as true, so the dialog is
		// centred on its packed size.
		if (!autoCenter &&
		    systemPreferences.getBoolean("RememberLocations", true)) {
			rectangle.width =
				preferences.getInt("Frame Width", rectangle.width);
			rectangle.height =
				preferences.getInt("Frame Height", rectangle.height);
			rectangle.x =
				preferences.getInt("Frame X", rectangle.x);
			rectangle.y =
				preferences.getInt("Frame Y", rectangle.y);
		}

		addWindowListener(
			new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				closeDialog();
			}
		});

		setBounds(rectangle);
		setResizable(false);
		setVisible(true);
	}

	/**
	 * Builds the request by plain concatenation, so the values go into the XML unescaped.
	 */
	private void sendRebuildRequest(
		String raidGroup,
		String member,
		String device,
		String startingPlbn) {

		String request =
			"<si:Request>" +
			"<si:Type>RebuildRaidGroup</si:Type>" +
			"<si:RaidGroup>" + raidGroup + "</si:RaidGroup>" +
			"<si:Member>" + member + "</si:Member>" +
			"<si:ReplacementMemberInfo>" +
			"<si:Device>" + device + "</si:Device>" +
			"<si:StartingPlbn>" + startingPlbn + "</si:StartingPlbn>" +
			"</si:ReplacementMemberInfo>" +
			"</si:Request>";

		AbstractMessageHandler responseMessageHandler =
			new AbstractMessageHandler() {
			public void handleMessage(Message message) {
				// Clears the wait state set before sending, whether the reply is a fault or a
				// success.
				storageManagementUtility.clearWait();

				XmlData xmlData = new XmlData(message.response);

				if (xmlData.getNextElement() &&
				    xmlData.element.equals("Fault")) {
					FaultDescriptor faultDescriptor =
						new FaultDescriptor(xmlData.elementValue);

					new ErrorMessageBox(
						RebuildRaidGroupBox.this,
						"The Requested Operation Failed: " +
						faultDescriptor.reason,
						"Rebuild RAID Group Error");
				}

				// Refreshes on every reply, which fires the RAID group update listener and
				// re-syncs the tables and button.
				databaseManager.refresh();
			}
		};

		// The wait state is cleared only in the response handler, so it stays set until a reply
		// arrives.
		storageManagementUtility.setWait();
		commManager.sendMessage(
			"Execute", request, responseMessageHandler);
	}

	/*
	 * rebuild the Member selected in the extended member table
	 */
	private void sendRebuildRequest() {

		ArrayList extendedMemberSelectedList =
			extendedMemberTable.getSelectedExtendedMembers();
		ArrayList segmentSelectedList =
			segmentTable.getSelectedSegments();

		// Saved so the update listener can reselect these rows after the refresh that follows the
		// request.
		memberTableSelection = extendedMemberTable.getSelectedRow();
		segmentTableSelection = segmentTable.getSelectedRow();

		/*
		 * use the first selected item in each list
		 */
		// With nothing selected in either table, no request is sent.
		if (extendedMemberSelectedList.isEmpty() || segmentSelectedList.isEmpty())
			return;
		ExtendedMemberDescriptor extendedMemberDescriptor =
			(ExtendedMemberDescriptor)extendedMemberSelectedList.get(0);
		SegmentDescriptor segmentDescriptor =
			(SegmentDescriptor)segmentSelectedList.get(0);

		sendRebuildRequest(
			extendedMemberDescriptor.raidGroup,
			extendedMemberDescriptor.member,
			segmentDescriptor.device,
			segmentDescriptor.startingPlbn);
	}

	/*
	 * rebuild the given Member of the given RaidGroup
	 */
	public void sendRebuildRequest(
		String selectedRaidGroup,
		String failedMember) {

		/*
		 * grab the selected Segment info, raidGroup and failedMember are
		 * already known
		 */
		ArrayList segmentSelectedList =
			segmentTable.getSelectedSegments();

		/*
		 * use the first selected item in the list; with none, no request is sent
		 */
		if (segmentSelectedList.isEmpty())
			return;
		SegmentDescriptor segmentDescriptor =
			(SegmentDescriptor)segmentSelectedList.get(0);

		// Saved so the update listener can restore this row after the refresh.
		segmentTableSelection = segmentTable.getSelectedRow();

		sendRebuildRequest(
			selectedRaidGroup,
			failedMember,
			segmentDescriptor.device,
			segmentDescriptor.startingPlbn);
	}

	/**
	 * Reloads the spare segments whenever the member selection changes, so only spares for that
	 * member's group are offered.
	 */
	protected class ExtendedMemberTableSelectionListener
		implements Runnable {

		public void run() {
			memberTableSelection = extendedMemberTable.getSelectedRow();

			// -1 means no row is selected; the segment table is left unchanged.
			if (memberTableSelection == -1)
				return;

			ExtendedMemberDescriptor extendedMemberDescriptor =
				extendedMemberTable.getExtendedMemberDescriptor(
				memberTableSelection);

			int raidGroupNumber =
				Integer.parseInt(extendedMemberDescriptor.raidGroup);

			segmentTable.segmentTableSpareUpdate(raidGroupNumber);
		}
	}

	/**
	 * Runs on each RAID group database update to restore the selections and set the Rebuild button
	 * state.
	 */
	protected class RaidGroupDatabaseUpdateListener implements Runnable {
		public void run() {

			int raidGroupNumber = 0;
			ArrayList extendedMemberList;

			/*
			 * manage the rebuild button state according to the presence or
			 * absence of items in the extended member table or passed string
			 * info
			 */
			if (!raidGroupSpecified)
			{
				extendedMemberList = extendedMemberTable.getExtendedMemberList();
				int extendedMemberListSize = extendedMemberList.size();

				if (extendedMemberListSize == 0)
					rebuildButton.setEnabled(false);
				else {
					// Members are back, so the button is too unless no spare segment is found.
					rebuildButton.setEnabled(true);
					// Clamps a saved row that fell off the end after the list shrank; with 3
					// members and a saved row of 5, row 2 is selected. With no saved row, the
					// first member is selected.
					if (memberTableSelection >= extendedMemberListSize)
						memberTableSelection = extendedMemberListSize - 1;
					if (memberTableSelection < 0)
						memberTableSelection = 0;

					extendedMemberTable.addRowSelectionInterval(
						memberTableSelection, memberTableSelection);

					ExtendedMemberDescriptor extendedMemberDescriptor =
						extendedMemberTable.getExtendedMemberDescriptor(
						memberTableSelection);

					// The group of the restored member drives the spare refresh below.
					raidGroupNumber =
						Integer.parseInt(extendedMemberDescriptor.raidGroup);
				}
			}
			else
			{
				// the RaidGroup was passed in
				raidGroupNumber = Integer.parseInt(reducedRaidGroup);
				rebuildButton.setEnabled(true);
			}

			/* manage the rebuild button state according to the presence or
			 * absence of items in the segment table.  If there are no items
			 * currently, disable the button.
			 */
			ArrayList segmentList = segmentTable.getSegmentList();
			int segmentListSize = segmentList.size();

			/*
			 * refresh the spare segments for the RaidGroup and restore the
			 * segment selection
			 */
			if (rebuildButton.isEnabled())
			{
				// Skipped when no member is left to rebuild.
				segmentTable.segmentTableSpareUpdate(raidGroupNumber);

				segmentList = segmentTable.getSegmentList();
				segmentListSize = segmentList.size();

				// Clamps the saved segment row to the reloaded list; an empty list gives -1, which
				// selects nothing.
				if (segmentTableSelection >= segmentListSize)
					segmentTableSelection = segmentListSize - 1;

				if (segmentTableSelection >= 0)
					segmentTable.addRowSelectionInterval(
						segmentTableSelection, segmentTableSelection);
			}

			// An empty segment list disables the button until spare segments are found again.
			if (segmentListSize == 0)
				rebuildButton.setEnabled(false);
		}
	}
}
