/*
 * Mutable holder returned by an HttpClient call, describing one exchange by status, body text, the
 * two times as strings and their difference.
 */
package cn.ac.lorbenia.net.http;

/**
 * Result of one call: status and entity stay null when the call failed, the times are always set.
 */
public class HttpResponseEntity {

    /**
     * Boxed so a failed call can leave it null rather than report 0.
     */
    private Integer status;

    private String entity;

    private String requestTime;

    private String responseTime;

    /**
     * Round-trip milliseconds between requestTime and responseTime; as a primitive it reads 0 if
     * never set.
     */
    private long rrMillis;

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getEntity() {
        return entity;
    }

    public void setEntity(String entity) {
        this.entity = entity;
    }

    public String getRequestTime() {
        return requestTime;
    }

    public void setRequestTime(String requestTime) {
        this.requestTime = requestTime;
    }

    public String getResponseTime() {
        return responseTime;
    }

    public void setResponseTime(String responseTime) {
        this.responseTime = responseTime;
    }

    public long getRrMillis() {
        return rrMillis;
    }

    public void setRrMillis(long rrMillis) {
        this.rrMillis = rrMillis;
    }
}
