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
import javax.swing.SwingUtilities;

/**
 * This class creates a window in which a user can create RAID groups. The dialog stays open after
 * each Create, and every group made raises the utility's createdRaidGroupCount, so the caller
 * registers the new drives once the dialog closes.
 */
public class CreateRaidGroupBox extends KDialog
   implements GlobalConstants {

   /* Configuration values for the ComboBox. */
   private String[] configurationStrings = {"Contiguous", "Concatenated", "Striped", "Mirrored",
                                            "Mirrored Striped", "Parity RAID"};

   /* Button in which it sends the command over the network. */
   private JButton createButton;

   /* Panels of this dialog. */
   private JPanel borderPanel;
   private SegmentTable segmentTable; // JTable with candidates.

   /* Combo boxes. */
   private JComboBox configurationComboBox;
   private JComboBox capacityComboBox;

   /* Binding fields and statuses used in the segment table. */
   private String segmentFields = "Path ID,Target ID,Capacity,Starting LBN";
   private String[] segmentStatuses = {"Available"};

   /* Listener. */
   private RaidGroupUpdateListener raidGroupUpdateListener;

   //----------------------------------------------------------------------------
   //
   /**
    * Constructor of this window based on a databaseManager and a title.
    * @param databaseManager    DatabaseManager object.
    * @param title              Title of the window.
    */
   public CreateRaidGroupBox(DatabaseManager databaseManager, String title) {
   //----------------------------------------------------------------------------

      // Sets title, window, and modality.
      beginDialogInit(databaseManager, title, true);

      // Adds the three panels that will appear in this window.
      getContentPane().add(buildParametersPanel(), BorderLayout.NORTH);
      getContentPane().add(buildSegmentTablePanel(), BorderLayout.CENTER);
      getContentPane().add(buildButtonPanel(), BorderLayout.SOUTH);

      // One listener instance serves both databases, so closeDialog removes the same one.
      raidGroupUpdateListener = new RaidGroupUpdateListener();
      databaseManager.raidGroupDatabase.addUpdateListener(raidGroupUpdateListener);
      databaseManager.deviceDatabase.addUpdateListener(raidGroupUpdateListener);
      // The first run fills the segment table and sets Create before the dialog shows.
      raidGroupUpdateListener.run();

      // Shows the dialog; being modal, this returns when the dialog closes.
      completeDialogInit(true);
   }

   //----------------------------------------------------------------------------
   //
   /**
    * Builds the button panel for this class.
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
      buttonPanel.setBorder(BorderFactory.createEmptyBorder(4, 8, 4, 8));

      return buttonPanel;
   }

   //----------------------------------------------------------------------------
   //
   /**
    * Builds the parameter panel for this class.
    * @return The panel.
    */
   protected JPanel buildParametersPanel() {
   //----------------------------------------------------------------------------

      JPanel panel = new JPanel();
      GridBagLayout layout = new GridBagLayout();
      panel.setLayout(layout);
      GridBagConstraints constraints = new GridBagConstraints();
      constraints.anchor = GridBagConstraints.WEST;

      // Builds label/combo box pairs.
      configurationComboBox = new JComboBox(configurationStrings);
      capacityComboBox = new JComboBox(GlobalConstants.capacityStrings);

      Utility.addComponent(new JLabel("Configuration:"), panel,
                           layout, constraints, 0, 0, 0, 0, 8, 10, 0.0);
      Utility.addComponent(configurationComboBox, panel,
                           layout, constraints, 1, 0, 0, 0, 4, 10, 1.0);
      Utility.addComponent(new JLabel("Capacity:"), panel,
                           layout, constraints, 0, 1, 9, 9, 8, 10, 0.0);
      Utility.addComponent(capacityComboBox, panel,
                           layout, constraints, 1, 1, 9, 9, 4, 10, 1.0);

      // Sets up size of combo boxes.
      Dimension dimension = configurationComboBox.getPreferredSize();
      // The int width is multiplied and truncated, so 121 becomes 181; the capacity combo takes
      // the same size.
      dimension.width *= 1.5;
      configurationComboBox.setPreferredSize(dimension);
      capacityComboBox.setPreferredSize(dimension);

      // Sets up borders for panel.
      panel.setBorder(
         BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),
                                          "Parameters"));

      borderPanel = new JPanel();
      borderPanel.setLayout(new BoxLayout(borderPanel, BoxLayout.Y_AXIS));
      borderPanel.setBorder(BorderFactory.createEmptyBorder(0, 13, 0, 13));
      borderPanel.add(panel);

      // A concatenated group takes its member capacities from ConcatCapacityBox instead.
      configurationComboBox.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            // The table is refilled on every change because Contiguous lists segments differently
            // from the other configurations.
            capacityComboBox.setEnabled(!configurationComboBox.getSelectedItem().equals("Concatenated"));
            updateSegmentTable();
         }
      });

      return borderPanel;
   }

   //----------------------------------------------------------------------------
   //
   /**
    * Builds the segment table panel for this class.
    * @return The panel.
    */
   protected JPanel buildSegmentTablePanel() {
   //----------------------------------------------------------------------------

      JPanel tablePanel = new JPanel();
      tablePanel.setLayout(new BoxLayout(tablePanel, BoxLayout.Y_AXIS));

      segmentTable = new SegmentTable(databaseManager, null, segmentFields,
                  segmentStatuses, 6, "New");

      // Members are several segments.
      segmentTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

      tablePanel.add(segmentTable.getScrollPane());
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

      databaseManager.raidGroupDatabase.removeUpdateListener(raidGroupUpdateListener);
      databaseManager.deviceDatabase.removeUpdateListener(raidGroupUpdateListener);
      segmentTable.dispose();
      dispose();
   }

   //----------------------------------------------------------------------------
   //
   /**
    * Sends a request through the network and handles the response.
    */
   private void sendRequest() {
   //----------------------------------------------------------------------------

      // Get the selected segments.
      ArrayList segmentList = segmentTable.getSelectedSegments();

      // Nothing to create without a selected segment.
      if (segmentList == null || segmentList.isEmpty())
         return;

      String configuration = (String)configurationComboBox.getSelectedItem();
      ArrayList capacityList = new ArrayList();
      if (configuration.equals("Concatenated")) {
         // ConcatCapacityBox hands back one capacity in blocks per segment, in segment order.
         setReturnStatus(false);
         new ConcatCapacityBox(this, databaseManager, "Concatenated RAID Group Capacity", segmentList);
         if (!returnStatus)
            return;
         // Must hold one entry per selected segment; the member loop reads it by the same index.
         capacityList = returnList;
      } else {
         // Every member gets the same capacity.
         String capacityBlocks = Integer.toString(
            GlobalConstants.capacities[capacityComboBox.getSelectedIndex()]);
         for (int index = 0; index < segmentList.size(); index++)
            capacityList.add(capacityBlocks);
      }

      // The label is asked for the group number the request will use.
      int raidGroup = databaseManager.raidGroupDatabase.getNextAvailableRaidGroup();
      RaidGroupLabelBox raidGroupLabelBox =
         new RaidGroupLabelBox(databaseManager, "Enter RAID Group Label", raidGroup);
      // An invalid or cancelled label sends nothing and leaves Create enabled.
      if (!raidGroupLabelBox.raidGroupLabelIsValid())
         return;

      StringBuffer request = new StringBuffer()
               .append("<si:Request><si:Type>CreateRaidGroup</si:Type>")            // Request type.
               .append("<si:RaidGroupParams>")
               .append("<si:RaidGroup>").append(raidGroup).append("</si:RaidGroup>")
               .append("<si:Label>").append(raidGroupLabelBox.getRaidGroupLabel()).append("</si:Label>")
               .append("<si:WriteCheckPointing>").append(raidGroupLabelBox.getCheckPointing())
               .append("</si:WriteCheckPointing>")
               .append("<si:ReturnDirtyData>").append(raidGroupLabelBox.getDirtyData())
               .append("</si:ReturnDirtyData>")
               .append("<si:Configuration>").append(configuration).append("</si:Configuration>");

      // One member per selected segment.
      for (int index = 0; index < segmentList.size(); index++) {
         SegmentDescriptor segmentDescriptor = (SegmentDescriptor)segmentList.get(index);
         request.append("<si:RaidMemberInfo>")
                .append("<si:Device>").append(segmentDescriptor.device).append("</si:Device>")
                .append("<si:StartingPlbn>").append(segmentDescriptor.startingPlbn).append("</si:StartingPlbn>")
                .append("<si:Capacity>").append(capacityList.get(index)).append("</si:Capacity>")
                .append("</si:RaidMemberInfo>");
      }
      request.append("</si:RaidGroupParams></si:Request>");

      // The whole request, including the label, goes to standard output.
      System.out.println(request);

      // Creates a message handler for asynchronous network events.
      AbstractMessageHandler responseMessageHandler = new AbstractMessageHandler() {
         public void handleMessage(Message message) {

            // Refresh all the databases and reset the cursor.
            databaseManager.refresh();
            setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            // Restored before the listener runs, because the listener turns Create on only while
            // borderPanel is enabled.
            borderPanel.setEnabled(true);

            XmlData xmlData = new XmlData(message.response);
            // Only the first element is checked; any first element other than Fault counts as
            // success.
            if (xmlData.getNextElement() && xmlData.element.equals("Fault")) {
               FaultDescriptor faultDescriptor = new FaultDescriptor(xmlData.elementValue);
               new ErrorMessageBox(CreateRaidGroupBox.this,
                                   "The Requested Operation Failed: " + faultDescriptor.reason,
                                   "Create RAID Group Error");
            } else {
               // Counted while the dialog is still open, so the caller sees it after the dialog.
               storageManagementUtility.createdRaidGroupCount++;
            }
            // This is queued on the event thread to run after the handler returns; it refreshes
            // the segments and decides Create again.
            SwingUtilities.invokeLater(raidGroupUpdateListener);
         }
      };

      // Sends the request through the network; Create stays off until the reply is handled.
      borderPanel.setEnabled(false);
      createButton.setEnabled(false);
      setCursor(new Cursor(Cursor.WAIT_CURSOR));
      commManager.sendMessage("Execute", request.toString(), responseMessageHandler);
   }

   //----------------------------------------------------------------------------
   //
   /**
    * Updates the segment table for the chosen configuration.
    */
   private void updateSegmentTable() {
   //----------------------------------------------------------------------------

      if (configurationComboBox.getSelectedItem().equals("Contiguous")) {
         segmentTable.segmentTableCreateUpdate(
            databaseManager.controllerDatabase.getMaxContRaidGrpsPerDev());
      } else {
         segmentTable.segmentTableUpdate();
      }
   }

   //----------------------------------------------------------------------------
   //
   /**
    * Runs when the RAID group or device database updates, and after each reply: refreshes the
    * segments and allows Create only while a group slot and an available segment are left.
    */
   private class RaidGroupUpdateListener implements Runnable {
   //----------------------------------------------------------------------------

      public void run() {
         updateSegmentTable();
         // Create needs an enabled panel (no request pending), a free group number and at least
         // one available segment.
         createButton.setEnabled(borderPanel.isEnabled()
            && databaseManager.raidGroupDatabase.getNextAvailableRaidGroup() != -1
            && databaseManager.deviceDatabase.availableSegmentExists());
      }
   }
}
