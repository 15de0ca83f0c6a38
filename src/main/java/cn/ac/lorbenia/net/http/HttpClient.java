/*
 * Contract for three request kinds, a GET, a POST with a string body and a POST of form
 * parameters, each taking headers and a charset and answering with an HttpResponseEntity.
 */
package cn.ac.lorbenia.net.http;

import java.nio.charset.Charset;
import java.util.Map;

/**
 * Blocking HTTP calls; both timeouts are in milliseconds.
 */
public interface HttpClient {

    HttpResponseEntity get(String uri, Map<String, String> headers, Charset charset, int connectTimeout, int socketTimeout);

    HttpResponseEntity post(String uri, String content, Map<String, String> headers,
                            Charset charset, int connectTimeout, int socketTimeout);

    HttpResponseEntity postForm(String uri, Map<String, String> params,
                                Map<String, String> headers,
                                Charset charset, int connectTimeout, int socketTimeout);
}
