/*
 * Builds and holds the client-side object graph for one REST data service. The constructor wires
 * server settings into a rest context, that context into a rest client, the client into the
 * default repository factory, and the factory plus entity classes into the repository context. The
 * init methods then fill in the server address. The setters push customisations down into the
 * inner objects built by the constructor, so they change what those objects do from then on rather
 * than rebuilding anything.
 */
package rs.rensania.datarest.context;

import java.net.URI;
import java.util.Collection;

import org.springframework.util.Assert;
import org.springframework.web.client.ResponseErrorHandler;

import rs.rensania.datarest.client.OAuth2BaseDetails;
import rs.rensania.datarest.client.ResourceEntity;
import rs.rensania.datarest.client.RestClient;
import rs.rensania.datarest.client.RestContext;
import rs.rensania.datarest.client.ServerContext;
import rs.rensania.datarest.fx.RepositoryFXFactory;
import rs.rensania.datarest.fx.RepositoryFXFactoryDefault;

public class DataRestContext {

	/**
	 * The same collection reference is handed to the repository context, which searches it when
	 * creating repositories.
	 */
	private Collection<Class<? extends ResourceEntity>> entityClasses;
	private final ServerContext serverContext;
	private final RestContext restContext;
	private RepositoryFXFactory repositoryFxFactory;
	private RepositoryFXContext repositoryFXContext;
	private RestClient restClient;

	public DataRestContext(Collection<Class<? extends ResourceEntity>> entityClasses) {
		this.entityClasses = entityClasses;
		serverContext = new ServerContext();
		restContext = new RestContext(serverContext);
		restClient = new RestClient(restContext);
		repositoryFxFactory = new RepositoryFXFactoryDefault(restClient);
		repositoryFXContext = new RepositoryFXContext(repositoryFxFactory, entityClasses);
		// Installs the default config factory so getRepositoryFX works without extra setup;
		// setRepositoryConfigFactory can replace it later.
		repositoryFXContext.setRepositoryConfigFactory(new RepositoryConfigFactoryDefault());
	}

	/**
	 * @param baseUri          base endpoint, example:
	 *                         http://localhost:8080
	 * @param applicationRoot: optional, example: " /rest"
	 */
	public void init(URI baseUri, String applicationRoot) {
		// Spring's Assert throws IllegalArgumentException here for a null base URI; the
		// application root may be null.
		Assert.notNull(baseUri, "Base URI can't be null");
		serverContext.setBaseURI(baseUri.toString());
		serverContext.setApplicationRoot(applicationRoot);
	}

	/**
	 * @param baseUri base endpoint, example:
	 *                http://localhost:8080/rest
	 */
	public void init(URI baseUri) {
		// Passes a null root, so the whole endpoint path must be in baseUri.
		init(baseUri, null);
	}

	public Collection<Class<? extends ResourceEntity>> getEntityClasses() {
		return entityClasses;
	}

	public ServerContext getServerContext() {
		return serverContext;
	}

	public RestContext getRestContext() {
		return restContext;
	}

	/**
	 * @return the restClient
	 */
	public RestClient getRestClient() {
		return restClient;
	}

	/**
	 * @return the repositoryFXContext
	 */
	public RepositoryFXContext getRepositoryFXContext() {
		return repositoryFXContext;
	}

	public void setResponseErrorHandler(ResponseErrorHandler responseErrorHandler) {
		this.restContext.setResponseErrorHandler(responseErrorHandler);
	}

	public void setOAuth2BaseDetails(OAuth2BaseDetails oAuth2BaseDetails) {
		this.serverContext.setoAuth2BaseDetails(oAuth2BaseDetails);
	}

	public void setRepositoryConfigFactory(RepositoryConfigFactory factory) {
		this.repositoryFXContext.setRepositoryConfigFactory(factory);
	}

	public void setRepositoryFXConfigurator(RepositoryFXConfigurator configurator) {
		this.repositoryFxFactory.setRepositoryFXConfigurator(configurator);
	}

	/**
	 * Configure rest template to meet your needs
	 */
	public void setRestTemplateConfigurator(RestTemplateConfigurator configurator) {
		this.restContext.setRestTemplateConfigurator(configurator);
	}

}
