/*
 * Finds the entity class whose @Repository rel equals the requested id, scanning the collection in
 * iteration order, and builds its config from the annotation's rel and singleton flag; the first
 * match wins.
 */
package rs.rensania.datarest.context;

import java.util.Collection;

import org.springframework.util.Assert;

import rs.rensania.datarest.annotation.Repository;
import rs.rensania.datarest.client.ResourceEntity;

public class RepositoryConfigFactoryDefault implements RepositoryConfigFactory{

	@Override
	public RepositoryConfig createRepositoryConfig(String repositoryId, Collection<Class<? extends ResourceEntity>> entityClasses) {
		Assert.hasLength(repositoryId, "repositoryId can't be empty");
		for (Class<? extends ResourceEntity> entityClass : entityClasses) {
			Repository annotation = entityClass.getAnnotation(Repository.class);
			// Every class checked up to the match must carry the annotation with a non-empty rel,
			// or Spring's Assert throws IllegalArgumentException.
			Assert.notNull(annotation, String.format("Resource entity class %s must be annotated with @%s", entityClass.getName(), Repository.class.getSimpleName()));
			Assert.hasLength(annotation.rel(), String.format("Rel value can't be empty: @%s, class: %s", Repository.class.getSimpleName(), entityClass.getName()));
			if(repositoryId.equals(annotation.rel())) {
				return RepositoryConfig.builder()
						.withEntityClass(entityClass)
						.withRel(annotation.rel())
						.withSingleton(annotation.singleton())
						.build();
			}
		}
		// Reached for an empty collection or when no rel matches.
		throw new IllegalArgumentException("Can't find resource entity class for rel = "+repositoryId);
	}

}
