/*
 * Shows a live table of resource counts, with one row per entry in rowNames and a Current and a
 * Maximum column, and keeps it fresh while the page is active. The constructor builds the menus,
 * table and status bar, then sends a Resources request at once and again on every Swing timer
 * tick; the handler built in getResourceCounts parses each reply into the table model. A second
 * path queues incoming messages in inbox and schedules UpdateHandler on the event thread to drain
 * them. Both paths read stateFlags: Suspend sets a bit that stops polling and queueing, Resume
 * clears it, and closeFrame stops the timer and empties the queue.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

// This class displays the current resource status page

public class ResourcePage extends KFrame
{
	/**
	 * Bit flags combined in stateFlags; only the exact value ACTIVE_STATE_MASK counts as active,
	 * so any extra bit halts both polling and queued updates.
	 */
	private int ACTIVE_STATE_MASK = 0x0001;
	private int SUSPENDED_STATE_MASK = 0x0002;
	private int DISCONNECTED_STATE_MASK = 0x0004;

	private MessageQueue inbox;
	private Runnable updateHandler;
	private AbstractMessageHandler infoMessageHandler;

	private JMenuItem suspendMenuItem, resumeMenuItem;
	private JLabel statusLabel;
	private KTable table;
	private ResourceTableModel tableModel;
	
	/**
	 * Row order here fixes the table's row indices, and reply elements are matched against these
	 * names ignoring case, so an element named "tdb" lands in row 2.
	 */
	final String rowNames[] = new String[] {
		"DSRB", "QSRB", "TDB", "DSD", "DBD" };

	/**
	 * Starts as ACTIVE_STATE_MASK alone (1); Suspend adds SUSPENDED_STATE_MASK (giving 3) and
	 * Resume removes it (back to 1).
	 */
	private int stateFlags;

	private Timer timer;

	// *****************************************************************************
	// ***                          CONSTRUCTOR                                  ***
	// *****************************************************************************
	public ResourcePage(DatabaseManager databaseManager, String title)
	{
		beginFrameInit(databaseManager, title);

		inbox = new MessageQueue();
		updateHandler = new UpdateHandler();
		
		// The table model must exist before getResourceCounts runs below, and statusLabel before
		// updateStatusBar, so this order matters.
		buildMenus();
		buildTable();
		buildStatusBar();
		
		stateFlags = ACTIVE_STATE_MASK;
		updateStatusBar();

		// Accepts messages only while active, queues them, and asks the event thread to run
		// UpdateHandler, so the table is changed on the Swing thread.
		infoMessageHandler = new AbstractMessageHandler()
		{
			public void handleMessage(Message message)
			{
				if (stateFlags == ACTIVE_STATE_MASK)
				{
					inbox.putMessage(message);
					SwingUtilities.invokeLater(updateHandler);
				}
			}
		};

		// Fetches counts once right away so the table fills before the first timer tick.
		getResourceCounts();
		// Polls every 4000 ms on the Swing event thread; while suspended the timer keeps running
		// but each tick does nothing.
		timer = new Timer(4000, new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				if (stateFlags == ACTIVE_STATE_MASK)
					getResourceCounts();
			}
		});
		timer.start();

		// Complete the frame initialization (show frame on screen, etc.)
		completeFrameInit();
	}
	
	// a method to build the menues
	private void buildMenus()
	{
		// Build the file menu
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

		// Build the options menu
		JMenuItem optionsMenuItem = new JMenuItem("Options...", 'O');
		optionsMenuItem.setEnabled(false);

		// Build the display menu
		suspendMenuItem = new JMenuItem("Suspend", 'S');
		suspendMenuItem.setAccelerator(KeyStroke.getKeyStroke('S', ActionEvent.ALT_MASK));
		suspendMenuItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// The bit is OR-ed in rather than assigned, so ACTIVE_STATE_MASK stays set and
				// Resume can restore exactly the active value.
				stateFlags |= SUSPENDED_STATE_MASK;
				suspendMenuItem.setEnabled(false);
				resumeMenuItem.setEnabled(true);
				updateStatusBar();
			}
		});
		resumeMenuItem = new JMenuItem("Resume", 'R');
		resumeMenuItem.setAccelerator(KeyStroke.getKeyStroke('R', ActionEvent.ALT_MASK));
		resumeMenuItem.setEnabled(false);
		resumeMenuItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				stateFlags &= ~SUSPENDED_STATE_MASK;
				resumeMenuItem.setEnabled(false);
				suspendMenuItem.setEnabled(true);
				updateStatusBar();
			}
		});
		JMenu displayMenu = new JMenu("Display");
		displayMenu.setMnemonic('D');
		displayMenu.add(suspendMenuItem);
		displayMenu.add(resumeMenuItem);

		// Set up the menu bar
		JMenuBar menubar = new JMenuBar();
		menubar.add(fileMenu);
		menubar.add(displayMenu);
		setJMenuBar(menubar);
	}
	
	// a method to build the status bar
	private void buildStatusBar()
	{
		JPanel statusBar = new JPanel();
		GridBagLayout statusBarLayout = new GridBagLayout();
		statusBar.setLayout(statusBarLayout);
		getContentPane().add(statusBar, BorderLayout.SOUTH);

		JLabel padLabel = new JLabel(" ");
		Utility.setLabelAtrributes(padLabel, 0, 0, 1, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, statusBarLayout);
		statusBar.add(padLabel);

		// Shows Disconnected only until the constructor's updateStatusBar call replaces it.
		statusLabel = new JLabel(" Disconnected");
		Utility.setLabelAtrributes(statusLabel, 4, 1, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, statusBarLayout);
		statusBar.add(statusLabel);
	}
	
	// a method to build the table
	private void buildTable()
	{
  	tableModel = new ResourceTableModel(this);						//create new resource table model
		table = new KTable(tableModel, 5);
		table.setRowSelectionAllowed(false);
		
		JScrollPane scrollPane = new JScrollPane(table);			//set the table to a scroll pane
		scrollPane.getViewport().setBackground(table.getBackground());	//set the background to the table's background
		getContentPane().add(scrollPane, BorderLayout.CENTER);
	}
	
	// a method to close the frame
	public void closeFrame()
	{
		// Stopping the timer first keeps a tick from sending another request while the frame
		// closes; emptying inbox drops updates not yet drawn.
		timer.stop();
		inbox.empty();
		completeFrameClosure();
	}
	
	// a method to update the data
	private void getResourceCounts()
	{
		String request;
		AbstractMessageHandler responseMessageHandler;
		
		// Asks for current and maximum values in one request; the reply's ValueSet elements say
		// which column each group fills.
		request = "<si:Request><si:Type>Resources</si:Type><si:Qualifier>Both</si:Qualifier></si:Request>";
		responseMessageHandler = new AbstractMessageHandler()
		{
			public void handleMessage(Message message)
			{
				int type;
				XmlData data, resourceData;
				FaultDescriptor fault;

				// Clears the wait state set before sending, whether the reply holds data or a
				// fault.
				databaseManager.refresh();
				storageManagementUtility.clearWait();
				data = new XmlData(message.response);
				while (data.getNextElement())
				{
					// A Fault element produces an error box and no table change.
					if (data.element.equals("Fault"))
					{
						fault = new FaultDescriptor(data.elementValue);
						new ErrorMessageBox(ResourcePage.this, "The Requested Operation Failed: " +
							fault.reason, "Get Resources Error");
					}
					else if (data.element.equals("Resources"))
					{
						resourceData = new XmlData(data.elementValue);
						while (resourceData.getNextElement())
						{
							if (!resourceData.element.equals("ValueSet"))
								new ErrorMessageBox(ResourcePage.this, "The Requested Operation Failed: " +
									"Syntax Error - Unexpected Element", "Get Resources Error");
							// The value set picks the column, up to the next value set.
							type = valueSetType(resourceData.elementValue);
							// Reads the rest of the Resources block: a ValueSet switches the
							// column, any element whose name matches a row writes its value into
							// that column, and unmatched elements are skipped.
							while (resourceData.getNextElement())
							{
								// A later value set fills its own column.
								if (resourceData.element.equals("ValueSet"))
									type = valueSetType(resourceData.elementValue);
								else
								for (int i = 0; i < rowNames.length; i++)
									if (resourceData.element.equalsIgnoreCase(rowNames[i]))
									{
										// For example, after a Maximum value set, a DSD element
										// writes into column 2, row 3.
										tableModel.changeValue(type, i, resourceData.elementValue);
										break;
									}
							}
							tableModel.updateTable();
						}
					}
				}
			}
		};
		// The wait state set here is cleared in the response handler.
		storageManagementUtility.setWait();
		databaseManager.commManager.sendMessage("Get", request, responseMessageHandler);
	}
	
	/**
	 * Any value set other than "Current", including an unexpected one, maps to the Maximum column.
	 */
	private int valueSetType(String valueSet)
	{
		return valueSet.equals("Current") ? tableModel.TYPE_CURRENT : tableModel.TYPE_MAXIMUM;
	}

	// a method to update the status bar
	private void updateStatusBar()
	{
		// Only the exact values 1 (active) and 3 (suspended) get their own text; every other
		// combination reads Disconnected.
		if (stateFlags == ACTIVE_STATE_MASK)
			statusLabel.setText(" Active");
		else if (stateFlags == (ACTIVE_STATE_MASK | SUSPENDED_STATE_MASK))
			statusLabel.setText(" Suspended");
		else
			statusLabel.setText(" Disconnected");
	}	

	/**
	 * Runs on the event thread via invokeLater and drains inbox, parsing each message the same way
	 * as the polled reply but without the Resources wrapper.
	 */
	private class UpdateHandler implements Runnable
	{
		public void run()
		{
			int type;
			Message message;
			XmlData data;
			
			// Get a message from the inbox
			while (true)
			{
				// Loops until getMessage(false) returns null, so one run can apply several queued
				// messages.
				message = (Message)inbox.getMessage(false);
				if (message == null)
					break;
				
				data = new XmlData(message.response);
				while (data.getNextElement())
				{
					// A message whose first element is not a ValueSet ends the whole run, skipping
					// its redraw and leaving later messages in inbox for the next scheduled run.
					if (!data.element.equals("ValueSet"))
						return;
					type = valueSetType(data.elementValue);
					while (data.getNextElement())
					{
						// A later value set fills its own column.
						if (data.element.equals("ValueSet"))
							type = valueSetType(data.elementValue);
						else
						for (int i = 0; i < rowNames.length; i++)
							if (data.element.equalsIgnoreCase(rowNames[i]))
							{
								tableModel.changeValue(type, i, data.elementValue);
								break;
							}
					}
				}
				tableModel.updateTable();
			}
		}
	}

	/**
	 * Stores the grid as tableData[column][row], while getValueAt takes (row, column) and swaps
	 * them.
	 */
	static class ResourceTableModel extends KTableModel
	{
  	final int TITLE_COLUMN = 0;
  	/**
  	 * These equal the column indices in tableData, so a type from valueSetType is used directly as
  	 * the column.
  	 */
  	final int TYPE_CURRENT = 1, TYPE_MAXIMUM = 2;

  	final String dash = "-";

  	final String columnNames[] = {
  		"Resource", "Current", "Maximum"};
  	final String maxWidths[] = {
  		"X Maximum X", "X Maximum X", "X Maximum X"};
  	String tableData[][];
  	
  	private final ResourcePage resourcePage;
  	
    public ResourceTableModel(ResourcePage resourcePage)
  	{
    	int i, j;
    	
    	this.resourcePage = resourcePage;
  		setColumns(columnNames, maxWidths);
  		
      // Column 0 holds the row names, and the data columns hold dashes until values arrive.
      tableData = new String[columnNames.length][resourcePage.rowNames.length];
      for (i = 0; i < columnNames.length; i++)
      	for (j = 0; j < resourcePage.rowNames.length; j++)
      	{
	        if (i == 0)
	        	tableData[i][j] = resourcePage.rowNames[j];
	        else
	        	tableData[i][j] = dash;
      	}
  	}
  	
  	public void changeValue(int type, int row, String value)
  	{
  		int ii = type;
  		int xx = tableData.length;
  		int yy = tableData[0].length;
  		
  		if (ii > tableData.length)
  			ii--;
  		// Writes straight into the type column; type must be 1 or 2 and row below rowNames.length,
  		// or the array access throws.
  		tableData[type][row] = value;
  	}
  	
  	public void clearTable() 
  	{
  		int i, j;
  		
  		// Resets only columns 1 and 2, keeping the name column, then redraws.
  		for (i = 1; i < 3; i++)
  			for (j = 0; j < resourcePage.rowNames.length; j++)
  				tableData[i][j] = "-";
   		updateTable();
  	}
  	
  	//get the number of rows in the table
  	public int getRowCount() 
  	{
  		return resourcePage.rowNames.length;
  	}
  	  	
  	//get the table value at [row][col]
  	public Object getValueAt(int row, int column) 
  	{
  		// Out-of-range cells read as a dash, and every value is shown with a leading space.
  		if (row < resourcePage.rowNames.length && column < columnNames.length)
  			return " " + tableData[column][row];
  		else
  			return " " + dash;
  	}
  	
  	public void updateTable()
  	{
  		// Marks every row as changed, since one reply can touch any of them.
  		fireTableRowsUpdated(0, resourcePage.rowNames.length - 1);
  	}
  }
}
