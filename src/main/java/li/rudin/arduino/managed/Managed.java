package li.rudin.arduino.managed;

import li.rudin.arduino.api.Arduino;
import net.sf.cglib.proxy.Enhancer;

/**
 * Creates proxies of abstract device classes whose calls are routed by a ManagedInterceptor to a
 * board connection.
 */
public class Managed
{
	public static <T> T create(final Class<T> type, final Arduino arduino)
	{
		Enhancer enhancer = new Enhancer();
		enhancer.setSuperclass(type);
		enhancer.setCallback(new ManagedInterceptor(type, arduino));
		// The proxy subclasses type, so type must not be final and must have a visible no-argument
		// constructor.
		return type.cast(enhancer.create());
	}
}
