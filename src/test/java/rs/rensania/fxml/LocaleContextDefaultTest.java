/*
 * Checks LocaleContextDefault built with no arguments: it reads a default bundle with "greeting"
 * and a "count" pattern, fills arguments into messages, starts with a null locale and keeps the
 * one that is set.
 */
package rs.rensania.fxml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.ListResourceBundle;
import java.util.Locale;

import org.junit.jupiter.api.Test;

class LocaleContextDefaultTest {

	@Test
	void readsTheApplicationBundleAndFormatsMessages() {
		LocaleContextDefault locale = new LocaleContextDefault();
		assertEquals("Hello", locale.getResources().getString("greeting"));
		assertEquals("3 books", locale.getMessage("count", 3));
		assertNull(locale.getLocale());
		locale.setLocale(Locale.FRENCH);
		assertEquals(Locale.FRENCH, locale.getLocale());

		// This bundle holds only "count", so "2 livres" shows that getMessage uses the bundle set
		// last.
		locale.setResources(new ListResourceBundle() {
			protected Object[][] getContents() {
				return new Object[][] { { "count", "{0} livres" } };
			}
		});
		assertEquals("2 livres", locale.getMessage("count", 2));
	}
}
