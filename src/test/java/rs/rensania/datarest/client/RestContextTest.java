/*
 * Tests RestContext.login with the SignIn client settings. A delete fails as unauthorised before
 * login and succeeds after, and the signed-in template still handles association writes and
 * searches; a wrong password throws and keeps the current RestTemplate. Each test builds and
 * closes its own context, so a login does not carry over.
 */
package rs.rensania.datarest.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.security.oauth2.client.resource.OAuth2AccessDeniedException;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.RestTemplate;

import rs.rensania.StandinTestSupport;
import rs.rensania.datarest.entities.Author;
import rs.rensania.datarest.entities.Book;
import rs.rensania.datarest.repository.Repository;
import rs.rensania.datarest.repository.RepositorySearch;

class RestContextTest {

	@Test
	void loginAddsTheBearerTokenToEveryRequest() {
		try (AnnotationConfigApplicationContext ctx = StandinTestSupport.context(StandinTestSupport.SignIn.class)) {
			RestContext restContext = ctx.getBean(RestContext.class);
			RestClient client = ctx.getBean(RestClient.class);
			String books = StandinTestSupport.uri() + "/books";
			Book book = client.insert(books, new Book("Signed in 1"));
			// The insert needs no token, but the delete gets a 401.
			assertThrows(HttpClientErrorException.Unauthorized.class, () -> client.delete(book));

			restContext.login("user", "password");
			// The client fetched before login now deletes, so it uses the signed-in template
			// without being fetched again.
			client.delete(book);
			assertEquals(null, client.getSingle(book.getId(), Book.class));

			// the signed-in template writes uri-lists and encodes once, as the first one does
			Author author = client.insert(StandinTestSupport.uri() + "/authors", new Author("Signed"));
			Book other = client.insert(books, new Book("Signed in 2"));
			// The association write and a search whose title has spaces both go through the
			// signed-in template.
			other.setRelatedEntity("author", author);
			assertEquals("Signed", other.getRelatedEntity("author", Author.class).name);
			RepositorySearch search = RepositorySearch.builder().withRel("findByTitle").withParam("title", "Signed in 2").build();
			assertEquals(1, new Repository<>(books, Book.class, null, client).search(search).getContent().size());
		}
	}

	@Test
	void wrongPasswordKeepsTheOldTemplate() {
		try (AnnotationConfigApplicationContext ctx = StandinTestSupport.context(StandinTestSupport.SignIn.class)) {
			RestContext restContext = ctx.getBean(RestContext.class);
			RestTemplate before = restContext.getRestTemplate();
			assertThrows(OAuth2AccessDeniedException.class, () -> restContext.login("user", "wrong"));
			// assertSame requires the very same instance, so a failed login replaces nothing.
			assertSame(before, restContext.getRestTemplate());
		}
	}
}
