/*
 * Describes List<E> to Spring at runtime by overriding getType with a hand-built ParameterizedType
 * whose only type argument is the class passed to the constructor, since the generic E alone is
 * erased.
 */
package rs.rensania.datarest.client.parametrizedType;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.springframework.core.ParameterizedTypeReference;

public class ListTypeReference<E> extends ParameterizedTypeReference<List<E>> {

	private Class<E> entityClass;

	public ListTypeReference(Class<E> type) {
		this.entityClass = type;
	}

	@Override
	public Type getType() {
		return new ParameterizedType() {
			@Override
			public Type getRawType() {
				return ArrayList.class;
			}

			@Override
			public Type getOwnerType() {
				return List.class;
			}

			@Override
			public Type[] getActualTypeArguments() {
				return new Type[] { entityClass };
			}
		};
	}

}
