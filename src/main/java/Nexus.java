/**
 * Holds the connection target: whether it is local, a controller number and an IP address. nuke
 * resets these to local, controller 0 and Unknown; setNewConnection resets them and then copies
 * them from a HostConnectionDescriptor. clone returns a new Nexus with the same three values, and
 * setController and setControllerInstance both just set controller.
 */
public class Nexus
  {
    public int controller;
    public String ipAddress;
    public boolean local;

    Nexus(){
      nuke();
    }

    public synchronized Object clone() {
      Nexus newNexus = new Nexus();
      newNexus.local = local;
      newNexus.controller = controller;
      newNexus.ipAddress = ipAddress;
      return (newNexus);
    }

    public int getController(){
      return controller;
    }

    public String getIpAddress(){
      return ipAddress;
    }

    public boolean getLocal(){
      return local;
    }

    public void nuke(){
      local = true;
      controller = 0; // Default
      ipAddress = "Unknown";
    }

    public void setController(int controller){
      this.controller = controller;
    }

    public void setControllerInstance(int controller){
      this.controller = controller;
    }

    public void setIpAddress(String ipAddress){
      this.ipAddress = ipAddress;
    }

    public void setLocal(boolean local){
      this.local = local;
    }

    public void setNewConnection(HostConnectionDescriptor hostConnection) {
      nuke(); // Set initial values
      // Local only when the type is exactly Local; any other value sets local to false.
      local = hostConnection.type.equals("Local");
      controller = hostConnection.controller;
      ipAddress = hostConnection.ipAddress;
    }
}
