/*
 * Keeps an in-memory table of RAID group descriptors, indexed by group number, which is filled
 * from the controller's XML replies and read by query methods. initialize sizes the table from the
 * selected controller and calls getFirst(). processNewData then stores each RaidGroupInfo reply
 * and, while initializing, asks for the group after it until a "None Found" fault completes
 * initialization. processUpdateCountsMessage compares per-group update counts and re-fetches stale
 * groups through getThis. "Online" and "Reduced" groups count as in use, and "Unused", "Offline"
 * and "Failed" slots count as free. Methods that return descriptors hand out clones, not the
 * stored objects.
 */
import java.io.FileOutputStream;
import java.util.ArrayList;

public class RaidGroupDatabase extends AbstractDatabase
{
	/**
	 * Slot i holds the descriptor for group i. processNewData writes at the descriptor's own
	 * raidGroup number, so an incoming number at or past the length throws, and the exception is
	 * caught and logged there.
	 */
	private RaidGroupDescriptor[] raidGroupArray;
	/**
	 * Has 26 entries, so the label generators accept group numbers 0 to 25 only; 26 or more throws
	 * ArrayIndexOutOfBoundsException.
	 */
	final String[] raidGroupDefaultLabels = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O",
						  "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };

	/**
	 * Fills a 128-slot table with fresh descriptors, so every slot is non-null before initialize
	 * replaces the table with one sized for the controller.
	 */
	RaidGroupDatabase(DatabaseManager databaseManager)
	{
		super(databaseManager, "RaidGroup");
		raidGroupArray = new RaidGroupDescriptor[128];
		for (int raidGroup = 0; raidGroup < raidGroupArray.length; raidGroup++) {
			raidGroupArray[raidGroup] = new RaidGroupDescriptor(raidGroup);
		}
	}

	/**
	 * Builds "Volume " plus the letter for the number, for example 2 gives "Volume C". Returns an
	 * empty string when a "New"-format group with one of the given statuses already carries that
	 * label.
	 */
	public String generateRaidGroupLabel(String[] raidGroupStatuses, int raidGroupNumber)
	{
		String raidGroupLabel = "Volume " + raidGroupDefaultLabels[raidGroupNumber];
		if (!raidGroupLabelExists(raidGroupStatuses, raidGroupLabel))
			return raidGroupLabel;
		return "";
	}

	/**
	 * Tries the numbers in order and returns the first label not yet taken, so passing the output
	 * of getAvailableRaidGroupNumbers favours the lowest free slot. An empty array, or all labels
	 * taken, gives "". Each entry must parse as an int from 0 to 25.
	 */
	public String generateRaidGroupLabel(String[] raidGroupStatuses, String[] raidGroupNumbers)
	{
		for (int i = 0; i < raidGroupNumbers.length; i++) {
			String raidGroupLabel = "Volume " +
				raidGroupDefaultLabels[Integer.parseInt(raidGroupNumbers[i])];
			if (!raidGroupLabelExists(raidGroupStatuses, raidGroupLabel))
				return raidGroupLabel;
		}
		return "";
	}

	/**
	 * Not synchronized, unlike most readers here. The returned clone can be changed without
	 * affecting the table.
	 */
	public RaidGroupDescriptor get(int raidGroup)
	{
		return (RaidGroupDescriptor) raidGroupArray[raidGroup].clone();
	}

	/**
	 * Works in three passes. The first sets the limit to the legacy cap minus the "Old" groups in
	 * use. The second counts free slots, and the limit is lowered to that count. The third fills
	 * the array with the lowest free indices. Example: a cap of 4, group 0 Online with "Old"
	 * metadata and groups 1 to 9 Unused gives a limit of 3 and returns ["1","2","3"].
	 */
	public synchronized String[] getAvailableLegacyRaidGroupNumbers()
	{
		int availableRaidGroupCount = 0;
		int maxLegacyRaidGroupCount = getMaxLegacyRaidGroups();
		// Reduce the limit by the legacy groups already in use
		for (int raidGroup = 0; raidGroup < raidGroupArray.length; raidGroup++) {
			RaidGroupDescriptor raidGroupDescriptor = raidGroupArray[raidGroup];
			// The decrement runs only when the status and format tests pass, because &&
			// short-circuits. The loop stops once the limit reaches zero, so it does not fall
			// below zero from a positive start.
			if ((raidGroupDescriptor.status.equals("Online") || raidGroupDescriptor.status.equals("Reduced"))
			    && (raidGroupDescriptor.metadataFormat.equals("Old") && --maxLegacyRaidGroupCount == 0))
				break;
		}
		for (int raidGroup = 0; raidGroup < raidGroupArray.length; raidGroup++) {
			RaidGroupDescriptor raidGroupDescriptor = raidGroupArray[raidGroup];
			if (raidGroupDescriptor.status.equals("Unused") || raidGroupDescriptor.status.equals("Offline")
			    || raidGroupDescriptor.status.equals("Failed"))
				availableRaidGroupCount++;
		}
		if (availableRaidGroupCount < maxLegacyRaidGroupCount)
			maxLegacyRaidGroupCount = availableRaidGroupCount;
		String[] availableRaidGroupNumbers = new String[maxLegacyRaidGroupCount];
		availableRaidGroupCount = 0;
		// With no room, the zero-length array is returned before the fill pass.
		if (availableRaidGroupNumbers.length <= 0)
			return availableRaidGroupNumbers;
		for (int raidGroup = 0; raidGroup < raidGroupArray.length; raidGroup++) {
			RaidGroupDescriptor raidGroupDescriptor = raidGroupArray[raidGroup];
			if ((raidGroupDescriptor.status.equals("Unused") || raidGroupDescriptor.status.equals("Offline")
			     || raidGroupDescriptor.status.equals("Failed"))) {
				availableRaidGroupNumbers[availableRaidGroupCount++] = Integer.toString(raidGroup);
				if (availableRaidGroupCount >= maxLegacyRaidGroupCount)
					return availableRaidGroupNumbers;
			}
		}
		return availableRaidGroupNumbers;
	}

	/**
	 * Same three-pass scheme as the legacy version, but the limit is the manager's
	 * maximumRaidGroups and groups of any metadata format use it up.
	 */
	public synchronized String[] getAvailableRaidGroupNumbers()
	{
		int availableRaidGroupCount = 0;
		int maxRaidGroupCount = databaseManager.maximumRaidGroups;
		// Reduce the limit by the groups already in use
		for (int raidGroup = 0; raidGroup < raidGroupArray.length; raidGroup++) {
			RaidGroupDescriptor raidGroupDescriptor = raidGroupArray[raidGroup];
			// Every "Online" or "Reduced" group uses one slot of maximumRaidGroups. If
			// maximumRaidGroups starts at zero or below, the first decrement already makes it
			// negative and the test for zero never matches, so the count only goes further
			// negative. The array size below would then be negative and throw
			// NegativeArraySizeException.
			if ((raidGroupDescriptor.status.equals("Online") || raidGroupDescriptor.status.equals("Reduced"))
			    && --maxRaidGroupCount == 0)
				break;
		}
		for (int raidGroup = 0; raidGroup < raidGroupArray.length; raidGroup++) {
			RaidGroupDescriptor raidGroupDescriptor = raidGroupArray[raidGroup];
			if (raidGroupDescriptor.status.equals("Unused") || raidGroupDescriptor.status.equals("Offline")
			    || raidGroupDescriptor.status.equals("Failed"))
				availableRaidGroupCount++;
		}
		// The result holds the smaller of the remaining limit and the number of free slots, so the
		// fill pass below can always fill every entry.
		if (availableRaidGroupCount < maxRaidGroupCount)
			maxRaidGroupCount = availableRaidGroupCount;
		String[] availableRaidGroupNumbers = new String[maxRaidGroupCount];
		availableRaidGroupCount = 0;
		if (availableRaidGroupNumbers.length <= 0)
			return availableRaidGroupNumbers;
		for (int raidGroup = 0; raidGroup < raidGroupArray.length; raidGroup++) {
			RaidGroupDescriptor raidGroupDescriptor = raidGroupArray[raidGroup];
			if ((raidGroupDescriptor.status.equals("Unused") || raidGroupDescriptor.status.equals("Offline")
			     || raidGroupDescriptor.status.equals("Failed"))) {
				// Free slots are taken in ascending index order, and the pass returns as soon as
				// the array is full.
				availableRaidGroupNumbers[availableRaidGroupCount++] = Integer.toString(raidGroup);
				if (availableRaidGroupCount >= maxRaidGroupCount)
					return availableRaidGroupNumbers;
			}
		}
		return availableRaidGroupNumbers;
	}

	/**
	 * Counts only groups that are in use, "Online" or "Reduced", with metadata format "Old".
	 * legacyRaidGroupMaxReached compares this count with the cap.
	 */
	public synchronized int getLegacyRaidGroupCount()
	{
		int legacyRaidGroupCount = 0;
		for (int raidGroup = 0; raidGroup < raidGroupArray.length; raidGroup++) {
			RaidGroupDescriptor raidGroupDescriptor = raidGroupArray[raidGroup];
			if ((raidGroupDescriptor.status.equals("Online") || raidGroupDescriptor.status.equals("Reduced"))
			    && raidGroupDescriptor.metadataFormat.equals("Old"))
				legacyRaidGroupCount++;
		}
		return legacyRaidGroupCount;
	}

	public synchronized int getMaxLegacyRaidGroups()
	{
		// Combines the fixed value 4 with the controller database's maximum physical path count
		// through Utility.minInt.
		return Utility.minInt(4, databaseManager.controllerDatabase.getMaxPhysicalPathCount());
	}

	/**
	 * Counts in-use groups whose memberArray holds more than one entry.
	 */
	public synchronized int getMultiMemRaidGroupCount()
	{
		int raidGroupCount = 0;
		for (int raidGroup = 0; raidGroup < raidGroupArray.length; raidGroup++) {
			RaidGroupDescriptor raidGroupDescriptor = raidGroupArray[raidGroup];
			if ((raidGroupDescriptor.status.equals("Online") || raidGroupDescriptor.status.equals("Reduced"))
			    && raidGroupDescriptor.memberArray.size() > 1)
				raidGroupCount++;
		}
		return raidGroupCount;
	}

	/**
	 * Returns the lowest free index, or -1 when every slot is "Online", "Reduced" or in some other
	 * status.
	 */
	public synchronized int getNextAvailableRaidGroup()
	{
		for (int raidGroup = 0; raidGroup < raidGroupArray.length; raidGroup++) {
			RaidGroupDescriptor raidGroupDescriptor = raidGroupArray[raidGroup];
			if (raidGroupDescriptor.status.equals("Unused") || raidGroupDescriptor.status.equals("Offline")
			    || raidGroupDescriptor.status.equals("Failed"))
				return raidGroup;
		}
		return -1;
	}

	/**
	 * Counts groups that are neither "Unused" nor "Offline", so "Failed" groups are counted, and
	 * whose configuration is in the list. The break keeps a group from being counted twice when
	 * the list repeats a configuration.
	 */
	public synchronized int getRaidGroupCount(String[] configurations)
	{
		ArrayList requestedRaidGroupList = new ArrayList();
		for (int raidGroup = 0; raidGroup < raidGroupArray.length; raidGroup++) {
			RaidGroupDescriptor raidGroupDescriptor = raidGroupArray[raidGroup];
			for (int count = 0; count < configurations.length; count++) {
				if (!raidGroupDescriptor.status.equals("Unused") && !raidGroupDescriptor.status.equals("Offline")
				    && configurations[count].equals(raidGroupDescriptor.configuration)) {
					requestedRaidGroupList.add(raidGroupDescriptor.clone());
					break;
				}
			}
		}
		return requestedRaidGroupList.size();
	}

	/**
	 * Here "redundant" means "Mirrored", "Mirrored Striped" or "Parity RAID". With onlyRedundant
	 * false, only the status and the exact metadata format filter.
	 */
	public synchronized ArrayList getRaidGroupList(String[] statuses, boolean onlyRedundant, String metadataFormat)
	{
		ArrayList requestedRaidGroupList = new ArrayList();
		for (int raidGroup = 0; raidGroup < raidGroupArray.length; raidGroup++) {
			RaidGroupDescriptor raidGroupDescriptor = raidGroupArray[raidGroup];
			for (int count = 0; count < statuses.length; count++) {
				if (statuses[count].equals(raidGroupDescriptor.status)
				    && ((onlyRedundant == false
					 || raidGroupDescriptor.configuration.equals("Mirrored")
					 || raidGroupDescriptor.configuration.equals("Mirrored Striped")
					 || raidGroupDescriptor.configuration.equals("Parity RAID"))
					&& raidGroupDescriptor.metadataFormat.equals(metadataFormat)))
					requestedRaidGroupList.add(raidGroupDescriptor.clone());
			}
		}
		return requestedRaidGroupList;
	}

	public synchronized ArrayList getRaidGroupList(String[] statuses, boolean onlyRedundant)
	{
		ArrayList requestedRaidGroupList = new ArrayList();
		for (int raidGroup = 0; raidGroup < raidGroupArray.length; raidGroup++) {
			RaidGroupDescriptor raidGroupDescriptor = raidGroupArray[raidGroup];
			for (int count = 0; count < statuses.length; count++) {
				if (statuses[count].equals(raidGroupDescriptor.status)
				    && (onlyRedundant == false || raidGroupDescriptor.configuration.equals("Mirrored")
					|| raidGroupDescriptor.configuration.equals("Mirrored Striped")
					|| raidGroupDescriptor.configuration.equals("Parity RAID")))
					requestedRaidGroupList.add(raidGroupDescriptor.clone());
			}
		}
		return requestedRaidGroupList;
	}

	/**
	 * Excludes only "Unused" and "Offline", so "Failed" groups are returned along with in-use
	 * ones, filtered by redundancy and metadata format.
	 */
	public synchronized ArrayList getRaidGroupList(boolean onlyRedundant, String metadataFormat)
	{
		ArrayList requestedRaidGroupList = new ArrayList();
		for (int raidGroup = 0; raidGroup < raidGroupArray.length; raidGroup++) {
			RaidGroupDescriptor raidGroupDescriptor = raidGroupArray[raidGroup];
			if (!raidGroupDescriptor.status.equals("Unused") && !raidGroupDescriptor.status.equals("Offline")
			    && ((onlyRedundant == false || raidGroupDescriptor.configuration.equals("Mirrored")
				 || raidGroupDescriptor.configuration.equals("Mirrored Striped")
				 || raidGroupDescriptor.configuration.equals("Parity RAID"))
				&& raidGroupDescriptor.metadataFormat.equals(metadataFormat)))
				requestedRaidGroupList.add(raidGroupDescriptor.clone());
		}
		return requestedRaidGroupList;
	}

	/**
	 * The break keeps a group from being added more than once when statuses repeats a value.
	 */
	public synchronized ArrayList getRaidGroupList(String[] statuses)
	{
		ArrayList requestedRaidGroupList = new ArrayList();
		for (int raidGroup = 0; raidGroup < raidGroupArray.length; raidGroup++) {
			RaidGroupDescriptor raidGroupDescriptor = raidGroupArray[raidGroup];
			for (int count = 0; count < statuses.length; count++) {
				if (statuses[count].equals(raidGroupDescriptor.status)) {
					requestedRaidGroupList.add(raidGroupDescriptor.clone());
					break;
				}
			}
		}
		return requestedRaidGroupList;
	}

	public synchronized ArrayList getRaidGroupList(String raidGroupStatus)
	{
		ArrayList requestedRaidGroupList = new ArrayList();
		for (int raidGroup = 0; raidGroup < raidGroupArray.length; raidGroup++) {
			RaidGroupDescriptor raidGroupDescriptor = raidGroupArray[raidGroup];
			if (raidGroupDescriptor.status.equals(raidGroupStatus))
				requestedRaidGroupList.add(raidGroupDescriptor.clone());
		}
		return requestedRaidGroupList;
	}

	/**
	 * Used by the existence checks below as "every group not Unused or Offline", which includes
	 * "Failed".
	 */
	public synchronized ArrayList getRaidGroupList(boolean onlyRedundant)
	{
		ArrayList requestedRaidGroupList = new ArrayList();
		for (int raidGroup = 0; raidGroup < raidGroupArray.length; raidGroup++) {
			RaidGroupDescriptor raidGroupDescriptor = raidGroupArray[raidGroup];
			if (!raidGroupDescriptor.status.equals("Unused") && !raidGroupDescriptor.status.equals("Offline")
			    && (onlyRedundant == false || raidGroupDescriptor.configuration.equals("Mirrored")
				|| raidGroupDescriptor.configuration.equals("Mirrored Striped")
				|| raidGroupDescriptor.configuration.equals("Parity RAID")))
				requestedRaidGroupList.add(raidGroupDescriptor.clone());
		}
		return requestedRaidGroupList;
	}

	/**
	 * Divides the group capacity by the number of members that hold distinct data, then rounds up
	 * to a chunk. Example: "Parity RAID" with memberCount "5", capacityInBlocks 4000 and
	 * chunkSizeInt 64 gives width 4, then 1000 blocks, then 1024.
	 */
	public int getRaidGroupMemberCapacity(int raidGroupIndex)
	{
		RaidGroupDescriptor raidGroup = get(raidGroupIndex);
		int chunkSizeInt = raidGroup.chunkSizeInt;
		// memberCount is a string, so a non-numeric value throws NumberFormatException here.
		int stripeWidth = Integer.parseInt(raidGroup.memberCount);
		if (raidGroup.configuration.equals("Parity RAID"))
			stripeWidth--;
		else if (raidGroup.configuration.equals("Mirrored"))
			stripeWidth = 1;
		else if (raidGroup.configuration.equals("Mirrored Striped"))
			stripeWidth >>= 1;
		else if (raidGroup.configuration.equals("Striped")) {
		} else if (raidGroup.configuration.equals("Contiguous"))
			stripeWidth = 1;
		else if (raidGroup.configuration.equals("Concatenated")) {
		}
		// A width of zero, as with one-member "Parity RAID" or "Mirrored Striped", is raised to 1
		// so the division below cannot divide by zero.
		if (stripeWidth == 0)
			stripeWidth++;
		int capacityPerMember = (int) (raidGroup.capacityInBlocks / stripeWidth);
		// Round up to a multiple of the chunk size
		if ((capacityPerMember & (chunkSizeInt - 1)) != 0)
			capacityPerMember = (capacityPerMember + chunkSizeInt) & ~(chunkSizeInt - 1);
		return capacityPerMember;
	}

	/**
	 * A format entry "All" matches any metadata format. The counting pass and the filling pass
	 * must test identical conditions, because the first pass sizes the array that the second pass
	 * indexes.
	 */
	public synchronized String[] getUsedRaidGroupNumbers(String[] metadataFormats, boolean onlyRedundant)
	{
		int usedRaidGroupCount = 0;
		for (int raidGroup = 0; raidGroup < raidGroupArray.length; raidGroup++) {
			RaidGroupDescriptor raidGroupDescriptor = raidGroupArray[raidGroup];
			for (int formatCount = 0; formatCount < metadataFormats.length; formatCount++) {
				if ((metadataFormats[formatCount].equals(raidGroupDescriptor.metadataFormat)
				     || metadataFormats[formatCount].equals("All"))
				    && ((raidGroupDescriptor.status.equals("Online")
					 || raidGroupDescriptor.status.equals("Reduced"))
					&& (onlyRedundant == false || (raidGroupDescriptor.configuration.equals("Mirrored")
								       || (raidGroupDescriptor.configuration.equals
									   ("Mirrored Striped"))
								       || (raidGroupDescriptor.configuration
									   .equals("Parity RAID"))))))
					usedRaidGroupCount++;
			}
		}
		String[] usedRaidGroupNumbers = new String[usedRaidGroupCount];
		usedRaidGroupCount = 0;
		for (int raidGroup = 0; raidGroup < raidGroupArray.length; raidGroup++) {
			RaidGroupDescriptor raidGroupDescriptor = raidGroupArray[raidGroup];
			for (int formatCount = 0; formatCount < metadataFormats.length; formatCount++) {
				if ((metadataFormats[formatCount].equals(raidGroupDescriptor.metadataFormat)
				     || metadataFormats[formatCount].equals("All"))
				    && ((raidGroupDescriptor.status.equals("Online")
					 || raidGroupDescriptor.status.equals("Reduced"))
					&& (onlyRedundant == false || (raidGroupDescriptor.configuration.equals("Mirrored")
								       || (raidGroupDescriptor.configuration.equals
									   ("Mirrored Striped"))
								       || (raidGroupDescriptor.configuration
									   .equals("Parity RAID"))))))
					usedRaidGroupNumbers[usedRaidGroupCount++] = Integer.toString(raidGroup);
			}
		}
		return usedRaidGroupNumbers;
	}

	/**
	 * The table is rebuilt at the selected controller's maxRaidGroups before getFirst() starts the
	 * fetch chain, so replies handled by processNewData land in the new table.
	 */
	public void initialize()
	{
		super.initialize();
		raidGroupArray
		    = new RaidGroupDescriptor[databaseManager.getSelectedController().maxRaidGroups];
		for (int raidGroup = 0; raidGroup < raidGroupArray.length; raidGroup++) {
			raidGroupArray[raidGroup] = new RaidGroupDescriptor(raidGroup);
		}
		getFirst();
	}

	/**
	 * Checks every group that is not "Unused" or "Offline", including "Failed", for metadata
	 * format "Old".
	 */
	public synchronized boolean legacyRaidGroupExists()
	{
		ArrayList raidGroupList = getRaidGroupList(false);
		for (int raidGroupIndex = 0; raidGroupIndex < raidGroupList.size(); raidGroupIndex++) {
			RaidGroupDescriptor raidGroup = (RaidGroupDescriptor) raidGroupList.get(raidGroupIndex);
			if (raidGroup.metadataFormat.equals("Old"))
				return true;
		}
		return false;
	}

	/**
	 * Not synchronized; it makes two separate synchronized calls. Reaching the cap exactly counts
	 * as reached, because the test is >=.
	 */
	public boolean legacyRaidGroupMaxReached()
	{
		int legacyRaidGroupCount = getLegacyRaidGroupCount();
		int maxLegacyRaidGroupCount = getMaxLegacyRaidGroups();
		return legacyRaidGroupCount >= maxLegacyRaidGroupCount;
	}

	public synchronized boolean legacyReducedRaidGroupExists()
	{
		ArrayList raidGroupList = getRaidGroupList(false);
		for (int raidGroupIndex = 0; raidGroupIndex < raidGroupList.size(); raidGroupIndex++) {
			RaidGroupDescriptor raidGroup = (RaidGroupDescriptor) raidGroupList.get(raidGroupIndex);
			if (raidGroup.metadataFormat.equals("Old") && raidGroup.status.equals("Reduced"))
				return true;
		}
		return false;
	}

	public synchronized boolean newRaidGroupExists()
	{
		ArrayList raidGroupList = getRaidGroupList(false);
		for (int raidGroupIndex = 0; raidGroupIndex < raidGroupList.size(); raidGroupIndex++) {
			RaidGroupDescriptor raidGroup = (RaidGroupDescriptor) raidGroupList.get(raidGroupIndex);
			if (raidGroup.metadataFormat.equals("New"))
				return true;
		}
		return false;
	}

	/**
	 * Besides "New" format and "Reduced" status, the device database must report a rebuild segment
	 * for the group.
	 */
	public synchronized boolean newReducedRaidGroupExists()
	{
		ArrayList raidGroupList = getRaidGroupList(false);
		for (int raidGroupIndex = 0; raidGroupIndex < raidGroupList.size(); raidGroupIndex++) {
			RaidGroupDescriptor raidGroup = (RaidGroupDescriptor) raidGroupList.get(raidGroupIndex);
			if (raidGroup.metadataFormat.equals("New") && raidGroup.status.equals("Reduced")
			    && databaseManager.deviceDatabase.rebuildSegmentExists(raidGroup.raidGroup))
				return true;
		}
		return false;
	}

	/**
	 * Resets every slot to a fresh descriptor but keeps the current table size, then tells
	 * listeners so views drop stale groups.
	 */
	public synchronized void nuke()
	{
		super.nuke();
		for (int raidGroup = 0; raidGroup < raidGroupArray.length; raidGroup++) {
			raidGroupArray[raidGroup] = new RaidGroupDescriptor(raidGroup);
		}
		notifyListeners();
	}

	/**
	 * Only the first element of the reply is examined. During initialization a "None Found" fault
	 * ends the chain, and other faults are ignored.
	 */
	protected synchronized void processNewData(Message message)
	{
		try {
			XmlData xmlData = new XmlData(message.response);
			if (xmlData.getNextElement()) {
				if (xmlData.element.equals("Fault")) {
					FaultDescriptor faultDescriptor = new FaultDescriptor(xmlData.elementValue);
					if (initializing) {
						if (faultDescriptor.reason.equals("None Found"))
							initializationComplete();
					}
				} else if (xmlData.element.equals("RaidGroupInfo")) {
					// A reply replaces the whole slot rather than merging into the old descriptor.
					RaidGroupDescriptor raidGroupDescriptor = new RaidGroupDescriptor(xmlData.elementValue);
					raidGroupArray[raidGroupDescriptor.raidGroup] = raidGroupDescriptor;
					// While initializing, each stored group triggers a request for the group after
					// it, and listeners are notified only for later single updates.
					if (initializing)
						getNext(raidGroupDescriptor.raidGroup);
					else
						notifyListeners();
				}
			}
		} catch (Exception exception) {
			// Parse errors or bad group numbers are logged together with the raw response, and the
			// table keeps whatever was stored before the failure.
			ErrorLog.put(exception,
				     "RAID Group Database Exception\nMessage " +
					 message.response);
		}
	}

	protected void processUpdateCountsMessage(Message message)
	{
		String data = message.response;
		try {
			int raidGroup;
			// Clearing every flag first lets the final pass find groups that this message did not
			// mention.
			for (raidGroup = 0; raidGroup < raidGroupArray.length; raidGroup++)
				raidGroupArray[raidGroup].receivedUpdateCount = false;
			XmlData xmlData = new XmlData(data);
			while (xmlData.getNextElement()) {
				if (xmlData.element.equals("RaidGroupUpdateCount")) {
					String raidGroupNumber = null;
					String updateCount = null;
					XmlData updateXmlData = new XmlData(xmlData.elementValue);
					while (updateXmlData.getNextElement()) {
						if (updateXmlData.element.equals("RaidGroup"))
							raidGroupNumber = updateXmlData.elementValue;
						else if (updateXmlData.element.equals("Count"))
							updateCount = updateXmlData.elementValue;
					}
					// An entry missing either its RaidGroup or its Count child is skipped
					// entirely, and its group stays unflagged.
					if (raidGroupNumber != null && updateCount != null) {
						RaidGroupDescriptor raidGroupDescriptor = raidGroupArray[Integer
											     .parseInt(raidGroupNumber)];
						raidGroupDescriptor.receivedUpdateCount = true;
						// The counts are compared as strings, and any difference re-fetches that
						// one group.
						if (!raidGroupDescriptor.updateCount.equals(updateCount))
							getThis(Integer.parseInt(raidGroupNumber));
					}
				}
			}
			// In-use groups that received no count in this message are re-fetched too. "Offline"
			// and "Unused" slots are left alone.
			for (raidGroup = 0; raidGroup < raidGroupArray.length; raidGroup++) {
				if (!raidGroupArray[raidGroup].receivedUpdateCount
				    && !raidGroupArray[raidGroup].status.equals("Offline")
				    && !raidGroupArray[raidGroup].status.equals("Unused"))
					getThis(raidGroup);
			}
		} catch (Exception exception) {
			ErrorLog.put(exception,
				     "RAID Group Database Process Update Counts Exception\n " + data);
		}
	}

	/**
	 * Only "New"-format groups with the given statuses are checked, so labels on "Old"-format
	 * groups never block a generated label.
	 */
	public boolean raidGroupLabelExists(String[] raidGroupStatuses, String raidGroupLabel)
	{
		ArrayList raidGroupList = getRaidGroupList(raidGroupStatuses, false, "New");
		for (int raidGroup = 0; raidGroup < raidGroupList.size(); raidGroup++) {
			RaidGroupDescriptor raidGroupDescriptor = (RaidGroupDescriptor) raidGroupList.get(raidGroup);
			if (raidGroupDescriptor.label.equals(raidGroupLabel))
				return true;
		}
		return false;
	}

	public void snapshot(FileOutputStream outputStream)
	{
	}
}
