package rs.rensania.datarest.client;

import org.springframework.util.StringUtils;

public class ServerContext {

	private String baseURI;
	private String applicationRoot;
	private OAuth2BaseDetails oAuth2BaseDetails;

	public String getBaseURI() {
		return baseURI;
	}
	
	public void setBaseURI(String baseURI) {
		this.baseURI = baseURI;
	}

	public void setApplicationRoot(String applicationRoot) {
		this.applicationRoot = applicationRoot;
	}
	
	/**
	 * A null or empty application root gives baseURI alone. Otherwise a root of "api" gives
	 * baseURI + "/api".
	 */
	public String getRootResourceURI() {
		return baseURI + (StringUtils.isEmpty(applicationRoot) ? "" : "/" + applicationRoot);
	}

	public OAuth2BaseDetails getoAuth2BaseDetails() {
		return oAuth2BaseDetails;
	}

	public void setoAuth2BaseDetails(OAuth2BaseDetails oAuth2BaseDetails) {
		this.oAuth2BaseDetails = oAuth2BaseDetails;
	}
}
