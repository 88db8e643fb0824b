// Stand-in for the account (toy) API server and its page server: keeps accounts (guest, e-mail,
// member id, game player), sessions, terms and agreements in memory and answers from them. Every
// answer is JSON {errorCode, errorText, errorDetail, result}; pages are served under /term/.
// Banners, policies and the phone numbers kept under the phone policy are in memory as well, and
// so are the plates per group, the game and customer-service info, and the posts of the notice,
// FAQ and forum pages, and whether the service is global (setGlobal), which every login answers.
// The help center's /auth checks the session and redirects to /cc.
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ToyServer extends LocalServer {

    public static final int GUEST = 9999;
    public static final int EMAIL = 4;
    public static final int MEMBER = 1;
    public static final int GAME_PLAYER = 9998;

    static final int ALREADY_REGISTERED = 1201;
    static final int ALREADY_LOGGED_IN = 1202;
    static final int WITHDRAWN = 1301;
    static final int NOT_REGISTERED = 1403;
    static final int WRONG_PASSWORD = 1405;
    static final int INVALID_SESSION = 1501;
    static final int BAD_REQUEST = 1999;
    /** Policy codes: the age check (2502) answers 2503 under ADULT_AGE, 2504 from it on. */
    static final int POLICY_AGE = 2502;
    static final int POLICY_PHONE = 2505;
    static final int PHONE_COLLECTED = 2501;
    static final int ADULT_AGE = 18;
    static final int INVALID_BACKUP_CODE = 1601;
    static final int NO_PLATE = 1701;
    private static final String CODE_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

    private static class Account {
        final long npsn;
        final int loginType;
        final String userId;
        final String password;
        final long nexonSN;
        final Set<Integer> agreedTerms = new HashSet<>();
        boolean withdrawn;
        /** The phone number kept under policy 2505, null when none. */
        String phone;
        /** The account whose game data this one plays with; a restore links another's. */
        Account data = this;
        String backupCode;

        Account(long npsn, int loginType, String userId, String password) {
            this.npsn = npsn;
            this.loginType = loginType;
            this.userId = userId;
            this.password = password;
            this.nexonSN = npsn * 7 + 3;
        }
    }

    private static class Term {
        final int termID;
        final String type;
        final String title;
        final String contents;

        Term(int termID, String type, String title, String contents) {
            this.termID = termID;
            this.type = type;
            this.title = title;
            this.contents = contents;
        }
    }

    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, Account> sessions = new HashMap<>();
    private final Map<Integer, Term> terms = new LinkedHashMap<>();
    private final List<String> resetMails = new ArrayList<>();
    private final Map<Long, String> pushTokens = new HashMap<>();
    private long nextNpsn = 1000001;
    private final List<JSONObject> banners = new ArrayList<>();
    private final List<JSONObject> endingBanners = new ArrayList<>();
    private final Map<Long, Integer> bannerClicks = new HashMap<>();
    private final Map<String, List<Integer>> policies = new HashMap<>();
    private final Map<String, Account> backupCodes = new HashMap<>();
    private final Random random = new SecureRandom();
    /** Posts of the pages: {board, title, text}; boards are notice, faq and forum/<forumId>. */
    private final List<String[]> posts = new ArrayList<>();
    private final Map<Integer, JSONObject> plates = new HashMap<>();
    private JSONObject gameInfo = new JSONObject();
    private JSONObject customerService = new JSONObject();
    /** Whether the service is global, as every login answers it. */
    private boolean global;

    public ToyServer() throws IOException {
    }

    /** A term every account has to agree to; type "toast" marks the push notice. */
    public synchronized void addTerm(int termID, String type, String title, String contents) {
        terms.put(termID, new Term(termID, type, title, contents));
    }

    /** A banner of the banner list, shown in the order added; buttonText "" shows no go button. */
    public synchronized void addBanner(long sn, String imgURL, String buttonText, String landInfo) {
        banners.add(banner(sn, imgURL, buttonText, landInfo));
    }

    /** The banner shown as the player leaves the game. */
    public synchronized void setEndingBanner(long sn, String imgURL, String buttonText, String landInfo) {
        endingBanners.clear();
        endingBanners.add(banner(sn, imgURL, buttonText, landInfo));
    }

    /** How often the banner has been clicked. */
    public synchronized int getBannerClicks(long sn) {
        return bannerClicks.getOrDefault(sn, 0);
    }

    /** The policies (e.g. 2505) that apply to accounts in the country ("KR"). */
    public synchronized void setPolicies(String country, Integer... codes) {
        policies.put(country, List.of(codes));
    }

    /** A post of a page's board: "notice", "faq" or "forum/<forumId>". */
    public synchronized void addPost(String board, String title, String text) {
        posts.add(new String[] {board, title, text});
    }

    /** The plate of a group: its title and items, a JSON list of {title, code, meta}. */
    public synchronized void setPlate(int group, String title, String items) throws JSONException {
        plates.put(group, new JSONObject().put("title", title).put("items", new JSONArray(items)));
    }

    /** The game info {gameName, company, rating, ratingNumber} as JSON. */
    public synchronized void setGameInfo(String json) throws JSONException {
        gameInfo = new JSONObject(json);
    }

    /** The customer-service info {email, phone, hours} as JSON. */
    public synchronized void setCustomerService(String json) throws JSONException {
        customerService = new JSONObject(json);
    }

    /** Makes the service global (true) or not (false, the default) for the logins from now on. */
    public synchronized void setGlobal(boolean global) {
        this.global = global;
    }

    /** A member account (login type 1) that signs in with id and password. */
    public synchronized void addMember(String userId, String password) {
        create(MEMBER, userId, password);
    }

    /** Marks an account as withdrawn; its next login answers 1301 until it is recovered. */
    public synchronized void withdraw(int loginType, String userId) {
        accounts.get(key(loginType, userId)).withdrawn = true;
    }

    /** The e-mails a password reset mail was sent to. */
    public synchronized List<String> getResetMails() {
        return new ArrayList<>(resetMails);
    }

    /** The push token registered for the account, or null. */
    public synchronized String getPushToken(long npsn) {
        return pushTokens.get(npsn);
    }

    /** The SN of the account with that npsn. */
    public synchronized long getNexonSN(long npsn) {
        for (Account account : accounts.values()) {
            if (account.npsn == npsn) {
                return account.nexonSN;
            }
        }
        return 0;
    }

    /** The backup code of an account, issued on the first ask as /data/backup does. */
    public synchronized String getBackupCode(int loginType, String userId) {
        return backupCode(accounts.get(key(loginType, userId)));
    }

    /** The npsn of the account whose game data the account plays with. */
    public synchronized long getDataOwner(int loginType, String userId) {
        return accounts.get(key(loginType, userId)).data.npsn;
    }

    @Override
    protected Object answer(String path, Map<String, String> params, HttpExchange exchange)
            throws Failure, JSONException {
        if (path.startsWith("/term/")) {
            Term term = terms.get(Integer.parseInt(path.substring(path.lastIndexOf('/') + 1)));
            if (term == null) {
                throw new Failure(404, new JSONObject());
            }
            return "<html><body><h1>" + term.title + "</h1><p>" + term.contents + "</p></body></html>";
        }
        switch (path) {
            case "/notice":
            case "/faq":
                return page(path.substring(1));
            case "/forum":
                return page("-1".equals(params.getOrDefault("forumId", "-1")) ? "forum" : "forum/" + params.get("forumId"));
            case "/auth": {
                Account account = sessions.get(params.get("np_token"));
                if (account == null || !String.valueOf(account.npsn).equals(params.get("npsn"))) {
                    throw new Failure(401, error(INVALID_SESSION, "the session is not valid"));
                }
                exchange.getResponseHeaders().set("Location", params.getOrDefault("redirect_uri", "/cc"));
                throw new Failure(302, new JSONObject());
            }
            case "/cc":
                return "<html><body><h1>Help center</h1><div id=\"attach\"></div>"
                        + "<button onclick=\"Android.open('attach')\">Attach an image</button></body></html>";
            case "/plate": {
                JSONObject plate = plates.get(Integer.parseInt(params.getOrDefault("group", "0")));
                return plate == null ? error(NO_PLATE, "no plate for the group") : ok(plate);
            }
            case "/game/info":
                return ok(gameInfo);
            case "/cs/info":
                return ok(customerService);
            case "/login":
                return login(params);
            case "/user/recover": {
                Account account = session(params);
                account.withdrawn = false;
                return signedIn(account, params.get("npToken"));
            }
            case "/enter":
                return signedIn(session(params), params.get("npToken"));
            case "/user/nexonsn":
                return ok(new JSONObject().put("nexonSN", session(params).nexonSN));
            case "/email/registered":
                return ok(new JSONObject().put("isRegistered", accounts.containsKey(key(EMAIL, params.get("userID"))) ? 1 : 0));
            case "/email/signup": {
                String userId = params.get("userID");
                if (accounts.containsKey(key(EMAIL, userId))) {
                    return error(ALREADY_REGISTERED, "the e-mail is already registered");
                }
                if (userId == null || !userId.contains("@") || params.getOrDefault("passwd", "").length() < 6) {
                    return error(BAD_REQUEST, "e-mail or password is not valid");
                }
                return signIn(create(EMAIL, userId, params.get("passwd")));
            }
            case "/email/resetpassword":
                if (!accounts.containsKey(key(EMAIL, params.get("userID")))) {
                    return error(NOT_REGISTERED, "the e-mail is not registered");
                }
                resetMails.add(params.get("userID"));
                return ok(new JSONObject());
            case "/email/npsn": {
                Account account = accounts.get(key(Integer.parseInt(params.get("loginType")), params.get("userID")));
                if (account == null) {
                    return error(NOT_REGISTERED, "no such account");
                }
                if (!account.password.equals(params.get("passwd"))) {
                    return error(WRONG_PASSWORD, "the password does not match");
                }
                return ok(new JSONObject().put("npSN", account.npsn));
            }
            case "/terms":
            case "/terms/list":
                return ok(new JSONObject().put("terms", termsOf(sessions.get(params.get("npToken")))));
            case "/terms/agree": {
                Account account = session(params);
                JSONArray agreed = new JSONArray(params.getOrDefault("terms", "[]"));
                for (int i = 0; i < agreed.length(); i++) {
                    JSONObject term = agreed.getJSONObject(i);
                    if (term.optInt("isAgree") == 1 && terms.containsKey(term.optInt("termID"))) {
                        account.agreedTerms.add(term.optInt("termID"));
                    }
                }
                SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
                format.setTimeZone(TimeZone.getTimeZone("UTC"));
                return ok(new JSONObject().put("agreeAt", format.format(new Date())));
            }
            case "/push/register":
                if (params.getOrDefault("pushToken", "").isEmpty()) {
                    return error(BAD_REQUEST, "pushToken is missing");
                }
                pushTokens.put(session(params).npsn, params.get("pushToken"));
                return ok(new JSONObject());
            case "/push/unregister":
                pushTokens.remove(session(params).npsn);
                return ok(new JSONObject());
            case "/banner/list":
                return ok(new JSONObject().put("bannerList", new JSONArray(banners)));
            case "/banner/ending":
                return ok(new JSONObject().put("bannerList", new JSONArray(endingBanners)));
            case "/banner/click": {
                long sn = Long.parseLong(params.getOrDefault("sn", "0"));
                bannerClicks.merge(sn, 1, Integer::sum);
                return ok(new JSONObject());
            }
            case "/push/on":
            case "/push/off": {
                session(params);
                SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
                format.setTimeZone(TimeZone.getTimeZone("UTC"));
                return ok(new JSONObject().put("createdAt", format.format(new Date())));
            }
            case "/policy": {
                session(params);
                JSONArray list = new JSONArray();
                for (int code : policies.getOrDefault(params.get("country"), List.of())) {
                    list.put(new JSONObject().put("code", code));
                }
                return ok(new JSONObject().put("policy", list));
            }
            case "/policy/validate":
                return validatePolicy(session(params), Integer.parseInt(params.getOrDefault("code", "0")),
                        new JSONObject(params.getOrDefault("data", "{}")));
            case "/data/backup":
                return ok(new JSONObject().put("mgToken", backupCode(session(params))));
            case "/data/validate":
                session(params);
                return backupCodes.containsKey(params.get("mgToken")) ? ok(new JSONObject())
                        : error(INVALID_BACKUP_CODE, "the code is not valid");
            case "/data/restore": {
                Account account = session(params);
                Account owner = backupCodes.remove(params.get("mgToken"));
                if (owner == null) {
                    return error(INVALID_BACKUP_CODE, "the code is not valid");
                }
                owner.backupCode = null;
                account.data = owner.data;
                return ok(new JSONObject().put("npSN", owner.data.npsn));
            }
            default:
                throw new Failure(404, new JSONObject().put("errorCode", BAD_REQUEST).put("errorText", "no such request"));
        }
    }

    /** The page of a board, with the posts of the boards under it (forum lists every forum/<id>). */
    private String page(String board) {
        StringBuilder page = new StringBuilder("<html><body>");
        for (String[] post : posts) {
            if (post[0].equals(board) || post[0].startsWith(board + "/")) {
                page.append("<h2>").append(post[1]).append("</h2><p>").append(post[2]).append("</p>");
            }
        }
        return page.append("</body></html>").toString();
    }

    private JSONObject login(Map<String, String> params) throws JSONException {
        int loginType = Integer.parseInt(params.getOrDefault("loginType", "0"));
        String userId = params.get("userID");
        String password = params.getOrDefault("passwd", "");
        if (userId == null || userId.isEmpty()) {
            return error(BAD_REQUEST, "userID is missing");
        }
        Account account = accounts.get(key(loginType, userId));
        if (account == null) {
            if (loginType == GUEST || (loginType == GAME_PLAYER && password.equals("GoogleGame_Token"))) {
                account = create(loginType, userId, password);
            } else {
                return error(NOT_REGISTERED, "no such account");
            }
        }
        if (!account.password.equals(password)) {
            return error(WRONG_PASSWORD, "the password does not match");
        }
        Account current = sessions.get(params.get("npToken"));
        if (current != null && current != account) {
            return error(ALREADY_LOGGED_IN, "another account is logged in");
        }
        JSONObject answer = signIn(account);
        if (account.withdrawn) {
            answer.put("errorCode", WITHDRAWN).put("errorText", "the account is withdrawn");
        }
        return answer;
    }

    /** 2502: the age from the birth month {yyyyMM}; 2505: the account's phone number {phone, method}. */
    private JSONObject validatePolicy(Account account, int code, JSONObject data) throws JSONException {
        if (code == POLICY_AGE) {
            String birth = data.optString("yyyyMM");
            if (!birth.matches("\\d{4}(0[1-9]|1[0-2])")) {
                return error(BAD_REQUEST, "yyyyMM is not valid");
            }
            Calendar now = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            int months = now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH) + 1
                    - (Integer.parseInt(birth.substring(0, 4)) * 12 + Integer.parseInt(birth.substring(4)));
            return ok(new JSONObject().put("code", months / 12 < ADULT_AGE ? 2503 : 2504));
        }
        if (code == POLICY_PHONE) {
            switch (data.optString("method")) {
                case "put":
                    account.phone = data.optString("phone");
                    break;
                case "delete":
                    account.phone = null;
                    break;
                case "get":
                    break;
                default:
                    return error(BAD_REQUEST, "method is not valid");
            }
            return ok(new JSONObject().put("code", account.phone != null ? PHONE_COLLECTED : POLICY_PHONE));
        }
        return error(BAD_REQUEST, "no such policy");
    }

    private Account create(int loginType, String userId, String password) {
        Account account = new Account(nextNpsn++, loginType, userId, password);
        accounts.put(key(loginType, userId), account);
        return account;
    }

    /** Issues the account a code of 16 letters and digits, unless it holds one not yet used. */
    private String backupCode(Account account) {
        while (account.backupCode == null) {
            StringBuilder code = new StringBuilder();
            for (int i = 0; i < 16; i++) {
                code.append(CODE_CHARS.charAt(random.nextInt(CODE_CHARS.length())));
            }
            if (!backupCodes.containsKey(code.toString())) {
                account.backupCode = code.toString();
                backupCodes.put(account.backupCode, account);
            }
        }
        return account.backupCode;
    }

    private JSONObject signIn(Account account) throws JSONException {
        String token = UUID.randomUUID().toString();
        sessions.put(token, account);
        return signedIn(account, token);
    }

    /** The login answer of a session: the account and the terms it has still to agree to. */
    private JSONObject signedIn(Account account, String token) throws JSONException {
        JSONArray newTerms = new JSONArray();
        for (Integer termID : terms.keySet()) {
            if (!account.agreedTerms.contains(termID)) {
                newTerms.put(termID);
            }
        }
        return ok(new JSONObject().put("npSN", account.npsn).put("npToken", token)
                .put("npaCode", "NPA" + account.npsn).put("loginType", account.loginType)
                .put("accountId", account.userId).put("isGlobal", global).put("newTermList", newTerms));
    }

    private JSONArray termsOf(Account account) throws JSONException {
        JSONArray list = new JSONArray();
        for (Term term : terms.values()) {
            list.put(new JSONObject().put("termID", term.termID).put("type", term.type).put("title", term.title)
                    .put("contents", term.contents)
                    .put("isAgree", account != null && account.agreedTerms.contains(term.termID) ? 1 : 0));
        }
        return list;
    }

    /** The account of the request's session. */
    private Account session(Map<String, String> params) throws Failure, JSONException {
        Account account = sessions.get(params.get("npToken"));
        if (account == null) {
            throw new Failure(200, error(INVALID_SESSION, "the session is not valid"));
        }
        return account;
    }

    private static JSONObject banner(long sn, String imgURL, String buttonText, String landInfo) {
        return new JSONObject(Map.of("sn", sn, "imgURL", imgURL, "buttonText", buttonText, "landInfo", landInfo));
    }

    private static String key(int loginType, String userId) {
        return (loginType == 8 ? MEMBER : loginType) + ":" + userId;
    }

    private static JSONObject ok(JSONObject result) throws JSONException {
        return new JSONObject().put("errorCode", 0).put("errorText", "").put("errorDetail", "").put("result", result);
    }

    private static JSONObject error(int code, String text) throws JSONException {
        return new JSONObject().put("errorCode", code).put("errorText", text).put("errorDetail", "");
    }
}
