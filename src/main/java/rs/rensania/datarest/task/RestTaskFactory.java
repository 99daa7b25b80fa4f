package rs.rensania.datarest.task;

import javafx.util.Callback;

import rs.rensania.datarest.client.RestClient;
import rs.rensania.task.ExceptionHandler;
import rs.rensania.task.UIAccessor;

/**
 * Every task it builds shares the one client, exception handler and UI accessor given here.
 */
public class RestTaskFactory {

    private RestClient client;
    private ExceptionHandler exceptionHandler;
    private UIAccessor uiAccessor;

    /**
     * 
     * 
     * @param client REST client
     * @param exceptionHandler global exception handler implementation
     * @param uiAccessor UI accessor used to lock/unlock UI before/after background task is done
     */
    public RestTaskFactory(RestClient client, ExceptionHandler exceptionHandler, UIAccessor uiAccessor) {
        this.client = client;
        this.exceptionHandler = exceptionHandler;
        this.uiAccessor = uiAccessor;
    }

    /**
     * 
     * 
     * @param callback the callback which will be executed in the background
     * @return REST task
     */
    public <V> RestTask<V> createTask(Callback<RestClient, V> callback) {
        return new RestTask<V>(client, callback, exceptionHandler, uiAccessor);
    }
    
    /**
     * 
     * Creates and RUN a task
     * 
     * @param callback the callback which will be executed in the background
     */
    public <V> void runTask(Callback<RestClient, V> callback) {
        new RestTask<V>(client, callback, exceptionHandler, uiAccessor).run();
    }

}
