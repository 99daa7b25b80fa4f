package rs.rensania.datarest.task;

import javafx.util.Callback;

import rs.rensania.datarest.client.RestClient;
import rs.rensania.task.AbstractTask;
import rs.rensania.task.ExceptionHandler;
import rs.rensania.task.UIAccessor;

/**
 * 
 * Generic REST task implementation
 *
 * @param <V> type of the returned value
 */
public class RestTask<V> extends AbstractTask<V> {

    /**
     * The client is shared with every other task from the same RestTaskFactory.
     */
    private RestClient client;
    private Callback<RestClient, V> callback;

    /**
     * 
     * 
     * @param client REST client
     * @param callback the callback which will be executed in the background
     * @param exceptionHandler global exception handler implementation
     * @param uiAccessor UI accessor used to lock/unlock UI before/after background task is done 
     */
    public RestTask(RestClient client, Callback<RestClient, V> callback, ExceptionHandler exceptionHandler, UIAccessor uiAccessor) {
        super(exceptionHandler, uiAccessor);
        this.client = client;
        this.callback = callback;
    }

    /**
     * 
     * 
     * @return the REST client connected to this task
     */
    protected RestClient getClient() {
        return client;
    }

    /**
     * The callback receives this task's client, and its return value becomes the task result.
     */
    @Override
    protected V doInBackground() throws Exception {
        return callback.call(client);
    }

}
