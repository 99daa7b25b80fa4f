/*
 * Carries a search rel and its parameters, assembled with a fluent builder. Repository.search
 * follows that rel and sends these params merged with the repository's static params.
 */
package rs.rensania.datarest.repository;

import rs.rensania.datarest.client.Params;

public class RepositorySearch {
	private String rel;
	private Params params;
	
	private RepositorySearch(Builder builder) {
		this.rel = builder.rel;
		// The builder's Params object is taken as is rather than copied.
		this.params = builder.params;
	}

	
	
	public String getRel() {
		return rel;
	}



	public Params getParams() {
		return params;
	}



	public static Builder builder() {
		return new Builder();
	}

	public final static class Builder {
		private String rel;
		private Params params;

		private Builder() {
		}


		public Builder withRel(String rel) {
			this.rel = rel;
			return this;
		}

		public Builder withParams(Params params) {
			this.params = params;
			return this;
		}
		
		/**
		 * Creates Params on first use. After withParams, further calls add to the object that was
		 * passed in.
		 */
		public Builder withParam(String name, String value) {
			if(this.params == null) {
				this.params = new Params();
			}
			this.params.param(name, value);
			return this;
		}

		public RepositorySearch build() {
			return new RepositorySearch(this);
		}
	}

}
