import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.border.CompoundBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

//=====================================================================================================================
// Class: PostponedConnectionTableBox
//
// Descrition:
//   - This class sets up the Host Connection Table panel.  This panel displays the host connections held by the
//     host connection manager.  The user can also configure new host connections or change a host connection.
//=====================================================================================================================
public class PostponedConnectionTableBox extends JDialog implements GlobalConstants {

	private StorageManagementUtility storageManagementUtility;
	private KTable connectionTable;
	private ConnectionTableModel connectionTableModel;
	private JButton addButton;
	private JButton setPrefButton;
	private JButton deleteButton;
	private JButton editButton;
	private JButton okButton;
	private JButton cancelButton;

	private ArrayList currentConnectionList;
	private ArrayList newHostConnections;

	private HostConnectionManager hostConnectionManager;
	private CommManager commManager;

	private final String moduleName = "ConnectionTableBox";
	private boolean updateInProgress;

	private static final boolean DebugParam = false;

	//-----------------------------------------------------------------------------------------------------------------
	// Constructor builds the dialog box and displays the host connections in it.
	//-----------------------------------------------------------------------------------------------------------------
	public PostponedConnectionTableBox(
		StorageManagementUtility storageManagementUtility,
		HostConnectionManager newHostConnectionManager
	) {
		// The dialog is modal and owned by the utility window, so input to the owner is blocked
		// while it is open.
		super(storageManagementUtility, "Connection Table", true);

		hostConnectionManager = newHostConnectionManager;
		commManager = hostConnectionManager.commManager;

		// Create the connection list which will be what is displayed to the user.
		currentConnectionList = new ArrayList();
		newHostConnections = new ArrayList();

		// Build the option panel.
		try {
			getContentPane().add(buildMainPanel(), "North");
		}
		catch (Exception e) {
			ErrorLog.put(e, moduleName+": Constructor > buildMainPanel()");
		}

		// Build the button panel.
		try {
			getContentPane().add(buildButtonPanel(), "South");
		}
		catch (Exception e) {
			ErrorLog.put(e, moduleName+": Constructor > buildButtonPanel()");
		}

		// Display the connection list and size the dialog box appropriately.
		displayTableContents();
		try {
			pack();
		}
		catch (Exception e) {
			ErrorLog.put(e, moduleName+": Constructor > pack()");
		}
		// This centres the dialog on the screen after pack() has set its size. For example, a
		// 1920x1080 screen and a 600x400 dialog place it at (660, 340).
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		setLocation(
			(screen.width - getBounds().width) / 2,
			(screen.height - getBounds().height) / 2
		);

		// Set up a window listener which will close the connection table dialog box when
		// the close button is pressed.
		addWindowListener(new WindowAdapter() {
				public void windowClosing(WindowEvent e) {
					dispose();
				}
			}
		);
		// The table width is fixed at 550, so resizing the dialog would only add empty space
		// around it.
		setResizable(false);
		// Because the dialog is modal, setVisible(true) blocks until dispose() is called. The
		// constructor therefore returns only after the user has closed the dialog, so all setup
		// must come before this line.
		setVisible(true);
	}

	//-----------------------------------------------------------------------------------------------------------------
	// This method is used to add a host recrod object to the connection list (what is displayed to the user).
	// The host record object contains the alias name for the host, the IP Address, and the port number.
	//-----------------------------------------------------------------------------------------------------------------
	public void addHostToConnectionList(
		HostConnectionDescriptor newHostConnection
	) {
		// Each node is a flat copy of the descriptor fields for display. It also holds the
		// descriptor itself as its reference.
		ConnectionListNode connectionNode = new ConnectionListNode();
		connectionNode.alias = newHostConnection.alias;
		connectionNode.type = newHostConnection.type;
		connectionNode.ipAddress = newHostConnection.ipAddress;
		connectionNode.serverPort = newHostConnection.serverPort;
		connectionNode.preferred = newHostConnection.preferred;
		connectionNode.reference = newHostConnection;
		currentConnectionList.add(connectionNode);
	}

	//-----------------------------------------------------------------------------------------------------------------
	// This method is used to determine if a specific alias entry already exists in the connection list.
	//-----------------------------------------------------------------------------------------------------------------
	public boolean aliasEntryExists(
		String newAlias
	) {
		// An empty alias never counts as a duplicate, so any number of entries may have a blank
		// alias.
		if (newAlias.equals("")) return(false);
		for (int curIndex=0; curIndex<currentConnectionList.size(); curIndex++) {
			ConnectionListNode connectionNode = (ConnectionListNode)currentConnectionList.get(curIndex);
			// As a side effect, a null alias in the list is replaced by "", which the table then
			// shows as a single space.
			if (connectionNode.alias == null) connectionNode.alias = "";
			if (connectionNode.alias.equals(newAlias)) {
				return(true);
			}
		}
		return(false);
	}

	//-----------------------------------------------------------------------------------------------------------------
	// This method sets up the Add, Set Preferred, Delete, Edit, Cancel, and OK buttons.
	//-----------------------------------------------------------------------------------------------------------------
	private JPanel buildButtonPanel() {
		ButtonPanel buttonPanel = new ButtonPanel();
		ButtonPanel leftButtonPanel = new ButtonPanel();
		leftButtonPanel.setLayout(new BoxLayout(leftButtonPanel, BoxLayout.X_AXIS));
		addButton = new JButton("Add");
		setPrefButton = new JButton("Set Preferred");
		deleteButton = new JButton("Delete");
		editButton = new JButton("Edit");

		ButtonPanel rightButtonPanel = new ButtonPanel();
		rightButtonPanel.setLayout(new BoxLayout(rightButtonPanel, BoxLayout.X_AXIS));
		cancelButton = new JButton("Cancel");
		okButton = new JButton("OK");

		addButton.setMnemonic(KeyEvent.VK_A);
		setPrefButton.setMnemonic(KeyEvent.VK_S);
		deleteButton.setMnemonic(KeyEvent.VK_D);
		editButton.setMnemonic(KeyEvent.VK_E);
		cancelButton.setMnemonic(KeyEvent.VK_C);
		okButton.setMnemonic(KeyEvent.VK_O);

		addButton.addActionListener(new AddButtonActionListener());
		setPrefButton.addActionListener(new SetPreferredButtonActionListener());
		deleteButton.addActionListener(new DeleteButtonActionListener());
		editButton.addActionListener(new EditButtonActionListener());
		cancelButton.addActionListener(new CancelButtonActionListener());
		okButton.addActionListener(new OkButtonActionListener());

		int offset;
		// Motif gets tighter button spacing (2 instead of 8) and a smaller outer border, checked
		// again below.
		if (UIManager.getSystemLookAndFeelClassName().equals("com.sun.java.swing.plaf.motif.MotifLookAndFeel")) {
			offset = 2;
		} else {
			offset = 8;
		}

		leftButtonPanel.add(addButton);
		leftButtonPanel.add(Box.createRigidArea(new Dimension(offset, 0)));
		leftButtonPanel.add(setPrefButton);
		leftButtonPanel.add(Box.createRigidArea(new Dimension(offset, 0)));
		leftButtonPanel.add(deleteButton);
		leftButtonPanel.add(Box.createRigidArea(new Dimension(offset, 0)));
		leftButtonPanel.add(editButton);
		rightButtonPanel.add(cancelButton);
		rightButtonPanel.add(Box.createRigidArea(new Dimension(offset, 0)));
		rightButtonPanel.add(okButton);

		// Edit buttons sit on the left and Cancel/OK on the right. ButtonPanel is assumed to take
		// BorderLayout positions.
		buttonPanel.add(leftButtonPanel, BorderLayout.WEST);
		buttonPanel.add(rightButtonPanel, BorderLayout.EAST);
		if (!UIManager.getSystemLookAndFeelClassName().equals("com.sun.java.swing.plaf.motif.MotifLookAndFeel")) {
			buttonPanel.setBorder(BorderFactory.createEmptyBorder(6, 12, 12, 12));
		} else {
			buttonPanel.setBorder(BorderFactory.createEmptyBorder(0, 6, 6, 6));
		}

		return (buttonPanel);
	}

	//-----------------------------------------------------------------------------------------------------------------
	// This method sets up the connection table and sets up its width.
	//-----------------------------------------------------------------------------------------------------------------
	private JPanel buildConnectionPanel() {
		connectionTableModel = new ConnectionTableModel(this);
		connectionTable = new KTable(connectionTableModel, 10);
		// Single selection is required. Edit, delete and Set Preferred all act on one row taken
		// from getSelectedRow().
		connectionTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		connectionTable.addListSelectionListener(new ConnectionTableSelectionListener());
		JScrollPane scrollPane = new JScrollPane(connectionTable);
		// The viewport colour matches the table, so the empty area below the last row blends with
		// the rows.
		scrollPane.getViewport().setBackground(connectionTable.getBackground());

		JPanel connectionsPanel = new JPanel();
		connectionsPanel.add(scrollPane);
		connectionsPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 6, 0));
		connectionsPanel.setBorder(
			new CompoundBorder(
				BorderFactory.createTitledBorder("Connections"),
				BorderFactory.createEmptyBorder(0, 0, 6, 0)
			)
		);
		// This fixes the table width in pixels. The dialog is not resizable, so this width also
		// sets the dialog width after pack().
		connectionTable.setPreferredTableWidth(550);
		return(connectionsPanel);
	}

	//-----------------------------------------------------------------------------------------------------------------
	// This method sets up the main options panel for displaying the table settings.
	//-----------------------------------------------------------------------------------------------------------------
	private JPanel buildMainPanel() {
		JPanel mainPanel = new JPanel();

		// Build the connection panel.
		mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));
		JPanel connectionsPanel = buildConnectionPanel();
		mainPanel.add(connectionsPanel);

		// Encapsulate the entire panel.
		mainPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 4, 10));

		return(mainPanel);
	}

	//-----------------------------------------------------------------------------------------------------------------
	// This method is used to determine if the specific connection node entry exists already in the
	// connection list.
	//-----------------------------------------------------------------------------------------------------------------
	public boolean connectionNodeEntryExists(
		HostConnectionDescriptor compareNode
	) {
		for (int curIndex=0; curIndex<currentConnectionList.size(); curIndex++) {
			ConnectionListNode connectionNode = (ConnectionListNode)currentConnectionList.get(curIndex);
			if (connectionNode.alias == null) connectionNode.alias = "";
			// A match needs alias, IP address and type together. An entry with the same alias but
			// a different IP is not a match here.
			if (connectionNode.alias.equals(compareNode.alias) &&
				connectionNode.ipAddress.equals(compareNode.ipAddress) &&
				connectionNode.type.equals(compareNode.type)) {
				return(true);
			}
		}
		return(false);
	}

	//-----------------------------------------------------------------------------------------------------------------
	// This method is used to copy entries from the HostConnection object into the connection list object.
	//-----------------------------------------------------------------------------------------------------------------
	public void copyHostToConnectionList(
		HostConnectionDescriptor sourceNode,
		ConnectionListNode targetNode
	) {
		// The reference field ties the displayed node to the descriptor. OK merges that descriptor
		// and Set Preferred changes it, so it must be kept current.
		targetNode.alias = sourceNode.alias;
		targetNode.type = sourceNode.type;
		targetNode.ipAddress = sourceNode.ipAddress;
		targetNode.serverPort = sourceNode.serverPort;
		targetNode.preferred = sourceNode.preferred;
		targetNode.reference = sourceNode;
	}

	//-----------------------------------------------------------------------------------------------------------------
	// This method is used to display an error message to the user.
	//-----------------------------------------------------------------------------------------------------------------
	public void displayPopUpErrorMessage(
		String errorText,
		String errorType
	) {

		JOptionPane.showMessageDialog(
			this,
			errorText,
			errorType,
			JOptionPane.ERROR_MESSAGE
		);
	}

	//-----------------------------------------------------------------------------------------------------------------
	// This method takes all of the entries from the host connection manager and displays them in the dialog box connection
	// table.
	//-----------------------------------------------------------------------------------------------------------------
	private synchronized void displayTableContents() {
		// While this flag is set, updateButtonState() returns at once. Clearing the list and the
		// selection fires selection events while the list is being rebuilt. Without the flag,
		// those events would index rows that no longer match the list.
		updateInProgress = true;
		currentConnectionList.clear();
		for (int index=0; index<hostConnectionManager.getHostConnectionCount(); index++) {
			// Each manager entry is cloned, so edits, deletes and preferred changes made in this
			// dialog touch only the copies. The manager sees them only when OK merges the list
			// back in, and Cancel simply drops them.
			HostConnectionDescriptor curHostConnection = (HostConnectionDescriptor)
				hostConnectionManager.getHostConnection(index).clone();
			addHostToConnectionList(curHostConnection);
		}
		setUpConnectionTableSelection();
		// The flag is cleared before the final updateButtonState(), so that call runs against the
		// complete list.
		updateInProgress = false;
		updateButtonState();
	}

	//-----------------------------------------------------------------------------------------------------------------
	// This method is used to see if the passed in IP Address already exists in the current IP Address list.
	//-----------------------------------------------------------------------------------------------------------------
	public boolean ipAddressEntryExists(
		String newIpAddress
	) {
		for (int curIndex=0; curIndex<currentConnectionList.size(); curIndex++) {
			ConnectionListNode connectionNode = (ConnectionListNode)currentConnectionList.get(curIndex);
			// As a side effect, a null IP address in the list is replaced by "", so later
			// comparisons and the table cell do not fail on null.
			if (connectionNode.ipAddress == null) connectionNode.ipAddress = "";
			if (connectionNode.ipAddress.equals(newIpAddress)) {
				return(true);
			}
		}
		return(false);
	}

	//-----------------------------------------------------------------------------------------------------------------
	// This method is used to update the selection in the connectionTable.
	//-----------------------------------------------------------------------------------------------------------------
	private void setUpConnectionTableSelection() {
		try {
			int connectionRow = connectionTable.getSelectedRow();
			// The selection is cleared before the model announces the new row count, so no stale
			// row stays selected past the end of a shorter list.
			connectionTable.clearSelection();
			connectionTableModel.updateDisplay();
			if (connectionTable.getRowCount() > 0) {
				// If the selection was on the last row and that row was deleted, it steps back one
				// row. For example, with 3 rows and row 2 deleted, the count is 2, so row 1 is
				// selected.
				if (connectionRow >= connectionTable.getRowCount())
					connectionRow--;
				// With no previous selection (-1), the first row is selected, so a non-empty table
				// always ends with exactly one selected row.
				if (connectionRow == -1)
					connectionRow = 0;
				connectionTable.setRowSelectionInterval(connectionRow, connectionRow);
			}
		}
		catch (Exception e) {
			ErrorLog.put(e, moduleName+": setUpConnectionTableSelection()");
		}
	}

	//-----------------------------------------------------------------------------------------------------------------
	// This method sets up the state of the buttons based on the connection list and the current table selection.
	//-----------------------------------------------------------------------------------------------------------------
	synchronized private void updateButtonState() {
		int connectionRow;
		ConnectionListNode connectionNode;

		// Selection events fired during displayTableContents() are ignored here. The refresh at
		// the end of that method sets the buttons once the list is complete.
		if (updateInProgress) return;

		// If there is any entry in the connection list.
		if (currentConnectionList.size() > 0) {
			if (!setPrefButton.isEnabled())
				setPrefButton.setEnabled(true);
			if (!editButton.isEnabled())
				editButton.setEnabled(true);

			// Make sure that an entry is highlighted in the connection table.
			connectionRow = connectionTable.getSelectedRow();
			if (connectionRow != -1) {
				// Make sure that an entry other than Local is highlighted.
				connectionNode = (ConnectionListNode)currentConnectionList.get(connectionRow);
				// Local entries can never be deleted. The delete button is changed only when a row
				// is selected; with no selection it keeps its previous state.
				if (connectionNode.type.equals("Local")) {
					if (deleteButton.isEnabled())
						deleteButton.setEnabled(false);
				} else {
					if (!deleteButton.isEnabled())
						deleteButton.setEnabled(true);
				}
			}
		}
		else {
			if (setPrefButton.isEnabled())
				setPrefButton.setEnabled(false);
			if (deleteButton.isEnabled())
				deleteButton.setEnabled(false);
			if (editButton.isEnabled())
				editButton.setEnabled(false);
		}

		// If we have reached the maximum entries allowed then disable the add button.
		if (currentConnectionList.size() >= 10) {
			addButton.setEnabled(false);
		}
		else {
			if (!addButton.isEnabled())
				addButton.setEnabled(true);
		}

		if (!cancelButton.isEnabled())
			cancelButton.setEnabled(true);
	}

	static class ConnectionTableModel extends KTableModel
	{
		private final PostponedConnectionTableBox dialog;

		// Define the connection table columns names and widths.
		public ConnectionTableModel(PostponedConnectionTableBox dialog)
		{
			final String [] allColumns = { "Alias", "Type", "IP Address", "Port", "Preferred" };
			// These are sample strings, not limits. Each one sizes its column to the width of that
			// text.
			final String [] maxWidths = { "1234567890123", "Remote", "123.123.123", "3200", "X" };

			this.dialog = dialog;
			setColumns(allColumns, maxWidths);
		}

		public int getRowCount()
		{
			return(dialog.currentConnectionList.size());
		}

		public Object getValueAt(int row, int col)
		{
			// Define the connection table column indexes.
			final int ALIAS_COLUMN = 0;
			final int TYPE_COLUMN = 1;
			final int IP_ADDRESS_COLUMN = 2;
			final int SERV_PORT_COLUMN = 3;
			final int PREFERRED_COLUMN = 4;

			final String [] allColumns = { "Alias", "Type", "IP Address", "Port", "Preferred" };

			ConnectionListNode connectionListNode;

			// Make sure we are within the bounds of the row.
			if (row < dialog.currentConnectionList.size()) {
				connectionListNode = (ConnectionListNode)dialog.currentConnectionList.get(row);

				if (col == ALIAS_COLUMN) {
					if (connectionListNode.alias == null) {
						return("");
					}
					else {
						// The leading space pads the cell text away from the grid line. A null
						// alias shows as an empty cell.
						return(" "+connectionListNode.alias);
					}
				}
				else if (col == TYPE_COLUMN) {
					return(" "+connectionListNode.type);
				}
				else if (col == IP_ADDRESS_COLUMN) {
					if (connectionListNode.ipAddress.equals("0.0.0.0")) {
						return("");
					}
					else {
						return(" "+connectionListNode.ipAddress);
					}
				}
				else if (col == SERV_PORT_COLUMN) {
					return(" "+connectionListNode.serverPort);
				}
				// Take care of the preferred column.
				else if (col == PREFERRED_COLUMN) {
					if (connectionListNode.preferred) {
						// A preferred entry is marked with "*". Two spaces keep the other cells
						// the same width.
						return(" *");
					}
					else {
						return("  ");
					}
				}
			}
			// If we did not have a node to deal with, return a blank.
			return("");
		}

		public void updateDisplay()
		{
			try {
				// Notify the table of the rows currently held in the connection list.
				if (dialog.currentConnectionList.size() > 0)
					fireTableRowsInserted(0, dialog.currentConnectionList.size()-1);
				else
					fireTableRowsDeleted(0, 0);
			}
			catch (Exception e) {
				ErrorLog.put(e, dialog.moduleName+": ConnectionTableModel.updateDisplay()");
			}
			// Button states are refreshed after every display update. This call is skipped while
			// updateInProgress is set.
			dialog.updateButtonState();
		}
	}

	//=================================================================================================================
	// Class: OkButtonActionListener()
	//
	// Description:
	//   - When the OK button is pressed then merge the table entries into the host connection manager and save the
	//     host connection preferences.
	//=================================================================================================================
	class OkButtonActionListener implements ActionListener
	{
		public void actionPerformed(ActionEvent e) {

			// Make sure we have an entry in the connection host connection table to merge in with the main
			// table list.
			if (currentConnectionList.size() > 0) {

				// Clear a temporary host connection list that we will use to pass into the merge function.
				newHostConnections.clear();

				// Pull out each entry from the connection list and add it to our temporary host connection list.
				for (int index=0; index<currentConnectionList.size(); index++) {
					ConnectionListNode connectionNode = (ConnectionListNode)currentConnectionList.get(index);

					// The referenced descriptors are the clones made when the table was filled.
					// Their fields include any preferred changes made in this dialog.
					HostConnectionDescriptor newHostConnection =
						(HostConnectionDescriptor)connectionNode.reference;
					newHostConnections.add(newHostConnection);
				}
				// The merge must come before the save, so the saved preferences reflect the edited
				// list.
				hostConnectionManager.mergeHostConnections(newHostConnections);
				hostConnectionManager.saveHostConnectionPreferences();
			}
			dispose();
		}
	}

	//=================================================================================================================
	// Class: CancelButtonActionListener()
	//
	// Description:
	//   - When the cancel button is pressed then cancel out of the table entry operation.
	//=================================================================================================================
	class CancelButtonActionListener implements ActionListener
	{
		/**
		 * Nothing needs undoing: all changes were made on copies that are dropped with the dialog.
		 */
		public void actionPerformed(ActionEvent e) {
			dispose();
		}
	}

	//=================================================================================================================
	// Class: EditButtonActionListener()
	//
	// Description:
	//   - When the edit button is pressed then show the table entry.
	//=================================================================================================================
	class EditButtonActionListener implements ActionListener
	{
		public void actionPerformed(ActionEvent e) {

			int connectionRow;
			ConnectionListNode connectionNode;

			// Make sure we have a valid connection table.
			if (connectionTable == null)
				return;

			// Make sure the connection list is not empty before allowing the user to edit an entry.
			if (currentConnectionList.size() == 0)
				return;

			// Get the current row selection.
			connectionRow = connectionTable.getSelectedRow();

			// If an entry is selected in the table then allow the user to edit the selected entry.
			if (connectionRow != -1) {

				// The selected node is passed to the add box so the edit applies to this entry in
				// the displayed list.
				connectionNode = (ConnectionListNode)currentConnectionList.get(connectionRow);

				// Open up the connection table edit box.
				new PostponedConnectionAddBox(storageManagementUtility, PostponedConnectionTableBox.this,
					hostConnectionManager, connectionNode);

				// Reset the selection and update the entire dialog box.
				setUpConnectionTableSelection();
				updateButtonState();
				// This forces an immediate repaint of the content pane rather than waiting for the
				// repaint queue.
				getContentPane().update(getContentPane().getGraphics());
			}
		}
	}

	class DeleteButtonActionListener implements ActionListener
	{
		public void actionPerformed(ActionEvent e) {

			int connectionRow;
			ConnectionListNode connectionNode;
			int answer;

			// Make sure we have a valid connection table.
			if (connectionTable == null)
				return;

			// Make sure the connection list is not empty before allowing the user to delete an entry.
			if (currentConnectionList.size() == 0)
				return;

			// Get the current row selection.
			connectionRow = connectionTable.getSelectedRow();

			// If an entry is selected in the table then allow the user to delete the selected entry.
			if (connectionRow != -1) {

				// Have the user confirm that this connection can be deleted.
				answer = JOptionPane.showConfirmDialog(
					PostponedConnectionTableBox.this,
					"Are you sure you want to delete the selected connection?",
					"Delete Host Connection Verification",
					JOptionPane.YES_NO_OPTION
				);

				// Only delete the connection if the user confirmed it.
				if (answer != JOptionPane.YES_OPTION)
					return;

				// Delete the connection node.
				connectionNode = (ConnectionListNode)currentConnectionList.remove(connectionRow);

				// Update the entire display.
				setUpConnectionTableSelection();
				updateButtonState();
			}
		}
	}

	//=================================================================================================================
	// Class: SetPreferredButtonActionListener()
	//
	// Description:
	//   - When the set preferred button is pressed then set the highlighted table entry as the preferred IP Address.
	//=================================================================================================================
	class SetPreferredButtonActionListener implements ActionListener
	{
		public void actionPerformed(ActionEvent e) {

			int connectionRow;
			ConnectionListNode connectionNode;
			HostConnectionDescriptor hostConnection;

			// Make sure that we have a valid connection table.
			if (connectionTable == null)
				return;

			// Make sure the connection list is not empty before allowing the user to change the preferred entry.
			if (currentConnectionList.size() == 0)
				return;

			// Get the current row selection for the table.
			connectionRow = connectionTable.getSelectedRow();

			// Only allow new preference entry if an entry is selected.
			if (connectionRow != -1) {
				// Clear the preferred flag on every entry, then set it on the selected entry.
				for (int index=0; index<currentConnectionList.size(); index++) {
					connectionNode = (ConnectionListNode)currentConnectionList.get(index);
					connectionNode.preferred = false;
					hostConnection = (HostConnectionDescriptor)connectionNode.reference;
					hostConnection.preferred = false;
				}
				connectionNode = (ConnectionListNode)currentConnectionList.get(connectionRow);
				connectionNode.preferred = true;
				hostConnection = (HostConnectionDescriptor)connectionNode.reference;
				hostConnection.preferred = true;

				setUpConnectionTableSelection();
				updateButtonState();
			}
		}
	}

	//=================================================================================================================
	// Class: AddButtonActionListener()
	//
	// Description:
	//   - When the add button is pressed then add a new host IP Address entry to the table.
	//=================================================================================================================
	class AddButtonActionListener implements ActionListener
	{
		public void actionPerformed(ActionEvent e) {

			// Open up the connection add box so the user can enter a new connection.
			new PostponedConnectionAddBox(storageManagementUtility, PostponedConnectionTableBox.this,
				hostConnectionManager);

			// Update the selection and buttons and force the GUI elements to be repainted.
			setUpConnectionTableSelection();
			updateButtonState();
			// This forces an immediate repaint of the content pane so a new row shows at once.
			getContentPane().update(getContentPane().getGraphics());
		}
	}

	//=================================================================================================================
	// Class: MouseTableListener()
	//
	// Description:
	//   - When the user clicks in the connection table then update the button state.
	//=================================================================================================================
	static class MouseTableListener extends MouseAdapter
	{
		private final PostponedConnectionTableBox dialog;

		MouseTableListener(PostponedConnectionTableBox dialog)
		{
			this.dialog = dialog;
		}

		public void mouseClicked(MouseEvent e) {

			if (e.getClickCount() == 2) {
			}
			dialog.updateButtonState();
		}

		public void mousePressed(	MouseEvent evt ) { }
		public void mouseReleased(	MouseEvent evt ) { }
	}


	//-----------------------------------------------------------------------------------------------------------------
	// Selection listener for the connectionTable.
	//-----------------------------------------------------------------------------------------------------------------
	class ConnectionTableSelectionListener implements ListSelectionListener {
		public void valueChanged(ListSelectionEvent e) {
			// Intermediate events during a drag or keyboard change are skipped. The buttons update
			// once, when the selection settles.
			if (e.getValueIsAdjusting())
				return;
			updateButtonState();
		}
	}

	//-----------------------------------------------------------------------------------------------------------------
	// Selection listener for the connection table.
	//-----------------------------------------------------------------------------------------------------------------
	class TableSelectionListener implements ListSelectionListener {
		// When an entry in the table is selected then update the button state.
		public void valueChanged(ListSelectionEvent e) {
			if (e.getValueIsAdjusting())
				return;
			updateButtonState();
		}
	}

	//=================================================================================================================
	// Class: TextFieldKeyListener()
	//
	// Description:
	//   - Updates the button state whenever a key is released.
	//=================================================================================================================
	class TextFieldKeyListener implements KeyListener
	{
		public void keyPressed(KeyEvent e) { }
		public void keyReleased(KeyEvent e) {
			// The button state is refreshed after every released key.
			updateButtonState();
		}
		public void keyTyped(KeyEvent e) { }
	}
}
