/*
 * Each call creates a new DefaultHttpClient; none is cached.
 */
package cn.ac.lorbenia.net.http.httpcomponents;

public class HttpClient5Factory {

    public static DefaultHttpClient createDefault() {
        return new DefaultHttpClient();
    }

}
