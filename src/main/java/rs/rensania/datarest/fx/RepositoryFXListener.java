/*
 * Callback contract for repository events: one general hook plus before/after hooks for create,
 * update and delete.
 */
package rs.rensania.datarest.fx;

public interface RepositoryFXListener<R> {

	public void onEvent(RepositoryFXEvent<R> event);
	public void beforeCreate(R resource);
	public void afterCreate(R resource);

	public void beforeUpdate(R resource);
	public void afterUpdate();

	public void beforeDelete(R resource);
	public void afterDelete(R resource);
}
