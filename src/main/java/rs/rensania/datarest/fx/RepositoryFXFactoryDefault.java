/*
 * Builds a RepositoryFX for a RepositoryConfig in several steps: it fetches the service root
 * resource through the RestClient, looks up the link whose rel the config names, and creates the
 * repository at that href. It then attaches event filters that keep the repository's response list
 * in step with successful inserts, updates and deletes. Finally it passes the repository to the
 * optional configurator. Any failure is logged and rethrown unchanged.
 */
package rs.rensania.datarest.fx;

import java.util.Optional;

import javafx.collections.ObservableList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.hateoas.Link;
import org.springframework.hateoas.Resource;

import rs.rensania.datarest.client.ResourceEntity;
import rs.rensania.datarest.client.RestClient;
import rs.rensania.datarest.context.RepositoryConfig;
import rs.rensania.datarest.context.RepositoryFXConfigurator;

public class RepositoryFXFactoryDefault implements RepositoryFXFactory {

	/**
	 * Per-instance logger; used only to report creation failures before rethrowing them.
	 */
	Logger logger = LoggerFactory.getLogger(RepositoryFXFactoryDefault.class);
	
	private RestClient client;
	/**
	 * Root resource held between calls so several repositories can be resolved from one fetch.
	 */
	private Resource<?> rootResource;
	/**
	 * Optional; stays null unless set, and then createRepository skips the configure step.
	 */
	private RepositoryFXConfigurator repositoryFXConfigurator;

	public RepositoryFXFactoryDefault(RestClient client) {
		this.client = client;
	}
	
	@Override
	public void setRepositoryFXConfigurator(RepositoryFXConfigurator repositoryFXConfigurator) {
		this.repositoryFXConfigurator = repositoryFXConfigurator;
	}
	
	private Resource<?> getRootResource() {
		// Fetches again when no root is held or when the held root's id does not equal the current
		// root path.
		if(rootResource == null || !rootResource.getId().equals(client.pathBuilder().root().get())) {
			rootResource = client.getResource(client.pathBuilder().root().get());
			// The id checked above is read from the self link, so the fetched root is given a self
			// link carrying the root path.
			rootResource.getLinks().add(new Link(client.pathBuilder().root().get(), "self"));
		}
		return rootResource;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public RepositoryFX<? extends ResourceEntity> createRepository(RepositoryConfig config) {
		try {
		Resource<?> rootResource = getRootResource();
		// Assert.notNull throws IllegalArgumentException with this message, which the catch below
		// logs and rethrows.
		org.springframework.util.Assert.notNull(rootResource, 
				new StringBuilder("Can't access the root resource: ")
					.append(client.pathBuilder().root().get()).toString());
		Link repoLink = rootResource.getLink(config.getRel());
		org.springframework.util.Assert.notNull(repoLink, 
				new StringBuilder("Can't find the link within the root resource. rel = ")
					.append(config.getRel()).toString());
		RepositoryFX<? extends ResourceEntity> repo = 
				new RepositoryFX<>(
					config.getRepositoryId(), 
					repoLink.getHref(), 
					config.getEntityClass(), 
					config.getParams(),
					client);
		// Filters are attached before the configurator runs, so the repository the configurator
		// receives already keeps its list updated.
		addEventHandlers(repo);
		
		if(repositoryFXConfigurator != null){
			repositoryFXConfigurator.configure(repo);
		}
		
		return repo;
		} catch(Exception e) {
			// The original exception is rethrown, so callers still see the real cause after it is
			// logged.
			logger.error("Could not create RepositoryFX", e);
			throw e;
		}
	}
	

	@SuppressWarnings("unchecked")
	private void addEventHandlers(RepositoryFX<? extends ResourceEntity> repo) {
		
		// Each filter reads the response list when the event fires rather than at registration, so
		// it acts on whatever list the repository holds at that moment. An inserted entity is
		// appended at the end with no duplicate check.
		repo.addEventFilter(RepositoryFXEvent.INSERT_OK, (event) -> {
			RepositoryFXEvent<ResourceEntity> e =   (RepositoryFXEvent<ResourceEntity>) event;
			ObservableList<ResourceEntity> results = (ObservableList<ResourceEntity>) repo.getResponseCollection().responseListProperty().get();
			ResourceEntity resource =  e.getValue();
			results.add(resource);
		});
		repo.addEventFilter(RepositoryFXEvent.UPDATE_OK, (event) -> {
			RepositoryFXEvent<ResourceEntity> e =   (RepositoryFXEvent<ResourceEntity>) event;
			ObservableList<ResourceEntity> results = (ObservableList<ResourceEntity>) repo.getResponseCollection().responseListProperty().get();
			ResourceEntity updatedResource =  e.getValue();
			// The matching entry is replaced at its own position; if no entry matches, the list is
			// left unchanged.
			findResource(updatedResource, results).ifPresent((r) -> results.set(results.indexOf(r), updatedResource));
		});
		repo.addEventFilter(RepositoryFXEvent.DELETE_OK, (event) -> {
			RepositoryFXEvent<ResourceEntity> e =   (RepositoryFXEvent<ResourceEntity>) event;
			ObservableList<ResourceEntity> results = (ObservableList<ResourceEntity>) repo.getResponseCollection().responseListProperty().get();
			ResourceEntity deletedResource =  e.getValue();
			// Only the first matching entry is removed; an unmatched deletion is ignored.
			findResource(deletedResource, results).ifPresent((r) -> results.remove(results.indexOf(r)));
		});
	}
	
	/**
	 * Matches on getId() and returns the first hit. Entities where either side lacks a self link
	 * never match, so update and delete events for them do not touch the list.
	 */
	private Optional<ResourceEntity> findResource(ResourceEntity resource, ObservableList<ResourceEntity> results) {
		return results.stream().filter(r -> {
			if(r.getLink("self") == null || resource.getLink("self") == null) return false;
			return r.getId().equals(resource.getId());
		}).findFirst();
	}
}
