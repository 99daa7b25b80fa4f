/*
 * Callback that receives a RestTemplate to configure it.
 */
package rs.rensania.datarest.context;

import org.springframework.web.client.RestTemplate;

public interface RestTemplateConfigurator {

	void configure(RestTemplate restTemplate);
	
}
