/*
 * Backend stand-in: the gateway's methods of the main screen: the home dashboard (account.loginIndex:
 * banners, the student's courses and visible tasks, the schools that publish paper packages), the
 * score-release messages (aamMsg.messageList, aamMsg.changeState), the score history by source
 * (hks.queryHistoryScore) and the video watch history (hxtVideo.query, hxtVideo.addHistory), and the score
 * pages the score rows link to (/scorereport/...).
 *
 * Tables of stubs/data/home.json: "homeBanners", "scoreMessages" (sendeeId = personId), "videoHistory"
 * (accountId, subjectCode, daysAgo for the seeded records, update_date for the ones added). The score history
 * and its pages are the student's handed-in "examResults" in the exams part's "paperPackages" of the source
 * asked (eType). The courses studied are the course shop's paid "shopOrders" of "shopCourses" with the lessons
 * watched in "shopStudy". Tasks are the exams part's "studentTasks" (those not hidden), with an exam task's
 * state following the student's "examResults"; the schools are "schools" with the exams part's "paperPackages"
 * and "paperSubscriptions".
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class HomeApi {

    private static final String DAY = "yyyy-MM-dd";
    private static final String TIME = "yyyy-MM-dd HH:mm:ss";

    private final Backend backend;
    private final Store store;

    private HomeApi(Backend backend) {
        this.backend = backend;
        this.store = backend.store;
        // the seeded watch records are dated relative to the day the stand-in starts
        for (JsonObject v : store.all("videoHistory", null, null)) {
            if (v.has("daysAgo")) {
                Calendar c = Calendar.getInstance();
                c.add(Calendar.DATE, -v.get("daysAgo").getAsInt());
                v.addProperty("update_date", new SimpleDateFormat(TIME).format(c.getTime()));
                v.remove("daysAgo");
            }
        }
    }

    static HomeApi register(Backend b) {
        HomeApi api = new HomeApi(b);
        b.method("account.loginIndex", api::loginIndex);
        b.method("aamMsg.messageList", api::messageList);
        b.method("aamMsg.changeState", api::changeState);
        b.userMethod("hks.queryHistoryScore", api::queryHistoryScore);
        b.userMethod("hxtVideo.query", api::videoHistory);
        b.userMethod("hxtVideo.addHistory", api::addVideoHistory);
        b.route("/scorereport/", api::scoreReport);
        return api;
    }

    private static String trimScore(double d) {
        return d == Math.rint(d) ? String.valueOf((long) d) : String.valueOf(d);
    }

    // ---------------------------------------------------------------- home dashboard

    /** Banners and schools for everyone; with a live session also the student's courses and tasks. */
    private JsonObject loginIndex(Backend.Req req) {
        JsonObject user = null;
        if (!req.param("sessionId").isEmpty()) {
            user = backend.accounts.user(req);
            if (user == null) {
                return Backend.expired();
            }
        }
        List<JsonObject> banners = store.all("homeBanners", null, null);
        banners.sort((a, c) -> Integer.parseInt(Store.str(a, "show_order")) - Integer.parseInt(Store.str(c, "show_order")));
        JsonArray bannerList = new JsonArray();
        for (JsonObject banner : banners) {
            bannerList.add(banner);
        }
        JsonArray courses = new JsonArray();
        JsonArray tasks = new JsonArray();
        if (user != null) {
            String accountId = Store.str(user, "accountId");
            for (JsonObject c : studying(accountId)) {
                courses.add(c);
            }
            List<JsonObject> visible = new ArrayList<>();
            for (JsonObject t : store.all("studentTasks", "accountId", accountId)) {
                if (!(t.has("hidden") && t.get("hidden").getAsBoolean())) {
                    visible.add(t);
                }
            }
            visible.sort((a, c) -> Store.str(c, "rel_time").compareTo(Store.str(a, "rel_time")));
            for (JsonObject t : visible) {
                tasks.add(taskRow(t));
            }
        }
        JsonObject o = new JsonObject();
        o.add("banners", bannerList);
        o.add("courses", courses);
        o.add("papers", papers(user));
        o.add("tasks", tasks);
        return o;
    }

    /**
     * The courses the student is studying: paid (course shop "shopOrders", pay_status "2") and still within
     * their useful life, latest order first, with the lessons of the course and how many the student watched.
     */
    private List<JsonObject> studying(String accountId) {
        List<JsonObject> paid = new ArrayList<>();
        for (JsonObject o : store.all("shopOrders", "accountId", accountId)) {
            long end = o.get("created_time").getAsLong() + Long.parseLong(Store.str(o, "useful_life")) * 24L * 3600 * 1000;
            if ("2".equals(Store.str(o, "pay_status")) && System.currentTimeMillis() <= end
                    && store.find("shopCourses", "course_id", Store.str(o, "course_id")) != null) {
                paid.add(o);
            }
        }
        paid.sort((a, c) -> Long.compare(c.get("created_time").getAsLong(), a.get("created_time").getAsLong()));
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject o : paid) {
            JsonObject course = store.find("shopCourses", "course_id", Store.str(o, "course_id"));
            int lessons = 0;
            for (JsonElement d : course.getAsJsonArray("directories")) {
                lessons += d.getAsJsonObject().has("child") ? d.getAsJsonObject().getAsJsonArray("child").size() : 0;
            }
            Set<String> watched = new HashSet<>();
            for (JsonObject st : store.all("shopStudy", "accountId", accountId)) {
                if (Store.str(st, "course_id").equals(Store.str(course, "course_id"))) {
                    watched.add(Store.str(st, "directory_id"));
                }
            }
            JsonObject row = new JsonObject();
            row.addProperty("course_code", Store.str(course, "course_code"));
            row.addProperty("course_id", Store.str(course, "course_id"));
            row.addProperty("course_name", Store.str(course, "course_name"));
            row.addProperty("schedule", String.valueOf(watched.size()));
            row.addProperty("type", Store.str(course, "type"));
            row.addProperty("video_count", String.valueOf(lessons));
            row.addProperty("purchase_number", Store.str(course, "purchase_number"));
            list.add(row);
        }
        return list;
    }

    /** A task as the app reads it; an exam task is "2" once the student handed the paper in. */
    private JsonObject taskRow(JsonObject t) {
        JsonObject row = new JsonObject();
        for (String f : new String[]{"task_id", "task_name", "rel_type", "rel_time", "subject_name", "teacher_name",
                "ep_id", "package_id", "state"}) {
            row.addProperty(f, Store.str(t, f));
        }
        if ("1".equals(Store.str(t, "rel_type"))) {
            boolean submitted = false;
            for (JsonObject r : store.all("examResults", "accountId", Store.str(t, "accountId"))) {
                if (Store.str(r, "ep_id").equals(Store.str(t, "ep_id"))
                        && Store.str(r, "marking_status").compareTo("2") >= 0) {
                    submitted = true;
                }
            }
            row.addProperty("state", submitted ? "2" : "1");
        }
        return row;
    }

    /** The schools that publish paper packages: count, latest update, and whether the student subscribed. */
    private JsonArray papers(JsonObject user) {
        JsonArray data = new JsonArray();
        for (JsonObject school : store.all("schools", null, null)) {
            String schoolId = Store.str(school, "school_id");
            List<JsonObject> packages = store.all("paperPackages", "school_id", schoolId);
            if (packages.isEmpty()) {
                continue;
            }
            String latest = "";
            for (JsonObject p : packages) {
                if (Store.str(p, "update_time").compareTo(latest) > 0) {
                    latest = Store.str(p, "update_time");
                }
            }
            String state = "0";
            if (user != null) {
                for (JsonObject s : store.all("paperSubscriptions", "accountId", Store.str(user, "accountId"))) {
                    if (Store.str(s, "school_id").equals(schoolId)) {
                        state = "1";
                    }
                }
            }
            JsonObject row = new JsonObject();
            row.addProperty("school_id", schoolId);
            row.addProperty("school_name", Store.str(school, "school_name"));
            row.addProperty("packages_count", String.valueOf(packages.size()));
            row.addProperty("update_time", latest);
            row.addProperty("state", state);
            data.add(row);
        }
        return data;
    }

    // ---------------------------------------------------------------- score-release messages

    /** The messages sent to the user (sendeeId = personId), newest first, a page at a time. */
    private JsonObject messageList(Backend.Req req) {
        String sendee = req.param("sendeeId");
        if (store.find("users", "personId", sendee) == null) {
            return Backend.refuse("isv.user-not-exist", "用户不存在");
        }
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject m : store.all("scoreMessages", "sendeeId", sendee)) {
            JsonObject row = m.deepCopy();
            row.remove("sendeeId");
            if (!Store.str(row, "viewUrl").isEmpty()) {
                row.addProperty("viewUrl", backend.url() + Store.str(row, "viewUrl"));
            }
            list.add(row);
        }
        list.sort((a, c) -> Store.str(c, "publishDate").compareTo(Store.str(a, "publishDate")));
        return Backend.page(list, req);
    }

    /** Marks one of the user's messages read. */
    private JsonObject changeState(Backend.Req req) {
        JsonObject m = store.find("scoreMessages", "id", req.param("id"));
        if (m == null || !Store.str(m, "sendeeId").equals(req.param("userId"))) {
            return Backend.refuse("isv.message-not-exist", "消息不存在");
        }
        m.addProperty("isRead", 1);
        m.addProperty("status", 1);
        return Backend.done("已读");
    }

    // ---------------------------------------------------------------- score history

    /** The packages of one source (eType) with the student's handed-in papers, their scores and the sum. */
    private JsonObject queryHistoryScore(Backend.Req req, JsonObject user) {
        String accountId = Store.str(user, "accountId");
        return Backend.page(ExamApi.history(store, accountId, req.param("eType"), true,
                backend.url() + "/scorereport/" + accountId), req);
    }

    /**
     * The score page of a student's package (/scorereport/{accountId}/{package_id}) or of one subject in it
     * (/{ep_id}): the score history's row of it.
     */
    private Backend.Reply scoreReport(Backend.Req req) {
        String[] parts = req.path.substring("/scorereport/".length()).split("/");
        JsonObject p = parts.length < 2 ? null : store.find("paperPackages", "package_id", parts[1]);
        JsonObject row = null;
        if (p != null) {
            for (JsonObject r : ExamApi.history(store, parts[0], Store.str(p, "eType"), true, null)) {
                if (Store.str(r, "package_id").equals(parts[1])) {
                    row = r;
                }
            }
        }
        if (row == null) {
            return Backend.Reply.status(404, "no such report");
        }
        StringBuilder rows = new StringBuilder();
        double score = 0;
        for (JsonElement e : row.getAsJsonArray("paperList")) {
            JsonObject paper = e.getAsJsonObject();
            if (parts.length > 2 && !Store.str(paper, "ep_id").equals(parts[2])) {
                continue;
            }
            rows.append("<tr><td>").append(Store.str(paper, "ep_subject_name")).append("</td><td>")
                    .append(Store.str(paper, "score")).append("</td></tr>");
            score += Store.dbl(paper, "score");
        }
        return Backend.Reply.html("<html><head><meta charset=\"utf-8\"><title>" + Store.str(p, "package_name")
                + "</title></head><body><h3>" + Store.str(p, "package_name") + "</h3><table>" + rows
                + "<tr><td>总分</td><td>" + trimScore(score) + "</td></tr></table></body></html>");
    }

    // ---------------------------------------------------------------- video watch history

    /** The days back a timeCount reaches: 1 today, 2 a week, 3 a month, 4 three months, 5 half a year; 0 all. */
    private static Date since(String timeCount) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        switch (timeCount) {
            case "1":
                return c.getTime();
            case "2":
                c.add(Calendar.DATE, -7);
                return c.getTime();
            case "3":
                c.add(Calendar.MONTH, -1);
                return c.getTime();
            case "4":
                c.add(Calendar.MONTH, -3);
                return c.getTime();
            case "5":
                c.add(Calendar.MONTH, -6);
                return c.getTime();
            default:
                return null;
        }
    }

    /** The videos the student watched in the time span and subject asked for, latest first. */
    private JsonObject videoHistory(Backend.Req req, JsonObject user) {
        Date since = since(req.param("timeCount").trim());
        String subject = req.param("subjectCode").trim();
        String from = since == null ? "" : new SimpleDateFormat(TIME).format(since);
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject v : store.all("videoHistory", "accountId", Store.str(user, "accountId"))) {
            if (Store.str(v, "update_date").compareTo(from) < 0
                    || (!subject.isEmpty() && !subject.equals(Store.str(v, "subjectCode")))) {
                continue;
            }
            JsonObject row = new JsonObject();
            row.addProperty("video_id", Store.str(v, "video_id"));
            String url = Store.str(v, "video_url");
            row.addProperty("video_url", url.startsWith("/") ? backend.url() + url : url);
            row.addProperty("video_image_url", Store.str(v, "video_image_url"));
            row.addProperty("video_title", Store.str(v, "video_title"));
            row.addProperty("update_date", Store.str(v, "update_date").substring(0, DAY.length()));
            row.addProperty("sortKey", Store.str(v, "update_date"));
            list.add(row);
        }
        list.sort((a, c) -> Store.str(c, "sortKey").compareTo(Store.str(a, "sortKey")));
        for (JsonObject row : list) {
            row.remove("sortKey");
        }
        return Backend.page(list, req);
    }

    /** Records a watched video; watching it again moves it to now. */
    private synchronized JsonObject addVideoHistory(Backend.Req req, JsonObject user) {
        String accountId = Store.str(user, "accountId");
        JsonObject record = null;
        for (JsonObject v : store.all("videoHistory", "accountId", accountId)) {
            if (Store.str(v, "video_id").equals(req.param("resId"))) {
                record = v;
            }
        }
        if (record == null) {
            record = new JsonObject();
            record.addProperty("accountId", accountId);
            record.addProperty("video_id", req.param("resId"));
            store.add("videoHistory", record);
        }
        record.addProperty("video_url", req.param("url"));
        record.addProperty("video_image_url", req.param("imgurl"));
        record.addProperty("video_title", req.param("title"));
        record.addProperty("subjectCode", req.param("subjectCode"));
        record.addProperty("subjectName", req.param("subjectName"));
        record.addProperty("update_date", new SimpleDateFormat(TIME).format(new Date()));
        return Backend.done("记录成功");
    }
}
