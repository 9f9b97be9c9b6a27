/*
 * Backend stand-in for the Baidu BOS object store that the bce-java-sdk BosClient talks to (endpoint
 * ApiSettings.ENDPOINT_BOS, routed here by the server setting). With an IP endpoint the SDK uses path-style
 * URLs: /v1/<bucket> for bucket calls and /v1/<bucket>/<key> for object calls. Served: HEAD bucket
 * (doesBucketExist), PUT bucket (createBucket), GET bucket (listObjects: prefix, marker, maxKeys, delimiter),
 * PUT object (putObject), GET / HEAD object (getObject, getObjectMetadata) and DELETE object. Signatures are
 * not checked. Buckets live in the "bosBuckets" table ({name}) and objects in "bosObjects" ({bucket, key,
 * contentType, data (base64), size, eTag (md5 hex), lastModified (ms)}); a seeded object may give "text"
 * instead of "data". Registering twice is harmless: all state is in the Store.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.TreeSet;

/**
 * Serves object-store calls from Store tables: handle splits the path after /v1/ into a bucket and
 * a key, and decodes both with a literal plus kept as plus. A bucket-only path goes to bucketCall;
 * an object path needs the bucket to exist first. Object bytes are kept base64-encoded in each
 * record, and fill recomputes the size, MD5 ETag and modification time on every write. Methods
 * that read or change the tables are synchronized on this instance, so a bucket's existence check
 * and its creation cannot interleave.
 */
public class BosApi {

    private final Store store;

    private BosApi(Store store) {
        this.store = store;
    }

    static BosApi register(Backend b) {
        BosApi api = new BosApi(b.store);
        api.loadSeeds();
        b.route("/v1/", api::handle);
        return api;
    }

    /** Seeded objects given as text get their bytes, size and ETag; their buckets are created. */
    private synchronized void loadSeeds() {
        for (JsonObject o : store.all("bosObjects", null, null)) {
            if (!o.has("data")) {
                byte[] bytes = Store.str(o, "text").getBytes(StandardCharsets.UTF_8);
                o.remove("text");
                fill(o, bytes);
            }
            if (bucket(Store.str(o, "bucket")) == null) {
                createBucket(Store.str(o, "bucket"));
            }
        }
    }

    /** The bytes of an object, or null. */
    public byte[] bytes(String bucket, String key) {
        JsonObject o = object(bucket, key);
        return o == null ? null : Base64.getDecoder().decode(Store.str(o, "data"));
    }

    /** An object's record, or null. */
    public synchronized JsonObject object(String bucket, String key) {
        for (JsonObject o : store.all("bosObjects", "bucket", bucket)) {
            if (Store.str(o, "key").equals(key)) {
                return o;
            }
        }
        return null;
    }

    /** Stores (or replaces) an object; returns its record. */
    public synchronized JsonObject put(String bucket, String key, String contentType, byte[] bytes) {
        JsonObject o = object(bucket, key);
        if (o == null) {
            o = new JsonObject();
            o.addProperty("bucket", bucket);
            o.addProperty("key", key);
            store.add("bosObjects", o);
        }
        o.addProperty("contentType", contentType == null || contentType.isEmpty() ? "application/octet-stream" : contentType);
        fill(o, bytes);
        return o;
    }

    private static void fill(JsonObject o, byte[] bytes) {
        o.addProperty("data", Base64.getEncoder().encodeToString(bytes));
        o.addProperty("size", bytes.length);
        o.addProperty("eTag", md5(bytes));
        o.addProperty("lastModified", System.currentTimeMillis());
        if (!o.has("contentType")) {
            o.addProperty("contentType", "application/octet-stream");
        }
    }

    public static String md5(byte[] bytes) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(bytes)) {
                sb.append(String.format("%02x", x));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private synchronized JsonObject bucket(String name) {
        return store.find("bosBuckets", "name", name);
    }

    /**
     * Any bucket name is accepted here, while BOS refuses names outside its bucket naming rules.
     */
    private synchronized void createBucket(String name) {
        JsonObject b = new JsonObject();
        b.addProperty("name", name);
        b.addProperty("creationDate", System.currentTimeMillis());
        store.add("bosBuckets", b);
    }

    private Backend.Reply handle(Backend.Req req) {
        String rest = req.path.substring("/v1/".length());
        int slash = rest.indexOf('/');
        String bucket = decode(slash < 0 ? rest : rest.substring(0, slash));
        String key = slash < 0 ? "" : decode(rest.substring(slash + 1));
        if (bucket.isEmpty()) {
            return error(400, "InvalidURI", "bucket name is missing");
        }
        if (key.isEmpty()) {
            return bucketCall(req, bucket);
        }
        if (bucket(bucket) == null) {
            return error(404, "NoSuchBucket", "The specified bucket does not exist.");
        }
        switch (req.verb) {
            case "PUT":
                JsonObject o = put(bucket, key, req.header("content-type"), req.body);
                Backend.Reply put = Backend.Reply.bytes("application/json;charset=UTF-8", new byte[0]);
                put.headers.put("ETag", Store.str(o, "eTag"));
                return requestId(put);
            case "GET":
            case "HEAD":
                JsonObject found = object(bucket, key);
                if (found == null) {
                    return error(404, "NoSuchKey", "The specified key does not exist.");
                }
                Backend.Reply get = Backend.Reply.bytes(Store.str(found, "contentType"), bytes(bucket, key));
                get.headers.put("ETag", Store.str(found, "eTag"));
                get.headers.put("Last-Modified", rfc822(found.get("lastModified").getAsLong()));
                if ("HEAD".equals(req.verb)) {
                    get.headers.put("Content-Length", Store.str(found, "size"));
                }
                return requestId(get);
            case "DELETE":
                JsonObject gone = object(bucket, key);
                if (gone == null) {
                    return error(404, "NoSuchKey", "The specified key does not exist.");
                }
                store.remove("bosObjects", gone);
                return requestId(Backend.Reply.bytes("application/json;charset=UTF-8", new byte[0]));
            default:
                return error(405, "MethodNotAllowed", "unsupported method " + req.verb);
        }
    }

    private Backend.Reply bucketCall(Backend.Req req, String bucket) {
        switch (req.verb) {
            case "HEAD":
                return bucket(bucket) == null ? Backend.Reply.status(404, "")
                        : requestId(Backend.Reply.bytes("application/json;charset=UTF-8", new byte[0]));
            case "PUT":
                synchronized (this) {
                    if (bucket(bucket) != null) {
                        return error(409, "BucketAlreadyExists", "The requested bucket name is not available.");
                    }
                    createBucket(bucket);
                }
                Backend.Reply created = Backend.Reply.bytes("application/json;charset=UTF-8", new byte[0]);
                created.headers.put("Location", "/" + bucket);
                return requestId(created);
            case "GET":
                if (bucket(bucket) == null) {
                    return error(404, "NoSuchBucket", "The specified bucket does not exist.");
                }
                return requestId(Backend.Reply.json(list(bucket, req.param("prefix"), req.param("marker"),
                        req.param("delimiter"), req.param("maxKeys").isEmpty() ? 1000 : Integer.parseInt(req.param("maxKeys")))));
            default:
                return error(405, "MethodNotAllowed", "unsupported method " + req.verb);
        }
    }

    /** listObjects: keys after marker that start with prefix, in key order; with a delimiter, deeper keys fold into commonPrefixes. */
    private synchronized JsonObject list(String bucket, String prefix, String marker, String delimiter, int maxKeys) {
        List<JsonObject> objects = new ArrayList<>();
        for (JsonObject o : store.all("bosObjects", "bucket", bucket)) {
            String key = Store.str(o, "key");
            if (key.startsWith(prefix) && key.compareTo(marker) > 0) {
                objects.add(o);
            }
        }
        objects.sort((a, c) -> Store.str(a, "key").compareTo(Store.str(c, "key")));
        JsonArray contents = new JsonArray();
        TreeSet<String> prefixes = new TreeSet<>();
        String last = "";
        boolean truncated = false;
        for (JsonObject o : objects) {
            String key = Store.str(o, "key");
            if (contents.size() + prefixes.size() >= maxKeys) {
                truncated = true;
                break;
            }
            int cut = delimiter.isEmpty() ? -1 : key.indexOf(delimiter, prefix.length());
            if (cut >= 0) {
                prefixes.add(key.substring(0, cut + delimiter.length()));
            } else {
                JsonObject c = new JsonObject();
                c.addProperty("key", key);
                c.addProperty("lastModified", iso8601(o.get("lastModified").getAsLong()));
                c.addProperty("eTag", Store.str(o, "eTag"));
                c.addProperty("size", o.get("size").getAsLong());
                // Every listed object reports STANDARD, whereas BOS reports each object's own
                // storage class.
                c.addProperty("storageClass", "STANDARD");
                JsonObject owner = new JsonObject();
                // The owner is always the fixed id and name "standin", where BOS gives the bucket
                // owner's account.
                owner.addProperty("id", "standin");
                owner.addProperty("displayName", "standin");
                c.add("owner", owner);
                contents.add(c);
            }
            last = key;
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("name", bucket);
        reply.addProperty("prefix", prefix);
        reply.addProperty("delimiter", delimiter);
        reply.addProperty("marker", marker);
        reply.addProperty("maxKeys", maxKeys);
        reply.addProperty("isTruncated", truncated);
        if (truncated) {
            reply.addProperty("nextMarker", last);
        }
        reply.add("contents", contents);
        JsonArray common = new JsonArray();
        for (String p : prefixes) {
            JsonObject c = new JsonObject();
            c.addProperty("prefix", p);
            common.add(c);
        }
        reply.add("commonPrefixes", common);
        return reply;
    }

    private static Backend.Reply error(int status, String code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        o.addProperty("requestId", Long.toHexString(System.nanoTime()));
        Backend.Reply r = Backend.Reply.json(o);
        r.status = status;
        return r;
    }

    private static Backend.Reply requestId(Backend.Reply r) {
        r.headers.put("x-bce-request-id", Long.toHexString(System.nanoTime()));
        r.headers.put("Date", rfc822(System.currentTimeMillis()));
        return r;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s.replace("+", "%2B"), "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static String rfc822(long ms) {
        SimpleDateFormat f = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        return f.format(new Date(ms));
    }

    private static String iso8601(long ms) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(ms));
    }
}
