/*
 * Builds and holds the Spring RestTemplate handed out by getRestTemplate. resetTemplate, called by
 * the constructor, makes a plain template. login replaces it with an OAuth2RestTemplate that
 * obtains its token by the resource owner password grant, using the OAuth2 details and base URI
 * held by ServerContext. Both kinds of template get the same HAL JSON converter, a text/uri-list
 * string converter, values-only URI encoding and the stored error handler and configurator, so
 * setting those once also covers templates built later. Callers that kept an earlier
 * getRestTemplate result go on using the old template after a reset or login.
 */
package rs.rensania.datarest.client;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Arrays;

import org.apache.http.impl.client.HttpClients;
import org.springframework.hateoas.MediaTypes;
import org.springframework.http.MediaType;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.security.oauth2.client.DefaultOAuth2ClientContext;
import org.springframework.security.oauth2.client.OAuth2RestTemplate;
import org.springframework.security.oauth2.client.resource.OAuth2AccessDeniedException;
import org.springframework.security.oauth2.client.token.grant.password.ResourceOwnerPasswordResourceDetails;
import org.springframework.util.Assert;
import org.springframework.web.client.ResponseErrorHandler;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.DefaultUriBuilderFactory;
import org.springframework.web.util.DefaultUriBuilderFactory.EncodingMode;

import rs.rensania.datarest.context.RestTemplateConfigurator;
import rs.rensania.datarest.hal.CustomJackson2HalModule;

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
	 * Applied to the current template and to every template built later by resetTemplate or login.
	 */
	public void setResponseErrorHandler(ResponseErrorHandler responseErrorHandler) {
		this.responseErrorHandler = responseErrorHandler;
		if (responseErrorHandler != null) {
			restTemplate.setErrorHandler(responseErrorHandler);
		}
	}
	
	/**
	 * Like the error handler, this configures the current template and the ones built later.
	 */
	public void setRestTemplateConfigurator(RestTemplateConfigurator configurator) {
		this.restTemplateConfigurator = configurator;
		if (configurator != null) {
			configurator.configure(restTemplate);
		}
	}
	
	public void resetTemplate() {
		
		ObjectMapper objectMapper = new ObjectMapper();
        // Unknown JSON properties are ignored instead of failing deserialization, so extra fields
        // sent by the server don't break reads.
        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        objectMapper.registerModule(new CustomJackson2HalModule());
        
        MappingJackson2HttpMessageConverter messageConv = new MappingJackson2HttpMessageConverter();
        // JSON bodies are read and written as application/hal+json only.
        messageConv.setSupportedMediaTypes(Arrays.asList(new MediaType[]{MediaTypes.HAL_JSON}));
        messageConv.setObjectMapper(objectMapper);
        
        HttpComponentsClientHttpRequestFactory requestFactory = new HttpComponentsClientHttpRequestFactory(HttpClients.createDefault());
        // Both timeouts are in milliseconds: 10 s to connect and 15 s to wait for data.
        requestFactory.setConnectTimeout(10000);
        requestFactory.setReadTimeout(15000);
        
        RestTemplate restTemplate = new RestTemplate(requestFactory);
        // Replaces the default converters, so only HAL JSON bodies, plus text/uri-list once the
        // next call adds it, can be read or written.
        restTemplate.setMessageConverters(Arrays.asList(new HttpMessageConverter<?>[]{messageConv}));
        addUriListAndSingleEncoding(restTemplate);
        if (responseErrorHandler != null) {
			restTemplate.setErrorHandler(responseErrorHandler);
		}
        if (restTemplateConfigurator != null) {
			restTemplateConfigurator.configure(restTemplate);
		}
        
        // Assigned last, so the field never holds a template that is only partly configured.
        this.restTemplate = restTemplate;
	}
	
	public void login(String userName, String password) throws OAuth2AccessDeniedException {
		
		// Fails with IllegalArgumentException when no OAuth2 details are set on the ServerContext.
		Assert.notNull(serverCtx.getoAuth2BaseDetails(), "OAuth2Details bean must be set in order to call login()");
		
		OAuth2BaseDetails oauth2Details = serverCtx.getoAuth2BaseDetails();
		
		ResourceOwnerPasswordResourceDetails resourceDetails = new ResourceOwnerPasswordResourceDetails();
		resourceDetails.setUsername(userName);
		resourceDetails.setPassword(password);
		resourceDetails.setAccessTokenUri(serverCtx.getBaseURI() + (oauth2Details.getAccessTokenUri().startsWith("/") ? oauth2Details.getAccessTokenUri() : "/" + oauth2Details.getAccessTokenUri()));
		resourceDetails.setClientId(oauth2Details.getClientId());
		resourceDetails.setClientSecret(oauth2Details.getClientSecret());
		resourceDetails.setGrantType(oauth2Details.getGrantType());
		resourceDetails.setScope(oauth2Details.getScope());
		
		DefaultOAuth2ClientContext clientContext = new DefaultOAuth2ClientContext();
		
		ObjectMapper objectMapper = new ObjectMapper();
        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        objectMapper.registerModule(new CustomJackson2HalModule());
        
        MappingJackson2HttpMessageConverter messageConv = new MappingJackson2HttpMessageConverter();
        messageConv.setSupportedMediaTypes(Arrays.asList(new MediaType[]{MediaTypes.HAL_JSON}));
        messageConv.setObjectMapper(objectMapper);
        
        HttpComponentsClientHttpRequestFactory requestFactory = new HttpComponentsClientHttpRequestFactory(HttpClients.createDefault());
        requestFactory.setConnectTimeout(10000);
        requestFactory.setReadTimeout(15000);
        
		OAuth2RestTemplate restTemplate = new OAuth2RestTemplate(resourceDetails, clientContext);
		restTemplate.setMessageConverters(Arrays.asList(new HttpMessageConverter<?>[]{messageConv}));
		addUriListAndSingleEncoding(restTemplate);
		// The request factory, with the same timeouts as resetTemplate, is set after construction
		// because OAuth2RestTemplate is built from resource details rather than from a factory.
		restTemplate.setRequestFactory(requestFactory);
		if (responseErrorHandler != null) {
			restTemplate.setErrorHandler(responseErrorHandler);
		}
		// Loading the root resource forces the access token to be obtained
		restTemplate.getForEntity(serverCtx.getRootResourceURI(), Object.class);
		// The configurator runs only after the token request, so its settings don't apply to that
		// first call. If that call throws, this.restTemplate still holds the previous template.
		if (restTemplateConfigurator != null) {
			restTemplateConfigurator.configure(restTemplate);
		}
		
		this.restTemplate = restTemplate;
	}
	
	/**
	 * Association bodies (a String of hrefs) are written as text/uri-list. URIs arrive already
	 * encoded by UriTemplate, so the template encodes only URI variable values, not the URI again.
	 */
	private static void addUriListAndSingleEncoding(RestTemplate restTemplate) {
		StringHttpMessageConverter uriListConv = new StringHttpMessageConverter();
		uriListConv.setSupportedMediaTypes(Arrays.asList(new MediaType("text", "uri-list")));
		restTemplate.getMessageConverters().add(uriListConv);
		DefaultUriBuilderFactory uriFactory = new DefaultUriBuilderFactory();
		uriFactory.setEncodingMode(EncodingMode.VALUES_ONLY);
		restTemplate.setUriTemplateHandler(uriFactory);
	}

	/**
	 * RestClient builds its PathBuilder from this, so both share the same server settings.
	 */
	ServerContext getServerContext() {
		return serverCtx;
	}

}
