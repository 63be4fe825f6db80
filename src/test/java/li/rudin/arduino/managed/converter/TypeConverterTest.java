/*
 * Pins down TypeConverter's text rules for booleans, enums and types it does not handle.
 */
package li.rudin.arduino.managed.converter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class TypeConverterTest
{
	@Test
	public void booleansTravelAsOneAndZero()
	{
		assertEquals("1", TypeConverter.convertOutgoing(true));
		assertEquals("0", TypeConverter.convertOutgoing(false));
		assertEquals(true, TypeConverter.convertIncoming("1", boolean.class));
		// Only "1" reads as true; the word "true" gives false.
		assertEquals(false, TypeConverter.convertIncoming("true", Boolean.class));
	}

	@Test
	public void enumsAreReadByName()
	{
		assertEquals(TimeUnit.SECONDS, TypeConverter.convertIncoming("SECONDS", TimeUnit.class));
		// An enum name matching no constant yields null rather than an exception.
		assertNull(TypeConverter.convertIncoming("FORTNIGHTS", TimeUnit.class));
	}

	@Test
	public void unknownTypeGivesNull()
	{
		// Object is not a type it converts to, so the result is null.
		assertNull(TypeConverter.convertIncoming("1", Object.class));
	}
}
