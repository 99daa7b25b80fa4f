package rs.rensania.fxml.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Field annotated with this annotation will be treated as a parameter of a fxml
 * controller.
 * Method parameter annotated with this annotation will ask to be given a parameter value
 * which was passed to the enclosing controller. Name is the name of the parameter
 * (optional)
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.PARAMETER})
public @interface Input
{
	// Empty by default, so the annotation can be used without a name.
	String value() default "";
}
