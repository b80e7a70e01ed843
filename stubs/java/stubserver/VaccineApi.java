/*
 * Stand-in for the vaccine (PDA) server of the com.example.aioxpda screens, for every region's base
 * URL of getclass.getip(): the action is the last part of the path, whatever comes before it.
 * Plain JSON replies {"statusCode": "200" or another number, "message": ...}. State (users,
 * vaccine codes, scans with their codes, vaccination sites, children with their due doses, the
 * offered version) lives in memory, seeded from vaccine.json in the data folder; every answer is
 * computed from it and the request.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class VaccineApi {

    static class User { String loginName, password, userId, role; }
    static class Code { String curCode, vaccineName, BatchNumber, vaccineBatchId; }
    static class Scan { String scanId, kind, userId, scanDate, noteInformation = ""; boolean confirmed; String type; List<String> codes = new ArrayList<>(); }
    static class Site { String id, place, partName, date, vaccineName, note; }
    static class Due { String detailId, siteId, vaccineName; boolean done; }
    static class Child { String childId, code, name, shortName, gender, birthDate, fatherName, phone, checkState; List<Due> due = new ArrayList<>(); }
    static class Version { String version, file; int size; }
    static class Data { List<User> users; List<Version> versions; List<Code> codes; List<Scan> scans; List<Site> sites; List<Child> children; }

    private final Data d;
    private final Map<String, Code> codes = new LinkedHashMap<>();
    private int nextScanId = 100001;

    public VaccineApi(File dataDir) {
        try (Reader r = Files.newBufferedReader(new File(dataDir, "vaccine.json").toPath(), StandardCharsets.UTF_8)) {
            d = new Gson().fromJson(r, Data.class);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        for (Code c : d.codes) codes.put(c.curCode, c);
        for (Scan s : d.scans) nextScanId = Math.max(nextScanId, Integer.parseInt(s.scanId) + 1);
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        for (Site s : d.sites) if ("today".equals(s.date)) s.date = today;
        for (Child c : d.children) for (Due u : c.due) u.vaccineName = site(u.siteId).vaccineName;
    }

    /* One request at a time on the state; a test may hold the lock to keep an answer back, as a network would. */
    public synchronized boolean handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String action = path.substring(path.lastIndexOf('/') + 1);
        Map<String, String> p = StubServer.params(ex);
        User u = user(p);
        if (path.contains("/download/")) {
            download(ex, action);
        } else if (action.equals("manuLoginDialogAjax.action") || action.equals("loginDialogAjax.action")) {
            login(ex, p, action.startsWith("manu") ? "1" : "2");
        } else if (u == null) {
            StubServer.reply(ex, "301", "用户未登录");
        } else if (action.equals("dirPCVersion.action")) {
            version(ex);
        } else if (action.equals("dirVaccineOrderApp.action")) {
            scan(ex, p, u, "order");
        } else if (action.equals("dirVaccineScrapApp.action")) {
            scan(ex, p, u, "scrap");
        } else if (action.equals("dirscanoutvaccineApp.action")) {
            scan(ex, p, u, "back");
        } else if (action.equals("dirVaccineScan.action") || action.equals("manuDirVaccineScan.action")) {
            scan(ex, p, u, "scan");
        } else if (action.equals("delVaccineScanAction.action")) {
            scan(ex, p, u, null);
        } else if (action.equals("SaveScanConfirmAPPAction.action")) {
            confirm(ex, p);
        } else if (action.equals("dirVaccineScanNotConfirm.action") || action.equals("manuDirVaccineScanNotConfirm.action")) {
            page(ex, p, u, false);
        } else if (action.equals("dirVaccineScanConfirmAction.action") || action.equals("manuDirVaccineScanConfirmAction.action")) {
            page(ex, p, u, true);
        } else if (action.equals("appBatchVacc.action")) {
            batch(ex, p);
        } else {
            ex.sendResponseHeaders(404, -1);
        }
        return true;
    }

    /* MainActivity.getdata: 200 with message "登录成功" and confirmMsg.userId; anything else is refused. */
    private void login(HttpExchange ex, Map<String, String> p, String role) throws IOException {
        for (User u : d.users) {
            if (u.role.equals(role) && u.loginName.equals(p.get("loginName")) && u.password.equals(p.get("password"))) {
                JsonObject extra = new JsonObject();
                JsonObject confirm = new JsonObject();
                confirm.addProperty("userId", u.userId);
                extra.add("confirmMsg", confirm);
                StubServer.reply(ex, "200", "登录成功", extra);
                return;
            }
        }
        StubServer.reply(ex, "300", "用户名或密码错误");
    }

    /* MainActivity.getcode: message [{version, address}], the address on the same base as the request. */
    private void version(HttpExchange ex) throws IOException {
        String url = ex.getRequestURI().toString();
        String base = url.substring(0, url.indexOf("dirPCVersion.action"));
        JsonArray list = new JsonArray();
        for (Version v : d.versions) {
            JsonObject o = new JsonObject();
            o.addProperty("version", v.version);
            o.addProperty("address", base + "download/" + v.file);
            list.add(o);
        }
        StubServer.reply(ex, "200", list);
    }

    private void download(HttpExchange ex, String file) throws IOException {
        for (Version v : d.versions) {
            if (v.file.equals(file)) {
                byte[] b = new byte[v.size];
                for (int i = 0; i < b.length; i++) b[i] = (byte) i;
                StubServer.send(ex, "application/vnd.android.package-archive", b);
                return;
            }
        }
        ex.sendResponseHeaders(404, -1);
    }

    /*
     * The scans of BillActivity (order), ScrapActivity (scrap), RbackActivity (back) and the scan
     * service (scan: ScanActivity, SaoActivity, YokActivity); kind null is delVaccineScanAction,
     * which works on a scan of any kind. opType 1 opens a new scan; 2 and 3 show its rows; add,
     * del, delVac change it; save saves it (order, scrap, back: the codes sent in curCodes must be
     * the scan's, then no further changes; scan: keeps the unit name, stays open until
     * SaveScanConfirmAPPAction confirms it).
     */
    private void scan(HttpExchange ex, Map<String, String> p, User u, String kind) throws IOException {
        String op = String.valueOf(p.get("opType"));
        if (op.equals("1")) {
            Scan s = new Scan();
            s.scanId = String.valueOf(nextScanId++);
            s.kind = kind;
            s.userId = u.userId;
            s.scanDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            d.scans.add(s);
            JsonObject m = new JsonObject();
            m.addProperty("scanId", s.scanId);
            StubServer.reply(ex, "200", m);
            return;
        }
        Scan s = scan(p.get("scanId"));
        if (s == null || (kind != null && !kind.equals(s.kind))) {
            StubServer.reply(ex, "300", "单据不存在：" + p.get("scanId"));
            return;
        }
        if (op.equals("2") || op.equals("3")) {
            StubServer.reply(ex, "200", rows(s));
            return;
        }
        if (s.confirmed) {
            StubServer.reply(ex, "300", "单据已提交，不能修改");
            return;
        }
        String code = p.get("curCode");
        if (op.equals("add")) {
            if (!codes.containsKey(code)) {
                StubServer.reply(ex, "300", "疫苗码不存在：" + code);
            } else if (s.codes.contains(code)) {
                StubServer.reply(ex, "300", "疫苗码已扫描：" + code);
            } else {
                s.codes.add(code);
                StubServer.reply(ex, "200", rows(s));
            }
        } else if (op.equals("del")) {
            if (s.codes.remove(code)) {
                StubServer.reply(ex, "200", rows(s));
            } else {
                StubServer.reply(ex, "300", "单据中没有该疫苗码：" + code);
            }
        } else if (op.equals("delVac")) {
            if (s.codes.removeIf(c -> codes.get(c).vaccineBatchId.equals(p.get("batchId")))) {
                StubServer.reply(ex, "200", rows(s));
            } else {
                StubServer.reply(ex, "300", "单据中没有该批次：" + p.get("batchId"));
            }
        } else if (op.equals("save")) {
            if (s.codes.isEmpty()) {
                StubServer.reply(ex, "300", "请先扫描疫苗");
                return;
            }
            if (s.kind.equals("scan")) {
                s.noteInformation = String.valueOf(p.get("noteInformation"));
            } else if (!new HashSet<>(s.codes).equals(new HashSet<>(Arrays.asList(String.valueOf(p.get("curCodes")).split(","))))) {
                StubServer.reply(ex, "300", "提交的疫苗码与单据不符");
                return;
            } else {
                s.confirmed = true;
                s.type = p.get("type");
            }
            StubServer.reply(ex, "200", "保存成功");
        } else {
            StubServer.reply(ex, "300", "未知操作：" + op);
        }
    }

    /* WarehousingActivity: dir shows a scan-service scan (scanId and total), save confirms it. */
    private void confirm(HttpExchange ex, Map<String, String> p) throws IOException {
        Scan s = scan(p.get("scanId"));
        if (s == null || !s.kind.equals("scan")) {
            StubServer.reply(ex, "300", "单据不存在：" + p.get("scanId"));
        } else if ("dir".equals(p.get("opType"))) {
            StubServer.reply(ex, "200", rows(s));
        } else if (!"save".equals(p.get("opType"))) {
            StubServer.reply(ex, "300", "未知操作：" + p.get("opType"));
        } else if (s.confirmed) {
            StubServer.reply(ex, "300", "单据已确认：" + s.scanId);
        } else {
            s.confirmed = true;
            StubServer.reply(ex, "200", "确认成功");
        }
    }

    /* WeiActivity / YiActivity: the user's scan-service scans, newest first, 5 a page by index (from 1); no rows, no message. */
    private void page(HttpExchange ex, Map<String, String> p, User u, boolean confirmed) throws IOException {
        List<JsonObject> all = new ArrayList<>();
        for (Scan s : d.scans) {
            if (s.kind.equals("scan") && s.userId.equals(u.userId) && s.confirmed == confirmed) {
                JsonObject o = new JsonObject();
                o.addProperty("scanId", s.scanId);
                o.addProperty("scanDate", s.scanDate);
                o.addProperty("noteInformation", s.noteInformation);
                o.addProperty("organ", s.noteInformation);
                all.add(0, o);
            }
        }
        int from = Math.min(all.size(), (Integer.parseInt(p.get("index")) - 1) * 5);
        StubServer.reply(ex, "200", from == all.size() ? null : all.subList(from, Math.min(all.size(), from + 5)));
    }

    /* PljzActivity, PlchochildActivity, BatchActivity. */
    private void batch(HttpExchange ex, Map<String, String> p) throws IOException {
        String op = String.valueOf(p.get("opType"));
        if (op.equals("applist")) {
            StubServer.reply(ex, "200", d.sites);
        } else if (op.equals("selVacList")) {
            // The children with an open dose at site id: id is the child, detailId the dose.
            if (site(p.get("id")) == null) {
                StubServer.reply(ex, "300", "接种点不存在：" + p.get("id"));
                return;
            }
            JsonArray list = new JsonArray();
            for (Child c : d.children) {
                for (Due u : c.due) {
                    if (!u.done && u.siteId.equals(p.get("id"))) {
                        JsonObject o = child(c);
                        o.addProperty("id", c.childId);
                        o.addProperty("detailId", u.detailId);
                        list.add(o);
                    }
                }
            }
            StubServer.reply(ex, "200", list);
        } else if (op.equals("selChild")) {
            // BatchActivity always sends checkState, "1" (box checked) or "2", as it sends gender
            // "1" or "2": a state of the child's record (checked or not), matched like gender.
            JsonArray list = new JsonArray();
            for (Child c : d.children) {
                if (has(c.code, p.get("code")) && has(c.name, p.get("name")) && has(c.phone, p.get("phone"))
                        && has(c.shortName, p.get("quikShortName")) && same(c.birthDate, p.get("birthDate"))
                        && same(c.gender, p.get("gender")) && same(c.checkState, p.get("checkState"))) {
                    JsonObject o = child(c);
                    o.addProperty("childId", c.childId);
                    list.add(o);
                }
            }
            StubServer.reply(ex, "200", list);
        } else if (op.equals("selElecode")) {
            Code c = codes.get(p.get("eleCode"));
            if (c == null) {
                StubServer.reply(ex, "300", "疫苗码不存在：" + p.get("eleCode"));
                return;
            }
            JsonObject o = new JsonObject();
            o.addProperty("curCode", c.curCode);
            o.addProperty("vacName", c.vaccineName);
            StubServer.reply(ex, "200", o);
        } else if (op.equals("confirmVac")) {
            confirmVac(ex, p);
        } else {
            StubServer.reply(ex, "300", "未知操作：" + op);
        }
    }

    /*
     * PlchochildActivity sends detailId = an open dose and id = its child: that dose is given
     * ("接种成功"). BatchActivity sends detailId = a child found by search and id = the site: the
     * child is vaccinated there, which closes the child's open dose of the code's vaccine at the
     * site if there is one ("接种完成").
     */
    private void confirmVac(HttpExchange ex, Map<String, String> p) throws IOException {
        Code code = codes.get(p.get("eleCode"));
        String part = p.get("part");
        Due due = null;
        for (Child c : d.children) for (Due u : c.due) if (u.detailId.equals(p.get("detailId"))) due = u;
        Child child = null;
        for (Child c : d.children) if (c.childId.equals(p.get("detailId"))) child = c;
        if (due == null && child == null) {
            StubServer.reply(ex, "300", "请选择受种者");
        } else if (code == null) {
            StubServer.reply(ex, "300", "请扫描疫苗电子监管码");
        } else if (part == null || part.equals("0")) {
            StubServer.reply(ex, "300", "请选择接种部位");
        } else if (due != null) {
            if (due.done) {
                StubServer.reply(ex, "300", "该剂次已接种");
            } else if (!due.vaccineName.equals(code.vaccineName)) {
                StubServer.reply(ex, "300", "疫苗与接种计划不符：" + code.vaccineName);
            } else {
                due.done = true;
                StubServer.reply(ex, "200", "接种成功");
            }
        } else {
            for (Due u : child.due) if (u.siteId.equals(p.get("id")) && u.vaccineName.equals(code.vaccineName)) u.done = true;
            StubServer.reply(ex, "200", "接种完成");
        }
    }

    private JsonObject child(Child c) {
        JsonObject o = new JsonObject();
        o.addProperty("name", c.name);
        o.addProperty("gender", c.gender);
        o.addProperty("birthDate", c.birthDate);
        o.addProperty("fatherName", c.fatherName);
        o.addProperty("phone", c.phone);
        return o;
    }

    /* A search filter left empty (or sent as "null") matches everything. */
    private static boolean has(String value, String filter) {
        return filter.isEmpty() || filter.equals("null") || value.contains(filter);
    }

    private static boolean same(String value, String filter) {
        return filter.isEmpty() || filter.equals("null") || value.equals(filter);
    }

    /* message {scanId, detail: one row a code, total: one row a batch}, as the scan screens read them. */
    private JsonObject rows(Scan s) {
        JsonArray detail = new JsonArray();
        Map<String, JsonObject> total = new LinkedHashMap<>();
        for (String cur : s.codes) {
            Code c = codes.get(cur);
            JsonObject o = new JsonObject();
            o.addProperty("curCode", c.curCode);
            o.addProperty("vaccineName", c.vaccineName);
            o.addProperty("BatchNumber", c.BatchNumber);
            o.addProperty("vaccineBatchId", c.vaccineBatchId);
            o.addProperty("amount", 1);
            detail.add(o);
            JsonObject t = total.get(c.vaccineBatchId);
            if (t == null) {
                t = o.deepCopy();
                t.remove("curCode");
                total.put(c.vaccineBatchId, t);
            } else {
                t.addProperty("amount", t.get("amount").getAsInt() + 1);
            }
        }
        JsonObject m = new JsonObject();
        m.addProperty("scanId", s.scanId);
        m.add("detail", detail);
        JsonArray sums = new JsonArray();
        for (JsonObject t : total.values()) sums.add(t);
        m.add("total", sums);
        return m;
    }

    /* The user named by curUserId, or by manuUserId on the manu... actions. */
    private User user(Map<String, String> p) {
        String id = p.containsKey("manuUserId") ? p.get("manuUserId") : p.get("curUserId");
        for (User u : d.users) if (u.userId.equals(id)) return u;
        return null;
    }

    /* Read by tests: a scan's codes, whether it is saved (confirmed) and the type it was saved with. */
    public List<String> codes(String scanId) {
        return scan(scanId).codes;
    }

    public boolean confirmed(String scanId) {
        return scan(scanId).confirmed;
    }

    public String type(String scanId) {
        return scan(scanId).type;
    }

    private Scan scan(String scanId) {
        for (Scan s : d.scans) if (s.scanId.equals(scanId)) return s;
        return null;
    }

    private Site site(String id) {
        for (Site s : d.sites) if (s.id.equals(id)) return s;
        return null;
    }
}
