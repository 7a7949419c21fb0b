package stub;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the cloud on-hook server, which commands real cloud devices and is not rebuilt: an
 * HTTP server on 127.0.0.1 that keeps each user's devices, purchases and free trial in memory and
 * answers the app's calls from that state. Its pay page is the billing stand-in: it always answers
 * that nothing was paid; only pay(), called by a test's own code, records a payment.
 */
public class CloudServer {
    /** A user's state: devices (id, name, expire_code, game, screenshot), what may still be bought, the trial. */
    public static class User {
        public final List<Map<String, Object>> devices = new ArrayList<>();
        public int buyable = 1;
        public boolean newUser = true;
        public int freeTime = 60;
    }

    public final Map<String, User> users = new HashMap<>();
    public final List<String> feedback = new ArrayList<>();
    private final List<Map<String, Object>> games = new ArrayList<>();
    private final HttpServer server;
    private int nextId = 1;
    private int shots = 0;

    public CloudServer(int port) throws IOException {
        games.add(map("id", "g1", "title", "王者农场", "packageName", "com.example.farm"));
        games.add(map("id", "g2", "title", "农场物语", "packageName", "com.example.farmstory"));
        games.add(map("id", "g3", "title", "星际矿工", "packageName", "com.example.miner"));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized User user(String name) {
        return users.computeIfAbsent(name, n -> new User());
    }

    /** Records a payment: a new device, or with equipId the renewal of that device. */
    public synchronized void pay(String name, String equipId) {
        User u = user(name);
        if (equipId != null) {
            find(u, equipId).put("expire_code", 1);
        } else if (u.buyable > 0) {
            u.buyable--;
            u.devices.add(device("云设备" + (u.devices.size() + 1)));
        }
    }

    /** A JSON object from its keys and values, in turn. */
    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private Map<String, Object> device(String name) {
        String id = "d" + nextId++;
        return map("id", id, "name", name, "expire_code", 1, "screenshot", "shot/" + id + "-0.png");
    }

    private static Map<String, Object> find(User u, String id) {
        return u.devices.stream().filter(d -> d.get("id").equals(id)).findFirst().orElse(null);
    }

    private static Map<String, Object> reply(int code, String msg, Object data) {
        return map("code", code, "msg", msg, "data", data);
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        String form = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String query = ex.getRequestURI().getRawQuery();
        for (String pair : (form + "&" + (query == null ? "" : query)).split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                p.put(kv[0], URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
            }
        }
        String path = ex.getRequestURI().getPath().substring(1);
        String body;
        if (path.equals("pay")) {
            body = "<html><body><p>支付未完成：这是演示支付页，不会扣款，也不会购买设备。</p></body></html>";
        } else if (path.startsWith("cloud/")) {
            body = new Gson().toJson(api(path.substring(6), p, "http://" + ex.getRequestHeaders().getFirst("Host") + "/"));
        } else {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", path.equals("pay") ? "text/html; charset=utf-8" : "application/json");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Map<String, Object> api(String call, Map<String, String> p, String host) {
        String name = p.getOrDefault("user", "");
        User u = user(name);
        Map<String, Object> data = map("list", u.devices, "available_devices", u.buyable > 0 ? 1 : 0);
        switch (call) {
            case "list":
                return reply(1, null, data);
            case "info":
                data.put("pay_url", host + "pay?user=" + name + "#/pay");
                data.put("new_user", u.newUser);
                data.put("free_time", u.freeTime);
                data.put("quit_tip", "退出后游戏将停止挂机，确定退出吗？");
                data.put("loading_tip", "云设备启动中，请稍候");
                if (u.newUser && u.freeTime > 0) {
                    data.put("tip_text", "新用户可免费试用" + u.freeTime + "分钟");
                }
                return reply(1, null, data);
        }
        if (name.isEmpty()) {
            return reply(-2, "请先登录", null);
        }
        switch (call) {
            case "trial":
                if (!u.newUser || u.freeTime <= 0) {
                    return reply(0, "您已试用过", null);
                }
                u.newUser = false;
                u.devices.add(device("试用设备"));
                return reply(1, "试用设备已领取", null);
            case "games":
                List<Map<String, Object>> found = new ArrayList<>();
                games.stream().filter(g -> ((String) g.get("title")).contains(p.getOrDefault("keyword", ""))).forEach(found::add);
                return reply(1, null, found);
            case "feedback":
                if (p.getOrDefault("content", "").isEmpty()) {
                    return reply(0, "请填写反馈内容", null);
                }
                feedback.add(name + ": " + p.get("content"));
                return reply(1, "感谢您的反馈", null);
        }
        Map<String, Object> d = find(u, p.get("equip_id"));
        if (d == null) {
            return reply(0, "设备不存在", null);
        }
        @SuppressWarnings("unchecked")
        Map<String, Object> game = (Map<String, Object>) d.get("game");
        switch (call) {
            case "detail":
                return reply(1, null, map("info", d));
            case "screenshot":
                d.put("screenshot", "shot/" + d.get("id") + "-" + ++shots + ".png");
                return reply(1, null, map("id", d.get("id"), "screenshot", d.get("screenshot")));
            case "rename":
                if (p.getOrDefault("name", "").isEmpty()) {
                    return reply(0, "名称不能为空", null);
                }
                d.put("name", p.get("name"));
                return reply(1, "设备已改名为" + p.get("name"), null);
            case "install":
                Map<String, Object> chosen = games.stream().filter(g -> g.get("id").equals(p.get("game_id"))).findFirst().orElse(null);
                if (chosen == null) {
                    return reply(0, "游戏不存在", null);
                }
                game = new HashMap<>(chosen);
                game.put("cloudStatus", 1);
                d.put("game", game);
                return reply(1, "已开始挂机" + game.get("title"), null);
            case "remove":
                d.remove("game");
                return reply(1, "已移除游戏", null);
            case "quit":
                if (game == null) {
                    return reply(0, "设备未挂机", null);
                }
                game.put("cloudStatus", 0);
                return reply(1, null, null);
        }
        return reply(0, "未知接口", null);
    }
}
