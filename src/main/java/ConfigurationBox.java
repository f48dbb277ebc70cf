/*
 * Builds a Swing configuration dialog with three tabs: log file generation and location, the event
 * popup level, and four advanced RAID check boxes. On construction it copies the current settings
 * out of storageManagementUtility into working fields and a set of initial values, builds every
 * widget from them, and only then attaches listeners. Browse and Purge act at once on
 * databaseManager.eventDatabase and save any newly chosen path straight away, while log
 * generation, the popup level and the advanced options are written back only when OK is pressed.
 * Cancel writes the initial values back, except for a log or purge path flagged as chosen in this
 * dialog. Both buttons save the preferences and dispose the dialog. SliderListener keeps the popup
 * slider on its four notches and swaps the level description shown beside it.
 */
import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.io.File;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
This class provides a pop-up dialog box which allows user to change and 
view configuration settings.
*/
public class ConfigurationBox extends KDialog
                              implements GlobalConstants {

    // ======================================
    // Constants

    /** Maximum width of file spec. text fields in DB configuration dialog box */
    private static final int FILE_SPEC_MAX_FIELD_COLMNS       = 20;

    /**
     * The slider runs from 0 to 30 in steps of 10, giving four notches at 0, 10, 20 and 30.
     * addEventLevelPanel, the label table and the OK handler all expect one of these values. OK
     * divides by the stepping to get an index 0..3 into popUpLevelStrings.
     */
    private static final int EVENT_LEVEL_SLIDER_MINIMUM       = 0;
    private static final int EVENT_LEVEL_SLIDER_MAXIMUM       = 30;
    private static final int EVENT_LEVEL_SLIDER_STEPPING      = 10;

    // Instance attributes **********************************************
    private Runnable databaseChangeHandler;

    /**
     * Holds the Log File, Popup and Advanced Options tabs in that order, built once by
     * buildConfigurationPane.
     */
    private JTabbedPane configurationPane;
    
    private JPanel logFilePanel;
    /**
     * initializeComponents creates this as an empty two-slot array and buildLogFileControlPanel
     * fills it. Index 0 is Disabled and index 1 is Enabled, and the OK handler derives log
     * generation from index 0 alone.
     */
    private JRadioButton[] fileControlButton;
    /**
     * Both fields are read-only displays of logFileName and logFileLocation; only the Browse
     * action rewrites their text.
     */
    private JTextField nameField;
    private JTextField locationField;
    /**
     * Created in initializeComponents and given their listeners in buildLogFileSpecPanel, where
     * Purge is also sized to match Browse.
     */
    private JButton browseButton;
    private JButton purgeButton;

    /**
     * Working copy of the log path and its two halves, split at the last separatorChar. Browse
     * replaces all three together, and every purge uses logFilePath as the file whose events are
     * purged.
     */
    private String logFileName;
    private String logFileLocation;
    private String logFilePath;
    /**
     * The same split for the purge backup file; its name and location seed the Save As chooser
     * each time Purge is used.
     */
    private String purgeFileName;
    private String purgeFileLocation;
    private String purgeFilePath;

    /**
     * Set when a path has been chosen and applied in this dialog. Cancel then leaves that path in
     * storageManagementUtility, and with either flag set it also leaves the log generation flag as
     * it is.
     */
    private boolean logFileSpecified;
    private boolean purgeFileSpecified;

    private JPanel logFileSpecPanel;
    /**
     * Records whether logFileSpecPanel is currently enabled, so updateBoxContents calls
     * Utility.enableContainer only when the state actually has to change.
     */
    private boolean logFileSpecPanelEnabled;

    /**
     * Snapshot taken by getConfigurationVariables before any widget exists. The controls start
     * from these values, Cancel writes them back, and OK compares the log generation choice
     * against initialLogFileGen.
     */
    private boolean initialLogFileGen;
    private String initialLogFilePath;
    private String initialPurgeFilePath;
    private String initialPopUpLevel;
    private boolean initialLegacySupport;
    private boolean initialDeleteMember;
    private boolean initialResourceInfo;
    private boolean initialRaidFeatures;
    
    /**
     * popUpPanel and the slider are built by buildPopUpConfigPanel and buildPopUpControlPanel. The
     * slider is kept so SliderListener and the OK handler can read its value.
     */
    private JPanel popUpPanel;
    private JSlider popUpLevelSlider;
    private JPanel levelInfoPanel;
    /**
     * infoPanel is the container whose second child updateInfoPanel replaces each time the level
     * changes; the instruction panel above it stays the same.
     */
    private JPanel infoPanel;
    private JPanel instructionPanel;
    /**
     * The four level panels are built once and swapped in and out of infoPanel rather than
     * rebuilt. addEventLevelPanel picks among them by sliderValue.
     */
    private JPanel disabledLevelPanel;
    private JPanel errorLevelPanel;
    private JPanel warningLevelPanel;
    private JPanel informationalLevelPanel;

    /**
     * Each check box starts from its matching initial value and is read only by the OK handler.
     */
    private JCheckBox legacySupportCheckBox;
    private JCheckBox deleteMemberCheckBox;
    private JCheckBox resourceInfoCheckBox;
    private JCheckBox raidFeaturesCheckBox;

    /**
     * Kept in a field so SliderListener can remove and re-add itself around its own setValue call.
     */
    private SliderListener sliderListener;
    /**
     * Set by the slider's mouse motion listener while dragging and cleared by SliderListener after
     * each settled change. A count below EVENT_LEVEL_SLIDER_STEPPING is treated like a click, not
     * a drag.
     */
    private boolean mouseDragged;
    private int mouseDraggedCount;
    /**
     * The last settled slider value, set from the stored level in buildPopUpControlPanel.
     * SliderListener steps from it and addEventLevelPanel chooses the description from it.
     */
    private int sliderValue;

    /** 
    Constructor constructs a pop-up dialog box with the configuration tabs.
    @param          databaseManager - the database manager
    @param          title - the title
    */
    public ConfigurationBox(DatabaseManager databaseManager, 
                            String title) {

        super();

        beginDialogInit(databaseManager, title, true);

        // initializeComponents must run first. It loads the settings and creates the buttons, text
        // fields, check boxes and the empty radio array that the build methods below place and
        // fill.
        initializeComponents();
        getContentPane().add( buildConfigurationPane(), BorderLayout.CENTER );
        getContentPane().add( buildButtonPanel(), BorderLayout.SOUTH  );

        // The radio buttons only exist once buildConfigurationPane has run, so the listener is
        // attached here. A radio click then calls updateBoxContents to enable or disable the file
        // specification panel.
        ParameterChangeListener parameterChangeListener = new ParameterChangeListener();

        for (int i=0; i < fileControlButton.length; i++) {
            fileControlButton[i].addActionListener(parameterChangeListener);
        }

        nameField.addActionListener(parameterChangeListener);
        locationField.addActionListener(parameterChangeListener);

        // Brings the specification panel in line with the preselected radio button. With log
        // generation initially off, Disabled is selected and the flag is still true, so this call
        // disables the panel.
        updateBoxContents(true);
        completeDialogInit(true);

    } // constructor()

    /** 
    This method selects one of the event level panels  */
    private JPanel addEventLevelPanel() {

        // if the slider is set to DISABLED  
        if (sliderValue == EVENT_LEVEL_SLIDER_MINIMUM) {
            // Only returns the chosen panel; buildPopUpLevelInfoPanel and updateInfoPanel are what
            // add it to infoPanel. With sliderValue 20, for example, the third test matches and
            // warningLevelPanel is returned.
            return disabledLevelPanel;
        }
        // if the slider is set to ERROR  
        else if (sliderValue == 10) {
            return errorLevelPanel;
        }
        // if the slider is set to WARNING  
        else if (sliderValue == 20) {
            return warningLevelPanel;
        }
        // if the slider is set to INFORMATIONAL  
        else if (sliderValue == 30) {
            return informationalLevelPanel;
        }
        // Reached for any value other than 0, 10, 20 or 30, such as 15, and then no panel is
        // returned.
        return null;

    } // addEventLevelPanel()


    /** 
    This method builds the "Advanced Options Left Panel" which contains
    advanced RAID options.
    .                                      
    @return JPanel  - a component's subclass    
    */
    private JPanel buildAdvancedOptionsLeftPanel() {

        // Each check box is passed LABEL_COLUMN-1 and its caption LABEL_COLUMN, with the same row
        // argument, so every caption sits beside its own box.
        final int LABEL_COLUMN  = 1;

        JPanel advancedLeftPanel = new JPanel();

        GridBagLayout      layout  = new GridBagLayout();
        GridBagConstraints c       = new GridBagConstraints();
        c.anchor =  GridBagConstraints.WEST;

        advancedLeftPanel.setLayout(layout);

        // Add the boot record control selection
        Utility.addComponent(legacySupportCheckBox, advancedLeftPanel, 
                             layout, c, LABEL_COLUMN-1, 0, 0, 0, 4, 8, 0.0);
        Utility.addComponent(new JLabel("Legacy (Bootable) Support"), 
                             advancedLeftPanel, layout, c, LABEL_COLUMN, 0, 
                             0, 4, 0, 8, 1.0);

        // Add the RAID feature check box 
        Utility.addComponent(raidFeaturesCheckBox, advancedLeftPanel, 
                             layout, c, LABEL_COLUMN-1, 1, 0, 0, 4, 8, 0.0);
        Utility.addComponent(new JLabel("Advanced RAID Features"), 
                             advancedLeftPanel, layout, c, LABEL_COLUMN, 1,
                             0, 4, 0, 8, 1.0);

        // Wrapping the grid in a plain JPanel, whose default FlowLayout uses preferred sizes,
        // keeps the grid from being stretched by the X_AXIS box parent.
        JPanel advancedLeftBigPanel = new JPanel();
        advancedLeftBigPanel.add(advancedLeftPanel, BorderLayout.NORTH);
        return(advancedLeftBigPanel);

    } // buildAdvancedOptionsLeftPanel()


    /** 
    This method builds the "Advanced Options" configuration panel which
    will be a tab in the configuration pane.
    .                                      
    @return JPanel  - a component's subclass    
    */
    private JPanel buildAdvancedOptionsPanel() {

        // build the text window panel
        JPanel advancedTextPanel  = buildAdvancedOptionsTextPanel();

        // build the advanced options specification panel
        JPanel advancedControlPanel = buildAdvancedOptionsSpecPanel();

        // Stacks the information text above the check boxes with a 4-pixel gap, inside the same
        // 8-pixel empty margin used by the log file and popup tabs.
        JPanel advancedPanel = new JPanel();
        advancedPanel.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        advancedPanel.setLayout(new BoxLayout(advancedPanel, BoxLayout.Y_AXIS));
        advancedPanel.add(advancedTextPanel);
        advancedPanel.add(Box.createRigidArea(new Dimension(0,4)));
        advancedPanel.add(advancedControlPanel);

        return(advancedPanel);

    } // buildAdvancedOptionsPanel()


    /** 
    This method builds the "Advanced Options Right Panel" which contains
    advanced RAID options.
    .                                      
    @return JPanel  - a component's subclass    
    */
    private JPanel buildAdvancedOptionsRightPanel() {

        JPanel advancedRightBigPanel = new JPanel();

        final int LABEL_COLUMN  = 1;

        // Uses the same column and row arguments as the left panel, so the two option groups line
        // up row for row.
        JPanel advancedRightPanel = new JPanel();

        GridBagLayout      layout  = new GridBagLayout();
        GridBagConstraints c       = new GridBagConstraints();
        c.anchor =  GridBagConstraints.WEST;
        advancedRightPanel.setLayout(layout);

        // Add the delete member check box
        Utility.addComponent(deleteMemberCheckBox, advancedRightPanel, 
                             layout, c, LABEL_COLUMN-1, 0, 0, 0, 4, 8, 0.0);
        Utility.addComponent(new JLabel("Delete Member Support"), 
                             advancedRightPanel, layout, c, LABEL_COLUMN, 0, 
                             0, 4, 0, 8, 1.0);

        // Add the resources info check box 
        Utility.addComponent(resourceInfoCheckBox, advancedRightPanel, 
                             layout, c, LABEL_COLUMN-1, 1, 0, 0, 4, 8, 0.0);
        Utility.addComponent(new JLabel("Resources Info Support"), 
                             advancedRightPanel, layout, c, LABEL_COLUMN, 1,
                             0, 4, 0, 8, 1.0);

        JPanel advancedRightPanel2 = new JPanel();
        // As on the left, a plain JPanel wrapper keeps the grid at its preferred size.
        advancedRightPanel2.add(advancedRightPanel, BorderLayout.NORTH);

        return(advancedRightPanel2);

    } // buildAdvancedOptionsRightPanel()


    /** 
    This method builds the "Advanced Options Specification Panel" which
    holds the advanced option check boxes.
    .                                      
    @return JPanel  - a component's subclass    
    */
    private JPanel buildAdvancedOptionsSpecPanel() {

        JPanel advancedSpecPanel = new JPanel();
        advancedSpecPanel.setBorder(BorderFactory.createTitledBorder(
                                    BorderFactory.createEtchedBorder(),
                                    "Advanced Options Specification"));

        // X_AXIS places the left and right option groups side by side inside the titled border.
        advancedSpecPanel.setLayout(new BoxLayout(advancedSpecPanel, BoxLayout.X_AXIS));
        advancedSpecPanel.add(buildAdvancedOptionsLeftPanel());
        advancedSpecPanel.add(buildAdvancedOptionsRightPanel());

        return(advancedSpecPanel);

    } // buildAdvancedOptionsSpecPanel()


    /** 
    This method builds the "Advanced Options Text Panel" which holds
    the descriptive text of the advanced options tab.
    .                                      
    @return JPanel  - a component's subclass    
    */
    private JPanel buildAdvancedOptionsTextPanel() {

        final int LABEL_COLUMN  = 0;

        // Descriptive text
        String fileInfo0  = "This configuration panel allows users to control advanced features";
        String fileInfo1  = "of the RAID driver. Please consult manual for information about each";
        String fileInfo2  = "option.";
        // A line of spaces gives a visually blank row between the description and the warning
        // line.
        String fileInfo3  = "       ";
        String fileInfo4  = "WARNING: Incorrect usage of some options could result in data loss.";

        JPanel textPanel = new JPanel();
        GridBagLayout      layout  = new GridBagLayout();
        GridBagConstraints c       = new GridBagConstraints();
        c.anchor =  GridBagConstraints.WEST;
        textPanel.setLayout(layout);

        // text lines
        int textLine = 0;
        Utility.addComponent(new JLabel(fileInfo0), textPanel, 
                             layout, c, LABEL_COLUMN, textLine++, 0, 0, 4, 0, 0.0);
        Utility.addComponent(new JLabel(fileInfo1), textPanel, 
                             layout, c, LABEL_COLUMN, textLine++, 0, 0, 4, 0, 0.0);
        Utility.addComponent(new JLabel(fileInfo2), textPanel, 
                             layout, c, LABEL_COLUMN, textLine++, 0, 0, 4, 0, 0.0);
        Utility.addComponent(new JLabel(fileInfo3), textPanel, 
                             layout, c, LABEL_COLUMN, textLine++, 0, 0, 4, 0, 0.0);
        Utility.addComponent(new JLabel(fileInfo4), textPanel, 
                             layout, c, LABEL_COLUMN, textLine++, 0, 8, 4, 0, 0.0);


        JPanel informationPanel = new JPanel();

        informationPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),
                                         "Advanced Options Information"));
        // A FlowLayout wrapper again keeps the text block at its preferred size inside the titled
        // border.
        informationPanel.add(textPanel, BorderLayout.NORTH);

        return(informationPanel);

    } // buildAdvancedOptionsTextPanel()


    /** 
    This method builds the "Button Panel" which is a border for all the 
    buttons at the bottom of the sub panels
    @param none
    @return JPanel  - a component's subclass    
    */
    private JPanel buildButtonPanel() {

      JPanel buttonPanel = new JPanel();
         buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
   
         JButton ok = new JButton("OK");
         JButton cancel = new JButton("Cancel");
         // Alt+O and Alt+C press the buttons from the keyboard.
         ok.setMnemonic(KeyEvent.VK_O);
         cancel.setMnemonic(KeyEvent.VK_C);
   
         // Give both buttons the size of the Cancel button
         Dimension shortButton = cancel.getPreferredSize();
         ok.setPreferredSize(shortButton);
         cancel.setPreferredSize(shortButton);
   
         ok.addActionListener( new OkButtonActionListener());
         cancel.addActionListener( new CancelButtonActionListener());
   
         // The leading glue takes up all spare width, which pushes OK and Cancel to the right
         // edge.
         buttonPanel.add(Box.createHorizontalGlue());
         buttonPanel.add(ok);
         // Under any system look and feel other than Motif, a 12-pixel gap separates the buttons.
         // Under Motif they sit together, and the border set below is narrower.
         if (!UIManager.getSystemLookAndFeelClassName().equals(
            "com.sun.java.swing.plaf.motif.MotifLookAndFeel")) {
               buttonPanel.add(Box.createRigidArea(new Dimension(12,0)));
         }
         buttonPanel.add(cancel);
   
         // Pressing Enter in the dialog triggers OK, which applies and saves the settings.
         getRootPane().setDefaultButton(ok);
   
         if (!UIManager.getSystemLookAndFeelClassName().equals(
             "com.sun.java.swing.plaf.motif.MotifLookAndFeel"))
         {
            buttonPanel.setBorder(BorderFactory.createEmptyBorder(7,12,12,14));
         }
         else
         {
            buttonPanel.setBorder(BorderFactory.createEmptyBorder(1,6,6,7));
         }
   
         return( buttonPanel );

   } // buildButtonPanel()


    /** 
    This method builds the "Configuration Pane" placing the three configuration
    tabs into the three tabs, one tab for each of the configuration options.
    .                                      
    @return JPanel - a component's subclass    
    */
    private JPanel buildConfigurationPane() {

        // The build calls below also store logFileSpecPanel, popUpLevelSlider, infoPanel and the
        // level panels in fields. updateBoxContents, the listeners and updateInfoPanel need those
        // fields, so this pane must exist before any of them run.
        configurationPane = new JTabbedPane();

        configurationPane.addTab("Log File"           , buildLogFileConfigPanel());
        configurationPane.addTab("Popup"              , buildPopUpConfigPanel());
        configurationPane.addTab("Advanced Options"   , buildAdvancedOptionsPanel());

        JPanel containerPanel = new JPanel();
        containerPanel.add(configurationPane);
        // The bottom margin is 0 because the button panel below carries its own border.
        containerPanel.setBorder(BorderFactory.createEmptyBorder(8, 8, 0, 8));

        return(containerPanel);

    } // buildConfigurationPane()

    
    /** 
    This method builds the "Log File Configuration Panel" which place
    a log file configuration options tab in the configuration pane.
    .                                      
    @return JPanel - a component's subclass    
    */
    private JPanel buildLogFileConfigPanel() {

        // build the text window panel
        JPanel logFileTextPanel = buildLogFileTextPanel();

        // build the log file generation control panel
        JPanel logFileControlPanel = buildLogFileControlPanel();

        // build the log file specification panel
        logFileSpecPanel = buildLogFileSpecPanel();

        // create the compound log panel       
        logFilePanel = new JPanel();
        // The three sections stack vertically with 4-pixel gaps. logFileSpecPanel is kept in a
        // field so updateBoxContents can enable or disable it as a whole.
        logFilePanel.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        logFilePanel.setLayout(new BoxLayout(logFilePanel, BoxLayout.Y_AXIS));
        logFilePanel.add(logFileTextPanel);
        logFilePanel.add(Box.createRigidArea(new Dimension(0,4)));
        logFilePanel.add(logFileControlPanel);
        logFilePanel.add(Box.createRigidArea(new Dimension(0,4)));
        logFilePanel.add(logFileSpecPanel);

        return(logFilePanel);

    } // buildLogFileConfigPanel()


    /** 
    This method builds the "Log File Control Panel" which places a log file
    control panel in the log file configuration tab in the configuration
    pane dialog box.
    .
    @return JPanel - a component's subclass    
    */
    private JPanel buildLogFileControlPanel() {

        // The text indexes line up with fileControlButton: 0 is Disabled and 1 is Enabled.
        String[] radioButtonTextArray = { "Disabled", "Enabled"};

        // The ButtonGroup makes the two buttons exclusive, so once one is preselected below
        // exactly one of them reflects the log generation choice.
        ButtonGroup buttonGroup = new ButtonGroup();
        JPanel radioPanel = new JPanel();

        final int BUTTON_COLUMN               = 0;
        final int LABEL_COLUMN                = 1;
        int row   = 0;

        GridBagLayout      layout  = new GridBagLayout();
        GridBagConstraints c       = new GridBagConstraints();
        c.anchor =  GridBagConstraints.WEST;

        radioPanel.setLayout(layout);

        // The loop relies on initializeComponents having created a two-slot array, one slot for
        // each entry in radioButtonTextArray.
        for (int i=0; i < fileControlButton.length; i++ )
        {
            fileControlButton[i] = new JRadioButton(radioButtonTextArray[i]);
            buttonGroup.add(fileControlButton[i]);
        }

        Utility.addComponent(fileControlButton[0], radioPanel, layout, c, BUTTON_COLUMN, row, 
                             0, 0, 12, 0, 0.0);
        // An empty label beside each button is passed 1.0 where the button is passed 0.0, so the
        // label's column takes any spare width.
        Utility.addComponent(new JLabel(""), radioPanel, layout, 
                             c, LABEL_COLUMN, row++, 0, 0, 0, 0, 1.0);

        Utility.addComponent(fileControlButton[1], radioPanel, layout, c, BUTTON_COLUMN, row, 
                             0, 4, 12, 0, 0.0);
        Utility.addComponent(new JLabel(""), radioPanel, layout, 
                             c, LABEL_COLUMN, row++, 0, 4, 0, 0, 1.0);

        // Preselects Enabled when log generation was on and Disabled otherwise; with
        // initialLogFileGen true, index 1 is selected.
        int defButton  = 0;
        if (initialLogFileGen) {
            defButton = 1;
        }
        fileControlButton[defButton].setSelected(true);
        radioPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),
                                             "Log File Generation"));

        JPanel containerPanel = new JPanel();
        containerPanel.setLayout(new BoxLayout(containerPanel, BoxLayout.Y_AXIS));
        containerPanel.add(radioPanel);

        return(containerPanel);

    } // buildLogFileControlPanel()


    /** 
    This method builds the "File Spec Panel" which places a file spec panel
    for log file configuration options in the configuration pane dialog box 
    tab.
    @param none
    @return JPanel - a component's subclass    
    */
    private JPanel buildLogFileSpecPanel()
    {
        JPanel panel = new JPanel();
        GridBagLayout      layout  = new GridBagLayout();
        GridBagConstraints c       = new GridBagConstraints();
        c.anchor = GridBagConstraints.WEST;
        panel.setLayout(layout);

        panel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),
                                         "Log File Specification"));

        // Purge takes Browse's preferred size, so the two buttons stacked in the right column have
        // equal width.
        Dimension shortButton = browseButton.getPreferredSize();
        browseButton.setPreferredSize(shortButton);
        purgeButton.setPreferredSize(shortButton);

        final int LABEL_COLUMN  = 0;
        final int NAME_COLUMN   = 1;
        final int BUTTON_COLUMN = 2;
        final int TOP_ROW       = 0;
        final int BOTTOM_ROW    = 1;

        // create the gui objects & position the components

        Utility.addComponent(new JLabel("Name:    "), panel, layout, c, LABEL_COLUMN, 
                             TOP_ROW, 0, 8, 4, 0, 0.0);
        Utility.addComponent(nameField, panel, layout, c, NAME_COLUMN, TOP_ROW, 
                             0, 8, 8, 0, 0.0);
        Utility.addComponent(browseButton, panel, layout, c, BUTTON_COLUMN, TOP_ROW, 
                             0, 8, 8, 0, 0.0);

        Utility.addComponent(new JLabel("Location:"), panel, layout, c, LABEL_COLUMN, 
                             BOTTOM_ROW, 0, 8, 4, 0, 0.0);
        Utility.addComponent(locationField, panel, layout, c, NAME_COLUMN, BOTTOM_ROW, 
                             0, 8, 8, 0, 0.0);
        Utility.addComponent(purgeButton, panel, layout, c, BUTTON_COLUMN, BOTTOM_ROW, 
                             0, 8, 8, 0, 0.0);

        // start listening for button presses
        browseButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {

                // A fresh chooser opens each time at the current log location, with the current
                // name preselected and the .evl filter applied.
                JFileChooser fc = new JFileChooser();

                FormattedTextFileFilter filter = new FormattedTextFileFilter(ConfigurationBox.this);
                fc.setFileFilter(filter);

                fc.setDialogTitle("Open");
                fc.setCurrentDirectory(new File (logFileLocation));
                fc.setSelectedFile(new File (logFileName));

                int returnVal = fc.showOpenDialog(ConfigurationBox.this);

                // Nothing changes unless the user approves a file.
                if (returnVal == JFileChooser.APPROVE_OPTION) {
                    String path = fc.getSelectedFile().getPath();

                    // A file that does not exist yet is started afresh, as YES does for one that does.
                    int answer = JOptionPane.YES_OPTION;
                    if (new File(path).exists()) {
                        // YES and NO both switch to the chosen file. They differ only in whether
                        // its existing events are purged or reloaded below.
                        answer = JOptionPane.showConfirmDialog(
                                        ConfigurationBox.this,
                                        path + " already exists.\n" +
                                        " Do you want to overwrite it?\n\n" +
                                        "Click YES to overwrite the existent file.\n" +
                                        "Click NO to append to end of the file.\n\n",
                                        "New Event Log File Validation",
                                        JOptionPane.YES_NO_CANCEL_OPTION,
                                        JOptionPane.INFORMATION_MESSAGE);
                    }

                    // CANCEL leaves every setting untouched.
                    if (answer != JOptionPane.CANCEL_OPTION) {

                        // Marks the log path as chosen, so Cancel keeps it instead of restoring
                        // initialLogFilePath or the log generation flag.
                        logFileSpecified = true;
                        logFilePath = path;

                        // Splits at the last separatorChar. With separator '/', the path
                        // /var/log/events.evl gives lastIndex 8, the name events.evl and the
                        // location /var/log.
                        int lastIndex = logFilePath.lastIndexOf(separatorChar);
                        logFileName = logFilePath.substring(lastIndex + 1);
                        logFileLocation = logFilePath.substring(0, lastIndex);
                        System.out.println("new logFileName     = '" + logFileName + "'");
                        System.out.println("new logFileLocation = '" + logFileLocation + "'");
                        System.out.println("new logFilePath     = '" + logFilePath + "'");

                        // The new path is saved at once, before the purge or reload, and neither
                        // OK nor Cancel undoes it.
                        storageManagementUtility.saveLogFilePathConfiguration(logFilePath);

                        // logFilePath was just set to path, so a YES, or a file that did not
                        // exist, purges the chosen file without saving. Any other answer that is
                        // not CANCEL, NO included, reloads the log file.
                        if (answer == JOptionPane.YES_OPTION) {
                            if (path.equals(logFilePath)) {
                                databaseManager.eventDatabase.purgeWithoutSave(logFilePath);
                            }
                        }
                        else {
                            databaseManager.eventDatabase.reloadLogFile();
                        }

                        // Keeps the read-only fields in step with the newly split path.
                        nameField.setText(logFileName);
                        locationField.setText(logFileLocation);
                    }
                }
            }
        });

        purgeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {

                // A three-way choice. YES saves the events to a backup file before purging, NO
                // purges them outright, and CANCEL or closing the prompt purges nothing.
                int saveEvents = JOptionPane.showConfirmDialog(
                                     ConfigurationBox.this,
                                     "Do you want to save a copy of the events before purging them?",
                                     "Purge Events Validation",
                                     JOptionPane.YES_NO_CANCEL_OPTION,
                                     JOptionPane.INFORMATION_MESSAGE);

                if (saveEvents == JOptionPane.YES_OPTION) {

                    System.out.println("PURGE: user wants to save the events");

                    // The Save As chooser starts from the last purge location and name and filters
                    // on .bak.
                    JFileChooser fc = new JFileChooser();

                    BackupTextFileFilter filter = new BackupTextFileFilter(ConfigurationBox.this);
                    fc.setFileFilter(filter);

                    fc.setDialogTitle("Save As");
                    fc.setCurrentDirectory(new File (purgeFileLocation));
                    fc.setSelectedFile(new File (purgeFileName));

                    int returnVal = fc.showSaveDialog(ConfigurationBox.this);

                    if (returnVal == JFileChooser.APPROVE_OPTION)
                    {
                        // The wait cursor covers the file check, any second prompt and the purge,
                        // until the default cursor is set below.
                        setCursor(new Cursor(Cursor.WAIT_CURSOR));
                        String newPurgeFilePath = fc.getSelectedFile().getPath();
                        System.out.println("Selected file: '" + newPurgeFilePath + "'");

                        // An existing backup file gets a second prompt. YES deletes and rewrites
                        // it, any other answer except CANCEL appends to it, and CANCEL abandons
                        // the purge.
                        if (new File(newPurgeFilePath).exists()) {
                            System.out.println("PURGE: specified filename already exists!!!");

                            saveEvents = JOptionPane.showConfirmDialog(
                                            ConfigurationBox.this,
                                            newPurgeFilePath + " already exists.\n" +
                                            " Do you want to overwrite it?\n\n" +
                                            "Click YES to overwrite the existent file.\n" +
                                            "Click NO to append to end of the file.\n\n",
                                            "New Event Log Backup File Validation",
                                            JOptionPane.YES_NO_CANCEL_OPTION,
                                            JOptionPane.INFORMATION_MESSAGE);

                            if (saveEvents != JOptionPane.CANCEL_OPTION) {

                                if (saveEvents == JOptionPane.YES_OPTION) {
                                    databaseManager.eventDatabase.purgeWithDeleteAndSave(logFilePath, newPurgeFilePath);
                                }
                                else {
                                    databaseManager.eventDatabase.purgeWithAppendSave(logFilePath, newPurgeFilePath);
                                }

                                // The purge path is stored, flagged and saved only when it differs
                                // from the current one; choosing the same backup file again
                                // changes no setting.
                                if (!newPurgeFilePath.equals(purgeFilePath)) {
                                    purgeFileSpecified = true;
                                    purgeFilePath = newPurgeFilePath;

                                    int lastIndex = purgeFilePath.lastIndexOf(separatorChar);
                                    purgeFileName = purgeFilePath.substring(lastIndex + 1);
                                    purgeFileLocation = purgeFilePath.substring(0, lastIndex);
                                    System.out.println("new purgeFileName     = '" + purgeFileName + "'");
                                    System.out.println("new purgeFileLocation = '" + purgeFileLocation + "'");
                                    System.out.println("new purgeFilePath     = '" + purgeFilePath + "'");

                                    storageManagementUtility.savePurgeFilePathConfiguration(purgeFilePath);
                                }
                            }
                        }
                        else {
                            System.out.println("PURGE: specified filename does NOT exist");

                            // A new backup file's path is stored and saved before the purge. This
                            // branch leaves purgeFileSpecified as it was, so Cancel restores
                            // initialPurgeFilePath unless an earlier action set the flag.
                            purgeFilePath = newPurgeFilePath;

                            int lastIndex = purgeFilePath.lastIndexOf(separatorChar);
                            purgeFileName = purgeFilePath.substring(lastIndex + 1);
                            purgeFileLocation = purgeFilePath.substring(0, lastIndex);
                            System.out.println("new purgeFileName     = '" + purgeFileName + "'");
                            System.out.println("new purgeFileLocation = '" + purgeFileLocation + "'");
                            System.out.println("new purgeFilePath     = '" + purgeFilePath + "'");

                            storageManagementUtility.savePurgeFilePathConfiguration(purgeFilePath);

                            // purgeWithSave is given the log path as the source and the new backup
                            // path as the destination.
                            databaseManager.eventDatabase.purgeWithSave(logFilePath, purgeFilePath);
                        }
                        // Restores the cursor on both the existing-file and new-file branches,
                        // including when the second prompt was cancelled.
                        setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                    }
                }
                else if (saveEvents == JOptionPane.NO_OPTION) {
                    System.out.println("PURGE: user doesn't want to save the events");

                    // Purges the current log file with no backup copy.
                    databaseManager.eventDatabase.purgeWithoutSave(logFilePath);
                }
            }
        });

        return(panel);

    } // buildLogFileSpecPanel()


    /** 
    This method builds the "Log File Text Panel" which places a log file
    text panel in the log file configuration tab in the configuration
    pane dialog box.
    @param none
    @return JPanel - a component's subclass    
    */
    private JPanel buildLogFileTextPanel() {

        // Each string becomes one label on its own grid row, so the text breaks exactly where
        // these lines break.
        final int LABEL_COLUMN  = 0;

        // Descriptive text
        String fileInfo0  = "The log file is used to preserve events received from the RAID driver.";
        String fileInfo1  = "Contents of the log file can be viewed via the 'Event Log' option of ";
        String fileInfo2  = "the 'Window' menu. The log file generation can be controlled via the ";
        String fileInfo3  = "radio buttons in the 'Log File Generation' section of this screen. The";
        String fileInfo4  = "file name and location can be set  in  the  'Log File Specification'";
        String fileInfo5  = "section of this screen.  Contents of the log file can be purged into";
        String fileInfo6  = "another  file  or  permanently deleted via the 'Purge' button in the";
        String fileInfo7  = "'Log File Specification' section of this screen.";

        JPanel textPanel = new JPanel();
        GridBagLayout      layout  = new GridBagLayout();
        GridBagConstraints c       = new GridBagConstraints();
        c.anchor =  GridBagConstraints.WEST;
        textPanel.setLayout(layout);

        textPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),
                                          "Log File Information"));

        // textLine++ gives each label the next row, 0 through 7.
        int textLine = 0;
        Utility.addComponent(new JLabel(fileInfo0), textPanel, 
                             layout, c, LABEL_COLUMN, textLine++, 0, 0, 4, 0, 0.0);
        Utility.addComponent(new JLabel(fileInfo1), textPanel, 
                             layout, c, LABEL_COLUMN, textLine++, 0, 0, 4, 0, 0.0);
        Utility.addComponent(new JLabel(fileInfo2), textPanel, 
                             layout, c, LABEL_COLUMN, textLine++, 0, 0, 4, 0, 0.0);
        Utility.addComponent(new JLabel(fileInfo3), textPanel, 
                             layout, c, LABEL_COLUMN, textLine++, 0, 0, 4, 0, 0.0);
        Utility.addComponent(new JLabel(fileInfo4), textPanel, 
                             layout, c, LABEL_COLUMN, textLine++, 0, 0, 4, 0, 0.0);
        Utility.addComponent(new JLabel(fileInfo5), textPanel, 
                             layout, c, LABEL_COLUMN, textLine++, 0, 0, 4, 0, 0.0);
        Utility.addComponent(new JLabel(fileInfo6), textPanel, 
                             layout, c, LABEL_COLUMN, textLine++, 0, 0, 4, 0, 0.0);
        Utility.addComponent(new JLabel(fileInfo7), textPanel, 
                             layout, c, LABEL_COLUMN, textLine++, 0, 8, 4, 0, 0.0);

        return( textPanel );

    } // buildLogFileTextPanel()


    /** 
    This method builds the "Pop-Up Configuration Panel" which place
    pop-up options in the configuration pane and places them as a
    tab.
    .
    @return JPanel - a component's subclass    
    */
    private JPanel buildPopUpConfigPanel() {

        // build the text window panel
        JPanel popUpTextPanel = buildPopUpTextPanel();

        // build the pop-up control panel
        JPanel popUpControlPanel = buildPopUpControlPanel();

        // create the compound pop-up panel       
        popUpPanel = new JPanel();
        // Uses the same 8-pixel margin and vertical stacking as the log file tab.
        popUpPanel.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        popUpPanel.setLayout(new BoxLayout(popUpPanel, BoxLayout.Y_AXIS));
        popUpPanel.add(popUpTextPanel);
        popUpPanel.add(Box.createRigidArea(new Dimension(0,4)));
        popUpPanel.add(popUpControlPanel);
 
        return(popUpPanel);

    } // buildPopUpConfigPanel()

    
    /** 
    This method builds the pop-up control panel which places a pop-up 
    control panel, a JSlider.
    .
    @return JPanel - a component's subclass    
    */
    private JPanel buildPopUpControlPanel() {
    
        // Clears the drag tracking that SliderListener reads, so no drag state is carried into the
        // new slider.
        mouseDragged = false;
        mouseDraggedCount = 0;

        // Maps the stored level to a notch. i is incremented before each lookup, so a match at
        // popUpLevelStrings[1], [2] or [3] gives 10, 20 or 30, and no match, including [0], leaves
        // 0. For a level equal to popUpLevelStrings[2], i reaches 2 and the slider starts at 20.
        // initialPopUpLevel must not be null, since equals is called on it.
        int  i = 0;
        sliderValue = EVENT_LEVEL_SLIDER_MINIMUM;

        if (initialPopUpLevel.equals(popUpLevelStrings[++i])) {
           sliderValue = EVENT_LEVEL_SLIDER_STEPPING * i;
        }
        else if (initialPopUpLevel.equals(popUpLevelStrings[++i])) {
           sliderValue = EVENT_LEVEL_SLIDER_STEPPING * i;
        }
        else if (initialPopUpLevel.equals(popUpLevelStrings[++i])) {
           // EVENT_LEVEL_SLIDER_MAXIMUM is 30, the same value as STEPPING * 3 in the pattern
           // above.
           sliderValue = EVENT_LEVEL_SLIDER_MAXIMUM;
        }

        // VERTICAL puts the minimum, the Disabled notch at index 0, at the bottom of the slider.
        popUpLevelSlider = new JSlider(JSlider.VERTICAL,
                                       EVENT_LEVEL_SLIDER_MINIMUM,
                                       EVENT_LEVEL_SLIDER_MAXIMUM,
                                       sliderValue);
        popUpLevelSlider.setMajorTickSpacing(EVENT_LEVEL_SLIDER_STEPPING);
        popUpLevelSlider.setPaintTicks(true);
 
        // Keys 0, 10, 20 and 30 are the notches. Each is labelled with popUpLevelStrings at the
        // notch divided by 10, the same index OK uses when saving.
        Hashtable labelTable = new Hashtable();
        labelTable.put(new Integer(0), new JLabel(" " + popUpLevelStrings[0]));
        labelTable.put(new Integer(10), new JLabel(" " + popUpLevelStrings[1]));
        labelTable.put(new Integer(20), new JLabel(" " + popUpLevelStrings[2]));
        labelTable.put(new Integer(30), new JLabel(" " + popUpLevelStrings[3]));
        popUpLevelSlider.setLabelTable( labelTable );
        popUpLevelSlider.setPaintLabels(true);

        popUpLevelSlider.setBorder(BorderFactory.createEmptyBorder(10,10,10,20));

        //pack all objects into a panel for the return
        levelInfoPanel = buildPopUpLevelInfoPanel();

        JPanel containerPanel = new JPanel();
        containerPanel.setLayout(new BoxLayout(containerPanel, BoxLayout.X_AXIS));

        containerPanel.add(popUpLevelSlider);
        containerPanel.add(levelInfoPanel);
        containerPanel.setBorder(BorderFactory.createTitledBorder(
                                               BorderFactory.createEtchedBorder(),
                                               "Event Level Control"));

        // The listener reads mouseDragged and mouseDraggedCount, which the motion listener below
        // updates.
        sliderListener = new SliderListener();
        popUpLevelSlider.addChangeListener(sliderListener);

        // detect when the slider is being dragged with the mouse
        popUpLevelSlider.addMouseMotionListener( new MouseMotionListener() {

            // Snap-to-ticks is on only during a drag. Each drag event adds one to the count that
            // decides whether SliderListener steps one notch or keeps the dragged value.
            public void mouseDragged ( MouseEvent e ) {
                popUpLevelSlider.setSnapToTicks(true);
                mouseDragged = true;
                mouseDraggedCount++;
            }

            public void mouseMoved ( MouseEvent e ) {}

        });

        return(containerPanel);
 
    } // buildPopUpControlPanel()

    
    /** 
    This method builds the information panel shown when the slider is
    set to the disabled level.
    .
    @return JPanel - a component's subclass    
    */
    private JPanel buildPopUpDisabledLevelInfoPanel() {

        final int LABEL_COLUMN  = 0;

        // Descriptive text
        String fileInfo0  = "The popup window will be disabled";
        String fileInfo1  = "and will not be displayed.";

        JPanel textPanel = new JPanel();
        GridBagLayout      layout  = new GridBagLayout();
        GridBagConstraints c       = new GridBagConstraints();
        c.anchor =  GridBagConstraints.WEST;
        textPanel.setLayout(layout);

        int textLine = 0;
        Utility.addComponent(new JLabel(fileInfo0), textPanel, 
                             layout, c, LABEL_COLUMN, textLine++, 0, 0, 4, 0, 0.0);
        Utility.addComponent(new JLabel(fileInfo1), textPanel, 
                             layout, c, LABEL_COLUMN, textLine++, 0, 8, 4, 0, 0.0);

        // The compound border puts an 8-pixel empty margin outside the titled border.
        JPanel disablePanel = new JPanel();
        disablePanel.add(textPanel, BorderLayout.NORTH);


        disablePanel.setBorder(BorderFactory.createCompoundBorder(
                                             BorderFactory.createEmptyBorder(8, 8, 8, 8),
                                             BorderFactory.createTitledBorder(
                                                           BorderFactory.createEtchedBorder(),
                                                           "Disabled Event Level")));
        return( disablePanel );

    } // buildPopUpDisabledLevelInfoPanel()


    /** 
    This method builds the information panel shown when the slider is
    set to the error level.
    .
    @return JPanel - a component's subclass
    */
    private JPanel buildPopUpErrorLevelInfoPanel() {

        final int LABEL_COLUMN  = 0;

        // Descriptive text
        String fileInfo0  = "The popup window will be displayed";
        String fileInfo1  = "when an ERROR event is generated.";

        JPanel textPanel = new JPanel();
        GridBagLayout      layout  = new GridBagLayout();
        GridBagConstraints c       = new GridBagConstraints();
        c.anchor =  GridBagConstraints.WEST;
        textPanel.setLayout(layout);
        // Unlike the disabled panel, this text grid carries its own 4-pixel empty margin inside
        // the titled border.
        textPanel.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));

        int textLine = 0;
        Utility.addComponent(new JLabel(fileInfo0), textPanel, 
                             layout, c, LABEL_COLUMN, textLine++, 0, 0, 4, 0, 0.0);
        Utility.addComponent(new JLabel(fileInfo1), textPanel, 
                            layout, c, LABEL_COLUMN, textLine++, 0, 8, 4, 0, 0.0);

        JPanel errorPanel = new JPanel();
        errorPanel.add(textPanel, BorderLayout.NORTH);

        errorPanel.setBorder(BorderFactory.createCompoundBorder(
                                           BorderFactory.createEmptyBorder(8, 8, 8, 8),
                                           BorderFactory.createTitledBorder(
                                                         BorderFactory.createEtchedBorder(),
                                                         "Error Event Level")));
        return( errorPanel );

    } // buildPopUpErrorLevelInfoPanel()


    /** 
    This method builds the information panel shown when the slider is
    set to the informational level.
    .
    @return JPanel - a component's subclass    
    */
    private JPanel buildPopUpInformationalLevelInfoPanel() {

        final int LABEL_COLUMN  = 0;

        // Descriptive text
        String fileInfo0  = "The popup window will be displayed";
        String fileInfo1  = "when INFORMATIONAL, WARNING,";
        String fileInfo2  = "or ERROR event is generated.";

        JPanel textPanel = new JPanel();
        GridBagLayout      layout  = new GridBagLayout();
        GridBagConstraints c       = new GridBagConstraints();
        c.anchor =  GridBagConstraints.WEST;
        textPanel.setLayout(layout);
        textPanel.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));

        int textLine = 0;
        Utility.addComponent(new JLabel(fileInfo0), textPanel, 
                             layout, c, LABEL_COLUMN, textLine++, 0, 0, 4, 0, 0.0);
        Utility.addComponent(new JLabel(fileInfo1), textPanel, 
                             layout, c, LABEL_COLUMN, textLine++, 0, 0, 4, 0, 0.0);
        Utility.addComponent(new JLabel(fileInfo2), textPanel, 
                             layout, c, LABEL_COLUMN, textLine++, 0, 8, 4, 0, 0.0);

        JPanel informatPanel = new JPanel();
        informatPanel.add(textPanel, BorderLayout.NORTH);

        informatPanel.setBorder(BorderFactory.createCompoundBorder(
                                              BorderFactory.createEmptyBorder(8, 8, 8, 8),
                                              BorderFactory.createTitledBorder(
                                                            BorderFactory.createEtchedBorder(),
                                                            "Informational Event Level")));
        return( informatPanel );

    } // buildPopUpInformationalLevelInfoPanel()


    /** 
    This method builds the instruction panel shown above the event
    level information.
    .
    @return JPanel - a component's subclass    
    */
    private JPanel buildPopUpInstructionPanel() {

        final int LABEL_COLUMN  = 0;

        // Descriptive text
        String fileInfo0  = "Move the slider to set notification level";

        JPanel textPanel = new JPanel();
        GridBagLayout      layout  = new GridBagLayout();
        GridBagConstraints c       = new GridBagConstraints();
        c.anchor =  GridBagConstraints.WEST;
        textPanel.setLayout(layout);

        int textLine = 0;
        Utility.addComponent(new JLabel(fileInfo0), textPanel, 
                             layout, c, LABEL_COLUMN, textLine++, 0, 8, 4, 0, 0.0);

        // The FlowLayout wrapper keeps the single instruction line at its preferred size above the
        // level panel.
        JPanel returnPanel = new JPanel();
        returnPanel.add(textPanel, BorderLayout.NORTH);

        return( returnPanel );

    } // buildPopUpInstructionPanel()


    /** 
    This method builds all event level information panels and the panel
    which shows the instructions and the panel for the current level.
    .
    @return JPanel - a component's subclass    
    */
    private JPanel buildPopUpLevelInfoPanel() {

        // All five panels are built once here and kept in fields, so updateInfoPanel reuses them
        // each time the level changes.
        instructionPanel        = buildPopUpInstructionPanel();
        disabledLevelPanel      = buildPopUpDisabledLevelInfoPanel();
        errorLevelPanel         = buildPopUpErrorLevelInfoPanel();
        warningLevelPanel       = buildPopUpWarningLevelInfoPanel();
        informationalLevelPanel = buildPopUpInformationalLevelInfoPanel();
        
        infoPanel = new JPanel();
        infoPanel.setLayout(new BoxLayout(infoPanel, BoxLayout.Y_AXIS));
        infoPanel.add(instructionPanel);
        // Shows the description for the starting notch, so sliderValue must already be set.
        infoPanel.add(addEventLevelPanel());

        return(infoPanel);

    } // buildPopUpLevelInfoPanel()


    /** 
    This method builds the pop-up information text panel which places a pop-up 
    text panel in the pop-up configuration tab in the configuration
    pane dialog box.
    .
    @return JPanel - a component's subclass    
    */
    private JPanel buildPopUpTextPanel() {

        final int LABEL_COLUMN  = 0;

        // Descriptive text
        String fileInfo0  = "Popup window is a visual notification that an event has occurred.";
        String fileInfo1  = "The popup window can be disabled or set to pop up for only certain";
        String fileInfo2  = "event levels.";

        JPanel textPanel = new JPanel();
        GridBagLayout      layout  = new GridBagLayout();
        GridBagConstraints c       = new GridBagConstraints();
        c.anchor =  GridBagConstraints.WEST;
        textPanel.setLayout(layout);

        // The titled border sits directly on the text grid here, with no separate wrapper panel.
        textPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),
                                          "Popup Window Information"));

        int textLine = 0;
        Utility.addComponent(new JLabel(fileInfo0), textPanel, 
                            layout, c, LABEL_COLUMN, textLine++, 0, 0, 4, 0, 0.0);
        Utility.addComponent(new JLabel(fileInfo1), textPanel, 
                            layout, c, LABEL_COLUMN, textLine++, 0, 0, 4, 0, 0.0);
        Utility.addComponent(new JLabel(fileInfo2), textPanel, 
                            layout, c, LABEL_COLUMN, textLine++, 0, 8, 4, 0, 0.0);

        return( textPanel );

    } // buildPopUpTextPanel()


    /** 
    This method builds the information panel shown when the slider is
    set to the warning level.
    .
    @return JPanel - a component's subclass    
    */
    private JPanel buildPopUpWarningLevelInfoPanel() 
    {
        final int LABEL_COLUMN  = 0;

        // Descriptive text
        String fileInfo0  = "The popup window will be displayed";
        String fileInfo1  = "when a WARNING or ERROR event is";
        String fileInfo2  = "generated.";

        JPanel textPanel = new JPanel();
        GridBagLayout      layout  = new GridBagLayout();
        GridBagConstraints c       = new GridBagConstraints();
        c.anchor =  GridBagConstraints.WEST;
        textPanel.setLayout(layout);
        textPanel.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));

        int textLine = 0;
        Utility.addComponent(new JLabel(fileInfo0), textPanel, 
                             layout, c, LABEL_COLUMN, textLine++, 0, 0, 4, 0, 0.0);
        Utility.addComponent(new JLabel(fileInfo1), textPanel, 
                             layout, c, LABEL_COLUMN, textLine++, 0, 0, 4, 0, 0.0);
        Utility.addComponent(new JLabel(fileInfo2), textPanel, 
                             layout, c, LABEL_COLUMN, textLine++, 0, 8, 4, 0, 0.0);

        JPanel warningPanel = new JPanel();
        warningPanel.add(textPanel, BorderLayout.NORTH);
 
        warningPanel.setBorder(BorderFactory.createCompoundBorder(
                                             BorderFactory.createEmptyBorder(8, 8, 8, 8),
                                             BorderFactory.createTitledBorder(
                                                           BorderFactory.createEtchedBorder(),
                                                           "Warning Event Level")));
        return( warningPanel );

    } // buildPopUpWarningLevelInfoPanel()

    
    /** 
    This method closes the dialog box.
    @param none 
    @return void - no return value 
    */
    protected void closeDialog() {

        System.out.println("closeDialog");
        // Called by both OK and Cancel after they have saved the preferences; dispose releases the
        // dialog's window.
        dispose();

    } // closeDialog()

    
    /** 
    This method gets the configuration variables from the storage management
    utility and stores them locally for restoration upon cancellation of the
    dialog box.
    @param none 
    @return void - no return value
    */
    private void getConfigurationVariables() {

        // storageManagementUtility.logFilePath must be non-null and contain separatorChar. With no
        // separator, lastIndex is -1, the name becomes the whole path, and substring(0, -1) throws
        // StringIndexOutOfBoundsException.
        logFilePath = storageManagementUtility.logFilePath;
        int lastIndex = logFilePath.lastIndexOf(separatorChar);
        logFileName = logFilePath.substring(lastIndex + 1);
        logFileLocation = logFilePath.substring(0, lastIndex);

        System.out.println("loadPreferences(): logFileName     = '" + logFileName + "'");
        System.out.println("loadPreferences(): logFileLocation = '" + logFileLocation + "'");
        System.out.println("loadPreferences(): logFilePath     = '" + logFilePath + "'");

        // The purge path gets the same split and has the same precondition.
        purgeFilePath = storageManagementUtility.purgeFilePath;
        lastIndex = purgeFilePath.lastIndexOf(separatorChar);
        purgeFileName = purgeFilePath.substring(lastIndex + 1);
        purgeFileLocation = purgeFilePath.substring(0, lastIndex);

        System.out.println("loadPreferences(): purgeFileName     = '" + purgeFileName + "'");
        System.out.println("loadPreferences(): purgeFileLocation = '" + purgeFileLocation + "'");
        System.out.println("loadPreferences(): purgeFilePath     = '" + purgeFilePath + "'");

        // Read before any widget exists. The radio buttons, slider and check boxes start from
        // these values, and Cancel writes them back.
        initialLogFileGen = storageManagementUtility.logFileGen;
        initialLogFilePath = storageManagementUtility.logFilePath;
        initialPurgeFilePath = storageManagementUtility.purgeFilePath;
        initialPopUpLevel  = storageManagementUtility.popUpLevel;
        initialLegacySupport = storageManagementUtility.legacySupportOption;
        initialDeleteMember = storageManagementUtility.deleteMemberOption;
        initialResourceInfo = storageManagementUtility.resourceInfoOption;
        initialRaidFeatures = storageManagementUtility.advancedRaidOption;

    } // getConfigurationVariables()

    
    /** 
    This method initializes the components within the dialog box entitled
    "Configuration" used to support the configuration, presentation, and 
    manipulation of the configuration settings.
    .
    @param none 
    @return void - no return value
    */
    private void initializeComponents() 
    {
        // get the configuration variables
        getConfigurationVariables();

        // Only the array is created here. buildLogFileControlPanel creates the two buttons, so
        // fileControlButton[i] stays null until the pane is built.
        fileControlButton = new JRadioButton[2];
        browseButton      = new JButton("Browse");
        purgeButton       = new JButton("Purge");

        // Neither path counts as chosen yet. The specification panel starts marked enabled,
        // matching a newly built panel, so updateBoxContents acts only if Disabled is selected.
        logFileSpecified  = false;
        purgeFileSpecified = false;
        logFileSpecPanelEnabled = true;

        nameField         = new JTextField(FILE_SPEC_MAX_FIELD_COLMNS);
        locationField     = new JTextField(FILE_SPEC_MAX_FIELD_COLMNS);

        nameField.setText(logFileName);
        locationField.setText(logFileLocation);
        // The fields are not editable, so the Browse chooser is the only way to change the
        // displayed path.
        nameField.setEditable(false);
        locationField.setEditable(false);
 
        // When run, the handler refreshes the specification panel through updateBoxContents; the
        // OK handler later sets this field to null.
        databaseChangeHandler = new DatabaseChangeHandler();

        // The check boxes carry no text; their captions are separate labels placed beside them by
        // the advanced option panels.
        legacySupportCheckBox = new JCheckBox("", initialLegacySupport);
        deleteMemberCheckBox  = new JCheckBox("", initialDeleteMember);
        resourceInfoCheckBox  = new JCheckBox("", initialResourceInfo);
        raidFeaturesCheckBox  = new JCheckBox("", initialRaidFeatures);

    } // initializeComponents()


    // ************************************************************
    /** 
    This method updates the information displayed in the various panes
    in the Configuration Box.
    .
    @param boolean initializePause - used to signal initializing
    @return void - no return value
    */
    private synchronized void updateBoxContents(boolean initializePause)
    {
        // enable disable file spec panel 
        if (logFileSpecPanelEnabled && fileControlButton[0].isSelected()) {
            // Disabled is selected while the panel is enabled, so every component inside it is
            // disabled and the new state is recorded.
            logFileSpecPanelEnabled = false;
            Utility.enableContainer(logFileSpecPanel, false);
        }
        else if (!logFileSpecPanelEnabled && fileControlButton[1].isSelected()) {
            // Enabled is selected while the panel is disabled, so it is re-enabled. A click on the
            // button that is already selected matches neither branch and changes nothing.
            logFileSpecPanelEnabled = true;
            Utility.enableContainer(logFileSpecPanel, true);
        }

    } // updateBoxContents()


    /** 
    This method replaces the event level information panel with the one
    matching the current slider value.
    .
    @param none
    @return void - no return value
    */
    private void updateInfoPanel() 
    {
       // Rebuilds the children: both are removed, then the unchanged instruction panel and the
       // level panel for the current sliderValue are added back.
       infoPanel.removeAll();
       infoPanel.setLayout(new BoxLayout(infoPanel, BoxLayout.Y_AXIS));
       infoPanel.add(instructionPanel);
       infoPanel.add(addEventLevelPanel());
       // After children change at run time, validate lays them out again and repaint draws the new
       // panel; without both, the old description can stay on screen.
       infoPanel.validate();
       infoPanel.repaint();
    }


    // Inner classes ***************************************************
    class SliderListener implements ChangeListener {

        /**
         * Keeps the slider on a notch and swaps the description each time a change settles.
         */
        public void stateChanged(ChangeEvent e) {

            // Changes while the user is still holding the thumb are ignored; only the final value
            // is handled.
            if (popUpLevelSlider.getValueIsAdjusting()) {
                return;
            }

            int newSliderValue = popUpLevelSlider.getValue();
            int valueWhole     = newSliderValue / EVENT_LEVEL_SLIDER_STEPPING;
            int valueFraction  = newSliderValue % EVENT_LEVEL_SLIDER_STEPPING;

            // a click or short drag moves the slider one step towards the new value
            if (!mouseDragged || 
                (mouseDragged && mouseDraggedCount < EVENT_LEVEL_SLIDER_STEPPING)) {

                // The listener detaches before setValue, since otherwise its own setValue would
                // fire stateChanged again and step a second time. Snapping is switched off so the
                // stepped value is set exactly as given.
                popUpLevelSlider.removeChangeListener(sliderListener);
                popUpLevelSlider.setSnapToTicks(false);

                // A click on the bottom end gives 0, raised to 1 only above Disabled, so a click
                // there at Disabled (0) changes nothing.
                if (newSliderValue == EVENT_LEVEL_SLIDER_MINIMUM && sliderValue > EVENT_LEVEL_SLIDER_MINIMUM) {
                    newSliderValue = newSliderValue + 1;
                }
 
                // Steps one notch toward the new value whatever its distance. From 10, a click
                // that yields 27 gives 20, not 30; from 20, a bottom click raised to 1 gives 10.
                if (newSliderValue > sliderValue) {
                    sliderValue = sliderValue + EVENT_LEVEL_SLIDER_STEPPING;
                    // Both clamps keep the stepped value within 0..30.
                    if (sliderValue > 30) {
                        sliderValue = 30;
                    }
                }
                else if (newSliderValue < sliderValue) {
                    sliderValue = sliderValue - EVENT_LEVEL_SLIDER_STEPPING;
                    if (sliderValue < 0) {
                        sliderValue = 0;
                    }
                }

                popUpLevelSlider.setValue(sliderValue);
                popUpLevelSlider.addChangeListener(sliderListener);
            }

            // Reached after clicks and long drags alike; clearing the drag state makes the next
            // change count as a click unless a new drag begins.
            mouseDragged = false;
            mouseDraggedCount = 0;
            popUpLevelSlider.setSnapToTicks(false);

            // Takes the slider's current value as settled: the stepped value after a click, or the
            // dragged value after a drag of EVENT_LEVEL_SLIDER_STEPPING or more events.
            sliderValue = popUpLevelSlider.getValue();

            // Swaps in the description panel for the new level.
            updateInfoPanel();
        }
    }


    /** 
    This inner class is a file format filter for use with file choosers.
    This filter accepts only files with an ".bak" extension.    
    */
    public static class BackupTextFileFilter extends javax.swing.filechooser.FileFilter {

        private final ConfigurationBox configurationBox;

        public BackupTextFileFilter(ConfigurationBox configurationBox) {
            this.configurationBox = configurationBox;
        }

        public boolean accept(File f) {

            // Directories always pass, so the user can move through folders in the chooser.
            if (f.isDirectory()) {
                return true;
            }

            // Lower-casing makes the test ignore case, so a file named NAME.BAK also matches.
            String path = f.getPath().toLowerCase();

            if (path.endsWith(".bak"))  {
                return true;
            }
            return false;
        }

        public String getDescription() {
            return "Saved Event Log (*.bak)";
        }
    }


    /** 
    This inner class is a file format filter for use with file choosers.
    This filter accepts only files with an ".evl" extension.    
    */
    public static class FormattedTextFileFilter extends javax.swing.filechooser.FileFilter {

        private final ConfigurationBox configurationBox;

        public FormattedTextFileFilter(ConfigurationBox configurationBox) {
            this.configurationBox = configurationBox;
        }

        public boolean accept(final File f) {

            if (f.isDirectory()) {
                return true;
            }

            String path = f.getPath().toLowerCase();

            // As in the backup filter, the match ignores case, so EVENTS.EVL is also shown.
            if (path.endsWith(".evl"))  {
                return true;
            }
            return false;
        }

        public String getDescription() {
            return "Event Log (*.evl)";
        }
    }


    /** 
    This method receives the events from a button listener.
    .
    @see JButton
    @see ActionEvent
    */
    class CancelButtonActionListener implements ActionListener {

        public void actionPerformed(final ActionEvent e) {

            // The log generation flag is restored only if no log or purge path was flagged as
            // chosen; otherwise the value storageManagementUtility holds is kept.
            if (!logFileSpecified && !purgeFileSpecified) {
                storageManagementUtility.logFileGen = initialLogFileGen;
            }

            // A path flagged as chosen was already saved and acted on, so it is left in place
            // rather than restored.
            if (!logFileSpecified) {
                storageManagementUtility.logFilePath = initialLogFilePath;
            }

            if (!purgeFileSpecified) {
                storageManagementUtility.purgeFilePath = initialPurgeFilePath;
            }

            // The remaining settings are always written back from the initial values, whatever the
            // controls now show.
            storageManagementUtility.popUpLevel = initialPopUpLevel;
            storageManagementUtility.legacySupportOption = initialLegacySupport;
            storageManagementUtility.deleteMemberOption  = initialDeleteMember;
            storageManagementUtility.resourceInfoOption  = initialResourceInfo;
            storageManagementUtility.advancedRaidOption  = initialRaidFeatures;

            // Persists the restored values before the dialog closes.
            storageManagementUtility.saveConfigurationPreferences();

            closeDialog();

        } // actionPerformed()

    } // class CancelButtonActionListener


    class OkButtonActionListener implements ActionListener {

        public void actionPerformed(final ActionEvent e) {

            databaseChangeHandler = null;

            // Log generation is on unless Disabled, index 0, is selected.
            boolean currentLgFileGen = !fileControlButton[0].isSelected();

            // Nothing is written or logged when the choice matches the initial value.
            if (initialLogFileGen != currentLgFileGen) {

                // The flag is set before the start-up event and cleared only after the shut-down
                // event, so both events are issued while logFileGen is true.
                if (currentLgFileGen) {
                    storageManagementUtility.logFileGen = currentLgFileGen;
                    databaseManager.eventDatabase.UpdateApplicationEvents("Informational",
                                                     "Event Writer starting up");
                }
                else {
                    databaseManager.eventDatabase.UpdateApplicationEvents("Informational",
                                                     "Event Writer shutting down");
                    storageManagementUtility.logFileGen = currentLgFileGen;
                }
            }

            // Divides the slider value by the stepping to index popUpLevelStrings, e.g. 20 / 10 =
            // 2. A value off the notches, such as 17, would truncate to 1.
            int currentSliderValue = popUpLevelSlider.getValue() / EVENT_LEVEL_SLIDER_STEPPING;
            storageManagementUtility.popUpLevel = popUpLevelStrings[currentSliderValue];
            System.out.println("OkButtonListener(): popUpLevelStrings[" + currentSliderValue + "] = '"+
                               popUpLevelStrings[currentSliderValue] + "'");

            // The check box states are copied as they stand, whether the user changed them or not.
            storageManagementUtility.legacySupportOption = legacySupportCheckBox.isSelected();
            storageManagementUtility.advancedRaidOption  = raidFeaturesCheckBox.isSelected();
            storageManagementUtility.deleteMemberOption  = deleteMemberCheckBox.isSelected();
            storageManagementUtility.resourceInfoOption  = resourceInfoCheckBox.isSelected();

            // Saves every applied setting before the dialog closes.
            storageManagementUtility.saveConfigurationPreferences();

            closeDialog();

       } // actionPerformed()
    
    } // class OkButtonActionListener


    /** 
    This class refreshes the dialog contents.
    */
    private class DatabaseChangeHandler implements Runnable {

        /**
         * When run, refreshes the specification panel's enabled state through the synchronized
         * updateBoxContents.
         */
        public void run() {
            updateBoxContents(false);
        }

    } // class DatabaseChangeHandler

    

    /** 
    This class receives the events from the radio buttons and text fields.
    .
    @see JRadioButton
    @see ActionEvent
    */
    class ParameterChangeListener implements ActionListener,
                                             KeyListener,
                                             FocusListener {

        /**
         * Any radio or text field action re-checks which radio button is selected and enables or
         * disables the specification panel to match.
         */
        public void actionPerformed(final ActionEvent e) {

            updateBoxContents(false);

        } // actionPerformed()

        public void keyPressed(KeyEvent e) {}
        public void keyReleased(KeyEvent e) {}

        public void keyTyped(final KeyEvent e) {
            
        } // keyTyped()

        /**
         * Selects the whole text when a field gains focus. The cast assumes the listener is
         * registered only on JTextField sources; any other source would throw ClassCastException.
         */
        public void focusGained(final FocusEvent e) {
            ((JTextField)e.getSource()).selectAll();
        }
 
        public void focusLost(final FocusEvent e) {}

    } // class ParameterChangeListener

} // public class ConfigurationBox extends KDialog
