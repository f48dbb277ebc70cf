/**
 * Declares native operations for connecting to a controller and exchanging text messages with it,
 * bound at class load to the JavaToIdeComm native library, plus a main routine that exercises
 * them. main reads the handle count and calls directConnect, then tries a network connection to a
 * fixed host and port. Only if netConnect returns true does it send one SOAP request through
 * exchange, print the reply and call directConnect again.
 */
class JavaToIdeComm
{

    public native void directConnect();
    public native boolean netConnect(String szIPAddress, int iPort);
    public native String exchange(int iType, String szMessage);
    public native void RemoveDrive(int RDPort, int RDChannel, int RDLun);
    public native int getHandleCount();
    public native void setMaxBufferSize(int newMaxBufferSize);
    public native boolean ScanDrive();
    public native String getErrorLog();
    
    static
    {
        // Runs once when the class is first initialised, before any native method can be invoked;
        // if the library cannot be found on java.library.path, an UnsatisfiedLinkError is thrown
        // and no method here is usable.
        System.loadLibrary("JavaToIdeComm");
    }

    public static void main(String[] args)
    {
        int i;
        String szTemp = "<?xml version='1.0' ?>\n" +
                "<env:Envelope\n" +
                "    xmlns:env=\"http://www.w3.org/2003/05/soap-envelope\"\n" +
                "    env:encodingStyle=\"http://www.w3.org/2003/05/soap-encoding\"\n" +
                "    xmlns:si=\"http://www.vendor.example\" >\n" +
                "    <env:Header>\n" +
                "        <si:Reference>0</si:Reference>\n" +
                "        <si:Direction>Request</si:Direction>\n" +
                "        <si:Action>Get</si:Action>\n" +
                "    </env:Header>\n" +
                "    <env:Body>\n" +
                "        <si:Request>\n" +
                "            <si:Type>RaidDriverVersion</si:Type>\n" +
                "        </si:Request>\n" +
                "    </env:Body>\n" +
                "</env:Envelope>\"\n";
        
        JavaToIdeComm aController = new JavaToIdeComm();
        i = aController.getHandleCount();
        aController.directConnect();

        if(aController.netConnect("172.16.3.12", 4242))
        {
            System.out.print("connected to host\n");
            i = aController.getHandleCount();
            System.out.print("Handle count is " + Integer.toString(i) + "\n");
            System.out.print("exchanging messages...\n");
            System.out.print("Sending: " + szTemp);
            String data = aController.exchange(0, szTemp);
            System.out.print("Received:\n" + data + "\n");
            aController.directConnect();
        }
        else
        {
            System.out.print("unable to connect to localhost\n");
        }
    }
}
