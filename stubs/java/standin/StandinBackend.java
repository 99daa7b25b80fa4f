/*
 * Stand-in for the application's own backend, for tests and the example: a Spring Data REST
 * server (in memory) with OAuth2 password sign-in. Not part of the library.
 */
package standin;

import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.data.map.repository.config.EnableMapRepositories;
import org.springframework.http.HttpMethod;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.oauth2.config.annotation.web.configuration.EnableAuthorizationServer;
import org.springframework.security.oauth2.config.annotation.web.configuration.EnableResourceServer;
import org.springframework.security.oauth2.config.annotation.web.configuration.ResourceServerConfigurerAdapter;

/**
 * Serves the repositories books and authors, and /oauth/token for the client and user in
 * standin.properties. DELETE needs a bearer token; every other request is open.
 */
@SpringBootApplication
@EnableMapRepositories
@EnableAuthorizationServer
@EnableResourceServer
public class StandinBackend extends ResourceServerConfigurerAdapter {

	/**
	 * Port 8080 by default; --server.port=N sets another, 0 a free one.
	 */
	public static ConfigurableApplicationContext run(String... args) {
		return new SpringApplicationBuilder(StandinBackend.class).properties("spring.config.name=standin").run(args);
	}

	public static void main(String[] args) {
		run(args);
	}

	@Override
	public void configure(HttpSecurity http) throws Exception {
		http.authorizeRequests().antMatchers(HttpMethod.DELETE).authenticated().anyRequest().permitAll();
	}
}
