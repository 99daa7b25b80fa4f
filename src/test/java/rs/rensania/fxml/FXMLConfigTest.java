/*
 * Builds a context that imports FXMLConfig and supplies its own BuilderFactory, LocaleContext,
 * recording ControllerFactory and TaskObserver. It checks that FXMLConfig's loader, task and
 * controller factories use those beans. One shared list records controller creations and task lock
 * and unlock in a single order.
 */
package rs.rensania.fxml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static rs.rensania.FxTestSupport.await;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import javafx.fxml.FXMLLoader;
import javafx.fxml.JavaFXBuilderFactory;
import javafx.util.BuilderFactory;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

import rs.rensania.FxTestSupport;
import rs.rensania.TaskObserver;
import rs.rensania.task.TaskFactory;

class FXMLConfigTest {

	static TaskObserver observer = new TaskObserver();
	/**
	 * Bound to the observer's own list, so the controller factory's entries and the observer's
	 * lock and unlock interleave in one order.
	 */
	static List<String> seen = observer.seen;

	@Configuration
	@Import(FXMLConfig.class)
	static class Beans {
		@Bean
		BuilderFactory builderFactory() {
			return new JavaFXBuilderFactory();
		}

		@Bean
		LocaleContext localeContext() {
			return new LocaleContextDefault();
		}

		@Bean
		ControllerFactory controllerFactory(ApplicationContext ctx) {
			// Wraps the default factory so that each controller created is logged by its simple
			// class name before being made.
			DefaultControllerFactory made = new DefaultControllerFactory(ctx.getAutowireCapableBeanFactory());
			return (type, output) -> {
				seen.add("create " + type.getSimpleName());
				return made.create(type, output);
			};
		}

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
	void registersTheFactoriesWithTheBeansOfTheContext() throws Exception {
		try (AnnotationConfigApplicationContext ctx = new AnnotationConfigApplicationContext(Beans.class)) {
			// FXMLConfig's fxmlControllerFactory is the very bean defined here.
			assertSame(ctx.getBean("controllerFactory"), ctx.getBean("fxmlControllerFactory"));
			FXMLLoader loader = ctx.getBean("fxmlLoaderFactory", FXMLLoaderFactory.class).createLoader("other.fxml", new GreetingController());
			assertSame(ctx.getBean(BuilderFactory.class), loader.getBuilderFactory());
			// The loader takes its builder factory and resource bundle from the context's beans.
			assertSame(ctx.getBean(LocaleContext.class).getResources(), loader.getResources());

			CompletableFuture<Object> loaded = new CompletableFuture<>();
			ctx.getBean("fxmlTaskFactory", FXMLTaskFactory.class).createTask(GreetingController.class).output("x")
					.whenDone(loaded::complete).execute();
			await(loaded);
			// Both controller creations fall between lock and unlock, so they happen inside the
			// task.
			assertEquals(List.of("lock", "create GreetingController", "create Framed", "unlock"), seen);

			// A task that throws has its exception handed to the TaskObserver bean.
			ctx.getBean("taskFactory", TaskFactory.class).createTask(() -> {
				throw new IllegalStateException("fails");
			}).execute();
			assertEquals("fails", await(observer.handled).getMessage());
		}
	}
}
