/*
 * Routes every call on a generated device proxy: concrete methods run their own body, abstract
 * methods declared by Arduino or ArduinoEthernet are forwarded to the wrapped connection, and
 * other abstract methods become key/value messages chosen by their name prefix. Getters query the
 * connection and convert the text reply to the method's return type with TypeConverter, while
 * setters and do-methods convert their argument to text and send it. The interceptor keeps no
 * state besides the connection and type it was built with.
 */
package li.rudin.arduino.managed;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import li.rudin.arduino.api.Arduino;
import li.rudin.arduino.api.ArduinoEthernet;
import li.rudin.arduino.managed.converter.TypeConverter;

import net.sf.cglib.proxy.MethodInterceptor;
import net.sf.cglib.proxy.MethodProxy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ManagedInterceptor implements MethodInterceptor
{	
	private static final Logger logger = LoggerFactory.getLogger(ManagedInterceptor.class);
	
	public final Arduino arduino;
	public final Class<?> type;
	
	public ManagedInterceptor(final Class<?> type, final Arduino arduino) {
		this.arduino = arduino;
		this.type = type;
	}
	
	@Override
	public Object intercept(Object obj, Method method, Object[] args, MethodProxy proxy) throws Throwable 
	{
		String methodName = method.getName();
		Class<?> methodOwner = method.getDeclaringClass();
		logger.trace("Intercepted method {}.{}", methodOwner.getSimpleName(), methodName);
		
		// Method not abstract, so we don't bother to replace it!
		if(!Modifier.isAbstract(method.getModifiers())) {
			return proxy.invokeSuper(obj, args);
		} 
		// Method of "Arduino" interface, so we pass the call to the ArduinoImplementation
		else if(methodOwner == Arduino.class || methodOwner == ArduinoEthernet.class) {
			return proxy.invoke(arduino, args);
		} 
		else {
			if(methodName.startsWith("get")) {
				// The key is the name after the prefix with its first letter lowercased, e.g.
				// getTemperature queries key temperature.
				String key = methodName.substring(3, 4).toLowerCase() + methodName.substring(4);
				String str = arduino.get(key);
				
				if(str == null) throw new IllegalArgumentException("null-result from query: " + key);
				// Trimming removes surrounding whitespace from the reply before it is parsed into
				// the return type.
				str = str.trim();
				
				return TypeConverter.convertIncoming(str, method.getReturnType());
			}
			if(methodName.startsWith("set")) {
				String key = methodName.substring(3, 4).toLowerCase() + methodName.substring(4);
				
				// One argument is sent in its text form, and a setter without arguments sends an
				// empty value.
				if(args.length == 1) {
					arduino.send(key, TypeConverter.convertOutgoing(args[0]));
				} else if(args.length == 0) {
					arduino.send(key, "");
				}
				
				return null;
			}
			if(methodName.startsWith("do")) {
				// The do prefix is two letters long, so doReset sends key reset.
				String key = methodName.substring(2, 3).toLowerCase() + methodName.substring(3);
				
				if(args.length == 1) {
					arduino.send(key, TypeConverter.convertOutgoing(args[0]));
				} else if(args.length == 0) {
					arduino.send(key, "");
				}
			}
			
			return null;
		}
	}
}
