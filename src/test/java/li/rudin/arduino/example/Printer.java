package li.rudin.arduino.example;

import javax.enterprise.event.Observes;

import li.rudin.arduino.api.cdi.DeviceEvent;
import li.rudin.arduino.api.cdi.Direction;
import li.rudin.arduino.api.cdi.StateChangeEvent;

/**
 * Example observer: prints the temperature the thermostat reports, the heater value sent to it and
 * its connection changes.
 */
public class Printer
{
	/**
	 * The value arrives converted to the parameter type; one reply is fired once per type, as a
	 * String and as numbers.
	 */
	void temperature(@Observes @DeviceEvent(device = Thermostat.class, key = "temperature") Double value)
	{
		System.out.println("Event: temperature " + value + " from the board");
	}

	/**
	 * Hears the heater value sent to the board, which goes out as "1" or "0".
	 */
	void heater(@Observes @DeviceEvent(device = Thermostat.class, key = "heater", direction = Direction.OUTGOING) Boolean on)
	{
		System.out.println("Event: heater " + on + " sent to the board");
	}

	/**
	 * Naming no key selects the state events.
	 */
	void state(@Observes @DeviceEvent(device = Thermostat.class) StateChangeEvent event)
	{
		System.out.println("Event: connection " + event.getPreviousState() + " -> " + event.getCurrentState());
	}
}
