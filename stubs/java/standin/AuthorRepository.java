/*
 * Stand-in for the application's own backend (see StandinBackend).
 */
package standin;

import org.springframework.data.repository.PagingAndSortingRepository;

public interface AuthorRepository extends PagingAndSortingRepository<Author, String> {
}
