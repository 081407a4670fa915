/*
 * Stand-in for the outside services the app talks to, which cannot be had here: the app's own
 * backend (security tokens, login, registration, account status, receipt validation, user settings
 * sync, journal sync, promo codes, meal plan, newsletter), the SimpleUPC barcode product lookup, the
 * video SDK's catalog and the community forum server. One HTTP server of the JDK (com.sun.net.httpserver), on 127.0.0.1
 * only, keeping its state in memory. The URLs it serves are the ones in
 * src/main/assets/AppConfig.properties (base http://127.0.0.1:8089); the forum code hard-codes
 * ".example" hosts on port 80, which the JVM setting -Djdk.net.hosts.file maps to 127.0.0.1, so the
 * same server can also listen on 127.0.0.1:80 (start(8089, 80)).
 * Account status always answers unpaid (AccountStatus 1); a receipt is stored but refused, as
 * nothing here can verify it, and never changes the status.
 */
package com.eh.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendServer implements HttpHandler {

    private static final String PRIVATE_KEY = "YOUR_PRIVATE_KEY";
    private static final int TOKEN_TIMEOUT_SECONDS = 1200;
    private static final long DAY = 86400000L, NONE = Long.MIN_VALUE;
    private static final Pattern JSON_DATE = Pattern.compile("\\((-?\\d+)(?:([+-])(\\d\\d)(\\d\\d))?\\)");

    /** Promotions held: product id, app name, code, billing period, active, default. */
    private static final String[][] PROMOTIONS = {
            {"32", "JM", "JM-MONTHLY", "MONTHLY", "true", "true"},
            {"32", "JM", "JM-YEARLY", "YEARLY", "true", "true"}};

    /** Meal plan data held: meal type ids (1 Breakfast, 2 Lunch, 3 Snack, 4 Dinner, as the app's MealplanMealType
     *  rows) and the recipe ids (the app's recipe sFoodHistoryId values) whose meal type names each. */
    private static final int[] MEAL_TYPE_IDS = {1, 2, 3, 4};
    private static final int[][] RECIPES = {{2001, 2002, 2003, 2010}, {2004, 2005, 2006}, {2002, 2009, 2010, 2012}, {2004, 2006, 2007, 2008}};

    /** Products held: upc, brand, description, category, then (when it has nutrition facts) serving size, serving
     *  unit, calories, fat, saturated fat, % daily value sat. fat, cholesterol, sodium, carbohydrate, protein, sugar, fiber. */
    private static final String[][] PRODUCTS = {
            {"012345678905", "Sunny Farms", "Old Fashioned Rolled Oats", "Breakfast Cereals",
                    "40", "G", "150", "3", "0.5", "3", "0", "0", "27", "5", "1", "4"},
            {"041234567892", "Brookside Dairy", "Plain Greek Yogurt", "Dairy",
                    "170", "G", "100", "0", "0", "0", "10", "65", "6", "18", "6", "0"},
            {"073456789014", "Trailhead", "Almond Trail Mix", "Snacks",
                    "1", "Oz", "140", "9", "0", "5", "0", "45", "13", "4", "8", "2"},
            {"094567890129", "Hillside Apiary", "Wildflower Honey", "Sweeteners",
                    "1", "Tsp", "21", "0", "0", "0", "0", "0", "6", "0", "6", "0"},
            {"085678901238", "Clearwater", "Sparkling Water", "Beverages"}};

    private static final Set<String> POST_PATHS = new HashSet<>(Arrays.asList("/auth/login", "/auth/accountstatus",
            "/registration/register", "/registration/validate", "/usersync/sync", "/journalsync/sync",
            "/promotions/user/get", "/promotions/user/update", "/mealplan"));

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final List<HttpServer> servers = new ArrayList<>();
    private ExecutorService pool;

    private static final class Account { int id; String email, salt, hash, first, last, provider, receipt, promo; }
    private static final class Day { int id, mId; String date; final Map<Integer, JsonObject> food = new LinkedHashMap<>(), ex = new LinkedHashMap<>(); JsonArray delFood, delEx; }
    private static final class Food { JsonObject o; long modified; }

    private final Map<String, Long> tokens = new HashMap<>();
    private final Map<String, Account> accountsByEmail = new HashMap<>();
    private final Map<Integer, Account> accounts = new HashMap<>();
    private final Map<Integer, JsonObject> settings = new HashMap<>();
    private final Map<Integer, TreeMap<Long, Day>> journals = new HashMap<>();
    private final Map<Integer, Map<Integer, Food>> customFoods = new HashMap<>();
    private final Set<String> newsletter = new HashSet<>();
    private int nextUserId = 101, nextId = 1, nextFoodId = 1000000;
    private final SecureRandom random = new SecureRandom();

    /** Starts one server on 127.0.0.1 for each port (8089 for the app config, 80 for the forum hosts). */
    public static BackendServer start(int... ports) {
        BackendServer b = new BackendServer();
        b.pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "backend-stand-in"); t.setDaemon(true); return t; });
        try {
            for (int port : ports) {
                HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
                s.createContext("/", b);
                s.setExecutor(b.pool);
                s.start();
                b.servers.add(s);
            }
        } catch (IOException e) {
            b.stop();
            throw new UncheckedIOException(e);
        }
        return b;
    }

    public void stop() {
        for (HttpServer s : servers) s.stop(0);
        servers.clear();
        if (pool != null) pool.shutdownNow();
    }

    /** Listens on 8089 and on every port given as an argument (e.g. 80), until the process is ended. */
    public static void main(String[] args) throws InterruptedException {
        int[] ports = new int[args.length + 1];
        ports[0] = 8089;
        for (int i = 0; i < args.length; i++) ports[i + 1] = Integer.parseInt(args[i]);
        start(ports);
        System.out.println("Backend stand-in listening on 127.0.0.1, ports " + Arrays.toString(ports));
        Thread.currentThread().join();
    }

    BackendServer() {
        seedForums();
    }

    @Override
    public synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath(), method = ex.getRequestMethod();
            Map<String, String> query = form(ex.getRequestURI().getRawQuery(), StandardCharsets.UTF_8);
            if (path.startsWith("/forums/")) { forums(ex, path, query); return; }
            if (path.endsWith("/token")) {
                String t = issueToken();
                if (path.equals("/auth/token")) { send(ex, 200, "application/json", gson.toJson(t)); return; }
                JsonObject r = resp(1, null);
                if (path.equals("/registration/token")) r.addProperty("Message", t);
                else { JsonObject o = new JsonObject(); o.addProperty("Token", t); o.addProperty("Timeout", TOKEN_TIMEOUT_SECONDS); r.add("Token", o); }
                json(ex, 200, r);
                return;
            }
            switch (path) {
                case "/promotions/all": json(ex, 200, allPromotions(query)); return;
                case "/upc": json(ex, 200, upc(query)); return;
                case "/newsletter": newsletter(ex, query); return;
                case "/videos": videos(ex, query); return;
                default:
            }
            if (!POST_PATHS.contains(path)) { json(ex, 404, resp(0, "Not found: " + path)); return; }
            if (!"POST".equals(method)) { json(ex, 405, resp(0, "Use POST")); return; }
            JsonObject r;
            try {
                JsonElement e = JsonParser.parseString(body(ex));
                r = e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
            } catch (RuntimeException e) {
                json(ex, 400, resp(0, "Malformed JSON body"));
                return;
            }
            JsonObject out;
            switch (path) {
                case "/auth/login": out = login(r); break;
                case "/auth/accountstatus": out = valid(r, "AuthenticationKey") ? accountStatus(r) : invalidToken(); break;
                case "/registration/register": out = valid(r, "ValidationKey") ? register(r) : invalidToken(); break;
                case "/registration/validate": out = valid(r, "ValidationKey") ? receipt(r) : invalidToken(); break;
                case "/usersync/sync": out = valid(r, "TokenValidationKey") ? syncSettings(r) : invalidToken(); break;
                case "/journalsync/sync": out = valid(r, "TokenValidationKey") ? syncJournals(r) : invalidToken(); break;
                case "/promotions/user/get": out = valid(r, "ValidationKey") ? getUserPromo(r) : invalidToken(); break;
                case "/promotions/user/update": out = valid(r, "ValidationKey") ? updateUserPromo(r) : invalidToken(); break;
                default: out = mealPlan(r);
            }
            json(ex, 200, out);
        } catch (RuntimeException e) {
            json(ex, 500, resp(0, "Server error: " + e.getClass().getSimpleName()));
        }
    }

    // ---------------------------------------------------------------- video catalog

    /** The catalog holds a video for each of these exercise server ids, under reference id prefix + id. */
    private static final String VIDEO_PREFIX = "jm_exercise_";
    private static final int FIRST_VIDEO = 3001, LAST_VIDEO = 3030;

    /** GET /videos?token=..&reference_id=..: the video's reference id and media URL, or 404. */
    private void videos(HttpExchange ex, Map<String, String> query) throws IOException {
        String ref = query.get("reference_id");
        int id = -1;
        if (ref != null && ref.startsWith(VIDEO_PREFIX)) {
            try {
                id = Integer.parseInt(ref.substring(VIDEO_PREFIX.length()));
            } catch (NumberFormatException e) {
                id = -1;
            }
        }
        if (query.get("token") == null || id < FIRST_VIDEO || id > LAST_VIDEO) {
            json(ex, 404, resp(0, "No video for " + ref));
            return;
        }
        JsonObject o = new JsonObject();
        o.addProperty("referenceId", ref);
        o.addProperty("url", "http://" + ex.getRequestHeaders().getFirst("Host") + "/videos/" + ref + ".mp4");
        json(ex, 200, o);
    }

    // ---------------------------------------------------------------- tokens and accounts

    private String issueToken() {
        long now = System.currentTimeMillis();
        tokens.values().removeIf(exp -> exp < now);
        String t = UUID.randomUUID().toString().replace("-", "");
        tokens.put(t, now + TOKEN_TIMEOUT_SECONDS * 1000L);
        return t;
    }

    /** A request is valid when its Token was issued here, has not timed out and keyField holds MD5(token + private key). */
    private boolean valid(JsonObject r, String keyField) {
        String t = s(r, "Token"), key = s(r, keyField);
        Long exp = t == null ? null : tokens.get(t);
        return exp != null && exp > System.currentTimeMillis() && key != null && key.equalsIgnoreCase(hex("MD5", t + PRIVATE_KEY));
    }

    private static JsonObject invalidToken() {
        return resp(0, "Invalid token");
    }

    private JsonObject login(JsonObject r) {
        Account a = accountsByEmail.get(norm(s(r, "Email")));
        String pw = s(r, "Password");
        boolean ok = a != null && pw != null && a.hash.equals(hex("SHA-256", a.salt + pw));
        JsonObject o = resp(1, ok ? null : "Invalid email or password");
        o.addProperty("UserId", ok ? a.id : 0);
        o.addProperty("AccountStatus", ok ? 1 : -1);
        o.addProperty("AccountProviderType", ok && a.provider != null ? a.provider : "GooglePlay");
        return o;
    }

    private JsonObject register(JsonObject r) {
        JsonObject u = o(r, "User");
        String email = norm(s(u, "EmailAddress")), pw = s(r, "Password") != null ? s(r, "Password") : s(u, "Password");
        if (email == null || !email.contains("@")) return error("A valid email address is required", "EmailAddress");
        if (pw == null || pw.isEmpty()) return error("A password is required", "Password");
        if (accountsByEmail.containsKey(email)) return error("Email already registered", "EmailAddress");
        Account a = new Account();
        a.id = nextUserId++;
        a.email = email;
        byte[] salt = new byte[8];
        random.nextBytes(salt);
        a.salt = hex(salt);
        a.hash = hex("SHA-256", a.salt + pw);
        a.first = s(u, "FirstName");
        a.last = s(u, "LastName");
        a.provider = s(r, "AccountProviderType");
        String[] promo = promotion(i(r, "ProductId"), s(r, "PromoCode"));
        a.promo = promo != null ? promo[2] : null;
        accountsByEmail.put(email, a);
        accounts.put(a.id, a);
        JsonObject o = resp(1, null);
        o.addProperty("UserId", a.id);
        return o;
    }

    private static JsonObject error(String message, String field) {
        JsonObject o = resp(0, message);
        o.addProperty("ErrorField", field);
        return o;
    }

    private JsonObject accountStatus(JsonObject r) {
        Account a = accounts.get(i(r, "UserId"));
        JsonObject o = resp(1, null);
        o.addProperty("UserId", i(r, "UserId"));
        o.addProperty("ProductId", i(r, "ProductId"));
        o.addProperty("AccountStatus", 1);
        o.addProperty("AccountProvider", a != null && a.provider != null ? a.provider : "GooglePlay");
        return o;
    }

    /** Keeps the receipt with the account and refuses it: nothing can verify it here, so the account stays unpaid. */
    private JsonObject receipt(JsonObject r) {
        Account a = accounts.get(i(r, "UserId"));
        if (a == null) return resp(0, "Unknown user");
        a.receipt = s(r, "AccountValidationKey");
        return resp(0, "Receipt refused: it cannot be verified");
    }

    // ---------------------------------------------------------------- promotions and newsletter

    private static String[] promotion(int productId, String code) {
        for (String[] p : PROMOTIONS)
            if (code != null && p[0].equals(String.valueOf(productId)) && p[2].equalsIgnoreCase(code.replace('.', '-')) && p[4].equals("true")) return p;
        return null;
    }

    private JsonObject allPromotions(Map<String, String> q) {
        JsonArray list = new JsonArray();
        for (String[] p : PROMOTIONS) {
            if (!p[0].equals(q.get("productId")) || !p[1].equalsIgnoreCase(String.valueOf(q.get("appName"))) || !p[4].equals("true")) continue;
            JsonObject c = new JsonObject();
            c.addProperty("PromoCode", p[2]);
            c.addProperty("BillingPeriod", p[3]);
            c.addProperty("IsActive", true);
            c.addProperty("IsDefault", Boolean.parseBoolean(p[5]));
            list.add(c);
        }
        JsonObject o = resp(1, null);
        o.add("PromoCodes", list);
        return o;
    }

    /** The user's code: the one stored for the account, else the requested one when it is held, else the product's monthly default. */
    private JsonObject getUserPromo(JsonObject r) {
        Account a = accounts.get(i(r, "UserId"));
        int product = i(r, "ProductId");
        String[] requested = promotion(product, s(r, "PromoCode"));
        String code = a != null && a.promo != null ? a.promo : requested != null ? requested[2] : null;
        for (String[] p : PROMOTIONS)
            if (code == null && p[0].equals(String.valueOf(product)) && p[3].equals("MONTHLY") && p[5].equals("true")) code = p[2];
        if (code == null) return resp(0, "No promotion for product " + product);
        JsonObject o = resp(1, null);
        o.addProperty("PromoCode", code);
        return o;
    }

    private JsonObject updateUserPromo(JsonObject r) {
        Account a = accounts.get(i(r, "UserId"));
        String[] p = promotion(i(r, "ProductId"), s(r, "PromoCode"));
        if (a == null) return resp(0, "Unknown user");
        if (p == null) return resp(0, "Unknown promo code");
        a.promo = p[2];
        return resp(1, null);
    }

    private void newsletter(HttpExchange ex, Map<String, String> q) throws IOException {
        if ("POST".equals(ex.getRequestMethod())) q.putAll(form(body(ex), StandardCharsets.UTF_8));
        String email = norm(q.containsKey("email") ? q.get("email") : q.get("EmailAddress"));
        if (email == null || !email.contains("@")) { send(ex, 400, "text/plain", "A valid email address is required"); return; }
        newsletter.add(email);
        send(ex, 200, "text/plain", "Subscribed " + email);
    }

    // ---------------------------------------------------------------- user settings sync

    /** Merges the pushed settings into the stored ones (attributes by Key, weights by day) and answers the merged set. */
    private JsonObject syncSettings(JsonObject r) {
        int uid = i(r, "UserID");
        JsonObject st = settings.computeIfAbsent(uid, this::newSettings);
        for (Map.Entry<String, JsonElement> e : o(r, "UserSettings").entrySet()) {
            if (e.getValue().isJsonNull() || e.getKey().equals("NutritionTargets")) continue;
            if (e.getKey().equals("UserProfileAttributes")) merge(st, e.getKey(), e.getValue(), x -> s(x, "Key"));
            else if (e.getKey().equals("WeightHistory")) merge(st, e.getKey(), e.getValue(), x -> dayOf(s(x, "DateCreated")));
            else st.add(e.getKey(), e.getValue().deepCopy());
        }
        int calories = i(st, "CalorieTarget");
        for (JsonElement a : arr(st, "UserProfileAttributes"))
            if (calories == 0 && "CalorieLevelMin".equals(s(a.getAsJsonObject(), "Key"))) calories = i(a.getAsJsonObject(), "Value");
        if (calories > 0) st.add("NutritionTargets", nutritionTargets(calories));
        JsonObject o = resp(1, null);
        o.add("UserSettings", st.deepCopy());
        return o;
    }

    private JsonObject newSettings(int uid) {
        JsonObject st = new JsonObject();
        JsonArray attrs = new JsonArray();
        Account a = accounts.get(uid);
        if (a != null && a.first != null) attrs.add(attribute("FirstName", a.first));
        if (a != null && a.last != null) attrs.add(attribute("LastName", a.last));
        if (attrs.size() > 0) st.add("UserProfileAttributes", attrs);
        return st;
    }

    private static JsonObject attribute(String key, String value) {
        JsonObject o = new JsonObject();
        o.addProperty("Key", key);
        o.addProperty("Value", value);
        return o;
    }

    /** Replaces stored items by key with the incoming ones; Long keys (weight days) come out in day order. */
    private static <K> void merge(JsonObject st, String name, JsonElement in, java.util.function.Function<JsonObject, K> key) {
        Map<K, JsonElement> merged = new LinkedHashMap<>();
        for (JsonElement x : arr(st, name)) merged.put(key.apply(x.getAsJsonObject()), x);
        if (in.isJsonArray()) for (JsonElement x : in.getAsJsonArray()) if (x.isJsonObject()) merged.put(key.apply(x.getAsJsonObject()), x.deepCopy());
        List<Map.Entry<K, JsonElement>> list = new ArrayList<>(merged.entrySet());
        list.sort((p, q) -> p.getKey() instanceof Long ? ((Long) p.getKey()).compareTo((Long) q.getKey()) : 0);
        JsonArray out = new JsonArray();
        for (Map.Entry<K, JsonElement> x : list) out.add(x.getValue());
        st.add(name, out);
    }

    /** Daily targets from the calorie target: protein 25%, carbs 45%, fat 30%, sat. fat 10%, sugar 10% of calories; fiber 14 g/1000 kcal. */
    private static JsonArray nutritionTargets(int kcal) {
        Object[][] t = {{"Protein", 2, kcal * 0.25 / 4}, {"Carbohydrates", 3, kcal * 0.45 / 4}, {"Fat", 4, kcal * 0.30 / 9},
                {"Cholesterol", 6, 300.0}, {"Saturated Fat", 7, kcal * 0.10 / 9}, {"Sodium", 34, 2300.0},
                {"Fiber", 74, kcal * 14.0 / 1000}, {"Sugar", 78, kcal * 0.10 / 4}};
        JsonArray a = new JsonArray();
        for (Object[] x : t) {
            JsonObject o = new JsonObject();
            o.addProperty("NutritionName", (String) x[0]);
            o.addProperty("NutritionId", (Integer) x[1]);
            o.addProperty("Value", Math.round((Double) x[2] * 10) / 10.0);
            a.add(o);
        }
        return a;
    }

    // ---------------------------------------------------------------- journal sync

    /**
     * Applies the uploaded custom foods and journal days, then answers every journal day it holds in
     * [StartJournalEntryDate, EndJournalEntryDate] plus every uploaded one, each with its full entry list.
     * Client-local ids are echoed only for what that request uploaded.
     */
    private JsonObject syncJournals(JsonObject r) {
        int uid = i(r, "UserID");
        TreeMap<Long, Day> days = journals.computeIfAbsent(uid, k -> new TreeMap<>());
        Map<Integer, Food> foods = customFoods.computeIfAbsent(uid, k -> new LinkedHashMap<>());
        long now = System.currentTimeMillis();
        now += TimeZone.getDefault().getOffset(now);  // the client's JSON dates are local wall-clock ms
        Map<Integer, Integer> foodIds = new HashMap<>();
        JsonArray outFoods = new JsonArray();
        for (JsonElement e : arr(r, "CustomFoods")) {
            JsonObject f = e.getAsJsonObject().deepCopy();
            int sid = i(f, "FoodHistoryID") > 0 ? i(f, "FoodHistoryID") : nextFoodId++;
            f.addProperty("FoodHistoryID", sid);
            f.addProperty("ActionType", 0);
            foodIds.put(i(f, "mFoodHistoryID"), sid);
            if (f.has("IsActive") && !f.get("IsActive").getAsBoolean()) { foods.remove(sid); continue; }
            Food food = new Food();
            food.o = f;
            food.modified = now;
            foods.put(sid, food);
            outFoods.add(f);
        }
        long since = wallMs(s(r, "LastCustomFoodSyncDate"));
        for (Map.Entry<Integer, Food> f : foods.entrySet())
            if (!foodIds.containsValue(f.getKey()) && f.getValue().modified > since) {
                JsonObject c = f.getValue().o.deepCopy();
                c.addProperty("mFoodHistoryID", 0);
                outFoods.add(c);
            }

        Map<String, Integer> echo = new HashMap<>();
        Set<Long> uploaded = new HashSet<>();
        for (JsonElement e : arr(r, "Journals")) {
            JsonObject j = e.getAsJsonObject();
            long day = dayOf(s(j, "JournalEntryDate"));
            if (day == NONE) continue;
            Day d = days.computeIfAbsent(day, k -> { Day n = new Day(); n.id = nextId++; return n; });
            d.date = s(j, "JournalEntryDate");
            d.mId = i(j, "mJournalEntryID");
            d.delFood = apply(d.food, arr(j, "JournalEntries"), "FoodJournalEntryID", "mFoodJournalEntryID", echo, foodIds);
            d.delEx = apply(d.ex, arr(j, "ExerciseJournalEntries"), "ExerciseJournalEntryId", "mExerciseJournalEntryId", echo, null);
            uploaded.add(day);
        }
        long from = dayOf(s(r, "StartJournalEntryDate")), to = dayOf(s(r, "EndJournalEntryDate"));
        JsonArray out = new JsonArray();
        for (Map.Entry<Long, Day> e : days.entrySet()) {
            boolean up = uploaded.contains(e.getKey());
            if (!up && (from == NONE || to == NONE || e.getKey() < from || e.getKey() > to)) continue;
            Day d = e.getValue();
            JsonObject j = new JsonObject();
            j.addProperty("mJournalEntryID", up ? d.mId : 0);
            j.addProperty("JournalEntryID", d.id);
            j.addProperty("JournalEntryDate", d.date);
            j.add("JournalEntries", entries(d.food, "FoodJournalEntryID", "mFoodJournalEntryID", echo, up ? d.delFood : null));
            j.add("ExerciseJournalEntries", entries(d.ex, "ExerciseJournalEntryId", "mExerciseJournalEntryId", echo, up ? d.delEx : null));
            out.add(j);
        }
        JsonObject dto = new JsonObject();
        dto.addProperty("UserID", uid);
        dto.addProperty("ProductID", i(r, "ProductID"));
        for (String k : new String[]{"ApplicationName", "ApplicationSource", "StartJournalEntryDate", "EndJournalEntryDate"})
            if (s(r, k) != null) dto.addProperty(k, s(r, k));
        dto.addProperty("LastCustomFoodSyncDate", "/Date(" + now + ")/");
        dto.add("Journals", out);
        dto.add("CustomFoods", outFoods);
        dto.add("Exercises", new JsonArray());  // the exercise catalog held here has no changes to hand out
        JsonObject o = resp(1, null);
        o.add("syncDto", dto);
        return o;
    }

    /** Upserts the uploaded entries of one day; deletes (ActionType 3) are removed and handed back for echoing. */
    private JsonArray apply(Map<Integer, JsonObject> store, JsonArray in, String sKey, String mKey, Map<String, Integer> echo, Map<Integer, Integer> foodIds) {
        JsonArray deleted = new JsonArray();
        for (JsonElement e : in) {
            JsonObject x = e.getAsJsonObject().deepCopy();
            int sid = i(x, sKey);
            if (i(x, "ActionType") == 3) { store.remove(sid); deleted.add(x); continue; }
            if (sid <= 0) { sid = nextId++; x.addProperty(sKey, sid); }
            if (foodIds != null && i(x, "FoodHistoryID") <= 0 && foodIds.containsKey(i(x, "mFoodHistoryID")))
                x.addProperty("FoodHistoryID", foodIds.get(i(x, "mFoodHistoryID")));
            x.addProperty("ActionType", 1);
            if (x.has("IsActive")) x.addProperty("IsActive", true);
            echo.put(sKey + sid, i(x, mKey));
            store.put(sid, x);
        }
        return deleted;
    }

    private static JsonArray entries(Map<Integer, JsonObject> store, String sKey, String mKey, Map<String, Integer> echo, JsonArray deleted) {
        JsonArray a = new JsonArray();
        for (Map.Entry<Integer, JsonObject> e : store.entrySet()) {
            JsonObject x = e.getValue().deepCopy();
            x.addProperty(mKey, echo.getOrDefault(sKey + e.getKey(), 0));
            a.add(x);
        }
        if (deleted != null) a.addAll(deleted);
        return a;
    }

    // ---------------------------------------------------------------- meal plan

    /** One recipe per meal type per day of [StartDate, EndDate], rotating through the recipes held for that meal type. */
    private JsonObject mealPlan(JsonObject r) {
        long from = dayOf(s(r, "StartDate")), to = dayOf(s(r, "EndDate"));
        if (from == NONE || to == NONE || to < from || to - from > 62) return resp(0, "StartDate and EndDate must be JSON dates at most 62 days apart");
        int uid = i(r, "UserId");
        JsonArray plan = new JsonArray();
        for (long d = from; d <= to; d++)
            for (int t = 0; t < MEAL_TYPE_IDS.length; t++) {
                JsonObject e = new JsonObject();
                e.addProperty("Id", RECIPES[t][(int) Math.floorMod(d + uid + t, (long) RECIPES[t].length)]);
                e.addProperty("EntryDate", "/Date(" + d * DAY + ")/");
                e.addProperty("MealTypeId", MEAL_TYPE_IDS[t]);
                e.addProperty("mContentType", 1);
                plan.add(e);
            }
        JsonObject o = resp(1, null);
        o.add("MealPlan", plan);
        return o;
    }

    // ---------------------------------------------------------------- barcode product lookup

    private JsonObject upc(Map<String, String> q) {
        String code = q.get("upc"), method = q.get("method");
        if (q.get("auth") == null || q.get("auth").isEmpty()) return upcError(401, "Missing auth key");
        String[] p = null;
        for (String[] x : PRODUCTS) if (x[0].equals(code)) p = x;
        if (p == null) return upcError(404, "No product found for UPC " + code);
        JsonObject res = new JsonObject();
        if ("FetchProductByUpc".equals(method)) {
            res.addProperty("upc", p[0]);
            res.addProperty("brand", p[1]);
            res.addProperty("description", p[2]);
            res.addProperty("category", p[3]);
            res.addProperty("ProductHasNutritionFacts", p.length > 4);
        } else if ("FetchNutritionFactsByUPC".equals(method)) {
            if (p.length <= 4) return upcError(404, "No nutrition facts for UPC " + code);
            String[] keys = {"servingSize", "servingUnit", "calories", "fat", "saturatedFat", "dvpSaturatedFat",
                    "cholesterol", "sodium", "carbohydrate", "protein", "sugar", "fiber"};
            for (int k = 0; k < keys.length; k++) res.addProperty(keys[k], p[k + 4]);
        } else return upcError(400, "Unknown method " + method);
        JsonObject o = new JsonObject();
        o.addProperty("success", true);
        o.add("result", res);
        return o;
    }

    private static JsonObject upcError(int code, String message) {
        JsonObject o = new JsonObject(), e = new JsonObject();
        e.addProperty("code", code);
        e.addProperty("message", message);
        o.addProperty("success", false);
        o.add("error", e);
        return o;
    }

    // ---------------------------------------------------------------- forums
    /*
     * Forum feed format served (RSS 2.0, UTF-8, xmlns:dc="http://purl.org/dc/elements/1.1/"). Links are absolute and
     * use the host the request came to (e.g. http://www.fitness-forums.example/...). Dates are RFC 1123/822
     * ("Tue, 3 Jun 2014 11:05:30 GMT").
     *
     * GET /forums/rss?productId=5 - the forums of that product:
     *   <rss><channel><title>Forums</title>
     *     <item><title>General Fitness</title><link>http://H/forums/general-fitness/rss</link>
     *           <description>plain text</description><guid isPermaLink="false">general-fitness</guid></item>...
     *   The link has no query; its second-to-last path segment is the forum name used for new topics.
     *
     * GET /forums/<forum>/rss[?page=N] - topics of a forum, latest activity first, 20 a page (no page, 0 and 1 = first):
     *   <channel><title>forum title</title><link>http://H/forums/<forum>/rss</link>
     *     <folderids>11,12</folderids><foldernames>workouts,gear</foldernames>
     *     <folderdisplaynames>Workouts,Gear and Apps</folderdisplaynames>     (comma-separated, same order)
     *     <item><title>topic title</title><link>http://H/forums/<forum>/topic/<topicId></link>
     *           <pubDate>last activity</pubDate><author>display name</author><dc:creator>creator id</dc:creator>
     *           <category>folder display name</category><description>N replies</description>
     *           <guid isPermaLink="false">topicId</guid></item>...
     *
     * GET /forums/<forum>/topic/<topicId>?page=N - the thread: opening post, then replies, oldest first, 20 a page:
     *   <channel><title>topic title</title><link>http://H/forums/<forum>/topic/<topicId></link>
     *     <item><title>topic title | Re: topic title</title><link>http://H/forums/<forum>/topic/<topicId></link>
     *           <guid isPermaLink="false">messageId</guid>   (-> forums_response[parent_id])
     *           <author>display name</author><dc:creator>creator id</dc:creator>   (-> forums_response[replied_to])
     *           <pubDate>posted</pubDate><description><![CDATA[html]]></description></item>...
     *   The item link splits as .../<forum>/topic/<topicId>: third-from-last = folder for the reply URL, last = topic.
     *
     * POST /forums/services/<forum>  (x-www-form-urlencoded, ISO-8859-1) forums_topic[creator|category_id|title|content|device_type_used]
     * POST /forums/services/<forum>/topic/<topicId>  forums_response[creator|parent_id|content|replied_to|device_type_used]
     *   -> 200 {"success":"true","id":"<new id>"}; a bad request -> 400/404 {"success":"false","error":"..."}.
     */

    private static final class Forum { String slug, title, desc; String[][] folders; final List<Topic> topics = new ArrayList<>(); }
    private static final class Topic { int id, folder; String title; final List<Post> posts = new ArrayList<>(); }
    private static final class Post { int id, parent; String creator, author, repliedTo, html, device; long time; }
    private final Map<String, Forum> forums = new LinkedHashMap<>();
    private static final int PAGE = 20, FORUM_PRODUCT = 5;

    private void seedForums() {
        long h = 3600000L, now = System.currentTimeMillis();
        Forum f = forum("general-fitness", "General Fitness", "Workouts, training plans and motivation", "11,workouts,Workouts", "12,gear,Gear and Apps");
        Topic t = topic(f, 11, "How many rest days do you take?", "coach-amy", "Coach Amy", "I rest twice a week. What works for you?", now - 30 * h);
        post(t, 0, "runner-joe", "Joe R.", "coach-amy", "Two for me as well, with a long walk on one of them.", now - 26 * h, "Android");
        topic(f, 12, "Best shoes for circuit training?", "runner-joe", "Joe R.", "Looking for something stable for jumps and lunges.", now - 50 * h);
        f = forum("nutrition", "Nutrition and Recipes", "Meal plans, recipes and healthy eating", "21,recipes,Recipes", "22,meal-plans,Meal Plans");
        t = topic(f, 21, "Quick high-protein breakfasts", "chef-lena", "Lena K.", "Greek yogurt with oats and berries keeps me full until lunch.", now - 20 * h);
        post(t, 0, "coach-amy", "Coach Amy", "chef-lena", "Add a spoon of nut butter for healthy fats.", now - 18 * h, "Android");
        forum("success-stories", "Success Stories", "Share your progress and milestones", "31,milestones,Milestones");
    }

    private Forum forum(String slug, String title, String desc, String... folders) {
        Forum f = new Forum();
        f.slug = slug; f.title = title; f.desc = desc;
        f.folders = new String[folders.length][];
        for (int k = 0; k < folders.length; k++) f.folders[k] = folders[k].split(",");
        forums.put(slug, f);
        return f;
    }

    private Topic topic(Forum f, int folder, String title, String creator, String author, String html, long time) {
        Topic t = new Topic();
        t.id = nextId++; t.folder = folder; t.title = title;
        f.topics.add(t);
        post(t, 0, creator, author, "ALL", html, time, "Web");
        return t;
    }

    private Post post(Topic t, int parent, String creator, String author, String repliedTo, String html, long time, String device) {
        Post p = new Post();
        p.id = nextId++; p.parent = parent; p.creator = creator; p.author = author; p.repliedTo = repliedTo;
        p.html = html; p.time = time; p.device = device;
        t.posts.add(p);
        return p;
    }

    private void forums(HttpExchange ex, String path, Map<String, String> q) throws IOException {
        String[] seg = path.substring("/forums/".length()).split("/");
        String host = ex.getRequestHeaders().getFirst("Host");
        String base = "http://" + (host != null ? host : "127.0.0.1:" + ex.getLocalAddress().getPort()) + "/forums/";
        boolean post = "POST".equals(ex.getRequestMethod());
        if (post && seg[0].equals("services") && (seg.length == 2 || seg.length == 4 && seg[2].equals("topic"))) {
            forumPost(ex, forums.get(seg[1]), seg.length == 4 ? seg[3] : null, form(body(ex), charset(ex)));
            return;
        }
        Forum f = forums.get(seg[0]);
        if (post) { send(ex, 405, "text/plain", "Use GET"); return; }
        StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><channel>");
        int page = Math.max(1, parseInt(q.get("page")));
        if (seg.length == 1 && seg[0].equals("rss")) {
            el(el(x, "title", "Forums"), "link", base + "rss");
            if (q.get("productId") == null || parseInt(q.get("productId")) == FORUM_PRODUCT)
                for (Forum g : forums.values())
                    el(el(el(x.append("<item>"), "title", g.title), "link", base + g.slug + "/rss"), "description", g.desc)
                            .append("<guid isPermaLink=\"false\">").append(esc(g.slug)).append("</guid></item>");
        } else if (f != null && seg.length == 2 && seg[1].equals("rss")) {
            el(el(x, "title", f.title), "link", base + f.slug + "/rss");
            StringBuilder ids = new StringBuilder(), names = new StringBuilder(), shown = new StringBuilder();
            for (String[] d : f.folders) {
                String sep = ids.length() > 0 ? "," : "";
                ids.append(sep).append(d[0]); names.append(sep).append(d[1]); shown.append(sep).append(d[2]);
            }
            el(el(el(x, "folderids", ids.toString()), "foldernames", names.toString()), "folderdisplaynames", shown.toString());
            List<Topic> topics = new ArrayList<>(f.topics);
            topics.sort((a, b) -> Long.compare(last(b).time, last(a).time));
            for (Topic t : page(topics, page)) {
                Post first = t.posts.get(0);
                el(el(el(x.append("<item>"), "title", t.title), "link", base + f.slug + "/topic/" + t.id), "pubDate", date(last(t).time));
                el(el(el(x, "author", first.author), "dc:creator", first.creator), "category", folderName(f, t.folder));
                el(x, "description", (t.posts.size() - 1) + (t.posts.size() == 2 ? " reply" : " replies")).append("<guid isPermaLink=\"false\">").append(t.id).append("</guid></item>");
            }
        } else if (f != null && seg.length == 3 && seg[1].equals("topic") && topic(f, seg[2]) != null) {
            Topic t = topic(f, seg[2]);
            String link = base + f.slug + "/topic/" + t.id;
            el(el(x, "title", t.title), "link", link);
            for (Post p : page(t.posts, page)) {
                el(el(x.append("<item>"), "title", (p == t.posts.get(0) ? "" : "Re: ") + t.title), "link", link)
                        .append("<guid isPermaLink=\"false\">").append(p.id).append("</guid>");
                el(el(el(x, "author", p.author), "dc:creator", p.creator), "pubDate", date(p.time))
                        .append("<description><![CDATA[").append(p.html.replace("]]>", "]]]]><![CDATA[>")).append("]]></description></item>");
            }
        } else {
            send(ex, 404, "text/plain", "No such forum feed: " + path);
            return;
        }
        send(ex, 200, "application/rss+xml", x.append("</channel></rss>").toString());
    }

    private void forumPost(HttpExchange ex, Forum f, String topicId, Map<String, String> form) throws IOException {
        String k = topicId == null ? "forums_topic" : "forums_response";
        String creator = form.get(k + "[creator]"), content = form.get(k + "[content]");
        Topic t = f == null || topicId == null ? null : topic(f, topicId);
        String error = f == null ? "Unknown forum" : topicId != null && t == null ? "Unknown topic"
                : blank(creator) || "0".equals(creator) ? "A signed-in creator is required" : blank(content) ? "Content is required" : null;
        if (error == null && t == null && blank(form.get(k + "[title]"))) error = "A title is required";
        String folder = form.get(k + "[category_id]");
        if (error == null && t == null && !blank(folder) && folderName(f, parseInt(folder)) == null) error = "Unknown folder";
        int parent = t == null ? 0 : parseInt(form.get(k + "[parent_id]"));
        if (error == null && t != null && parent != 0 && t.posts.stream().noneMatch(p -> p.id == parent)) error = "Unknown parent message";
        if (error != null) {
            send(ex, f == null || error.startsWith("Unknown topic") ? 404 : 400, "application/json", "{\"success\":\"false\",\"error\":\"" + error + "\"}");
            return;
        }
        // user text is shown as HTML by the app: keep its line breaks, escape everything else
        String html = esc(content).replace("&lt;br/&gt;", "<br/>");
        String device = blank(form.get(k + "[device_type_used]")) ? "Web" : form.get(k + "[device_type_used]");
        int id;
        if (t == null) {
            Topic n = topic(f, blank(folder) ? parseInt(f.folders[0][0]) : parseInt(folder), form.get(k + "[title]").trim(), creator, authorName(creator), html, System.currentTimeMillis());
            n.posts.get(0).device = device;
            id = n.id;
        } else {
            String to = blank(form.get(k + "[replied_to]")) ? "ALL" : form.get(k + "[replied_to]");
            id = post(t, parent, creator, authorName(creator), to, html, System.currentTimeMillis(), device).id;
        }
        send(ex, 200, "application/json", "{\"success\":\"true\",\"id\":\"" + id + "\"}");
    }

    /** "First L." from the user's synced profile, else from the registration, else "Member <id>". */
    private String authorName(String creator) {
        Account a = accounts.get(parseInt(creator));
        String first = a != null ? a.first : null, last = a != null ? a.last : null;
        for (JsonElement e : arr(settings.get(parseInt(creator)), "UserProfileAttributes")) {
            if ("FirstName".equals(s(e.getAsJsonObject(), "Key"))) first = s(e.getAsJsonObject(), "Value");
            if ("LastName".equals(s(e.getAsJsonObject(), "Key"))) last = s(e.getAsJsonObject(), "Value");
        }
        if (blank(first)) return "Member " + creator;
        return blank(last) ? first : first + " " + last.charAt(0) + ".";
    }

    private static Topic topic(Forum f, String id) {
        for (Topic t : f.topics) if (String.valueOf(t.id).equals(id)) return t;
        return null;
    }

    private static String folderName(Forum f, int id) {
        for (String[] d : f.folders) if (d[0].equals(String.valueOf(id))) return d[2];
        return null;
    }

    private static Post last(Topic t) {
        return t.posts.get(t.posts.size() - 1);
    }

    private static <T> List<T> page(List<T> all, int page) {
        int from = Math.min(all.size(), (page - 1) * PAGE);
        return all.subList(from, Math.min(all.size(), from + PAGE));
    }

    private static String date(long ms) {
        return DateTimeFormatter.RFC_1123_DATE_TIME.format(Instant.ofEpochMilli(ms).atZone(ZoneOffset.UTC));
    }

    private static StringBuilder el(StringBuilder x, String name, String text) {
        return x.append('<').append(name).append('>').append(esc(text)).append("</").append(name).append('>');
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---------------------------------------------------------------- helpers

    private static JsonObject resp(int status, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("ResponseStatus", status);
        if (message != null) o.addProperty("Message", message);
        return o;
    }

    private static String s(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || !e.isJsonPrimitive() ? null : e.getAsString();
    }

    private static int i(JsonObject o, String k) {
        try { return s(o, k) == null ? 0 : (int) Double.parseDouble(s(o, k)); } catch (NumberFormatException e) { return 0; }
    }

    private static JsonObject o(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    private static JsonArray arr(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        JsonArray a = new JsonArray();
        if (e != null && e.isJsonArray()) for (JsonElement x : e.getAsJsonArray()) if (x.isJsonObject()) a.add(x);
        return a;
    }

    private static int parseInt(String s) {
        try { return s == null ? 0 : Integer.parseInt(s.trim()); } catch (NumberFormatException e) { return 0; }
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static String norm(String email) {
        return blank(email) ? null : email.trim().toLowerCase();
    }

    /** Milliseconds of a "/Date(ms[+-hhmm])/" string as local wall-clock time, or NONE. */
    private static long wallMs(String s) {
        Matcher m = JSON_DATE.matcher(s == null ? "" : s);
        if (!m.find()) return NONE;
        long ms = Long.parseLong(m.group(1));
        if (m.group(2) != null) ms += (m.group(2).equals("-") ? -1 : 1) * (Long.parseLong(m.group(3)) * 3600000L + Long.parseLong(m.group(4)) * 60000L);
        return ms;
    }

    private static long dayOf(String s) {
        long ms = wallMs(s);
        return ms == NONE ? NONE : Math.floorDiv(ms, DAY);
    }

    private static String hex(String algorithm, String text) {
        try {
            return hex(MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x & 0xff));
        return sb.toString();
    }

    /** The app's HttpClient sends bodies in ISO-8859-1 unless the Content-Type names a charset. */
    private static Charset charset(HttpExchange ex) {
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        int at = type.toLowerCase().indexOf("charset=");
        try { return at < 0 ? StandardCharsets.ISO_8859_1 : Charset.forName(type.substring(at + 8).split(";")[0].trim()); }
        catch (RuntimeException e) { return StandardCharsets.ISO_8859_1; }
    }

    private static String body(HttpExchange ex) throws IOException {
        return new String(ex.getRequestBody().readAllBytes(), charset(ex));
    }

    private static Map<String, String> form(String raw, Charset cs) {
        Map<String, String> m = new LinkedHashMap<>();
        if (raw == null) return m;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            m.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), cs), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), cs));
        }
        return m;
    }

    private void json(HttpExchange ex, int code, JsonObject o) throws IOException {
        send(ex, code, "application/json", gson.toJson(o));
    }

    private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(code, b.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(b); }
    }
}
