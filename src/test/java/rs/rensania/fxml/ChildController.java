/*
 * Test controller for greeting.fxml whose three inputs are joined into the title label once the
 * view has loaded.
 */
package rs.rensania.fxml;

import javafx.scene.control.Label;

import rs.rensania.fxml.annotation.FXMLView;
import rs.rensania.fxml.annotation.Input;

/** Shows what reached its inputs in its title label. */
@FXMLView("greeting.fxml")
public class ChildController extends FXMLController {

	@Input("user")
	String user;
	@Input("accent")
	String accent;
	@Input("count")
	Integer count;

	@Override
	public void postLoad() {
		// Inputs that nothing set print as null, for example "Bob red null" when no count is
		// given.
		getNodeById("title", Label.class).setText(user + " " + accent + " " + count);
	}
}
