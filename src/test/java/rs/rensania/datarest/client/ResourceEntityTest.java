/*
 * Tests how ResourceEntity reads and changes associations on the backend from StandinTestSupport.
 * It covers calls through self links, both synchronous and the asynchronous relatedEntity,
 * relatedEntities and relatedResources calls. It also covers storing hrefs in fields when the
 * entity has no links, and rejecting bad arguments. The FX toolkit is started before the shared
 * context is built.
 */
package rs.rensania.datarest.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static rs.rensania.FxTestSupport.await;

import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.hateoas.Resources;

import rs.rensania.FxTestSupport;
import rs.rensania.StandinTestSupport;
import rs.rensania.datarest.entities.Author;
import rs.rensania.datarest.entities.Book;
import rs.rensania.task.UIAccessor;

class ResourceEntityTest {

	static AnnotationConfigApplicationContext ctx;
	static RestClient client;

	@BeforeAll
	static void context() {
		FxTestSupport.startToolkit();
		ctx = StandinTestSupport.context();
		client = ctx.getBean(RestClient.class);
	}

	@AfterAll
	static void close() {
		ctx.close();
	}

	/** Related hrefs kept in a List and in a Set, with no links. */
	static class Shelf extends ResourceEntity {
		public List<String> books;
		public Set<String> tags;
	}

	static List<String> titles(Collection<Book> books) {
		return books.stream().map(b -> b.title).collect(Collectors.toList());
	}

	@Test
	void followsAndChangesAssociationsThroughLinks() throws Exception {
		Book book = client.insert(StandinTestSupport.uri() + "/books", new Book("Solaris"));
		Author author = client.insert(StandinTestSupport.uri() + "/authors", new Author("Lem"));
		// A freshly inserted book has no author, so getRelatedEntity gives null rather than
		// failing.
		assertNull(book.getRelatedEntity("author", Author.class));

		// Both entities came back from insert with links, so these calls change the association on
		// the backend, as the reads below confirm.
		book.setRelatedEntity("author", author);
		author.addRelatedEntity("books", book);

		assertEquals("Lem", book.getRelatedEntity("author", Author.class).name);
		assertEquals(List.of("Solaris"), titles(author.getRelatedEntities("books", Book.class)));
		assertEquals(List.of("Solaris"), titles(author.getRelatedResources("books", Book.class).getContent()));

		List<String> seen = new CopyOnWriteArrayList<>();
		UIAccessor ui = new UIAccessor() {
			public void lockUI() {
				seen.add("lock");
			}

			public void unlockUI() {
				seen.add("unlock");
			}
		};
		CompletableFuture<Author> related = new CompletableFuture<>();
		// The custom UI accessor must see exactly one lock followed by one unlock around the
		// request; await waits at most twenty seconds for the callback.
		book.relatedEntity("author", Author.class).uiAccessor(ui).get(related::complete);
		assertEquals("Lem", await(related).name);
		assertEquals(List.of("lock", "unlock"), seen);

		CompletableFuture<Collection<Book>> entities = new CompletableFuture<>();
		// The same association is read asynchronously as a collection of entities and as
		// Resources.
		author.relatedEntities("books", Book.class).get(entities::complete);
		assertEquals(List.of("Solaris"), titles(await(entities)));
		CompletableFuture<Resources<Book>> resources = new CompletableFuture<>();
		author.relatedResources("books", Book.class).get(resources::complete);
		assertEquals(List.of("Solaris"), titles(await(resources).getContent()));
	}

	@Test
	void withoutLinkSetsTheFieldsToTheHref() {
		Author saved = client.insert(StandinTestSupport.uri() + "/authors", new Author("Le Guin"));
		Book savedBook = client.insert(StandinTestSupport.uri() + "/books", new Book("Earthsea"));

		// saved and savedBook have self links but these new entities have none, so each call
		// stores the saved entity's href in the field named by the rel.
		Book book = new Book("Lathe");
		book.setRelatedEntity("author", saved);
		assertEquals(saved.getId().getHref(), book.author);

		Author author = new Author("New");
		author.addRelatedEntity("books", savedBook);
		// author.books is a Collection of unknown kind, so it is copied to a List before
		// comparing.
		assertEquals(List.of(savedBook.getId().getHref()), List.copyOf(author.books));

		Shelf shelf = new Shelf();
		shelf.addRelatedEntity("books", savedBook);
		shelf.addRelatedEntity("tags", savedBook);
		// Shelf shows the href reaching a List field and a Set field alike.
		assertEquals(List.of(savedBook.getId().getHref()), shelf.books);
		assertEquals(Set.of(savedBook.getId().getHref()), shelf.tags);
	}

	@Test
	void argumentErrors() {
		Book saved = client.insert(StandinTestSupport.uri() + "/books", new Book("Ubik"));
		Author author = new Author("PKD");
		// Rejected in turn: an empty rel, a null entity, an entity with no self link, and a rel
		// that Author has no field for.
		assertThrows(IllegalArgumentException.class, () -> author.setRelatedEntity("", saved));
		assertThrows(IllegalArgumentException.class, () -> author.addRelatedEntity("books", null));
		assertThrows(IllegalArgumentException.class, () -> author.addRelatedEntity("books", new Book("no self link")));
		assertThrows(IllegalArgumentException.class, () -> author.addRelatedEntity("nothing", saved));
	}
}
