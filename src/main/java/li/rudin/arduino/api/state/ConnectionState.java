package li.rudin.arduino.api.state;

/**
 * State of the connection to a board, both as it is and as it is wanted.
 */
public enum ConnectionState
{
	/**
	 * Serves both as the actual and as the target state.
	 */
	CONNECTED, DISCONNECTED
}
