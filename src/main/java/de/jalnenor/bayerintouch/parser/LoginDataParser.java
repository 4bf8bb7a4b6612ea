/*
 * Parses the token endpoint's XML reply, a data root with token, error and valid children, into a
 * LoginData. It registers android.sax listeners that copy each child's text into one LoginData
 * object shared by the listeners. parse consumes the given stream and closes it before returning
 * or throwing.
 */
package de.jalnenor.bayerintouch.parser;

import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.text.TextUtils;
import android.util.Xml;

import de.jalnenor.bayerintouch.data.LoginData;

import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class LoginDataParser {

	private static final String DATA = "data";
	private static final String ERROR = "error";
	private static final String TOKEN = "token";
	private static final String VALID = "valid";

	public LoginData parse(InputStream is) throws Exception {
		// Declared final so the anonymous listeners can capture it; a field whose element never
		// appears keeps its LoginData default.
		final LoginData loginData = new LoginData();

		RootElement dataElement = new RootElement(DATA);
		dataElement.getChild(TOKEN).setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				loginData.setToken(body);
			}
		});
		dataElement.getChild(ERROR).setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				loginData.setError(body);
			}
		});
		dataElement.getChild(VALID).setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				// Empty text leaves the default. Otherwise only text equal to true, ignoring case,
				// yields true, so TRUE gives true and yes or 1 give false.
				if (!TextUtils.isEmpty(body)) {
					loginData.setValid(Boolean.parseBoolean(body));
				}
			}
		});

		try {
			// The stream is parsed with UTF-8 as the given encoding, and events reach the
			// listeners registered above through the root's content handler.
			Xml.parse(is, Xml.findEncodingByName("UTF-8"), dataElement.getContentHandler());
		} finally {
			// Closing in finally releases the stream even when parsing throws; the exception still
			// propagates to the caller.
			IOUtils.closeQuietly(is);
		}

		return loginData;
	}

}
