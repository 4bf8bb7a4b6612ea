/*
 * Carries an error message together with a flag telling whether the associated result is valid.
 */
package de.jalnenor.bayerintouch.data;

public class ErrorData {

	private String mError;
	private boolean mValid;

	public String getError() {
		return mError;
	}

	public void setError(String error) {
		mError = error;
	}

	public boolean isValid() {
		return mValid;
	}

	public void setValid(boolean valid) {
		mValid = valid;
	}
}
