/*
 * Read-only view of a request envelope: trace and access fields, algorithm names, sign, wrapped
 * key, cipher data and typed data.
 */
package cn.ac.lorbenia.entity;

public interface ServicesRequest<T> {

    String getClientTraceId();

    String getAccessKey();

    String getKeyAlg();

    String getKeyVersion();

    String getCipherKey();

    String getDataAlg();

    long getTimestamp();

    String getSign();

    String getCipherData();

    T getData();
}
