/*
 * Keeps objects both in order by position and by string key, updating the ArrayList and the
 * Hashtable together so lookups by either see the same objects.
 */
import java.util.ArrayList;
import java.util.Hashtable;

class ListTable
{
	private ArrayList list;
	private Hashtable table = new Hashtable();
	
	public ListTable() 
	{
		list = new ArrayList(); 
	}
	
	public void clear() 
	{
		table.clear();
		list.clear();
	}

	public ArrayList cloneList()  {return (ArrayList) list.clone();}

	public Object get(String key)  {return table.get(key);}
	public Object get(int index) 
	{
		if (index >= list.size())
			return null;
		return list.get(index);
	}
	
	public void put(int index, String key, Object object)
	{
		list.add(index, object);
		table.put(key, object);
	}

	public void remove(String key)
	{
		Object object = table.remove(key);
		for (int i=0; i < list.size(); i++)
		{
			// Matches by identity rather than equals, removing only the first list entry that is
			// the same object the key mapped to.
			if (object == list.get(i))
			{
				list.remove(i);
				break;
			}
		}
	}

	public void remove(int index, String key)
	{
		list.remove(index);
		table.remove(key);
	}
	
	public int size() {return list.size();}
}
