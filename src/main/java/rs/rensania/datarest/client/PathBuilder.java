/*
 * Starts Path objects from ServerContext URIs; repo("users") appends one segment to the root
 * resource URI, and base fails fast when no base URI is set.
 */
package rs.rensania.datarest.client;

public class PathBuilder {
	private ServerContext ctx;
	
	public PathBuilder(ServerContext ctx) {
		this.ctx = ctx;
	}
	
	public Path base() {
		if (ctx.getBaseURI() == null) {
			throw new RuntimeException("Server base URI not set");
		}
		return new Path(ctx.getBaseURI());
	}
	
	public Path root() {
		return new Path(ctx.getRootResourceURI());
	}
	
	public Path repo(String repo) {
		return root().slash(repo);
	}
	
}
