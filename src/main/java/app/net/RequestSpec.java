package app.net;

import java.util.Map;

/**
 * A request described as data: its URL, the tag it is sent under and its parameters.
 */
public abstract class RequestSpec {

    public abstract String getUrl();

    public abstract Object getBody();

    public abstract Map<String, Object> getParams();
}
