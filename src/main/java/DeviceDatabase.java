/*
 * Keeps one DeviceDescriptor for each path/target slot of the controller that databaseManager has
 * selected, and answers device and segment queries from that array. initialize sizes the array and
 * fills it with placeholders, then getFirst starts fetching. processNewData stores each DeviceInfo
 * reply at its device index and, while initializing, asks for the next device with getNext.
 * processUpdateCountsMessage refetches, with getThis, any device whose count changed or that
 * reported no count. The query methods skip "Unknown" devices and build their lists from
 * descriptor clones, so changing a returned item leaves the stored array as it was.
 */
import java.io.FileOutputStream;
import java.util.ArrayList;

//--------------------------------------------------------------------------
// Device Database Class
//--------------------------------------------------------------------------
public class DeviceDatabase extends AbstractDatabase {

  /**
   * Indexed by device number, which initialize assigns path-major: device = pathId * targetIdCount
   * + targetId. It stays null until initialize runs, so every query depends on initialize having
   * been called.
   */
  private DeviceDescriptor[] deviceArray;

  /**
   * Status sets passed to getSegmentList by the spare-count and spare-exists queries and by
   * getRebuildSegmentList; each segment is matched against every entry of the set.
   */
  private final String[] legacySegmentStatuses     = { "Legacy Spare" };

  private final String[] newSegmentStatuses        = { "Global Spare",
                                                       "Dedicated Spare" };

  private final String[] segmentStatuses           = { "Available" };

   DeviceDatabase(DatabaseManager databaseManager) {
    super(databaseManager, "Device");
  }

  /**
   * getSegmentList has already filtered on "Available", and the status check is repeated here.
   * startingPlbn is read as hex, so "0" matches and "800" (2048) does not. A value that fails to
   * parse is logged and that segment is skipped, so the loop goes on.
   */
  public synchronized boolean availableLbn0SegmentExists() {

    String[] segmentStatuses = { "Available" };

    ArrayList segmentList = getSegmentList(segmentStatuses);

    for (int segment = 0; segment < segmentList.size(); segment++) {
      SegmentDescriptor segmentDescriptor = (SegmentDescriptor) segmentList.get(segment);
      try {
        if (segmentDescriptor.status.equals("Available")      &&
            Integer.parseInt(segmentDescriptor.startingPlbn, 16) == 0) {
          return true;
        }
      } catch (Exception exception) {
        ErrorLog.put(exception,"");
      }
    }

    return false;
  }

  public synchronized boolean availableSegmentExists() {

    String[] segmentStatuses = { "Available" };

    ArrayList segmentList = getSegmentList(segmentStatuses);

    return segmentList.size() > 0;
  }

  /**
   * Counts Available first segments that start at PLBN 0 on non-Empty devices at target 0, which
   * is at most one per path. The count stops at the smaller of pathIdCount and 4; with pathIdCount
   * 2 the result is at most 2.
   */
  public synchronized int getBootableSegmentCount() {

    ControllerDescriptor controller = databaseManager.getSelectedController();

    ArrayList deviceList = getDeviceList();
    int lastIndex = deviceList.size();
    int bootableSegments = 0;

    //--------------------------------------------------------------------------------------------------
    // Search For A Segment With An Lbn Of 0
    //--------------------------------------------------------------------------------------------------

    for (int deviceIndex = 0; deviceIndex < lastIndex; deviceIndex++) {
      DeviceDescriptor device = (DeviceDescriptor) deviceList.get(deviceIndex);

      if (device.status.equals("Empty") == false &&
          device.targetId == 0 ) {
        // This get(0) is outside the try, so a non-Empty device at target 0 must have at least one
        // segment, or the exception reaches the caller.
        SegmentDescriptor segmentDescriptor = (SegmentDescriptor) device.segmentArray.get(0);
        try {
          if (segmentDescriptor != null                         &&
              Integer.parseInt(segmentDescriptor.startingPlbn, 16) == 0) {
            if (segmentDescriptor.status.equals("Available")) {
              bootableSegments++;
              if (bootableSegments >= controller.pathIdCount ||
                  bootableSegments >= 4           ) {
                return bootableSegments;
              }
            }
          }
        } catch (Exception exception) {
          ErrorLog.put(exception,"");
        }
      }
    }

    return bootableSegments;
  }

  /**
   * Turns text such as "512 MB" or "2 GB" into a block count at 2048 blocks per MB. Text with no
   * unit is read as MB. Any parse failure is logged and the method returns 0.
   */
  public int getCapacityInBlocks(String inCapacityStr) {
    String capacityString = inCapacityStr.toUpperCase();

    int capacityBlocks = 0;

    // Round Decimal Units Up
    int decIndex = capacityString.indexOf(".");

    try {

        // A fractional value is rounded up by dropping the fraction and adding 1, and the " MB" or
        // " GB" suffix is put back on. Example: "1.5 GB" becomes "2 GB", which gives 2 * 2048 *
        // 1024 = 4194304 blocks.
        if (decIndex != -1) {
          String newCapacityString = capacityString.substring(0,decIndex);
          int capacityInt = Integer.parseInt(newCapacityString);
          capacityInt++;
          newCapacityString = Integer.toString(capacityInt);
          int suffixMBStartIndex = capacityString.indexOf(" MB");
          int suffixGBStartIndex = capacityString.indexOf(" GB");
          int suffixEndIndex     = capacityString.length();

          if (suffixMBStartIndex != -1 ||
              suffixGBStartIndex != -1) {
            String suffixString;
            if (suffixMBStartIndex != -1) {
              suffixString = capacityString.substring(suffixMBStartIndex,suffixEndIndex);
            } else {
              suffixString = capacityString.substring(suffixGBStartIndex,suffixEndIndex);
            }
            capacityString = newCapacityString + suffixString;
          }
        }

        // " MB" is searched for first, so a value that contains both units is read as MB.
        int endIndex = capacityString.indexOf(" MB");

        if (endIndex == -1) {
          endIndex = capacityString.indexOf(" GB");
          if (endIndex == -1) {
            endIndex = capacityString.length();
            capacityBlocks = Integer.parseInt(capacityString.substring(0,endIndex)) * 2048;
          } else {
            capacityBlocks = Integer.parseInt(capacityString.substring(0,endIndex)) * 2048 * 1024;
          }
        } else {
          capacityBlocks = Integer.parseInt(capacityString.substring(0,endIndex)) * 2048;
        }
    }
    catch(Exception exception) {
      ErrorLog.put(exception,"");
    }

    return capacityBlocks;
  }

  /**
   * An index outside the array throws ArrayIndexOutOfBoundsException. The caller gets a clone, so
   * changes to it are not written back.
   */
  public synchronized DeviceDescriptor getDevice(int device) {
    return (DeviceDescriptor) deviceArray[device].clone();
  }

  public synchronized ArrayList getDeviceList() {

    ArrayList       requestedDeviceList = new ArrayList();

    for (int device = 0; device < deviceArray.length; device++) {

      if (deviceArray[device].status.equals("Unknown") == false) {

        // Add Qualified Device Descriptor to requestedDeviceList
        requestedDeviceList.add(deviceArray[device].clone());
      }
    }

    return requestedDeviceList;
  }

  /**
   * Collects the first segment of each non-Empty device at target 0 when that segment starts at
   * PLBN 0 and its status is in statuses. The done flag breaks out of both loops once the count
   * reaches pathIdCount or 4, matching the cap in getBootableSegmentCount.
   */
  public synchronized ArrayList getLegacySegmentList(String[] statuses) {

    ControllerDescriptor controller = databaseManager.getSelectedController();

    ArrayList requestedSegmentList = new ArrayList();

    //--------------------------------------------------------------------------------------------------
    // Import Bootable Segments Into A List
    //--------------------------------------------------------------------------------------------------
    ArrayList deviceList = getDeviceList();
    int lastIndex = deviceList.size();
    int bootableSegments = 0;
    boolean done = false;

    for (int deviceIndex = 0; deviceIndex < lastIndex && !done; deviceIndex++) {
      DeviceDescriptor device = (DeviceDescriptor) deviceList.get(deviceIndex);

      if (device.status.equals("Empty") == false &&
          device.targetId == 0 ) {
        SegmentDescriptor segmentDescriptor = (SegmentDescriptor) device.segmentArray.get(0);
        try {
          if (segmentDescriptor != null                         &&
              Integer.parseInt(segmentDescriptor.startingPlbn, 16) == 0) {
            for (int count = 0; count < statuses.length; count++) {
              if (statuses[count].equals(segmentDescriptor.status)) {
                requestedSegmentList.add(segmentDescriptor.clone());
                bootableSegments++;
                if (bootableSegments >= controller.pathIdCount ||
                    bootableSegments >= 4           ) {
                  done = true;
                  break;
                }
              }
            }
          }
        } catch (Exception exception) {
          ErrorLog.put(exception,"");
        }
      }
    }

    return requestedSegmentList;
  }

  public synchronized int getNumberOfLegacySpares() {
    ArrayList segmentList = getSegmentList(legacySegmentStatuses);
    return segmentList.size();
  }

  public synchronized int getNumberOfNewSpares() {
    ArrayList segmentList = getSegmentList(newSegmentStatuses);
    return segmentList.size();
  }

  /**
   * Starts from every Available segment, then removes a candidate when its device is Healthy and
   * any segment on that device belongs to the given RAID group while the group is Online or
   * Reduced. Candidates on devices that are not Healthy are kept.
   */
  public synchronized ArrayList getRebuildSegmentList(int raidGroup) {

    ArrayList segmentList = getSegmentList(segmentStatuses);

    for (int index = 0; index < segmentList.size(); index++) {
      SegmentDescriptor segmentDescriptor      = (SegmentDescriptor) segmentList.get(index);
      DeviceDescriptor  deviceDescriptor       = getDevice(Integer.parseInt(segmentDescriptor.device));

      if (deviceDescriptor.status.equals("Healthy")) {
        for (int segment = 0; segment < deviceDescriptor.segmentArray.size(); segment++) {
          SegmentDescriptor devSegmentDescriptor = (SegmentDescriptor) deviceDescriptor.segmentArray.get(segment);
          if (devSegmentDescriptor.raidGroup.equals("N/A") == false) {
            RaidGroupDescriptor raidGroupDescriptor = databaseManager.raidGroupDatabase.get(Integer.parseInt(devSegmentDescriptor.raidGroup));
            if (raidGroupDescriptor.raidGroup == raidGroup                                   &&
                (raidGroupDescriptor.status.equals("Online") || raidGroupDescriptor.status.equals("Reduced"))) {
              // The index is decremented after the removal so that the element that moves into
              // this slot is still checked. The break stops scanning this device once one match is
              // found.
              segmentList.remove(index--);
              break;
            }
          }
        }
      }
    }

    return segmentList;
  }

  // A Null Input List Means Return All
  public synchronized ArrayList getSegmentList(String[] statuses) {

    // A segment is added once for each matching entry in statuses, so a status listed twice adds
    // the same segment twice.
    ArrayList requestedSegmentList = new ArrayList();

    for (int device = 0; device < deviceArray.length; device++) {

      if (deviceArray[device].status.equals("Unknown") == false) {

        for (int index = 0; index < deviceArray[device].segmentArray.size(); index++) {

          SegmentDescriptor segmentDescriptor = (SegmentDescriptor) deviceArray[device].segmentArray.get(index);

          if (statuses != null) {
            for (int count = 0; count < statuses.length; count++) {
              if (statuses[count].equals(segmentDescriptor.status)) {

                // Add Qualified Segment Descriptor to requestedSegmentList
                requestedSegmentList.add(segmentDescriptor.clone());
              }
            }
          } else {

            // Add Segment Descriptor to requestedSegmentList
            requestedSegmentList.add(segmentDescriptor.clone());
          }
        }
      }
    }

    return requestedSegmentList;
  }

  /**
   * The base class is initialized first. The array is then sized from the controller's path and
   * target counts; for example, 2 paths by 16 targets gives 32 slots, and path 1, target 3 becomes
   * device 19.
   */
  public void initialize() {
    super.initialize();
    ControllerDescriptor controllerDescriptor = databaseManager.getSelectedController();

    deviceArray = new DeviceDescriptor[controllerDescriptor.pathIdCount * controllerDescriptor.targetIdCount];

    int device = 0;
    for (int pathId = 0; pathId < controllerDescriptor.pathIdCount; pathId++) {
      for (int targetId = 0; targetId < controllerDescriptor.targetIdCount; targetId++) {
        deviceArray[device] = new DeviceDescriptor(pathId,targetId,device++);
      }
    }

    // Start Things Off
    getFirst();
  }

  public synchronized boolean legacyBootSupportable() {
    if (getBootableSegmentCount() > 0) {
      return true;
    } else {
      return false;
    }
  }

  public synchronized boolean legacySpareExists() {
    ArrayList segmentList = getSegmentList(legacySegmentStatuses);
    return segmentList.size() > 0;
  }

  public synchronized boolean newSpareExists() {

    ArrayList segmentList = getSegmentList(newSegmentStatuses);

    return segmentList.size() > 0;
  }

   /**
    * The array allocated by initialize is reused, not reallocated, and refilled with fresh
    * placeholders. Listeners are notified only after every slot has been replaced.
    */
   public synchronized void nuke() {
    super.nuke();
    ControllerDescriptor controllerDescriptor = databaseManager.getSelectedController();

    int device = 0;
    for (int pathId = 0; pathId < controllerDescriptor.pathIdCount; pathId++) {
      for (int targetId = 0; targetId < controllerDescriptor.targetIdCount; targetId++) {
        deviceArray[device] = new DeviceDescriptor(pathId,targetId,device++);
      }
    }
    notifyListeners();
  }

  public synchronized boolean orphanedSegmentExists() {
    String[] segmentStatuses = { "Orphan" };
    ArrayList segmentList = getSegmentList(segmentStatuses);
    return segmentList.size() > 0;
  }

  /**
   * Only the first element of the reply is examined. A "None Found" fault during initialization
   * ends it. A DeviceInfo element replaces the slot named by its own device number and then either
   * chains the next fetch or notifies listeners. Any other element is ignored.
   */
  protected synchronized void processNewData(Message message) {
    try {
      XmlData xmlData = new XmlData(message.response);

      if (xmlData.getNextElement()) {

        if (xmlData.element.equals("Fault")) {

          FaultDescriptor faultDescriptor = new FaultDescriptor(xmlData.elementValue);

          // If Nothing Was Found By The Server The Initialization Is Concluded
          if ( initializing &&
               faultDescriptor.reason.equals("None Found") ) {
            initializationComplete();
          }

        } else if (xmlData.element.equals("DeviceInfo")) {
          DeviceDescriptor deviceDescriptor = new DeviceDescriptor(xmlData.elementValue);

          deviceArray[deviceDescriptor.device] = deviceDescriptor;

          if (initializing == true) {
            getNext(deviceDescriptor.device);
          } else {
            notifyListeners();
          }
        }
      }
    } catch (Exception exception) {
      ErrorLog.put(exception,"DeviceDatabase Exception\nMessage " + message.response);
    }
  }

  protected void processUpdateCountsMessage(Message message) {

    String data = message.response;

    try {

      // Clear Received Update Count Flags
      for (int device = 0; device < deviceArray.length; device++) {
        deviceArray[device].receivedUpdateCount = false;
      }

      XmlData xmlData = new XmlData(data);

      // Parse All Fields Looking For Update Counts
      while (xmlData.getNextElement()) {

        if (xmlData.element.equals("DeviceUpdateCount")) {

          String device = null;
          String updateCount = null;

          XmlData updateXmlData = new XmlData(xmlData.elementValue);
          while (updateXmlData.getNextElement()) {

            if (updateXmlData.element.equals("Device") ) {
              device = updateXmlData.elementValue;
            } else if (updateXmlData.element.equals("Count")) {
              updateCount = updateXmlData.elementValue;
            }
          }

          if ( device != null && updateCount != null ) {

            // The device number from the message indexes the array directly, and a count that
            // differs from the stored one triggers a single-device fetch.
            DeviceDescriptor deviceDescriptor = deviceArray[Integer.parseInt(device)];

            deviceDescriptor.receivedUpdateCount = true;

            if (deviceDescriptor.updateCount.equals(updateCount) == false) {
              getThis(Integer.parseInt(device));
            }
          }

        }

      }

      // Refresh Devices That Reported No Update Count
      for (int device = 0; device < deviceArray.length; device++) {
        if (    deviceArray[device].receivedUpdateCount == false
            && !deviceArray[device].status.equals("Failed")
            && !deviceArray[device].status.equals("Unused")) {
          getThis(device);
        }
      }

    } catch (Exception exception) {
      ErrorLog.put(exception,"Device Database Process Update Counts Exception\nController " + data);
    }

  }

  public synchronized boolean rebuildSegmentExists(int raidGroup) {

    ArrayList segmentList = getRebuildSegmentList(raidGroup);

    return segmentList.size() > 0;
  }

  public void  snapshot(FileOutputStream outputStream) {

    // Do Nothing
  }

}
