/*
 * Converts between Java values and the text form used in device messages, in both directions.
 */
package li.rudin.arduino.managed.converter;

import java.lang.reflect.Method;

public class TypeConverter
{
	public static String convertOutgoing(final Object obj) 
	{
		Class<?> type = obj.getClass();
		
		if(type == String.class) {
			return (String) obj;
		} 
		
		else if(type == Boolean.class || type == boolean.class) {
			// Booleans travel as 1 and 0, and any other type falls back to toString.
			return ((Boolean) obj).booleanValue() ? "1" : "0";
		}
		
		return obj.toString();
	}
	
	/**
	 * Matches the requested type by exact class; numeric parse failures propagate as
	 * NumberFormatException, and a type not listed yields null.
	 */
	public static Object convertIncoming(final String str, final Class<?> type) 
	{
		if(type == String.class) return str;
		if(type == int.class || type == Integer.class) return Integer.parseInt(str);
		// Only the exact text 1 gives true, so 0, yes or true all give false.
		if(type == boolean.class || type == Boolean.class) return str.equals("1");
		if(type == double.class || type == Double.class) return Double.parseDouble(str);
		if(type == float.class || type == Float.class) return Float.parseFloat(str);
		if(type == long.class || type == Long.class) return Long.parseLong(str);
		if(type == byte.class || type == Byte.class) return Byte.parseByte(str);
		if(type.isEnum()) {
			try {
				// Enum constants are looked up by name through valueOf, e.g. text ON for an enum
				// with a constant ON.
				Method method = type.getMethod("valueOf", String.class);
				return method.invoke(null, str);
			}
			catch(Exception e) {
				// No enum constant with that name
				return null;
			}
		}
		
		return null;
	}
}
