package rs.rensania.fxml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static rs.rensania.FxTestSupport.await;

import java.util.concurrent.CompletableFuture;

import javafx.scene.Node;
import javafx.scene.control.Label;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

import rs.rensania.FxTestSupport;
import rs.rensania.task.ExceptionHandler;

class FXMLTaskFactoryTest {

	static CompletableFuture<Throwable> failure;

	@Configuration
	@Import(FXMLConfig.class)
	static class Config {
		@Bean
		LocaleContext localeContext() {
			return new LocaleContextDefault();
		}

		@Bean
		ExceptionHandler exceptionHandler() {
			return new ExceptionHandler() {
				public void handle(String message, Throwable ex, Object source) {
					failure.complete(ex);
				}

				public void handle(Throwable ex) {
					failure.complete(ex);
				}
			};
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
		failure = new CompletableFuture<>();
		ctx = new AnnotationConfigApplicationContext(Config.class);
		factory = ctx.getBean(FXMLTaskFactory.class);
	}

	@AfterEach
	void close() {
		ctx.close();
	}

	@Test
	void loadsViewWithInputFromOutputAndLocalizedText() throws Exception {
		CompletableFuture<FXMLValuePair<Node, GreetingController>> loaded = new CompletableFuture<>();
		factory.<Node, GreetingController>createTask(GreetingController.class)
				.output(Output.value("name", "Ana"))
				.whenDone(loaded::complete)
				.execute();
		FXMLValuePair<Node, GreetingController> pair = await(loaded);
		assertEquals("Ana", pair.getController().name);
		assertEquals("Hello", ((Label) pair.getView().lookup("#title")).getText());
	}
}
