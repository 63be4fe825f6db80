package li.rudin.arduino.api.cdi;

import li.rudin.arduino.api.state.ConnectionState;

/**
 * Fired when the connection of a device changes from one state to another.
 */
public class StateChangeEvent
{
	private final ConnectionState previousState;
	private final ConnectionState currentState;

	/**
	 * previousState is the state before the change, e.g. DISCONNECTED with currentState CONNECTED
	 * when a connection comes up.
	 */
	public StateChangeEvent(final ConnectionState previousState, final ConnectionState currentState) {
		this.previousState = previousState;
		this.currentState = currentState;
	}

	public ConnectionState getPreviousState()
	{
		return previousState;
	}

	public ConnectionState getCurrentState()
	{
		return currentState;
	}
}
