/*
 * Backend stand-in for the course centre's homework and guidance services (/coursecenter_api/...) and the
 * CMS call that registers an uploaded BOS object (/cms-gateway/finishUploadBosFile), on the seed data of
 * stubs/data/work.json with "users" from accounts.json. It also registers BosApi (the object store the
 * uploads go to). Requests are JSON bodies that carry userSessionId ("u" + accountId, the usessionid the
 * app keeps); replies use the course centre's envelope {result: "000000" on success, desc, data}.
 *
 * Tables:
 *  workStudents        classmates who never log in: {personId, name, classId} (logged-in students come
 *                      from "users" by classId)
 *  workGuidances       {id, classId, title, chapterId, chapterName, subject, content, teacherId, teacherName,
 *                      createTime, planFinishTime, needAnswer "0"/"1", answerType "1" any, "2" picture,
 *                      "3" audio, "4" video, "5" question bank, fileResources [fid], questions [question]}
 *  workGuidanceJoins   who opened a guidance that needs no answer: {guidanceId, userId}
 *  workGuidanceAnswers {id, guidanceId, userId, userName, answerContent, answerTime, files [fid], praise [userId]}
 *  workGuidanceResults question-bank results: {guidanceId, userId, answers {qid: answer}, statuses {qid: 1|2},
 *                      rightNum, wrongNum}
 *  workHomeworks       {hwId, classId, hwType t any, t1 picture, t2 audio, t3 video, t4 notice, isPublic Y/N,
 *                      subject, content, ownerId, ownerName, createTime, planFinishTime, fileResources [fid]}
 *  workHomeworkAnswers {aid, hwId, sid, sName, descriptions, answerTime, files [fid], praisedBy [userId]}
 *  workExams           {id, classId, title, chapterName, subjectName, createrName, createTime, questions}
 *  workExamResults     {paperId, studentId, answers {qid: answer}, statuses {qid: 1|2}, rightNum, wrongNum,
 *                      finishTime}
 *  workFiles           files the CMS knows: {fid, bosKey, fileName, fileLength, md5, userId, createTime}
 * A question is {id, type 0 single, 1 multiple, 2 true/false, 3 fill-in, content, options [text], answer,
 * analysis}; choice answers are letters joined by "," ("A,C"; true/false "A" right, "B" wrong), fill-in
 * answers are the gap texts joined by "@@". Seeds may give "daysAgo" + "time" instead of createTime (answerTime,
 * finishTime) and "dueInDays" instead of planFinishTime, so the data stays recent.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class WorkApi {

    private static final String OK = "000000";
    /** The bucket the app uploads attachments to (UploadFileManager). */
    private static final String BUCKET = "whty";

    private final Store store;
    private final BosApi bos;

    private WorkApi(Store store, BosApi bos) {
        this.store = store;
        this.bos = bos;
    }

    static WorkApi register(Backend b) {
        WorkApi api = new WorkApi(b.store, BosApi.register(b));
        api.loadSeeds();
        String root = "/coursecenter_api/";
        b.route(root + "hwGuidance/hwGuidanceListNew", api.json("userId", api::list));
        b.route(root + "guidance/guidancePushDetail", api.json("userId", api::guidanceDetail));
        b.route(root + "guidance/addAnswer", api.json("userId", api::addAnswer));
        b.route(root + "guidance/praise", api.json("userId", api::guidancePraise));
        b.route(root + "guidance/cancelPraise", api.json("userId", api::guidanceCancelPraise));
        b.route(root + "homeWork/homeWorkDetailNew", api.json("userId", api::homeworkDetail));
        b.route(root + "homeWork/commitHomeWorkT4", api.json("userId", api::confirmNotice));
        b.route(root + "homeWork/commitBlendHomeWork", api.json("userId", api::commitHomework));
        b.route(root + "homeWork/praised", api.json("ownerId", api::homeworkPraise));
        b.route(root + "homeWork/deletePraised", api.json("userId", api::homeworkCancelPraise));
        b.route(root + "examstu/exerciseInit", api.json("studentId", api::exerciseInit));
        b.route(root + "examstu/exerciseSave", api.json("studentId", api::exerciseSave));
        b.route(root + "exampublish/analyzeDetail", api.json("studentId", api::analyzeDetail));
        b.route("/cms-gateway/finishUploadBosFile", api.json("userId", api::finishUpload));
        b.route("/cms-gateway//finishUploadBosFile", api.json("userId", api::finishUpload));
        return api;
    }

    private interface Call {
        JsonObject call(Backend.Req req, JsonObject body, JsonObject user);
    }

    /**
     * A JSON route: reads the body, finds the user of userSessionId, checks that the body's userField names that
     * user, answers in the course centre's envelope.
     */
    private Backend.Route json(String userField, Call call) {
        return req -> {
            JsonObject body = req.json();
            JsonObject user = sessionUser(Store.str(body, "userSessionId"));
            if (user == null) {
                return Backend.Reply.json(fail("000021", "登录已失效，请重新登录"));
            }
            if (!Store.str(user, "personId").equals(Store.str(body, userField))) {
                return Backend.Reply.json(fail("100002", "用户信息不匹配"));
            }
            return Backend.Reply.json(call.call(req, body, user));
        };
    }

    // ------------------------------------------------------------------ seeds and helpers

    /** Turns daysAgo/time and dueInDays into dates, and fills seeded files' size and md5 from the object store. */
    private synchronized void loadSeeds() {
        String[][] dated = {{"workGuidances", "createTime"}, {"workHomeworks", "createTime"}, {"workExams", "createTime"},
                {"workGuidanceAnswers", "answerTime"}, {"workHomeworkAnswers", "answerTime"}, {"workExamResults", "finishTime"}};
        for (String[] table : dated) {
            for (JsonObject o : store.all(table[0], null, null)) {
                if (o.has("daysAgo")) {
                    o.addProperty(table[1], day(-o.get("daysAgo").getAsInt()) + " " + Store.str(o, "time"));
                    o.remove("daysAgo");
                    o.remove("time");
                }
                if (o.has("dueInDays")) {
                    o.addProperty("planFinishTime", day(o.get("dueInDays").getAsInt()) + " 22:00:00");
                    o.remove("dueInDays");
                }
            }
        }
        for (JsonObject f : store.all("workFiles", null, null)) {
            JsonObject object = bos.object(BUCKET, Store.str(f, "bosKey"));
            if (object != null && !f.has("md5")) {
                f.addProperty("fileLength", object.get("size").getAsLong());
                f.addProperty("md5", Store.str(object, "eTag"));
            }
        }
    }

    private static String day(int offset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, offset);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(c.getTime());
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }

    private static JsonObject ok(String desc, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("result", OK);
        o.addProperty("desc", desc);
        if (data != null) {
            o.add("data", data);
        }
        return o;
    }

    private static JsonObject fail(String result, String desc) {
        JsonObject o = new JsonObject();
        o.addProperty("result", result);
        o.addProperty("desc", desc);
        return o;
    }

    private synchronized JsonObject sessionUser(String userSessionId) {
        for (JsonObject u : store.all("users", null, null)) {
            if (("u" + Store.str(u, "accountId")).equals(userSessionId)) {
                return u;
            }
        }
        return null;
    }

    /** Students of a class: the logged-in kind (users) and the seeded classmates, as {personId, name}. */
    private synchronized List<JsonObject> roster(String classId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject u : store.all("users", "classId", classId)) {
            if ("student".equals(Store.str(u, "type"))) {
                JsonObject s = new JsonObject();
                s.addProperty("personId", Store.str(u, "personId"));
                s.addProperty("name", Store.str(u, "name"));
                list.add(s);
            }
        }
        list.addAll(store.all("workStudents", "classId", classId));
        return list;
    }

    private static List<String> strings(JsonObject o, String field) {
        List<String> list = new ArrayList<>();
        if (o.has(field) && o.get(field).isJsonArray()) {
            for (JsonElement e : o.getAsJsonArray(field)) {
                list.add(e.getAsString());
            }
        }
        return list;
    }

    private static JsonArray array(List<String> list) {
        JsonArray a = new JsonArray();
        for (String s : list) {
            a.add(s);
        }
        return a;
    }

    /**
     * Adds the user's praise to an answer (the personIds in its field) or, with add false, takes it back; the
     * texts are the replies when there is no such answer, when it was praised already (or not yet), and when done.
     */
    private static JsonObject praise(JsonObject a, String field, JsonObject user, boolean add, String missing,
                                     String refused, String done) {
        if (a == null) {
            return fail("100404", missing);
        }
        List<String> praise = strings(a, field);
        String personId = Store.str(user, "personId");
        if (add ? praise.contains(personId) : !praise.remove(personId)) {
            return fail(add ? "100008" : "100009", refused);
        }
        if (add) {
            praise.add(personId);
        }
        a.add(field, array(praise));
        return ok(done, null);
    }

    private static String ext(String fileName) {
        int dot = fileName.lastIndexOf('.');
        return dot < 0 ? "" : fileName.substring(dot + 1).toLowerCase(Locale.ROOT);
    }

    /** A known file as the app's NewWorkExtraBean JSON; its URLs point at the object store on this host. */
    private JsonObject file(Backend.Req req, String fid) {
        JsonObject f = store.find("workFiles", "fid", fid);
        JsonObject o = new JsonObject();
        if (f == null) {
            return o;
        }
        String url;
        try {
            url = "http://" + req.header("host") + "/v1/" + BUCKET + "/"
                    + URLEncoder.encode(Store.str(f, "bosKey"), "UTF-8").replace("%2F", "/").replace("+", "%20");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        o.addProperty("resourceId", fid);
        o.addProperty("fid", fid);
        o.addProperty("resourceOldName", Store.str(f, "fileName"));
        o.addProperty("resourceExt", ext(Store.str(f, "fileName")));
        o.addProperty("resourceSize", f.has("fileLength") ? f.get("fileLength").getAsLong() : 0);
        o.addProperty("fileUrl1", url);
        o.addProperty("fileUrl2", url);
        o.addProperty("fileUrl4", url);
        o.addProperty("downUrl", url);
        o.addProperty("md5", Store.str(f, "md5"));
        o.addProperty("creatTime", Store.str(f, "createTime"));
        return o;
    }

    private JsonArray files(Backend.Req req, List<String> fids) {
        JsonArray a = new JsonArray();
        for (String fid : fids) {
            a.add(file(req, fid));
        }
        return a;
    }

    /** The fids of submitted files, or null (with the reason in refusal[0]) when one is unknown or of the wrong kind. */
    private List<String> submittedFiles(JsonArray list, String kind, String[] refusal) {
        List<String> fids = new ArrayList<>();
        for (int i = 0; list != null && i < list.size(); i++) {
            String fid = Store.str(list.get(i).getAsJsonObject(), "fid");
            JsonObject f = store.find("workFiles", "fid", fid);
            if (f == null) {
                refusal[0] = "附件不存在，请重新上传";
                return null;
            }
            String ext = ext(Store.str(f, "fileName"));
            if (kind != null && !Arrays.asList(KINDS.get(kind)).contains(ext)) {
                refusal[0] = "只能提交" + KIND_NAMES.get(kind) + "附件";
                return null;
            }
            fids.add(fid);
        }
        return fids;
    }

    private static final Map<String, String[]> KINDS = new LinkedHashMap<>();
    private static final Map<String, String> KIND_NAMES = new LinkedHashMap<>();

    static {
        KINDS.put("picture", new String[]{"jpg", "jpeg", "png", "gif", "bmp"});
        KINDS.put("audio", new String[]{"mp3", "amr", "wav"});
        KINDS.put("video", new String[]{"mp4", "3gp"});
        KIND_NAMES.put("picture", "图片");
        KIND_NAMES.put("audio", "音频");
        KIND_NAMES.put("video", "视频");
    }

    /** Attachment kind a guidance answerType asks for, or null for any. */
    private static String guidanceKind(String answerType) {
        return "2".equals(answerType) ? "picture" : "3".equals(answerType) ? "audio" : "4".equals(answerType) ? "video" : null;
    }

    /** Attachment kind a homework hwType asks for, or null for any. */
    private static String homeworkKind(String hwType) {
        return "t1".equals(hwType) ? "picture" : "t2".equals(hwType) ? "audio" : "t3".equals(hwType) ? "video" : null;
    }

    // ------------------------------------------------------------------ questions and scoring

    private static String letters(String indexes) {
        List<String> list = new ArrayList<>();
        for (String s : indexes.split(",")) {
            if (!s.trim().isEmpty()) {
                list.add(String.valueOf((char) ('A' + Integer.parseInt(s.trim()))));
            }
        }
        list.sort(null);
        return String.join(",", list);
    }

    /** The student's answer as stored: letters for choice questions, the gap texts for fill-in ones. */
    private static String normalize(JsonObject question, String raw) {
        return question.get("type").getAsInt() == 3 ? raw : letters(raw);
    }

    /** 1 right, 2 wrong. Fill-in gaps are compared trimmed, one by one. */
    private static int score(JsonObject question, String answer) {
        String key = Store.str(question, "answer");
        if (question.get("type").getAsInt() == 3) {
            String[] want = key.split("@@", -1);
            String[] got = answer.split("@@", -1);
            if (want.length != got.length) {
                return 2;
            }
            for (int i = 0; i < want.length; i++) {
                if (!want[i].trim().equals(got[i].trim())) {
                    return 2;
                }
            }
            return 1;
        }
        return key.replace(" ", "").equals(answer) ? 1 : 2;
    }

    /** A question as the app reads it; the key, analysis and the student's result only once a result is given. */
    private static JsonObject question(JsonObject q, String paperId, int order, JsonObject result) {
        JsonObject o = new JsonObject();
        o.addProperty("id", Store.str(q, "id"));
        o.addProperty("paperId", paperId);
        o.addProperty("type", q.get("type").getAsInt());
        o.addProperty("content", Store.str(q, "content"));
        o.addProperty("orderNum", order);
        String userAnswer = result == null ? "" : Store.str(result.getAsJsonObject("answers"), Store.str(q, "id"));
        List<String> key = Arrays.asList(Store.str(q, "answer").split(","));
        List<String> chosen = Arrays.asList(userAnswer.split(","));
        JsonArray options = new JsonArray();
        List<String> texts = strings(q, "options");
        for (int i = 0; i < texts.size(); i++) {
            String letter = String.valueOf((char) ('A' + i));
            JsonObject option = new JsonObject();
            option.addProperty("content", texts.get(i));
            option.addProperty("orderABC", letter);
            option.addProperty("orderNum", i);
            if (result != null) {
                option.addProperty("isRight", key.contains(letter) ? 1 : 0);
                option.addProperty("selected", chosen.contains(letter) ? 1 : 0);
            }
            options.add(option);
        }
        o.add("optionList", options);
        if (result != null) {
            o.addProperty("answer", Store.str(q, "answer"));
            o.addProperty("analysis", Store.str(q, "analysis"));
            JsonObject r = new JsonObject();
            r.addProperty("userAnswer", userAnswer);
            r.addProperty("status", result.getAsJsonObject("statuses").get(Store.str(q, "id")).getAsInt());
            o.add("result", r);
        }
        return o;
    }

    private static JsonArray questions(JsonObject paper, String paperId, JsonObject result) {
        JsonArray list = new JsonArray();
        JsonArray qs = paper.has("questions") ? paper.getAsJsonArray("questions") : new JsonArray();
        for (int i = 0; i < qs.size(); i++) {
            list.add(question(qs.get(i).getAsJsonObject(), paperId, i, result));
        }
        return list;
    }

    /** Scores answers by question id; returns the result record, or null (reason in refusal[0]). */
    private static JsonObject scoreAll(JsonObject paper, List<String> ids, List<String> answers, String[] refusal) {
        JsonArray qs = paper.getAsJsonArray("questions");
        if (ids.size() != qs.size() || answers.size() != ids.size()) {
            refusal[0] = "还有题目未作答，请完成全部题目后提交";
            return null;
        }
        JsonObject given = new JsonObject();
        JsonObject statuses = new JsonObject();
        int right = 0;
        for (int i = 0; i < ids.size(); i++) {
            JsonObject q = null;
            for (JsonElement e : qs) {
                if (Store.str(e.getAsJsonObject(), "id").equals(ids.get(i))) {
                    q = e.getAsJsonObject();
                }
            }
            if (q == null || given.has(ids.get(i))) {
                refusal[0] = "试题与试卷不对应";
                return null;
            }
            String answer = normalize(q, answers.get(i));
            int status = score(q, answer);
            given.addProperty(ids.get(i), answer);
            statuses.addProperty(ids.get(i), status);
            if (status == 1) {
                right++;
            }
        }
        JsonObject r = new JsonObject();
        r.add("answers", given);
        r.add("statuses", statuses);
        r.addProperty("rightNum", right);
        r.addProperty("wrongNum", ids.size() - right);
        r.addProperty("finishTime", now());
        return r;
    }

    // ------------------------------------------------------------------ list

    /** Puts a result's rightNum and wrongNum into o (0 and 0 without a result); returns o. */
    private static JsonObject counts(JsonObject o, JsonObject r) {
        o.addProperty("rightNum", r == null ? 0 : r.get("rightNum").getAsInt());
        o.addProperty("wrongNum", r == null ? 0 : r.get("wrongNum").getAsInt());
        return o;
    }

    private synchronized boolean guidanceDone(JsonObject g, String personId) {
        if ("0".equals(Store.str(g, "needAnswer"))) {
            for (JsonObject j : store.all("workGuidanceJoins", "guidanceId", Store.str(g, "id"))) {
                if (Store.str(j, "userId").equals(personId)) {
                    return true;
                }
            }
            return false;
        }
        for (JsonObject a : store.all("workGuidanceAnswers", "guidanceId", Store.str(g, "id"))) {
            if (Store.str(a, "userId").equals(personId)) {
                return true;
            }
        }
        return false;
    }

    private synchronized boolean homeworkDone(JsonObject h, String personId) {
        for (JsonObject a : store.all("workHomeworkAnswers", "hwId", Store.str(h, "hwId"))) {
            if (Store.str(a, "sid").equals(personId)) {
                return true;
            }
        }
        return false;
    }

    private synchronized JsonObject result(String table, String paperField, String paperId, String userField, String personId) {
        for (JsonObject r : store.all(table, paperField, paperId)) {
            if (Store.str(r, userField).equals(personId)) {
                return r;
            }
        }
        return null;
    }

    private JsonArray classes(String classId, int done) {
        JsonObject c = new JsonObject();
        c.addProperty("cid", classId);
        c.addProperty("totalNum", roster(classId).size());
        c.addProperty("compeletNum", done);
        JsonArray a = new JsonArray();
        a.add(c);
        return a;
    }

    private int countDone(List<JsonObject> students, java.util.function.Predicate<String> done) {
        int n = 0;
        for (JsonObject s : students) {
            if (done.test(Store.str(s, "personId"))) {
                n++;
            }
        }
        return n;
    }

    /** The student's guidance, homework and tests, newest first; hasSubmit "1" keeps the open ones; paged. */
    private JsonObject list(Backend.Req req, JsonObject body, JsonObject user) {
        String personId = Store.str(user, "personId");
        String classId = Store.str(user, "classId");
        List<JsonObject> students = roster(classId);
        String serverTime = now();
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject g : store.all("workGuidances", "classId", classId)) {
            JsonObject item = new JsonObject();
            item.addProperty("hgid", Store.str(g, "id"));
            item.addProperty("fromType", "1");
            item.addProperty("subject", Store.str(g, "subject"));
            item.addProperty("content", Store.str(g, "title"));
            item.addProperty("ownerId", Store.str(g, "teacherId"));
            item.addProperty("ownerName", Store.str(g, "teacherName"));
            item.addProperty("createTime", Store.str(g, "createTime"));
            item.addProperty("planFinishTime", Store.str(g, "planFinishTime"));
            item.addProperty("hwType", Store.str(g, "answerType"));
            item.addProperty("needAnswer", Store.str(g, "needAnswer"));
            item.addProperty("hasSubmit", guidanceDone(g, personId) ? 2 : 1);
            JsonObject r = result("workGuidanceResults", "guidanceId", Store.str(g, "id"), "userId", personId);
            item.addProperty("questionNum", g.has("questions") ? g.getAsJsonArray("questions").size() : 0);
            counts(item, r);
            item.add("hwClasses", classes(classId, countDone(students, p -> guidanceDone(g, p))));
            item.add("fileResources", files(req, strings(g, "fileResources")));
            items.add(item);
        }
        for (JsonObject h : store.all("workHomeworks", "classId", classId)) {
            JsonObject item = new JsonObject();
            item.addProperty("hgid", Store.str(h, "hwId"));
            item.addProperty("fromType", "2");
            item.addProperty("subject", Store.str(h, "subject"));
            item.addProperty("content", Store.str(h, "content"));
            item.addProperty("ownerId", Store.str(h, "ownerId"));
            item.addProperty("ownerName", Store.str(h, "ownerName"));
            item.addProperty("createTime", Store.str(h, "createTime"));
            item.addProperty("planFinishTime", Store.str(h, "planFinishTime"));
            item.addProperty("hwType", Store.str(h, "hwType"));
            item.addProperty("isPublic", Store.str(h, "isPublic"));
            item.addProperty("hasSubmit", homeworkDone(h, personId) ? 2 : 1);
            item.add("hwClasses", classes(classId, countDone(students, p -> homeworkDone(h, p))));
            item.add("fileResources", files(req, strings(h, "fileResources")));
            items.add(item);
        }
        for (JsonObject e : store.all("workExams", "classId", classId)) {
            JsonObject r = result("workExamResults", "paperId", Store.str(e, "id"), "studentId", personId);
            JsonObject item = new JsonObject();
            item.addProperty("hgid", Store.str(e, "id"));
            item.addProperty("fromType", "3");
            item.addProperty("subject", Store.str(e, "subjectName"));
            item.addProperty("content", Store.str(e, "title"));
            item.addProperty("ownerName", Store.str(e, "createrName"));
            item.addProperty("createTime", Store.str(e, "createTime"));
            item.addProperty("hasSubmit", r == null ? 1 : 2);
            item.addProperty("questionNum", e.getAsJsonArray("questions").size());
            counts(item, r);
            item.add("hwClasses", classes(classId, countDone(students,
                    p -> result("workExamResults", "paperId", Store.str(e, "id"), "studentId", p) != null)));
            items.add(item);
        }
        if (!Store.str(body, "hasSubmit").isEmpty()) {
            items.removeIf(i -> !Store.str(i, "hasSubmit").equals(Store.str(body, "hasSubmit")));
        }
        items.sort((a, c) -> Store.str(c, "createTime").compareTo(Store.str(a, "createTime")));
        JsonObject pageInfo = body.has("pageInfo") ? body.getAsJsonObject("pageInfo") : new JsonObject();
        int currPage = pageInfo.has("currPage") ? pageInfo.get("currPage").getAsInt() : 1;
        int pageSize = pageInfo.has("pageSize") ? pageInfo.get("pageSize").getAsInt() : 10;
        JsonArray list = new JsonArray();
        for (int i = (currPage - 1) * pageSize; i < Math.min(items.size(), currPage * pageSize); i++) {
            items.get(i).addProperty("serverTime", serverTime);
            list.add(items.get(i));
        }
        JsonObject page = new JsonObject();
        page.addProperty("currPage", currPage);
        page.addProperty("pageSize", pageSize);
        page.addProperty("recordCount", items.size());
        page.addProperty("totalPage", (items.size() + pageSize - 1) / pageSize);
        JsonObject data = new JsonObject();
        data.add("list", list);
        data.add("pageInfo", page);
        return ok("成功", data);
    }

    // ------------------------------------------------------------------ guidance

    private JsonObject guidanceOf(JsonObject user, String id) {
        JsonObject g = store.find("workGuidances", "id", id);
        return g != null && Store.str(g, "classId").equals(Store.str(user, "classId")) ? g : null;
    }

    private JsonObject answer(Backend.Req req, JsonObject a, String personId) {
        JsonObject o = new JsonObject();
        o.addProperty("id", Store.str(a, "id"));
        o.addProperty("userId", Store.str(a, "userId"));
        o.addProperty("userName", Store.str(a, "userName"));
        o.addProperty("objectId", Store.str(a, "guidanceId"));
        o.addProperty("answerTime", Store.str(a, "answerTime"));
        o.addProperty("answerContent", Store.str(a, "answerContent"));
        List<String> praise = strings(a, "praise");
        o.addProperty("isPraise", praise.contains(personId) ? "1" : "0");
        JsonArray praiseList = new JsonArray();
        for (String p : praise) {
            JsonObject one = new JsonObject();
            one.addProperty("userId", p);
            praiseList.add(one);
        }
        o.add("praiseList", praiseList);
        o.add("fileList", files(req, strings(a, "files")));
        return o;
    }

    /** A guidance with everyone's answers; opening one that needs no answer counts as taking part. */
    private JsonObject guidanceDetail(Backend.Req req, JsonObject body, JsonObject user) {
        String personId = Store.str(user, "personId");
        JsonObject g = guidanceOf(user, Store.str(body, "guidanceId"));
        if (g == null) {
            return fail("100404", "导学不存在");
        }
        String id = Store.str(g, "id");
        synchronized (this) {
            if ("0".equals(Store.str(g, "needAnswer")) && !guidanceDone(g, personId)) {
                JsonObject join = new JsonObject();
                join.addProperty("guidanceId", id);
                join.addProperty("userId", personId);
                store.add("workGuidanceJoins", join);
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("id", id);
        data.addProperty("guidanceId", id);
        for (String f : new String[]{"title", "chapterId", "chapterName", "subject", "content", "teacherId",
                "teacherName", "needAnswer", "answerType"}) {
            data.addProperty(f, Store.str(g, f));
        }
        data.addProperty("pushDate", Store.str(g, "createTime"));
        data.addProperty("pushObjectId", Store.str(g, "classId"));
        data.add("fileResources", files(req, strings(g, "fileResources")));
        List<JsonObject> students = roster(Store.str(g, "classId"));
        JsonArray studentList = new JsonArray();
        for (JsonObject s : students) {
            JsonObject one = new JsonObject();
            one.addProperty("studentId", Store.str(s, "personId"));
            one.addProperty("studentName", Store.str(s, "name"));
            studentList.add(one);
        }
        data.add("studentList", studentList);
        data.addProperty("studentNum", students.size());
        JsonArray joinList = new JsonArray();
        for (JsonObject j : store.all("workGuidanceJoins", "guidanceId", id)) {
            JsonObject one = new JsonObject();
            one.addProperty("userId", Store.str(j, "userId"));
            joinList.add(one);
        }
        data.add("joinList", joinList);
        data.addProperty("partInNum", joinList.size());
        Map<String, JsonArray> byUser = new LinkedHashMap<>();
        List<JsonObject> answers = store.all("workGuidanceAnswers", "guidanceId", id);
        answers.sort((a, c) -> Store.str(a, "answerTime").compareTo(Store.str(c, "answerTime")));
        for (JsonObject a : answers) {
            byUser.computeIfAbsent(Store.str(a, "userId"), k -> new JsonArray()).add(answer(req, a, personId));
        }
        JsonArray answerListByUser = new JsonArray();
        for (Map.Entry<String, JsonArray> e : byUser.entrySet()) {
            JsonObject one = new JsonObject();
            one.addProperty("userId", e.getKey());
            one.add("answerList", e.getValue());
            answerListByUser.add(one);
        }
        data.add("answerListByUser", answerListByUser);
        JsonObject r = result("workGuidanceResults", "guidanceId", id, "userId", personId);
        data.add("questionList", questions(g, id, r));
        data.add("member", counts(new JsonObject(), r));
        return ok("成功", data);
    }

    /** An answer to a guidance: text and files, or (question bank) the answers to its questions, scored. */
    private JsonObject addAnswer(Backend.Req req, JsonObject body, JsonObject user) {
        String personId = Store.str(user, "personId");
        JsonObject g = guidanceOf(user, Store.str(body, "guidanceId"));
        if (g == null) {
            return fail("100404", "导学不存在");
        }
        if ("0".equals(Store.str(g, "needAnswer"))) {
            return fail("100003", "该导学不需要作答");
        }
        String[] refusal = new String[1];
        JsonObject a = new JsonObject();
        synchronized (this) {
            if (body.has("questionAnswers")) {
                if (!"5".equals(Store.str(g, "answerType"))) {
                    return fail("100003", "该导学没有题目");
                }
                if (result("workGuidanceResults", "guidanceId", Store.str(g, "id"), "userId", personId) != null) {
                    return fail("100004", "已提交，不能重复提交");
                }
                List<String> ids = new ArrayList<>();
                List<String> answers = new ArrayList<>();
                for (JsonElement e : body.getAsJsonArray("questionAnswers")) {
                    ids.add(Store.str(e.getAsJsonObject(), "questionId"));
                    answers.add(Store.str(e.getAsJsonObject(), "answers"));
                }
                JsonObject r = scoreAll(g, ids, answers, refusal);
                if (r == null) {
                    return fail("100005", refusal[0]);
                }
                r.addProperty("guidanceId", Store.str(g, "id"));
                r.addProperty("userId", personId);
                store.add("workGuidanceResults", r);
                a.add("files", new JsonArray());
            } else {
                List<String> fids = submittedFiles(body.getAsJsonArray("fileList"), guidanceKind(Store.str(g, "answerType")), refusal);
                if (fids == null) {
                    return fail("100006", refusal[0]);
                }
                if (fids.isEmpty() && Store.str(body, "answerContent").trim().isEmpty()) {
                    return fail("100007", "回答内容不能为空");
                }
                a.addProperty("answerContent", Store.str(body, "answerContent"));
                a.add("files", array(fids));
            }
            a.addProperty("id", "ga" + store.nextId());
            a.addProperty("guidanceId", Store.str(g, "id"));
            a.addProperty("userId", personId);
            a.addProperty("userName", Store.str(user, "name"));
            a.addProperty("answerTime", now());
            a.add("praise", new JsonArray());
            store.add("workGuidanceAnswers", a);
        }
        return ok("提交成功", null);
    }

    private JsonObject guidanceAnswer(JsonObject user, String answerId) {
        JsonObject a = store.find("workGuidanceAnswers", "id", answerId);
        return a != null && guidanceOf(user, Store.str(a, "guidanceId")) != null ? a : null;
    }

    private synchronized JsonObject guidancePraise(Backend.Req req, JsonObject body, JsonObject user) {
        return praise(guidanceAnswer(user, Store.str(body, "answerId")), "praise", user, true,
                "回答不存在", "已经赞过了", "点赞成功");
    }

    private synchronized JsonObject guidanceCancelPraise(Backend.Req req, JsonObject body, JsonObject user) {
        return praise(guidanceAnswer(user, Store.str(body, "answerId")), "praise", user, false,
                "回答不存在", "还没有赞过", "已取消点赞");
    }

    // ------------------------------------------------------------------ homework

    private JsonObject homeworkOf(JsonObject user, String hwId) {
        JsonObject h = store.find("workHomeworks", "hwId", hwId);
        return h != null && Store.str(h, "classId").equals(Store.str(user, "classId")) ? h : null;
    }

    /** A homework with the submissions, grouped by student in time order; praise is seen from the asking user. */
    private JsonObject homeworkDetail(Backend.Req req, JsonObject body, JsonObject user) {
        String personId = Store.str(user, "personId");
        JsonObject h = homeworkOf(user, Store.str(body, "hwId"));
        if (h == null) {
            return fail("100404", "作业不存在");
        }
        JsonObject info = new JsonObject();
        for (String f : new String[]{"hwId", "hwType", "isPublic", "content", "ownerName", "planFinishTime"}) {
            info.addProperty(f, Store.str(h, f));
        }
        info.addProperty("hasSubmit", homeworkDone(h, personId) ? "2" : "1");
        info.add("fileResources", files(req, strings(h, "fileResources")));
        Map<String, JsonObject> byStudent = new LinkedHashMap<>();
        List<JsonObject> answers = store.all("workHomeworkAnswers", "hwId", Store.str(h, "hwId"));
        answers.sort((a, c) -> Store.str(a, "answerTime").compareTo(Store.str(c, "answerTime")));
        for (JsonObject a : answers) {
            JsonObject s = byStudent.get(Store.str(a, "sid"));
            if (s == null) {
                s = new JsonObject();
                s.addProperty("sid", Store.str(a, "sid"));
                s.addProperty("sName", Store.str(a, "sName"));
                s.addProperty("hwId", Store.str(h, "hwId"));
                s.addProperty("cid", Store.str(h, "classId"));
                s.addProperty("stuSubId", Store.str(a, "aid"));
                s.addProperty("isCommit", 1);
                s.addProperty("score", "");
                s.add("answers", new JsonArray());
                byStudent.put(Store.str(a, "sid"), s);
            }
            List<String> praisedBy = strings(a, "praisedBy");
            JsonObject one = new JsonObject();
            one.addProperty("aid", Store.str(a, "aid"));
            one.addProperty("sid", Store.str(a, "sid"));
            one.addProperty("hwId", Store.str(h, "hwId"));
            one.addProperty("descriptions", Store.str(a, "descriptions"));
            one.addProperty("answerTime", Store.str(a, "answerTime"));
            one.addProperty("isPraised", praisedBy.contains(personId) ? 1 : 0);
            one.addProperty("praisedNum", praisedBy.size());
            JsonArray names = new JsonArray();
            for (String p : praisedBy) {
                for (JsonObject st : roster(Store.str(h, "classId"))) {
                    if (Store.str(st, "personId").equals(p)) {
                        names.add(Store.str(st, "name"));
                    }
                }
            }
            one.add("praisedNames", names);
            one.add("fileResources", files(req, strings(a, "files")));
            one.add("evaluations", new JsonArray());
            s.getAsJsonArray("answers").add(one);
        }
        JsonArray students = new JsonArray();
        for (JsonObject s : byStudent.values()) {
            students.add(s);
        }
        JsonObject data = new JsonObject();
        data.add("hwInfo", info);
        data.add("students", students);
        return ok("成功", data);
    }

    private JsonObject newHomeworkAnswer(JsonObject h, JsonObject user, String descriptions, List<String> fids) {
        JsonObject a = new JsonObject();
        a.addProperty("aid", "ha" + store.nextId());
        a.addProperty("hwId", Store.str(h, "hwId"));
        a.addProperty("sid", Store.str(user, "personId"));
        a.addProperty("sName", Store.str(user, "name"));
        a.addProperty("descriptions", descriptions);
        a.addProperty("answerTime", now());
        a.add("files", array(fids));
        a.add("praisedBy", new JsonArray());
        store.add("workHomeworkAnswers", a);
        return a;
    }

    /** Confirms a notice (hwType t4), once. */
    private JsonObject confirmNotice(Backend.Req req, JsonObject body, JsonObject user) {
        JsonObject h = homeworkOf(user, Store.str(body, "hwId"));
        if (h == null) {
            return fail("100404", "作业不存在");
        }
        if (!"t4".equals(Store.str(h, "hwType"))) {
            return fail("100003", "该作业不是通知，请提交作业");
        }
        JsonObject a;
        synchronized (this) {
            if (homeworkDone(h, Store.str(user, "personId"))) {
                return fail("100004", "已经确认过了");
            }
            a = newHomeworkAnswer(h, user, "", new ArrayList<>());
        }
        JsonObject data = new JsonObject();
        data.addProperty("aId", Store.str(a, "aid"));
        return ok("确认成功", data);
    }

    /** A homework answer: description and files (of the kind the homework asks for); may be added to later. */
    private JsonObject commitHomework(Backend.Req req, JsonObject body, JsonObject user) {
        JsonObject h = homeworkOf(user, Store.str(body, "hwId"));
        if (h == null) {
            return fail("100404", "作业不存在");
        }
        if ("t4".equals(Store.str(h, "hwType"))) {
            return fail("100003", "通知只需确认");
        }
        String[] refusal = new String[1];
        List<String> fids = submittedFiles(body.getAsJsonArray("fileResource"), homeworkKind(Store.str(h, "hwType")), refusal);
        if (fids == null) {
            return fail("100006", refusal[0]);
        }
        if (fids.isEmpty() && Store.str(body, "descriptions").trim().isEmpty()) {
            return fail("100007", "作业内容不能为空");
        }
        synchronized (this) {
            newHomeworkAnswer(h, user, Store.str(body, "descriptions"), fids);
        }
        return ok("提交成功", null);
    }

    private JsonObject homeworkAnswer(JsonObject user, String aid, String hwId) {
        JsonObject a = store.find("workHomeworkAnswers", "aid", aid);
        return a != null && Store.str(a, "hwId").equals(hwId) && homeworkOf(user, hwId) != null ? a : null;
    }

    /** Praise from the asking user (the app sends the current user as owner). */
    private synchronized JsonObject homeworkPraise(Backend.Req req, JsonObject body, JsonObject user) {
        return praise(homeworkAnswer(user, Store.str(body, "aid"), Store.str(body, "hwId")), "praisedBy", user, true,
                "作业回答不存在", "已经表扬过了", "表扬成功");
    }

    private synchronized JsonObject homeworkCancelPraise(Backend.Req req, JsonObject body, JsonObject user) {
        return praise(homeworkAnswer(user, Store.str(body, "aid"), Store.str(body, "hwId")), "praisedBy", user, false,
                "作业回答不存在", "还没有表扬过", "已取消表扬");
    }

    // ------------------------------------------------------------------ online tests

    private JsonObject examOf(JsonObject user, String paperId) {
        JsonObject e = store.find("workExams", "id", paperId);
        return e != null && Store.str(e, "classId").equals(Store.str(user, "classId")) ? e : null;
    }

    private static JsonObject paperHead(JsonObject e) {
        JsonObject o = new JsonObject();
        o.addProperty("id", Store.str(e, "id"));
        o.addProperty("title", Store.str(e, "title"));
        o.addProperty("chapterName", Store.str(e, "chapterName"));
        o.addProperty("subjectName", Store.str(e, "subjectName"));
        o.addProperty("createrName", Store.str(e, "createrName"));
        o.addProperty("createTime", Store.str(e, "createTime"));
        o.addProperty("classId", Store.str(e, "classId"));
        o.addProperty("questionNum", e.getAsJsonArray("questions").size());
        return o;
    }

    /** The questions of an unsubmitted test, without keys. */
    private JsonObject exerciseInit(Backend.Req req, JsonObject body, JsonObject user) {
        JsonObject e = examOf(user, Store.str(body, "paperId"));
        if (e == null) {
            return fail("100404", "检测不存在");
        }
        if (result("workExamResults", "paperId", Store.str(e, "id"), "studentId", Store.str(user, "personId")) != null) {
            return fail("100004", "检测已提交");
        }
        JsonObject data = paperHead(e);
        data.add("questionList", questions(e, Store.str(e, "id"), null));
        return ok("成功", data);
    }

    /** Scores a test against its keys, once; every question must be answered. */
    private JsonObject exerciseSave(Backend.Req req, JsonObject body, JsonObject user) {
        JsonObject e = examOf(user, Store.str(body, "paperId"));
        if (e == null) {
            return fail("100404", "检测不存在");
        }
        List<String> ids = new ArrayList<>();
        List<String> answers = new ArrayList<>();
        for (JsonElement x : body.has("paperQuesIdList") ? body.getAsJsonArray("paperQuesIdList") : new JsonArray()) {
            ids.add(x.getAsString());
        }
        for (JsonElement x : body.has("paperQuesAnswerList") ? body.getAsJsonArray("paperQuesAnswerList") : new JsonArray()) {
            answers.add(x.getAsString());
        }
        String[] refusal = new String[1];
        JsonObject r;
        synchronized (this) {
            if (result("workExamResults", "paperId", Store.str(e, "id"), "studentId", Store.str(user, "personId")) != null) {
                return fail("100004", "检测已提交，不能重复提交");
            }
            r = scoreAll(e, ids, answers, refusal);
            if (r == null) {
                return fail("100005", refusal[0]);
            }
            r.addProperty("paperId", Store.str(e, "id"));
            r.addProperty("studentId", Store.str(user, "personId"));
            store.add("workExamResults", r);
        }
        return ok("提交成功", counts(new JsonObject(), r));
    }

    /** The student's analysis of a submitted test: counts, keys, analyses and the student's answers. */
    private JsonObject analyzeDetail(Backend.Req req, JsonObject body, JsonObject user) {
        JsonObject e = examOf(user, Store.str(body, "paperId"));
        if (e == null) {
            return fail("100404", "检测不存在");
        }
        JsonObject r = result("workExamResults", "paperId", Store.str(e, "id"), "studentId", Store.str(user, "personId"));
        if (r == null) {
            return fail("100010", "检测尚未提交");
        }
        JsonObject data = new JsonObject();
        data.add("paper", paperHead(e));
        data.add("member", counts(new JsonObject(), r));
        data.add("questionList", questions(e, Store.str(e, "id"), r));
        return ok("成功", data);
    }

    // ------------------------------------------------------------------ CMS

    /** Registers an object the app has put into the store; checks it is there with the given length and md5. */
    private JsonObject finishUpload(Backend.Req req, JsonObject body, JsonObject user) {
        JsonObject object = bos.object(BUCKET, Store.str(body, "bosKey"));
        if (object == null) {
            return fail("200404", "文件不存在，请重新上传");
        }
        if (!Store.str(object, "size").equals(Store.str(body, "fileLength"))
                || !Store.str(object, "eTag").equalsIgnoreCase(Store.str(body, "md5"))) {
            return fail("200001", "文件校验失败，请重新上传");
        }
        JsonObject f = new JsonObject();
        synchronized (this) {
            f.addProperty("fid", "f" + store.nextId());
            f.addProperty("bosKey", Store.str(body, "bosKey"));
            f.addProperty("fileName", Store.str(body, "fileName"));
            f.addProperty("fileLength", object.get("size").getAsLong());
            f.addProperty("md5", Store.str(object, "eTag"));
            f.addProperty("userId", Store.str(user, "personId"));
            f.addProperty("createTime", now());
            store.add("workFiles", f);
        }
        JsonObject shown = file(req, Store.str(f, "fid"));
        JsonObject data = new JsonObject();
        data.addProperty("fid", Store.str(f, "fid"));
        data.addProperty("downUrl", Store.str(shown, "downUrl"));
        data.addProperty("playUrl", Store.str(shown, "downUrl"));
        return ok("成功", data);
    }
}
