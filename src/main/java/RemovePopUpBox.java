/*
 * Shows a pop-up with one message while devices are removed, and puts the application into its
 * wait state as soon as it is built. The constructor sets both the wait cursor and the utility's
 * wait flag, and closeRemovePopUpBox routes to closeDialog, which undoes both and disposes the
 * window.
 */
import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class RemovePopUpBox extends KDialog
	implements GlobalConstants {

	public RemovePopUpBox(
		DatabaseManager databaseManager,
		String title
	) {

		beginDialogInit(databaseManager, title, false);

		getContentPane().add(buildPopUpMainPanel(), BorderLayout.CENTER);

		completeDialogInit(true);

		// The wait state starts only after the dialog is laid out and shown, so a caller must
		// close the pop-up to end it.
		setCursor(new Cursor(Cursor.WAIT_CURSOR));
		storageManagementUtility.setWait();
	}

	protected JPanel buildPopUpLabelPanel() {
		JPanel paramsPanel = new JPanel();

		GridBagLayout layout = new GridBagLayout();
		paramsPanel.setLayout(layout);

		GridBagConstraints constraints = new GridBagConstraints();
		constraints.anchor = GridBagConstraints.WEST;

		Utility.addComponent(
			new JLabel(
			"SATARAID5 is removing device(s) from the OS support. Please " +
			"wait."),
			paramsPanel, layout, constraints, 0, 0, 0, 0, 8, 8, 0);

		// get the preferred Dimension of paramsPanel so we may double the
		// height
		Dimension dim = paramsPanel.getPreferredSize();
		// Doubling the preferred height leaves blank space around the label; a preferred height of
		// 20 becomes 40.
		dim.height *= 2;
		paramsPanel.setPreferredSize(dim);
		paramsPanel.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));

		JPanel compoundPanel = new JPanel();
		// The wrapping JPanel keeps its default FlowLayout, so paramsPanel stays at its preferred
		// size instead of stretching.
		compoundPanel.add(paramsPanel);

		return compoundPanel;
	}

	protected JPanel buildPopUpMainPanel() {
		JPanel mainPanel = new JPanel();

		mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));

		mainPanel.add(buildPopUpLabelPanel());

        // The titled border has an empty title, so only the etched outline shows inside the empty
        // margin.
        mainPanel.setBorder(
			BorderFactory.createCompoundBorder(
			BorderFactory.createEmptyBorder(12, 8, 12, 8),
			BorderFactory.createTitledBorder(
			BorderFactory.createEtchedBorder(), "")));

		return mainPanel;
	}

	protected void closeDialog() {

		System.out.println("RemovePopUpBox: closeDialog() entered");

		storageManagementUtility.clearWait();
		setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		dispose();
	}

    /*
     * closes the pop-up and clears the Wait cursor that was set
     * when the pop-up was opened
     */
    public void closeRemovePopUpBox(){
		closeDialog();
	}
}
