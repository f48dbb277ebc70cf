/**
* Descriptor of a host connection.
*
* @see         AbstractDescriptor
*/
public class HostConnectionDescriptor extends AbstractDescriptor  {

	// Member data ----------------------------------------------------------------

	/** IP address */
	public String ipAddress;

	/** Port */
	public String serverPort;

	/** IP address octets */
	public int ipAddress0, ipAddress1, ipAddress2, ipAddress3;

	/** Controller info */
	public int controllers, controller;

	/** Alias */
	public String alias;

	/** Type */
	public String type;

	/** Status */
	public String status;

	/** Preferred? */
	public boolean preferred;

	// field name lookup - connection
    private String[] fieldNameLookUp = { "Alias", "alias",
										"Type", "type",
										"Status", "status",
										"IPAddress", "ipAddress",
										"ServerPort", "serverPort",
										"Controllers", "controllers",
										"Preferred", "preferred"};


	// The names of each field.

	public final static String[] fieldNames = { "Alias",
		                                        "Type",
												"Status",
											    "IP Address",
											    "Server Port",
											    "Controllers",
											    "Preferred" };

    // max lengths for each field.
    public static final String[] maxFieldText =  { "XAliasX",
		                                            "XTypeX",
													"XStatusX",
													"XXXIP AddressXX",
													"XServer PortX",
													"XControllersX",
													"XPreferredX" };

	// Constructors and destructors -------------------------------------------------

	/**
	 * Constructor.
	 */
	HostConnectionDescriptor(	String inAlias,
								String inIPAddress,
								String inServerPort,
								int inNumberOfControllers,
								boolean inPreferred) {

		// Resets every field to its default before the arguments overwrite some of them; the
		// octets stay -1 and are not derived from inIPAddress.
		nuke();
		alias = inAlias;
		type = "Remote";
		ipAddress = inIPAddress;
		serverPort = inServerPort;
		controllers = inNumberOfControllers;

		// controller and status keep their nuke() defaults of -1 and "Closed".
		preferred = inPreferred;
	}

	/**
	 * Constructor.
	 */
	HostConnectionDescriptor(	String inAlias,
								String inIPAddress,
								int inNumberOfControllers,
								boolean inPreferred) {

		nuke();
		alias = inAlias;
		type = "Remote";
		// serverPort keeps its nuke() default of "".
		ipAddress = inIPAddress;
		controllers = inNumberOfControllers;

		preferred = inPreferred;
	}

	/**
	 * Constructor.
	 */
	HostConnectionDescriptor(	String inAlias,
								int inNumberOfControllers) {

		nuke();
		alias = inAlias;
		controllers = inNumberOfControllers;
	}

	/**
	 * Default Constructor.
	 */
	HostConnectionDescriptor() {
		nuke();
	}

	// Public methods ----------------------------------------------------------------

	/**
	 * Assemble the Ethernet port address from its components.
	 *
     * @param	inAddress0, inAddress1, inAddress2, inAddress3 = the address components.
	 * @return	boolean = success or failure.
	 */
	public boolean assembleAndSetEthernetPortAddress(	int inAddress0,
														int inAddress1,
														int inAddress2,
														int inAddress3) {

		String address = "";

		// Build the IP address from the components, 0..3.
		try {
			address = Integer.toString(inAddress0);
			address += ".";
			address += Integer.toString(inAddress1);
			address += ".";
			address += Integer.toString(inAddress2);
			address += ".";
			address += Integer.toString(inAddress3);

		} catch (Exception e) {
			// Integer.toString never throws for an int, so this branch cannot be reached in
			// practice; any int, including negative values or values above 255, is accepted as an
			// octet.
			System.out.println("assembleAndSetEthernetPortAddress: Bad int-2-string conversion");
			return false;
		}

		// Set new values in the object fields.
		ipAddress0 = inAddress0;
		ipAddress1 = inAddress1;
		ipAddress2 = inAddress2;
		ipAddress3 = inAddress3;
		// Only the dotted string is stored; serverPort and the other fields are untouched.
		ipAddress = address;

		return true;
	}

	/**
	 * Assemble the Ethernet port address from its components.
	 *
     * @param	inAddress0, inAddress1, inAddress2, inAddress3 = the address components.
	 * @return	String = the ethernet port address.
	 */
	public String assembleEthernetPortAddress(	int inAddress0,
												int inAddress1,
												int inAddress2,
												int inAddress3) {

		// Returns "" on failure rather than false, so an empty result is the error signal for
		// callers.
		String address = "";

		// Build the Ethernet port address from the components, 0..3.
		try {
			address = Integer.toString(inAddress0);
			address += ".";
			address += Integer.toString(inAddress1);
			address += ".";
			address += Integer.toString(inAddress2);
			address += ".";
			address += Integer.toString(inAddress3);

		} catch (Exception e) {
			System.out.println("assembleEthernetPortAddress: Bad int-2-string conversion");
			address = "";
		}

		return address;
	}

	/**
	 * Clone routine.
	 *
     * @param  None.
	 * @return Object  == a clone copy of this object
	 */
	public synchronized Object clone() {

		// The default constructor runs nuke() first, and every field is then overwritten, so no
		// default survives in the copy. String fields are shared, which is harmless because
		// Strings are immutable.
		HostConnectionDescriptor newRow = new HostConnectionDescriptor();

	    newRow.ipAddress0 = ipAddress0;
	    newRow.ipAddress1 = ipAddress1;
	    newRow.ipAddress2 = ipAddress2;
	    newRow.ipAddress3 = ipAddress3;
	    newRow.controllers = controllers;
		newRow.controller = controller;
		newRow.serverPort = serverPort;
		newRow.alias = alias;
		newRow.type = type;
		newRow.ipAddress = ipAddress;
		newRow.status = status;
		newRow.preferred = preferred;

		return newRow;
	}

	/**
	 * Compare routine.
	 *
     * @param  compareConnection - the connection to compare with
     * @param  sortDescriptor - the sort field and direction
	 * @return int - 0 on match, otherwise -1 or 1 depending on the sort direction
	 */
	public int compare(	HostConnectionDescriptor compareConnection,
						SortDescriptor sortDescriptor) {

		// Each field has a display-name and member-name pair in fieldNameLookUp, so the member
		// name for field n sits at index n*2+1; field 3 gives index 7, "ipAddress". A field index
		// of 7 or more throws ArrayIndexOutOfBoundsException.
		long result = compareFields(fieldNameLookUp[sortDescriptor.field * 2 + 1],
									compareConnection);

		// ASCENDING inverts the sign of the comparison; any other direction keeps it. Only the
		// sign of result is used, never its size.
		if( sortDescriptor.direction == SortDescriptor.ASCENDING) {

			if(result >= 1) {
				return -1;

			} else if (result == 0) {
				return 0;

			} else {
				return 1;
			}

		} else {
			if(result >= 1) {
				return 1;

			} else if (result == 0) {
				return 0;

			} else {
				return -1;
			}
		}
	}

	/**
	 * copy this object into the destDescriptor object parameter.
	 *
     * @param destDescriptor	== the destination descriptor to copy to
	 * @return void
	 */
	public synchronized void copyTo(HostConnectionDescriptor destDescriptor) {

		// Overwrites all twelve fields of destDescriptor, which must not be null. Only this object
		// is locked, so destDescriptor may be changed by another thread during the copy.
		destDescriptor.ipAddress0 = ipAddress0;
	    destDescriptor.ipAddress1 = ipAddress1;
	    destDescriptor.ipAddress2 = ipAddress2;
	    destDescriptor.ipAddress3 = ipAddress3;
	    destDescriptor.controllers = controllers;
		destDescriptor.controller = controller;
		destDescriptor.serverPort = serverPort;
		destDescriptor.alias = alias;
		destDescriptor.type = type;
		destDescriptor.ipAddress = ipAddress;
		destDescriptor.status = status;
		destDescriptor.preferred = preferred;
	}

	/**
	 * Disassemble IP address to octets.
	 *
     * @param  String - the IP address
	 * @return boolean = success or failure
	 */
	public boolean disassembleAndSetEtherPortAddress(String address) {

		String result;
		int startIndex = 0;

		// Parse the ethernet port address for the individual IP address elements
		result = getEtherPortAddressElement(startIndex, address);
		// Nothing has been assigned yet, so the octets keep their previous values on this early
		// failure, unlike the later failures which reset them to -1.
		if (result.equals("")) return false;

		// Set the first IP address element.
		try {
			ipAddress0 = Integer.parseInt(result);
		} catch (Exception e) {
			System.out.println("disassembleAndSetEtherPortAddress: Bad string-2-int conversion");
			// As above, this early failure leaves the octets unchanged; only ipAddress0 would have
			// been written, and parseInt threw before that.
			return false;
		}

		// Try to get the following IP address elements.
		try {

			// Increment index by longth of last element plus 1 characters for the "." separator
			startIndex += result.length();
			// charAt throws StringIndexOutOfBoundsException when the address ends right after an
			// element, such as "10.1"; the catch below turns that into a failed parse with all
			// octets reset to -1.
			if (address.charAt(startIndex++) == '.') {

				result = getEtherPortAddressElement(startIndex, address);
				if (!result.equals("")) {

					ipAddress1 = Integer.parseInt(result);

					// Increment for next element
					startIndex += result.length();
					if (address.charAt(startIndex++) == '.') {

						result = getEtherPortAddressElement(startIndex, address);
						if (!result.equals("")) {
							ipAddress2 = Integer.parseInt(result);

							// Increment for next element
							startIndex += result.length();
							if (address.charAt(startIndex++) == '.') {

								result = getEtherPortAddressElement(startIndex, address);
								if (!result.equals("")) {
									ipAddress3 = Integer.parseInt(result);
									return true;
								}
							}
						}
					}
				}
			}

			// The ethernet address was not correct.
			ipAddress0 = -1;
			ipAddress1 = -1;
			ipAddress2 = -1;
			ipAddress3 = -1;

		} catch (Exception e) {
			System.out.println("disassembleAndSetEtherPortAddress: Bad string-2-int conversion");
			ipAddress0 = -1;
			ipAddress1 = -1;
			ipAddress2 = -1;
			ipAddress3 = -1;
			return false;
		}

		return false;
	}

	/**
	 * Disassemble IP address to octets.
	 *
     * @param  String - the IP address
	 * @return int[]  - the octets of the IP address
	 */
	public int[] disassembleEtherPortAddress(String address) {

		int[] results = {0,0,0,0};
		String result;
		int startIndex = 0;

		// Parse the ethernet port address for the individual IP address elements
		result = getEtherPortAddressElement(startIndex, address);
		// An empty first element, e.g. an address starting with ".", gives all zeros.
		if (result.equals("")) return results;

		// Set the first IP address element.
		try {
			results[0] = Integer.parseInt(result);
		} catch (Exception e) {
			System.out.println("disassembleEtherPortAddress: Bad string-2-int conversion");
			return results;
		}

		// Try to get the following IP address elements.
		try {

			// Increment index by longth of last element plus 1 characters for the "." separator
			startIndex += result.length();
			if (address.charAt(startIndex++) == '.') {

				result = getEtherPortAddressElement(startIndex, address);
				if (!result.equals("")) {

					results[1] = Integer.parseInt(result);

					// Increment for next element
					startIndex += result.length();
					if (address.charAt(startIndex++) == '.') {

						result = getEtherPortAddressElement(startIndex, address);
						if (!result.equals("")) {
							results[2] = Integer.parseInt(result);

							// Increment for next element
							startIndex += result.length();
							if (address.charAt(startIndex++) == '.') {

								result = getEtherPortAddressElement(startIndex, address);
								if (!result.equals("")) {
									results[3] = Integer.parseInt(result);
									return results;
								}
							}
						}
					}
				}
			}

			// The ethernet address was not correct.
			results[0] = 0;
			results[1] = 0;
			results[2] = 0;
			results[3] = 0;

		} catch (Exception e) {
			System.out.println("disassembleEtherPortAddress: Bad string-2-int conversion");
			results[0] = 0;
			results[1] = 0;
			results[2] = 0;
			results[3] = 0;
		}

		return results;
	}

	/**
	 * Dump method.
	 *
     * @param  None.
	 * @return void
	 */
	public synchronized void dump() {

		System.out.println("ipAddress0  = " + ipAddress0);
	    System.out.println("ipAddress1  = " + ipAddress1);
	    System.out.println("ipAddress2  = " + ipAddress2);
	    System.out.println("ipAddress3  = " + ipAddress3);
	    System.out.println("controllers = " + controllers);
		System.out.println("controller  = " + controller);
		System.out.println("serverPort  = " + serverPort);
		System.out.println("alias       = " + alias);
		System.out.println("type        = " + type);
		System.out.println("ipAddress   = " + ipAddress);
		System.out.println("status      = " + status);
		System.out.println("preferred   = " + (preferred ? "true" : "false"));
	}

	/**
	 * Get the element of the ethernet port address, starting at the start index and
     * ending before the next "." or at the end of the address.
	 *
     * @param int - the starting index, String - the Ethernet port address
	 * @return String - the element of the IP address
	 */
	private String getEtherPortAddressElement(int startOfElementIndex, String address) {

		int endOfElementIndex;

		// The search starts at the element's first character, so an element directly followed by
		// "." comes back as an empty string.
		endOfElementIndex = address.indexOf(".", startOfElementIndex);

		// If no "." follows, take the rest of the address unless it is too long.
		if (endOfElementIndex == -1) {
			// Rejects a final segment of more than four characters, so a last octet such as
			// "12345" yields "" and fails the parse; segments followed by a "." are not
			// length-checked here.
			if ((address.length() - (startOfElementIndex + 1)) > 3) return "";
			endOfElementIndex = address.length();
		}

		return address.substring(startOfElementIndex, endOfElementIndex);
	}
	/**
	 * Get the name of the field.
	 *
     * @param	int = the field index.
	 * @return  String = the name of the field.
	 */
	public String getFieldName(int fieldIndicator) {

		// Unlike getFieldValue, this does no range check, so an invalid index throws.
		return fieldNames[fieldIndicator];
	}

	/**
	 * Get the value of the field.
	 *
     * @param	int = the field index.
	 * @return  String = the value of the field.
	 */
	public String getFieldValue(int fieldIndicator) {

		String value = "";

		// Make sure field exists.
		if(fieldIndicator < (fieldNameLookUp.length/2)) {

			// Convert to string from number.
			value += getValue(fieldNameLookUp[((fieldIndicator) * 2) + 1]);
		}

		return value;
	}

	/**
	 * Initialize this descriptor to default values.
	 *
     * @param None.
	 * @return void.
	 */
	public void nuke() {

	    ipAddress0 = -1;
	    ipAddress1 = -1;
	    ipAddress2 = -1;
	    ipAddress3 = -1;
	    controllers = -1;
		controller = -1;
		serverPort = "";
		alias = "";
		ipAddress = "0.0.0.0";
		type = "Local";
		status = "Closed";
		preferred = false;
	}

	/**
	 * xml parse for the connection descriptor; does nothing.
	 *
     * @param String xml data to parse
	 * @return void
	 */
	public synchronized void parseXml(String data) {
	}

	/**
	 * compare an object with this object.
	 *
     * @param	object == the object desctiptor to compare with
	 * @return  boolean == true: equal or false: not equal
	 */
	public synchronized boolean same(HostConnectionDescriptor connection) {

		// The four octets are not compared; the alias is, so a renamed connection is a change. A
		// null string field in connection throws NullPointerException.
		if (!connection.alias.equals(alias)) return false;
		if (!connection.type.equals(type)) return false;
		if (!connection.status.equals(status)) return false;
		if (!connection.ipAddress.equals(ipAddress)) return false;
		if (!connection.serverPort.equals(serverPort)) return false;
		if (connection.controllers != controllers) return false;
		if (connection.controller != controller) return false;
		if (connection.preferred != preferred) return false;

		return true;
	}

	// Set methods --------------------------------------------------------

	/**
	 * Set the connection alias
	 *
     * @param  String - the alias
	 * @return void
	 */
	public void setAlias(String alias) {

		this.alias = alias;
	}

	/**
	 * Set the number of controllers
	 *
     * @param  int - the number of controllers
	 * @return void
	 */
	public void setNumberOfControllers(int controllers) {

		this.controllers = controllers;
	}

	/**
	 * Set the server port
	 *
     * @param  String - the server port
	 * @return void
	 */
	public void setServerPort(String serverPort) {

		this.serverPort = serverPort;
	}
}
