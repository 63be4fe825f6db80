package li.rudin.arduino.example;

import org.jboss.weld.environment.se.Weld;
import org.jboss.weld.environment.se.WeldContainer;

/**
 * Example: boots Weld SE, which loads the managed extension, and works with the thermostat bean.
 */
public class Main
{
	public static void main(final String[] args)
	{
		// Closing the container disconnects the application-scoped thermostat, as the extension
		// test shows.
		try(WeldContainer container = new Weld().initialize()) {
			Thermostat thermostat = container.select(Thermostat.class).get();
			System.out.println("Temperature: " + thermostat.getTemperature());
			// Reads the temperature, then sends the heater state for a target of 22.
			System.out.println("Heater on below 22: " + thermostat.regulate(22));
			thermostat.doReset();
		}
	}
}
