/*
 * Runs work on a new non-daemon thread as a JavaFX Task, optionally locking the UI through a
 * UIAccessor before start and unlocking it on success or failure. Subclasses supply
 * doInBackground, and callers chain lockUI, uiAccessor, whenDone and ifFailed before execute.
 * Failures go to the ifFailed consumer if set, otherwise to the ExceptionHandler.
 */
package rs.rensania.task;

import java.util.function.Consumer;

public abstract class AbstractTask<V> extends javafx.concurrent.Task<V>
{
	private boolean lockUI;
	
	private UIAccessor uiAccessor;
	
	protected Consumer<Throwable> onFailed;
	
	private ExceptionHandler exceptionHandler;
	
	public AbstractTask(ExceptionHandler exceptionHandler, UIAccessor uiAccessor)
	{
		this.uiAccessor = uiAccessor;
		lockUI = true;
		this.exceptionHandler = exceptionHandler;
		// Set here so failures always unlock and report, even without ifFailed; lockUI is read
		// when the task fails, not now.
		setOnFailed(e->
		{
			if(lockUI)
			{
				this.uiAccessor.unlockUI();
			}
			
			onFailed(getException());
		});
	}
	
	protected void onFailed(Throwable exception)
	{
		if(onFailed != null)
		{
			try
			{				
				onFailed.accept(exception);
			}
			catch(RuntimeException e1)
			{
				exceptionHandler.handle(e1);
			}
		}
		else
		{
			// Without an ifFailed consumer, the task's class name becomes the failure message.
			exceptionHandler.handle(this.getClass().getSimpleName() + " failed " + this, exception, this);
		}
	}
	
	/**
	 * The unchecked cast lets chained calls return the caller's subclass type.
	 */
	public <T extends AbstractTask<V>> T lockUI(boolean value)
	{
		lockUI = value;
		return (T)this;
	}
	
	public <T extends AbstractTask<V>> T uiAccessor(UIAccessor uiAccessor)
	{
		this.uiAccessor = uiAccessor;
		return (T)this;
	}
	
	public <I, T extends AbstractTask<V>> T  withInput(I input)
	{
		return (T)this;
	}
	
	@Override
	protected V call() throws Exception
	{
		return doInBackground();
	}
	
	protected abstract V doInBackground() throws Exception;
	
	public <T extends AbstractTask<V>> T whenDone(Consumer<V> done)
	{
		setOnSucceeded(e->
		{
			try
			{
				if(lockUI)
				{
					uiAccessor.unlockUI();
				}
				
				V v = getValue();
				if(done != null)
				{
					done.accept(v);
				}
				// Runs after done, with the same value.
				finalize(v);
			}
			catch(Exception ex)
			{
				exceptionHandler.handle(ex);
			}
		});
		
		return (T)this;
	}
	
	public <T extends AbstractTask<V>> T ifFailed(Consumer<Throwable> failed)
	{
		onFailed = failed;
		return (T)this;
	}
	
	public void execute()
	{
		if(lockUI)
		{
			uiAccessor.lockUI();
			// Without whenDone no success handler would unlock the UI.
			if(getOnSucceeded() == null)
			{
				setOnSucceeded(e->uiAccessor.unlockUI());
			}
		}
		Thread t = new Thread(this);
		t.setDaemon(false);
		t.start();
	}
	
	public Job join(AbstractTask<?>... task)
	{
		return new Job(uiAccessor).join(this).join(task);
	}
	
	protected void finalize(V v)
	{
		
	}
}
