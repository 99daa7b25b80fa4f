/*
 * Receives task failures, with or without a message and source.
 */
package rs.rensania.task;

public interface ExceptionHandler
{
	public void handle(String message, Throwable ex, Object source);
	
	public void handle(Throwable ex);
}
