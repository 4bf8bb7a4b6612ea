/*
 * Builds a GET request to the token endpoint with the URL-encoded login and password in the query
 * string. When RoboSpice runs it through loadDataFromNetwork, the response body goes to
 * LoginDataParser, which turns it into a LoginData.
 */
package de.jalnenor.bayerintouch.network.request;

import android.util.Log;

import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpRequest;
import com.octo.android.robospice.request.googlehttpclient.GoogleHttpClientSpiceRequest;

import de.jalnenor.bayerintouch.data.LoginData;
import de.jalnenor.bayerintouch.parser.LoginDataParser;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class LoginRequest extends GoogleHttpClientSpiceRequest<LoginData> {

	private static final String LOGIN_REQUEST_URL_TEMPLATE = "https://portal.example/Public/GenerateToken.aspx?login=%s&password=%s";

	/**
	 * Full request URL, fixed in the constructor; loadDataFromNetwork builds its GET request from
	 * it.
	 */
	private String mRequestUrl;

	public LoginRequest(String email, String password) {
		super(LoginData.class);
		// Encoding each value keeps characters such as & or = from splitting the query; a password
		// a&b is inserted as a%26b.
		mRequestUrl = String.format(LOGIN_REQUEST_URL_TEMPLATE, encode(email), encode(password));
	}

	// URL-encodes a query parameter value; null is passed through unchanged
	private static String encode(String value) {
		if (value == null) {
			return null;
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// If the charset lookup fails, the value is used without encoding.
			return value;
		}
	}

	@Override
	public LoginData loadDataFromNetwork() throws Exception {
		// The regex replaces everything after password= up to the next & or the end, so
		// ...password=a%26b is logged as ...password=***.
		Log.d("1", "Request url: " + mRequestUrl.replaceFirst("password=[^&]*", "password=***"));

		HttpRequest request = getHttpRequestFactory().buildGetRequest(new GenericUrl(mRequestUrl));
		// LoginDataParser closes the response stream itself, whether parsing succeeds or fails.
		return new LoginDataParser().parse(request.execute().getContent());
	}
}
