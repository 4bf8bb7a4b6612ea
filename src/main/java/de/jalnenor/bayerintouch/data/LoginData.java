package de.jalnenor.bayerintouch.data;

/**
 * Answer of the sign-in request: the session token on success, otherwise the server's error.
 */
public class LoginData extends ErrorData {

	private String mToken;

	public String getToken() {
		return mToken;
	}

	public void setToken(String token) {
		mToken = token;
	}
}
