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
	The <code>DeleteSpareBox</code> class is a dialog that allows the user to
	delete selected spares.
*/
public class DeleteSpareBox extends KDialog{
	String metadataFormat;
	private ArrayList spareList;
	private SpareTable spareTable;

	public DeleteSpareBox(DatabaseManager databaseManager, String title, String metadataFormat) {

		this.metadataFormat = metadataFormat;

		beginDialogInit(databaseManager, title, true);

		getContentPane().add(buildSpareTablePanel(), BorderLayout.CENTER);
		getContentPane().add(buildButtonPanel(), BorderLayout.SOUTH);

		//-----------------------------------------------------------------
		//	Set the Frame's size, location, and visible status
		//-----------------------------------------------------------------
		completeDialogInit(true);

	}



    /**
	 	This method builds the panel of defined buttons.
    */
    private JPanel buildButtonPanel(){
		//-----------------------------------------------------------------
		//	Create and configure main button panel
		//-----------------------------------------------------------------
		ButtonPanel buttonPanel = new ButtonPanel();

		//-----------------------------------------------------------------
		//	Create the main panel buttons
		//-----------------------------------------------------------------
		JButton deleteButton = new JButton("Delete");
		JButton cancelButton = new JButton("Cancel");

		//-----------------------------------------------------------------
		//	Set button mnemonics
		//-----------------------------------------------------------------
		deleteButton.setMnemonic(KeyEvent.VK_D); // Set the action mnemonic
		cancelButton.setMnemonic(KeyEvent.VK_C); // Set the action mnemonic

		//-----------------------------------------------------------------
		//	Register button listeners
		//-----------------------------------------------------------------
		deleteButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){

				// The word "Legacy " is added to the prompt and title only for the "Old" format.
				// For example, the title becomes "Delete Legacy Spare Verification".
				String metadata = "";

				if(metadataFormat.equals("Old")){
					metadata = "Legacy ";
				}

				int answer = JOptionPane.showConfirmDialog(DeleteSpareBox.this,
					"Are you sure you want to delete specified "+metadata+"Spares(s)?",
					"Delete "+metadata+"Spare Verification",
					JOptionPane.YES_NO_OPTION);
				if (answer == JOptionPane.YES_OPTION){
					sendRequest();
				}
				// The dialog closes whether the user answers Yes or No, so No cancels the whole
				// operation rather than returning to the table.
				closeDialog();
			}
        });

		cancelButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				closeDialog();
			}
        });

		//-----------------------------------------------------------------
		//	Add the buttons to the container
		//-----------------------------------------------------------------
		buttonPanel.add(deleteButton);
		buttonPanel.add(cancelButton);

		//-----------------------------------------------------------------
		//	Set the panel border
		//-----------------------------------------------------------------
		buttonPanel.setBorder(BorderFactory.createEmptyBorder(4, 8, 4, 8));

		return(buttonPanel);
	}


	/**
		This method creates the panel containing the table of spares from
		which the user selects the spare to delete.
   	*/
	protected JPanel buildSpareTablePanel() {

		//-----------------------------------------------------------------
		//	Create the panel
		//-----------------------------------------------------------------
		JPanel tablePanel = new JPanel();
		tablePanel.setLayout(new BoxLayout(tablePanel, BoxLayout.Y_AXIS));

		//-----------------------------------------------------------------
		//	Initialize and configure the Spare Table
		//-----------------------------------------------------------------
		spareTable = new SpareTable(databaseManager, preferences, 12, metadataFormat);

		//-----------------------------------------------------------------
		//	Add the widget elements to the panel
		//-----------------------------------------------------------------
		tablePanel.add(new JLabel("Select Spare(s):"));
		tablePanel.add(Box.createRigidArea(new Dimension(0, 3)));
		tablePanel.add(spareTable.getScrollPane());

		//-----------------------------------------------------------------
		//	Configure the panel
		//-----------------------------------------------------------------
		tablePanel.setBorder(BorderFactory.createEmptyBorder(10, 14, 0, 14));

		return(tablePanel);

	}


	//-------------------------------------------------------------------
	//	This method closes the dialog and frees the resources used by
	//	the table.
	//-------------------------------------------------------------------
	protected void closeDialog() {

		//---------------------------------------------------------------
		//	Free the resources used by the SpareTable.
		//---------------------------------------------------------------
		spareTable.dispose();
		dispose();

	}


	/**
	 * This overrides the base class's completion step so that a window close also goes through
	 * closeDialog, which disposes the spare table.
	 */
	protected void completeDialogInit(boolean autoCenter){
		//-----------------------------------------------------------------
		//	Force all of the elements to be sized to their appropriate width
		//	and height
		//-----------------------------------------------------------------
		pack();

		//-----------------------------------------------------------------
		//	Set component size/location
		//-----------------------------------------------------------------
		Rectangle rectangle = Utility.getCenteredBounds(this);

		//-----------------------------------------------------------------
		//	Set persistent preferences if allowed
		//-----------------------------------------------------------------
		if(!autoCenter &&
		  (systemPreferences.getBoolean("RememberLocations",true))) {
			rectangle.width  = preferences.getInt("Frame Width",rectangle.width);
			rectangle.height = preferences.getInt("Frame Height",rectangle.height);
			rectangle.x      = preferences.getInt("Frame X",rectangle.x);
			rectangle.y      = preferences.getInt("Frame Y",rectangle.y);
		}

		//-----------------------------------------------------------------
		//	Register the close window event to the dialog close method
		//-----------------------------------------------------------------
		addWindowListener(new WindowAdapter(){
			public void windowClosing(WindowEvent windowEvent){
				closeDialog();
			}
		});

		//-----------------------------------------------------------------
		//	Set the frame's bounds
		//-----------------------------------------------------------------
		setBounds(rectangle);

		// The dialog is not resizable, so any saved width and height are the only way its size can
		// differ from the packed size.
		setResizable(false);
		setVisible(true);
	}

	/**
		This method sends a delete spare request for each selected spare
		and handles the response.
	*/
	private void sendRequest(){
		// Spares are read at the moment the user confirms; an empty selection sends no requests.
		ArrayList spareList = spareTable.getSelectedSpares();

		for(int selectedIndex = 0; selectedIndex < spareList.size(); selectedIndex++){

			SpareDescriptor spare = (SpareDescriptor)spareList.get(selectedIndex);

			// Each spare is identified by its device together with its starting PLBN. Both values
			// are written into the XML without escaping.
			String request =
				"<si:Request>" +
					"<si:Type>DeleteSpare</si:Type>" +
						"<si:SpareParams>" +
							"<si:Device>" +
								spare.device +
							"</si:Device>" +
							"<si:StartingPlbn>" +
								spare.startingPlbn +
							"</si:StartingPlbn>" +
					"</si:SpareParams>" +
				"</si:Request>";

			// One handler is made for each spare, so every response refreshes the database and
			// checks for its own fault.
			AbstractMessageHandler responseMessageHandler = new AbstractMessageHandler(){

				public void handleMessage(Message message){

					//------------------------------------------------------
					//	Refresh the database manager to force it to update
					//	the RAID Groups. This should in turn force the
					//	widgets to update themselves.
					//------------------------------------------------------
					databaseManager.refresh();

					//------------------------------------------------------
					//	Clear the hourglass mouse cursor and obtain and check
					//	for a Fault Message.
					//------------------------------------------------------
					storageManagementUtility.clearWait();

					XmlData xmlData = new XmlData(message.response);
					// Only the first element of the response is checked for a Fault.
					if(xmlData.getNextElement() && xmlData.element.equals("Fault")) {
						FaultDescriptor faultDescriptor = new FaultDescriptor(xmlData.elementValue);
						new ErrorMessageBox(DeleteSpareBox.this,
							"The Requested Operation Failed: "+faultDescriptor.reason,
							"Delete Spare Error");
					}
				}
			};

			//----------------------------------------------------------------
			//	Send the delete request message and set the mouse cursor to
			//	the hourglass while the operation is in progress.
			//----------------------------------------------------------------
			storageManagementUtility.setWait();
			// The send does not block, so all the deletes are in flight before any response comes
			// back, and the dialog has already closed by then.
			commManager.sendMessage("Execute",request,
				responseMessageHandler);
		}//end for selectedIndex
	}//end sendRequest

}
