import java.io.File;

/**
 * Constants shared by the classes that implement this interface. Capacities are counts of
 * 512-byte blocks: one MB is 2048 blocks and one GB is 2097152 blocks. Each string array has the
 * same length as its block array, and index i of one matches index i of the other.
 */
public interface GlobalConstants
{
    // Default folder of the event log and purge files.
    String userDirectory = System.getProperty("user.dir");
    /**
     * The platform's path separator, such as '/' or '\\'.
     */
    char separatorChar = File.separatorChar;

    // Pop-up levels in slider order; EventDatabase.getEventLevelValue relies on these spellings.
    String[] popUpLevelStrings = {"Disabled", "Error", "Warning", "Informational"};

    // RAID group member capacities offered by the create dialogs and ConcatCapacityBox.
    String[] capacityStrings = {"512 MB", "1 GB", "2 GB", "5 GB", "10 GB", "20 GB", "40 GB",
                                "80 GB", "120 GB", "160 GB", "250 GB", "500 GB"};
    /**
     * All entries must fit in an int: 500 GB is 1048576000 blocks, while 1024 GB would be
     * 2147483648 and overflow.
     */
    int[] capacities = {512 * 2048, 1 * 2097152, 2 * 2097152, 5 * 2097152, 10 * 2097152,
                        20 * 2097152, 40 * 2097152, 80 * 2097152, 120 * 2097152, 160 * 2097152,
                        250 * 2097152, 500 * 2097152};

    // Global spare capacities offered by CreateSpareBox.
    String[] spareCapacityStrings = {"10 GB", "20 GB", "40 GB", "80 GB", "120 GB", "160 GB",
                                     "250 GB"};
    /**
     * Same pairing rule: spareCapacities[i] is the block count of spareCapacityStrings[i].
     */
    int[] spareCapacities = {10 * 2097152, 20 * 2097152, 40 * 2097152, 80 * 2097152,
                             120 * 2097152, 160 * 2097152, 250 * 2097152};
}
