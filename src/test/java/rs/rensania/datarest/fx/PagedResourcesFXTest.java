/*
 * Checks that PagedResourcesFX.update, given a page with no metadata, takes that page's content
 * and links but keeps the totals stored from the page before.
 */
package rs.rensania.datarest.fx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.hateoas.Link;
import org.springframework.hateoas.PagedResources;
import org.springframework.hateoas.PagedResources.PageMetadata;

import rs.rensania.datarest.entities.Book;

class PagedResourcesFXTest {

	@Test
	void aPageWithoutMetadataReplacesContentAndLinksButKeepsTheTotals() {
		PagedResourcesFX<Book> page = new PagedResourcesFX<>();
		// The first page has size 1, number 0, 7 elements and 7 pages, plus a next link, so the
		// totals read 7 and hasNextPage is true.
		page.update(new PagedResources<>(List.of(new Book("A")), new PageMetadata(1, 0, 7, 7), new Link("http://h/next", "next")));
		assertEquals(7, page.getTotalElements());
		assertTrue(page.hasNextPage());

		// The second page has null metadata and only a prev link, so the list becomes B and C and
		// the next flag gives way to the prev flag.
		page.update(new PagedResources<>(List.of(new Book("B"), new Book("C")), null, new Link("http://h/prev", "prev")));
		assertEquals(List.of("B", "C"), page.responseListProperty().get().stream().map(b -> b.title).collect(Collectors.toList()));
		assertEquals(2, page.resultListProperty().size());
		assertFalse(page.hasNextPage());
		assertTrue(page.hasPreviousPage());
		// All three totals still read 7, which comes from the metadata of the first update.
		assertEquals(7, page.getTotalElements());
		assertEquals(7, page.getTotalPages());
		assertEquals(7, page.getPageMetaData().getTotalElements());
	}
}
