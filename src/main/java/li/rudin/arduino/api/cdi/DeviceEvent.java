package li.rudin.arduino.api.cdi;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.inject.Qualifier;

/**
 * Qualifies the events of one device class by key and direction; state events carry the empty key
 * and INCOMING.
 */
@Qualifier
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.PARAMETER, ElementType.FIELD, ElementType.METHOD, ElementType.TYPE })
public @interface DeviceEvent
{
	Class<?> device();

	// The empty default is the key state events carry, so an observer that names no key hears
	// state changes.
	String key() default "";

	Direction direction() default Direction.INCOMING;
}
