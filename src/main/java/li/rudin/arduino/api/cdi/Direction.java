package li.rudin.arduino.api.cdi;

/**
 * Whether a message came from the board or went to it.
 */
public enum Direction
{
	/**
	 * INCOMING is the default direction of DeviceEvent, so observers of incoming values may omit
	 * it.
	 */
	INCOMING, OUTGOING
}
