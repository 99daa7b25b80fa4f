/*
 * Round-trips HAL JSON through an ObjectMapper with CustomJackson2HalModule: reading a paged
 * collection with embedded entities, links and page data, and writing an entity with and without
 * links.
 */
package rs.rensania.datarest.hal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.List;
import java.util.stream.Collectors;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.jupiter.api.Test;
import org.springframework.hateoas.Link;
import org.springframework.hateoas.PagedResources;

import rs.rensania.datarest.client.parametrizedType.ResponseType;
import rs.rensania.datarest.entities.Book;

class CustomJackson2HalModuleTest {

	/**
	 * Unknown properties are ignored, so JSON fields that Book lacks do not fail the read.
	 */
	ObjectMapper mapper = new ObjectMapper()
			.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
			.registerModule(new CustomJackson2HalModule());

	@Test
	void readsEmbeddedLinksAndPage() throws Exception {
		// Book A has a self link and book B has none. The collection self link is templated and
		// next points to page 1.
		String json = "{\"_embedded\":{\"books\":[{\"title\":\"A\",\"_links\":{\"self\":{\"href\":\"http://h/books/1\"}}},{\"title\":\"B\"}]},"
				+ "\"_links\":{\"self\":{\"href\":\"http://h/books{?page}\",\"templated\":true},\"next\":{\"href\":\"http://h/books?page=1\"}},"
				+ "\"page\":{\"size\":2,\"totalElements\":5,\"totalPages\":3,\"number\":0}}";
		// ResponseType.pagedResources gives the generic type PagedResources of Book, which the
		// mapper needs to build Book elements.
		PagedResources<Book> page = mapper.readValue(json, mapper.getTypeFactory().constructType(ResponseType.pagedResources(Book.class).getType()));
		assertEquals(List.of("A", "B"), page.getContent().stream().map(b -> b.title).collect(Collectors.toList()));
		// The embedded self link becomes the entity's id.
		assertEquals("http://h/books/1", page.getContent().iterator().next().getId().getHref());
		assertEquals("http://h/books?page=1", page.getLink("next").getHref());
		assertEquals(5, page.getMetadata().getTotalElements());
	}

	@Test
	void writesEntitiesWithoutRelAndWithoutEmptyLinks() throws Exception {
		Book book = new Book("A");
		// With no links, no _links field is written at all.
		assertEquals("{\"title\":\"A\"}", mapper.writeValueAsString(book));
		book.add(new Link("http://h/books/1"));
		String json = mapper.writeValueAsString(book);
		JsonNode link = mapper.readTree(json).get("_links").get("self");
		assertEquals("http://h/books/1", link.get("href").asText());
		// The written link holds only href: no rel field, and no templated flag because it is
		// false.
		assertFalse(link.has("rel"));
		assertFalse(link.has("templated"));
		// Reading the written JSON back yields the same links.
		assertEquals(book.getLinks(), mapper.readValue(json, Book.class).getLinks());
	}
}
