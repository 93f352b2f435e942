/*
 * Receives a request's status code with an error message or a parsed response.
 */
package app.http;

public interface ResultListener {
	void onResult(int code, String message);

	void onResult(int code, ApiResponse result);
}
