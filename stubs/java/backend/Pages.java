// Stand-in for the app's backend: the pages the app opens in web views (article bodies, service
// details, the property-fee page, the shop sign-in), generated from the store, plus solid-colour
// placeholder PNGs for every image path and the update APK file.
package backend;

import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static backend.Api.v;
import static backend.Store.s;

class Pages {
    private final Store st;

    Pages(Store st) {
        this.st = st;
    }

    /** The HTML for a page path, or null when the path is no page. */
    String page(String path, Map<String, String> p) {
        if (path.startsWith("/f/view/") && path.endsWith(".html")) {
            JsonObject a = st.get("articles", path.substring(8, path.length() - 5));
            return a == null ? html("文章不存在", "<p>文章不存在</p>")
                    : html(s(a, "title"), "<p><small>" + esc(s(a, "createBy")) + " " + esc(s(a, "createDate")) + "</small></p>" + s(a, "content"));
        }
        switch (path) {
            case "/a/life/shopLifeService/getShopLifeDetail.ws": return service(st.get("services", v(p, "id")));
            case "/a/remote/getUserInfo.ws": return fees(st.find("users", "loginName", v(p, "phone")));
            case "/shop/mobileAccount/doRegister": return shop(p);
            default: return null;
        }
    }

    private String service(JsonObject svc) {
        if (svc == null) return html("服务不存在", "<p>服务不存在</p>");
        String price = s(svc, "salePrice");
        return html(s(svc, "name"), "<img src=\"/" + esc(s(svc, "pic")) + "\" width=\"100%\">"
                + "<p>" + esc(s(svc, "remarks1")) + "</p><p>价格：￥<span id=\"price\">" + esc(price) + "</span></p>"
                + "<p>" + esc(s(svc, "detail")) + "</p>"
                + "<p>数量：<input id=\"count\" type=\"number\" min=\"1\" value=\"1\" onchange=\"changed()\"></p>"
                + "<script>function changed(){var c=document.getElementById('count').value;"
                + "var t=(c*" + price + ").toFixed(2);document.getElementById('price').innerText=t;"
                + "if(window.uoozi){try{uoozi.changCount(c,t)}catch(e){uoozi.changCount(c)}}}</script>");
    }

    /** The property-fee page of a user: each house with its paid-up month, and the payments. */
    private String fees(JsonObject user) {
        if (user == null) return html("物业缴费", "<p>未找到该用户</p>");
        StringBuilder b = new StringBuilder("<p>" + esc(s(user, "name")) + "，您好</p><h4>我的房屋</h4><ul>");
        for (JsonObject bd : st.userBindings(s(user, "id"))) {
            JsonObject room = st.get("rooms", s(bd, "roomId"));
            b.append("<li>").append(esc(st.combination(room))).append("：物业费已缴至 ").append(esc(s(room, "paidUntil")))
                    .append("，每月 ￥").append(Store.money(st.monthlyFee(room))).append("</li>");
        }
        b.append("</ul><h4>缴费记录</h4><ul>");
        for (JsonObject f : st.where("feePayments", "userId", s(user, "id")))
            b.append("<li>").append(esc(s(f, "houseName"))).append(" ").append(esc(s(f, "startTime"))).append("至")
                    .append(esc(s(f, "endTime"))).append(" ￥").append(esc(s(f, "amount")))
                    .append(s(f, "remoteStatus").equals("1") ? " 已支付" : " 未支付").append("</li>");
        return html("物业缴费", b.append("</ul>").toString());
    }

    /** The shop sign-in: the account and password are checked against the users. */
    private String shop(Map<String, String> p) {
        JsonObject u = st.find("users", "loginName", v(p, "account"));
        if (u == null || !s(u, "password").equals(p.get("password"))) return html("帮到家商城", "<p>账号或密码错误，请重新登录App</p>");
        StringBuilder b = new StringBuilder("<p>欢迎，" + esc(v(p, "nickname").isEmpty() ? s(u, "name") : v(p, "nickname"))
                + "</p><p>收货地址：" + esc(v(p, "address")) + "</p>");
        if (!v(p, "gotoUrl").isEmpty()) b.append("<p><a href=\"").append(esc(v(p, "gotoUrl"))).append("\">查看推荐商品</a></p>");
        b.append("<ul>");
        for (JsonObject svc : st.all("services"))
            b.append("<li><a href=\"/a/life/shopLifeService/getShopLifeDetail.ws?id=").append(esc(s(svc, "id"))).append("\">")
                    .append(esc(s(svc, "name"))).append("</a> ￥").append(esc(s(svc, "salePrice"))).append("</li>");
        return html("帮到家商城", b.append("</ul>").toString());
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + esc(title) + "</title></head><body><h3>" + esc(title) + "</h3>" + body + "</body></html>";
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** A 32x32 PNG of one colour chosen from the path, so different images look different. */
    static byte[] png(String path) {
        int rgb = path.hashCode() & 0x7f7f7f | 0x404040, n = 32;
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
                for (int y = 0; y < n; y++) {
                    z.write(0);
                    for (int x = 0; x < n; x++) z.write(new byte[]{(byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb});
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            DataOutputStream h = new DataOutputStream(ihdr);
            h.writeInt(n);
            h.writeInt(n);
            h.write(new byte[]{8, 2, 0, 0, 0});
            chunk(out, "IHDR", ihdr.toByteArray());
            chunk(out, "IDAT", raw.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt(data.length);
        d.write(t);
        d.write(data);
        d.writeInt((int) crc.getValue());
    }

    /** The update file: a small zip that names the version the server holds. */
    byte[] apk() {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(out)) {
                zip.putNextEntry(new ZipEntry("version.txt"));
                zip.write((s(st.version, "versionCode") + " " + s(st.version, "versionName") + "\n").getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
            return out.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
