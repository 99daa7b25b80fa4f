/*
 * Checks that DataRestConfig over the test entity package registers the entity classes and the
 * client, repository, context and task-factory beans. It also checks that a ResponseErrorHandler
 * bean and a RestTemplateConfigurator bean from the same context are applied to the template the
 * RestClient uses. The two static lists record what those beans saw, so the test asserts on them
 * after one request.
 */
package rs.rensania.datarest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.web.client.ResponseErrorHandler;

import rs.rensania.StandinTestSupport;
import rs.rensania.datarest.client.RestClient;
import rs.rensania.datarest.client.RestContext;
import rs.rensania.datarest.context.DataRestContext;
import rs.rensania.datarest.context.RepositoryFXContext;
import rs.rensania.datarest.context.RestTemplateConfigurator;
import rs.rensania.datarest.entities.Author;
import rs.rensania.datarest.entities.Book;
import rs.rensania.datarest.task.RestTaskFactory;

class DataRestConfigTest {

	/**
	 * Static so the bean instances can write to them and the test can read them; nothing clears
	 * them, so the assertions expect exactly one entry each.
	 */
	static List<Integer> handledStatus = new ArrayList<>();
	static List<String> requested = new ArrayList<>();

	@Configuration
	static class Beans {
		@Bean
		ResponseErrorHandler responseErrorHandler() {
			return new ResponseErrorHandler() {
				public boolean hasError(ClientHttpResponse response) throws java.io.IOException {
					// Any status of 400 or above counts as an error, so the 404 for the missing
					// book reaches handleError.
					return response.getRawStatusCode() >= 400;
				}

				public void handleError(ClientHttpResponse response) throws java.io.IOException {
					handledStatus.add(response.getRawStatusCode());
				}
			};
		}

		@Bean
		RestTemplateConfigurator restTemplateConfigurator() {
			// The interceptor records the method and path of each request, then passes the request
			// on unchanged.
			return template -> template.getInterceptors().add((request, body, execution) -> {
				requested.add(request.getMethod() + " " + request.getURI().getPath());
				return execution.execute(request, body);
			});
		}
	}

	@Test
	void registersContextPartsAndAppliesBeansFromTheContext() {
		try (AnnotationConfigApplicationContext ctx = StandinTestSupport.context(Beans.class)) {
			DataRestContext dataRest = ctx.getBean(DataRestContext.class);
			// Compared as sets, so the order of getEntityClasses does not matter.
			assertEquals(new HashSet<>(List.of(Book.class, Author.class)), new HashSet<>(dataRest.getEntityClasses()));
			assertNotNull(ctx.getBean("restClient", RestClient.class));
			assertNotNull(ctx.getBean("repositoryFXContext", RepositoryFXContext.class));
			assertNotNull(ctx.getBean("restContext", RestContext.class));
			assertNotNull(ctx.getBean("restTaskFactory", RestTaskFactory.class));

			// the 404 reaches the handler bean, through the template the configurator bean changed
			assertNull(ctx.getBean(RestClient.class).getSingle(StandinTestSupport.uri() + "/books/none", Book.class));
			assertEquals(List.of(404), handledStatus);
			assertEquals(List.of("GET /books/none"), requested);
		}
	}
}
