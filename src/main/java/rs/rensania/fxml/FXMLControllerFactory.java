/*
 * Decorates another ControllerFactory: the delegate builds every controller, and FXMLController
 * subclasses also receive the FXML task factory, the task factory and, as their parent output, the
 * Output they were created with.
 */
package rs.rensania.fxml;

import rs.rensania.task.TaskFactory;

public class FXMLControllerFactory implements ControllerFactory {
    
    private FXMLTaskFactory fxmlTaskFactory;
    private ControllerFactory defaultControllerFactory;
    private TaskFactory taskFactory;
        
    public FXMLControllerFactory(ControllerFactory defaultControllerFactory, FXMLTaskFactory fxmlTaskFactory, TaskFactory taskFactory) {
        this.defaultControllerFactory = defaultControllerFactory;
        this.fxmlTaskFactory = fxmlTaskFactory;
        this.taskFactory = taskFactory;
    }

    @Override
    public Object create(Class<?> controllerClass, Output output) {
        // isAssignableFrom matches FXMLController and any subclass; other classes are returned
        // exactly as the delegate builds them.
        if(FXMLController.class.isAssignableFrom(controllerClass)) {
            FXMLController controller = (FXMLController) defaultControllerFactory.create(controllerClass, output);
            
            // Set after the delegate has done its autowiring and value injection.
            controller.setFxmlTaskFactory(fxmlTaskFactory);
            controller.setTaskFactory(taskFactory);
            controller.setParentOutput(output);
            
            return controller;
        } else {
            return defaultControllerFactory.create(controllerClass, output);
        }
    }

}
