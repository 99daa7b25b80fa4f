package rs.rensania.fxml;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.function.Consumer;
import java.util.function.Supplier;

import javafx.fxml.Initializable;
import javafx.scene.Node;
import javafx.scene.Parent;

import org.springframework.util.Assert;

import rs.rensania.task.Job;
import rs.rensania.task.Task;
import rs.rensania.task.TaskFactory;

/**
 * <p>
 * Abstract super class for every FXML controller.<br>
 * Runs asynchronous tasks from the FX Application thread.<br>
 * Creates view model objects asynchronously.<br>
 * Provides API for daisy chaining loaders and background tasks.
 * </p>
 * 
 *
 */
public abstract class FXMLController implements Initializable, PostLoad {
	
	/**
	 * Starts empty but is replaced by FXMLControllerFactory, possibly with null.
	 */
	private Output parentOutput = new Output();	
	private FXMLTaskFactory fxmlTaskFactory;
	private FXMLJob job;
	private Node view;
	private TaskFactory taskFactory;
	
	/**
	 * <p>
	 * Sets task factory for this controller
	 * </p>
	 * 
	 * @param taskFactory background task factory
	 */
	public void setTaskFactory(TaskFactory taskFactory) {
	    this.taskFactory = taskFactory;
	}
	
	/**
	 * <p>
	 * Sets FXML task factory for this controller
	 * </p>
	 * 
	 * @param taskFactory FXML task factory
	 */
	void setFxmlTaskFactory(FXMLTaskFactory taskFactory) {
		this.fxmlTaskFactory = taskFactory;
	}
	
	/**
	 * <p>
	 * Sets parent output
	 * </p>
	 * 
	 * @param parentOutput
	 */
    void setParentOutput(Output parentOutput) {
        this.parentOutput = parentOutput;
    }

	public void initialize(URL location, ResourceBundle resources) {}

	@Override
	public void postLoad() {}

	/**
	 * <p>Runs background task</p>
	 * 
	 * @param callback task
	 * @return TaskRunner
	 */
	protected <V> TaskRunner<V> doAsync(Supplier<V> callback) {
		return new TaskRunner<V>(taskFactory.createTask(callback));
	}
	
	@SuppressWarnings("unchecked")
	protected <T extends Node> void createView(String fxml, Class<? extends FXMLController> controllerClass, Consumer<T> loadedHandler) {
	    this.<T>loadView(fxml, controllerClass).get(loadedHandler);
	}
	
	@SuppressWarnings("unchecked")
	protected <T extends Node> void createView(Class<? extends FXMLController> controllerClass, Consumer<T> loadedHandler) {
	    this.<T>loadView(controllerClass).get(loadedHandler);	    
	}
	
	protected <T extends Node> FXMLViewLoader<T> loadView(Class<? extends FXMLController> controllerClass) {
	    return new FXMLViewLoader<T>(this, fxmlTaskFactory.<T, FXMLController>createTask((Class<FXMLController>) controllerClass).parent(this));
	}
	
	protected <T extends Node> FXMLViewLoader<T> loadView(String fxml, Class<? extends FXMLController> controllerClass) {
	    return new FXMLViewLoader<T>(this, fxmlTaskFactory.<T, FXMLController>createTask(fxml, (Class<FXMLController>) controllerClass).parent(this));
	}
	
	/**
	 * Throws ClassCastException when the root node is not of the requested type.
	 */
	protected <T extends Node> T getRootNode(Class<T> type) {	        
	    Assert.notNull(view, "Can't access the root node because it hasn't been set yet.");
	    return type.cast(view);
	}
	
	void setRootNode(Node view) {
	    this.view = view;
	}
	
	/**
     * Finds the node in the view with the specified id
     * 
     * @see Node#lookup(java.lang.String)
     * 
     * @param nodeId 
     * @return found node, or null when no node with given id is found
     */
    protected <T extends Node> T getNodeById(String nodeId, Class<T> type) {
        return type.cast(view.lookup("#"+nodeId));
    }
    
	protected Node getNodeById(String nodeId) {	    
	    return getNodeById(nodeId, Node.class);	    
    }
	
	/**
     * Finds the node in the view with the specified id
     * 
     * @see Node#lookup(java.lang.String)
     * 
     * @param nodeId 
     * @return optional node
     */
    protected <T extends Node> Optional<T> findNodeById(String nodeId, Class<T> type) {
        // lookup returns null when nothing matches, and Class.cast passes null through, so a
        // missing node gives an empty Optional.
        Node node = getRootNode(Node.class).lookup("#"+nodeId);
        return Optional.ofNullable(type.cast(node));
    }
    
	protected Optional<Node> findNodeById(String nodeId) {	    
	    return findNodeById(nodeId, Node.class);	    
    }

	public static class TaskRunner<V> {
		
		private Task<V> task;
		
		public TaskRunner(Task<V> task) {
			this.task = task;
		}
		
		/**
		 * Only one callback can be attached, because the task starts executing right away.
		 */
		public void whenDone(Consumer<V> callback) {
			task.whenDone(callback).execute();
		}
		
	}
	
	public static class FXMLViewLoader<V extends Node> {
	    
	    private FXMLTask<V, FXMLController> task;
	    private FXMLController controller;
	        
	    public FXMLViewLoader(FXMLController controller, FXMLTask<V, FXMLController> task) {
	        this.task = task;
	        this.controller = controller;
	    }
	    
	    public void get(Consumer<V> loadedHandler) {
	        if(loadedHandler == null) {
	            throw new IllegalArgumentException("Supplied consumer function is null");
	        }
	        
	        // The child receives this controller's parent output. After loading, this controller
	        // is passed to and() on the child's output before the handler sees the view.
	        task.output(controller.parentOutput).whenDone(pair -> {
                // get the controller of the view
                FXMLController ctr = pair.getController();
                ctr.parentOutput.and(controller);
                loadedHandler.accept(pair.getView());
            }).execute();
	    }
	    
	    /**
	     * Does not execute. The loader is queued in this controller's job, and the handler is not
	     * checked for null here.
	     */
	    public FXMLJob prepare(Consumer<V> loadedHandler) {
	        task.output(controller.parentOutput).whenDone(pair -> {
                // get the controller of the view
                FXMLController ctr = pair.getController();
                ctr.parentOutput.and(controller);
                loadedHandler.accept(pair.getView());
            });
	        
	        // The job is created lazily and never reset, so every prepare call on this controller
	        // adds to the same job.
	        if(controller.job == null) {
	            controller.job = new FXMLJob(controller);
	        }
	        
	        controller.job.loaders.add(this);
	        
	        return controller.job;
	    }
	      
	    public FXMLViewLoader<V> output(Object...outParams) {
	        task.output(outParams);
	        return this;
	    }
	    
        public FXMLViewLoader<V> output(String key, Object value) {
            task.output(Output.value(key, value));
            return this;
        }
        
	    public FXMLViewLoader<V> output(Output output) {
	        task.output(output);
	        return this;
	    }
	       
	    /**
	     * Unchecked cast with no runtime check; a wrong type surfaces as ClassCastException where
	     * the view is used.
	     */
	    @SuppressWarnings("unchecked")
        public <T extends Node> FXMLViewLoader<T> ofType(Class<T> type) {
	        return (FXMLViewLoader<T>) this;
	    }
	    
	    /**
	     * The cast assumes the task now yields the wrapper's node type.
	     */
	    @SuppressWarnings("unchecked")
        public <W extends Parent> FXMLViewLoader<W> wrap(Wrapper<W> wrapper) {
	        task.wrap(wrapper);
	        return (FXMLViewLoader<W>) this;
	    }
	    
	}
	
	/**
	 * Daisy chaining view loaders + adding some code to run upon job completed.
	 * 
	 */
	public static class FXMLJob {
	    
	    private List<FXMLViewLoader<?>> loaders = new ArrayList<FXMLViewLoader<?>>();
	    private FXMLController controller;
	    private Runnable whenDone;
	    
	    public FXMLJob(FXMLController controller) {
	        this.controller = controller;
	    }
	    
        /**
         * The loader is registered in this job as well as returned.
         */
        public <T extends Node> FXMLViewLoader<T> loadView(Class<? extends FXMLController> controllerClass) {
            FXMLViewLoader<T> loader = controller.loadView(controllerClass);          
            loaders.add(loader);
            return loader;
        }
        
        public <T extends Node> FXMLViewLoader<T> loadView(String fxml, Class<? extends FXMLController> controllerClass) {  
            FXMLViewLoader<T> loader = controller.loadView(fxml, controllerClass);          
            loaders.add(loader);
            return loader;
        }
	      
	    /**
	      * <p>Sets a final callback</p>
	     * 
	     * @param run callback to be run after all tasks have successfully completed
	     * @return this job
	     */
	    public FXMLJob whenDone(Runnable run) {
	        whenDone = run;
	        return this;
	    }
	    
	    public void load() {     
	        // One loader makes a job of its task alone. For three loaders, tasks 0 and 1 are
	        // joined, then task 2 is joined to the result.
	        Job job = loaders.size() > 1 ? loaders.get(0).task.join(loaders.get(1).task) : loaders.get(0).task.join();
	        if(loaders.size() > 2) {
	            for(int i = 2; i < loaders.size(); i++) {
	                job = job.join(loaders.get(i).task);
	            }
	        }
	        job.whenDone(whenDone).execute();
	        
	    }

	}	
}
