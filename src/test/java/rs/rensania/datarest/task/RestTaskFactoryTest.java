/*
 * Runs REST calls through RestTaskFactory tasks and checks that the TaskObserver bean sees the
 * lock and unlock around a task and receives a failed task's exception. It also checks that
 * runTask runs its work before returning.
 */
package rs.rensania.datarest.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static rs.rensania.FxTestSupport.await;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.client.HttpClientErrorException;

import rs.rensania.FxTestSupport;
import rs.rensania.StandinTestSupport;
import rs.rensania.TaskObserver;
import rs.rensania.datarest.entities.Book;

class RestTaskFactoryTest {

	/**
	 * Static because the Beans configuration hands this same object to the context as its
	 * TaskObserver bean.
	 */
	static TaskObserver observer = new TaskObserver();

	@Configuration
	static class Beans {
		@Bean
		TaskObserver taskObserver() {
			return observer;
		}
	}

	@BeforeAll
	static void toolkit() {
		FxTestSupport.startToolkit();
	}

	@Test
	void runsRestCallsInTheBackground() throws Exception {
		try (AnnotationConfigApplicationContext ctx = StandinTestSupport.context(Beans.class)) {
			RestTaskFactory tasks = ctx.getBean(RestTaskFactory.class);
			String books = StandinTestSupport.uri() + "/books";

			CompletableFuture<Book> done = new CompletableFuture<>();
			// A task gets a RestClient and returns the call's result, which reaches whenDone once
			// execute has run it.
			tasks.createTask(client -> client.insert(books, new Book("Tasked"))).whenDone(done::complete).execute();
			assertEquals("Tasked", await(done).title);
			// Lock comes before the call and unlock after it.
			assertEquals(List.of("lock", "unlock"), observer.seen);

			// a DELETE without a token fails with 401, and the handler bean gets it
			Book saved = await(done);
			// No failure handler is set on this task, so the 401 goes to the observer.
			tasks.createTask(client -> client.delete(saved)).execute();
			assertTrue(await(observer.handled) instanceof HttpClientErrorException.Unauthorized);

			List<String> ran = new CopyOnWriteArrayList<>();
			// ran is checked right after runTask with no await, so the call has run by the time
			// runTask returns.
			tasks.runTask(client -> ran.add(client.getSingle(saved.getId(), Book.class).title));
			assertEquals(List.of("Tasked"), ran);
		}
	}
}
