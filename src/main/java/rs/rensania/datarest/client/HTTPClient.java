/*
 * Sends GET, POST, PUT, PATCH and DELETE requests through the RestTemplate that the RestContext
 * returns at call time. The GET methods treat client errors listed in CONSUMABLE_ERRORS as
 * ordinary outcomes: they log at debug level and return instead of throwing. Other client errors
 * and all other failures propagate. The write methods reject a null body before any request is
 * sent.
 */
package rs.rensania.datarest.client;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.RestClientException;

public class HTTPClient {

	private final static Logger logger = LoggerFactory.getLogger(HTTPClient.class);

	/**
	 * HTTP statuses the GET methods swallow; only NOT_FOUND is listed.
	 */
	private final static List<HttpStatus> CONSUMABLE_ERRORS = Arrays.asList(HttpStatus.NOT_FOUND);

	private final RestContext ctx;

	public HTTPClient(RestContext restTemplateCtx) {
		this.ctx = restTemplateCtx;
	}

	/**
	 * Entries in params fill URI template variables in uri; for example, {"id": 5} turns
	 * "/users/{id}" into "/users/5".
	 */
	public <P> ResponseEntity<P> get(String uri, ParameterizedTypeReference<P> parametrizedTypeReference, Map<String, Object> params) {
		ResponseEntity<P> response = null;
		try {
			response = ctx.getRestTemplate().exchange(uri, HttpMethod.GET, null, parametrizedTypeReference, params); 

		} catch (HttpClientErrorException e) {
			if (!isConsumable(e)) {
				throw e;
			}
			else { 
				logger.debug("Response error consummed : {}, [{}]", e.getStatusCode(), uri);
				// A consumed 404 becomes a response with no body that carries the status, so
				// callers check getStatusCode() instead of catching.
				response = new ResponseEntity<P>(e.getStatusCode());
			}
		} 
		return response;
	}

	public <P> ResponseEntity<P> get(String uri, ParameterizedTypeReference<P> parametrizedTypeReference) {
		return get(uri, parametrizedTypeReference, new HashMap<>());
	}

	/**
	 * Unlike the ParameterizedTypeReference variant, a consumed 404 here leaves response null, and
	 * null is returned.
	 */
	public <T> ResponseEntity<T> get(String uri, Class<T> type, Map<String, Object> params) {
		ResponseEntity<T> response = null;
		try {
			response = ctx.getRestTemplate().exchange(uri, HttpMethod.GET, null, type, params); 

		} catch (HttpClientErrorException e) {
			if (!isConsumable(e)) {
				throw e;
			}
			else { 
				logger.debug("Response error consummed : {}, [{}]", e.getStatusCode(), uri);
			}
		} 
		return response;
	}

	public <T> ResponseEntity<T> get(String uri, Class<T> type) {
		return get(uri, type, new HashMap<>());
	}

	/**
	 * True only for status 200; other 2xx codes give false, and so does any RestClientException
	 * raised by the template.
	 */
	public boolean exists(String uri) {
		try {
			ResponseEntity<?> response = ctx.getRestTemplate().getForEntity(uri, Object.class);
			if (response.getStatusCode() == HttpStatus.OK) {
				return true;
			}
			else {
				return false;
			}
		} catch (RestClientException e) {
			return false;
		}
	}

	/**
	 * headers may be null, in which case the entity carries no extra headers.
	 */
	public <T> ResponseEntity<T> post(String uri, T object, Class<T> type, HttpHeaders headers) {
		if (object == null) {
			throw new IllegalArgumentException("Can't post null object");
		}

		HttpEntity<T> request = new HttpEntity<>(object, headers);
		return ctx.getRestTemplate().exchange(uri, HttpMethod.POST, request, type, new HashMap<>());
	}

	public <T> ResponseEntity<T> post(String uri, T object, Class<T> type) {
		return post(uri, object, type, null);
	}

	public <T> ResponseEntity<T> put(String uri, T object, Class<T> type, HttpHeaders headers) {
		if (object == null) {
			throw new IllegalArgumentException("Can't put null object");
		}

		HttpEntity<T> request = new HttpEntity<>(object, headers);
		return ctx.getRestTemplate().exchange(uri, HttpMethod.PUT, request, type, new HashMap<>());
	}

	public <T> ResponseEntity<T> put(String uri, T object, Class<T> type) {
		return put(uri, object, type, null);
	}

	/**
	 * PATCH requests send no custom headers; this overload is for generic response types that
	 * Class cannot express.
	 */
	public <P, T> ResponseEntity<P> patch(String uri, T object, ParameterizedTypeReference<P> parametrizedTypeReference) {
		if (object == null) {
			throw new IllegalArgumentException("Can't patch null object");
		}

		HttpEntity<T> request = new HttpEntity<>(object);
		return ctx.getRestTemplate().exchange(uri, HttpMethod.PATCH, request, parametrizedTypeReference, new HashMap<>());
	}

	public <T> ResponseEntity<T> patch(String uri, T object, Class<T> type) {
		if (object == null) {
			throw new IllegalArgumentException("Can't patch null object");
		}

		HttpEntity<T> request = new HttpEntity<>(object);
		return ctx.getRestTemplate().exchange(uri, HttpMethod.PATCH, request, type, new HashMap<>());
	}

	/**
	 * The response body is read as a String; a null uri is rejected before the call.
	 */
	public <T> ResponseEntity<String> delete(String uri) {
		if (uri == null) {
			throw new IllegalArgumentException("Can't delete object on null path");
		}

		return ctx.getRestTemplate().exchange(uri, HttpMethod.DELETE, ResponseEntity.EMPTY, String.class);
	}

	/**
	 * Comparing with == is sound because HttpStatus is an enum.
	 */
	private static boolean isConsumable(HttpClientErrorException e) {
		return CONSUMABLE_ERRORS.stream()
				.filter(status -> e.getStatusCode() == status)
				.findFirst()
				.isPresent();
	}


}
