/*
 * Modal Swing dialog for creating a legacy spare: the user picks a RAID group from a combo box of
 * used group numbers in the "Old" metadata format and an available segment from a table, then
 * presses Create. The constructor builds the three panels, registers one update listener on both
 * the RAID group and device databases, fills the combo box and runs that listener once. Create
 * sends a CreateSpare request through commManager without waiting. The response handler refreshes
 * the databases and either shows the fault or drops the chosen group from the combo box.
 * closeDialog removes every listener the constructor added.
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

public
class CreateLegacySpareBox
extends KDialog
implements GlobalConstants {
    private SegmentTable spareTable;
    private JComboBox legacyRaidGroupComboBox;
    private JButton createButton;
    private String[] usedRaidGroupNumbers;
    private LegacyRaidGroupComboBoxListener legacyRaidGroupComboBoxListener;
    private LegacySpareUpdateListener legacySpareUpdateListener;
    private JPanel borderPanel;
    private String segmentFields = "Path ID,Target ID,Capacity,Starting LBN";
    private String[] segmentStatuses = { "Available" };
    private String[] metadataFormats = { "Old" };

    public
    CreateLegacySpareBox(DatabaseManager databaseManager,String title) {
        // The combo box built in buildParametersPanel is created from this array before the
        // database is queried; initializeParameterPanel later clears it and refills it.
        usedRaidGroupNumbers = new String[128];
        beginDialogInit(databaseManager,title,true);
        // The panel builders must run before the listeners are wired, because they assign
        // legacyRaidGroupComboBox, borderPanel, spareTable and createButton, which the listeners
        // and initializeParameterPanel use.
        getContentPane().add(buildParametersPanel(),BorderLayout.NORTH);
        getContentPane().add(buildSpareTablePanel(),BorderLayout.CENTER);
        getContentPane().add(buildButtonPanel(),BorderLayout.SOUTH);
        // One listener instance is registered on both databases so closeDialog can remove it from
        // each of them.
        legacySpareUpdateListener = new LegacySpareUpdateListener();
        legacyRaidGroupComboBoxListener
          = new LegacyRaidGroupComboBoxListener();
        legacyRaidGroupComboBox.addActionListener(legacyRaidGroupComboBoxListener);
        databaseManager.raidGroupDatabase.addUpdateListener(legacySpareUpdateListener);
        databaseManager.deviceDatabase.addUpdateListener(legacySpareUpdateListener);
        usedRaidGroupNumbers
          = databaseManager.raidGroupDatabase.getUsedRaidGroupNumbers(metadataFormats,true);
        // Passing maximumRaidGroups matches no real group number, so the new array keeps its full
        // length. Any other value assumes exactly one matching entry gets dropped, which makes the
        // array one shorter.
        initializeParameterPanel(Integer.toString(databaseManager.maximumRaidGroups));
        // Running the listener once at open disables Create when two or more legacy spares already
        // exist, and reloads usedRaidGroupNumbers after the combo box has been filled.
        legacySpareUpdateListener.run();
        completeDialogInit(true);
    }

    private JPanel
    buildButtonPanel() {
        ButtonPanel buttonPanel = new ButtonPanel();
        createButton = new JButton("Create");
        JButton closeButton = new JButton("Close");
        // Alt+E triggers Create and Alt+X triggers Close.
        createButton.setMnemonic(KeyEvent.VK_E);
        closeButton.setMnemonic(KeyEvent.VK_X);
        createButton.addActionListener(new ActionListener() {
            public void
            actionPerformed(ActionEvent event) {
                sendRequest();
            }
        });
        closeButton.addActionListener(new ActionListener() {
            public void
            actionPerformed(ActionEvent event) {
                closeDialog();
            }
        });
        buttonPanel.add(createButton);
        buttonPanel.add(closeButton);
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(
                                4,8,4,8));
        return(buttonPanel);
    }

    protected JPanel
    buildParametersPanel() {
        JPanel   panel = new JPanel();
        GridBagLayout gridbag = new GridBagLayout();

        panel.setLayout(gridbag);
        GridBagConstraints c = new GridBagConstraints();

        c.anchor = GridBagConstraints.WEST;
        legacyRaidGroupComboBox = new JComboBox(usedRaidGroupNumbers);
        Utility.addComponent(new JLabel("Legacy RAID Group:"),panel,gridbag,c,0,0,0,9,8,10,0.0);
        Utility.addComponent(legacyRaidGroupComboBox,panel,gridbag,c,1,0,0,9,8,10,1.0);
        Dimension dimension = legacyRaidGroupComboBox.getPreferredSize();
        // The preferred width is doubled so longer group numbers fit; the height stays the same.
        dimension.width = (int)(dimension.width * 2.0);
        legacyRaidGroupComboBox.setPreferredSize(dimension);
        panel.setBorder(BorderFactory.createTitledBorder(
                          BorderFactory.createEtchedBorder(),
                          "Parameters"));
        borderPanel = new JPanel();
        borderPanel.setLayout(new BoxLayout(borderPanel,BoxLayout.Y_AXIS));
        borderPanel.setBorder(BorderFactory.createEmptyBorder(
                                0,13,0,13));
        borderPanel.add(panel);
        return(borderPanel);
    }

    protected JPanel
    buildSpareTablePanel() {
        JPanel  tablePanel = new JPanel();

        tablePanel.setLayout(new BoxLayout(tablePanel,BoxLayout.Y_AXIS));
        // The table lists only segments with status "Available" in the "Old" format, using the
        // four columns named in segmentFields.
        spareTable = new SegmentTable(databaseManager,null,segmentFields,segmentStatuses,6,"Old");
        // Single selection matters because sendRequest reads only the first selected segment.
        spareTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        tablePanel.add(spareTable.getScrollPane());
        tablePanel.setBorder(BorderFactory.createEmptyBorder(
                               8,14,4,14));
        return(tablePanel);
    }

    protected void
    closeDialog() {
        System.out.println("closeDialog");
        // Unregistering before dispose stops the databases and the combo box from calling into the
        // closed dialog.
        legacyRaidGroupComboBox.removeActionListener(legacyRaidGroupComboBoxListener);
        databaseManager.raidGroupDatabase.removeUpdateListener(legacySpareUpdateListener);
        databaseManager.deviceDatabase.removeUpdateListener(legacySpareUpdateListener);
        spareTable.dispose();
        dispose();
    }

    private void
    initializeParameterPanel(String specificRaidGroupNumber) {
        int count = 0;
        // The new array is sized for one entry to be removed. Only the maximumRaidGroups case
        // keeps the full length.
        int length = usedRaidGroupNumbers.length - 1;
        // Example: with five numbers and "3" among them, length becomes 4 and the loop copies the
        // other four; passing maximumRaidGroups keeps length 5 and copies all five.
        if (specificRaidGroupNumber.equals(Integer.toString(databaseManager.maximumRaidGroups))) {
            length = length + 1;
        }
        String[] newUsedRaidGroupNumbers = new String[length];
        // The listener is detached while items are removed and added, so the refill does not
        // redraw the spare table for each selection change.
        legacyRaidGroupComboBox.removeActionListener(legacyRaidGroupComboBoxListener);
        legacyRaidGroupComboBox.removeAllItems();
        for (int i = 0; i < usedRaidGroupNumbers.length; i = i + 1) {
            if (!specificRaidGroupNumber.equals(usedRaidGroupNumbers[i])) {
                legacyRaidGroupComboBox.addItem(usedRaidGroupNumbers[i]);
                // count only advances for kept entries, so the new array is filled from the start
                // with no gaps.
                newUsedRaidGroupNumbers[count] = usedRaidGroupNumbers[i];
                count = count + 1;
            }
        }
        usedRaidGroupNumbers = newUsedRaidGroupNumbers;
        legacyRaidGroupComboBox.addActionListener(legacyRaidGroupComboBoxListener);
       /**
        * Disable this panel if there are no RAID Group Numbers available.
        */
        if (usedRaidGroupNumbers.length == 0) {
            borderPanel.setEnabled(false);
            createButton.setEnabled(false);
        }
    }

    private void
    sendRequest() {
        ArrayList segmentList = spareTable.getSelectedSegments();
        // The selected item is the group number as text; it is parsed to look up the group's
        // member capacity.
        int rgn = Integer.parseInt((String)legacyRaidGroupComboBox.getSelectedItem());
        // The spare capacity comes from the RAID group's member capacity, not from the selected
        // segment's size.
        int capacity = databaseManager.raidGroupDatabase.getRaidGroupMemberCapacity(rgn);
        String request;
        SegmentDescriptor segmentDescriptor;
        AbstractMessageHandler responseMessageHandler;
        segmentDescriptor = (SegmentDescriptor)segmentList.get(0);
        // The request combines the segment's device and starting PLBN with the group's member
        // capacity.
        request = "<si:Request>" +
                      "<si:Type>" + "CreateSpare" + "</si:Type>" +
                      "<si:SpareParams>" +
                      "<si:Type>" + "Legacy" + "</si:Type>" +
                      "<si:Device>" + segmentDescriptor.device + "</si:Device>" +
                      "<si:StartingPlbn>" + segmentDescriptor.startingPlbn + "</si:StartingPlbn>" +
                      "<si:Capacity>" + capacity + "</si:Capacity>" +
                      "</si:SpareParams>" +
                      "</si:Request>";
        System.out.println(request);
        // This handler runs when the response arrives, and it undoes the wait cursor and the panel
        // disabling done before sending.
        responseMessageHandler = new AbstractMessageHandler() {
            public void
            handleMessage(Message response) {
                databaseManager.refresh();
                setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                borderPanel.setEnabled(true);
                XmlData xml = new XmlData(response.response);
                // Only the first element of the response is checked: a Fault shows its reason, and
                // anything else counts as success.
                if (xml.getNextElement()) {
                    if (xml.element.equals("Fault")) {
                        FaultDescriptor fault = new FaultDescriptor(xml.elementValue);
                        new ErrorMessageBox(CreateLegacySpareBox.this,"The Requested Operation Failed: " + fault.reason,"Create Legacy Spare Error");
                    }
                    else {
                        // On success the group just given a spare is removed from the combo box
                        // and from usedRaidGroupNumbers, which shortens the array by one.
                        initializeParameterPanel((String)legacyRaidGroupComboBox.getSelectedItem());
                    }
                }
            }
        };
        // The panel is disabled and the wait cursor shown before sending, so the user sees the
        // request is still pending.
        borderPanel.setEnabled(false);
        setCursor(new Cursor(Cursor.WAIT_CURSOR));
        commManager.sendMessage("Execute",request,responseMessageHandler);
    }

   /**
    * This class manages the Legacy Spare Updates. It runs when the
    * Create Legacy Spare Dialog Box is opened and whenever the RAID
    * Group or device database is updated.
    */
    private class
    LegacySpareUpdateListener
    implements Runnable {
        public void
        run() {
            String[] spareStatus = { "Legacy Spare" };
            ArrayList legacySpareList
              = databaseManager.deviceDatabase.getSegmentList(spareStatus);
            // Two or more existing legacy spares disable the panel and Create; this method never
            // re-enables them.
            if (legacySpareList.size() >= 2) {
                borderPanel.setEnabled(false);
                createButton.setEnabled(false);
            }
            // Only the array is refreshed here; the combo box keeps its items until
            // initializeParameterPanel next rebuilds it from this array.
            usedRaidGroupNumbers
              = databaseManager.raidGroupDatabase.getUsedRaidGroupNumbers(metadataFormats,true);
        }
    }

   /**
    * This class listens for RAID Group Combo Box actions.
    */
    private class
    LegacyRaidGroupComboBoxListener
    implements ActionListener {
        public void actionPerformed(ActionEvent event) {
            // Each selection change parses the chosen group number and passes it to the table,
            // which reloads its segments for that group.
            int rgn = Integer.parseInt((String)legacyRaidGroupComboBox.getSelectedItem());
            spareTable.segmentTableSpareUpdate(rgn);
        }
    }

}
