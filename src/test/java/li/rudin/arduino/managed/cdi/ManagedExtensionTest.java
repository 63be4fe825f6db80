/*
 * Boots Weld with a Board on 4711, the port Thermostat's Connection names, and uses a Probe bean.
 * It checks that the extension connects the device bean on first use and fires keyed events for
 * each value received or sent. It also checks that a bean recreated after the application-scoped
 * one is destroyed connects again.
 */
package li.rudin.arduino.managed.cdi;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.enterprise.context.ApplicationScoped;
import javax.enterprise.context.spi.AlterableContext;
import javax.enterprise.event.Observes;
import javax.enterprise.inject.spi.BeanManager;
import javax.inject.Inject;

import li.rudin.arduino.Board;
import li.rudin.arduino.api.Arduino;
import li.rudin.arduino.api.cdi.DeviceEvent;
import li.rudin.arduino.api.cdi.Direction;
import li.rudin.arduino.api.cdi.StateChangeEvent;
import li.rudin.arduino.example.Thermostat;

import org.jboss.weld.environment.se.Weld;
import org.jboss.weld.environment.se.WeldContainer;
import org.junit.Test;

public class ManagedExtensionTest
{
	/**
	 * Static because the observer methods are static and the test method reads the same queue.
	 */
	private static final BlockingQueue<Object> heard = new LinkedBlockingQueue<Object>();

	public static class Probe
	{
		@Inject
		Thermostat thermostat;

		@Inject
		Arduino arduino;

		static void incoming(@Observes @DeviceEvent(device = Thermostat.class, key = "temperature") Object value)
		{
			heard.add(value);
		}

		static void outgoing(@Observes @DeviceEvent(device = Thermostat.class, key = "heater", direction = Direction.OUTGOING) Object value)
		{
			heard.add(value);
		}

		static void state(@Observes @DeviceEvent(device = Thermostat.class) StateChangeEvent event)
		{
			heard.add(event.getPreviousState() + " -> " + event.getCurrentState());
		}
	}

	private static Object nextHeard() throws InterruptedException
	{
		return heard.poll(3, TimeUnit.SECONDS);
	}

	@Test
	public void deviceBeanConnectsAndFiresEvents() throws Exception
	{
		try(Board board = new Board(4711)) {
			board.values.put("temperature", "21");
			try(WeldContainer container = new Weld().initialize()) {
				Probe probe = container.select(Probe.class).get();
				assertEquals(21.0, probe.thermostat.getTemperature(), 0);
				assertEquals("DISCONNECTED -> CONNECTED", nextHeard());
				// The single reply "21" reaches an Object observer as String, Integer, Double and
				// Long, in this order.
				for(Object value : new Object[] { "21", 21, 21.0, 21L })
					assertEquals(value, nextHeard());

				assertEquals("21", probe.arduino.get("temperature"));
				BeanManager bm = container.getBeanManager();
				((AlterableContext) bm.getContext(ApplicationScoped.class)).destroy(bm.resolve(bm.getBeans(Thermostat.class)));
				assertEquals("CONNECTED -> DISCONNECTED", nextHeard());
				probe.thermostat.setHeater(true);
				assertEquals("DISCONNECTED -> CONNECTED", nextHeard());
				// An outgoing true is sent as "1" and observed as String, Integer, Boolean, Double
				// and Long.
				for(Object value : new Object[] { "1", 1, true, 1.0, 1L })
					assertEquals(value, nextHeard());
			}
			// Closing the container disconnects the second instance as well.
			assertEquals("CONNECTED -> DISCONNECTED", nextHeard());
		}
	}
}
