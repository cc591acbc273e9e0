/*
 * Looks up strings by tag in the "/g.csr" resource and caches each one found in a Hashtable.
 */
import com.lannonia.droidbridge.app.MIDLetManager;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Hashtable;

final class StringTable
{
	private Hashtable cache;
	
	StringTable()
	{
    	cache = new Hashtable();
	}

	private String lookupResource(String whatString)
	{
    	DataInputStream in = null;
        InputStream resourceIn = null;
		try
		{
			resourceIn = MIDLetManager.getResourceAsStream(this.getClass(), "/g.csr");
			in = new DataInputStream(resourceIn);
			// The resource holds an int count followed by that many UTF tag/value pairs. The scan
			// stops at the first matching tag, and every lookup not in the cache reopens the
			// resource and reads it from the start.
			int pairCount = in.readInt();
			String tagName, value;
			while (pairCount > 0)
			{
				--pairCount;
				tagName = in.readUTF();
				value = in.readUTF();
				if (tagName.equals(whatString))
				{
					// The finally block still closes the stream on this return.
					return value.trim();
				}
			}
		}
		catch (Throwable t)
		{
			GameCanvas.logMessage("ERROR executing getString: " + t.toString());
		}
		finally
		{
			if (resourceIn != null)
			{
				try
				{
					resourceIn.close();
				}
				catch (Throwable t)
				{
				}
			}
		}
		GameCanvas.logMessage("WARNING getString(" + whatString + ") returns null!");
    	return null;
	}
	
	final String getString(String whatString)
	{
		String result;
    	if (cache.containsKey(whatString))
		{
			result = (String) cache.get(whatString);
		}
		else
		{
			result = lookupResource(whatString);
			// A missing key gives null, which the Hashtable cannot hold, so it is not cached.
			if (result != null)
			{
				cache.put(whatString, result);
			}
		}
		return result;
	}
}
