/*
 * Backend stand-in: the course shop ("慧学堂"). Gateway methods: the catalogue and search
 * (course.searchCourse: by name, or by grade, subject and edition), a course's detail with its chapters and
 * the user's collect, purchase and last-studied state (course.detail), the play history (course.playvideo),
 * reviews (course.review, course.addReview), collecting (course.collectionCourse, course.myCollectionCourse),
 * the user's bought courses (course.myCourse), orders (create.order, hxtOrder.queryOrderByStatus,
 * hxtOrder.cancelOrder) and the merchant's Alipay settings (alipay.query). REST: the chapter videos under
 * /shop/video/ (what the player streams and the download list fetches) and, the same way, the practice part's
 * videos under /practice/video/.
 *
 * Tables of stubs/data/shop.json: "shopCourses" (a course with gradeId, subjectId, editionId, the price in
 * fen and its directories of chapters), "shopReviews", "shopCollections" (accountId, course_id, time),
 * "shopOrders" (pay_status "0" unpaid, "2" paid, "3" closed; created_time in ms), "shopStudy" (the chapters
 * a user played, time in ms) and the object "shopAlipay"; seeded records give daysAgo instead of a time. A
 * course is bought when the user has a paid order for it; an order for a free course is paid when it is made.
 * Prices are the server's, not the client's.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class ShopApi {

    private static final long DAY_MS = 24L * 60 * 60 * 1000;
    /** Size of a video served under /shop/video/ and /practice/video/. */
    private static final int VIDEO_BYTES = 32 * 1024;

    private final Backend backend;
    private final Store store;

    private ShopApi(Backend backend) {
        this.backend = backend;
        this.store = backend.store;
        // the seeded orders, collections and plays are dated relative to the day the stand-in starts
        long now = System.currentTimeMillis();
        for (String[] t : new String[][]{{"shopOrders", "created_time"}, {"shopCollections", "time"}, {"shopStudy", "time"}}) {
            for (JsonObject o : store.all(t[0], null, null)) {
                if (o.has("daysAgo")) {
                    o.addProperty(t[1], now - o.get("daysAgo").getAsLong() * DAY_MS);
                    o.remove("daysAgo");
                }
            }
        }
    }

    static ShopApi register(Backend b) {
        ShopApi api = new ShopApi(b);
        b.method("course.searchCourse", api::searchCourse);
        b.method("course.detail", api::detail);
        b.userMethod("course.playvideo", api::playVideo);
        b.method("course.review", api::reviews);
        b.userMethod("course.addReview", api::addReview);
        b.userMethod("course.collectionCourse", api::collect);
        b.userMethod("course.myCollectionCourse", api::myCollection);
        b.userMethod("course.myCourse", api::myCourse);
        b.userMethod("create.order", api::createOrder);
        b.userMethod("hxtOrder.queryOrderByStatus", api::orders);
        b.userMethod("hxtOrder.cancelOrder", api::cancelOrder);
        b.method("alipay.query", api::alipay);
        b.route("/shop/video/", api::video);
        b.route("/practice/video/", api::video);
        return api;
    }

    // ---------------------------------------------------------------- helpers

    private JsonObject course(String courseId) {
        return store.find("shopCourses", "course_id", courseId);
    }

    private List<JsonObject> chapters(JsonObject course) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement d : course.getAsJsonArray("directories")) {
            for (JsonElement c : d.getAsJsonObject().getAsJsonArray("child")) {
                list.add(c.getAsJsonObject());
            }
        }
        return list;
    }

    /** The user's paid order of the course, or null. */
    private JsonObject paidOrder(String accountId, String courseId) {
        for (JsonObject o : store.all("shopOrders", "accountId", accountId)) {
            if (Store.str(o, "course_id").equals(courseId) && "2".equals(Store.str(o, "pay_status"))) {
                return o;
            }
        }
        return null;
    }

    private JsonObject collection(String accountId, String courseId) {
        for (JsonObject c : store.all("shopCollections", "accountId", accountId)) {
            if (Store.str(c, "course_id").equals(courseId)) {
                return c;
            }
        }
        return null;
    }

    /** The user's play records of the course, latest last. */
    private List<JsonObject> studied(String accountId, String courseId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject s : store.all("shopStudy", "accountId", accountId)) {
            if (Store.str(s, "course_id").equals(courseId)) {
                list.add(s);
            }
        }
        list.sort((a, b) -> Long.compare(a.get("time").getAsLong(), b.get("time").getAsLong()));
        return list;
    }

    /** A course as the lists show it. */
    private JsonObject listRow(JsonObject c) {
        JsonObject row = new JsonObject();
        for (String f : new String[]{"course_id", "course_code", "course_name", "img_path", "purchase_number"}) {
            row.addProperty(f, Store.str(c, f));
        }
        row.addProperty("video_count", String.valueOf(chapters(c).size()));
        return row;
    }

    private String videoUrl(JsonObject chapter) {
        return backend.url() + Store.str(chapter, "video_path");
    }

    // ---------------------------------------------------------------- catalogue and detail

    /** By name (a part of it), or by grade, subject and edition; a filter that is not sent is not applied. */
    private JsonObject searchCourse(Backend.Req req) {
        if (backend.sessionEnded(req)) {
            return Backend.expired();
        }
        String name = req.param("name").trim();
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject c : store.all("shopCourses", null, null)) {
            if ((name.isEmpty() || Store.str(c, "course_name").contains(name))
                    && (req.param("gradeId").isEmpty() || req.param("gradeId").equals(Store.str(c, "gradeId")))
                    && (req.param("subjectId").isEmpty() || req.param("subjectId").equals(Store.str(c, "subjectId")))
                    && (req.param("editionId").isEmpty() || req.param("editionId").equals(Store.str(c, "editionId")))) {
                list.add(listRow(c));
            }
        }
        return Backend.page(list, req);
    }

    private JsonObject detail(Backend.Req req) {
        if (backend.sessionEnded(req)) {
            return Backend.expired();
        }
        JsonObject c = course(req.param("courseId"));
        if (c == null) {
            return Backend.refuse("isv.course-not-exist", "课程不存在");
        }
        JsonObject user = backend.accounts.user(req);
        String accountId = user == null ? null : Store.str(user, "accountId");
        Set<String> studiedIds = new LinkedHashSet<>();
        JsonObject last = null;
        if (accountId != null) {
            for (JsonObject s : studied(accountId, Store.str(c, "course_id"))) {
                studiedIds.add(Store.str(s, "directory_id"));
                last = s;
            }
        }
        JsonObject course = listRow(c);
        for (String f : new String[]{"useful_life", "students", "description", "sell_price"}) {
            course.addProperty(f, Store.str(c, f));
        }
        JsonArray data = new JsonArray();
        for (JsonElement e : c.getAsJsonArray("directories")) {
            JsonObject d = e.getAsJsonObject();
            JsonObject parent = new JsonObject();
            parent.addProperty("course_id", Store.str(c, "course_id"));
            parent.addProperty("directory_id", Store.str(d, "directory_id"));
            parent.addProperty("directory_name", Store.str(d, "directory_name"));
            parent.addProperty("is_try", "0");
            JsonArray children = new JsonArray();
            for (JsonElement ce : d.getAsJsonArray("child")) {
                JsonObject ch = ce.getAsJsonObject();
                JsonObject child = new JsonObject();
                child.addProperty("course_id", Store.str(c, "course_id"));
                child.addProperty("directory_id", Store.str(ch, "directory_id"));
                child.addProperty("directory_name", Store.str(ch, "directory_name"));
                child.addProperty("is_try", Store.str(ch, "is_try"));
                child.addProperty("video_path", videoUrl(ch));
                child.addProperty("is_study", studiedIds.contains(Store.str(ch, "directory_id")) ? "1" : "0");
                children.add(child);
            }
            parent.add("child", children);
            data.add(parent);
        }
        JsonObject o = new JsonObject();
        o.addProperty("collect", accountId != null && collection(accountId, Store.str(c, "course_id")) != null ? "1" : "0");
        o.addProperty("purchase", accountId != null && paidOrder(accountId, Store.str(c, "course_id")) != null ? "1" : "0");
        o.addProperty("lastCourseId", last == null ? "" : Store.str(last, "directory_id"));
        o.addProperty("lastCourseName", last == null ? "" : Store.str(last, "directory_name"));
        o.add("course", course);
        o.add("data", data);
        return o;
    }

    /** Records that the user played a chapter of a course they bought. */
    private JsonObject playVideo(Backend.Req req, JsonObject user) {
        JsonObject c = course(req.param("courseId"));
        if (c == null) {
            return Backend.refuse("isv.course-not-exist", "课程不存在");
        }
        String accountId = Store.str(user, "accountId");
        if (paidOrder(accountId, Store.str(c, "course_id")) == null) {
            return Backend.refuse("isv.course-not-bought", "您未购买该课程");
        }
        JsonObject chapter = null;
        for (JsonObject ch : chapters(c)) {
            if (Store.str(ch, "directory_id").equals(req.param("directoryId"))) {
                chapter = ch;
            }
        }
        if (chapter == null) {
            return Backend.refuse("isv.chapter-not-exist", "课时不存在");
        }
        JsonObject s = new JsonObject();
        s.addProperty("accountId", accountId);
        s.addProperty("course_id", Store.str(c, "course_id"));
        s.addProperty("directory_id", Store.str(chapter, "directory_id"));
        s.addProperty("directory_name", Store.str(chapter, "directory_name"));
        s.addProperty("time", System.currentTimeMillis());
        store.add("shopStudy", s);
        return Backend.done("记录成功");
    }

    // ---------------------------------------------------------------- reviews

    private JsonObject reviews(Backend.Req req) {
        JsonObject c = course(req.param("courseId"));
        if (c == null) {
            return Backend.refuse("isv.course-not-exist", "课程不存在");
        }
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject r : store.all("shopReviews", "course_id", Store.str(c, "course_id"))) {
            JsonObject row = new JsonObject();
            for (String f : new String[]{"name", "review_time", "review_content", "usericon"}) {
                row.addProperty(f, Store.str(r, f));
            }
            list.add(row);
        }
        list.sort((a, b) -> Store.str(b, "review_time").compareTo(Store.str(a, "review_time")));
        return Backend.page(list, req);
    }

    private JsonObject addReview(Backend.Req req, JsonObject user) {
        JsonObject c = course(req.param("courseId"));
        if (c == null) {
            return Backend.refuse("isv.course-not-exist", "课程不存在");
        }
        String text = req.param("review").trim();
        if (text.isEmpty()) {
            return Backend.refuse("isv.review-empty", "评价不能为空");
        }
        JsonObject r = new JsonObject();
        r.addProperty("course_id", Store.str(c, "course_id"));
        r.addProperty("accountId", Store.str(user, "accountId"));
        r.addProperty("name", Store.str(user, "name"));
        r.addProperty("usericon", Store.str(user, "usericon"));
        r.addProperty("review_time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
        r.addProperty("review_content", text);
        store.add("shopReviews", r);
        return Backend.done("评价成功");
    }

    // ---------------------------------------------------------------- collection, my courses

    /** type "1" collects the course, "0" takes it out of the collection. */
    private JsonObject collect(Backend.Req req, JsonObject user) {
        JsonObject c = course(req.param("courseId"));
        if (c == null) {
            return Backend.refuse("isv.course-not-exist", "课程不存在");
        }
        String accountId = Store.str(user, "accountId");
        JsonObject old = collection(accountId, Store.str(c, "course_id"));
        if ("1".equals(req.param("type"))) {
            if (old == null) {
                JsonObject n = new JsonObject();
                n.addProperty("accountId", accountId);
                n.addProperty("course_id", Store.str(c, "course_id"));
                n.addProperty("time", System.currentTimeMillis());
                store.add("shopCollections", n);
            }
            return Backend.done("收藏成功");
        }
        if ("0".equals(req.param("type"))) {
            if (old == null) {
                return Backend.refuse("isv.not-collected", "未收藏该课程");
            }
            store.remove("shopCollections", old);
            return Backend.done("取消收藏成功");
        }
        return Backend.refuse("isv.invalid-type", "type 只能是 0 或 1");
    }

    /** The user's collected courses, the latest first. */
    private JsonObject myCollection(Backend.Req req, JsonObject user) {
        List<JsonObject> collected = store.all("shopCollections", "accountId", Store.str(user, "accountId"));
        collected.sort((a, b) -> Long.compare(b.get("time").getAsLong(), a.get("time").getAsLong()));
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject col : collected) {
            JsonObject c = course(Store.str(col, "course_id"));
            if (c != null) {
                list.add(listRow(c));
            }
        }
        return Backend.page(list, req);
    }

    /**
     * The user's bought courses, the latest bought first: is_finish "1" once the course's days of validity
     * since the purchase have passed, schedule = the number of its chapters the user has played.
     */
    private JsonObject myCourse(Backend.Req req, JsonObject user) {
        String accountId = Store.str(user, "accountId");
        List<JsonObject> paid = new ArrayList<>();
        for (JsonObject o : store.all("shopOrders", "accountId", accountId)) {
            if ("2".equals(Store.str(o, "pay_status")) && course(Store.str(o, "course_id")) != null) {
                paid.add(o);
            }
        }
        paid.sort((a, b) -> Long.compare(b.get("created_time").getAsLong(), a.get("created_time").getAsLong()));
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject o : paid) {
            JsonObject c = course(Store.str(o, "course_id"));
            JsonObject row = listRow(c);
            long end = o.get("created_time").getAsLong() + Long.parseLong(Store.str(o, "useful_life")) * DAY_MS;
            row.addProperty("is_finish", System.currentTimeMillis() > end ? "1" : "0");
            Set<String> done = new LinkedHashSet<>();
            for (JsonObject s : studied(accountId, Store.str(c, "course_id"))) {
                done.add(Store.str(s, "directory_id"));
            }
            row.addProperty("schedule", String.valueOf(done.size()));
            list.add(row);
        }
        return Backend.page(list, req);
    }

    // ---------------------------------------------------------------- orders and payment

    /** An order for a course (relType "1") at the course's price; a free course's order is paid at once. */
    private JsonObject createOrder(Backend.Req req, JsonObject user) {
        if (!"1".equals(req.param("relType"))) {
            return Backend.refuse("isv.invalid-rel-type", "不支持的商品类型");
        }
        JsonObject c = course(req.param("relId"));
        if (c == null) {
            return Backend.refuse("isv.course-not-exist", "课程不存在");
        }
        String accountId = Store.str(user, "accountId");
        if (paidOrder(accountId, Store.str(c, "course_id")) != null) {
            return Backend.refuse("isv.course-bought", "您已购买该课程");
        }
        long now = System.currentTimeMillis();
        boolean free = Long.parseLong(Store.str(c, "sell_price")) == 0;
        JsonObject order = new JsonObject();
        order.addProperty("order_code", "HX" + new SimpleDateFormat("yyyyMMdd").format(new Date(now)) + store.nextId());
        order.addProperty("accountId", accountId);
        order.addProperty("course_id", Store.str(c, "course_id"));
        order.addProperty("order_name", Store.str(c, "course_name"));
        order.addProperty("order_price", Store.str(c, "sell_price"));
        order.addProperty("takeoff_price", "0");
        order.addProperty("useful_life", Store.str(c, "useful_life"));
        order.addProperty("pay_status", free ? "2" : "0");
        order.addProperty("img_path", Store.str(c, "img_path"));
        order.addProperty("created_time", now);
        store.add("shopOrders", order);
        if (free) {
            c.addProperty("purchase_number", String.valueOf(Long.parseLong(Store.str(c, "purchase_number")) + 1));
        }
        JsonObject o = new JsonObject();
        o.add("order", orderRow(order));
        return o;
    }

    private static JsonObject orderRow(JsonObject order) {
        JsonObject row = order.deepCopy();
        row.remove("accountId");
        return row;
    }

    /** The user's orders, the latest first, of one pay status when payStatus is sent. */
    private JsonObject orders(Backend.Req req, JsonObject user) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject o : store.all("shopOrders", "accountId", Store.str(user, "accountId"))) {
            if (req.param("payStatus").isEmpty() || req.param("payStatus").equals(Store.str(o, "pay_status"))) {
                list.add(orderRow(o));
            }
        }
        list.sort((a, b) -> Long.compare(b.get("created_time").getAsLong(), a.get("created_time").getAsLong()));
        return Backend.page(list, req);
    }

    /** Closes one of the user's unpaid orders. */
    private JsonObject cancelOrder(Backend.Req req, JsonObject user) {
        JsonObject order = store.find("shopOrders", "order_code", req.param("orderCode"));
        if (order == null || !Store.str(order, "accountId").equals(Store.str(user, "accountId"))) {
            return Backend.refuse("isv.order-not-exist", "订单不存在");
        }
        if (!"0".equals(Store.str(order, "pay_status"))) {
            return Backend.refuse("isv.order-not-unpaid", "只能取消未支付的订单");
        }
        order.addProperty("pay_status", "3");
        return Backend.done("订单已取消");
    }

    /** The merchant's Alipay settings: partner and seller in data, the notify address beside them. */
    private JsonObject alipay(Backend.Req req) {
        JsonObject settings = store.object("shopAlipay");
        JsonObject data = new JsonObject();
        data.addProperty("partner", Store.str(settings, "partner"));
        data.addProperty("seller_email", Store.str(settings, "seller_email"));
        JsonObject o = new JsonObject();
        o.add("data", data);
        o.addProperty("alipay_app_notify_url", Store.str(settings, "alipay_app_notify_url"));
        return o;
    }

    // ---------------------------------------------------------------- videos

    /**
     * A chapter's video or a practice video (the practice part's "practiceVideos" previewUrl): a body of
     * VIDEO_BYTES bytes made from its path; 404 for a path none has.
     */
    private Backend.Reply video(Backend.Req req) {
        boolean known = store.find("practiceVideos", "previewUrl", req.path) != null;
        for (JsonObject c : store.all("shopCourses", null, null)) {
            for (JsonObject ch : chapters(c)) {
                known |= Store.str(ch, "video_path").equals(req.path);
            }
        }
        if (!known) {
            return Backend.Reply.status(404, "no video: " + req.path);
        }
        byte[] seed = req.path.getBytes(StandardCharsets.UTF_8);
        byte[] body = new byte[VIDEO_BYTES];
        for (int i = 0; i < body.length; i++) {
            body[i] = (byte) (seed[i % seed.length] + i / seed.length);
        }
        return Backend.Reply.bytes("video/mp4", body);
    }
}
