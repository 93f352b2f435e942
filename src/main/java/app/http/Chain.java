package app.http;

/**
 * What an {@link Interceptor} is handed beside the response it answers: the step of the exchange
 * that the response came from.
 */
public interface Chain {
}
