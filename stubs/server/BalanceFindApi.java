// Part of the backend stand-in (the real backend is not available): the user's balance, /api/balance/find.
package server;

/** The balance is the user's field "balance" (fen), answered as a bare number. */
class BalanceFindApi {
    static void register(XsdServer server) {
        server.route("/api/balance/find", req -> req.requireUser().getLongValue("balance"));
    }
}
