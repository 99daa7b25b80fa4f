/*
 * Static factories that turn an entity class into the matching type reference, building a new
 * reference object on every call. The paged and collection forms require a ResourceEntity subtype,
 * while list and resource accept any class.
 */
package rs.rensania.datarest.client.parametrizedType;

import java.util.List;

import org.springframework.core.ParameterizedTypeReference;

import rs.rensania.datarest.client.ResourceEntity;

public class ResponseType {

	public synchronized static <E extends ResourceEntity> PagedResourcesTypeReference<E> pagedResources(Class<E> type) {
		return new PagedResourcesTypeReference<>(type);
	}

	public synchronized static <E extends ResourceEntity> ResourcesTypeReference<E> resources(Class<E> type) {
		return new ResourcesTypeReference<>(type);
	}

	public synchronized static <E> ParameterizedTypeReference<List<E>> list(Class<E> type) {
		return new ListTypeReference<>(type);
	}

	public synchronized static <E> ResourceTypeReference<E> resource(Class<E> type) {
		return new ResourceTypeReference<>(type);
	}

}
