/*
 * Hands out repositories by id: a cached one if present, otherwise the config factory builds a
 * config and the repository factory turns it into a new repository. Only configs marked singleton
 * are cached, so other ids yield a new repository on every call. The config factory must be set
 * before the first lookup.
 */
package rs.rensania.datarest.context;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import rs.rensania.datarest.client.ResourceEntity;
import rs.rensania.datarest.fx.RepositoryFX;
import rs.rensania.datarest.fx.RepositoryFXFactory;

public class RepositoryFXContext {
	
	private RepositoryFXFactory repositoryFXFactory;
	private RepositoryConfigFactory repositoryConfigFactory;
	private Map<String, RepositoryFX<? extends ResourceEntity>> repositories = new HashMap<>();
	private Collection<Class<? extends ResourceEntity>> entityClasses;
	
	public RepositoryFXContext(RepositoryFXFactory repositoryFXFactory, Collection<Class<? extends ResourceEntity>> entityClasses) {
		this.repositoryFXFactory = repositoryFXFactory;
		this.entityClasses = entityClasses;
	}
	
	public void setRepositoryConfigFactory(RepositoryConfigFactory repositoryConfigFactory) {
		this.repositoryConfigFactory = repositoryConfigFactory;
	}	
	
	@SuppressWarnings("unchecked")
	public <T extends ResourceEntity> RepositoryFX<T> getRepositoryFX(String repositoryId) {
		if(repositories.containsKey(repositoryId)) {
			return (RepositoryFX<T>) repositories.get(repositoryId);
		}
		RepositoryConfig repoConfig = repositoryConfigFactory.createRepositoryConfig(repositoryId, entityClasses);
		@SuppressWarnings("rawtypes")
		RepositoryFX repo = repositoryFXFactory.createRepository(repoConfig);
		if(repoConfig.isSingleton()) {
			// Non-singleton repositories are returned but never stored, so findRepositoryFX never
			// sees them.
			repositories.put(repositoryId, repo);
		}
		return repo;
	}

	public void reset() {
		// Swaps in an empty map; later lookups create new singletons, while repositories already
		// handed out stay with their holders.
		this.repositories = new HashMap<>();
	}

	@SuppressWarnings("unchecked")
	public <T extends ResourceEntity> Optional<RepositoryFX<T>> findRepositoryFX(String repositoryId) {
		return Optional.ofNullable((RepositoryFX<T>) repositories.get(repositoryId));
	}
}
