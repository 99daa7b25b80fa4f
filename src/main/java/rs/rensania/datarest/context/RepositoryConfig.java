/*
 * Immutable description of one repository: its id, entity class, rel, parameters and singleton
 * flag. It is produced only through the nested Builder, whose build step validates the values and
 * fills in a default id before copying them into the private constructor.
 */
package rs.rensania.datarest.context;

import org.springframework.util.Assert;
import org.springframework.util.StringUtils;

import rs.rensania.datarest.client.Params;
import rs.rensania.datarest.client.ResourceEntity;

public class RepositoryConfig {

	private final String repositoryId;
	private final Class<? extends ResourceEntity> entityClass;
	private final String rel;
	private final Params params;
	/**
	 * When true, the repository context caches the created repository under its id instead of
	 * creating a new one on each request.
	 */
	private final boolean singleton;

	private RepositoryConfig(Builder builder) {
		repositoryId = builder.repositoryId;
		entityClass = builder.entityClass;
		rel = builder.rel;
		params = builder.params;
		singleton = builder.singleton;
	}

	public Params getParams() {
		return params;
	}

	public boolean isSingleton() {
		return singleton;
	}

	public Class<? extends ResourceEntity> getEntityClass() {
		return entityClass;
	}

	public String getRel() {
		return rel;
	}

	public String getRepositoryId() {
		return repositoryId;
	}

	public static Builder builder() {
		return new Builder();
	}

	public static final class Builder {

		private String repositoryId;
		private Class<? extends ResourceEntity> entityClass;
		private String rel;
		private Params params;
		private boolean singleton;

		private Builder() {
			// Params start as a fresh empty object so a config built without withParams still has
			// one; withParams replaces it with whatever is passed.
			this.params = new Params();
		}

		public Builder withRepositoryId(String repositoryId) {
			this.repositoryId = repositoryId;
			return this;
		}

		public Builder withEntityClass(Class<? extends ResourceEntity> entityClass) {
			this.entityClass = entityClass;
			return this;
		}

		public Builder withRel(String rel) {
			this.rel = rel;
			return this;
		}

		public Builder withParams(Params params) {
			this.params = params;
			return this;
		}

		public Builder withSingleton(boolean singleton) {
			this.singleton = singleton;
			return this;
		}

		public RepositoryConfig build() {
			Assert.notNull(entityClass, "Entity class can't be null"); //$NON-NLS-1$
			Assert.hasLength(rel, "Repository rel value can't be empty"); //$NON-NLS-1$
			// An unset or empty id falls back to the rel, e.g. withRel("users") alone gives
			// repositoryId "users".
			if (StringUtils.isEmpty(repositoryId)) {
				repositoryId = rel;
			}
			return new RepositoryConfig(this);
		}
	}

}
