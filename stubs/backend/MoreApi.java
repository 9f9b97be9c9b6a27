/*
 * Backend stand-in: the gateway's wrong-question book (errornote.*: counts per subject, wrong papers by
 * semester and source, the questions of a paper or a subject a page at a time, adding a photographed
 * question), the subject tree (cms.queryPeriodGradeSubject), the paper-package pages (hks.queryPackageInfo,
 * hks.popularPaperPackages, hks.queryExamPackage with its filter lists temporary.dictionary and
 * temporary.screen) and a paper's answer card (hks.errorQuestionCatalog, hks.anwserRrightOrWrong).
 *
 * A student's wrong questions are the records of "wrongNotes" whose usercode is the student's personId
 * (seeded, and added by errornote.addsingle) together with the questions marked wrong in the student's
 * submitted papers: objective ones scored wrong, subjective ones marked below full score (the exams part's
 * "examPapers", "examQuestions" and "examResults" tables). Packages are the exams part's "paperPackages"
 * with their papers; "packageDetails" adds type, year, city, rating, date and introduction, and
 * "paperSubscriptions" (the exams part's) gives the subscribe state. Sources are in "wrongSources" (with
 * the legacy codes "0" all, "3" practice, "4" exam), subjects in "moreSubjects" and "morePeriods",
 * exam types in "packageTypes", years in "packageYears", school introductions in "schoolProfiles".
 * A ctime's semester: "1" (上学期) for September to January, "2" (下学期) for February to August, "3" both.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

public class MoreApi {

    /** The source of wrong questions taken from submitted papers. */
    private static final String EXAM_SOURCE = "SP1488953110911";
    /** Fields of a wrong question as the app reads them (WrongBySubjectInfoBean). */
    private static final String[] NOTE_FIELDS = {"e_id", "usercode", "ctime", "subject_code", "subject_name",
            "source_code", "source_name", "difficulty", "q_type_code", "q_type", "r_answer", "w_answer", "chapter_code",
            "knowledge_code", "knowledge_name", "q_title", "q_body", "q_analysis1", "q_analysis2", "q_comment",
            "q_video_url", "opt_1", "opt_2", "opt_3", "opt_4", "opt_5", "opt_6", "opt_7", "opt_8", "opt_9"};

    private final Backend backend;
    private final Store store;

    private MoreApi(Backend backend) {
        this.backend = backend;
        this.store = backend.store;
    }

    static MoreApi register(Backend b) {
        MoreApi api = new MoreApi(b);
        b.method("errornote.queryErrorNoteBySemester", api::bySemester);
        b.method("errornote.queryErrorNoteStatisticsBySSS", api::papersOfSubject);
        b.method("errornote.queryErrorNoteBySSSP", api::questionsOfPaper);
        b.method("errornote.query", api::query);
        b.method("errornote.addsingle", api::addSingle);
        b.method("cms.queryPeriodGradeSubject", api::periodGradeSubject);
        b.method("hks.queryPackageInfo", api::packageInfo);
        b.method("hks.popularPaperPackages", api::popularPaperPackages);
        b.method("hks.queryExamPackage", api::queryExamPackage);
        b.userMethod("hks.errorQuestionCatalog", api::errorQuestionCatalog);
        b.userMethod("hks.anwserRrightOrWrong", api::answerCard);
        b.method("temporary.dictionary", api::dictionary);
        b.method("temporary.screen", api::screen);
        return api;
    }

    // ---------------------------------------------------------------- shared helpers

    private static String digits(String s) {
        return s.replaceAll("[^0-9]", "");
    }

    /** A score as the app shows it: 16 rather than 16.0. */
    private static String num(double d) {
        return d == Math.rint(d) ? String.valueOf((long) d) : String.valueOf(Math.round(d * 10) / 10.0);
    }

    private static int intParam(Backend.Req req, String name, int otherwise) {
        return req.param(name).isEmpty() ? otherwise : Integer.parseInt(req.param(name));
    }

    private static JsonObject answerOf(JsonObject result, String qId) {
        if (result != null && result.has("answers")) {
            for (JsonElement e : result.getAsJsonArray("answers")) {
                if (Store.str(e.getAsJsonObject(), "q_id").equals(qId)) {
                    return e.getAsJsonObject();
                }
            }
        }
        return null;
    }

    /** "1" right, "0" wrong, "2" partly right (subjective), "" not scored yet. */
    private static String isTrue(JsonObject q, JsonObject answer) {
        if (answer == null) {
            return "";
        }
        if (q.get("q_type").getAsInt() == 1) {
            return Store.str(answer, "is_true");
        }
        if (Store.str(answer, "score").isEmpty()) {
            return "";
        }
        double score = Store.dbl(answer, "score");
        return score >= Store.dbl(q, "score") ? "1" : score > 0 ? "2" : "0";
    }

    private static boolean wrong(JsonObject q, JsonObject answer) {
        String t = isTrue(q, answer);
        return "0".equals(t) || "2".equals(t);
    }

    private JsonObject ownResult(JsonObject user, String epId) {
        if (user == null) {
            return null;
        }
        for (JsonObject r : store.all("examResults", "accountId", Store.str(user, "accountId"))) {
            if (Store.str(r, "ep_id").equals(epId)) {
                return r;
            }
        }
        return null;
    }

    private String schoolOf(String accountId) {
        return Store.str(store.find("users", "accountId", accountId), "school");
    }

    // ---------------------------------------------------------------- the wrong-question book

    /** The student's wrong questions: the stored ones and those of the submitted papers. */
    private List<JsonObject> notes(String usercode) {
        List<JsonObject> list = new ArrayList<>(store.all("wrongNotes", "usercode", usercode));
        JsonObject user = store.find("users", "personId", usercode);
        if (user == null) {
            return list;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        format.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        JsonObject exam = store.find("wrongSources", "source_code", EXAM_SOURCE);
        for (JsonObject r : store.all("examResults", "accountId", Store.str(user, "accountId"))) {
            if (!ExamApi.submitted(r)) {
                continue;
            }
            JsonObject paper = store.find("examPapers", "ep_id", Store.str(r, "ep_id"));
            JsonObject pack = store.find("paperPackages", "package_id", Store.str(r, "package_id"));
            for (JsonObject q : ExamApi.questions(store, Store.str(r, "ep_id"))) {
                JsonObject a = answerOf(r, Store.str(q, "q_id"));
                if (!wrong(q, a)) {
                    continue;
                }
                boolean objective = q.get("q_type").getAsInt() == 1;
                JsonObject n = new JsonObject();
                n.addProperty("e_id", Store.str(paper, "ep_id") + "-" + Store.str(q, "q_id"));
                n.addProperty("usercode", usercode);
                n.addProperty("grade", Store.str(pack, "grade_id"));
                n.addProperty("subject_code", Store.str(paper, "ep_subject_id"));
                n.addProperty("subject_name", Store.str(paper, "ep_subject_name"));
                n.addProperty("source_code", EXAM_SOURCE);
                n.addProperty("source_name", Store.str(exam, "source_name"));
                n.addProperty("paper_code", Store.str(paper, "ep_id"));
                n.addProperty("paper_name", Store.str(paper, "ep_title"));
                n.addProperty("q_type", objective ? "1" : "");
                n.addProperty("q_type_code", objective ? "t0" : "t3");
                n.addProperty("q_title", Store.str(q, "q_body"));
                for (int i = 1; i <= 4; i++) {
                    n.addProperty("opt_" + i, Store.str(q, "options_" + i));
                }
                n.addProperty("r_answer", Store.str(q, "q_answer"));
                n.addProperty("w_answer", Store.str(a, "answer"));
                n.addProperty("q_analysis2", Store.str(q, "q_analysis"));
                n.addProperty("knowledge_name", Store.str(q, "knowledge_name"));
                n.addProperty("ctime", format.format(new Date(r.get("finish_time").getAsLong())));
                list.add(n);
            }
        }
        return list;
    }

    /** "1" September to January, "2" February to August. */
    private static String semester(JsonObject note) {
        String d = digits(Store.str(note, "ctime"));
        int month = d.length() >= 6 ? Integer.parseInt(d.substring(4, 6)) : 0;
        return month >= 9 || month == 1 ? "1" : "2";
    }

    /** The source code a filter value stands for; null for all sources. */
    private String source(String code) {
        if (code.isEmpty() || "0".equals(code)) {
            return null;
        }
        JsonObject legacy = store.find("wrongSources", "legacy_code", code);
        return legacy != null ? Store.str(legacy, "source_code") : code;
    }

    private static JsonObject noteRow(JsonObject n) {
        JsonObject o = new JsonObject();
        for (String f : NOTE_FIELDS) {
            o.addProperty(f, Store.str(n, f));
        }
        return o;
    }

    /** Newest first. */
    private static void byTimeDesc(List<JsonObject> list) {
        list.sort((a, c) -> digits(Store.str(c, "ctime")).compareTo(digits(Store.str(a, "ctime"))));
    }

    /** One page of wrong questions with the paging fields. */
    private static JsonObject page(List<JsonObject> list, int page, int size) {
        JsonArray data = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(list.size(), page * size); i++) {
            data.add(noteRow(list.get(i)));
        }
        JsonObject o = new JsonObject();
        o.addProperty("page", page);
        o.addProperty("pageSize", size);
        o.addProperty("totalPage", (list.size() + size - 1) / size);
        o.addProperty("totalRecord", list.size());
        o.add("data", data);
        return o;
    }

    /** Wrong questions per subject, of the given grade. */
    private JsonObject bySemester(Backend.Req req) {
        Map<String, JsonObject> subjects = new LinkedHashMap<>();
        for (JsonObject n : notes(req.param("usercode"))) {
            if (!req.param("grade").isEmpty() && !req.param("grade").equals(Store.str(n, "grade"))) {
                continue;
            }
            JsonObject s = subjects.get(Store.str(n, "subject_code"));
            if (s == null) {
                s = new JsonObject();
                s.addProperty("subjectName", Store.str(n, "subject_name"));
                s.addProperty("subjectCode", Store.str(n, "subject_code"));
                s.addProperty("errorCount", 0);
                subjects.put(Store.str(n, "subject_code"), s);
            }
            s.addProperty("errorCount", s.get("errorCount").getAsInt() + 1);
        }
        List<JsonObject> list = new ArrayList<>(subjects.values());
        list.sort((a, c) -> Store.str(a, "subjectCode").compareTo(Store.str(c, "subjectCode")));
        JsonArray data = new JsonArray();
        list.forEach(data::add);
        JsonObject o = new JsonObject();
        o.add("data", data);
        return o;
    }

    /** The papers of one subject that hold wrong questions, of a semester and a source, newest first. */
    private JsonObject papersOfSubject(Backend.Req req) {
        String semester = req.param("semester");
        String source = source(req.param("sourceCode"));
        List<JsonObject> notes = notes(req.param("usercode"));
        byTimeDesc(notes);
        Map<String, JsonObject> papers = new LinkedHashMap<>();
        Map<String, Set<Integer>> years = new LinkedHashMap<>();
        Map<String, Set<Integer>> months = new LinkedHashMap<>();
        for (JsonObject n : notes) {
            if (!Store.str(n, "subject_code").equals(req.param("subjectCode"))
                    || (!semester.isEmpty() && !"3".equals(semester) && !semester.equals(semester(n)))
                    || (source != null && !source.equals(Store.str(n, "source_code")))) {
                continue;
            }
            String code = Store.str(n, "paper_code");
            JsonObject p = papers.get(code);
            if (p == null) {
                p = new JsonObject();
                p.addProperty("errorCount", 0);
                p.addProperty("subjectCode", Store.str(n, "subject_code"));
                p.addProperty("subjectName", Store.str(n, "subject_name"));
                p.addProperty("paperName", Store.str(n, "paper_name"));
                p.addProperty("paperCode", code);
                p.addProperty("sourceCode", Store.str(n, "source_code"));
                p.addProperty("sourceName", Store.str(n, "source_name"));
                papers.put(code, p);
                years.put(code, new LinkedHashSet<>());
                months.put(code, new LinkedHashSet<>());
            }
            p.addProperty("errorCount", p.get("errorCount").getAsInt() + 1);
            String d = digits(Store.str(n, "ctime"));
            if (d.length() >= 6) {
                years.get(code).add(Integer.parseInt(d.substring(0, 4)));
                months.get(code).add(Integer.parseInt(d.substring(4, 6)));
            }
        }
        JsonArray data = new JsonArray();
        for (Map.Entry<String, JsonObject> e : papers.entrySet()) {
            JsonArray y = new JsonArray();
            years.get(e.getKey()).forEach(y::add);
            JsonArray m = new JsonArray();
            months.get(e.getKey()).forEach(m::add);
            e.getValue().add("years", y);
            e.getValue().add("months", m);
            data.add(e.getValue());
        }
        JsonObject o = new JsonObject();
        o.add("data", data);
        return o;
    }

    /** The wrong questions of one paper, in the order they were added. */
    private JsonObject questionsOfPaper(Backend.Req req) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject n : notes(req.param("usercode"))) {
            if (Store.str(n, "paper_code").equals(req.param("paperCode"))) {
                list.add(n);
            }
        }
        list.sort((a, c) -> digits(Store.str(a, "ctime")).compareTo(digits(Store.str(c, "ctime"))));
        int size = Math.max(1, intParam(req, "pageSize", Math.max(1, list.size())));
        return page(list, Math.max(1, intParam(req, "page", 1)), size);
    }

    /** The wrong questions of one subject and source, newest first, a page at a time. */
    private JsonObject query(Backend.Req req) {
        String source = source(req.param("sourcecode"));
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject n : notes(req.param("usercode"))) {
            if (Store.str(n, "subject_code").equals(req.param("subject_code"))
                    && (source == null || source.equals(Store.str(n, "source_code")))) {
                list.add(n);
            }
        }
        byTimeDesc(list);
        return page(list, Math.max(1, intParam(req, "page", 1)), Math.max(1, intParam(req, "pageSize", 10)));
    }

    private static JsonObject rc(String rc, String tips) {
        JsonObject o = new JsonObject();
        o.addProperty("rc", rc);
        o.addProperty("tips", tips);
        return o;
    }

    /** Adds one wrong question (a photographed one carries its picture in img_path). */
    private JsonObject addSingle(Backend.Req req) {
        JsonObject user = store.find("users", "personId", req.param("usercode"));
        if (user == null) {
            return rc("1", "用户不存在");
        }
        if (req.param("subject_code").isEmpty() || req.param("paper_code").isEmpty()) {
            return rc("1", "科目或试卷不能为空");
        }
        JsonObject n = new JsonObject();
        n.addProperty("e_id", store.nextId());
        n.addProperty("usercode", req.param("usercode"));
        n.addProperty("grade", Store.str(user, "grade"));
        for (String f : new String[]{"ctime", "subject_code", "subject_name", "source_code", "source_name",
                "q_type_code", "paper_code", "paper_name", "q_code", "img_path"}) {
            n.addProperty(f, req.param(f));
        }
        n.addProperty("q_type_name", req.param("q_type_name"));
        n.addProperty("q_type", "t0".equals(req.param("q_type_code")) ? "1" : "");
        n.addProperty("q_title", req.param("img_path").isEmpty() ? "" : "<img src=\"" + req.param("img_path") + "\"/>");
        store.add("wrongNotes", n);
        return rc("0", "添加成功");
    }

    /** Periods, their grades and each grade's subjects. */
    private JsonObject periodGradeSubject(Backend.Req req) {
        JsonArray periods = new JsonArray();
        for (JsonObject p : store.all("morePeriods", null, null)) {
            JsonArray grades = new JsonArray();
            for (JsonElement ge : p.getAsJsonArray("grades")) {
                JsonObject g = ge.getAsJsonObject();
                JsonArray subjects = new JsonArray();
                for (JsonElement se : g.getAsJsonArray("subjects")) {
                    JsonObject s = store.find("moreSubjects", "subjectId", se.getAsString());
                    JsonObject child = new JsonObject();
                    child.addProperty("subjectId", Store.str(s, "subjectId"));
                    child.addProperty("subjectName", Store.str(s, "subjectName"));
                    subjects.add(child);
                }
                JsonObject grade = new JsonObject();
                grade.addProperty("gradeId", Store.str(g, "gradeId"));
                grade.addProperty("gradeName", Store.str(store.find("grades", "grade_id", Store.str(g, "gradeId")), "grade_name"));
                grade.add("child", subjects);
                grades.add(grade);
            }
            JsonObject period = new JsonObject();
            period.addProperty("periodId", Store.str(p, "periodId"));
            period.addProperty("periodName", Store.str(p, "periodName"));
            period.add("child", grades);
            periods.add(period);
        }
        JsonObject o = new JsonObject();
        o.add("periodSubjectList", periods);
        return o;
    }

    // ---------------------------------------------------------------- paper packages

    /** The user of the request, or null for a guest (no sessionId). */
    private JsonObject user(Backend.Req req) {
        return backend.accounts.user(req);
    }

    private List<JsonObject> papers(String packageId) {
        return store.all("examPapers", "package_id", packageId);
    }

    /** accountId -> package score (sum of the submitted papers' scores), for those who submitted any. */
    private Map<String, Double> packageScores(String packageId) {
        Map<String, Double> scores = new LinkedHashMap<>();
        for (JsonObject p : papers(packageId)) {
            for (JsonObject r : ExamApi.submittedResults(store, Store.str(p, "ep_id"))) {
                String id = Store.str(r, "accountId");
                scores.put(id, (scores.containsKey(id) ? scores.get(id) : 0) + Store.dbl(r, "score"));
            }
        }
        return scores;
    }

    private static double avg(Iterable<Double> scores) {
        double sum = 0;
        int n = 0;
        for (double s : scores) {
            sum += s;
            n++;
        }
        return n == 0 ? 0 : sum / n;
    }

    private static double max(Iterable<Double> scores) {
        double max = 0;
        for (double s : scores) {
            max = Math.max(max, s);
        }
        return max;
    }

    /** How many others (of one school when given) scored below the account's score. */
    private int beaten(Map<String, Double> scores, String accountId, String school) {
        int n = 0;
        for (Map.Entry<String, Double> e : scores.entrySet()) {
            if (!e.getKey().equals(accountId) && e.getValue() < scores.get(accountId)
                    && (school == null || school.equals(schoolOf(e.getKey())))) {
                n++;
            }
        }
        return n;
    }

    /** A package with its papers, and the student's status, scores and rank when logged in. */
    private JsonObject packageInfo(Backend.Req req) {
        JsonObject user = user(req);
        if (user == null && !req.param("sessionId").isEmpty()) {
            return Backend.expired();
        }
        JsonObject pack = store.find("paperPackages", "package_id", req.param("packageId"));
        if (pack == null) {
            return Backend.refuse("isv.package-not-exist", "套卷不存在");
        }
        String packageId = Store.str(pack, "package_id");
        JsonObject detail = store.find("packageDetails", "package_id", packageId);
        String accountId = user == null ? "" : Store.str(user, "accountId");
        String school = user == null ? "" : Store.str(user, "school");

        JsonArray paperList = new JsonArray();
        double total = 0;
        for (JsonObject p : papers(packageId)) {
            String epId = Store.str(p, "ep_id");
            total += ExamApi.fullMarks(store, epId);
            Map<String, Double> scores = new LinkedHashMap<>();
            for (JsonObject r : ExamApi.submittedResults(store, epId)) {
                scores.put(Store.str(r, "accountId"), Store.dbl(r, "score"));
            }
            JsonObject own = ownResult(user, epId);
            JsonObject row = new JsonObject();
            row.addProperty("ep_id", epId);
            row.addProperty("ep_title", Store.str(p, "ep_title"));
            row.addProperty("ep_subject_name", Store.str(p, "ep_subject_name"));
            row.addProperty("ep_exam_count", String.valueOf(scores.size()));
            row.addProperty("avg_score", num(avg(scores.values())));
            row.addProperty("max_score", num(max(scores.values())));
            row.addProperty("ep_timing", Store.str(p, "ep_timing"));
            row.addProperty("exam_status", own == null ? "0" : Store.str(own, "marking_status"));
            boolean done = ExamApi.submitted(own);
            row.addProperty("student_score", done ? num(Store.dbl(own, "score")) : "");
            row.addProperty("beatNum", done ? String.valueOf(beaten(scores, accountId, null)) : "");
            row.addProperty("schoolBeatNum", done ? String.valueOf(beaten(scores, accountId, school)) : "");
            paperList.add(row);
        }
        Map<String, Double> scores = packageScores(packageId);
        boolean done = scores.containsKey(accountId);

        JsonObject data = new JsonObject();
        data.addProperty("package_id", packageId);
        data.addProperty("package_name", Store.str(pack, "package_name"));
        data.addProperty("school_name", Store.str(store.find("schools", "school_id", Store.str(pack, "school_id")), "school_name"));
        data.addProperty("total_score", num(total));
        data.addProperty("create_date", Store.str(detail, "create_date"));
        data.addProperty("hot_level", Store.str(detail, "hot_level"));
        data.addProperty("introduction", Store.str(detail, "introduction"));
        data.addProperty("exam_count", String.valueOf(scores.size()));
        data.addProperty("avg_score", num(avg(scores.values())));
        data.addProperty("max_score", num(max(scores.values())));
        data.addProperty("student_score", done ? num(scores.get(accountId)) : "");
        data.addProperty("packBeatNum", done ? String.valueOf(beaten(scores, accountId, null)) : "");
        data.addProperty("packSchoolBeatNum", done ? String.valueOf(beaten(scores, accountId, school)) : "");
        data.add("paperList", paperList);
        JsonObject o = new JsonObject();
        o.add("data", data);
        return o;
    }

    private boolean subscribed(JsonObject user, String schoolId) {
        if (user == null) {
            return false;
        }
        for (JsonObject s : store.all("paperSubscriptions", "accountId", Store.str(user, "accountId"))) {
            if (Store.str(s, "school_id").equals(schoolId)) {
                return true;
            }
        }
        return false;
    }

    /** A school's packages with their exam counts and scores, and whether the student subscribed. */
    private JsonObject popularPaperPackages(Backend.Req req) {
        JsonObject school = store.find("schools", "school_id", req.param("schoolId"));
        if (school == null) {
            return Backend.refuse("isv.school-not-exist", "学校不存在");
        }
        String schoolId = Store.str(school, "school_id");
        List<JsonObject> packages = store.all("paperPackages", "school_id", schoolId);
        packages.sort((a, c) -> Store.str(c, "update_time").compareTo(Store.str(a, "update_time")));
        JsonArray list = new JsonArray();
        Set<String> students = new LinkedHashSet<>();
        for (JsonObject p : packages) {
            Map<String, Double> scores = packageScores(Store.str(p, "package_id"));
            students.addAll(scores.keySet());
            JsonObject row = new JsonObject();
            row.addProperty("package_id", Store.str(p, "package_id"));
            row.addProperty("package_name", Store.str(p, "package_name"));
            row.addProperty("exam_count", String.valueOf(scores.size()));
            row.addProperty("avg_score", num(avg(scores.values())));
            row.addProperty("max_score", num(max(scores.values())));
            list.add(row);
        }
        JsonObject data = new JsonObject();
        data.addProperty("school_id", schoolId);
        data.addProperty("school_name", Store.str(school, "school_name"));
        data.addProperty("packages_count", packages.size());
        data.addProperty("exam_count", students.size());
        data.addProperty("school_comment", Store.str(store.find("schoolProfiles", "school_id", schoolId), "school_comment"));
        data.addProperty("package_id", packages.isEmpty() ? "" : Store.str(packages.get(0), "package_id"));
        data.addProperty("state", subscribed(user(req), schoolId) ? "1" : "0");
        data.add("packagesList", list);
        JsonObject o = new JsonObject();
        o.add("data", data);
        return o;
    }

    /** Packages by grade, type, year, school, subject and a word of the package or school name; newest first. */
    private JsonObject queryExamPackage(Backend.Req req) {
        List<JsonObject> packages = new ArrayList<>(store.all("paperPackages", null, null));
        packages.sort((a, c) -> Store.str(c, "update_time").compareTo(Store.str(a, "update_time")));
        JsonArray data = new JsonArray();
        for (JsonObject p : packages) {
            String packageId = Store.str(p, "package_id");
            JsonObject detail = store.find("packageDetails", "package_id", packageId);
            JsonObject school = store.find("schools", "school_id", Store.str(p, "school_id"));
            JsonObject type = store.find("packageTypes", "id", Store.str(detail, "type_id"));
            JsonObject year = store.find("packageYears", "id", Store.str(detail, "years_id"));
            List<String> subjects = new ArrayList<>();
            double total = 0;
            for (JsonObject paper : papers(packageId)) {
                subjects.add(Store.str(paper, "ep_subject_name"));
                total += ExamApi.fullMarks(store, Store.str(paper, "ep_id"));
            }
            String name = req.param("packageName");
            if ((!req.param("gradeId").isEmpty() && !req.param("gradeId").equals(Store.str(p, "grade_id")))
                    || (!req.param("typeId").isEmpty() && !req.param("typeId").equals(Store.str(detail, "type_id")))
                    || (!req.param("yearsId").isEmpty() && !req.param("yearsId").equals(Store.str(detail, "years_id")))
                    || (!req.param("schoolId").isEmpty() && !req.param("schoolId").equals(Store.str(p, "school_id")))
                    || (!req.param("subjectName").isEmpty() && !subjects.contains(req.param("subjectName")))
                    || (!name.isEmpty() && !Store.str(p, "package_name").contains(name)
                            && !Store.str(school, "school_name").contains(name))) {
                continue;
            }
            Map<String, Double> scores = packageScores(packageId);
            JsonObject row = new JsonObject();
            row.addProperty("package_id", packageId);
            row.addProperty("package_name", Store.str(p, "package_name"));
            row.addProperty("school_id", Store.str(p, "school_id"));
            row.addProperty("school_name", Store.str(school, "school_name"));
            row.addProperty("city", Store.str(detail, "city"));
            row.addProperty("ep_grade_id", Store.str(p, "grade_id"));
            row.addProperty("ep_grade_name", Store.str(store.find("grades", "grade_id", Store.str(p, "grade_id")), "grade_name"));
            row.addProperty("ep_exam_type_id", Store.str(detail, "type_id"));
            row.addProperty("ep_exam_type_name", Store.str(type, "name"));
            row.addProperty("ep_years_id", Store.str(detail, "years_id"));
            row.addProperty("ep_years_name", Store.str(year, "name"));
            row.addProperty("subject_str", String.join(",", subjects));
            row.addProperty("total_score", num(total));
            row.addProperty("hot_level", Store.str(detail, "hot_level"));
            row.addProperty("introduction", Store.str(detail, "introduction"));
            row.addProperty("create_date", Store.str(detail, "create_date"));
            row.addProperty("update_date", Store.str(p, "update_time"));
            row.addProperty("exam_count", String.valueOf(scores.size()));
            row.addProperty("avg_score", num(avg(scores.values())));
            row.addProperty("max_score", num(max(scores.values())));
            row.addProperty("push_status", "1");
            row.addProperty("impScore_status", "0");
            row.addProperty("impScore_time", "");
            row.addProperty("impScore_userId", "");
            data.add(row);
        }
        JsonObject o = new JsonObject();
        o.add("data", data);
        return o;
    }

    /** Exam types (queryId "4"). */
    private JsonObject dictionary(Backend.Req req) {
        JsonArray list = new JsonArray();
        for (JsonObject t : store.all("packageTypes", "pId", req.param("queryId"))) {
            list.add(t);
        }
        JsonObject date = new JsonObject();
        date.add("dictionaryList", list);
        JsonObject o = new JsonObject();
        o.add("date", date);
        return o;
    }

    /** The package filter values (queryId "10"): the subjects and the years. */
    private JsonObject screen(Backend.Req req) {
        JsonArray subjects = new JsonArray();
        for (JsonObject s : store.all("moreSubjects", null, null)) {
            JsonObject row = new JsonObject();
            row.addProperty("subject_id", Store.str(s, "subjectId"));
            row.addProperty("subject_name", Store.str(s, "subjectName"));
            subjects.add(row);
        }
        JsonArray years = new JsonArray();
        for (JsonObject y : store.all("packageYears", null, null)) {
            years.add(y);
        }
        JsonObject o = new JsonObject();
        o.add("subject", subjects);
        o.add("year", years);
        return o;
    }

    // ---------------------------------------------------------------- a paper's answer card

    /** The paper and the student's record of it, or the refusal to send. */
    private JsonObject[] paperOf(Backend.Req req, JsonObject user) {
        JsonObject paper = store.find("examPapers", "ep_id", req.param("epId"));
        if (paper == null) {
            return new JsonObject[]{Backend.refuse("isv.paper-not-exist", "试卷不存在")};
        }
        JsonObject own = ownResult(user, Store.str(paper, "ep_id"));
        if (!ExamApi.submitted(own)) {
            return new JsonObject[]{Backend.refuse("isv.exam-not-submitted", "试卷尚未提交")};
        }
        return new JsonObject[]{null, user, paper, own};
    }

    /** The questions the student got wrong, by group. */
    private JsonObject errorQuestionCatalog(Backend.Req req, JsonObject user) {
        JsonObject[] p = paperOf(req, user);
        if (p[0] != null) {
            return p[0];
        }
        JsonArray groups = new JsonArray();
        for (JsonElement ge : p[2].getAsJsonArray("groups")) {
            JsonObject g = ge.getAsJsonObject();
            JsonArray questions = new JsonArray();
            for (JsonObject q : ExamApi.questions(store, Store.str(p[2], "ep_id"))) {
                JsonObject a = answerOf(p[3], Store.str(q, "q_id"));
                if (!Store.str(q, "qg_id").equals(Store.str(g, "qg_id")) || !wrong(q, a)) {
                    continue;
                }
                JsonObject row = new JsonObject();
                row.addProperty("is_true", isTrue(q, a));
                row.addProperty("q_id", Store.str(q, "q_id"));
                row.addProperty("sort", Store.str(q, "sort"));
                questions.add(row);
            }
            if (questions.size() > 0) {
                JsonObject group = new JsonObject();
                group.addProperty("group_name", Store.str(g, "group_name"));
                group.add("questions", questions);
                groups.add(group);
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("ep_title", Store.str(p[2], "ep_title"));
        data.add("groups", groups);
        JsonObject o = new JsonObject();
        o.add("data", data);
        return o;
    }

    /** Every question of the paper, right or wrong, by group. */
    private JsonObject answerCard(Backend.Req req, JsonObject user) {
        JsonObject[] p = paperOf(req, user);
        if (p[0] != null) {
            return p[0];
        }
        JsonArray answerList = new JsonArray();
        for (JsonElement ge : p[2].getAsJsonArray("groups")) {
            JsonObject g = ge.getAsJsonObject();
            JsonArray questions = new JsonArray();
            double total = 0;
            for (JsonObject q : ExamApi.questions(store, Store.str(p[2], "ep_id"))) {
                if (!Store.str(q, "qg_id").equals(Store.str(g, "qg_id"))) {
                    continue;
                }
                total += Store.dbl(q, "score");
                JsonObject row = new JsonObject();
                row.addProperty("q_id", Store.str(q, "q_id"));
                row.addProperty("sort", Store.str(q, "sort"));
                row.addProperty("q_answer", Store.str(q, "q_answer"));
                row.addProperty("is_true", isTrue(q, answerOf(p[3], Store.str(q, "q_id"))));
                row.addProperty("q_type", Store.str(q, "q_type"));
                questions.add(row);
            }
            JsonObject group = new JsonObject();
            group.addProperty("group_name", Store.str(g, "group_name"));
            group.addProperty("questions_count", String.valueOf(questions.size()));
            group.addProperty("total_score", num(total));
            group.addProperty("group_id", Store.str(g, "qg_id"));
            group.add("questionAnswerList", questions);
            answerList.add(group);
        }
        JsonObject data = new JsonObject();
        data.add("answerList", answerList);
        JsonObject o = new JsonObject();
        o.addProperty("studentId", Store.str(p[1], "personId"));
        o.addProperty("packageId", Store.str(p[2], "package_id"));
        o.addProperty("epId", Store.str(p[2], "ep_id"));
        o.addProperty("epName", Store.str(p[2], "ep_title"));
        o.add("data", data);
        return o;
    }
}
