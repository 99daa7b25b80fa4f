/*
 * Blocks and releases user interaction around background task runs.
 */
package rs.rensania.task;

public interface UIAccessor
{
	public void lockUI();
	
	public void unlockUI();
}
