/*
 * Fluent wrapper over a name-to-value map of request parameters: param adds or overwrites an entry
 * and returns this for chaining.
 */
package rs.rensania.datarest.client;

import java.util.HashMap;
import java.util.Map;

public class Params {

	private Map<String, Object> params;
	
	public Params() {
		this.params = new HashMap<>();
	}
	
	/**
	 * Wraps the given map itself, so param writes into it and asMap returns it.
	 */
	public Params(Map<String, Object> paramsMap) {
		this.params = paramsMap;
	}
	
	public Params param(String name, Object value) {
		params.put(name, value);
		return this;
	}
	
	/**
	 * Copies each entry of the other Params in; equal keys take its values.
	 */
	public Params params(Params params)  {
		params.asMap().entrySet().forEach(e -> {
			param(e.getKey(), e.getValue());
		});
		return this;
	}
	
	public Map<String, Object> asMap() {
		return params;
	}
	
	@Override
	public String toString() {
		return new StringBuilder("Params [ ").append(params).append(" ]").toString();
	}
}
