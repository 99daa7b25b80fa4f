/*
 * Unchecked exception wrapping whatever stopped a controller class from being instantiated; its
 * message names the class.
 */
package rs.rensania.fxml;

public class ControllerInstantiationException extends RuntimeException {

    private static final long serialVersionUID = -2324199795712462338L;
    
    public ControllerInstantiationException(Class<?> controllerClass, Throwable cause) {
        super(new StringBuilder().append("Couldn't instantiate controller class ").append(controllerClass.getName()).toString(), cause);
    }

}
