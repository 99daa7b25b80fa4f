/*
 * Creates a controller instance of a given class, handing it an Output.
 */
package rs.rensania.fxml;

public interface ControllerFactory {

    public Object create(Class<?> controllerClass, Output output);

}
