/*
 * Gives Spring a runtime Resources<E> type: each getType call returns a fresh ParameterizedType
 * with Resources as raw and owner type and the entity class from the constructor as its sole
 * argument; E must extend ResourceEntity.
 */
package rs.rensania.datarest.client.parametrizedType;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import org.springframework.core.ParameterizedTypeReference;
import org.springframework.hateoas.Resources;

import rs.rensania.datarest.client.ResourceEntity;

public class ResourcesTypeReference<E extends ResourceEntity> extends ParameterizedTypeReference<Resources<E>> {

	private Class<E> entityClass;

	public ResourcesTypeReference(Class<E> type) {
		this.entityClass = type;
	}

	@Override
	public Type getType() {
		return new ParameterizedType() {
			@Override
			public Type getRawType() {
				return Resources.class;
			}

			@Override
			public Type getOwnerType() {
				return Resources.class;
			}

			@Override
			public Type[] getActualTypeArguments() {
				return new Type[] { entityClass };
			}
		};
	}

}
