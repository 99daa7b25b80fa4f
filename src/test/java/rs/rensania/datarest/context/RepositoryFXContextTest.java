/*
 * Tests RepositoryFXContext and its configuration types. Repositories come from the @Repository
 * annotations of the test entities; singleton ones are cached until reset, while others are built
 * on each call. RepositoryConfigFactory and RepositoryFXConfigurator beans replace the default
 * config and see each new repository. RepositoryConfig, the default factory and the registry
 * reject incomplete or unknown input.
 */
package rs.rensania.datarest.context;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import rs.rensania.StandinTestSupport;
import rs.rensania.datarest.client.Params;
import rs.rensania.datarest.client.ResourceEntity;
import rs.rensania.datarest.entities.Author;
import rs.rensania.datarest.entities.Book;
import rs.rensania.datarest.fx.RepositoryFX;

class RepositoryFXContextTest {

	/**
	 * Static so the configurator bean can record repository ids for the test to check.
	 */
	static List<String> configured = new ArrayList<>();

	@Configuration
	static class Beans {
		@Bean
		RepositoryConfigFactory repositoryConfigFactory() {
			// This factory ignores the class list and maps any id to the books rel with Book and
			// size 1, so "my-books", which no entity declares, still resolves.
			return (id, classes) -> RepositoryConfig.builder().withRepositoryId(id).withRel("books")
					.withEntityClass(Book.class).withParams(new Params().param("size", 1)).build();
		}

		@Bean
		RepositoryFXConfigurator repositoryFXConfigurator() {
			return repo -> configured.add(repo.getId());
		}
	}

	@Test
	void buildsRepositoriesFromAnnotatedClassesAndCachesSingletons() {
		try (AnnotationConfigApplicationContext ctx = StandinTestSupport.context()) {
			RepositoryFXContext repos = ctx.getBean(RepositoryFXContext.class);
			RepositoryFX<Book> books = repos.getRepositoryFX("books");
			assertEquals(Book.class, books.getEntityClass());
			assertEquals(StandinTestSupport.uri() + "/books{?page,size,sort}", books.getRepository().getRepositoryLink().getHref());
			assertSame(books, repos.getRepositoryFX("books"));
			assertSame(books, repos.findRepositoryFX("books").get());
			// reset empties the cache: find then reports nothing and get builds a new instance.
			repos.reset();
			assertFalse(repos.findRepositoryFX("books").isPresent());
			assertNotSame(books, repos.getRepositoryFX("books"));

			// Author is annotated with singleton = false, so each get builds a new repository and
			// none is kept for find.
			RepositoryFX<Author> authors = repos.getRepositoryFX("authors");
			assertNotSame(authors, repos.getRepositoryFX("authors"));
			assertFalse(repos.findRepositoryFX("authors").isPresent());
			// An id that no annotated entity declares is rejected.
			assertThrows(IllegalArgumentException.class, () -> repos.getRepositoryFX("nothing"));
		}
	}

	@Test
	void configFactoryAndConfiguratorBeansReplaceTheDefaults() {
		try (AnnotationConfigApplicationContext ctx = StandinTestSupport.context(Beans.class)) {
			RepositoryFX<Book> repo = ctx.getBean(RepositoryFXContext.class).getRepositoryFX("my-books");
			assertEquals("my-books", repo.getId());
			assertEquals(Map.of("size", 1), repo.getStaticParams().asMap());
			assertEquals(List.of("my-books"), configured);
		}
	}

	@Test
	void configRules() {
		// With no id given, the repository id falls back to the rel; params default to empty and
		// singleton to false.
		RepositoryConfig config = RepositoryConfig.builder().withEntityClass(Book.class).withRel("books").build();
		assertEquals("books", config.getRepositoryId());
		assertTrue(config.getParams().asMap().isEmpty());
		assertFalse(config.isSingleton());
		// A config without an entity class, or with an empty rel, cannot be built.
		assertThrows(IllegalArgumentException.class, () -> RepositoryConfig.builder().withRel("books").build());
		assertThrows(IllegalArgumentException.class, () -> RepositoryConfig.builder().withEntityClass(Book.class).withRel("").build());

		RepositoryConfigFactoryDefault factory = new RepositoryConfigFactoryDefault();
		// The default factory picks the class whose annotated rel matches the id, here Author out
		// of two; a list with no match fails.
		assertTrue(factory.createRepositoryConfig("authors", List.of(Book.class, Author.class)).getEntityClass() == Author.class);
		assertThrows(IllegalArgumentException.class, () -> factory.createRepositoryConfig("x", List.of(ResourceEntity.class)));

		RepositoryConfigRegistry registry = new RepositoryConfigRegistry();
		registry.getRepositoryConfigs().add(config);
		assertSame(config, registry.getRepositoryConfig("books"));
		assertThrows(IllegalArgumentException.class, () -> registry.getRepositoryConfig("authors"));
	}
}
