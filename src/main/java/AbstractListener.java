// Update listener that coalesces repeated change notifications: a call to run()
// that arrives while processChange is in progress does not nest, but causes one
// more pass of processChange once the current one completes.

public abstract class AbstractListener implements Runnable
{
	boolean processingChange = false;
	boolean repeatWhenCompleted = false;

	synchronized public void run()
	{
		// A call made during processChange only sets a flag, so bursts of changes collapse into
		// one extra pass.
		if (processingChange) repeatWhenCompleted = true;
		else
		{
			processingChange = true;
			// Loops until a pass completes with no new request pending. A pass that throws
			// still clears the flag, so later changes are processed.
			try
			{
				for (;;)
				{
					processChange();
					if (repeatWhenCompleted) {repeatWhenCompleted = false;}
					else break;
				}
			}
			finally
			{
				processingChange = false;
			}
		}
	}
	
	abstract protected void processChange();
}
