import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A class to handle the advanced options dialog box.
 * The options take effect immediately when a checkbox is toggled; Cancel restores
 * the values that were in effect when the dialog was opened.
 */
public class AdvancedOptionsBox extends KDialog implements GlobalConstants
{
	//  Functions:
	//						AdvancedOptionsBox::
	//						closeDialog
	//						buildButtonPanel::
	//						buildOptionsPanel
	// 
	// 		:: signifies private functions
	//
	private JCheckBox legacySupportCheckBox;	//LEGACY_SUPPORT_OPTION
	private JCheckBox deleteMemberCheckBox;		//DELETE_MEMBER_SUPPORT
	private JCheckBox resourceInfoCheckBox;		//RESOURCE_INFO_SUPPORT
	
	//These are initial values saved for possible restoration of the original settings.
	private boolean   initialLegacySupport;
	private boolean   initialDeleteMember;
	private boolean   initialResourceInfo;
    private JPanel borderPanel;
    private JButton okButton;
	
    /**
     * AdvancedOptionsBox Constructor.
     * @param dbMgr - previously instantiated DatabaseManager object
     * @param title - dialog box title.
     */
	public AdvancedOptionsBox(DatabaseManager dbMgr, String title)
	{
        beginDialogInit(dbMgr,title,true);

        // The starting values are kept so that Cancel can restore them, because the checkboxes
        // change the shared options at once.
        initialLegacySupport = storageManagementUtility.legacySupportOption;
        initialDeleteMember = storageManagementUtility.deleteMemberOption;
        initialResourceInfo = storageManagementUtility.resourceInfoOption;

        getContentPane().add(buildOptionsPanel(),BorderLayout.NORTH);
        getContentPane().add(buildButtonPanel(), BorderLayout.SOUTH);
        // The dialog is modal, so this call may not return until the dialog closes, depending on
        // KDialog.
        completeDialogInit(true);
	}

    /**
     * Build panel containing OK and Cancel buttons
     * No Help nor Apply button.
     * @return a JPanel containing the OK and Cancel buttons.
     */
    private JPanel buildButtonPanel()
    {
        ButtonPanel panel = new ButtonPanel();
        okButton = new JButton("OK");
        JButton cancelButton = new JButton ("Cancel");

        okButton.setMnemonic (KeyEvent.VK_O);
        cancelButton.setMnemonic (KeyEvent.VK_C);
        
        okButton.addActionListener(new ActionListener() 
        {
            public void actionPerformed(ActionEvent e) 
            {
                // OK keeps whatever the checkboxes already wrote; nothing more is saved here.
                closeDialog();
            }
        });
        
        cancelButton.addActionListener(new ActionListener()
        {
        	public void actionPerformed(ActionEvent e)
        	{
                //reset storageManagementUtility.storage flag values to original values
        		storageManagementUtility.legacySupportOption = initialLegacySupport;
                storageManagementUtility.deleteMemberOption = initialDeleteMember;
                storageManagementUtility.resourceInfoOption = initialResourceInfo;
                closeDialog();
        	}
        });
        panel.add(okButton);
        panel.add(cancelButton);
        // Set the border of the panel to an invisible one that provides proper spacing between the 
        // edge of the container panel and the button
        panel.setBorder(BorderFactory.createEmptyBorder(4, 8, 4, 8));

        return (panel);
    }
    
    /**
     * Build panel containing all advanced options
     *@return JPanel containing all advanced options checkboxes, labels, etc.
     */
    protected  JPanel buildOptionsPanel()
	{
		JPanel panel = new JPanel();  
        GridBagLayout grid = new GridBagLayout();
        panel.setLayout(grid);

        GridBagConstraints gbc = new GridBagConstraints ();
        JLabel label;

        gbc.anchor = GridBagConstraints.WEST;

        // The checkboxes start from the saved values, which match the current options when the
        // dialog opens.
        legacySupportCheckBox = new JCheckBox("", initialLegacySupport);
        deleteMemberCheckBox = new JCheckBox("", initialDeleteMember);
        resourceInfoCheckBox = new JCheckBox("", initialResourceInfo);

        // The checkboxes have no text; the label in the next column describes each one, and only
        // the label column is given horizontal weight.
        Utility.addComponent (legacySupportCheckBox,panel,grid,gbc, 0,0,0,0,8,8,0.0);
        label = new JLabel ("Legacy (Bootable) Support");
        Utility.addComponent (label, panel, grid, gbc, 1, 0, 0, 9, 8, 8, 1.0);

        Utility.addComponent (deleteMemberCheckBox,panel,grid,gbc, 0,1,0,0,8,8,0.0);
        label = new JLabel ("Delete Member Support");
        Utility.addComponent (label, panel, grid, gbc, 1, 1, 0, 9, 8, 8, 1.0);

        Utility.addComponent (resourceInfoCheckBox,panel,grid,gbc, 0,2,0,0,8,8,0.0);
        label = new JLabel ("Resources Info Support");
        Utility.addComponent (label, panel, grid, gbc, 1, 2, 0, 9, 8, 8, 1.0);

        //Set every checkbox to preferred size of the first one to have uniform height
        Dimension d = legacySupportCheckBox.getPreferredSize();
        // Giving every checkbox the same preferred size keeps the rows the same height.
        legacySupportCheckBox.setPreferredSize(d);
        deleteMemberCheckBox.setPreferredSize(d);
        resourceInfoCheckBox.setPreferredSize(d);

        panel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),"Advanced Options"));
        borderPanel = new JPanel();
        borderPanel.setBorder(BorderFactory.createEmptyBorder(0, 8, 0, 8));
        // Wrap the options panel in the border panel so the checkboxes will be spaced away from the sides
        borderPanel.add(panel);
        
        legacySupportCheckBox.addActionListener(new ActionListener()
        {
        	public void actionPerformed(ActionEvent e)
        	{
        		// Each listener writes the option at once, so other code sees the new value before
        		// OK or Cancel is pressed.
        		storageManagementUtility.legacySupportOption = legacySupportCheckBox.isSelected();
        	}
        });

        deleteMemberCheckBox.addActionListener(new ActionListener()
        {
        	public void actionPerformed(ActionEvent e)
        	{
        		storageManagementUtility.deleteMemberOption = deleteMemberCheckBox.isSelected();
        	}
        });

        resourceInfoCheckBox.addActionListener(new ActionListener()
        {
        	public void actionPerformed(ActionEvent e)
        	{
        		storageManagementUtility.resourceInfoOption = resourceInfoCheckBox.isSelected();
        	}
        });

		return(borderPanel);
	}

    /**
     * Close the dialog.
     */
	protected void closeDialog()
	{
		System.out.println("closeDialog");
		dispose();
	}
}
