/*
 * Stand-in for the application's own backend (see StandinBackend).
 */
package standin;

import org.springframework.data.annotation.Id;
import org.springframework.data.annotation.Reference;

public class Book {

	@Id
	private String id;
	private String title;
	/** Marks the books that GET /books/templates lists. */
	private boolean template;
	@Reference
	private Author author;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public boolean isTemplate() {
		return template;
	}

	public void setTemplate(boolean template) {
		this.template = template;
	}

	public Author getAuthor() {
		return author;
	}

	public void setAuthor(Author author) {
		this.author = author;
	}
}
