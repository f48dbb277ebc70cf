import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the RAID controller that the native JavaToIdeComm library reached through its
 * driver. It listens on loopback for the bridge library of stubs/native, keeps an in-memory model
 * of one or more controllers (drives and their segments, RAID groups of both metadata formats,
 * spares, tasks, events and update counts), loaded at start from a plain text file, and answers
 * every request the program sends from that model. Execute requests change the model; what the
 * model can't carry out gets a Fault with its reason.
 *
 * Usage: java ControllerStandIn [port] [model file]   (defaults 4242, stubs/java/controller.txt)
 * A line on standard input "fail <device> [controller]" fails that drive.
 */
public class ControllerStandIn
{
    static final String[] CONFIGURATIONS = {"Contiguous", "Concatenated", "Striped", "Mirrored",
                                            "Mirrored Striped", "Parity RAID"};
    static final String[] RESOURCES = {"DSRB", "QSRB", "TDB", "DSD", "DBD"};

    final List<Controller> controllers = new ArrayList<Controller>();
    private ServerSocket serverSocket;
    private final List<Socket> connections = new ArrayList<Socket>();
    private long startTime = System.currentTimeMillis();

    /** An extent of a drive that something holds: a group member, a spare or an orphan. */
    static class Allocation
    {
        long plbn, blocks;
        String status;          // Member, Global Spare, Dedicated Spare, Legacy Spare, Orphan
        int raidGroup = -1;
    }

    static class Device
    {
        int slot, pathId, targetId, updateCount = 1;
        long blocks;
        String status = "Healthy", model, firmware, serial;
        final List<Allocation> allocations = new ArrayList<Allocation>();
    }

    static class Member
    {
        int device, updateCount;
        long plbn, blocks;
        String status = "Online";
    }

    static class Group
    {
        int number, updateCount = 1, logicalPathId = -1, logicalTargetId = -1;
        String status = "Unused", label = "", configuration = "Unknown", format = "New";
        String writeCheckPointing = "Yes", returnDirtyData = "Yes", rebuildPriority = "1";
        long chunkSize = 128;
        final List<Member> members = new ArrayList<Member>();
    }

    static class Task
    {
        long id, done, total, rate;
        int updateCount = 1, raidGroup = -1;
        String operation, params, status, priority, startTime, endTime = "N/A";
    }

    static class Controller
    {
        final Map<String, String> info = new LinkedHashMap<String, String>();
        final Map<String, String> resources = new LinkedHashMap<String, String>();
        Device[] devices;
        Group[] groups;
        final List<Task> tasks = new ArrayList<Task>();
        final List<String[]> events = new ArrayList<String[]>();
        long controllerCount = 1, deviceCount = 1, groupCount = 1, taskCount = 1, nextTask = 1;

        int intInfo(String key)
        {
            return Integer.parseInt(info.get(key));
        }
    }

    /** What one connection has taken of each controller's events. */
    static class Client
    {
        final Map<Integer, Integer> delivered = new HashMap<Integer, Integer>();
        final Map<Integer, Long> lastEventCount = new HashMap<Integer, Long>();
    }

    static class Refused extends Exception
    {
        Refused(String reason)
        {
            super(reason);
        }
    }

    public static void main(String[] args) throws Exception
    {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 4242;
        String file = args.length > 1 ? args[1] : "stubs/java/controller.txt";
        ControllerStandIn standIn = start(port, file);
        System.out.println("Controller stand-in listening on 127.0.0.1:" + standIn.getPort()
                           + " with " + standIn.controllers.size() + " controller(s) from " + file);
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = input.readLine()) != null)
        {
            if (line.trim().length() > 0)
                System.out.println(standIn.command(line));
        }
        // Without a terminal the stand-in keeps serving until it is stopped.
        Thread.currentThread().join();
    }

    /** Loads the model and starts serving on 127.0.0.1:port (0 picks a free port). */
    public static ControllerStandIn start(int port, String file) throws IOException
    {
        final ControllerStandIn standIn = new ControllerStandIn();
        standIn.load(file);
        standIn.serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread("stand-in acceptor")
        {
            public void run()
            {
                standIn.accept();
            }
        };
        acceptor.setDaemon(true);
        acceptor.start();
        Thread progress = new Thread("stand-in tasks")
        {
            public void run()
            {
                while (!standIn.serverSocket.isClosed())
                {
                    try
                    {
                        Thread.sleep(1000);
                    }
                    catch (InterruptedException e)
                    {
                        return;
                    }
                    standIn.advanceTasks();
                }
            }
        };
        progress.setDaemon(true);
        progress.start();
        return standIn;
    }

    public int getPort()
    {
        return serverSocket.getLocalPort();
    }

    /** Stops listening and drops the programs connected, as a controller that goes away. */
    public void stop() throws IOException
    {
        serverSocket.close();
        synchronized (connections)
        {
            for (Socket socket : connections)
                socket.close();
        }
    }

    // ---------------------------------------------------------------- model file

    void load(String file) throws IOException
    {
        BufferedReader reader = new BufferedReader(new FileReader(file));
        String line;
        Controller controller = null;
        while ((line = reader.readLine()) != null)
        {
            line = line.trim();
            if (line.length() == 0 || line.startsWith("#"))
                continue;
            String[] parts = line.split(";");
            Map<String, String> values = new LinkedHashMap<String, String>();
            for (int i = 1; i < parts.length; i++)
            {
                int equals = parts[i].indexOf('=');
                values.put(parts[i].substring(0, equals).trim(), parts[i].substring(equals + 1).trim());
            }
            String kind = parts[0].trim();
            if (kind.equals("controller"))
            {
                controller = new Controller();
                controller.info.putAll(values);
                controllers.add(controller);
                int paths = controller.intInfo("PathIdCount"), targets = controller.intInfo("TargetIdCount");
                controller.devices = new Device[paths * targets];
                for (int slot = 0; slot < controller.devices.length; slot++)
                {
                    controller.devices[slot] = new Device();
                    controller.devices[slot].slot = slot;
                    controller.devices[slot].pathId = slot / targets;
                    controller.devices[slot].targetId = slot % targets;
                    controller.devices[slot].status = "Empty";
                }
                controller.groups = new Group[controller.intInfo("MaxRaidGroups")];
                for (int number = 0; number < controller.groups.length; number++)
                {
                    controller.groups[number] = new Group();
                    controller.groups[number].number = number;
                }
            }
            else if (kind.equals("resources"))
                controller.resources.putAll(values);
            else if (kind.equals("device"))
            {
                Device device = controller.devices[Integer.parseInt(values.get("PathId"))
                        * controller.intInfo("TargetIdCount") + Integer.parseInt(values.get("TargetId"))];
                device.status = "Healthy";
                device.blocks = Long.parseLong(values.get("Capacity"));
                device.model = values.get("ModelNumber");
                device.firmware = values.get("FirmwareRevision");
                device.serial = values.get("SerialNumber");
            }
            else if (kind.equals("group"))
            {
                Group group = controller.groups[Integer.parseInt(values.get("RaidGroup"))];
                group.status = "Online";
                group.format = values.get("MetadataFormat");
                group.configuration = values.get("Configuration");
                group.label = values.containsKey("Label") ? values.get("Label") : "";
                for (String spec : values.get("Members").split(" +"))
                {
                    String[] fields = spec.split(":");
                    Member member = new Member();
                    member.device = Integer.parseInt(fields[0]);
                    member.plbn = Long.parseLong(fields[1], 16);
                    member.blocks = Long.parseLong(fields[2]);
                    group.members.add(member);
                    allocate(controller.devices[member.device], member.plbn, member.blocks, "Member", group.number);
                }
                group.logicalTargetId = nextLogicalTarget(controller);
                group.logicalPathId = 0;
            }
            else if (kind.equals("spare") || kind.equals("orphan"))
            {
                String status = kind.equals("orphan") ? "Orphan" : values.get("Type") + " Spare";
                Allocation allocation = allocate(controller.devices[Integer.parseInt(values.get("Device"))],
                        Long.parseLong(values.get("StartingPlbn"), 16), Long.parseLong(values.get("Capacity")),
                        status, -1);
                if (values.containsKey("RaidGroup"))
                    allocation.raidGroup = Integer.parseInt(values.get("RaidGroup"));
            }
            else if (kind.equals("task"))
            {
                Task task = new Task();
                task.id = controller.nextTask++;
                task.operation = values.get("Operation");
                task.params = values.get("Params");
                task.status = values.get("Status");
                task.priority = values.get("Priority");
                task.startTime = now();
                task.total = Long.parseLong(values.containsKey("TotalUnits") ? values.get("TotalUnits") : "0");
                task.rate = Long.parseLong(values.containsKey("Rate") ? values.get("Rate") : "0");
                if (isDone(task))
                {
                    task.done = task.total;
                    task.endTime = now();
                }
                controller.tasks.add(task);
            }
            else if (kind.equals("event"))
                controller.events.add(new String[] {date(), time(), values.get("EventType"),
                                                    values.get("EventLevel"), values.get("EventMessage")});
        }
        reader.close();
    }

    // ---------------------------------------------------------------- serving

    private void accept()
    {
        while (!serverSocket.isClosed())
        {
            try
            {
                final Socket socket = serverSocket.accept();
                synchronized (connections)
                {
                    connections.add(socket);
                }
                Thread thread = new Thread("stand-in connection")
                {
                    public void run()
                    {
                        serve(socket);
                    }
                };
                thread.setDaemon(true);
                thread.start();
            }
            catch (IOException e)
            {
                // closed
            }
        }
    }

    /** Reads "COMMAND controller argument1 argument2 length" lines, each followed by its payload. */
    private void serve(Socket socket)
    {
        Client client = new Client();
        try
        {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            StringBuilder line = new StringBuilder();
            int c;
            while ((c = in.read()) != -1)
            {
                if (c != '\n')
                {
                    line.append((char) c);
                    continue;
                }
                String[] header = line.toString().trim().split(" ");
                line.setLength(0);
                byte[] payload = new byte[Integer.parseInt(header[4])];
                in.readFully(payload);
                String reply = handle(client, header[0], Integer.parseInt(header[1]),
                        Integer.parseInt(header[2]), Integer.parseInt(header[3]),
                        new String(payload, StandardCharsets.UTF_8));
                byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
                out.write((bytes.length + "\n").getBytes(StandardCharsets.UTF_8));
                out.write(bytes);
                out.flush();
            }
        }
        catch (IOException e)
        {
            // the program closed its connection
        }
        finally
        {
            try
            {
                socket.close();
            }
            catch (IOException e)
            {
            }
        }
    }

    synchronized String handle(Client client, String command, int controller, int argument1, int argument2,
                               String payload)
    {
        if (command.equals("COUNT"))
            return Integer.toString(controllers.size());
        if (command.equals("SCAN"))
            return Boolean.toString(scanDrives());
        if (command.equals("REMOVE"))
        {
            removeDrive(controller, argument1, argument2);
            return "";
        }
        String action = field(payload, "Action");
        String body = field(payload, "Body");
        String reply;
        try
        {
            if (controller < 0 || controller >= controllers.size())
                throw new Refused("No Such Controller");
            reply = answer(client, controller, controllers.get(controller), action, body);
        }
        catch (Refused refused)
        {
            reply = fault("Sender", "Request", refused.getMessage());
        }
        return "<?xml version='1.0' ?><env:Envelope xmlns:env=\"http://www.w3.org/2003/05/soap-envelope\" "
               + "xmlns:si=\"urn:controller-stand-in\"><env:Header><si:Reference>" + field(payload, "Reference")
               + "</si:Reference><si:Direction>Response</si:Direction><si:Action>" + action
               + "</si:Action></env:Header><env:Body>" + reply + "</env:Body></env:Envelope>";
    }

    private String answer(Client client, int index, Controller c, String action, String body) throws Refused
    {
        String type = field(body, "Type");
        String qualifier = field(body, "Qualifier");
        if (type.equals("MasterUpdateCounts"))
            return "<si:MasterUpdateCounts>" + element("Controller", c.controllerCount)
                   + element("Device", c.deviceCount) + element("RaidGroup", c.groupCount)
                   + element("Task", c.taskCount) + element("Event", eventCount(client, index, c))
                   + "</si:MasterUpdateCounts>";
        if (type.equals("ControllerInfo"))
        {
            StringBuilder reply = new StringBuilder("<si:ControllerInfo>");
            for (Map.Entry<String, String> entry : c.info.entrySet())
                reply.append(element(entry.getKey(), entry.getValue()));
            return reply.append(element("UpdateCount", c.controllerCount)).append("</si:ControllerInfo>").toString();
        }
        if (type.equals("ControllerUpdateCounts"))
            return "<si:ControllerUpdateCount>" + element("Controller", index) + element("Count", c.controllerCount)
                   + "</si:ControllerUpdateCount>";
        if (type.equals("DeviceInfo"))
        {
            int slot = page(qualifier, field(body, "Device"), c.devices.length, c, "Device");
            return slot < 0 ? noneFound() : deviceInfo(c.devices[slot]);
        }
        if (type.equals("DeviceUpdateCounts"))
        {
            StringBuilder reply = new StringBuilder();
            for (Device device : c.devices)
                reply.append("<si:DeviceUpdateCount>").append(element("Device", device.slot))
                     .append(element("Count", device.updateCount)).append("</si:DeviceUpdateCount>");
            return reply.toString();
        }
        if (type.equals("RaidGroupInfo"))
        {
            int number = page(qualifier, field(body, "RaidGroup"), c.groups.length, c, "RaidGroup");
            return number < 0 ? noneFound() : groupInfo(c, c.groups[number]);
        }
        if (type.equals("RaidGroupUpdateCounts"))
        {
            StringBuilder reply = new StringBuilder();
            for (Group group : c.groups)
                if (!group.status.equals("Unused"))
                    reply.append("<si:RaidGroupUpdateCount>").append(element("RaidGroup", group.number))
                         .append(element("Count", group.updateCount)).append("</si:RaidGroupUpdateCount>");
            return reply.toString();
        }
        if (type.equals("TaskInfo"))
            return taskInfo(c, qualifier, field(body, "Task"));
        if (type.equals("TaskUpdateCounts"))
        {
            StringBuilder reply = new StringBuilder();
            for (Task task : c.tasks)
                if (!task.status.equals("Unused"))
                    reply.append("<si:TaskUpdateCount>").append(element("Task", task.id))
                         .append(element("Count", task.updateCount)).append("</si:TaskUpdateCount>");
            return reply.toString();
        }
        if (type.equals("EventInfo"))
        {
            int delivered = client.delivered.containsKey(index) ? client.delivered.get(index) : 0;
            if (delivered >= c.events.size())
                return noneFound();
            client.delivered.put(index, delivered + 1);
            String[] event = c.events.get(delivered);
            return "<si:EventInfo>" + element("Event", delivered) + element("EventDate", event[0])
                   + element("EventTime", event[1]) + element("EventType", event[2])
                   + element("EventLevel", event[3]) + element("EventMessage", event[4]) + "</si:EventInfo>";
        }
        if (type.equals("EventUpdateCounts"))
            return "<si:EventUpdateCount>" + element("Count", c.events.size()) + "</si:EventUpdateCount>";
        if (type.equals("Resources"))
            return "<si:Resources>" + resources(c, "Current") + resources(c, "Maximum") + "</si:Resources>";
        if (type.equals("RaidDriverVersion"))
            return "<si:RaidDriverVersion>" + element("Version", "1.0 (controller stand-in)")
                   + element("Controllers", controllers.size()) + "</si:RaidDriverVersion>";
        if (!action.equals("Execute"))
            throw new Refused("Unsupported Request " + type);
        execute(c, type, body);
        return "<si:Result>Completed</si:Result>";
    }

    /**
     * The Event count is the number of events this connection has not yet taken, which is how many
     * New requests the program will send. The program fetches only when the count differs from the
     * one it saw last, so a count equal to that one is reported as 0 once.
     */
    private long eventCount(Client client, int index, Controller c)
    {
        long pending = c.events.size() - (client.delivered.containsKey(index) ? client.delivered.get(index) : 0);
        Long last = client.lastEventCount.get(index);
        if (pending > 0 && last != null && last.longValue() == pending)
            pending = 0;
        client.lastEventCount.put(index, pending);
        return pending;
    }

    /** First, Next and This over the slots that hold something; -1 ends the list. */
    private int page(String qualifier, String id, int size, Controller c, String kind)
    {
        if (qualifier.equals("This"))
        {
            int slot = Integer.parseInt(id);
            return slot < size ? slot : -1;
        }
        int from = qualifier.equals("Next") ? Integer.parseInt(id) + 1 : 0;
        for (int slot = from; slot < size; slot++)
        {
            if (kind.equals("Device") ? !c.devices[slot].status.equals("Empty")
                                      : !c.groups[slot].status.equals("Unused"))
                return slot;
        }
        return -1;
    }

    private String deviceInfo(Device device)
    {
        StringBuilder reply = new StringBuilder("<si:DeviceInfo>");
        reply.append(element("Device", device.slot)).append(element("PathId", device.pathId))
             .append(element("TargetId", device.targetId)).append(element("Status", device.status))
             .append(element("UpdateCount", device.updateCount));
        if (device.status.equals("Empty"))
            return reply.append("</si:DeviceInfo>").toString();
        reply.append(element("Capacity", String.format(Locale.US, "%.1f GB", device.blocks / 2097152.0)))
             .append(element("ModelNumber", device.model)).append(element("FirmwareRevision", device.firmware))
             .append(element("SerialNumber", device.serial));
        // A failed drive keeps its extents, but its free space can't be used, so it is reported Failed.
        for (Allocation segment : segments(device))
        {
            boolean unusable = segment.status.equals("Available") && device.status.equals("Failed");
            reply.append("<si:SegmentInfo>").append(element("Status", unusable ? "Failed" : segment.status))
                 .append(element("StartingPlbn", Long.toHexString(segment.plbn)))
                 .append(element("Capacity", segment.blocks));
            if (segment.raidGroup >= 0)
                reply.append(element("RaidGroup", segment.raidGroup));
            reply.append("</si:SegmentInfo>");
        }
        return reply.append("</si:DeviceInfo>").toString();
    }

    private String groupInfo(Controller c, Group group)
    {
        StringBuilder reply = new StringBuilder("<si:RaidGroupInfo>");
        reply.append(element("RaidGroup", group.number)).append(element("Status", group.status))
             .append(element("UpdateCount", group.updateCount)).append(element("Capacity", capacity(group)));
        if (group.status.equals("Unused"))
            return reply.append("</si:RaidGroupInfo>").toString();
        reply.append(element("Label", group.label)).append(element("Configuration", group.configuration))
             .append(element("MemberCount", group.members.size())).append(element("ChunkSize", group.chunkSize))
             .append(element("MetadataFormat", group.format)).append(element("RebuildPriority", group.rebuildPriority))
             .append(element("LogicalPathId", group.logicalPathId))
             .append(element("LogicalTargetId", group.logicalTargetId)).append("<si:RaidAttributes>");
        for (int index = 0; index < group.members.size(); index++)
        {
            Member member = group.members.get(index);
            Device device = c.devices[member.device];
            reply.append("<si:RaidMemberInfo>").append(element("Member", index))
                 .append(element("Status", member.status)).append(element("PathId", device.pathId))
                 .append(element("TargetId", device.targetId))
                 .append(element("StartingPlbn", Long.toHexString(member.plbn)))
                 .append(element("Capacity", member.blocks)).append("</si:RaidMemberInfo>");
        }
        return reply.append("</si:RaidAttributes></si:RaidGroupInfo>").toString();
    }

    private String taskInfo(Controller c, String qualifier, String id)
    {
        Task found = null;
        long wanted = qualifier.equals("First") ? -1 : Long.parseLong(id.trim());
        for (Task task : c.tasks)
        {
            if (qualifier.equals("This") ? task.id == wanted : task.id > wanted && !task.status.equals("Unused"))
            {
                found = task;
                break;
            }
        }
        if (found == null && !qualifier.equals("This"))
            return noneFound();
        if (found == null)
        {
            // A task that is gone is reported as Unused, which takes it off the program's list.
            found = new Task();
            found.id = wanted;
            found.operation = found.params = found.startTime = "N/A";
            found.status = "Unused";
            found.priority = "N/A";
        }
        return "<si:TaskInfo>" + element("Task", found.id) + element("Operation", found.operation)
               + element("Params", found.params) + element("Status", found.status)
               + element("Priority", found.priority) + element("StartTime", found.startTime)
               + element("EndTime", found.endTime) + element("CompletedUnits", found.done)
               + element("TotalUnits", found.total)
               + element("TickCount", (System.currentTimeMillis() - startTime) / 100)
               + element("UpdateCount", found.updateCount) + "</si:TaskInfo>";
    }

    private String resources(Controller c, String valueSet)
    {
        int devices = 0, groups = 0, tasks = 0, active = 0;
        for (Device device : c.devices)
            if (!device.status.equals("Empty"))
                devices++;
        for (Group group : c.groups)
            if (!group.status.equals("Unused"))
                groups++;
        for (Task task : c.tasks)
        {
            if (!isDone(task) && !task.status.equals("Unused"))
                tasks++;
            if (task.status.equals("Active"))
                active++;
        }
        long[] current = {active, 0, tasks, devices, groups};
        StringBuilder reply = new StringBuilder(element("ValueSet", valueSet));
        for (int row = 0; row < RESOURCES.length; row++)
            reply.append(element(RESOURCES[row], valueSet.equals("Current") ? Long.toString(current[row])
                                                                            : c.resources.get(RESOURCES[row])));
        return reply.toString();
    }

    // ---------------------------------------------------------------- Execute requests

    private void execute(Controller c, String type, String body) throws Refused
    {
        if (type.equals("CreateRaidGroup"))
            createRaidGroup(c, body);
        else if (type.equals("DeleteRaidGroup"))
        {
            Group group = usedGroup(c, field(body, "RaidGroup"));
            releaseGroup(c, group);
            event(c, "RAID", "Informational", "RAID Group " + group.number + " deleted");
        }
        else if (type.equals("DeleteRaidGroupMember"))
        {
            Group group = usedGroup(c, field(body, "RaidGroup"));
            Member member = member(group, field(body, "Member"));
            if (!group.status.equals("Online") || !redundant(group))
                throw new Refused("RAID Group " + group.number + " is not an Online redundant group");
            member.status = "Failed";
            free(c.devices[member.device], member.plbn);
            changed(c, c.devices[member.device]);
            group.status = "Reduced";
            changed(c, group);
            event(c, "RAID", "Warning", "Member " + field(body, "Member") + " deleted from RAID Group "
                  + group.number + ", the group is Reduced");
        }
        else if (type.equals("RebuildRaidGroup"))
            rebuild(c, body);
        else if (type.equals("ConvertLegacyRaidGroup"))
        {
            Group group = usedGroup(c, field(body, "RaidGroup"));
            if (!group.format.equals("Old"))
                throw new Refused("RAID Group " + group.number + " is not a legacy group");
            group.format = "New";
            group.label = field(body, "Label");
            group.writeCheckPointing = field(body, "WriteCheckPointing");
            group.returnDirtyData = field(body, "ReturnDirtyData");
            changed(c, group);
            event(c, "RAID", "Informational", "Legacy RAID Group " + group.number + " converted");
        }
        else if (type.equals("CreateSpare"))
            createSpare(c, body);
        else if (type.equals("DeleteSpare") || type.equals("ConvertLegacySpare") || type.equals("DeleteOrphan"))
        {
            Device device = device(c, field(body, "Device"));
            Allocation allocation = allocationAt(device, Long.parseLong(field(body, "StartingPlbn"), 16));
            boolean orphan = type.equals("DeleteOrphan");
            if (allocation == null || orphan != allocation.status.equals("Orphan")
                || (!orphan && !allocation.status.endsWith("Spare"))
                || (type.equals("ConvertLegacySpare") && !allocation.status.equals("Legacy Spare")))
                throw new Refused(orphan ? "No Orphan At That Segment"
                                         : type.equals("DeleteSpare") ? "No Spare At That Segment"
                                                                      : "No Legacy Spare At That Segment");
            if (type.equals("ConvertLegacySpare"))
                allocation.status = "Global Spare";
            else
                device.allocations.remove(allocation);
            changed(c, device);
            event(c, "Device", "Informational", (orphan ? "Orphan segment deleted on device "
                                                 : type.equals("DeleteSpare") ? "Spare deleted on device "
                                                                              : "Legacy spare converted on device ")
                  + device.slot);
        }
        else if (type.equals("PrioritizeTask") || type.endsWith("Task"))
            taskOperation(c, type, body);
        else if (type.equals("NukeAllMetadata"))
        {
            for (Group group : c.groups)
                if (!group.status.equals("Unused"))
                    releaseGroup(c, group);
            for (Device device : c.devices)
            {
                device.allocations.clear();
                changed(c, device);
            }
            event(c, "Controller", "Warning", "All metadata cleared");
        }
        else
            throw new Refused("Unsupported Request " + type);
    }

    private void createRaidGroup(Controller c, String body) throws Refused
    {
        boolean legacy = field(field(body, "RaidGroupParams"), "Type").equals("Legacy");
        int number = Integer.parseInt(field(body, "RaidGroup"));
        if (number < 0 || number >= c.groups.length)
            throw new Refused("No Such RAID Group " + number);
        Group group = c.groups[number];
        if (group.status.equals("Online") || group.status.equals("Reduced"))
            throw new Refused("RAID Group " + number + " Is In Use");
        String configuration = field(body, "Configuration");
        List<String> memberSpecs = all(body, "RaidMemberInfo");
        int count = memberSpecs.size();
        if (!java.util.Arrays.asList(CONFIGURATIONS).contains(configuration))
            throw new Refused("Unknown Configuration " + configuration);
        if ((configuration.equals("Contiguous") && count != 1)
            || ((configuration.equals("Striped") || configuration.equals("Concatenated")
                 || configuration.equals("Mirrored")) && count < 2)
            || (configuration.equals("Mirrored Striped") && (count < 4 || count % 2 != 0))
            || (configuration.equals("Parity RAID") && count < 3))
            throw new Refused("Wrong Number Of Members For " + configuration);
        if (count > c.intInfo("MaxMemberCount"))
            throw new Refused("Too Many Members");
        if (count > 1 && multiMemberGroups(c) >= c.intInfo("MaxMultiMemRaidGrps"))
            throw new Refused("Maximum Number Of Multi-Member RAID Groups Reached");
        if (legacy && legacyGroups(c) >= Math.min(4, c.intInfo("PathIdCount")))
            throw new Refused("Maximum Number Of Legacy RAID Groups Reached");
        Map<Integer, Integer> perDevice = new HashMap<Integer, Integer>();
        List<Member> members = new ArrayList<Member>();
        for (String spec : memberSpecs)
        {
            Member member = new Member();
            Device device = device(c, field(spec, "Device"));
            member.device = device.slot;
            member.plbn = Long.parseLong(field(spec, "StartingPlbn"), 16);
            member.blocks = Long.parseLong(field(spec, "Capacity"));
            Allocation free = availableAt(device, member.plbn);
            if (free == null)
                throw new Refused("No Available Segment At Device " + device.slot);
            if (member.blocks <= 0 || member.blocks > free.blocks)
                throw new Refused("Capacity Exceeds The Segment On Device " + device.slot);
            if (legacy && (member.plbn != 0 || device.targetId != 0))
                throw new Refused("Legacy Members Must Start At LBN 0 Of A Target 0 Device");
            int onDevice = perDevice.containsKey(device.slot) ? perDevice.get(device.slot) + 1 : 1;
            perDevice.put(device.slot, onDevice);
            if (onDevice > c.intInfo("MaxMembersPerDevice"))
                throw new Refused("Too Many Members On Device " + device.slot);
            if (configuration.equals("Contiguous") && contiguousGroups(c, device) >= c.intInfo("MaxContRaidGrpsPerDev"))
                throw new Refused("Too Many Contiguous RAID Groups On Device " + device.slot);
            members.add(member);
        }
        releaseGroup(c, group);
        group.status = "Online";
        group.format = legacy ? "Old" : "New";
        group.label = legacy ? "" : field(body, "Label");
        group.writeCheckPointing = legacy ? "Yes" : field(body, "WriteCheckPointing");
        group.returnDirtyData = legacy ? "Yes" : field(body, "ReturnDirtyData");
        group.configuration = configuration;
        group.members.addAll(members);
        for (Member member : members)
        {
            allocate(c.devices[member.device], member.plbn, member.blocks, "Member", number);
            changed(c, c.devices[member.device]);
        }
        changed(c, group);
        event(c, "RAID", "Informational", (legacy ? "Legacy RAID Group " : "RAID Group ") + number + " created");
    }

    private void createSpare(Controller c, String body) throws Refused
    {
        String params = field(body, "SpareParams");
        String type = field(params, "Type");
        Device device = device(c, field(params, "Device"));
        long plbn = Long.parseLong(field(params, "StartingPlbn"), 16);
        long blocks = Long.parseLong(field(params, "Capacity"));
        Allocation free = availableAt(device, plbn);
        if (!type.equals("Global") && !type.equals("Dedicated") && !type.equals("Legacy"))
            throw new Refused("Unknown Spare Type " + type);
        if (free == null)
            throw new Refused("No Available Segment At Device " + device.slot);
        if (blocks <= 0 || blocks > free.blocks)
            throw new Refused("Spare Capacity Exceeds The Segment");
        int raidGroup = -1;
        if (type.equals("Dedicated"))
        {
            Group group = usedGroup(c, field(params, "RaidGroup"));
            if (!redundant(group))
                throw new Refused("RAID Group " + group.number + " Is Not Redundant");
            raidGroup = group.number;
        }
        if (type.equals("Legacy"))
        {
            int legacySpares = 0;
            for (Device each : c.devices)
                for (Allocation allocation : each.allocations)
                    if (allocation.status.equals("Legacy Spare"))
                        legacySpares++;
            if (legacySpares >= 2)
                throw new Refused("Maximum Number Of Legacy Spares Reached");
            if (plbn != 0 || device.targetId != 0)
                throw new Refused("Legacy Spares Must Start At LBN 0 Of A Target 0 Device");
        }
        Allocation spare = allocate(device, plbn, blocks, type + " Spare", -1);
        spare.raidGroup = raidGroup;
        changed(c, device);
        event(c, "Device", "Informational", type + " spare created on device " + device.slot);
    }

    /** Puts the replacement segment in place of the member and starts a Rebuild task. */
    private void rebuild(Controller c, String body) throws Refused
    {
        Group group = usedGroup(c, field(body, "RaidGroup"));
        if (!group.status.equals("Reduced"))
            throw new Refused("RAID Group " + group.number + " Is Not Reduced");
        Member member = member(group, field(body, "Member"));
        if (!member.status.equals("Failed"))
            throw new Refused("Member " + field(body, "Member") + " Has Not Failed");
        String replacement = field(body, "ReplacementMemberInfo");
        Device device = device(c, field(replacement, "Device"));
        long plbn = Long.parseLong(field(replacement, "StartingPlbn"), 16);
        Allocation free = availableAt(device, plbn);
        if (free == null)
            throw new Refused("No Available Segment At Device " + device.slot);
        if (free.blocks < member.blocks)
            throw new Refused("Replacement Segment Is Too Small");
        for (Member other : group.members)
            if (other != member && other.device == device.slot)
                throw new Refused("Device " + device.slot + " Already Holds A Member Of RAID Group " + group.number);
        if (group.format.equals("Old") && (plbn != 0 || device.targetId != 0))
            throw new Refused("Legacy Members Must Start At LBN 0 Of A Target 0 Device");
        free(c.devices[member.device], member.plbn);
        changed(c, c.devices[member.device]);
        member.device = device.slot;
        member.plbn = plbn;
        member.status = "Rebuilding";
        allocate(device, plbn, member.blocks, "Member", group.number);
        changed(c, device);
        changed(c, group);
        Task task = new Task();
        task.id = c.nextTask++;
        task.operation = "Rebuild RAID Group";
        task.params = "RAID Group " + group.number;
        task.status = "Active";
        task.priority = group.rebuildPriority;
        task.startTime = now();
        task.total = member.blocks;
        task.rate = Math.max(1, member.blocks / 10);
        task.raidGroup = group.number;
        c.tasks.add(task);
        c.taskCount++;
        event(c, "RAID", "Informational", "Rebuild of RAID Group " + group.number + " started");
    }

    private void taskOperation(Controller c, String type, String body) throws Refused
    {
        Task task = null;
        long id = Long.parseLong(field(body, "Task"));
        for (Task each : c.tasks)
            if (each.id == id && !each.status.equals("Unused"))
                task = each;
        if (task == null)
            throw new Refused("No Such Task " + id);
        String status = task.status;
        if (type.equals("PrioritizeTask"))
        {
            if (isDone(task))
                throw new Refused("Task " + id + " Has Ended");
            task.priority = field(body, "Priority");
        }
        else if (type.equals("SuspendTask") && (status.equals("Active") || status.equals("Pending")))
            task.status = "Suspended";
        else if (type.equals("ResumeTask") && status.equals("Suspended"))
            task.status = "Active";
        else if (type.equals("CancelTask") && !isDone(task))
        {
            task.status = "Canceled";
            task.endTime = now();
            if (task.raidGroup >= 0)
            {
                // The member that was being rebuilt is failed again, so the rebuild can be retried.
                Group group = c.groups[task.raidGroup];
                for (Member member : group.members)
                    if (member.status.equals("Rebuilding"))
                        member.status = "Failed";
                changed(c, group);
            }
        }
        else if (type.equals("DeleteTask") && isDone(task))
            task.status = "Unused";
        else if (!type.equals("PrioritizeTask"))
            throw new Refused("Task " + id + " Is " + status);
        task.updateCount++;
        c.taskCount++;
        event(c, "Task", "Informational", type.replace("Task", "") + " of task " + id + " done");
    }

    /** Advances every Active task; a finished rebuild brings its group back Online. */
    synchronized void advanceTasks()
    {
        for (Controller c : controllers)
        {
            for (Task task : c.tasks)
            {
                if (!task.status.equals("Active") || task.rate <= 0)
                    continue;
                task.done = Math.min(task.total, task.done + task.rate);
                task.updateCount++;
                if (task.done < task.total)
                    continue;
                task.status = "Completed";
                task.endTime = now();
                c.taskCount++;
                event(c, "Task", "Informational", task.operation + " of " + task.params + " completed");
                if (task.raidGroup >= 0)
                {
                    Group group = c.groups[task.raidGroup];
                    boolean failed = false;
                    for (Member member : group.members)
                    {
                        if (member.status.equals("Rebuilding"))
                            member.status = "Online";
                        failed |= member.status.equals("Failed");
                    }
                    if (!failed)
                        group.status = "Online";
                    changed(c, group);
                }
            }
        }
    }

    // ---------------------------------------------------------------- the system's drive registration

    /** ScanDrive: every group not yet registered with the system gets a logical address. */
    synchronized boolean scanDrives()
    {
        for (Controller c : controllers)
        {
            for (Group group : c.groups)
            {
                if (group.status.equals("Unused") || group.logicalTargetId != -1)
                    continue;
                group.logicalTargetId = nextLogicalTarget(c);
                group.logicalPathId = 0;
                changed(c, group);
            }
        }
        return true;
    }

    /** RemoveDrive: the group at that logical address is no longer registered with the system. */
    synchronized void removeDrive(int controller, int pathId, int targetId)
    {
        if (controller < 0 || controller >= controllers.size())
            return;
        Controller c = controllers.get(controller);
        for (Group group : c.groups)
        {
            if (!group.status.equals("Unused") && group.logicalPathId == pathId && group.logicalTargetId == targetId)
            {
                group.logicalPathId = group.logicalTargetId = -1;
                changed(c, group);
            }
        }
    }

    private static int nextLogicalTarget(Controller c)
    {
        int target = 0;
        for (boolean taken = true; taken; target += taken ? 1 : 0)
        {
            taken = false;
            for (Group group : c.groups)
                taken |= group.logicalTargetId == target;
        }
        return target;
    }

    // ---------------------------------------------------------------- standard input

    /** "fail <device> [controller]": the drive fails, and each group with a member on it degrades. */
    public synchronized String command(String line)
    {
        String[] words = line.trim().split("\\s+");
        if (!words[0].equals("fail") || words.length < 2)
            return "Commands: fail <device> [controller]";
        Controller c = controllers.get(words.length > 2 ? Integer.parseInt(words[2]) : 0);
        int slot = Integer.parseInt(words[1]);
        if (slot < 0 || slot >= c.devices.length || !c.devices[slot].status.equals("Healthy"))
            return "Device " + slot + " is not a healthy drive";
        Device device = c.devices[slot];
        device.status = "Failed";
        changed(c, device);
        event(c, "Device", "Error", "Device " + slot + " (channel " + device.pathId + ", ID " + device.targetId
              + ") failed");
        for (Group group : c.groups)
        {
            if (group.status.equals("Unused"))
                continue;
            for (Member member : group.members)
            {
                if (member.device != slot || member.status.equals("Failed"))
                    continue;
                member.status = "Failed";
                group.status = redundant(group) && group.status.equals("Online") ? "Reduced" : "Failed";
                changed(c, group);
                event(c, "RAID", "Warning", "RAID Group " + group.number + " is " + group.status);
            }
        }
        return "Device " + slot + " failed";
    }

    // ---------------------------------------------------------------- model helpers

    private void releaseGroup(Controller c, Group group)
    {
        for (Device device : c.devices)
        {
            for (int index = device.allocations.size() - 1; index >= 0; index--)
            {
                Allocation allocation = device.allocations.get(index);
                if (allocation.raidGroup == group.number
                    && (allocation.status.equals("Member") || allocation.status.equals("Dedicated Spare")))
                {
                    device.allocations.remove(index);
                    changed(c, device);
                }
            }
        }
        group.members.clear();
        group.status = "Unused";
        group.label = "";
        group.logicalPathId = group.logicalTargetId = -1;
        changed(c, group);
    }

    private static Allocation allocate(Device device, long plbn, long blocks, String status, int raidGroup)
    {
        Allocation allocation = new Allocation();
        allocation.plbn = plbn;
        allocation.blocks = blocks;
        allocation.status = status;
        allocation.raidGroup = raidGroup;
        device.allocations.add(allocation);
        return allocation;
    }

    private static void free(Device device, long plbn)
    {
        Allocation allocation = allocationAt(device, plbn);
        if (allocation != null)
            device.allocations.remove(allocation);
    }

    private static Allocation allocationAt(Device device, long plbn)
    {
        for (Allocation allocation : device.allocations)
            if (allocation.plbn == plbn)
                return allocation;
        return null;
    }

    /** The drive's extents in order, with the free space between them as Available segments. */
    static List<Allocation> segments(Device device)
    {
        List<Allocation> sorted = new ArrayList<Allocation>(device.allocations);
        sorted.sort((a, b) -> Long.compare(a.plbn, b.plbn));
        List<Allocation> segments = new ArrayList<Allocation>();
        long position = 0;
        for (Allocation allocation : sorted)
        {
            if (allocation.plbn > position)
                segments.add(available(position, allocation.plbn - position));
            segments.add(allocation);
            position = Math.max(position, allocation.plbn + allocation.blocks);
        }
        if (device.blocks > position)
            segments.add(available(position, device.blocks - position));
        return segments;
    }

    private static Allocation available(long plbn, long blocks)
    {
        Allocation allocation = new Allocation();
        allocation.plbn = plbn;
        allocation.blocks = blocks;
        allocation.status = "Available";
        return allocation;
    }

    private static Allocation availableAt(Device device, long plbn)
    {
        if (!device.status.equals("Healthy"))
            return null;
        for (Allocation segment : segments(device))
            if (segment.status.equals("Available") && segment.plbn == plbn)
                return segment;
        return null;
    }

    private static Device device(Controller c, String slot) throws Refused
    {
        int index = Integer.parseInt(slot);
        if (index < 0 || index >= c.devices.length || c.devices[index].status.equals("Empty"))
            throw new Refused("No Such Device " + slot);
        return c.devices[index];
    }

    private static Group usedGroup(Controller c, String number) throws Refused
    {
        int index = Integer.parseInt(number);
        if (index < 0 || index >= c.groups.length || c.groups[index].status.equals("Unused"))
            throw new Refused("No Such RAID Group " + number);
        return c.groups[index];
    }

    private static Member member(Group group, String number) throws Refused
    {
        try
        {
            return group.members.get(Integer.parseInt(number));
        }
        catch (RuntimeException e)
        {
            throw new Refused("No Such Member '" + number + "' In RAID Group " + group.number);
        }
    }

    static boolean redundant(Group group)
    {
        return group.configuration.equals("Mirrored") || group.configuration.equals("Mirrored Striped")
               || group.configuration.equals("Parity RAID");
    }

    static long capacity(Group group)
    {
        long smallest = Long.MAX_VALUE, sum = 0;
        int count = group.members.size();
        for (Member member : group.members)
        {
            smallest = Math.min(smallest, member.blocks);
            sum += member.blocks;
        }
        if (count == 0)
            return 0;
        if (group.configuration.equals("Concatenated"))
            return sum;
        if (group.configuration.equals("Striped"))
            return smallest * count;
        if (group.configuration.equals("Mirrored Striped"))
            return smallest * (count / 2);
        if (group.configuration.equals("Parity RAID"))
            return smallest * (count - 1);
        return smallest;
    }

    private static int multiMemberGroups(Controller c)
    {
        int count = 0;
        for (Group group : c.groups)
            if (!group.status.equals("Unused") && group.members.size() > 1)
                count++;
        return count;
    }

    private static int legacyGroups(Controller c)
    {
        int count = 0;
        for (Group group : c.groups)
            if (!group.status.equals("Unused") && group.format.equals("Old"))
                count++;
        return count;
    }

    private static int contiguousGroups(Controller c, Device device)
    {
        int count = 0;
        for (Allocation allocation : device.allocations)
            if (allocation.raidGroup >= 0 && allocation.status.equals("Member")
                && c.groups[allocation.raidGroup].configuration.equals("Contiguous"))
                count++;
        return count;
    }

    static boolean isDone(Task task)
    {
        return task.status.equals("Completed") || task.status.equals("Failed") || task.status.equals("Canceled");
    }

    private static void changed(Controller c, Device device)
    {
        device.updateCount++;
        c.deviceCount++;
    }

    private static void changed(Controller c, Group group)
    {
        group.updateCount++;
        c.groupCount++;
    }

    private static void event(Controller c, String type, String level, String message)
    {
        c.events.add(new String[] {date(), time(), type, level, message});
    }

    // ---------------------------------------------------------------- text helpers

    private static String now()
    {
        return new SimpleDateFormat("M/d/yy h:mm:ss a", Locale.US).format(new Date());
    }

    private static String date()
    {
        return new SimpleDateFormat("MM/dd/yy", Locale.US).format(new Date());
    }

    private static String time()
    {
        return new SimpleDateFormat("hh:mm.ss a", Locale.US).format(new Date());
    }

    static String element(String name, Object value)
    {
        return "<si:" + name + ">" + value + "</si:" + name + ">";
    }

    private static String noneFound()
    {
        return fault("Sender", "Request", "None Found");
    }

    private static String fault(String code, String subcode, String reason)
    {
        return "<si:Fault><si:Code><si:Value>" + code + "</si:Value><si:Subcode>" + subcode
               + "</si:Subcode></si:Code><si:Reason><si:Text>" + reason + "</si:Text></si:Reason></si:Fault>";
    }

    /** The trimmed text of the first element with this local name, or "". */
    static String field(String xml, String name)
    {
        Matcher matcher = Pattern.compile("<[\\w]+:" + name + ">(.*?)</[\\w]+:" + name + ">", Pattern.DOTALL)
                                 .matcher(xml);
        return matcher.find() ? matcher.group(1).trim() : "";
    }

    private static List<String> all(String xml, String name)
    {
        List<String> values = new ArrayList<String>();
        Matcher matcher = Pattern.compile("<[\\w]+:" + name + ">(.*?)</[\\w]+:" + name + ">", Pattern.DOTALL)
                                 .matcher(xml);
        while (matcher.find())
            values.add(matcher.group(1));
        return values;
    }
}
