/*
 * Backend stand-in: practice, old and new. Gateway methods: the subjects of a grade, the volumes, the editions
 * (temporary.subject / volume / edition), the user's edition choice (exercise.addEditionBatch, kept on the user
 * as the login's subject editions), practice papers built from the exercises of a chapter or, for the
 * intelligent practice, of a subject and grade, wrong and new ones first (exercise.synchronization /
 * intelligence; the paper is a zip of one question per line, served under /practice/paper/), scoring of the
 * submitted answers against the keys (exercise.submit; the analysis zip is served under /practice/analysis/),
 * the totals (exercise.total), the catalogue (cms.queryPeriodSubjectEditionVolume, cms.queryChapter) and the
 * history (stuExercise.queryRecordPageList). REST: the cms-gateway calls queryTextbooks, queryChapters,
 * productList and resourceDetail (the videos' previewUrl under /practice/video/, served by the shop part's
 * video route). Pages of the new practice: student/touch/doExercise (a paper as a form),
 * submitExercise (scores it, shows the result) and analysis; they drive the app's "hxx" bridge.
 * Tables: practicePeriods, practiceSubjects, practiceVolumes, practiceEditions, practiceTextbooks,
 * practiceChapters, practiceQuestions, practiceVideos, practiceRecords, practicePapers.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class PracticeApi {

    /** Most questions on one paper. */
    static final int PAPER_SIZE = 10;
    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F"};

    private final Backend backend;
    private final Store store;

    private PracticeApi(Backend backend) {
        this.backend = backend;
        this.store = backend.store;
    }

    static PracticeApi register(Backend b) {
        PracticeApi api = new PracticeApi(b);
        b.method("temporary.subject", api::subjects);
        b.method("temporary.volume", api::volumes);
        b.method("temporary.edition", api::editions);
        b.userMethod("exercise.addEditionBatch", api::addEditionBatch);
        b.userMethod("exercise.total", api::total);
        b.method("exercise.synchronization", api::synchronization);
        b.userMethod("exercise.intelligence", api::intelligence);
        b.method("exercise.submit", api::submit);
        b.method("cms.queryPeriodSubjectEditionVolume", api::periodSubjectEditionVolume);
        b.method("cms.queryChapter", api::queryChapter);
        b.method("stuExercise.queryRecordPageList", api::recordPage);
        b.route("/cms-gateway/", api::cms);
        b.route("/practice/paper/", api::paperZip);
        b.route("/practice/analysis/", api::analysisZip);
        b.route("/student/touch/", api::pages);
        return api;
    }

    // ---------------------------------------------------------------- gateway

    private static JsonObject data(JsonElement data) {
        JsonObject o = new JsonObject();
        o.add("data", data);
        return o;
    }

    /** The subjects taught in the grade (gardeId), all of them when no grade is given. */
    private JsonObject subjects(Backend.Req req) {
        if (backend.sessionEnded(req)) {
            return Backend.expired();
        }
        String grade = req.param("gardeId");
        JsonArray list = new JsonArray();
        for (JsonObject s : store.all("practiceSubjects", null, null)) {
            if (grade.isEmpty() || has(s.getAsJsonArray("grades"), grade)) {
                JsonObject o = new JsonObject();
                o.addProperty("subject_id", Store.str(s, "subject_id"));
                o.addProperty("subject_name", Store.str(s, "subject_name"));
                o.addProperty("sortNum", Store.str(s, "sortNum"));
                list.add(o);
            }
        }
        return data(list);
    }

    private JsonObject volumes(Backend.Req req) {
        return data(store.table("practiceVolumes").deepCopy());
    }

    /** The editions that have a textbook of the subject for a volume of the grade. */
    private JsonObject editions(Backend.Req req) {
        String grade = req.param("gardeId");
        String subject = req.param("subjectId");
        JsonArray list = new JsonArray();
        for (JsonObject e : store.all("practiceEditions", null, null)) {
            for (JsonObject t : store.all("practiceTextbooks", "editionId", Store.str(e, "edition_id"))) {
                JsonObject volume = store.find("practiceVolumes", "volume_id", Store.str(t, "volumeId"));
                if (Store.str(t, "subjectId").equals(subject) && grade.equals(Store.str(volume, "grade_id"))) {
                    list.add(e.deepCopy());
                    break;
                }
            }
        }
        return data(list);
    }

    /** Keeps the user's edition per subject; the login hands them back as the user's subject editions. */
    private JsonObject addEditionBatch(Backend.Req req, JsonObject user) {
        JsonArray old = user.has("subjects") ? user.getAsJsonArray("subjects") : new JsonArray();
        JsonArray subjects = new JsonArray();
        for (JsonElement e : JsonParser.parseString(req.param("data")).getAsJsonObject().getAsJsonArray("data")) {
            JsonObject in = e.getAsJsonObject();
            JsonObject s = new JsonObject();
            for (String f : new String[]{"subjectCode", "subjectName", "editionId", "editionName"}) {
                s.addProperty(f, Store.str(in, f));
            }
            for (JsonElement o : old) {
                if (Store.str(o.getAsJsonObject(), "subjectCode").equals(Store.str(in, "subjectCode"))) {
                    s.addProperty("volumeId", Store.str(o.getAsJsonObject(), "volumeId"));
                    s.addProperty("volumeName", Store.str(o.getAsJsonObject(), "volumeName"));
                }
            }
            subjects.add(s);
        }
        user.add("subjects", subjects);
        return Backend.done("教材版本设置成功");
    }

    /** Questions answered in all and today, the right rate, and the share of other students with fewer. */
    private JsonObject total(Backend.Req req, JsonObject user) {
        String personId = Store.str(user, "personId");
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        int answered = 0;
        int right = 0;
        int day = 0;
        for (JsonObject r : store.all("practiceRecords", "usercode", personId)) {
            int n = r.get("right_count").getAsInt() + r.get("wrong_count").getAsInt();
            answered += n;
            right += r.get("right_count").getAsInt();
            if (Store.str(r, "create_time").startsWith(today)) {
                day += n;
            }
        }
        int others = 0;
        int fewer = 0;
        for (JsonObject u : store.all("users", "type", "student")) {
            if (!Store.str(u, "personId").equals(personId)) {
                others++;
                if (answered(Store.str(u, "personId")) < answered) {
                    fewer++;
                }
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("totalNumber", String.valueOf(answered));
        o.addProperty("dayNumber", String.valueOf(day));
        o.addProperty("rightrate", (answered == 0 ? 0 : right * 100 / answered) + "%");
        o.addProperty("defeatNumber", (others == 0 ? 0 : fewer * 100 / others) + "%");
        return data(o);
    }

    private int answered(String personId) {
        int n = 0;
        for (JsonObject r : store.all("practiceRecords", "usercode", personId)) {
            n += r.get("right_count").getAsInt() + r.get("wrong_count").getAsInt();
        }
        return n;
    }

    /** A paper of the chapter's questions (those of its sections for a chapter that has them). */
    private JsonObject synchronization(Backend.Req req) {
        if (backend.sessionEnded(req)) {
            return Backend.expired();
        }
        JsonObject chapter = store.find("practiceChapters", "chapterId", req.param("chapterId"));
        if (chapter == null) {
            return Backend.refuse("isv.chapter-not-exist", "章节不存在");
        }
        List<JsonObject> questions = chapterQuestions(chapter, req.param("subjectId"));
        if (questions.isEmpty()) {
            return Backend.refuse("isv.no-exercise", "该章节暂无练习题");
        }
        JsonObject user = backend.accounts.user(req);
        JsonObject paper = newPaper(user == null ? "" : Store.str(user, "personId"), "3",
                req.param("subjectId"), Store.str(chapter, "chapterId"), Store.str(chapter, "chapterTitle"),
                questions.subList(0, Math.min(PAPER_SIZE, questions.size())));
        return paperReply(paper, periodOfTextbook(Store.str(chapter, "textbookId")));
    }

    /** A paper of the subject's questions for the grade and edition: wrong ones first, then new ones. */
    private JsonObject intelligence(Backend.Req req, JsonObject user) {
        List<JsonObject> questions = new ArrayList<>();
        for (JsonObject t : store.all("practiceTextbooks", "subjectId", req.param("subjectId"))) {
            JsonObject volume = store.find("practiceVolumes", "volume_id", Store.str(t, "volumeId"));
            if (Store.str(t, "editionId").equals(req.param("editionId"))
                    && Store.str(volume, "grade_id").equals(req.param("gradeId"))) {
                for (JsonObject c : store.all("practiceChapters", "textbookId", Store.str(t, "textbookId"))) {
                    questions.addAll(store.all("practiceQuestions", "chapterId", Store.str(c, "chapterId")));
                }
            }
        }
        if (questions.isEmpty()) {
            return Backend.refuse("isv.no-exercise", "该学科暂无练习题");
        }
        String subjectName = Store.str(store.find("practiceSubjects", "subject_id", req.param("subjectId")), "subject_name");
        JsonObject paper = newPaper(Store.str(user, "personId"), "4", req.param("subjectId"), "", subjectName,
                pick(Store.str(user, "personId"), questions));
        return paperReply(paper, periodOfTextbook(Store.str(
                store.find("practiceChapters", "chapterId", Store.str(questions.get(0), "chapterId")), "textbookId")));
    }

    private JsonObject paperReply(JsonObject paper, String periodId) {
        JsonObject o = new JsonObject();
        o.addProperty("path", backend.url() + "/practice/paper/" + Store.str(paper, "key") + ".zip");
        o.addProperty("key", Store.str(paper, "key"));
        o.addProperty("periodId", periodId);
        return o;
    }

    /** Scores the answers against the keys and keeps the record; unanswered ("wzd") counts as given up. */
    private JsonObject submit(Backend.Req req) {
        if (backend.sessionEnded(req)) {
            return Backend.expired();
        }
        JsonObject paper = store.find("practicePapers", "key", req.param("key"));
        if (paper == null) {
            return Backend.refuse("isv.paper-not-exist", "练习不存在");
        }
        if (paper.has("recordId")) {
            return Backend.refuse("isv.paper-submitted", "该练习已提交");
        }
        Map<String, String> answers = new LinkedHashMap<>();
        if (!req.param("answers").isEmpty()) {
            for (JsonElement e : JsonParser.parseString(req.param("answers")).getAsJsonObject().getAsJsonArray("answers")) {
                answers.put(Store.str(e.getAsJsonObject(), "quesId"), Store.str(e.getAsJsonObject(), "answer"));
            }
        }
        JsonObject user = backend.accounts.user(req);
        JsonObject record = score(paper, answers);
        if (user != null) {
            record.addProperty("usercode", Store.str(user, "personId"));
            record.addProperty("name", Store.str(user, "name"));
            record.addProperty("school_name", Store.str(user, "schoolName"));
            record.addProperty("Grade_name", Store.str(user, "className"));
        }
        store.add("practiceRecords", record);
        JsonArray question = new JsonArray();
        for (JsonElement e : record.getAsJsonArray("answers")) {
            JsonObject q = new JsonObject();
            q.addProperty("quesId", Store.str(e.getAsJsonObject(), "quesId"));
            q.addProperty("isRight", Store.str(e.getAsJsonObject(), "isRight"));
            question.add(q);
        }
        JsonObject d = new JsonObject();
        d.add("question", question);
        JsonObject o = data(d);
        o.addProperty("path", backend.url() + "/practice/analysis/" + Store.str(record, "id") + ".zip");
        return o;
    }

    /** periodId -> subjects -> editions -> volumes that have a textbook. */
    private JsonObject periodSubjectEditionVolume(Backend.Req req) {
        JsonArray periods = new JsonArray();
        for (JsonObject p : store.all("practicePeriods", null, null)) {
            JsonArray subjects = new JsonArray();
            for (JsonObject s : store.all("practiceSubjects", null, null)) {
                JsonArray editions = new JsonArray();
                for (JsonObject e : store.all("practiceEditions", null, null)) {
                    JsonArray volumes = new JsonArray();
                    for (JsonObject v : store.all("practiceVolumes", "periods_id", Store.str(p, "periodsId"))) {
                        if (textbook(Store.str(s, "subject_id"), Store.str(e, "edition_id"), Store.str(v, "volume_id")) != null) {
                            JsonObject o = new JsonObject();
                            o.addProperty("volumeId", Store.str(v, "volume_id"));
                            o.addProperty("volumeName", Store.str(v, "volume_name"));
                            volumes.add(o);
                        }
                    }
                    if (volumes.size() > 0) {
                        JsonObject o = new JsonObject();
                        o.addProperty("editionId", Store.str(e, "edition_id"));
                        o.addProperty("editionName", Store.str(e, "edition_name"));
                        o.add("child", volumes);
                        editions.add(o);
                    }
                }
                if (editions.size() > 0) {
                    JsonObject o = new JsonObject();
                    o.addProperty("subjectId", Store.str(s, "subject_id"));
                    o.add("child", editions);
                    subjects.add(o);
                }
            }
            JsonObject o = new JsonObject();
            o.addProperty("periodId", Store.str(p, "periodId"));
            o.add("child", subjects);
            periods.add(o);
        }
        JsonObject o = new JsonObject();
        o.add("periodChapterList", periods);
        return o;
    }

    private JsonObject queryChapter(Backend.Req req) {
        JsonArray list = new JsonArray();
        JsonObject period = store.find("practicePeriods", "periodId", req.param("periodId"));
        JsonObject volume = store.find("practiceVolumes", "volume_id", req.param("volumeId"));
        JsonObject t = textbook(req.param("subjectId"), req.param("editionId"), req.param("volumeId"));
        if (period != null && t != null && Store.str(volume, "periods_id").equals(Store.str(period, "periodsId"))) {
            for (JsonObject c : store.all("practiceChapters", "textbookId", Store.str(t, "textbookId"))) {
                JsonObject o = new JsonObject();
                for (String f : new String[]{"chapterId", "chapterTitle", "chapterPid", "depth", "isLeaf"}) {
                    o.add(f, c.get(f));
                }
                list.add(o);
            }
        }
        JsonObject o = new JsonObject();
        o.add("chapterList", list);
        return o;
    }

    /** The user's records, newest first, of one subject or all ("" subjectCode), a page at a time. */
    private JsonObject recordPage(Backend.Req req) {
        List<JsonObject> records = new ArrayList<>();
        for (JsonObject r : store.all("practiceRecords", "usercode", req.param("userCode"))) {
            if (req.param("subjectCode").isEmpty() || req.param("subjectCode").equals(Store.str(r, "subject_code"))) {
                records.add(r);
            }
        }
        records.sort((a, b) -> Store.str(b, "create_time").compareTo(Store.str(a, "create_time")));
        int page = req.param("page").isEmpty() ? 1 : Integer.parseInt(req.param("page"));
        int size = req.param("pageSize").isEmpty() ? 10 : Integer.parseInt(req.param("pageSize"));
        JsonArray data = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(page * size, records.size()); i++) {
            JsonObject r = records.get(i).deepCopy();
            r.remove("answers");
            r.remove("chapterId");
            data.add(r);
        }
        JsonObject o = data(data);
        o.addProperty("page", page);
        o.addProperty("pageSize", size);
        o.addProperty("totalPage", (records.size() + size - 1) / size);
        o.addProperty("totalRecord", records.size());
        return o;
    }

    // ---------------------------------------------------------------- papers and scoring

    private List<JsonObject> chapterQuestions(JsonObject chapter, String subjectId) {
        List<JsonObject> list = new ArrayList<>();
        List<JsonObject> chapters = new ArrayList<>();
        chapters.add(chapter);
        chapters.addAll(store.all("practiceChapters", "chapterPid", Store.str(chapter, "chapterId")));
        for (JsonObject c : chapters) {
            for (JsonObject q : store.all("practiceQuestions", "chapterId", Store.str(c, "chapterId"))) {
                if (subjectId.isEmpty() || subjectId.equals(Store.str(q, "subjectId"))) {
                    list.add(q);
                }
            }
        }
        return list;
    }

    /** Up to a paper's worth: questions last answered wrong or given up, then never done, then the rest. */
    private List<JsonObject> pick(String personId, List<JsonObject> questions) {
        Map<String, String> last = new LinkedHashMap<>();
        List<JsonObject> records = store.all("practiceRecords", "usercode", personId);
        records.sort((a, b) -> Store.str(a, "create_time").compareTo(Store.str(b, "create_time")));
        for (JsonObject r : records) {
            for (JsonElement e : r.getAsJsonArray("answers")) {
                last.put(Store.str(e.getAsJsonObject(), "quesId"), Store.str(e.getAsJsonObject(), "isRight"));
            }
        }
        List<JsonObject> list = new ArrayList<>();
        for (int round = 0; round < 3; round++) {
            for (JsonObject q : questions) {
                String state = last.get(Store.str(q, "quesId"));
                int rank = state == null ? 1 : "1".equals(state) ? 2 : 0;
                if (rank == round && list.size() < PAPER_SIZE) {
                    list.add(q);
                }
            }
        }
        return list;
    }

    private JsonObject newPaper(String personId, String sourceCode, String subjectId, String chapterId, String title,
                                List<JsonObject> questions) {
        JsonObject paper = new JsonObject();
        paper.addProperty("key", "k" + store.nextId());
        paper.addProperty("personId", personId);
        paper.addProperty("sourceCode", sourceCode);
        paper.addProperty("subjectId", subjectId);
        paper.addProperty("chapterId", chapterId);
        paper.addProperty("title", title);
        JsonArray ids = new JsonArray();
        for (JsonObject q : questions) {
            ids.add(Store.str(q, "quesId"));
        }
        paper.add("quesIds", ids);
        store.add("practicePapers", paper);
        return paper;
    }

    /** Scores a paper's answers (quesId -> letters; missing or "wzd" is unanswered) into a new record. */
    private JsonObject score(JsonObject paper, Map<String, String> answers) {
        JsonArray scored = new JsonArray();
        int right = 0;
        int wrong = 0;
        int giveup = 0;
        for (JsonElement id : paper.getAsJsonArray("quesIds")) {
            JsonObject q = store.find("practiceQuestions", "quesId", id.getAsString());
            String answer = answers.containsKey(id.getAsString()) ? answers.get(id.getAsString()) : "wzd";
            String isRight;
            if (answer.isEmpty() || "wzd".equals(answer)) {
                answer = "wzd";
                isRight = "2";
                giveup++;
            } else if (answer.equals(Store.str(q, "answer"))) {
                isRight = "1";
                right++;
            } else {
                isRight = "0";
                wrong++;
            }
            JsonObject a = new JsonObject();
            a.addProperty("quesId", id.getAsString());
            a.addProperty("answer", answer);
            a.addProperty("isRight", isRight);
            scored.add(a);
        }
        String source = Store.str(paper, "sourceCode");
        JsonObject record = new JsonObject();
        record.addProperty("id", Long.parseLong(store.nextId()));
        record.addProperty("usercode", "");
        record.addProperty("subject_code", Store.str(paper, "subjectId"));
        record.addProperty("subject_name",
                Store.str(store.find("practiceSubjects", "subject_id", Store.str(paper, "subjectId")), "subject_name"));
        record.addProperty("source_code", source);
        record.addProperty("source_name", "3".equals(source) ? "同步练习" : "智能练习");
        record.addProperty("title_name", Store.str(paper, "title"));
        record.addProperty("chapterId", Store.str(paper, "chapterId"));
        record.addProperty("all_count", scored.size());
        record.addProperty("right_count", right);
        record.addProperty("wrong_count", wrong);
        record.addProperty("giveup_count", giveup);
        record.addProperty("create_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        record.add("answers", scored);
        paper.addProperty("recordId", Store.str(record, "id"));
        return record;
    }

    /** One question as the paper's text file has it: no key; options lettered, status "0". */
    private JsonObject questionLine(JsonObject q) {
        JsonObject o = new JsonObject();
        for (String f : new String[]{"quesId", "quesContent", "degree", "questypeId", "difficId", "createDate"}) {
            o.addProperty(f, Store.str(q, f));
        }
        o.addProperty("checkStatus", "1");
        JsonArray options = new JsonArray();
        JsonArray texts = q.getAsJsonArray("options");
        for (int i = 0; i < texts.size(); i++) {
            JsonObject opt = new JsonObject();
            opt.addProperty("id", LETTERS[i]);
            opt.addProperty("opt", texts.get(i).getAsString());
            opt.addProperty("questionId", Store.str(q, "quesId"));
            opt.addProperty("status", "0");
            options.add(opt);
        }
        o.add("optList", options);
        return o;
    }

    /** The paper's line with the key and the user's answer: the right option has status "1". */
    private JsonObject analysisLine(JsonObject q, JsonObject answer) {
        JsonObject o = questionLine(q);
        for (JsonElement e : o.getAsJsonArray("optList")) {
            if (Store.str(q, "answer").contains(Store.str(e.getAsJsonObject(), "id"))) {
                e.getAsJsonObject().addProperty("status", "1");
            }
        }
        String given = Store.str(answer, "answer");
        o.addProperty("answer", given);
        o.addProperty("quesAnswer", Store.str(q, "answer"));
        o.addProperty("userQuesAnswer", "wzd".equals(given) ? "" : given);
        o.addProperty("quesComment", Store.str(q, "comment"));
        o.addProperty("isRight", Store.str(answer, "isRight"));
        return o;
    }

    private Backend.Reply paperZip(Backend.Req req) {
        String key = req.path.substring("/practice/paper/".length()).replace(".zip", "");
        JsonObject paper = store.find("practicePapers", "key", key);
        if (paper == null) {
            return Backend.Reply.status(404, "no paper " + key);
        }
        StringBuilder text = new StringBuilder();
        for (JsonElement id : paper.getAsJsonArray("quesIds")) {
            text.append(questionLine(store.find("practiceQuestions", "quesId", id.getAsString()))).append('\n');
        }
        return zip("paper_" + key + ".txt", text.toString());
    }

    private Backend.Reply analysisZip(Backend.Req req) {
        String id = req.path.substring("/practice/analysis/".length()).replace(".zip", "");
        JsonObject record = store.find("practiceRecords", "id", id);
        if (record == null) {
            return Backend.Reply.status(404, "no record " + id);
        }
        StringBuilder text = new StringBuilder();
        for (JsonElement e : record.getAsJsonArray("answers")) {
            JsonObject q = store.find("practiceQuestions", "quesId", Store.str(e.getAsJsonObject(), "quesId"));
            text.append(analysisLine(q, e.getAsJsonObject())).append('\n');
        }
        return zip("analysis_" + id + ".txt", text.toString());
    }

    private static Backend.Reply zip(String name, String text) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry(name));
            zip.write(text.getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return Backend.Reply.bytes("application/zip", bytes.toByteArray());
    }

    // ---------------------------------------------------------------- catalogue

    private JsonObject textbook(String subjectId, String editionId, String volumeId) {
        for (JsonObject t : store.all("practiceTextbooks", "subjectId", subjectId)) {
            if (Store.str(t, "editionId").equals(editionId) && Store.str(t, "volumeId").equals(volumeId)) {
                return t;
            }
        }
        return null;
    }

    /** The code ("cz") of the period the textbook's volume belongs to. */
    private String periodOfTextbook(String textbookId) {
        JsonObject t = store.find("practiceTextbooks", "textbookId", textbookId);
        return Store.str(store.find("practiceVolumes", "volume_id", Store.str(t, "volumeId")), "periods_id");
    }

    private static boolean has(JsonArray values, String value) {
        for (JsonElement e : values) {
            if (e.getAsString().equals(value)) {
                return true;
            }
        }
        return false;
    }

    // ---------------------------------------------------------------- cms-gateway REST

    private Backend.Reply cms(Backend.Req req) {
        String call = req.path.substring("/cms-gateway/".length());
        JsonObject o;
        if (call.equals("queryTextbooks")) {
            o = queryTextbooks(req.json());
        } else if (call.equals("queryChapters")) {
            o = queryChapters(req.json());
        } else if (call.equals("productList")) {
            o = productList(req.json());
        } else if (call.startsWith("resourceDetail/")) {
            o = resourceDetail(call.substring("resourceDetail/".length()));
        } else {
            return Backend.Reply.status(404, "no cms call " + call);
        }
        return Backend.Reply.json(o);
    }

    private static JsonObject cmsReply(JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("result", "000000");
        o.add("data", data);
        return o;
    }

    /** The textbooks of a subject, edition and volume (of the period and, when given, the grade). */
    private JsonObject queryTextbooks(JsonObject q) {
        JsonArray list = new JsonArray();
        JsonObject t = textbook(Store.str(q, "subjectId"), Store.str(q, "editionId"), Store.str(q, "volumeId"));
        JsonObject volume = store.find("practiceVolumes", "volume_id", Store.str(q, "volumeId"));
        if (t != null && Store.str(volume, "periods_id").equals(Store.str(q, "periodId"))
                && (!q.has("aamGradeId") || Store.str(q, "aamGradeId").equals(Store.str(volume, "grade_id")))) {
            JsonObject o = new JsonObject();
            o.addProperty("textbookId", Store.str(t, "textbookId"));
            o.addProperty("textbookName", Store.str(t, "textbookName"));
            o.addProperty("volumeId", Store.str(volume, "volume_id"));
            o.addProperty("volumeName", Store.str(volume, "volume_name"));
            list.add(o);
        }
        return cmsReply(list);
    }

    private JsonObject queryChapters(JsonObject q) {
        JsonArray list = new JsonArray();
        for (JsonObject c : store.all("practiceChapters", "textbookId", Store.str(q, "parentId"))) {
            JsonObject o = c.deepCopy();
            JsonObject parent = store.find("practiceChapters", "chapterId", Store.str(c, "chapterPid"));
            o.addProperty("chapterPtitle", Store.str(parent, "chapterTitle"));
            list.add(o);
        }
        JsonObject d = new JsonObject();
        d.add("list", list);
        return cmsReply(d);
    }

    /** Videos of the subject (and chapter and textbook when given), a page at a time. */
    private JsonObject productList(JsonObject q) {
        JsonObject query = q.getAsJsonObject("query");
        JsonObject page = q.getAsJsonObject("page");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject v : store.all("practiceVideos", "subjectId", Store.str(query, "subjectId"))) {
            boolean match = Store.str(v, "resType").equals(Store.str(query, "resType"));
            for (String f : new String[]{"chapterId", "textbookId"}) {
                if (query.has(f) && !Store.str(query, f).equals(Store.str(v, f))) {
                    match = false;
                }
            }
            if (match) {
                found.add(v);
            }
        }
        int cur = page.get("curPage").getAsInt();
        int size = page.get("numPerPage").getAsInt();
        JsonArray list = new JsonArray();
        for (int i = (cur - 1) * size; i < Math.min(cur * size, found.size()); i++) {
            JsonObject v = found.get(i);
            JsonObject o = new JsonObject();
            for (String f : new String[]{"productCode", "productName", "createTime", "imageUrl", "thumbnailUrl", "fid",
                    "chapterId", "chapterName"}) {
                o.addProperty(f, Store.str(v, f));
            }
            o.add("viewCount", v.get("viewCount"));
            JsonArray res = new JsonArray();
            res.add(Store.str(v, "resId"));
            o.add("resIdList", res);
            list.add(o);
        }
        JsonObject d = new JsonObject();
        d.addProperty("totalCount", found.size());
        d.add("productList", list);
        return cmsReply(d);
    }

    /** The video to play; each look-up counts as a view. */
    private JsonObject resourceDetail(String resId) {
        JsonObject v = store.find("practiceVideos", "resId", resId);
        if (v == null) {
            JsonObject o = new JsonObject();
            o.addProperty("result", "000404");
            o.addProperty("message", "资源不存在");
            return o;
        }
        v.addProperty("viewCount", v.get("viewCount").getAsInt() + 1);
        JsonObject o = new JsonObject();
        o.addProperty("resId", resId);
        o.addProperty("previewUrl", backend.url() + Store.str(v, "previewUrl"));
        o.addProperty("thumbnailUrl", Store.str(v, "thumbnailUrl"));
        o.addProperty("title", Store.str(v, "productName"));
        o.addProperty("createTime", Store.str(v, "createTime"));
        return cmsReply(o);
    }

    // ---------------------------------------------------------------- pages of the new practice

    private Backend.Reply pages(Backend.Req req) {
        String page = req.path.substring("/student/touch/".length());
        if (page.equals("doExercise")) {
            return Backend.Reply.html(doExercise(req));
        } else if (page.equals("submitExercise")) {
            return Backend.Reply.html(submitExercise(req));
        } else if (page.equals("analysis")) {
            return Backend.Reply.html(analysis(req));
        }
        return Backend.Reply.status(404, "no page " + page);
    }

    /** flag 3: the chapter's questions; flag 5: the subject's for the user's grade, wrong and new ones first. */
    private String doExercise(Backend.Req req) {
        String flag = req.param("flag");
        JsonObject user = store.find("users", "personId", req.param("userCode"));
        if (user == null) {
            return message("练习", "用户不存在");
        }
        List<JsonObject> questions = new ArrayList<>();
        String title;
        if ("3".equals(flag)) {
            JsonObject chapter = store.find("practiceChapters", "chapterId", req.param("chapterCode"));
            if (chapter != null) {
                questions = chapterQuestions(chapter, req.param("subjectId"));
            }
            title = req.param("chapterName");
            questions = questions.subList(0, Math.min(PAPER_SIZE, questions.size()));
        } else {
            JsonObject period = store.find("practicePeriods", "periodId", req.param("periodId"));
            for (JsonObject t : store.all("practiceTextbooks", "subjectId", req.param("subjectId"))) {
                JsonObject volume = store.find("practiceVolumes", "volume_id", Store.str(t, "volumeId"));
                if (Store.str(volume, "grade_id").equals(Store.str(user, "grade"))
                        && Store.str(volume, "periods_id").equals(Store.str(period, "periodsId"))) {
                    for (JsonObject c : store.all("practiceChapters", "textbookId", Store.str(t, "textbookId"))) {
                        questions.addAll(store.all("practiceQuestions", "chapterId", Store.str(c, "chapterId")));
                    }
                }
            }
            title = req.param("subjectName");
            questions = pick(req.param("userCode"), questions);
        }
        if (questions.isEmpty()) {
            return message("暂无练习", "暂无练习题");
        }
        JsonObject paper = newPaper(req.param("userCode"), flag, req.param("subjectId"),
                "3".equals(flag) ? req.param("chapterCode") : "", title, questions);
        paper.addProperty("userName", req.param("userName"));
        paper.addProperty("schoolName", req.param("schoolName"));
        paper.addProperty("gradeName", req.param("gradeName"));
        StringBuilder body = new StringBuilder();
        body.append("<form id=\"paper\" method=\"post\" action=\"submitExercise\">\n")
                .append("<input type=\"hidden\" name=\"key\" value=\"").append(Store.str(paper, "key")).append("\">\n")
                .append("<input type=\"hidden\" name=\"time\" id=\"time\">\n");
        int n = 0;
        for (JsonObject q : questions) {
            n++;
            body.append("<div class=\"q\"><p>").append(n).append(". ").append(esc(Store.str(q, "quesContent"))).append("</p>\n");
            JsonArray options = q.getAsJsonArray("options");
            for (int i = 0; i < options.size(); i++) {
                body.append("<label><input type=\"radio\" name=\"q_").append(Store.str(q, "quesId")).append("\" value=\"")
                        .append(LETTERS[i]).append("\"> ").append(LETTERS[i]).append(". ")
                        .append(esc(options.get(i).getAsString())).append("</label><br>\n");
            }
            body.append("</div>\n");
        }
        body.append("<button type=\"button\" onclick=\"hand()\">交卷</button>\n</form>\n");
        String script = "window.onload = function () { hxx.startTimer(); };\n"
                + "function hand() {\n"
                + "\thxx.setUseEnable();\n"
                + "\thxx.pauseTimer();\n"
                + "\tdocument.getElementById(\"time\").value = hxx.getTimerCount();\n"
                + "\tdocument.getElementById(\"paper\").submit();\n"
                + "}\n";
        return html("正在练习", script, "<h3>" + esc(title) + "</h3>\n" + body);
    }

    /** Scores the form (q_&lt;quesId&gt; = letter) and shows the result with a link to the analysis. */
    private String submitExercise(Backend.Req req) {
        JsonObject paper = store.find("practicePapers", "key", req.param("key"));
        if (paper == null) {
            return message("练习结果", "练习不存在");
        }
        if (paper.has("recordId")) {
            return message("练习结果", "该练习已提交");
        }
        Map<String, String> answers = new LinkedHashMap<>();
        for (JsonElement id : paper.getAsJsonArray("quesIds")) {
            answers.put(id.getAsString(), req.param("q_" + id.getAsString()));
        }
        JsonObject record = score(paper, answers);
        record.addProperty("usercode", Store.str(paper, "personId"));
        record.addProperty("name", Store.str(paper, "userName"));
        record.addProperty("school_name", Store.str(paper, "schoolName"));
        record.addProperty("Grade_name", Store.str(paper, "gradeName"));
        record.addProperty("use_time", req.param("time"));
        store.add("practiceRecords", record);
        String link = "analysis?id=" + Store.str(record, "id") + "&title_name=" + enc(Store.str(record, "title_name"))
                + "&all_count=" + Store.str(record, "all_count") + "&right_count=" + Store.str(record, "right_count");
        String body = "<h3>" + esc(Store.str(record, "title_name")) + "</h3>\n"
                + "<p>共" + Store.str(record, "all_count") + "题 答对" + Store.str(record, "right_count") + "题 答错"
                + Store.str(record, "wrong_count") + "题 放弃" + Store.str(record, "giveup_count") + "题</p>\n"
                + "<p>用时 " + esc(req.param("time")) + "</p>\n"
                + "<a href=\"" + link + "\">查看解析</a>\n";
        String script = "window.onload = function () { hxx.stopTimer(); hxx.setUse(); };\n";
        return html("练习结果", script, body);
    }

    /** Each question of a record with the user's answer, the key and the explanation. */
    private String analysis(Backend.Req req) {
        JsonObject record = store.find("practiceRecords", "id", req.param("id"));
        if (record == null) {
            return message("练习解析", "练习记录不存在");
        }
        StringBuilder body = new StringBuilder();
        body.append("<h3>").append(esc(req.param("title_name"))).append("</h3>\n<p>共").append(req.param("all_count"))
                .append("题 答对").append(req.param("right_count")).append("题</p>\n");
        int n = 0;
        for (JsonElement e : record.getAsJsonArray("answers")) {
            JsonObject a = e.getAsJsonObject();
            JsonObject q = store.find("practiceQuestions", "quesId", Store.str(a, "quesId"));
            n++;
            body.append("<div class=\"q\"><p>").append(n).append(". ").append(esc(Store.str(q, "quesContent"))).append("</p>\n");
            JsonArray options = q.getAsJsonArray("options");
            for (int i = 0; i < options.size(); i++) {
                body.append("<p>").append(LETTERS[i]).append(". ").append(esc(options.get(i).getAsString())).append("</p>\n");
            }
            String given = "wzd".equals(Store.str(a, "answer")) ? "未作答" : Store.str(a, "answer");
            body.append("<p>你的答案：").append(esc(given)).append("　正确答案：").append(Store.str(q, "answer"))
                    .append("　").append("1".equals(Store.str(a, "isRight")) ? "正确" : "错误").append("</p>\n")
                    .append("<p>解析：").append(esc(Store.str(q, "comment"))).append("</p></div>\n");
        }
        return html("练习解析", "", body.toString());
    }

    private static String message(String title, String text) {
        return html(title, "", "<p>" + esc(text) + "</p>\n");
    }

    private static String html(String title, String script, String body) {
        return "<!DOCTYPE html>\n<html>\n<head>\n<meta charset=\"utf-8\">\n"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1, user-scalable=no\">\n"
                + "<title>" + title + "</title>\n<script>\n" + script + "</script>\n</head>\n<body>\n" + body
                + "</body>\n</html>\n";
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String enc(String s) {
        try {
            return java.net.URLEncoder.encode(s, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
