/*
 * Runs joined tasks one after another, each on its own new thread, starting the next only when the
 * previous one succeeds. The UI is locked once for the whole chain. It is unlocked after the last
 * success, or at the first failure, which skips whenDone and later tasks.
 */
package rs.rensania.task;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javafx.concurrent.WorkerStateEvent;

public class Job
{
	private List<AbstractTask<?>> tasks;
	
	private UIAccessor uiAccessor;
	
	private boolean lockUI;
	
	private Runnable whenDone;
	
	public Job(UIAccessor uiAccessor)
	{
		tasks = new ArrayList<>();
		this.uiAccessor = uiAccessor;
		lockUI = true;
	}
	
	public Job join(AbstractTask<?>... task)
	{
		for(int i=0;i<task.length;i++)
		{
			tasks.add(task[i]);
		}
		return this;
	}
	
	public Job lockUI(boolean value)
	{
		lockUI = value;
		return this;
	}
	
	public void execute()
	{
		// An empty job does nothing, not even whenDone.
		if(tasks.size() > 0)
		{
			if(lockUI)
			{
				uiAccessor.lockUI();
			}
			execute(tasks.iterator());
		}
	}
	
	public Job whenDone(Runnable runnable)
	{
		whenDone = runnable;
		return this;
	}
	
	//TODO: Remove tasks that will never be executed because previous fails
	private void execute(Iterator<AbstractTask<?>> i)
	{
		AbstractTask<?> task = i.next();
		// Event filters leave each task's own onSucceeded and onFailed handlers in place.
		task.addEventFilter(WorkerStateEvent.WORKER_STATE_SUCCEEDED, e->
		{
			if(i.hasNext())
			{
				execute(i);
			}
			else
			{
				if(lockUI)
				{					
					uiAccessor.unlockUI();
				}
				if(whenDone != null)
				{
					whenDone.run();
				}
			}
		});
		
		task.addEventFilter(WorkerStateEvent.WORKER_STATE_FAILED, e->
		{
			if(lockUI)
			{					
				uiAccessor.unlockUI();
			}
		});

		Thread t = new Thread(task);
		t.setDaemon(false);
		t.start();
	}
}
