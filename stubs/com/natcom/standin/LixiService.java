// Stand-in for the lucky-money (lixi) payment service, which can't be had: the B+ wallet that pays
// a lixi. It answers as the payment service does for an account without a wallet: every payment is
// refused and nothing is paid. Only a test's own call may set it to pay (setPaying), and then a
// sent lixi is paid to its receivers and each of them can open it once.
// - /ReengBackendBiz/lixi/send (LixiSender.send; signed msisdn + receivers + amount +
//   transactionId): {"code":200,"lixiId"} when paying, else refused 402;
// - /ReengBackendBiz/lixi/checkRegister: {"code":200,"registered"}: a wallet only while paying;
// - /ReengBackendBiz/lixi/open (requestId: the sent lixi's id): {"code":200,"lixiId"} for a
//   receiver of a paid lixi, once; refused otherwise;
// - the URL table's LIXI_GENOTP and LIXI_TRANSFER_MONEY (PaymentManager): the wallet's code
//   request and transfer, refused the same way ({"code","desc","requestId"}).
// Requests of the lixi paths are signed with the account's token (security = HMAC-SHA1 of msisdn,
// the call's values, the token and the timestamp); PaymentManager's are signed with a secret key
// that the app does not hold, so they are known by the account's number alone.
//   LixiService.of(servers.accounts).setPaying(true)   // a test's wallet that pays
package com.natcom.standin;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;

public class LixiService {
    static final String PATH = "/ReengBackendBiz/lixi/";
    static final String UNPAID = "the payment was refused: no wallet pays it";

    /** A paid lixi: its receivers not yet opened it. */
    static final class Lixi {
        final long id;
        final String sender;
        final long amount;
        final Set<String> unopened = new HashSet<>();

        Lixi(long id, String sender, long amount) {
            this.id = id;
            this.sender = sender;
            this.amount = amount;
        }
    }

    private static final Map<AccountStore, LixiService> SERVICES = new IdentityHashMap<>();
    private final AccountStore accounts;
    private final Map<Long, Lixi> lixis = new HashMap<>();
    private boolean paying;
    private long nextId = 1;

    private LixiService(AccountStore accounts) {
        this.accounts = accounts;
    }

    /** The lixi service of these accounts (one per account store). */
    public static synchronized LixiService of(AccountStore accounts) {
        return SERVICES.computeIfAbsent(accounts, LixiService::new);
    }

    public static boolean serves(String path) {
        return path.startsWith(PATH);
    }

    /** Registers the URL table's keys of the wallet transfer. */
    void serveKeys(ApiServer api) {
        api.serve("LIXI_GENOTP", this::walletRequest);
        api.serve("LIXI_TRANSFER_MONEY", this::walletRequest);
    }

    /** A test's wallet: while true, lixis are paid. */
    public synchronized void setPaying(boolean paying) {
        this.paying = paying;
    }

    /** The lixis paid so far. */
    public synchronized int paidCount() {
        return lixis.size();
    }

    /** The reply to a lixi call, or null for a call this stand-in does not serve. */
    public synchronized String handle(ApiServer.Request request) {
        String call = request.path.substring(PATH.length());
        String signed;
        switch (call) {
            case "send":
                signed = request.get("receivers") + request.get("amount") + request.get("transactionId");
                break;
            case "checkRegister":
                signed = "";
                break;
            case "open":
                signed = request.get("requestId");
                break;
            default:
                return null;
        }
        String msisdn = request.msisdn();
        AccountStore.Account account = accounts.get(msisdn);
        if (account == null || !accounts.checkSignature(msisdn, request.get("msisdn") + signed + account.token + request.get("timestamp"), request.get("security"))) {
            return ApiServer.fail(401, "bad signature").toString();
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 200);
        switch (call) {
            case "send": {
                if (!paying) return ApiServer.fail(402, UNPAID).toString();
                long amount;
                try {
                    amount = Long.parseLong(request.get("amount").trim());
                } catch (RuntimeException e) {
                    return ApiServer.fail(400, "no amount").toString();
                }
                Lixi lixi = new Lixi(nextId++, msisdn, amount);
                for (String receiver : String.valueOf(request.get("receivers")).split(",")) {
                    if (!AccountStore.normalize(receiver).isEmpty()) lixi.unopened.add(AccountStore.normalize(receiver));
                }
                lixis.put(lixi.id, lixi);
                reply.addProperty("lixiId", String.valueOf(lixi.id));
                return reply.toString();
            }
            case "checkRegister":
                reply.addProperty("registered", paying);
                return reply.toString();
            default: {
                Lixi lixi;
                try {
                    lixi = lixis.get(Long.parseLong(request.get("requestId").trim()));
                } catch (RuntimeException e) {
                    lixi = null;
                }
                if (lixi == null || !lixi.unopened.remove(msisdn)) return ApiServer.fail(404, "no lixi to open").toString();
                reply.addProperty("lixiId", lixi.id);
                return reply.toString();
            }
        }
    }

    /** LIXI_GENOTP and LIXI_TRANSFER_MONEY: the wallet refuses unless a test set it to pay. */
    private String walletRequest(ApiServer.Request request) {
        synchronized (this) {
            if (!accounts.exists(request.msisdn())) return ApiServer.fail(401, "unknown account").toString();
            if (!paying) return ApiServer.fail(402, UNPAID).toString();
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 200);
        reply.addProperty("desc", "");
        reply.addProperty("requestId", request.path.endsWith("LIXI_GENOTP") ? Long.toHexString(System.nanoTime()) : request.get("requestId"));
        return reply.toString();
    }
}
