/*
 * Test controller whose accentColor field is given as an output named "accent".
 */
package rs.rensania.fxml;

import rs.rensania.fxml.annotation.FXMLView;
import rs.rensania.fxml.annotation.Output;

@FXMLView("parent.fxml")
public class ParentController extends FXMLController {

	@Output("accent")
	String accentColor = "red";
}
