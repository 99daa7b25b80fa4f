/*
 * Callback that receives a RepositoryFX to configure it.
 */
package rs.rensania.datarest.context;

import rs.rensania.datarest.fx.RepositoryFX;

public interface RepositoryFXConfigurator {

	void configure(RepositoryFX<?> repositoryFX);
	
}
