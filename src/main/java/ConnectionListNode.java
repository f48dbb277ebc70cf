/**
 * Class to hold a connection list node descriptor and any other associated
 * management console side information.
 */
public class ConnectionListNode extends AbstractDescriptor
                                implements GlobalConstants {
  // Connection entries.
  public String alias;
  public String type;
  public String ipAddress;
  /**
   * Port kept as text; nuke sets it to "4242".
   */
  public String serverPort;
  public boolean preferred;

  // Associated reference.
  public Object reference;

  // Unknown entry string.
  static final String unknownString = "";

  /**
   * Default constructor.
   */
  public ConnectionListNode() {
    // Starts every field from nuke's defaults, so the strings on a new node are never null.
    nuke();
  }

  /**
   * Copies each field into a new node; reference is shared rather than duplicated, so both nodes
   * point at the same object.
   */
  public synchronized Object clone() {
    final ConnectionListNode newDescriptor = new ConnectionListNode();

    newDescriptor.alias = alias;
    newDescriptor.type = type;
    newDescriptor.ipAddress = ipAddress;
    newDescriptor.serverPort = serverPort;
    newDescriptor.preferred = preferred;
    newDescriptor.reference = reference;

    return newDescriptor;
  }

  /**
   * Overwrites all six fields of an existing node, sharing reference the same way clone does.
   */
  public synchronized void copyTo(ConnectionListNode destDescriptor) {
    destDescriptor.alias = alias;
    destDescriptor.type = type;
    destDescriptor.ipAddress = ipAddress;
    destDescriptor.serverPort = serverPort;
    destDescriptor.preferred = preferred;
    destDescriptor.reference = reference;
  }

  /**
   * Dump ConnectionListNode descriptor.
   */
  public void dump() {
    System.out.println("alias:       " + alias);
    System.out.println("type:        " + type);
    System.out.println("ipAddress:   " + ipAddress);
    System.out.println("serverPort:  " + serverPort);
    System.out.println("preferred:   " + (preferred? "True" : "False"));
  }

  /**
   * Nuke ConnectionListNode descriptor.
   */
  public void nuke() {
    alias = unknownString;
    type = unknownString;
    ipAddress = unknownString;
    serverPort = Integer.toString(4242);
    preferred = false;
    reference = null;
  }

  /**
   * The body is empty, so the node is left unchanged.
   */
  public void parseXml(final String data) {
  }

  /**
   * Compare ConnectionListNode descriptors.
   *
   * @param connectionNode the ConnectionListNode descriptor.
   *
   * @return boolean True if a match else False.
   */
  public synchronized boolean same(ConnectionListNode connectionNode) {
     // preferred is not compared, so nodes that differ only in that flag count as the same.
     if (! connectionNode.alias.equals(alias)) {
        return false;
     }

     if (! connectionNode.type.equals(type)) {
        return false;
     }

     if (! connectionNode.serverPort.equals(serverPort)) {
        return false;
     }

     // reference is compared by identity, not equals, so only the same object matches; two nulls
     // also match.
     if (connectionNode.reference != reference) {
        return false;
     }

     return connectionNode.ipAddress.equals(ipAddress) ? true : false;
  }

  /**
   * The body is empty; the XML data does not change the node.
   */
  public synchronized void updateAttributes(XmlData xmlData) {
  }
}
