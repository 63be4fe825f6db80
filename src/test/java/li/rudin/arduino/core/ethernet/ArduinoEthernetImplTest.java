/*
 * Runs an ArduinoEthernetImpl against a local Board on a free port, with a listener that logs each
 * callback as text. Checks sending, receiving, cached queries, reconnection after the board drops
 * the client, and silence once disconnected.
 */
package li.rudin.arduino.core.ethernet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import li.rudin.arduino.Board;
import li.rudin.arduino.api.listener.ArduinoListener;
import li.rudin.arduino.api.state.ConnectionState;
import li.rudin.arduino.core.cache.TimedKeyValueCache;

import org.junit.Test;

public class ArduinoEthernetImplTest
{
	private final BlockingQueue<String> heard = new LinkedBlockingQueue<String>();

	private final ArduinoListener listener = new ArduinoListener() {
		public void onMessageReceived(String key, String value) { heard.add("in " + key + "=" + value); }
		public void onMessageTransmitted(String key, String value) { heard.add("out " + key + "=" + value); }
		public void onStateChange(ConnectionState current, ConnectionState target) { heard.add(current + " " + target); }
	};

	private String nextHeard() throws InterruptedException
	{
		return heard.poll(3, TimeUnit.SECONDS);
	}

	@Test
	public void connectionCarriesMessagesAndReconnects() throws Exception
	{
		try(Board board = new Board(0)) {
			ArduinoEthernetImpl arduino = new ArduinoEthernetImpl("127.0.0.1", board.port());
			arduino.setCache(new TimedKeyValueCache());
			arduino.addListener(listener);
			arduino.setTargetState(ConnectionState.CONNECTED);
			// State entries read "current target"; this one is the connect done inside
			// setTargetState.
			assertEquals("CONNECTED CONNECTED", nextHeard());

			arduino.send("led", "1");
			assertEquals("led=1", board.next());
			assertEquals("out led=1", nextHeard());
			board.tell("temp=21");
			assertEquals("in temp=21", nextHeard());

			board.values.put("hum", "40");
			assertEquals("40", arduino.get("hum"));
			assertEquals("hum", board.next());
			assertEquals("in hum=40", nextHeard());
			board.values.put("hum", "41");
			// Within a second of the reply the cache answers, so no query is sent.
			assertEquals("40", arduino.get("hum"));
			// next waits one second; that wait also ages the cached 40 to MAX_AGE_MILLIS, so the
			// next get queries again.
			assertNull(board.next());
			assertEquals("41", arduino.get("hum"));
			assertEquals("hum", board.next());
			assertEquals("in hum=41", nextHeard());

			board.dropClient();
			// The reader sees EOF and reports the loss while still wanting CONNECTED, then
			// reconnects after RETRY_MILLIS.
			assertEquals("DISCONNECTED CONNECTED", nextHeard());
			assertEquals("CONNECTED CONNECTED", nextHeard());
			arduino.send("led", "0");
			assertEquals("led=0", board.next());
			assertEquals("out led=0", nextHeard());

			arduino.setTargetState(ConnectionState.DISCONNECTED);
			assertEquals("DISCONNECTED DISCONNECTED", nextHeard());
			arduino.send("led", "1");
			// The cached temp=21 is over a second old and the write is dropped, so get returns
			// null and no event follows.
			assertNull(arduino.get("temp"));
			assertNull(heard.poll());
		}
	}
}
