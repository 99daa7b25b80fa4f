/*
 * Stand-in for the application's own backend (see StandinBackend).
 */
package standin;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.rest.webmvc.PersistentEntityResourceAssembler;
import org.springframework.data.rest.webmvc.RepositoryRestController;
import org.springframework.data.web.PagedResourcesAssembler;
import org.springframework.hateoas.Link;
import org.springframework.hateoas.PagedResources;
import org.springframework.hateoas.Resource;
import org.springframework.hateoas.ResourceProcessor;
import org.springframework.hateoas.ResourceSupport;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Component;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.servlet.support.ServletUriComponentsBuilder;

/**
 * Templates of new books: GET /books/new{?title} answers a new, unsaved book with the given title,
 * and GET /books/templates the books marked as templates.
 */
@RepositoryRestController
public class BookTemplates {

	private final BookRepository books;

	public BookTemplates(BookRepository books) {
		this.books = books;
	}

	@GetMapping("/books/new")
	public ResponseEntity<Resource<Book>> newBook(@RequestParam(required = false) String title) {
		Book book = new Book();
		book.setTitle(title);
		return ResponseEntity.ok(new Resource<>(book));
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@GetMapping("/books/templates")
	public ResponseEntity<PagedResources<?>> templates(Pageable pageable, PagedResourcesAssembler pages,
			PersistentEntityResourceAssembler entities) {
		Page<Book> page = books.findByTemplate(true, pageable);
		return ResponseEntity.ok(pages.toResource(page, entities));
	}

	/**
	 * Adds the "new" link to the books collection resource. A processor of ResourceSupport is
	 * also called for an empty collection, unlike one of PagedResources.
	 */
	@Component
	public static class NewLink implements ResourceProcessor<ResourceSupport> {

		@Override
		public ResourceSupport process(ResourceSupport resource) {
			if (resource instanceof PagedResources
					&& "/books".equals(ServletUriComponentsBuilder.fromCurrentRequestUri().build().getPath())) {
				resource.add(new Link(ServletUriComponentsBuilder.fromCurrentContextPath().path("/books/new").toUriString()
						+ "{?title}", "new"));
			}
			return resource;
		}
	}
}
