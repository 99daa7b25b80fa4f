/*
 * Exercises RestClient against the backend from StandinTestSupport with the SignIn client
 * settings. It covers reading the root, single entities, templated links, paged and plain
 * collections and lists; null results on 404; and trailing parameters merged into expanded URIs.
 * It also covers writes through the client and through Repository after login, and the argument
 * errors of writes. All tests share one context, built once and closed after the last.
 */
package rs.rensania.datarest.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.hateoas.Link;

import rs.rensania.StandinTestSupport;
import rs.rensania.datarest.client.parametrizedType.ResponseType;
import rs.rensania.datarest.context.DataRestContext;
import rs.rensania.datarest.entities.Book;
import rs.rensania.datarest.repository.Repository;

class RestClientTest {

	static AnnotationConfigApplicationContext ctx;
	static RestClient client;
	static String root;
	static String books;

	@BeforeAll
	static void context() {
		ctx = StandinTestSupport.context(StandinTestSupport.SignIn.class);
		client = ctx.getBean(RestClient.class);
		root = StandinTestSupport.uri().toString();
		books = root + "/books";
	}

	@AfterAll
	static void close() {
		ctx.close();
	}

	static List<String> titles(Collection<Book> content) {
		return content.stream().map(b -> b.title).collect(Collectors.toList());
	}

	@Test
	void readsRootEntitiesAndCollections() {
		// The random title makes findByTitle match exactly this book, whatever other tests
		// inserted before.
		String title = "Read " + UUID.randomUUID();
		Book saved = client.insert(books, new Book(title));

		// The root's books link is templated, so its href ends in the page, size and sort
		// variables.
		assertEquals(books + "{?page,size,sort}", client.getResource(root).getLink("books").getHref());
		assertTrue(((Map<?, ?>) client.getObject(root, Map.class, null).get("_links")).containsKey("authors"));
		assertEquals(title, client.getSingle(saved.getId().getHref(), Book.class).title);
		assertEquals("Draft", client.getSingle(new Link(books + "/new{?title}"), Book.class, new Params().param("title", "Draft")).title);

		String byTitle = books + "/search/findByTitle{?title}";
		Params params = new Params().param("title", title);
		assertEquals(List.of(title), titles(client.getPagedResources(byTitle, Book.class, params).getContent()));
		assertEquals(List.of(title), titles(client.getResources(byTitle, Book.class, params).getContent()));
		assertEquals(List.of(title), titles(client.getCollection(byTitle, ResponseType.resources(Book.class), params).getContent()));
		assertTrue(client.getList(root + "/titles", String.class).contains(title));

		assertTrue(client.getHttpClient().exists(books));
		assertFalse(client.getHttpClient().exists(books + "/none"));
	}

	@Test
	void notFoundGivesAnEmptyResult() {
		// A 404 yields null from getSingle, getObject and getPagedResources instead of an
		// exception.
		assertNull(client.getSingle(books + "/none", Book.class));
		assertNull(client.getObject(books + "/none", Map.class, null));
		assertNull(client.getPagedResources(books + "/none/more", Book.class));
	}

	@Test
	void trailingParamsReachEveryUri() {
		// A DataRestContext of its own, with no entity classes, keeps the trailing param away from
		// the shared client.
		DataRestContext own = new DataRestContext(List.of());
		own.init(StandinTestSupport.uri());
		RestClient trailing = own.getRestClient();
		assertEquals(books, trailing.expand(books));
		trailing.putTrailingParam("size", 1);
		// With size=1 trailing, a bare URI gains ?size=1 and an existing query gains &size=1. A
		// URI that already has size=1 is left alone, and {?page} with page 3 becomes
		// ?page=3&size=1.
		assertEquals(books + "?size=1", trailing.expand(books));
		assertEquals(books + "?page=2&size=1", trailing.expand(books + "?page=2"));
		assertEquals(books + "?size=1", trailing.expand(books + "?size=1"));
		assertEquals(books + "?page=3&size=1", trailing.expand(books + "{?page}", new Params().param("page", 3)));
		client.insert(books, new Book("one"));
		client.insert(books, new Book("two"));
		// The two inserts ensure more than one book exists, so a page of one shows that the
		// trailing size reached the request.
		assertEquals(1, trailing.getPagedResources(books, Book.class).getContent().size());
	}

	@Test
	void insertsUpdatesAndDeletes() {
		// Signed in first, since RestContextTest shows a delete is refused without a token.
		ctx.getBean(RestContext.class).login("user", "password");
		Book saved = client.insert(new Link(books + "{?page,size,sort}"), new Book("W1"));
		saved.title = "W2";
		assertEquals("W2", client.update(saved).title);
		assertEquals("W2", client.getSingle(saved.getId(), Book.class).title);
		client.delete(saved);
		assertNull(client.getSingle(saved.getId(), Book.class));

		// The same update and delete cycle runs through a Repository over the collection URI,
		// using the same client.
		Repository<Book> repo = new Repository<>(books, Book.class, null, client);
		Book inserted = repo.insert(new Book("R1"));
		inserted.title = "R2";
		assertEquals("R2", repo.update(inserted).title);
		repo.delete(inserted);
		assertNull(client.getSingle(inserted.getId(), Book.class));
	}

	@Test
	void writeErrors() {
		// Without a self link there is no URI to update or delete, and post refuses a null body.
		assertThrows(IllegalArgumentException.class, () -> client.update(new Book("no self link")));
		assertThrows(IllegalArgumentException.class, () -> client.delete(new Book("no self link")));
		assertThrows(IllegalArgumentException.class, () -> client.getHttpClient().post(books, null, Book.class));
	}
}
