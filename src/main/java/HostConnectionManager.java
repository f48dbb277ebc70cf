/*
 * Keeps the ordered list of host connection descriptors, opens one of them at a time through a
 * single CommManager, and copies the open one's location into a Nexus that callers read. The
 * constructor probes the local host first and puts its descriptor at index 0, ending the
 * application when no controller answers. It then merges the entries saved in user Preferences and
 * opens the preferred one, falling back to the local host and then to the connection table dialog.
 * currentConnectionIndex is -1 until an open succeeds, and removing an earlier entry shifts it
 * down. Merges, successful opens and list changes made with notify set post each registered
 * Runnable to the Swing event thread, and saveHostConnectionPreferences writes the list back under
 * the node the constructor reads.
 */
import java.awt.Cursor;
import java.util.ArrayList;
import java.util.prefs.Preferences;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class HostConnectionManager implements GlobalConstants

{
    /**
     * One CommManager serves every probe and every open, so a probe such as
     * getControllerCount(ipAddress, serverPort) goes through the same link as the open connection.
     */
    public CommManager commManager;
    /**
     * Index into hostConnections of the connection opened last, or -1 before any open has
     * succeeded.
     */
    private int currentConnectionIndex;
    private final String hostConnectionManager = "HostConnectionManager Exception\n";
    /**
     * HostConnectionDescriptor entries in display order; the constructor puts the probed local
     * host at index 0.
     */
    private ArrayList hostConnections;
    /**
     * Set once the constructor's local probe succeeds; when it fails, the constructor ends the
     * application instead.
     */
    private boolean localHostConnection = false;
    /**
     * Local flag, IP address and controller of the current connection, set by
     * setNexusToConnection.
     */
    private Nexus nexus;
    /**
     * Runnables that notifyListeners posts to the Swing event thread; adding and removing them is
     * synchronized on this manager.
     */
    protected ArrayList notifyList;
    /**
     * Taken once near the end of the constructor; later list changes do not update it.
     */
    private int numberOfConnections;
    /**
     * Suffix for the ErrorLog message written when reading a connection node fails.
     */
    private final String retrieval = " retrieval from preferences";
    public StorageManagementUtility storageManagementUtility;

    
/**
 * Can end the application with System.exit(0) when there is no local controller or when every
 * fallback open fails, so an instance is only returned with currentConnectionIndex set.
 */
public HostConnectionManager(StorageManagementUtility storageManagementUtility)

{
    super();
    
    boolean verbose = false;
    
    this.storageManagementUtility = storageManagementUtility;
    
    nexus = new Nexus();
    
    notifyList = new ArrayList();
    
    // CommManager receives this manager as a back reference and is built before any probe; verbose
    // is fixed at false.
    commManager = new CommManager(storageManagementUtility, this, verbose);
    
    hostConnections = new ArrayList();

    currentConnectionIndex = -1;

    // Probes controller 0 on the local host; only the controller count read from this link is
    // kept.
    int status = commManager.openLocalConnection(0);

    if (status == CommLink.COM_LINK_STAT_GOOD)

    {
        localHostConnection = true;
        HostConnectionDescriptor hostConnection = new HostConnectionDescriptor();
        hostConnection.setNumberOfControllers(commManager.getControllerCount());
        hostConnection.alias = "Local Host";
        hostConnection.type = "Local";
        hostConnection.controller = 0;
        hostConnections.add(hostConnection);

        // The probe link is closed again, so the opens below start with no link, and
        // currentConnectionIndex stays -1 until one of them succeeds.
        commManager.closeConnection();
    }

    else

    {
        System.out.println("HostConnectionManager: No controllers found in the Local host");

        JOptionPane.showMessageDialog(null, "No SiI controller was found in the system. Press the button to exit the application.", "Controller Not Found Error", JOptionPane.ERROR_MESSAGE);

        System.exit(0);
    }

    // Entries come back in their saved order; a failed preferences read gives an empty list.
    ArrayList retrievedConnections = retrieveHostConnectionPreferences();
        
    int numberOfRetrievedConnections = retrievedConnections.size();
    
    boolean preferredFound = false;
    int preferredIndex = 0;

    HostConnectionDescriptor localConnection;

    // Saved Local entries are not added; they only copy their preferred flag onto the probed entry
    // at index 0. Other entries are appended and preferredIndex records where, so the last one
    // marked preferred wins. Example: saved [Remote A, Local preferred, Remote B preferred] gives
    // [Local Host, A, B] with preferredIndex 2.
    for (int index = 0; index < numberOfRetrievedConnections; index++)

    {
        HostConnectionDescriptor retrievedConnection = (HostConnectionDescriptor)retrievedConnections.get(index);
        
        if (retrievedConnection.type.equals("Local"))

        {
            if (localHostConnection)

            {
                localConnection = (HostConnectionDescriptor)hostConnections.get(0);
                localConnection.preferred = retrievedConnection.preferred;
                
                if (retrievedConnection.preferred)

                {
                    preferredFound = true;
                    // The probed local entry, index 0 of hostConnections, which the open below
                    // reads from.
                    preferredIndex = 0;
                }
            }
        }

        else

        {
            if (retrievedConnection.preferred)
                
            {
                preferredFound = true;
                // The index the entry gets when it is appended just below.
                preferredIndex = hostConnections.size();
            }
                    
            hostConnections.add(retrievedConnection);
        }
    }
        
    if (hostConnections.size() > 0)

    {
        if (preferredFound)
            {
                // openNewHostConnection sets currentConnectionIndex on success; when it fails, the
                // local host is tried directly.
                status = openNewHostConnection((HostConnectionDescriptor)hostConnections.get(preferredIndex), 0);
                
                if (status != CommLink.COM_LINK_STAT_GOOD)

                {
                    if (localHostConnection)

                    {
                        tryLocalConnection();
                    }
                    
                }
            }
        
            else

            {
                // With no preferred entry, the local host is opened first.
                if (localHostConnection)

                {
                    tryLocalConnection();
                }
            }
    }
        
    else
            
    {
        if (localHostConnection)

        {
            tryLocalConnection();
        }
                    
        else

        {
            new ImmediateConnectionTableBox(storageManagementUtility, this);
        }
    }

    numberOfConnections = hostConnections.size();

    if (numberOfConnections > 0)

    {
        // Still -1 means that neither the preferred entry nor the local host opened.
        if (currentConnectionIndex == -1)

        {
            // Index 0 is skipped when it was the preferred entry, because it has then failed twice
            // already: once through openNewHostConnection and once through tryLocalConnection.
            if (!preferredFound || preferredIndex != 0)

            {
                status = openNewHostConnection((HostConnectionDescriptor)hostConnections.get(0), 0);

                if (status != CommLink.COM_LINK_STAT_GOOD)

                {
                    // The connection table dialog is shown before any further attempt, and the
                    // list and the index are checked again afterwards.
                    new ImmediateConnectionTableBox(storageManagementUtility, this);

                    if (hostConnections.size() > 0 && currentConnectionIndex == -1)

                    {
                        // The first preferred entry, or 0 when none is marked; -1 comes only from
                        // an empty list, which the guard above excludes, and it is raised to 0
                        // anyway.
                        int tablePreferredIndex = getPreferredConnectionIndex();
                        if (tablePreferredIndex == -1)
                            
                            tablePreferredIndex++;
                            
                        // The entry that already failed as the saved preferred one is not tried
                        // again; when the indexes match, the -1 check below ends the application.
                        if (!preferredFound || preferredIndex != tablePreferredIndex)

                        {
                            status = openNewHostConnection((HostConnectionDescriptor)hostConnections.get(tablePreferredIndex), 0);

                            if (status != CommLink.COM_LINK_STAT_GOOD)

                            {
                                System.exit(0);
                            }
                        }
                    }
                }
            }
        }

        // Reaching this point requires currentConnectionIndex to have been set by a successful
        // open; if nothing could be opened, the application ends, as when the table's choice fails.
        if (currentConnectionIndex == -1)
            System.exit(0);
        // The opened entry's type, address and controller go into nexus, which getNexus and the
        // getNexus readers expose.
        HostConnectionDescriptor currentConnection = (HostConnectionDescriptor)hostConnections.get(currentConnectionIndex);
        setNexusToConnection(currentConnection.type.equals("Local"), currentConnection.ipAddress, currentConnection.controller);
    }

    else

    {
        System.exit(0);
    }
}

    
//========================================================================================================================

public void addHostConnection(HostConnectionDescriptor connection, boolean notify)

{
    // Appends without checking for an entry that is same() as this one; notify false lets a caller
    // make several changes and notify once, as mergeHostConnections does.
    hostConnections.add(connection);
    
    if (notify)
        
        notifyListeners();
}

    
//================================================================================================================

public synchronized void addUpdateListener(Runnable updateListener)

{
    notifyList.add(updateListener);
}

   
//========================================================================================================================

public int findHostConnectionIndex(HostConnectionDescriptor connection)

{
    // Linear search with same(), returning the first match, so with duplicate entries a later one
    // is never returned.
    for (int index = 0; index < hostConnections.size(); index++)

    {
        HostConnectionDescriptor hostConnection = (HostConnectionDescriptor)hostConnections.get(index);

        if (hostConnection.same(connection))

        {
            return index;
        }
    }

    return -1;
}

    
//========================================================================================================================

public CommManager getCommManager()

{
    return commManager;
}

    
//========================================================================================================================

public int getControllerCount()

{
    return commManager.getControllerCount();
}

   
//========================================================================================================================

public int getControllerCount(String ipAddress, int serverPort)

{
    // Probes controller 0 at the given address and port through the shared link, then closes it;
    // returns -1 when the open fails.
    int status = commManager.openRemoteConnection(ipAddress, 0, serverPort);
    
    int controllerCount = -1;
    
    if (status == CommLink.COM_LINK_STAT_GOOD)

    {
        controllerCount = commManager.getControllerCount();
        
        commManager.closeConnection();
    }
        
    return controllerCount;
}

    
//========================================================================================================================

public HostConnectionDescriptor getCurrentHostConnection()

{
    // The index must lie inside the list, because ArrayList.get throws IndexOutOfBoundsException
    // otherwise.
    return getHostConnection(currentConnectionIndex);
}

//========================================================================================================================
    
public HostConnectionDescriptor getHostConnection(int connectionIndex)

{
    return (HostConnectionDescriptor)hostConnections.get(connectionIndex);
}
   
    
//========================================================================================================================

public int getHostConnectionCount()

{
    return hostConnections.size();
}
    
    
//========================================================================================================================
    
public  ArrayList getHostConnectionList()

{
    // Each entry's clone() goes into a new list, so adding to or removing from the result leaves
    // hostConnections as it is.
    ArrayList returnHostConnectionList = new ArrayList();
        
    for(int connectionIndex = 0; connectionIndex < hostConnections.size(); connectionIndex++)

    {
        HostConnectionDescriptor hostConnection = (HostConnectionDescriptor)hostConnections.get(connectionIndex);
        
        returnHostConnectionList.add(hostConnection.clone());
    }

    return returnHostConnectionList;
}

  
//========================================================================================================================

public Nexus getNexus()

{
    // Returns nexus.clone() rather than the field itself, while the single-value getters below
    // read the field directly.
    return (Nexus)nexus.clone();
}

    
//========================================================================================================================

public int getNexusController()

{
    return nexus.getController();
}

    
//========================================================================================================================

public String getNexusIpAddress()

{
    return nexus.getIpAddress();
}

    
//========================================================================================================================

public boolean getNexusLocal()

{
    return nexus.getLocal();
}

    
//========================================================================================================================

private int getPreferredConnectionIndex()

{
    // Returns -1 only for an empty list, otherwise the first preferred index, or 0 when no entry
    // is preferred.
    if (hostConnections.size() == 0)

    {
        return -1;
    }

    for (int index = 0; index < hostConnections.size(); index++)

    {
        HostConnectionDescriptor hostConnection = (HostConnectionDescriptor)hostConnections.get(index);

        if (hostConnection.preferred)

        {
            return index;
        }
    }
        
    return 0;
}

    
//========================================================================================================================

private boolean localConnectionExists()

{
    for (int index = 0; index < hostConnections.size(); index++)

    {
        HostConnectionDescriptor hostConnection = (HostConnectionDescriptor)hostConnections.get(index);

        if (hostConnection.type.equals("Local"))

        {
            return true;
        }
    }

    return false;
}
    
//========================================================================================================================

public void mergeHostConnections(ArrayList newHostConnections)

{
    // An empty source list changes nothing and notifies no one.
    if (newHostConnections.size() == 0)

    {
        return;
    }

    // With no entries yet, the source entries are moved rather than cloned, which leaves the
    // caller's newHostConnections empty.
    if (hostConnections.size() == 0)

    {
        while (newHostConnections.size() > 0)

        {
            HostConnectionDescriptor hostConnection = (HostConnectionDescriptor)newHostConnections.remove(0);
            hostConnections.add(hostConnection);
        }

        notifyListeners();

        return;
    }

    // First pass: each source entry is matched by same(), then by type, IP address and server
    // port, and otherwise appended as a clone. hostConnectionsSize is read again for each source
    // entry, so clones added for earlier ones are matched too.
    for (int srcIndex = 0; srcIndex < newHostConnections.size(); srcIndex++)

    {
        HostConnectionDescriptor hostSrcConnection = (HostConnectionDescriptor)newHostConnections.get(srcIndex);

        boolean found = false;

        int hostConnectionsSize = hostConnections.size();
            
        for (int mstIndex = 0; mstIndex < hostConnectionsSize; mstIndex++)

        {
            HostConnectionDescriptor hostMstConnection = (HostConnectionDescriptor)hostConnections.get(mstIndex);

            if (hostSrcConnection.same(hostMstConnection))

            {
                found = true;
                break;
            }
        }
            
        // An entry whose connection is listed already, with another alias or preference, is
        // updated in place, so the connection open on it is kept.
        for (int mstIndex = 0; !found && mstIndex < hostConnectionsSize; mstIndex++)
        {
            HostConnectionDescriptor hostMstConnection = (HostConnectionDescriptor)hostConnections.get(mstIndex);
            // This loop does not stop at the first match, so every entry with equal type, IP
            // address and server port is updated.
            if (hostSrcConnection.type.equals(hostMstConnection.type)
                && hostSrcConnection.ipAddress.equals(hostMstConnection.ipAddress)
                && hostSrcConnection.serverPort.equals(hostMstConnection.serverPort))
            {
                hostSrcConnection.copyTo(hostMstConnection);
                found = true;
            }
        }

        if (!found)

        {
            addHostConnection((HostConnectionDescriptor)hostSrcConnection.clone(), false);
        }
    }
        
    // Second pass: entries with no same() counterpart in the source are removed without notifying,
    // and mstIndex steps back so the entry that slides into the freed slot is checked. Example:
    // master [L, A, B] and source [L, B] remove A at 1, recheck index 1 and keep B.
    for (int mstIndex = 0; mstIndex < hostConnections.size(); mstIndex++)
    
    {
        HostConnectionDescriptor hostMstConnection = (HostConnectionDescriptor)hostConnections.get(mstIndex);
       
        boolean found = false;
        
        for (int srcIndex = 0; srcIndex < newHostConnections.size(); srcIndex++)

        {
            HostConnectionDescriptor hostSrcConnection = (HostConnectionDescriptor)newHostConnections.get(srcIndex);
            
            if (hostMstConnection.same(hostSrcConnection))
            
            {
                found = true;
                break;
            }
        }
        
        if (!found)

        {
            // Removal looks the entry up again with findHostConnectionIndex, so the first same()
            // match is removed, and removing the current entry closes the link.
            removeHostConnection(hostMstConnection, false);
            mstIndex--;
        }
    }
    
    // One notification covers the whole merge.
    notifyListeners();
}
    
    
//========================================================================================================================

public void notifyListeners()

{
    // invokeLater only queues each Runnable; they run later on the event thread, in registration
    // order.
    for (int index = 0; index < notifyList.size(); index++)
    {
        SwingUtilities.invokeLater((Runnable)notifyList.get(index));
    }
}
   
    
//========================================================================================================================

public synchronized int openNewHostConnection(HostConnectionDescriptor connection, int controller)

{
    // Any open link is closed first, so a failed open leaves no link open while
    // currentConnectionIndex keeps its earlier value.
    commManager.closeConnection();
    
    int retStatus = CommLink.COM_LINK_STAT_GOOD;

    // Starts at YES so that the remote loop body runs at least once.
    int answer = JOptionPane.YES_OPTION;

    if (!connection.type.equals("Local"))

    {
        // Keep retrying the remote open while the user answers yes
        while (answer == JOptionPane.YES_OPTION)

        {
            // Reset on each pass, so only a Yes in the retry dialog repeats the loop; the
            // no-controller case and any other status end it.
            answer = JOptionPane.NO_OPTION;
	   
            storageManagementUtility.setCursor (new Cursor (Cursor.WAIT_CURSOR));
	   
            // serverPort is parsed on each attempt, and text that is not an integer makes
            // Integer.parseInt throw NumberFormatException.
            retStatus = commManager.openRemoteConnection(connection.ipAddress, controller, Integer.parseInt(connection.serverPort));
                
            storageManagementUtility.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));

            if (retStatus == CommLink.COM_LINK_STAT_ERR_OPEN_FAILED)

            {
                String lastError = commManager.getLastError();
                
                // Two known socket messages are replaced by shorter text; any other error is shown
                // as CommManager reported it.
                int index = lastError.indexOf("Connection timed out");

                if (index != -1)

                {
                    lastError = "The connection timed out.";
                }

                else

                {
                    index = lastError.indexOf("Connection refused");
                    
                    if (index != -1)

                    {
                        lastError = "The connection was refused.\nThe server agent could be inactive, or another connection could already be open.";
                    }
                }

                answer = JOptionPane.showConfirmDialog(null, "Attempt to open the " + connection.ipAddress + " connection failed. " + lastError + "\nDo you wish to retry the operation?", "Failed Open operation", JOptionPane.YES_NO_OPTION);
            }

            else if (retStatus == CommLink.COM_LINK_STAT_ERR_NO_CONTROLLER)

            {
                System.out.println("HostConnectionManager: No controllers found on the opened link");
                
                JOptionPane.showMessageDialog(null, "No controllers found on the " + connection.ipAddress + " connection", "Invalid Connection Error", JOptionPane.ERROR_MESSAGE);
            }                
        }
    }

    else

    {  storageManagementUtility.setCursor (new Cursor (Cursor.WAIT_CURSOR));
        
        // The local host gets a single attempt, with no retry dialog.
        retStatus = commManager.openLocalConnection(controller);
        
        storageManagementUtility.setCursor (new Cursor (Cursor.DEFAULT_CURSOR));
        
        if (retStatus == CommLink.COM_LINK_STAT_ERR_NO_CONTROLLER)
            
        {
            System.out.println("HostConnectionManager: No controllers found on the Local link");

            JOptionPane.showMessageDialog(null, "Invalid Local Connection. No controllers were found in the system", "Invalid Local Connection Error", JOptionPane.ERROR_MESSAGE);
        }
    }

    if (retStatus == CommLink.COM_LINK_STAT_GOOD)

    {
        // The descriptor passed in gets the controller count of the link just opened.
        connection.setNumberOfControllers(commManager.getControllerCount());

        // currentConnectionIndex moves only when an entry same() as the argument is in the list;
        // an unlisted descriptor opens the link but leaves the index where it was.
        int index = findHostConnectionIndex(connection);
        if (index != -1)

        {
            currentConnectionIndex = index;
        }
        
        notifyListeners();
    }
        
    return retStatus;
}

    
//======================================================================================================

private boolean preferredConnectionExists()

{
    for (int index = 0; index < hostConnections.size(); index++)

    {
        HostConnectionDescriptor hostConnection = (HostConnectionDescriptor)hostConnections.get(index);

        if (hostConnection.preferred)

        {
            return true;
        }
    }

    return false;
}

    
//========================================================================================================================

public synchronized void reconnectPreviousConnection()

{
    System.out.println("reconnectPreviousConnection entered");
    // Delegates entirely to CommManager; currentConnectionIndex and nexus are not changed.
    commManager.reconnectConnection();
}

   
//========================================================================================================================

public void removeHostConnection(int connectionIndex, boolean notify)

{
    // Closes the link if the current entry is removed. An entry removed before the current one
    // moves currentConnectionIndex down with the entries after it.
    if (connectionIndex == currentConnectionIndex)

    {
        // The index itself is not reset, so afterwards it names the entry that slides into the
        // removed slot.
        commManager.closeConnection();
    }
        
    hostConnections.remove(connectionIndex);

    // Example: with 3 current, removing index 1 leaves the same entry current at index 2.
    if (connectionIndex < currentConnectionIndex)
        currentConnectionIndex--;
        
    if (notify)
        
        notifyListeners();
}
    
    
//========================================================================================================================

public void removeHostConnection(HostConnectionDescriptor connection, boolean notify)

{
    // The descriptor must be in the list, because a -1 from findHostConnectionIndex makes
    // ArrayList.remove throw IndexOutOfBoundsException.
    int connectionIndex = findHostConnectionIndex(connection);
        
    removeHostConnection(connectionIndex, notify);
}

    
//========================================================================================================================

public synchronized void removeUpdateListener(Runnable updateListener)

{
    // Matches by identity, not by equals, and removes only the first occurrence of a Runnable
    // registered twice.
    for (int index = 0; index < notifyList.size(); index++)

    {
        if ((Runnable)notifyList.get(index) == updateListener)

        {
            notifyList.remove(index);
            
            return;
        }
    }

}

 // ----------------------------------------------------------------------------

private synchronized ArrayList retrieveHostConnectionPreferences()

{
    ArrayList retrievedConnections = new ArrayList();

    Preferences connectionPreferences;

    try                
        
    {
        // An absolute path under the user root; sync makes later reads see values committed to the
        // store by other processes.
        connectionPreferences = Preferences.userRoot().node("/Sam/System/Connections");
        
        connectionPreferences.sync();
    }

    catch (Exception exception)

    {
        ErrorLog.put(exception, ("HostConnectionManager Exception\n" + "connection preferences retrieval"));
                
        System.out.println("HostConnectionManager: connection preferences retrieval exception");

        return retrievedConnections;
    }
    
    
    // The count written by saveHostConnectionPreferences; when it is absent the default 0 gives an
    // empty list.
    int numberOfConnections = connectionPreferences.getInt("NumberOfConnections", 0);

    for (int index = 0; index < numberOfConnections; index++)

    {
        String connection = "Connection";

        HostConnectionDescriptor connectionDescriptor = new HostConnectionDescriptor();

        Preferences connectionNode;
        
        try                
        
        {
            // node() creates a missing child rather than failing; an exception here discards every
            // entry read so far, so callers get no entries at all.
            connectionNode = connectionPreferences.node(connection + Integer.toString(index));
            connectionNode.sync();
        }

        catch (Exception exception)

        {
            ErrorLog.put(exception, ("HostConnectionManager Exception\n" + connection + " Node" + retrieval));

            System.out.println("HostConnectionManager: connection node preferences retrieval exception");

            retrievedConnections.clear();
                
            return retrievedConnections;
        }
        
        connectionDescriptor.alias = connectionNode.get("Alias", "");
        connectionDescriptor.type = connectionNode.get("Type", "");
        // The controller is not stored, so every restored entry starts on controller 0.
        connectionDescriptor.controller = 0;

        if (connectionDescriptor.type.equals("Remote"))

        {
            String ipAddress = connectionNode.get("IpAddress", "0.0.0.0");
            connectionDescriptor.ipAddress = ipAddress;

            // A remote entry whose address fails disassembleAndSetEtherPortAddress is dropped, and
            // later entries still load.
            if (!connectionDescriptor.disassembleAndSetEtherPortAddress(ipAddress))

            {
                continue;
            }
                
            // serverPort is read only for Remote entries and defaults to 4242 when missing.
            connectionDescriptor.serverPort = connectionNode.get("ServerPort", Integer.toString(4242));
        }

        // Only the exact value Y marks an entry as preferred.
        connectionDescriptor.preferred = connectionNode.get("Preferred", "").equals("Y");

        retrievedConnections.add(connectionDescriptor);
    }

    return retrievedConnections;
}


 // ----------------------------------------------------------------------------

public void saveHostConnectionPreferences()

{
    Preferences connectionPreferences;

    try                
        
    {
        connectionPreferences = Preferences.userRoot().node("/Sam/System/Connections");
    }
        
    catch (Exception exception)

    {
        ErrorLog.put(exception, ("HostConnectionManager Exception\n" + "connection preferences retrieval"));

        System.out.println("HostConnectionManager: connection preferences retrieval exception");

        return;
    }

    try                
        
    {
        // removeNode deletes the whole subtree, so entries beyond the new count do not linger; a
        // removed node cannot take new values, which is why the path is looked up again below.
        connectionPreferences.removeNode();
    }
        
    catch (Exception exception)

    {
        ErrorLog.put(exception, ("HostConnectionManager Exception\n" + "connection preferences" + " clearing"));

        System.out.println("HostConnectionManager: connection preferences clearing exception");

        return;
    }

    try                
        
    {
        // Makes the removal persistent; a failure is logged and saving continues.
        connectionPreferences.flush();
    }
        
    catch (Exception exception)

    {
        ErrorLog.put(exception, ("HostConnectionManager Exception\n" + "connection preferences" + " flush after remove"));

        System.out.println("HostConnectionManager: connection preferences flush after remove exception");
    }

    try                
        
    {
        // Looking the path up again creates an empty node in place of the removed one.
        connectionPreferences = Preferences.userRoot().node("/Sam/System/Connections");
    }
        
    catch (Exception exception)

    {
        ErrorLog.put(exception, ("HostConnectionManager Exception\n" + "connection preferences retrieval"));

        System.out.println("HostConnectionManager: connection preferences retrieval exception");

        return;
    }


    int numberOfConnections = hostConnections.size();

    // The count is written before the entries, so if creating a later node fails, the method
    // returns with the full count already stored.
    connectionPreferences.putInt("NumberOfConnections", numberOfConnections);

    numberOfConnections = hostConnections.size();

    for (int index = 0; index < numberOfConnections; index++)

    {
        String connection = "Connection";

        Preferences connectionNode;

        try                
        
        {
            connectionNode = connectionPreferences.node(connection + Integer.toString(index));
        }
        
        catch (Exception exception)

        {
            ErrorLog.put(exception, ("HostConnectionManager Exception\n" + connection + " Node creation"));

            System.out.println("HostConnectionManager: connection preferences node creation exception");

            return;
        }
        
        HostConnectionDescriptor connectionDescriptor = (HostConnectionDescriptor)hostConnections.get(index);
        
        // Preferences.put throws NullPointerException for a null value, so every field written
        // here must be non-null; the controller is not written.
        connectionNode.put("Alias", connectionDescriptor.alias);
        
        connectionNode.put("Type", connectionDescriptor.type);
        connectionNode.put("IpAddress", connectionDescriptor.ipAddress);
        // Stored as Y or N; retrieval treats only Y as preferred.
        connectionNode.put("Preferred", (connectionDescriptor.preferred ? "Y" : "N"));
        connectionNode.put("ServerPort", connectionDescriptor.serverPort);
        
        try                
            
        {
            connectionNode.flush();
        }

        catch (Exception exception)

        {
            ErrorLog.put(exception, ("HostConnectionManager Exception\n" + "connection node flush"));

            System.out.println("HostConnectionManager: connection node flush exception");
        }
    }

    try                
        
    {
        connectionPreferences.flush();
    }

    catch (Exception exception)

    {
        ErrorLog.put(exception, ("HostConnectionManager Exception\n" + "connection preferences flush"));

        System.out.println("HostConnectionManager: connection preferences flush exception");
    }
}
    
 
//========================================================================================================================

public void setNexusToConnection(boolean local, String ipAddress, int controller)

{
    nexus.setLocal(local);
    
    nexus.setIpAddress(ipAddress);
    
    nexus.setController(controller);
    
    System.out.println("::::::::: setNexusToConnection: nexus set to: type = " + (local ? "Local" : "Remote") + " ipAddress = " + ipAddress + " controller = " + controller);
}
    

 
//========================================================================================================================

private void tryLocalConnection()

{
    // Opens the local host directly through CommManager. Unlike openNewHostConnection, it does not
    // close a previous link, update the controller count or notify listeners. On success, index 0,
    // the probed local entry, becomes current.
    int status = commManager.openLocalConnection(0);
        
    if (status != CommLink.COM_LINK_STAT_GOOD)

    {
        // On failure currentConnectionIndex stays as it was, and the connection table dialog is
        // shown instead.
        new ImmediateConnectionTableBox(storageManagementUtility, this);
    }

    else
        currentConnectionIndex = 0;
    
}
    
    
}  // end of class
