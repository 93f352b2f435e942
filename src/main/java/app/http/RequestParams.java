/*
 * A plain holder of public fields that ParamRequestBuilder.copyFrom reads; its method string is
 * returned as the tag.
 */
package app.http;

import java.util.HashMap;
import java.util.Map;

public class RequestParams extends RequestParams2 {
    public HashMap<String, Object> params;

    public String method = "";
    public String url = "";

    @Override
    public Map<String, Object> getParams() {
        return this.params;
    }

    @Override
    public String getUrl() {
        return this.url;
    }

    @Override
    public String getTag() {
        return this.method;
    }


}
