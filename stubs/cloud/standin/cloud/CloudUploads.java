package standin.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Part of the stand-in cloud (test code): APK uploads to a cloud device (desktop/uploadapk, prepare_upload, block
 * POSTs checked by their MD5, whole-file multipart) and the app's client reports and log uploads, which are kept
 * for tests to read.
 */
public class CloudUploads {
    /** Block size and concurrency that prepare_upload hands out; false answers support=false (whole file). */
    public int blockSize = 64 * 1024;
    public int concurrency = 2;
    public boolean blockUpload = true;
    /** Package names (without "-vercode") refused at desktop/uploadapk (rtn 218). */
    public final Set<String> forbidden = new HashSet<>();
    /** Package names (without "-vercode") whose file is refused when it arrives (rtn 218, err_msg "not allowed"). */
    public final Set<String> notAllowed = new HashSet<>();
    /** Client reports (form fields) and log uploads (form fields plus "fileName"; the file in logFiles). */
    public final List<Map<String, String>> reports = new ArrayList<>();
    public final List<Map<String, String>> logUploads = new ArrayList<>();
    public final List<byte[]> logFiles = new ArrayList<>();

    private final CloudApi api;
    /** Whole files received, by MD5. */
    private final Map<String, byte[]> files = new HashMap<>();
    /** Pre-uploads waiting for their file, by MD5: virtualid, packname, pos, uid. */
    private final Map<String, Map<String, String>> pending = new HashMap<>();
    /** Blocks held per file MD5, and each file's size and block size. */
    private final Map<String, TreeMap<Integer, byte[]>> blocks = new HashMap<>();
    private final Map<String, long[]> blockPlans = new HashMap<>();
    private final Set<Integer> refuseOnce = new HashSet<>();

    CloudUploads(CloudApi api) {
        this.api = api;
        api.cloudRoutes.put("desktop/uploadapk", this::preUpload);
        api.cloudRoutes.put("prepare_upload", this::prepare);
        api.cloudRoutes.put("upload_block", this::block);
        api.cloudRoutes.put("upload_apk", this::wholeFile);
    }

    void install(HttpServer server) {
        server.createContext("/cr/cphone_report", exchange -> keep(new Http(exchange), reports));
        server.createContext("/cphone/cphone_report.php", exchange -> keep(new Http(exchange), reports));
        server.createContext("/cphone/cphone_log_upload.php", exchange -> {
            Http request = new Http(exchange);
            synchronized (api) {
                for (Http.Part part : request.files) {
                    Map<String, String> fields = new HashMap<>(request.form);
                    fields.put("fileName", part.fileName);
                    logUploads.add(fields);
                    logFiles.add(part.data);
                }
            }
            // the log uploader looks for "[succeed]" in the reply before it deletes its file
            JsonObject reply = ok();
            reply.addProperty("result", "[succeed]");
            request.sendJson(reply);
        });
    }

    // ---- what tests read and set ----

    /** The file received whole with this MD5, or null. */
    public byte[] storedFile(String md5) {
        synchronized (api) {
            return files.get(md5.toLowerCase());
        }
    }

    /** The indexes of the blocks held for the file with this MD5. */
    public List<Integer> blocksHeld(String md5) {
        synchronized (api) {
            TreeMap<Integer, byte[]> held = blocks.get(md5.toLowerCase());
            return held == null ? new ArrayList<>() : new ArrayList<>(held.keySet());
        }
    }

    /** The next POST of this block index fails with HTTP 500 (once). */
    public void refuseBlockOnce(int index) {
        synchronized (api) {
            refuseOnce.add(index);
        }
    }

    // ---- routes ----

    /** desktop/uploadapk: 218 not allowed, 211 already on the desktop, 213 file held (now added), else 0 + url. */
    private JsonObject preUpload(Http r) {
        CloudApi.Account account = api.auth(r);
        CloudApi.Device device = api.device(account, r.param("virtualid"));
        String packName = r.param("packname");
        String md5 = r.param("md5").toLowerCase();
        if (forbidden.contains(CloudApi.baseName(packName))) {
            throw new CloudApi.Fail(218);
        }
        JsonObject entry = api.findOnDesktop(device, packName);
        if (entry != null && entry.get("packname").getAsString().equals(packName)) {
            JsonObject reply = reply(211);
            copy(entry, reply);
            return reply;
        }
        Map<String, String> upload = new HashMap<>();
        upload.put("uid", account.uid);
        upload.put("virtualid", device.virtualId);
        upload.put("packname", packName);
        upload.put("pos", r.param("pos"));
        if (files.containsKey(md5)) {
            JsonObject reply = reply(213);
            copy(addToDesktop(upload), reply);
            return reply;
        }
        pending.put(md5, upload);
        JsonObject reply = reply(0);
        reply.addProperty("status", 0);
        reply.addProperty("url", api.address() + "/0/upload_apk");
        return reply;
    }

    /** prepare_upload: the blocks held for file_md5, the block URL, size and concurrency. */
    private JsonObject prepare(Http r) {
        api.auth(r);
        String md5 = r.param("file_md5").toLowerCase();
        long size = Long.parseLong(r.param("file_size").isEmpty() ? "0" : r.param("file_size"));
        JsonObject reply = reply(0);
        reply.addProperty("support", blockUpload);
        reply.addProperty("block_size", blockSize);
        reply.addProperty("concurrency", concurrency);
        JsonArray done = new JsonArray();
        long[] plan = blockPlans.get(md5);
        if (plan == null || plan[0] != size || plan[1] != blockSize) {
            blocks.remove(md5);
            blockPlans.put(md5, new long[]{size, blockSize});
        }
        for (int index : blocks.getOrDefault(md5, new TreeMap<>()).keySet()) {
            done.add(index);
        }
        reply.add("done_blocks", done);
        reply.addProperty("upload_url", api.address() + "/0/upload_block?md5=" + md5);
        return reply;
    }

    /** One block: Block-Index, Block-Md5; kept when its MD5 matches; the file is put together when all are held. */
    private JsonObject block(Http r) throws java.io.IOException {
        String md5 = r.param("md5");
        int index = r.header("Block-Index") == null ? -1 : Integer.parseInt(r.header("Block-Index").trim());
        if (refuseOnce.remove(index)) {
            r.sendStatus(500);
            return null;
        }
        long[] plan = blockPlans.get(md5);
        if (plan == null || index < 0 || !md5(r.body).equalsIgnoreCase(String.valueOf(r.header("Block-Md5")))) {
            throw new CloudApi.Fail(202);
        }
        long count = Math.max(1, (plan[0] + plan[1] - 1) / plan[1]);
        if (index >= count) {
            return reply(0);
        }
        TreeMap<Integer, byte[]> held = blocks.computeIfAbsent(md5, k -> new TreeMap<>());
        held.put(index, r.body);
        if (held.size() == count) {
            ByteArrayOutputStream whole = new ByteArrayOutputStream();
            for (int i = 0; i < count; i++) {
                byte[] part = held.get(i);
                whole.write(part, 0, (int) Math.min(part.length, plan[0] - i * plan[1]));
            }
            blocks.remove(md5);
            blockPlans.remove(md5);
            if (!md5(whole.toByteArray()).equalsIgnoreCase(md5)) {
                throw new CloudApi.Fail(202);
            }
            Map<String, String> upload = pending.get(md5);
            if (upload != null && notAllowed.contains(CloudApi.baseName(upload.get("packname")))) {
                pending.remove(md5);
                return refused();
            }
            receive(md5, whole.toByteArray(), null);
        }
        return reply(0);
    }

    /** The whole file as multipart, part "uploadname" (file name = package), query uid/virtualid/session_token/md5/pos. */
    private JsonObject wholeFile(Http r) {
        CloudApi.Account account = api.auth(r);
        api.device(account, r.param("virtualid"));
        Http.Part file = null;
        for (Http.Part part : r.files) {
            if ("uploadname".equals(part.name)) {
                file = part;
            }
        }
        if (file == null) {
            throw new CloudApi.Fail(202);
        }
        String md5 = md5(file.data);
        if (!r.param("md5").isEmpty() && !r.param("md5").equalsIgnoreCase(md5)) {
            throw new CloudApi.Fail(202);
        }
        Map<String, String> upload = new HashMap<>();
        upload.put("uid", account.uid);
        upload.put("virtualid", r.param("virtualid"));
        upload.put("packname", pending.containsKey(md5) ? pending.get(md5).get("packname") : file.fileName);
        upload.put("pos", r.param("pos"));
        if (notAllowed.contains(CloudApi.baseName(upload.get("packname")))) {
            pending.remove(md5);
            return refused();
        }
        receive(md5, file.data, upload);
        return reply(0);
    }

    /** Keeps a received file and puts its app on the desktop of the device that asked for it. */
    private void receive(String md5, byte[] data, Map<String, String> fallback) {
        files.put(md5.toLowerCase(), data);
        Map<String, String> upload = pending.remove(md5.toLowerCase());
        if (upload == null) {
            upload = fallback;
        }
        if (upload != null) {
            addToDesktop(upload);
        }
    }

    private JsonObject addToDesktop(Map<String, String> upload) {
        CloudApi.Device device = api.device(upload.get("virtualid"));
        String packName = upload.get("packname");
        JsonObject old = api.findOnDesktop(device, packName);
        int pos;
        try {
            pos = Integer.parseInt(upload.get("pos"));
        } catch (NumberFormatException e) {
            pos = CloudApi.nextPosition(device);
        }
        if (old != null) {
            device.desktop.remove(old);
            pos = old.get("pos").getAsInt();
        }
        JsonObject entry = api.desktopEntry(packName, CloudApi.baseName(packName), 0, pos);
        device.desktop.add(entry);
        return entry;
    }

    private void keep(Http request, List<Map<String, String>> list) throws java.io.IOException {
        synchronized (api) {
            Map<String, String> fields = new HashMap<>(request.query);
            fields.putAll(request.form);
            list.add(fields);
        }
        request.sendJson(ok());
    }

    private static JsonObject refused() {
        JsonObject reply = new JsonObject();
        reply.addProperty("rtn", 218);
        reply.addProperty("err_msg", "not allowed");
        return reply;
    }

    private static JsonObject ok() {
        return reply(0);
    }

    private static JsonObject reply(int rtn) {
        JsonObject reply = new JsonObject();
        reply.addProperty("rtn", rtn);
        reply.addProperty("err_msg", rtn == 0 ? "" : CloudApi.MESSAGES[rtn - 200]);
        return reply;
    }

    private static void copy(JsonObject entry, JsonObject reply) {
        for (String key : new String[]{"packname", "appname", "pval", "lock", "icon", "status"}) {
            reply.add(key, entry.get(key));
        }
    }

    static String md5(byte[] data) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(data);
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
