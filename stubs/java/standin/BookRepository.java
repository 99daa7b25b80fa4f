/*
 * Stand-in for the application's own backend (see StandinBackend).
 */
package standin;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.repository.PagingAndSortingRepository;
import org.springframework.data.repository.query.Param;
import org.springframework.data.rest.core.annotation.RestResource;

public interface BookRepository extends PagingAndSortingRepository<Book, String> {

	Page<Book> findByTitle(@Param("title") String title, Pageable pageable);

	@RestResource(exported = false)
	Page<Book> findByTemplate(boolean template, Pageable pageable);
}
