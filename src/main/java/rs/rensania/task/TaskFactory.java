/*
 * Holds one ExceptionHandler and UIAccessor and passes both to every Task it creates, so callers
 * supply only the work.
 */
package rs.rensania.task;

import java.util.function.Supplier;

public class TaskFactory
{
	private ExceptionHandler errorHandler;
	
	private UIAccessor uiAccessor;
	
	public TaskFactory(ExceptionHandler errorHandler, UIAccessor uiAccessor)
	{
		this.errorHandler = errorHandler;
		this.uiAccessor = uiAccessor;
	}
	
	public <V>Task<V> createTask(Supplier<V> supplier)
	{
		return new Task<>(errorHandler, uiAccessor, supplier);
	}
}
