package rs.rensania.fxml.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javafx.scene.Node;

import rs.rensania.fxml.Wrapper;
import rs.rensania.fxml.WrapperDefault;

/**
 * Class annotated with this annotation will be treated as a controller class
 * of a fxml file, with this annotation value as file's location (within, say,
 * resources folder).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface FXMLView
{
	String value();
	
	// Wrapper classes for the view, each wrapping a Node subtype. The default is a single
	// WrapperDefault.
	Class<? extends Wrapper<? extends Node>>[] wrappers() default WrapperDefault.class;
}
