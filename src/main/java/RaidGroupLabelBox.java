/*
 * Shows a modal dialog that asks for a raid group label, pre-filled with a default from the raid
 * group database. For a "Parity RAID" group with the advanced raid option on, it also shows check
 * pointing and parity radio choices. The constructor builds the parameters panel first, because
 * that step sets parityRaidGroup and gap and creates the label field that later steps use.
 * Continue accepts the label only if no Online or Reduced group already uses it. Callers read
 * getRaidGroupLabel, raidGroupLabelIsValid, getCheckPointing and getDirtyData once the dialog
 * closes.
 */
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

/****************************************************************************************
 * The raid group label box.<p>
 *
 * Inputs: <ul>
 * <li> Database manager
 * <li> Title
 * <li> Raid group number
 * </ul>
 *
 * Public methods:<ul>
 * <li> getRaidGroupLabel()
 * <li> raidGroupLabelIsValid()
 * </ul>
 ****************************************************************************************/
public class RaidGroupLabelBox extends KDialog implements GlobalConstants {

  // -- Instance fields
  private JButton         continueButton;
  /**
   * Created in buildLabelPanel; a caret listener and an Enter-key action listener both call
   * updateButtonState on it.
   */
  private JTextField      raidGroupLabelField;
  /**
   * Starts as "" and is overwritten on every Continue click, even when the label is then rejected
   * as a duplicate.
   */
  private String          raidGroupLabel;
  /**
   * Becomes true only when Continue finds no duplicate; Cancel sets it back to false.
   */
  private boolean         labelValid;
  /**
   * Two buttons each, allocated in buildAdvancedFeaturesPanel; index 0 is the default selection
   * and the one the getters test.
   */
  private JRadioButton[]  restoreMethodButton;
  private JRadioButton[]  parityMethodButton;
  /**
   * Decided in buildParametersPanel before any sub-panel is built, so buildAdvancedFeaturesPanel
   * can use it to resize paramsPanel.
   */
  private boolean         parityRaidGroup = false;
  // for getting label
  private String[]        raidGroupStatuses = {"Online", "Reduced"};
  /**
   * Passed to Utility.addComponent for the label field where the caption passes 8; it stays 4, or
   * becomes 30 for parity groups so the narrow label panel spreads to the advanced panel's width.
   */
  private int             gap = 4;

  private int            raidGroupNumber;
  private JPanel         paramsPanel;
  private JPanel         compoundPanel;
  /**
   * The 128-slot array is replaced by the database's list only when no default label can be made
   * from raidGroupNumber itself.
   */
  private String[]       availableRaidGroupNumbers = new String[128];

/**
 * Constructor. Prepares dialog box for display.<p>
 *
 * Inputs: <ul>
 * <li> database manager
 * <li> title
 * <li> raid group number
 * </ul>
 */
  public RaidGroupLabelBox(DatabaseManager databaseManager, String heading, int raidGroupNumber) {

    // do initial steps
    beginDialogInit(databaseManager, heading, true);

    // Must be set before buildParametersPanel, which looks up the descriptor by this number.
    this.raidGroupNumber = raidGroupNumber;

    // Must run first: it creates raidGroupLabelField, which the label setup below writes to and
    // listens on.
    getContentPane().add(buildParametersPanel(), BorderLayout.NORTH);
    // Creates continueButton, which may be disabled further down.
    getContentPane().add(buildButtonPanel(), BorderLayout.SOUTH);

    labelValid = false;
    raidGroupLabel = "";
    // Generate and display an appropriate default label
    String raidGroupDefaultLabel = databaseManager.raidGroupDatabase.generateRaidGroupLabel(raidGroupStatuses, raidGroupNumber);
    // An empty result means no label could be made from this group number, so generation is tried
    // again from the free numbers.
    if (raidGroupDefaultLabel.equals("")) {
      // refresh the array of available raid group numbers.
      availableRaidGroupNumbers = databaseManager.raidGroupDatabase.getAvailableRaidGroupNumbers();
      // attempt to create a label from the available numbers.
      raidGroupDefaultLabel = databaseManager.raidGroupDatabase.generateRaidGroupLabel(raidGroupStatuses, availableRaidGroupNumbers);
    }
    // The caret listener is added only after this, so setting the default does not run
    // updateButtonState.
    raidGroupLabelField.setText(raidGroupDefaultLabel);
  
    // add listening so we can update raid group label
    raidGroupLabelField.addCaretListener(new LabelFieldCaretListener());

    // can't use it if couldn't generate name
    if (raidGroupDefaultLabel.equals("")) {
      // Typing into the field later re-enables the button through the caret listener.
      continueButton.setEnabled(false);
    }

    // do completion steps
    completeDialogInit(true);
  }

/**
 * Builds a panel containing advanced options
 */
 protected JPanel buildAdvancedFeaturesPanel() {

     // This method always runs from buildParametersPanel, even when its panel is not shown, so
     // both arrays are always filled and the getters never meet null buttons.
     restoreMethodButton = new JRadioButton[2];
     parityMethodButton  = new JRadioButton[2];

     JPanel restorePanel = buildRestoreMethodPanel();
     JPanel parityPanel  = buildParityMethodPanel();

     JPanel advancedPanel = new JPanel();
     advancedPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Improper Shutdown Policy"));

     advancedPanel.setLayout(new BoxLayout(advancedPanel,BoxLayout.X_AXIS));
     advancedPanel.add(restorePanel);
     advancedPanel.add(parityPanel);

     JPanel returnPanel = new JPanel();
     returnPanel.setBorder(BorderFactory.createEmptyBorder(0,8,0,8));
     returnPanel.add(advancedPanel);

     // alter panel size
     if (parityRaidGroup) {
       // paramsPanel already exists because buildLabelPanel runs before this method; it takes the
       // advanced panel's width so the two stacked panels line up.
       Dimension dimA = advancedPanel.getPreferredSize();
       Dimension dimB = paramsPanel.getPreferredSize();
       dimB.width = dimA.width;
       paramsPanel.setPreferredSize(dimB);
     }

     return returnPanel;
 }

/**
 * Builds the button panel
 */
  private JPanel buildButtonPanel() {

      ButtonPanel buttonPanel = new ButtonPanel();

      continueButton = new JButton("Continue");
      JButton cancelButton = new JButton("Cancel");

      continueButton.setMnemonic(KeyEvent.VK_O);
      cancelButton.setMnemonic(KeyEvent.VK_C);

      continueButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {

           // The text is stored as typed; no trimming is done, so surrounding spaces are part of
           // the checked label.
           raidGroupLabel = raidGroupLabelField.getText();

           // Only groups with a status in raidGroupStatuses ("Online" or "Reduced") count as
           // holding the label already.
           if (databaseManager.raidGroupDatabase.raidGroupLabelExists(raidGroupStatuses, raidGroupLabel)) {
             // Get duplicate name message box here.
             JOptionPane.showMessageDialog(null, "Identical Label already exists. Please change the entry.",
                                           "Duplicate Label Alert",
                                           JOptionPane.ERROR_MESSAGE);
           } else {
             // The dialog stays open after a duplicate so the user can edit; only this branch
             // marks the label valid and closes.
             labelValid = true;

             // close the current dialog
             closeDialog();
           }
         }
       });

      cancelButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
           // Cancel leaves raidGroupLabel as it was, so callers must check raidGroupLabelIsValid
           // before using it.
           labelValid = false;

           // close the current dialog
           closeDialog();
         }
       });


      buttonPanel.add(continueButton);
      buttonPanel.add(cancelButton);
      buttonPanel.setBorder(BorderFactory.createEmptyBorder(4,8,4,8));

      return buttonPanel;
  }


/**
 * Builds the label panel
 */
  protected JPanel buildLabelPanel() {

      paramsPanel = new JPanel();
      GridBagLayout       layout = new GridBagLayout();
      paramsPanel.setLayout(layout);
      GridBagConstraints  constraints = new GridBagConstraints();
      constraints.anchor = GridBagConstraints.WEST;

      raidGroupLabelField = new LengthTextField("", 10, 8);

      Utility.addComponent(new JLabel("RAID Group Label:"), paramsPanel, layout,
                           constraints, 0, 0, 0, 0,
                           8, 8, 0.0);

      Utility.addComponent(raidGroupLabelField, paramsPanel, layout,
                           constraints, 1, 0, 0, 9,
                           gap, 8, 1.0);

      // Modifies the field size of various elements to give a non-scaled look
      Dimension dimension = raidGroupLabelField.getPreferredSize();
      // Setting the preferred size to its own current value fixes it, so later layout does not
      // stretch the field.
      raidGroupLabelField.setPreferredSize(dimension);

      paramsPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),
                                                             "New Parameters"));

      compoundPanel = new JPanel();
      compoundPanel.setBorder(BorderFactory.createEmptyBorder(0, 8, 0, 8));
      compoundPanel.add(paramsPanel);

      // Enter in the field re-checks the button state, on top of the caret listener.
      raidGroupLabelField.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            updateButtonState();
          }
        });

    return compoundPanel;
  }

/**
 * Builds the parameters panel
 */
  protected JPanel buildParametersPanel() {

      // Read for its configuration only; the exact text "Parity RAID" turns on the advanced panel.
      RaidGroupDescriptor raidGroupDescriptor = databaseManager.raidGroupDatabase.get(raidGroupNumber);

      // adjust gap between panels
      if (storageManagementUtility.advancedRaidOption) {
        if (raidGroupDescriptor.configuration.equals("Parity RAID")) {
          parityRaidGroup = true;
          gap = 30;
        }
      }

      JPanel labelPanel  = buildLabelPanel();
      JPanel advancedFeatures = buildAdvancedFeaturesPanel();

      JPanel panel = new JPanel();
      panel.setLayout(new BoxLayout(panel,BoxLayout.Y_AXIS));
      panel.add(labelPanel);

      // The advanced panel is built in every case but added only for parity groups, so its default
      // choices still reach the getters.
      if (parityRaidGroup) {
        panel.add(advancedFeatures);
      }

      return panel;
  }

/**
 * Builds the parity method panel
 */
  private JPanel buildParityMethodPanel()
  {

      String[]       radioButtonTextArray = {"Return Dirty Data", "Offline Raid Grp"};
      ButtonGroup    buttonGroup = new ButtonGroup();
      JPanel         radioPanel  = new JPanel();
      GridBagLayout  layout      = new GridBagLayout();
      GridBagConstraints constraints = new GridBagConstraints();
      constraints.anchor = GridBagConstraints.WEST;

      radioPanel.setLayout(layout);

      // The loop runs over the two-element array, matching the two captions; one ButtonGroup keeps
      // the choices exclusive.
      for (int count=0; count < parityMethodButton.length; count++) {
        parityMethodButton[count] = new JRadioButton(radioButtonTextArray[count]);
        buttonGroup.add(parityMethodButton[count]);
      }

      Utility.addComponent(parityMethodButton[0], radioPanel, layout,
                           constraints, 0, 0, 0, 0,
                           4, 0, 0.0);

      Utility.addComponent(new JLabel(""), radioPanel, layout,
                            constraints, 1, 0, 0, 0,
                            0, 0, 1.0);

      Utility.addComponent(parityMethodButton[1], radioPanel, layout,
                            constraints, 0, 1, 0, 0,
                            4, 0, 0.0);

      Utility.addComponent(new JLabel(""), radioPanel, layout,
                            constraints, 1, 1, 0, 0,
                            0, 0, 1.0);

      // "Return Dirty Data" is the default, so getDirtyData returns "Yes" unless the user picks
      // "Offline Raid Grp".
      parityMethodButton[0].setSelected(true);

      radioPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Parity"));

      JPanel panel = new JPanel();
      panel.setLayout(new BoxLayout(panel,BoxLayout.Y_AXIS));
      panel.add(radioPanel);

      return panel;
  }

/**
 * Builds the restore method panel
 */
  private JPanel buildRestoreMethodPanel()
  {

      String[]       radioButtonTextArray = {"On (Quick Restore)", "Off (Best I/O Perf)"};
      ButtonGroup    buttonGroup = new ButtonGroup();
      JPanel         radioPanel  = new JPanel();
      GridBagLayout  layout      = new GridBagLayout();
      GridBagConstraints constraints = new GridBagConstraints();
      constraints.anchor = GridBagConstraints.WEST;

      radioPanel.setLayout(layout);

      for (int count=0; count < restoreMethodButton.length; count++) {
        restoreMethodButton[count] = new JRadioButton(radioButtonTextArray[count]);
        buttonGroup.add(restoreMethodButton[count]);
      }

      Utility.addComponent(restoreMethodButton[0], radioPanel, layout,
                           constraints, 0, 0, 0, 0,
                           4, 0, 0.0);

      Utility.addComponent(new JLabel(""), radioPanel, layout,
                            constraints, 1, 0, 0, 0,
                            0, 0, 1.0);

      Utility.addComponent(restoreMethodButton[1], radioPanel, layout,
                            constraints, 0, 1, 0, 0,
                            4, 0, 0.0);

      Utility.addComponent(new JLabel(""), radioPanel, layout,
                            constraints, 1, 1, 0, 0,
                            0, 0, 1.0);

      // "On (Quick Restore)" is the default, so getCheckPointing returns "Yes" unless the user
      // picks "Off (Best I/O Perf)".
      restoreMethodButton[0].setSelected(true);

      radioPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Check Pointing"));

      JPanel panel = new JPanel();
      panel.setLayout(new BoxLayout(panel,BoxLayout.Y_AXIS));
      panel.add(radioPanel);

      return panel;
  }


  protected void closeDialog()
  {
    // Both Continue and Cancel come here; the text goes to standard output before the window is
    // disposed.
    System.out.println("closeDialog");
    this.dispose();
  }

/**
 *  Check Pointing On (quick restore) off
 */
  public String getCheckPointing()
  {

      // "Yes" when "On (Quick Restore)" is selected, otherwise "No".
      return (restoreMethodButton[0].isSelected() ? "Yes" : "No");
  }

/**
 *  Dirty Data on (return) off
 */
  public String getDirtyData()
  {
      // "Yes" when "Return Dirty Data" is selected, otherwise "No".
      return (parityMethodButton[0].isSelected() ? "Yes" : "No");
  }

/**
 *  Return the new raid group label.
 */
  public String getRaidGroupLabel() {
    return raidGroupLabel;
  }

/**
 *  Return if the label is valid or not.<p>
 *
 *  Returns:<ul>
 *  <li>  true:  Label is valid
 *  <li>  false: Label is not valid
 */
  public boolean raidGroupLabelIsValid() {
     return labelValid;
  }

/**
 * Disables the "Continue" button if the label field is empty, enables it otherwise.
 */
  private void updateButtonState() {
    // A label of only spaces counts as empty, for example "   " trims to length 0 and disables
    // Continue.
    if (raidGroupLabelField.getText().trim().length() == 0) {
      if(continueButton.isEnabled()) {
        continueButton.setEnabled(false);
      }
    } else {
        if (!continueButton.isEnabled()) {
          continueButton.setEnabled(true);
        }
    }
  }

  /**
   * Caret updates fire on every edit, so Continue follows the field's content while typing, with
   * no need to press Enter.
   */
  private class LabelFieldCaretListener implements CaretListener {
    public void caretUpdate(CaretEvent e) {
      updateButtonState();
    }
  }
}
