/*
 * Loads one ParentController view with output user Bob for the whole class, then checks its
 * background work, node lookup, child views and loading jobs. Results arrive on the FX thread
 * through callbacks that the test turns into awaited futures. Where a later step runs after the
 * callback in the same FX event, an empty onFx run waits it out.
 */
package rs.rensania.fxml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static rs.rensania.FxTestSupport.await;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;

import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

import rs.rensania.FxTestSupport;

class FXMLControllerTest {

	@Configuration
	@Import(FXMLConfig.class)
	static class Config {
		@Bean
		LocaleContext localeContext() {
			return new LocaleContextDefault();
		}
	}

	static AnnotationConfigApplicationContext ctx;
	/**
	 * Loaded once in loadParent and shared by every test, so a test that prepares views on it can
	 * affect the next.
	 */
	static ParentController parent;

	@BeforeAll
	static void loadParent() throws Exception {
		FxTestSupport.startToolkit();
		ctx = new AnnotationConfigApplicationContext(Config.class);
		CompletableFuture<FXMLValuePair<VBox, ParentController>> loaded = new CompletableFuture<>();
		ctx.getBean(FXMLTaskFactory.class).<VBox, ParentController>createTask(ParentController.class)
				.output(Output.value("user", "Bob")).whenDone(loaded::complete).execute();
		parent = await(loaded).getController();
	}

	@AfterAll
	static void close() {
		ctx.close();
	}

	/** The child's title, once its postLoad (which runs after the handler) has set it. */
	static String title(Node view) throws Exception {
		// Running an empty action on the FX thread waits until the work already queued there,
		// postLoad included, has finished.
		FxTestSupport.onFx(() -> {});
		return ((Label) view.lookup("#title")).getText();
	}

	@Test
	void runsWorkInTheBackground() throws Exception {
		CompletableFuture<Integer> result = new CompletableFuture<>();
		// doAsync computes 6 * 7 off the FX thread and hands 42 to whenDone.
		parent.doAsync(() -> 6 * 7).whenDone(result::complete);
		assertEquals(Integer.valueOf(42), await(result));
	}

	@Test
	void findsNodesOfItsView() {
		VBox root = parent.getRootNode(VBox.class);
		// The root VBox of the parent's view carries the id box.
		assertSame(root, parent.getNodeById("box"));
		assertEquals("Parent", parent.getNodeById("caption", Label.class).getText());
		assertSame(root.getChildren().get(0), parent.findNodeById("caption").get());
		// findNodeById gives an empty Optional for an unknown id.
		assertFalse(parent.findNodeById("none").isPresent());
	}

	@Test
	void childViewsGetTheParentsOutputFieldsAndOutput() throws Exception {
		CompletableFuture<Node> created = new CompletableFuture<>();
		parent.createView(ChildController.class, created::complete);
		// With no output of its own, the child gets user Bob and accent red from the parent while
		// count stays null.
		assertEquals("Bob red null", title(await(created)));

		CompletableFuture<StackPane> loaded = new CompletableFuture<>();
		// The output count 3 is added to what the parent passes, and the loaded VBox is wrapped in
		// a StackPane before it reaches get.
		parent.loadView("greeting.fxml", ChildController.class).output("count", 3).ofType(VBox.class)
				.wrap(node -> new StackPane(node)).get(loaded::complete);
		assertEquals("Bob red 3", title(await(loaded)));
	}

	@Test
	void aJobLoadsPreparedViewsInOrder() throws Exception {
		List<String> order = new CopyOnWriteArrayList<>();
		CompletableFuture<Void> done = new CompletableFuture<>();
		parent.loadView(ChildController.class).output("count", 1).prepare(view -> order.add("first"))
				.loadView(ChildController.class).output("count", 2).prepare(view -> order.add("second"))
				.loadView(ChildController.class).output("count", 3).prepare(view -> order.add("third"))
				.whenDone(() -> done.complete(null))
				.load();
		await(done);
		// the job's whenDone runs in the last view's success event, just before that view's handler
		FxTestSupport.onFx(() -> {});
		// Each prepared view runs its callback in the order it was added.
		assertEquals(List.of("first", "second", "third"), order);
	}

	@Test
	void aJobOfOnePreparedViewLoadsIt() throws Exception {
		// a parent of its own, since a controller's job keeps the views prepared before
		CompletableFuture<FXMLValuePair<VBox, ParentController>> other = new CompletableFuture<>();
		// Built on a separate parent loaded with user Ann.
		ctx.getBean(FXMLTaskFactory.class).<VBox, ParentController>createTask(ParentController.class)
				.output(Output.value("user", "Ann")).whenDone(other::complete).execute();
		CompletableFuture<Node> loaded = new CompletableFuture<>();
		CompletableFuture<Void> done = new CompletableFuture<>();
		await(other).getController().loadView(ChildController.class).output("count", 1).prepare(loaded::complete)
				.whenDone(() -> done.complete(null))
				.load();
		await(done);
		// The single prepared view gets Ann from its own parent and count 1 from its output.
		assertEquals("Ann red 1", title(await(loaded)));
	}
}
