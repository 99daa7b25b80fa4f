package rs.rensania.fxml.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Field annotated with this annotation's value will be set to another
 * controller's field whose name equals to this value, before that
 * other controller's initialize method will get called.
 * 
 * In practice, before passing this controller's field value to another controller's field,
 * this controller itself is passed to that other controller as a *parameter*.
 * Afterwards, this controller's initialize method is called, and after that this controller's
 * field is set to other controller' field.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface Output
{
	// Name of the other controller's field that receives this field's value. It is empty by
	// default, so no argument is required.
	String value() default "";
}
