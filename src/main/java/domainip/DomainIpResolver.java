/*
 * Resolves a domain to an IP through a remote lookup, keeping answers in an in-memory map and in
 * the shared PublicCache. resolveIp does not wait for the network. A map hit is returned directly.
 * On a miss it either starts an asynchronous request and returns null, or returns what PublicCache
 * holds for the domain, depending on how old the previous miss is. The request callback fills both
 * caches.
 */
package domainip;

import android.text.TextUtils;

import com.drararia.custom_library.publiccache.PublicCache;

import app.util.Logger;

import java.util.HashMap;
import java.util.Map;

import app.http.ResultListener;
import app.http.HttpRequest;
import app.http.ApiResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class DomainIpResolver {
    private static DomainIpResolver INSTANCE;
    //缓存ip
    private Map<String, String> ipCache = new HashMap<>();
    /**
     * PublicCache key for the time of the latest miss. One key serves all domains, so the
     * 30-minute window (1000 × 60 × 30 = 1,800,000 ms) is shared across domains.
     */
    private final String preTimeKeyName = "preTimeKey";


    private int expiryMillis = 1000 * 60 * 30;

    private DomainIpResolver() {
    }

    public static synchronized DomainIpResolver getInstance() {
        if (null == INSTANCE) {
            synchronized (DomainIpResolver.class) {
                if (null == INSTANCE) {
                    INSTANCE = new DomainIpResolver();
                }
            }
        }
        return INSTANCE;
    }

    public void release() {
    }

    public synchronized String resolveIp(final String domain) {
        String ip = null;
        if (ipCache.containsKey(domain)) {
            ip = ipCache.get(domain);
        } else {
            Object ipTemp = PublicCache.getInstance().get(preTimeKeyName);
            long preTime = 0;
            if (ipTemp != null) {
                preTime = (long) ipTemp;
            }
            long currentTime = System.currentTimeMillis();
            // The stamp moves on every miss, before the comparison. A request therefore goes out
            // only when the previous miss, for any domain, is over 30 minutes old: misses at 0, 20
            // and 40 minutes send just one request, at 0.
            PublicCache.getInstance().put(preTimeKeyName, currentTime);
            if ((currentTime - preTime) > expiryMillis) {
                String url = "https://api.example/app/gameFour/getIpByDomain";
                new HttpRequest.ParamRequestBuilder().setUrl(url).setBody(url)
                        .putParam("domainUrl", domain)
                        .build().enqueue(new ResultListener() {
                    @Override
                    public void onResult(int code, String msg) {
                        Logger.log("获取ip失败" + msg);
                    }

                    @Override
                    public void onResult(int code, ApiResponse response) {
                        try {
                            JSONObject js = new JSONObject(response.data);
                            String ip = js.optString("IP");
                            String domainUrl = js.optString("domainUrl");
                            // The answer is kept only when both fields are non-empty and the
                            // echoed domainUrl equals the requested domain. Otherwise nothing is
                            // stored, and later calls keep missing the map.
                            if (!TextUtils.isEmpty(ip) && !TextUtils.isEmpty(domainUrl) && domainUrl.equals(domain)) {
                                //写进内存
                                ipCache.put(domain, ip);
                                PublicCache.getInstance().put(domain, ip);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                // Inside the window, the value stored under this domain in PublicCache is used;
                // this is null when PublicCache holds nothing for it.
                ipTemp = PublicCache.getInstance().get(domain);
                if (ipTemp != null) {
                    ip = (String) ipTemp;
                }
            }

        }
        return ip;
    }
}
