/*
 * Receives a request's parsed reply, or its error message and HTTP status code.
 */
package dk.velberel.bnet.api;

public interface NetworkListener<T> {
    void acceptResponse(T data);

    void onError(String error, int statusCode);
}
