/*
 * Unchecked exception for a repository that can't be initialized or a search it can't perform.
 */
package rs.rensania.datarest.repository;

public class RepositoryException extends RuntimeException {
	private static final long serialVersionUID = 4688859560302948239L;

	public RepositoryException(String message, Throwable cause) {
		super(message, cause);
	}

}
