package rs.rensania.datarest.client;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Arrays;

import org.apache.http.impl.client.HttpClients;
import org.springframework.hateoas.MediaTypes;
import org.springframework.http.MediaType;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.security.oauth2.client.DefaultOAuth2ClientContext;
import org.springframework.security.oauth2.client.OAuth2RestTemplate;
import org.springframework.security.oauth2.client.resource.OAuth2AccessDeniedException;
import org.springframework.security.oauth2.client.token.grant.password.ResourceOwnerPasswordResourceDetails;
import org.springframework.util.Assert;
import org.springframework.web.client.ResponseErrorHandler;
import org.springframework.web.client.RestTemplate;

import rs.rensania.datarest.context.RestTemplateConfigurator;
import rs.rensania.datarest.hal.CustomJackson2HalModule;

/**
 * Holds the RestTemplate used for all requests; login replaces it with an OAuth2 template.
 */
public class RestContext {

	private RestTemplate restTemplate;
	private ResponseErrorHandler responseErrorHandler;
	private ServerContext serverCtx;
	private RestTemplateConfigurator restTemplateConfigurator;
	
	public RestContext(ServerContext serverCtx) {
		this.serverCtx = serverCtx;
		resetTemplate();
	}
	
	public RestTemplate getRestTemplate() {
		return this.restTemplate;
	}
	
	/**
	 * Takes effect only at the next resetTemplate or login, because the constructor has already
	 * built the template.
	 */
	public void setResponseErrorHandler(ResponseErrorHandler responseErrorHandler) {
		this.responseErrorHandler = responseErrorHandler;
	}
	
	/**
	 * Like the error handler, this is applied only when a template is next built.
	 */
	public void setRestTemplateConfigurator(RestTemplateConfigurator configurator) {
		this.restTemplateConfigurator = configurator;
	}
	
	public void resetTemplate() {
		
		ObjectMapper classMapper = new ObjectMapper();
        // Unknown JSON properties are ignored, so extra HAL fields do not fail deserialization.
        classMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        classMapper.registerModule(new CustomJackson2HalModule());
        
        MappingJackson2HttpMessageConverter messageConv = new MappingJackson2HttpMessageConverter();
        // This is the only converter, so only application/hal+json bodies can be read or written.
        messageConv.setSupportedMediaTypes(Arrays.asList(new MediaType[]{MediaTypes.HAL_JSON}));
        messageConv.setObjectMapper(classMapper);
        
        HttpComponentsClientHttpRequestFactory requestFactory = new HttpComponentsClientHttpRequestFactory(HttpClients.createDefault());
        // Timeouts are in milliseconds: 10 s to connect and 15 s to read.
        requestFactory.setConnectTimeout(10000);
        requestFactory.setReadTimeout(15000);
        
        RestTemplate restTemplate = new RestTemplate(requestFactory);
        restTemplate.setMessageConverters(Arrays.asList(new HttpMessageConverter<?>[]{messageConv}));
        if (responseErrorHandler != null) {
			restTemplate.setErrorHandler(responseErrorHandler);
		}
        // The configurator runs last so it can override anything set above.
        if (restTemplateConfigurator != null) {
			restTemplateConfigurator.configure(restTemplate);
		}
        
        // The field is assigned only once the template is fully built.
        this.restTemplate = restTemplate;
	}
	
	public void login(String userName, String password) throws OAuth2AccessDeniedException {
		
		Assert.notNull(serverCtx.getoAuth2BaseDetails(), "OAuth2Details bean must be set in order to call login()");
		
		OAuth2BaseDetails oauth2Details = serverCtx.getoAuth2BaseDetails();
		
		ResourceOwnerPasswordResourceDetails resourceDetails = new ResourceOwnerPasswordResourceDetails();
		resourceDetails.setUsername(userName);
		resourceDetails.setPassword(password);
		// Joins base and token path with one slash: "oauth/token" and "/oauth/token" both become
		// baseURI + "/oauth/token".
		resourceDetails.setAccessTokenUri(serverCtx.getBaseURI() + (oauth2Details.getAccessTokenUri().startsWith("/") ? oauth2Details.getAccessTokenUri() : "/" + oauth2Details.getAccessTokenUri()));
		resourceDetails.setClientId(oauth2Details.getClientId());
		resourceDetails.setClientSecret(oauth2Details.getClientSecret());
		resourceDetails.setGrantType(oauth2Details.getGrantType());
		resourceDetails.setScope(oauth2Details.getScope());
		
		// A fresh client context per login means a new token is requested rather than an old one
		// reused.
		DefaultOAuth2ClientContext clientContext = new DefaultOAuth2ClientContext();
		
		ObjectMapper classMapper = new ObjectMapper();
        classMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        classMapper.registerModule(new CustomJackson2HalModule());
        
        MappingJackson2HttpMessageConverter messageConv = new MappingJackson2HttpMessageConverter();
        messageConv.setSupportedMediaTypes(Arrays.asList(new MediaType[]{MediaTypes.HAL_JSON}));
        messageConv.setObjectMapper(classMapper);
        
        HttpComponentsClientHttpRequestFactory requestFactory = new HttpComponentsClientHttpRequestFactory(HttpClients.createDefault());
        requestFactory.setConnectTimeout(10000);
        requestFactory.setReadTimeout(15000);
        
		OAuth2RestTemplate restTemplate = new OAuth2RestTemplate(resourceDetails, clientContext);
		restTemplate.setMessageConverters(Arrays.asList(new HttpMessageConverter<?>[]{messageConv}));
		restTemplate.setRequestFactory(requestFactory);
		if (responseErrorHandler != null) {
			restTemplate.setErrorHandler(responseErrorHandler);
		}
		// Loading the root resource forces the access token to be obtained
		restTemplate.getForEntity(serverCtx.getRootResourceURI(), Object.class);
		// This runs after the token request. If that request throws, the field below keeps the
		// previous template.
		if (restTemplateConfigurator != null) {
			restTemplateConfigurator.configure(restTemplate);
		}
		
		this.restTemplate = restTemplate;
	}
	
	ServerContext getServerContext() {
		return serverCtx;
	}

}
