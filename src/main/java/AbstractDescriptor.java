import java.lang.reflect.Field;

// Objects derivered from this class form the basis for the data manager model, and are responsible 
// for creating descriptive entries of boards, volumes, devices, areas and other topological 
// features that appear in the display domain.

public abstract class AbstractDescriptor implements GlobalConstants
{
	//  Functions:
	//
	//				clone
	//				compareFields::
	//				getValue::
	//				getValue::
	//				parseElement
	//				parseXml
	//				setValue::
	//
	//		:: private
	
	final protected String naString = "N/A";
	/**
	 * Returned by getValue for a field of an unsupported type or when reading the field fails.
	 */
	final protected String unknownString = "Unknown";
	
	/**
	 * Public field; nothing in this class sets it.
	 */
	public boolean receivedUpdateCount;			// TRUE if this descriptor actually received a correct update count
	
	public abstract Object clone ();

	//--------------------------------------------------------------------------
	// compareFields
	//
	// Compare field data by name.  The objects that these methods operate on must
	// be the same, but do not necessarily have the same identity.

	protected long compareFields (String fieldName, AbstractDescriptor d2)
	{
		try 
		{
			Class c1 = this.getClass();
			// getField finds only public fields, including inherited ones; any other name falls
			// through to the catch and returns 0.
			Field f1 = c1.getField(fieldName);
			
			String type = f1.getType().getName();

			// Both fields are looked up on this object's class
			Field f2 = c1.getField(fieldName);

			// Ordering is by difference: a negative result means this value sorts first. For ints,
			// 5 and 3 give 2.
			if (type.equals("int")) return(f1.getInt(this) - f2.getInt(d2));
			if (type.equals("long")) return(f1.getLong(this) - f2.getLong(d2));
			// String order ignores case, so "abc" and "ABC" compare equal.
			if (type.equals("java.lang.String")) return(((String) f1.get(this)).compareToIgnoreCase((String) f2.get(d2)));
			if (type.equals("boolean"))
			{
				boolean v1 = f1.getBoolean(this);
				boolean v2 = f2.getBoolean(d2);
				
				if (v1 == v2) return(0);
				// false sorts before true.
				if (!v1) return(-1); else return(1);
			}
		}
		
		catch(Exception e) {}
		
		// 0 is also returned for unsupported field types and for any reflection failure, so such
		// fields always compare equal.
		return(0);
	}

	//--------------------------------------------------------------------------
	// getValue
	//
	// Get the value of the specified field and return it as a string

	private String getValue (Field f)
	{
		String rc;
		
		try
		{
			String type = f.getType().getName();
			
			if (type.equals("java.lang.String")) rc = (String) f.get(this); 
			else if (type.equals("int")) rc = Integer.toString(f.getInt(this)); 
			else if (type.equals("long")) rc = Long.toString(f.getLong(this));
			else if (type.equals("boolean")) rc = (f.getBoolean(this) ? "True" : "False"); 
			else rc = unknownString;
		}
		
		catch(Exception e) {rc = unknownString;}

		return(rc);
	}

	//--------------------------------------------------------------------------
	// getValue
	//
	// Obtain the string value of the field and return it to the caller

	protected String getValue (String fieldName)
	{
		String rc;
		
		try
		{
			Class c1 = this.getClass();
			Field f1 = c1.getField(fieldName);

			rc = getValue(f1);
		}
	
		catch (Exception e)
		{
			// A missing or non-public field yields an empty string, unlike the private overload,
			// which yields "Unknown".
			rc = "";
		}

		return(rc);
	}

	//--------------------------------------------------------------------------
	// parseElement
	//
	// This method is called to interpret and process a specific XML element.  If 
	// this method processed the element, it returns TRUE so additional processing 
	// can be discontinued.

	protected boolean parseElement (String[] fieldNameLookup, String tag, String content)
	{
		boolean found;
		
		try
		{
			Class c1 = this.getClass();
			Field f1;
			
			found = false;
			
			// The lookup array holds pairs: even entries are XML tags and the following odd entry
			// is the field name, for example {"Name","name","Size","size"}.
			for (int i=0; i < fieldNameLookup.length; i += 2)
			{
				if (fieldNameLookup[i].equals(tag))
				{
					f1 = c1.getField(fieldNameLookup[i + 1]);
					setValue(f1, content);
					found = true;
					// Only the first matching tag is used.
					break;
				}
			}
		}
			
		catch(Exception e)
		{
			// A tag whose field cannot be found reports not found, though a matching tag could
			// still be listed later.
			found = false;
		}

		return(found);
	}

	//--------------------------------------------------------------------------
	// parseXml
	//
	// This method interprets the incoming XML stream and establishes values in the 
	// object for use by the system.  
	//
	// Derived classes must override this method to provide the proper handling of
	// the object specific descriptors.

	public abstract void parseXml (String snapshot);
	
	//--------------------------------------------------------------------------
	// setValue
	//
	// Interpret the string and pass it to the field whose type matches the object
	
	private void setValue (Field f, String content)
	{
		try
		{
			String type = f.getType().getName();
			
			if (type.equals("java.lang.String")) f.set(this, content);
			else if (type.equals("int")) f.setInt(this, Integer.parseInt(content));
			else if (type.equals("long")) f.setLong(this, Long.parseLong(content));
			else if (type.equals("boolean")) f.setBoolean(this, content.equals("True"));
		}
					
		catch (Exception e) {}
	}
}
