/*
 * Registers one device class as an application-scoped CDI bean backed by a single Arduino
 * connection. The first create call builds the managed proxy, attaches an EventDistributor as a
 * connection listener and asks the connection to reach CONNECTED; later calls return that same
 * object. destroy reverses these steps and clears the cached instance, so the next create builds a
 * fresh proxy and listener. The bean is exposed as Object, the device class and Arduino, with the
 * Default and Any qualifiers and no name.
 */
package li.rudin.arduino.managed.cdi;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.enterprise.context.ApplicationScoped;
import javax.enterprise.context.spi.CreationalContext;
import javax.enterprise.inject.Any;
import javax.enterprise.inject.Default;
import javax.enterprise.inject.spi.Bean;
import javax.enterprise.inject.spi.BeanManager;
import javax.enterprise.inject.spi.InjectionPoint;
import javax.enterprise.inject.spi.PassivationCapable;
import javax.enterprise.util.AnnotationLiteral;

import li.rudin.arduino.api.Arduino;
import li.rudin.arduino.api.state.ConnectionState;
import li.rudin.arduino.managed.Managed;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ManagedDeviceBean implements Bean<Object>, PassivationCapable
{
	private static final Logger logger = LoggerFactory.getLogger(ManagedDeviceBean.class);
	
	private final BeanManager bm;
	private final Class<?> type;
	private final Arduino arduino;
	
	/**
	 * Cached proxy, null until create runs and again after destroy.
	 */
	private Object instance;
	/**
	 * Kept so destroy removes exactly the listener that create added.
	 */
	private EventDistributor distributor;
	
	public ManagedDeviceBean(final Class<?> type, final Arduino arduino, final BeanManager bm) {
		this.type = type;
		this.arduino = arduino;
		this.bm = bm;
	}

	@Override
	public Object create(CreationalContext<Object> creationalContext) 
	{
		// For now, we store references as RuntimeSingleton
		if(instance == null) {
			logger.debug("Creating instance for type: {}", type);
			instance = Managed.create(type, arduino);
			
			distributor = new EventDistributor(bm, type);
			arduino.addListener(distributor);
			// The target state is set after the listener is added, so the distributor is already
			// registered when the connection starts changing state.
			arduino.setTargetState(ConnectionState.CONNECTED);
		}
		
		return instance;
	}

	@Override
	public void destroy(Object instance, CreationalContext<Object> creationalContext) 
	{
		logger.debug("Destroying instance for type: {}", type);
		arduino.setTargetState(ConnectionState.DISCONNECTED);
		arduino.removeListener(distributor);
		
		// Clearing the cache lets a later create rebuild the proxy and register a new listener.
		this.instance = null;
		creationalContext.release();
	}

	@Override
	public Set<Type> getTypes() 
	{
		Set<Type> set = new HashSet<Type>();
		set.add(Object.class);
		
		set.add(type);
		// Adding Arduino as a bean type makes this bean eligible for Arduino injection points as
		// well as for the device class.
		set.add(Arduino.class);
		
		return set; 
	}

	@Override
	public Set<Annotation> getQualifiers() 
	{
		Set<Annotation> set = new HashSet<Annotation>();
		set.add(new AnnotationLiteral<Default>() {});
		set.add(new AnnotationLiteral<Any>() {});
		
		return set;
	}

	@Override
	public Class<? extends Annotation> getScope() 
	{
		return ApplicationScoped.class;
	}

	@Override
	public String getName() 
	{
		return null;
	}

	@Override
	public Set<Class<? extends Annotation>> getStereotypes() 
	{
		return Collections.emptySet();
	}

	@Override
	public boolean isAlternative() 
	{
		return false;
	}

	@Override
	public Class<?> getBeanClass() 
	{
		return type;
	}

	@Override
	public Set<InjectionPoint> getInjectionPoints() 
	{
		return Collections.emptySet();
	}

	@Override
	public boolean isNullable() 
	{
		return false;
	}

	@Override
	public String getId() 
	{
		// The passivation id is this bean object's hash code as text.
		return "" + hashCode(); 
	}
}
