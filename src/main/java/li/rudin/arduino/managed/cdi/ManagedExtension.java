/*
 * CDI extension that turns each class annotated with Connection into a device bean. While the
 * container scans types, it records the matching classes. After discovery it builds one ethernet
 * connection per class from the annotation's host and port, gives it a TimedKeyValueCache and
 * registers a ManagedDeviceBean wrapping it. The container fires all ProcessAnnotatedType events
 * before AfterBeanDiscovery, so the list is complete when it is read.
 */
package li.rudin.arduino.managed.cdi;

import java.util.ArrayList;
import java.util.List;

import javax.enterprise.event.Observes;
import javax.enterprise.inject.spi.AfterBeanDiscovery;
import javax.enterprise.inject.spi.AnnotatedType;
import javax.enterprise.inject.spi.BeanManager;
import javax.enterprise.inject.spi.Extension;
import javax.enterprise.inject.spi.ProcessAnnotatedType;

import li.rudin.arduino.api.cdi.Connection;
import li.rudin.arduino.core.cache.TimedKeyValueCache;
import li.rudin.arduino.core.ethernet.ArduinoEthernetImpl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ManagedExtension implements Extension
{	
	private static final Logger logger = LoggerFactory.getLogger(ManagedExtension.class);
	
	<X> void processAnnotatedType(@Observes final ProcessAnnotatedType<X> pat) 
	{
		final AnnotatedType<X> type = pat.getAnnotatedType();
		if(type.getAnnotation(Connection.class) != null) {
			logger.info("Found managed device class: '{}'", type.getJavaClass().getName());
			deviceList.add(type.getJavaClass());
		}
	}

	/**
	 * Filled during type scanning and read once after discovery.
	 */
	private final List<Class<?>> deviceList = new ArrayList<Class<?>>();
	
	void afterBeanDiscovery(@Observes final AfterBeanDiscovery abd, BeanManager bm)
	{
		try {
			for(Class<?> type : deviceList) {
				Connection connection = type.getAnnotation(Connection.class);
				if(connection != null) {
					logger.info("Creating device instance for type '{}', host: '{}' and port: '{}'", type.getName(), connection.host(), connection.port());
					ArduinoEthernetImpl arduino = new ArduinoEthernetImpl(connection.host(), connection.port());
					arduino.setCache(new TimedKeyValueCache());
					
					abd.addBean(new ManagedDeviceBean(type, arduino, bm));
				}
			}
		}
		catch(Exception e) {
			// An exception ends the loop, so later classes get no bean, and it is reported as a
			// definition error, which makes the container fail deployment.
			abd.addDefinitionError(e);
		}
	}
}
