package rs.rensania.fxml;

import rs.rensania.fxml.annotation.FXMLView;
import rs.rensania.fxml.annotation.Input;

@FXMLView("greeting.fxml")
public class GreetingController extends FXMLController {

	@Input
	String name;
}
