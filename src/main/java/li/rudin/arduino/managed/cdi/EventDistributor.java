/*
 * Turns connection callbacks into CDI events: each received or transmitted message is fired
 * through the BeanManager, qualified by a DeviceEvent literal that carries the device class,
 * message key and direction. One text value is fired several times, once for each Java type it
 * parses as, so observers can take String, Integer, Boolean, Double or Long parameters. Connection
 * state changes are fired as StateChangeEvent with an empty key, but only when the reported
 * current state differs from the last one seen.
 */
package li.rudin.arduino.managed.cdi;

import java.lang.annotation.Annotation;

import javax.enterprise.inject.spi.BeanManager;

import li.rudin.arduino.api.cdi.DeviceEvent;
import li.rudin.arduino.api.cdi.Direction;
import li.rudin.arduino.api.cdi.StateChangeEvent;
import li.rudin.arduino.api.listener.ArduinoListener;
import li.rudin.arduino.api.state.ConnectionState;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EventDistributor implements ArduinoListener 
{
	private static final Logger logger = LoggerFactory.getLogger(EventDistributor.class);
	
	private final BeanManager bm;
	private final Class<?> device;
	
	public EventDistributor(final BeanManager bm, final Class<?> device) {
		this.bm = bm;
		this.device = device;
	}
	
	@Override
	public void onMessageReceived(String key, String value) 
	{
		logger.debug("Incoming event: device({}) key({}) value({})", device.getName(), key, value);
		fireDynamic(key, value, Direction.INCOMING);
	}

	@Override
	public void onMessageTransmitted(String key, String value) 
	{
		logger.debug("Outgoing event: device({}) key({}) value({})", device.getName(), key, value);
		fireDynamic(key, value, Direction.OUTGOING);
	}

	private void fireDynamic(final String key, final String value, final Direction direction) 
	{
		// The same qualifier is reused for every typed copy of this message.
		DeviceEventType annotationType = new DeviceEventType(device, key, direction);
		bm.fireEvent(value, annotationType);
		
		// An empty value is fired only as a String, since none of the parses below accept it.
		if(value.length() == 0) return;
		
		// Worked example: value 1 fires String 1, Integer 1, Boolean true, Double 1.0 and Long 1,
		// while 2.5 fires only the String and Double 2.5.
		try {
			Integer i = Integer.parseInt(value);
			bm.fireEvent(i, annotationType);
			
			if(i.equals(1)) bm.fireEvent(true, annotationType);
			else if(i.equals(0)) bm.fireEvent(false, annotationType);
		}
		catch(NumberFormatException e) { };
		
		try {
			Double d = Double.parseDouble(value);
			bm.fireEvent(d, annotationType);
		}
		catch(NumberFormatException e) { };
		
		try {
			Long l = Long.parseLong(value);
			bm.fireEvent(l, annotationType);
		}
		catch(NumberFormatException e) { };
	}

	/**
	 * Starts as DISCONNECTED, so an initial DISCONNECTED report fires no event.
	 */
	private ConnectionState previousState = ConnectionState.DISCONNECTED;
	
	@Override
	public void onStateChange(ConnectionState currentState, ConnectionState targetState)
	{
		if(previousState != currentState) {
			logger.debug("Distributing state change: current({}) previous({})", currentState, previousState);
			DeviceEventType annotationType = new DeviceEventType(device, "", Direction.INCOMING);
			bm.fireEvent(new StateChangeEvent(previousState, currentState), annotationType);
			
			previousState = currentState;
		}
	}
	
	/**
	 * Hand-built DeviceEvent annotation instance used as an event qualifier; annotationType
	 * reports DeviceEvent so observers qualified with it can match.
	 */
	public static class DeviceEventType implements DeviceEvent
	{
		private final Class<?> device;
		private final String key;
		private final Direction direction;
		
		public DeviceEventType(final Class<?> device, final String key, final Direction direction) {
			this.device = device;
			this.direction = direction;
			this.key = key;
		}
		
		@Override
		public Class<? extends Annotation> annotationType() {
			return DeviceEvent.class;
		}

		@Override
		public Class<?> device() {
			return device;
		}

		@Override
		public String key() {
			return key;
		}

		@Override
		public Direction direction() {
			return direction;
		}
	}
}
