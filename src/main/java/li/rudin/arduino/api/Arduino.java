package li.rudin.arduino.api;

import li.rudin.arduino.api.listener.ArduinoListener;
import li.rudin.arduino.api.state.ConnectionState;

/**
 * A board that exchanges key/value messages: values are queried and sent by key, listeners hear the
 * traffic, and the connection follows the target state it is given.
 */
public interface Arduino
{
	/**
	 * Gives the value for key, or null when it cannot be had in time.
	 */
	String get(String key);

	/**
	 * The key must not hold '=', since received lines are split at the first '='.
	 */
	void send(String key, String value);

	void addListener(ArduinoListener listener);

	void removeListener(ArduinoListener listener);

	void setTargetState(ConnectionState state);
}
