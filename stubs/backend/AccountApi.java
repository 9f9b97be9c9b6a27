/*
 * Backend stand-in: the gateway's account methods (log in and out, sessions, verification codes, register,
 * reset and change the password, bind the phone and the school account, schools and grades, the head image,
 * the client version check), the auth centre's class query (/aamif/) and the client download, working on
 * the "users", "platforms", "schools", "grades", "classes", "eduAccounts", "clientVersions" and "userIcons"
 * tables of the seed data.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class AccountApi {

    private final Store store;
    /** sessionId -> accountId of the logged-in user */
    private final Map<String, String> sessions = new HashMap<>();
    /** phone -> the verification code last sent to it */
    private final Map<String, String> codes = new HashMap<>();
    private final Random random = new Random();

    private AccountApi(Store store) {
        this.store = store;
    }

    static AccountApi register(Backend b) {
        AccountApi api = new AccountApi(b.store);
        b.method("account.logon", api::logon);
        b.method("account.aam", api::aam);
        b.userMethod("account.aamUser", api::aamUser);
        b.method("account.verificationCode", api::verificationCode);
        b.method("account.register", api::register);
        b.method("account.forgot", api::forgot);
        b.userMethod("account.binding", api::binding);
        b.userMethod("account.unlink", api::unlink);
        b.method("account.loginout", api::loginout);
        b.userMethod("t.account.queryPhoneActCode", api::queryPhoneActCode);
        b.userMethod("t.account.bindphone", api::bindphone);
        b.userMethod("t.account.updatePhone", api::updatePhone);
        b.userMethod("t.account.resetpasswd", api::resetpasswd);
        b.method("temporary.school", api::school);
        b.method("temporary.allGrade", api::allGrade);
        b.method("account.registerInit", api::registerInit);
        b.method("session.refresh", api::refresh);
        b.userMethod("account.uploadIcon", api::uploadIcon);
        b.method("client.version", api::clientVersion);
        b.route("/aamif/rest/classinfo/query", api::classInfo);
        b.route("/aamif/icon/", api::icon);
        b.route("/appupdate/", api::download);
        return api;
    }

    /** The user of a live session, or null. */
    public synchronized JsonObject user(String sessionId) {
        String id = sessions.get(sessionId);
        return id == null ? null : store.find("users", "accountId", id);
    }

    /** The user of the request's sessionId (also read as userSessionId), or null. */
    public JsonObject user(Backend.Req req) {
        String sessionId = req.param("sessionId");
        return user(sessionId.isEmpty() ? req.param("userSessionId") : sessionId);
    }

    /** The code last sent to a phone: what the user reads off the SMS. */
    public synchronized String codeSentTo(String phone) {
        return codes.get(phone);
    }

    private synchronized String newSession(JsonObject user) {
        String sessionId = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
        sessions.put(sessionId, Store.str(user, "accountId"));
        return sessionId;
    }

    private JsonObject byLogin(String account) {
        JsonObject user = store.find("users", "loginname", account);
        return user != null ? user : store.find("users", "phone", account);
    }

    private synchronized boolean checkCode(String phone, String code) {
        // An empty code never matches. A matching code is not used up: it passes again until
        // sendCode puts a new code for that phone.
        return !code.isEmpty() && code.equals(codes.get(phone));
    }

    private JsonObject logon(Backend.Req req) {
        JsonObject user = byLogin(req.param("account"));
        if (user == null || !Store.str(user, "password").equals(req.param("password"))) {
            return Backend.refuse("isv.login-failed", "用户名或密码错误");
        }
        JsonArray platforms = user.has("platforms") ? user.getAsJsonArray("platforms") : new JsonArray();
        String platformCode = req.param("platformCode");
        if (platformCode.isEmpty() && platforms.size() > 1) {
            JsonObject o = new JsonObject();
            o.addProperty("result", "000002");
            JsonArray list = new JsonArray();
            for (int i = 0; i < platforms.size(); i++) {
                JsonObject p = store.find("platforms", "platformCode", platforms.get(i).getAsString());
                if (p != null) {
                    list.add(p);
                }
            }
            o.add("platList", list);
            return o;
        }
        if (!platformCode.isEmpty()) {
            user.addProperty("platformCode", platformCode);
        }
        user.addProperty("xingeToken", req.param("xingeToken"));
        if ("teacher".equals(Store.str(user, "type"))) {
            JsonObject o = new JsonObject();
            o.addProperty("code", "teacher");
            o.addProperty("result", "000000");
            return o;
        }
        if (user.has("needsInfo") && user.get("needsInfo").getAsBoolean()) {
            JsonObject o = new JsonObject();
            o.addProperty("code", "student");
            o.addProperty("result", "000001");
            o.addProperty("name", Store.str(user, "name"));
            o.addProperty("personId", Store.str(user, "personId"));
            // This usessionId is not a separate session. It is "u" plus the accountId, and aam
            // checks for that same value before it completes the profile and opens a real session.
            o.addProperty("usessionId", "u" + Store.str(user, "accountId"));
            return o;
        }
        JsonObject o = loginReply(user, newSession(user));
        o.addProperty("code", "student");
        o.addProperty("result", "000000");
        return o;
    }

    /** What a successful login hands back: the account, its subject editions, the session. */
    private JsonObject loginReply(JsonObject user, String sessionId) {
        JsonObject o = new JsonObject();
        JsonObject account = new JsonObject();
        for (String f : new String[]{"accountId", "name", "loginname", "password", "counttype", "phone", "grade",
                "school", "state", "email", "sexy", "age", "usericon", "level", "createTime", "aamAccount",
                "schoolName", "gradeName", "classId", "className", "platformCode"}) {
            account.addProperty(f, Store.str(user, f));
        }
        o.add("account", account);
        o.add("userSubjectEdition", user.has("subjects") ? user.get("subjects") : new JsonArray());
        o.addProperty("sessionId", sessionId);
        o.addProperty("usessionId", "u" + Store.str(user, "accountId"));
        o.addProperty("personId", Store.str(user, "personId"));
        o.addProperty("platformCode", Store.str(user, "platformCode"));
        JsonObject summer = store.object("summerPaperPackage");
        if (summer.size() > 0) {
            o.add("summerPaperPackage", summer);
        }
        return o;
    }

    private JsonObject aam(Backend.Req req) {
        JsonObject user = store.find("users", "personId", req.param("persionId"));
        if (user == null || !("u" + Store.str(user, "accountId")).equals(req.param("usessionId"))) {
            return Backend.refuse("isv.user-not-exist", "用户不存在");
        }
        if (!checkCode(req.param("phone"), req.param("code"))) {
            return Backend.refuse("isv.code-error", "验证码错误");
        }
        user.addProperty("phone", req.param("phone"));
        user.addProperty("aamAccount", req.param("aamAccount"));
        user.addProperty("needsInfo", false);
        return loginReply(user, newSession(user));
    }

    /** The logged-in user's profile, as the app keeps it (pref aamUserJson). */
    private JsonObject aamUser(Backend.Req req, JsonObject user) {
        JsonObject o = new JsonObject();
        o.addProperty("sessionId", req.param("sessionId"));
        o.addProperty("personid", Store.str(user, "personId"));
        o.addProperty("account", Store.str(user, "loginname"));
        o.addProperty("name", Store.str(user, "name"));
        o.addProperty("mobnum", Store.str(user, "phone"));
        o.addProperty("gradeid", Store.str(user, "grade"));
        o.addProperty("periodsid", Store.str(user, "periodId"));
        o.addProperty("orgaid", Store.str(user, "school"));
        o.addProperty("organame", Store.str(user, "schoolName"));
        o.addProperty("classid", Store.str(user, "classId"));
        o.addProperty("classname", Store.str(user, "className"));
        o.addProperty("examNo", Store.str(user, "examNo"));
        o.addProperty("platformCode", Store.str(user, "platformCode"));
        o.addProperty("loginPlatformCode", Store.str(user, "platformCode"));
        o.addProperty("usessionid", "u" + Store.str(user, "accountId"));
        JsonObject logoMap = new JsonObject();
        logoMap.addProperty("2", Store.str(user, "usericon"));
        o.add("logoMap", logoMap);
        return o;
    }

    private synchronized JsonObject sendCode(String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone, code);
        System.out.println("backend: verification code for " + phone + ": " + code);
        return Backend.done("验证码已发送");
    }

    private JsonObject verificationCode(Backend.Req req) {
        String phone = req.param("phone");
        if (!phone.matches("1\\d{10}")) {
            return Backend.refuse("isv.phone-error", "手机号码格式不正确");
        }
        boolean known = byLogin(phone) != null;
        if ("2".equals(req.param("flag")) && !known) {
            return Backend.refuse("isv.user-not-exist", "该手机号未注册");
        }
        return sendCode(phone);
    }

    private JsonObject register(Backend.Req req) {
        String phone = req.param("account");
        if (byLogin(phone) != null) {
            return Backend.refuse("isv.user-exist", "该手机号已注册");
        }
        if (!checkCode(phone, req.param("code"))) {
            return Backend.refuse("isv.code-error", "验证码错误");
        }
        JsonObject user = new JsonObject();
        String id = store.nextId();
        user.addProperty("accountId", id);
        user.addProperty("personId", "p" + id);
        user.addProperty("type", "student");
        user.addProperty("loginname", phone);
        user.addProperty("phone", phone);
        user.addProperty("password", req.param("password"));
        user.addProperty("name", req.param("name"));
        user.addProperty("grade", req.param("grade"));
        user.addProperty("gradeName", req.param("gradeName"));
        user.addProperty("school", req.param("school"));
        user.addProperty("schoolName", req.param("schoolName"));
        store.add("users", user);
        return Backend.done("注册成功");
    }

    private JsonObject forgot(Backend.Req req) {
        JsonObject user = byLogin(req.param("account"));
        if (user == null) {
            return Backend.refuse("isv.user-not-exist", "该手机号未注册");
        }
        if (!checkCode(Store.str(user, "phone"), req.param("code"))) {
            return Backend.refuse("isv.code-error", "验证码错误");
        }
        user.addProperty("password", req.param("password"));
        return Backend.done("密码已重置");
    }

    private JsonObject binding(Backend.Req req, JsonObject user) {
        JsonObject edu = store.find("eduAccounts", "account", req.param("aamAccount"));
        if (edu == null || !Store.str(edu, "password").equals(req.param("aamPassword"))) {
            return Backend.refuse("isv.aam-error", "慧学账号或密码错误");
        }
        user.addProperty("aamAccount", req.param("aamAccount"));
        return Backend.done("绑定成功");
    }

    private JsonObject unlink(Backend.Req req, JsonObject user) {
        user.addProperty("aamAccount", "");
        return Backend.done("解绑成功");
    }

    private JsonObject loginout(Backend.Req req) {
        synchronized (this) {
            sessions.remove(req.param("sessionId"));
        }
        return Backend.done("已退出");
    }

    private JsonObject queryPhoneActCode(Backend.Req req, JsonObject user) {
        return verificationCode(req);
    }

    private JsonObject bindphone(Backend.Req req, JsonObject user) {
        if (!checkCode(req.param("phone"), req.param("validNum"))) {
            return Backend.refuse("isv.code-error", "验证码错误");
        }
        user.addProperty("phone", req.param("phone"));
        return Backend.done("绑定成功");
    }

    private JsonObject updatePhone(Backend.Req req, JsonObject user) {
        if (!Store.str(user, "phone").equals(req.param("originPhone"))) {
            return Backend.refuse("isv.phone-error", "原手机号不正确");
        }
        if (!checkCode(req.param("newPhone"), req.param("validNum"))) {
            return Backend.refuse("isv.code-error", "验证码错误");
        }
        user.addProperty("phone", req.param("newPhone"));
        return Backend.done("修改成功");
    }

    private JsonObject resetpasswd(Backend.Req req, JsonObject user) {
        if (!Store.str(user, "password").equals(req.param("oldPassword"))) {
            return Backend.refuse("isv.password-error", "原密码错误");
        }
        user.addProperty("password", req.param("newPassword"));
        return Backend.done("修改密码成功");
    }

    private JsonObject school(Backend.Req req) {
        JsonArray data = new JsonArray();
        for (JsonObject s : store.all("schools", null, null)) {
            if (Store.str(s, "school_name").contains(req.param("schoolName"))) {
                data.add(s);
            }
        }
        JsonObject o = new JsonObject();
        o.add("data", data);
        return o;
    }

    private JsonObject allGrade(Backend.Req req) {
        JsonObject o = new JsonObject();
        o.add("data", store.table("grades"));
        return o;
    }

    private JsonObject registerInit(Backend.Req req) {
        JsonObject date = new JsonObject();
        date.add("gradeList", store.table("grades"));
        date.add("schoolList", store.table("schools"));
        JsonObject o = new JsonObject();
        o.add("date", date);
        return o;
    }

    private JsonObject refresh(Backend.Req req) {
        JsonObject o = new JsonObject();
        o.addProperty("flag", user(req) == null ? 0 : 1);
        return o;
    }

    /** Scheme, host and port the request came to: the base of the addresses handed back. */
    private static String base(Backend.Req req) {
        return "http://" + req.header("host");
    }

    /** Keeps the uploaded head image (Base64 JPEG) and makes it the user's icon. */
    private JsonObject uploadIcon(Backend.Req req, JsonObject user) {
        byte[] image;
        try {
            // The image is decoded only so that empty or malformed Base64 can be refused. The
            // bytes are not checked to be a JPEG, and the stored text is what icon later decodes
            // and serves.
            image = Base64.getDecoder().decode(req.param("image"));
        } catch (IllegalArgumentException e) {
            image = new byte[0];
        }
        if (image.length == 0) {
            return Backend.refuse("isv.image-error", "图片格式不正确");
        }
        JsonObject icon = new JsonObject();
        String id = store.nextId();
        icon.addProperty("id", id);
        icon.addProperty("accountId", Store.str(user, "accountId"));
        icon.addProperty("image", req.param("image"));
        store.add("userIcons", icon);
        String iconPath = base(req) + "/aamif/icon/" + id + ".jpg";
        user.addProperty("usericon", iconPath);
        JsonObject o = new JsonObject();
        o.addProperty("iconPath", iconPath);
        return o;
    }

    private Backend.Reply icon(Backend.Req req) {
        String name = req.path.substring(req.path.lastIndexOf('/') + 1);
        JsonObject icon = store.find("userIcons", "id", name.replace(".jpg", ""));
        if (icon == null) {
            return Backend.Reply.status(404, "no icon: " + name);
        }
        return Backend.Reply.bytes("image/jpeg", Base64.getDecoder().decode(Store.str(icon, "image")));
    }

    /** The newest client of the platform (osType); the app compares its vcod with its own version code. */
    private JsonObject clientVersion(Backend.Req req) {
        JsonObject latest = null;
        for (JsonObject v : store.all("clientVersions", "cod", req.param("osType"))) {
            if (latest == null || Integer.parseInt(Store.str(v, "vcod")) > Integer.parseInt(Store.str(latest, "vcod"))) {
                latest = v;
            }
        }
        JsonObject o = new JsonObject();
        if (latest != null) {
            JsonObject client = new JsonObject();
            for (String f : new String[]{"cod", "forced", "name", "time", "txt", "vcod", "vnum"}) {
                client.addProperty(f, Store.str(latest, f));
            }
            client.addProperty("url", base(req) + "/appupdate/" + Store.str(latest, "file"));
            o.add("client", client);
        }
        return o;
    }

    /** The client package of a version (its bytes are the version record: no real build exists here). */
    private Backend.Reply download(Backend.Req req) {
        String file = req.path.substring(req.path.lastIndexOf('/') + 1);
        JsonObject v = store.find("clientVersions", "file", file);
        if (v == null) {
            return Backend.Reply.status(404, "no file: " + file);
        }
        return Backend.Reply.bytes("application/vnd.android.package-archive",
                v.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** The auth centre's class query: classes filtered by classid and orgaid (the school) when given. */
    private Backend.Reply classInfo(Backend.Req req) {
        JsonArray list = new JsonArray();
        for (JsonObject c : store.all("classes", null, null)) {
            if ((req.param("classid").isEmpty() || req.param("classid").equals(Store.str(c, "classid")))
                    && (req.param("orgaid").isEmpty() || req.param("orgaid").equals(Store.str(c, "orgaid")))) {
                JsonObject item = new JsonObject();
                item.addProperty("classid", Store.str(c, "classid"));
                item.addProperty("classname", Store.str(c, "classname"));
                list.add(item);
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("result", "000000");
        o.addProperty("start", "0");
        o.addProperty("count", String.valueOf(list.size()));
        o.add("classinfolist", list);
        return Backend.Reply.json(o);
    }
}
