/*
 * Dialog that lets the user choose a new dynamic priority, 1 to 10, for one task and send it as a
 * PrioritizeTask request. The constructor must run initializeComponents before buildPriorityPanel,
 * because that method creates priorityComboBox. buildButtonPanel creates okButton, which
 * priorityComponentChanged later enables or disables. Each combo box change stores the chosen
 * string in the priority field, and OK is enabled only when that string differs from the
 * descriptor's stored priority. OK sends the request with a wait cursor up, then closes the dialog
 * at once; the reply handler clears the cursor and reports a returned Fault.
 */
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.border.CompoundBorder;
import javax.swing.border.TitledBorder;

public class ModifyTaskBox extends KDialog implements GlobalConstants
  {
    private JButton cancelButton;
    /**
     * Used only to size a throwaway combo box, so that the priority combo box gets the same
     * preferred width.
     */
    private String[] configurationStrings =
      {"Contiguous", "Concatenated", "Striped", "Mirrored",
       "Mirrored Striped", "Parity RAID"};
    private JButton okButton;
    /**
     * Set only by priorityComponentChanged, so it stays null until the user changes the selection;
     * OK stays disabled until then.
     */
    private String priority; // New user setting
    private JComboBox priorityComboBox;
    private String[] priorityStrings =
      {"1","2","3","4","5","6","7","8","9","10"};
    /**
     * Supplied by the caller; initializeComponents may overwrite its priority field in place.
     */
    private TaskDescriptor taskDescriptor; // Current settings

    public ModifyTaskBox(DatabaseManager databaseManager,
      String databaseString, TaskDescriptor taskDescriptor)
      {
        beginDialogInit(databaseManager, databaseString, true);
        this.taskDescriptor = taskDescriptor;
        initializeComponents();
        // Order matters: this panel uses priorityComboBox, which initializeComponents has just
        // built.
        getContentPane().add(buildPriorityPanel(), BorderLayout.NORTH);
        getContentPane().add(buildButtonPanel(), BorderLayout.SOUTH);
        completeDialogInit(true);
      }

    private JPanel buildButtonPanel(){
      JPanel buttonPanel = new JPanel();
      buttonPanel.setLayout(new BoxLayout(buttonPanel,
        BoxLayout.X_AXIS));
      okButton = new JButton("OK");
      cancelButton = new JButton("Cancel");
      okButton.setMnemonic(KeyEvent.VK_O);
      cancelButton.setMnemonic(KeyEvent.VK_C);
      // Left and right margins are narrowed to 6, while top and bottom keep the look and feel's
      // values.
      Insets insets = cancelButton.getMargin();
      insets.left = 6;
      insets.right = 6;
      okButton.setMargin(insets);
      cancelButton.setMargin(insets);
      // Both buttons take Cancel's preferred size, the longer label, so they have the same width.
      Dimension preferredSize = cancelButton.getPreferredSize();
      okButton.setPreferredSize(preferredSize);
      cancelButton.setPreferredSize(preferredSize);
      okButton.addActionListener(new OkButtonActionListener());
      cancelButton.addActionListener(new CancelButtonActionListener());
      buttonPanel.add(Box.createHorizontalGlue());
      buttonPanel.add(okButton);
      // No spacing between OK and Cancel under Motif
      if (!UIManager.getSystemLookAndFeelClassName().equals(
        "com.sun.java.swing.plaf.motif.MotifLookAndFeel")) {
        buttonPanel.add(Box.createRigidArea(new Dimension(12, 0)));
      }
      buttonPanel.add(cancelButton);
      // OK starts disabled; it is the default button, so Enter triggers it only after a priority
      // change enables it.
      okButton.setEnabled(false);
      getRootPane().setDefaultButton(okButton);
      // Tighter edge padding under Motif
      if (!UIManager.getSystemLookAndFeelClassName().equals(
        "com.sun.java.swing.plaf.motif.MotifLookAndFeel")) {
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(7, 12, 12, 14));
      }
      else {
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(1, 6, 6, 7));
      }
      return buttonPanel;
    }

    protected JPanel buildPriorityPanel() {
      JPanel paramsPanel = new JPanel();
      GridBagLayout gridBag = new GridBagLayout();
      paramsPanel.setLayout(gridBag);
      GridBagConstraints constraints = new GridBagConstraints();
      constraints.anchor = GridBagConstraints.WEST;
      JComboBox configurationComboBox = new JComboBox(configurationStrings);
      // Layout priority objects
      Utility.addComponent(new JLabel("Dynamic Priority: "),
        paramsPanel, gridBag, constraints, 0, 0, 0, 0,
        8, 8, 0.0);
      Utility.addComponent(priorityComboBox,
        paramsPanel, gridBag, constraints, 1, 0, 0,
        9, 4,
        8, 1.0);
      // Make priority combo box same width as configuration combo box
      priorityComboBox.setPreferredSize(
        configurationComboBox.getPreferredSize());
      TitledBorder titledBorder = BorderFactory.createTitledBorder(
        BorderFactory.createEtchedBorder(), "Task Parameters");
      titledBorder.setTitlePosition(TitledBorder.DEFAULT_POSITION);
      paramsPanel.setBorder(new CompoundBorder(titledBorder,
        BorderFactory.createEmptyBorder(0, 6, 8, 8)));
      // Wrapping the titled panel in a FlowLayout panel keeps it at its preferred size instead of
      // stretching across the NORTH region.
      JPanel compoundPanel = new JPanel();
      compoundPanel.add(paramsPanel);
      compoundPanel.setBorder(
        BorderFactory.createEmptyBorder(8, 8, 8, 8));
      return compoundPanel;
    }

    private void closeBox(){
      dispose();
    }

    /**
     * Disposes the dialog like closeBox and also prints a trace line to standard output.
     */
    protected void closeDialog() {
      System.out.println("closeDialog");
      dispose();
    }

    /**
     * Works out which item to preselect from the stored priority; the local priority variable here
     * shadows the field.
     */
    private void initializeComponents(){
      // Create the priority choice
      int index;
      int priorityIndex = 0;
      String priority = "1";
      // N/A is written back into the descriptor as 0, so later comparisons use 0; because 0 is
      // shown as 1, choosing 1 then enables OK.
      if (taskDescriptor.priority.equals("N/A")) {
        taskDescriptor.priority = "0";
      }
      try {
        priorityIndex = Integer.parseInt(taskDescriptor.priority);
        // No list item exists for 0, so it is shown as 1.
        if (priorityIndex == 0) {
          priorityIndex++;
        }
        priority = Integer.toString(priorityIndex);
      }
      catch (Exception e) {
        // Non-numeric text, such as abc, falls back to 1.
        System.err.println(
          "ModifyTaskBox: initializeComponents: string-to-int conversion\n" +
          "Details: " + e);
        priority = "1";
      }
      // If no entry matches, for example a stored priority of "12", the last item is selected.
      for (index=0; index<priorityStrings.length; index++) {
        if (priority.equals(priorityStrings[index])) {
          break;
        }
      }
      if (index == priorityStrings.length) {
        index = priorityStrings.length - 1;
      }
      // The listener is added after setSelectedIndex, so the initial selection doesn't call
      // priorityComponentChanged, which would reach okButton before it exists.
      priorityComboBox = new JComboBox(priorityStrings);
      priorityComboBox.setSelectedIndex(index);
      PriorityFieldActionListener priorityFieldActionListener =
        new PriorityFieldActionListener();
      priorityComboBox.addActionListener(priorityFieldActionListener);
    }

    private void priorityComponentChanged(){
      priority = (String) priorityComboBox.getSelectedItem();
      boolean boxValid;
      // Compared as strings, so a stored 05, preselected as 5, never equals any list item.
      boxValid = !priority.equals(taskDescriptor.priority);
      okButton.setEnabled(boxValid);
    }

    private void sendPrioritizeTaskRequest() {
      // Builds one PrioritizeTask request that holds the descriptor's task and the chosen
      // priority.
      StringBuffer request = new StringBuffer("<si:Request><si:Type>PrioritizeTask</si:Type>");
      request.append("<si:Task>" + taskDescriptor.task + "</si:Task>");
      request.append("<si:Priority>" + priority + "</si:Priority>");
      request.append("</si:Request>");
      AbstractMessageHandler responseMessageHandler = new AbstractMessageHandler() {
        // Runs when the reply arrives, after the OK listener has already closed the dialog; only a
        // first element named Fault is acted on, and other replies just clear the wait cursor.
        public void handleMessage(Message message) {
          // Clear wait cursor
          databaseManager.storageManagementUtility.clearWait();
          XmlData xmlData = new XmlData(message.response);
          if (xmlData.getNextElement()) {
            if (xmlData.element.equals("Fault")) {
              FaultDescriptor faultDescriptor =
                new FaultDescriptor(xmlData.elementValue);
              new ErrorMessageBox(ModifyTaskBox.this,
                "The Requested Operation Failed: " + faultDescriptor.reason,
                "Modify Task Error");
            }
          }
        }
      };
      // Put up wait cursor
      databaseManager.storageManagementUtility.setWait();
      // The wait cursor is set before sending, so the handler's clearWait matches it.
      databaseManager.commManager.sendMessage("Execute", request.toString(),
        responseMessageHandler);
    }


    /**
     * Cancel closes without sending anything.
     */
    class CancelButtonActionListener implements ActionListener {
      public void actionPerformed(ActionEvent actionEvent) {
        closeBox();
      }
    }

    class OkButtonActionListener implements ActionListener {
      public void actionPerformed(ActionEvent actionEvent) {
        // The request is sent and the dialog is closed without waiting for the reply.
        sendPrioritizeTaskRequest();
        closeBox();
      }
    }

    class PriorityFieldActionListener implements ActionListener {
      public void actionPerformed(ActionEvent actionEvent) {
        priorityComponentChanged();
      }
    }

}
