/*
 * Gets a request's parsed response on success, or its error code and message on failure.
 */
package cn.elviren.lib.app.http;

/**
 * 网络请求回调(主线程)
 */
public interface HttpEventListener<T> {

    void onRequestFinish(T data);

    void onResponseError(int errorCode, String errorMessage);
}
