/*
 * Wraps another ControllerFactory: it delegates creation, then hands the stored RepositoryFX to
 * the new controller, so every controller it returns is RepositoryAware with its repository
 * already set.
 */
package rs.rensania.fxml;

import rs.rensania.datarest.client.ResourceEntity;
import rs.rensania.datarest.fx.RepositoryFX;

public class RepositoryAwareControllerFactory implements ControllerFactory {
    
    private ControllerFactory controllerFactory;
    private RepositoryFX<?> repo;
    
    public RepositoryAwareControllerFactory(ControllerFactory controllerFactory, RepositoryFX<?> repo) {
        this.controllerFactory = controllerFactory;
        this.repo = repo;
    }
    
    @Override
    public Object create(Class<?> controllerClass, Output output) {
        
        // The output goes to the delegate unchanged.
        Object controller = controllerFactory.create(controllerClass, output);
        
        if (controller instanceof RepositoryAware) {
            @SuppressWarnings("unchecked")
            RepositoryAware<ResourceEntity> repoAware = (RepositoryAware<ResourceEntity>) controller;
            
            repoAware.setRepository((RepositoryFX<ResourceEntity>) repo);
            
        } else {
            // A controller class that does not implement RepositoryAware is rejected here, after
            // the delegate has already created the instance.
            throw new RuntimeException(
                    String.format("Class %s does not implement %s interface", controllerClass.getName(), RepositoryAware.class.getSimpleName()));
        }        
        
        return controller;
    }
}
