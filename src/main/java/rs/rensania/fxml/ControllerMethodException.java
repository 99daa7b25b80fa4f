/*
 * Unchecked exception for a controller method that couldn't be invoked; its message joins the
 * method name, the cause's message (empty text when cause is null) and the class name.
 */
package rs.rensania.fxml;

import java.lang.reflect.Method;

public class ControllerMethodException extends RuntimeException {

    private static final long serialVersionUID = -2324199795712462338L;

    public ControllerMethodException(Class<?> controllerClass, Method method, Throwable cause) {
        super(String.format("Colud not invoke the controller method: %s() [%s]. Class: %s", method.getName(), cause != null ? cause.getMessage() : "", controllerClass.getName()), cause);
    }

}
