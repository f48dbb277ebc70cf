import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * HostConnectionTreePane defines the panel that contains the Host Connection
 * JTree.
 */
public class HostConnectionTreePane extends JScrollPane implements GlobalConstants, TreeSelectionListener
{
    /**
     * Supplies createdRaidGroupCount, which the create actions read and reset, and
     * deviceChannelPanel, which valueChanged tells which RAID group to highlight.
     */
    private StorageManagementUtility storageManagementUtility;
    private HostConnectionManager hostConnectionManager;
    private DatabaseManager databaseManager;
    /**
     * Hidden root whose user object is the NodeInfo of the host open at construction, so that
     * host's controllers sit directly under it alongside the other host nodes.
     */
    private DefaultMutableTreeNode rootNode;
    private JTree tree;
    private DefaultTreeModel treeModel;
    /**
     * Baseline for updateTreeHostNodes: the descriptors already shown in the tree, replaced by the
     * manager's list at the end of every diff.
     */
    private ArrayList hostConnectionList;
    /**
     * Baseline for updateTreeRaidNodes, holding the RAID groups shown under the open controller;
     * initializeTreeRaidDatabase clears it, so the next update treats every group of the newly
     * open controller as added.
     */
    private ArrayList raidGroupList;
    private ImageIcon guiIcon;
    private ImageIcon localConnectionGreenIcon;
    private ImageIcon localConnectionYellowIcon;
    private ImageIcon remoteConnectionGreenIcon;
    private ImageIcon remoteConnectionYellowIcon;
    /**
     * The RAID update sets a RAID node yellow for status "Reduced" and green for "Online", and a
     * controller yellow when any of its RAID children is Reduced.
     */
    private ImageIcon controllerGreenIcon;
    private ImageIcon controllerYellowIcon;
    private ImageIcon raidGroupGreenIcon;
    private ImageIcon raidGroupYellowIcon;
    /**
     * Copies, made with cloneTo, of the NodeInfo of the open host and open controller. Their
     * treeNode fields point at the real nodes, so RAID nodes are added under
     * selectedControllerNode.treeNode; changing another field of a copy does not change the tree.
     */
    private NodeInfo selectedHostNode;
    private NodeInfo selectedControllerNode;
    /**
     * Each popup is built once in buildPopupMenus and shown by the mouse listener after its items
     * are enabled or disabled for the node clicked.
     */
    private JPopupMenu controllerPopupMenu;
    private JPopupMenu hostConnectionPopupMenu;
    private JMenuItem openConnectionMenuItem;
    private JMenuItem closeConnectionMenuItem;
    private JMenuItem createRaidGroupMenuItem;
    private JMenuItem createLegacyRaidGroupMenuItem;
    private JPopupMenu raidGroupPopupMenu;
    private JMenuItem rebuildRaidGroupMenuItem;
    private JMenuItem deleteRaidGroupMenuItem;
    private JPopupMenu legacyRaidGroupPopupMenu;
    private JMenuItem rebuildLegacyRaidGroupMenuItem;
    private JMenuItem deleteLegacyRaidGroupMenuItem;
    private JMenuItem convertLegacyRaidGroupMenuItem;
    /**
     * Answer of the last MessagePopUpBox as a JOptionPane option value; actions read it straight
     * after creating the box.
     */
    private int popUpAnswer;
    private HostConnectionDescriptor selectedHostConnectionDescriptor;
    /**
     * RAID group the last right-click landed on, taken from raidGroupTable; the rebuild, delete
     * and convert actions act on it.
     */
    private RaidGroupDescriptor selectedRaidGroupDescriptor;
    /**
     * Indexed by RAID group number and rebuilt on each RAID update, so group n sits in slot n;
     * slots with no group stay null.
     */
    private RaidGroupDescriptor[] raidGroupTable;
    
    /**
     * Wires the pane to the managers, loads icons, builds the tree and menus, then registers
     * listeners. The order matters: the tree, the baselines and selectedControllerNode must exist
     * before the first handler runs, since both update methods read them.
     */
    public HostConnectionTreePane(StorageManagementUtility storageManagementUtility, DatabaseManager databaseManager)
    {
        this.storageManagementUtility = storageManagementUtility;
        this.databaseManager = databaseManager;                 
        hostConnectionManager = databaseManager.hostConnectionManager;            
        
        ImageIconLoader imageIconLoader = new ImageIconLoader();
        guiIcon = imageIconLoader.loadImageIcon("samIcon.gif");
        localConnectionGreenIcon = imageIconLoader.loadImageIcon("localSystem.gif");
        localConnectionYellowIcon = imageIconLoader.loadImageIcon("deviceYellow.gif");
        remoteConnectionGreenIcon = imageIconLoader.loadImageIcon("fibreGreen.gif");
        remoteConnectionYellowIcon = imageIconLoader.loadImageIcon("fibreYellow.gif");
        controllerGreenIcon = imageIconLoader.loadImageIcon("controllerGreen.gif");
        controllerYellowIcon = imageIconLoader.loadImageIcon("controllerYellow.gif");
        raidGroupGreenIcon = imageIconLoader.loadImageIcon("raidGroupGreen.gif");
        raidGroupYellowIcon = imageIconLoader.loadImageIcon("raidGroupYellow.gif");
        // Start as blank NodeInfo objects that buildHostConnectionTree fills through cloneTo;
        // cloneTo copies into them, so these same two objects serve for the pane's whole life.
        selectedHostNode = new NodeInfo();
        selectedControllerNode = new NodeInfo();
        
        buildHostConnectionTree();
        buildPopupMenus();
        
        // Set up callback for the case when host connections are modified
        AbstractListener connectionChangeHandler = new AbstractListener()             
        {
            public void processChange()
            {
                updateTreeHostNodes();
            }    
        };
        // Registered first and then run once straight away, so the tree matches the current
        // connection list. hostConnectionList holds only the host that buildHostConnectionTree
        // built, so this first run adds every other host.
        hostConnectionManager.addUpdateListener(connectionChangeHandler);        
        connectionChangeHandler.processChange();                    
        
        // Set up callback for the case where database updates occur 
        AbstractListener databaseChangeHandler = new AbstractListener()             
        {
            public void processChange()
            {
                updateTreeRaidNodes();
            }    
        };
        // One handler serves the device, RAID group and controller databases, so a change in any
        // of them reruns the whole RAID diff.
        databaseManager.deviceDatabase.addUpdateListener(databaseChangeHandler);
        databaseManager.raidGroupDatabase.addUpdateListener(databaseChangeHandler);
        databaseManager.controllerDatabase.addUpdateListener(databaseChangeHandler);
        // Run once so RAID groups already in the database appear; updateTreeRaidNodes returns at
        // once unless the database state is 3, and then leaves raidGroupList as it was.
        databaseChangeHandler.processChange();
        
        // Set up callback for the case where the database is initialized 
        AbstractListener databaseInitializationHandler = new AbstractListener()             
        {
            public void processChange()
            {
                initializeTreeRaidDatabase();
                updateTreeRaidNodes();
            }    
        };        
        // Not run here, only on a later database initialization: it empties the open controller's
        // RAID nodes and raidGroupList first, so the update that follows rebuilds them all instead
        // of diffing against groups of an earlier database.
        databaseManager.addUpdateListener(databaseInitializationHandler);
    }    
     
    /**
     * Builds the model from the current host connection and the nexus, fills selectedHostNode and
     * selectedControllerNode where the host and a controller match the nexus, installs the
     * listeners and renderer, and puts the tree in the viewport.
     */
    private void buildHostConnectionTree()
    {        
        // Starts empty, so the first RAID update treats every group as new.
        raidGroupList = new ArrayList();
        
        // The tree is seeded from the host connection that is open, so that the nexus, which says
        // which connection and controller are open, finds its nodes; the other hosts are added by
        // updateTreeHostNodes.
        Nexus nexus = hostConnectionManager.getNexus(); 
        HostConnectionDescriptor hostConnectionDescriptor = hostConnectionManager.getCurrentHostConnection();
        
        NodeInfo hostInfo = new NodeInfo();       
        // The host's NodeInfo is the root's user object; with setRootVisible(false) below, its
        // controller nodes become the top-level rows.
        rootNode = new DefaultMutableTreeNode(hostInfo);
        
        treeModel = new DefaultTreeModel(rootNode);
        // The height follows the rows, so hosts and RAID groups added later can be scrolled to;
        // the width fixed below stays.
        tree = new JTree(treeModel)
        {
            public Dimension getPreferredSize()
            {
                // After setPreferredSize has been called, super returns that fixed size, so only
                // its width is used while the height comes from the UI for the current rows.
                return new Dimension(super.getPreferredSize().width, getUI().getPreferredSize(this).height);
            }
        };       
        tree.setRootVisible(false);
        
        hostInfo.treeNode = rootNode;    
        hostInfo.nodeType = NodeInfo.HOST_TYPE;                   
        hostInfo.controllers = hostConnectionDescriptor.controllers;
        hostInfo.controller = hostConnectionDescriptor.controller;
        hostInfo.type = hostConnectionDescriptor.type;
        hostInfo.ipAddress = hostConnectionDescriptor.ipAddress;
        hostInfo.hostConnectionDescriptor = hostConnectionDescriptor;
                
        // Title and icon depend on the type string; a type other than "Local" or "Remote" keeps
        // the default title "?" and a null icon, so the renderer shows its default icon.
        if (hostConnectionDescriptor.type.equals("Local"))
        {
            hostInfo.title = "Local Host";
            hostInfo.icon = localConnectionGreenIcon;
        
            // For a local host only the nexus's local flag decides selection; the IP address is
            // not compared here.
            if (nexus.local == true) 
                hostInfo.cloneTo(selectedHostNode);                        
        }
        else if (hostConnectionDescriptor.type.equals("Remote"))
        {
            hostInfo.title = hostInfo.ipAddress;
            
            if (hostConnectionDescriptor.alias.equals("") == false)
                hostInfo.title = hostConnectionDescriptor.alias;

            hostInfo.icon = remoteConnectionGreenIcon;
                
            // A remote host is selected only when the nexus is not local and the nexus address
            // equals this host's address.
            if (hostConnectionDescriptor.ipAddress.equals(nexus.ipAddress) 
                    && nexus.local == false)
            {
                hostInfo.icon = remoteConnectionGreenIcon;
                hostInfo.cloneTo(selectedHostNode);                                             
            }
        }
                                         
        // A count of -1 means no controller nodes are built; otherwise one node per controller 0
        // to count-1, each titled with its chip type from the controller database, as in
        // "Controller 1 - " followed by that type.
        if (hostConnectionDescriptor.controllers != -1)
        {                                        
            for (int controller = 0; controller < hostConnectionDescriptor.controllers; controller++)
            {
                ControllerDescriptor controllerDescriptor = databaseManager.controllerDatabase.getController(controller);
                NodeInfo controllerInfo = new NodeInfo();                      
                DefaultMutableTreeNode controllerNode = new DefaultMutableTreeNode(controllerInfo);
                
                controllerInfo.treeNode = controllerNode;
                controllerInfo.title = "Controller " + Integer.toString(controller) + " - " +
                                            controllerDescriptor.chipType;
                controllerInfo.nodeType = NodeInfo.CNTR_TYPE;
                controllerInfo.controllers = hostInfo.controllers;
                controllerInfo.controller = controller;
                controllerInfo.type = hostInfo.type;
                controllerInfo.ipAddress = hostInfo.ipAddress; 
                controllerInfo.hostConnectionDescriptor = hostConnectionDescriptor; 
                controllerInfo.icon = controllerGreenIcon;
                                                        
                // Only the controller whose host address and number both match the nexus is
                // selected. If none matches, selectedControllerNode keeps a null treeNode, and the
                // RAID updates read that node, so they depend on a match here.
                if (hostConnectionDescriptor.ipAddress.equals(nexus.ipAddress) && controller == nexus.controller)
                    controllerInfo.cloneTo(selectedControllerNode);                                    
                                            
                rootNode.add(controllerNode); 
            }            
        }
                                               
        // The root path is scrolled to first; when this host matches the nexus, the path is
        // replaced below by the open controller's path.
        TreePath treePath = new TreePath(rootNode.getPath()); 
        tree.scrollPathToVisible(treePath);
        
        // Runs when the host's type agrees with the nexus's local flag ("Local" when local,
        // "Remote" otherwise) and the addresses are equal.
        if ((hostConnectionDescriptor.type.equals((nexus.local == true)? "Local" : "Remote")) 
                && hostConnectionDescriptor.ipAddress.equals(nexus.ipAddress))    
        {
            if (hostConnectionDescriptor.controllers != -1)
            {
                // The root's first leaf is its first controller, or the root itself when there are
                // none; no RAID nodes exist yet, so getLastLeaf returns that same node and the
                // path ends at it.
                DefaultMutableTreeNode firstControllerNode = (DefaultMutableTreeNode) rootNode.getFirstLeaf();
                DefaultMutableTreeNode lastRaidGroupNode = (DefaultMutableTreeNode) firstControllerNode.getLastLeaf();
                treePath = new TreePath(lastRaidGroupNode.getPath());
                tree.scrollPathToVisible(treePath);                             
            }
            
            tree.expandPath(treePath);              
        }                                  
       
        // The baseline holds only the host built above, so updateTreeHostNodes adds the others.
        hostConnectionList = new ArrayList();
        hostConnectionList.add(hostConnectionDescriptor);
        
        tree.setEditable(false);
        // Single selection keeps getLastSelectedPathComponent, used by valueChanged and the mouse
        // listener, pointing at one node.
        tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        tree.addTreeSelectionListener(this);            
        tree.addMouseListener(new MouseTreeListener());     
        tree.setCellRenderer(new TreeCellRenderer());        
        tree.setRowHeight(18);
        
        // Widens the tree's preferred width by a quarter, based on its size at this moment. For
        // example, 200 becomes 250. Rows added later do not change this width.
        Dimension d = tree.getPreferredSize();
        // The compound assignment truncates back to int, so a width of 201 becomes 251, not
        // 251.25.
        d.width *= 1.25;
        tree.setPreferredSize(d);
                          
        setViewportView(tree);        
    }       
    
    /**
     * Builds three popups, for controllers, standard RAID groups and legacy RAID groups, with
     * their actions. updateControllerPopupMenu, updatePopupMenu and updateLegacyPopupMenu enable
     * or disable the items before each display, and the RAID actions act on
     * selectedRaidGroupDescriptor, set by the mouse listener.
     */
    public void buildPopupMenus()
    {
        controllerPopupMenu = new JPopupMenu();
        createRaidGroupMenuItem = new JMenuItem("Create RAID Group", KeyEvent.VK_C);
        createLegacyRaidGroupMenuItem = new JMenuItem("Create Legacy RAID Group", KeyEvent.VK_L);
        
        createRaidGroupMenuItem.addActionListener(new ActionListener()  
        {  
            public void actionPerformed(ActionEvent e)
            {                                          
                // If there are any legacy devices on the system, warn the user that creating a non-legacy RAID Group
                // may result in those devices to be rendered useless from the standpoint of containing a bootable RAID Group
                int answer = 0;

                // answer starts at 0, which is the value of JOptionPane.YES_OPTION, so when legacy
                // boot is not supportable no question is asked and creation goes ahead.
                if (databaseManager.deviceDatabase.legacyBootSupportable() == true)
                {                    
                    String header = "RAID Group Creation Verification";
                    String message = "Creation of RAID Group(s) now may prevent you from creating Bootable RAID Group(s) at a later time.\n"
                        + "Operating System can only be stored on and started from a Bootable RAID Group.\n"
                        + "To create Bootable RAID Group(s), use the Create Legacy RAID Group option under the Legacy Support.\n"
                        + "Are you sure you want to continue?";
                    
                    new MessagePopUpBox(HostConnectionTreePane.this, header, message);
                    // MessagePopUpBox stores the user's choice in popUpAnswer before its
                    // constructor returns, so the field can be read straight away.
                    answer = popUpAnswer;
                }
                
                // If the user elects to go ahead, then proceed with the RAID Group creation
                if (answer == JOptionPane.YES_OPTION)
                {                
                    new CreateRaidGroupBox(databaseManager, "Create RAID Group");
                    
                    // A positive count triggers one registration scan; resetting it to 0 keeps a
                    // later action from scanning again for the same groups.
                    if (storageManagementUtility.createdRaidGroupCount > 0)
                    {
                        new ScanPopUpBox(databaseManager, "Registering new RAID Groups"); 
                        storageManagementUtility.createdRaidGroupCount = 0;
                    }               
                }
            }
        });       
        
        createLegacyRaidGroupMenuItem.addActionListener(new ActionListener()  
        {  
            public void actionPerformed(ActionEvent e)
            {                            
                // Legacy creation asks no confirmation; the item is enabled only when legacy boot
                // is supportable, as set in updateControllerPopupMenu.
                new CreateLegacyRaidGroupBox(databaseManager, "Create Legacy RAID Group");
                
                if (storageManagementUtility.createdRaidGroupCount > 0)
                {
                    new ScanPopUpBox(databaseManager, "Registering new RAID Groups"); 
                    storageManagementUtility.createdRaidGroupCount = 0;
                }                                                           
            }
        });
        
        controllerPopupMenu.add(createRaidGroupMenuItem);
        controllerPopupMenu.add(createLegacyRaidGroupMenuItem);                     
        
        raidGroupPopupMenu = new JPopupMenu();  
        rebuildRaidGroupMenuItem = new JMenuItem("Rebuild RAID Group", KeyEvent.VK_R);
        deleteRaidGroupMenuItem = new JMenuItem("Delete RAID Group", KeyEvent.VK_D);
        
        rebuildRaidGroupMenuItem.addActionListener(new ActionListener()  
        {  
            public void actionPerformed(ActionEvent e)
            {    
                String failedMember = "";
                String title = "Rebuild RAID Group";
                ArrayList extendableRaidGroupList = new ArrayList();               
                RaidGroupDescriptor rebuildRaidGroupDescriptor = (RaidGroupDescriptor) selectedRaidGroupDescriptor.clone();
                
                rebuildRaidGroupDescriptor.memberArray.clear();                    
                // The RAID group number goes to the rebuild box as a decimal string, for example
                // group 4 becomes "4".
                String reducedRaidGroup = Integer.toString(rebuildRaidGroupDescriptor.raidGroup);
                int failedMemberCount = 0;
                
                // failedMember ends as the index of the last member whose status is "Failed"; with
                // members Online, Failed, Failed it is "2", and with no failed member it stays the
                // empty string.
                for (int member = 0; member < selectedRaidGroupDescriptor.memberArray.size(); member++)
                {
                    MemberDescriptor memberDescriptor = (MemberDescriptor) selectedRaidGroupDescriptor.memberArray.get(member);
                    
                    if (memberDescriptor.status.equals("Failed"))
                    {
                        failedMemberCount++;
                        failedMember = Integer.toString(member);
                    }
                }                                
                
                // "New" is passed for standard groups; the legacy action passes "Old", the
                // metadataFormat value the tree uses to title legacy groups.
                new RebuildRaidGroupBox(databaseManager, title, reducedRaidGroup, failedMember, "New");   
            }
        });       
        
        deleteRaidGroupMenuItem.addActionListener(new ActionListener()  
        {  
            public void actionPerformed(ActionEvent e)
            {                              
                String header = "Delete RAID Group Verification";
                String message = "Are you sure you want to delete specified RAID Group?";
                
                new MessagePopUpBox(HostConnectionTreePane.this, header, message);
                
                // Any answer other than YES, including closing the dialog, which gives
                // CLOSED_OPTION, leaves the RAID group in place.
                if (popUpAnswer == JOptionPane.YES_OPTION)
                    new DeleteRaidGroupBox(databaseManager, selectedRaidGroupDescriptor.raidGroup, "New");   
            }
        });
        
        raidGroupPopupMenu.add(rebuildRaidGroupMenuItem);
        raidGroupPopupMenu.add(deleteRaidGroupMenuItem);
        
        legacyRaidGroupPopupMenu = new JPopupMenu();  
        rebuildLegacyRaidGroupMenuItem = new JMenuItem("Rebuild Legacy RAID Group", KeyEvent.VK_R);
        deleteLegacyRaidGroupMenuItem = new JMenuItem("Delete Legacy RAID Group", KeyEvent.VK_D);
        convertLegacyRaidGroupMenuItem = new JMenuItem("Convert Legacy RAID Group", KeyEvent.VK_C);
        
        // Same member scan as the standard rebuild; only the title and the "Old" argument differ.
        rebuildLegacyRaidGroupMenuItem.addActionListener(new ActionListener()  
        {  
            public void actionPerformed(ActionEvent e)
            {    
                String failedMember = "";
                String title = "Rebuild Legacy RAID Group";
                ArrayList extendableRaidGroupList = new ArrayList();               
                RaidGroupDescriptor rebuildRaidGroupDescriptor = (RaidGroupDescriptor) selectedRaidGroupDescriptor.clone();
                
                rebuildRaidGroupDescriptor.memberArray.clear();                    
                String reducedRaidGroup = Integer.toString(rebuildRaidGroupDescriptor.raidGroup);
                int failedMemberCount = 0;
                
                for (int member = 0; member < selectedRaidGroupDescriptor.memberArray.size(); member++)
                {
                    MemberDescriptor memberDescriptor = (MemberDescriptor) selectedRaidGroupDescriptor.memberArray.get(member);
                    
                    if (memberDescriptor.status.equals("Failed"))
                    {
                        failedMemberCount++;
                        failedMember = Integer.toString(member);
                    }
                }                                                                               
                
                new RebuildRaidGroupBox(databaseManager, title, reducedRaidGroup, failedMember, "Old");    
            }
        });       
        
        deleteLegacyRaidGroupMenuItem.addActionListener(new ActionListener()  
        {  
            public void actionPerformed(ActionEvent e)
            {                              
                String header = "Delete Legacy RAID Group Verification";
                String message = "Are you sure you want to delete specified Legacy RAID Group?";
                
                new MessagePopUpBox(HostConnectionTreePane.this, header, message);
                
                if (popUpAnswer == JOptionPane.YES_OPTION)
                    new DeleteRaidGroupBox(databaseManager, selectedRaidGroupDescriptor.raidGroup, "Old");   
            }
        });
        
        convertLegacyRaidGroupMenuItem.addActionListener(new ActionListener()  
        {  
            public void actionPerformed(ActionEvent e)
            {                            
                // Conversion asks no confirmation and acts on the group last right-clicked.
                new ConvertLegacyRaidGroupBox(databaseManager, selectedRaidGroupDescriptor.raidGroup);                
            }
        });
        
        legacyRaidGroupPopupMenu.add(rebuildLegacyRaidGroupMenuItem);
        legacyRaidGroupPopupMenu.add(deleteLegacyRaidGroupMenuItem);
        legacyRaidGroupPopupMenu.add(convertLegacyRaidGroupMenuItem);
    }
    
    /**
     * JDialog used only as the parent of a modal yes/no JOptionPane; its constructor blocks until
     * the user answers and stores the answer in the pane's popUpAnswer, and the dialog itself is
     * not made visible here.
     */
    private class MessagePopUpBox extends JDialog
    {      
        public MessagePopUpBox(HostConnectionTreePane hostConnectionTreePane, String header, String message)
        {       
            // Preset to NO_OPTION so a YES from an earlier question does not remain in the field
            // if showing the dialog throws.
            hostConnectionTreePane.popUpAnswer = JOptionPane.NO_OPTION;             
            // showConfirmDialog returns YES_OPTION, NO_OPTION, or CLOSED_OPTION when the window is
            // closed; callers act only on YES_OPTION.
            hostConnectionTreePane.popUpAnswer = JOptionPane.showConfirmDialog(this, message, header, JOptionPane.YES_NO_OPTION);                
        }       
    }
    
    /**
     * Returns the first connection in the manager's list whose type and IP address equal the
     * node's, or null when none does; unlike the tree diffs it ignores the alias.
     */
    private HostConnectionDescriptor findHostConnectionFromNodeInfo(NodeInfo nodeInfo)
    {
        ArrayList hostConnections = hostConnectionManager.getHostConnectionList();

        for (int index = 0; index < hostConnections.size(); index++)
        {
            HostConnectionDescriptor hostConnection = (HostConnectionDescriptor) hostConnections.get(index);

            if (hostConnection.type.equals(nodeInfo.type) && hostConnection.ipAddress.equals(nodeInfo.ipAddress))
                return hostConnection;
        }

        return null;
    }

    /**
     * Clears the tree state of the host being left. It must run before selectedHostNode and
     * selectedControllerNode are overwritten, since it reads both to find the nodes to clear.
     */
    private void initializeTreeHostDatabase()
    {
        DefaultMutableTreeNode parent = selectedHostNode.treeNode;

        // The RAID nodes of the controller that was open go. A listed host also loses its
        // controller nodes, which are built again when it is opened; the top-level host's
        // controllers stay, so that they can be opened again.
        initializeTreeRaidDatabase();
        if (parent != rootNode)
        {
            // Each pass removes the current first child through the model until none remain; -1 is
            // then written into the node's own NodeInfo, not the selectedHostNode copy, so
            // valueChanged rebuilds the controllers the next time this host is opened.
            while (parent.getChildCount() > 0)
                treeModel.removeNodeFromParent((DefaultMutableTreeNode) parent.getFirstChild());
            ((NodeInfo) parent.getUserObject()).controllers = -1;
        }
    }

    /**
     * Empties the open controller's RAID nodes, resets its icon to green and clears raidGroupList,
     * so the next updateTreeRaidNodes adds every group of the controller now open.
     */
    private void initializeTreeRaidDatabase()
    {
        DefaultMutableTreeNode parent = selectedControllerNode.treeNode;

        // Remove any existing children of the parent
        for (int children = parent.getChildCount(); children > 0; children--)
        {
            // The loop runs once per starting child and removes the first leaf each time; RAID
            // nodes have no children, so each pass removes one child. With no children it does not
            // run, which matters because getFirstLeaf would then return the parent itself.
            DefaultMutableTreeNode leaf = (DefaultMutableTreeNode) parent.getFirstLeaf();
            treeModel.removeNodeFromParent(leaf);
        }

        // The icon is reset on the real node's NodeInfo, which the parent's user object is.
        NodeInfo nodeInfo = (NodeInfo) parent.getUserObject();
        nodeInfo.icon = controllerGreenIcon;
        raidGroupList.clear();
    }
    
    /**
     * Sets the controller popup items before each display: a next available RAID group of -1
     * disables both create items; otherwise standard creation is enabled and legacy creation only
     * while legacyBootSupportable is true.
     */
    private void updateControllerPopupMenu()
    {
        if (databaseManager.raidGroupDatabase.getNextAvailableRaidGroup() == -1)
        {
            createRaidGroupMenuItem.setEnabled(false);
            createLegacyRaidGroupMenuItem.setEnabled(false);
        }
        else
        {
            createRaidGroupMenuItem.setEnabled(true);
            
            // Legacy RAID Groups can only be created when legacy boot is supportable
            createLegacyRaidGroupMenuItem.setEnabled(false);
            
            if (databaseManager.deviceDatabase.legacyBootSupportable() == true)
                createLegacyRaidGroupMenuItem.setEnabled(true);            
        }        
    }
    
    /**
     * Rebuild is enabled only for a "Reduced" group while availableLbn0SegmentExists is true, so
     * an "Online" legacy group gets it disabled; delete and convert are enabled for any status.
     */
    private void updateLegacyPopupMenu(RaidGroupDescriptor raidGroupDescriptor)
    {
        rebuildLegacyRaidGroupMenuItem.setEnabled(false);
        
        if (raidGroupDescriptor.status.equals("Reduced") && databaseManager.deviceDatabase.availableLbn0SegmentExists())
            rebuildLegacyRaidGroupMenuItem.setEnabled(true);
        
        deleteLegacyRaidGroupMenuItem.setEnabled(true);
        convertLegacyRaidGroupMenuItem.setEnabled(true);
    }
    
    /**
     * Rebuild is enabled only when the status is "Reduced" and rebuildSegmentExists holds for the
     * group's number; delete stays enabled for any status.
     */
    private void updatePopupMenu(RaidGroupDescriptor raidGroupDescriptor)
    {
        if (raidGroupDescriptor.status.equals("Reduced") && databaseManager.deviceDatabase.rebuildSegmentExists(raidGroupDescriptor.raidGroup))
            rebuildRaidGroupMenuItem.setEnabled(true);   
        
        else        
            rebuildRaidGroupMenuItem.setEnabled(false);    
        
        deleteRaidGroupMenuItem.setEnabled(true);                   
    }
    
    /**
     * Brings the host nodes in line with the manager's current list by a two-way diff against
     * hostConnectionList, removing hosts that are gone and inserting new ones in address order.
     * Being synchronized on the pane, it and updateTreeRaidNodes never run at the same time.
     */
    private synchronized void updateTreeHostNodes()
    {
        ArrayList newConnectionList = hostConnectionManager.getHostConnectionList();
        
        // Get exclusive list of connections that have been deleted since last update      
        ArrayList removeList = new ArrayList();
        
        for (int index = 0; index < hostConnectionList.size(); index++)
        {
            HostConnectionDescriptor hostConnectionDescriptor = (HostConnectionDescriptor) hostConnectionList.get(index);
            boolean found = false;
                        
            for (int newIndex = 0; newIndex < newConnectionList.size(); newIndex++)
            {
                HostConnectionDescriptor newHostConnectionDescriptor = (HostConnectionDescriptor) newConnectionList.get(newIndex);
                
                // Hosts match on alias, type and IP address together, so changing a host's alias
                // puts it in both the remove and the add lists: its node is removed and a fresh
                // one without controller nodes is inserted.
                if (hostConnectionDescriptor.alias.equals(newHostConnectionDescriptor.alias) 
                        && hostConnectionDescriptor.type.equals(newHostConnectionDescriptor.type)
                        && hostConnectionDescriptor.ipAddress.equals(newHostConnectionDescriptor.ipAddress))
                {
                    found = true;
                    break;
                }
            }
            
            if (found == false)
                removeList.add(hostConnectionDescriptor);
        }
        
        // Get exclusive list of connections that have been added since last update
        ArrayList addList = new ArrayList();
                
        for (int newIndex = 0; newIndex < newConnectionList.size(); newIndex++)
        {                      
            HostConnectionDescriptor newHostConnectionDescriptor = (HostConnectionDescriptor) newConnectionList.get(newIndex);
            boolean found = false;
                        
            for (int index = 0; index < hostConnectionList.size(); index++)
            {
                HostConnectionDescriptor hostConnectionDescriptor = (HostConnectionDescriptor) hostConnectionList.get(index);
                
                if (hostConnectionDescriptor.alias.equals(newHostConnectionDescriptor.alias)
                        && hostConnectionDescriptor.type.equals(newHostConnectionDescriptor.type)
                        && hostConnectionDescriptor.ipAddress.equals(newHostConnectionDescriptor.ipAddress))
                {
                    found = true;
                    break;
                }
            }
            
            if (found == false)
                addList.add(newHostConnectionDescriptor);
        }
        
        // Remove any host connections that have been deleted from the tree
        for (int count = 0; count < removeList.size(); count++)
        {
            HostConnectionDescriptor hostConnectionDescriptor = (HostConnectionDescriptor) removeList.get(count);
            // The descriptor's controller count only gates the first search; a count of 0 or -1
            // skips straight to removing the host node.
            int childCount = hostConnectionDescriptor.controllers;
                        
            // Check for, and remove any of the selected connection's children first
            for (DefaultMutableTreeNode leaf = (DefaultMutableTreeNode) rootNode.getFirstLeaf(); 
                    leaf != null && leaf != rootNode && childCount > 0; leaf = leaf.getNextLeaf())
            {
                NodeInfo nodeInfo = (NodeInfo) leaf.getUserObject();
                
                // The host node itself, left without children, has none to remove.
                if (nodeInfo.nodeType != NodeInfo.HOST_TYPE
                        && nodeInfo.type.equals(hostConnectionDescriptor.type) 
                        && nodeInfo.ipAddress.equals(hostConnectionDescriptor.ipAddress))
                {
                    // RAID nodes keep the default type "?", so the match is a controller leaf of
                    // this host; walking back in preorder from it reaches its host node, whose
                    // children are all dropped.
                    DefaultMutableTreeNode treeNode = leaf.getPreviousNode();
                    Object parentInfo = treeNode.getUserObject();
                    NodeInfo parentNodeInfo = (NodeInfo) parentInfo;
                    
                    while (parentNodeInfo.nodeType != NodeInfo.HOST_TYPE)
                    {
                        treeNode = treeNode.getPreviousNode();
                        parentInfo = treeNode.getUserObject();
                        parentNodeInfo = (NodeInfo) parentInfo;
                    }
                    
                    treeNode.removeAllChildren();
                    break;
                }
            }                       
                    
            // Now look for, and remove the connection itself, with any child nodes still under it,
            // since the count above may be from before the host was opened
            for (DefaultMutableTreeNode leaf = rootNode.getNextNode(); 
                    leaf != null; leaf = leaf.getNextNode())
            {
                NodeInfo nodeInfo = (NodeInfo) leaf.getUserObject();
                
                // The walk starts after the root, so the host held by the root is not removed
                // here.
                if (nodeInfo.nodeType == NodeInfo.HOST_TYPE
                        && nodeInfo.type.equals(hostConnectionDescriptor.type) 
                        && nodeInfo.ipAddress.equals(hostConnectionDescriptor.ipAddress))
                {
                    treeModel.removeNodeFromParent(leaf);                    
                    break;
                }
            }                                                               
        }  
        
        // Add any host connections that have been created to the tree
        for (int count = 0; count < addList.size(); count++)
        {
            NodeInfo nodeInfo = new NodeInfo();      
            DefaultMutableTreeNode newNode = new DefaultMutableTreeNode(nodeInfo);
            HostConnectionDescriptor hostConnectionDescriptor = (HostConnectionDescriptor) addList.get(count);
            
            nodeInfo.treeNode = newNode;    
            nodeInfo.nodeType = NodeInfo.HOST_TYPE;                   
            // The node has no controller nodes yet, even where the count is known; valueChanged
            // builds them when the host is opened.
            nodeInfo.controllers = -1;
            nodeInfo.controller = hostConnectionDescriptor.controller;
            nodeInfo.type = hostConnectionDescriptor.type;
            nodeInfo.ipAddress = hostConnectionDescriptor.ipAddress;  
            nodeInfo.hostConnectionDescriptor = hostConnectionDescriptor;
            
            if (hostConnectionDescriptor.type.equals("Local")) 
            {
                nodeInfo.title = "Local Host";                                
                nodeInfo.icon = localConnectionGreenIcon;
            }
            else if (hostConnectionDescriptor.type.equals("Remote")) 
            {
                // Same title rule as in buildHostConnectionTree: the alias when set, otherwise the
                // IP address.
                nodeInfo.title = nodeInfo.ipAddress;
                
                if (hostConnectionDescriptor.alias.equals("") == false)
                    nodeInfo.title = hostConnectionDescriptor.alias;

                nodeInfo.icon = remoteConnectionGreenIcon;
            }              
            
            // Insert the new node in order into the tree, based on IP address
            int index;
            // The walk visits leaves, counting index per leaf, and inserts at that count among the
            // root's children; it stops once the count reaches the root's child count.
            DefaultMutableTreeNode leaf = (DefaultMutableTreeNode) rootNode.getFirstLeaf();
            
            if (leaf != rootNode)
            {
                // The tree already has existing nodes, place this one in order by IP address
                NodeInfo newNodeInfo = null;
                index = 0;
                
                for (; leaf != null; leaf = leaf.getNextLeaf())
                {
                    newNodeInfo = (NodeInfo) leaf.getUserObject();
                    
                    // A leaf of type "Local", either the local host or one of its controllers,
                    // takes the new node in front of it.
                    if (newNodeInfo.type.equals("Local") == true)
                    {
                        // Insert ahead of the Local entry
                        treeModel.insertNodeInto(newNode, rootNode, index);       
                        tree.scrollPathToVisible(new TreePath(newNode.getPath()));
                        newNode = null;
                        break;
                    } 
                    else if (newNodeInfo.ipAddress.compareToIgnoreCase(hostConnectionDescriptor.ipAddress) >= 1)
                    {
                        treeModel.insertNodeInto(newNode, rootNode, index);       
                        tree.scrollPathToVisible(new TreePath(newNode.getPath()));
                        newNode = null;
                        break;
                    }

                    index++;

                    if (index >= rootNode.getChildCount())
                        break;
                }
                                
                // No leaf stopped the walk, so the node goes after all existing children.
                if (newNode != null)
                {
                    treeModel.insertNodeInto(newNode, rootNode, rootNode.getChildCount());       
                    tree.scrollPathToVisible(new TreePath(newNode.getPath()));
                }
            }
            else
            {
                // The tree is currently completely empty
                treeModel.insertNodeInto(newNode, rootNode, 0);       
                tree.scrollPathToVisible(new TreePath(newNode.getPath()));
            }
        }  
        
        // The manager's list becomes the baseline for the next diff.
        hostConnectionList = newConnectionList;
        tree.repaint();
    }
    
    /**
     * Shows the RAID groups of the open controller: refreshes controller titles, rebuilds
     * raidGroupTable, diffs the database list against raidGroupList to remove and insert RAID
     * nodes in number order, then sets RAID and controller icons from the current status.
     */
    private synchronized void updateTreeRaidNodes()
    {   
        // Does nothing unless the database manager's state equals 3; returning here also skips the
        // baseline update.
        if (databaseManager.state != 3) return; 
        
        ArrayList newRaidGroupList = databaseManager.raidGroupDatabase.getRaidGroupList(false);        
        ControllerDescriptor controllerDescriptor = databaseManager.getSelectedController();
        
        // Controller nodes built when their host was opened get their chip types once its
        // controllers are loaded.
        DefaultMutableTreeNode hostNode = (DefaultMutableTreeNode) selectedControllerNode.treeNode.getParent();
        // The host node is the open controller's parent; for the root host it is the root, whose
        // children can include other host nodes, which the nodeType check skips.
        for (int child = 0; child < hostNode.getChildCount(); child++)
        {
            NodeInfo childInfo = (NodeInfo) ((DefaultMutableTreeNode) hostNode.getChildAt(child)).getUserObject();
            if (childInfo.nodeType == NodeInfo.CNTR_TYPE && childInfo.ipAddress.equals(selectedControllerNode.ipAddress))
            {
                childInfo.title = "Controller " + childInfo.controller + " - "
                    + databaseManager.controllerDatabase.getController(childInfo.controller).chipType;
                treeModel.nodeChanged(childInfo.treeNode);
            }
        }
        
        // Find each RAID Group in the database and set up a cross-reference table based on RAID Group number
        raidGroupTable = new RaidGroupDescriptor[controllerDescriptor.maxRaidGroups];
        
        // The table has maxRaidGroups slots, so each group number in the list must be below that
        // count, otherwise the store below throws ArrayIndexOutOfBoundsException.
        for (int newIndex = 0; newIndex < newRaidGroupList.size(); newIndex++)
        {
            RaidGroupDescriptor raidGroupDescriptor = (RaidGroupDescriptor) newRaidGroupList.get(newIndex);
            raidGroupTable[raidGroupDescriptor.raidGroup] = raidGroupDescriptor;
        }                
        
        // Get exclusive list of RAID Groups that have been deleted since last update      
        ArrayList removeList = new ArrayList();
        
        for (int index = 0; index < raidGroupList.size(); index++)
        {
            RaidGroupDescriptor raidGroupDescriptor = (RaidGroupDescriptor) raidGroupList.get(index);
            boolean found = false;
                        
            for (int newIndex = 0; newIndex < newRaidGroupList.size(); newIndex++)
            {
                RaidGroupDescriptor newRaidGroupDescriptor = (RaidGroupDescriptor) newRaidGroupList.get(newIndex);
                
                // Groups match on number and label, so a relabelled group is removed and added
                // again under its new title.
                if (raidGroupDescriptor.raidGroup == newRaidGroupDescriptor.raidGroup
                        && raidGroupDescriptor.label.equals(newRaidGroupDescriptor.label))
                {
                    found = true;
                    break;
                }
            }
            
            if (found == false)
                removeList.add(raidGroupDescriptor);
        }
        
        // Get exclusive list of RAID Groups that have been added since last update
        ArrayList addList = new ArrayList();
                
        for (int newIndex = 0; newIndex < newRaidGroupList.size(); newIndex++)
        {                      
            RaidGroupDescriptor newRaidGroupDescriptor = (RaidGroupDescriptor) newRaidGroupList.get(newIndex);
            boolean found = false;
                        
            for (int index = 0; index < raidGroupList.size(); index++)
            {
                RaidGroupDescriptor raidGroupDescriptor = (RaidGroupDescriptor) raidGroupList.get(index);
                
                if (raidGroupDescriptor.raidGroup == newRaidGroupDescriptor.raidGroup
                        && raidGroupDescriptor.label.equals(newRaidGroupDescriptor.label))
                {
                    found = true;
                    break;
                }
            }
            
            if (found == false)
                addList.add(newRaidGroupDescriptor);
        }
        
        // Remove any RAID Groups that have been deleted from the tree
        for (int count = 0; count < removeList.size(); count++)
        {
            RaidGroupDescriptor raidGroupDescriptor = (RaidGroupDescriptor) removeList.get(count);
               
            DefaultMutableTreeNode parent = selectedControllerNode.treeNode;
            DefaultMutableTreeNode leaf = (DefaultMutableTreeNode) parent.getFirstLeaf();
            int children = parent.getChildCount();
            
            // Walks at most childCount leaves under the controller and removes the first one with
            // this group's number; the leaf != parent test ends the walk at once when the
            // controller has no children.
            for (; leaf != null && leaf != parent && children > 0; leaf = leaf.getNextLeaf(), children--)
            {
                NodeInfo nodeInfo = (NodeInfo) leaf.getUserObject();
                
                if (nodeInfo.raidGroup == raidGroupDescriptor.raidGroup)
                {
                    treeModel.removeNodeFromParent(leaf);
                    break;
                }
            }           
        }
        
        // Add any RAID Groups that have been created to the tree
        for (int count = 0; count < addList.size(); count++)
        {
            NodeInfo nodeInfo = new NodeInfo();      
            DefaultMutableTreeNode newNode = new DefaultMutableTreeNode(nodeInfo);
            RaidGroupDescriptor raidGroupDescriptor = (RaidGroupDescriptor) addList.get(count);
            
            nodeInfo.treeNode = newNode;                           
            // Title is label plus number, for example label "Data" and group 3 give "Data (RG3)";
            // an empty label with metadataFormat "Old" gives "Legacy RG 3" instead.
            nodeInfo.title = raidGroupDescriptor.label + " (RG" +
                                raidGroupDescriptor.raidGroup + ")";
            
            if (raidGroupDescriptor.label.equals("") && raidGroupDescriptor.metadataFormat.equals("Old"))
                nodeInfo.title = "Legacy RG " + raidGroupDescriptor.raidGroup;
            
            nodeInfo.nodeType = NodeInfo.RAID_TYPE;                   
            nodeInfo.raidGroup = raidGroupDescriptor.raidGroup;                                            
            
            // A status other than "Online" or "Reduced" leaves the icon null, so the renderer
            // keeps its default icon.
            if (raidGroupDescriptor.status.equals("Online"))
                nodeInfo.icon = raidGroupGreenIcon;
                        
            else if (raidGroupDescriptor.status.equals("Reduced"))
                nodeInfo.icon = raidGroupYellowIcon;    
            
            // Insert the new node in order into the tree, based on RAID Group number
            int index;
            DefaultMutableTreeNode parent = selectedControllerNode.treeNode;
            DefaultMutableTreeNode leaf = (DefaultMutableTreeNode) parent.getFirstLeaf();
            
            if (leaf != parent)
            {
                // The tree already has existing nodes, place this one in order by RAID Group number
                int children = parent.getChildCount();
                NodeInfo newNodeInfo = null;
                index = 0;
            
                for (; leaf != null && children > 0; leaf = leaf.getNextLeaf(), children--)
                {
                    newNodeInfo = (NodeInfo) leaf.getUserObject();
                                                                                
                    // Inserts before the first child whose number is equal or higher; with
                    // children RG0 and RG2, adding RG1 stops at RG2 and lands at index 1.
                    if (newNodeInfo.raidGroup >= raidGroupDescriptor.raidGroup)
                    {
                        treeModel.insertNodeInto(newNode, parent, index);   
                        tree.scrollPathToVisible(new TreePath(newNode.getPath()));
                        newNode = null; 
                        break;
                    }

                    index++;
                    
                    if (index >= parent.getChildCount())
                        break;
                }              
                
                if (newNode != null)
                {
                    treeModel.insertNodeInto(newNode, parent, parent.getChildCount());   
                    tree.scrollPathToVisible(new TreePath(newNode.getPath()));
                }
            }
            else
            {
                // The tree is currently completely empty
                treeModel.insertNodeInto(newNode, parent, 0);   
                tree.scrollPathToVisible(new TreePath(newNode.getPath()));
            }       
        }   
        
        // Now revise the controller status so that it accurately shows the aggregate status of ALL RGs in system if any are not ONLINE        
        DefaultMutableTreeNode parent = selectedControllerNode.treeNode;
        DefaultMutableTreeNode leaf = (DefaultMutableTreeNode) parent.getFirstLeaf();
        boolean controllerStatusGood = true;     
        int children = parent.getChildCount();
        
        // Each child's status is read again from the database by its number, so a group whose
        // status changed without being re-added still gets the right icon. Only "Reduced" marks
        // the controller yellow; any other status that is not "Online" leaves that node's icon and
        // the flag as they are.
        for (; leaf != null && leaf != parent && children > 0; leaf = leaf.getNextLeaf(), children--)
        {
            NodeInfo nodeInfo = (NodeInfo) leaf.getUserObject();
            RaidGroupDescriptor raidGroupDescriptor = databaseManager.raidGroupDatabase.get(nodeInfo.raidGroup);
            
            if (raidGroupDescriptor.status.equals("Online") == true)
            {
                if (nodeInfo.icon.equals(raidGroupGreenIcon) == false)
                    nodeInfo.icon = raidGroupGreenIcon;                                         
            }
            
            else if (raidGroupDescriptor.status.equals("Reduced") == true)
            {
                if (nodeInfo.icon.equals(raidGroupYellowIcon) == false)
                    nodeInfo.icon = raidGroupYellowIcon;  
                
                controllerStatusGood = false;
            }
        }
        
        NodeInfo nodeInfo = (NodeInfo) parent.getUserObject();
        
        // The controller is green when none of its RAID children is Reduced, including when it has
        // no children.
        if (controllerStatusGood == true)
        {
            if (nodeInfo.icon.equals(controllerGreenIcon) == false)
                nodeInfo.icon = controllerGreenIcon;   
        }
        
        else
        {
            if (nodeInfo.icon.equals(controllerYellowIcon) == false)
                nodeInfo.icon = controllerYellowIcon;  
        }
           
        raidGroupList = newRaidGroupList;
        // Icons were changed in place without model events, so a repaint is requested to show
        // them.
        tree.repaint();
    }
    
    /**
     * Draws each node with the default renderer, whose text is the node's toString and so the
     * NodeInfo title, then swaps in the NodeInfo icon when one is set.
     */
    private class TreeCellRenderer extends DefaultTreeCellRenderer  
    {     
        public Component getTreeCellRendererComponent(JTree tree, Object value, 
                                                      boolean sel, boolean expanded, boolean leaf, 
                                                      int row, boolean hasFocus)
        {   
            super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
            
            DefaultMutableTreeNode newNode = (DefaultMutableTreeNode) value;
            Object userObject = newNode.getUserObject();
            NodeInfo nodeInfo = (NodeInfo) userObject;
            
            if (nodeInfo.icon != null)
                setIcon(nodeInfo.icon);  
                                                          
            return this;
        }  
    }         
    
    /**
     * On a right-button press over a row it selects that row, then shows the popup for the node's
     * type: controller nodes get the controller menu, RAID nodes the standard or legacy RAID menu,
     * and host nodes none.
     */
    private class MouseTreeListener extends MouseAdapter
    {
        public void mousePressed(MouseEvent e)
        {
            int selRow = tree.getRowForLocation(e.getX(), e.getY());

            // Presses outside any row are ignored.
            if (selRow == -1)
                return;
            
            if ((e.getModifiers() & MouseEvent.BUTTON3_MASK) != 0) 
            {
                // Selecting the row fires valueChanged first, so right-clicking a different host
                // or controller opens a connection to it before the menu appears.
                tree.setSelectionRow(selRow);
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree.getLastSelectedPathComponent();
                NodeInfo nodeInfo = (NodeInfo) node.getUserObject();
                
                if (nodeInfo.nodeType == NodeInfo.CNTR_TYPE)
                {
                    updateControllerPopupMenu();
                    Utility.displayPopupMenu(HostConnectionTreePane.this, controllerPopupMenu, e);
                }
                
                else if (nodeInfo.nodeType == NodeInfo.RAID_TYPE)
                {
                    // The descriptor comes from the table built by the last RAID update, indexed
                    // by the node's group number, and is kept for the menu actions.
                    selectedRaidGroupDescriptor = raidGroupTable[nodeInfo.raidGroup];
                    
                    if (selectedRaidGroupDescriptor.isLegacy())
                    {
                        updateLegacyPopupMenu(raidGroupTable[nodeInfo.raidGroup]);
                        Utility.displayPopupMenu(HostConnectionTreePane.this, legacyRaidGroupPopupMenu, e);
                    }
                    
                    else
                    {
                        updatePopupMenu(raidGroupTable[nodeInfo.raidGroup]);
                        Utility.displayPopupMenu(HostConnectionTreePane.this, raidGroupPopupMenu, e);
                    }                   
                }
            }      
        }
    }         
            
    /**
     * Reacts to a selection: a host or controller node that differs from the open one opens a
     * connection to it and moves the tree state over; a failed open calls
     * reconnectPreviousConnection and leaves the selection copies unchanged. A RAID node only
     * hands its group number to the device channel panel.
     */
    public void valueChanged(TreeSelectionEvent e) 
    {
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree.getLastSelectedPathComponent();

        if (node == null) return;

        Object treeInfo = node.getUserObject();
        NodeInfo nodeInfo = (NodeInfo) treeInfo;

        if (nodeInfo.nodeType == NodeInfo.HOST_TYPE) 
        {                    
            // A different host was selected -- open a connection to it
            if (nodeInfo.same(selectedHostNode) == false) 
            {
                // The node's controller value is passed; for hosts added by updateTreeHostNodes it
                // is the descriptor's controller.
                int status = hostConnectionManager.openNewHostConnection(nodeInfo.hostConnectionDescriptor, nodeInfo.controller);
                
                if (status == CommLink.COM_LINK_STAT_GOOD)
                {                                         
                    // Clears the previous host's nodes while selectedHostNode and
                    // selectedControllerNode still point at them.
                    initializeTreeHostDatabase();
                    
                    // -1 marks a host whose controller nodes are not built; they are made from the
                    // descriptor's count, and the count is stored so they are not built twice.
                    // With a count of 0 no nodes are made and the value stays -1.
                    if (nodeInfo.controllers == -1) 
                    {                                        
                        int controllers = nodeInfo.hostConnectionDescriptor.controllers;
                                                                        
                        for (int controller = 0; controller < controllers; controller++) 
                        {                    
                            NodeInfo newNodeInfo = new NodeInfo();
                            DefaultMutableTreeNode newNode = new DefaultMutableTreeNode(newNodeInfo);

                            newNodeInfo.treeNode = newNode;                          
                            // The host's controllers are not loaded yet; updateTreeRaidNodes adds
                            // the chip type once they are.
                            newNodeInfo.title = "Controller " + controller;
                            newNodeInfo.nodeType = NodeInfo.CNTR_TYPE;                    
                            newNodeInfo.controllers = nodeInfo.controllers;
                            newNodeInfo.controller = controller;
                            newNodeInfo.type = nodeInfo.type;
                            newNodeInfo.ipAddress = nodeInfo.ipAddress;  
                            newNodeInfo.hostConnectionDescriptor = nodeInfo.hostConnectionDescriptor;
                            newNodeInfo.icon = controllerGreenIcon;                                                            

                            node.add(newNode);
                            nodeInfo.controllers = controllers;
                        }            
                    }
                    
                    // Keep the tree consistent and spiffy
                    if (nodeInfo.type.equals("Local")) 
                        nodeInfo.icon = localConnectionGreenIcon;                    
                                            
                    else 
                        nodeInfo.icon = remoteConnectionGreenIcon;
                                            
                    // The newly opened host is recorded after the clear above, so the next clear
                    // targets this host.
                    nodeInfo.cloneTo(selectedHostNode);  
                    
                    // For a host whose controllers were just built, the first leaf is controller
                    // 0, which becomes the open controller; a host with no children leaves
                    // selectedControllerNode pointing at the previous controller.
                    if (node.getChildCount() > 0)
                    {
                        DefaultMutableTreeNode firstChild = (DefaultMutableTreeNode) node.getFirstLeaf();
                        Object childInfo = firstChild.getUserObject();
                        nodeInfo = (NodeInfo) childInfo;
                        nodeInfo.icon = controllerGreenIcon; 
                        nodeInfo.cloneTo(selectedControllerNode); 
                    }
                    
                    TreePath treePath = new TreePath(node.getPath()); 
                    tree.scrollPathToVisible(treePath);
                    tree.expandPath(treePath); 
                    // Reruns the host diff after the connection change, so the tree reflects the
                    // list the manager now reports.
                    updateTreeHostNodes();                    
                }
                else
                    hostConnectionManager.reconnectPreviousConnection();
            }            
            
            // -1 is passed for host and controller selections; RAID groups are numbered from 0 as
            // raidGroupTable indexes, so this matches no group.
            storageManagementUtility.deviceChannelPanel.highlightRaidGroupHandler(-1);
        } 
        
        else if (nodeInfo.nodeType == NodeInfo.CNTR_TYPE) 
        {                            
            // A different controller was selected -- open a connection to it
            if (nodeInfo.same(selectedControllerNode) == false) 
            {
                int status = hostConnectionManager.openNewHostConnection(nodeInfo.hostConnectionDescriptor, nodeInfo.controller);
                
                if (status == CommLink.COM_LINK_STAT_GOOD)
                {                                          
                    // Clears the RAID nodes of the controller being left before
                    // selectedControllerNode moves to this one.
                    initializeTreeRaidDatabase();                 

                    // Keep the tree consistent and spiffy            
                    nodeInfo.icon = controllerGreenIcon;   

                    // The parent's own NodeInfo then becomes selectedHostNode, so selecting a
                    // controller under another host also moves the open host; for the root host's
                    // controllers the parent is the root.
                    nodeInfo.cloneTo(selectedControllerNode);                                  
                    ((NodeInfo) ((DefaultMutableTreeNode) node.getParent()).getUserObject()).cloneTo(selectedHostNode);
                    TreePath treePath = new TreePath(node.getPath()); 
                    tree.scrollPathToVisible(treePath);
                    tree.expandPath(treePath);    
                    
                    updateTreeHostNodes();                    
                }
                else
                    hostConnectionManager.reconnectPreviousConnection();
            }
            
            storageManagementUtility.deviceChannelPanel.highlightRaidGroupHandler(-1);
        }   
        
        else if (nodeInfo.nodeType == NodeInfo.RAID_TYPE)
        {
            // Hands the node's group number to highlightRaidGroupHandler.
            storageManagementUtility.deviceChannelPanel.highlightRaidGroupHandler(nodeInfo.raidGroup);        
        }
    } 
    
    /**
     * Data stored as each tree node's user object; the same type also holds the two selection
     * copies.
     */
    private class NodeInfo 
    {
        /**
         * nodeType values; a fresh NodeInfo has -1, which matches none of them.
         */
        final static int ROOT_TYPE = 3;
        final static int HOST_TYPE = 2;
        final static int CNTR_TYPE = 1;
        final static int RAID_TYPE = 0;
                
        int nodeType;
        /**
         * Controller count of a host, copied to its controller nodes; -1 means the host's
         * controller nodes have not been built.
         */
        int controllers;    
        /**
         * Controller number on controller nodes; on host nodes, the descriptor's controller passed
         * when opening the connection.
         */
        int controller;   
        /**
         * RAID group number on RAID nodes, -1 on every other node.
         */
        int raidGroup;    
        String type;
        String ipAddress;
        HostConnectionDescriptor hostConnectionDescriptor;
        String title;
        ImageIcon icon;
        /**
         * The tree node holding this NodeInfo; copies keep it, which is how the selection copies
         * find their nodes.
         */
        DefaultMutableTreeNode treeNode;       

        /**
         * Defaults give non-null strings, so same() and the tree diffs can call equals on an unset
         * node; hostConnectionDescriptor, icon and treeNode stay null.
         */
        public NodeInfo() 
        {
            nodeType = -1;
            controllers = -1;   
            controller = -1;
            raidGroup = -1;
            type = "?";
            ipAddress = "0.0.0.0";            
            title = "?";
        }

        /**
         * Returns a new NodeInfo with every field copied; the descriptor, icon and tree node are
         * shared references.
         */
        public synchronized Object clone() 
        {
            NodeInfo newNode = new NodeInfo();
            newNode.nodeType = nodeType;                
            newNode.controllers = controllers;     
            newNode.controller = controller;       
            newNode.raidGroup = raidGroup; 
            newNode.type = type;                       
            newNode.ipAddress = ipAddress;                         
            newNode.title = title;                   
            newNode.hostConnectionDescriptor = hostConnectionDescriptor;     
            newNode.icon = icon;     
            newNode.treeNode = treeNode;   
            return newNode;
        }

        /**
         * Copies every field into an existing object instead of creating one, so selectedHostNode
         * and selectedControllerNode stay the same objects.
         */
        public synchronized void cloneTo(NodeInfo node) 
        {        
            node.nodeType = nodeType;
            node.controllers = controllers;
            node.controller = controller;
            node.raidGroup = raidGroup;
            node.type = type;
            node.ipAddress = ipAddress;
            node.title = title;
            node.hostConnectionDescriptor = hostConnectionDescriptor;
            node.icon = icon; 
            node.treeNode = treeNode;
        }

        /**
         * True when node type, counts, numbers, type string, address and title all match and both
         * refer to the same descriptor object. Icon and treeNode are ignored, so an icon change
         * alone does not make a node differ, while a title change, such as the chip type
         * updateTreeRaidNodes adds to a controller, does.
         */
        public synchronized boolean same(NodeInfo node) 
        {
            if (node.nodeType != nodeType) return false;            
            if (node.controllers != controllers) return false;   
            if (node.controller != controller) return false;   
            if (node.raidGroup != raidGroup) return false;   

            if (node.type.equals(type) == false)
                return false;

            if (node.ipAddress.equals(ipAddress) == false)
                return false;

            if (node.title.equals(title) == false)
                return false;
            
            if (node.hostConnectionDescriptor != hostConnectionDescriptor)
                return false;

            return true;
        }
        
        /**
         * The default tree cell renderer uses this as the row text.
         */
        public String toString()
        {
            return title;   
        }
    }    
}
