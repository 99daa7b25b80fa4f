/*
 * Test controller for greeting.fxml whose hooks leave traces for tests: postLoad sets postLoaded,
 * and the @PostConstruct method copies the input named "name" into readyWith.
 */
package rs.rensania.fxml;

import javafx.scene.Node;
import javafx.scene.layout.BorderPane;

import javax.annotation.PostConstruct;

import rs.rensania.fxml.annotation.FXMLView;
import rs.rensania.fxml.annotation.Input;

/**
 * Framed is named as the view's wrapper; its wrap puts the given node in the center of a new
 * BorderPane.
 */
@FXMLView(value = "greeting.fxml", wrappers = GreetingController.Framed.class)
public class GreetingController extends FXMLController {

	/** The annotation's wrapper: puts the view in a BorderPane. */
	public static class Framed implements Wrapper<BorderPane> {
		@Override
		public BorderPane wrap(Node node) {
			return new BorderPane(node);
		}
	}

	@Input
	String name;
	boolean postLoaded;
	String readyWith;

	@Override
	public void postLoad() {
		postLoaded = true;
	}

	@PostConstruct
	void ready(@Input("name") String value) {
		readyWith = value;
	}
}
