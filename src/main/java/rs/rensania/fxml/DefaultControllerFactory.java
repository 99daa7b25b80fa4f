/*
 * Builds a controller by reflection, lets the Spring bean factory autowire its dependencies, then
 * has the given Output inject its values into it.
 */
package rs.rensania.fxml;

import org.springframework.beans.factory.config.AutowireCapableBeanFactory;

/**
 * 
 * This class creates a ready for use controller instances
 * 
 */
public class DefaultControllerFactory implements ControllerFactory {

    private AutowireCapableBeanFactory autowireCapableBeanFactory;
    
    public DefaultControllerFactory(AutowireCapableBeanFactory autowireCapableBeanFactory) {
        this.autowireCapableBeanFactory = autowireCapableBeanFactory;
    }

    @SuppressWarnings("rawtypes")
    @Override
    public Object create(Class controllerClass, Output output) {
        try {
            // Create a new instance
            Object instance = controllerClass.newInstance();
            // Inject dependencies
            autowireCapableBeanFactory.autowireBean(instance);
            
            // A null output is allowed and only skips value injection, leaving just the Spring
            // dependencies set.
            if(output != null) {
                // Inject values
                output.inject(instance);
            }
            
            return instance;
        } catch (InstantiationException | IllegalAccessException e) {
            throw new ControllerInstantiationException(controllerClass, e);
        }
    }

}
