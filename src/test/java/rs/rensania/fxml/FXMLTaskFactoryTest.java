/*
 * Runs FXMLTaskFactory tasks with a fresh context and TaskObserver per test. It checks which fxml
 * is loaded, that inputs, wrappers, beforeLoad and callbacks apply in order, and that beforeLoad
 * runs before the load even while the FX thread is busy. Failures go either to ifFailed or, when
 * the task has none, to the observer.
 */
package rs.rensania.fxml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static rs.rensania.FxTestSupport.await;

import java.util.concurrent.CompletableFuture;

import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.StackPane;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

import rs.rensania.FxTestSupport;
import rs.rensania.TaskObserver;

class FXMLTaskFactoryTest {

	/**
	 * Static because the Config bean method returns it, and replaced before each context so that
	 * one test's handled exception cannot leak into the next.
	 */
	static TaskObserver observer;

	@Configuration
	@Import(FXMLConfig.class)
	static class Config {
		@Bean
		LocaleContext localeContext() {
			return new LocaleContextDefault();
		}

		@Bean
		TaskObserver taskObserver() {
			return observer;
		}
	}

	AnnotationConfigApplicationContext ctx;
	FXMLTaskFactory factory;

	@BeforeAll
	static void toolkit() {
		FxTestSupport.startToolkit();
	}

	@BeforeEach
	void context() {
		observer = new TaskObserver();
		ctx = new AnnotationConfigApplicationContext(Config.class);
		factory = ctx.getBean(FXMLTaskFactory.class);
	}

	@AfterEach
	void close() {
		ctx.close();
	}

	@Test
	void loadsTheViewOfTheAnnotationWithInputsWrappersAndCallbacks() throws Exception {
		CompletableFuture<FXMLValuePair<StackPane, GreetingController>> loaded = new CompletableFuture<>();
		// With no file named, the task loads the view named by GreetingController's annotation and
		// passes name Ana as input.
		factory.<Node, GreetingController>createTask(GreetingController.class)
				.output(Output.value("name", "Ana"))
				.wrap(node -> new StackPane(node))
				.whenDone(loaded::complete)
				.execute();
		FXMLValuePair<StackPane, GreetingController> pair = await(loaded);
		// postLoad and @PostConstruct run right after the whenDone consumer, in the same FX event
		FxTestSupport.onFx(() -> {});
		GreetingController controller = pair.getController();
		assertEquals("Ana", controller.name);
		assertEquals("Ana", controller.readyWith);
		assertTrue(controller.postLoaded);
		// the annotation's wrapper first (the controller's root), then the task's
		BorderPane framed = controller.getRootNode(BorderPane.class);
		// The controller's root is the BorderPane from the annotation's wrapper, and it sits
		// inside the task's StackPane.
		assertSame(framed, pair.getView().getChildren().get(0));
		assertEquals("Hello", ((Label) framed.lookup("#title")).getText());
	}

	@Test
	void loadsANamedFxmlAndHandsTheLoaderToBeforeLoad() throws Exception {
		CompletableFuture<FXMLLoader> before = new CompletableFuture<>();
		CompletableFuture<FXMLValuePair<BorderPane, GreetingController>> loaded = new CompletableFuture<>();
		// A named fxml replaces the annotation's view, here a BorderPane with an "Other" label in
		// its center.
		factory.<BorderPane, GreetingController>createTask("other.fxml", GreetingController.class)
				.output("Bo")
				.beforeLoad(loader -> {
					before.complete(loader);
					return null;
				})
				.whenDone(loaded::complete)
				.execute();
		FXMLValuePair<BorderPane, GreetingController> pair = await(loaded);
		assertEquals("Bo", pair.getController().name);
		assertEquals("Other", ((Label) pair.getView().getCenter()).getText());
		// beforeLoad receives the very loader that carries the created controller.
		assertSame(pair.getController(), await(before).getController());
	}

	@Test
	void beforeLoadRunsBeforeTheLoadEvenWhenTheFxThreadIsBusy() throws Exception {
		CompletableFuture<Object> seen = new CompletableFuture<>();
		CompletableFuture<FXMLValuePair<Node, GreetingController>> loaded = new CompletableFuture<>();
		CompletableFuture<Throwable> failed = new CompletableFuture<>();
		// Both tasks are started from the FX thread, which then spins, so the load cannot simply
		// run after beforeLoad on that thread.
		FxTestSupport.onFx(() -> {
			factory.<Node, GreetingController>createTask(GreetingController.class)
					.output("Cy")
					.beforeLoad(loader -> {
						// the load puts the fx:id elements into the namespace
						seen.complete(loader.getNamespace().containsKey("title"));
						return null;
					})
					.whenDone(loaded::complete)
					.execute();
			factory.createTask(GreetingController.class)
					.beforeLoad(loader -> {
						throw new IllegalStateException("before");
					})
					.ifFailed(failed::complete)
					.execute();
			// the FX thread stays busy for a while after execute()
			long until = System.nanoTime() + 400_000_000L;
			while (System.nanoTime() < until) {
				Thread.onSpinWait();
			}
		});
		await(loaded);
		// false means "title" was not yet in the namespace, so beforeLoad ran before the load.
		assertEquals(false, await(seen));
		// An exception thrown in beforeLoad reaches ifFailed wrapped, with the original as its
		// cause.
		assertEquals("before", await(failed).getCause().getMessage());
	}

	/**
	 * A class with no view annotation, so the task has no fxml to load.
	 */
	public static class NoView {
	}

	@Test
	void loadErrors() throws Exception {
		CompletableFuture<Throwable> noView = new CompletableFuture<>();
		factory.createTask(NoView.class).ifFailed(noView::complete).execute();
		// A controller without a view fails with IllegalArgumentException.
		assertTrue(await(noView) instanceof IllegalArgumentException);

		CompletableFuture<Throwable> wrongType = new CompletableFuture<>();
		// An Integer given for the String input name fails with ControllerInputException.
		factory.createTask(GreetingController.class).output(Output.value("name", 42)).ifFailed(wrongType::complete).execute();
		assertTrue(await(wrongType) instanceof ControllerInputException);

		// no String reaches ready(@Input("name") String): the failure goes to the ExceptionHandler
		factory.createTask(GreetingController.class).whenDone(pair -> {}).execute();
		assertTrue(await(observer.handled) instanceof ControllerMethodException);
	}
}
