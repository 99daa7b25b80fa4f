/*
 * Stand-in for the application's own backend (see StandinBackend).
 */
package standin;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * A plain JSON array, as an application's own endpoint may answer: GET /titles lists the titles
 * of all books.
 */
@RestController
public class Titles {

	private final BookRepository books;

	public Titles(BookRepository books) {
		this.books = books;
	}

	@GetMapping(value = "/titles", produces = "application/hal+json")
	public List<String> titles() {
		return StreamSupport.stream(books.findAll().spliterator(), false).map(Book::getTitle).collect(Collectors.toList());
	}
}
