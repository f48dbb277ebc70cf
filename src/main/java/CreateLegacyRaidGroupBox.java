/*
 * Shows a modal dialog that sends one CreateRaidGroup request of type Legacy per click of Create.
 * The request uses the legacy number and configuration picked in the combo boxes, and its members
 * are the segments selected in the table. One Runnable listener is registered with both the RAID
 * group and device databases. It refills the number box and the table, and decides whether Create
 * is enabled. While a request is pending, borderPanel is disabled and serves as a busy flag that
 * the listener reads, so Create stays off until the reply handler enables it again. closeDialog
 * must remove the listener from both databases.
 */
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
 * This class creates a window in which a user can create legacy (bootable) RAID groups from the
 * LBN 0 segments of target 0 devices. Legacy groups carry no label; each member is a whole
 * bootable segment, cut to the smallest one selected. Every group made raises the utility's
 * createdRaidGroupCount.
 */
public class CreateLegacyRaidGroupBox extends KDialog
   implements GlobalConstants {

   /* Configuration values for the ComboBox. */
   private String[] configurationStrings = {"Contiguous", "Concatenated", "Striped", "Mirrored",
                                            "Mirrored Striped", "Parity RAID"};

   /**
    * Enabled only by the listener's run, and turned off by sendRequest for the time a request is
    * pending.
    */
   private JButton createButton;
   /**
    * Its enabled state is read by the listener as "no request pending", not only as a visual
    * state.
    */
   private JPanel borderPanel;
   private SegmentTable segmentTable;
   private JComboBox legacyRaidGroupComboBox;
   private JComboBox configurationComboBox;

   /* Binding fields and statuses used in the segment table. */
   private String segmentFields = "Path ID,Target ID,Capacity,Starting LBN";
   /**
    * Only segments in this status are listed by the table.
    */
   private String[] segmentStatuses = {"Available"};

   /**
    * The same instance is added to and removed from both databases, so it must be kept in this
    * field.
    */
   private LegacyRaidGroupUpdateListener legacyRaidGroupUpdateListener;

   //----------------------------------------------------------------------------
   //
   /**
    * Constructor of this window based on a databaseManager and a title.
    * @param databaseManager    DatabaseManager object.
    * @param title              Title of the window.
    */
   public CreateLegacyRaidGroupBox(DatabaseManager databaseManager, String title) {
   //----------------------------------------------------------------------------

      beginDialogInit(databaseManager, title, true);

      // The build methods assign the fields that the listener's first run reads, so they must run
      // before it.
      getContentPane().add(buildParametersPanel(), BorderLayout.NORTH);
      getContentPane().add(buildSegmentTablePanel(), BorderLayout.CENTER);
      getContentPane().add(buildButtonPanel(), BorderLayout.SOUTH);

      // One instance serves both databases, so closeDialog removes exactly what was added here.
      legacyRaidGroupUpdateListener = new LegacyRaidGroupUpdateListener();
      databaseManager.raidGroupDatabase.addUpdateListener(legacyRaidGroupUpdateListener);
      databaseManager.deviceDatabase.addUpdateListener(legacyRaidGroupUpdateListener);
      // Runs once by hand so that the number box, the table and Create's state are set before the
      // dialog shows.
      legacyRaidGroupUpdateListener.run();

      // The listeners are attached before this, so database updates made while the dialog is up
      // reach it.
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

      ButtonPanel buttonPanel = new ButtonPanel();
      createButton = new JButton("Create");
      JButton closeButton = new JButton("Close");

      // Alt+E and Alt+X press Create and Close.
      createButton.setMnemonic(KeyEvent.VK_E);
      closeButton.setMnemonic(KeyEvent.VK_X);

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

      // Added without a constraint, so ButtonPanel puts both buttons in its right-aligned row,
      // Create first.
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

      legacyRaidGroupComboBox = new JComboBox();
      // The selected string is sent as it stands in the Configuration element.
      configurationComboBox = new JComboBox(configurationStrings);

      Utility.addComponent(new JLabel("Legacy RAID Group:"), panel,
                           layout, constraints, 0, 0, 0, 0, 8, 10, 0.0);
      Utility.addComponent(legacyRaidGroupComboBox, panel,
                           layout, constraints, 1, 0, 0, 0, 4, 10, 1.0);
      Utility.addComponent(new JLabel("Configuration:"), panel,
                           layout, constraints, 0, 1, 9, 9, 8, 10, 0.0);
      Utility.addComponent(configurationComboBox, panel,
                           layout, constraints, 1, 1, 9, 9, 4, 10, 1.0);

      // The compound assignment truncates back to int, so a width of 101 becomes 151. The number
      // box is still empty here and takes the same size, so it doesn't render narrow.
      Dimension dimension = configurationComboBox.getPreferredSize();
      dimension.width *= 1.5;
      configurationComboBox.setPreferredSize(dimension);
      legacyRaidGroupComboBox.setPreferredSize(dimension);

      panel.setBorder(
         BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),
                                          "Parameters"));

      // Kept in a field because sendRequest disables it and the listener checks it.
      borderPanel = new JPanel();
      borderPanel.setLayout(new BoxLayout(borderPanel, BoxLayout.Y_AXIS));
      borderPanel.setBorder(BorderFactory.createEmptyBorder(0, 13, 0, 13));
      borderPanel.add(panel);

      return borderPanel;
   }

   //----------------------------------------------------------------------------
   //
   /**
    * Builds the table of bootable segments.
    * @return The panel.
    */
   protected JPanel buildSegmentTablePanel() {
   //----------------------------------------------------------------------------

      JPanel tablePanel = new JPanel();
      tablePanel.setLayout(new BoxLayout(tablePanel, BoxLayout.Y_AXIS));

      // "Old" lists the LBN 0 segments of target 0 devices.
      segmentTable = new SegmentTable(databaseManager, null, segmentFields,
                  segmentStatuses, 6, "Old");
      // A legacy group takes several bootable segments, so several rows may be selected.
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

      databaseManager.raidGroupDatabase.removeUpdateListener(legacyRaidGroupUpdateListener);
      // Without these removals the databases would keep calling run on a dialog that is gone.
      databaseManager.deviceDatabase.removeUpdateListener(legacyRaidGroupUpdateListener);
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

      ArrayList segmentList = segmentTable.getSelectedSegments();

      // With nothing selected no request is sent and Create stays enabled.
      if (segmentList == null || segmentList.isEmpty())
         return;

      // Final so the reply handler removes the number this request used, even if the selection
      // changes while the reply is pending.
      final String raidGroup = (String)legacyRaidGroupComboBox.getSelectedItem();

      // Each member is a whole bootable segment, so all take the smallest one selected.
      long capacityBlocks = Long.MAX_VALUE;
      // The list is non-empty here, so Long.MAX_VALUE is always replaced. For "300" and "200"
      // blocks, both members get 200. A capacity that isn't a number makes Long.parseLong throw,
      // and no request is sent.
      for (int index = 0; index < segmentList.size(); index++) {
         SegmentDescriptor segmentDescriptor = (SegmentDescriptor)segmentList.get(index);
         capacityBlocks = Math.min(capacityBlocks, Long.parseLong(segmentDescriptor.capacityInBlocks));
      }

      // Unlike the labelled create, there is no Label, WriteCheckPointing or ReturnDirtyData
      // element.
      StringBuffer request = new StringBuffer()
               .append("<si:Request><si:Type>CreateRaidGroup</si:Type>")
               .append("<si:RaidGroupParams>")
               .append("<si:Type>Legacy</si:Type>")
               .append("<si:RaidGroup>").append(raidGroup).append("</si:RaidGroup>")
               .append("<si:Configuration>").append(configurationComboBox.getSelectedItem())
               .append("</si:Configuration>");

      // One member per selected segment in selection order, each given the same capacityBlocks.
      for (int index = 0; index < segmentList.size(); index++) {
         SegmentDescriptor segmentDescriptor = (SegmentDescriptor)segmentList.get(index);
         request.append("<si:RaidMemberInfo>")
                .append("<si:Device>").append(segmentDescriptor.device).append("</si:Device>")
                .append("<si:StartingPlbn>").append(segmentDescriptor.startingPlbn).append("</si:StartingPlbn>")
                .append("<si:Capacity>").append(capacityBlocks).append("</si:Capacity>")
                .append("</si:RaidMemberInfo>");
      }
      request.append("</si:RaidGroupParams></si:Request>");

      System.out.println(request);

      // Its handleMessage runs when the reply to this request arrives.
      AbstractMessageHandler responseMessageHandler = new AbstractMessageHandler() {
         public void handleMessage(Message message) {

            // Refreshing first means the listener queued at the end sees the state after the
            // create.
            databaseManager.refresh();
            setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            // Re-enabling this on fault and on success alike is what lets the listener turn Create
            // back on.
            borderPanel.setEnabled(true);

            XmlData xmlData = new XmlData(message.response);
            // A reply counts as a fault only when its first element is named Fault. Any other
            // reply is taken as success.
            if (xmlData.getNextElement() && xmlData.element.equals("Fault")) {
               FaultDescriptor faultDescriptor = new FaultDescriptor(xmlData.elementValue);
               new ErrorMessageBox(CreateLegacyRaidGroupBox.this,
                                   "The Requested Operation Failed: " + faultDescriptor.reason,
                                   "Create Legacy RAID Group Error");
            } else {
               storageManagementUtility.createdRaidGroupCount++;
               // The number just used can't be picked again.
               legacyRaidGroupComboBox.removeItem(raidGroup);
            }
            // Queued on the Swing event thread, so the combo box and table refill there after the
            // reply.
            SwingUtilities.invokeLater(legacyRaidGroupUpdateListener);
         }
      };

      // Disabled before sending, so listener runs caused by database updates during the wait keep
      // Create off.
      borderPanel.setEnabled(false);
      createButton.setEnabled(false);
      setCursor(new Cursor(Cursor.WAIT_CURSOR));
      commManager.sendMessage("Execute", request.toString(), responseMessageHandler);
   }

   //----------------------------------------------------------------------------
   //
   /**
    * Runs when the RAID group or device database updates, and after each reply: refills the legacy
    * group numbers and the bootable segments, and allows Create only while the legacy limit is not
    * reached and a number is left.
    */
   private class LegacyRaidGroupUpdateListener implements Runnable {
   //----------------------------------------------------------------------------

      public void run() {
         // Saved across the refill. If it is no longer offered, setSelectedItem on this
         // non-editable box does nothing and the first number added stays selected.
         Object selected = legacyRaidGroupComboBox.getSelectedItem();
         String[] numbers = databaseManager.raidGroupDatabase.getAvailableLegacyRaidGroupNumbers();
         legacyRaidGroupComboBox.removeAllItems();
         for (int index = 0; index < numbers.length; index++)
            legacyRaidGroupComboBox.addItem(numbers[index]);
         if (selected != null)
            legacyRaidGroupComboBox.setSelectedItem(selected);
         segmentTable.segmentTableUpdate();
         // For example, while a request is pending borderPanel is disabled, so Create stays off
         // even when numbers remain.
         createButton.setEnabled(borderPanel.isEnabled()
            && numbers.length > 0
            && !databaseManager.raidGroupDatabase.legacyRaidGroupMaxReached());
      }
   }
}
