/*
 * Supplies the url, tag and parameters that Builder.applyParams copies into a request.
 */
package app.http;

import java.util.Map;

public abstract class RequestParams2 {
    public Class<? extends ApiResponse> responseType;

    public abstract Map<String, Object> getParams();
    public abstract String getUrl();
    public abstract String getTag();
}
