/*
 * Tests TaskFactory tasks: work runs off the FX thread while the UI is locked, and results or
 * errors come back on the FX thread. One TaskObserver is passed for both constructor arguments;
 * its seen list records lock and unlock among test entries, and its handled future gets errors no
 * ifFailed takes.
 */
package rs.rensania.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static rs.rensania.FxTestSupport.await;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;

import javafx.application.Platform;
import javafx.concurrent.WorkerStateEvent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import rs.rensania.FxTestSupport;
import rs.rensania.TaskObserver;

class TaskFactoryTest {

	TaskObserver observer = new TaskObserver();
	/**
	 * Same list as observer.seen, so test entries and lock events fall into one order.
	 */
	List<String> seen = observer.seen;
	TaskFactory factory = new TaskFactory(observer, observer);

	@BeforeAll
	static void toolkit() {
		FxTestSupport.startToolkit();
	}

	@Test
	void runsInTheBackgroundAndHandsTheResultToTheFxThreadWhileTheUiIsLocked() throws Exception {
		CompletableFuture<String> done = new CompletableFuture<>();
		factory.createTask(() -> {
			seen.add("work on fx: " + Platform.isFxApplicationThread());
			return "result";
		}).whenDone(v -> {
			seen.add("done on fx: " + Platform.isFxApplicationThread());
			done.complete(v);
		}).execute();
		assertEquals("result", await(done));
		// The lock comes before the work, the unlock after it, and whenDone last, on the FX
		// thread.
		assertEquals(List.of("lock", "work on fx: false", "unlock", "done on fx: true"), seen);

		seen.clear();
		CompletableFuture<String> unlocked = new CompletableFuture<>();
		factory.createTask(() -> "free").<Task<String>>lockUI(false).whenDone(unlocked::complete).execute();
		assertEquals("free", await(unlocked));
		assertEquals(List.of(), seen);
	}

	@Test
	void failuresGoToIfFailedOrElseTheExceptionHandler() throws Exception {
		IllegalStateException boom = new IllegalStateException("boom");
		CompletableFuture<Throwable> failed = new CompletableFuture<>();
		factory.createTask(() -> {
			throw boom;
		}).ifFailed(failed::complete).execute();
		assertSame(boom, await(failed));
		assertEquals(List.of("lock", "unlock"), seen);

		factory.createTask(() -> {
			throw boom;
		}).execute();
		assertSame(boom, await(observer.handled));

		// A new future, because the old one is already complete and would pass without waiting.
		observer.handled = new CompletableFuture<>();
		// An exception thrown in whenDone is also expected at the exception handler.
		factory.createTask(() -> "ok").whenDone(v -> {
			throw boom;
		}).execute();
		assertSame(boom, await(observer.handled));
	}

	@Test
	void theUiUnlocksWithoutWhenDoneAndThroughTheAccessorGivenLast() throws Exception {
		Task<String> plain = factory.createTask(() -> "no whenDone");
		CompletableFuture<WorkerStateEvent> succeeded = new CompletableFuture<>();
		plain.addEventHandler(WorkerStateEvent.WORKER_STATE_SUCCEEDED, succeeded::complete);
		plain.execute();
		await(succeeded);
		// One more pass through the FX thread, expected to let the unlock run before seen is
		// checked.
		FxTestSupport.onFx(() -> {});
		assertEquals(List.of("lock", "unlock"), seen);

		TaskObserver given = new TaskObserver();
		CompletableFuture<Throwable> failed = new CompletableFuture<>();
		factory.createTask(() -> {
			throw new IllegalStateException("boom");
		}).<Task<Object>>uiAccessor(given).ifFailed(failed::complete).execute();
		await(failed);
		assertEquals(List.of("lock", "unlock"), given.seen);
	}

	@Test
	void aJobRunsItsTasksInOrderAndStopsAtAFailure() throws Exception {
		CompletableFuture<List<String>> done = new CompletableFuture<>();
		// The joined tasks run as one job: one lock, the three in order, then whenDone and the
		// unlock.
		factory.createTask(() -> seen.add("1")).join(factory.createTask(() -> seen.add("2")))
				.join(factory.createTask(() -> seen.add("3")))
				.whenDone(() -> done.complete(List.copyOf(seen)))
				.execute();
		assertEquals(List.of("lock", "1", "2", "3", "unlock"), await(done));

		seen.clear();
		List<String> ran = new CopyOnWriteArrayList<>();
		factory.createTask(() -> ran.add("1")).join(factory.createTask(() -> {
			throw new IllegalStateException("2 fails");
		})).join(factory.createTask(() -> ran.add("3"))).whenDone(() -> ran.add("whenDone")).execute();
		assertEquals("2 fails", await(observer.handled).getMessage());
		FxTestSupport.onFx(() -> {});
		assertEquals(List.of("1"), ran);
	}
}
