package rs.rensania;

import java.net.URI;

import org.springframework.context.ConfigurableApplicationContext;

import standin.StandinBackend;

/**
 * Starts the stand-in backend once per test JVM, on a free port.
 */
public final class StandinTestSupport {

	private static URI uri;

	private StandinTestSupport() {
	}

	public static synchronized URI uri() {
		if (uri == null) {
			ConfigurableApplicationContext backend = StandinBackend.run("--server.port=0", "--logging.level.root=WARN");
			uri = URI.create("http://localhost:" + backend.getEnvironment().getProperty("local.server.port"));
		}
		return uri;
	}
}
