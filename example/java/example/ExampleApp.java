/*
 * Runs the books example: start builds the Spring context from ExampleConfig, points
 * DataRestContext at the backend URI, signs in through RestContext, then loads the BooksController
 * view with the FXML task factory and shows it in the stage; stop closes the context.
 */
package example;

import java.net.URI;
import java.util.List;

import javafx.application.Application;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.stage.Stage;

import org.springframework.context.annotation.AnnotationConfigApplicationContext;

import rs.rensania.datarest.client.RestContext;
import rs.rensania.datarest.context.DataRestContext;
import rs.rensania.fxml.FXMLTaskFactory;
import rs.rensania.fxml.LocaleContext;

/**
 * Starts the example: arguments [backend URL] [user] [password], by default the stand-in backend's
 * http://localhost:8080, user and password.
 */
public class ExampleApp extends Application {

	private AnnotationConfigApplicationContext context;

	public static void main(String[] args) {
		launch(args);
	}

	@Override
	public void start(Stage stage) {
		List<String> args = getParameters().getRaw();
		context = new AnnotationConfigApplicationContext(ExampleConfig.class);
		// Arguments are read by position, so a single argument sets only the URI and the sign-in
		// keeps its defaults.
		context.getBean(DataRestContext.class).init(URI.create(args.size() > 0 ? args.get(0) : "http://localhost:8080"));
		// deleting needs a signed-in user
		context.getBean(RestContext.class).login(args.size() > 1 ? args.get(1) : "user", args.size() > 2 ? args.get(2) : "password");

		// The stage is titled and shown in the whenDone callback, after execute has started the
		// task.
		context.getBean(FXMLTaskFactory.class).<Parent, BooksController>createTask(BooksController.class).whenDone(pair -> {
			stage.setTitle(context.getBean(LocaleContext.class).getMessage("books.window"));
			stage.setScene(new Scene(pair.getView()));
			stage.show();
		}).execute();
	}

	@Override
	public void stop() {
		context.close();
	}
}
