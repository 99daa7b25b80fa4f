package rs.rensania.fxml;

import javafx.scene.Node;

import rs.rensania.task.ExceptionHandler;
import rs.rensania.task.TaskFactory;
import rs.rensania.task.UIAccessor;

/**
 * Creates FXMLTasks that share one loader factory, exception handler and UI accessor.
 */
public class FXMLTaskFactory {
    
    private FXMLLoaderFactory loaderFactory;
    private ExceptionHandler errorHandler;
    private UIAccessor uiAccessor;
    private FXMLControllerFactory fxmlControllerFactory;
   
    public FXMLTaskFactory(FXMLLoaderFactory loaderFactory, ExceptionHandler errorHandler, UIAccessor uiAccessor, 
            ControllerFactory controllerFactory, TaskFactory taskFactory) {
        this.loaderFactory = loaderFactory;
        this.errorHandler = errorHandler;
        this.uiAccessor = uiAccessor;
        
        // the fxml controller factory gets this task factory and the given task factory
        fxmlControllerFactory = new FXMLControllerFactory(controllerFactory, this, taskFactory);
    } 
    
    /**
     * Create FXML Task from specified FXML and controller type 
     * @param fxml FXML location
     * @param controllerClass Controller type/class
     * @return FXMLTask instance
     */
    @SuppressWarnings("unchecked")
    public <V extends Node, C> FXMLTask<V, C> createTask(String fxml, Class<C> controllerClass) {
        
        // FXMLController implementations are created through the fxml controller factory
        if (FXMLController.class.isAssignableFrom(controllerClass))
            return new FXMLTask<V, C>(fxml, controllerClass, loaderFactory, this.fxmlControllerFactory, errorHandler, uiAccessor);
        
        // Other controller classes get no controller factory. Their annotation wrappers are then
        // built with no-arg constructors.
        return new FXMLTask<V, C>(fxml, controllerClass, loaderFactory, null, errorHandler, uiAccessor);
    }
    
    
    /**
     * Creates FXML task for the given controller class, without an explicit FXML location
     * @param controllerClass Controller class 
     * @return FXMLTask instance
     */
    @SuppressWarnings("unchecked")
    public <V extends Node, C> FXMLTask<V, C> createTask(Class<C> controllerClass) {
        
        // Same factory selection as above. The null fxml makes the task use the loader overloads
        // that take only the controller class.
        if (FXMLController.class.isAssignableFrom(controllerClass))
            return new FXMLTask<V, C>(null, controllerClass, loaderFactory, this.fxmlControllerFactory, errorHandler, uiAccessor);
        
        return new FXMLTask<V, C>(null, controllerClass, loaderFactory, null, errorHandler, uiAccessor);
    }
}
