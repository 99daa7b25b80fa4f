/*
 * Lets a controller receive the RepositoryFX instance it should work with.
 */
package rs.rensania.fxml;

import rs.rensania.datarest.client.ResourceEntity;
import rs.rensania.datarest.fx.RepositoryFX;

public interface RepositoryAware<E extends ResourceEntity> {

    public void setRepository(RepositoryFX<E> repository);
    
}
