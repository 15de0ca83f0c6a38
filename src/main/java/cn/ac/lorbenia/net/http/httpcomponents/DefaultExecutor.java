package cn.ac.lorbenia.net.http.httpcomponents;

import org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import org.apache.hc.client5.http.impl.classic.HttpClientBuilder;

/**
 * The client shared by every DefaultHttpClient; timeouts are set per request.
 */
public class DefaultExecutor {

    /**
     * Built once with library defaults; every caller shares this client and its connections.
     */
    public static final CloseableHttpClient CLIENT = HttpClientBuilder.create().build();

}
