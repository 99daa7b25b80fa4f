package rs.rensania.datarest.entities;

import com.fasterxml.jackson.annotation.JsonInclude;

import rs.rensania.datarest.annotation.Repository;
import rs.rensania.datarest.client.ResourceEntity;

@Repository(rel = "books")
@JsonInclude(JsonInclude.Include.NON_NULL)
public class Book extends ResourceEntity {

	public String title;
	public Boolean template;
	/** Href of the author, set by setRelatedEntity when the book has no "author" link. */
	public String author;

	public Book() {
	}

	public Book(String title) {
		this.title = title;
	}
}
