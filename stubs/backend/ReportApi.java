/*
 * Backend stand-in: score reports and self-marking. The gateway's report methods (a paper's score report, the
 * class exam report of a score message, the stage-exam (YKLX) report), the self-marking of subjective answers,
 * the stage-exam web report (/yklx/report), the answer-card photo upload (/answercard/upload) and the
 * uploaded photos (/answercard/photo/<accountId>/<ep_id>/<n>.<ext>, n from 1).
 *
 * Reports are computed from the exams part's tables (stubs/data/exam.json: "examPapers", "examQuestions",
 * "paperPackages", "examResults") and the accounts' "users": only submitted results (marking_status "2" or
 * later) count. Self-marks go into the student's examResults record (score of each subjective answer,
 * zgt_score, score, marking_status "4"); answer cards are kept in the "answerCards" table
 * (stubs/data/report.json).
 *
 * Score bands of a result (score / full marks): 优秀 >= 85%, 良好 >= 70%, 合格 >= 60%, else 不合格; the app's
 * scoreRange and myScoreState number them 4, 3, 2, 1.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ReportApi {

    private static final String[] BAND_NAMES = {"不合格", "合格", "良好", "优秀"};

    private final Backend backend;
    private final Store store;

    private ReportApi(Backend backend) {
        this.backend = backend;
        this.store = backend.store;
    }

    static ReportApi register(Backend b) {
        ReportApi api = new ReportApi(b);
        b.userMethod("hks.singleSubReport", api::singleSubReport);
        b.userMethod("hks.subSelfRate", api::subSelfRate);
        b.userMethod("userExamination.examPaperReportDetail", api::examPaperReportDetail);
        b.method("userExamination.yklxReportDetail", api::yklxReportDetail);
        b.route("/yklx/report", api::yklxPage);
        b.route("/answercard/upload", api::uploadAnswerCard);
        b.route("/answercard/photo/", api::answerCardPhoto);
        return api;
    }

    // ---- reading the exams part's tables ----

    /** A number as the app shows it: 16 rather than 16.0, at most one decimal. */
    private static Number num(double d) {
        double r = Math.round(d * 10) / 10.0;
        return r == Math.rint(r) ? (Number) (long) r : (Number) r;
    }

    /** A share (0..1) as the reports print it: "85.5%". */
    private static String percent(double share) {
        return num(share * 100) + "%";
    }

    private JsonObject result(String accountId, String epId) {
        for (JsonObject r : store.all("examResults", "accountId", accountId)) {
            if (Store.str(r, "ep_id").equals(epId)) {
                return r;
            }
        }
        return null;
    }

    private JsonObject userOf(JsonObject result) {
        return store.find("users", "accountId", Store.str(result, "accountId"));
    }

    /** The results whose student has the same value as the given user in every one of the fields. */
    private List<JsonObject> alike(List<JsonObject> results, JsonObject user, String... fields) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject r : results) {
            JsonObject u = userOf(r);
            boolean same = u != null;
            for (String f : fields) {
                same = same && Store.str(u, f).equals(Store.str(user, f));
            }
            if (same) {
                list.add(r);
            }
        }
        return list;
    }

    /** Band of a score: 1 不合格, 2 合格, 3 良好, 4 优秀. */
    private static int band(double score, double full) {
        double ratio = full == 0 ? 0 : score / full;
        return ratio >= 0.85 ? 4 : ratio >= 0.7 ? 3 : ratio >= 0.6 ? 2 : 1;
    }

    /** Share (0..1) of the others' scores below the own one. */
    private static double beat(List<Double> others, double own) {
        int below = 0;
        for (double s : others) {
            if (s < own) {
                below++;
            }
        }
        return others.isEmpty() ? 0 : (double) below / others.size();
    }

    private static List<Double> scores(List<JsonObject> results, JsonObject except) {
        List<Double> list = new ArrayList<>();
        for (JsonObject r : results) {
            if (r != except) {
                list.add(Store.dbl(r, "score"));
            }
        }
        return list;
    }

    private static double average(List<JsonObject> results) {
        double sum = 0;
        for (JsonObject r : results) {
            sum += Store.dbl(r, "score");
        }
        return results.isEmpty() ? 0 : sum / results.size();
    }

    /** The score bands of a group of results in percent, their average and maximum, under prefixed names. */
    private static JsonObject groupInfo(String prefix, List<JsonObject> results, double full) {
        int[] counts = new int[5];
        double max = 0;
        for (JsonObject r : results) {
            counts[band(Store.dbl(r, "score"), full)]++;
            max = Math.max(max, Store.dbl(r, "score"));
        }
        String[] names = {"", "Unqualified", "Qualified", "Good", "Excellent"};
        JsonObject o = new JsonObject();
        for (int b = 4; b >= 1; b--) {
            o.addProperty(prefix + names[b] + "Count",
                    String.valueOf(results.isEmpty() ? 0 : Math.round(counts[b] * 100.0 / results.size())));
        }
        o.addProperty(prefix + "AvgScore", String.valueOf(num(average(results))));
        o.addProperty(prefix + "MaxScore", String.valueOf(num(max)));
        return o;
    }

    // ---- hks.singleSubReport ----

    /** The score report of one paper for the logged-in student. */
    private JsonObject singleSubReport(Backend.Req req, JsonObject user) {
        JsonObject paper = store.find("examPapers", "ep_id", req.param("epId"));
        if (paper == null || (!req.param("packageId").isEmpty()
                && !req.param("packageId").equals(Store.str(paper, "package_id")))) {
            return Backend.refuse("isv.paper-not-exist", "试卷不存在");
        }
        String epId = Store.str(paper, "ep_id");
        JsonObject pack = store.find("paperPackages", "package_id", Store.str(paper, "package_id"));
        List<JsonObject> questions = ExamApi.questions(store, epId);
        double full = ExamApi.fullMarks(store, epId);
        List<JsonObject> online = ExamApi.submittedResults(store, epId);

        JsonObject data = new JsonObject();
        for (String f : new String[]{"ep_id", "ep_title", "ep_subject_id", "ep_subject_name", "ep_timing", "package_id"}) {
            data.add(f, paper.get(f));
        }
        data.addProperty("package_name", Store.str(pack, "package_name"));
        data.addProperty("ep_total_score", num(full));
        data.addProperty("questions_number", questions.size());
        data.addProperty("avg_score", String.valueOf(num(average(online))));
        double max = 0;
        for (JsonObject r : online) {
            max = Math.max(max, Store.dbl(r, "score"));
        }
        data.addProperty("max_score", String.valueOf(num(max)));

        JsonObject own = result(Store.str(user, "accountId"), epId);
        if (ExamApi.submitted(own)) {
            double score = Store.dbl(own, "score");
            List<JsonObject> school = alike(online, user, "school");
            JsonObject u = new JsonObject();
            u.addProperty("student_id", Store.str(user, "accountId"));
            u.addProperty("finish_time", own.get("finish_time").getAsLong());
            u.addProperty("timing", own.get("timing").getAsInt());
            u.addProperty("score", Math.round(score));
            u.addProperty("kgt_score", String.valueOf(num(Store.dbl(own, "kgt_score"))));
            u.addProperty("zgt_score", String.valueOf(num(Store.dbl(own, "zgt_score"))));
            int rank = 1;
            for (JsonObject r : online) {
                if (Store.dbl(r, "score") > score) {
                    rank++;
                }
            }
            u.addProperty("sort", String.valueOf(rank));
            u.addProperty("beat_school", Math.round(beat(scores(school, own), score) * 10000) / 10000.0);
            u.addProperty("beat_online", Math.round(beat(scores(online, own), score) * 10000) / 10000.0);
            u.addProperty("scoreRange", band(score, full));
            u.addProperty("myScoreState", band(score, full));
            u.add("paperSchoolInfo", groupInfo("school", school, full));
            u.add("paperOnlineInfo", groupInfo("online", online, full));
            u.add("knowledgeInfoList", knowledge(questions, own));
            data.add("userExamPaper", u);
        }
        JsonObject o = new JsonObject();
        o.add("data", data);
        return o;
    }

    /** Per knowledge point, in paper order: points got there and the share of its marks (score_count, 0-100). */
    private static JsonArray knowledge(List<JsonObject> questions, JsonObject own) {
        Map<String, double[]> points = new LinkedHashMap<>();
        Map<String, String> chapters = new LinkedHashMap<>();
        for (JsonObject q : questions) {
            String name = Store.str(q, "knowledge_name");
            double[] p = points.computeIfAbsent(name, k -> new double[2]);
            p[0] += Store.dbl(q, "score");
            JsonObject a = ExamApi.answerOf(own, q.get("q_id").getAsInt());
            p[1] += a == null ? 0 : Store.dbl(a, "score");
            chapters.putIfAbsent(name, Store.str(q, "q_chapter_name"));
        }
        JsonArray list = new JsonArray();
        for (Map.Entry<String, double[]> e : points.entrySet()) {
            double[] p = e.getValue();
            long share = p[0] == 0 ? 0 : Math.round(p[1] * 100 / p[0]);
            JsonObject k = new JsonObject();
            k.addProperty("knowledge_name", e.getKey());
            k.addProperty("chapter_name", chapters.get(e.getKey()));
            k.addProperty("knowledges_score", Math.round(p[1]));
            k.addProperty("score_count", share);
            k.addProperty("score_percent", share + "%");
            list.add(k);
        }
        return list;
    }

    // ---- hks.subSelfRate ----

    /**
     * The student's own marks of the subjective answers: rate = "qid#score|qid#score…". Each must be a
     * subjective question of the paper and lie between 0 and its full marks; one left out counts 0.
     */
    private JsonObject subSelfRate(Backend.Req req, JsonObject user) {
        JsonObject paper = store.find("examPapers", "ep_id", req.param("ep_id"));
        if (paper == null) {
            return Backend.refuse("isv.paper-not-exist", "试卷不存在");
        }
        String epId = Store.str(paper, "ep_id");
        Map<Integer, JsonObject> subjective = new LinkedHashMap<>();
        for (JsonObject q : ExamApi.questions(store, epId)) {
            if (q.get("q_type").getAsInt() != 1) {
                subjective.put(q.get("q_id").getAsInt(), q);
            }
        }
        Map<Integer, Double> marks = new LinkedHashMap<>();
        for (String item : req.param("rate").split("\\|")) {
            if (item.isEmpty()) {
                continue;
            }
            String[] pair = item.split("#");
            JsonObject q;
            double mark;
            try {
                q = subjective.get(Integer.parseInt(pair[0]));
                mark = Double.parseDouble(pair[1]);
            } catch (RuntimeException e) {
                return Backend.refuse("isv.rate-invalid", "分数格式不正确");
            }
            if (q == null) {
                return Backend.refuse("isv.question-not-exist", "题目不存在或不是主观题");
            }
            if (mark < 0 || mark > Store.dbl(q, "score")) {
                return Backend.refuse("isv.rate-invalid", "分数超出该题满分");
            }
            marks.put(q.get("q_id").getAsInt(), mark);
        }
        synchronized (store) {
            JsonObject own = result(Store.str(user, "accountId"), epId);
            if (!ExamApi.submitted(own)) {
                return Backend.refuse("isv.exam-not-submitted", "试卷还未提交");
            }
            if ("4".equals(Store.str(own, "marking_status"))) {
                return Backend.refuse("isv.exam-marked", "试卷已批阅");
            }
            if (!own.has("answers")) {
                own.add("answers", new JsonArray());
            }
            double zgt = 0;
            for (JsonObject q : subjective.values()) {
                int qId = q.get("q_id").getAsInt();
                double mark = marks.containsKey(qId) ? marks.get(qId) : 0;
                JsonObject a = ExamApi.answerOf(own, qId);
                if (a == null) {
                    a = new JsonObject();
                    a.addProperty("q_id", qId);
                    a.add("q_type", q.get("q_type"));
                    a.addProperty("answer", "");
                    own.getAsJsonArray("answers").add(a);
                }
                a.addProperty("score", num(mark));
                zgt += mark;
            }
            own.addProperty("zgt_score", num(zgt));
            own.addProperty("score", num(Store.dbl(own, "kgt_score") + zgt));
            own.addProperty("marking_status", "4");
        }
        return Backend.done("批阅成功");
    }

    // ---- userExamination.examPaperReportDetail ----

    /** The class exam report of a score message: exam_id is the paper package, subject_id the paper's subject. */
    private JsonObject examPaperReportDetail(Backend.Req req, JsonObject user) {
        JsonObject paper = null;
        for (JsonObject p : store.all("examPapers", "package_id", req.param("exam_id"))) {
            if (Store.str(p, "ep_subject_id").equals(req.param("subject_id"))) {
                paper = p;
            }
        }
        if (paper == null) {
            return Backend.refuse("isv.exam-not-exist", "考试不存在");
        }
        String epId = Store.str(paper, "ep_id");
        JsonObject own = result(Store.str(user, "accountId"), epId);
        if (!ExamApi.submitted(own)) {
            return Backend.refuse("isv.report-not-exist", "暂无该科成绩");
        }
        double score = Store.dbl(own, "score");
        double full = ExamApi.fullMarks(store, epId);
        List<JsonObject> results = ExamApi.submittedResults(store, epId);
        List<JsonObject> inClass = alike(results, user, "school", "classId");
        List<JsonObject> inGrade = alike(results, user, "school", "grade");
        List<Double> classmates = scores(inClass, own);
        int beaten = 0;
        for (double s : classmates) {
            if (s < score) {
                beaten++;
            }
        }
        int rank = 1;
        for (double s : scores(inGrade, own)) {
            if (s > score) {
                rank++;
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("name", Store.str(user, "name"));
        data.addProperty("ep_title", Store.str(paper, "ep_title"));
        data.addProperty("class_name", Store.str(user, "className"));
        data.addProperty("student_score", String.valueOf(num(score)));
        data.addProperty("ep_total_score", String.valueOf(num(full)));
        data.addProperty("class_avg_score", String.valueOf(num(average(inClass))));
        data.addProperty("grade_avg_score", String.valueOf(num(average(inGrade))));
        data.addProperty("beat_class", percent(beat(classmates, score)));
        data.addProperty("beat_class_num", String.valueOf(beaten));
        data.addProperty("beat_grade", percent(beat(scores(inGrade, own), score)));
        data.addProperty("rankingNum", String.valueOf(rank));
        data.addProperty("isWholeControl", "0");
        data.addProperty("examLevel", BAND_NAMES[band(score, full) - 1]);
        JsonObject o = new JsonObject();
        o.add("data", data);
        return o;
    }

    // ---- userExamination.yklxReportDetail and its web page ----

    /** A student's submitted score per paper of a package (paper order), with the student's total. */
    private Map<JsonObject, Double> packageScores(String accountId, List<JsonObject> papers) {
        Map<JsonObject, Double> map = new LinkedHashMap<>();
        for (JsonObject p : papers) {
            JsonObject r = result(accountId, Store.str(p, "ep_id"));
            if (ExamApi.submitted(r)) {
                map.put(p, Store.dbl(r, "score"));
            }
        }
        return map;
    }

    private static double sum(Map<JsonObject, Double> scores) {
        double total = 0;
        for (double s : scores.values()) {
            total += s;
        }
        return total;
    }

    /**
     * The stage-exam report of the student with exam number "code" in package "examId": the score of each
     * subject, the total, and the share of class and grade mates with a lower total (those with any score).
     * Null with the refusal in reason[0] when there is nothing to report.
     */
    private JsonObject yklxReport(String examId, String code, JsonObject[] reason) {
        JsonObject user = code.isEmpty() ? null : store.find("users", "examNo", code);
        if (user == null) {
            reason[0] = Backend.refuse("isv.student-not-exist", "考号不存在");
            return null;
        }
        JsonObject pack = store.find("paperPackages", "package_id", examId);
        if (pack == null) {
            reason[0] = Backend.refuse("isv.exam-not-exist", "考试不存在");
            return null;
        }
        List<JsonObject> papers = store.all("examPapers", "package_id", examId);
        Map<JsonObject, Double> own = packageScores(Store.str(user, "accountId"), papers);
        if (own.isEmpty()) {
            reason[0] = Backend.refuse("isv.report-not-exist", "暂无成绩");
            return null;
        }
        double total = sum(own);
        List<Double> classmates = new ArrayList<>();
        List<Double> gradeMates = new ArrayList<>();
        for (JsonObject u : store.all("users", "school", Store.str(user, "school"))) {
            if (u == user || !Store.str(u, "grade").equals(Store.str(user, "grade"))) {
                continue;
            }
            Map<JsonObject, Double> theirs = packageScores(Store.str(u, "accountId"), papers);
            if (theirs.isEmpty()) {
                continue;
            }
            gradeMates.add(sum(theirs));
            if (Store.str(u, "classId").equals(Store.str(user, "classId"))) {
                classmates.add(sum(theirs));
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("name", Store.str(user, "name"));
        data.addProperty("package_name", Store.str(pack, "package_name"));
        data.addProperty("beat_class", percent(beat(classmates, total)));
        data.addProperty("beat_grade", percent(beat(gradeMates, total)));
        data.addProperty("examScore", String.valueOf(num(total)));
        JsonArray list = new JsonArray();
        for (Map.Entry<JsonObject, Double> e : own.entrySet()) {
            JsonObject s = new JsonObject();
            s.addProperty("subjectName", Store.str(e.getKey(), "ep_subject_name"));
            s.addProperty("score", String.valueOf(num(e.getValue())));
            list.add(s);
        }
        data.add("examDataList", list);
        return data;
    }

    private JsonObject yklxReportDetail(Backend.Req req) {
        JsonObject[] reason = new JsonObject[1];
        JsonObject data = yklxReport(req.param("examId"), req.param("code"), reason);
        if (data == null) {
            return reason[0];
        }
        JsonObject o = new JsonObject();
        o.add("data", data);
        return o;
    }

    private static String html(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** The stage-exam report as a web page: /yklx/report?examId=<package>&code=<exam number>. */
    private Backend.Reply yklxPage(Backend.Req req) {
        JsonObject[] reason = new JsonObject[1];
        JsonObject data = yklxReport(req.param("examId"), req.param("code"), reason);
        StringBuilder page = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><title>成绩报告</title></head><body>");
        if (data == null) {
            String message = Store.str(reason[0].getAsJsonArray("subErrors").get(0).getAsJsonObject(), "message");
            page.append("<p>").append(html(message)).append("</p>");
        } else {
            page.append("<h3>").append(html(Store.str(data, "package_name"))).append("</h3>");
            page.append("<p>").append(html(Store.str(data, "name"))).append("同学</p><table>");
            for (JsonElement e : data.getAsJsonArray("examDataList")) {
                JsonObject s = e.getAsJsonObject();
                page.append("<tr><td>").append(html(Store.str(s, "subjectName"))).append("</td><td>")
                        .append(html(Store.str(s, "score"))).append("</td></tr>");
            }
            page.append("<tr><td>总分</td><td>").append(html(Store.str(data, "examScore"))).append("</td></tr></table>");
            page.append("<p>你击败了").append(Store.str(data, "beat_class")).append("的同班同学</p>");
            page.append("<p>你击败了").append(Store.str(data, "beat_grade")).append("的年级同学</p>");
        }
        page.append("</body></html>");
        return Backend.Reply.html(page.toString());
    }

    // ---- /answercard/upload ----

    /**
     * Answer-card photos of a paper: form ep_id, accountId (the student's personId) and upload =
     * "ext@base64|ext@base64…". They replace the student's earlier card for the paper; a submitted paper
     * waiting for marking is then being marked (marking_status "3").
     */
    private Backend.Reply uploadAnswerCard(Backend.Req req) {
        JsonObject user = store.find("users", "personId", req.param("accountId"));
        if (user == null) {
            return Backend.Reply.json(Backend.refuse("isv.student-not-exist", "学生不存在"));
        }
        JsonObject paper = store.find("examPapers", "ep_id", req.param("ep_id"));
        if (paper == null) {
            return Backend.Reply.json(Backend.refuse("isv.paper-not-exist", "试卷不存在"));
        }
        if (req.param("upload").isEmpty()) {
            return Backend.Reply.json(Backend.refuse("isv.answercard-empty", "请选择答题卡图片"));
        }
        JsonArray photos = new JsonArray();
        for (String part : req.param("upload").split("\\|")) {
            int at = part.indexOf('@');
            byte[] bytes;
            try {
                bytes = Base64.getDecoder().decode(part.substring(at + 1));
            } catch (IllegalArgumentException e) {
                bytes = new byte[0];
            }
            if (at <= 0 || bytes.length == 0) {
                return Backend.Reply.json(Backend.refuse("isv.answercard-invalid", "答题卡图片格式不正确"));
            }
            JsonObject photo = new JsonObject();
            photo.addProperty("ext", part.substring(0, at).toLowerCase());
            photo.addProperty("size", bytes.length);
            photo.addProperty("data", part.substring(at + 1));
            photos.add(photo);
        }
        String accountId = Store.str(user, "accountId");
        String epId = Store.str(paper, "ep_id");
        synchronized (store) {
            for (JsonObject card : store.all("answerCards", "accountId", accountId)) {
                if (Store.str(card, "ep_id").equals(epId)) {
                    store.remove("answerCards", card);
                }
            }
            JsonObject card = new JsonObject();
            card.addProperty("accountId", accountId);
            card.addProperty("ep_id", epId);
            card.addProperty("upload_time", System.currentTimeMillis());
            card.add("photos", photos);
            store.add("answerCards", card);
            JsonObject own = result(accountId, epId);
            if (own != null && "2".equals(Store.str(own, "marking_status"))) {
                own.addProperty("marking_status", "3");
            }
        }
        return Backend.Reply.json(Backend.done("答题卡上传成功"));
    }

    // ---- /answercard/photo/ ----

    /** The URLs of the student's answer-card photos of a paper, in upload order; none without a card. */
    static List<String> answerCardUrls(Backend backend, String accountId, String epId) {
        List<String> urls = new ArrayList<>();
        for (JsonObject card : backend.store.all("answerCards", "accountId", accountId)) {
            if (Store.str(card, "ep_id").equals(epId)) {
                JsonArray photos = card.getAsJsonArray("photos");
                for (int i = 0; i < photos.size(); i++) {
                    urls.add(backend.url() + "/answercard/photo/" + accountId + "/" + epId + "/" + (i + 1) + "."
                            + Store.str(photos.get(i).getAsJsonObject(), "ext"));
                }
            }
        }
        return urls;
    }

    /** One uploaded photo: /answercard/photo/<accountId>/<ep_id>/<n>.<ext>. */
    private Backend.Reply answerCardPhoto(Backend.Req req) {
        String[] parts = req.path.substring("/answercard/photo/".length()).split("/");
        if (parts.length == 3 && parts[2].matches("\\d+\\.\\w+")) {
            int n = Integer.parseInt(parts[2].substring(0, parts[2].indexOf('.')));
            for (JsonObject card : store.all("answerCards", "accountId", parts[0])) {
                JsonArray photos = card.getAsJsonArray("photos");
                if (Store.str(card, "ep_id").equals(parts[1]) && n >= 1 && n <= photos.size()) {
                    JsonObject photo = photos.get(n - 1).getAsJsonObject();
                    String ext = Store.str(photo, "ext");
                    return Backend.Reply.bytes("jpg".equals(ext) ? "image/jpeg" : "image/" + ext,
                            Base64.getDecoder().decode(Store.str(photo, "data")));
                }
            }
        }
        return Backend.Reply.status(404, "no such photo: " + req.path);
    }
}
