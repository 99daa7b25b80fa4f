/*
 * Strategy that turns a repository id and the known entity classes into a RepositoryConfig.
 */
package rs.rensania.datarest.context;

import java.util.Collection;

import rs.rensania.datarest.client.ResourceEntity;

public interface RepositoryConfigFactory {

	public RepositoryConfig createRepositoryConfig(String repositoryId, Collection<Class<? extends ResourceEntity>> entityClasses);
	
}
