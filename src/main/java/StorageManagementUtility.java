/*
 * Runs the main window of a Swing RAID array manager. main sets the look and feel and creates the
 * frame. The frame wires a host connection manager, its comm manager and a database manager, then
 * loads saved options from Java Preferences. On the first databaseInitialized call it builds the
 * menu bar, status bar, tree pane and device pane on the event thread. It then registers listeners
 * so database and link changes re-run MenuBar.update and refresh the link label. The frame also
 * keeps a stack of modal windows, a list of open summary frames and a nested wait-cursor counter.
 */
import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.prefs.Preferences;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.plaf.FontUIResource;

/**
 * Main frame holding the managers, the option flags and the window bookkeeping that MenuBar reads
 * through its owner reference.
 */
public class StorageManagementUtility extends KFrame implements GlobalConstants 
{
	/**
	 * Option flags loaded from and saved to the preferences node. deleteMemberOption and
	 * resourceInfoOption decide whether optional items appear in the Device and Window menus, and
	 * legacySupportOption decides whether the Legacy Support menu is attached.
	 */
	public boolean 		advancedRaidOption,
						legacySupportOption,
                                                logFileGen,
						deleteMemberOption,
						resourceInfoOption;
        /**
         * Never raised in this class. The create handlers read it after their dialog returns, show
         * the registration pop-up when it is above zero, and then reset it to 0.
         */
        public int 		createdRaidGroupCount;
        /**
         * Event log path, purge copy path and pop-up level. loadConfigurationPreferences replaces
         * each one with a default when the stored value is empty.
         */
        public String 		logFilePath, 
                                purgeFilePath,
                                popUpLevel;

  	CommLinkUpdateListener commLinkUpdateListener;
	CommManager commManager;

  	ControllerUpdateListener controllerUpdateListener;
        
        DatabaseManager databaseManager;
        
 	DeviceChannelPanel deviceChannelPanel;

	HostConnectionManager hostConnectionManager;

  	UpdateListener updateListener;
    
	/**
	 * modalWindows is used as a stack of Node wrappers whose last element is the top window.
	 * openWindows holds summary frames opened from the menus; alreadyOpen searches it by title and
	 * closeNotification removes entries from it.
	 */
	ArrayList modalWindows=new ArrayList(), 
                  openWindows=new ArrayList();
        JLabel            subsystemStatusLabel,
                          link0Label;
	MenuBar           menubar;

	/**
	 * Static, so the full interface build in databaseInitialized happens once per process; every
	 * later call only refreshes the status bar.
	 */
	static boolean     		firstTime = true;
        /**
         * Depth of setWait calls not yet matched by clearWait; the wait cursor shows while it is
         * above zero.
         */
        int waitCount;

	/**
	 * Set by main to the frame instance it creates.
	 */
	static StorageManagementUtility storageManagementUtility;
	
	/**
	 * Single preferences node shared by every configuration key read and written below.
	 */
	private static Preferences configPreferences=Preferences.userRoot().node("/Sam/System/Configuration");

        public StorageManagementUtility(String[] arguments)
        {
            // Frame setup starts here and is finished by completeFrameInit once
            // databaseInitialized has added the contents.
            this.beginFrameInit(this.databaseManager, this,
                                "SATARAID5 (Array Manager)");
		// The host connection manager supplies the comm manager. The database manager is built
		// from both and must exist before it is registered with the comm manager.
		this.hostConnectionManager = new HostConnectionManager(this);
		this.commManager = this.hostConnectionManager.getCommManager();
		this.databaseManager=new DatabaseManager(StorageManagementUtility.this, 
				this.hostConnectionManager);
		this.commManager.addDatabaseManager(this.databaseManager);
		// Options are loaded in the constructor, before the posted UI build creates MenuBar,
		// because MenuBar reads the flags to decide which items to add.
		this.loadConfigurationPreferences();
                this.waitCount=0;
                // Required so processWindowEvent receives window events, including the close that
                // ends the process.
                this.enableEvents(AWTEvent.WINDOW_EVENT_MASK);
        } 

        /**
         * Pushes a window onto the modal stack, wrapped in a Node. Duplicates are not checked, so
         * the same object can be pushed twice.
         */
        public void addModalWindow(Object thing)
        {
            StorageManagementUtility.Node node=getNewNode();
            
            node.thing=thing;
            modalWindows.add(node);
        }
    
        /**
         * Linear search of openWindows by exact title. On a match the frame is brought to the
         * front and true is returned, so menu handlers skip opening a second copy; each entry is
         * cast to JFrame.
         */
        final boolean alreadyOpen(String title)
        {
            int  i;
            JFrame frame;

            for(i=0; i < openWindows.size(); i++)
            {
                frame=(JFrame) openWindows.get(i);
                if(frame.getTitle().equals(title))
                {
                    frame.toFront();
                    return(true);
                }
            }
            return(false);
        }

        public boolean anyModalWindows()
        {
            return (this.getNumberOfModalWindows() > 0);
        }
    
        /**
         * Adds a two-label status bar at the south edge. It reads the connected controller, so it
         * runs only from databaseInitialized, after the controller database is loaded.
         */
        private void buildStatusBar()
	{
		JPanel statusBar=new JPanel();
		GridBagLayout statusBarLayout = new GridBagLayout();
		this.getContentPane().add(statusBar, "South");
		statusBar.setLayout(statusBarLayout);
		ControllerDescriptor connectedController =
			this.databaseManager.controllerDatabase.getConnectedController(); 	
		this.subsystemStatusLabel = 
			new JLabel(" Controller: " + connectedController.chipType);
		Utility.setLabelAtrributes(this.subsystemStatusLabel, 10,0,1,GridBagConstraints.HORIZONTAL, 
				statusBarLayout);
		statusBar.add(this.subsystemStatusLabel);
                // Starts as Connected; CommLinkUpdateListener.run replaces it with the real link
                // status right after that listener is registered.
                link0Label = new JLabel(" Link Status: Connected");
		Utility.setLabelAtrributes(this.link0Label, 4,1,0,GridBagConstraints.NONE, statusBarLayout);
		statusBar.add(this.link0Label);
 	}

        /**
         * Counterpart of setWait: the default cursor returns only when the count drops back to 0.
         * Example: setWait, setWait, clearWait leaves the count at 1 with the wait cursor still
         * showing, and a second clearWait restores the cursor. Calls must be balanced, because an
         * extra clearWait drives the count below 0 and the next setWait then shows no wait cursor.
         */
        public synchronized void clearWait()
        {
            if (--this.waitCount == 0)
                this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        }

        // CLOSE
        public synchronized void closeNotification(Object closingObject) 
        {                   
            // Removes only the first entry identical (==) to the closing object; an object that is
            // not in the list is ignored.
            for(int i=0; i < openWindows.size(); i++)
            {
                if(closingObject == openWindows.get(i))
                {
                   openWindows.remove(i);
                   break;
                }
            }
        }  
        
        /**
         * Safe to call from any thread because the work is posted to the event dispatch thread.
         * The first call builds the whole window; later calls only refresh the controller label.
         */
        public void databaseInitialized()
        {
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    if (!firstTime)
                        updateStatusBar();
                    else
		    {
			// The menu bar is created before the listeners below because their run methods call
			// menubar.update.
			menubar=new MenuBar(StorageManagementUtility.this); 
			setJMenuBar(menubar);
			// Must come before CommLinkUpdateListener.run, which writes to link0Label, and before
			// any updateStatusBar call, which writes to subsystemStatusLabel.
			buildStatusBar();
			// Components
			deviceChannelPanel=new DeviceChannelPanel(	
						StorageManagementUtility
						.this, databaseManager);
                        JScrollPane deviceChannelPane=
                            new JScrollPane(deviceChannelPanel);
                        // Scroll steps come from the panel itself, so one click moves by the
                        // panel's own unit in each direction.
                        deviceChannelPane.getHorizontalScrollBar().
                                setUnitIncrement(deviceChannelPanel.
                                        getHorizontalScrollUnitIncrement());
                        deviceChannelPane.getVerticalScrollBar().
                                setUnitIncrement(deviceChannelPanel.
                                        getVerticalScrollUnitIncrement());
                        // Keeps the scroll pane's preferred height but takes the width the panel
                        // asks for.
                        Dimension dim=deviceChannelPane.getPreferredSize();
                        dim.width=deviceChannelPanel.getPreferredWidth();
                        deviceChannelPane.setPreferredSize(dim);
                        HostConnectionTreePane treePanel=
                            new HostConnectionTreePane(
                                StorageManagementUtility.this, 
                                databaseManager);
                        JScrollPane raidTreePane=new JScrollPane(treePanel);
                        raidTreePane.setHorizontalScrollBarPolicy(
                            JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
                        // The tree is fixed at 200 pixels wide, matching the divider location set
                        // after pack. Its horizontal scroll bar is turned off.
                        dim=treePanel.getPreferredSize();
                        dim.width=200;
                        treePanel.setPreferredSize(dim);
                        JSplitPane mainPane=new JSplitPane(
                            JSplitPane.HORIZONTAL_SPLIT, 
                            raidTreePane, deviceChannelPane);
                        // Resize weight 0 gives all extra width to the device pane on the right
                        // when the window grows, so the tree keeps its width.
                        mainPane.setResizeWeight(0.0);
                        // Initial split pane size is 640 by 360 pixels, which pack uses to size
                        // the frame.
                        dim=mainPane.getPreferredSize();
                        dim.height=360;
                        dim.width=640;
                        mainPane.setPreferredSize(dim);
                        getContentPane().add(mainPane, "Center");
                        pack();
                        // The divider is placed at 200 pixels, the same width given to the tree.
                        mainPane.setDividerLocation(200);
                        completeFrameInit();
                
                        // One listener serves the RAID group, device and event databases, so a
                        // change in any of them re-evaluates the menu items.
                        updateListener=new UpdateListener();
                        databaseManager.raidGroupDatabase.addUpdateListener(updateListener);
                        databaseManager.deviceDatabase.addUpdateListener(updateListener);
                        databaseManager.eventDatabase.addUpdateListener(updateListener);
               
                        commLinkUpdateListener=new CommLinkUpdateListener();
                        commManager.addUpdateListener(commLinkUpdateListener);
                        // Each listener is run once directly so the label and menus reflect the
                        // current state without waiting for the first notification.
                        commLinkUpdateListener.run();
                
                        controllerUpdateListener=new ControllerUpdateListener();
                        databaseManager.controllerDatabase.addUpdateListener(controllerUpdateListener);
                        controllerUpdateListener.run();

                        // Cleared only after everything above exists, so any later call takes only
                        // the status bar path.
                        firstTime=false;

                            // If initialization produced events, the event database is notified
                            // now that the window and listeners are in place.
                            if(databaseManager.eventDatabase.initializationEvents())
                                databaseManager.eventDatabase.newEventNotification();
		    }
                }
            });
        }   
        
 	/**
 	 * Ends the process with status 0; the window close event also comes here.
 	 */
 	public void fileExit_actionPerformed(ActionEvent e) 
        {
            System.exit(0);
        }

        /**
         * Returns the wrapped object at a stack index, where index 0 is the oldest entry.
         */
        public Object getModalWindow(int index)
        {
            return ((StorageManagementUtility.Node) modalWindows.get(index)).thing;
        }

        public StorageManagementUtility.Node getNewNode()
        {
            return new StorageManagementUtility.Node();
        }

	public int getNumberOfModalWindows()
	{
		return this.modalWindows.size();
	}
    
        /**
         * The top is the last element. On an empty stack the index is -1 and ArrayList throws
         * IndexOutOfBoundsException, so check anyModalWindows first.
         */
        public Object getTopModalWindow()
        {
            return getModalWindow(modalWindows.size()-1);
        }

        /**
         * Uses an identity (==) search over the stack, not equals.
         */
        public boolean isManagedModalWindow(Object thing)
        {
            int i;

            for (i=0;i<this.getNumberOfModalWindows();i++)
                if (this.getModalWindow(i)==thing)
                    return true;
            return false;
        }

        /**
         * Reads each setting with a default, and for the string settings an empty stored value
         * also counts as unset. Example: with nothing saved, logFilePath becomes userDirectory +
         * separatorChar + "eventlog.evl", purgeFilePath ends in "eventlog.bak", popUpLevel becomes
         * Error and all four option flags are false.
         */
        public void loadConfigurationPreferences()
        {
            this.logFileGen = configPreferences.getBoolean("logfilegen", false);
            this.logFilePath = configPreferences.get("logfilepath","");
            if(this.logFilePath.equals(""))
                this.logFilePath = GlobalConstants.userDirectory+ 
                    GlobalConstants.separatorChar+"eventlog.evl";
            this.purgeFilePath = configPreferences.get("purgefilepath","");
            if(this.purgeFilePath.equals(""))
                this.purgeFilePath = GlobalConstants.userDirectory+
                    GlobalConstants.separatorChar+"eventlog.bak";
            this.popUpLevel = configPreferences.get("popUpLevel","");
            if(this.popUpLevel.equals(""))
                this.popUpLevel = "Error";
            this.legacySupportOption =
                configPreferences.getBoolean("legacySupportOption", false);
            this.deleteMemberOption =
                configPreferences.getBoolean("deleteMemberOption", false);
            this.resourceInfoOption =
                configPreferences.getBoolean("resourceInfoOption", false);
            this.advancedRaidOption =
                configPreferences.getBoolean("advancedRaidOption", false);
        }

        // MAIN
        public static void main(String[] arguments)
        {
	    // A look-and-feel failure is only printed. The frame is still created afterwards with
	    // whatever look and feel is in effect.
	    try
	    {
                UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
                // The extra tuning below applies only when the system look and feel is the Windows
                // one.
                if(UIManager.getSystemLookAndFeelClassName()
                    .equals("com.sun.java.swing.plaf.windows.WindowsLookAndFeel"))
                {
                    // overide the color for the track of Scroll Bar
                    UIManager.put("ScrollBar.track", new Color(230,230,230));
                    //Replace all Sansserif fonts by Dialog fonts
                    UIDefaults defaults=UIManager.getDefaults();
                    Font newFont=new Font("Dialog", Font.PLAIN, 12);
                    Object key, value;
                    String name;
                    // Walks every UIDefaults key ending in "font" and replaces those whose value
                    // description ends with the MS Sans Serif 11 descriptor by Dialog plain 12.
                    // The new font is wrapped in FontUIResource so it is still treated as a
                    // look-and-feel default.
                    for(Enumeration enumeration=defaults.keys();
                        enumeration.hasMoreElements();)
                    {
                        key=enumeration.nextElement();
                        value=defaults.get(key);
                        name=key.toString();
                        if(name.endsWith("font"))
                        {
                            if(value.toString().endsWith(
				"[family=sansserif,name=MS Sans Serif,style=plain,size=11]"))
		            {
                                UIManager.put(name, new FontUIResource(newFont));
                            }
                        }
                    }
                }
	    }
            catch (Exception e)
            {
                System.err.println("Error: unable to load application look and feel \nDetails: "+e);
            }
	    // Keeps the created frame in the static field.
	    StorageManagementUtility.storageManagementUtility=new StorageManagementUtility(arguments);
        }

    // PREVIOUSLYOPEN
    private boolean previouslyOpen(String title)
    {
    	// Each window title has its own preferences node under /Sam; the Frame Open flag defaults
    	// to false when it was never saved.
    	Preferences preferences=Preferences.userRoot().node("/Sam/"+title);
    	return(preferences.getBoolean("Frame Open", false));
    }
    
    // PROCESSWINDOWEVENT
    protected void processWindowEvent(WindowEvent e)
    {
        // The superclass call comes first, so registered window listeners still receive the event
        // before a close ends the process.
        super.processWindowEvent(e);
        
        if(e.getID() == WindowEvent.WINDOW_CLOSING) 
        {
            fileExit_actionPerformed(null);
        }
    }

        /**
         * Removes every entry identical to the object. The call passes an int, which picks the
         * index overload rather than this method, so this does not recurse.
         */
        public void removeModalWindow(Object thing)
        {
            int i;

            for (i=0;i<this.getNumberOfModalWindows();i++)
                if (this.getModalWindow(i)==thing)
                    this.removeModalWindow(i);
        }

        public void removeModalWindow(int index)
        {
            this.modalWindows.remove(index);
        }

        /**
         * Pops the top entry; like getTopModalWindow, it throws on an empty stack.
         */
        public void removeTopModalWindow()
        {
            this.removeModalWindow(this.modalWindows.size()-1);
        }

        /**
         * Writes all eight settings back under the same keys that loadConfigurationPreferences
         * reads.
         */
        public void saveConfigurationPreferences()
        {
            this.configPreferences.putBoolean("logfilegen", this.logFileGen);
            this.configPreferences.put("logfilepath", this.logFilePath);
            this.configPreferences.put("purgefilepath", this.purgeFilePath);
            this.configPreferences.put("popUpLevel", this.popUpLevel);
            this.configPreferences.putBoolean("legacySupportOption",this.legacySupportOption);
            this.configPreferences.putBoolean("deleteMemberOption",this.deleteMemberOption);
            this.configPreferences.putBoolean("resourceInfoOption",this.resourceInfoOption);
            this.configPreferences.putBoolean("advancedRaidOption",this.advancedRaidOption);
        }

        /**
         * Updates this one path both in memory and in preferences, leaving the other settings
         * untouched.
         */
        public void saveLogFilePathConfiguration(String newLogFilePath)
        {
	    this.logFilePath = newLogFilePath;
	    this.configPreferences.put("logfilepath", this.logFilePath);
        }

        public void savePurgeFilePathConfiguration(String newPurgeFilePath)
        {
	    this.purgeFilePath = newPurgeFilePath;
	    this.configPreferences.put("purgefilepath", this.purgeFilePath);
        }

 	/**
 	 * Shows the wait cursor only on the outermost call; each call must be paired with a clearWait.
 	 */
 	public synchronized void setWait() 
        {
            if(this.waitCount++ == 0)
		this.setCursor(new Cursor(Cursor.WAIT_CURSOR));
	}

        /**
         * Each stacked window is cast to JDialog, so the stack must hold only dialogs when this is
         * called.
         */
        public void setWindowsModality(boolean modality)
        {
            for(int i=0;i<this.getNumberOfModalWindows();i++)
                ((JDialog) this.getModalWindow(i)).setModal(modality);
        }
    
        /**
         * Runs on every databaseInitialized call after the first and relies on the label created
         * by buildStatusBar.
         */
        private void updateStatusBar()
        {
		ControllerDescriptor connectedController =
			this.databaseManager.controllerDatabase.getConnectedController();
			this.subsystemStatusLabel.setText(" Controller: " + connectedController.chipType);
        }

        /**
         * Wrapper holding one entry of the modal stack.
         */
        private class Node
        {
            Object thing;
        }
        
        /**
         * Registered with the comm manager; copies the link's up/down status into the status bar
         * label.
         */
        private class CommLinkUpdateListener implements Runnable 
        {
            public void run()
            {
                StorageManagementUtility.this.link0Label.setText(
                    " Link Status: " + 
                    StorageManagementUtility.this.commManager.commLink.upDownStatus);
            }
        }
        
        /**
         * Re-evaluates the menu items when the controller database reports a change.
         */
        private class ControllerUpdateListener implements Runnable 
        {
            public void run()
            {
                StorageManagementUtility.this.menubar.update();
            }
        }
        
    /**
     * Shared by the RAID group, device and event databases; re-evaluates the menu items on any
     * change in them.
     */
    protected class UpdateListener implements Runnable
    {
        public void run()
        {
            StorageManagementUtility.this.menubar.update();
        }
    }

	/**
	 * The build methods create the items and their handlers, createMenuBar attaches menus
	 * according to the owner's options, and update enables items from database state. Most
	 * handlers open a dialog and call update once it has been constructed.
	 */
	static class MenuBar extends JMenuBar 						
	{
		JMenuItem	breakpointMenuItem,
					checkRaidSetMenuItem,
                    convertLegacyRaidGroupMenuItem,
                    convertLegacySpareMenuItem,
                    createLegacyRaidGroupMenuItem,
                    createLegacySpareMenuItem,
                    createRaidGroupMenuItem,
                    createSpareMenuItem,
                    deleteLegacyRaidGroupMenuItem,
                    deleteLegacySpareMenuItem,
								deleteMemberMenuItem,
                    deleteOrphanMenuItem,
                    deleteRaidGroupMenuItem,
                    deleteSpareMenuItem,
                    deviceSummaryMenuItem,
                    segmentSummaryMenuItem,
                    eventLogMenuItem,
					firmwareMenuItem,
                    nukeMetadataMenuItem,         // debug
                    performanceMenuItem,
                    processInfoMenuItem,
                    raidGroupParametersMenuItem,
					raidGroupSummaryMenuItem,
                    rebuildLegacyRaidGroupMenuItem,
                    rebuildRaidGroupMenuItem,
					reconfigureRaidSetMenuItem,
					resourceInfoMenuItem,
				   	shutdownMenuItem,
                    taskManagerMenuItem;
		JMenu 		debugMenu,
					deviceMenu,
					fileMenu,
                    helpMenu,
                    legacyMenu,
                    raidGroupMenu,
                    systemMenu,
                    windowMenu;
		final StorageManagementUtility owner; 				

		/**
		 * Every menu is built before createMenuBar attaches them, and update runs last so the
		 * initial enabled states match the database whenever the link is enabled.
		 */
		public MenuBar(StorageManagementUtility owner) 
		{
			this.owner = owner;
			this.fileMenu = buildFileMenu();
			this.deviceMenu = buildDeviceMenu();
			this.raidGroupMenu = buildRaidGroupMenu();
			this.windowMenu = buildWindowMenu();
			this.legacyMenu = buildLegacySupportMenu();
			this.debugMenu = buildDebugMenu();
			this.helpMenu = buildHelpMenu();
			this.createMenuBar();
			this.update();
		}

    		/**
    		 * Two Yes answers are needed before the Execute message is sent. No or a closed dialog
    		 * at either step sends nothing, and the menu is refreshed in every case.
    		 */
    		public JMenu buildDebugMenu()
    		{
				this.debugMenu = new JMenu("Debug");
				this.debugMenu.setMnemonic(KeyEvent.VK_G);
				this.nukeMetadataMenuItem = new JMenuItem("Nuke Metadata", KeyEvent.VK_N);
				this.debugMenu.add(this.nukeMetadataMenuItem);
				this.nukeMetadataMenuItem.addActionListener(new ActionListener()
				{
	    			public void actionPerformed(ActionEvent e)	
	    			{
		        		int answer = JOptionPane.showConfirmDialog(owner,
		            	"Are you sure you want to Clear All Metadata?",
		            	"Clear All Metadata", JOptionPane.YES_NO_OPTION);
    
		    			if(answer == JOptionPane.YES_OPTION) 
						{
			   				answer = JOptionPane.showConfirmDialog(owner,
						   	"Last chance!!! Are you REALLY sure you want to Clear All Metadata? All data will be irretrievably lost!!!",
						   	"Clear All Metadata", JOptionPane.YES_NO_OPTION);
			
			   				if(answer == JOptionPane.YES_OPTION)
						   	{
					   			// Request body naming the NukeAllMetadata operation for the
					   			// Execute message.
					   			String request = "<si:Request>" +
						   		"<si:Type>NukeAllMetadata</si:Type>" +
						   		"</si:Request>";
              		
					   			owner.databaseManager.commManager.sendMessage("Execute",
						   		request, null);	
			   				}
						}
		    			owner.menubar.update();
					}
				});
				return this.debugMenu;
    		}
						
		/**
		 * Items are created and wired once. rebuildDeviceMenu later re-adds these same item
		 * objects, so their handlers survive a menu rebuild.
		 */
		public JMenu buildDeviceMenu()
		{
			this.deviceMenu = new JMenu("Device");
			this.deviceMenu.setMnemonic(KeyEvent.VK_D);
			this.createSpareMenuItem = new JMenuItem("Create Spare", KeyEvent.VK_C);
                    							// keyboard mnemonic key
			this.deleteSpareMenuItem = new JMenuItem("Delete Spare", KeyEvent.VK_D);
            this.deleteMemberMenuItem = new JMenuItem("Delete Member", KeyEvent.VK_M);
            this.deleteOrphanMenuItem = new JMenuItem("Delete Orphan", KeyEvent.VK_O);
					// keyboard mnemonic key
			this.deviceSummaryMenuItem = new JMenuItem("Device Summary", KeyEvent.VK_V);
					// keyboard mnemonic key 
			this.segmentSummaryMenuItem = new JMenuItem("Segment Summary", KeyEvent.VK_S);
			// The menu is refreshed as soon as the dialog's constructor returns, so item states
			// follow the database after the action.
			this.createSpareMenuItem.addActionListener(new ActionListener() 
			{
	    			public void actionPerformed(ActionEvent e) 
					{
						new CreateSpareBox(owner.databaseManager, "Create Spare");
                        owner.menubar.update();
	    			} 
			});
			this.deleteSpareMenuItem.addActionListener(new ActionListener() 
			{
	    			public void actionPerformed(ActionEvent e) 
					{
						new DeleteSpareBox(owner.databaseManager, "Delete Spare", "New");
                         owner.menubar.update();
	    			} 
			});
			this.deleteMemberMenuItem.addActionListener(new ActionListener() 
			{
	    			public void actionPerformed(ActionEvent e) 
  					{
	   					 		new DeleteRaidGroupMemberBox(owner.databaseManager, "Delete RAID Group Member");
                         		 owner.menubar.update();
  					}

			}); 
            this.deleteOrphanMenuItem.addActionListener(new ActionListener() 
            {
                public void actionPerformed(ActionEvent e) 
                {
                            new DeleteOrphanBox(owner.databaseManager, "Delete Orphan Segment", "New");
                            owner.menubar.update();
                } 
            });
			// Summary pages here are not tracked in openWindows, so each click opens a new page.
			this.deviceSummaryMenuItem.addActionListener(new ActionListener() 
			{
	    			public void actionPerformed(ActionEvent e) 
                    {
						new DeviceSummaryPage(owner.databaseManager, "Device Summary");
                    }
			});
			this.segmentSummaryMenuItem.addActionListener(new ActionListener() 
			{
	    			public void actionPerformed(ActionEvent e) 
                    {
						new SegmentSummaryPage(owner.databaseManager, "Segment Summary");
                    }
			});
			deviceMenu.add(createSpareMenuItem);
			deviceMenu.add(deleteSpareMenuItem);
			// Delete Member is shown only when its option is on; rebuildDeviceMenu repeats the
			// same rule.
			if (owner.deleteMemberOption)
			{
				deviceMenu.add(deleteMemberMenuItem);
			}
			deviceMenu.addSeparator();
			deviceMenu.add(deleteOrphanMenuItem);
			deviceMenu.addSeparator();
			deviceMenu.add(deviceSummaryMenuItem);          
			deviceMenu.add(segmentSummaryMenuItem);
			return this.deviceMenu;
        }

		/**
		 * File menu items are locals because update never changes their state.
		 */
		public JMenu buildFileMenu()
		{
			this.fileMenu = new JMenu("File");
			this.fileMenu.setMnemonic(KeyEvent.VK_F);
			// menu titles
			JMenuItem connectionMenuItem = new JMenuItem("Connections...", KeyEvent.VK_C); 
			JMenuItem configurationMenuItem = new JMenuItem("Configuration...", KeyEvent.VK_K);
			JMenuItem exitMenuItem = new JMenuItem("Exit", KeyEvent.VK_X);// keyboard mnemonic key
			fileMenu.add(connectionMenuItem);
			fileMenu.add(configurationMenuItem);
			fileMenu.addSeparator();
			fileMenu.add(exitMenuItem);
			connectionMenuItem.addActionListener(new ActionListener() 
			{
	    			public void actionPerformed(ActionEvent e) 
					{
						new PostponedConnectionTableBox(owner, owner.hostConnectionManager);
					}
			});
			// Once the configuration dialog's constructor returns, the menu bar is rebuilt so that
			// toggled options add or drop items, and then it is reinstalled on the frame.
			configurationMenuItem.addActionListener(new ActionListener() 
			{
	    			public void actionPerformed(ActionEvent e) 
					{
						new ConfigurationBox(owner.databaseManager, "Configuration Screen");
						owner.menubar.updateMenuBar();
						owner.setJMenuBar(owner.menubar);
					}
			});
			// Exits directly with status 0, the same as fileExit_actionPerformed.
			exitMenuItem.addActionListener(new ActionListener()
                                {
                                    public void actionPerformed(ActionEvent e)
                                    {
                                        System.exit(0);
                                    }
			});
	    		return fileMenu;
		}

		/**
		 * Builds the menu into a local variable, which the constructor stores in the field. Help
		 * Topics is shown but disabled.
		 */
		public JMenu buildHelpMenu()
		{
			JMenu helpMenu = new JMenu("Help");
			helpMenu.setMnemonic(KeyEvent.VK_H);
			// menu titles
			JMenuItem helpTopicsMenuItem = new JMenuItem("Help Topics", KeyEvent.VK_T); 
			breakpointMenuItem = new JMenuItem("Breakpoint", KeyEvent.VK_B); 
			JMenuItem AboutMenuItem = new JMenuItem("About", KeyEvent.VK_A); 
			helpTopicsMenuItem.setEnabled(false);
			helpMenu.add(helpTopicsMenuItem);
			helpMenu.addSeparator();
			helpMenu.add(AboutMenuItem);
			AboutMenuItem.addActionListener(new ActionListener() 
			{
	    			public void actionPerformed(ActionEvent e) 
	    			{
					new AboutBox(owner.databaseManager);
	    			}
			});	
	    		return helpMenu;
        }

		/**
		 * Built even when legacy support is off, because createMenuBar decides whether it is
		 * attached. The rebuild and delete items pass Old, where the RAID Group menu passes New to
		 * the same dialogs.
		 */
		public JMenu buildLegacySupportMenu()
		{
			String rebuildOldRaidGroupMetaDataStr="Rebuild Legacy RAID Group";	
			String deleteOldRaidGroupMetaDataStr="Delete Legacy RAID Group";	
			this.legacyMenu = new JMenu("Legacy Support");
			this.legacyMenu.setMnemonic(KeyEvent.VK_L);
            this.createLegacyRaidGroupMenuItem = new JMenuItem("Create Legacy RAID Group", KeyEvent.VK_R); // keyboard mnemonic key
            this.rebuildLegacyRaidGroupMenuItem = new JMenuItem(rebuildOldRaidGroupMetaDataStr, KeyEvent.VK_G); // keyboard mnemonic key
            this.deleteLegacyRaidGroupMenuItem = new JMenuItem(deleteOldRaidGroupMetaDataStr, KeyEvent.VK_E); // keyboard mnemonic key
			this.convertLegacyRaidGroupMenuItem = new JMenuItem("Convert Legacy RAID Group", KeyEvent.VK_C); // keyboard mnemonic key
			this.createLegacySpareMenuItem = new JMenuItem("Create Legacy Spare", KeyEvent.VK_A); // keyboard mnemonic key
			this.deleteLegacySpareMenuItem = new JMenuItem("Delete Legacy Spare", KeyEvent.VK_D);
            this.convertLegacySpareMenuItem = new JMenuItem("Convert Legacy Spare", KeyEvent.VK_O);
            this.legacyMenu.add(createLegacyRaidGroupMenuItem);
			this.legacyMenu.add(rebuildLegacyRaidGroupMenuItem);
			this.legacyMenu.add(deleteLegacyRaidGroupMenuItem);
			this.legacyMenu.add(convertLegacyRaidGroupMenuItem);
			this.legacyMenu.addSeparator();
			this.legacyMenu.add(createLegacySpareMenuItem);
			this.legacyMenu.add(deleteLegacySpareMenuItem);
			this.legacyMenu.add(convertLegacySpareMenuItem);
			// Like Create RAID Group: a count above zero after the dialog triggers the
			// registration pop-up, and the count is then reset to 0.
			this.createLegacyRaidGroupMenuItem.addActionListener(new ActionListener() 
			{
	    			public void actionPerformed(ActionEvent e) 
					{
						new CreateLegacyRaidGroupBox(owner.databaseManager, "Create Legacy RAID Group");
						if (owner.createdRaidGroupCount > 0)
						{
	                    	new ScanPopUpBox(owner.databaseManager, "Registering new RAID Groups");
		    				owner.createdRaidGroupCount = 0;
						}
						owner.menubar.update();
			    	}
			});	
			this.rebuildLegacyRaidGroupMenuItem.addActionListener(new ActionListener() 
			{
	    			public void actionPerformed(ActionEvent e) 
					{
						new RebuildRaidGroupBox(owner.databaseManager, "Rebuild Legacy RAID Group", "Old");
                        	owner.menubar.update();
	    			}
			});	
			this.deleteLegacyRaidGroupMenuItem.addActionListener(new ActionListener() 
			{
	    			public void actionPerformed(ActionEvent e) 
					{
						new DeleteRaidGroupBox(owner.databaseManager, "Delete Legacy RAID Group", "Old");
                        owner.menubar.update();
	    			} 
			});
            this.convertLegacyRaidGroupMenuItem.addActionListener(new ActionListener() 
            {
                public void actionPerformed(ActionEvent e) 
                {
					new ConvertLegacyRaidGroupBox(owner.databaseManager, "Convert Legacy RAID Group");
                    owner.menubar.update();
                } 
            });
			this.createLegacySpareMenuItem.addActionListener(new ActionListener() 
			{
	    			public void actionPerformed(ActionEvent e) 
					{
                            new CreateLegacySpareBox(owner.databaseManager, "Create Legacy Spare");
                    		owner.menubar.update();
	    			} 
			});
			this.deleteLegacySpareMenuItem.addActionListener(new ActionListener()
			{
	    			public void actionPerformed(ActionEvent e) 
					{
						new DeleteSpareBox(owner.databaseManager, "Delete Legacy Spare", "Old");
                    	owner.menubar.update();
	    			} 
			});
            this.convertLegacySpareMenuItem.addActionListener(new ActionListener() 
            {
                public void actionPerformed(ActionEvent e) 
                {
					new ConvertLegacySpareBox(owner.databaseManager, "Convert Legacy Spare");
                    owner.menubar.update();
                } 
            });
	    		return this.legacyMenu; 
		}

		public JMenu buildRaidGroupMenu()
		{
        	this.raidGroupMenu = new JMenu("RAID Group");
			this.raidGroupMenu.setMnemonic(KeyEvent.VK_R);
            this.raidGroupParametersMenuItem = new JMenuItem("RAID Group Parameters", KeyEvent.VK_P);  
			// keyboard mnemonic key
            this.createRaidGroupMenuItem = new JMenuItem("Create RAID Group", KeyEvent.VK_C); 
			// keyboard mnemonic key
			this.reconfigureRaidSetMenuItem = new JMenuItem("Reconfigure RAID Group", KeyEvent.VK_G);  
			// keyboard mnemonic key
			this.rebuildRaidGroupMenuItem = new JMenuItem("Rebuild RAID Group", KeyEvent.VK_R);  
			// keyboard mnemonic key
			this.checkRaidSetMenuItem = new JMenuItem("Check RAID Group", KeyEvent.VK_H);	
			this.deleteRaidGroupMenuItem = new JMenuItem("Delete RAID Group", KeyEvent.VK_D); 
					// keyboard mnemonic key
    		this.raidGroupSummaryMenuItem = new JMenuItem("RAID Group Summary", KeyEvent.VK_S); 
					// keyboard mnemonic key
			this.createRaidGroupMenuItem.addActionListener(new ActionListener() 
				{
	    			public void actionPerformed(ActionEvent e) 
					{
                    	// answer starts at 0, which equals JOptionPane.YES_OPTION, so when legacy
                    	// boot is not supportable no warning is shown and creation goes ahead.
                    	// When the warning is shown, No or closing the dialog skips both creation
                    	// and the menu refresh.
                    	int answer = 0;
						if(owner.databaseManager.deviceDatabase.legacyBootSupportable())
                        	answer = JOptionPane.showConfirmDialog(owner,
                            "Creation of RAID Group(s) now may prevent you from creating Bootable RAID Group(s) at a later time.\nOperating System can only be stored on and started from a Bootable RAID Group.\nTo create Bootable RAID Group(s), use the Create Legacy RAID Group option under the Legacy Support.\nAre you sure you want to continue?",
                            "RAID Group Creation Verification", JOptionPane.YES_NO_OPTION);
            
                		if(answer == JOptionPane.YES_OPTION)
                		{
		    				new CreateRaidGroupBox(owner.databaseManager, "Create RAID Group");
		    				// A count above zero after the dialog shows the registration pop-up
		    				// once and resets the count, so the next creation starts from 0.
		    				if (owner.createdRaidGroupCount > 0)
		    				{
		        				new ScanPopUpBox(owner.databaseManager, "Registering new RAID Groups");
                                		owner.createdRaidGroupCount = 0;
		    				}
                    				owner.menubar.update();
                        }
					}
				});
			this.rebuildRaidGroupMenuItem.addActionListener(new ActionListener() 
				{
	    			public void actionPerformed(ActionEvent e) 
					{
                        String title = "Rebuild RAID Group";
                        new RebuildRaidGroupBox(owner.databaseManager, title, "New");
                        owner.menubar.update();
	    			}
			});
			this.deleteRaidGroupMenuItem.addActionListener(new ActionListener()
				{
	    			public void actionPerformed(ActionEvent e) 
	    			{		
                        String title = "Delete RAID Group";
                        new DeleteRaidGroupBox(owner.databaseManager, title, "New");
                        owner.menubar.update();
	    			} 
				});
			this.raidGroupSummaryMenuItem.addActionListener(new ActionListener() 
			{
	    			public void actionPerformed(ActionEvent e) 
	    			{		
                        String title = "RAID Group Summary";
						// alreadyOpen matches on frame title, so a repeat click finds the page
						// only if its frame title is this string; otherwise a second page is
						// added.
						if (!owner.alreadyOpen(title))
                            owner.openWindows.add(new RaidGroupSummaryPage(owner.databaseManager, title));
	    			}
			});
			raidGroupMenu.add(createRaidGroupMenuItem);
			raidGroupMenu.add(rebuildRaidGroupMenuItem);
			raidGroupMenu.add(deleteRaidGroupMenuItem);
			raidGroupMenu.addSeparator();
			raidGroupMenu.add(raidGroupSummaryMenuItem);
	    		return this.raidGroupMenu;
        }

		public JMenu buildSystemMenu()
        {	
			this.systemMenu = new JMenu("System");
			systemMenu.setMnemonic(KeyEvent.VK_S);
			JMenuItem parametersMenuItem = new JMenuItem("System Parameters", KeyEvent.VK_P); 
					// keyboard mnemonic key
			JMenuItem deviceParametersMenuItem = new JMenuItem("Device Parameters", KeyEvent.VK_D);
					// keyboard mnemonic key
			JMenuItem flashMenuItem = new JMenuItem("Flash Images", KeyEvent.VK_F); 
					// keyboard mnemonic key
			this.firmwareMenuItem = new JMenuItem("Update Firmware", KeyEvent.VK_U); 
			this.shutdownMenuItem = new JMenuItem("Shutdown System", KeyEvent.VK_S); 	
			systemMenu.add(parametersMenuItem);
			systemMenu.add(deviceParametersMenuItem);
			systemMenu.add(flashMenuItem);
			systemMenu.add(firmwareMenuItem);
			systemMenu.add(shutdownMenuItem);
			return systemMenu;
	    	}

		/**
		 * Task Manager and Event Log are always added; Resources is added only when
		 * resourceInfoOption is on.
		 */
		public JMenu buildWindowMenu()
		{
			this.windowMenu = new JMenu("Window");
			this.windowMenu.setMnemonic(KeyEvent.VK_W);
			this.taskManagerMenuItem = new JMenuItem("Task Manager", KeyEvent.VK_T); 
					// keyboard mnemonic key
			this.eventLogMenuItem = new JMenuItem("Event Log", KeyEvent.VK_E); 
					// keyboard mnemonic key
            this.performanceMenuItem = new JMenuItem("I/O Statistics", KeyEvent.VK_I); 
					// keyboard mnemonic key
			this.resourceInfoMenuItem = new JMenuItem("Resources", KeyEvent.VK_R); 
					// keyboard mnemonic key
			processInfoMenuItem = new JMenuItem("Processes", KeyEvent.VK_P);  
                    		// keyboard mnemonic key
			windowMenu.add(taskManagerMenuItem);
			windowMenu.add(eventLogMenuItem);
			if (owner.resourceInfoOption)
		    	{
				windowMenu.add(resourceInfoMenuItem);
            		}
			// Task Summary is tracked in openWindows, so a repeat click brings the existing page
			// forward when the titles match.
			this.taskManagerMenuItem.addActionListener(new ActionListener() 
			{
		    		public void actionPerformed(ActionEvent e) 
            		{
                		String title = "Task Summary";    
                		if (!owner.alreadyOpen(title))
				{
		    			owner.openWindows.add(new TaskManagerPage(owner.databaseManager,title));
                		}
            		}
			});
			this.eventLogMenuItem.addActionListener(new ActionListener() 
			{
		    		public void actionPerformed(ActionEvent e)
		    		{
					// The event log is not tracked, so each click creates another page.
					new EventSummaryPage(owner.databaseManager, "Event Log");
		    		}
			});
			resourceInfoMenuItem.addActionListener(new ActionListener() 
			{
	    			public void actionPerformed(ActionEvent e) 
	    			{		
                    			String title = "Resource Information";    
                    			if (!owner.alreadyOpen(title))
			    			owner.openWindows.add(new ResourcePage(owner.databaseManager, title));
	    			}
			});
			return windowMenu;
		}


		/**
		 * Attaches the menus in a fixed order: File, Device, RAID Group, Window, then Legacy
		 * Support only when enabled, then Help.
		 */
		private void createMenuBar()
		{
			this.add(this.fileMenu);
	    		this.add(this.deviceMenu);
	    		this.add(this.raidGroupMenu);
	    		this.add(this.windowMenu);
			if (owner.legacySupportOption)
			{
            			this.add(this.legacyMenu);
			}
	    		this.add(this.helpMenu);
		}

		/**
		 * Clears the menu and re-adds the existing items, so the Delete Member entry follows the
		 * current option flag.
		 */
		private void rebuildDeviceMenu()
		{
			this.deviceMenu.removeAll();
			this.deviceMenu.add(this.createSpareMenuItem);
			this.deviceMenu.add(this.deleteSpareMenuItem);
			if (owner.deleteMemberOption)
			{
				this.deviceMenu.add(this.deleteMemberMenuItem);
			}
			this.deviceMenu.addSeparator();
			this.deviceMenu.add(this.deleteOrphanMenuItem);
			this.deviceMenu.addSeparator();
			this.deviceMenu.add(this.deviceSummaryMenuItem);
			this.deviceMenu.add(this.segmentSummaryMenuItem);
		}

		/**
		 * Clears the menu and re-adds the existing items, so the Resources entry follows the
		 * current option flag.
		 */
		private void rebuildWindowMenu()
		{
			this.windowMenu.removeAll();
			this.windowMenu.add(this.taskManagerMenuItem);
			this.windowMenu.add(this.eventLogMenuItem);
			if (owner.resourceInfoOption)
			{
				this.windowMenu.add(this.resourceInfoMenuItem);
			}
		}

		/**
		 * Returns at once when the comm link is disabled, leaving every item as it was. Otherwise
		 * each item is first disabled and then re-enabled only if its database conditions hold, so
		 * later checks decide the final state.
		 */
		public void update()
		{
			if (!owner.commManager.commLink.enabled)
				return;

			// RAID groups
			this.reconfigureRaidSetMenuItem.setEnabled(false);
			this.checkRaidSetMenuItem.setEnabled(false);
			this.deleteRaidGroupMenuItem.setEnabled(false);
	    		this.deleteMemberMenuItem.setEnabled(false);

			// Deleting needs a new-format group, and Delete Member also needs at least one Online
			// group in the New list. The rebuild state set here is overwritten by the
			// reduced-group check below.
			if(owner.databaseManager.raidGroupDatabase.newRaidGroupExists())	
			{
						this.rebuildRaidGroupMenuItem.setEnabled(true);
						this.deleteRaidGroupMenuItem.setEnabled(true);

						String[] raidGroupStatuses = {"Online",};
	            if (owner.databaseManager.raidGroupDatabase.getRaidGroupList(raidGroupStatuses,
									   true, "New").size() > 0) 
				this.deleteMemberMenuItem.setEnabled(true);

			}
			this.deleteOrphanMenuItem.setEnabled(false);
            if(owner.databaseManager.deviceDatabase.orphanedSegmentExists()) 
            {
                this.deleteOrphanMenuItem.setEnabled(true);
            }
            // Rebuild needs both a reduced new group and an available segment to rebuild onto.
            this.rebuildRaidGroupMenuItem.setEnabled(false);
            //Cannot rebuild if no spare is available
            if(owner.databaseManager.raidGroupDatabase.newReducedRaidGroupExists() && owner.databaseManager.deviceDatabase.availableSegmentExists())
                this.rebuildRaidGroupMenuItem.setEnabled(true);
            this.createRaidGroupMenuItem.setEnabled(false);
            this.createSpareMenuItem.setEnabled(false);
            // Example: with an available segment, 2 new spares and maximumRaidGroups at 4, Create
            // Spare is enabled; at 4 spares it stays disabled. Create RAID Group also needs a free
            // group slot, which is signalled by a result other than -1.
            if(owner.databaseManager.deviceDatabase.availableSegmentExists())
	    		{
					if(owner.databaseManager.deviceDatabase.getNumberOfNewSpares() < owner.databaseManager.maximumRaidGroups )
                    				this.createSpareMenuItem.setEnabled(true);
                        		if(owner.databaseManager.raidGroupDatabase.getNextAvailableRaidGroup() != -1) 
                    				this.createRaidGroupMenuItem.setEnabled(true);
	    		}
            // Delete Spare follows only whether a new spare exists.
            this.deleteSpareMenuItem.setEnabled(false);
            if(owner.databaseManager.deviceDatabase.newSpareExists()) 
            this.deleteSpareMenuItem.setEnabled(true);
            this.createLegacyRaidGroupMenuItem.setEnabled(false);
            // Legacy creation needs legacy boot support and room below the legacy group limit.
            if(owner.databaseManager.deviceDatabase.legacyBootSupportable() && 
                     						!owner.databaseManager.raidGroupDatabase.legacyRaidGroupMaxReached())
                        		this.createLegacyRaidGroupMenuItem.setEnabled(true);
            this.createLegacySpareMenuItem.setEnabled(false);
			// A legacy spare needs an existing legacy group, a non-empty Old group list and at
			// least one bootable segment.
			if(owner.databaseManager.raidGroupDatabase.legacyRaidGroupExists() && 
					owner.databaseManager.raidGroupDatabase.getRaidGroupList(
						true, "Old").size()>0 &&
					owner.databaseManager.deviceDatabase.getBootableSegmentCount()>0)
            	this.createLegacySpareMenuItem.setEnabled(true);
            this.convertLegacyRaidGroupMenuItem.setEnabled(false);
            this.deleteLegacyRaidGroupMenuItem.setEnabled(false);
            // Converting or deleting a legacy group only needs one to exist.
            if(owner.databaseManager.raidGroupDatabase.legacyRaidGroupExists()) 
		    	{
				this.convertLegacyRaidGroupMenuItem.setEnabled(true);
				this.deleteLegacyRaidGroupMenuItem.setEnabled(true);
		    	}
            this.rebuildLegacyRaidGroupMenuItem.setEnabled(false);
            // Legacy rebuild needs a reduced legacy group and an available Lbn0 segment.
            if(owner.databaseManager.raidGroupDatabase.legacyReducedRaidGroupExists() &&
                                 owner.databaseManager.deviceDatabase.availableLbn0SegmentExists())
                         this.rebuildLegacyRaidGroupMenuItem.setEnabled(true);
            this.convertLegacySpareMenuItem.setEnabled(false);
            this.deleteLegacySpareMenuItem.setEnabled(false);
            // Both legacy spare actions are enabled together whenever a legacy spare exists.
            if(owner.databaseManager.deviceDatabase.legacySpareExists()) 
            {
                this.convertLegacySpareMenuItem.setEnabled(true);
                this.deleteLegacySpareMenuItem.setEnabled(true);
            }
	    	}
	     	
		/**
		 * Rebuilds the whole bar after options change. removeAll detaches the menus, the device
		 * and window menus are refilled from the current flags, and createMenuBar re-adds
		 * everything, including or omitting Legacy Support.
		 */
		final void updateMenuBar()
		{
			this.removeAll();
			this.rebuildDeviceMenu();
			this.rebuildWindowMenu();
			this.createMenuBar();
		}
    	}
}
