/*
 * Builds and runs a three-tab settings window for event alerts: which event severities raise
 * alerts, which alert methods are on, the mail fields for mailed alerts, and the event log and
 * purge file paths. jbInit builds every widget, then overwrites their starting texts and check
 * states from a user Preferences node and from the log paths held by the database manager's
 * storage utility. Severity check box toggles edit the shared EventEmail condition string at once
 * through itemStateChanged. Apply, and OK through it, write the fields back to Preferences and the
 * storage utility, while Purge log asks through DialogYesNo whether to save first and then calls
 * the event database. One frame is meant to be shared through getEventOptionsFrame, and small
 * adapter classes route each Swing event to a handler method on it.
 */
import com.borland.jbcl.layout.PaneConstraints;
import com.borland.jbcl.layout.PaneLayout;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.prefs.Preferences;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * Widgets and handler methods have package access, which the adapter classes at the end of this
 * file rely on to call the handlers.
 */
public class EventOptionsFrame extends JFrame {
  JTabbedPane EventOptionsFrameTabbedPane = new JTabbedPane();
  JPanel EventAlertSettingsPanel = new JPanel();
  JPanel EventEmailSettingsPanel = new JPanel();
  JPanel EventLogSettingsPanel = new JPanel();
  JCheckBox CriticalCheckBox = new JCheckBox();
  JCheckBox ErrorCheckBox = new JCheckBox();
  JCheckBox WarningCheckBox = new JCheckBox();
  JCheckBox SevereCheckBox = new JCheckBox();
  JTextField SMTPHostField;
  JPasswordField PasswordField = new JPasswordField();
  JTextField UsernameField;
  JTextField FromField;
  JTextField ToField;
  JTextField POP3HostField;
  JTextField SubjectField;
  JLabel smtpHostLabel;
  JLabel usernameLabel;
  JLabel eventTypesLabel;
  JLabel fromLabel;
  JLabel toLabel;
  JLabel passwordLabel;
  JLabel emailSettingsLabel;
  JLabel subjectLabel;
  JLabel pop3HostLabel;
  JButton ApplyButton;
  JCheckBox NormalCheckBox = new JCheckBox();
  JLabel eventAlertsViaLabel;
  JCheckBox BeepCheckBox;
  JCheckBox EmailCheckBox;
  JCheckBox IconFlashCheckBox;
  JTextField LogFileField;
  /**
   * Static, so every instance reads and writes one node: the user node for the package of
   * StorageManagementUtility. Check boxes are stored there as the strings "1" and "0", and mail
   * fields as plain text.
   */
  static Preferences preferences = Preferences.userNodeForPackage(StorageManagementUtility.class);
  JTextField PurgeFileField;
  JButton SaveLogButton;
  JButton PurgeLogButton;
  /**
   * One chooser serves both Save log as and Purge log, so a JFileChooser reused this way opens
   * each dialog in the directory last browsed by the other.
   */
  JFileChooser fileChooser = new JFileChooser();
  JPanel DialogButtonPanel;
  JButton CancelButton;
  JButton OKButton;
  /**
   * Reassigned on every CheckAndStopCurrentAlert call and may be null when IconAlert has no
   * instance yet.
   */
  IconAlert iconAlert;
  @SuppressWarnings("deprecation")
  PaneLayout paneLayout;
  /**
   * Created on first request by getEventOptionsFrame and then reused; OK and Cancel only hide the
   * frame, so its widgets keep their state for the next show.
   */
  private static EventOptionsFrame eventOptionsFrame = null;
  /**
   * Static and replaced by every constructor call; the purge, apply and show paths all reach the
   * event database or the storage utility through it, so it must be set before any of them runs.
   */
  static DatabaseManager myDatabaseManager;

  BorderLayout borderLayout1 = new BorderLayout();
  GridBagLayout alertSettingsLayout = new GridBagLayout();
  GridBagLayout emailSettingsLayout = new GridBagLayout();
  GridBagLayout logSettingsLayout;
  GridBagLayout buttonPanelLayout;

  @SuppressWarnings("deprecation")
  public EventOptionsFrame( DatabaseManager databaseManager ) {
    myDatabaseManager = databaseManager;
    try {
      jbInit();
    } catch ( Exception ex ) {
      ex.printStackTrace();
    }
  }

  /**
   * Uses an open dialog, so an existing file can be picked. The chosen path only goes into the
   * field; it reaches the configuration on Apply or OK. A dismissed dialog leaves the field
   * unchanged.
   */
  void SaveLogButton_actionPerformed( ActionEvent e ) {
    if ( JFileChooser.APPROVE_OPTION == fileChooser.showOpenDialog( this )) {
    LogFileField.setText( fileChooser.getSelectedFile().getPath() );
    }
  }

  /**
   * Purges the current event log after a three-way question: "no" purges without saving, "yes"
   * first asks for a purge file and saves into it. An answer string other than "cancel", "no" or
   * "yes" does nothing at all.
   */
  void PurgeLogButton_actionPerformed( ActionEvent e ) {
    DialogYesNo dialogYesNoSave = new DialogYesNo( this, "Save ?", true);
    dialogYesNoSave.DialogLabel.setText( "Do you want to save before purge ?" );
    dialogYesNoSave.show();
    // Cancel ends the action with no purge and no file dialog.
    if ( dialogYesNoSave.getYesNoCancel().equals( "cancel" ) ) return;
    else  if ( dialogYesNoSave.getYesNoCancel().equals("no") ) {
      // A failed unsaved purge is only printed to the console, so the user sees no message.
      try {
        myDatabaseManager.eventDatabase.purgeWithoutSave( LogFileField.getText() );
      } catch ( Exception ex ) {
        ex.printStackTrace();
      }
    }
    else  if ( dialogYesNoSave.getYesNoCancel().equals("yes") ) {
      // If the save dialog is dismissed nothing is purged and PurgeFileField keeps its old text.
      if( JFileChooser.APPROVE_OPTION == fileChooser.showSaveDialog( this ) ) {
        String currFileName =  fileChooser.getSelectedFile().getPath() ;
        // The chosen path goes into the field before any purge, so the field, and what a later
        // Apply stores, shows this file even when the overwrite question is then refused.
        PurgeFileField.setText( currFileName );
        File purgeFile = new File( PurgeFileField.getText() );
        // Only an existing file triggers the overwrite question; choosing a new name goes straight
        // to the purge at the end of this branch.
        if ( purgeFile.exists() ) {
          DialogYesNo dialogYesNoOverwrite = new DialogYesNo( this, "Overwrite ?", true );
          dialogYesNoOverwrite.DialogLabel.setText( "This purge file exists, overwrite ?" );
          dialogYesNoOverwrite.show();
          // Both cancel and no end here with the file untouched and nothing purged.
          if ( dialogYesNoOverwrite.getYesNoCancel().equals( "cancel" ) ) return;
          else if ( dialogYesNoOverwrite.getYesNoCancel().equals( "no" ) ) return ;
          else if ( dialogYesNoOverwrite.getYesNoCancel().equals( "yes" ) ) {
            // The return keeps the purge below from running a second time for the same file.
            myDatabaseManager.eventDatabase.purgeWithSave( LogFileField.getText(), PurgeFileField.getText() );
            return;
          }
        }
        // Reached when the chosen file did not exist, or when the overwrite answer matched none of
        // the three strings. This call is not inside a try block, unlike the unsaved purge above.
        myDatabaseManager.eventDatabase.purgeWithSave( LogFileField.getText(), PurgeFileField.getText() );
      }
    }
  }

  /**
   * OK is a full Apply followed by hide, so everything Apply writes is saved before the frame
   * disappears.
   */
  void OKButton_actionPerformed( ActionEvent e ) {
    CheckAndStopCurrentAlert();
    ApplyButton_actionPerformed( e );
    this.hide();
  }

  /**
   * Cancel writes nothing to Preferences or the configuration, but it does not reset the fields
   * either: edited mail text and check states stay as left, and any severity toggles have already
   * changed the EventEmail condition string.
   */
  void CancelButton_actionPerformed( ActionEvent e ) {
    CheckAndStopCurrentAlert();
    this.hide();
  }

  /**
   * Applies all settings immediately: the alert and mail settings to the preferences node, the log
   * file paths to the event writer's configuration. The username, password and POP3 fields are not
   * stored.
   */
  void ApplyButton_actionPerformed( ActionEvent e ) {
    // Apply also ends a flashing icon alert, even when no alert setting changed.
    CheckAndStopCurrentAlert();
    // Each box is stored as "1" when selected and "0" otherwise, the form jbInit reads back by
    // treating anything other than "0" as checked.
    preferences.put( "normalcheck",       !NormalCheckBox.isSelected()   ? "0" : "1");
    preferences.put( "warningcheck",      !WarningCheckBox.isSelected()  ? "0" : "1");
    preferences.put( "errorcheck",        !ErrorCheckBox.isSelected()    ? "0" : "1");
    preferences.put( "severecheck",       !SevereCheckBox.isSelected()   ? "0" : "1");
    preferences.put( "criticalcheck",     !CriticalCheckBox.isSelected() ? "0" : "1");
    preferences.put( "beep",              !BeepCheckBox.isSelected()     ? "0" : "1");
    preferences.put( "iconflash",         !IconFlashCheckBox.isSelected()? "0" : "1");
    preferences.put( "email",             !EmailCheckBox.isSelected()   ? "0" : "1");

    // Text fields are stored as typed, empty strings included; a stored empty value then wins over
    // the jbInit defaults, because Preferences.get falls back only when the key is absent.
    preferences.put( "mailto",            ToField.getText() );
    preferences.put( "mailfrom",          FromField.getText() );
    // This key is EventEmail's own constant, so writer and reader share one name; the other keys
    // are literals that any reader must spell exactly the same.
    preferences.put( EventEmail.MAILSMTPHOST, SMTPHostField.getText() );
    preferences.put( "mailsubject",       SubjectField.getText() );
    // The log files are the event writer's, kept with the configuration.
    myDatabaseManager.storageManagementUtility.saveLogFilePathConfiguration(LogFileField.getText());
    myDatabaseManager.storageManagementUtility.savePurgeFilePathConfiguration(PurgeFileField.getText());
  }

  /**
   * The log files shown are the event writer's at the time the frame opens.
   */
  public void show() {
    // Only the two log fields are refreshed on show; the mail fields and check boxes keep whatever
    // they held when the frame was last hidden.
    LogFileField.setText(myDatabaseManager.storageManagementUtility.logFilePath);
    PurgeFileField.setText(myDatabaseManager.storageManagementUtility.purgeFilePath);
    // The fields are filled before super.show() so the frame appears with the current paths
    // already in place.
    super.show();
  }

  void CheckAndStopCurrentAlert() {
    // IconAlert.getIconAlert() can return null when no alert exists yet, so the timer is only
    // checked once an instance is present. Stopping only while flashTimer runs means calling this
    // repeatedly (OK calls it, then Apply calls it again) does nothing extra.
    iconAlert = IconAlert.getIconAlert();
    if (iconAlert != null) {
      if (iconAlert.flashTimer.isRunning()) {
        iconAlert.StopIconAlert(); //stop icon alert
      }
    }
  }

  /**
   * Each severity handler passes a fixed token to itemStateChanged. The token is a literal
   * separate from the box text set in jbInit, so changing the label does not change what goes into
   * the condition.
   */
  void NormalCheckBox_itemStateChanged(ItemEvent e) {
    itemStateChanged(e,"Normal");
  }

  void WarningCheckBox_itemStateChanged(ItemEvent e) {
    itemStateChanged(e,"Warning");
  }

  void ErrorCheckBox_itemStateChanged(ItemEvent e) {
    itemStateChanged(e,"Error");
  }

  void SevereCheckBox_itemStateChanged(ItemEvent e) {
    itemStateChanged(e,"Severe");
  }

  void CriticalCheckBox_itemStateChanged(ItemEvent e) {
    itemStateChanged(e,"Critical");
  }

  void PurgeFileField_keyPressed(KeyEvent e) {

  }

  /**
   * Only the first call creates the frame; the manager passed on later calls is ignored, since
   * both the frame and the static manager are kept from that first call. No locking guards the
   * null check.
   */
  public static EventOptionsFrame getEventOptionsFrame( DatabaseManager databaseManager ) {
    if ( eventOptionsFrame == null ) eventOptionsFrame = new EventOptionsFrame( databaseManager );
    return eventOptionsFrame;
  }

  // Adds or removes the event type name in the alert condition string
  public void itemStateChanged(ItemEvent e, String newEventType) {
    EventEmail eventEmail = EventEmail.getEventEmail();
    // Deselecting removes only the first occurrence, found as a regular expression; the five
    // tokens contain only letters, so they match literally. For example, with condition
    // "CriticalError", clearing Critical leaves "Error".
    if( e.getStateChange() == e.DESELECTED ) {
      eventEmail.eventTypeCondition = eventEmail.eventTypeCondition.replaceFirst( newEventType, "" );
    }
    else if( e.getStateChange() == e.SELECTED ) {
      // Selecting appends with no separator, so ticking Warning then Error turns an empty
      // condition into "WarningError". These events also fire while jbInit restores saved check
      // states, since the listeners are attached before that.
      eventEmail.eventTypeCondition += newEventType;
    }
  }

  /**
   * Order matters here: widgets are created and configured, placed in their panels, the frame is
   * sized and centred, and only then are saved values loaded, so they overwrite the literal texts
   * set first. Because item listeners are attached before the saved states load, restoring a
   * checked severity box updates the EventEmail condition just as a click would.
   */
  void jbInit() throws Exception {
    logSettingsLayout = new GridBagLayout();
    paneLayout = new PaneLayout();
    DialogButtonPanel = new JPanel();
    buttonPanelLayout = new GridBagLayout();
    OKButton = new JButton();
    CancelButton = new JButton();
    ApplyButton = new JButton();

    NormalCheckBox.setFont( new java.awt.Font( "Dialog", java.awt.Font.PLAIN, 12));
    NormalCheckBox.setToolTipText( "Select Event Types to Alert" );
    NormalCheckBox.setText( "Normal" );
    NormalCheckBox.addItemListener( new EventOptionsFrame_NormalCheckBox_itemAdapter( this ) );
    WarningCheckBox.setFont( new java.awt.Font( "Dialog", java.awt.Font.PLAIN, 12));
    WarningCheckBox.setToolTipText( "Select Event Types to Alert" );
    WarningCheckBox.setText( "Warning" );
    WarningCheckBox.addItemListener( new EventOptionsFrame_WarningCheckBox_itemAdapter( this ) );
    ErrorCheckBox.setFont( new java.awt.Font( "Dialog", java.awt.Font.PLAIN, 12));
    ErrorCheckBox.setToolTipText( "Select Event Types to Alert" );
    ErrorCheckBox.setText( "Error" );
    ErrorCheckBox.addItemListener( new EventOptionsFrame_ErrorCheckBox_itemAdapter( this ) );
    SevereCheckBox.setFont( new java.awt.Font( "Dialog", java.awt.Font.PLAIN, 12));
    SevereCheckBox.setToolTipText( "Select Event Types to Alert" );
    SevereCheckBox.setText( "Severe" );
    SevereCheckBox.addItemListener( new EventOptionsFrame_SevereCheckBox_itemAdapter( this ) );
    CriticalCheckBox.setFont( new java.awt.Font( "Dialog", java.awt.Font.PLAIN, 12));
    CriticalCheckBox.setToolTipText( "Select Event Types to Alert" );
    CriticalCheckBox.setText( "Critical" );
    CriticalCheckBox.addItemListener( new EventOptionsFrame_CriticalCheckBox_itemAdapter( this ) );
    // Password, username and POP3 host are disabled, so users cannot edit them and the texts set
    // here stay as shown; the password text appears masked.
    PasswordField.setEnabled(false);
    PasswordField.setToolTipText("Apply email settings for SMTP/POP3");
    PasswordField.setText("Apply email settings for SMTP/POP3");
    EventAlertSettingsPanel.setLayout(alertSettingsLayout);
    EventEmailSettingsPanel.setLayout(emailSettingsLayout);
    SMTPHostField = new JTextField();
    // A starting text only; the Preferences load near the end of jbInit replaces it, with its own
    // fallback.
    SMTPHostField.setText("smtp.corp.example");
    smtpHostLabel = new JLabel();
    smtpHostLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
    smtpHostLabel.setToolTipText("Email server");
    smtpHostLabel.setText("SMTP Host");
    usernameLabel = new JLabel();
    usernameLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
    usernameLabel.setText("Username");
    UsernameField = new JTextField();
    UsernameField.setEnabled(false);
    UsernameField.setToolTipText("Apply email settings for SMTP/POP3");
    UsernameField.setText("username");
    eventTypesLabel = new JLabel();
    eventTypesLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
    eventTypesLabel.setText("Event Types to Alert");
    fromLabel = new JLabel();
    fromLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
    fromLabel.setText("From");
    toLabel = new JLabel();
    toLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
    toLabel.setText("To");
    FromField = new JTextField();
    FromField.setText("emailuser@corp.example");
    ToField = new JTextField();
    ToField.setText("emailuser@corp.example");
    passwordLabel = new JLabel();
    passwordLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
    passwordLabel.setText("Password");
    emailSettingsLabel = new JLabel();
    emailSettingsLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
    emailSettingsLabel.setText("Email Settings");
    subjectLabel = new JLabel();
    subjectLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
    subjectLabel.setText("Subject");
    SubjectField = new JTextField();
    SubjectField.setToolTipText("Apply email settings for SMTP/POP3");
    SubjectField.setText("Storage Array Manager Event - Autogenerated");
    pop3HostLabel = new JLabel();
    pop3HostLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
    pop3HostLabel.setText("POP3 host");
    POP3HostField = new JTextField();
    POP3HostField.setEnabled(false);
    POP3HostField.setToolTipText("Apply email settings for SMTP/POP3");
    POP3HostField.setText("mail.customer.example");
    EventOptionsFrameTabbedPane.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
    EventOptionsFrameTabbedPane.setMinimumSize(new Dimension(640, 480));
    eventAlertsViaLabel = new JLabel();
    eventAlertsViaLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
    eventAlertsViaLabel.setToolTipText("");
    eventAlertsViaLabel.setText("Event Alerts Via");
    BeepCheckBox = new JCheckBox();
    BeepCheckBox.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
    BeepCheckBox.setToolTipText("Select Event Alert Methods");
    BeepCheckBox.setText("Beep");
    EmailCheckBox = new JCheckBox();
    EmailCheckBox.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
    EmailCheckBox.setToolTipText("Select Event Alert Methods");
    EmailCheckBox.setText("Email(SMTP)");
    IconFlashCheckBox = new JCheckBox();
    IconFlashCheckBox.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
    IconFlashCheckBox.setToolTipText("Select Event Alert Methods");
    IconFlashCheckBox.setText("Icon Flash");
    ToField.setToolTipText("Apply email settings for SMTP/POP3");
    FromField.setToolTipText("Apply email settings for SMTP/POP3");
    SMTPHostField.setToolTipText("Apply email settings for SMTP/POP3");
    LogFileField = new JTextField();
    // Both file names are starting texts that the storage utility's paths replace near the end of
    // jbInit.
    LogFileField.setText( "events.log" );
    EventLogSettingsPanel.setLayout( logSettingsLayout );
    PurgeFileField = new JTextField();
    PurgeFileField.setText( "events.txt" );
    SaveLogButton = new JButton();
    SaveLogButton.setEnabled( true );
    SaveLogButton.setFont( new java.awt.Font( "Dialog", java.awt.Font.PLAIN, 12));
    SaveLogButton.setText( "Save log as.." );
    SaveLogButton.setToolTipText( "Save events to this log file" );
    SaveLogButton.addActionListener( new EventOptionsFrame_SaveLogButton_actionAdapter( this ) );
    PurgeLogButton = new JButton();
    PurgeLogButton.setEnabled( true );
    PurgeLogButton.setFont( new java.awt.Font( "Dialog", java.awt.Font.PLAIN, 12));
    PurgeLogButton.setText( "Purge log.." );
    PurgeLogButton.setToolTipText( "Purge log to selected file.." );
    PurgeLogButton.addActionListener( new EventOptionsFrame_PurgeLogButton_actionAdapter( this ) );
    // PaneLayout places components by name relative to one another: the tabbed pane is the root
    // and the button panel is later split off below it.
    getContentPane().setLayout( paneLayout );
    DialogButtonPanel.setLayout( buttonPanelLayout );
    OKButton.setFont( new java.awt.Font( "Dialog", java.awt.Font.PLAIN, 12));
    OKButton.setMaximumSize( new Dimension( 49, 27 ) );
    OKButton.setMinimumSize( new Dimension( 49, 27 ) );
    OKButton.setPreferredSize( new Dimension( 49, 27 ) );
    OKButton.setToolTipText( "Save current setting and close" );
    OKButton.setHorizontalAlignment( SwingConstants.CENTER );
    OKButton.setText( "OK" );
    OKButton.addActionListener( new EventOptionsFrame_OKButton_actionAdapter( this ) );
    CancelButton.setFont( new java.awt.Font( "Dialog", java.awt.Font.PLAIN, 12));
    CancelButton.setToolTipText( "Cancel current setting and close" );
    CancelButton.setText( "Cancel" );
    CancelButton.addActionListener( new EventOptionsFrame_CancelButton_actionAdapter( this ) );
    ApplyButton.setFont( new java.awt.Font( "Dialog", java.awt.Font.PLAIN, 12));
    ApplyButton.setMaximumSize( new Dimension( 49, 27 ) );
    ApplyButton.setMinimumSize( new Dimension( 49, 27 ) );
    ApplyButton.setPreferredSize( new Dimension( 49, 27 ) );
    ApplyButton.setToolTipText( "Save current setting" );
    ApplyButton.setHorizontalAlignment( SwingConstants.CENTER );
    ApplyButton.setHorizontalTextPosition( SwingConstants.TRAILING );
    ApplyButton.setText( "Apply" );
    ApplyButton.addActionListener( new EventOptionsFrame_ApplyButton_actionAdapter( this ) );
    LogFileField.setToolTipText( "All events are recorded into this file.." );
    PurgeFileField.setToolTipText( "All events are purged to this file.." );
    PurgeFileField.setVerifyInputWhenFocusTarget( true );
    PurgeFileField.addKeyListener( new EventOptionsFrame_PurgeFileField_keyAdapter( this ) );
    // The email tab is a two-column grid: labels in column 0, fields in column 1, with rows 0 to 7
    // running from the heading down to the password. The large ipadx values add to a field's
    // minimum width; for example, the SMTP host field gets 294 extra pixels.
    EventEmailSettingsPanel.add(SMTPHostField, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0
            ,GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 294, 5));
    EventEmailSettingsPanel.add(usernameLabel, new GridBagConstraints(0, 6, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 6, 5));
    EventEmailSettingsPanel.add(passwordLabel, new GridBagConstraints(0, 7, 1, 1, 0.0, 0.0
            ,GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 5));
    EventEmailSettingsPanel.add(smtpHostLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
            ,GridBagConstraints.SOUTHWEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 24, 5));
    EventEmailSettingsPanel.add(UsernameField, new GridBagConstraints(1, 6, 1, 1, 0.0, 0.0
            ,GridBagConstraints.SOUTHWEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 319, 5));
    EventEmailSettingsPanel.add(PasswordField, new GridBagConstraints(1, 7, 1, 1, 0.0, 0.0
            ,GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 326, 5));
    EventEmailSettingsPanel.add(emailSettingsLabel, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 92, 0));
    EventEmailSettingsPanel.add(FromField, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0
            ,GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 291, 5));
    EventEmailSettingsPanel.add(fromLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 5));
    EventEmailSettingsPanel.add(toLabel, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 5));
    EventEmailSettingsPanel.add(subjectLabel, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 5));
    EventEmailSettingsPanel.add(pop3HostLabel, new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 5));
    EventEmailSettingsPanel.add(ToField, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0
            ,GridBagConstraints.EAST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 5));
    EventEmailSettingsPanel.add(POP3HostField, new GridBagConstraints(1, 5, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 275, 5));
    EventEmailSettingsPanel.add(SubjectField, new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0
            ,GridBagConstraints.SOUTH, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 5));
    // A JTabbedPane removes a component's existing tab before inserting it again, so the repeated
    // add and addTab calls below leave one tab per panel, titled by the last call for it.
    EventOptionsFrameTabbedPane.add(EventAlertSettingsPanel, "EventAlertSettingsPanel");
    // The size must be set here, because the centring step reads it back through getSize.
    setSize( new Dimension( 600, 336 ) );
    addKeyListener( new EventOptionsFrame_this_keyAdapter( this ) );
    EventOptionsFrameTabbedPane.setDebugGraphicsOptions( 0 );
    getContentPane().add( EventOptionsFrameTabbedPane, new PaneConstraints( "EventOptionsFrameTabbedPane", "EventOptionsFrameTabbedPane", "Root", 0.5F ) );
    // The alert tab puts severities in columns 0 and 1 (each box spans two), from Critical on row
    // 1 down to Normal on row 5, and alert methods in column 2, from Beep on row 1 to Email on row
    // 3.
    EventAlertSettingsPanel.add(eventAlertsViaLabel, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 30, 10));
    EventAlertSettingsPanel.add(BeepCheckBox, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    EventOptionsFrameTabbedPane.add(EventEmailSettingsPanel, "EventEmailSettingsPanel");
    EventAlertSettingsPanel.add(IconFlashCheckBox, new GridBagConstraints(2, 2, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    EventAlertSettingsPanel.add(EmailCheckBox, new GridBagConstraints(2, 3, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    EventAlertSettingsPanel.add(CriticalCheckBox, new GridBagConstraints(0, 1, 2, 1, 0.0, 0.0
            ,GridBagConstraints.SOUTHWEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    EventAlertSettingsPanel.add(SevereCheckBox, new GridBagConstraints(0, 2, 2, 1, 0.0, 0.0
            ,GridBagConstraints.SOUTHWEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    EventAlertSettingsPanel.add(ErrorCheckBox, new GridBagConstraints(0, 3, 2, 1, 0.0, 0.0
            ,GridBagConstraints.SOUTHWEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    EventAlertSettingsPanel.add(WarningCheckBox, new GridBagConstraints(0, 4, 2, 1, 0.0, 0.0
            ,GridBagConstraints.SOUTHWEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    EventAlertSettingsPanel.add(NormalCheckBox, new GridBagConstraints(0, 5, 2, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    EventAlertSettingsPanel.add(eventTypesLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.VERTICAL, new Insets(0, 0, 0, 0), 50, 10));
    EventOptionsFrameTabbedPane.addTab( "Event Filter Settings", null, EventAlertSettingsPanel, "Filter Events for Alerts" );
    EventOptionsFrameTabbedPane.setMnemonicAt( 0, KeyEvent.VK_1 );
    EventOptionsFrameTabbedPane.addTab( "Email Settings", null, EventEmailSettingsPanel, "Change Email Settings" );
    EventOptionsFrameTabbedPane.setMnemonicAt( 1, KeyEvent.VK_2 );
    EventOptionsFrameTabbedPane.addTab( "Log Files", null, EventLogSettingsPanel, "Change File Settings" );
    EventOptionsFrameTabbedPane.setMnemonicAt( 2, KeyEvent.VK_3 );

    // Centres on the screen: a 600x336 frame on a 1920x1080 screen gets x = (1920 - 600) / 2 = 660
    // and y = (1080 - 336) / 2 = 372. A screen smaller than the frame gives negative coordinates.
    Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
    int w = getSize().width;
    int h = getSize().height;
    int x = (dim.width - w)/2;
    int y = (dim.height - h)/2;
    setBounds(x, y, w, h);
    // The saved mail settings replace the texts set earlier in jbInit, which remain as defaults.
    ToField.setText( preferences.get( "mailto", "username@customer.example" ) );
    FromField.setText( preferences.get( "mailfrom", "username@customer.example" ) );
    SMTPHostField.setText( preferences.get( EventEmail.MAILSMTPHOST, "smtp.customer.example" ) );
    // The subject's fallback is the field's current text, the literal set above, so no second
    // default is written here.
    SubjectField.setText( preferences.get( "mailsubject", SubjectField.getText() ) );
    // A missing key reads as "0", so boxes start unchecked. Each severity box switched on here
    // fires its item listener and appends its token to the EventEmail condition; boxes that stay
    // unchecked fire nothing, and the three method boxes have no listener.
    NormalCheckBox.setSelected( !preferences.get("normalcheck", "0"  ).equals( "0" ) );
    WarningCheckBox.setSelected( !preferences.get( "warningcheck", "0"  ).equals( "0" ) );
    ErrorCheckBox.setSelected( !preferences.get( "errorcheck", "0"  ).equals( "0" ) );
    SevereCheckBox.setSelected( !preferences.get( "severecheck", "0"  ).equals( "0" ) );
    CriticalCheckBox.setSelected( !preferences.get( "criticalcheck", "0"  ).equals( "0" ) );
    BeepCheckBox.setSelected( !preferences.get( "beep", "0"  ).equals( "0" ) );
    IconFlashCheckBox.setSelected( !preferences.get( "iconflash", "0"  ).equals( "0" ) );
    EmailCheckBox.setSelected( !preferences.get( "email", "0"  ).equals( "0" ) );
    // The event writer's log and purge files.
    LogFileField.setText(myDatabaseManager.storageManagementUtility.logFilePath);
    PurgeFileField.setText(myDatabaseManager.storageManagementUtility.purgeFilePath);
    setTitle( "Event Options" );
    // The log panel is added again under the same title; by the tab rule above this replaces its
    // tab, so there are still three tabs.
    EventOptionsFrameTabbedPane.add( EventLogSettingsPanel, "Log Files" );
    // In the log tab each path field sits in column 0 with its button in column 1, the log pair on
    // row 0 and the purge pair on row 2; the 367 ipadx widens both fields alike.
    EventLogSettingsPanel.add( LogFileField, new GridBagConstraints( 0, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 0, 10, 16, 30 ), 367, 5 ) );
    EventLogSettingsPanel.add( SaveLogButton, new GridBagConstraints( 1, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets( 0, 16, 16, 16 ), 16, 5 ) );
    EventLogSettingsPanel.add( PurgeFileField, new GridBagConstraints( 0, 2, 1, 1, 0.0, 0.0
            ,GridBagConstraints.SOUTHWEST, GridBagConstraints.NONE, new Insets( 0, 10, 16, 30 ), 367, 5 ) );
    EventLogSettingsPanel.add( PurgeLogButton, new GridBagConstraints( 1, 2, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets( 0, 16, 16, 16 ), 26, 5 ) );
    // Splits the button panel off the bottom of the tabbed pane by naming the tabbed pane as the
    // pane it is placed against.
    getContentPane().add( DialogButtonPanel, new PaneConstraints( "DialogButtonPanel", "EventOptionsFrameTabbedPane", "Bottom", 0.21200001F ) );
    // The buttons appear left to right as OK, Apply, Cancel, set by gridx 0, 1 and 2, whatever
    // order they are added in.
    DialogButtonPanel.add( CancelButton, new GridBagConstraints( 2, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 0, 25, 0, 25 ), 50, 0 ) );
    DialogButtonPanel.add( ApplyButton, new GridBagConstraints( 1, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 0, 25, 0, 25 ), 50, 0 ) );
    DialogButtonPanel.add( OKButton, new GridBagConstraints( 0, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 0, 25, 0, 25 ), 50, 0 ) );
  }
  void this_keyTyped(KeyEvent e) {
  }
}

/**
 * Each adapter keeps the frame it was built with and forwards one Swing event to the matching
 * handler, so the listener holds a reference to the frame while registered.
 */
class EventOptionsFrame_NormalCheckBox_itemAdapter implements java.awt.event.ItemListener {
  EventOptionsFrame adaptee;

  EventOptionsFrame_NormalCheckBox_itemAdapter(EventOptionsFrame adaptee) {
    this.adaptee = adaptee;
  }
  public void itemStateChanged(ItemEvent e) {
    adaptee.NormalCheckBox_itemStateChanged(e);
  }
}

/**
 * Forwards Warning box changes, which add or remove the Warning token.
 */
class EventOptionsFrame_WarningCheckBox_itemAdapter implements java.awt.event.ItemListener {
  EventOptionsFrame adaptee;

  EventOptionsFrame_WarningCheckBox_itemAdapter(EventOptionsFrame adaptee) {
    this.adaptee = adaptee;
  }
  public void itemStateChanged(ItemEvent e) {
    adaptee.WarningCheckBox_itemStateChanged(e);
  }
}

/**
 * Forwards Error box changes, which add or remove the Error token.
 */
class EventOptionsFrame_ErrorCheckBox_itemAdapter implements java.awt.event.ItemListener {
  EventOptionsFrame adaptee;

  EventOptionsFrame_ErrorCheckBox_itemAdapter(EventOptionsFrame adaptee) {
    this.adaptee = adaptee;
  }
  public void itemStateChanged(ItemEvent e) {
    adaptee.ErrorCheckBox_itemStateChanged(e);
  }
}

/**
 * Forwards Severe box changes, which add or remove the Severe token.
 */
class EventOptionsFrame_SevereCheckBox_itemAdapter implements java.awt.event.ItemListener {
  EventOptionsFrame adaptee;

  EventOptionsFrame_SevereCheckBox_itemAdapter(EventOptionsFrame adaptee) {
    this.adaptee = adaptee;
  }
  public void itemStateChanged(ItemEvent e) {
    adaptee.SevereCheckBox_itemStateChanged(e);
  }
}

/**
 * Forwards Critical box changes, which add or remove the Critical token.
 */
class EventOptionsFrame_CriticalCheckBox_itemAdapter implements java.awt.event.ItemListener {
  EventOptionsFrame adaptee;

  EventOptionsFrame_CriticalCheckBox_itemAdapter(EventOptionsFrame adaptee) {
    this.adaptee = adaptee;
  }
  public void itemStateChanged(ItemEvent e) {
    adaptee.CriticalCheckBox_itemStateChanged(e);
  }
}

/**
 * Routes Save log as clicks, which only pick a path for the log field.
 */
class EventOptionsFrame_SaveLogButton_actionAdapter implements java.awt.event.ActionListener {
  EventOptionsFrame adaptee;

  EventOptionsFrame_SaveLogButton_actionAdapter(EventOptionsFrame adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.SaveLogButton_actionPerformed(e);
  }
}

/**
 * Routes Purge log clicks into the question and purge sequence on the frame.
 */
class EventOptionsFrame_PurgeLogButton_actionAdapter implements java.awt.event.ActionListener {
  EventOptionsFrame adaptee;

  EventOptionsFrame_PurgeLogButton_actionAdapter(EventOptionsFrame adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.PurgeLogButton_actionPerformed(e);
  }
}

/**
 * Routes OK clicks, which apply all settings and then hide the frame.
 */
class EventOptionsFrame_OKButton_actionAdapter implements java.awt.event.ActionListener {
  EventOptionsFrame adaptee;

  EventOptionsFrame_OKButton_actionAdapter(EventOptionsFrame adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.OKButton_actionPerformed(e);
  }
}

/**
 * Routes Cancel clicks, which stop a flashing alert and hide the frame without saving.
 */
class EventOptionsFrame_CancelButton_actionAdapter implements java.awt.event.ActionListener {
  EventOptionsFrame adaptee;

  EventOptionsFrame_CancelButton_actionAdapter(EventOptionsFrame adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.CancelButton_actionPerformed(e);
  }
}

/**
 * Routes Apply clicks; apart from OK, which calls the same handler directly, this is the only way
 * the settings are written.
 */
class EventOptionsFrame_ApplyButton_actionAdapter implements java.awt.event.ActionListener {
  EventOptionsFrame adaptee;

  EventOptionsFrame_ApplyButton_actionAdapter(EventOptionsFrame adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.ApplyButton_actionPerformed(e);
  }
}

class EventOptionsFrame_PurgeFileField_keyAdapter extends java.awt.event.KeyAdapter {
  EventOptionsFrame adaptee;

  EventOptionsFrame_PurgeFileField_keyAdapter(EventOptionsFrame adaptee) {
    this.adaptee = adaptee;
  }
  public void keyPressed(KeyEvent e) {
    adaptee.PurgeFileField_keyPressed(e);
  }
}

class EventOptionsFrame_this_keyAdapter extends java.awt.event.KeyAdapter {
  EventOptionsFrame adaptee;

  EventOptionsFrame_this_keyAdapter(EventOptionsFrame adaptee) {
    this.adaptee = adaptee;
  }
  public void keyTyped(KeyEvent e) {
    adaptee.this_keyTyped(e);
  }
}
