/*
 * Unchecked exception for a value that couldn't be injected into a named field of a controller
 * class.
 */
package rs.rensania.fxml;

public class ControllerInputException extends RuntimeException {

    private static final long serialVersionUID = -3648650768024536042L;

    public ControllerInputException(String fieldName, Class<?> controllerClass, Throwable cause) {
        super(String.format("Couldn't inject field value. Field =  %s, Class = %s", fieldName, controllerClass.getName()), cause);
    }

}
