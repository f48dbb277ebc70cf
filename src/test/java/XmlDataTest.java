/*
 * Checks XmlData's rules for reading, nesting and failing, then the reply parsers and the block
 * formatter built on them, each on a short hand-made reply.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/**
 * The element rules that every reply parser of the program rests on.
 */
public class XmlDataTest
{
    @Test
    public void readsPrefixedElementsInOrderAndDropsThePrefix()
    {
        // Text before the first tag and the newline between elements are skipped, and the local
        // name comes without its prefix.
        XmlData xml = new XmlData("junk <si:Device>3</si:Device>\n<x:Status>Healthy</x:Status>");
        assertTrue(xml.getNextElement());
        assertEquals("Device", xml.element);
        assertEquals("3", xml.elementValue);
        assertTrue(xml.getNextElement());
        assertEquals("Status", xml.element);
        assertEquals("Healthy", xml.elementValue);
        assertFalse(xml.getNextElement());
    }

    @Test
    public void stopsAtAnElementItCannotRead()
    {
        // no prefix, an attribute, a self-closing tag: each ends the parse and keeps the stream
        for (String text : new String[] {"<Device>3</Device>", "<si:Device a=\"1\">3</si:Device>",
                                         "<si:Device/>"})
        {
            // The readable Status element that follows is never reached, and elementStream is left
            // as it was.
            XmlData xml = new XmlData(text + "<si:Status>Healthy</si:Status>");
            assertFalse(text, xml.getNextElement());
            assertEquals(text + "<si:Status>Healthy</si:Status>", xml.elementStream);
        }
    }

    @Test
    public void keepsNestedElementsAsTheValueAndNestReadsThem()
    {
        XmlData xml = new XmlData("<si:SegmentInfo><si:Status>Member</si:Status>"
                                  + "<si:RaidGroup>2</si:RaidGroup></si:SegmentInfo>");
        assertTrue(xml.getNextElement());
        // A parent's value is its raw inner text, tags and all, until nest is called.
        assertEquals("<si:Status>Member</si:Status><si:RaidGroup>2</si:RaidGroup>", xml.elementValue);
        xml.nest();
        // After nest the reads walk the children: the first gives Status and the second gives
        // RaidGroup.
        assertTrue(xml.getNextElement());
        assertTrue(xml.getNextElement());
        assertEquals("RaidGroup", xml.element);
        assertEquals("2", xml.elementValue);
    }

    @Test
    public void aFaultSubcodeIsReadBareOrFromItsNestedValue()
    {
        String nested = "<si:Code><si:Value>System</si:Value><si:Subcode><si:Value>Database Error"
                        + "</si:Value></si:Subcode></si:Code><si:Reason><si:Text>GUI Database Out Of Sync"
                        + "</si:Text></si:Reason>";
        assertEquals("Database Error", new FaultDescriptor(nested).subcode);
        // Here the subcode text stands directly inside Subcode, with no Value element around it.
        assertEquals("Database Error", new FaultDescriptor(nested.replace("<si:Value>Database Error</si:Value>",
                                                                          "Database Error")).subcode);
    }

    @Test
    public void aRaidGroupReplyWithoutACapacityStillGivesItsGroup()
    {
        RaidGroupDescriptor group = new RaidGroupDescriptor("<si:RaidGroup>2</si:RaidGroup>"
                                                            + "<si:Status>Healthy</si:Status>");
        assertEquals(2, group.raidGroup);
        // Capacity falls back to "Unknown" when the reply has none.
        assertEquals("Unknown", group.capacity);
    }

    @Test
    public void blocksAreShownInTheLargestWholeUnitWithTwoDecimalsCut()
    {
        // A block counts 512 bytes and units step by 1024: 4194304 × 512 = 2147483648 bytes = 2.0
        // GB, 3145728 blocks give 1.5 GB, and 1048576 blocks give 512.0 MB.
        assertEquals("2.0 GB", Utility.blocksToBytes(4194304));
        assertEquals("1.5 GB", Utility.blocksToBytes(3145728));
        assertEquals("512.0 MB", Utility.blocksToBytes(1048576));
        assertEquals("1.0 TB", Utility.blocksToBytes(2147483648L));
        // Below a kilobyte the byte count is shown with no decimal.
        assertEquals("512 B", Utility.blocksToBytes(1));
    }
}
