package rs.rensania;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;

import rs.rensania.task.ExceptionHandler;
import rs.rensania.task.UIAccessor;

/**
 * UIAccessor and ExceptionHandler of a test: records "lock" and "unlock", and completes handled
 * with the first exception it is given. One bean of this type serves both lookups.
 */
public class TaskObserver implements UIAccessor, ExceptionHandler {

	public final List<String> seen = new CopyOnWriteArrayList<>();
	public CompletableFuture<Throwable> handled = new CompletableFuture<>();

	@Override
	public void lockUI() {
		seen.add("lock");
	}

	@Override
	public void unlockUI() {
		seen.add("unlock");
	}

	@Override
	public void handle(String message, Throwable ex, Object source) {
		handled.complete(ex);
	}

	@Override
	public void handle(Throwable ex) {
		handled.complete(ex);
	}
}
