package network;

/**
 * A successful reply of a {@link HttpRequest}: its data parsed as the type the request was sent
 * with (null when none was given).
 */
public class HttpResponse {

    public Object result;
}
