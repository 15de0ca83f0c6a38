/*
 * Static entry point that hands out HttpClient instances. Both createDefault overloads delegate to
 * HttpClient5Factory.
 */
package cn.ac.lorbenia.net.http;

import cn.ac.lorbenia.net.http.httpcomponents.HttpClient5Factory;

public class HttpClientFactory {
    public static final int HttpClient5 = 1;

    public HttpClientFactory() {
    }

    public static HttpClient createDefault() {
        return HttpClient5Factory.createDefault();
    }

    /**
     * Any type other than HttpClient5 (1) returns null.
     */
    public static HttpClient createDefault(int factoryType) {
        if (factoryType == HttpClient5) {
            return HttpClient5Factory.createDefault();
        }
        return null;
    }
}
