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
import rs.rensania.datarest.entities.Book;
import rs.rensania.task.ExceptionHandler;
import rs.rensania.task.UIAccessor;

class RestTaskFactoryTest {

	static List<String> seen = new CopyOnWriteArrayList<>();
	static CompletableFuture<Throwable> handled = new CompletableFuture<>();

	@Configuration
	static class Beans {
		@Bean
		UIAccessor uiAccessor() {
			return new UIAccessor() {
				public void lockUI() {
					seen.add("lock");
				}

				public void unlockUI() {
					seen.add("unlock");
				}
			};
		}

		@Bean
		ExceptionHandler exceptionHandler() {
			return new ExceptionHandler() {
				public void handle(String message, Throwable ex, Object source) {
					handled.complete(ex);
				}

				public void handle(Throwable ex) {
					handled.complete(ex);
				}
			};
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
			tasks.createTask(client -> client.insert(books, new Book("Tasked"))).whenDone(done::complete).execute();
			assertEquals("Tasked", await(done).title);
			assertEquals(List.of("lock", "unlock"), seen);

			// a DELETE without a token fails with 401, and the handler bean gets it
			Book saved = await(done);
			tasks.createTask(client -> client.delete(saved)).execute();
			assertTrue(await(handled) instanceof HttpClientErrorException.Unauthorized);

			List<String> ran = new CopyOnWriteArrayList<>();
			tasks.runTask(client -> ran.add(client.getSingle(saved.getId(), Book.class).title));
			assertEquals(List.of("Tasked"), ran);
		}
	}
}
