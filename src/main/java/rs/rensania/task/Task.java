/*
 * Adapts a Supplier into an AbstractTask whose background work is the supplier's get and whose
 * value is its result.
 */
package rs.rensania.task;

import java.util.function.Supplier;

public class Task<V> extends AbstractTask<V>
{
	private Supplier<V> supplier;
	
	public Task(ExceptionHandler exceptionHandler, UIAccessor uiAccessor, Supplier<V> supplier)
	{
		super(exceptionHandler, uiAccessor);
		this.supplier = supplier;
	}

	@Override
	protected V doInBackground() throws Exception
	{
		return supplier.get();
	}
	
	
}
