// Part of the backend stand-in (the real backend is not available): one request; the returned object becomes "data".
package server;

@FunctionalInterface
public interface ApiHandler {
    Object handle(ApiRequest req) throws ApiError;
}
