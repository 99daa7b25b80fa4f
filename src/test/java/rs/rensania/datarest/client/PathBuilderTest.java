/*
 * Tests how PathBuilder joins the ServerContext's base URI, application root, repository, segments
 * and query parameters, and that base fails until a base URI is set.
 */
package rs.rensania.datarest.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class PathBuilderTest {

	@Test
	void buildsPathsFromTheServerContext() {
		ServerContext server = new ServerContext();
		PathBuilder paths = new PathBuilder(server);
		assertThrows(RuntimeException.class, paths::base);

		server.setBaseURI("http://h");
		server.setApplicationRoot("api");
		assertEquals("http://h", paths.base().get());
		assertEquals("http://h/api/users", paths.repo("users").get());
		// The slashes around "/users/" and "/1" are trimmed, so each join leaves one slash.
		assertEquals("http://h/api/users/1?page=0", paths.repo("/users/").slash("/1").param("page", "0").get());
		assertEquals("http://h/", paths.base().slash(null).get());
	}
}
