/**
 *  This class defines a group of related values that comprise the communications link event.
 * @see CommManager
 * @see CommLinkChangeListener
 */
class CommLinkChangeEvent
{
    /** 
     * Create a copy of this event.
     * @return CommLinkChangeEvent
     */
    public Object clone()
    {
        CommLinkChangeEvent n;

        n = new CommLinkChangeEvent();
        // A field by field copy; the address string is shared, not duplicated.
        n.local = local;
        n.ipAddress = ipAddress;
        n.controller = controller;
        return(n);
    }

    /**
     * Copy the values of this event into another event.
     * @param n CommLinkChangeEvent  
     */
    public void copyTo(CommLinkChangeEvent n)
    {
        n.local = local;
        n.ipAddress = ipAddress;
        n.controller = controller;
    }
    
    /**
     * String representing an ip address
     */
    public String ipAddress;

    /**
     * Compare the values of this event with another event.
     * @param n CommLinkChangeEvent  
     */
    public boolean same(CommLinkChangeEvent n)
    {
        // A null ipAddress on the other event throws; all three fields must match.
        if (!n.ipAddress.equals(ipAddress)) return(false);
        if (n.controller != controller) return(false);
        if (n.local != local) return(false);
        return(true);
    }
    
    
    /**
     * Contains the controller that generated the comm link event
     */
    public int controller;


    /**
     * True if the ip address is local
     */
    public boolean local;
}
