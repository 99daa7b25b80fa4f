package rs.rensania;

import java.net.URI;
import java.util.List;

import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import rs.rensania.datarest.DataRestConfig;
import rs.rensania.datarest.client.OAuth2BaseDetails;
import rs.rensania.datarest.context.DataRestContext;

import standin.StandinBackend;

/**
 * Starts the stand-in backend once per test JVM, on a free port, and builds application contexts
 * that reach it through DataRestConfig, as a program does.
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

	/** Declares DataRestConfig over the test entities, as a program's configuration does. */
	@Configuration
	public static class DataRest {
		@Bean
		public DataRestConfig dataRestConfig() {
			return new DataRestConfig("rs.rensania.datarest.entities");
		}
	}

	/** The stand-in's client, as a program's OAuth2BaseDetails bean gives it. */
	@Configuration
	public static class SignIn {
		@Bean
		public OAuth2BaseDetails oAuth2BaseDetails() {
			OAuth2BaseDetails details = new OAuth2BaseDetails();
			details.setAccessTokenUri("oauth/token");
			details.setClientId("rensania");
			details.setClientSecret("secret");
			details.setGrantType("password");
			details.setScope(List.of("read", "write"));
			return details;
		}
	}

	/** A context of DataRest and the given configurations, initialised with the stand-in's URI. */
	public static AnnotationConfigApplicationContext context(Class<?>... configs) {
		AnnotationConfigApplicationContext ctx = new AnnotationConfigApplicationContext();
		ctx.register(DataRest.class);
		if (configs.length > 0) {
			ctx.register(configs);
		}
		ctx.refresh();
		ctx.getBean(DataRestContext.class).init(uri());
		return ctx;
	}
}
