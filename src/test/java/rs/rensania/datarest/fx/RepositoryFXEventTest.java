/*
 * Registers one filter per event type on a bare RepositoryFX, each logging its type's name, then
 * fires events through triggerEvents and compares the logs.
 */
package rs.rensania.datarest.fx;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import javafx.event.EventType;

import org.junit.jupiter.api.Test;

import rs.rensania.datarest.entities.Book;

class RepositoryFXEventTest {

	@Test
	void anEventReachesTheFiltersOfItsTypeAndItsSuperTypesMostSpecificFirst() {
		RepositoryFX<Book> repo = new RepositoryFX<>("books", "http://h/books", Book.class, null, null);
		List<String> seen = new ArrayList<>();
		for (EventType<RepositoryFXEvent<?>> type : List.of(RepositoryFXEvent.OK, RepositoryFXEvent.SAVE_OK, RepositoryFXEvent.INSERT_OK,
				RepositoryFXEvent.UPDATE_OK, RepositoryFXEvent.READ_OK, RepositoryFXEvent.ERROR)) {
			repo.addEventFilter(type, e -> seen.add(type.getName()));
		}
		repo.triggerEvents(new RepositoryFXEvent<>(RepositoryFXEvent.INSERT_OK, new Book("A")));
		// INSERT_OK fires its own filter, then SAVE_OK, then OK, while UPDATE_OK, READ_OK and
		// ERROR stay silent.
		assertEquals(List.of("INSERT_OK", "SAVE_OK", "OK"), seen);
		seen.clear();
		repo.triggerEvents(new RepositoryFXEvent<>(RepositoryFXEvent.READ_TEMPLATES_ERROR, new Exception()));
		// No filter sits on READ_TEMPLATES_ERROR itself, so the ERROR filter is the only one that
		// logs it.
		assertEquals(List.of("ERROR"), seen);
	}
}
