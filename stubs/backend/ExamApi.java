/*
 * Backend stand-in: the gateway's exam methods (paper detail, the paper zip, pause, submit and scoring,
 * exam history), the famous-paper packages and their subscriptions, and the student's hidden tasks, working
 * on the "paperPackages", "examPapers", "examQuestions", "examResults", "paperSubscriptions" and
 * "studentTasks" tables of the seed data (stubs/data/exam.json), with "users" and "schools" from accounts.
 *
 * A package's eType is its source: "1" online exam, "2" 阶段考试, "3" 常规测验; the exam history and the home
 * part's score history list the student's papers by it.
 *
 * A question may name its explanation video (q_vedio_url, a path of the stand-in's or a full address), handed
 * out with the key.
 *
 * examResults holds one record per student and paper: accountId, ep_id, package_id, marking_status
 * ("1" paused, "2" submitted and waiting for self-marking, "3" being marked, "4" marked), pauseId, timing
 * (seconds left), finish_time (ms, 0 until submitted), answers [{q_id, q_type, answer, is_true, score}]
 * (is_true and score set on submit for objective questions), kgt_score, zgt_score and score.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ExamApi {

    private final Backend backend;
    private final Store store;
    /** Built paper zips by id, served under /exampaper/. */
    private final Map<String, byte[]> zips = new HashMap<>();
    /** accountId + "/" + ep_id -> when the paper was last handed out for answering (ms). */
    private final Map<String, Long> started = new HashMap<>();

    private ExamApi(Backend backend) {
        this.backend = backend;
        this.store = backend.store;
    }

    static ExamApi register(Backend b) {
        ExamApi api = new ExamApi(b);
        b.userMethod("hks.singlePaperDetail", api::singlePaperDetail);
        b.userMethod("hks.examdata", api::examdata);
        b.userMethod("hks.pauseExam", api::pauseExam);
        b.userMethod("hks.examSubmit", api::examSubmit);
        b.userMethod("hks.queryHistoryExam", api::queryHistoryExam);
        b.method("hks.recommendSchool", api::recommendSchool);
        b.userMethod("hks.SubscribePaperPackage", api::subscribePaperPackage);
        b.userMethod("account.task", api::task);
        b.userMethod("account.displayTask", api::displayTask);
        b.route("/exampaper/", api::paperZip);
        return api;
    }

    /** The questions of a paper, in their order. */
    static List<JsonObject> questions(Store store, String epId) {
        List<JsonObject> list = store.all("examQuestions", "ep_id", epId);
        list.sort((a, c) -> a.get("sort").getAsInt() - c.get("sort").getAsInt());
        return list;
    }

    /** Full marks of a paper: the sum of its questions' scores. */
    static double fullMarks(Store store, String epId) {
        double full = 0;
        for (JsonObject q : questions(store, epId)) {
            full += Store.dbl(q, "score");
        }
        return full;
    }

    /** The student's record for a paper, or null. */
    public synchronized JsonObject result(String accountId, String epId) {
        for (JsonObject r : store.all("examResults", "accountId", accountId)) {
            if (Store.str(r, "ep_id").equals(epId)) {
                return r;
            }
        }
        return null;
    }

    /** Whether a result is handed in (marking_status "2" or later). */
    static boolean submitted(JsonObject result) {
        return result != null && Store.str(result, "marking_status").compareTo("2") >= 0;
    }

    private static String groupName(JsonObject paper, int qgId) {
        for (JsonElement g : paper.getAsJsonArray("groups")) {
            if (g.getAsJsonObject().get("qg_id").getAsInt() == qgId) {
                return Store.str(g.getAsJsonObject(), "group_name");
            }
        }
        return "";
    }

    static JsonObject answerOf(JsonObject result, int qId) {
        if (result != null && result.has("answers")) {
            for (JsonElement e : result.getAsJsonArray("answers")) {
                if (e.getAsJsonObject().get("q_id").getAsInt() == qId) {
                    return e.getAsJsonObject();
                }
            }
        }
        return null;
    }

    /** A score as the app shows it: 16 rather than 16.0. */
    private static Number num(double d) {
        return d == Math.rint(d) ? (Number) (long) d : (Number) d;
    }

    /** Letters of an objective answer, upper case and in order: "da" and "A D" both give "AD". */
    private static String letters(String answer) {
        char[] c = answer.toUpperCase().replaceAll("[^A-Z]", "").toCharArray();
        Arrays.sort(c);
        return new String(c);
    }

    private JsonObject paper(String epId) {
        return store.find("examPapers", "ep_id", epId);
    }

    static List<JsonObject> submittedResults(Store store, String epId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject r : store.all("examResults", "ep_id", epId)) {
            if (submitted(r)) {
                list.add(r);
            }
        }
        return list;
    }

    /** Share (0..1) of the others' submitted results below this score; only those of one school when given. */
    private double beat(List<JsonObject> results, JsonObject own, String school) {
        int others = 0;
        int below = 0;
        for (JsonObject r : results) {
            if (r == own) {
                continue;
            }
            if (school != null) {
                JsonObject u = store.find("users", "accountId", Store.str(r, "accountId"));
                if (u == null || !school.equals(Store.str(u, "school"))) {
                    continue;
                }
            }
            others++;
            if (Store.dbl(r, "score") < Store.dbl(own, "score")) {
                below++;
            }
        }
        return others == 0 ? 0 : (double) below / others;
    }

    /**
     * A paper with its groups and the student's score in it; answerPathList holds the URLs of the student's
     * answer-card photos (the report part's "answerCards") when there are any.
     */
    private JsonObject singlePaperDetail(Backend.Req req, JsonObject user) {
        JsonObject paper = paper(req.param("epId"));
        if (paper == null) {
            return Backend.refuse("isv.paper-not-exist", "试卷不存在");
        }
        String epId = Store.str(paper, "ep_id");
        JsonObject pack = store.find("paperPackages", "package_id", Store.str(paper, "package_id"));
        JsonObject own = result(Store.str(user, "accountId"), epId);
        List<JsonObject> questions = questions(store, epId);
        List<JsonObject> results = submittedResults(store, epId);

        JsonObject data = new JsonObject();
        for (String f : new String[]{"ep_id", "ep_title", "ep_subject_id", "ep_subject_name", "ep_timing", "package_id"}) {
            data.add(f, paper.get(f));
        }
        data.addProperty("package_name", Store.str(pack, "package_name"));
        double total = 0, kgt = 0, zgt = 0;
        int kgtNumber = 0, zgtNumber = 0;
        for (JsonObject q : questions) {
            double s = Store.dbl(q, "score");
            total += s;
            if (q.get("q_type").getAsInt() == 1) {
                kgt += s;
                kgtNumber++;
            } else {
                zgt += s;
                zgtNumber++;
            }
        }
        data.addProperty("ep_total_score", num(total));
        data.addProperty("questions_number", questions.size());
        data.addProperty("kgt_number", kgtNumber);
        data.addProperty("kgt_total_score", num(kgt));
        data.addProperty("zgt_number", zgtNumber);
        data.addProperty("zgt_total_score", num(zgt));
        double max = 0, sum = 0;
        for (JsonObject r : results) {
            max = Math.max(max, Store.dbl(r, "score"));
            sum += Store.dbl(r, "score");
        }
        data.addProperty("max_score", num(max));
        data.addProperty("avg_score", num(results.isEmpty() ? 0 : Math.round(sum / results.size() * 10) / 10.0));

        JsonArray groupList = new JsonArray();
        JsonArray group = new JsonArray();
        for (JsonElement ge : paper.getAsJsonArray("groups")) {
            JsonObject g = ge.getAsJsonObject();
            int qgId = g.get("qg_id").getAsInt();
            double groupTotal = 0, userScore = 0;
            JsonArray items = new JsonArray();
            for (JsonObject q : questions) {
                if (q.get("qg_id").getAsInt() != qgId) {
                    continue;
                }
                groupTotal += Store.dbl(q, "score");
                JsonObject a = answerOf(own, q.get("q_id").getAsInt());
                if (a != null) {
                    userScore += Store.dbl(a, "score");
                }
                JsonObject item = new JsonObject();
                item.add("qId", q.get("q_id"));
                item.add("sort", q.get("sort"));
                items.add(item);
            }
            JsonObject row = new JsonObject();
            row.addProperty("group_name", Store.str(g, "group_name"));
            row.addProperty("qg_id", qgId);
            row.addProperty("questions_count", items.size());
            row.addProperty("total_score", num(groupTotal));
            row.addProperty("user_score", num(userScore));
            groupList.add(row);
            JsonObject card = new JsonObject();
            card.addProperty("groupName", Store.str(g, "group_name"));
            card.addProperty("totalAmount", items.size());
            card.addProperty("totalScore", num(groupTotal));
            card.add("questions", items);
            group.add(card.toString());
        }
        data.add("groupList", groupList);
        data.add("group", group);
        List<String> cards = ReportApi.answerCardUrls(backend, Store.str(user, "accountId"), epId);
        if (!cards.isEmpty()) {
            // the app takes this as text and splits it by hand, so the array comes written in a string
            JsonArray paths = new JsonArray();
            for (String url : cards) {
                paths.add(url);
            }
            data.addProperty("answerPathList", paths.toString());
        }

        if (own != null) {
            JsonObject u = new JsonObject();
            u.addProperty("student_id", Store.str(user, "accountId"));
            u.addProperty("pauseId", Store.str(own, "pauseId"));
            u.addProperty("timing", Store.str(own, "timing"));
            u.addProperty("finish_time", own.has("finish_time") ? own.get("finish_time").getAsLong() : 0);
            u.addProperty("kgt_score", num(Store.dbl(own, "kgt_score")));
            u.addProperty("zgt_score", num(Store.dbl(own, "zgt_score")));
            u.addProperty("score", num(Store.dbl(own, "score")));
            if (submitted(own)) {
                int sort = 1;
                for (JsonObject r : results) {
                    if (Store.dbl(r, "score") > Store.dbl(own, "score")) {
                        sort++;
                    }
                }
                u.addProperty("sort", sort);
                u.addProperty("beat_school", beat(results, own, Store.str(user, "school")));
                u.addProperty("beat_online", beat(results, own, null));
            }
            data.add("userExamPaper", u);
        }
        JsonObject o = new JsonObject();
        o.add("data", data);
        return o;
    }

    /** One paper line as the app reads it (an ExamListBean). */
    private JsonObject line(JsonObject paper, JsonObject q, JsonObject own, boolean withKey) {
        JsonObject l = new JsonObject();
        int qId = q.get("q_id").getAsInt();
        l.addProperty("group_name", groupName(paper, q.get("qg_id").getAsInt()));
        l.add("sort", q.get("sort"));
        l.add("total_score", q.get("score"));
        l.addProperty("q_id", qId);
        l.add("q_type", q.get("q_type"));
        l.addProperty("q_body", Store.str(q, "q_body"));
        for (int i = 1; i <= 4; i++) {
            if (q.has("options_" + i)) {
                l.addProperty("options_" + i, Store.str(q, "options_" + i));
            }
        }
        l.add("qg_id", q.get("qg_id"));
        l.addProperty("knowledge_name", Store.str(q, "knowledge_name"));
        l.addProperty("q_chapter_name", Store.str(q, "q_chapter_name"));
        l.addProperty("parent_id", "0");
        JsonObject a = answerOf(own, qId);
        l.addProperty("sub_answer", a == null ? "" : Store.str(a, "answer"));
        if (withKey) {
            l.addProperty("q_answer", Store.str(q, "q_answer"));
            l.addProperty("q_analysis", Store.str(q, "q_analysis"));
            l.addProperty("user_score", a == null ? "" : Store.str(a, "score"));
            String video = Store.str(q, "q_vedio_url");
            if (!video.isEmpty()) {
                l.addProperty("q_vedio_url", video.startsWith("/") ? backend.url() + video : video);
            }
        }
        return l;
    }

    /**
     * The paper as a zip of one text file, one question per line: flag "1" every question, "2" the subjective
     * ones (for self-marking), "3" those answered wrong (objective ones scored wrong, subjective ones marked
     * below full score). Keys, analyses and scores only once the paper is submitted.
     */
    private JsonObject examdata(Backend.Req req, JsonObject user) {
        JsonObject paper = paper(req.param("ep_id"));
        if (paper == null) {
            return Backend.refuse("isv.paper-not-exist", "试卷不存在");
        }
        String accountId = Store.str(user, "accountId");
        String epId = Store.str(paper, "ep_id");
        String flag = req.param("flag");
        JsonObject own = result(accountId, epId);
        boolean done = submitted(own);
        StringBuilder text = new StringBuilder();
        int count = 0;
        for (JsonObject q : questions(store, epId)) {
            JsonObject a = answerOf(own, q.get("q_id").getAsInt());
            boolean objective = q.get("q_type").getAsInt() == 1;
            if ("2".equals(flag) && objective) {
                continue;
            }
            boolean wrong = a != null && (objective ? "0".equals(Store.str(a, "is_true"))
                    : !Store.str(a, "score").isEmpty() && Store.dbl(a, "score") < Store.dbl(q, "score"));
            if ("3".equals(flag) && !wrong) {
                continue;
            }
            text.append(line(paper, q, own, done)).append('\n');
            count++;
        }
        // Only flag "1" on an unsubmitted paper starts the clock that examSubmit later reads.
        // Flags "2" and "3" leave it unchanged, and pauseExam drops it.
        if ("1".equals(flag) && !done) {
            synchronized (this) {
                started.put(accountId + "/" + epId, System.currentTimeMillis());
            }
        }
        String id = store.nextId();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry(epId + ".txt"));
            zip.write(text.toString().getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        synchronized (this) {
            zips.put(id, bytes.toByteArray());
        }
        JsonObject o = new JsonObject();
        o.addProperty("exam_down_url", backend.url() + "/exampaper/" + id + ".zip");
        o.addProperty("questions_count", count);
        return o;
    }

    private Backend.Reply paperZip(Backend.Req req) {
        String name = req.path.substring(req.path.lastIndexOf('/') + 1);
        byte[] zip;
        synchronized (this) {
            zip = zips.get(name.replace(".zip", ""));
        }
        return zip == null ? Backend.Reply.status(404, "no such paper: " + name) : Backend.Reply.bytes("application/zip", zip);
    }

    /** The answers of the form's answerList ([{q_id, answer}]) by question id. */
    private static Map<Integer, String> answerList(Backend.Req req) {
        Map<Integer, String> map = new HashMap<>();
        String text = req.param("answerList");
        if (!text.isEmpty()) {
            for (JsonElement e : JsonParser.parseString(text).getAsJsonArray()) {
                JsonObject a = e.getAsJsonObject();
                map.put(a.get("q_id").getAsInt(), a.has("answer") && !a.get("answer").isJsonNull() ? a.get("answer").getAsString() : "");
            }
        }
        return map;
    }

    /** The student's record for the paper, made (with no answers) when absent. */
    private synchronized JsonObject ownRecord(String accountId, JsonObject paper) {
        JsonObject r = result(accountId, Store.str(paper, "ep_id"));
        if (r == null) {
            r = new JsonObject();
            r.addProperty("accountId", accountId);
            r.addProperty("ep_id", Store.str(paper, "ep_id"));
            r.addProperty("package_id", Store.str(paper, "package_id"));
            r.addProperty("marking_status", "1");
            r.addProperty("pauseId", "");
            r.add("timing", paper.get("ep_timing"));
            r.addProperty("finish_time", 0);
            r.add("answers", new JsonArray());
            store.add("examResults", r);
        }
        return r;
    }

    /** Puts the sent answers in the record, one entry per question of the paper. */
    private void keepAnswers(JsonObject r, List<JsonObject> questions, Map<Integer, String> sent) {
        JsonArray answers = new JsonArray();
        for (JsonObject q : questions) {
            int qId = q.get("q_id").getAsInt();
            JsonObject old = answerOf(r, qId);
            JsonObject a = new JsonObject();
            a.addProperty("q_id", qId);
            a.add("q_type", q.get("q_type"));
            a.addProperty("answer", sent.containsKey(qId) ? sent.get(qId) : old == null ? "" : Store.str(old, "answer"));
            answers.add(a);
        }
        r.add("answers", answers);
    }

    private JsonObject pauseExam(Backend.Req req, JsonObject user) {
        JsonObject paper = paper(req.param("epId"));
        if (paper == null) {
            return Backend.refuse("isv.paper-not-exist", "试卷不存在");
        }
        String accountId = Store.str(user, "accountId");
        synchronized (this) {
            JsonObject r = ownRecord(accountId, paper);
            if (submitted(r)) {
                return Backend.refuse("isv.exam-submitted", "试卷已提交");
            }
            int used = req.param("timing").isEmpty() ? 0 : Integer.parseInt(req.param("timing"));
            // Here the sent timing counts as seconds used, and it is taken off the seconds left,
            // never going below zero. For example, 3600 left and timing 300 give 3300.
            r.addProperty("timing", Math.max(0, r.get("timing").getAsInt() - used));
            r.addProperty("pauseId", req.param("pauseId"));
            r.addProperty("marking_status", "1");
            keepAnswers(r, questions(store, Store.str(paper, "ep_id")), answerList(req));
            started.remove(accountId + "/" + Store.str(paper, "ep_id"));
        }
        return Backend.done("已保存考试进度");
    }

    /** Scores the objective answers; a paper with subjective questions then waits for self-marking. */
    private JsonObject examSubmit(Backend.Req req, JsonObject user) {
        JsonObject paper = paper(req.param("epId"));
        if (paper == null) {
            return Backend.refuse("isv.paper-not-exist", "试卷不存在");
        }
        String accountId = Store.str(user, "accountId");
        String epId = Store.str(paper, "ep_id");
        double kgt = 0;
        synchronized (this) {
            JsonObject r = ownRecord(accountId, paper);
            if (submitted(r)) {
                return Backend.refuse("isv.exam-submitted", "试卷已提交");
            }
            List<JsonObject> questions = questions(store, epId);
            keepAnswers(r, questions, answerList(req));
            boolean subjective = false;
            for (JsonObject q : questions) {
                JsonObject a = answerOf(r, q.get("q_id").getAsInt());
                if (q.get("q_type").getAsInt() == 1) {
                    boolean right = !Store.str(a, "answer").isEmpty()
                            && letters(Store.str(a, "answer")).equals(letters(Store.str(q, "q_answer")));
                    a.addProperty("is_true", right ? 1 : 0);
                    a.addProperty("score", num(right ? Store.dbl(q, "score") : 0));
                    kgt += right ? Store.dbl(q, "score") : 0;
                } else {
                    subjective = true;
                }
            }
            Long since = started.remove(accountId + "/" + epId);
            int left = r.get("timing").getAsInt();
            if (since != null) {
                // The time left comes from this server's clock since examdata last handed the
                // paper out. For example, 3600 left and 600 seconds since the hand-out give 3000.
                // With no recorded hand-out, the stored value stands.
                left = Math.max(0, left - (int) ((System.currentTimeMillis() - since) / 1000));
            }
            r.addProperty("timing", left);
            // Subjective questions get no score here. zgt_score stays 0 and score equals the
            // objective total, so a paper with any subjective question waits at "2", while one
            // with none is marked "4" at once.
            r.addProperty("marking_status", subjective ? "2" : "4");
            r.addProperty("finish_time", System.currentTimeMillis());
            r.addProperty("kgt_score", num(kgt));
            r.addProperty("zgt_score", 0);
            r.addProperty("score", num(kgt));
        }
        JsonObject o = new JsonObject();
        o.addProperty("massage", "试卷提交成功");
        o.addProperty("kgt_score", num(kgt));
        return o;
    }

    private static int page(Backend.Req req, String name, int otherwise) {
        return req.param(name).isEmpty() ? otherwise : Integer.parseInt(req.param(name));
    }

    /** The packages of the eType in which the student has papers, with their status, a page at a time. */
    private JsonObject queryHistoryExam(Backend.Req req, JsonObject user) {
        return Backend.page(history(store, Store.str(user, "accountId"), req.param("eType"), false, null), req);
    }

    /**
     * The packages of one eType in which the student has papers (handed-in ones only when handedIn), latest
     * hand-in first: each with those papers, their scores and the sum; with pages given, the papers' score pages
     * are pages/{package_id}/{ep_id} and the package's pages/{package_id}, else "".
     */
    static List<JsonObject> history(Store store, String accountId, String eType, boolean handedIn, String pages) {
        List<JsonObject> own = store.all("examResults", "accountId", accountId);
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject p : store.all("paperPackages", "eType", eType)) {
            String packageId = Store.str(p, "package_id");
            String url = pages == null ? "" : pages + "/" + packageId;
            JsonArray papers = new JsonArray();
            double score = 0;
            long last = 0;
            for (JsonObject r : own) {
                if (!Store.str(r, "package_id").equals(packageId) || (handedIn && !submitted(r))) {
                    continue;
                }
                JsonObject paper = store.find("examPapers", "ep_id", Store.str(r, "ep_id"));
                JsonObject row = new JsonObject();
                row.addProperty("ep_id", Store.str(r, "ep_id"));
                row.addProperty("score", num(Store.dbl(r, "score")));
                row.addProperty("ep_subject_id", Store.str(paper, "ep_subject_id"));
                row.addProperty("ep_subject_name", Store.str(paper, "ep_subject_name"));
                row.addProperty("marking_status", Store.str(r, "marking_status"));
                row.addProperty("sort", papers.size() + 1);
                row.addProperty("ep_url", pages == null ? "" : url + "/" + Store.str(r, "ep_id"));
                papers.add(row);
                score += Store.dbl(r, "score");
                last = Math.max(last, (long) Store.dbl(r, "finish_time"));
            }
            if (papers.size() == 0) {
                continue;
            }
            JsonObject row = new JsonObject();
            row.addProperty("package_id", packageId);
            row.addProperty("package_name", Store.str(p, "package_name"));
            row.addProperty("package_url", url);
            row.addProperty("score", num(score));
            row.add("paperList", papers);
            row.addProperty("last", last);
            list.add(row);
        }
        list.sort((a, c) -> Long.compare(c.get("last").getAsLong(), a.get("last").getAsLong()));
        for (int i = 0; i < list.size(); i++) {
            list.get(i).remove("last");
            list.get(i).addProperty("sort", i + 1);
        }
        return list;
    }

    private boolean subscribed(String accountId, String schoolId) {
        for (JsonObject s : store.all("paperSubscriptions", "accountId", accountId)) {
            if (Store.str(s, "school_id").equals(schoolId)) {
                return true;
            }
        }
        return false;
    }

    /** The schools that publish paper packages: count, latest update, and whether the student subscribed. */
    private JsonObject recommendSchool(Backend.Req req) {
        JsonObject user = backend.accounts.user(req);
        JsonArray data = new JsonArray();
        for (JsonObject school : store.all("schools", null, null)) {
            String schoolId = Store.str(school, "school_id");
            List<JsonObject> packages = store.all("paperPackages", "school_id", schoolId);
            if (packages.isEmpty()) {
                continue;
            }
            JsonObject latest = packages.get(0);
            for (JsonObject p : packages) {
                if (Store.str(p, "update_time").compareTo(Store.str(latest, "update_time")) > 0) {
                    latest = p;
                }
            }
            JsonObject row = new JsonObject();
            row.addProperty("school_id", schoolId);
            row.addProperty("school_name", Store.str(school, "school_name"));
            row.addProperty("packages_count", packages.size());
            row.addProperty("update_time", Store.str(latest, "update_time"));
            row.addProperty("package_id", Store.str(latest, "package_id"));
            row.addProperty("state", user != null && subscribed(Store.str(user, "accountId"), schoolId) ? "1" : "0");
            data.add(row);
        }
        JsonObject o = new JsonObject();
        o.add("data", data);
        return o;
    }

    private synchronized JsonObject subscribePaperPackage(Backend.Req req, JsonObject user) {
        String schoolId = req.param("schoolId");
        if (store.find("schools", "school_id", schoolId) == null) {
            return Backend.refuse("isv.school-not-exist", "学校不存在");
        }
        String accountId = Store.str(user, "accountId");
        boolean on = subscribed(accountId, schoolId);
        if ("1".equals(req.param("type"))) {
            if (!on) {
                JsonObject s = new JsonObject();
                s.addProperty("accountId", accountId);
                s.addProperty("school_id", schoolId);
                store.add("paperSubscriptions", s);
            }
            return Backend.done("订阅成功");
        }
        for (JsonObject s : store.all("paperSubscriptions", "accountId", accountId)) {
            if (Store.str(s, "school_id").equals(schoolId)) {
                store.remove("paperSubscriptions", s);
            }
        }
        return Backend.done("已取消订阅");
    }

    /** A task as the app reads it; an exam task's state follows the student's paper ("2" once submitted). */
    private JsonObject taskRow(JsonObject t) {
        JsonObject row = new JsonObject();
        for (String f : new String[]{"task_id", "task_name", "rel_type", "rel_time", "subject_name", "teacher_name",
                "ep_id", "package_id", "state"}) {
            row.addProperty(f, Store.str(t, f));
        }
        if ("1".equals(Store.str(t, "rel_type"))) {
            row.addProperty("state", submitted(result(Store.str(t, "accountId"), Store.str(t, "ep_id"))) ? "2" : "1");
        }
        return row;
    }

    /** The student's hidden tasks, a page at a time. */
    private JsonObject task(Backend.Req req, JsonObject user) {
        List<JsonObject> hidden = new ArrayList<>();
        for (JsonObject t : store.all("studentTasks", "accountId", Store.str(user, "accountId"))) {
            if (t.has("hidden") && t.get("hidden").getAsBoolean()) {
                hidden.add(t);
            }
        }
        int page = Math.max(1, page(req, "page", 1));
        int size = Math.max(1, page(req, "pageSize", 10));
        JsonArray data = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(hidden.size(), page * size); i++) {
            data.add(taskRow(hidden.get(i)));
        }
        JsonObject o = new JsonObject();
        o.addProperty("page", page);
        o.addProperty("totalPage", (hidden.size() + size - 1) / size);
        o.addProperty("totalRecord", hidden.size());
        o.add("data", data);
        return o;
    }

    /** Hides (type "1") or shows again (type "0") one of the student's tasks. */
    private synchronized JsonObject displayTask(Backend.Req req, JsonObject user) {
        JsonObject t = store.find("studentTasks", "task_id", req.param("task_id"));
        if (t == null || !Store.str(t, "accountId").equals(Store.str(user, "accountId"))) {
            return Backend.refuse("isv.task-not-exist", "任务不存在");
        }
        t.addProperty("hidden", "1".equals(req.param("type")));
        return Backend.done("1".equals(req.param("type")) ? "任务已隐藏" : "任务已取消隐藏");
    }
}
