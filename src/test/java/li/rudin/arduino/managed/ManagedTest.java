/*
 * Checks that a proxy from Managed.create turns abstract set, do and get methods into messages
 * keyed by the rest of the name with its first letter lowercased, against a Board with no cache.
 */
package li.rudin.arduino.managed;

import static org.junit.Assert.assertEquals;

import li.rudin.arduino.Board;
import li.rudin.arduino.api.Arduino;
import li.rudin.arduino.api.state.ConnectionState;
import li.rudin.arduino.core.ethernet.ArduinoEthernetImpl;

import org.junit.Test;

public class ManagedTest
{
	public static abstract class Lamp implements Arduino
	{
		public abstract void setX(boolean on);

		public abstract void doX();

		public abstract double getX();

		public abstract double getMissing();

		public double switchOn()
		{
			setX(true);
			return getX() * 2;
		}
	}

	@Test
	public void proxyTurnsCallsIntoMessages() throws Exception
	{
		try(Board board = new Board(0)) {
			ArduinoEthernetImpl arduino = new ArduinoEthernetImpl("127.0.0.1", board.port());
			Lamp lamp = Managed.create(Lamp.class, arduino);
			lamp.setTargetState(ConnectionState.CONNECTED);

			// setX(true) sends "x=1", which the board remembers, so getX's query returns "1" and
			// switchOn gives 1.0 * 2.
			assertEquals(2.0, lamp.switchOn(), 0);
			assertEquals("x=1", board.next());
			assertEquals("x", board.next());

			lamp.doX();
			// A do method sends its key with an empty value.
			assertEquals("x=", board.next());
			lamp.send("y", "3");
			assertEquals("y=3", board.next());

			try {
				// The board has no "missing" key, so the query gets no reply and the getter throws
				// IllegalArgumentException.
				lamp.getMissing();
				throw new AssertionError("no exception for a key the board does not answer");
			}
			catch(IllegalArgumentException e) {
				assertEquals("missing", board.next());
			}
			lamp.setTargetState(ConnectionState.DISCONNECTED);
		}
	}
}
