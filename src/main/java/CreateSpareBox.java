import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;

/**
 * This class creates a window in which a user can create spares.
 */
public class CreateSpareBox extends KDialog
   implements GlobalConstants{

   /* Spare type values for the ComboBox. */
   private String[] spareTypeStrings = {"Global", "Dedicated"};

   /* Button in which it sends the command over the network. */
   private JButton createButton;   // Button for this dialog.

   /* Panels of this dialog. */
   private JPanel paramPanel;      // Panel with parameters.
   private JPanel dedicPanel;      // Parameter panel without capacity.
   private JPanel segmentPanel;    // Panel with candidates.
   private JPanel buttonPanel;     // Panel with buttons.
   private SegmentTable segmentTable; // JTable with candidates.
   private JPanel borderPanel;

   /* Combo boxes. (Some are the same since their visibility changes.) */
   private JComboBox spareTypeComboBox;  // ComboBox for the spare type.
   private JComboBox capacityComboBox;   // ComboBox for the spare capacity.
   private JComboBox raidGroupComboBox;  // ComboBox for the RAID group number.
   private JComboBox dedicTypeComboBox;  // ComboBox for the spare type.

   /* Binding fields and statuses used in the segment table. */
   private String segmentFields = "Path ID,Target ID,Capacity,Starting LBN";
   private String[] segmentStatuses = {"Available"};

   /* Format to send to extract RAID group numbers from the database. */
   private String[] metadataFormats = {"New"};

   /* Displayed RAID group numbers for ComboBox. */
   private String[] usedRaidGroupNumbers = new String[128]; // Array of RAID group numbers in use.
   private String[] raidGroupStrings;

   /* Listeners. */
   private SpareUpdateListener spareUpdateListener;
   private RaidGroupComboBoxListener raidGroupComboBoxListener;

   //----------------------------------------------------------------------------
   //
   /**
    * Constructor of this window based on a databaseManager and a title.
    * @param databaseManager    DatabaseManager object.
    * @param title              Title of the window.
    */
   public CreateSpareBox(DatabaseManager databaseManager, String title) {
   //----------------------------------------------------------------------------

      // Sets title, window, and modality.
      beginDialogInit(databaseManager, title, true);

      // Builds the panels that will appear in this window.
      paramPanel = buildParametersPanel();
      dedicPanel = buildDedicatedPanel();
      segmentPanel = buildSpareTablePanel();
      buttonPanel = buildButtonPanel();

      // Adds the three panels that will appear in this window.
      getContentPane().add(paramPanel, BorderLayout.NORTH);
      getContentPane().add(segmentPanel, BorderLayout.CENTER);
      getContentPane().add(buttonPanel, BorderLayout.SOUTH);

      // Adds listeners for user actions and database updates.
      raidGroupComboBoxListener = new RaidGroupComboBoxListener();
      raidGroupComboBox.addActionListener(raidGroupComboBoxListener);
      // One listener instance serves both databases and is kept in a field so closeDialog can
      // remove the same instance from each.
      spareUpdateListener = new SpareUpdateListener();
      databaseManager.raidGroupDatabase.addUpdateListener(spareUpdateListener);
      databaseManager.deviceDatabase.addUpdateListener(spareUpdateListener);

      /* Set the Combo Boxes values to the existing RAID groups. */
      usedRaidGroupNumbers = getRaidGroupNumbers();
      // Passing maximumRaidGroups as the group to skip matches no real group number, so the combo
      // box gets every candidate and the array keeps its full length.
      initializeParameterPanel(Integer.toString(databaseManager.maximumRaidGroups));

      // Shows a dialog on the window.
      completeDialogInit(true);
   }

   //----------------------------------------------------------------------------
   //
   /**
    * Builds create creates the button panel for this class.
    * @return The panel.
    */
   private JPanel buildButtonPanel() {
   //----------------------------------------------------------------------------

      // Creates panel with <Create> and <Close> buttons.
      ButtonPanel buttonPanel = new ButtonPanel();
      createButton = new JButton("Create");
      JButton closeButton = new JButton("Close");

      // Sets mnemonics for buttons.
      createButton.setMnemonic(KeyEvent.VK_E);
      closeButton.setMnemonic(KeyEvent.VK_X);

      // Adds command listeners on the buttons.
      createButton.addActionListener(
         new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               sendRequest();
            }
         }
      );
      closeButton.addActionListener(
         new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               closeDialog();
            }
         }
      );

      // Adds buttons to the panel.
      buttonPanel.add(createButton);
      buttonPanel.add(closeButton);

      // Sets up the borders and returns the button panel.
      buttonPanel.setBorder(BorderFactory.createEmptyBorder(4, 8, 4, 8));

      return buttonPanel;
   }

   //----------------------------------------------------------------------------
   //
   /**
    * Builds create creates the parameter panel for this class.
    * @return The panel.
    */
   protected JPanel buildDedicatedPanel() {
   //----------------------------------------------------------------------------

      JPanel panel = new JPanel();
      GridBagLayout layout = new GridBagLayout();
      panel.setLayout(layout);
      GridBagConstraints constraints = new GridBagConstraints();
      constraints.anchor = GridBagConstraints.WEST;

      // Builds label/combo box pairs.
      dedicTypeComboBox = new JComboBox(spareTypeStrings);

      // Adds label/combo box pairs.
      Utility.addComponent(new JLabel("Spare Type:"), panel,
                           layout, constraints, 0, 0, 0, 0, 8, 10, 0.0);
      Utility.addComponent(dedicTypeComboBox, panel,
                           layout, constraints, 1, 0, 0, 0, 4, 10, 1.0);
      dedicTypeComboBox.setSelectedIndex(1);

      // Builds RAID group combo box.
      raidGroupStrings = new String[databaseManager.maximumRaidGroups];
      raidGroupComboBox = new JComboBox(getRaidGroupNumbers());

      // Adds RAID group combo box.
      Utility.addComponent(new JLabel("RAID Group:"), panel,
                           layout, constraints, 0, 1, 9, 9, 8, 10, 0.0);
      Utility.addComponent(raidGroupComboBox, panel,
                           layout, constraints, 1, 1, 9, 9, 4, 10, 1.0);
      raidGroupComboBox.setEnabled(false);

      // Sets up size of combo boxes.
      Dimension dimension = dedicTypeComboBox.getPreferredSize();
      dimension.width *= 1.5;
      dedicTypeComboBox.setPreferredSize(dimension);
      raidGroupComboBox.setPreferredSize(dimension);

      // Sets up borders for panel.
      panel.setBorder(
         BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),
                                          "Parameters"));

      // borderPanel is reassigned by each panel builder; after construction it refers to the
      // wrapper built by buildParametersPanel, since that builder runs first but this one runs
      // second only if called later, so the last builder called owns it.
      borderPanel = new JPanel();
      borderPanel.setLayout(new BoxLayout(borderPanel, BoxLayout.Y_AXIS));
      borderPanel.setBorder(BorderFactory.createEmptyBorder(0, 13, 0, 13));
      borderPanel.add(panel);

      //----------------------------------------------------------------------------
      //
      // Adds events that happen when spare type changes
      dedicTypeComboBox.addActionListener(new ActionListener() {
   //----------------------------------------------------------------------------
         public void actionPerformed(ActionEvent e) {

            // Disabled combo boxes are skipped so that programmatic
            // removeAllItems/addItem/setSelectedIndex calls made while the box is disabled do not
            // swap panels or refresh the table.
            if (dedicTypeComboBox.isEnabled()) {

               if (dedicTypeComboBox.getSelectedItem().equals("Global")) {
                  // Disable RAID group combo box.
                  raidGroupComboBox.setEnabled(false);

                  // Sets visible panels.

                  getContentPane().removeAll();
                  getContentPane().add(paramPanel, BorderLayout.NORTH);
                  getContentPane().add(segmentPanel, BorderLayout.CENTER);
                  getContentPane().add(buttonPanel, BorderLayout.SOUTH);

                  // Both combo boxes mirror the same choice; keeping spareTypeComboBox on Global
                  // here lets updateSegmentTable and sendRequest, which read only
                  // spareTypeComboBox, see the global type.
                  spareTypeComboBox.setSelectedIndex(0);
                  pack();
                  setResizable(false);
                  setVisible(true);
               } else if (dedicTypeComboBox.getSelectedItem().equals("Dedicated")) {
                  // Enable RAID group combo box.
                  raidGroupComboBox.setEnabled(true);

                  // Sets visible panels.
                  getContentPane().removeAll();
                  getContentPane().add(dedicPanel, BorderLayout.NORTH);
                  getContentPane().add(segmentPanel, BorderLayout.CENTER);
                  getContentPane().add(buttonPanel, BorderLayout.SOUTH);

                  // Re-selecting the same index does not change the selection, so this does not
                  // loop back into the listener.
                  dedicTypeComboBox.setSelectedIndex(1);
                  pack();
                  setResizable(false);
                  setVisible(true);
               }

               // Updates segment table.
               updateSegmentTable();
            }
         }
      });

      return borderPanel;
   }

   //----------------------------------------------------------------------------
   //
   /**
    * Builds create creates the parameter panel for this class.
    * @return The panel.
    */
   protected JPanel buildParametersPanel() {
   //----------------------------------------------------------------------------

      JPanel panel = new JPanel();
      GridBagLayout layout = new GridBagLayout();
      panel.setLayout(layout);
      GridBagConstraints constraints = new GridBagConstraints();
      constraints.anchor = GridBagConstraints.WEST;

      // Builds capacity combo box.
      capacityComboBox = new JComboBox(GlobalConstants.spareCapacityStrings);
      // The capacity box is editable so a typed value can be entered, but this instance is
      // replaced below by a new non-editable box before being laid out.
      capacityComboBox.setEditable(true);
      capacityComboBox.setSelectedIndex(1);

      // Builds label/combo box pairs.
      spareTypeComboBox = new JComboBox(spareTypeStrings);

      // Adds label/combo box pairs.
      Utility.addComponent(new JLabel("Spare Type:"), panel,
                           layout, constraints, 0, 0, 0, 0, 8, 10, 0.0);
      Utility.addComponent(spareTypeComboBox, panel,
                           layout, constraints, 1, 0, 0, 0, 4, 10, 1.0);
      spareTypeComboBox.setSelectedIndex(0);

      // Builds capacity combo box.
      capacityComboBox = new JComboBox(GlobalConstants.spareCapacityStrings);

      // Adds capacity combo box.
      Utility.addComponent(new JLabel("Capacity:"), panel,
                           layout, constraints, 0, 1, 9, 9, 8, 10, 0.0);
      Utility.addComponent(capacityComboBox, panel,
                           layout, constraints, 1, 1, 9, 9, 4, 10, 1.0);

      // Sets up size of combo boxes.
      Dimension dimension = spareTypeComboBox.getPreferredSize();
      dimension.width *= 1.5;
      spareTypeComboBox.setPreferredSize(dimension);
      capacityComboBox.setPreferredSize(dimension);

      // Sets up borders for panel.
      panel.setBorder(
         BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),
                                          "Parameters"));

      borderPanel = new JPanel();
      borderPanel.setLayout(new BoxLayout(borderPanel, BoxLayout.Y_AXIS));
      borderPanel.setBorder(BorderFactory.createEmptyBorder(0, 13, 0, 13));
      borderPanel.add(panel);

      //----------------------------------------------------------------------------
      //
      // Adds events that happen when spare type changes
      spareTypeComboBox.addActionListener(new ActionListener() {
   //----------------------------------------------------------------------------
         public void actionPerformed(ActionEvent e) {

            // Same guard as the dedicated-panel listener: changes made while this box is disabled
            // must not rebuild the dialog.
            if (spareTypeComboBox.isEnabled()) {

               if (spareTypeComboBox.getSelectedItem().equals("Global")) {
                  // Disable RAID group combo box.
                  raidGroupComboBox.setEnabled(false);

                  // Sets visible panels.

                  getContentPane().removeAll();
                  getContentPane().add(paramPanel, BorderLayout.NORTH);
                  getContentPane().add(segmentPanel, BorderLayout.CENTER);
                  getContentPane().add(buttonPanel, BorderLayout.SOUTH);

                  spareTypeComboBox.setSelectedIndex(0);
                  pack();
                  setResizable(false);
                  setVisible(true);
               } else if (spareTypeComboBox.getSelectedItem().equals("Dedicated")) {
                  // Enable RAID group combo box.
                  raidGroupComboBox.setEnabled(true);

                  // Sets visible panels.
                  getContentPane().removeAll();
                  getContentPane().add(dedicPanel, BorderLayout.NORTH);
                  getContentPane().add(segmentPanel, BorderLayout.CENTER);
                  getContentPane().add(buttonPanel, BorderLayout.SOUTH);

                  // The dedicated panel's own type box is set to Dedicated, while
                  // spareTypeComboBox stays on Dedicated, so sendRequest and updateSegmentTable
                  // treat the spare as dedicated.
                  dedicTypeComboBox.setSelectedIndex(1);
                  pack();
                  setResizable(false);
                  setVisible(true);
               }

               // Updates segment table.
               updateSegmentTable();
            }
         }
      });

      return borderPanel;
   }

   //----------------------------------------------------------------------------
   //
   /**
    * Builds create creates the spare table panel for this class.
    * @return The panel.
    */
   protected JPanel buildSpareTablePanel() {
   //----------------------------------------------------------------------------

      // Creates panel for segment table.
      JPanel tablePanel = new JPanel();
      tablePanel.setLayout(new BoxLayout(tablePanel, BoxLayout.Y_AXIS));

      // The 6 and "New" are passed straight to SegmentTable; "New" matches the metadata format
      // used when listing RAID groups.
      segmentTable = new SegmentTable(databaseManager, null, segmentFields,
                  segmentStatuses, 6, "New");

      // Allows the user to select only one segment.
      segmentTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

      // Adds table scroll pane to panel.
      tablePanel.add(segmentTable.getScrollPane());

      // Sets up borders for panel and returns panel.
      tablePanel.setBorder(BorderFactory.createEmptyBorder(8, 14, 4, 14));

      return tablePanel;
   }

   //----------------------------------------------------------------------------
   //
   /**
    * Closes this dialog.
    */
   protected void closeDialog() {
   //----------------------------------------------------------------------------

      System.out.println("closeDialog");
      // Listeners are removed before disposing so database updates no longer touch this dialog's
      // components after it closes.
      databaseManager.raidGroupDatabase.removeUpdateListener(spareUpdateListener);
      databaseManager.deviceDatabase.removeUpdateListener(spareUpdateListener);
      segmentTable.dispose();
      dispose();
   }

   //----------------------------------------------------------------------------
   //
   /**
    * Disables dedicated option.
    */
   private void disableDedicatedOption() {
   //----------------------------------------------------------------------------

      if (!borderPanel.isEnabled())
         return;

      // The box is disabled around the item changes so its action listener ignores the
      // intermediate selection events.
      spareTypeComboBox.setEnabled(false);
      spareTypeComboBox.removeAllItems();
      spareTypeComboBox.addItem("Global");
      spareTypeComboBox.setSelectedIndex(0);
      spareTypeComboBox.setEnabled(true);
      raidGroupComboBox.setEnabled(false);

      // Shows the Global panel, whose type box now holds the only choice.
      getContentPane().removeAll();
      getContentPane().add(paramPanel, BorderLayout.NORTH);
      getContentPane().add(segmentPanel, BorderLayout.CENTER);
      getContentPane().add(buttonPanel, BorderLayout.SOUTH);
      pack();
   }


   //----------------------------------------------------------------------------
   //
   /**
    * Gets the numbers of the RAID groups in use that have no dedicated spare.
    * @return                   A list of RAID Group numbers.
    */
   private String[] getRaidGroupNumbers() {
   //----------------------------------------------------------------------------

      int count = 0;
      String[] statuses = {"Dedicated Spare"};
      String[] usedRaidGroups = new String[databaseManager.getSelectedController().maxRaidGroups];
      // The array allocated above is replaced by this call's result, so the returned array's
      // length decides the loop bounds.
      usedRaidGroups = databaseManager.raidGroupDatabase.getUsedRaidGroupNumbers(metadataFormats, true);

      // Check spares.
      ArrayList dedicatedSpares = databaseManager.deviceDatabase.getSegmentList(statuses);

      // Count RAID groups that have no spares.
      for (int index = 0; index < usedRaidGroups.length; index++) {
         boolean found = false;
         for (int spare = 0; spare < dedicatedSpares.size(); spare++) {
            SegmentDescriptor segmentDescriptor = (SegmentDescriptor)dedicatedSpares.get(spare);
            if (segmentDescriptor.raidGroup.equals(usedRaidGroups[index])) {
               found = true;
               break;
            }
         }
         if (!found) count++;
      }

      // An empty array, never null, signals that every used group already has a dedicated spare.
      if (count == 0) return new String[0];

      String[] usedRaidGroupsNoSpare = new String[count];

      // Set valid RAID groups.
      count = 0;
      for (int index = 0; index < usedRaidGroups.length; index++) {
         boolean found = false;
         for (int spare = 0; spare < dedicatedSpares.size(); spare++) {
            SegmentDescriptor segmentDescriptor = (SegmentDescriptor)dedicatedSpares.get(spare);
            if (segmentDescriptor.raidGroup.equals(usedRaidGroups[index])) {
               found = true;
               break;
            }
         }
         if (!found) usedRaidGroupsNoSpare[count++] = usedRaidGroups[index];
      }

      return usedRaidGroupsNoSpare;
   }


   //----------------------------------------------------------------------------
   //
   /**
    * Initializes create creates the parameter panel for this class.
    * @param raidToSkip   RAID group number to skip.
    */
   private void initializeParameterPanel(String raidToSkip) {
   //----------------------------------------------------------------------------

      int dimension = usedRaidGroupNumbers.length - 1;

      // Allow for a full array of RAID groups.
      if (raidToSkip.equals(Integer.toString(databaseManager.maximumRaidGroups)))
         ++dimension;

      String[] newUsedRaidGroupNumbers = new String[dimension];

      // Initialize combo-boxes with the raid group strings.
      raidGroupComboBox.removeActionListener(raidGroupComboBoxListener);
      raidGroupComboBox.removeAllItems();
      int index = 0;
      for (int i = 0; i < usedRaidGroupNumbers.length; i++) {

         // Move to an array skipping the given RAID group.
         if (!raidToSkip.equals(usedRaidGroupNumbers[i])) {
            raidGroupComboBox.addItem(usedRaidGroupNumbers[i]);
            newUsedRaidGroupNumbers[index++] = usedRaidGroupNumbers[i];
         }

      }
      usedRaidGroupNumbers = newUsedRaidGroupNumbers;
      raidGroupComboBox.addActionListener(raidGroupComboBoxListener);

      // With no remaining group lacking a dedicated spare, only global spares can be created.
      if (usedRaidGroupNumbers.length == 0) {
         disableDedicatedOption();
      }

      updateSegmentTable();
   }

   //----------------------------------------------------------------------------
   //
   /**
    * Sends a request through the network and handles the response.
    */
   private void sendRequest() {
   //----------------------------------------------------------------------------

      // Extract capacity and starting PLBN from the selected candidate.
      int capacityBlocks = -1;
      int raidGroup = -1;

      // Get the selected segments.
      ArrayList segmentList = segmentTable.getSelectedSegments();

      // Nothing to create without a selected segment.
      if (segmentList == null || segmentList.isEmpty())
         return;

      String spareType = (String)spareTypeComboBox.getSelectedItem();
      if (!spareType.equals("Dedicated")) {
         String capacityString = (String)capacityComboBox.getSelectedItem();
         // Capacity is looked up by exact text match; if the shown text matches none of
         // spareCapacityStrings, capacityBlocks stays -1 and -1 is sent.
         for (int capacityIndex = 0; capacityIndex < GlobalConstants.spareCapacityStrings.length; capacityIndex++) {
            if (capacityString.equals(GlobalConstants.spareCapacityStrings[capacityIndex])) {
               capacityBlocks = GlobalConstants.spareCapacities[capacityIndex];
               break;
            }
         }
      } else {
         // A dedicated spare takes the member capacity of its RAID group instead of the capacity
         // box value.
         raidGroup = Integer.parseInt((String)raidGroupComboBox.getSelectedItem());
         capacityBlocks = databaseManager.raidGroupDatabase.getRaidGroupMemberCapacity(raidGroup);
      }

      // Only the first selected segment is used; the table allows a single selection.
      SegmentDescriptor segmentDescriptor = (SegmentDescriptor)segmentList.get(0);

      String request = "<si:Request><si:Type>CreateSpare</si:Type>"               // Request type.
               + "<si:SpareParams><si:Type>"                                    // SpareParams.
               + spareType
               + "</si:Type>"                                                // Spare type.
               + "<si:Device>"
               + segmentDescriptor.device
               + "</si:Device>"
               + "<si:StartingPlbn>"
               + segmentDescriptor.startingPlbn
               + "</si:StartingPlbn>"
               + "<si:Capacity>"                                                // Capacity.
               + capacityBlocks
               + "</si:Capacity>";

      // Add Raid Group if this is a Dedicated Spare.
      if (spareType.equals("Dedicated")) {
         request = request                                         // Command string built so far.
               + "<si:RaidGroup>"                                   // Raid Group.
               + raidGroup
               + "</si:RaidGroup>";
      }

   request = request                                         // Command string built so far.
            + "</si:SpareParams>";                                  // End of SpareParams.

   request = request                                         // Command string built so far.
            + "</si:Request>";                                     // End of parameter list and request.

      System.out.println(request);

      // Creates a message handler for asynchronous network events.
      AbstractMessageHandler responseMessageHandler = new AbstractMessageHandler() {
   //----------------------------------------------------------------------------
         public void handleMessage(Message message) {

            // Refresh all the databases and reset the cursor.
            databaseManager.refresh();
            setCursor(new Cursor(Cursor.DEFAULT_CURSOR));

            // Enable the spare options.
            borderPanel.setEnabled(true);

            // Builds the data structure by parsing an XML document.
            XmlData xmlData = new XmlData(message.response);

            // Gets the faults parsed from the XML response.
            if (xmlData.getNextElement()) {
               if (xmlData.element.equals("Fault")) {
                  FaultDescriptor faultDescriptor = new FaultDescriptor(xmlData.elementValue);
                  new ErrorMessageBox(CreateSpareBox.this,
                                      "The Requested Operation Failed: "
                                          + faultDescriptor.reason,
                                      "Create Spare Error");
               } else {
                  // Once the count of new spares reaches maximumRaidGroups - 1, all spare controls
                  // and the Create button stay disabled for the rest of this dialog.
                  if (databaseManager.deviceDatabase.getNumberOfNewSpares() >= (databaseManager.maximumRaidGroups - 1)) {
                     // Shut off spare options if max raid groups are reached.
                     setControlCompoundPanel(false);
                     createButton.setEnabled(false);
                  } else {
                     // Refresh the combo-boxes, minus the new raid group.
                     if (((String)spareTypeComboBox.getSelectedItem()).equals("Dedicated"))
                        initializeParameterPanel((String)raidGroupComboBox.getSelectedItem());
                  }
               }
            }

         }
      };

      // Sends the request through the network.
      borderPanel.setEnabled(false);
      setCursor(new Cursor(Cursor.WAIT_CURSOR));
      commManager.sendMessage("Execute", request, responseMessageHandler);
   }

   //----------------------------------------------------------------------------
   //
   /**
    * Helper function to set all sub components on the create spare panel to not enable.
    * @param control    Boolean to determine whether to enable components.
    */
   private void setControlCompoundPanel(boolean control) {
   //----------------------------------------------------------------------------

      spareTypeComboBox.setEnabled(control);
      raidGroupComboBox.setEnabled(control);
      capacityComboBox.setEnabled(control);
      borderPanel.setEnabled(control);
   }

   //----------------------------------------------------------------------------
   //
   /**
    * Updates segment table based on changes to spare type and raid group panel.
    */
   private void updateSegmentTable() {
   //----------------------------------------------------------------------------

      if (spareTypeComboBox.getSelectedItem().equals("Dedicated")) {
         int raidGroup = Integer.parseInt((String)raidGroupComboBox.getSelectedItem());
         segmentTable.segmentTableSpareUpdate(raidGroup);
      } else {
         segmentTable.segmentTableUpdate();
      }
   }

   //----------------------------------------------------------------------------
   //
   /**
    * This class implements a runnable to handle an action when the spare
    * database or device database is updated.
    */
   private class SpareUpdateListener implements Runnable {
   //----------------------------------------------------------------------------

      /**
       * Constructor for this class.
       */
      public SpareUpdateListener() {

      }

      //----------------------------------------------------------------------------
      //
      /**
       * Method that runs when the spare or device database updates.
       */
      public void run() {
      //----------------------------------------------------------------------------

         // Check if any RAID groups are not assigned.

         String[] newUsedRaidGroupNumbers = getRaidGroupNumbers();

         // The returned list is discarded; only getRaidGroupNumbers above affects what follows.
         String[] segmentStatuses = {"Dedicated Spare"};
         databaseManager.deviceDatabase.getSegmentList(segmentStatuses);

         spareTypeComboBox.getSelectedIndex();
         if (newUsedRaidGroupNumbers.length == 0) {
            disableDedicatedOption();
         } else {
            // A single item means disableDedicatedOption left only Global, so Dedicated is
            // restored now that a group without a spare exists again.
            if ((spareTypeComboBox.getItemCount() == 1)) {
               // Disabling the box around the item changes keeps its listener from swapping panels
               // mid-rebuild; selection resets to Global.
               spareTypeComboBox.setEnabled(false);
               spareTypeComboBox.removeAllItems();
               spareTypeComboBox.addItem("Global");
               spareTypeComboBox.addItem("Dedicated");
               spareTypeComboBox.setSelectedIndex(0);
               spareTypeComboBox.setEnabled(true);
               // The group box emptied with Dedicated is filled again with the groups now free.
               usedRaidGroupNumbers = newUsedRaidGroupNumbers;
               initializeParameterPanel(Integer.toString(databaseManager.maximumRaidGroups));
            }
            // The stored list is only replaced when non-empty.
            usedRaidGroupNumbers = newUsedRaidGroupNumbers;
         }

         updateSegmentTable();
      }
   }

   //----------------------------------------------------------------------------
   //
   /**
    * Listener class to handle RAID Group combo-box activation.
    */
   private class RaidGroupComboBoxListener implements ActionListener {
   //----------------------------------------------------------------------------

      public void actionPerformed(ActionEvent e) {

         updateSegmentTable();

      }
   }
}
