import java.util.LinkedList;

/**
 * FIFO queue. Consumers can block until a producer posts a message.
 */
public class MessageQueue extends LinkedList
{
	DoorBell doorBell = new DoorBell();

	public synchronized void empty()
	{
		clear();
	}
	public Object getMessage(boolean wait)
	{
		// The size is checked again after each wake, because a ring may be taken by another
		// waiter. The check, the wait and the removal hold the door bell, so a ring can't fall
		// between them and no other reader takes the message in between.
		synchronized(doorBell)
		{
			while(size() == 0)
			{
				if(!wait) return(null);
				// An interrupt is ignored, and the loop simply waits again.
				doorBell.waitForRing();
			}

			return(syncRemoveFirst());
		}
	}
	public void putMessage(Object message)
	{
		syncAddLast(message);
		// The ring comes after the add, so a woken reader finds the message.
		doorBell.ring();
	}
	private synchronized void syncAddLast(Object message)
	{
		addLast(message);
	}
	private synchronized Object syncRemoveFirst()
	{
		return(removeFirst());
	}

	private class DoorBell
	{
		public synchronized void ring()
		{
			notify();
		}
		public synchronized void waitForRing()
		{
			try
			{
				wait();
			}
			catch(InterruptedException e)
			{
			}
		}
	}
}
