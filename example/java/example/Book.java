package example;

import rs.rensania.datarest.annotation.Repository;
import rs.rensania.datarest.client.ResourceEntity;

/**
 * A book of the backend's "books" repository.
 */
@Repository(rel = "books")
public class Book extends ResourceEntity {

	public String title;

	public Book() {
	}

	public Book(String title) {
		this.title = title;
	}

	/** The list shows the title. */
	@Override
	public String toString() {
		return title;
	}
}
