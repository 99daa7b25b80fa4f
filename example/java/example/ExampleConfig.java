package example;

import java.util.List;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

import rs.rensania.datarest.DataRestConfig;
import rs.rensania.datarest.client.OAuth2BaseDetails;
import rs.rensania.fxml.FXMLConfig;
import rs.rensania.fxml.LocaleContextDefault;

/**
 * The example's Spring configuration: the FXML framework, the REST client over the entities of
 * this package, the labels of locale/messages, and the backend's OAuth2 client.
 */
@Configuration
@Import(FXMLConfig.class)
public class ExampleConfig {

	@Bean
	public DataRestConfig dataRestConfig() {
		return new DataRestConfig("example");
	}

	@Bean
	public LocaleContextDefault localeContext() {
		return new LocaleContextDefault();
	}

	@Bean
	public OAuth2BaseDetails oAuth2BaseDetails() {
		OAuth2BaseDetails details = new OAuth2BaseDetails();
		details.setAccessTokenUri("/oauth/token");
		details.setClientId("rensania");
		details.setClientSecret("secret");
		details.setGrantType("password");
		details.setScope(List.of("read", "write"));
		return details;
	}
}
