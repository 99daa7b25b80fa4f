/*
 * Client view of one REST collection endpoint reached through RestClient. The resource at repoUri
 * is fetched on the first link lookup and then kept; its "search" resource is fetched and kept the
 * same way. Reads, searches and inserts follow links from these resources and send the static
 * params, merged with per-call params where given. Update and delete hand the entity straight to
 * the client.
 */
package rs.rensania.datarest.repository;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.hateoas.Link;
import org.springframework.hateoas.PagedResources;
import org.springframework.hateoas.Resource;
import org.springframework.util.StringUtils;

import rs.rensania.datarest.client.Params;
import rs.rensania.datarest.client.ResourceEntity;
import rs.rensania.datarest.client.RestClient;

public class Repository<E extends ResourceEntity> {

	private static final Logger logger = LoggerFactory.getLogger(Repository.class);
	private final RestClient restClient;
	private final Class<E> entityClass;
	/**
	 * Stays null until the first getLink call fetches it; it is never refreshed afterwards.
	 */
	private Resource<?> repoResource;
	private Resource<?> repoSearchResource;
	private Params staticParams = new Params();
	private String repoUri;
	/**
	 * Set only by the public search method, before its request runs.
	 */
	private RepositorySearch lastSearch;

	private Repository(Class<E> entityClass, Params params, RestClient restClient) {
		this.restClient = restClient;
		this.entityClass = entityClass;
		// A null params leaves the static params empty.
		if (params != null) {
			staticParams.params(params);
		}
	}

	public Repository(String repoUri, Class<E> entityClass, Params params, RestClient restClient) {
		this(entityClass, params, restClient);
		this.repoUri = repoUri;
	}

	public Params getStaticParams() {
		return staticParams;
	}

	/**
	 * Throws RepositoryException when repoUri is null or empty; otherwise the fetch happens once
	 * and later calls reuse the result.
	 */
	private void initRepoResource() {
		if (this.repoResource == null) {
			logger.debug("Repository not initialized");
			if (StringUtils.isEmpty(repoUri))
				throw new RepositoryException("Can't initialize repository. Repository URI is not set.", null);
			logger.debug(new StringBuilder().append("Initializing repository with uri: ").append(repoUri).toString());
			this.repoResource = getRepoResource(repoUri);
		}
	}

	/**
	 * Needs the repository resource, which getLink loads first. A missing "search" link raises
	 * RepositoryException, which isSearchable relies on.
	 */
	private void initSearchResource() {
		if (this.repoSearchResource == null) {
			Link repoSearchLink = getLink("search");
			if (repoSearchLink == null) {
				throw new RepositoryException(
						String.format(
								"Repository is not searchable. Resource: %s. Hint: Call isSearchable() before calling this method",
								this.repoResource.getLink("self")),
						null);
			}
			this.repoSearchResource = restClient.getResource(repoSearchLink);
		}
	}

	private Resource<?> getRepoResource(String repoUri) {
		return this.restClient.getResource(repoUri);
	}
	
	/**
	 * Returns null before initialization instead of triggering a fetch.
	 */
	public String getUri() {
		if(repoResource == null) {
			return null;
		}
		return getRepositoryLink().getHref();
	}

	public Link getRepositoryLink() {
		return getLink("self");
	}

	public Link getLink(String rel) {
		initRepoResource();
		return repoResource.getLink(rel);
	}

	public Link getSearchLink(String rel) {
		initSearchResource();
		return repoSearchResource.getLink(rel);
	}

	/**
	 * Plain substring test on the self href: for example "/people{?page,size}" contains "page", so
	 * it returns true.
	 */
	public boolean isPaged() {
		return getLink("self").getHref().contains("page");
	}

	public Repository<E> staticParam(String key, Object value) {
		staticParams.param(key, value);
		return this;
	}

	public void putStaticParams(Params params) {
		if (params == null)
			return;
		params.asMap().entrySet().forEach((e) -> staticParams.param(e.getKey(), e.getValue()));
	}

	/**
	 * the link must contains all parameters
	 */
	public E getSingle(final Link link) {
		if (link == null)
			throw new IllegalArgumentException("Link can't be null");
		return restClient.getSingle(link, entityClass, staticParams);
	}

	/**
	 * The link mustn't contain the parameters specified in {@code params}
	 * parameter.
	 */
	public E getSingle(final Link link, final Params params) {
		if (link == null)
			throw new IllegalArgumentException("Link can't be null");
		return this.restClient.getSingle(link, entityClass, mergeParams(params));
	}

	/**
	 * 
	 * The link must contains all parameters specified in the static
	 * {@link Params} object associated with this {@link Repository}
	 */
	public PagedResources<E> getCollection(final Link link) {
		return this.restClient.getPagedResources(link, entityClass, staticParams);
	}

	/**
	 * Throws IllegalArgumentException when the repository resource has no link with this rel.
	 */
	public PagedResources<E> followLink(final String rel) {
		Link link = getLink(rel);
		if (link == null)
			throw new IllegalArgumentException(
					new StringBuilder().append("Link doesn't exists: ").append(rel).toString());
		return getCollection(link);
	}

	/**
	 * The self link is expanded to drop its template variables before the path is appended:
	 * "/people{?page}" with "x" gives "/people/x".
	 */
	public PagedResources<E> getCollection(final String relativePath) {
		return this.restClient.getPagedResources(
				new StringBuilder().append(getLink("self").expand().getHref()).append("/").append(relativePath).toString(),
				entityClass, staticParams);
	}

	public PagedResources<E> getAll() {
		return this.restClient.getPagedResources(getLink("self"), entityClass, staticParams);
	}

	/**
	 * Throws RepositoryException when the search resource has no link for this rel.
	 */
	private PagedResources<E> search(String rel, Params params) {
		Link searchLink = getSearchLink(rel);
		if (searchLink == null) {
			throw new RepositoryException(String.format("Search not supported: '%s'. Resource: %s", rel,
					this.repoSearchResource.getLink("self")), null);
		}
		return this.restClient.getPagedResources(searchLink, entityClass, mergeParams(params));
	}

	public PagedResources<E> search(RepositorySearch search) {
		// A null search returns null and leaves lastSearch unchanged.
		if (search == null)
			return null;
		// Recorded before the request, so a failed search is still the last one.
		lastSearch = search;
		return search(search.getRel(), search.getParams());
	}

	/**
	 * Inserts the entity at the repository endpoint (self).
	 * 
	 * @param entity Entity to be persisted.
	 * @return The inserted resource, as returned from the Rest Server.
	 */
	public E insert(E entity) {
		return this.restClient.insert(getLink("self"), entity);
	}

	/**
	 * Updates the entity.
	 * 
	 * @param resource The resource to be updated.
	 * @return The updated resource, as returned from the Rest Server.
	 */
	public E update(E resource) {
		return this.restClient.update(resource);
	}

	/**
	 * Deletes the entity.
	 * 
	 * @param resource The resource to be deleted
	 */
	public void delete(E resource) {
		this.restClient.delete(resource);
	}

	/**
	 * Fetches the repository and search resources as a side effect. Only RepositoryException maps
	 * to false, which includes an empty repoUri; other exceptions from the client propagate.
	 */
	public boolean isSearchable() {
		try {
			initSearchResource();
			return true;
		} catch (RepositoryException e) {
			return false;
		}
	}

	public RepositorySearch getLastSearch() {
		return this.lastSearch;
	}

	public Class<E> getEntityClass() {
		return entityClass;
	}

	/**
	 * With null, the shared static Params object itself is returned. Otherwise a new Params is
	 * filled with the static params first and the call params second.
	 */
	private Params mergeParams(Params params) {
		if (params == null)
			return staticParams;
		else {
			Params allParams = new Params();
			allParams.params(staticParams);
			allParams.params(params);
			return allParams;
		}
	}

}
