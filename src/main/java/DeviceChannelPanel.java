import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * This panel draws a grid of device slots for the selected controller: one column per channel
 * (path id) and one row per target id.
 */
public class DeviceChannelPanel
			 extends JPanel
			 implements MouseListener,
			 			GlobalConstants {

	int ROW_OFFSET = 30;
	int FIRST_COLUMN_OFFSET = 30;
	int raidGroupInFocus = -1;
	final String emptyString = "Empty";
	DatabaseManager databaseManager;
	Runnable deviceDatabaseChangeHandler;
	int SLOT_WIDTH = 170;
	int SLOT_HEIGHT = 96;
	final int SLOT_BORDER_WIDTH = 4;
	final int VERTICAL_OFFSET = 25;
	final int HORIZONTAL_OFFSET = 20;
	boolean popupEnabled;
	Color textColor = Color.black;
	StorageManagementUtility storageManagementUtility;


	public DeviceChannelPanel(StorageManagementUtility storageManagementUtility,
								DatabaseManager databaseManager){

		//----------------------------------------------------------------------
		//	Retrieve and store a reference to the database manager
		//----------------------------------------------------------------------
		this.storageManagementUtility = storageManagementUtility;
		// The database manager must already have a selected controller, because the preferred size
		// is computed from it in this constructor.
		this.databaseManager = databaseManager;

		//----------------------------------------------------------------------
		//	Initialize all of the images used by the panel
		//----------------------------------------------------------------------
		new ImageIconLoader();

		//----------------------------------------------------------------------
		//	Enable popups by default
		//----------------------------------------------------------------------
		popupEnabled = true;

		//----------------------------------------------------------------------
		//	Create the update handler for the device database so that changes
		//	to the database are reflected in the user interface.
		//----------------------------------------------------------------------
		deviceDatabaseChangeHandler = new DeviceDatabaseChangeHandler();

		//----------------------------------------------------------------------
		//	Register the update handler with the device database.
		//----------------------------------------------------------------------
		databaseManager.deviceDatabase.addUpdateListener(deviceDatabaseChangeHandler);

		//----------------------------------------------------------------------
		//	Configure the panel and register for its listeners
		//----------------------------------------------------------------------
		Dimension d = new Dimension(getPreferredWidth(), getPreferredHeight());
		// The preferred size is set again on each controller change, so the scroll limits follow
		// the selected controller's path and target counts.
		setPreferredSize(d);
		setBackground(Color.white);
		setBorder(BorderFactory.createLoweredBevelBorder());
		addMouseListener(this);


		//-------------------------------------------------------------------------
		//	Create and configure the Controller update listener so that
		//	the panel can be repainted to reflect changes in valid slot states.
		//-------------------------------------------------------------------------
		ControllerUpdateListener controllerUpdateListener = new ControllerUpdateListener();
		// One listener repaints the panel on device, RAID group and controller changes, so
		// paintComponent always reads the current data.
		databaseManager.deviceDatabase.addUpdateListener(controllerUpdateListener);
		databaseManager.raidGroupDatabase.addUpdateListener(controllerUpdateListener);
		databaseManager.controllerDatabase.addUpdateListener(controllerUpdateListener);
	}



	/**
		This method overrides the default finalize() method.
	*/
	public void finalize(){
		// Only the device change handler is removed here. The controller listener stays registered
		// with all three databases.
		databaseManager.deviceDatabase.removeUpdateListener(deviceDatabaseChangeHandler);
	}


	public int getHorizontalScrollUnitIncrement(){
		return(SLOT_WIDTH);
	}

	/**
	 *	This method returns the desired (preferred) panel height.
	 *	This height is used by the scrollable interface
	 *	in the parent container to determine scroll limits.
	 */
	public int getPreferredHeight(){

		//----------------------------------------------------------------------
		//	Retrieve a reference to the currently selected controller.
		//----------------------------------------------------------------------
		ControllerDescriptor controllerDescriptor = databaseManager.getSelectedController();

		//----------------------------------------------------------------------
		//	There is one device per row, so the total height of the panel is
		//	based on the total number of rows times the height of each row.
		//----------------------------------------------------------------------
		int maxDevices = controllerDescriptor.targetIdCount;

		//----------------------------------------------------------------------
		//	Return the total height of the panel.
		//----------------------------------------------------------------------
		int height = VERTICAL_OFFSET + maxDevices * (SLOT_HEIGHT + ROW_OFFSET);

		return(height);

	}

	/**
	 *	This method returns the desired (preferred) panel width.
	 *	This width is used by the scrollable interface
	 *	in the parent container to determine scroll limits.
	 */
	public int getPreferredWidth(){
		//----------------------------------------------------------------------
		//	Retrieve a reference to the currently selected controller.
		//----------------------------------------------------------------------
		ControllerDescriptor controllerDescriptor = databaseManager.getSelectedController();

		//----------------------------------------------------------------------
		//	Determine the preferred width
		//----------------------------------------------------------------------
		int maxChannels = controllerDescriptor.pathIdCount;

		//----------------------------------------------------------------------
		//	Return the total width of the panel.
		//----------------------------------------------------------------------
		int width = HORIZONTAL_OFFSET + maxChannels * (SLOT_WIDTH + HORIZONTAL_OFFSET);

		return(width);
	}

	/**
	 --------------------------------------------------------------------
	 	This method returns the height of a drive slot on the frame
	 	widget. Effectively, it returns the height of a row.
	 */
	public int getVerticalScrollUnitIncrement() {
		return(SLOT_HEIGHT);
	}

	//-----------------------------------------------------------------------
	//	Highlight the members of the specified RAID Group and repaint the
	//	panel.
	//------------------------------------------------------------------------
	public void highlightRaidGroupHandler(int raidGroup) {
			// A value of -1 means no group is in focus, and each segment then shows its own text.
			// Any other value shows text only in the focused group's slots.
			raidGroupInFocus = raidGroup;
			// The repaint is queued on the event thread instead of being done here.
			SwingUtilities.invokeLater(deviceDatabaseChangeHandler);
	}


	public void mouseClicked(MouseEvent e){
	}

	public void mouseEntered(MouseEvent e){
	}

	public void mouseExited(MouseEvent e){
	}

	public void mousePressed(MouseEvent e){
	}

	public void mouseReleased(MouseEvent e){
	}

	/**
	This method paints the device slots of each channel of the currently
	selected controller, showing the segments of each device.
	*/
	public void paintComponent(Graphics g){

		super.paintComponent(g); // This draws the border and background

		//----------------------------------------------------------------------
		//	Retrieve a reference to the currently selected controller.
		//----------------------------------------------------------------------
		ControllerDescriptor controllerDescriptor = databaseManager.getSelectedController();

		//----------------------------------------------------------------------
		//	Prepare to draw the device (target id) entries. Reset the font so
		//	that each string object can be manipulated with well known bounds.
		//----------------------------------------------------------------------
		Point topLeft = new Point(HORIZONTAL_OFFSET,VERTICAL_OFFSET);


		Font hexFont = new Font("Dialog", Font.PLAIN,12);
		g.getFontMetrics(hexFont);
		g.setFont (hexFont);

		//----------------------------------------------------------------------
		//	Descriptors of the device, segment and RAID Group being drawn.
		//----------------------------------------------------------------------
		DeviceDescriptor device;
		SegmentDescriptor segmentDescriptor;
		RaidGroupDescriptor raidGroupDescriptor;

		//----------------------------------------------------------------------
		//	Draw each channel as a column of device slots.
		//----------------------------------------------------------------------
		for(int chan = 0; chan < controllerDescriptor.pathIdCount; chan++){

			//------------------------------------------------------------------
			//	Update the position of the channel label to keep it consistent
			//	with the associated disk image slots.
			//------------------------------------------------------------------
			topLeft.x = HORIZONTAL_OFFSET + SLOT_WIDTH * chan + FIRST_COLUMN_OFFSET;
			topLeft.y = VERTICAL_OFFSET;

			g.setColor(Color.black);
			g.drawString("Channel" + chan, topLeft.x, topLeft.y-5);

			//------------------------------------------------------------------
			//	Test for empty slots and display their representative image or
			//	Display a stubbed in empty slot
			//------------------------------------------------------------------
			for(int dev = 0; dev < controllerDescriptor.targetIdCount; dev++){

				//--------------------------------------------------------------
				//	There is no drive data for the empty slot. Display the
				//	slot as empty.
				//--------------------------------------------------------------
				boolean hasSelectedRaidSegment = false;

				// Device ids run through a channel first, then the next channel. For example, with
				// 16 targets, channel 2 target 3 is id 35.
				int devId = chan * controllerDescriptor.targetIdCount + dev;
				device = databaseManager.deviceDatabase.getDevice(devId);

				// Empty slots get their label below the box and a white fill; all other slots
				// start as light gray.
				if(device.status.equals(emptyString)){
					g.setColor(textColor);
					g.drawString(emptyString, topLeft.x + 6, topLeft.y + SLOT_HEIGHT + 12);
					g.setColor(Color.white);
				}
				else{
					g.setColor(Color.lightGray);
				}


				//--------------------------------------------------------------
				//	Paint the main image for the disk slot
				//--------------------------------------------------------------
				g.fillRect(topLeft.x,topLeft.y,
					SLOT_WIDTH-HORIZONTAL_OFFSET, SLOT_HEIGHT);

				//--------------------------------------------------------------
				//	Draw the slot border
				//--------------------------------------------------------------
				g.setColor(Color.black);
				g.drawRect(topLeft.x,topLeft.y,
					SLOT_WIDTH-HORIZONTAL_OFFSET, SLOT_HEIGHT);

				//--------------------------------------------------------------
				//	Show the target id of the disk slot before updating it to
				//	be used by the next slot
				//--------------------------------------------------------------
				if(chan == 0){
					g.drawString("ID " + dev, HORIZONTAL_OFFSET, topLeft.y + SLOT_HEIGHT/2);
				}

				//--------------------------------------------------------------
				//	Paint each segment of the device according to its status.
				//	Stop once a segment of the RAID Group in focus has filled
				//	the whole slot.
				//--------------------------------------------------------------
				for(int segm = 0; segm < device.segmentArray.size()
							&& hasSelectedRaidSegment == false; segm++){

					// The division uses integers, so the segments may not fill the slot exactly.
					// For example, 96 / 5 = 19 leaves 1 pixel unused. A device with no segments
					// never enters this loop, so there is no division by zero.
					int segmentHeight = SLOT_HEIGHT/device.segmentArray.size();

					if(segm > 0){
						g.drawLine(topLeft.x,
							topLeft.y + (segmentHeight * segm),
							topLeft.x + SLOT_WIDTH - HORIZONTAL_OFFSET,
							topLeft.y + (segmentHeight * segm));
					}

					segmentDescriptor = (SegmentDescriptor)device.segmentArray.get(segm);

					if(segmentDescriptor.status.equals("Member")){

						raidGroupDescriptor =
							databaseManager.raidGroupDatabase.get(Integer.parseInt(segmentDescriptor.raidGroup));

						//--------------------------------------------------
						//	Differentiate between reduced RAID Groups and
						//	Online group members.
						//--------------------------------------------------
						if(raidGroupDescriptor.status.equals("Reduced")){
							g.setColor(Color.yellow);
						}
						else{
							g.setColor(Color.green);
						}

						//-----------------------------------------------------------
						//	Highlight the current RAID Group. Fill the whole slot
						//	with its green or yellow color and put a thick black
						//	box around the drive
						//-----------------------------------------------------------------
						if(raidGroupDescriptor.raidGroup == raidGroupInFocus){
							// Setting this flag ends the segment loop, so the focused group's
							// color covers the whole slot and no later segments are drawn.
							hasSelectedRaidSegment = true;


							g.fillRect(topLeft.x, topLeft.y,
								SLOT_WIDTH - HORIZONTAL_OFFSET, SLOT_HEIGHT);

							//--------------------------------------------------
							//	Draw the slot border
							//--------------------------------------------------
							g.setColor(textColor);
							g.drawRect(topLeft.x, topLeft.y,
								SLOT_WIDTH - HORIZONTAL_OFFSET, SLOT_HEIGHT);

							//---------------------------------------------------------
							//	Draw a thick black line around the slot
							//---------------------------------------------------------
							g.drawRect(topLeft.x + 1, topLeft.y + 1,
								SLOT_WIDTH - 22, SLOT_HEIGHT - 2);
							g.drawRect(topLeft.x + 2, topLeft.y + 2,
								SLOT_WIDTH - 24, SLOT_HEIGHT - 4);

							//--------------------------------------------------
							//	Put the slot state information in the slot
							//--------------------------------------------------
							if(raidGroupDescriptor.metadataFormat.equals("Old")){
								g.drawString("Legacy RG "+segmentDescriptor.raidGroup,
									topLeft.x+6,topLeft.y + 26);
							}
							else{
								g.drawString(raidGroupDescriptor.label+
									" (RG"+raidGroupDescriptor.raidGroup+")",
									topLeft.x+6,topLeft.y + 26);
							}
							g.drawString(segmentDescriptor.capacity,
								topLeft.x+6,
								topLeft.y + 38);
							g.drawString(raidGroupDescriptor.configuration, topLeft.x+6, topLeft.y + 50);
						}// end if display image slot
						else{
							g.fillRect(topLeft.x,topLeft.y+(segmentHeight * segm),
								SLOT_WIDTH-HORIZONTAL_OFFSET, segmentHeight);
							//--------------------------------------------------
							//	Draw the segment border
							//--------------------------------------------------
							g.setColor(textColor);
							g.drawRect(topLeft.x,topLeft.y+(segmentHeight * segm),
								SLOT_WIDTH-HORIZONTAL_OFFSET, segmentHeight);

							if(raidGroupInFocus == -1){
								g.drawString(segmentDescriptor.capacity + " " + raidGroupDescriptor.configuration,
									topLeft.x+6,
									topLeft.y+(segmentHeight * segm) + 12);
							}
						}// end else
					}//end if member
					else if(segmentDescriptor.status.endsWith("Spare")){

						g.setColor(Color.green.darker());

						if(segmentDescriptor.status.startsWith("Dedicated")){
							raidGroupDescriptor =
								databaseManager.raidGroupDatabase.get(Integer.parseInt(segmentDescriptor.raidGroup));

							if(raidGroupDescriptor.raidGroup == raidGroupInFocus){

								g.fillRect(topLeft.x, topLeft.y,
									SLOT_WIDTH - HORIZONTAL_OFFSET, SLOT_HEIGHT);

								//--------------------------------------------------
								//	Draw the slot border
								//--------------------------------------------------
								g.setColor(textColor);
								g.drawRect(topLeft.x, topLeft.y,
									SLOT_WIDTH - HORIZONTAL_OFFSET, SLOT_HEIGHT);

								//---------------------------------------------------------
								//	Draw a thick black line around the slot
								//---------------------------------------------------------
								g.drawRect(topLeft.x + 1, topLeft.y + 1,
									SLOT_WIDTH - 22, SLOT_HEIGHT - 2);
								g.drawRect(topLeft.x + 2, topLeft.y + 2,
									SLOT_WIDTH - 24, SLOT_HEIGHT - 4);

								//--------------------------------------------------
								//	Put the slot state information in the slot
								//--------------------------------------------------
								g.drawString(segmentDescriptor.status + " (RG"+
									raidGroupDescriptor.raidGroup+")",topLeft.x+6,topLeft.y + 26);
								g.drawString(segmentDescriptor.capacity,
									topLeft.x+6,
									topLeft.y + 38);
								hasSelectedRaidSegment = true;
							}// end if display image slot
							else{
								g.fillRect(topLeft.x,topLeft.y+(segmentHeight * segm),
									SLOT_WIDTH-HORIZONTAL_OFFSET, segmentHeight);
								//--------------------------------------------------
								//	Draw the segment border
								//--------------------------------------------------
								g.setColor(textColor);
								g.drawRect(topLeft.x,topLeft.y+(segmentHeight * segm),
									SLOT_WIDTH-HORIZONTAL_OFFSET, segmentHeight);
								if(raidGroupInFocus == -1){
									g.drawString(String.valueOf(segmentDescriptor.capacity) + " " + segmentDescriptor.status,
										topLeft.x+6,
										topLeft.y+(segmentHeight * segm) + 12);
								}
							}// end else
						}//if dedicated spare
						else{
							//--------------------------------------------------
							//	This is a spare that is not dedicated.
							//--------------------------------------------------
							g.fillRect(topLeft.x,topLeft.y+(segmentHeight * segm),
								SLOT_WIDTH-HORIZONTAL_OFFSET, segmentHeight);

							//--------------------------------------------------
							//	Draw the segment border
							//--------------------------------------------------
							g.setColor(textColor);
							g.drawRect(topLeft.x,topLeft.y+(segmentHeight * segm),
								SLOT_WIDTH-HORIZONTAL_OFFSET, segmentHeight);
							//--------------------------------------------------
							//	Put the slot state information in the slot
							//--------------------------------------------------
							if(raidGroupInFocus == -1){
								g.drawString(segmentDescriptor.capacity + " " + segmentDescriptor.status,
									topLeft.x+6,
									topLeft.y+(segmentHeight * segm) + 12);
							}
						}// end else
					}//end if dedicated or global spare
					else if(segmentDescriptor.status.equals("Orphan")){
						//------------------------------------------------------
						//	Orphaned segment of the drive. Fill the rest of
						//	the slot.
						//------------------------------------------------------
						g.setColor(Color.lightGray);
						// Orphan and Available segments fill from their top down to the bottom of
						// the slot, covering any segments that come after them.
						g.fillRect(topLeft.x,topLeft.y+(segmentHeight * segm),
							SLOT_WIDTH-HORIZONTAL_OFFSET, SLOT_HEIGHT-(segmentHeight * segm));

						//--------------------------------------------------
						//	Draw the segment border
						//--------------------------------------------------
						g.setColor(textColor);
						g.drawRect(topLeft.x,topLeft.y+(segmentHeight * segm),
							SLOT_WIDTH-HORIZONTAL_OFFSET, SLOT_HEIGHT-(segmentHeight * segm));
							if(raidGroupInFocus == -1){
							g.drawString(segmentDescriptor.capacity + " " + segmentDescriptor.status,
								topLeft.x+6,
								topLeft.y+(segmentHeight * segm) + 12);
						}
					}//end if orphan
					else{
						//------------------------------------------------------
						//	Available segment of the drive. Draw empty space.
						//------------------------------------------------------
						g.setColor(Color.lightGray);
						g.fillRect(topLeft.x,topLeft.y+(segmentHeight * segm),
							SLOT_WIDTH-HORIZONTAL_OFFSET, SLOT_HEIGHT-(segmentHeight * segm));

						//--------------------------------------------------
						//	Draw the segment border
						//--------------------------------------------------
						g.setColor(textColor);
						g.drawRect(topLeft.x,topLeft.y+(segmentHeight * segm),
							SLOT_WIDTH-HORIZONTAL_OFFSET, SLOT_HEIGHT-(segmentHeight * segm));
						if(raidGroupInFocus == -1){
							g.drawString(segmentDescriptor.capacity + " Available",
								topLeft.x+6,
								topLeft.y+(segmentHeight * segm) + 12);
						}
					}// end else
				}// for segments

				//--------------------------------------------------------------
				//	Loop through the segments for the device and sum the
				//	available capacity.
				//--------------------------------------------------------------
				if(device.segmentArray.size() > 0){

					float available = 0;
					int endIndex;

					for(int segm = 0; segm < device.segmentArray.size(); segm++){
						segmentDescriptor = (SegmentDescriptor)device.segmentArray.get(segm);

						if(segmentDescriptor.status.equals("Available")){
							// Only capacities written in GB are summed. Segments in other units
							// are silently left out of the total.
							endIndex = segmentDescriptor.capacity.indexOf(" GB");
							if(endIndex != -1){
								available = available +
									Float.parseFloat(segmentDescriptor.
										capacity.substring(0, endIndex));
							}
						}//end if available
					}// end for

					g.setColor(textColor);
					// This total is drawn below the slot, where an empty slot's label would go.
					// Empty slots normally have no segments, so the two labels do not overlap.
					g.drawString(String.valueOf(available) + " GB Available",
						topLeft.x+6,
						topLeft.y + SLOT_HEIGHT + 12);
				}

				//--------------------------------------------------------------
				//	Update the Y location of the next slot
				//--------------------------------------------------------------
				topLeft.y = topLeft.y + SLOT_HEIGHT + ROW_OFFSET;
			}// for disk slots

		}// for channels
	}// paintComponent(Graphics)

    /**
	 	This method enables or disables the popup menu to which it
		is related. */
	public void setPopupEnabled(boolean enabled){
		//----------------------------------------------------------------
		//	Save the popup enabled state.
		//----------------------------------------------------------------
		this.popupEnabled = enabled;
	}


    /**
	 	This method does nothing.
     */
	public void setSelected(int slot){
	}

	/**
	 --------------------------------------------------------------------
	 	This nested listener class repaints the panel when the device,
		RAID Group or controller database changes.
	 */

	private class ControllerUpdateListener
					  implements Runnable {

		public void run(){

			setPreferredSize(new Dimension(getPreferredWidth(), getPreferredHeight()));
			revalidate();
			repaint();

		}//run
	}// end ControllerUpdateListener


	//------------------------------------------------------------------------
	//	The DeviceDatabaseChangeHandler class is internal to the
	//	DeviceChannelPanel class. It must be run when the database
	//	update has been completed.
	//------------------------------------------------------------------------
	private class DeviceDatabaseChangeHandler
					  implements Runnable {

		public void run(){

 			repaint();

		}//run
	}// end DeviceDatabaseChangeHandler
}
