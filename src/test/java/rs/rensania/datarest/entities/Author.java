package rs.rensania.datarest.entities;

import java.util.Collection;

import com.fasterxml.jackson.annotation.JsonInclude;

import rs.rensania.datarest.annotation.Repository;
import rs.rensania.datarest.client.ResourceEntity;

@Repository(rel = "authors", singleton = false)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class Author extends ResourceEntity {

	public String name;
	/** Hrefs of books, added by addRelatedEntity when the author has no "books" link. */
	public Collection<String> books;

	public Author() {
	}

	public Author(String name) {
		this.name = name;
	}
}
