package rs.rensania;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;

/**
 * Starts the JavaFX toolkit once per test JVM (headless Monocle, set by surefire) and waits for
 * background work with a timeout.
 */
public final class FxTestSupport {

	private static boolean started;

	private FxTestSupport() {
	}

	public static synchronized void startToolkit() {
		if (!started) {
			Platform.startup(() -> {});
			Platform.setImplicitExit(false);
			started = true;
		}
	}

	public static <T> T await(CompletableFuture<T> future) throws Exception {
		return future.get(20, TimeUnit.SECONDS);
	}

	/** Runs the action on the FX thread and waits for it. */
	public static void onFx(Runnable action) throws Exception {
		CompletableFuture<Void> done = new CompletableFuture<>();
		Platform.runLater(() -> {
			try {
				action.run();
				done.complete(null);
			} catch (Throwable e) {
				done.completeExceptionally(e);
			}
		});
		await(done);
	}
}
