import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Creates a simple Dialog box which user has the option of selecting (through the use of checkboxes) the Legacy spare(s) to be converted.
 */
public class ConvertLegacySpareBox extends KDialog
{
    private SpareTable spareTable;
    private ArrayList spareList;


    /**
     * Constructor.
     *
     * @param 	databaseManager			Used to access the Spare Database information
     * @param 	title			 		Title of the dialog box
	 */
    public ConvertLegacySpareBox(DatabaseManager databaseManager, String title)
    {
	boolean autoCenter = true;
	
	beginDialogInit(databaseManager,title,autoCenter);
	
	getContentPane().add(buildSpareTablePanel(), BorderLayout.CENTER);
	getContentPane().add(buildButtonPanel(), BorderLayout.SOUTH);
	
	completeDialogInit(autoCenter);	  
    }


	/**
	 * Constructs the main dialog's button panel.
	 *
	 * @return buttonPanel		Button panel
	 */
    private JPanel buildButtonPanel()
    {
	ButtonPanel buttonPanel = new ButtonPanel();
	JButton convertButton = new JButton("Convert");
	JButton cancelButton = new JButton("Cancel");
	
	// Convert uses O as its mnemonic because C is taken by Cancel.
	convertButton.setMnemonic(KeyEvent.VK_O);
	cancelButton.setMnemonic(KeyEvent.VK_C);
	
	convertButton.addActionListener(new ActionListener()
	{
	    public void actionPerformed(ActionEvent e)
	    {
		int answer = JOptionPane.showConfirmDialog(ConvertLegacySpareBox.this, "Are you sure you want " +
			"to convert the specified Legacy Spare(s)?", "Convert Legacy Spare Verification", JOptionPane.YES_NO_OPTION);
		
		if(answer == JOptionPane.YES_OPTION) 					// User really wants to convert a spare
		    sendRequest();
		
		// The dialog closes whether or not the user confirmed, and without waiting for the
		// replies.
		closeDialog();
	    }
	});
	
	// Closes the dialog without converting
	cancelButton.addActionListener(new ActionListener()
	{
	    public void actionPerformed(ActionEvent e)
	    {
		closeDialog();
	    }
	});

	buttonPanel.add(convertButton);
	buttonPanel.add(cancelButton);

	buttonPanel.setBorder(BorderFactory.createEmptyBorder(4,8,4,8));

	return buttonPanel;
    }

	/**
	 * Used to construct the internal SpareTable widget.
	 *
	 * @return mainPanel - Table panel
	 */
    protected JPanel buildSpareTablePanel()
    {
	JPanel mainPanel = new JPanel();
	
	mainPanel.setLayout(new BoxLayout(mainPanel,BoxLayout.Y_AXIS));
	
	spareTable = new SpareTable(databaseManager,preferences,12,"Old");
	
	mainPanel.add(new JLabel("Select Spare(s):"));
	mainPanel.add(Box.createRigidArea(new Dimension(0,3)));
	mainPanel.add(spareTable.getScrollPane());
	
	mainPanel.setBorder(BorderFactory.createEmptyBorder(10,14,0,14));
	
	return mainPanel;
    }
	
    protected void closeDialog()
    {
	spareTable.dispose();
	dispose();
    }


    /**
     * Because autoCenter is always true here, saved size and position are never used and the
     * dialog opens centered.
     */
    protected void completeDialogInit(boolean autoCenter)
    {
	pack();

	Rectangle bounds = Utility.getCenteredBounds(this);
	
	if(autoCenter == false && systemPreferences.getBoolean("RememberLocations",true) == true)
	{
	    bounds.width = preferences.getInt("Frame Width",bounds.width);
	    bounds.height = preferences.getInt("Frame Height",bounds.height);
	    bounds.x = preferences.getInt("Frame X",bounds.x);
	    bounds.y = preferences.getInt("Frame Y",bounds.y);        
	}
	
	// Closing from the title bar goes through closeDialog as well, so the spare table is released
	// on every exit path.
	addWindowListener(
	new WindowAdapter()
	{
	    public void windowClosing(WindowEvent e)
	    {
		closeDialog();
	    }
	});
	setBounds(bounds);
	setResizable(false);
	setVisible(true);
    }


	/**
	 * Sends a convert request to the controller for each spare selected in the spare table.
	 */
    private void sendRequest()
    {
	ArrayList l_SpareList = spareTable.getSelectedSpares();
	
		// Need to process each of the selected spares one at a time
		for(int x=0; x < l_SpareList.size(); x++)
		{
			SpareDescriptor spareDescriptor = (SpareDescriptor)l_SpareList.get(x);
				
			String request =
				"<si:Request>" +
				"<si:Type>ConvertLegacySpare" +
				"</si:Type>" +
				"<si:SpareParams>" +
				"<si:Device>" + spareDescriptor.device + "</si:Device>" +
				"<si:StartingPlbn>" + spareDescriptor.startingPlbn + "</si:StartingPlbn>" +
				"</si:SpareParams>" +
				"</si:Request>";
	 	   		
	
			AbstractMessageHandler responseMessageHandler;
			
			responseMessageHandler = new AbstractMessageHandler()
			{
	    	    public void handleMessage(Message message)
				{
					// Refreshes before checking for a Fault, so the spare tables are reloaded
					// whatever the outcome.
					databaseManager.refresh();
	   				storageManagementUtility.clearWait();
	
					XmlData xmlData = new XmlData(message.response);
	
					if(xmlData.getNextElement())
					{
		                if(xmlData.element.equals("Fault"))	// If unsuccessful
			            {
				            FaultDescriptor faultDescriptor = new FaultDescriptor(xmlData.elementValue);
	
		            		new ErrorMessageBox(ConvertLegacySpareBox.this,"The Requested Operation Failed: " + faultDescriptor.reason, "Convert Spare Metadata Error");
			            }
			      	}
		   		} 
			};
			
			// setWait and clearWait are paired per request, so with several spares the first reply
			// clears the wait.
			storageManagementUtility.setWait();
			commManager.sendMessage("Execute",request,responseMessageHandler);
		}
	}

 }
