/**
 * Implemented by the pages and tables that SortBox sorts; SortBox hands its choice back here.
 */
public interface SortInterface
{
    /**
     * Receives the sort descriptors chosen in SortBox.
     */
    void setSortDescriptors(SortDescriptor[] sortDescriptors);
}
