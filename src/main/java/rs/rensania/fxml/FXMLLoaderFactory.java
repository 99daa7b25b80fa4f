/*
 * Creates JavaFX FXMLLoaders bound to a controller, using the resource bundle from the optional
 * LocaleContext and the optional BuilderFactory. The class-based overloads take the FXML path from
 * the class's @FXMLView value and build the controller through a ControllerFactory. All of them
 * funnel into the overload that takes an fxml path and a ready controller.
 */
package rs.rensania.fxml;

import javafx.fxml.FXMLLoader;
import javafx.util.BuilderFactory;

import org.springframework.util.Assert;

import rs.rensania.fxml.annotation.FXMLView;

public class FXMLLoaderFactory {

    private LocaleContext localeContext;   
    private BuilderFactory builderFactory;   
    private ControllerFactory controllerFactory;

    public FXMLLoaderFactory(LocaleContext localeContext, BuilderFactory builderFactory, ControllerFactory controllerFactory) {
        this.localeContext = localeContext;
        this.builderFactory = builderFactory;
        this.controllerFactory = controllerFactory;
    }

    public FXMLLoader createLoader(String fxml, Object controller) {
        validate(fxml);
        // The path is resolved with Class.getResource relative to the controller's class: for a
        // controller in package a.b, "main.fxml" resolves to a/b/main.fxml, while "/main.fxml"
        // starts at the classpath root.
        FXMLLoader fxmlLoader = new FXMLLoader(controller.getClass().getResource(fxml), localeContext != null ? localeContext.getResources() : null, builderFactory);
        fxmlLoader.setController(controller);
        return fxmlLoader;
    }
    
    public FXMLLoader createLoader(String fxml, Class<?> controllerClass, ControllerFactory factory, Output output) {
        validate(controllerClass);
        return createLoader(fxml, factory.create(controllerClass, output));
    }
    
    public FXMLLoader createLoader(String fxml, Class<?> controllerClass, Output output) {
        validate(controllerClass);
        return createLoader(fxml, controllerClass, controllerFactory, output);
    }
    
    public FXMLLoader createLoader(Class<?> controllerClass, ControllerFactory factory, Output output) {
        validate(controllerClass);
        return createLoader(controllerClass.getAnnotation(FXMLView.class).value(), controllerClass, factory, output);
    }
    
    public FXMLLoader createLoader(Class<?> controllerClass, Output output) {
        validate(controllerClass);
        return createLoader(controllerClass.getAnnotation(FXMLView.class).value(), controllerClass, controllerFactory, output);
    }
    
    private void validate(String fxml) {
        // Rejects null and empty paths with IllegalArgumentException.
        Assert.hasLength(fxml, "FXML file must be defined");
    }
    
    private void validate(Class<?> controllerClass) {
        Assert.notNull(controllerClass, "Controller class can't be null");
        Assert.notNull(controllerClass.getAnnotation(FXMLView.class), String.format("Class %s must be annotated with @%s", controllerClass.getName(), FXMLView.class.getSimpleName()));
    }

}
