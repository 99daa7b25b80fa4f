/*
 * Turns URIs and HAL links into typed HTTP calls. Each read, insert, update and delete first runs
 * its URI through expand, which fills template variables from Params and appends the shared
 * trailing query parameters, then hands the result to HTTPClient. Collection reads all go through
 * getCollection with a ParameterizedTypeReference; those for Resources and PagedResources are kept
 * per entity class in concurrent maps. The constructor wires HTTPClient and PathBuilder from one
 * RestContext and records itself as the client returned by instance(), so the most recently
 * constructed client wins.
 */
package rs.rensania.datarest.client;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.hateoas.Link;
import org.springframework.hateoas.PagedResources;
import org.springframework.hateoas.Resource;
import org.springframework.hateoas.Resources;
import org.springframework.hateoas.UriTemplate;
import org.springframework.http.ResponseEntity;
import org.springframework.util.Assert;
import org.springframework.util.StringUtils;

import rs.rensania.datarest.client.parametrizedType.PagedResourcesTypeReference;
import rs.rensania.datarest.client.parametrizedType.ResourcesTypeReference;
import rs.rensania.datarest.client.parametrizedType.ResponseType;

public class RestClient {

	private static Logger logger = LoggerFactory.getLogger(RestClient.class);
	
	/**
	 * Type references are cached per entity class so each one is built once. Requests of other
	 * threads share the maps.
	 */
	private Map<Class<?>, ResourcesTypeReference<?>> resourcesTypeReferenceMap = new ConcurrentHashMap<>();
	private Map<Class<?>, PagedResourcesTypeReference<?>> pagedResourcesTypeReferenceMap = new ConcurrentHashMap<>();
	/**
	 * Used whenever a caller passes no Params, both for template expansion and as the request's
	 * URI variables.
	 */
	private Params emptyParams = new Params(Collections.emptyMap());
	/**
	 * Query parameters appended to every expanded URI; filled by putTrailingParam and read again
	 * on each expand call.
	 */
	private Params trailingParams = new Params();
	private PathBuilder pathBuilder;
	private HTTPClient httpClient;
	
	/**
	 * Overwritten by each constructor call; instance() returns whichever client was built last.
	 */
	private static RestClient instance;
	
	public RestClient(RestContext ctx) {
		httpClient = new HTTPClient(ctx);
		pathBuilder = new PathBuilder(ctx.getServerContext());
		instance = this;
	}
	
	public static RestClient instance() {
		// Fails with IllegalArgumentException when no client has been constructed yet.
		Assert.notNull(instance, "No RestClient instance could be found");
		return instance;
	}
	
	public HTTPClient getHttpClient() {
		return httpClient;
	}
	
	public PathBuilder pathBuilder() {
		return pathBuilder;
	}
	
	public Resource<?> getResource(String uri) {
				
		// The single-argument expand restores percent-encoded braces before expanding with empty
		// Params.
		uri = expand(uri);
		logger.debug("Loading resource from: " + uri);
		
		ResponseEntity<Resource> responseEntity = httpClient.get(uri, Resource.class);
		// A null response entity yields null instead of an exception.
		return responseEntity != null ? responseEntity.getBody() : null;
	}
	
	@SuppressWarnings("unchecked")
	public Resource<?> getResource(Link link) {
		return getResource(link.getHref());
	}
	
	public <T> T getObject(final String uri, Class<T> type, Params params) {
		
		final String uriAfterExpand = expand(uri, params);
		logger.debug("Loading Object from: " + uriAfterExpand);
				
		// A null Params falls back to the empty map for both the expansion and the request's URI
		// variables.
		ResponseEntity<T> entity = httpClient.get(uriAfterExpand, type, (params != null ? params.asMap() : emptyParams.asMap()));
		return entity != null ? entity.getBody() : null;
	}

	public <T extends ResourceEntity> T getSingle(final String uri, Class<T> type, Params params) {
		
		final String uriAfterExpand = expand(uri, params);
		logger.debug("Loading single resource from: " + uriAfterExpand);
				
		// Params must be non-null here; the overloads without params pass emptyParams.
		ResponseEntity<T> entity = httpClient.get(uriAfterExpand, type, params.asMap());
		return entity == null ? null : entity.getBody();
	}
	
	public <T extends ResourceEntity> T getSingle(final String uri, Class<T> type) {
		return getSingle(uri, type, emptyParams);
	}
	
	public <T extends ResourceEntity> T getSingle(Link link, Class<T> type, Params params) {
		// A null link returns null rather than failing.
		if (link == null)
			return null;
		return getSingle(link.getHref(), type, params);
	}
	
	public <T extends ResourceEntity> T getSingle(Link link, Class<T> type) {
		if (link == null)
			return null;
		return getSingle(link.getHref(), type);
	}
	
	public <C> C getCollection(String uri, ParameterizedTypeReference<C> collectionTypeReference, Params params) {
		
		// A null or empty URI throws IllegalArgumentException before any request is made.
		Assert.hasLength(uri, "URI can't be empty");
		
		String uriAfterExpand = expand(uri, params);
		logger.debug("Loading collection resource from: " + uriAfterExpand);
				
		ResponseEntity<C> collectionEntity = httpClient.get(uriAfterExpand, collectionTypeReference, params.asMap());
		
		return collectionEntity.getBody();
	}
	
	public <C> C getCollection(String uri, ParameterizedTypeReference<C> collectionTypeReference) {
		return getCollection(uri, collectionTypeReference, emptyParams);
	}
	
	public <C> C getCollection(Link link, ParameterizedTypeReference<C> collectionTypeReference) {
		
		Assert.notNull(link, "Link can't be null");
		
		// The href is expanded here and again inside getCollection; the second pass finds the
		// trailing parameters already present and does not add them twice.
		return getCollection(expand(link.getHref()), collectionTypeReference);
	}
	
	// Paged resources
	public <T extends ResourceEntity> PagedResources<T> getPagedResources(String uri, Class<T> type, Params params) {
		
		// On a cache miss a type reference is built with ResponseType and stored, so later calls
		// for the same entity class reuse it.
		PagedResourcesTypeReference<T> parametrizedType = (PagedResourcesTypeReference<T>)pagedResourcesTypeReferenceMap.get(type);
		if (parametrizedType == null) {
			parametrizedType = ResponseType.pagedResources(type);
			pagedResourcesTypeReferenceMap.put(type, parametrizedType);
		}
		
		return getCollection(uri, parametrizedType, params);
	}
	
	public <T extends ResourceEntity> PagedResources<T> getPagedResources(String uri, Class<T> type) {
		return getPagedResources(uri, type, emptyParams);
	}
	
	public <T extends ResourceEntity> PagedResources<T> getPagedResources(Link link, Class<T> type, Params params) {
		return getPagedResources(link.getHref(), type, params);
	}
	public <T extends ResourceEntity> PagedResources<T> getPagedResources(Link link, Class<T> type) {
		return getPagedResources(link, type, emptyParams);
	}

	// Resources
	public <T extends ResourceEntity> Resources<T> getResources(String uri, Class<T> type, Params params) {
		
		ResourcesTypeReference<T> parametrizedType = (ResourcesTypeReference<T>)resourcesTypeReferenceMap.get(type);
		if (parametrizedType == null) {
			parametrizedType = ResponseType.resources(type);
			resourcesTypeReferenceMap.put(type, parametrizedType);
		}

		return getCollection(uri, parametrizedType, params);
	}
	
	public <T extends ResourceEntity> Resources<T> getResources(String uri, Class<T> type) {
		return getResources(uri, type, emptyParams);
	}
	
	public <T extends ResourceEntity> Resources<T> getResources(Link link, Class<T> type, Params params) {
		
		// A null link throws IllegalArgumentException.
		Assert.notNull(link, "Link can't be null");
		return getResources(expand(link.getHref(), params), type, params);
	}
	
	public <T extends ResourceEntity> Resources<T> getResources(Link link, Class<T> type) {
		return getResources(link, type, emptyParams);
	}
	
	// Lists
	public <T> List<T> getList(String uri, Class<T> type) {
		// List type references are built on every call rather than cached like the Resources and
		// PagedResources ones.
		return getCollection(uri, ResponseType.list(type));
	}
	
	public <T> List<T> getList(Link link, Class<T> type) {
		return getCollection(link, ResponseType.list(type));
	}
	
	// Insert
	@SuppressWarnings("unchecked")
	public <T extends ResourceEntity> T insert(String uri, T object, Class<T> type) {
		
		uri = expand(uri);
		logger.debug("Inserting new resource into: " + uri);
		
		// The object passed in is changed: a link with rel and href both "self" is added to it
		// before it is posted.
		object.getLinks().add(new Link("self", "self"));
		
		ResponseEntity<T> responseEntity = httpClient.post(uri, object, type);
		return responseEntity.getBody();
	}
	
	public <T extends ResourceEntity> T insert(String uri, T object) {	
		// The runtime class of the object serves as the response type, so the reply is read as the
		// same class that was sent.
		return insert(uri, object, (Class<T>)object.getClass());
	}
	
	public <T extends ResourceEntity> T insert(Link link, T object) {
		return insert(expand(link.getHref()), object);
	}
	
	// Update
	private <T extends ResourceEntity> T update(String uri, T object, Class<T> type) {
		
		uri = expand(uri);
		logger.debug("Updating resource: " + uri);
		
		ResponseEntity<T> responseEntity = httpClient.patch(uri, object, type);
		return responseEntity.getBody();
	}
	
	public <T extends ResourceEntity> T update(String uri, T object) {
		return update(uri, object, (Class<T>)object.getClass());
	}
	
	public <T extends ResourceEntity> T update(Link link, T object) {
		// The link is expanded here and again in the private update; expand's contains check keeps
		// trailing parameters from being appended twice.
		return update(expand(link.getHref()), object);
	}
	
	public <T extends ResourceEntity> T update(T resource) {
		// The entity's self link is the update target; without one an IllegalArgumentException is
		// thrown before any request.
		if (resource.getLink("self") == null)
			throw new IllegalArgumentException("Can't update resource. Self link not found.");
		return update(resource.getLink("self"), resource);
	}
	
	// Delete
	public String delete(Link link) {
		
		String uri = expand(link.getHref());
		logger.debug("Deleting resource: " + uri);
		
		ResponseEntity<String> responseEntity = httpClient.delete(uri);
		return responseEntity.getBody();
	}
	
	public String delete(ResourceEntity resource) {
		if (resource.getLink("self") == null)
			throw new IllegalArgumentException("Can't delete resource. Self link not found.");
		return delete(resource.getLink("self"));
	}

	public String expand(String uri, Params params) {
		
		// Rebuilt on each call, so a parameter put between requests applies from the next request
		// on.
		String trailingParams = getTrailingParams();
		UriTemplate uriTemplate = new UriTemplate(uri);
		uri = uriTemplate.expand(params != null ? params.asMap() : emptyParams.asMap()).toString();
		
		// Example with trailing "lang=en": "/items" becomes "/items?lang=en" and
		// "/items?sort=name" becomes "/items?sort=name&lang=en". A URI that already contains
		// "lang=en" is left alone. When there are no trailing params, neither branch appends
		// anything, since every string contains the empty string.
		if (!uri.contains("?") && !StringUtils.isEmpty(trailingParams)) {
			uri += "?" + trailingParams;
		}
		else if (!uri.contains(trailingParams)) {
			uri += "&" + trailingParams;
		}
		return uri;
	}
	
	/**
	 * Percent-encoded braces such as "%7B" are first turned back into "{" so UriTemplate sees them
	 * as variables; the rest of the URI, other escapes and '+' included, stays as it is.
	 */
	public String expand(String uri) {
		
		// Example: "/items/%7Bid%7D" becomes "/items/{id}"; upper- and lower-case hex digits are
		// both matched.
		uri = uri.replaceAll("%7[Bb]", "{").replaceAll("%7[Dd]", "}");
		
		return expand(uri, emptyParams);
	}

	public String getTrailingParams() {
		
		// Example: trailing params a=1 and b=2 give "a=1&b=2" in the map's iteration order. Keys
		// and values are joined by string concatenation without URL encoding, and an empty map
		// gives "".
		String params = "";
		Iterator<Map.Entry<String, Object>> iterator = trailingParams.asMap().entrySet().iterator();
		while(iterator.hasNext()) {
			Map.Entry<String, Object> e = iterator.next();
			params += e.getKey() + "=" + e.getValue();
			if (iterator.hasNext()) {
				params += "&";
			}
		}
		return params;
	}
	
	public void putTrailingParam(String key, Object value) {
		// Changes the URI of every later request made through this client, from any thread that
		// shares it.
		this.trailingParams.param(key, value);
	}
}
