package server;

import com.android.fanrui.charschool.http.ServicePort;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static server.StubServer.date;
import static server.StubServer.fail;
import static server.StubServer.obj;
import static server.StubServer.ok;
import static server.StubServer.page;

/**
 * Stub server part for news (details, browse count, comments, favourites), the literacy list and
 * the word book of each character, articles and the newest app version.
 */
class Infos {

    private final StubServer s;
    private final Map<Integer, JSONObject> news = new LinkedHashMap<>();
    /** 资讯评论 {InfoID, UserID, Content, AddDate}，新的在后 */
    private final List<JSONObject> comments = new ArrayList<>();
    /** 资讯收藏 {UserID, InfoID, AddDate}，新的在后 */
    private final List<JSONObject> favs = new ArrayList<>();
    private final JSONArray literacy = new JSONArray();
    private final Map<String, JSONObject> wordBooks = new HashMap<>();
    private final Map<Integer, JSONObject> articles = new HashMap<>();
    private final JSONObject version;

    Infos(StubServer s) {
        this.s = s;
        news(1, "如何培养孩子的识字兴趣", "家长课堂", 326,
                "<p>识字从兴趣开始。</p><p>每天和孩子一起认两三个字，用图画和故事帮助记忆。</p>");
        news(2, "幼儿识字的三个误区", "幼教资讯", 214,
                "<p>一、急于求多；二、只认不用；三、脱离生活。</p>");
        news(3, "象形字里的古人智慧", "汉字故事", 158,
                "<p>“人”像侧身站立的人，“山”像起伏的三座山峰。</p>");

        level("小班", "人口手山水日", 1);
        level("中班", "月火木田目耳", 7);
        level("大班", "大小上下天米", 13);
        wordBook("人", "人们", "大人", "人口", "好人");
        wordBook("口", "口水", "门口", "人口");
        wordBook("手", "手心", "小手", "拍手");
        wordBook("山", "山羊", "高山", "山水");
        wordBook("水", "水果", "喝水", "水牛");
        wordBook("日", "日出", "生日", "日记");
        wordBook("月", "月亮", "月饼", "一月");
        wordBook("大", "大象", "大小", "大门");

        articles.put(1, obj("Type", 1, "Title", "课程简介",
                "Content", "<p>课程以动画讲解常用汉字的字形、字音和字义，每集一个字，适合3至6岁的孩子。</p>"));
        articles.put(2, obj("Type", 2, "Title", "家长必读",
                "Content", "<p>请陪伴孩子观看，每次不超过20分钟，看完后和孩子一起说一说、写一写。</p>"));
        articles.put(3, obj("Type", 3, "Title", "用户协议和隐私政策",
                "Content", "<p>一、用户协议：请遵守法律法规，文明评论。</p><p>二、隐私政策：我们只收集提供服务所需的手机号、昵称和头像，不会向第三方提供。</p>"));
        version = obj("VersionCode", 2, "VersionName", "1.1", "Content", "1.新增幼儿识字表\n2.修复已知问题",
                "Url", "/download/charschool.apk");
        // The download is a few text bytes rather than an installable package, as a real update
        // server would serve.
        s.files.put("/server/download/charschool.apk", "PK stub package 1.1".getBytes());

        s.route(ServicePort.GET_INFO_DETAILS, this::infoDetails);
        s.route(ServicePort.SET_INFO_BROWSENUM, this::browse);
        s.route(ServicePort.GET_INFO_COMMENT_LIST, this::commentList);
        s.route(ServicePort.ADD_INFO_COMMENT, this::addComment);
        s.route(ServicePort.ADD_INFO_COLLECTION, this::addFav);
        s.route(ServicePort.CANCEL_INFO_COLLECTION, this::cancelFav);
        s.route(ServicePort.GET_INFO_COLLECTIONLIST, this::favList);
        s.route(ServicePort.GET_LITERACY_LIST, r -> "youershizi".equals(r.s("Type")) ? ok(literacy) : fail("没有该识字表"));
        s.route(ServicePort.GET_WORD_BOOK, r -> wordBooks.containsKey(r.s("WordName"))
                ? ok(wordBooks.get(r.s("WordName"))) : fail("暂无该字的字书"));
        s.route(ServicePort.GET_ARTICLE, r -> articles.containsKey(r.i("Type")) ? ok(articles.get(r.i("Type"))) : fail("文章不存在"));
        s.route(ServicePort.GET_NEW_VERSION, r -> ok(version));
    }

    private void news(int id, String title, String source, int browse, String content) {
        news.put(id, obj("InfoID", id, "Title", title, "Source", source, "Content", content,
                "Image", s.url("/images/info" + id + ".png"), "BrowseNum", browse, "AddDate", "2019-06-0" + id + " 09:30:00"));
        s.files.put("/server/images/info" + id + ".png", StubServer.PNG);
    }

    private void level(String title, String words, int firstNo) {
        JSONArray value = new JSONArray();
        for (int i = 0; i < words.length(); i++) {
            value.put(obj("WordName", words.substring(i, i + 1), "WordNo", String.valueOf(firstNo + i)));
        }
        literacy.put(obj("Title", title, "Value", value));
    }

    /** 字书：Content4 为组词，前两个带图片，其余没有图片（PicLink 为空） */
    private void wordBook(String word, String... terms) {
        JSONArray content4 = new JSONArray();
        for (int i = 0; i < terms.length; i++) {
            String path = "/images/word" + (int) word.charAt(0) + "_" + i + ".png";
            if (i < 2) s.files.put("/server" + path, StubServer.PNG);
            content4.put(obj("Title", terms[i], "PicLink", i < 2 ? s.url(path) : ""));
        }
        wordBooks.put(word, obj("WordName", word, "Content4", content4));
    }

    private boolean isFav(int userId, int infoId) {
        for (JSONObject f : favs) {
            if (f.optInt("UserID") == userId && f.optInt("InfoID") == infoId) return true;
        }
        return false;
    }

    private JSONObject infoDetails(StubServer.Req r) {
        JSONObject n = news.get(r.i("InfoID"));
        if (n == null) return fail("该资讯不存在");
        return ok(obj("InfoID", n.optInt("InfoID"), "Title", n.optString("Title"), "Source", n.optString("Source"),
                "Content", n.optString("Content"), "Image", n.optString("Image"), "AddDate", n.optString("AddDate"),
                "BrowseNum", n.optInt("BrowseNum"), "BrowseCount", n.optInt("BrowseNum"),
                "IsCollection", isFav(r.i("UserID"), r.i("InfoID")) ? 1 : 0));
    }

    private JSONObject browse(StubServer.Req r) throws Exception {
        JSONObject n = news.get(r.i("InfoID"));
        if (n == null) return fail("该资讯不存在");
        n.put("BrowseNum", n.getInt("BrowseNum") + 1);
        return ok(obj("BrowseNum", n.getInt("BrowseNum")));
    }

    /** 评论总数在顶层 TotleNum，ResultData 为本页评论，新的在前 */
    private JSONObject commentList(StubServer.Req r) throws Exception {
        List<JSONObject> all = new ArrayList<>();
        for (JSONObject c : comments) {
            if (c.optInt("InfoID") == r.i("ID")) all.add(c);
        }
        Collections.reverse(all);
        JSONArray list = new JSONArray();
        for (JSONObject c : page(all, r.i("Page"), r.i("NumPerPage"))) {
            StubServer.User u = s.users.get(c.optInt("UserID"));
            list.put(obj("UserName", u.name, "Image", u.image.startsWith("http") ? u.image : s.url(u.image),
                    "Content", c.optString("Content"), "AddDate", c.optString("AddDate")));
        }
        return ok(list).put("TotleNum", all.size());
    }

    private JSONObject addComment(StubServer.Req r) {
        if (s.users.get(r.i("UserID")) == null) return fail("请先登录");
        if (!news.containsKey(r.i("ID"))) return fail("该资讯不存在");
        if (r.s("Content").trim().isEmpty()) return fail("评论内容不能为空");
        comments.add(obj("InfoID", r.i("ID"), "UserID", r.i("UserID"), "Content", r.s("Content"),
                "AddDate", date(System.currentTimeMillis())));
        return ok("");
    }

    private JSONObject addFav(StubServer.Req r) {
        if (s.users.get(r.i("UserID")) == null) return fail("请先登录");
        if (!news.containsKey(r.i("InfoID"))) return fail("该资讯不存在");
        if (isFav(r.i("UserID"), r.i("InfoID"))) return fail("已经收藏过了");
        favs.add(obj("UserID", r.i("UserID"), "InfoID", r.i("InfoID"), "AddDate", System.currentTimeMillis()));
        return ok("");
    }

    /** IDStr：逗号分隔的资讯 id */
    private JSONObject cancelFav(StubServer.Req r) {
        if (s.users.get(r.i("UserID")) == null) return fail("请先登录");
        List<String> ids = Arrays.asList(r.s("IDStr").split(","));
        for (Iterator<JSONObject> it = favs.iterator(); it.hasNext(); ) {
            JSONObject f = it.next();
            if (f.optInt("UserID") == r.i("UserID") && ids.contains(f.optString("InfoID"))) it.remove();
        }
        return ok("");
    }

    private JSONObject favList(StubServer.Req r) {
        if (s.users.get(r.i("UserID")) == null) return fail("请先登录");
        List<JSONObject> mine = new ArrayList<>();
        for (JSONObject f : favs) {
            if (f.optInt("UserID") == r.i("UserID")) mine.add(f);
        }
        Collections.reverse(mine);
        JSONArray list = new JSONArray();
        for (JSONObject f : page(mine, r.i("Page"), r.i("NumPerPage"))) {
            JSONObject n = news.get(f.optInt("InfoID"));
            list.put(obj("InfoID", n.optInt("InfoID"), "Title", n.optString("Title"), "Image", n.optString("Image"),
                    "AddDate", date(f.optLong("AddDate"))));
        }
        return ok(list);
    }
}
