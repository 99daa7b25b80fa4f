/*
 * Exercises Repository directly against the books and authors collections through a shared
 * RestClient: templated and paged hrefs, static params merged into every request, links, relative
 * paths and searches, and the exceptions raised when navigation or search fails.
 */
package rs.rensania.datarest.repository;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.hateoas.PagedResources;

import rs.rensania.StandinTestSupport;
import rs.rensania.datarest.client.Params;
import rs.rensania.datarest.client.RestClient;
import rs.rensania.datarest.entities.Author;
import rs.rensania.datarest.entities.Book;

class RepositoryTest {

	/**
	 * Shared by all tests and built once. Data inserted by one test stays visible to the others.
	 */
	static AnnotationConfigApplicationContext ctx;
	static RestClient client;
	static String books;

	@BeforeAll
	static void context() {
		// No sign-in configuration is passed here, and the inserts still succeed.
		ctx = StandinTestSupport.context();
		client = ctx.getBean(RestClient.class);
		books = StandinTestSupport.uri() + "/books";
	}

	@AfterAll
	static void close() {
		ctx.close();
	}

	static List<String> titles(PagedResources<Book> page) {
		return page.getContent().stream().map(b -> b.title).collect(Collectors.toList());
	}

	@Test
	void navigatesWithStaticParamsMerged() {
		client.insert(books, new Book("nav-a"));
		client.insert(books, new Book("nav-b"));
		Book template = new Book("tpl-" + UUID.randomUUID());
		template.template = true;
		client.insert(books, template);

		// The templated href marks the repository as paged. Static param size 1 makes every page
		// hold one book.
		Repository<Book> repo = new Repository<>(books + "{?page,size,sort}", Book.class, new Params().param("size", 1), client);
		assertTrue(repo.isPaged());
		assertEquals(books + "{?page,size,sort}", repo.getRepositoryLink().getHref());
		PagedResources<Book> all = repo.getAll();
		assertEquals(1, all.getContent().size());
		// At least 3 rather than exactly 3, since other tests and earlier runs also leave books
		// behind.
		assertTrue(all.getMetadata().getTotalElements() >= 3);
		assertEquals(1, repo.followLink("self").getContent().size());
		// The next link of the first page is followed with the same size, so it too holds one
		// book.
		assertEquals(1, repo.getCollection(all.getLink("next")).getContent().size());
		assertEquals(1, all.getMetadata().getSize());
		// the relative path lands after the repository's own path: <books>/templates
		repo.getStaticParams().param("size", 100);
		// getStaticParams can be changed after construction: size 100 now applies to later calls,
		// so one page can hold every template.
		assertTrue(titles(repo.getCollection("templates")).contains(template.title));
		assertFalse(titles(repo.getCollection("templates")).contains("nav-a"));
	}

	@Test
	void navigationErrors() {
		// Fetching with a null href fails with RepositoryException.
		assertThrows(RepositoryException.class, () -> new Repository<>(null, Book.class, null, client).getAll());
		Repository<Book> repo = new Repository<>(books, Book.class, null, client);
		// A rel the collection does not offer fails with IllegalArgumentException.
		assertThrows(IllegalArgumentException.class, () -> repo.followLink("nothing"));
	}

	@Test
	void searchesWithValuesThatHoldSpaces() {
		// The title holds spaces, so the search must carry it encoded and still match exactly.
		String title = "Dune 2 " + UUID.randomUUID();
		client.insert(books, new Book(title));
		client.insert(books, new Book("other"));
		Repository<Book> repo = new Repository<>(books, Book.class, null, client);
		assertTrue(repo.isSearchable());
		assertTrue(repo.getSearchLink("findByTitle").getHref().startsWith(books + "/search/findByTitle"));
		RepositorySearch search = RepositorySearch.builder().withRel("findByTitle").withParam("title", title).build();
		// Only the book with that exact title comes back, not "other".
		assertEquals(List.of(title), titles(repo.search(search)));
		// The repository keeps the very search object it ran last.
		assertSame(search, repo.getLastSearch());
	}

	@Test
	void searchErrors() {
		Repository<Book> repo = new Repository<>(books, Book.class, null, client);
		// A search rel the server does not offer ends in RepositoryException, and the authors
		// collection has no searches at all.
		assertThrows(RepositoryException.class, () -> repo.search(RepositorySearch.builder().withRel("findByNothing").build()));
		assertFalse(new Repository<>(StandinTestSupport.uri() + "/authors", Author.class, null, client).isSearchable());
	}
}
