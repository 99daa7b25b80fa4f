package rs.rensania.datarest.client;

import java.util.List;

/**
 * Client settings of the OAuth2 password grant that RestContext.login uses. The access token URI
 * is relative to the server's base URI.
 */
public class OAuth2BaseDetails {

	private String accessTokenUri;
	private String clientId;
	private String clientSecret;
	private String grantType;
	private List<String> scope;

	public String getAccessTokenUri() {
		return accessTokenUri;
	}

	public void setAccessTokenUri(String accessTokenUri) {
		this.accessTokenUri = accessTokenUri;
	}

	public String getClientId() {
		return clientId;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public String getClientSecret() {
		return clientSecret;
	}

	public void setClientSecret(String clientSecret) {
		this.clientSecret = clientSecret;
	}

	public String getGrantType() {
		return grantType;
	}

	public void setGrantType(String grantType) {
		this.grantType = grantType;
	}

	public List<String> getScope() {
		return scope;
	}

	public void setScope(List<String> scope) {
		this.scope = scope;
	}
}
