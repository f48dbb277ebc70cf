/*
 * Builds, centers and shows a modal about dialog: the constructor places an icon panel on the
 * left, a text panel in the center and an OK button panel at the bottom, then packs and centers
 * the window. Pressing OK and closing the window both dispose it. The two left-hand panels each
 * end with an empty label that takes the spare vertical space.
 */
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

// Simple about dialog that displays information about the application.
public class AboutBox extends JDialog implements GlobalConstants
{
    //  Functions:
    //				AboutBox
    //				buildAboutPanel
    //              buildButtonPanel
    //				buildIconPanel

	//--------------------------------------------------------------------------
	// AboutBox
	//
	// The constructor for this class. Create the text portion of the dialog in the 
	// center, and the logo on the left.  Finally, center the dialog on the screen.

	public AboutBox (DatabaseManager databaseManager)
	{
        // The owner is the database manager's storageManagementUtility, and true makes the dialog
        // modal, so the setVisible call at the end blocks until the dialog is disposed.
        super(databaseManager.storageManagementUtility, "About SATARAID5", true);
    	getContentPane().add(buildIconPanel(), BorderLayout.WEST);
    	getContentPane().add(buildAboutPanel(databaseManager), BorderLayout.CENTER);
    	getContentPane().add(buildButtonPanel(), BorderLayout.SOUTH);
    	// pack must run before centering because getBounds only reports the real size after
    	// layout.
    	pack();

        Dimension screen;
        screen = Toolkit.getDefaultToolkit().getScreenSize();
    	// For example, a 1024-pixel-wide screen and a 300-pixel-wide dialog give x = (1024 - 300)
    	// / 2 = 362.
    	setLocation((screen.width - getBounds().width)/2, (screen.height - getBounds().height)/2);

    	addWindowListener(new WindowAdapter() 
    	{
    		public void windowClosing(WindowEvent e) 
    		{
    			dispose();
    		}
    	});

    	// All setup has to come before setVisible, since the modal call does not return until the
    	// dialog closes.
    	setResizable(false);
    	setVisible(true);
	}

	//--------------------------------------------------------------------------
	// buildAboutPanel
	//
	// Create the text portion of the about box.

    private JPanel buildAboutPanel (DatabaseManager databaseManager)
	{
    	JPanel panel = new JPanel();
        GridBagLayout grid = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        JLabel label;

        // A WEST anchor left-aligns every label in its cell.
        gbc.anchor = GridBagConstraints.WEST;
        panel.setLayout(grid);
        
        label = new JLabel("SATARAID5, Version 1.0.1.0");
        // The rows differ only in the argument after the first zero (0 to 3), which stacks the
        // four lines in order.
        Utility.addComponent(label, panel, grid, gbc, 0, 0, 0, 4, 12, 0, 0.0);

        label = new JLabel("Copyright 2004 Example Corp");
        Utility.addComponent(label, panel, grid, gbc, 0, 1, 0, 4, 12, 0, 0.0);

        // The system properties are read once, when the dialog is built.
        label = new JLabel("Running under " + System.getProperty("os.name") + ", Version " + System.getProperty("os.version"));
        Utility.addComponent(label, panel, grid, gbc, 0, 2, 0, 4, 12, 0, 0.0);

        label = new JLabel("Using Java, Version " + System.getProperty("java.version") + " from " + System.getProperty("java.vendor"));
        Utility.addComponent(label, panel, grid, gbc, 0, 3, 0, 4, 12, 0, 0.0);

        // A weighty of 1 on an empty final label absorbs the extra height, so the text rows stay
        // packed at the top.
        gbc.weighty = 1;
        label = new JLabel("");
        Utility.addComponent(label, panel, grid, gbc, 0, 4, 0, 0, 0, 0, 1.0);

        // The empty border gives 12 pixels at the top, 4 at the left, none at the bottom and 16 at
        // the right.
        panel.setBorder (BorderFactory.createEmptyBorder (12, 4, 0, 16));

        return(panel);
	}

	//--------------------------------------------------------------------------
	// buildButtonPanel
	//
	// Create the OK button.

    private JPanel buildButtonPanel ()
	{
    	JButton okButton;
        okButton = new JButton("OK");
        // The mnemonic lets Alt+O activate the button.
        okButton.setMnemonic(KeyEvent.VK_O);

        okButton.addActionListener(new ActionListener() 
        {
        	public void actionPerformed(ActionEvent e) 
        	{
        		dispose();
        	}
        });

        JPanel panel = new JPanel();
        panel.add(okButton);
        panel.setBorder (BorderFactory.createEmptyBorder (4, 8, 8, 8));

        return(panel);
	}

	//--------------------------------------------------------------------------
	// buildIconPanel
	//
	// Load and create the image
	
    private JPanel buildIconPanel ()
	{
        JPanel panel = new JPanel();
        GridBagLayout grid = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        JLabel label;
    	ImageIconLoader imageLoader;
    	ImageIcon icon;

        gbc.anchor = GridBagConstraints.WEST;     
        panel.setLayout(grid); 

        imageLoader = new ImageIconLoader();
        // The logo is loaded by file name through ImageIconLoader.
        icon = imageLoader.loadImageIcon("silogo.gif");
        label = new JLabel(icon);
        Utility.addComponent(label, panel, grid, gbc, 0, 0, 0, 4, 12, 0, 0.0);

        // This filler plays the same role as the one in the text panel and keeps the logo at the
        // top.
        gbc.weighty = 1;
        label = new JLabel("");
        Utility.addComponent(label, panel, grid, gbc, 0, 1, 0, 4, 12, 0, 1.0);

        panel.setBorder (BorderFactory.createEmptyBorder (12, 4, 0, 0));

        return(panel);
	}
}
