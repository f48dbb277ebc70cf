/*
 * Shows a modal dialog for adding a connection entry, or editing one, with an alias, a four-field
 * IP address and a server port. Which constructor is used decides whether the fields start from an
 * existing node or from defaults; both then build the components, wire the listeners and show the
 * dialog. A document listener re-checks the fields after each edit and enables OK only when they
 * are valid and differ from the saved baseline. OK hands the values to the parent table, which
 * rejects duplicates; on rejection the dialog stays open with OK disabled.
 */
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

/**
 * Because the dialog is modal and buildConnectionAddBox ends with setVisible(true), each
 * constructor returns only after the dialog has been disposed.
 */
public class PostponedConnectionAddBox extends JDialog implements GlobalConstants  {
	private HostConnectionManager hostConnectionManager;
	private final String moduleName = "ConnectionAddBox";
	private PostponedConnectionTableBox parent;
	private JPanel addressPanel;
	private IntegerTextField[] ipAddressTextField;
	private LengthTextField aliasTextField;
	private IntegerTextField serverPortTextField;
	private JButton okButton;
	private JButton cancelButton;
	/**
	 * ipAddress, alias and serverPort track the edited field contents; the matching Work fields
	 * hold the baseline that edits are compared against to decide whether OK is enabled.
	 */
	private String ipAddress = "0.0.0.0";
	private String alias = "";
	private String serverPort = Integer.toString(4242);
	private String ipAddressWork = "0.0.0.0";
	private String aliasWork = "";
	private String serverPortWork = Integer.toString(4242);
	private StorageManagementUtility storageManagementUtility;
	/**
	 * Set only by the node-taking constructor; applyParameterChanges uses it to choose between
	 * updating connectionNode and adding a new host.
	 */
	private boolean editing = false;
	private ConnectionListNode connectionNode;

	public PostponedConnectionAddBox(StorageManagementUtility storageManagementUtility, PostponedConnectionTableBox parent, HostConnectionManager hostConnectionManager,
									 ConnectionListNode connectionNode) {
		super(storageManagementUtility, "Add Connection Entry", true);
		this.storageManagementUtility = storageManagementUtility;
		this.parent = parent;
		this.hostConnectionManager = hostConnectionManager;
		this.connectionNode = connectionNode;
		
		// Edit mode: the current values and the baseline both start from the node, so OK stays
		// disabled until a field actually changes.
		alias = connectionNode.alias;
		ipAddress = connectionNode.ipAddress;
		serverPort = connectionNode.serverPort;
		aliasWork = alias;
		ipAddressWork = ipAddress;
		serverPortWork = serverPort;
		editing = true;
		
		buildConnectionAddBox();
	}
	
	public PostponedConnectionAddBox(StorageManagementUtility storageManagementUtility, PostponedConnectionTableBox parent, HostConnectionManager hostConnectionManager) {
		super(storageManagementUtility, "Add Connection Entry", true);
		this.storageManagementUtility = storageManagementUtility;
		this.parent = parent;
		this.hostConnectionManager = hostConnectionManager;
		buildConnectionAddBox();
	}
	
	class CancelButtonActionListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			closeBox();
		}
	}
	
	class OkButtonActionListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			// A rejected apply makes the attempted values the new baseline and disables OK, so the
			// user must change something before retrying.
			if (applyParameterChanges() == false) {
				ipAddressWork = ipAddress;
				aliasWork = alias;
				serverPortWork = serverPort;
				okButton.setEnabled(false);
			} else {
				closeBox();
			}
		}
	}
	
	/**
	 * Only focusGained does anything: it selects the field's text so that typing replaces it. The
	 * other handlers are empty.
	 */
	class InputFieldChangeListener implements ActionListener, KeyListener, FocusListener {
		public void actionPerformed(ActionEvent e) { }
		
		public void focusGained(FocusEvent e) {
			((JTextField)e.getSource()).selectAll();
		}

		public void focusLost(FocusEvent e) { }
		
		public void keyReleased(KeyEvent e) { }
		
		public void keyPressed(KeyEvent e) { }

		public void keyTyped(KeyEvent e) { }
	}
	
	/**
	 * All three document callbacks run the same check, so typing, deleting and attribute changes
	 * in any field are treated alike.
	 */
	class ParameterDocumentListener implements DocumentListener {
		public void changedUpdate(DocumentEvent e) {
			paramsDocumentChanged(e);
		}
		
		public void insertUpdate(DocumentEvent e) {
			paramsDocumentChanged(e);
		}
		
		private void paramsDocumentChanged(DocumentEvent e) {
			boolean boxValid = true;
			
			// The port is only checked for being empty and is not trimmed here, unlike the octets
			// below.
			if (serverPortTextField.getText().length() == 0) {
				boxValid = false;
			}
			
			if (boxValid) {
				for (int index = 0; index < ipAddressTextField.length; index++) {
					if (ipAddressTextField[index].getText().trim().length() == 0) {
						boxValid = false;
						break;
					}
				}
			}
			
			//check for all 0 ip addresses
			if (boxValid) {
				boxValid = false;
				for (int index = 0; index < ipAddressTextField.length; index++) {
					if (!(ipAddressTextField[index].getText().trim()).equals("0")) {
						boxValid = true;
						break;
					}
				}
			}

			if (boxValid) {
				try {
					// The current values are refreshed only after the fields pass validation, so
					// an invalid edit leaves them unchanged.
					ipAddress = buildCompleteIpAddress(ipAddressTextField);
					alias = aliasTextField.getText().trim();
					serverPort = serverPortTextField.getText().trim();
				} catch (Exception ex) {
					ErrorLog.put(ex, "ConnectionAddBox: paramsDocumentChanged() > field retrieval");
				}
									
				//If the contents are valid...
				//...check if any changes have been made to this entry
				//If no changes have been made leave the OK button disabled, otherwise enable it
				boxValid = !ipAddress.equals(ipAddressWork) || !alias.equals(aliasWork) ||
									!serverPort.equals(serverPortWork);
			}
			
			// setEnabled is called only when the state actually flips.
			if (okButton.isEnabled() != boxValid) {
				okButton.setEnabled(boxValid);
			}
		}

		public void removeUpdate(DocumentEvent e) {
			paramsDocumentChanged(e);
		}
	}
	
	private boolean applyParameterChanges() {
		// When editing, a backup of the node is taken and nuke is called on the node before the
		// duplicate checks. On any failure, the backup is copied back at the end.
		ConnectionListNode saveConnectionNode = new ConnectionListNode();
		boolean result = false;
		
		if (editing == true) {
			connectionNode.copyTo(saveConnectionNode);
			connectionNode.nuke();
		}
		
		HostConnectionDescriptor hostConnection = new HostConnectionDescriptor();
		hostConnection.alias = alias;
		// An edited entry keeps its earlier type and preferred flag; a new entry gets type
		// "Remote" and is not preferred.
		hostConnection.type = editing ? saveConnectionNode.type : "Remote";
		hostConnection.ipAddress = ipAddress;
		hostConnection.serverPort = serverPort;
		hostConnection.preferred = editing && saveConnectionNode.preferred;
		hostConnection.controller = 0;
		
		// The checks run in a fixed order (whole entry, then alias, then IP address), and only the
		// first match is reported.
		if (parent.connectionNodeEntryExists(hostConnection)) {
			JOptionPane.showMessageDialog(null, "Identical Node already exists. Please change the entry.",
										"Duplicate Node Alert", JOptionPane.ERROR_MESSAGE);	
		} else if (parent.aliasEntryExists(hostConnection.alias)) {
			JOptionPane.showMessageDialog(null, "Identical Alias already exists. Please change the entry.",
										"Duplicate Alias Alert", JOptionPane.ERROR_MESSAGE);
		} else if (parent.ipAddressEntryExists(hostConnection.ipAddress)) {
			JOptionPane.showMessageDialog(null, "Identical IP Address already exists. Please change the entry.",
										"Duplicate IP Address Alert", JOptionPane.ERROR_MESSAGE);
		} else {
			if (editing == true) {
				// Edit success writes the new values into the descriptor the saved node
				// references, then has the parent copy them into the live node.
				hostConnection.copyTo((HostConnectionDescriptor)saveConnectionNode.reference);
				parent.copyHostToConnectionList(hostConnection, connectionNode);
			} else {
				parent.addHostToConnectionList(hostConnection);
			}
			
			result = true;
		}
		
		if ((result == false) && (editing == true)) {
			saveConnectionNode.copyTo(connectionNode);
		}
		
		return result;
	}
	
	private JPanel buildButtonPanel() {
		JPanel buttonPanel = new JPanel();
		
		buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
		
		okButton = new JButton	("OK");
		cancelButton = new JButton	("Cancel");
		
		okButton.setMnemonic(KeyEvent.VK_O);
		cancelButton.setMnemonic(KeyEvent.VK_C);
		
		// Both buttons get 6-pixel side margins and then share Cancel's preferred size, so OK and
		// Cancel are the same width.
		Insets insets = cancelButton.getMargin();
		
		insets.left = 6;
		insets.right = 6;
		
		okButton.setMargin(insets);
		cancelButton.setMargin(insets);
		
		Dimension dimension = cancelButton.getPreferredSize();
		okButton.setPreferredSize(dimension);
		cancelButton.setPreferredSize(dimension);
		
		okButton.addActionListener(new OkButtonActionListener());
		cancelButton.addActionListener(new CancelButtonActionListener());
		
		buttonPanel.add(Box.createHorizontalGlue());
		buttonPanel.add(okButton);
		
		// The spacer between the buttons, and the larger border further down, are used unless the
		// system look and feel is Motif.
		if (UIManager.getSystemLookAndFeelClassName().equals("com.sun.java.swing.plaf.motif.MotifLookAndFeel") == false) {
			buttonPanel.add(Box.createRigidArea(new Dimension(12, 0)));
		}
		
		buttonPanel.add(cancelButton);
		
		okButton.setEnabled(false);
		// OK starts disabled and is the root pane's default button, so Enter can trigger it once
		// the document listener enables it.
		getRootPane().setDefaultButton(okButton);
		
		if (UIManager.getSystemLookAndFeelClassName().equals("com.sun.java.swing.plaf.motif.MotifLookAndFeel") == false) {
			buttonPanel.setBorder(BorderFactory.createEmptyBorder(7, 12, 12, 14));
		} else {
			buttonPanel.setBorder(BorderFactory.createEmptyBorder(1, 6, 6, 7));
		}
		
		return buttonPanel;
	}
	
	private String buildCompleteIpAddress(JTextField[] addressTextField) {
		String ipAddress = "";
		String componentSep = ".";
		
		for (int component = 0; component < 4; component++) {
			try {
				ipAddress = ipAddress + addressTextField[component].getText() + componentSep;
			} catch (Exception e) {
				ErrorLog.put(e, "ConnectionAddBox: buildCompleteIpAddress(): component = " + component);
			}
			
			if (component == 2) {
				componentSep = "";
			}
		}
		
		return ipAddress;
	}
	
	private void buildConnectionAddBox() {
		// initializeComponents must run first, because the panel builders and listeners below use
		// the text fields it creates.
		initializeComponents();
		getContentPane().add(buildConnectionPane(), BorderLayout.NORTH);
		getContentPane().add(buildButtonPanel(), BorderLayout.SOUTH);
		
		// A single instance of each listener is shared by all six fields.
		InputFieldChangeListener inputFieldChangeListener   = new InputFieldChangeListener();
		ParameterDocumentListener parameterDocumentListener = new ParameterDocumentListener();
		
		for (int index = 0; index < ipAddressTextField.length; index++) {
			ipAddressTextField[index].getDocument().addDocumentListener(parameterDocumentListener);
			ipAddressTextField[index].addKeyListener(inputFieldChangeListener);
			ipAddressTextField[index].addFocusListener(inputFieldChangeListener);
		}
		
		aliasTextField.getDocument().addDocumentListener(parameterDocumentListener);
		aliasTextField.addKeyListener(inputFieldChangeListener);
		aliasTextField.addFocusListener(inputFieldChangeListener);

		serverPortTextField.getDocument().addDocumentListener(parameterDocumentListener);
		serverPortTextField.addKeyListener(inputFieldChangeListener);
		serverPortTextField.addFocusListener(inputFieldChangeListener);

		// Listeners are attached before this call, so any text it sets runs the validity check.
		updateBoxContents();

		pack();
		
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		// Centres the dialog on screen: for a 1920×1080 screen and a 400×200 dialog, the location
		// is (760, 440).
		setLocation((screen.width - getBounds().width) / 2, (screen.height - getBounds().height) / 2);
		
		addWindowListener (new WindowAdapter () {
			public void windowClosing (WindowEvent e) {
				closeBox();
			}
		});
		
		setResizable(false);
		setVisible(true);
	}
	
	private JPanel buildConnectionPane() {
		JPanel connectionPanel = new JPanel();
		
		
		addressPanel = new JPanel();
		addressPanel.setBorder(BorderFactory.createEmptyBorder(0, 8, 0, 8));
		addressPanel.setLayout(new BoxLayout(addressPanel, BoxLayout.Y_AXIS));

		addressPanel.add(buildTopParamsPanel(aliasTextField, serverPortTextField));
		addressPanel.add(buildEthernetParamsPanel(ipAddressTextField));
		connectionPanel.add(addressPanel);
		
		JPanel panel = new JPanel();
		panel.add(connectionPanel);
		
		panel.setBorder(BorderFactory.createEmptyBorder(0, 8, 8, 8));
		
		return panel;
	}
	
	private JPanel buildEthernetParamsPanel(JTextField[] ipAddressTextField) {
		JPanel panel = new JPanel();
		GridBagLayout layout = new GridBagLayout();
		GridBagConstraints constraints = new GridBagConstraints();
		
		constraints.anchor = GridBagConstraints.WEST;
		panel.setLayout(layout);
		
		TitledBorder titled = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "IP Address");
		titled.setTitlePosition(TitledBorder.DEFAULT_POSITION);
		panel.setBorder(new CompoundBorder(titled, BorderFactory.createEmptyBorder(0, 0, 0, 0)));
		
		for (int index = 0; index < ipAddressTextField.length; index++) {
			// The fifth argument is 1 + index * 2, giving 1, 3, 5 and 7 for the four octet fields.
			Utility.addComponent(ipAddressTextField[index], panel, layout, constraints, 1 + index * 2, 0, 0, 8, 8, 12, 0);
		}
		
		return panel;
	}
	
	private JPanel buildTopParamsPanel(LengthTextField aliasTextField, IntegerTextField serverPortTextField) {
		JPanel aliasPanel = new JPanel();
		GridBagLayout aliasLayout = new GridBagLayout();
		GridBagConstraints aliasConstraints = new GridBagConstraints();
		
		aliasConstraints.anchor = GridBagConstraints.WEST;
		aliasPanel.setLayout(aliasLayout);
		
		Utility.addComponent(aliasTextField, aliasPanel, aliasLayout, aliasConstraints, 1, 0, 0, 8, 8, 12, 0);
		TitledBorder titled = BorderFactory.createTitledBorder	(BorderFactory.createEtchedBorder(), "Alias");
		titled.setTitlePosition(TitledBorder.DEFAULT_POSITION);
		aliasPanel.setBorder(new CompoundBorder(titled, BorderFactory.createEmptyBorder(0, 0, 0, 0)));

		JPanel portPanel = new JPanel();
		GridBagLayout portLayout = new GridBagLayout();
		GridBagConstraints portConstraints = new GridBagConstraints();
		
		portConstraints.anchor = GridBagConstraints.EAST;
		portPanel.setLayout(portLayout);
		
		Utility.addComponent(serverPortTextField, portPanel, portLayout, portConstraints, 1, 0, 0, 8, 8, 12, 0);
		titled = BorderFactory.createTitledBorder	(BorderFactory.createEtchedBorder(), "Port");
		portPanel.setBorder(new CompoundBorder(titled, BorderFactory.createEmptyBorder(0, 0, 0, 0)));

		JPanel panel = new JPanel();
		panel.add(aliasPanel, BorderLayout.WEST);
		panel.add(portPanel, BorderLayout.EAST);
		panel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		
		return panel;
	}
		
	final void closeBox() {
		dispose();
	}
	
	public String getIpAddressComponent(String ipAdress, int index) {
		int startIndex = 0;
		int endIndex;
		int count = 0;
		
		for (count = 0; count < 4; count++) {
			endIndex = ipAdress.indexOf(".", startIndex);
			if (endIndex == -1) {
				endIndex = ipAdress.length();
			}
			
			if (count == index) {
				return ipAdress.substring(startIndex, endIndex);
			} else {
				startIndex = endIndex + 1;
			}
		}
		
		// Reached only when index is outside 0 to 3.
		return null;
	}
	
	private void initializeComponents() {
		// Text is set after the fields are created, so edit mode shows the node's alias, octets
		// and port from the start.
		aliasTextField = new LengthTextField("", 13, 16);
		aliasTextField.setText(alias);
		
		ipAddressTextField = new IntegerTextField[4];
		
		for (int index = 0; index < ipAddressTextField.length; index++) {
			ipAddressTextField[index] = new IntegerTextField(3, 0, 255);
			ipAddressTextField[index].setText(getIpAddressComponent(ipAddress, index));
		}
		
		// The port field gets the current serverPort text, "4242" in add mode.
		serverPortTextField = new IntegerTextField(4, 0, 32000);
		serverPortTextField.setText(serverPort);
	}
	
	private synchronized void updateBoxContents() {
		addressPanel.validate();
		addressPanel.repaint();
		
		if (ipAddress.equals("0.0.0.0") == false) {
			for (int index = 0; index < ipAddressTextField.length; index++) {
				if (ipAddressTextField[index].getText().equals("0") == false) {
					// Any field with a value other than "0" stops the refill, so typed or loaded
					// octets are kept.
					return;
				}
			}

			for (int index = 0; index < ipAddressTextField.length; index++) {
				ipAddressTextField[index].setText(getIpAddressComponent(ipAddress, index));
			}
		}
	}
}
