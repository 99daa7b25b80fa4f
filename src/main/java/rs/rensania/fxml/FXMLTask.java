package rs.rensania.fxml;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;

import javafx.application.Platform;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.util.Callback;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StringUtils;

import rs.rensania.fxml.annotation.FXMLView;
import rs.rensania.task.AbstractTask;
import rs.rensania.task.ExceptionHandler;
import rs.rensania.task.UIAccessor;

/**
 * Task that returns both FXML view (application view) 
 * and controller that manages that view.
 *    
 * FXML controllers can be:
 *      <li>{@link rs.rensania.fxml.FXMLController} implementations - used mainly for single view</li>
 *      <li>No specific class specifications. In case when view consists of partial views, they can communicate using either controller injection
 *      or value injection/output</li> 
 *      
 * @param <V> Type of the view
 * @param <C> Type of the controller 
 */
public class FXMLTask<V extends Node, C> extends AbstractTask<FXMLValuePair<V, C>>  {

    private static Logger logger = LoggerFactory.getLogger(FXMLTask.class);
    
    private Callback<FXMLLoader, Void> beforeLoad;
    private Output output = new Output();
    private FXMLLoaderFactory fxmlLoaderFactory;    
    private String fxml;
    private Class<?> controllerClass;
    private FXMLLoader loader;
    private ControllerFactory controllerFactory;
    private List<Wrapper<Node>> wrappers;
    
    FXMLTask(
            String fxml, 
            Class<?> controllerClass,
            FXMLLoaderFactory fxmlLoaderFactory, 
            ControllerFactory controllerFactory,
            ExceptionHandler exceptionHandler, 
            UIAccessor uiAccessor)  {
        
        super(exceptionHandler, uiAccessor);
        
        this.fxmlLoaderFactory = fxmlLoaderFactory;
        this.fxml = fxml;
        this.controllerClass = controllerClass;
        this.controllerFactory = controllerFactory;
    }
         
    @SuppressWarnings("unchecked")
    @Override
    protected FXMLValuePair<V, C> doInBackground() throws Exception {

        // An empty or null fxml selects the loader overloads that take only the controller class.
        // A non-null controllerFactory selects the overloads that create controllers through it.
        if (!StringUtils.isEmpty(fxml)) {
            if (controllerFactory != null) {
                
                loader = fxmlLoaderFactory.createLoader(fxml, controllerClass, controllerFactory, output);
            } else {
                loader = fxmlLoaderFactory.createLoader(fxml, controllerClass, output); 
            }
        } else {
            if (controllerFactory != null) {               
                loader = fxmlLoaderFactory.createLoader(controllerClass, controllerFactory, output);
            } else {                
                loader = fxmlLoaderFactory.createLoader(controllerClass, output);
            }            
        }            
      
        if (beforeLoad != null) {
            // The callback runs on the JavaFX Application thread, and load below waits for it.
            FutureTask<Void> before = new FutureTask<>(() -> beforeLoad.call(loader));
            Platform.runLater(before);
            before.get();
        }
        
        V view = loader.<V>load();
        C controller = loader.getController();
        
        // This is null when the controller class has no @FXMLView annotation.
        List<Wrapper<Node>> controllerLevelWrappers = getWrappersFromAnnotation(controllerClass);
                           
        // Controller-level wrappers are applied only for FXMLController implementations.
        // setRootNode gets the view after these wrappers but before the instance-level ones, so it
        // can differ from the returned view.
        if (controller instanceof FXMLController) {
                
                if (controllerLevelWrappers != null) 
                    for (Wrapper<Node> wrapper : controllerLevelWrappers) 
                        view = (V) wrapper.wrap(view);
                
                ((FXMLController) controller).setRootNode(view);
        }        
               
        // process instance level wrappers, applied after the controller level ones
        if (wrappers != null) 
            for (Wrapper<Node> wrapper : wrappers) 
                view = (V) wrapper.wrap(view);
        
        // log info
        FXMLView fxmlView = controller.getClass().getAnnotation(FXMLView.class);
        
        // The annotation value is preferred in the log. Tasks created without a location log a
        // null fxml here.
        if (fxmlView != null) {
            logger.debug("FXML view loaded: " + fxmlView.value());
        } else {
            logger.debug("FXML view loaded: " + fxml);
        }   
        
        // The view is the result of the last wrapper applied, or the loaded root if there were
        // none.
        return new FXMLValuePair<V, C>(view, controller);
    }
    
    /**
     * Returns null rather than an empty list when the annotation is absent. Wrappers are created
     * in declared order, through controllerFactory with a null output if one is set, otherwise
     * through the no-arg constructor.
     */
    @SuppressWarnings("unchecked")
    private List<Wrapper<Node>> getWrappersFromAnnotation(Class<?> controllerClass) {
        
        FXMLView fxmlView = controllerClass.getAnnotation(FXMLView.class);
        
        if (fxmlView == null) return null;
            
        List<Wrapper<Node>> wrappers = new ArrayList<Wrapper<Node>>();
        
        for (Class<? extends Wrapper<? extends Node>> wrapper : fxmlView.wrappers()) 
            if (controllerFactory != null) {                
                wrappers.add((Wrapper<Node>) controllerFactory.create(wrapper, null));                
            } else {                
                try {                
                    wrappers.add((Wrapper<Node>) wrapper.newInstance());
                } catch (InstantiationException | IllegalAccessException e) {
                    // Instantiation failures are rethrown unchecked, which ends doInBackground.
                    throw new IllegalArgumentException("Could not instantiate wrapper: " + wrapper.getName(), e);
                }
            }                 
        
        return wrappers;
    }
    
    /**
     * Callback executed on JavaFX Application thread immediately before FXML loading.
     *  
     * @param beforeLoad Logic that gets JavaFX FXML loader as input
     * @return Same task instance extended by before load logic
     */
    public FXMLTask<V, C> beforeLoad(Callback<FXMLLoader, Void> beforeLoad) {
        // This replaces any earlier callback, so only the last one given runs.
        this.beforeLoad = beforeLoad;
        return this;
    }   
    
    /**
     * Output values to be injected into FXML controller fields
     * @param output Output 
     * @return Same task instance extended by output
     */
    public FXMLTask<V, C> output(Output output) {
        // Values accumulate across calls and are not replaced.
        this.output.and(output);
        return this;
    }
    
    /**
     * Output values to be injected into FXML controller fields. Output values instantiated by that way 
     * does not have name alias hence can be injected just by type
     * @param vals Values to be outputed.
     * @return Same task instance extended by output
     */
    public FXMLTask<V, C> output(Object... vals) {
        this.output.and(Output.values(vals));
        return this;
    }
    
    /**
     * As part of the output, only useful when current view makes part in another view and have some relation with
     * controller that manages that parent view.     
     * @param parentController Parent FXML controller or any controller manages FXML view where this view is part of
     * @return Same FXML task instance
     */
    public FXMLTask<V, C> parent(Object parentController) {
        // The parent's @Output fields are read now, at this call, not when the view loads.
        this.output.and(parentController);
        return this;
    }
    
    /**
     * Specifies Top level view type
     * @param type Type of the top level view (application root view)
     * @return Same FXML task instance with specified top level view type
     */
    @SuppressWarnings("unchecked")
    public <T extends Node> FXMLTask<T, C> forType(Class<T> type) {
        // Only the compile-time view type changes and nothing is checked. A wrong type fails with
        // ClassCastException where the view is used.
        return (FXMLTask<T, C>) this;
    }
    
    /**
     * Use wrapper to wrap up original view (root) with new root node
     * @param <P> New root node type
     * @param wrapper Wrapper used to wrap up original view
     * @return Same FXML task instance with possibly new root node type
     */
    @SuppressWarnings("unchecked")
    public <P extends Node> FXMLTask<P, C> wrap(Wrapper<P> wrapper) {
        
        // Wrappers run in the order added, each wrapping the previous result, after any
        // controller-level wrappers.
        if (wrappers == null) wrappers = new ArrayList<>();
        
        wrappers.add((Wrapper<Node>) wrapper);
        return (FXMLTask<P, C>) this;
    }
    

    /**
     * Handles the loaded view and controller:
     *      1. applies CSS to the view
     *      2. interface callbacks (PostLoad)
     *      3. invokes @PostConstruct methods with parameters taken from the output
     */
    @Override
    protected void finalize(FXMLValuePair<V, C> pair) {
        
        // The order is CSS first, then PostLoad, then @PostConstruct methods.
        pair.getView().applyCss();
        
        // process interface callbacks __ post load
        if (pair.getController() instanceof PostLoad)
            ((PostLoad) pair.getController()).postLoad();
        
       
        // Methods come from the controller class and its superclasses. An overridden method runs
        // once, as the subclass declaration. A missing parameter value surfaces as
        // ControllerMethodException.
        for (Method method : this.getAllMethods(pair.getController()))
            if (method.isAnnotationPresent(PostConstruct.class)) 
                try {                        
                    method.setAccessible(true);
                    Object[] params = output.getMethodParams(method);
                    method.invoke(pair.getController(), params);
                    method.setAccessible(false);
                } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
                    throw new ControllerMethodException(pair.getController().getClass(), method, e);
                }
    }
    
    // get all methods including assigned to super class, except Object base class
    private <T> List<Method> getAllMethods(T t) {
        
        List<Method> methods = new ArrayList<>();
        Class<?> clazz = t.getClass();
        
        // The walk goes subclass first, so overriding declarations are recorded before the ones
        // they hide.
        while (clazz != Object.class) {
            
            for (Method method : clazz.getDeclaredMethods()) 
                if (!methods.stream().filter(m -> equalMethods(m, method)).findAny().isPresent()) 
                    methods.add(method);

            clazz = clazz.getSuperclass();
        }
        
        return methods;
    }
     
    // methods are equal when name, return type and parameter types match
    private boolean equalMethods(Method m1, Method m2) {
        if (m1.getName() == m2.getName()) {
            if (!m1.getReturnType().equals(m2.getReturnType()))
                return false;
            
            if (!equalParamTypes(m1.getParameterTypes(), m2.getParameterTypes()))
                return false;
        } else {
            return false;
        }
        
        return true;
    }
    
    /**
     * Parameter types must match position by position. Arrays of different length never match.
     */
    private boolean equalParamTypes(Class<?>[] params1, Class<?>[] params2) {
        
        if (params1.length == params2.length) {
            for (int i = 0; i < params1.length; i++) 
                if (params1[i] != params2[i])
                    return false;
        } else {
            return false;
        }
            
        return true;
    }

    @Override
    public String toString() {
        // loader is set only in doInBackground, so before loading the location is unknown.
        if (loader != null) {
            return "FXMLTask [location=" + loader.getLocation() + "]";
        } else {
            return "FXMLTask [ Unknown ]";
        }
    }
}
