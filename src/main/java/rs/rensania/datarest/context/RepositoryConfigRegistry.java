/*
 * Holds a list of configs and finds one by a linear scan for an equal repository id, returning the
 * first match.
 */
package rs.rensania.datarest.context;

import java.util.ArrayList;
import java.util.List;

public class RepositoryConfigRegistry {

	private List<RepositoryConfig> configs = new ArrayList<>();

	public List<RepositoryConfig> getRepositoryConfigs() {
		return configs;
	}

	public void setRepositoryConfigs(List<RepositoryConfig> configs) {
		this.configs = configs;
	}

	public RepositoryConfig getRepositoryConfig(String repositoryId) {
		for (RepositoryConfig config : configs) {
			if (config.getRepositoryId().equals(repositoryId)) {
				return config;
			}
		}
		// An id with no match, including null, ends in IllegalArgumentException rather than a null
		// result.
		throw new IllegalArgumentException("Can't find repository configuration for repository ID " + repositoryId);
	}


}
