/*
 * Describes PagedResources<E> to Spring at runtime: each getType call returns a new
 * ParameterizedType with PagedResources as raw and owner type and the stored entity class as its
 * only type argument, so the erased E is recovered.
 */
package rs.rensania.datarest.client.parametrizedType;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import org.springframework.core.ParameterizedTypeReference;
import org.springframework.hateoas.PagedResources;

import rs.rensania.datarest.client.ResourceEntity;

public class PagedResourcesTypeReference<E extends ResourceEntity> extends ParameterizedTypeReference<PagedResources<E>> {

	private Class<E> entityClass;

	public PagedResourcesTypeReference(Class<E> type) {
		this.entityClass = type;
	}

	@Override
	public Type getType() {
		return new ParameterizedType() {
			@Override
			public Type getRawType() {
				return PagedResources.class;
			}

			@Override
			public Type getOwnerType() {
				return PagedResources.class;
			}

			@Override
			public Type[] getActualTypeArguments() {
				return new Type[] { entityClass };
			}
		};
	}

}
