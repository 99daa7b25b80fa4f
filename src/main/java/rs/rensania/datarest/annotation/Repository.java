package rs.rensania.datarest.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Defines a {@link ResourceEntity} class as a repository class.
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Repository {

	/**
	 * 
	 * @return repository relation name
	 */
	String rel();

	/**
	 * <p>Should only one instance of this repository class exist in the entire application.</p>
	 *  
	 * @return should there be only one instance of this repository class.
	 */
	boolean singleton() default true;
}
