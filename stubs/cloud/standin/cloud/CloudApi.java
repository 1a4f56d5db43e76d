package standin.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import javax.imageio.ImageIO;

/**
 * Stand-in for the cloud phone's account, device, desktop, task, market, upload and pay API (test code).
 * Portal paths ("B": /index.php?c=..&a=.., /api/index.php.., /apppro/index.php..) are served at "/", cloud paths
 * ("Y") under "/0/" (and "/pro/1/"). State is in memory; answers are computed from it and from the request.
 * Tests read the codes it hands out with {@link #smsCode}/{@link #captcha} and set state with the public methods.
 */
public class CloudApi {
    /** The texts of the app's result codes 200..221 (index = code - 200), as the server sends them in err_msg. */
    static final String[] MESSAGES = {"Server Error Unknow", "Request Too Fast", "Request Body Error",
            "Response Body Error", "Error Device Param", "Binding Device Error", "Account Repetition",
            "Account Login Error", "Account Abnormal", "AutoKey Error", "Request Index Error", "App Already Exist",
            "Have No This App", "Upload Already Exist", "Session Token Error", "Session Token Timeout",
            "No This Account", "Code Is Wrong", "App Forbid Upload", "Password Is Wrong", "User Not Found",
            "Parameter Error"};

    /** One JSON route: returns the reply, or null when it has sent its own (HTML, bytes). */
    public interface Route {
        JsonObject answer(Http request) throws IOException;
    }

    /** A refusal: the reply {rtn, err_msg}. */
    static class Fail extends RuntimeException {
        final int rtn;

        Fail(int rtn) {
            super(MESSAGES[rtn - 200]);
            this.rtn = rtn;
        }
    }

    public static class Account {
        public final String uid;
        public final String username;
        public String password = "";
        public String mobile = "";
        public String autologinKey = "";
        public String inviteCode;
        public String money = "0.00";
        public final List<Device> devices = new ArrayList<>();
        public boolean activated;

        Account(String uid, String username) {
            this.uid = uid;
            this.username = username;
            this.inviteCode = "I" + uid;
        }
    }

    public static class Device {
        public final String virtualId;
        public String name;
        /** 0 none (free), 1 vip, 2 svip. */
        public int type = 0;
        public long createTime = System.currentTimeMillis() / 1000;
        /** Seconds; 0 = none. */
        public long endTime = 0;
        public int lastVipType = 0;
        public int pVal = 100;
        /** Desktop entries: packname, appname, icon, plugin, pval, status, lock, pos, slot, folder. */
        public final List<JsonObject> desktop = new ArrayList<>();
        /** Running tasks: client_id, session_id, packname, appname, picurl, fore_or_back, status, icon, pval, hostname. */
        public final List<JsonObject> tasks = new ArrayList<>();

        Device(String virtualId, String name) {
            this.virtualId = virtualId;
            this.name = name;
        }
    }

    private final StandInCloud cloud;
    private final Random random = new Random();
    private int sequence = 0;
    final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Account> liveTokens = new HashMap<>();
    private final Set<String> oldTokens = new HashSet<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, String> captchas = new HashMap<>();
    private final Map<String, Long> lastSent = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private byte[] iconPng;

    /** Market categories {id, name} and apps {id, appname, packname, icon, type, pval}. */
    public final List<JsonObject> categories = new ArrayList<>();
    public final List<JsonObject> marketApps = new ArrayList<>();
    /** Packnames (market form) of the recommended apps, in order. */
    public final List<String> recommended = new ArrayList<>();
    /** Packnames (market form) a new or wiped device's desktop starts with. */
    public final List<String> defaultDesktop = new ArrayList<>();
    /** Items per page of the desktop, market and recommended lists. */
    public int pageSize = 9;
    /** Live update offered by the app config: version, url, md5, description, type 0 none .. 3 force. */
    public String updateVersion = "";
    public String updateUrl = "";
    public String updateMd5 = "";
    public String updateDesc = "";
    public int updateType = 0;
    /** The app config's startupMsg (null: none). */
    public JsonObject startupMessage;
    /** appconfig rushflag: whether the free-VIP claim is offered. */
    public boolean rushFlag = false;
    /** Test hook: WeChat and Alipay orders are created (never paid) instead of refused. */
    public boolean ordersOpen = false;
    private int orderCount = 0;
    /** A second SMS code or captcha to the same user within this many ms gets 201 (Request Too Fast). */
    public long resendMillis = 0;
    /** Print each SMS code and captcha handed out (for a person using the app against main()). */
    public boolean printCodes;
    /** Routes by key: portal "c/a" (e.g. "api/get_appconfig"), cloud path after the root (e.g. "account/logout"). */
    public final Map<String, Route> portalRoutes = new HashMap<>();
    public final Map<String, Route> cloudRoutes = new HashMap<>();
    public final CloudUploads uploads;

    CloudApi(StandInCloud cloud) {
        this.cloud = cloud;
        this.uploads = new CloudUploads(this);
        String[] names = {"游戏", "社交", "工具", "影音"};
        for (int i = 0; i < names.length; i++) {
            JsonObject category = new JsonObject();
            category.addProperty("id", String.valueOf(i + 1));
            category.addProperty("name", names[i]);
            categories.add(category);
        }
        for (int i = 1; i <= 40; i++) {
            JsonObject app = new JsonObject();
            app.addProperty("id", String.valueOf(i));
            app.addProperty("appname", "App " + i);
            app.addProperty("packname", "com.example.app" + i);
            app.addProperty("type", String.valueOf((i - 1) % names.length + 1));
            app.addProperty("pval", 10 * (i % 5));
            marketApps.add(app);
            if (i <= 18) {
                recommended.add("com.example.app" + i);
            }
        }
        defaultDesktop.add("com.example.app1");
        defaultDesktop.add("com.example.app2");
        installRoutes();
    }

    void install(HttpServer server) {
        server.createContext("/", exchange -> {
            Http request = new Http(exchange);
            String path = request.path;
            Route route = null;
            if (path.equals("/") || path.endsWith("/index.php")) {
                route = portalRoutes.get(request.query.get("c") + "/" + request.query.get("a"));
            } else if (path.startsWith("/0/")) {
                route = cloudRoutes.get(path.substring(3));
            } else if (path.startsWith("/pro/1/")) {
                route = cloudRoutes.get(path.substring(7));
            } else if (path.startsWith("/icon/")) {
                request.send(200, "image/png", icon());
                return;
            } else if (path.startsWith("/files/")) {
                byte[] data;
                synchronized (this) {
                    data = files.get(path.substring(7));
                }
                if (data == null) {
                    request.sendStatus(404);
                } else {
                    request.send(200, "application/octet-stream", data);
                }
                return;
            }
            answer(request, route);
        });
        uploads.install(server);
    }

    /** Runs a route under the state's lock and sends its JSON (a Fail becomes {rtn, err_msg}). */
    void answer(Http request, Route route) throws IOException {
        if (route == null) {
            request.sendStatus(404);
            return;
        }
        JsonObject reply;
        try {
            synchronized (this) {
                reply = route.answer(request);
            }
        } catch (Fail fail) {
            reply = new JsonObject();
            reply.addProperty("rtn", fail.rtn);
            reply.addProperty("err_msg", fail.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            request.sendStatus(500);
            return;
        }
        if (reply != null) {
            if (!reply.has("rtn")) {
                reply.addProperty("rtn", 0);
                reply.addProperty("err_msg", "");
            }
            request.sendJson(reply);
        }
    }

    String address() {
        return cloud.address();
    }

    // ---- what tests read and set ----

    /** The SMS code last sent to this phone (account/get_checkcode), or null. */
    public synchronized String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    /** The captcha last sent for this user name (captcha), or null. */
    public synchronized String captcha(String username) {
        return captchas.get(username);
    }

    /** Registers an account with one free device, as the register call does. */
    public synchronized Account register(String username, String password, String mobile) {
        if (accounts.containsKey(username)) {
            throw new IllegalArgumentException("already registered: " + username);
        }
        Account account = new Account(String.valueOf(10000 + ++sequence), username);
        account.password = password;
        account.mobile = mobile;
        accounts.put(username, account);
        addDevice(username);
        return account;
    }

    public synchronized Account account(String username) {
        return accounts.get(username);
    }

    /** Gives the account one more free device (type 0, end_time 0) with the default desktop. */
    public synchronized Device addDevice(String username) {
        Account account = accounts.get(username);
        // 32 characters: the app reads at least the first 16 (CodeUtils, CPhoneManager.switchDeviceLocal)
        Device device = new Device(String.format("8600%012d%016x", ++sequence, random.nextLong()),
                "云手机" + (account.devices.size() + 1));
        resetDesktop(device);
        account.devices.add(device);
        return device;
    }

    /** The device with this virtualid, of any account, or null. */
    public synchronized Device device(String virtualId) {
        for (Account account : accounts.values()) {
            for (Device device : account.devices) {
                if (device.virtualId.equals(virtualId)) {
                    return device;
                }
            }
        }
        return null;
    }

    public synchronized void setDevicePVal(String virtualId, int pVal) {
        device(virtualId).pVal = pVal;
    }

    /** Test code only: sets a device's VIP type (0 none, 1 vip, 2 svip) and end time (seconds). */
    public synchronized void setDeviceVip(String virtualId, int type, long endTime) {
        Device device = device(virtualId);
        device.lastVipType = device.type;
        device.type = type;
        device.endTime = endTime;
    }

    /** Puts an app on a device's desktop at the next position; packName as on the desktop ("pkg-vercode"). */
    public synchronized JsonObject addDesktopApp(String virtualId, String packName, String appName, int pVal) {
        Device device = device(virtualId);
        JsonObject entry = desktopEntry(packName, appName, pVal, nextPosition(device));
        device.desktop.add(entry);
        return entry;
    }

    /** The SDK side's hook when an app starts: adds a running task for a desktop app; returns its session id. */
    public synchronized String addTask(String virtualId, String packName, String hostName) {
        Device device = device(virtualId);
        JsonObject app = findOnDesktop(device, packName);
        String sessionId = "s" + ++sequence;
        JsonObject task = new JsonObject();
        task.addProperty("client_id", virtualId);
        task.addProperty("session_id", sessionId);
        task.addProperty("packname", app == null ? packName : app.get("packname").getAsString());
        task.addProperty("appname", app == null ? packName : app.get("appname").getAsString());
        task.addProperty("picurl", iconUrl(packName));
        task.addProperty("fore_or_back", 1);
        task.addProperty("status", 0);
        task.addProperty("icon", iconUrl(packName));
        task.addProperty("pval", app == null ? 0 : app.get("pval").getAsInt());
        task.addProperty("hostname", hostName);
        device.tasks.add(task);
        return sessionId;
    }

    /** The SDK side's hook when an app closes: removes the task with this session id. */
    public synchronized boolean removeTask(String virtualId, String sessionId) {
        return device(virtualId).tasks.removeIf(t -> t.get("session_id").getAsString().equals(sessionId));
    }

    /** Makes every current session token of the account an old one: the next call with it gets 215. */
    public synchronized void expireTokens(String username) {
        Account account = accounts.get(username);
        for (Map.Entry<String, Account> e : new ArrayList<>(liveTokens.entrySet())) {
            if (e.getValue() == account) {
                liveTokens.remove(e.getKey());
                oldTokens.add(e.getKey());
            }
        }
    }

    /** The account whose live session token this is, or null (for the cloud's other services). */
    public synchronized Account sessionOf(String token) {
        return liveTokens.get(token);
    }

    /** Forgets every session token of the account: the next call with one is a wrong token (214). */
    public synchronized void dropTokens(String username) {
        liveTokens.values().removeIf(account -> account == accounts.get(username));
    }

    /** Test code only: the cloud path answers each call with this HTTP status and body; returns the count of calls. */
    public AtomicInteger breakRoute(String cloudPath, int status, String body) {
        AtomicInteger calls = new AtomicInteger();
        cloudRoutes.put(cloudPath, r -> {
            calls.incrementAndGet();
            r.send(status, "application/json", body.getBytes(StandardCharsets.UTF_8));
            return null;
        });
        return calls;
    }

    /** Offers a live update in the app config, under liveUpdate. */
    public synchronized void setLiveUpdate(String version, String url, String md5, int type) {
        updateVersion = version;
        updateUrl = url;
        updateMd5 = md5;
        updateType = type;
    }

    /** Serves bytes at /files/NAME (e.g. a live-update APK); returns the URL. */
    public synchronized String publishFile(String name, byte[] data) {
        files.put(name, data);
        return address() + "/files/" + name;
    }

    // ---- state helpers ----

    private String newToken(Account account) {
        String token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        liveTokens.put(token, account);
        return token;
    }

    private String newCode(String kind, String to) {
        Long last = lastSent.get(kind + ":" + to);
        if (last != null && System.currentTimeMillis() - last < resendMillis) {
            throw new Fail(201);
        }
        lastSent.put(kind + ":" + to, System.currentTimeMillis());
        String code = String.format("%06d", random.nextInt(1000000));
        if (printCodes) {
            System.out.println(kind + " for " + to + ": " + code);
        }
        return code;
    }

    /** The account of the request's session_token (and uid): 214 unknown, 215 old. */
    Account auth(Http request) {
        String token = request.param("session_token");
        Account account = liveTokens.get(token);
        if (account == null) {
            throw new Fail(oldTokens.contains(token) ? 215 : 214);
        }
        String uid = request.param("uid");
        if (!uid.isEmpty() && !uid.equals(account.uid)) {
            throw new Fail(214);
        }
        return account;
    }

    /** The account's device named by virtualid (none named: its first): 204 when it is not the account's. */
    Device device(Account account, String virtualId) {
        if (virtualId.isEmpty() && !account.devices.isEmpty()) {
            return account.devices.get(0);
        }
        for (Device device : account.devices) {
            if (device.virtualId.equals(virtualId)) {
                return device;
            }
        }
        throw new Fail(204);
    }

    String iconUrl(String packName) {
        return address() + "/icon/" + baseName(packName) + ".png";
    }

    static String baseName(String packName) {
        int dash = packName.indexOf('-');
        return dash > 0 ? packName.substring(0, dash) : packName;
    }

    JsonObject findOnDesktop(Device device, String packName) {
        for (JsonObject entry : device.desktop) {
            if (baseName(entry.get("packname").getAsString()).equals(baseName(packName))) {
                return entry;
            }
        }
        return null;
    }

    static int nextPosition(Device device) {
        int next = 0;
        for (JsonObject entry : device.desktop) {
            next = Math.max(next, entry.get("pos").getAsInt() + 1);
        }
        return next;
    }

    JsonObject desktopEntry(String packName, String appName, int pVal, int pos) {
        JsonObject entry = new JsonObject();
        entry.addProperty("packname", packName);
        entry.addProperty("appname", appName);
        entry.addProperty("icon", iconUrl(packName));
        entry.addProperty("plugin", false);
        entry.addProperty("pval", pVal);
        entry.addProperty("status", 0);
        entry.addProperty("lock", 0);
        entry.addProperty("pos", pos);
        entry.addProperty("folder", "");
        return entry;
    }

    private JsonObject marketApp(String packName) {
        for (JsonObject app : marketApps) {
            if (app.get("packname").getAsString().equals(baseName(packName))) {
                return app;
            }
        }
        return null;
    }

    private JsonObject marketEntry(JsonObject app) {
        JsonObject item = new JsonObject();
        item.add("id", app.get("id"));
        item.add("appname", app.get("appname"));
        item.add("packname", app.get("packname"));
        item.addProperty("icon", iconUrl(app.get("packname").getAsString()));
        return item;
    }

    private void resetDesktop(Device device) {
        device.desktop.clear();
        device.tasks.clear();
        for (String packName : defaultDesktop) {
            JsonObject app = marketApp(packName);
            device.desktop.add(desktopEntry(packName + "-1", app.get("appname").getAsString(),
                    app.get("pval").getAsInt(), device.desktop.size()));
        }
    }

    private JsonObject deviceJson(Device device) {
        JsonObject json = new JsonObject();
        json.addProperty("name", device.name);
        json.addProperty("type", device.type);
        json.addProperty("cre_time", device.createTime);
        json.addProperty("end_time", device.endTime);
        json.addProperty("virtualid", device.virtualId);
        json.addProperty("last_viptype", device.lastVipType);
        json.addProperty("group", "");
        json.addProperty("label", "");
        json.addProperty("p_val", device.pVal);
        json.addProperty("is_init", true);
        return json;
    }

    /** One page of items from offset index: {index: next offset or 0, key: [...]}. */
    private JsonObject page(List<JsonObject> items, int index, String key) {
        if (index < 0 || index > items.size()) {
            throw new Fail(210);
        }
        int end = Math.min(items.size(), index + pageSize);
        JsonArray array = new JsonArray();
        for (JsonObject item : items.subList(index, end)) {
            array.add(item);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("index", end < items.size() ? end : 0);
        reply.add(key, array);
        return reply;
    }

    private JsonObject login(Account account, boolean full) {
        account.autologinKey = Long.toHexString(random.nextLong());
        JsonObject reply = new JsonObject();
        reply.addProperty("uid", account.uid);
        reply.addProperty("session_token", newToken(account));
        reply.addProperty("autologin_key", account.autologinKey);
        reply.addProperty("virtualid", account.devices.isEmpty() ? "" : account.devices.get(0).virtualId);
        if (full) {
            reply.addProperty("username", account.username);
            reply.addProperty("mobile", account.mobile);
        }
        return reply;
    }

    private Account byName(String username) {
        Account account = accounts.get(username);
        if (account == null) {
            throw new Fail(216);
        }
        return account;
    }

    private JsonObject html(Http request, String title, String text) throws IOException {
        request.sendHtml(title, text);
        return null;
    }

    private synchronized byte[] icon() throws IOException {
        if (iconPng == null) {
            BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < 48; x++) {
                for (int y = 0; y < 48; y++) {
                    image.setRGB(x, y, new Color(0x3F, 0x81, 0xD6).getRGB());
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            iconPng = out.toByteArray();
        }
        return iconPng;
    }

    // ---- the routes ----

    private void installRoutes() {
        // accounts
        cloudRoutes.put("account/get_checkcode", r -> {
            smsCodes.put(r.param("username"), newCode("SMS code", r.param("username")));
            return new JsonObject();
        });
        cloudRoutes.put("account/login_verify", r -> {
            String username = r.param("username");
            String code = smsCodes.get(username);
            if (code == null || !code.equals(r.param("checkcode"))) {
                throw new Fail(217);
            }
            smsCodes.remove(username);
            if (!accounts.containsKey(username)) {
                register(username, "", username);
            }
            return login(accounts.get(username), false);
        });
        cloudRoutes.put("login", r -> {
            String username = r.param("username");
            String password = r.param("password");
            String code = smsCodes.get(username);
            if (code != null && code.equals(password)) {
                smsCodes.remove(username);
                if (!accounts.containsKey(username)) {
                    register(username, "", username);
                }
            } else if (byName(username).password.isEmpty() || !accounts.get(username).password.equals(password)) {
                throw new Fail(219);
            }
            return login(accounts.get(username), true);
        });
        cloudRoutes.put("captcha", r -> {
            String username = r.param("username");
            boolean exists = accounts.containsKey(username);
            if (r.intParam("capt_type", 1) == 1 && exists) {
                throw new Fail(206);
            }
            if (r.intParam("capt_type", 1) != 1 && !exists) {
                throw new Fail(216);
            }
            captchas.put(username, newCode("captcha", username));
            return new JsonObject();
        });
        cloudRoutes.put("account", r -> {
            String username = r.param("username");
            if (accounts.containsKey(username)) {
                throw new Fail(206);
            }
            checkCaptcha(username, r.param("captcha"));
            if (r.param("password").isEmpty()) {
                throw new Fail(221);
            }
            return login(register(username, r.param("password"), r.param("mobile")), true);
        });
        cloudRoutes.put("account/reset_password", r -> {
            Account account = byName(r.param("username"));
            checkCaptcha(account.username, r.param("captcha"));
            if (r.param("password").isEmpty()) {
                throw new Fail(221);
            }
            account.password = r.param("password");
            return new JsonObject();
        });
        cloudRoutes.put("account/change_password", r -> {
            Account account = auth(r);
            if (!account.password.equals(r.param("old_password"))) {
                throw new Fail(219);
            }
            if (r.param("new_password").isEmpty()) {
                throw new Fail(221);
            }
            account.password = r.param("new_password");
            return new JsonObject();
        });
        Route autologin = r -> {
            Account account = byName(r.param("username"));
            if (account.autologinKey.isEmpty() || !account.autologinKey.equals(r.param("autologin_key"))) {
                throw new Fail(209);
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("uid", account.uid);
            reply.addProperty("session_token", newToken(account));
            reply.addProperty("username", account.username);
            reply.addProperty("mobile", account.mobile);
            return reply;
        };
        cloudRoutes.put("account/autologin", autologin);
        cloudRoutes.put("autologin", autologin);
        Route logout = r -> {
            auth(r);
            liveTokens.remove(r.param("session_token"));
            return new JsonObject();
        };
        cloudRoutes.put("account/logout", logout);
        cloudRoutes.put("logout", logout);
        cloudRoutes.put("account/get_personinfo", r -> {
            Account account = auth(r);
            Device device = device(account, r.param("virtualid"));
            JsonObject reply = new JsonObject();
            reply.addProperty("username", account.username);
            reply.addProperty("viptype", device.type);
            reply.addProperty("vipend", device.endTime);
            reply.addProperty("maxp", device.pVal);
            return reply;
        });

        // devices, desktop, tasks
        cloudRoutes.put("desktop/get_virtual_list", r -> {
            JsonArray list = new JsonArray();
            for (Device device : auth(r).devices) {
                list.add(deviceJson(device));
            }
            JsonObject reply = new JsonObject();
            reply.add("list", list);
            return reply;
        });
        cloudRoutes.put("desktop/change_virtualname", r -> {
            Device device = device(auth(r), r.param("virtualid"));
            if (r.param("name").trim().isEmpty()) {
                throw new Fail(221);
            }
            device.name = r.param("name").trim();
            return new JsonObject();
        });
        cloudRoutes.put("desktop/del_desktop_data", r -> {
            resetDesktop(device(auth(r), r.param("virtualid")));
            return new JsonObject();
        });
        cloudRoutes.put("desktop/get_desktop", r -> {
            Device device = device(auth(r), r.param("virtualid"));
            JsonObject reply = page(device.desktop, r.intParam("index", 0), "desktop");
            reply.addProperty("maxcnt", device.desktop.size());
            return reply;
        });
        cloudRoutes.put("desktop/get_task", r -> {
            Device device = device(auth(r), r.param("virtualid"));
            JsonArray list = new JsonArray();
            device.tasks.forEach(list::add);
            JsonObject reply = new JsonObject();
            reply.add("tasklist", list);
            return reply;
        });
        cloudRoutes.put("appstore/add_todesktop", r -> {
            Device device = device(auth(r), r.param("virtualid"));
            JsonObject app = marketApp(r.param("packname"));
            if (app == null) {
                throw new Fail(212);
            }
            JsonObject entry = findOnDesktop(device, r.param("packname"));
            int code = entry == null ? 0 : 211;
            if (entry == null) {
                int pos = r.intParam("pos", -1);
                entry = desktopEntry(app.get("packname").getAsString() + "-1", app.get("appname").getAsString(),
                        app.get("pval").getAsInt(), pos < 0 ? nextPosition(device) : pos);
                device.desktop.add(entry);
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("rtn", code);
            reply.addProperty("err_msg", code == 0 ? "" : MESSAGES[code - 200]);
            for (String key : new String[]{"packname", "appname", "pval", "icon"}) {
                reply.add(key, entry.get(key));
            }
            return reply;
        });
        cloudRoutes.put("desktop/del_desktopapp", r -> {
            Device device = device(auth(r), r.param("virtualid"));
            JsonObject entry = findOnDesktop(device, r.param("packname"));
            if (entry == null) {
                throw new Fail(212);
            }
            device.desktop.remove(entry);
            return new JsonObject();
        });

        // portal: config, user, device profiles
        Route appConfig = r -> {
            JsonObject live = new JsonObject();
            live.addProperty("ver", updateVersion);
            live.addProperty("url", updateUrl);
            live.addProperty("md5", updateMd5);
            live.addProperty("desc", updateDesc);
            live.addProperty("updateType", updateType);
            JsonObject reply = new JsonObject();
            reply.add("liveUpdate", live);
            if (startupMessage != null) {
                reply.add("startupMsg", startupMessage);
            }
            reply.addProperty("appdetailsurl", address() + "/index.php?c=api&a=get_appdetails&id=");
            reply.addProperty("trialtime", 300);
            reply.addProperty("userPlayTime", 3600);
            reply.addProperty("rushflag", rushFlag);
            JsonObject video = new JsonObject();
            video.addProperty("upload", false);
            video.addProperty("recordTime", 0);
            reply.add("videoUpload", video);
            JsonObject prompt = new JsonObject();
            prompt.add("promptList", new JsonArray());
            JsonObject smart = new JsonObject();
            smart.addProperty("delay", 0);
            smart.addProperty("prompt", "");
            prompt.add("smartPrompt", smart);
            reply.add("playPrompt", prompt);
            reply.addProperty("appshareurl", address() + "/index.php?c=api&a=get_appshare&packname=");
            reply.add("switchlist", new JsonObject());
            reply.addProperty("saveOverdue", 7);
            return reply;
        };
        portalRoutes.put("api/get_appconfig", appConfig);
        portalRoutes.put("config_v1/getAppProConfig", appConfig);
        portalRoutes.put("api/get_userConfig", r -> {
            Account account = auth(r);
            JsonObject info = new JsonObject();
            info.addProperty("invite_code", account.inviteCode);
            info.addProperty("money", account.money);
            JsonObject reply = new JsonObject();
            reply.add("userinfo", info);
            return reply;
        });
        portalRoutes.put("userpro_v1/getInfo", r -> {
            Account account = auth(r);
            JsonObject data = new JsonObject();
            data.addProperty("isnew", !account.activated);
            account.activated = true;
            JsonObject reply = new JsonObject();
            reply.add("data", data);
            return reply;
        });
        portalRoutes.put("virtual_v1/getVirtualProInfo", r -> {
            Account account = auth(r);
            JsonArray data = new JsonArray();
            for (String virtualId : r.listParam("virtualid")) {
                Device device = device(account, virtualId);
                String tail = device.virtualId.substring(device.virtualId.length() - 6);
                JsonObject info = new JsonObject();
                info.addProperty("tag", device.name);
                info.addProperty("model", "Cloud Phone");
                info.addProperty("mac", "02:00:00:" + tail.substring(0, 2) + ":" + tail.substring(2, 4) + ":" + tail.substring(4));
                info.addProperty("net", "wifi");
                info.addProperty("osv", "4.4.2");
                info.addProperty("android_ver", "19");
                info.addProperty("android_id", "a" + device.virtualId);
                info.addProperty("serial", "S" + tail);
                info.addProperty("imei", device.virtualId);
                info.addProperty("imsi", "46000" + device.virtualId.substring(5, 15));
                info.addProperty("os", "android");
                info.addProperty("sdkver", "19");
                info.addProperty("virtualid", device.virtualId);
                data.add(info);
            }
            JsonObject reply = new JsonObject();
            reply.add("data", data);
            return reply;
        });

        // market and recommended apps
        portalRoutes.put("api/get_classify_new", r -> {
            JsonArray list = new JsonArray();
            categories.forEach(list::add);
            JsonObject reply = new JsonObject();
            reply.add("classify", list);
            return reply;
        });
        portalRoutes.put("api/get_appstore_new", r -> {
            List<JsonObject> items = new ArrayList<>();
            for (JsonObject app : marketApps) {
                if (app.get("type").getAsString().equals(r.param("type"))) {
                    items.add(marketEntry(app));
                }
            }
            return page(items, r.intParam("index", 0), "applist");
        });
        portalRoutes.put("api/get_attachedapp_new", r -> {
            List<JsonObject> items = new ArrayList<>();
            for (String packName : recommended) {
                items.add(marketEntry(marketApp(packName)));
            }
            JsonObject reply = page(items, r.intParam("index", 0), "applist");
            reply.addProperty("icon", address() + "/icon/recommended.png");
            return reply;
        });

        // pay: no order is created unless a test opens orders, and none is ever paid: a WeChat or
        // Alipay order only gets an id and the fields its SDK would take, a voucher order is
        // refused, and a query answers status 2 (failed)
        for (String controller : new String[]{"wxpayper_v1", "wxpay_v1", "alipayper_v1", "alipay_v1",
                "chitpayper_v1", "chitpay_v1"}) {
            portalRoutes.put(controller + "/orders", r -> {
                if (!ordersOpen || controller.startsWith("chitpay")) {
                    throw new Fail(201);
                }
                String orderId = "order" + (++orderCount);
                JsonObject data = new JsonObject();
                data.addProperty("orderId", orderId);
                if (controller.startsWith("wxpay")) {
                    JsonObject payInfo = new JsonObject();
                    for (String key : new String[]{"noncestr", "sign", "package", "prepayid", "partnerid", "timestamp"}) {
                        payInfo.addProperty(key, key + "-" + orderId);
                    }
                    data.add("payInfo", payInfo);
                } else {
                    data.addProperty("payInfo", "out_trade_no=" + orderId + "&total_amount=" + r.param("productNum"));
                }
                JsonObject reply = new JsonObject();
                reply.add("data", data);
                return reply;
            });
            portalRoutes.put(controller + "/query", r -> {
                JsonObject data = new JsonObject();
                data.addProperty("status", 2);
                data.addProperty("enddate", "");
                data.addProperty("paytips", "unpaid");
                data.addProperty("money", 0);
                data.add("vlist", new JsonArray());
                JsonObject reply = new JsonObject();
                reply.add("data", data);
                return reply;
            });
        }

        // web pages
        String[][] pages = {{"api/get_serviceterm", "Terms of service"}, {"api/get_apphelp", "Help"},
                {"api/get_pvalhelp", "P value"}, {"api/get_shareaward_bonus", "Share award"},
                {"community/communityapp", "Community"}};
        for (String[] page : pages) {
            portalRoutes.put(page[0], r -> html(r, page[1], "Stand-in page."));
        }
        String[] payPages = {"api/get_givefriend_devices", "api/get_rushvip_device", "pay/get_viprenew_devices",
                "pay/get_vipbatchrenew_devices", "pay/get_vipnew_devices", "vip_v1/buyone", "vip_v1/renewmore",
                "vip_v1/buymore", "experience_v1/vip"};
        for (String page : payPages) {
            portalRoutes.put(page, r -> html(r, "Payment unavailable", "Buying and renewing are not available here."));
        }
        portalRoutes.put("api/get_appshare", r -> html(r, "Share", r.param("packname")));
        portalRoutes.put("api/get_appdetails", r -> {
            for (JsonObject app : marketApps) {
                if (app.get("id").getAsString().equals(r.param("id"))) {
                    return html(r, app.get("appname").getAsString(), app.get("packname").getAsString());
                }
            }
            r.sendStatus(404);
            return null;
        });
    }

    private void checkCaptcha(String username, String code) {
        String sent = captchas.get(username);
        if (sent == null || !sent.equals(code)) {
            throw new Fail(217);
        }
        captchas.remove(username);
    }
}
