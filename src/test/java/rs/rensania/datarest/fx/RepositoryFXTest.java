/*
 * Drives the "books" RepositoryFX from a fresh Spring context per test against the REST service at
 * StandinTestSupport.uri(). It inserts, updates, reads and deletes books, reads, searches and
 * pages collections, and reads templates. Each call returns at once and its result arrives later
 * in an onX handler, which the test completes into a CompletableFuture and awaits. Recorder
 * listeners and event filters log what fires, so the asserts also check the order of hooks, events
 * and list updates, and that failures reach onError, the ERROR filters and exceptionProperty.
 */
package rs.rensania.datarest.fx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static rs.rensania.FxTestSupport.await;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import javax.naming.OperationNotSupportedException;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.hateoas.PagedResources;

import rs.rensania.FxTestSupport;
import rs.rensania.StandinTestSupport;
import rs.rensania.datarest.client.Params;
import rs.rensania.datarest.client.RestClient;
import rs.rensania.datarest.client.RestContext;
import rs.rensania.datarest.context.RepositoryFXContext;
import rs.rensania.datarest.entities.Author;
import rs.rensania.datarest.entities.Book;
import rs.rensania.datarest.repository.RepositorySearch;

class RepositoryFXTest {

	/** Records every call, as "name" or "name:title". */
	static class Recorder<R> implements RepositoryFXListener<R> {
		/**
		 * A copy-on-write list, because the test thread reads entries that callbacks add while the
		 * repository work runs.
		 */
		final List<String> calls = new CopyOnWriteArrayList<>();

		/**
		 * Books log their title. Any other value logs through String.valueOf, so the search
		 * listener's pages would log their toString.
		 */
		String title(Object value) {
			return value instanceof Book ? ((Book) value).title : String.valueOf(value);
		}

		/**
		 * Logs only the type name, such as "INSERT_OK", so the asserts compare event order and not
		 * payloads.
		 */
		public void onEvent(RepositoryFXEvent<R> event) {
			calls.add(event.getEventType().getName());
		}

		public void beforeCreate(R resource) {
			calls.add("beforeCreate:" + title(resource));
		}

		public void afterCreate(R resource) {
			calls.add("afterCreate:" + title(resource));
		}

		public void beforeUpdate(R resource) {
			calls.add("beforeUpdate:" + title(resource));
		}

		/**
		 * This hook takes no resource, so its entry carries no title.
		 */
		public void afterUpdate() {
			calls.add("afterUpdate");
		}

		public void beforeDelete(R resource) {
			calls.add("beforeDelete:" + title(resource));
		}

		public void afterDelete(R resource) {
			calls.add("afterDelete:" + title(resource));
		}
	}

	AnnotationConfigApplicationContext ctx;
	RepositoryFX<Book> books;

	@BeforeAll
	static void toolkit() {
		FxTestSupport.startToolkit();
	}

	@BeforeEach
	void context() {
		// Each test gets its own context and so its own repository, handlers and listeners. The
		// SignIn configuration is what the login call below goes through.
		ctx = StandinTestSupport.context(StandinTestSupport.SignIn.class);
		books = ctx.getBean(RepositoryFXContext.class).getRepositoryFX("books");
	}

	@AfterEach
	void close() {
		ctx.close();
	}

	List<String> listed() {
		// The titles now held by the repository's response collection, which the CRUD calls keep
		// in step with the server.
		return books.getResponseCollection().responseListProperty().get().stream().map(b -> b.title).collect(Collectors.toList());
	}

	static List<String> titles(PagedResources<Book> page) {
		return page.getContent().stream().map(b -> b.title).collect(Collectors.toList());
	}

	@Test
	void crudReachesHandlersFiltersListenersAndTheList() throws Exception {
		// Signing in first lets the writes succeed. The failure test skips this and gets a 401.
		ctx.getBean(RestContext.class).login("user", "password");
		Recorder<Book> listener = new Recorder<>();
		books.addCrudListener(listener);
		List<String> filtered = new CopyOnWriteArrayList<>();
		// A filter on OK receives every success type, as the final assert on filtered shows:
		// INSERT_OK, UPDATE_OK, READ_ONE_OK and DELETE_OK.
		books.addEventFilter(RepositoryFXEvent.OK, e -> filtered.add(e.getEventType().getName()));

		CompletableFuture<Book> saved = new CompletableFuture<>();
		books.setOnSave(e -> saved.complete(e.getValue()));
		books.insert(new Book("C1"));
		// insert only starts the work, so runningProperty is already true before the save handler
		// has run.
		assertTrue(books.runningProperty().get());
		Book book = await(saved);
		assertEquals("C1", book.title);
		// By the time the save handler has completed the future, running is false again and the
		// new book is in the list.
		assertFalse(books.runningProperty().get());
		assertEquals(List.of("C1"), listed());

		CompletableFuture<Book> updated = new CompletableFuture<>();
		books.setOnSave(e -> updated.complete(e.getValue()));
		book.title = "C2";
		// The same onSave handler kind serves update. It is swapped for a fresh future so the
		// insert's completed one is not reused.
		books.update(book);
		assertEquals("C2", await(updated).title);
		assertEquals(List.of("C2"), listed());

		CompletableFuture<Book> read = new CompletableFuture<>();
		books.setOnReadOne(e -> read.complete(e.getValue()));
		// Reads the book back through its id link.
		books.readOne(book.getId());
		assertEquals("C2", await(read).title);

		CompletableFuture<Book> deleted = new CompletableFuture<>();
		books.setOnDelete(e -> deleted.complete(e.getValue()));
		books.delete(book);
		await(deleted);
		// A successful delete also takes the book out of the listed collection.
		assertEquals(List.of(), listed());

		assertEquals(List.of("INSERT_OK", "UPDATE_OK", "READ_ONE_OK", "DELETE_OK"), filtered);
		// Every write logs its before hook, then its after hook, then the event. readOne has no
		// hooks, so only READ_ONE_OK appears for it.
		assertEquals(List.of("beforeCreate:C1", "afterCreate:C1", "INSERT_OK", "beforeUpdate:C2", "afterUpdate", "UPDATE_OK",
				"READ_ONE_OK", "beforeDelete:C2", "afterDelete:C2", "DELETE_OK"), listener.calls);
	}

	@Test
	void failuresReachOnErrorErrorFiltersAndTheExceptionProperty() throws Exception {
		// The book is made straight through RestClient while nobody is signed in. The delete below
		// is then refused with 401.
		Book book = ctx.getBean(RestClient.class).insert(StandinTestSupport.uri() + "/books", new Book("not signed in"));
		Recorder<Book> listener = new Recorder<>();
		books.addCrudListener(listener);
		List<String> filtered = new CopyOnWriteArrayList<>();
		books.addEventFilter(RepositoryFXEvent.ERROR, e -> filtered.add(e.getEventType().getName()));
		CompletableFuture<RepositoryFXEvent<?>> error = new CompletableFuture<>();
		books.setOnError(error::complete);
		// If the delete ever succeeded, this fails the awaited future, so the test would fail
		// rather than hang.
		books.setOnDelete(e -> error.completeExceptionally(new AssertionError("deleted")));

		books.delete(book);
		assertTrue(await(error).getException().getMessage().contains("401"));
		assertEquals(List.of("DELETE_ERROR"), filtered);
		// beforeDelete runs but afterDelete does not, and DELETE_ERROR follows it.
		assertEquals(List.of("beforeDelete:not signed in", "DELETE_ERROR"), listener.calls);
		// The failure also stays in exceptionProperty, and running is reset even though the call
		// failed.
		assertTrue(books.exceptionProperty().get().getMessage().contains("401"));
		assertFalse(books.runningProperty().get());
	}

	@Test
	void collectionsFillThePageAndReachSearchListeners() throws Exception {
		// A random title makes the search below match exactly the three books inserted here.
		String title = "Paged " + UUID.randomUUID();
		RestClient client = ctx.getBean(RestClient.class);
		for (int i = 0; i < 3; i++) {
			client.insert(StandinTestSupport.uri() + "/books", new Book(title));
		}
		Recorder<PagedResources<Book>> listener = new Recorder<>();
		books.addSearchListener(listener);
		PagedResourcesFX<Book> page = books.getResponseCollection();

		CompletableFuture<PagedResources<Book>> all = new CompletableFuture<>();
		books.setOnReadCollection(e -> all.complete(e.getValue()));
		// readAll fills the response collection as well as handing the page to the handler.
		books.readAll();
		assertTrue(titles(await(all)).contains(title));
		assertTrue(listed().contains(title));

		CompletableFuture<PagedResources<Book>> found = new CompletableFuture<>();
		books.setOnReadCollection(e -> found.complete(e.getValue()));
		// A search with size 1 spreads the three matches over three pages of one book each.
		books.search(RepositorySearch.builder().withRel("findByTitle").withParam("title", title).withParam("size", "1").build());
		await(found);
		assertEquals(List.of(title), listed());
		assertEquals(3, page.getTotalElements());
		assertEquals(3, page.getTotalPages());
		assertTrue(page.hasNextPage());
		assertFalse(page.hasPreviousPage());
		// The first page has no prev link, so getLinkToPrevPage is null.
		assertNull(page.getLinkToPrevPage());

		CompletableFuture<PagedResources<Book>> next = new CompletableFuture<>();
		books.setOnReadCollection(e -> next.complete(e.getValue()));
		// Following the next link moves to page number 1, after which a prev link exists.
		books.followLink(page.getLinkToNextPage());
		assertEquals(1, await(next).getMetadata().getNumber());
		assertTrue(page.hasPreviousPage());

		CompletableFuture<PagedResources<Book>> self = new CompletableFuture<>();
		books.setOnReadCollection(e -> self.complete(e.getValue()));
		// followLink also takes a rel name: "self" reads the current page again.
		books.followLink("self");
		assertTrue(titles(await(self)).contains(title));

		// Right after search(null) nothing is running.
		books.search(null);
		assertFalse(books.runningProperty().get());
		// The four entries come from readAll, the search, the next page and the self link, with no
		// entry for search(null).
		assertEquals(List.of("READ_MANY_OK", "READ_MANY_OK", "READ_MANY_OK", "READ_MANY_OK"), listener.calls);
	}

	@Test
	void templatesAreReadFromTheNewLinkAndTheRelativePath() throws Exception {
		Book template = new Book("Template " + UUID.randomUUID());
		template.template = true;
		// The template is stored with template set to true, so it is listed under the templates
		// path.
		ctx.getBean(RestClient.class).insert(StandinTestSupport.uri() + "/books", template);

		CompletableFuture<Book> form = new CompletableFuture<>();
		books.setOnReadTemplate(e -> form.complete(e.getValue()));
		// The params reach the new template: the title given as "Form" comes back in the book.
		books.readTemplate(new Params().param("title", "Form"));
		assertEquals("Form", await(form).title);

		CompletableFuture<PagedResources<Book>> templates = new CompletableFuture<>();
		books.setOnReadTempaltes(e -> templates.complete(e.getValue()));
		// "templates" is a relative path that is resolved from the repository's own path.
		books.readTemplates("templates");
		assertTrue(titles(await(templates)).contains(template.title));

		RepositoryFX<Author> authors = ctx.getBean(RepositoryFXContext.class).getRepositoryFX("authors");
		List<String> filtered = new CopyOnWriteArrayList<>();
		authors.addEventFilter(RepositoryFXEvent.READ_TEMPLATE_ERROR, e -> filtered.add(e.getEventType().getName()));
		CompletableFuture<RepositoryFXEvent<?>> error = new CompletableFuture<>();
		authors.setOnError(error::complete);
		// The authors repository cannot read a template. The OperationNotSupportedException goes
		// to onError and to the READ_TEMPLATE_ERROR filter.
		authors.readTemplate();
		assertTrue(await(error).getException() instanceof OperationNotSupportedException);
		assertEquals(List.of("READ_TEMPLATE_ERROR"), filtered);
	}
}
