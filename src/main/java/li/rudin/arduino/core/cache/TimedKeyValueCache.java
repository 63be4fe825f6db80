/*
 * Stores each key's latest value with its arrival time in a concurrent map; get answers null once
 * an entry is a full second old, so a value put at 0 ms is served until 999 ms.
 */
package li.rudin.arduino.core.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the last value of each key for one second after it came.
 */
public class TimedKeyValueCache
{
	private static final long MAX_AGE_MILLIS = 1000;

	private final Map<String, Entry> entries = new ConcurrentHashMap<String, Entry>();

	public String get(final String key)
	{
		Entry entry = entries.get(key);
		if(entry == null || System.currentTimeMillis() - entry.time >= MAX_AGE_MILLIS) return null;
		return entry.value;
	}

	public void put(final String key, final String value)
	{
		entries.put(key, new Entry(value));
	}

	private static class Entry
	{
		private final String value;
		/**
		 * Set when the entry is built, so each put restarts the one-second age.
		 */
		private final long time = System.currentTimeMillis();

		private Entry(final String value) {
			this.value = value;
		}
	}
}
