/*
 * Runs the lesson part of the in-memory server, and its state is lost when the process ends. The
 * constructor seeds six lessons and gives each an image and a small placeholder video file in the
 * server's file map. It then registers every handler with StubServer.route. Each handler reads its
 * fields through Req, where a missing or non-numeric number reads as 0, and answers with ok or
 * fail. Favourites, history and comments are stored oldest first; newestFirst reverses a copy
 * before StubServer.page cuts out the requested page. Adding or cancelling a favourite changes the
 * lesson's Likes count. Votes are keyed "commentId:userId", so each user gets one vote per
 * comment. StubServer runs every handler while holding its own lock, so these lists need no
 * locking of their own.
 */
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
 * Stub server part for lessons (videos): list, details, play count, favourites, viewing history
 * (lessons and news), and lesson comments with pictures or a video, replies and votes.
 */
class Lessons {

    private final StubServer s;
    private final Map<String, JSONObject> lessons = new LinkedHashMap<>();
    /** 收藏：{UserID, VideoID, AddDate}，新的在后 */
    private final List<JSONObject> favs = new ArrayList<>();
    /** 历史：{id, userId, type, infoVideoId, ccVideoId, title, image, createDate}，新的在后 */
    private final List<JSONObject> history = new ArrayList<>();
    /** 评论，新的在后 */
    private final List<JSONObject> comments = new ArrayList<>();
    /** 投票："评论id:用户id" -> 1 赞 / 2 踩 */
    private final Map<String, Integer> votes = new HashMap<>();
    private int nextHistoryId = 1, nextCommentId = 1;

    Lessons(StubServer s) {
        this.s = s;
        lesson(101, "宣传片", "宣传片", 0, 1, 1680, 56);
        lesson(102, "人", "第一集", 0, 1, 930, 41);
        lesson(103, "口", "第二集", 0, 1, 720, 33);
        lesson(104, "手", "第三集", 1, 1, 515, 27);
        lesson(105, "山", "第四集", 1, 0, 402, 19);
        lesson(106, "水", "第五集", 1, 0, 288, 12);

        s.route(ServicePort.GET_VIDEO_LIST, this::videoList);
        s.route(ServicePort.GET_VIDEO_DETAILS, this::videoDetails);
        s.route(ServicePort.SET_VIDEO_BROWSE_NUM, this::browse);
        s.route(ServicePort.ADD_VIDEO_COLLECTION, this::addFav);
        s.route(ServicePort.CANCEL_VIDEO_COLLECTION, this::cancelFav);
        s.route(ServicePort.GET_VIDEO_COLLECTIONLIST, this::favList);
        s.route(ServicePort.ADD_INFO_VIDEO_HISTORY, this::addHistory);
        s.route(ServicePort.GET_INFO_VIDEO_HISTORYLIST, this::historyList);
        s.route(ServicePort.DEL_INFO_VIDEO_HISTORY, this::delHistory);
        s.route(ServicePort.ADD_COMMENT, this::addComment);
        s.route(ServicePort.GET_COMMENT_LIST, this::commentList);
        s.route(ServicePort.ADD_COMMENT_REPLY, this::addReply);
        s.route(ServicePort.COMMENT_VOTE, this::vote);
        s.route(ServicePort.GET_COMMENTLIST_BYUSERID, this::commentsByUser);
    }

    private void lesson(int id, String title, String episodes, int vip, int recommend, int browse, int likes) {
        String cc = "cc" + id;
        lessons.put(String.valueOf(id), obj("VideoID", id, "Title", title, "Episodes", episodes,
                "Image", s.url("/images/video" + id + ".png"), "CCVideoID", cc, "BrowseNum", browse, "Likes", likes,
                "IsVip", vip, "IsRecommend", recommend));
        s.files.put("/server/images/video" + id + ".png", StubServer.PNG);
        s.files.put("/video/" + cc + ".mp4", ("stub video " + cc).getBytes());
    }

    private static JSONObject pick(JSONObject from, String... keys) {
        JSONObject o = new JSONObject();
        for (String k : keys) {
            try {
                o.put(k, from.get(k));
            } catch (Exception e) {
                throw new IllegalArgumentException(k, e);
            }
        }
        return o;
    }

    private static <T> List<T> newestFirst(List<T> list) {
        List<T> copy = new ArrayList<>(list);
        Collections.reverse(copy);
        return copy;
    }

    private boolean isFav(int userId, String videoId) {
        for (JSONObject f : favs) {
            if (f.optInt("UserID") == userId && f.optString("VideoID").equals(videoId)) return true;
        }
        return false;
    }

    /** IsRecommend 1 只取推荐课程，0 取全部 */
    private JSONObject videoList(StubServer.Req r) {
        List<JSONObject> all = new ArrayList<>();
        for (JSONObject l : lessons.values()) {
            if (r.i("IsRecommend") == 0 || l.optInt("IsRecommend") == 1) all.add(l);
        }
        JSONArray list = new JSONArray();
        for (JSONObject l : page(all, r.i("Page"), r.i("NumPerPage"))) {
            list.put(pick(l, "VideoID", "Title", "Episodes", "Image", "BrowseNum", "Likes", "IsVip", "IsRecommend"));
        }
        return ok(list);
    }

    private JSONObject videoDetails(StubServer.Req r) throws Exception {
        JSONObject l = lessons.get(r.s("VideoID"));
        if (l == null) return fail("该课程不存在");
        return ok(pick(l, "VideoID", "CCVideoID", "Title", "Episodes", "Image", "BrowseNum", "Likes", "IsVip")
                .put("IsCollection", isFav(r.i("UserID"), r.s("VideoID")) ? 1 : 0));
    }

    private JSONObject browse(StubServer.Req r) throws Exception {
        JSONObject l = lessons.get(r.s("VideoID"));
        if (l == null) return fail("该课程不存在");
        l.put("BrowseNum", l.getInt("BrowseNum") + 1);
        return ok(pick(l, "BrowseNum"));
    }

    private JSONObject addFav(StubServer.Req r) throws Exception {
        JSONObject l = lessons.get(r.s("VideoID"));
        if (s.users.get(r.i("UserID")) == null) return fail("请先登录");
        if (l == null) return fail("该课程不存在");
        if (isFav(r.i("UserID"), r.s("VideoID"))) return fail("已经收藏过了");
        favs.add(obj("UserID", r.i("UserID"), "VideoID", r.s("VideoID"), "AddDate", System.currentTimeMillis()));
        l.put("Likes", l.getInt("Likes") + 1);
        return ok("");
    }

    /** IDStr：逗号分隔的课程 id */
    private JSONObject cancelFav(StubServer.Req r) throws Exception {
        if (s.users.get(r.i("UserID")) == null) return fail("请先登录");
        List<String> ids = Arrays.asList(r.s("IDStr").split(","));
        for (Iterator<JSONObject> it = favs.iterator(); it.hasNext(); ) {
            JSONObject f = it.next();
            if (f.optInt("UserID") == r.i("UserID") && ids.contains(f.optString("VideoID"))) {
                it.remove();
                JSONObject l = lessons.get(f.optString("VideoID"));
                l.put("Likes", l.getInt("Likes") - 1);
            }
        }
        return ok("");
    }

    private JSONObject favList(StubServer.Req r) {
        if (s.users.get(r.i("UserID")) == null) return fail("请先登录");
        List<JSONObject> mine = new ArrayList<>();
        for (JSONObject f : newestFirst(favs)) {
            if (f.optInt("UserID") == r.i("UserID")) mine.add(f);
        }
        JSONArray list = new JSONArray();
        for (JSONObject f : page(mine, r.i("Page"), r.i("NumPerPage"))) {
            JSONObject l = lessons.get(f.optString("VideoID"));
            list.put(obj("VideoID", l.optInt("VideoID"), "Title", l.optString("Title"), "Episodes", l.optString("Episodes"),
                    "Image", l.optString("Image"), "AddDate", date(f.optLong("AddDate"))));
        }
        return ok(list);
    }

    /** 表单：type 1 课程，2 资讯；同一条目再看时移到最前 */
    private JSONObject addHistory(StubServer.Req r) {
        if (s.users.get(r.i("userId")) == null) return fail("请先登录");
        removeHistory(r.i("userId"), r.s("type"), r.i("infoVideoId"), null);
        history.add(obj("id", nextHistoryId++, "userId", r.i("userId"), "type", r.s("type"),
                "infoVideoId", r.i("infoVideoId"), "ccVideoId", r.s("ccVideoId"), "title", r.s("title"),
                "image", r.s("image"), "createDate", System.currentTimeMillis()));
        return ok("");
    }

    private void removeHistory(int userId, String type, int infoVideoId, List<String> ids) {
        for (Iterator<JSONObject> it = history.iterator(); it.hasNext(); ) {
            JSONObject h = it.next();
            if (h.optInt("userId") != userId) continue;
            if (ids != null ? ids.contains(h.optString("id"))
                    : h.optString("type").equals(type) && h.optInt("infoVideoId") == infoVideoId) {
                it.remove();
            }
        }
    }

    private JSONObject historyList(StubServer.Req r) {
        List<JSONObject> mine = new ArrayList<>();
        for (JSONObject h : newestFirst(history)) {
            if (h.optInt("userId") == r.i("userId") && h.optString("type").equals(r.s("type"))) mine.add(h);
        }
        JSONArray list = new JSONArray();
        for (JSONObject h : page(mine, r.i("pageNum"), r.i("pageSize"))) {
            list.put(pick(h, "id", "type", "infoVideoId", "ccVideoId", "title", "image", "createDate"));
        }
        return ok(list);
    }

    /** 表单：ids 为逗号分隔的历史记录 id */
    private JSONObject delHistory(StubServer.Req r) {
        if (s.users.get(r.i("userId")) == null) return fail("请先登录");
        removeHistory(r.i("userId"), null, 0, Arrays.asList(r.s("ids").split(",")));
        return ok("");
    }

    /** 表单：文字，加至多 3 张图片（commentImg），或 1 个视频（commentVideo，可带封面 commentVideoImg） */
    private JSONObject addComment(StubServer.Req r) {
        if (s.users.get(r.i("userId")) == null) return fail("请先登录");
        if (!lessons.containsKey(r.s("videoId"))) return fail("该课程不存在");
        if (r.s("comment").trim().isEmpty()) return fail("评论内容不能为空");
        List<StubServer.Part> imgs = r.files("commentImg");
        if (imgs.size() > 3) return fail("最多上传3张图片");
        JSONArray imgList = new JSONArray();
        for (StubServer.Part p : imgs) {
            imgList.put(s.store(p));
        }
        List<StubServer.Part> video = r.files("commentVideo"), cover = r.files("commentVideoImg");
        comments.add(obj("id", nextCommentId++, "videoId", r.s("videoId"), "userId", r.i("userId"),
                "ccVideoId", r.s("ccVideoId"), "ccVideoName", r.s("ccVideoName"), "ccVideoImg", r.s("ccVideoImg"),
                "comment", r.s("comment"), "createTime", System.currentTimeMillis(), "commentImgList", imgList,
                "commentVideo", video.isEmpty() ? "" : s.store(video.get(0)),
                "commentVideoImg", cover.isEmpty() ? "" : s.store(cover.get(0)),
                "voteGoodNum", 0, "voteBadNum", 0, "replyList", new JSONArray()));
        return ok("");
    }

    private JSONObject comment(String id) {
        for (JSONObject c : comments) {
            if (c.optString("id").equals(id)) return c;
        }
        return null;
    }

    /** 课程的评论，新的在前；赞/踩标记按请求的用户 */
    private JSONObject commentList(StubServer.Req r) throws Exception {
        List<JSONObject> all = new ArrayList<>();
        for (JSONObject c : newestFirst(comments)) {
            if (c.optString("videoId").equals(r.s("videoId"))) all.add(c);
        }
        JSONArray list = new JSONArray();
        for (JSONObject c : page(all, r.i("pageNum"), r.i("pageSize"))) {
            StubServer.User u = s.users.get(c.optInt("userId"));
            Integer vote = votes.get(c.optString("id") + ":" + r.i("userId"));
            list.put(pick(c, "id", "comment", "createTime", "voteGoodNum", "voteBadNum", "commentVideo",
                    "commentVideoImg", "commentImgList", "replyList")
                    .put("userName", u.name).put("logoPath", u.image)
                    .put("voteGoodFlag", vote != null && vote == 1 ? "1" : "0")
                    .put("voteBadFlag", vote != null && vote == 2 ? "1" : "0"));
        }
        return ok(obj("totalNum", all.size(), "list", list));
    }

    private JSONObject addReply(StubServer.Req r) {
        StubServer.User u = s.users.get(r.i("userId"));
        JSONObject c = comment(r.s("commentId"));
        if (u == null) return fail("请先登录");
        if (c == null) return fail("该评论不存在");
        if (r.s("comment").trim().isEmpty()) return fail("回复内容不能为空");
        c.optJSONArray("replyList").put(obj("userName", u.name, "comment", r.s("comment"),
                "createTime", System.currentTimeMillis()));
        return ok("");
    }

    /** type 1 赞，2 踩；每个用户对每条评论只能投一次 */
    private JSONObject vote(StubServer.Req r) throws Exception {
        JSONObject c = comment(r.s("commentId"));
        if (s.users.get(r.i("userId")) == null) return fail("请先登录");
        if (c == null) return fail("该评论不存在");
        if (r.i("type") != 1 && r.i("type") != 2) return fail("投票类型错误");
        String key = r.s("commentId") + ":" + r.i("userId");
        if (votes.containsKey(key)) return fail("您已经评价过该评论");
        votes.put(key, r.i("type"));
        String field = r.i("type") == 1 ? "voteGoodNum" : "voteBadNum";
        c.put(field, c.getInt(field) + 1);
        return ok("");
    }

    /** 用户自己的评论（学习历程），新的在前 */
    private JSONObject commentsByUser(StubServer.Req r) {
        List<JSONObject> mine = new ArrayList<>();
        for (JSONObject c : newestFirst(comments)) {
            if (c.optInt("userId") == r.i("userId")) mine.add(c);
        }
        JSONArray list = new JSONArray();
        for (JSONObject c : page(mine, r.i("pageNum"), r.i("pageSize"))) {
            list.put(pick(c, "id", "videoId", "ccVideoId", "ccVideoName", "ccVideoImg", "comment", "createTime",
                    "voteGoodNum", "voteBadNum", "commentVideo", "commentVideoImg", "commentImgList"));
        }
        return ok(list);
    }
}
