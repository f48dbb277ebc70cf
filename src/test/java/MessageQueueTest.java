/*
 * Passes 300000 numbers one at a time between the test thread and an echo thread through two
 * queues, so puts keep meeting a reader that is just about to wait. A lost wake-up leaves both
 * threads waiting, and the timeout then fails the test.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/**
 * The comm threads hand every message on through MessageQueue; a lost wake-up stops them.
 */
public class MessageQueueTest
{
    @Test(timeout = 60000)
    public void aReaderNeverMissesAMessagePutWhileItGoesToWait() throws Exception
    {
        final MessageQueue requests = new MessageQueue(), replies = new MessageQueue();
        final int rounds = 300000;
        Thread echo = new Thread()
        {
            public void run()
            {
                for (int i = 0; i < rounds; i++)
                    replies.putMessage(requests.getMessage(true));
            }
        };
        echo.start();
        for (int i = 0; i < rounds; i++)
        {
            requests.putMessage(Integer.valueOf(i));
            assertEquals(Integer.valueOf(i), replies.getMessage(true));
        }
        // Every message has been taken, so with false the call must return null on the empty
        // queue.
        assertNull(requests.getMessage(false));
    }
}
