package li.rudin.arduino.example;

import li.rudin.arduino.api.Arduino;
import li.rudin.arduino.api.cdi.Connection;

/**
 * Example device: a board on this machine with a temperature sensor, a heater and a reset.
 */
@Connection(host = "localhost", port = 4711)
public abstract class Thermostat implements Arduino
{
	/**
	 * As the managed tests show, getX queries key "x", setX sends "x=1" or "x=0" and doX sends
	 * "x=".
	 */
	public abstract double getTemperature();

	public abstract void setHeater(boolean on);

	public abstract void doReset();

	public boolean regulate(final double target)
	{
		boolean on = getTemperature() < target;
		setHeater(on);
		return on;
	}
}
