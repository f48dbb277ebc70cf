import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class ScanPopUpBox extends KDialog implements GlobalConstants
{
	// Data attributes
	private ScanPollingThread scanPollingThread;

	//*****************************************************************************
	//***                          CONSTRUCTOR                                  ***
	//*****************************************************************************
	public ScanPopUpBox(DatabaseManager databaseManager, String title)
	{
		// Begin the initialization of the dialog box
		beginDialogInit(databaseManager, title, false);

		// Set up the dialog box
		getContentPane().add(buildPopUpMainPanel(), BorderLayout.CENTER);

		// Complete the initialization of the dialog box and display it
		completeDialogInit(true);

		// Started after the dialog is shown; the thread closes the dialog itself when the scan
		// call returns.
		scanPollingThread = new ScanPollingThread(this);
		scanPollingThread.start();
	}

	//*****************************************************************************
	//***                     METHOD: buildPopUpLabelPanel()                    ***
	//*****************************************************************************
	// Return the label panel for the pop up box

	protected JPanel buildPopUpLabelPanel()
	{
		JPanel paramsPanel, compoundPanel;
		GridBagLayout layout;
		GridBagConstraints constraints;
		Dimension dim;

		// Set up the parameters panel with grid bag layout
		paramsPanel = new JPanel();
		layout = new GridBagLayout();
		paramsPanel.setLayout(layout);
		constraints = new GridBagConstraints();
		constraints.anchor = GridBagConstraints.WEST;

		// Add the labels
		Utility.addComponent(new JLabel("SATARAID5 is registering " +
			"new device(s) with the OS. Please wait."), paramsPanel, layout, constraints,
			0, 0, 0, 0, 8, 8, 0.0);

		// Double the preferred height of the panel
		dim = paramsPanel.getPreferredSize();
		// Example: a preferred height of 20 becomes 40, giving the one-line message vertical room.
		dim.height = dim.height * 2;
		paramsPanel.setPreferredSize(dim);

		// Get the panel and set a border around it, embedding it in a compound panel
		// and returning the compound panel
		paramsPanel.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		compoundPanel = new JPanel();
		compoundPanel.add(paramsPanel);

		return compoundPanel;
	}

	//*****************************************************************************
	//***                     METHOD: buildPopUpMainPanel()                     ***
	//*****************************************************************************
	// Return the main panel for the dialog box

	protected JPanel buildPopUpMainPanel()
	{
		JPanel mainPanel;

		// Set up the main panel for the dialog box
		mainPanel = new JPanel();
		mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));

		// Add the label panel
		mainPanel.add(buildPopUpLabelPanel());

		// Create a border for the main panel
		mainPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(12, 8, 12, 8),
			BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "")));

		return mainPanel;
	}

	//*****************************************************************************
	//***                         METHOD: closeDialog()                         ***
	//*****************************************************************************
	// Called by ScanPollingThread when the box can be closed

	protected void closeDialog()
	{
		System.out.println("ScanPopUpBox: closeDialog() entered");
		// Undoes the wait state and cursor set at the start of the scan.
		storageManagementUtility.clearWait();
		setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		dispose();
	}

	//*****************************************************************************
	//***                            THREAD:  SCAN POLLING                      ***
	//*****************************************************************************
	// Thread that runs the drive scan and closes the dialog when it returns

	private static class ScanPollingThread extends Thread
	{
		private final ScanPopUpBox scanPopUpBox;

		private ScanPollingThread(ScanPopUpBox scanPopUpBox)
		{
			this.scanPopUpBox = scanPopUpBox;
		}

		/**
		 * Runs off the event thread so the dialog stays painted while scanDriveDirect blocks.
		 */
		public void run()
		{
			// Show the wait cursor and run the drive scan
			scanPopUpBox.setCursor(new Cursor(Cursor.WAIT_CURSOR));
			scanPopUpBox.storageManagementUtility.setWait();
			scanPopUpBox.storageManagementUtility.commManager.commLink.scanDriveDirect();
			
			// Once the scan returns, close dialog
			scanPopUpBox.closeDialog();
		}
	}

}
