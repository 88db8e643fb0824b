// Stand-in for the store's stamp server (a billing service): issues stamps, checks the vendor
// purchase data against them, consumes, finishes, cancels, restores and verifies, from its own
// in-memory state. Error answers carry error_code, error and error_description.
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StampServer extends LocalServer {

    public static final int ISSUED = 10;
    public static final int PURCHASED = 20;
    public static final int CONSUMED = 30;
    public static final int FINISHED = 40;
    public static final int CANCELED = 90;

    /** The store's error codes that the client compares with (Constants.ErrorCode). */
    static final int ALREADY_CONSUMED_RECEIPT = 3001;
    static final int PURCHASE_CANCELED = 3002;
    static final int BAD_REQUEST = 4000;

    private static class Stamp {
        final String stampId;
        final String userId;
        final String productId;
        final String gameMeta;
        int status = ISSUED;
        String stampToken;

        Stamp(String stampId, String userId, String productId, String gameMeta) {
            this.stampId = stampId;
            this.userId = userId;
            this.productId = productId;
            this.gameMeta = gameMeta;
        }
    }

    private final String clientId;
    private final String publicKeyData;
    private final Map<String, Stamp> stamps = new LinkedHashMap<>();
    private int serial = 1000;

    /**
     * clientId is the store client that may enter; publicKeyData the vendor key (base64 X.509)
     * that signs purchases.
     */
    public StampServer(String clientId, String publicKeyData) throws IOException {
        this.clientId = clientId;
        this.publicKeyData = publicKeyData;
    }

    /** The status of a stamp, or 0 when there is none. */
    public synchronized int getStatus(String stampId) {
        Stamp stamp = stamps.get(stampId);
        return stamp == null ? 0 : stamp.status;
    }

    @Override
    protected JSONObject answer(String path, Map<String, String> params, HttpExchange exchange)
            throws Failure, JSONException {
        JSONObject answer = new JSONObject();
        switch (path) {
            case "/sdk/v1/enter":
                if (!clientId.equals(params.get("client_id"))) {
                    throw failure(BAD_REQUEST, "invalid_client", "unknown client_id");
                }
                return answer.put("public_key_data", publicKeyData);
            case "/sdk/v1/issue": {
                if (!clientId.equals(params.get("client_id"))) {
                    throw failure(BAD_REQUEST, "invalid_client", "unknown client_id");
                }
                Stamp stamp = new Stamp("stamp-" + (++serial), require(params, "user_id"),
                        require(params, "product_id"), params.get("game_meta"));
                stamps.put(stamp.stampId, stamp);
                String payload = new JSONObject().put("stamp_id", stamp.stampId).toString();
                return answer.put("stamp_id", stamp.stampId)
                        .put("payload", Base64.getEncoder().encodeToString(payload.getBytes(StandardCharsets.UTF_8)));
            }
            case "/sdk/v1/purchase": {
                Stamp stamp = stamp(params);
                checkPurchase(stamp, require(params, "purchase_data"));
                if (stamp.status == CANCELED) {
                    throw failure(PURCHASE_CANCELED, "purchase_canceled", "the stamp was canceled");
                }
                if (stamp.status >= CONSUMED) {
                    throw failure(ALREADY_CONSUMED_RECEIPT, "already_consumed", "the receipt was consumed");
                }
                stamp.status = PURCHASED;
                return answer.put("stamp_id", stamp.stampId);
            }
            case "/sdk/v1/consume": {
                Stamp stamp = stamp(params);
                boolean restore = "restore".equals(params.get("consume_type"));
                if (restore ? stamp.status != CONSUMED : stamp.status != PURCHASED) {
                    throw failure(BAD_REQUEST, "invalid_status", "stamp status " + stamp.status);
                }
                stamp.status = CONSUMED;
                stamp.stampToken = UUID.randomUUID().toString();
                return answer.put("stamp_token", stamp.stampToken)
                        .put("product_id", new JSONArray().put(stamp.productId));
            }
            case "/sdk/v1/finish": {
                Stamp stamp = byToken(require(params, "stamp_token"));
                stamp.status = FINISHED;
                return answer;
            }
            case "/sdk/v1/cancel": {
                Stamp stamp = stamp(params);
                if (stamp.status != ISSUED) {
                    throw failure(BAD_REQUEST, "invalid_status", "stamp status " + stamp.status);
                }
                stamp.status = CANCELED;
                return answer;
            }
            case "/sdk/v1/restore": {
                String userId = require(params, "user_id");
                JSONArray restoreStamps = new JSONArray();
                for (Stamp stamp : stamps.values()) {
                    if (stamp.userId.equals(userId) && stamp.status != FINISHED && stamp.status != CANCELED) {
                        restoreStamps.put(new JSONObject().put("stamp_id", stamp.stampId).put("tx_status", stamp.status));
                    }
                }
                return answer.put("restore_stamps", restoreStamps);
            }
            case "/api/v1/verify": {
                Stamp stamp = byToken(require(params, "stamp_token"));
                if (!stamp.productId.equals(params.get("product_id"))) {
                    throw failure(BAD_REQUEST, "invalid_product", "product_id does not match the stamp");
                }
                return answer.put("stamp_id", stamp.stampId).put("product_id", stamp.productId)
                        .put("user_id", stamp.userId).put("game_meta", stamp.gameMeta);
            }
            default:
                throw failure(BAD_REQUEST, "not_found", path);
        }
    }

    /** The vendor purchase must be signed by the vendor key, be of the stamp's product and carry its payload. */
    private void checkPurchase(Stamp stamp, String purchaseData) throws Failure, JSONException {
        JSONObject data;
        JSONObject purchase;
        String originalJson;
        String payloadStampId;
        try {
            data = new JSONObject(new String(Base64.getDecoder().decode(purchaseData), StandardCharsets.UTF_8));
            originalJson = data.getString("original_json");
            purchase = new JSONObject(originalJson);
            String payload = new String(Base64.getDecoder().decode(purchase.optString("developerPayload")), StandardCharsets.UTF_8);
            payloadStampId = new JSONObject(payload).optString("stamp_id");
        } catch (IllegalArgumentException | JSONException e) {
            throw failure(BAD_REQUEST, "invalid_receipt", "purchase_data does not parse");
        }
        if (!verify(originalJson, data.optString("signature"))
                || !stamp.productId.equals(data.optString("product_id"))
                || !stamp.productId.equals(purchase.optString("productId"))
                || !stamp.stampId.equals(payloadStampId)) {
            throw failure(BAD_REQUEST, "invalid_receipt", "the purchase does not match the stamp");
        }
    }

    private boolean verify(String data, String signature) {
        try {
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(publicKeyData)));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            verifier.update(data.getBytes(StandardCharsets.UTF_8));
            return verifier.verify(Base64.getDecoder().decode(signature));
        } catch (Exception e) {
            return false;
        }
    }

    private Stamp stamp(Map<String, String> params) throws Failure, JSONException {
        Stamp stamp = stamps.get(require(params, "stamp_id"));
        if (stamp == null) {
            throw failure(BAD_REQUEST, "invalid_stamp", "unknown stamp_id");
        }
        return stamp;
    }

    private Stamp byToken(String stampToken) throws Failure, JSONException {
        for (Stamp stamp : stamps.values()) {
            if (stampToken.equals(stamp.stampToken) && (stamp.status == CONSUMED || stamp.status == FINISHED)) {
                return stamp;
            }
        }
        throw failure(BAD_REQUEST, "invalid_token", "unknown stamp_token");
    }

    private static String require(Map<String, String> params, String name) throws Failure, JSONException {
        String value = params.get(name);
        if (value == null || value.isEmpty()) {
            throw failure(BAD_REQUEST, "invalid_parameter", name + " is missing");
        }
        return value;
    }

    private static Failure failure(int code, String error, String description) throws JSONException {
        return new Failure(400, new JSONObject().put("error_code", code).put("error", error)
                .put("error_description", description));
    }
}
