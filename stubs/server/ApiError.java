// Part of the backend stand-in (the real backend is not available): a business error answered as {"code":N,"msg":...,"data":null}.
package server;

public class ApiError extends Exception {
    public final int code;

    public ApiError(int code, String message) {
        super(message);
        this.code = code;
    }
}
