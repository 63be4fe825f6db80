package li.rudin.arduino.api.cdi;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks an abstract device class as managed and names the host and port of its board.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Connection
{
	String host();

	/**
	 * TCP port of the board, such as 4711 for the example thermostat.
	 */
	int port();
}
