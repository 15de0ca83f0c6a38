/*
 * Sends GET, raw-body POST and form POST requests with the Apache HttpClient 5 fluent API and
 * wraps each reply in an HttpResponseEntity. The three public methods differ only in the request
 * factory and an optional body setter passed to execute. Execute adds headers, applies millisecond
 * connect and response timeouts, and runs the request on the shared DefaultExecutor.CLIENT. It
 * decodes the body with the given charset and records start, end and elapsed times. Failures are
 * logged rather than thrown.
 */
package cn.ac.lorbenia.net.http.httpcomponents;

import cn.ac.lorbenia.net.http.HttpClient;
import cn.ac.lorbenia.net.http.HttpResponseEntity;
import cn.ac.lorbenia.util.DateUtils;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.function.Function;

import org.apache.hc.client5.http.fluent.Request;
import org.apache.hc.core5.http.Method;
import org.apache.hc.core5.http.NameValuePair;
import org.apache.hc.core5.http.io.entity.EntityUtils;
import org.apache.hc.core5.http.io.entity.StringEntity;
import org.apache.hc.core5.http.message.BasicNameValuePair;
import org.apache.hc.core5.util.Timeout;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultHttpClient implements HttpClient {
    private static final Logger logger = LoggerFactory.getLogger(DefaultHttpClient.class);

    @Override
    public HttpResponseEntity get(String uri, Map<String, String> headers, Charset charset, int connectTimeout, int socketTimeout) {
        // Passes no body setter, so a GET carries only headers.
        return execute(Method.GET, Request::get, null, uri,
                headers, charset, connectTimeout, socketTimeout);
    }

    @Override
    public HttpResponseEntity post(String uri, String content, Map<String, String> headers,
                                   Charset charset, int connectTimeout, int socketTimeout) {
        // A null content sends the POST with no body; otherwise the text is encoded with the
        // caller's charset.
        return execute(Method.POST, Request::post, request -> {
                    if (content != null) {
                        request.body(new StringEntity(content, charset));
                    }
                },
                uri, headers, charset, connectTimeout, socketTimeout);
    }

    @Override
    public HttpResponseEntity postForm(String uri, Map<String, String> params,
                                       Map<String, String> headers,
                                       Charset charset, int connectTimeout, int socketTimeout) {
        // Turns each map entry into a form field, in the map's iteration order; a null map sends
        // no form body.
        return execute(Method.POST, Request::post, request -> {
                    if (params != null) {
                        List<NameValuePair> formParams = new ArrayList<>();
                        params.forEach((k, v) -> formParams.add(new BasicNameValuePair(k, v)));
                        request.bodyForm(formParams, charset);
                    }
                },
                uri, headers, charset, connectTimeout, socketTimeout);
    }

    private HttpResponseEntity execute(Method md,
                                       Function<String, Request> method,
                                       Consumer<Request> setParams,
                                       String uri, Map<String, String> headers, Charset charset,
                                       int connectTimeout, int socketTimeout) {
        // A millisecond timestamp printed in both the start and end log lines so the two can be
        // matched for one call.
        String logTag = DateUtils.now(DateUtils.TIME_MILLIS);
        logger.info(" ** lorbenia client.invoke ** Method = {} , {} - uri : {} , connect_timeout = {} , socket_timeout = {} "
                , md.name(), logTag, uri, connectTimeout, socketTimeout);
        // Fails before any request is built, because the charset is needed both for encoding
        // bodies and for decoding the response.
        Objects.requireNonNull(charset);
        String start = DateUtils.now(DateUtils.TIME_MILLIS);
        Request request = method.apply(uri);
        if (null != headers) {
            headers.forEach(request::addHeader);
        }
        // The body setter runs after headers are added and before timeouts are applied.
        if (setParams != null) {
            setParams.accept(request);
        }
        HttpResponseEntity httpResponseEntity = null;
        // Both timeouts are read as milliseconds, so 3000 means three seconds.
        try {
            httpResponseEntity = request
                    .connectTimeout(Timeout.of(connectTimeout, TimeUnit.MILLISECONDS))
                    .responseTimeout(Timeout.of(socketTimeout, TimeUnit.MILLISECONDS)).execute(DefaultExecutor.CLIENT)
                    .handleResponse(classicHttpResponse -> {
                        HttpResponseEntity entity = new HttpResponseEntity();
                        entity.setStatus(classicHttpResponse.getCode());
                        // A response without a body still gets its status code, and the entity
                        // text stays unset.
                        if (classicHttpResponse.getEntity() != null) {
                            String str = EntityUtils.toString(classicHttpResponse.getEntity(), charset);
                            if (logger.isDebugEnabled()) {
                                logger.debug(" >>> response {}", str);
                            }
                            entity.setEntity(str);
                        }
                        return entity;
                    });
        } catch (Throwable e) {
            logger.error(e.getMessage(), e);
        }
        // After a failure the caller still gets a non-null entity, holding only the timing fields
        // set below.
        if (httpResponseEntity == null) {
            httpResponseEntity = new HttpResponseEntity();
        }
        String end = DateUtils.now(DateUtils.TIME_MILLIS);
        httpResponseEntity.setRequestTime(start);
        httpResponseEntity.setResponseTime(end);
        // The elapsed time is worked out by DateUtils.betweenMillis from the two formatted
        // timestamps, and so covers request building, execution and body decoding.
        httpResponseEntity.setRrMillis(DateUtils.betweenMillis(start, end));
        logger.info(" ** lorbenia client.invoke ** Method = {} , {} - uri : {} , status = {} , millis = {} "
                , md.name(), logTag, uri, httpResponseEntity.getStatus(), httpResponseEntity.getRrMillis());
        return httpResponseEntity;
    }
}
