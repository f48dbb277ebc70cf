import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.CompoundBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

// ---------------------------------------------------------------------------
// ImmediateConnectionAddBox Class
// ---------------------------------------------------------------------------
//
// The ImmediateConnectionAddBox class defines an add settings dialog box
// object.
//
// ---------------------------------------------------------------------------

public class ImmediateConnectionAddBox extends JDialog
	implements GlobalConstants {
  private JPanel addressPanel;
  private LengthTextField aliasTextField;
  /**
   * The *Work fields hold the baseline that paramsDocumentChanged compares against to decide
   * whether anything changed.
   */
  private String alias = "";
  private String aliasWork = "";
  private JButton cancelButton;
  private HostConnectionManager hostConnectionManager;
  private String ipAddress = "0.0.0.0";
  private String ipAddressWork = "0.0.0.0";
  private IntegerTextField[] ipAddressTextField;
  private JButton okButton;
  private ImmediateConnectionTableBox parent;
  private String serverPort = Integer.toString(4242);
  private IntegerTextField serverPortTextField;
  private String serverPortWork = Integer.toString(4242);
  private StorageManagementUtility storageManagementUtility;
  /**
   * When true, connectionNode is the entry being edited and applyParameterChanges updates it
   * instead of adding a new entry.
   */
  private boolean editing = false;
  private ConnectionListNode connectionNode;

  private final String moduleName = "ConnectionAddBox";

// ---------------------------------------------------------------------------


// ---------------------------------------------------------------------------
// constructor: ImmediateConnectionAddBox(StorageManagementUtility storageManagementUtility,ImmediateConnectionTableBox parent, HostConnectionManager hostConnectionManager)

  public ImmediateConnectionAddBox (StorageManagementUtility storageManagementUtility, ImmediateConnectionTableBox parent, HostConnectionManager hostConnectionManager) {
  /*
   * Called for ADDING Remote Host connection entries
   *
   */
    super (storageManagementUtility, "Add Connection Entry", true);

    this.storageManagementUtility = storageManagementUtility;
    this.parent = parent;
    this.hostConnectionManager = hostConnectionManager;

    buildConnectionAddBox();
  }
// ---------------------------------------------------------------------------


// ---------------------------------------------------------------------------
// constructor: ImmediateConnectionAddBox(StorageManagementUtility storageManagementUtility,ImmediateConnectionTableBox parent, HostConnectionManager hostConnectionManager, ConnectionListNode connectionNode)

  public ImmediateConnectionAddBox (StorageManagementUtility storageManagementUtility, ImmediateConnectionTableBox parent, HostConnectionManager hostConnectionManager, ConnectionListNode connectionNode) {
  /*
   * Called for EDITING Remote Host connection entries
   *
   */
        super (storageManagementUtility, "Add Connection Entry", true);

        this.storageManagementUtility = storageManagementUtility;
        this.parent = parent;
        this.hostConnectionManager = hostConnectionManager;

        // Setup Parms for Edit
        //
        this.connectionNode = connectionNode;
        this.alias = connectionNode.alias;
        this.ipAddress = connectionNode.ipAddress;
        this.serverPort = connectionNode.serverPort;
        // The work copies start equal to the loaded values, so OK starts disabled for an edit
        // until a field changes.
        this.aliasWork = this.alias;
        this.ipAddressWork = this.ipAddress;
        this.serverPortWork = this.serverPort;
        editing = true;

        // This must run after the fields above are set, because initializeComponents fills the
        // text fields from alias, ipAddress and serverPort.
        buildConnectionAddBox ();
  }
// ---------------------------------------------------------------------------


// ---------------------------------------------------------------------------
// method: applyParameterChanges()

  private boolean applyParameterChanges () {
  /**
   * Applies changes to the host connection descriptor parameters.
   */
        ConnectionListNode saveConnectionNode = new ConnectionListNode();
        boolean result = false;

        if ( editing ) {    // OK to edit (even rename) entries
                // This snapshot is the only copy of the entry's type, preferred flag and reference
                // once the node is nuked, and it is read again below.
                connectionNode.copyTo(saveConnectionNode);
                // While the entry is removed the duplicate checks below cannot match the entry
                // being edited, so an unchanged or renamed entry is not reported as its own
                // duplicate. Every path that leaves this method with result false must reach the
                // restore at the end.
                connectionNode.nuke();    // remove this guy to allow dupe chk to work
        }

        HostConnectionDescriptor hostConnection = new HostConnectionDescriptor();
        hostConnection.alias = alias;
        // An edited entry keeps its existing type and preferred flag; a new entry is always
        // "Remote" and not preferred.
        hostConnection.type = editing ? saveConnectionNode.type : "Remote";
        hostConnection.ipAddress = ipAddress;
        hostConnection.serverPort = serverPort;
        hostConnection.preferred = editing && saveConnectionNode.preferred;
        hostConnection.controller = 0;
        // The checks run in order (whole node, then alias, then IP address), and only the first
        // match is reported. Only the port is not checked on its own, so two entries may share a
        // port.
        if (parent.connectionNodeEntryExists(hostConnection)) {
            JOptionPane.showMessageDialog(null, "Identical Node already exists. Please change the entry.", "Duplicate Node Alert", JOptionPane.ERROR_MESSAGE);
        } else if (parent.aliasEntryExists(hostConnection.alias)) {
            JOptionPane.showMessageDialog(null, "Identical Alias already exists. Please change the entry.", "Duplicate Alias Alert", JOptionPane.ERROR_MESSAGE);
        } else if (parent.ipAddressEntryExists(hostConnection.ipAddress)) {
            JOptionPane.showMessageDialog(null, "Identical IP Address already exists. Please change the entry.", "Duplicate IP Address Alert", JOptionPane.ERROR_MESSAGE);
        } else {
            hostConnection.disassembleAndSetEtherPortAddress(ipAddress);
            if ( editing ){
                // When editing, the new values are written onto the descriptor reached through the
                // snapshot's reference, not added as a new one. The manager's listeners are told
                // directly because addHostConnection is not called on this path.
                hostConnection.copyTo((HostConnectionDescriptor) (saveConnectionNode.reference));
                parent.copyHostToConnectionList ((HostConnectionDescriptor) (saveConnectionNode.reference), connectionNode);
                hostConnectionManager.notifyListeners();
            } else {
                hostConnectionManager.addHostConnection (hostConnection, true);
                parent.addHostToConnectionList (hostConnection);
            }
            result = true;
        }
        if ( !result && editing ) {
            // Puts back the snapshot taken before the nuke, so a rejected edit leaves the list
            // entry as it was. Without this a failed duplicate check would lose the entry.
            saveConnectionNode.copyTo(connectionNode); // restore prior to edit
        }
        return (result);
  }
// ---------------------------------------------------------------------------


// ---------------------------------------------------------------------------
// method: buildButtonPanel()

  private JPanel buildButtonPanel () {
        JPanel buttonPanel = new JPanel();

        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));

                // Create buttons and set mnemonics.
                //
        okButton = new JButton ("OK");
        cancelButton = new JButton ("Cancel");

        okButton.setMnemonic(KeyEvent.VK_O);
        cancelButton.setMnemonic(KeyEvent.VK_C);

                // Make all buttons have the same margins.
                //
        Insets   insets = cancelButton.getMargin();
        insets.left   = 6;
        insets.right  = 6;
        okButton.setMargin (insets);
        cancelButton.setMargin (insets);

                // Ensure that all buttons have the same size
                //
        Dimension dimension = cancelButton.getPreferredSize();
        okButton.setPreferredSize (dimension);
        cancelButton.setPreferredSize (dimension);

                // Add action handlers to the buttons
                //
        okButton.addActionListener (new OkButtonActionListener());
        cancelButton.addActionListener (new CancelButtonActionListener());

                // Layout the buttons with appropriate gaps
                //
        buttonPanel.add (Box.createHorizontalGlue());
        buttonPanel.add (okButton);
                // Under the Motif look and feel the buttons get no gap and a tighter border; other
                // looks get a 12-pixel gap.
                if (!UIManager.getSystemLookAndFeelClassName().equals("com.sun.java.swing.plaf.motif.MotifLookAndFeel"))
                        buttonPanel.add (Box.createRigidArea (new Dimension (12, 0)));
        buttonPanel.add (cancelButton);
        // OK starts disabled; only paramsDocumentChanged enables it, once the fields are valid and
        // changed.
        okButton.setEnabled (false);

                // Use the OK button as the default button
                //
        getRootPane().setDefaultButton (okButton);

                // Add a border around the button panel.
                //
        if (!UIManager.getSystemLookAndFeelClassName().equals("com.sun.java.swing.plaf.motif.MotifLookAndFeel"))
                buttonPanel.setBorder (BorderFactory.createEmptyBorder (7, 12, 12, 14));
        else
                buttonPanel.setBorder (BorderFactory.createEmptyBorder (1, 6, 6, 7));

        return (buttonPanel);
  }
// ---------------------------------------------------------------------------


// ---------------------------------------------------------------------------
// method: buildCompleteIpAddress(JTextField[] addressTextField)

  private String buildCompleteIpAddress (JTextField[] addressTextField) {
  /**
   * Build a dotted IP notation string from text fields
   */
        String ipAddress = "";
        String componentSep = ".";

        // build the dotted decimal IP address from the text components
        //
        for ( int component=0; component < 4; component++ ) {
          try {
            ipAddress = 
                ipAddress + addressTextField[component].getText() + componentSep;
          }
          catch (Exception e) {
                  // If a field cannot be read, its text and its dot are both left out and the loop
                  // continues, so the result can have fewer than four parts.
                  ErrorLog.put (e, moduleName + ": buildCompleteIpAddress(): component = " + component);
          }
                if (component == 2) {
                        componentSep = ""; // don't put dot after last component
                }
        }
  
        return (ipAddress);
  }
// ---------------------------------------------------------------------------


// ---------------------------------------------------------------------------
// method: buildConnectionAddBox()

  private void buildConnectionAddBox () {
  /**
   * Build the dialog for entry of server connection descriptions.
   */
        InputFieldChangeListener inputFieldChangeListener;
        ParameterDocumentListener parameterDocumentListener;

        // Create the components and layout the dialog box.
        //
        initializeComponents();
        getContentPane().add (buildConnectionPane(), BorderLayout.NORTH);
        getContentPane().add (buildButtonPanel(), BorderLayout.SOUTH);

        // Create the listeners
        //
        inputFieldChangeListener = new InputFieldChangeListener();
        parameterDocumentListener = new ParameterDocumentListener();

        // These listen for updates to the text fields - set button enabled state and
        // capture parameter updates
        //
        for (int index=0; index < ipAddressTextField.length; index++) {
                ipAddressTextField[index].getDocument().addDocumentListener (parameterDocumentListener);
                ipAddressTextField[index].addKeyListener(inputFieldChangeListener);
                ipAddressTextField[index].addFocusListener(inputFieldChangeListener);
        }
        aliasTextField.getDocument().addDocumentListener (parameterDocumentListener);
        aliasTextField.addKeyListener(inputFieldChangeListener);
        aliasTextField.addFocusListener(inputFieldChangeListener);
        serverPortTextField.getDocument().addDocumentListener (parameterDocumentListener);
        serverPortTextField.addKeyListener(inputFieldChangeListener);
        serverPortTextField.addFocusListener(inputFieldChangeListener);

        // This runs after the document listeners are attached, so any setText here also
        // re-evaluates the OK button state.
        updateBoxContents();
        pack();

        // Center the dialog box on the screen.
        //
        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();

        // Centres the packed dialog. For example, a 1920-pixel-wide screen and a 400-pixel dialog
        // give x = 760.
        setLocation (
                (int)(screen.width - getBounds().width) / 2,
                (int)(screen.height - getBounds().height) / 2
        );
        // Closing the window discards changes, just as Cancel does; nothing is applied.
        addWindowListener(new WindowAdapter() {
                public void windowClosing(WindowEvent e) {
                        closeBox();
                }
        });

        setResizable (false);
        // The dialog is modal, so this call blocks until the dialog is closed. Both constructors
        // therefore return only after OK succeeds or the box is cancelled or closed.
        setVisible (true);
  }
// ---------------------------------------------------------------------------


// ---------------------------------------------------------------------------
// method: buildConnectionPane()

  private JPanel buildConnectionPane () {
  /**
   * Build the dialog for entry of server connection descriptions.
   */
        // Initialize the main dialog layout.
        //
        JPanel connectionPanel = new JPanel();
        JPanel panel;

        addressPanel = new JPanel();
        addressPanel.setBorder (BorderFactory.createEmptyBorder(0,8,0,8));
        addressPanel.setLayout (new BoxLayout (addressPanel, BoxLayout.Y_AXIS));
        addressPanel.add (buildTopParamsPanel(aliasTextField, serverPortTextField));
        addressPanel.add (buildEthernetParamsPanel(ipAddressTextField));

        connectionPanel.add (addressPanel);

        panel = new JPanel();
        panel.add (connectionPanel);
        panel.setBorder (BorderFactory.createEmptyBorder (0,8,8,8));

        return (panel);
  }
// ---------------------------------------------------------------------------


// ---------------------------------------------------------------------------
// method: buildEthernetParamsPanel(JTextField[] ipAddressTextField)

  private JPanel buildEthernetParamsPanel (JTextField[] ipAddressTextField) {
  /**
   * Build the dialog areas for ethernet connection parameters.
   */
        // Initialize the ethernet port layout.
        //
        JPanel panel = new JPanel();
        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.anchor = GridBagConstraints.WEST;

        panel.setLayout (layout);

        // Create the titled border at the top of the container
        //
        TitledBorder titled = BorderFactory.createTitledBorder (
                BorderFactory.createEtchedBorder(), "IP Address");

        titled.setTitlePosition (TitledBorder.DEFAULT_POSITION);
        panel.setBorder (new CompoundBorder (titled,
                BorderFactory.createEmptyBorder (0, 0, 0, 0)));

        for (int index=0; index < ipAddressTextField.length; index++) {
                Utility.addComponent (ipAddressTextField[index],
                        panel, layout, constraints, 1+index*2, 0, 0, 8, 8, 12, 0);
        }
        return (panel);
  }
// ---------------------------------------------------------------------------


// ---------------------------------------------------------------------------
// method: buildTopParamsPanel(LengthTextField aliasTextField, IntegerTextField serverPortTextField)

  private JPanel buildTopParamsPanel (LengthTextField aliasTextField, IntegerTextField serverPortTextField) {
  /**
   * Build the dialog areas for gen connection params.
   */
        // Initialize the alias layout.
        //
        JPanel aliasPanel = new JPanel();
        GridBagLayout aliasLayout = new GridBagLayout();
        GridBagConstraints aliasConstraints = new GridBagConstraints();
        aliasConstraints.anchor = GridBagConstraints.WEST;
        aliasPanel.setLayout (aliasLayout);
        Utility.addComponent (aliasTextField, aliasPanel, aliasLayout, aliasConstraints,
                        1, 0, 0, 8, 8, 12, 0);

        // Create the titled border at the top of the container
        //
        TitledBorder titled = BorderFactory.createTitledBorder (
                BorderFactory.createEtchedBorder(), "Alias");
        titled.setTitlePosition (TitledBorder.DEFAULT_POSITION);
        aliasPanel.setBorder (new CompoundBorder (titled,
                BorderFactory.createEmptyBorder (0, 0, 0, 0)));
   
        JPanel portPanel = new JPanel();
        GridBagLayout portLayout = new GridBagLayout();
        GridBagConstraints portConstraints = new GridBagConstraints();
        portConstraints.anchor = GridBagConstraints.EAST;
        portPanel.setLayout (portLayout);
        Utility.addComponent (serverPortTextField, portPanel, portLayout, portConstraints,
                        1, 0, 0, 8, 8, 12, 0);

        // Create the titled border at the top of the container
        //
        titled = BorderFactory.createTitledBorder (
                BorderFactory.createEtchedBorder(), "Port");
        portPanel.setBorder (new CompoundBorder (titled,
                BorderFactory.createEmptyBorder (0, 0, 0, 0)));

        JPanel panel = new JPanel();
        panel.add(aliasPanel, BorderLayout.WEST);
        panel.add(portPanel, BorderLayout.EAST);
        panel.setBorder (BorderFactory.createEmptyBorder (0,0,0,0));
        return (panel);
  }
// ---------------------------------------------------------------------------


// ---------------------------------------------------------------------------
// method: closeBox()

  final void closeBox () {
        dispose();
  }
// ---------------------------------------------------------------------------

//----------------------------------------------------------------------------
// method: getIpAddressComponent(String ipAdress, int index)

  public String getIpAddressComponent (String ipAdress, int index) {
    /*
     * Retrieves an IP address component from a multi-part IP string.
     */
    int startIndex = 0;
    int endIndex;

    // Parse IP address string to extract Xth component.
    //
    for (int count=0; count<4; count++) {
      endIndex = ipAdress.indexOf(".", startIndex);
      if (endIndex == -1) {
        endIndex = ipAdress.length();
      }
      if (count == index) {
	return ipAdress.substring(startIndex, endIndex);
      }
      // Skips past the dot so the next search starts at the following component.
      startIndex = endIndex + 1;
    }
    return null;
  } 
// ---------------------------------------------------------------------------


// ---------------------------------------------------------------------------
// method: initializeComponents()

  private void initializeComponents () {
      /*
       * Creates the custom host adapter components used to hold the connection 
       * parameters.
       */

        // Create the alias text field
        //
        aliasTextField = new LengthTextField("", 13, 16);
        aliasTextField.setText (alias);
        
        ipAddressTextField = new IntegerTextField [4];
        for (int index=0; index < ipAddressTextField.length; index++) {
            // Each octet field accepts 0 to 255.
            ipAddressTextField[index] = new IntegerTextField (3, 0, 255);
            ipAddressTextField[index].setText (getIpAddressComponent(ipAddress, index));
        }
        
        // Create the ethernet server port
        //
        serverPortTextField = new IntegerTextField (4, 0, 32000);
        serverPortTextField.setText (serverPort);
        
  }
// ---------------------------------------------------------------------------


// ---------------------------------------------------------------------------
// method: updateBoxContents()

  private synchronized void updateBoxContents () {
  /**
   * Update/initialize the box contents from the saved properties.
   */
        addressPanel.validate();
        addressPanel.repaint();
        if (!ipAddress.equals("0.0.0.0")) {
            for (int index = 0; index < ipAddressTextField.length; index++)
                if (!ipAddressTextField[index].getText().equals("0"))
                    return;
            for (int index = 0; index < ipAddressTextField.length; index++)
                ipAddressTextField[index].setText (getIpAddressComponent(ipAddress, index));
        }
  }
// ---------------------------------------------------------------------------


// ---------------------------------------------------------------------------
// inner class: CancelButtonActionListener
//
// The custom button action listener implements the cancel button action 
// for the dialog box.
//
// ---------------------------------------------------------------------------

      class CancelButtonActionListener implements ActionListener {
            public void actionPerformed (ActionEvent e) {
              closeBox();
        }
// ---------------------------------------------------------------------------
      }


// ---------------------------------------------------------------------------
// inner class: OkButtonActionListener
//
// The custom button action listener implements the OK button action 
// for the dialog box.
//
// ---------------------------------------------------------------------------

      class OkButtonActionListener implements ActionListener {

        public void actionPerformed (ActionEvent e) {
            // On failure the dialog stays open and the rejected values become the new baseline. OK
            // is then disabled and comes back only after a further edit, so the same rejected
            // values cannot be resubmitted unchanged.
            if (!applyParameterChanges())
            {
              // Resets the baseline to the values just rejected (see the note above the test).
              ipAddressWork = ipAddress;
              aliasWork = alias;
              serverPortWork = serverPort;
              okButton.setEnabled (false);
            } else {
              // Success closes the dialog; the list and the manager were already updated in
              // applyParameterChanges.
              closeBox();
            }

        }
// ---------------------------------------------------------------------------
      }


// ---------------------------------------------------------------------------
// inner class: InputFieldChangeListener
//
// The custom action listener implements the actions events for the option 
// dialog box changes.
//
// ---------------------------------------------------------------------------
 
      class InputFieldChangeListener implements ActionListener, KeyListener, 
                                      FocusListener {

        public void actionPerformed (ActionEvent e) {
        }
// ---------------------------------------------------------------------------


// ---------------------------------------------------------------------------
// method: focusGained(FocusEvent e)

        public void focusGained (FocusEvent e) {
        /**
         * Select the whole text of the focused field.
         */
                ((JTextField)e.getSource()).selectAll();
        }
// ---------------------------------------------------------------------------


// ---------------------------------------------------------------------------
// method: focusLost(FocusEvent e)

        public void focusLost (FocusEvent e) {
        }
// ---------------------------------------------------------------------------


// ---------------------------------------------------------------------------
// method: keyPressed(KeyEvent e)

        public void keyPressed (KeyEvent e) {
        }
// ---------------------------------------------------------------------------


// ---------------------------------------------------------------------------
// method: keyReleased(KeyEvent e)

        public void keyReleased (KeyEvent e) {
        }
// ---------------------------------------------------------------------------


// ---------------------------------------------------------------------------
// method: keyTyped(KeyEvent e)

        public void keyTyped (KeyEvent e) {
        }
// ---------------------------------------------------------------------------
      }


// ---------------------------------------------------------------------------
// inner class: ParameterDocumentListener
//
// The custom document listener is created for the various text component models.
// This class is used to set the ok button enabled state based on the string
// entered in the component and to capture parameter updates.
//
// ---------------------------------------------------------------------------

      class ParameterDocumentListener implements DocumentListener {

        public void changedUpdate(DocumentEvent e) {
                paramsDocumentChanged (e);
        }
// ---------------------------------------------------------------------------


// ---------------------------------------------------------------------------
// method: insertUpdate(DocumentEvent e)

        public void insertUpdate(DocumentEvent e) {
                paramsDocumentChanged (e);
        }
// ---------------------------------------------------------------------------


// ---------------------------------------------------------------------------
// method: paramsDocumentChanged(DocumentEvent e)

        private void paramsDocumentChanged (DocumentEvent e) {
        /**
         * Captures parameters to save and updates ok button state.
         */
	  boolean boxValid = true;
	
	  // Disable the OK button if there is no port address
	  //
	  if (serverPortTextField.getText().length() == 0) {
		boxValid = false;
	  } else {
		// Disable the OK button if any of the sub-address fields is blank
		// or all of them are "0"
		//
		if (boxValid) {
		  for (int index=0; index < ipAddressTextField.length; index++) {
			// Trimming means a field holding only spaces counts as blank.
			if ((ipAddressTextField[index].getText().trim().length() == 0)) { 
			  boxValid = false;
			  break;
			}
		  }
		}
		if (boxValid) {
			boxValid = false;
		  for (int index=0; index < ipAddressTextField.length; index++) {
			if (!ipAddressTextField[index].getText().trim().equals("0")) { 
				boxValid = true;
				break;
		  	}
		  }
		}
	  }
            
        /*
         * If the fields are valid, get all parameters and check for updates
         * to pre-existing values
         */
        if (boxValid) {
            try {
                // If reading a field throws, the error is logged and any fields not yet read keep
                // their previous values. The change test below then compares those values.
                ipAddress = buildCompleteIpAddress(ipAddressTextField);
                alias = aliasTextField.getText().trim();
                serverPort = serverPortTextField.getText().trim();
            } catch (Exception ex) {
                    ErrorLog.put (ex, moduleName + ": paramsDocumentChanged() > field retrieval");
            }
            // OK is enabled only when a value differs from its baseline work copy. The baseline is
            // the value at open, or the last value rejected by OK. When editing, this keeps OK
            // disabled until something actually changes.
            boxValid = !ipAddress.equals(ipAddressWork) ||
                       !alias.equals(aliasWork) ||
                       !serverPort.equals(serverPortWork);        
           }
           
           // Enable or disable the OK button depending on the state of the dialog.
           //
           if (okButton.isEnabled() != boxValid) {
                 okButton.setEnabled (boxValid);
           }
        }
// ---------------------------------------------------------------------------


// ---------------------------------------------------------------------------
// method: removeUpdate(DocumentEvent e)

        public void removeUpdate(DocumentEvent e) {
                paramsDocumentChanged (e);
        }
// ---------------------------------------------------------------------------
      }
// ---------------------------------------------------------------------------
}
