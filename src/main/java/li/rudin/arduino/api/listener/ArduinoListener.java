package li.rudin.arduino.api.listener;

import li.rudin.arduino.api.state.ConnectionState;

/**
 * Hears the messages a board sends and receives, and each change of its connection state.
 */
public interface ArduinoListener
{
	void onMessageReceived(String key, String value);

	void onMessageTransmitted(String key, String value);

	/**
	 * DISCONNECTED with target CONNECTED means the link was lost while still wanted.
	 */
	void onStateChange(ConnectionState currentState, ConnectionState targetState);
}
