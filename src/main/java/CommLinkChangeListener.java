import java.util.EventListener;

/**
 * This is the class used to declare that an object wants to be notified
 * when a communications link changes state (up or down).
 * The default link methods do nothing.
 * 
 *  @see CommLinkChangeEvent
 *  @see CommManager
 *  @see DatabaseManager
 */
class CommLinkChangeListener implements EventListener 
{
	/**
	 * Event indicating that the communications link was lost.
	 * @param link - comm link event describing the state change.
	 */
    public void linkDown (CommLinkChangeEvent link){} ;
    
    /**
     * Event indicating that a communications link has been established.
     * @param link - comm link event describing the new link.
     */
    public void linkUp (CommLinkChangeEvent link){} ;

    /**
     * False means the listener methods are called on the notifying thread rather than the Swing
     * event thread; override to change this.
     */
    public boolean executeByEventDispatchThread() { return(false); }
}
