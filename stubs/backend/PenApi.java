/*
 * Backend stand-in for the smart-pen notebook's server (/mxbj/api/...: note accounts, pen binding, notebooks,
 * archives, page and error-book sync, sync settings, Evernote guid map, app version), the edu-cloud account
 * platform query (/aamty/allAccount/queryAccountPlatformInfo) and the public read of the cloud bucket
 * (/mnote/...: the notebook config file with its images, and the pages the app put into the BOS bucket "whty").
 * Replies carry "result" ("000000" = done) and "resultMsg", as the app's BaseModel reads them. Data: the
 * "mnote*" tables of stubs/data/pen.json, the host accounts' "users" and "platforms" (accounts.json), and the
 * BOS objects kept by BosApi. Passwords arrive as the app's md5String (MD5 hex, DES-encoded with the app's key,
 * Base64); they are decoded and compared with the MD5 of the stored password.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class PenApi {

    /** The key the app encodes passwords with (note url.UrlUtil.md5String). */
    private static final String PASSWORD_KEY = "USER_SECRET_KEY_PLACEHOLDER";
    /** Platform code of the notebook's own phone accounts. */
    public static final String PHONE_PLATFORM = "9999999";
    private static final String BUCKET = "whty";

    private final Store store;
    private final BosApi bos;
    private final Random random = new Random();

    private PenApi(Store store, BosApi bos) {
        this.store = store;
        this.bos = bos;
    }

    static PenApi register(Backend b) {
        PenApi api = new PenApi(b.store, BosApi.register(b));
        b.route("/mxbj/api/", api::handle);
        b.route("/aamty/allAccount/queryAccountPlatformInfo", api::queryAccountPlatformInfo);
        b.route("/mnote/", api::publicFile);
        return api;
    }

    private Backend.Reply handle(Backend.Req req) {
        String path = req.path.substring("/mxbj/api".length());
        JsonObject body = req.json();
        JsonObject reply;
        switch (path) {
            case "/user/getInfo": reply = getInfo(body); break;
            case "/user/login": reply = login(body); break;
            case "/user/getVerifyCode": reply = getVerifyCode(body); break;
            case "/user/register": reply = registerUser(body); break;
            case "/user/rePwd": reply = rePwd(body); break;
            case "/user/modifyPwd": reply = withUser(body, this::modifyPwd); break;
            case "/user/modifyEmail": reply = withUser(body, this::modifyEmail); break;
            case "/user/getUserConfig": reply = withUser(body, this::getUserConfig); break;
            case "/user/setUserConfig": reply = withUser(body, this::setUserConfig); break;
            case "/pen/bind": reply = withUser(body, this::bind); break;
            case "/pen/unbind": reply = withUser(body, this::unbind); break;
            case "/note/list": reply = withUser(body, this::noteList); break;
            case "/note/add": reply = withUser(body, this::noteAdd); break;
            case "/note/addBatch": reply = withUser(body, this::noteAddBatch); break;
            case "/note/modifyName": reply = withUser(body, this::modifyName); break;
            case "/note/archive/list": reply = withUser(body, this::archiveList); break;
            case "/note/archive/pageList": reply = withUser(body, this::archivePageList); break;
            case "/note/archiveNote": reply = withUser(body, this::archiveNote); break;
            case "/note/activateNotice": reply = activateNotice(body); break;
            case "/note/pageDataSubmit": reply = withUser(body, this::pageDataSubmit); break;
            case "/note/synErrorNote": reply = withUser(body, this::synErrorNote); break;
            case "/noteGuid/get": reply = guidGet(body); break;
            case "/noteGuid/upload": reply = guidUpload(body); break;
            case "/app/upgrade": reply = upgrade(); break;
            default: return Backend.Reply.status(404, "no route: " + req.path);
        }
        return Backend.Reply.json(reply);
    }

    // ---------------------------------------------------------------- replies

    private static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("result", "000000");
        o.addProperty("resultMsg", "成功");
        return o;
    }

    private static JsonObject fail(String result, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("result", result);
        o.addProperty("resultMsg", message);
        return o;
    }

    private static JsonObject noUser() {
        return fail("010002", "用户不存在");
    }

    /** A call for a notebook account: gets the body and the account it names. */
    private interface UserCall {
        JsonObject call(JsonObject body, JsonObject u);
    }

    /** Answers noUser() unless the body's userId and userPlatformCode name a notebook account. */
    private JsonObject withUser(JsonObject body, UserCall call) {
        JsonObject u = user(body);
        return u == null ? noUser() : call.call(body, u);
    }

    private static String now(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }

    // ---------------------------------------------------------------- accounts

    /** The notebook account of (userId, userPlatformCode), or null. */
    private synchronized JsonObject user(JsonObject body) {
        String userId = Store.str(body, "userId");
        String platform = Store.str(body, "userPlatformCode");
        for (JsonObject u : store.all("mnoteUsers", "userId", userId)) {
            if (Store.str(u, "userPlatformCode").equals(platform)) {
                return u;
            }
        }
        return null;
    }

    /** The notebook account of an edu-cloud (host) user on a platform, made on first use. */
    private synchronized JsonObject cloudUser(JsonObject host, String platform) {
        JsonObject query = new JsonObject();
        query.addProperty("userId", Store.str(host, "personId"));
        query.addProperty("userPlatformCode", platform);
        JsonObject u = user(query);
        if (u == null) {
            u = new JsonObject();
            u.addProperty("userId", Store.str(host, "personId"));
            u.addProperty("userPlatformCode", platform);
            u.addProperty("phone", "");
            u.addProperty("email", Store.str(host, "email"));
            u.addProperty("penMac", "");
            u.addProperty("deviceId", "");
            store.add("mnoteUsers", u);
        }
        return u;
    }

    private JsonObject userReply(JsonObject u, JsonObject reply) {
        reply.addProperty("userId", Store.str(u, "userId"));
        reply.addProperty("userPlatformCode", Store.str(u, "userPlatformCode"));
        reply.addProperty("email", Store.str(u, "email"));
        reply.addProperty("penMac", Store.str(u, "penMac"));
        reply.addProperty("notesVersion", Store.str(store.object("mnoteNotesConfig"), "notesVersion"));
        return reply;
    }

    /** MD5 hex of the password the app sent (its md5String), or "" when it does not decode. */
    static String sentPasswordMd5(String sent) {
        try {
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES")
                    .generateSecret(new DESKeySpec(PASSWORD_KEY.getBytes(StandardCharsets.UTF_8))));
            return new String(cipher.doFinal(Base64.getDecoder().decode(sent)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", x));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Whether the sent password matches the record's (plain "password" or stored "passwordMd5"). */
    private static boolean passwordMatches(JsonObject u, String sent) {
        String stored = u.has("passwordMd5") ? Store.str(u, "passwordMd5") : md5(Store.str(u, "password"));
        String md5 = sentPasswordMd5(sent);
        return !md5.isEmpty() && stored.equalsIgnoreCase(md5);
    }

    private static void setPassword(JsonObject u, String sent) {
        u.remove("password");
        u.addProperty("passwordMd5", sentPasswordMd5(sent));
    }

    /** The host user whose personId is given, or null. */
    private JsonObject hostByPerson(String personId) {
        return store.find("users", "personId", personId);
    }

    /** The host (edu-cloud) user logging in with this account: login name or phone. */
    private JsonObject hostByAccount(String account) {
        if (account.isEmpty()) {
            return null;
        }
        JsonObject u = store.find("users", "loginname", account);
        return u != null ? u : store.find("users", "phone", account);
    }

    private static boolean onPlatform(JsonObject host, String platform) {
        if (host.has("platforms") && host.get("platforms").isJsonArray()) {
            for (JsonElement p : host.getAsJsonArray("platforms")) {
                if (p.getAsString().equals(platform)) {
                    return true;
                }
            }
            return false;
        }
        return Store.str(host, "platformCode").equals(platform);
    }

    /** /user/getInfo: the notebook account of a user of the host app (entered from its home tile). */
    private JsonObject getInfo(JsonObject body) {
        JsonObject host = hostByPerson(Store.str(body, "userId"));
        String platform = Store.str(body, "userPlatformCode");
        if (host == null || !onPlatform(host, platform)) {
            return noUser();
        }
        JsonObject u = cloudUser(host, platform);
        synchronized (this) {
            if (!Store.str(body, "deviceId").isEmpty()) {
                u.addProperty("deviceId", Store.str(body, "deviceId"));
            }
        }
        return userReply(u, ok());
    }

    /**
     * /user/login: loginType "2" = the notebook's own phone account, "1" = an edu-cloud account on the chosen
     * platform. A login from another device than the last one answers 020001 (data to be restored from the cloud).
     */
    private JsonObject login(JsonObject body) {
        String account = Store.str(body, "userAccount");
        String pwd = Store.str(body, "pwd");
        JsonObject u;
        if ("1".equals(Store.str(body, "loginType"))) {
            JsonObject host = hostByAccount(account);
            String platform = Store.str(body, "loginPlatformCode");
            if (host == null || !md5(Store.str(host, "password")).equalsIgnoreCase(sentPasswordMd5(pwd))) {
                return fail("020002", "账号或密码错误");
            }
            if (!onPlatform(host, platform)) {
                return fail("020003", "该账号不属于所选平台");
            }
            u = cloudUser(host, platform);
        } else {
            u = null;
            for (JsonObject c : store.all("mnoteUsers", "phone", account)) {
                if (PHONE_PLATFORM.equals(Store.str(c, "userPlatformCode"))) {
                    u = c;
                }
            }
            if (u == null || !passwordMatches(u, pwd)) {
                return fail("020002", "账号或密码错误");
            }
        }
        String deviceId = Store.str(body, "deviceId");
        boolean changed;
        synchronized (this) {
            String last = Store.str(u, "deviceId");
            changed = !deviceId.isEmpty() && !last.isEmpty() && !last.equals(deviceId);
            if (!deviceId.isEmpty()) {
                u.addProperty("deviceId", deviceId);
            }
        }
        return userReply(u, changed ? fail("020001", "您已更换手机，将从云端恢复笔记") : ok());
    }

    private JsonObject getVerifyCode(JsonObject body) {
        String phone = Store.str(body, "phoneNumber");
        if (!phone.matches("1[0-9]{10}")) {
            return fail("000011", "手机号格式不正确");
        }
        // No text message is sent here, unlike the real service, which texts the code to the
        // phone; the six-digit code is only stored in "mnoteVerifyCodes", so a tester must read it
        // from the stored data to register or reset a password. Any earlier code for the same
        // phone is overwritten.
        String code = String.format("%06d", random.nextInt(1000000));
        synchronized (this) {
            JsonObject sent = store.find("mnoteVerifyCodes", "phone", phone);
            if (sent == null) {
                sent = new JsonObject();
                sent.addProperty("phone", phone);
                store.add("mnoteVerifyCodes", sent);
            }
            sent.addProperty("code", code);
        }
        JsonObject o = ok();
        o.addProperty("resultMsg", "验证码已发送");
        return o;
    }

    /** Whether the code is the one last sent to the phone (kept in "mnoteVerifyCodes": what the user reads off the SMS). */
    private synchronized boolean checkCode(String phone, String code) {
        JsonObject sent = store.find("mnoteVerifyCodes", "phone", phone);
        return !code.isEmpty() && sent != null && code.equals(Store.str(sent, "code"));
    }

    private synchronized void codeUsed(String phone) {
        JsonObject sent = store.find("mnoteVerifyCodes", "phone", phone);
        if (sent != null) {
            store.remove("mnoteVerifyCodes", sent);
        }
    }

    private JsonObject phoneUser(String phone) {
        for (JsonObject c : store.all("mnoteUsers", "phone", phone)) {
            if (PHONE_PLATFORM.equals(Store.str(c, "userPlatformCode"))) {
                return c;
            }
        }
        return null;
    }

    /** /user/register: a new phone account; 000016 when the phone already has an edu-cloud account. */
    private JsonObject registerUser(JsonObject body) {
        String phone = Store.str(body, "phoneNumber");
        if (!checkCode(phone, Store.str(body, "verifyCode"))) {
            return fail("000017", "验证码错误");
        }
        if (store.find("users", "phone", phone) != null) {
            return fail("000016", "该手机号已有教育云账号");
        }
        if (phoneUser(phone) != null) {
            return fail("000015", "该手机号已注册");
        }
        JsonObject u = new JsonObject();
        u.addProperty("userId", "m" + store.nextId());
        u.addProperty("userPlatformCode", PHONE_PLATFORM);
        u.addProperty("phone", phone);
        setPassword(u, Store.str(body, "pwd"));
        u.addProperty("email", "");
        u.addProperty("penMac", "");
        u.addProperty("deviceId", "");
        store.add("mnoteUsers", u);
        codeUsed(phone);
        return ok();
    }

    private JsonObject rePwd(JsonObject body) {
        String phone = Store.str(body, "phoneNumber");
        JsonObject u = phoneUser(phone);
        if (u == null) {
            return fail("000014", "该手机号未注册");
        }
        if (!checkCode(phone, Store.str(body, "verifyCode"))) {
            return fail("000017", "验证码错误");
        }
        synchronized (this) {
            setPassword(u, Store.str(body, "newPwd"));
        }
        codeUsed(phone);
        return ok();
    }

    private JsonObject modifyPwd(JsonObject body, JsonObject u) {
        if (!passwordMatches(u, Store.str(body, "oldPwd"))) {
            return fail("000018", "当前密码错误");
        }
        synchronized (this) {
            setPassword(u, Store.str(body, "newPwd"));
        }
        return ok();
    }

    private JsonObject modifyEmail(JsonObject body, JsonObject u) {
        String email = Store.str(body, "email");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return fail("000019", "邮箱格式不正确");
        }
        synchronized (this) {
            u.addProperty("email", email);
        }
        return ok();
    }

    // ---------------------------------------------------------------- settings

    private synchronized JsonObject config(JsonObject u) {
        for (JsonObject c : store.all("mnoteUserConfigs", "userId", Store.str(u, "userId"))) {
            if (Store.str(c, "userPlatformCode").equals(Store.str(u, "userPlatformCode"))) {
                return c;
            }
        }
        JsonObject c = new JsonObject();
        c.addProperty("userId", Store.str(u, "userId"));
        c.addProperty("userPlatformCode", Store.str(u, "userPlatformCode"));
        c.addProperty("isSynCloud", false);
        c.addProperty("synCloudLastTime", "");
        c.addProperty("isSynErrorNote", false);
        c.addProperty("synErrorNoteLastTime", "");
        store.add("mnoteUserConfigs", c);
        return c;
    }

    private JsonObject getUserConfig(JsonObject body, JsonObject u) {
        JsonObject c = config(u);
        JsonObject o = ok();
        synchronized (this) {
            for (String f : new String[] {"isSynCloud", "synCloudLastTime", "isSynErrorNote", "synErrorNoteLastTime"}) {
                o.add(f, c.get(f));
            }
        }
        return o;
    }

    private static boolean flag(JsonObject body, String field) {
        String v = Store.str(body, field);
        return "true".equalsIgnoreCase(v) || "1".equals(v);
    }

    private JsonObject setUserConfig(JsonObject body, JsonObject u) {
        JsonObject c = config(u);
        synchronized (this) {
            if (body.has("isSynCloud")) {
                c.addProperty("isSynCloud", flag(body, "isSynCloud"));
            }
            if (body.has("isSynErrorNote")) {
                c.addProperty("isSynErrorNote", flag(body, "isSynErrorNote"));
            }
        }
        return ok();
    }

    // ---------------------------------------------------------------- pen

    /** /pen/bind: a pen bound to another account answers 030001 unless isBind "1" moves it over. */
    private synchronized JsonObject bind(JsonObject body, JsonObject u) {
        String mac = Store.str(body, "penMac");
        if (mac.isEmpty()) {
            return fail("030002", "智能笔地址为空");
        }
        for (JsonObject other : store.all("mnoteUsers", "penMac", mac)) {
            if (other != u) {
                if (!"1".equals(Store.str(body, "isBind"))) {
                    return fail("030001", "该智能笔已被其他账号绑定，继续绑定将解除原账号的绑定，是否继续？");
                }
                other.addProperty("penMac", "");
            }
        }
        u.addProperty("penMac", mac);
        return ok();
    }

    private synchronized JsonObject unbind(JsonObject body, JsonObject u) {
        if (Store.str(u, "penMac").isEmpty()) {
            return fail("030003", "没有绑定智能笔");
        }
        u.addProperty("penMac", "");
        return ok();
    }

    // ---------------------------------------------------------------- notebooks

    private synchronized JsonObject notebook(JsonObject u, String noteId) {
        for (JsonObject n : store.all("mnoteNotebooks", "userId", Store.str(u, "userId"))) {
            if (Store.str(n, "userPlatformCode").equals(Store.str(u, "userPlatformCode")) && Store.str(n, "noteId").equals(noteId)) {
                return n;
            }
        }
        return null;
    }

    private String subjectName(String subjectId) {
        JsonObject s = store.find("mnoteSubjects", "subjectId", subjectId);
        return s == null ? "" : Store.str(s, "subjectName");
    }

    /** The config's name of a notebook kind, or "". */
    private String configName(String noteId) {
        JsonArray list = store.object("mnoteNotesConfig").getAsJsonArray("noteList");
        if (list != null) {
            for (JsonElement e : list) {
                if (Store.str(e.getAsJsonObject(), "noteId").equals(noteId)) {
                    return Store.str(e.getAsJsonObject(), "noteName");
                }
            }
        }
        return "";
    }

    private JsonObject noteList(JsonObject body, JsonObject u) {
        JsonArray list = new JsonArray();
        synchronized (this) {
            for (JsonObject n : store.all("mnoteNotebooks", "userId", Store.str(u, "userId"))) {
                if (!Store.str(n, "userPlatformCode").equals(Store.str(u, "userPlatformCode"))) {
                    continue;
                }
                JsonObject o = new JsonObject();
                o.addProperty("noteId", Store.str(n, "noteId"));
                o.addProperty("noteName", Store.str(n, "noteName"));
                o.addProperty("createTime", Store.str(n, "createTime"));
                o.addProperty("subjectId", Store.str(n, "subjectId"));
                o.addProperty("subjectName", subjectName(Store.str(n, "subjectId")));
                list.add(o);
            }
        }
        JsonObject o = ok();
        o.add("noteList", list);
        return o;
    }

    /** Adds a notebook, or sets the subject (and name) of one the user already has. */
    private synchronized void putNotebook(JsonObject u, String noteId, String noteName, String createTime, String subjectId) {
        JsonObject n = notebook(u, noteId);
        if (n == null) {
            n = new JsonObject();
            n.addProperty("userId", Store.str(u, "userId"));
            n.addProperty("userPlatformCode", Store.str(u, "userPlatformCode"));
            n.addProperty("noteId", noteId);
            n.addProperty("noteName", noteName.isEmpty() ? configName(noteId) : noteName);
            n.addProperty("createTime", createTime.isEmpty() || "null".equals(createTime) ? now("yyyyMMddHHmmss") : createTime);
            n.addProperty("subjectId", subjectId);
            store.add("mnoteNotebooks", n);
        } else {
            if (!subjectId.isEmpty()) {
                n.addProperty("subjectId", subjectId);
            }
            if (!noteName.isEmpty()) {
                n.addProperty("noteName", noteName);
            }
        }
    }

    private JsonObject noteAdd(JsonObject body, JsonObject u) {
        String noteId = Store.str(body, "noteId");
        if (noteId.isEmpty()) {
            return fail("040002", "笔记本编号为空");
        }
        putNotebook(u, noteId, Store.str(body, "noteName"), Store.str(body, "createTime"), Store.str(body, "subjectId"));
        return ok();
    }

    /** /note/addBatch: notebooks that were only on the phone; ones the server has already are left as they are. */
    private JsonObject noteAddBatch(JsonObject body, JsonObject u) {
        if (body.has("noteList") && body.get("noteList").isJsonArray()) {
            for (JsonElement e : body.getAsJsonArray("noteList")) {
                JsonObject n = e.getAsJsonObject();
                String noteId = Store.str(n, "noteId");
                if (noteId.isEmpty() || notebook(u, noteId) != null) {
                    continue;
                }
                String name = Store.str(n, "userName").isEmpty() ? Store.str(n, "noteName") : Store.str(n, "userName");
                putNotebook(u, noteId, name, Store.str(n, "createTime"), Store.str(n, "subjectId"));
            }
        }
        return ok();
    }

    private JsonObject modifyName(JsonObject body, JsonObject u) {
        String name = Store.str(body, "noteName").trim();
        synchronized (this) {
            JsonObject n = notebook(u, Store.str(body, "noteId"));
            if (n == null) {
                return fail("040003", "笔记本不存在");
            }
            if (name.isEmpty()) {
                return fail("040004", "笔记本名称不能为空");
            }
            n.addProperty("noteName", name);
        }
        return ok();
    }

    // ---------------------------------------------------------------- archives

    private JsonObject archiveList(JsonObject body, JsonObject u) {
        JsonArray list = new JsonArray();
        synchronized (this) {
            for (JsonObject a : store.all("mnoteArchives", "userId", Store.str(u, "userId"))) {
                if (!Store.str(a, "userPlatformCode").equals(Store.str(u, "userPlatformCode"))) {
                    continue;
                }
                JsonObject o = new JsonObject();
                for (String f : new String[] {"noteId", "archiveNoteId", "archiveTime", "noteName"}) {
                    o.addProperty(f, Store.str(a, f));
                }
                o.add("startTime", a.get("startTime"));
                o.add("endTime", a.get("endTime"));
                list.add(o);
            }
        }
        JsonObject o = ok();
        o.add("noteList", list);
        return o;
    }

    private synchronized JsonObject archive(String archiveNoteId) {
        return store.find("mnoteArchives", "archiveNoteId", archiveNoteId);
    }

    /** /note/archive/pageList: the page images of an archive, by page number. */
    private JsonObject archivePageList(JsonObject body, JsonObject u) {
        JsonArray list = new JsonArray();
        synchronized (this) {
            JsonObject a = archive(Store.str(body, "archiveNoteId"));
            if (a == null || !Store.str(a, "userId").equals(Store.str(u, "userId"))) {
                return fail("040001", "收藏的笔记本不存在");
            }
            for (JsonElement e : a.getAsJsonArray("pageList")) {
                JsonObject p = e.getAsJsonObject();
                if (!"1".equals(Store.str(p, "mediaType")) || !Store.str(p, "pageId").matches("[0-9]+")) {
                    continue;
                }
                JsonObject o = new JsonObject();
                o.addProperty("pageNum", Integer.parseInt(Store.str(p, "pageId")));
                o.addProperty("pageImageUrl", Store.str(p, "pageFileUrl"));
                o.add("lastModified", p.get("lastModified"));
                list.add(o);
            }
        }
        JsonObject o = ok();
        o.add("pageList", list);
        return o;
    }

    /** /note/archiveNote: the notebook leaves the shelf for the collection, with the pages copied to the cloud. */
    private JsonObject archiveNote(JsonObject body, JsonObject u) {
        String noteId = Store.str(body, "noteId");
        synchronized (this) {
            JsonObject n = notebook(u, noteId);
            JsonArray pages = body.has("pageList") && body.get("pageList").isJsonArray() ? body.getAsJsonArray("pageList") : new JsonArray();
            long start = Long.MAX_VALUE;
            long end = 0;
            for (JsonElement e : pages) {
                long t = e.getAsJsonObject().has("lastModified") ? e.getAsJsonObject().get("lastModified").getAsLong() : 0;
                start = Math.min(start, t);
                end = Math.max(end, t);
            }
            if (pages.size() == 0) {
                start = end = System.currentTimeMillis();
            }
            JsonObject a = new JsonObject();
            a.addProperty("archiveNoteId", "a" + store.nextId());
            a.addProperty("userId", Store.str(u, "userId"));
            a.addProperty("userPlatformCode", Store.str(u, "userPlatformCode"));
            a.addProperty("noteId", noteId);
            a.addProperty("noteName", n == null ? configName(noteId) : Store.str(n, "noteName"));
            a.addProperty("subjectId", n == null ? "" : Store.str(n, "subjectId"));
            a.addProperty("createTime", n == null ? "" : Store.str(n, "createTime"));
            a.addProperty("archiveTime", Store.str(body, "archiveTime").isEmpty() ? now("yyyyMMddHHmmss") : Store.str(body, "archiveTime"));
            a.addProperty("startTime", start);
            a.addProperty("endTime", end);
            a.add("pageList", pages);
            store.add("mnoteArchives", a);
            if (n != null) {
                store.remove("mnoteNotebooks", n);
            }
        }
        return ok();
    }

    /** /note/activateNotice: an archived notebook goes back on its owner's shelf. */
    private JsonObject activateNotice(JsonObject body) {
        synchronized (this) {
            JsonObject a = archive(Store.str(body, "archiveNoteId"));
            if (a == null) {
                return fail("040001", "收藏的笔记本不存在");
            }
            JsonObject owner = new JsonObject();
            owner.addProperty("userId", Store.str(a, "userId"));
            owner.addProperty("userPlatformCode", Store.str(a, "userPlatformCode"));
            JsonObject u = user(owner);
            if (u != null) {
                JsonObject n = notebook(u, Store.str(a, "noteId"));
                if (n != null) {
                    store.remove("mnoteNotebooks", n);
                }
                putNotebook(u, Store.str(a, "noteId"), Store.str(a, "noteName"), Store.str(a, "createTime"), Store.str(a, "subjectId"));
            }
            store.remove("mnoteArchives", a);
        }
        return ok();
    }

    // ---------------------------------------------------------------- sync

    /** /note/pageDataSubmit: the pages now in the cloud (one record per note, page and file kind). */
    private JsonObject pageDataSubmit(JsonObject body, JsonObject u) {
        if (!body.has("pageList") || !body.get("pageList").isJsonArray()) {
            return fail("050001", "没有页面数据");
        }
        synchronized (this) {
            for (JsonElement e : body.getAsJsonArray("pageList")) {
                JsonObject p = e.getAsJsonObject();
                JsonObject stored = null;
                for (JsonObject s : store.all("mnotePages", "userId", Store.str(u, "userId"))) {
                    if (Store.str(s, "userPlatformCode").equals(Store.str(u, "userPlatformCode"))
                            && Store.str(s, "noteId").equals(Store.str(p, "noteId"))
                            && Store.str(s, "pageId").equals(Store.str(p, "pageId"))
                            && Store.str(s, "mediaType").equals(Store.str(p, "mediaType"))) {
                        stored = s;
                    }
                }
                if (stored == null) {
                    stored = new JsonObject();
                    stored.addProperty("userId", Store.str(u, "userId"));
                    stored.addProperty("userPlatformCode", Store.str(u, "userPlatformCode"));
                    store.add("mnotePages", stored);
                }
                for (String f : new String[] {"noteId", "pageId", "mediaType", "pageFileUrl", "fileLength", "lastModified"}) {
                    stored.add(f, p.get(f));
                }
            }
            config(u).addProperty("synCloudLastTime", now("yyyy-MM-dd HH:mm:ss"));
        }
        return ok();
    }

    /** /note/synErrorNote: error-book questions (one image each) for the wrong-question book. */
    private JsonObject synErrorNote(JsonObject body, JsonObject u) {
        if (!body.has("noteList") || !body.get("noteList").isJsonArray()) {
            return fail("050001", "没有错题数据");
        }
        synchronized (this) {
            for (JsonElement e : body.getAsJsonArray("noteList")) {
                JsonObject q = e.getAsJsonObject().deepCopy();
                for (JsonObject s : store.all("mnoteErrorNotes", "imgPath", Store.str(q, "imgPath"))) {
                    store.remove("mnoteErrorNotes", s);
                }
                q.addProperty("userId", Store.str(u, "userId"));
                q.addProperty("userPlatformCode", Store.str(u, "userPlatformCode"));
                store.add("mnoteErrorNotes", q);
            }
            config(u).addProperty("synErrorNoteLastTime", now("yyyy-MM-dd HH:mm:ss"));
        }
        return ok();
    }

    private synchronized JsonObject guidRecord(JsonObject body) {
        for (JsonObject g : store.all("mnoteGuids", "userId", Store.str(body, "userId"))) {
            if (Store.str(g, "userPlatformCode").equals(Store.str(body, "userPlatformCode"))
                    && Store.str(g, "everNoteId").equals(Store.str(body, "everNoteId"))) {
                return g;
            }
        }
        return null;
    }

    private JsonObject guidGet(JsonObject body) {
        JsonObject g = guidRecord(body);
        JsonObject o = ok();
        o.addProperty("guidKeys", g == null ? "" : Store.str(g, "guidKeys"));
        return o;
    }

    private JsonObject guidUpload(JsonObject body) {
        synchronized (this) {
            JsonObject g = guidRecord(body);
            if (g == null) {
                g = new JsonObject();
                g.addProperty("userId", Store.str(body, "userId"));
                g.addProperty("userPlatformCode", Store.str(body, "userPlatformCode"));
                g.addProperty("everNoteId", Store.str(body, "everNoteId"));
                store.add("mnoteGuids", g);
            }
            g.addProperty("guidKeys", Store.str(body, "guidKeys"));
        }
        return ok();
    }

    private JsonObject upgrade() {
        JsonObject app = store.object("mnoteApp");
        JsonObject o = ok();
        synchronized (this) {
            for (String f : app.keySet()) {
                o.add(f, app.get(f));
            }
        }
        return o;
    }

    // ---------------------------------------------------------------- edu-cloud platform query

    /** Which platform(s) an edu-cloud account is on: one (data object) or several (301000, data list). */
    private Backend.Reply queryAccountPlatformInfo(Backend.Req req) {
        JsonObject host = hostByAccount(Store.str(req.json(), "account"));
        if (host == null) {
            return Backend.Reply.json(fail("301001", "账号不存在"));
        }
        JsonArray platforms = new JsonArray();
        if (host.has("platforms") && host.get("platforms").isJsonArray()) {
            for (JsonElement p : host.getAsJsonArray("platforms")) {
                platforms.add(platform(p.getAsString()));
            }
        } else {
            platforms.add(platform(Store.str(host, "platformCode")));
        }
        JsonObject o;
        if (platforms.size() == 1) {
            o = ok();
            o.add("data", platforms.get(0));
        } else {
            o = fail("301000", "该账号属于多个平台，请选择");
            o.add("data", platforms);
        }
        return Backend.Reply.json(o);
    }

    private JsonObject platform(String code) {
        JsonObject p = new JsonObject();
        p.addProperty("platformCode", code);
        p.addProperty("platformName", Store.str(store.find("platforms", "platformCode", code), "platformName"));
        return p;
    }

    // ---------------------------------------------------------------- public read of the cloud bucket

    /**
     * GET /mnote/...: the notebook config file (its image paths made into addresses of this server), its images,
     * and otherwise the object of that key in the BOS bucket the app syncs to.
     */
    private Backend.Reply publicFile(Backend.Req req) {
        String key = req.path.substring(1);
        try {
            key = java.net.URLDecoder.decode(key, "UTF-8");
        } catch (Exception e) {
            // keep it raw
        }
        String base = "http://" + req.header("host") + "/";
        if ("mnote/notesconfig/notes_info_list.txt".equals(key)) {
            JsonObject config = store.object("mnoteNotesConfig").deepCopy();
            if (config.has("noteList")) {
                for (JsonElement e : config.getAsJsonArray("noteList")) {
                    JsonObject n = e.getAsJsonObject();
                    for (String f : new String[] {"coverImageUrl", "headpageUrl", "oddPageUrl", "evenPageUrl"}) {
                        if (!Store.str(n, f).isEmpty()) {
                            n.addProperty(f, base + Store.str(n, f));
                        }
                    }
                }
            }
            return Backend.Reply.bytes("text/plain;charset=UTF-8", config.toString().getBytes(StandardCharsets.UTF_8));
        }
        JsonObject file = store.find("mnoteFiles", "path", key);
        if (file != null) {
            return Backend.Reply.bytes(Store.str(file, "contentType"), Base64.getDecoder().decode(Store.str(file, "data")));
        }
        JsonObject o = bos.object(BUCKET, key);
        if (o == null) {
            return Backend.Reply.status(404, "NoSuchKey: " + key);
        }
        return Backend.Reply.bytes(Store.str(o, "contentType"), bos.bytes(BUCKET, key));
    }
}
