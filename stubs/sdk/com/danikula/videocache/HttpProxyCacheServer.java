// Stand-in for videocache's HttpProxyCacheServer (com.danikula, not served by any registry). There
// is no local caching proxy: the player is handed the source address itself.
package com.danikula.videocache;

import android.content.Context;

public class HttpProxyCacheServer {

    public HttpProxyCacheServer(Context context) {
    }

    public String getProxyUrl(String url) {
        return url;
    }
}
