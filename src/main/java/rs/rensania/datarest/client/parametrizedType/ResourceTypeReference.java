/*
 * Supplies Resource<E> as a runtime type for Spring calls: getType builds a ParameterizedType
 * naming Resource as raw and owner type and the constructor's class as its one type argument.
 */
package rs.rensania.datarest.client.parametrizedType;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import org.springframework.core.ParameterizedTypeReference;
import org.springframework.hateoas.Resource;

public class ResourceTypeReference<E> extends ParameterizedTypeReference<Resource<E>> {

	private Class<E> entityClass;

	public ResourceTypeReference(Class<E> type) {
		this.entityClass = type;
	}

	@Override
	public Type getType() {
		return new ParameterizedType() {
			@Override
			public Type getRawType() {
				return Resource.class;
			}

			@Override
			public Type getOwnerType() {
				return Resource.class;
			}

			@Override
			public Type[] getActualTypeArguments() {
				return new Type[] { entityClass };
			}
		};
	}

}
