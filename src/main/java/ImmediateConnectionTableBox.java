/*
 * Shows a modal dialog that lists the host connections held by HostConnectionManager and lets the
 * user add, edit, delete, mark as preferred, or connect to one. When the dialog opens, the
 * manager's descriptors are copied in index order into currentConnectionList as ConnectionListNode
 * rows, and each row keeps a reference back to its descriptor; ConnectionTableModel reads that
 * list to draw the table. Each button listener acts on the selected row and changes descriptors
 * through that reference, through the manager, or through ImmediateConnectionAddBox. It then calls
 * setUpConnectionTableSelection and updateButtonState to redraw the table and enable the buttons
 * that fit the selection. OK, a successful Connect, and closing the window all save preferences
 * through the manager before disposing.
 */
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Objects;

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

public class ImmediateConnectionTableBox extends JDialog implements GlobalConstants {
   private static final boolean DebugParam=false;

   private JButton                   addButton, setPrefButton;
   private JButton                   deleteButton, editButton;
   private JButton                   connectButton, cancelButton;
   private JButton                   okButton;
   private StorageManagementUtility  storageManagementUtility;
   /**
    * Display nodes, one per table row, built in the manager's index order so a row index can also
    * index the manager's descriptors.
    */
   private ArrayList                 currentConnectionList;
   private KTable                    connectionTable;
   private ConnectionTableModel      connectionTableModel;
   private CommManager               commManager;
   /**
    * Set while the list is rebuilt so that updateButtonState, reached through selection events or
    * the table model, returns early instead of reading a half-built list.
    */
   private boolean                   updateInProgress;

   private final String 			 moduleName = "ConnectionTableBox";

   /**
    * Source of the descriptors shown and target of the save, open, remove and reconnect calls; it
    * is package-visible rather than private.
    */
   HostConnectionManager hostConnectionManager;

   //*******************************************************************
   //  Function:   ImmediateConnectionTableBox
   //
   //  Description:
   //    Shows dialog for selection and management  of server connections.
   //
   //  Parameters:
   //    storageManagementUtility
   //       The application's main window
   //    hostConnectionManager
   //       The application's hostConnectionManager
   //
   //*******************************************************************
   public ImmediateConnectionTableBox(StorageManagementUtility storageManagementUtility,
         HostConnectionManager hostConnectionManager) {
      // Passing true makes the dialog modal over the main window, so the setVisible(true) at the
      // end blocks and the constructor returns only after the dialog is disposed.
      super(storageManagementUtility, "Connection Table", true);
      this.storageManagementUtility = storageManagementUtility;
      this.hostConnectionManager = hostConnectionManager;

      commManager = hostConnectionManager.commManager;
      currentConnectionList = new ArrayList();

      // Each build step is caught and logged on its own, so a failure in one panel still lets the
      // other panel and pack run; the button listeners test connectionTable for null before using
      // it.
      try {
         getContentPane().add(buildMainPanel(),
               "North");
      } catch (Exception e) {
    	   ErrorLog.put(e, "ConnectionTableBox: Constructor > buildMainPanel()");
      }
      try {
         getContentPane().add(buildButtonPanel(),
               "South");
      } catch (Exception e) {
    	   ErrorLog.put(e, "ConnectionTableBox: Constructor > buildButtonPanel()");
      }
      // Runs only after both panels exist, because filling the list selects a table row and
      // toggles buttons created by buildButtonPanel.
      displayTableContents();
      try {
         pack();
      } catch (Exception e) {
    	   ErrorLog.put(e, "ConnectionTableBox: Constructor > pack()");
      }

      // Centres the packed dialog; for example, a 1920x1080 screen and a 640x300 dialog give a
      // top-left corner at (640, 390).
      java.awt.Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
      setLocation((screen.width - getBounds().width) / 2, (screen.height - getBounds().height) / 2);

      // Closing from the window frame saves preferences as OK does, unlike Cancel, which only
      // disposes.
      addWindowListener(new java.awt.event.WindowAdapter() {
         public void windowClosing(java.awt.event.WindowEvent e) {
            hostConnectionManager.saveHostConnectionPreferences();
            dispose();
         }
      }
      );
      // Must come last, since for a modal dialog this call blocks until the dialog closes.
      setResizable(false);
      setVisible(true);
   }

   //*******************************************************************
   //  Function:   addHostToConnectionList
   //
   //  Description:
   //    Add host connection descriptor to connection linked list.
   //
   //  Parameters:
   //    hostConnection
   //       HostConnectioDescriptor
   //*******************************************************************
   public void addHostToConnectionList(HostConnectionDescriptor hostConnection) {
      // Appends a new node at the end, so a node's index equals its descriptor's index only when
      // descriptors are added in manager order, as displayTableContents does. The reference field
      // lets later actions reach and change the live descriptor behind a row.
      ConnectionListNode connectionNode = new ConnectionListNode();

      connectionNode.alias = hostConnection.alias;
      connectionNode.type = hostConnection.type;
      connectionNode.ipAddress = hostConnection.ipAddress;
      connectionNode.serverPort = hostConnection.serverPort;
      connectionNode.preferred = hostConnection.preferred;
      connectionNode.reference = hostConnection;          // Link descriptor to display list node

      currentConnectionList.add(connectionNode);
   }

   //*******************************************************************
   //  Function:   aliasEntryExists
   //
   //  Description:
   //    See if any alias string matches.
   //*******************************************************************
   public boolean aliasEntryExists(String alias) {
      ConnectionListNode connectionNode;
      int i;

      // Linear scan over the display list. A null alias is rewritten to "" in place so equals can
      // be called, which means a stored null alias then matches an empty-string query. A null
      // query matches nothing, because String.equals(null) is false.
      for (i = 0; i < currentConnectionList.size(); i++) {
         connectionNode = (ConnectionListNode)
         		currentConnectionList.get(i);
         if (connectionNode.alias == null)connectionNode.alias = "";
         if (connectionNode.alias.equals(alias))return true;
      }
      return false;
   }

   //*******************************************************************
   //  Function:   buildButtonPanel
   //
   //  Description:
   //    Build the button panel.
   //
   //*******************************************************************
   private JPanel buildButtonPanel() {
      // All seven buttons go into one horizontal box, which is placed on the east side of the
      // outer panel so the row is right-aligned.
      ButtonPanel buttonPanel = new ButtonPanel();
      ButtonPanel leftButtonPanel = new ButtonPanel();
      leftButtonPanel.setLayout(new BoxLayout(leftButtonPanel,
      		BoxLayout.X_AXIS));

      addButton = new JButton("Add");
      setPrefButton = new JButton("Set Preferred");
      deleteButton = new JButton("Delete");
      editButton = new JButton("Edit");
      connectButton = new JButton("Connect");
      cancelButton = new JButton("Cancel");
      okButton = new JButton("OK");

      // Mnemonics make each button reachable with Alt plus a letter; Connect uses N because C is
      // taken by Cancel.
      addButton.setMnemonic(KeyEvent.VK_A);
      setPrefButton.setMnemonic(KeyEvent.VK_S);
      deleteButton.setMnemonic(KeyEvent.VK_D);
      editButton.setMnemonic(KeyEvent.VK_E);
      connectButton.setMnemonic(KeyEvent.VK_N);
      cancelButton.setMnemonic(KeyEvent.VK_C);
      okButton.setMnemonic(KeyEvent.VK_O);

      addButton.addActionListener(new AddButtonActionListener());
      setPrefButton.addActionListener(new SetPreferredButtonActionListener());
      deleteButton.addActionListener(new DeleteButtonActionListener());
      editButton.addActionListener(new EditButtonActionListener());
      connectButton.addActionListener(new ConnectButtonActionListener());
      cancelButton.addActionListener(new CancelButtonActionListener());
      okButton.addActionListener(new OkButtonActionListener());

      // Gap between buttons: 2 pixels under the Motif look and feel, 8 under any other.
      int offset;
      if (UIManager.getSystemLookAndFeelClassName().equals(
      		"com.sun.java.swing.plaf.motif.MotifLookAndFeel"))
         offset = 2;
      else
         offset = 8;

      leftButtonPanel.add(addButton);
      leftButtonPanel.add(Box.createRigidArea(new Dimension(offset, 0)));
      leftButtonPanel.add(setPrefButton);
      leftButtonPanel.add(Box.createRigidArea(new Dimension(offset, 0)));
      leftButtonPanel.add(deleteButton);
      leftButtonPanel.add(Box.createRigidArea(new Dimension(offset, 0)));
      leftButtonPanel.add(editButton);
      leftButtonPanel.add(Box.createRigidArea(new Dimension(offset, 0)));
      // Three rigid areas in a row give a wider gap, for example 3 x 8 = 24 pixels, which
      // separates the edit group from Connect, Cancel and OK.
      leftButtonPanel.add(Box.createRigidArea(new Dimension(offset, 0)));
      leftButtonPanel.add(Box.createRigidArea(new Dimension(offset, 0)));
      leftButtonPanel.add(connectButton);
      leftButtonPanel.add(Box.createRigidArea(new Dimension(offset, 0)));
      leftButtonPanel.add(cancelButton);
      leftButtonPanel.add(Box.createRigidArea(new Dimension(offset, 0)));
      leftButtonPanel.add(okButton);

      // Keeps the computed preferred height but forces the width to 620 pixels.
      Dimension dim = leftButtonPanel.getPreferredSize();
      dim.width = 620;
      leftButtonPanel.setPreferredSize(dim);
      buttonPanel.add(leftButtonPanel, "East");
      
      // Non-Motif looks get a 6-pixel top margin and 12 pixels on the other sides; Motif gets no
      // top margin and 6 pixels elsewhere.
      if (!UIManager.getSystemLookAndFeelClassName().equals("com.sun.java.swing.plaf.motif.MotifLookAndFeel")) 
      {

      	buttonPanel.setBorder(BorderFactory.createEmptyBorder(6, 12, 12, 12));	// White space below buttons
      } else
      {
      	buttonPanel.setBorder(BorderFactory.createEmptyBorder(0, 6, 6, 6));	// White space below buttons      	
      }

      return buttonPanel;
   }

   //*******************************************************************
   //  Function:   buildConnectionPanel
   //
   //  Description:
   //    Build and return the host connection descriptor table panel.
   //*******************************************************************
   private JPanel buildConnectionPanel() {
      // The model holds a back reference to this dialog so it can read currentConnectionList
      // directly; the model must exist before the table that displays it.
      connectionTableModel = new ConnectionTableModel(this);
      connectionTable = new KTable(connectionTableModel, 10);
      // Single selection makes getSelectedRow identify exactly one row, which every button
      // listener and updateButtonState depend on.
      connectionTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      // Every finished selection change re-runs updateButtonState, so the Delete button follows
      // the selected row's type.
      connectionTable.addListSelectionListener( new ConnectionTableSelectionListener() );
      JScrollPane scrollPane = new JScrollPane(connectionTable);

      // Giving the viewport the table's background makes the empty space below the last row match
      // the rows.
      scrollPane.getViewport().setBackground(connectionTable.getBackground());
      JPanel connectionsPanel = new JPanel();
      connectionsPanel.add(scrollPane);
      connectionsPanel.setBorder(
      	BorderFactory.createEmptyBorder(0, 0, 6, 0));
      connectionsPanel.setBorder(
      	new CompoundBorder(
      	BorderFactory.createTitledBorder("Connections"),
         BorderFactory.createEmptyBorder(0, 0, 6, 0)));

      // Sets the table's preferred width to 550 pixels.
      connectionTable.setPreferredTableWidth(550);
      return connectionsPanel;
   }
   //*******************************************************************
   //  Function:   buildMainPanel
   //
   //  Description:
   //    Create overall panel with field and button panels.
   //
   //*******************************************************************
   private JPanel buildMainPanel() {
		// A vertical box that holds only the connections panel, with margins of 10 pixels on the
		// top and sides and 4 below.
		JPanel mainPanel = new JPanel();
		mainPanel = new JPanel();
		mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));
		JPanel connectionsPanel = buildConnectionPanel();
		mainPanel.add(connectionsPanel);
		mainPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 4, 10)); // Add little space around panel
		return mainPanel;
	}

   //*******************************************************************
   //  Function:   connectionNodeEntryExists
   //
   //  Description:
   //    Search for host connection that matches current entry.  If one
   //    is duplicated it is rejected.
   //*******************************************************************
   public boolean connectionNodeEntryExists(HostConnectionDescriptor compareNode) {
      ConnectionListNode connectionNode;
      int i;

      // A match needs alias, IP address and type all equal. Type is compared with Objects.equals,
      // so two null types count as equal. For example, two entries with the same alias and address
      // but types "Local" and "Remote" are not duplicates.
      for (i = 0; i < currentConnectionList.size(); i++) {
         connectionNode = (ConnectionListNode)
         		currentConnectionList.get(i);

         if (connectionNode.alias == null)connectionNode.alias = "";
         if (connectionNode.alias.equals(compareNode.alias) &&
               connectionNode.ipAddress.equals(compareNode.ipAddress) &&
               Objects.equals(connectionNode.type, compareNode.type) )
            return true;
      }
      return false;
   }

   //*******************************************************************
   //  Function:   copyHostToConnectionList
   //
   //  Description:
   //    Copy host connection descriptor into a connection list node.
   //
   //  Parameters:
   //    hostConnection
   //       HostConnectioDescriptor
   //*******************************************************************
   public void copyHostToConnectionList(HostConnectionDescriptor hostConnection,
   		ConnectionListNode connectionNode) {
      // Overwrites an existing node in place instead of appending, so the node keeps its list
      // position and therefore its table row.
      connectionNode.alias = hostConnection.alias;
      connectionNode.type = hostConnection.type;
      connectionNode.ipAddress = hostConnection.ipAddress;
      connectionNode.serverPort = hostConnection.serverPort;
      connectionNode.preferred = hostConnection.preferred;
      connectionNode.reference = hostConnection;          // Link descriptor to display list node
   }

   //**************************************************************
   //  Method:     displayPopUpErrorMessage
   //
   //  Description:
   //   Displays popup error message window
   //
   //  Parameters:
   //   errorText
   //      Text to display
   //
   //**************************************************************
   public void displayPopUpErrorMessage(String errorText, String errorType) {
      // Shows a modal error box centred over this dialog, with errorType as its title.
      JOptionPane.showMessageDialog(this,
      								errorText,
                                    errorType,
                                    JOptionPane.ERROR_MESSAGE);
   }

   //*******************************************************************
   //  Function:   displayTableContents
   //
   //  Description:
   //    Display contents of connection list in table form.
   //
   //*******************************************************************
   synchronized private void displayTableContents() {
      HostConnectionDescriptor hostConnection;
      int i;

      // Raised before the list is cleared so that button updates triggered during the rebuild are
      // skipped until the list is complete.
      updateInProgress = true;
      currentConnectionList.clear();

      // Copies descriptors in the manager's index order, which keeps row i of the table tied to
      // manager index i.
      for (i = 0; i < hostConnectionManager.getHostConnectionCount(); i++) {
         hostConnection = hostConnectionManager.getHostConnection(i);
         addHostToConnectionList(hostConnection);
      }

      // Reselects a row while the flag is still set, so the updateButtonState call made inside
      // updateDisplay returns early.
      setUpConnectionTableSelection();
      updateInProgress = false;
      // A single button refresh after the rebuild, now that the list and the selection are final.
      updateButtonState();

   }

   //*******************************************************************
   //  Function:   ipAddressEntryExists
   //
   //  Description:
   //    See if any address string matches.
   //*******************************************************************
   public boolean ipAddressEntryExists(String ipAddress) {
      ConnectionListNode connectionNode;
      int i;

      // Same scan as aliasEntryExists but on the address; a null stored address is replaced by ""
      // in place, and a null query matches nothing.
      for (i = 0; i < currentConnectionList.size(); i++) {
         connectionNode = (ConnectionListNode)
         		currentConnectionList.get(i);
         if (connectionNode.ipAddress == null)
            connectionNode.ipAddress = "";

         if (connectionNode.ipAddress.equals(ipAddress))return true;
      }
      return false;
   }

   //*******************************************************************
   //  Function:   setUpConnectionTableSelection
   //
   //  Description:
   //    Setup the selection when a change occurs.
   //
   //*******************************************************************
   private void setUpConnectionTableSelection() {
      try {
         // Remembers the selected row before clearing the selection, so the same position can be
         // restored after the model fires its change event.
         int connectionRow = connectionTable.getSelectedRow();
         connectionTable.clearSelection();
         connectionTableModel.updateDisplay();

         // Clamps the restored row. For example, if row 2 of 3 was selected and deleted, 2 is now
         // equal to the row count of 2, so row 1 is selected. With no earlier selection (-1), row
         // 0 is chosen. An empty table is left unselected.
         if (connectionTable.getRowCount() > 0) {
            if (connectionRow >= connectionTable.getRowCount())
               connectionRow--;
            if (connectionRow == -1)
               connectionRow = 0;
            connectionTable.setRowSelectionInterval(connectionRow, connectionRow);
         }
      } catch (Exception e) {
    	   ErrorLog.put(e, "ConnectionTableBox: setUpConnectionTableSelection()");
    	   System.out.println("ConnectionTableBox: setUpConnectionTableSelection(): exception");
      }
   }

   //*******************************************************************
   //  Function:   updateButtonState
   //
   //  Description:
   //    Update the action buttons to reflect the current state.
   //
   //*******************************************************************
   synchronized private void updateButtonState() {

      int connectionRow;
      ConnectionListNode connectionNode;

      // Skipped during a rebuild; displayTableContents makes the call itself once the list is
      // complete.
      if (updateInProgress)return;

      /* Enable/disable setPref, delete, edit, and connect button */
      if (currentConnectionList.size() > 0) {
         // With at least one row, Set Preferred, Edit and Connect are enabled whether or not a row
         // is selected; the isEnabled checks avoid redundant setEnabled calls.
         if (!setPrefButton.isEnabled())
            setPrefButton.setEnabled(true);
         if (!editButton.isEnabled())
            editButton.setEnabled(true);
         if (!connectButton.isEnabled())
            connectButton.setEnabled(true);

         // Delete depends on the selected row: it is disabled when the type is "Local" and enabled
         // otherwise. With no selection, Delete keeps whatever state it had.
         connectionRow = connectionTable.getSelectedRow();
         if (connectionRow != -1) {
            connectionNode = (ConnectionListNode)
            		currentConnectionList.get(connectionRow);
            if (connectionNode.type.equals("Local")) {
               if (deleteButton.isEnabled())
                  deleteButton.setEnabled(false);
            } else if (!deleteButton.isEnabled())
               deleteButton.setEnabled(true);
         }

      }
      /* Enable/disable setPref, delete, edit and connect button */
      else {
         // An empty list disables every button that needs a row, leaving only Add and the dialog
         // buttons.
         if (setPrefButton.isEnabled())
            setPrefButton.setEnabled(false);
         if (deleteButton.isEnabled())
            deleteButton.setEnabled(false);
         if (editButton.isEnabled())
            editButton.setEnabled(false);
         if (connectButton.isEnabled())
            connectButton.setEnabled(false);
      }

      // Add is enabled only while the manager holds fewer than 10 connections; at 10 or more it is
      // disabled.
      if (hostConnectionManager.getHostConnectionCount() <
      		10) {
         if (!addButton.isEnabled())
            addButton.setEnabled(true);
      } else
         addButton.setEnabled(false);
   }

   //*******************************************************************
   //  Class:    ConnectionTableModel
   //
   //  Description:
   //    We must supply a model for the table that defines the number of columns,
   //  the number of rows, and the value for each row
   //******************************************************************
   static class ConnectionTableModel extends KTableModel {
      final private ImmediateConnectionTableBox dialog;

      public ConnectionTableModel(ImmediateConnectionTableBox dialog) {
         super();
         this.dialog = dialog;
         // Five columns whose order matches the column index constants in getValueAt; the sample
         // strings are passed to setColumns alongside the headers.
         String[] fieldNames = {"Alias", "Type", "IP Address",
         "Port", "Preferred"};
         // Max text size
         String[] maxFieldText = {"1234567890123", "Remote",
         "123.123.123", "3200", "X"};
         setColumns(fieldNames, maxFieldText);
      }

      public int getRowCount() {
         // The row count always follows the dialog's display list, so changes to the list appear
         // once updateDisplay fires.
         return dialog.currentConnectionList.size();
      }

      public Object getValueAt(int row, int column)    {
         ConnectionListNode connectionListNode;
         final int    ALIAS_COLUMN = 0;
         final int    TYPE_COLUMN = 1;
         final int    IP_ADDRESS_COLUMN = 2;
         final int    SERV_PORT_COLUMN = 3;
         final int    PREFERRED_COLUMN = 4;
         String[] fieldNames;
         fieldNames = new String[5];
         fieldNames[0] = "Alias";
         fieldNames[1] = "Type";
         fieldNames[2] = "IP Address";
         fieldNames[3] = "Port";
         fieldNames[4] = "Preferred";

         // Rows past the end of the list, and column numbers other than 0 to 4, render as "".
         if (row < dialog.currentConnectionList.size()) {
            connectionListNode = (ConnectionListNode)
            		dialog.currentConnectionList.get(row);
            // Non-empty cells get a leading space as padding; a null alias shows as an empty cell.
            if (column == ALIAS_COLUMN) {
               if (connectionListNode.alias == null)
                  return "";
               else
                  return " " + connectionListNode.alias;
            } else if (column == TYPE_COLUMN) {
               return " " + connectionListNode.type;
            } else if (column == IP_ADDRESS_COLUMN) {
               if (connectionListNode.ipAddress.equals("0.0.0.0"))
                  return "";
               else
                  return " " + connectionListNode.ipAddress;
            } else if (column == SERV_PORT_COLUMN) {
               return " " + connectionListNode.serverPort;
            } else if (column == PREFERRED_COLUMN) {
               // The preferred entry shows " *" and the others show two spaces.
               if (connectionListNode.preferred)
                  return " *";
               else
                  return  "  ";
            }
         }

         return "";
      }

      /**
       *  This method is called to update the display of the table whenever
       *  the contents of the model change.
       */
      public void updateDisplay() {
         try {
            // Reports every current row as inserted, for example rows 0 to 2 for three nodes, or
            // reports row 0 as deleted when the list is empty. It then refreshes the buttons,
            // which is skipped while updateInProgress is set.
            if (dialog.currentConnectionList.size() > 0)
               fireTableRowsInserted(0, dialog.currentConnectionList.size() - 1);
            else
               fireTableRowsDeleted(0, 0);
         } catch (Exception e) {
        	 ErrorLog.put(e, "ConnectionTableBox: ConnectionTableModel.updateDisplay()");
         }
         dialog.updateButtonState();
      }

   }

   class OkButtonActionListener implements java.awt.event.ActionListener {
      public void actionPerformed(java.awt.event.ActionEvent e) {

         // Saves the manager's preferences, including any preferred flag set in this dialog,
         // before closing.
         hostConnectionManager.saveHostConnectionPreferences();
         dispose();
      }

   }

   //*******************************************************************
   //  Class:    CancelButtonActionListener
   //
   //  Description:
   //    Implement the 'Cancel' button.
   //
   //*******************************************************************
   class CancelButtonActionListener implements java.awt.event.ActionListener {
      public void actionPerformed(java.awt.event.ActionEvent e) {

         // Only closes the dialog; it does not undo changes other buttons have already written
         // into descriptors or the manager.
         dispose();
      }

   }

   //*******************************************************************
   //  Class:    ConnectButtonActionListener
   //
   //  Description:
   //    Implement the 'Connect' button.
   //
   //*******************************************************************
   class ConnectButtonActionListener implements java.awt.event.ActionListener {
      public void actionPerformed(java.awt.event.ActionEvent e) {

         HostConnectionDescriptor hostConnection;
         int status;
         int selectedRow;
         // Does nothing without a table, without rows, or without a selection; the buttons are
         // still refreshed at the end.
         if (connectionTable != null) {
            if (currentConnectionList.size() == 0)
               return;
            
            selectedRow = connectionTable.getSelectedRow();
            if (selectedRow != -1) {
               // Shows a wait cursor for the length of the blocking open call and restores the
               // default cursor afterwards.
               setCursor(new java.awt.Cursor(java.awt.Cursor.WAIT_CURSOR));
               // Uses the table row directly as the manager index, which relies on the list having
               // been built in manager order.
               hostConnection = hostConnectionManager.getHostConnection(selectedRow);
               status = hostConnectionManager.openNewHostConnection(hostConnection, 0);
               setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));

               // On any status other than good, the previous connection is restored and the dialog
               // stays open for another choice.
               if (status != CommLink.COM_LINK_STAT_GOOD) 
               {
                  hostConnectionManager.reconnectPreviousConnection();
               } 
               else 
               {
                  // On success, preferences are saved and the dialog closes.
                  hostConnectionManager.saveHostConnectionPreferences();
                  dispose();
               }
            }
         }
         // Runs on every path, including after dispose.
         updateButtonState();
      }

   }
   //*******************************************************************
   //  Class:    EditButtonActionListener
   //
   //  Description:
   //    Implement the 'Edit' button.  Edit selected connection.
   //
   //*******************************************************************
   class EditButtonActionListener implements java.awt.event.ActionListener {
      public void actionPerformed(java.awt.event.ActionEvent e) {
         int connectionRow;
         ConnectionListNode connectionNode;

         if (connectionTable != null) {
            if (currentConnectionList.size() == 0)
               return;
            // The selected node goes to ImmediateConnectionAddBox together with this dialog and
            // the manager. After that constructor returns, the row selection, buttons and display
            // are refreshed from whatever the list then holds.
            connectionRow = connectionTable.getSelectedRow();
            if (connectionRow != -1) {
               connectionNode = (ConnectionListNode)
               		currentConnectionList.get(connectionRow);
               new ImmediateConnectionAddBox(storageManagementUtility,
               										ImmediateConnectionTableBox.this, hostConnectionManager, connectionNode);
               setUpConnectionTableSelection();
               updateButtonState();
               // Repaints the content pane at once through its Graphics rather than waiting for a
               // queued repaint.
               getContentPane().update(
                  getContentPane().getGraphics());
            }
         }
      }

   }
   //*******************************************************************
   //  Class:    DeleteButtonActionListener
   //
   //  Description:
   //    Implement the 'Delete' button.  Delete selected connection.
   //
   //*******************************************************************
   class DeleteButtonActionListener implements java.awt.event.ActionListener {
      public void actionPerformed(java.awt.event.ActionEvent e) {
         int connectionRow;
         ConnectionListNode connectionNode;
         HostConnectionDescriptor hostConnection;
         int answer;

         if (connectionTable != null) {
            if (currentConnectionList.size() == 0)
               return;
            connectionRow = connectionTable.getSelectedRow();
            if (connectionRow != -1) {
               // Asks for confirmation before anything is removed.
               answer = JOptionPane.showConfirmDialog(ImmediateConnectionTableBox.this,
               		"Are you sure you want to delete the selected connection?",
                     "Delete Host Connection Verification",
                     JOptionPane.YES_NO_OPTION);
               // Only an explicit Yes deletes; No or closing the confirm box cancels.
               if (answer != JOptionPane.YES_OPTION)
                  return;
               // Removes the row from the display list first, then removes its linked descriptor
               // from the manager, so that both lists keep the same order for later index lookups.
               connectionNode = (ConnectionListNode) currentConnectionList.remove(connectionRow);
               hostConnection = (HostConnectionDescriptor) connectionNode.reference;    // Link descriptor to display list node
               hostConnectionManager.removeHostConnection(hostConnection, true);
               setUpConnectionTableSelection();
               updateButtonState();
            }
         }
      }

   }
   //*******************************************************************
   //  Class:    SetPreferredButtonActionListener
   //
   //  Description:
   //    Implement the 'Set Preferred' button.  Set selected as preferred
   //    connection.
   //
   //*******************************************************************
   class SetPreferredButtonActionListener implements
   		java.awt.event.ActionListener {
      public void actionPerformed(java.awt.event.ActionEvent e) {
         int connectionRow;
         int i;
         ConnectionListNode connectionNode;
         HostConnectionDescriptor hostConnection;

         if (connectionTable != null) {
            if (currentConnectionList.size() == 0)
               return;
            connectionRow = connectionTable.getSelectedRow();
            if (connectionRow != -1) {
               // Clears the flag on every node and its descriptor before setting the chosen one,
               // so at most one entry is preferred. For example, choosing row 2 when row 0 was
               // preferred leaves only row 2 marked.
               for (i = 0; i < currentConnectionList.size(); i++) {
                  connectionNode = (ConnectionListNode)
                  		currentConnectionList.get(i);
                  connectionNode.preferred = false;
                  hostConnection = (HostConnectionDescriptor)
                  		connectionNode.reference;    // Link descriptor to display list node
                  hostConnection.preferred = false;
               }
               connectionNode = (ConnectionListNode) currentConnectionList.get(connectionRow);
               connectionNode.preferred = true;
               hostConnection = (HostConnectionDescriptor) connectionNode.reference;    // Link descriptor to display list node
               hostConnection.preferred = true;
               // Redraws the table so the " *" moves to the newly preferred row; preferences are
               // saved only by OK, Connect or closing the window.
               setUpConnectionTableSelection();
               updateButtonState();
            }
         }
      }

   }
   //*******************************************************************
   //  Class:    AddButtonActionListener
   //
   //  Description:
   //    Implement the 'Add' button.
   //
   //*******************************************************************
   class AddButtonActionListener implements java.awt.event.ActionListener {
      public void actionPerformed(java.awt.event.ActionEvent e) {

         // Opens the add box with this dialog and the manager. The list is not rebuilt here, so
         // the table shows whatever currentConnectionList holds once that constructor returns.
         new ImmediateConnectionAddBox(storageManagementUtility,
         								ImmediateConnectionTableBox.this, hostConnectionManager);
         setUpConnectionTableSelection();
         updateButtonState();
         // Repaints the content pane at once so a new row appears without waiting for a queued
         // repaint.
         getContentPane().update(getContentPane().getGraphics());
      }

   }
   //*******************************************************************
   //  Class:    MouseTableListener
   //
   //  Description:
   //    Updates the button state when the user clicks on the table.
   //*******************************************************************
   static class MouseTableListener extends MouseAdapter {
      /**
       * Back reference used to reach the dialog's private updateButtonState from this static
       * listener.
       */
      final private ImmediateConnectionTableBox dialog;

      MouseTableListener(ImmediateConnectionTableBox dialog) {
         this.dialog = dialog;
      }

      public void mouseClicked(MouseEvent e) {
         if (e.getClickCount() == 2) {
         }
         // Every click, whether single or double, refreshes the button state.
         dialog.updateButtonState();
      }

      public void mousePressed(MouseEvent evt) {
      }

      public void mouseReleased(MouseEvent evt) {
      }
   }

   //*******************************************************************
   //  Class:    ConnectionTableSelectionListener
   //
   //  Description:
   //    Implement selection listener for the connections table.
   //
   //*******************************************************************
   class ConnectionTableSelectionListener implements ListSelectionListener {
      public void valueChanged(ListSelectionEvent e) {
         // Ignores intermediate events while a selection is still being dragged, so buttons update
         // once per finished change.
         if (e.getValueIsAdjusting())return;
         updateButtonState();
      }
   }

   //*******************************************************************
   //  Class:    TableSelectionListener
   //
   //  Description:
   //    Implement selection listener for the connections table.
   //
   //*******************************************************************
   class TableSelectionListener implements ListSelectionListener {
      public void valueChanged(ListSelectionEvent e) {
         // Same handling as ConnectionTableSelectionListener: buttons update only on finished
         // selection changes.
         if (e.getValueIsAdjusting())return;
         updateButtonState();
      }
   }

   //*******************************************************************
   //  Class:     TextFieldKeyListener
   //
   //  Description:
   //    Implement Key listener for the text fields.
   //
   //    When the user types or removes a character the button state
   //  is updated.
   //*******************************************************************
   class TextFieldKeyListener implements KeyListener {
      public void keyPressed(KeyEvent e) {
      }

      public void keyReleased(KeyEvent e) {
         // Refreshes the buttons after each key release; press and type events are ignored.
         updateButtonState();
      }

      public void keyTyped(KeyEvent e) {
      }
   }

}
