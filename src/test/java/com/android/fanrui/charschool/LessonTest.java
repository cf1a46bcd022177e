/*
 * Robolectric tests drive the lesson player, the comment screen, the learning record and the
 * all-lessons screen, after TestSupport.server() runs before each test. Helpers build a Lesson
 * from GET_VIDEO_DETAILS the way the list fragments pass it on, start VideoPlayActivity with that
 * lesson plus source and index extras, and observe state through views, drawable resource ids and
 * private fields read by reflection. Server-side effects are checked by calling the same APIs
 * directly, as JSON through TestSupport.api or as signed form posts through form(). Every clip
 * lasts 1000 ms, so endVideo() runs a video to its end.
 */
package com.android.fanrui.charschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.fanrui.charschool.activity.AllLessonActivity;
import com.android.fanrui.charschool.activity.CharDesActivity;
import com.android.fanrui.charschool.activity.ChargeActivity;
import com.android.fanrui.charschool.activity.CommentActivity;
import com.android.fanrui.charschool.activity.LearnRcordActivity;
import com.android.fanrui.charschool.activity.MainActivity;
import com.android.fanrui.charschool.activity.PicShowActivity;
import com.android.fanrui.charschool.activity.VideoPlayActivity;
import com.android.fanrui.charschool.activity.VideoShowActivity;
import com.android.fanrui.charschool.bean.Lesson;
import com.android.fanrui.charschool.http.ServicePort;
import com.android.fanrui.charschool.http.XUtilHttp;
import com.android.fanrui.charschool.util.MD5Utils;
import com.android.fanrui.charschool.view.HorizontalListView;
import com.android.fanrui.charschool.view.MyJzvdStd;
import com.bokecc.projection.ProjectionUpnpService;
import com.bokecc.sdk.VideoUrl;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.regex.Pattern;

/** Lesson player, its comments, the comment screen, learning record and the lesson overview. */
@RunWith(RobolectricTestRunner.class)
public class LessonTest {

    /**
     * Grants the runtime permissions up front so permission checks in the screens pass without a
     * dialog.
     */
    @Before
    public void setUp() {
        TestSupport.server();
        // MediaInfo(1000, 0) gives every data source a 1000 ms duration and no preparation delay,
        // which endVideo() relies on to reach completion.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CAMERA, Manifest.permission.INTERNET, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CALL_PHONE, "android.permission.REQUEST_INSTALL_PACKAGES");
    }

    /**
     * The shared preferences file the helpers take UserID, Token and UserName from.
     */
    private static SharedPreferences user() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("CharSchoolUser", Context.MODE_PRIVATE);
    }

    /**
     * The stored UserID as a string for form parameters; "0" when none is stored.
     */
    private static String uid() {
        return "" + user().getInt("UserID", 0);
    }

    /**
     * Sends VideoID with the stored UserID and uses the stored Token, or an empty token when none
     * is stored.
     */
    private static JSONObject api(String url, String videoId) throws Exception {
        return TestSupport.api(url, new JSONObject().put("VideoID", videoId).put("UserID", user().getInt("UserID", 0)),
                user().getString("Token", ""));
    }

    /** A form API call signed as the app signs it. */
    private static JSONObject form(String url, String... kv) throws Exception {
        // Builds the same time and Token pair the app sends: Token is the MD5 of the time string
        // followed by XUtilHttp.APIKey, so each call gets a fresh token.
        RequestParams p = new RequestParams(url);
        String time = "" + System.currentTimeMillis();
        p.addBodyParameter("time", time);
        p.addBodyParameter("Token", MD5Utils.toMd5(time + XUtilHttp.APIKey));
        // kv is read as name, value pairs in order; an odd count throws
        // ArrayIndexOutOfBoundsException on the last name.
        for (int i = 0; i < kv.length; i += 2) {
            p.addBodyParameter(kv[i], kv[i + 1]);
        }
        try {
            // postSync blocks until the reply arrives; any Throwable, errors included, is wrapped
            // so callers only declare Exception.
            return new JSONObject(x.http().postSync(p, String.class));
        } catch (Throwable e) {
            throw new Exception(e);
        }
    }

    /** The lesson as FavFragment1/HistoryFragment1 hand it on after GET_VIDEO_DETAILS. */
    private static Lesson lesson(String id) throws Exception {
        // Every field is read with getString or getInt, so a reply missing one throws
        // JSONException instead of building a partial Lesson.
        JSONObject d = api(ServicePort.GET_VIDEO_DETAILS, id).getJSONObject("ResultData");
        Lesson l = new Lesson();
        l.setId(id);
        l.setCCVideoId(d.getString("CCVideoID"));
        l.setName(d.getString("Title"));
        l.setEpisodes(d.getString("Episodes"));
        l.setUrl(d.getString("Image"));
        l.setPlayNum(d.getInt("BrowseNum"));
        l.setFavNum(d.getInt("Likes"));
        l.setIsCollection(d.getInt("IsCollection"));
        // Any nonzero IsVip marks the lesson as needing VIP.
        l.setNeedVip(d.getInt("IsVip") != 0);
        return l;
    }

    /**
     * The lesson is fetched again on each call, so its play and favourite counts are the server's
     * at launch; setup() takes the activity through create, start and resume.
     */
    private static ActivityController<VideoPlayActivity> player(String id, String from, int index) throws Exception {
        return Robolectric.buildActivity(VideoPlayActivity.class, new Intent().putExtra("CUR_VIDEO", lesson(id))
                .putExtra("Video_From", from).putExtra("Video_Index", index)).setup();
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Object o, String name) throws Exception {
        // getDeclaredField looks only at the runtime class itself, so a field declared in a
        // superclass throws NoSuchFieldException; a wrong T fails only where the caller uses the
        // value.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(o);
    }

    private static MediaPlayer media(Activity a) throws Exception {
        // Reads the player view's mediaPlayer field; it stays null when playback never started, as
        // for a VIP lesson.
        return field(v(a, R.id.video_play_view), "mediaPlayer");
    }

    private static void assertPlays(MediaPlayer mp, String cc) throws Exception {
        // Waits for playback to begin, then checks that the data source is the one VideoUrl.get
        // builds for the CC video id.
        TestSupport.waitFor(mp::isPlaying);
        assertEquals(DataSource.toDataSource(VideoUrl.get(cc)), shadowOf(mp).getDataSource());
    }

    private static void endVideo() {
        // Advancing the main looper by 1000 ms, the duration set in setUp, lets the shadow player
        // finish so the completion handling runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T v(Object in, int id) {
        // Accepts only an Activity or a View; any other object throws ClassCastException.
        return (T) (in instanceof Activity ? ((Activity) in).findViewById(id) : ((View) in).findViewById(id));
    }

    private static String text(Object in, int id) {
        return ((TextView) v(in, id)).getText().toString();
    }

    private static int icon(Activity a, int id) {
        // Compares icons by the resource id their drawable was created from, not by pixels.
        return shadowOf(((ImageView) v(a, id)).getDrawable()).getCreatedFromResId();
    }

    /** Taps the add cell of a picker grid, chooses "从相册选择" and answers the picker with a written file. */
    private static void addFromGallery(Activity a, int gridId, String name) throws Exception {
        GridView grid = a.findViewById(gridId);
        // The add cell is the last adapter position, behind the pictures already chosen.
        int add = grid.getAdapter().getCount() - 1;
        grid.performItemClick(null, add, add);
        // Dialog item 1 is the gallery choice.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        File f = new File(a.getCacheDir(), name);
        // A real file in the cache directory backs the returned Uri, so the screen can read and
        // upload its bytes.
        Files.write(f.toPath(), ("picked " + name).getBytes());
        // Answers the request the activity started last with RESULT_OK and the file Uri, which
        // reaches its onActivityResult.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(f)));
    }

    @Test
    public void freeLessonPlaysCountsAViewAddsHistoryAndTogglesFavourite() throws Exception {
        TestSupport.loggedInUser("123456");
        // Favouriting 102 before launch makes the favourite button start in its selected state.
        api(ServicePort.ADD_VIDEO_COLLECTION, "102");
        Lesson l = lesson("102");
        VideoPlayActivity a = player("102", "FavFragment1", 1).get();
        assertEquals("人(第一集)", text(a, R.id.video_play_name_text));
        assertEquals("" + l.getFavNum(), text(a, R.id.video_play_fav_num_text));
        assertEquals(R.mipmap.index_collect_icon_sel, icon(a, R.id.video_play_fav_bt));
        // Opening the lesson adds one view: with a BrowseNum of 5 the count text must become "6",
        // and the server must report 6 too.
        TestSupport.waitFor(() -> text(a, R.id.video_play_num_text).equals("" + (l.getPlayNum() + 1)));
        assertEquals(l.getPlayNum() + 1, lesson("102").getPlayNum());
        assertPlays(media(a), "cc102");
        // The history list's first entry must be the lesson just opened.
        assertEquals("102", form(ServicePort.GET_INFO_VIDEO_HISTORYLIST, "userId", uid(), "type", "1", "pageNum", "1",
                "pageSize", "10").getJSONArray("resultData").getJSONObject(0).getString("infoVideoId"));

        // Each click toggles the favourite on the server, so the icon is polled rather than
        // checked at once.
        TestSupport.click(v(a, R.id.video_play_fav_bt));
        TestSupport.waitFor(() -> icon(a, R.id.video_play_fav_bt) == R.mipmap.index_collect_icon);
        TestSupport.click(v(a, R.id.video_play_fav_bt));
        TestSupport.waitFor(() -> icon(a, R.id.video_play_fav_bt) == R.mipmap.index_collect_icon_sel);

        // In the test environment the share flow ends with this cancel toast.
        TestSupport.click(v(a, R.id.video_play_share_bt));
        assertEquals("取消了", ShadowToast.getTextOfLatestToast());
        // The character name comes from the lesson title, without the episode part.
        TestSupport.click(v(a, R.id.video_play_char_des_bt));
        Intent word = shadowOf(a).getNextStartedActivity();
        assertEquals(CharDesActivity.class.getName(), word.getComponent().getClassName());
        assertEquals("人", word.getStringExtra("CHAR_NAME"));
    }

    @Test
    public void vipLessonsDoNotPlayForAUserWithoutVip() throws Exception {
        TestSupport.loggedInUser("123456");
        Lesson l = lesson("104");
        VideoPlayActivity a = player("104", "HistoryFragment1", 1).get();
        // For a VIP lesson and a user without VIP the VIP panel replaces the normal one, no player
        // is created, and the view count is left unchanged.
        assertEquals(View.VISIBLE, v(a, R.id.video_play_needvip_view).getVisibility());
        assertEquals(View.INVISIBLE, v(a, R.id.video_play_no_needvip_view).getVisibility());
        assertNull(media(a));
        TestSupport.click(v(a, R.id.video_play_open_vip_bt));
        assertEquals(ChargeActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals(l.getPlayNum(), lesson("104").getPlayNum());

        // the free lesson 103 ends and the list's next one, 104, needs VIP
        VideoPlayActivity b = player("103", "SecondFragment", 3).get();
        // Opened from SecondFragment at index 3, the player loads a list of six lessons; when 103
        // ends the next one, 104, needs VIP.
        TestSupport.waitFor(() -> LessonTest.<List<?>>field(b, "playLessonList").size() == 6);
        assertPlays(media(b), "cc103");
        endVideo();
        TestSupport.waitFor(() -> v(b, R.id.video_play_needvip_view).getVisibility() == View.VISIBLE);
        // The player stops but keeps cc103 as its source, so the VIP lesson never gets loaded.
        assertFalse(media(b).isPlaying());
        assertEquals(DataSource.toDataSource(VideoUrl.get("cc103")), shadowOf(media(b)).getDataSource());
    }

    @Test
    public void endedVideoPlaysTheNextLessonAndTheRecommendedStripOpensAPickedLesson() throws Exception {
        TestSupport.loggedInUser("123456");
        // The favourites are added as 104, 103, 101 and play back as 101, 103, 104, the reverse of
        // that order.
        api(ServicePort.ADD_VIDEO_COLLECTION, "104");
        api(ServicePort.ADD_VIDEO_COLLECTION, "103");
        api(ServicePort.ADD_VIDEO_COLLECTION, "101");
        VideoPlayActivity a = player("101", "FavFragment1", 1).get();
        // Lesson 101 has no dictionary entry, so only a toast appears and no CharDesActivity
        // starts.
        TestSupport.click(v(a, R.id.video_play_char_des_bt));
        assertEquals("宣传片无字典详情", ShadowToast.getTextOfLatestToast());
        // The same MediaPlayer instance is kept across lessons; later checks read its changed data
        // source.
        MediaPlayer mp = media(a);
        TestSupport.waitFor(() -> LessonTest.<List<?>>field(a, "playLessonList").size() == 3);
        assertPlays(mp, "cc101");
        endVideo();
        TestSupport.waitFor(() -> text(a, R.id.video_play_name_text).equals("口(第二集)"));
        assertPlays(mp, "cc103");
        // The favourite state follows the new lesson, since 103 was favourited too.
        assertEquals(R.mipmap.index_collect_icon_sel, icon(a, R.id.video_play_fav_bt));
        endVideo(); // the next favourite, 手, needs VIP: its panel shows and nothing plays
        TestSupport.waitFor(() -> v(a, R.id.video_play_needvip_view).getVisibility() == View.VISIBLE);
        assertEquals("手(第三集)", text(a, R.id.video_play_name_text));
        // The favourite count shown is the one of the lesson now selected.
        assertEquals("" + lesson("104").getFavNum(), text(a, R.id.video_play_fav_num_text));
        assertFalse(mp.isPlaying());
        assertEquals(DataSource.toDataSource(VideoUrl.get("cc103")), shadowOf(mp).getDataSource());

        HorizontalListView strip = v(a, R.id.video_play_recommend_lesson_listview);
        // The recommended strip holds four lessons once loaded.
        TestSupport.waitFor(() -> strip.getAdapter().getCount() == 4);
        strip.performItemClick(null, 2, 2);
        // Picking from the strip finishes this player and starts a new one instead of switching in
        // place.
        Intent next = TestSupport.waitForStarted(a);
        assertTrue(a.isFinishing());
        assertEquals("TuiJian", next.getStringExtra("Video_From"));
        // Video_Index is the picked position plus one: position 2 gives 3.
        assertEquals(3, next.getIntExtra("Video_Index", 0));
        Lesson picked = (Lesson) next.getSerializableExtra("CUR_VIDEO");
        assertEquals("cc103", picked.getCCVideoId());
        // The picked lesson carries the server's current counts for 103.
        assertEquals(lesson("103").getPlayNum(), picked.getPlayNum());
        assertEquals(lesson("103").getFavNum(), picked.getFavNum());
    }

    @Test
    public void castFindsNoRendererAndShowsNotFoundAfterTheSearchTime() throws Exception {
        TestSupport.loggedInUser("123456");
        // Binding to ProjectionUpnpService hands the app the binder of an in-process service
        // instance, so the cast search runs inside the test.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), ProjectionUpnpService.class),
                Robolectric.setupService(ProjectionUpnpService.class).onBind(null));
        VideoPlayActivity a = player("103", "FavFragment1", 1).get();
        View cast = v(a, R.id.btn_tp);
        // The cast button appears only after the player has set itself up.
        TestSupport.waitFor(() -> cast.getVisibility() == View.VISIBLE);
        TestSupport.click(cast);
        assertEquals(View.VISIBLE, v(a, R.id.ll_select_projection_device).getVisibility());
        assertEquals(View.VISIBLE, v(a, R.id.ll_searching_device).getVisibility());
        // The search starts with an empty device list, and with no renderer found the not-found
        // view appears once the search time passes.
        assertEquals(0, ((ListView) v(a, R.id.lv_device)).getAdapter().getCount());
        TestSupport.waitFor(() -> v(a, R.id.ll_not_find_device).getVisibility() == View.VISIBLE);
        TestSupport.click(v(a, R.id.iv_projection_back));
        assertEquals(View.GONE, v(a, R.id.ll_select_projection_device).getVisibility());
        // Closing the device panel leaves the video playing.
        assertTrue(media(a).isPlaying());
    }

    @Test
    public void commentsListVoteOnceAndTakeAReply() throws Exception {
        TestSupport.loggedInUser("123456");
        // The name stored when the comment is posted; the row must still show it after the second
        // loggedInUser call.
        String other = user().getString("UserName", "");
        form(ServicePort.ADD_COMMENT, "userId", uid(), "videoId", "105", "comment", "写得真好");
        TestSupport.loggedInUser("123456");
        VideoPlayActivity a = player("105", "FavFragment1", 1).get();
        ListView list = v(a, R.id.video_play_comment_list);
        TestSupport.waitFor(() -> list.getChildCount() > 0);
        View row = list.getChildAt(0);
        assertEquals("写得真好", text(row, R.id.item_comment_content_text));
        assertEquals(other, text(row, R.id.item_comment_name_text));
        assertEquals(View.GONE, v(row, R.id.item_comment_reply_view).getVisibility());

        TestSupport.click(v(row, R.id.item_comment_zan_bt));
        // The row is looked up again because the list may rebuild its rows after the first vote;
        // the second tap must not add a vote.
        TestSupport.click(v(list.getChildAt(0), R.id.item_comment_zan_bt));
        TestSupport.waitFor(() -> text(list.getChildAt(0), R.id.item_comment_zan_text).equals("1"));
        JSONObject c = form(ServicePort.GET_COMMENT_LIST, "videoId", "105", "userId", uid(), "pageNum", "1", "pageSize", "10")
                .getJSONObject("resultData").getJSONArray("list").getJSONObject(0);
        // The server agrees: one vote, and the flag marks that this user voted.
        assertEquals("1/1", c.getString("voteGoodNum") + "/" + c.getString("voteGoodFlag"));

        TestSupport.click(v(list.getChildAt(0), R.id.item_comment_reply_bt));
        // The reply box is the latest popup window the app showed.
        View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // An empty reply is refused with a toast and nothing is sent.
        TestSupport.click(v(pop, R.id.pop_reply_commit_bt));
        assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
        ((EditText) v(pop, R.id.pop_reply_content_edit)).setText("谢谢");
        TestSupport.click(v(pop, R.id.pop_reply_commit_bt));
        TestSupport.waitFor(() -> v(list.getChildAt(0), R.id.item_comment_reply_view).getVisibility() == View.VISIBLE);
        ListView replies = v(list.getChildAt(0), R.id.item_comment_reply_list_view);
        // A reply is shown as the replier's UserName, a full-width colon, then the text.
        assertEquals(user().getString("UserName", "") + "：谢谢", text(replies.getChildAt(0), R.id.item_reply_text));
    }

    @Test
    public void commentScreenPostsTextWithPicturesAndThePlayerShowsThem() throws Exception {
        TestSupport.loggedInUser("123456");
        ActivityController<VideoPlayActivity> pc = player("106", "FavFragment1", 1);
        TestSupport.click(v(pc.get(), R.id.video_play_comment_bt));
        // The comment screen is built from the intent the player started, so it gets the lesson
        // that intent carries.
        CommentActivity c = Robolectric.buildActivity(CommentActivity.class, shadowOf(pc.get()).getNextStartedActivity()).setup().get();
        View commit = v(c, R.id.comment_commit_bt);
        TestSupport.click(commit);
        assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
        // An empty comment leaves the commit button enabled for another try.
        assertTrue(commit.isEnabled());
        ((EditText) v(c, R.id.comment_content_edit)).setText("我学会了");
        for (int i = 1; i <= 3; i++) {
            addFromGallery(c, R.id.comment_pic_grid_view, "p" + i + ".jpg");
        }
        // After three pictures the grid holds exactly three cells, so no add cell remains.
        assertEquals(3, ((GridView) v(c, R.id.comment_pic_grid_view)).getAdapter().getCount());
        TestSupport.click(commit);
        TestSupport.waitFor(c::isFinishing);

        // Going through pause, stop, restart, start and resume makes the player fetch its comments
        // again.
        pc.pause().stop().restart().start().resume();
        ListView list = v(pc.get(), R.id.video_play_comment_list);
        TestSupport.waitFor(() -> list.getChildCount() > 0 && text(list.getChildAt(0), R.id.item_comment_content_text).equals("我学会了"));
        // back again while the server fails: the comments stay
        TestSupport.whileServerFails(() -> {
            pc.pause().stop().restart().start().resume();
            Thread.sleep(300);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("我学会了", text(list.getChildAt(0), R.id.item_comment_content_text));
        });
        // All three pictures reach the player's comment row.
        assertEquals(View.VISIBLE, v(list.getChildAt(0), R.id.item_comment_pic_view3).getVisibility());
        TestSupport.click(v(list.getChildAt(0), R.id.item_comment_pic_view2));
        Intent pic = shadowOf(pc.get()).getNextStartedActivity();
        // The picture opened is the uploaded copy on the server, not the local file.
        assertTrue(pic.getStringExtra("CUR_PIC").matches(Pattern.quote(ServicePort.SERVER) + "/upload/\\d+\\.jpg"));
        PicShowActivity show = Robolectric.buildActivity(PicShowActivity.class, pic).setup().get();
        TestSupport.click(v(show, R.id.pic_show_img));
        // Tapping the full-size picture closes it.
        assertTrue(show.isFinishing());
    }

    @Test
    public void failedCommentSaysSoAndKeepsTheButtonAndTheVideoTabPostsTextAlone() throws Exception {
        TestSupport.loggedInUser("123456");
        CommentActivity c = Robolectric.buildActivity(CommentActivity.class,
                new Intent().putExtra("CUR_LESSON", lesson("103"))).setup().get();
        View commit = v(c, R.id.comment_commit_bt);
        // On the video tab the text is sent alone, with no video required.
        TestSupport.click(v(c, R.id.comment_video_bt));
        ((EditText) v(c, R.id.comment_content_edit)).setText("   ");
        TestSupport.click(commit);
        TestSupport.waitForToast("评论内容不能为空");
        TestSupport.waitFor(commit::isEnabled);
        ((EditText) v(c, R.id.comment_content_edit)).setText("没有视频");
        TestSupport.whileServerFails(() -> {
            TestSupport.click(commit);
            // The button stays disabled while a post is running and becomes enabled again after
            // the failure toast.
            assertFalse(commit.isEnabled());
            TestSupport.waitForToast("评论失败，请稍后重试");
            TestSupport.waitFor(commit::isEnabled);
        });
        TestSupport.click(commit);
        TestSupport.waitFor(c::isFinishing);
        // Once the server works again the same text posts, the screen closes, and the comment is
        // the newest one for lesson 103.
        assertEquals("没有视频", form(ServicePort.GET_COMMENT_LIST, "videoId", "103", "userId", uid(), "pageNum", "1", "pageSize", "10")
                .getJSONObject("resultData").getJSONArray("list").getJSONObject(0).getString("comment"));
    }

    @Test
    public void learnRecordListsTheUsersVideoCommentsAndOpensTheVideo() throws Exception {
        TestSupport.loggedInUser("123456");
        // A text-only comment on 102 is posted first; the record must leave it out.
        form(ServicePort.ADD_COMMENT, "userId", uid(), "videoId", "102", "comment", "只有文字");
        CommentActivity c = Robolectric.buildActivity(CommentActivity.class,
                new Intent().putExtra("CUR_LESSON", lesson("103"))).setup().get();
        ((EditText) v(c, R.id.comment_content_edit)).setText("看我写口");
        TestSupport.click(v(c, R.id.comment_video_bt));
        addFromGallery(c, R.id.comment_video_grid_view, "v.mp4");
        // One chosen video fills the single cell of the video grid.
        assertEquals(1, ((GridView) v(c, R.id.comment_video_grid_view)).getAdapter().getCount());
        TestSupport.click(v(c, R.id.comment_commit_bt));
        TestSupport.waitFor(c::isFinishing);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView cells = v(main, R.id.fragment_third_grid_view);
        // Cell 2 of the "my" page opens the learning record.
        cells.performItemClick(cells.getChildAt(2), 2, 2);
        LearnRcordActivity rec = Robolectric.buildActivity(LearnRcordActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ListView list = v(rec, R.id.learn_record_list_view);
        TestSupport.waitFor(() -> list.getAdapter().getCount() > 0);
        // Only the comment with a video is listed, so the count is exactly one.
        assertEquals(1, list.getAdapter().getCount());
        // The row is built straight from the adapter, independent of what is laid out on screen.
        assertEquals("看我写口", text(list.getAdapter().getView(0, null, list), R.id.item_learn_record_content));
        list.performItemClick(null, 0, 0);
        Intent video = shadowOf(rec).getNextStartedActivity();
        assertEquals(VideoShowActivity.class.getName(), video.getComponent().getClassName());
        String url = video.getStringExtra("CUR_VIDEO");
        // The record opens the uploaded video, whose server URL ends in .mp4.
        assertTrue(url, url.startsWith(ServicePort.SERVER + "/upload/") && url.endsWith(".mp4"));
        VideoShowActivity show = Robolectric.buildActivity(VideoShowActivity.class, video).setup().get();
        // The video screen hands that URL to its player view unchanged.
        assertEquals(url, ((MyJzvdStd) v(show, R.id.video_show_view)).jzDataSource.getCurrentUrl());
    }

    @Test
    public void allLessonsShowTheFixedStripAndGridAndATapMovesTheHighlight() throws Exception {
        AllLessonActivity a = Robolectric.buildActivity(AllLessonActivity.class).setup().get();
        HorizontalListView strip = v(a, R.id.all_lesson_type_list);
        // The lesson types and the lesson grid are fixed: 8 types and 16 lessons, with no server
        // call awaited.
        assertEquals(8, strip.getAdapter().getCount());
        assertEquals(16, ((GridView) v(a, R.id.all_lesson_gridview)).getAdapter().getCount());
        assertTrue(v(strip.getChildAt(0), R.id.item_lesson_type_text).isSelected());
        // Tapping a type moves the selection from the first cell to the tapped one and shows that
        // cell's underline.
        TestSupport.click(v(strip.getChildAt(3), R.id.item_lesson_type_text));
        assertFalse(v(strip.getChildAt(0), R.id.item_lesson_type_text).isSelected());
        assertTrue(v(strip.getChildAt(3), R.id.item_lesson_type_text).isSelected());
        assertEquals(View.VISIBLE, v(strip.getChildAt(3), R.id.item_lesson_type_line).getVisibility());
    }
}
