/*
 * Stand-in for the warehouse server of the com.example.sc.ui screens (HttpConfig's addresses, path
 * /pda/api). Requests are GETs whose "data" parameter holds the request JSON; replies are
 * {"code", "data": Base64 of the reply text, "timestamp"}, code 300 carrying a message text. The
 * state (users, order types, batches with their codes, orders, files, the offered version) lives
 * in memory, seeded from warehouse.json in the data folder, and every answer is computed from it;
 * the update package is made here, as many bytes as the version's size.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WarehouseApi {
    private final File dataDir;
    private final Gson gson = new Gson();
    private final JsonObject seed;
    private final Map<String, String> typeNames = new HashMap<>();
    private final Map<String, JsonObject> batches = new HashMap<>();
    private final Map<String, String> codeBatch = new HashMap<>();

    public WarehouseApi(File dataDir) {
        this.dataDir = dataDir;
        try (Reader r = Files.newBufferedReader(new File(dataDir, "warehouse.json").toPath(), StandardCharsets.UTF_8)) {
            seed = gson.fromJson(r, JsonObject.class);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        for (JsonElement t : seed.getAsJsonArray("types"))
            typeNames.put(s(t.getAsJsonObject(), "inoutTypeId"), s(t.getAsJsonObject(), "name"));
        for (JsonElement e : seed.getAsJsonArray("batches")) {
            JsonObject b = e.getAsJsonObject();
            batches.put(s(b, "batchId"), b);
            for (JsonElement c : b.getAsJsonArray("codes")) codeBatch.put(c.getAsString(), s(b, "batchId"));
        }
    }

    public boolean handle(HttpExchange ex) throws IOException {
        if (!ex.getRequestURI().getPath().startsWith("/pda/api")) return false;
        JsonObject req = gson.fromJson(StubServer.params(ex).get("data"), JsonObject.class);
        String event = s(req, "eventType");
        if ("appVersionPath".equals(event) && s(seed.getAsJsonObject("version"), "path").equals(s(req, "versionCode"))) {
            StubServer.send(ex, "application/vnd.android.package-archive", apk(seed.getAsJsonObject("version")));
            return true;
        }
        JsonObject reply;
        synchronized (this) {
            reply = answer(event, req);
        }
        StubServer.send(ex, "application/json; charset=utf-8", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
        return true;
    }

    private JsonObject answer(String event, JsonObject req) {
        if ("pdalogin".equals(event)) {
            for (JsonElement e : seed.getAsJsonArray("users")) {
                JsonObject u = e.getAsJsonObject();
                if (s(u, "userName").equals(s(req, "userName")) && s(u, "password").equals(s(req, "passWord"))) {
                    JsonObject r = new JsonObject();
                    r.addProperty("userId", s(u, "userId"));
                    r.addProperty("organName", s(u, "organName"));
                    r.addProperty("token", s(u, "token"));
                    return ok(r);
                }
            }
            return error("用户名或密码错误");
        }
        if ("appVersion".equals(event)) {
            JsonObject v = seed.getAsJsonObject("version"), r = new JsonObject();
            r.addProperty("versionCode", v.get("versionCode").getAsInt());
            r.addProperty("msg", s(v, "msg"));
            r.addProperty("path", s(v, "path"));
            r.addProperty("fileSize", s(v, "size"));
            r.addProperty("fileName", s(v, "fileName"));
            return ok(r);
        }
        if ("appVersionPath".equals(event)) return error("安装包不存在");
        if (!loggedIn(req)) return error("登录已失效，请重新登录");
        if ("orderList".equals(event)) {
            List<String> ids = req.has("inoutTypeIds") ? Arrays.asList(s(req, "inoutTypeIds").split(",")) : null;
            JsonArray orders = new JsonArray();
            for (JsonElement e : seed.getAsJsonArray("orders")) {
                JsonObject o = e.getAsJsonObject();
                if (s(o, "inoutType").equals(s(req, "inoutType")) && (ids == null || ids.contains(s(o, "typeCode"))))
                    orders.add(header(o));
            }
            JsonObject r = new JsonObject();
            r.add("orders", orders);
            return ok(r);
        }
        if ("pdfPath".equals(event)) {
            for (JsonElement e : seed.getAsJsonArray("files")) {
                JsonObject f = e.getAsJsonObject();
                if (s(f, "pdfPath").equals(s(req, "orderId")) && s(f, "type").equals(s(req, "inoutType"))) {
                    JsonObject r = new JsonObject();
                    r.addProperty("code", 200);
                    r.addProperty("fileData", new String(read(file(f)), StandardCharsets.ISO_8859_1));
                    r.addProperty("timestamp", String.valueOf(System.currentTimeMillis()));
                    return r;
                }
            }
            return error("文件不存在");
        }
        if (!Arrays.asList("getOrder", "checkCodeList", "scanCodeList", "saveOrder", "scanCurCoe").contains(event))
            return error("未知的请求类型：" + event);
        JsonObject order = null;
        for (JsonElement e : seed.getAsJsonArray("orders"))
            if (s(e.getAsJsonObject(), "orderId").equals(s(req, "orderId"))) order = e.getAsJsonObject();
        if (order == null) return error("订单不存在");
        boolean addMode = "15".equals(s(order, "typeCode")) || "2".equals(s(order, "inoutType"));
        if ("getOrder".equals(event)) {
            JsonObject r = header(order);
            JsonArray details = new JsonArray();
            for (JsonElement e : order.getAsJsonArray("details")) {
                JsonObject d = e.getAsJsonObject(), row = new JsonObject();
                for (Map.Entry<String, JsonElement> f : batches.get(s(d, "batchId")).entrySet())
                    if (!"codes".equals(f.getKey())) row.add(f.getKey(), f.getValue());
                row.addProperty("count", d.get("count").getAsInt());
                row.addProperty("scanAmount", scanned(d, false));
                row.addProperty("scanCheckAmount", scanned(d, true));
                details.add(row);
            }
            r.add("details", details);
            return ok(r);
        }
        if ("checkCodeList".equals(event) || "scanCodeList".equals(event)) {
            JsonObject d = detail(order, s(req, "batchId"));
            if (d == null) return error("该批次不在本订单中");
            JsonArray codes = new JsonArray();
            for (JsonElement e : d.getAsJsonArray("codes")) {
                JsonObject c = e.getAsJsonObject(), row = new JsonObject();
                boolean done = addMode || c.get("checked").getAsBoolean();
                row.addProperty("code", s(c, "code"));
                row.addProperty("amount", "1");
                row.addProperty("state", done ? "1" : "0");
                codes.add(row);
            }
            JsonObject r = new JsonObject();
            r.add("codes", codes);
            return ok(r);
        }
        if ("1".equals(s(order, "confirmStatus"))) return error("该订单已确认，不能修改");
        if ("saveOrder".equals(event)) {
            order.addProperty("confirmStatus", "1");
            JsonObject r = new JsonObject();
            r.addProperty("msg", "订单" + s(order, "orderNo") + "确认成功");
            return ok(r);
        }
        String op = s(req, "opScanType"), code = s(req, "curCode");
        if (addMode != ("add".equals(op) || "del".equals(op))) return error("扫码类型与订单不符");
        JsonObject d = null, c = null;
        for (JsonElement e : order.getAsJsonArray("details"))
            for (JsonElement x : e.getAsJsonObject().getAsJsonArray("codes"))
                if (s(x.getAsJsonObject(), "code").equals(code)) {
                    d = e.getAsJsonObject();
                    c = x.getAsJsonObject();
                }
        if ("add".equals(op)) {
            if (c != null) return error("该监管码已扫描：" + code);
            if (!codeBatch.containsKey(code)) return error("监管码不存在：" + code);
            d = detail(order, codeBatch.get(code));
            if (d == null) return error("该监管码不属于本订单：" + code);
            c = new JsonObject();
            c.addProperty("code", code);
            c.addProperty("checked", false);
            d.getAsJsonArray("codes").add(c);
        } else if ("check_scan".equals(op)) {
            if (c == null) return error("该监管码不属于本订单：" + code);
            if (c.get("checked").getAsBoolean()) return error("该监管码已核对：" + code);
            c.addProperty("checked", true);
        } else if ("del".equals(op)) {
            if (c == null) return error("该监管码未扫描：" + code);
            d.getAsJsonArray("codes").remove(c);
        } else if ("del_check_scan".equals(op)) {
            if (c == null || !c.get("checked").getAsBoolean()) return error("该监管码未核对：" + code);
            c.addProperty("checked", false);
        } else return error("未知的扫码类型：" + op);
        JsonArray items = new JsonArray();
        for (JsonElement e : order.getAsJsonArray("details")) {
            JsonObject x = e.getAsJsonObject(), b = batches.get(s(x, "batchId")), item = new JsonObject();
            item.addProperty("name", s(b, "vaccineName"));
            item.addProperty("batchNumber", s(b, "vaccineBatch"));
            item.addProperty("manufacturer", s(b, "manufacturer"));
            item.addProperty("amount", x.get("count").getAsInt());
            item.addProperty("scanNumber", scanned(x, false));
            item.addProperty("scanCheckNumber", scanned(x, true));
            items.add(item);
        }
        JsonObject r = new JsonObject();
        r.add(op.startsWith("del") ? "msg" : "item", items);
        return ok(r);
    }

    private boolean loggedIn(JsonObject req) {
        for (JsonElement e : seed.getAsJsonArray("users"))
            if (s(e.getAsJsonObject(), "userId").equals(s(req, "userId")) && s(e.getAsJsonObject(), "token").equals(s(req, "token")))
                return true;
        return false;
    }

    private JsonObject header(JsonObject o) {
        JsonObject h = new JsonObject();
        for (String k : new String[]{"orderId", "orderNo", "orderCode", "typeCode", "sendUnitName", "reachUnitName", "confirmStatus"})
            h.addProperty(k, s(o, k));
        h.addProperty("typeName", typeNames.get(s(o, "typeCode")));
        return h;
    }

    private JsonObject detail(JsonObject order, String batchId) {
        for (JsonElement e : order.getAsJsonArray("details"))
            if (s(e.getAsJsonObject(), "batchId").equals(batchId)) return e.getAsJsonObject();
        return null;
    }

    /** Codes on a detail row: all of them (scanned in), or only the checked ones. */
    private int scanned(JsonObject detail, boolean checkedOnly) {
        int n = 0;
        for (JsonElement e : detail.getAsJsonArray("codes"))
            if (!checkedOnly || e.getAsJsonObject().get("checked").getAsBoolean()) n++;
        return n;
    }

    private JsonObject ok(JsonObject data) {
        return wrap(200, gson.toJson(data));
    }

    private JsonObject error(String msg) {
        return wrap(300, msg);
    }

    private JsonObject wrap(int code, String text) {
        JsonObject r = new JsonObject();
        r.addProperty("code", code);
        r.addProperty("data", Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8)));
        r.addProperty("timestamp", String.valueOf(System.currentTimeMillis()));
        return r;
    }

    private File file(JsonObject entry) {
        return new File(dataDir, s(entry, "file"));
    }

    /** The offered update package: as many bytes as the version's size, made as VaccineApi does. */
    private static byte[] apk(JsonObject version) {
        byte[] b = new byte[version.get("size").getAsInt()];
        for (int i = 0; i < b.length; i++) b[i] = (byte) i;
        return b;
    }

    private static byte[] read(File f) {
        try {
            return Files.readAllBytes(f.toPath());
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private static String s(JsonObject o, String key) {
        return o.has(key) ? o.get(key).getAsString() : "";
    }
}
