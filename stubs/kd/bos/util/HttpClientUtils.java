// Stand-in for the host platform: a real httpclient 4.5 client with the given timeouts.
package kd.bos.util;

import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.impl.client.HttpClients;

public class HttpClientUtils {

    public static HttpClient wrapperHttpClient(int connectTimeoutMs, int socketTimeoutMs) {
        return HttpClients.custom().setDefaultRequestConfig(RequestConfig.custom()
                .setConnectTimeout(connectTimeoutMs).setSocketTimeout(socketTimeoutMs).build()).build();
    }
}
