/*
 * Builds a URL string. slash joins segments with one '/' between them, param collects query
 * parameters, and get renders the path plus "?k=v&..." when any parameter is present.
 */
package rs.rensania.datarest.client;

import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

public class Path {
	
	private StringBuilder value;
	private Map<String, Object> params = new HashMap<>();

	public Path(String init) {
		this.value = new StringBuilder(init);
	}
	
	public Path slash(String path) {
		// A null or empty segment appends a bare "/", even after an existing slash.
		if (path == null || path.length() == 0) {
			value.append("/");
			return this; 
		}
		
		// An empty init string makes charAt(-1) throw here.
		if (value.charAt(value.length()-1) != '/') {
			value.append("/");
		}
			
		if (path.charAt(0) != '/') {
			value.append(path);
		}
		else {
			value.append(path.substring(1));
		}
		
		return this;
	}
	
	public Path param(String name, String value) {
		if (params == null) {
			params = new HashMap<>();
		}
		params.put(name, value);
		return this;
	}
	
	/**
	 * Values are not URL-encoded, and HashMap gives no fixed parameter order.
	 */
	public String get() {
		return new StringBuilder(value.toString())
		.append(params != null && !params.isEmpty() ? 
				params.entrySet()
				.stream()
				.map(p -> new StringBuilder(String.valueOf(p.getKey()))
						.append("=")
						.append(p.getValue())
						.toString())
				.collect(Collectors.joining("&", "?", ""))
				: "")
		.toString();
	}
}
