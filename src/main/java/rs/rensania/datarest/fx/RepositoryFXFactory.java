/*
 * Declares how to create a RepositoryFX for some ResourceEntity type from a RepositoryConfig, and
 * a setter that takes a RepositoryFXConfigurator.
 */
package rs.rensania.datarest.fx;

import rs.rensania.datarest.client.ResourceEntity;
import rs.rensania.datarest.context.RepositoryConfig;
import rs.rensania.datarest.context.RepositoryFXConfigurator;

public interface RepositoryFXFactory {
	
	public RepositoryFX<? extends ResourceEntity> createRepository(RepositoryConfig config);
	public void setRepositoryFXConfigurator(RepositoryFXConfigurator configurator);
}
