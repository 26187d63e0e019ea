// Stand-in for the app's backend: the JSON endpoints of the replacement server, by path. Every
// answer is built from the store; saves change the store, so the lists return what was saved.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

import static backend.Store.arr;
import static backend.Store.d;
import static backend.Store.i;
import static backend.Store.money;
import static backend.Store.now;
import static backend.Store.obj;
import static backend.Store.s;

class Api {
    private final Store st;

    Api(Store st) {
        this.st = st;
    }

    /** The answer for one endpoint, or null when the path is none of them. */
    JsonObject call(String path, Map<String, String> p) {
        switch (path) {
            // account and SMS
            case "/a/login.ws": return login(p);
            case "/a/sys/user/registerUser.ws": return register(p);
            case "/a/sys/user/forgetPwd.ws": return forgetPwd(p);
            case "/a/sys/user/updatePassword.ws": return updatePassword(p);
            case "/a/sys/smsRecord/getMobileCode.ws": return sendCode(p, "验证码已发送");
            case "/a/sys/smsRecord/getBindMobileCode.ws":
                return sendCode(p, "验证码已发送至业主手机" + v(p, "mobile").replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2"));
            case "/a/sys/sysAccording/recordSysAccording.ws": return visit(p);
            case "/a/sys/sysConfig/getCusPhone.ws": return data(ok(""), obj("cusPhone", s(st.config, "cusPhone")));
            case "/app/version.ws": return single(ok(""), obj("versionCode", Store.i(st.version, "versionCode"),
                    "versionName", s(st.version, "versionName"), "url", "http://app.example/app/app.apk"));
            // home: ads and news
            case "/a/sys/sysAd/getAds.ws": return ads(p);
            case "/a/sys/sysAd/getAdsBanner.ws": return banners(p);
            case "/a/cms/article/getArticles.ws": return articles(p);
            case "/f/getArticleData.ws": return articleData(p);
            // neighbourhood posts, comments, praise
            case "/a/cms/article/getLinliArticles.ws": return linliArticles(p);
            case "/a/cms/article/mobileGetLinli.ws": return linliArticle(p);
            case "/a/cms/comment/mobileSaveLinli.ws": return saveComment(p, "linli", "linliArticles", "帖子不存在");
            case "/a/cms/comment/mobileSaveApply.ws": return saveComment(p, "apply", "repairs", "报修单不存在");
            case "/a/cms/comment/mobileSaveBsbx.ws": return saveComment(p, "bsbx",
                    st.get("repairs", v(p, "contentId")) != null ? "repairs" : "comments", "报修单或评价不存在");
            case "/a/cms/praise/mobileSave.ws": return praise(p);
            case "/a/cms/article/mobileSave.ws": return savePost(p);
            // houses and communities
            case "/a/management/sysProprietors/bindCommunity.ws": return bind(p);
            case "/a/management/sysProprietors/cancelBindCommunity.ws": return unbind(p);
            case "/a/management/sysCommunity/setDefaultCommunity.ws": return setDefault(p);
            case "/a/management/sysCommunity/findByBindRoot.ws":
            case "/a/management/sysCommunity/findByBindData.ws": return boundHouses(p);
            case "/a/management/sysCommunity/findByParentId.ws": return communities(p);
            case "/a/sys/stewardTel/getStewardTels.ws":
                return data(ok(""), arr(views(st.where("stewardTels", "communityId", v(p, "communityId")), "tel")));
            case "/a/sys/doorctrlDevice/verifyIdentidy.ws": return doors(p);
            // repairs
            case "/a/events/eventApply/mobileYZApply.ws": return repairs(p);
            case "/a/events/eventApply/mobileGetApply.ws": return repair(p);
            case "/a/events/eventApply/mobileSave.ws": return saveRepair(p);
            case "/a/cms/comment/mobileGetBsbx.ws": return data(ok(""), arr(comments("bsbx", v(p, "applyId"), false)));
            case "/a/events/eventCategory/moblieCategory.ws": return data(ok(""), arr(views(st.where("eventCategories", "parentId",
                    v(p, "parentIds").isEmpty() ? "0" : v(p, "parentIds")), "id", "name", "parentId")));
            // life services, orders, evaluations
            case "/a/life/shopLifeType/findByLifeTypes.ws": return data(ok(""), arr(views(st.all("lifeTypes"), "id", "name", "image")));
            case "/a/life/shopLifeService/shopLifeList.ws": return page(v(p, "shopLifeType.id").isEmpty() ? st.all("services")
                    : st.where("services", "typeId", v(p, "shopLifeType.id")), p, "id", "name", "salePrice", "remarks1", "pic");
            case "/a/life/shopOrder/createOrder.ws": return createOrder(p);
            case "/a/life/shopOrder/getOrderList.ws": return orders(p);
            case "/a/life/shopOrder/updatePayOver.ws": return paid(v(p, "code"));
            case "/a/cms/comment/mobileGetDindan.ws": return page(comments("dindan", v(p, "shopLifeServiceId"), true), p);
            case "/a/cms/comment/mobileGetDindanDetail.ws": return page(comments("bsbx", v(p, "shopLifeServiceId"), false), p);
            case "/a/cms/comment/mobileGetOrder.ws": return myEvaluation(p);
            case "/a/cms/comment/mobileSaveDindan.ws": return evaluate(p);
            // coupons, notices
            case "/a/life/shopCouponTitle/getAllCoponTitle.ws": return couponTitles();
            case "/a/life/shopCouponTitle/receiveCopon.ws": return claimCoupon(p);
            case "/a/life/shopCoupon/findUserCoupon.ws": return userCoupons(p);
            case "/a/oa/oaNotify/getNotify.ws": return notices(p);
            case "/a/oa/oaNotify/updateReadFlag.ws": return readNotice(p);
            // property fees and payment
            case "/a/management/managementFee/listPage.ws": return feeRecords(p);
            case "/a/management/managementFee/getUserHouses.ws": return userHouses(p);
            case "/a/management/managementFee/getFee.ws": return bill(p);
            case "/a/management/managementFee/castFee.ws": return castFee(p);
            case "/a/alipay/aliPay.ws": return payOrder(p, false);
            case "/a/weixin/wxPrePay.ws":
            case "/shop/mobilePaygate/wxPrePay.ws": return payOrder(p, true);
            case "/a/alipay/pay_fee.ws": return payFee(p, false);
            case "/a/weixin/wxPrePay_fee.ws": return payFee(p, true);
            case "/a/alipay/notify.ws":
                return "TRADE_SUCCESS".equals(p.get("trade_status")) || "TRADE_FINISHED".equals(p.get("trade_status"))
                        ? paid(v(p, "out_trade_no")) : fail("未支付");
            case "/a/weixin/notify.ws": return "SUCCESS".equals(p.get("result_code")) ? paid(v(p, "out_trade_no")) : fail("未支付");
            default: return null;
        }
    }

    // ---- envelope ----

    static String v(Map<String, String> p, String key) {
        String s = p.get(key);
        return s == null ? "" : s.trim();
    }

    static JsonObject ok(String message) {
        return obj("state", 1, "message", message);
    }

    static JsonObject fail(String message) {
        return obj("state", 0, "message", message);
    }

    static JsonObject data(JsonObject r, com.google.gson.JsonElement data) {
        r.add("data", data);
        return r;
    }

    static JsonObject single(JsonObject r, com.google.gson.JsonElement o) {
        r.add("singleObject", o);
        return r;
    }

    /** One page of rows (pageNo from 1, pageSize) with maxPage; keys given = the fields shown. */
    static JsonObject page(List<JsonObject> rows, Map<String, String> p, String... keys) {
        int size = Math.max(1, num(v(p, "pageSize"), 20)), no = Math.max(1, num(v(p, "pageNo"), 1));
        int from = Math.min(rows.size(), (no - 1) * size), to = Math.min(rows.size(), from + size);
        List<JsonObject> part = rows.subList(from, to);
        JsonObject r = data(ok(""), arr(keys.length == 0 ? part : views(part, keys)));
        r.addProperty("maxPage", Math.max(1, (rows.size() + size - 1) / size));
        return r;
    }

    static int num(String s, int dflt) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    static List<JsonObject> views(List<JsonObject> rows, String... keys) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : rows) {
            JsonObject r = new JsonObject();
            for (String k : keys) r.addProperty(k, s(o, k));
            out.add(r);
        }
        return out;
    }

    /** Newest first by a date field (the later added first on a tie). */
    static List<JsonObject> newest(List<JsonObject> rows, final String key) {
        List<JsonObject> out = new ArrayList<>(rows);
        java.util.Collections.reverse(out);
        out.sort(Comparator.comparing((JsonObject o) -> s(o, key)).reversed());
        return out;
    }

    static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    private JsonObject user(Map<String, String> p, String key) {
        return st.get("users", v(p, key));
    }

    // ---- account ----

    private JsonObject userByName(String name) {
        JsonObject u = st.find("users", "loginName", name);
        return u != null || name.isEmpty() ? u : st.find("users", "mobile", name);
    }

    private JsonObject login(Map<String, String> p) {
        JsonObject u = userByName(v(p, "userName"));
        if (u == null || !s(u, "password").equals(p.get("password"))) return fail("用户名或密码错误");
        return single(ok("登录成功"), st.loginObject(u));
    }

    private JsonObject register(Map<String, String> p) {
        String mobile = v(p, "mobile");
        if (!mobile.matches("1\\d{10}")) return fail("手机号码格式不正确");
        if (v(p, "password").isEmpty()) return fail("请输入密码");
        if (userByName(mobile) != null) return fail("该手机号已注册");
        if (!st.takeCode(mobile, v(p, "code"))) return fail("验证码错误");
        st.add("users", obj("id", st.newId("u"), "name", mobile, "loginName", mobile, "mobile", mobile,
                "password", p.get("password"), "photo", ""));
        return ok("注册成功");
    }

    private JsonObject forgetPwd(Map<String, String> p) {
        JsonObject u = st.find("users", "mobile", v(p, "mobile"));
        if (u == null) return fail("该手机号未注册");
        if (v(p, "password").isEmpty()) return fail("请输入新密码");
        if (!st.takeCode(v(p, "mobile"), v(p, "code"))) return fail("验证码错误");
        u.addProperty("password", p.get("password"));
        return ok("密码已重置，请重新登录");
    }

    private JsonObject updatePassword(Map<String, String> p) {
        JsonObject u = user(p, "userId");
        if (u == null) return fail("用户不存在");
        if (!s(u, "password").equals(p.get("oldPassword"))) return fail("原密码错误");
        if (v(p, "newPassword").isEmpty()) return fail("新密码不能为空");
        u.addProperty("password", p.get("newPassword"));
        return ok("密码修改成功");
    }

    /** No SMS is sent: the code is printed, and kept as system property backend.sms.MOBILE for tests in this JVM. */
    private JsonObject sendCode(Map<String, String> p, String message) {
        String mobile = v(p, "mobile");
        if (!mobile.matches("1\\d{10}")) return fail("手机号码格式不正确");
        String code = st.newCode(mobile);
        System.out.println("Backend stand-in: SMS code for " + mobile + " is " + code);
        System.setProperty("backend.sms." + mobile, code);
        return ok(message);
    }

    private JsonObject visit(Map<String, String> p) {
        st.add("visits", obj("userId", v(p, "user.id"), "officeId", v(p, "office.id"), "companyId", v(p, "company.id"),
                "name", v(p, "name"), "mobile", v(p, "mobile"), "loginType", v(p, "loginType"), "time", now()));
        return ok("");
    }

    // ---- home ----

    private static String articleUrl(JsonObject a) {
        return "http://news.example/f/view/" + s(a, "id") + ".html";
    }

    private JsonObject ads(Map<String, String> p) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject ad : st.forUser("ads", v(p, "userId"))) {
            JsonObject svc = st.get("services", s(ad, "shopId")), a = st.get("articles", s(ad, "articleId"));
            out.add(obj("type", s(ad, "type"), "image", s(ad, "image"), "url", s(ad, "url"),
                    "title", s(ad, "title").isEmpty() ? s(svc, "name") : s(ad, "title"), "shopId", s(svc, "id"),
                    "shopPrice", s(svc, "salePrice"), "remarks1", s(ad, "remarks1"), "articleId", s(a, "id"),
                    "articleTitle", s(a, "title"), "articleCreateBy", s(a, "createBy"),
                    "articleCreateDate", s(a, "createDate"), "articleUrl", a == null ? "" : articleUrl(a),
                    "descriptions", s(a, "description")));
        }
        return data(ok(""), arr(out));
    }

    private JsonObject banners(Map<String, String> p) {
        return data(ok(""), arr(views(st.forUser("banners", v(p, "userId")), "title", "image", "url", "gotoUrl")));
    }

    private JsonObject articles(Map<String, String> p) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject a : newest(st.where("articles", "type", v(p, "type")), "createDate"))
            out.add(obj("id", s(a, "id"), "title", s(a, "title"), "createBy", s(a, "createBy"), "createDate", s(a, "createDate"),
                    "image", s(a, "image"), "url", articleUrl(a), "descriptions", s(a, "description")));
        return page(out, p);
    }

    private JsonObject articleData(Map<String, String> p) {
        JsonObject a = st.get("articles", v(p, "articleId"));
        if (a == null) return fail("文章不存在");
        a.addProperty("hits", i(a, "hits") + 1);
        return data(ok(""), obj("id", s(a, "id"), "title", s(a, "title"), "url", articleUrl(a), "description", s(a, "description"),
                "hits", i(a, "hits"), "content", s(a, "content"), "createBy", s(a, "createBy"), "createDate", s(a, "createDate")));
    }

    // ---- neighbourhood ----

    private boolean praised(String userId, String articleId) {
        for (JsonObject o : st.where("praises", "articleId", articleId)) if (s(o, "userId").equals(userId)) return true;
        return false;
    }

    private JsonObject linliView(JsonObject a, String userId) {
        JsonObject u = st.get("users", s(a, "userId"));
        return obj("articleId", s(a, "id"), "createPhoto", s(u, "photo"), "createByName", s(u, "name"),
                "communityName", s(st.get("communities", s(a, "communityId")), "name"), "createTime", s(a, "createTime"),
                "categoryId", s(a, "categoryId"), "categoryName", s(st.get("linliCategories", s(a, "categoryId")), "name"),
                "content", s(a, "content"), "image", s(a, "image"), "isPraise", praised(userId, s(a, "id")) ? "1" : "0",
                "praiseCount", st.where("praises", "articleId", s(a, "id")).size(),
                "commentCount", comments("linli", s(a, "id"), false).size());
    }

    private JsonObject linliArticles(Map<String, String> p) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject a : newest(st.all("linliArticles"), "createTime"))
            if ((v(p, "communityId").isEmpty() || s(a, "communityId").equals(v(p, "communityId")))
                    && (v(p, "typeId").isEmpty() || s(a, "categoryId").equals(v(p, "typeId"))))
                out.add(linliView(a, v(p, "userId")));
        return page(out, p);
    }

    private JsonObject linliArticle(Map<String, String> p) {
        JsonObject a = st.get("linliArticles", v(p, "articleId"));
        if (a == null) return fail("帖子不存在");
        JsonObject r = linliView(a, v(p, "userId"));
        r.add("cvList", arr(comments("linli", s(a, "id"), false)));
        return data(ok(""), r);
    }

    /** Comments of one kind on one thing: linli (post), apply (approval entry on a repair), dindan (service),
     *  bsbx (comment on a repair, or reply to an evaluation). */
    private List<JsonObject> comments(String kind, String contentId, boolean newestFirst) {
        List<JsonObject> out = new ArrayList<>();
        List<JsonObject> rows = st.where("comments", "contentId", contentId);
        for (JsonObject c : newestFirst ? newest(rows, "createDate") : rows) {
            if (!s(c, "kind").equals(kind)) continue;
            JsonObject u = st.get("users", s(c, "userId"));
            out.add(obj("id", s(c, "id"), "commentId", s(c, "id"), "commenterName", s(u, "name"), "photo", s(u, "photo"),
                    "createDate", s(c, "createDate"), "content", s(c, "content"),
                    "replyCount", kind.equals("dindan") ? comments("bsbx", s(c, "id"), false).size() : 0));
        }
        return out;
    }

    private JsonObject saveComment(Map<String, String> p, String kind, String parentTable, String missing) {
        if (user(p, "commentUser.id") == null) return fail("请先登录");
        if (st.get(parentTable, v(p, "contentId")) == null) return fail(missing);
        if (v(p, "content").isEmpty()) return fail("内容不能为空");
        st.add("comments", obj("id", st.newId("cm"), "kind", kind, "contentId", v(p, "contentId"), "categoryId", v(p, "category.id"),
                "userId", v(p, "commentUser.id"), "content", v(p, "content"), "createDate", now()));
        return ok(kind.equals("bsbx") ? "回复成功" : "评论成功");
    }

    /** The images of an upload (file0, file1 … in Base64), kept under upload/; their paths, comma-separated. */
    private String uploads(Map<String, String> p) {
        List<String> paths = new ArrayList<>();
        for (int n = 0; p.containsKey("file" + n); n++) {
            String path = "upload/" + st.newId("f") + ".jpg";
            st.files.put("/" + path, java.util.Base64.getDecoder().decode(p.get("file" + n)));
            paths.add(path);
        }
        return String.join(",", paths);
    }

    private JsonObject savePost(Map<String, String> p) {
        JsonObject u = user(p, "createBy.id");
        if (u == null) return fail("请先登录");
        if (st.get("linliCategories", v(p, "category.id")) == null) return fail("请选择类型");
        if (v(p, "content").isEmpty() && !p.containsKey("file0")) return fail("内容不能为空");
        JsonObject a = st.add("linliArticles", obj("id", st.newId("la"), "userId", s(u, "id"), "communityId", v(p, "communityId"),
                "categoryId", v(p, "category.id"), "content", v(p, "content"), "image", uploads(p), "createTime", now()));
        return single(ok("发布成功"), new com.google.gson.JsonPrimitive(s(a, "id")));
    }

    private JsonObject praise(Map<String, String> p) {
        String userId = v(p, "user.id"), articleId = v(p, "article.id");
        if (st.get("users", userId) == null) return fail("请先登录");
        if (st.get("linliArticles", articleId) == null) return fail("帖子不存在");
        boolean has = praised(userId, articleId);
        if (v(p, "delFlag").equals("1")) {
            if (!has) st.add("praises", obj("userId", userId, "articleId", articleId));
            return ok("点赞成功");
        }
        if (!v(p, "delFlag").equals("0")) return fail("参数错误");
        st.all("praises").removeIf(o -> s(o, "userId").equals(userId) && s(o, "articleId").equals(articleId));
        return ok("已取消点赞");
    }

    // ---- houses ----

    private JsonObject bind(Map<String, String> p) {
        JsonObject u = user(p, "userId"), room = st.get("rooms", v(p, "roomId"));
        if (u == null) return fail("请先登录");
        if (room == null) return fail("请选择房屋");
        if (v(p, "bindName").isEmpty()) return fail("请输入姓名");
        for (JsonObject b : st.userBindings(s(u, "id"))) if (s(b, "roomId").equals(s(room, "id"))) return fail("该房屋已绑定");
        if (!st.takeCode(s(room, "phone"), v(p, "code"))) return fail("验证码错误");
        JsonObject prop = st.get("proprietors", v(p, "proprietorsId"));
        if (prop == null) prop = st.proprietorOf(s(u, "id"));
        if (prop == null) prop = st.add("proprietors", obj("id", st.newId("p"), "userId", s(u, "id"), "name", v(p, "bindName")));
        JsonObject b = st.add("bindings", obj("id", st.newId("bd"), "proprietorId", s(prop, "id"), "userId", s(u, "id"),
                "roomId", s(room, "id"), "bindName", v(p, "bindName"), "personRelax", v(p, "personRelax")));
        JsonObject first = st.community(st.get("rooms", s(st.bindings(s(prop, "id")).get(0), "roomId")));
        JsonObject r = st.communityVo(b);
        r.addProperty("proprietorsId", s(prop, "id"));
        r.addProperty("companyId", s(first, "companyId"));
        r.addProperty("officeId", s(first, "officeId"));
        return single(ok("绑定成功"), r);
    }

    private JsonObject unbind(Map<String, String> p) {
        for (JsonObject b : st.bindings(v(p, "proprietorsId")))
            if (s(b, "roomId").equals(v(p, "roomId"))) {
                st.all("bindings").remove(b);
                return ok("已取消绑定");
            }
        return fail("未找到该房屋的绑定");
    }

    private JsonObject setDefault(Map<String, String> p) {
        List<JsonObject> all = st.all("bindings"), mine = st.bindings(v(p, "proprietorsId")), moved = new ArrayList<>();
        for (JsonObject b : mine) if (s(st.get("rooms", s(b, "roomId")), "communityId").equals(v(p, "communityId"))) moved.add(b);
        if (moved.isEmpty()) return fail("您没有绑定该小区的房屋");
        all.removeAll(moved);
        all.addAll(0, moved);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject b : st.bindings(v(p, "proprietorsId"))) out.add(st.communityVo(b));
        return data(ok("切换成功"), arr(out));
    }

    private JsonObject boundHouses(Map<String, String> p) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject b : st.bindings(v(p, "proprietorsId"))) {
            JsonObject room = st.get("rooms", s(b, "roomId"));
            out.add(obj("id", s(b, "id"), "communityId", s(room, "communityId"), "communityName", s(st.community(room), "name"),
                    "roomId", s(room, "id"), "roomName", st.roomLabel(room), "combinationName", st.combination(room),
                    "coveredArea", s(room, "coveredArea"), "sharedArea", s(room, "sharedArea"),
                    "bindName", s(b, "bindName"), "personRelax", s(b, "personRelax")));
        }
        return data(ok(""), arr(out));
    }

    /** parentId "" = the communities; a community, building or unit id = its rooms. */
    private JsonObject communities(Map<String, String> p) {
        String parent = v(p, "parentId");
        List<JsonObject> out = new ArrayList<>();
        if (parent.isEmpty()) {
            for (JsonObject c : st.all("communities")) out.add(obj("id", s(c, "id"), "name", s(c, "name"), "phone", ""));
        } else {
            for (JsonObject r : st.all("rooms"))
                if (parent.equals(s(r, "communityId")) || parent.equals(s(r, "buildingId")) || parent.equals(s(r, "unitId")))
                    out.add(obj("id", s(r, "id"), "name", st.roomLabel(r), "phone", s(r, "phone")));
        }
        return data(ok(""), arr(out));
    }

    /** The door codes and names of every house the user has (community gates and own-building doors). */
    private JsonObject doors(Map<String, String> p) {
        if (user(p, "userId") == null) return fail("请先登录");
        JsonArray codes = new JsonArray(), names = new JsonArray();
        List<String> seen = new ArrayList<>();
        for (JsonObject b : st.userBindings(v(p, "userId"))) {
            JsonObject room = st.get("rooms", s(b, "roomId"));
            for (JsonObject d : st.where("doors", "communityId", s(room, "communityId")))
                if ((s(d, "buildingId").isEmpty() || s(d, "buildingId").equals(s(room, "buildingId"))) && !seen.contains(s(d, "code"))) {
                    seen.add(s(d, "code"));
                    codes.add(s(d, "code"));
                    names.add(s(d, "name"));
                }
        }
        return data(ok(seen.isEmpty() ? "您还没有绑定房屋" : ""), obj("code", codes, "name", names));
    }

    // ---- repairs ----

    private JsonObject repairView(JsonObject a) {
        JsonObject room = st.get("rooms", s(a, "roomId")), u = st.get("users", s(a, "userId"));
        JsonObject r = obj("applyId", s(a, "id"), "handleStatus", i(a, "handleStatus"), "communityName", s(st.community(room), "name"),
                "burName", st.roomLabel(room), "eventCategoryName", s(st.get("eventCategories", s(a, "categoryId")), "name"),
                "createByPhoto", s(u, "photo"));
        for (String k : new String[]{"eventTitle", "description", "workOrder", "appointmentTime", "phone", "linkman", "image",
                "handlerName", "handlerPhone", "handlerPhoto", "handlerCreTime", "handlerFinTime", "handledescription",
                "handleImage", "createDate"})
            r.addProperty(k, s(a, k));
        return r;
    }

    private JsonObject repairs(Map<String, String> p) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject a : newest(st.where("repairs", "userId", v(p, "userId")), "createDate")) out.add(repairView(a));
        return page(out, p);
    }

    private JsonObject saveRepair(Map<String, String> p) {
        JsonObject u = user(p, "userId");
        if (u == null) return fail("请先登录");
        if (st.get("eventCategories", v(p, "category.id")) == null) return fail("请选择报修类型");
        if (v(p, "description").isEmpty()) return fail("请输入描述");
        JsonObject a = st.add("repairs", obj("id", st.newId("ap"), "userId", s(u, "id"), "roomId", v(p, "roomId"),
                "categoryId", v(p, "category.id"), "eventTitle", v(p, "eventTitle"), "description", v(p, "description"),
                "workOrder", "WO" + Store.stamp(), "phone", v(p, "phone"), "linkman", v(p, "linkman"), "image", uploads(p),
                "handleStatus", 0, "createDate", now()));
        return single(ok("提交成功"), new com.google.gson.JsonPrimitive(s(a, "id")));
    }

    private JsonObject repair(Map<String, String> p) {
        JsonObject a = st.get("repairs", v(p, "eventApplyId"));
        return a == null ? fail("报修单不存在") : data(ok(""), repairView(a));
    }

    // ---- services and orders ----

    private JsonObject createOrder(Map<String, String> p) {
        JsonObject u = user(p, "userId"), svc = st.get("services", v(p, "shopLifeServiceId")), room = st.get("rooms", v(p, "roomId"));
        if (u == null) return fail("请先登录");
        if (svc == null) return fail("服务不存在");
        int count = num(v(p, "count"), 0);
        if (count < 1) return fail("购买数量不正确");
        if (room == null) return fail("请选择收货房屋");
        String code = "O" + Store.stamp() + st.newId("");
        st.add("orders", obj("code", code, "userId", s(u, "id"), "proprietorsId", v(p, "proprietorsId"), "serviceId", s(svc, "id"),
                "count", String.valueOf(count), "salePrice", s(svc, "salePrice"), "amount", money(d(s(svc, "salePrice")) * count),
                "communityId", s(room, "communityId"), "buildingId", s(room, "buildingId"), "unitId", s(room, "unitId"),
                "roomId", s(room, "id"), "receiveAddress", v(p, "receiveAddress").isEmpty() ? st.combination(room) : v(p, "receiveAddress"),
                "status", "0", "createTime", now()));
        return single(ok("下单成功"), new com.google.gson.JsonPrimitive(code));
    }

    private JsonObject orders(Map<String, String> p) {
        List<JsonObject> out = new ArrayList<>();
        String pid = v(p, "proprietorsId");
        for (JsonObject o : newest(pid.isEmpty() ? new ArrayList<JsonObject>() : st.where("orders", "proprietorsId", pid), "createTime")) {
            JsonObject svc = st.get("services", s(o, "serviceId"));
            JsonArray items = new JsonArray();
            items.add(obj("name", s(svc, "name"), "pic", s(svc, "pic"), "salePrice", s(o, "salePrice"), "count", s(o, "count"),
                    "shopLifeServiceId", s(svc, "id")));
            out.add(obj("code", s(o, "code"), "status", s(o, "status"), "receiveAddress", s(o, "receiveAddress"),
                    "createTime", s(o, "createTime"), "count", s(o, "count"), "amount", s(o, "amount"), "shopOrderItemVos", items));
        }
        return page(out, p);
    }

    private JsonObject myEvaluation(Map<String, String> p) {
        for (JsonObject c : st.where("comments", "contentId", v(p, "applyId")))
            if (s(c, "kind").equals("dindan") && s(c, "userId").equals(v(p, "userId")))
                return single(ok(""), obj("content", s(c, "content"), "createDate", s(c, "createDate"), "orderCode", s(c, "orderCode")));
        return ok("");
    }

    private JsonObject evaluate(Map<String, String> p) {
        if (user(p, "commentUser.id") == null) return fail("请先登录");
        JsonObject o = st.find("orders", "code", v(p, "orderCode"));
        if (o == null) return fail("订单不存在");
        if (st.find("comments", "orderCode", s(o, "code")) != null) return fail("该订单已评价");
        if (v(p, "content").isEmpty()) return fail("评价内容不能为空");
        st.add("comments", obj("id", st.newId("cm"), "kind", "dindan", "contentId", v(p, "contentId"), "orderCode", s(o, "code"),
                "userId", v(p, "commentUser.id"), "content", v(p, "content"), "createDate", now()));
        return ok("评价成功");
    }

    // ---- coupons ----

    private JsonObject couponTitles() {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject t : st.all("couponTitles")) {
            if (s(t, "failureTime").compareTo(today()) < 0) continue;
            JsonObject r = views(java.util.Collections.singletonList(t), "id", "name", "remarks2", "effectTime", "failureTime", "couponPrice").get(0);
            r.addProperty("receiveState", i(t, "received") >= i(t, "total") ? "1" : "0");
            out.add(r);
        }
        return data(ok(""), arr(out));
    }

    private JsonObject claimCoupon(Map<String, String> p) {
        JsonObject t = st.get("couponTitles", v(p, "couponTitleId"));
        if (user(p, "userId") == null) return fail("请先登录");
        if (t == null || s(t, "failureTime").compareTo(today()) < 0) return fail("优惠券不存在或已过期");
        for (JsonObject c : st.where("userCoupons", "userId", v(p, "userId")))
            if (s(c, "titleId").equals(s(t, "id"))) return fail("您已领取过该优惠券");
        if (i(t, "received") >= i(t, "total")) return fail("优惠券已领完");
        t.addProperty("received", i(t, "received") + 1);
        st.add("userCoupons", obj("couponNumber", "C" + st.newId(""), "titleId", s(t, "id"), "userId", v(p, "userId"), "state", "0"));
        return ok("领取成功");
    }

    /** flag "0" = unused, "1" = used, "2" = expired. */
    private JsonObject userCoupons(Map<String, String> p) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : st.where("userCoupons", "userId", v(p, "userId"))) {
            JsonObject t = st.get("couponTitles", s(c, "titleId"));
            String flag = s(c, "state").equals("1") ? "1" : s(t, "failureTime").compareTo(today()) < 0 ? "2" : "0";
            if (!flag.equals(v(p, "flag"))) continue;
            JsonObject r = views(java.util.Collections.singletonList(t), "name", "remarks2", "remarks3", "remarks4",
                    "effectTime", "failureTime", "couponPrice").get(0);
            r.addProperty("couponNumber", s(c, "couponNumber"));
            r.addProperty("purchaser", s(t, "shopName"));
            r.addProperty("flag", flag);
            out.add(r);
        }
        return page(out, p);
    }

    // ---- notices: one read record per user and notice ----

    private JsonObject notices(Map<String, String> p) {
        String userId = v(p, "userId");
        if (st.get("users", userId) == null) return fail("请先登录");
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject n : newest(st.forUser("notices", userId), "createDate")) {
            if (!v(p, "type").isEmpty() && !s(n, "type").equals(v(p, "type"))) continue;
            JsonObject rec = null;
            for (JsonObject r : st.where("notifyRecords", "notifyId", s(n, "id"))) if (s(r, "userId").equals(userId)) rec = r;
            if (rec == null) rec = st.add("notifyRecords", obj("id", st.newId("nr"), "notifyId", s(n, "id"), "userId", userId, "readFlag", 0));
            out.add(obj("id", s(rec, "id"), "notifyId", s(n, "id"), "title", s(n, "title"), "content", s(n, "content"),
                    "create_date", s(n, "createDate"), "read_flag", i(rec, "readFlag")));
        }
        return page(out, p);
    }

    private JsonObject readNotice(Map<String, String> p) {
        JsonObject rec = st.get("notifyRecords", v(p, "recordId"));
        if (rec == null) return fail("通知不存在");
        rec.addProperty("readFlag", 1);
        return ok("");
    }

    // ---- property fees: area x rate x months, paid up to the room's paidUntil month ----

    private JsonObject feeRecords(Map<String, String> p) {
        JsonObject r = page(newest(st.where("feePayments", "userId", v(p, "createBy.id")), "craeteDate"), p,
                "orderNo", "startTime", "endTime", "arrearsMoney", "craeteDate", "amount", "payType", "remoteStatus");
        r.addProperty("state", "1");
        return r;
    }

    private JsonObject userHouses(Map<String, String> p) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject b : st.userBindings(v(p, "userId"))) {
            JsonObject room = st.get("rooms", s(b, "roomId"));
            out.add(obj("houseId", s(room, "id"), "houseName", st.combination(room)));
        }
        return data(ok(""), arr(out));
    }

    private JsonObject bill(Map<String, String> p) {
        JsonObject room = st.get("rooms", v(p, "houseId"));
        if (room == null) return fail("房屋不存在");
        double fee = st.monthlyFee(room);
        int cur = Store.monthIndex(Store.month("now")), paid = Store.monthIndex(s(room, "paidUntil"));
        JsonObject r;
        JsonArray lines = new JsonArray();
        if (!(fee > 0)) {
            r = obj("state", 1, "message", "", "errorCode", "1", "errorMesage", "该小区暂未开通物业缴费", "isArrears", "0", "amount", "0.00",
                    "startDate", "", "endDate", s(room, "paidUntil"));
        } else if (paid < cur) {
            for (int m = paid + 1; m <= cur; m++)
                lines.add(obj("houseId", s(room, "id"), "houseName", st.combination(room), "month", Store.fromIndex(m),
                        "area", s(room, "coveredArea"), "price", s(st.community(room), "feeRate"), "amount", money(fee)));
            r = obj("state", 1, "message", "", "errorCode", "0", "errorMesage", "", "isArrears", "1", "amount", money(fee * (cur - paid)),
                    "startDate", Store.fromIndex(paid + 1), "endDate", Store.fromIndex(cur));
        } else {
            r = obj("state", 1, "message", "", "errorCode", "0", "errorMesage", "", "isArrears", "0", "amount", money(fee * (paid - cur)),
                    "startDate", "", "endDate", s(room, "paidUntil"));
        }
        return data(r, lines);
    }

    /** The price of startTime..endTime (yyyy-MM, inclusive), which must follow the paid-up month; null = ok, else the error. */
    private String feeError(JsonObject room, String start, String end) {
        if (room == null) return "房屋不存在";
        int a = Store.monthIndex(start), b = Store.monthIndex(end), paid = Store.monthIndex(s(room, "paidUntil"));
        if (a < 0 || b < 0) return "月份格式不正确";
        if (b < a) return "结束月份不能早于开始月份";
        if (!(st.monthlyFee(room) > 0)) return "该小区暂未开通物业缴费";
        if (a != paid + 1) return "请从" + Store.fromIndex(paid + 1) + "开始缴费";
        return null;
    }

    private double feeFor(JsonObject room, String start, String end) {
        return st.monthlyFee(room) * (Store.monthIndex(end) - Store.monthIndex(start) + 1);
    }

    private JsonObject castFee(Map<String, String> p) {
        JsonObject room = st.get("rooms", v(p, "houseId"));
        String err = feeError(room, v(p, "startTime"), v(p, "endTime"));
        if (err != null) return fail(err);
        JsonArray a = new JsonArray();
        a.add(obj("amount", money(feeFor(room, v(p, "startTime"), v(p, "endTime"))), "startTime", v(p, "startTime"),
                "endTime", v(p, "endTime"), "houseId", s(room, "id")));
        return data(ok(""), a);
    }

    // ---- payment: the pay endpoints open a trade; notify (or updatePayOver) marks it paid ----

    private JsonObject payAnswer(boolean wx, String tradeNo, String amount, String subject) {
        if (wx) {
            String ts = String.valueOf(System.currentTimeMillis() / 1000);
            return obj("code", "200", "msg", obj("appid", s(st.config, "wxAppId"), "partnerid", s(st.config, "wxPartnerId"),
                    "prepayid", "wx" + tradeNo, "noncestr", Long.toHexString(System.nanoTime()), "timestamp", ts,
                    "packages", "Sign=WXPay", "sign", Integer.toHexString((tradeNo + ts).hashCode()).toUpperCase()));
        }
        return single(ok(""), new com.google.gson.JsonPrimitive("app_id=" + s(st.config, "alipayAppId")
                + "&method=alipay.trade.app.pay&charset=utf-8&timestamp=" + now()
                + "&notify_url=http://api.service.example/a/alipay/notify.ws&biz_content={\"out_trade_no\":\"" + tradeNo
                + "\",\"total_amount\":\"" + amount + "\",\"subject\":\"" + subject + "\"}"));
    }

    private static JsonObject payFail(boolean wx, String message) {
        return wx ? obj("code", "400", "message", message) : fail(message);
    }

    private JsonObject payOrder(Map<String, String> p, boolean wx) {
        JsonObject o = st.find("orders", "code", v(p, "orderNo"));
        if (o == null) return payFail(wx, "订单不存在");
        if (!s(o, "status").equals("0")) return payFail(wx, "订单已支付");
        return payAnswer(wx, s(o, "code"), s(o, "amount"), s(st.get("services", s(o, "serviceId")), "name"));
    }

    private JsonObject payFee(Map<String, String> p, boolean wx) {
        JsonObject j = new JsonObject();
        try {
            if (!v(p, "json").isEmpty()) j = JsonParser.parseString(v(p, "json")).getAsJsonObject();
        } catch (RuntimeException e) {
            return payFail(wx, "参数错误");
        }
        for (String k : new String[]{"houseId", "houseName", "startTime", "endTime", "amount", "arrears", "prePayment"})
            if (!v(p, k).isEmpty()) j.addProperty(k, v(p, k));
        if (user(p, "userId") == null) return payFail(wx, "请先登录");
        JsonObject room = st.get("rooms", s(j, "houseId"));
        String err = feeError(room, s(j, "startTime"), s(j, "endTime"));
        if (err != null) return payFail(wx, err);
        double due = feeFor(room, s(j, "startTime"), s(j, "endTime"));
        if (Math.abs(d(s(j, "amount")) - due) > 0.005) return payFail(wx, "缴费金额有误，应为" + money(due));
        String no = "F" + Store.stamp() + st.newId("");
        st.add("feePayments", obj("orderNo", no, "userId", v(p, "userId"), "houseId", s(room, "id"),
                "houseName", s(j, "houseName").isEmpty() ? st.combination(room) : s(j, "houseName"),
                "startTime", s(j, "startTime"), "endTime", s(j, "endTime"), "amount", money(due),
                "arrearsMoney", s(j, "arrears").isEmpty() ? "0.00" : s(j, "arrears"), "payType", wx ? "微信" : "支付宝",
                "remoteStatus", "0", "craeteDate", now()));
        return payAnswer(wx, no, money(due), "物业费" + s(j, "startTime") + "至" + s(j, "endTime"));
    }

    /** Marks an order (code) or a fee payment (orderNo) paid; a fee payment moves the room's paid-up month. */
    private JsonObject paid(String tradeNo) {
        JsonObject o = st.find("orders", "code", tradeNo);
        if (o != null) {
            if (s(o, "status").equals("0")) o.addProperty("status", "1");
            return ok("支付成功");
        }
        JsonObject f = st.find("feePayments", "orderNo", tradeNo);
        if (f == null) return fail("订单不存在");
        if (s(f, "remoteStatus").equals("0")) {
            f.addProperty("remoteStatus", "1");
            JsonObject room = st.get("rooms", s(f, "houseId"));
            if (Store.monthIndex(s(f, "endTime")) > Store.monthIndex(s(room, "paidUntil"))) room.addProperty("paidUntil", s(f, "endTime"));
        }
        return ok("支付成功");
    }
}
