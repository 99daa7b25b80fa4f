/*
 * Loads controllers through a Spring context whose ControllerFactory is a
 * RepositoryAwareControllerFactory around the default one, holding BOOKS. A RepositoryAware
 * controller should get that same repository; a controller without the interface should fail with
 * a message saying so. Results and failures arrive in futures that the test awaits, as tasks
 * finish asynchronously.
 */
package rs.rensania.fxml;

import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static rs.rensania.FxTestSupport.await;

import java.util.concurrent.CompletableFuture;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

import rs.rensania.FxTestSupport;
import rs.rensania.datarest.entities.Book;
import rs.rensania.datarest.fx.RepositoryFX;
import rs.rensania.fxml.annotation.FXMLView;

class RepositoryAwareControllerFactoryTest {

	/**
	 * Compared only by identity, with assertSame.
	 */
	static final RepositoryFX<Book> BOOKS = new RepositoryFX<>("books", "http://localhost/books", Book.class, null, null);

	@FXMLView("other.fxml")
	public static class ShelfController implements RepositoryAware<Book> {
		RepositoryFX<Book> repository;

		@Override
		public void setRepository(RepositoryFX<Book> repository) {
			this.repository = repository;
		}
	}

	/**
	 * The test gets FXMLTaskFactory from this context, which holds only FXMLConfig's beans and the
	 * controller factory below.
	 */
	@Configuration
	@Import(FXMLConfig.class)
	static class Config {
		@Bean
		ControllerFactory controllerFactory(ApplicationContext ctx) {
			return new RepositoryAwareControllerFactory(new DefaultControllerFactory(ctx.getAutowireCapableBeanFactory()), BOOKS);
		}
	}

	/**
	 * Starts the JavaFX toolkit once, before any task runs.
	 */
	@BeforeAll
	static void toolkit() {
		FxTestSupport.startToolkit();
	}

	@Test
	void handsTheRepositoryToRepositoryAwareControllers() throws Exception {
		try (AnnotationConfigApplicationContext ctx = new AnnotationConfigApplicationContext(Config.class)) {
			FXMLTaskFactory factory = ctx.getBean(FXMLTaskFactory.class);
			CompletableFuture<FXMLValuePair<?, ShelfController>> loaded = new CompletableFuture<>();
			factory.createTask(ShelfController.class).whenDone(loaded::complete).execute();
			assertSame(BOOKS, await(loaded).getController().repository);

			CompletableFuture<Throwable> notAware = new CompletableFuture<>();
			// GreetingController does not implement RepositoryAware, so this load is expected to
			// fail and report through ifFailed.
			factory.createTask(GreetingController.class).output("x").ifFailed(notAware::complete).execute();
			assertTrue(await(notAware).getMessage().contains("does not implement RepositoryAware"));
		}
	}
}
