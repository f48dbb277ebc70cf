import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

//This class builds and displays the segment summary page
public class SegmentSummaryPage extends KFrame implements SortInterface
{
	Object[] defaultColumns;															//used to hold the default field ids for this table
	
	SegmentTable segmentTable;													//table of segments
	SortDescriptor sortDescriptors[];									//used to hold the current sort descriptors
	JLabel deviceCountLabel;
	ArrayList sortedList;											//sorted List for sorting and searching the Segment Descriptors
	
	//list of segments
	ArrayList segmentList;
	
	//keeps the status bar's device count current
	Runnable deviceCountUpdateListener = new Runnable()
	{
		public void run()
		{
			deviceCountLabel.setText(" Device Count: " + databaseManager.deviceDatabase.getDeviceList().size());
		}
	};
	
	//constructor
	public SegmentSummaryPage(DatabaseManager databaseManager, String title)
	{
		beginFrameInit(databaseManager, title);
		
		//Build the menu bar
	  buildMenus();
	  
 		// The two nulls and "New" are passed through to SegmentTable as they stand; 10 is its row
 		// count argument.
 		segmentTable = new SegmentTable(databaseManager, this.preferences, null, null, 10, "New");
		getContentPane().add(segmentTable.getScrollPane(), BorderLayout.CENTER);
		
		//build the status bar
		buildStatusBar();
		databaseManager.deviceDatabase.addUpdateListener(deviceCountUpdateListener);
		deviceCountUpdateListener.run();
		
		//Complete the frame initialization (show frame on screen, etc.)
		completeFrameInit();
	}
	
	private void buildMenus()
	{
		//Build the file menu
		JMenuItem openItem = new JMenuItem("Open...", 'O');
		JMenuItem saveItem = new JMenuItem("Save...", 'S');
		JMenuItem printItem = new JMenuItem("Print...", 'P');
		JMenuItem exitItem = new JMenuItem("Exit", 'X');
		openItem.setEnabled(false);
		saveItem.setEnabled(false);
		printItem.setEnabled(false);
		exitItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				closeFrame();
			}
		});
		JMenu fileMenu = new JMenu("File");
		fileMenu.setMnemonic('F');
		fileMenu.add(exitItem);
				
		JMenuItem sortingItem = new JMenuItem("Sorting...", 'S');
		JMenuItem fieldsItem = new JMenuItem("Fields...", 'F');

		//add field shortcut to shortcut menu
		fieldsItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				new FieldsBox(SegmentSummaryPage.this, segmentTable.getTable(), segmentTable.getTableModel());
			}
		});
		
		//add sorting shortcut to shortcut menu
		sortingItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				new SortBox(SegmentSummaryPage.this, SegmentDescriptor.fieldNames, segmentTable.sortDescriptors);
			}
		});
		
		//Build the options menu
		JMenu optionsMenu = new JMenu("Options");
		optionsMenu.setMnemonic('O');
		optionsMenu.add(sortingItem);
		optionsMenu.add(fieldsItem);
		
	  //Set up the menu bar
		JMenuBar menubar = new JMenuBar();
		menubar.add(fileMenu);
		menubar.add(optionsMenu);
		setJMenuBar(menubar);
	}
	
	//a method to build a status bar showing device counts
	private void buildStatusBar()
	{
  	// Starts at zero.
  	deviceCountLabel = new JLabel(" Device Count: 0");
  	deviceCountLabel.setBorder(BorderFactory.createLoweredBevelBorder());
  	getContentPane().add(deviceCountLabel, BorderLayout.SOUTH);
	}
	
	protected void closeFrame() {
		databaseManager.deviceDatabase.removeUpdateListener(deviceCountUpdateListener);
		completeFrameClosure();
	}
	
  /**
   * Called from the sort dialog; sorting is handed entirely to the segment table.
   */
  public synchronized void setSortDescriptors(SortDescriptor[] newSorterDescriptors)
  {
    segmentTable.setSortDescriptors(newSorterDescriptors);
  }
}
