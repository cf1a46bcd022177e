/*
 * Plays one lesson video and keeps playing through a list of lessons. Around the player it shows
 * the lesson's play count, favourite state, recommended lessons and comments, and it can cast the
 * current stream to a network renderer. onCreate reads the lesson, its 1-based index and the
 * source of the list from the Intent, then loads that source's list into playLessonList. When the
 * player reports that a video ended, the index advances and the next lesson's details are fetched;
 * the main handler then plays that lesson or asks for the next page. Every network callback
 * reports back by sending a numbered message to handler, which updates the views. Casting binds
 * the UPnP service and lists devices while a one-second countdown runs; once a device is chosen,
 * the renderer's position is polled every second through mHandler until the track ends.
 */
package com.android.fanrui.charschool.activity;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.fanrui.charschool.MyApplication;
import com.android.fanrui.charschool.R;
import com.android.fanrui.charschool.adapter.CommentAdapter;
import com.android.fanrui.charschool.adapter.LessonAdapter3;
import com.android.fanrui.charschool.bean.Comment;
import com.android.fanrui.charschool.bean.Lesson;
import com.android.fanrui.charschool.bean.Reply;
import com.android.fanrui.charschool.http.ServicePort;
import com.android.fanrui.charschool.http.XUtilHttp;
import com.android.fanrui.charschool.util.DatasUtil;
import com.android.fanrui.charschool.util.DateUtil;
import com.android.fanrui.charschool.util.LogUtils;
import com.android.fanrui.charschool.util.MD5Utils;
import com.android.fanrui.charschool.video.DeviceAdapter;
import com.android.fanrui.charschool.video.MultiUtils;
import com.android.fanrui.charschool.video.TourVideoController;
import com.android.fanrui.charschool.video.TourVideoPlayer;
import com.android.fanrui.charschool.view.HorizontalListView;
import com.android.fanrui.charschool.view.MyListView;
import com.android.fanrui.charschool.view.PopuReply;
import com.bokecc.projection.ProjectionBrowseRegistryListener;
import com.bokecc.projection.ProjectionControlCallback;
import com.bokecc.projection.ProjectionControlReceiveCallback;
import com.bokecc.projection.ProjectionDevice;
import com.bokecc.projection.ProjectionDeviceList;
import com.bokecc.projection.ProjectionDeviceListChangedListener;
import com.bokecc.projection.ProjectionDeviceManager;
import com.bokecc.projection.ProjectionIDevice;
import com.bokecc.projection.ProjectionIResponse;
import com.bokecc.projection.ProjectionManager;
import com.bokecc.projection.ProjectionPlayControl;
import com.bokecc.projection.ProjectionPositionResponse;
import com.bokecc.projection.ProjectionUpnpService;
import com.bokecc.projection.ProjectionUtils;
import com.githang.statusbar.StatusBarCompat;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.fourthline.cling.model.meta.Device;
import org.fourthline.cling.support.model.PositionInfo;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_video_play)
public class VideoPlayActivity extends BaseActivity {

    /**
     * The player is shared by local playback and casting: casting pauses it, reads its current
     * position for the seek on the renderer, and restarts it when a casting overlay is closed.
     */
    @ViewInject(R.id.video_play_view)
    private TourVideoPlayer video_play_view;

    @ViewInject(R.id.video_play_name_text)
    private TextView video_play_name_text;

    @ViewInject(R.id.video_play_num_text)
    private TextView video_play_num_text;

    @ViewInject(R.id.video_play_fav_num_text)
    private TextView video_play_fav_num_text;

    @ViewInject(R.id.video_play_fav_bt)
    private ImageView video_play_fav_bt;

    @ViewInject(R.id.video_play_comment_num_text)
    private TextView video_play_comment_num_text;

    @ViewInject(R.id.video_play_recommend_lesson_listview)
    private HorizontalListView video_play_recommend_lesson_listview;

    @ViewInject(R.id.video_play_comment_list)
    private MyListView video_play_comment_list;

    @ViewInject(R.id.video_play_scroll_view)
    private ScrollView video_play_scroll_view;

    /**
     * checkVip keeps exactly one of this view and video_play_no_needvip_view visible, depending on
     * whether the current lesson needs a membership the stored user lacks.
     */
    @ViewInject(R.id.video_play_needvip_view)
    private LinearLayout video_play_needvip_view;

    @ViewInject(R.id.video_play_no_needvip_view)
    private RelativeLayout video_play_no_needvip_view;

    /**
     * Both adapters keep references to lessonList and commentList, so those lists are filled in
     * place and followed by notifyDataSetChanged rather than being replaced by new list objects.
     */
    private LessonAdapter3 lessonAdapter3;

    private CommentAdapter commentAdapter;

    private List<Lesson> lessonList;

    private List<Comment> commentList;

    //当前被回复的评论
    private Comment curComment;
    //回复弹窗
    private PopuReply popuReply;

    /**
     * Created in onCreate only when the first lesson does not need VIP; otherwise it stays null
     * and the player gets no controller.
     */
    TourVideoController mTourVideoController;

    //当前播放的课程
    private Lesson curLesson;
    //推荐列表中被点击的课程
    private Lesson curLesson2;
    //推荐列表中被点击课程的索引
    private int curLessonIndex;
    //当前的课程列表索引
    private int currentLessonIndex = 1;
    //当前课程的列表源
    private String actFrom;
    //当前课程的 CCVideoID
    private String curCCVideoId = "";

    //记录当前播放课程列表的页码
    private int playPage = 1;
    //播放列表
    private List<Lesson> playLessonList;
    //下一个课程的 CCVideoID
    private String nextCCVideoId = "";
    //标记是否自动下一首
    private boolean playEnd = false;
    //下一个课程的收藏情况
    private int nextIsCollection;
    //标记是否需要VIP
    private boolean isNeedVIP = false;
    //当前课程播放地址
    private String playUrl;

    /**
     * Created on the main thread, so every message sent from network callbacks is handled there.
     * Codes: 0 play count, 1 comment count, 10 and 11 favourite icon, 3 open a recommended lesson,
     * 30 play the fetched next lesson, 101 signed in elsewhere, 7001 a list page arrived, 7002 the
     * list has no more items.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == 0) {
                // Sent after the server accepted a browse count, so the display adds 1 to the
                // count the lesson came with instead of fetching it again; with getPlayNum 41 it
                // shows 42.
                video_play_num_text.setText((curLesson.getPlayNum() + 1) + "");
            } else if (msg.what == 1) {

                video_play_comment_num_text.setText(totalCommentNum + "");
            } else if (msg.what == 10) {
                video_play_fav_bt.setImageResource(R.mipmap.index_collect_icon_sel);
            } else if (msg.what == 11) {
                video_play_fav_bt.setImageResource(R.mipmap.index_collect_icon);
            } else if (msg.what == 3) {
                // Replaces this screen with a new instance for curLesson2, which getVideoDetails
                // has just filled; the new instance loads the recommended list as its playlist and
                // starts at the tapped position, curLessonIndex.
                finish();
                startActivity(new Intent(VideoPlayActivity.this, VideoPlayActivity.class)
                        .putExtra("CUR_VIDEO", curLesson2)
                        .putExtra("Video_From", "TuiJian")
                        .putExtra("Video_Index", curLessonIndex));
            } else if (msg.what == 30) {
                // Applies the details from getNextVideoDetails: curLesson is already the next
                // playlist item, so checkVip redraws its title, counts and comments and decides
                // whether it may play. If it needs VIP the membership prompt stays shown and
                // nothing is played.
                curLesson.setIsCollection(nextIsCollection);
                checkVip();
                if (isNeedVIP) {
                    return;
                }
                // currentLessonIndex is 1-based, so index 3 plays playLessonList.get(2), passing
                // the CC id fetched for it, its image and a title in the form episodes【name】.
                video_play_view.playNext(nextCCVideoId, playLessonList.get(currentLessonIndex - 1).getUrl(),
                        playLessonList.get(currentLessonIndex - 1).getEpisodes() + "【" +
                                playLessonList.get(currentLessonIndex - 1).getName() + "】");

            } else if (msg.what == 101) {
                //账号被其他设备占用
                LogUtils.showCenterToast(VideoPlayActivity.this, "账号被其他设备占用，请重新登录，非本人操作，请及时修改密码");
                // Code 101 comes from any request that answered with state -1; it opens the login
                // screen and then clears the stored user data, without finishing this screen.
                startActivity(new Intent(VideoPlayActivity.this, LoginPWDActivity.class));
                DatasUtil.cleanUserData(VideoPlayActivity.this);
            } else if (msg.what == 7001) {
                // Page loads started by onCreate also send 7001; playEnd is still false then, so
                // that first page only fills playLessonList and does not change what is playing.
                if(!playEnd){
                    return;
                }
                // Reached after onPlayOver had to request another page: if the page added items,
                // the same index is now in range. With 100 items and index 101, a second page of
                // 100 makes the size 200 and get(100) is the next lesson.
                if (currentLessonIndex <= playLessonList.size()) {
                    curLesson = playLessonList.get(currentLessonIndex - 1);
                    getNextVideoDetails(playLessonList.get(currentLessonIndex - 1).getId(), DatasUtil.getUserInfoInt(VideoPlayActivity.this, "UserID"));
                } else {
                    // The index is still past the end, so another page is requested; a page with
                    // no items answers 7002 instead, which ends playback. The recommended source
                    // has only one page, so it ends here.
                    playPage++;
                    if (actFrom.equals("SecondFragment")) {
                        getDefVideoList(playPage);
                    } else if (actFrom.equals("HistoryFragment1")) {
                        getVideoHistory(playPage);
                    } else if (actFrom.equals("FavFragment1")) {
                        getFavVideoList(playPage);
                    } else if (actFrom.equals("TuiJian")) {
                        video_play_view.playEnd();
                    }
                }
            } else if (msg.what == 7002) {// 全部播放结束，停止播放
                // Sent when a page request returned no items; ignored during the first load, when
                // playEnd is still false.
                if(!playEnd){
                    return;
                }
                video_play_view.playEnd();
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the display on while this screen is in front, since videos play without touch
        // input.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(VideoPlayActivity.this, R.color.color_b01422));

        lessonList = new ArrayList<>();
        commentList = new ArrayList<>();

        // The lesson's 1-based position in the list it was opened from; it defaults to 1 and is
        // compared with playLessonList.size when moving to the next lesson.
        currentLessonIndex = getIntent().getIntExtra("Video_Index", 1);
        LogUtils.showLogD("VideoList_Index：" + currentLessonIndex);
        curLesson = (Lesson) getIntent().getSerializableExtra("CUR_VIDEO");

        // Video_From selects which list becomes the playlist; the same four values are checked
        // again whenever more pages are needed.
        actFrom = getIntent().getStringExtra("Video_From");
        playLessonList = new ArrayList<>();


        // Loads page 1 of the source list into playLessonList; its 7001 reply is ignored for
        // playback because playEnd is false, so the lesson passed in the Intent is what plays
        // first.
        if (actFrom.equals("SecondFragment")) {
            getDefVideoList(playPage);
        } else if (actFrom.equals("HistoryFragment1")) {
            getVideoHistory(playPage);
        } else if (actFrom.equals("FavFragment1")) {
            getFavVideoList(playPage);
        } else if (actFrom.equals("TuiJian")) {
            getTJVideoList();
        }


        // The nested comment list is made non-focusable and the scroll view focusable, so focus
        // stays with the scroll view rather than the list.
        video_play_comment_list.setFocusable(false);
        video_play_scroll_view.setFocusable(true);
        video_play_scroll_view.setFocusableInTouchMode(true);

        // Must run before the controller is set up: it sets isNeedVIP, which decides below whether
        // a controller is created, and it records the browse count, history and comments for the
        // first lesson.
        checkVip();

        lessonAdapter3 = new LessonAdapter3(this, lessonList);
        video_play_recommend_lesson_listview.setAdapter(lessonAdapter3);
        video_play_recommend_lesson_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Positions in the recommended row are 0-based while lesson indexes here are
                // 1-based, so the tapped position i is stored as i + 1. The details request then
                // fills curLesson2 and code 3 reopens this screen for it.
                curLesson2 = lessonList.get(i);
                curLessonIndex = i + 1;
                getVideoDetails(curLesson2.getId(), DatasUtil.getUserInfoInt(VideoPlayActivity.this, "UserID"));


            }
        });

        commentAdapter = new CommentAdapter(this, commentList);
        video_play_comment_list.setAdapter(commentAdapter);
        // The adapter reports which comment's reply button was pressed; that comment is kept in
        // curComment so a successful reply can be appended to its reply list.
        commentAdapter.setReplyListener(new CommentAdapter.ReplyListener() {
            @Override
            public void reply(final Comment comment) {
                curComment = comment;
                /**
                 * 评论弹窗
                 */
                popuReply = new PopuReply(VideoPlayActivity.this, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        switch (view.getId()) {
                            case R.id.pop_reply_commit_bt:
                                // An empty reply is refused with a toast and the popup stays open;
                                // otherwise the reply is posted for the comment captured by this
                                // listener and the popup closes without waiting for the result.
                                if (TextUtils.isEmpty(popuReply.getContent())) {
                                    LogUtils.showCenterToast(VideoPlayActivity.this, "请输入评论内容");
                                } else {
                                    addCommentReply(comment.getId(), popuReply.getContent());
                                    popuReply.dismiss();
                                }
                                break;
                            case R.id.popup_reply_close_bt:
                                popuReply.dismiss();
                                break;
                        }
                    }
                });

                popuReply.showPopupWindow(video_play_scroll_view);
            }
        });

        // Without VIP need, the controller is given the lesson's CC video id, a title in the form
        // episodes【name】 and the cover image before it is attached to the player.
        if (!isNeedVIP) {

            mTourVideoController = new TourVideoController(this);
            LogUtils.showLogD("curLesson"+curLesson.toString());
            mTourVideoController.setCCID(curLesson.getCCVideoId());
            mTourVideoController.setTitle(curLesson.getEpisodes() + "【" + curLesson.getName() + "】");
            mTourVideoController.setImage(curLesson.getUrl());
            video_play_view.setController(mTourVideoController);
        }

        // Fills the horizontal recommended row, which is separate from the playlist, with page 1
        // of recommended lessons at 10 per page.
        getVideoList();

        //设置播放结束监听事件，用于播放下一个课程
        video_play_view.setPlayOneOver(new TourVideoPlayer.PlayOneOver() {
            @Override
            public void onPlayOver() {
                // An empty playlist, for example after the list request failed, leaves the player
                // stopped after the current video instead of advancing.
                if (playLessonList == null || playLessonList.size() == 0) {
                    return;
                }
                // Setting playEnd turns on 7001 and 7002 handling for later page loads. The index
                // then moves to the next lesson; if it is still within the loaded list the next
                // lesson's details are fetched, otherwise the next page of the same source is
                // requested.
                playEnd = true;
                currentLessonIndex++;
                if (currentLessonIndex <= playLessonList.size()) {
                    // curLesson now refers to the playlist item itself, so getNextVideoDetails and
                    // checkVip update that item as well.
                    curLesson = playLessonList.get(currentLessonIndex - 1);
                    getNextVideoDetails(playLessonList.get(currentLessonIndex - 1).getId(), DatasUtil.getUserInfoInt(VideoPlayActivity.this, "UserID"));
                } else {
                    playPage++;
                    if (actFrom.equals("SecondFragment")) {
                        getDefVideoList(playPage);
                    } else if (actFrom.equals("HistoryFragment1")) {
                        getVideoHistory(playPage);
                    } else if (actFrom.equals("FavFragment1")) {
                        getFavVideoList(playPage);
                    } else if (actFrom.equals("TuiJian")) {
                        video_play_view.playEnd();
                    }
                }
            }
        });

        //通过回调获取当前课程的播放地址，用于投屏
        video_play_view.setPlayUrlCallback(new TourVideoPlayer.PlayUrlCallback() {
            @Override
            public void putUrl(String url) {
                // The player hands over the address of what it is playing; the cast button is made
                // visible only here, once an address is known, and this address is what
                // playProjection sends to the renderer.
                playUrl = url;
                if (!TextUtils.isEmpty(playUrl)) {
                    btn_tp.setVisibility(View.VISIBLE);
                }
                LogUtils.showLogD("VideoList_url：" + playUrl);
            }
        });

        // Opens the casting flow for the current playUrl.
        btn_tp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSelectProjectionDevice();
            }
        });

        // Setting a listener, even null, makes the overlay clickable, so taps on it do not reach
        // the views underneath.
        ll_select_projection_device.setOnClickListener(null);
        // Closing the device picker stops the search countdown and resumes the local player that
        // showSelectProjectionDevice paused.
        iv_projection_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ll_select_projection_device.setVisibility(View.GONE);
                cancelSearchDeviceTimer();
                video_play_view.restart();
            }
        });
        iv_research.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new search resets to 8 seconds the countdown read by SearchDeviceTask, removes
                // the devices already found from the registry and shows the searching view again.
                SEARCH_DEVICE_TIME = 8;
                ll_not_find_device.setVisibility(View.GONE);
                ll_searching_device.setVisibility(View.VISIBLE);
                ProjectionManager.getInstance().getRegistry().removeAllRemoteDevices();
                getNetworkInfo();
            }
        });
        lv_device.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A device is used only if both the wrapper and its underlying device exist;
                // choosing one hides the picker, stops the countdown, shows the casting view and
                // starts playback on it.
                ProjectionDevice dmrDevice = (ProjectionDevice) deviceAdapter.getItem(position);
                if (!ProjectionUtils.isNull(dmrDevice)) {
                    ProjectionManager.getInstance().setSelectedDevice(dmrDevice);
                    Device device = dmrDevice.getDevice();
                    if (!ProjectionUtils.isNull(device)) {
                        ll_select_projection_device.setVisibility(View.GONE);
                        cancelSearchDeviceTimer();
                        rl_projectioning.setVisibility(View.VISIBLE);
                        playProjection();
                    }
                }
            }
        });


        // Closes the overlay shown for streams that are not sent to devices and resumes local
        // playback.
        iv_projection_screen_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ll_projection_screen.setVisibility(View.GONE);
                video_play_view.restart();
            }
        });
        ll_projection_screen.setOnClickListener(null);

        // Shown after a cast request failed: closing it asks the renderer to stop and also resets
        // casting state right away, so the view clears even if the stop request fails too.
        btn_close_projection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ll_connect_projection_fail.setVisibility(View.GONE);
                stopProjection();
                projectionIsOver();
            }
        });
    }

    @ViewInject(R.id.btn_tp)
    private ImageView btn_tp;
    @ViewInject(R.id.ll_select_projection_device)
    private LinearLayout ll_select_projection_device;
    @ViewInject(R.id.iv_projection_back)
    private ImageView iv_projection_back;
    @ViewInject(R.id.tv_current_wifi)
    private TextView tv_current_wifi;
    @ViewInject(R.id.iv_research)
    private ImageView iv_research;
    @ViewInject(R.id.lv_device)
    private ListView lv_device;
    @ViewInject(R.id.ll_searching_device)
    private LinearLayout ll_searching_device;
    @ViewInject(R.id.ll_not_find_device)
    private LinearLayout ll_not_find_device;
    /**
     * Backing list of deviceAdapter; it is created on the first opening of the picker and
     * afterwards changed only on the UI thread.
     */
    private List<ProjectionDevice> datas;
    private DeviceAdapter deviceAdapter;
    @ViewInject(R.id.ll_projection_screen)
    private LinearLayout ll_projection_screen;
    @ViewInject(R.id.iv_projection_screen_back)
    private ImageView iv_projection_screen_back;
    @ViewInject(R.id.ll_connect_projection_fail)
    private LinearLayout ll_connect_projection_fail;
    @ViewInject(R.id.btn_close_projection)
    private Button btn_close_projection;
    @ViewInject(R.id.rl_projectioning)
    private RelativeLayout rl_projectioning;
    @ViewInject(R.id.tv_projection_state)
    private TextView tv_projection_state;

    /**
     * 显示选择投屏设备对话框
     */
    private void showSelectProjectionDevice() {
        if (video_play_view.isPlaying()) {
        }
        // Local playback pauses while a device is chosen; isProjectionContinue set to true makes
        // the next PLAY_ACTION seek the renderer to the local position.
        video_play_view.pause();
        isProjectionContinue = true;
        // An address containing the text .pcm? only shows ll_projection_screen instead of the
        // device picker, and no device search is started.
        if (playUrl.contains(".pcm?")) {
            ll_projection_screen.setVisibility(View.VISIBLE);
        } else {
            ll_select_projection_device.setVisibility(View.VISIBLE);
            // bindService and registerReceivers run on every opening; registerReceivers returns
            // early when a receiver exists, so only one is registered, and each bind records
            // isBindService for onDestroy.
            getNetworkInfo();
            bindService();
            registerReceivers();
            // The adapter and its list are created once and reused by later openings of the
            // picker.
            if (deviceAdapter == null) {
                datas = new ArrayList<>();
                deviceAdapter = new DeviceAdapter(this, datas);
                lv_device.setAdapter(deviceAdapter);
            }
            // Copies the devices the manager already knows into the list first; devices found
            // later arrive through the listener set below.
            getDeviceList();
            // The registry may call these from its own threads, so both changes go through
            // runOnUiThread before touching datas, which the adapter reads on the UI thread.
            registryListener.setOnDeviceListChangedListener(new ProjectionDeviceListChangedListener() {
                @Override
                public void onDeviceAdded(final ProjectionIDevice device) {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            datas.add((ProjectionDevice) device);
                            deviceAdapter.notifyDataSetChanged();
                        }
                    });
                }

                @Override
                public void onDeviceRemoved(final ProjectionIDevice device) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            datas.remove(device);
                            deviceAdapter.notifyDataSetChanged();
                        }
                    });
                }
            });
            // Starts an 8-second countdown, one tick per second, after which the empty result view
            // is shown if nothing was found.
            SEARCH_DEVICE_TIME = 8;
            startSearchDeviceTimer();
        }
    }

    private BroadcastReceiver mTransportStateBroadcastReceiver;

    /**
     * Maps transport broadcasts from the casting library to the same PLAY, PAUSE and STOP messages
     * that the control callbacks send, so broadcast state changes update the casting view the same
     * way.
     */
    private class TransportStateBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.bokecc.vod.action.playing".equals(action)) {
                mHandler.sendEmptyMessage(PLAY_ACTION);
            } else if ("com.bokecc.vod.action.paused_playback".equals(action)) {
                mHandler.sendEmptyMessage(PAUSE_ACTION);
            } else if ("com.bokecc.vod.action.stopped".equals(action)) {
                mHandler.sendEmptyMessage(STOP_ACTION);
            }
        }

    }

    private void registerReceivers() {
        // Returns early when a receiver exists, so repeated openings of the picker register only
        // one receiver, which onDestroy unregisters.
        if (mTransportStateBroadcastReceiver != null) {
            return;
        }
        mTransportStateBroadcastReceiver = new TransportStateBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.bokecc.vod.action.playing");
        filter.addAction("com.bokecc.vod.action.paused_playback");
        filter.addAction("com.bokecc.vod.action.stopped");
        // The transitioning action is in the filter but has no branch in onReceive, so it produces
        // no message.
        filter.addAction("com.bokecc.vod.action.transitioning");
        registerReceiver(mTransportStateBroadcastReceiver, filter);
    }

    private void getNetworkInfo() {
        int netWorkStatus = MultiUtils.getNetWorkStatus(VideoPlayActivity.this);
        // Status 0 and 2 get fixed texts; any other status reads the Wi-Fi name, and an empty name
        // leaves the previous text in place.
        if (netWorkStatus == 0) {
            tv_current_wifi.setText("当前无网络连接");
        } else if (netWorkStatus == 2) {
            tv_current_wifi.setText("当前是手机热点");
        } else {
            String connectWifiName = MultiUtils.getConnectWifiName(VideoPlayActivity.this);
            if (!TextUtils.isEmpty(connectWifiName)) {
                tv_current_wifi.setText("当前WIFI:" + connectWifiName);
            }
        }
    }

    private void getDeviceList() {
        // Publishes the manager's device collection to ProjectionDeviceList and replaces the
        // contents of datas with it, removeAll(datas) being what empties the list. A null
        // collection leaves the list empty without notifying the adapter.
        Collection<ProjectionDevice> devices = ProjectionManager.getInstance().getDmrDevices();
        ProjectionDeviceList.getInstance().setClingDeviceList(devices);
        if (datas != null) {
            datas.removeAll(datas);
        }
        if (devices != null) {
            datas.addAll(devices);
            deviceAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 绑定服务
     */
    private boolean isBindService = false;

    /**
     * Binding with BIND_AUTO_CREATE starts the service if needed; isBindService is set at once, so
     * onDestroy unbinds even if the connection callback never ran.
     */
    private void bindService() {
        Intent upnpServiceIntent = new Intent(this, ProjectionUpnpService.class);
        bindService(upnpServiceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        isBindService = true;
    }

    /**
     * 绑定服务连接
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {

        // On connection the manager receives the service and a device manager, registryListener is
        // added to the registry and a device search starts; devices found are reported through the
        // listener set in showSelectProjectionDevice.
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            ProjectionUpnpService.LocalBinder binder = (ProjectionUpnpService.LocalBinder) service;
            ProjectionUpnpService clingUpnpService = binder.getService();
            ProjectionManager clingManager = ProjectionManager.getInstance();
            clingManager.setUpnpService(clingUpnpService);
            clingManager.setDeviceManager(new ProjectionDeviceManager());
            clingManager.getRegistry().addListener(registryListener);
            clingManager.searchDevices();
        }

        // Only clears the service reference in the manager; the registry listener is not removed
        // here.
        public void onServiceDisconnected(ComponentName className) {
            ProjectionManager.getInstance().setUpnpService(null);
        }
    };

    /**
     * registryListener carries the add and remove callbacks for the device list;
     * projectionPlayControl holds the cast state checked by playProjection, where 1 is playing, 2
     * paused and 3 stopped.
     */
    private ProjectionBrowseRegistryListener registryListener =
            new ProjectionBrowseRegistryListener();
    private ProjectionPlayControl projectionPlayControl = new ProjectionPlayControl();//选取播放控制
    /**
     * isProjectioning decides whether onBackPressed and onDestroy stop casting;
     * isProjectionContinue allows one seek to the local position on the next PLAY_ACTION.
     */
    private boolean isProjectioning = false;//是否正在投屏
    private boolean isProjectioningPause = false;//是否投屏暂停
    private boolean isProjectionContinue = true;//是否投屏继续


    /**
     * From the stopped state the address in playUrl is sent as a new track; from any other state a
     * plain play command resumes. Success sets state 1 and sends PLAY_ACTION, failure sends
     * ERROR_ACTION, and the callbacks only post messages so view changes happen in mHandler.
     */
    private void playProjection() {
        // 状态 3：停止，1：播放，2：暂停
        if (projectionPlayControl.getCurrentState() == 3) {
            projectionPlayControl.playNew(playUrl, new ProjectionControlCallback() {
                @Override
                public void success(ProjectionIResponse response) {
                    isProjectioning = true;
                    isProjectioningPause = false;
                    projectionPlayControl.setCurrentState(1);
                    // Only after a new track starts does the activity register for transport and
                    // rendering events and start the one-second position poll that ends casting
                    // near the end of the track.
                    ProjectionManager.getInstance().registerAVTransport(VideoPlayActivity.this);
                    ProjectionManager.getInstance().registerRenderingControl(VideoPlayActivity.this);
                    startProjectionTimer();
                    mHandler.sendEmptyMessage(PLAY_ACTION);
                }

                @Override
                public void fail(ProjectionIResponse response) {
                    mHandler.sendEmptyMessage(ERROR_ACTION);
                }
            });
        } else {
            projectionPlayControl.play(new ProjectionControlCallback() {
                @Override
                public void success(ProjectionIResponse response) {
                    isProjectioningPause = false;
                    isProjectioning = true;
                    projectionPlayControl.setCurrentState(1);
                    mHandler.sendEmptyMessage(PLAY_ACTION);
                }

                @Override
                public void fail(ProjectionIResponse response) {
                    mHandler.sendEmptyMessage(ERROR_ACTION);
                }
            });
        }
    }

    /**
     * The paused state is shown at once through PAUSE_ACTION, before the renderer answers; the
     * pause flag and state 2 are set only when the pause succeeds.
     */
    private void pauseProjection() {
        mHandler.sendEmptyMessage(PAUSE_ACTION);
        projectionPlayControl.pause(new ProjectionControlCallback() {
            @Override
            public void success(ProjectionIResponse response) {
                isProjectioningPause = true;
                projectionPlayControl.setCurrentState(2);
            }

            @Override
            public void fail(ProjectionIResponse response) {

            }
        });
    }

    /**
     * A successful stop resets casting state on the UI thread, since the callback may run on
     * another thread; a failed stop changes nothing, so isProjectioning stays true.
     */
    private void stopProjection() {
        projectionPlayControl.stop(new ProjectionControlCallback() {
            @Override
            public void success(ProjectionIResponse response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        projectionIsOver();
                    }
                });
            }

            @Override
            public void fail(ProjectionIResponse response) {

            }
        });
    }

    /**
     * Ends a cast locally: state 3 makes the next playProjection send a new track, the casting
     * view hides and position polling stops.
     */
    private void projectionIsOver() {
        projectionPlayControl.setCurrentState(3);
        isProjectioning = false;
        rl_projectioning.setVisibility(View.GONE);
        cancelProjectionTimer();
    }

    private Timer projectionTimer;
    private ProjectionTask projectionTask;

    /**
     * Any earlier timer is cancelled first so repeated successful starts never stack polls; a
     * cancelled Timer cannot be reused, so a new Timer and task are created each time. The first
     * poll runs at once, then every 1000 ms.
     */
    private void startProjectionTimer() {
        cancelProjectionTimer();
        projectionTimer = new Timer();
        projectionTask = new ProjectionTask();
        projectionTimer.schedule(projectionTask, 0, 1000);
    }

    /**
     * Does nothing for timers never created; otherwise both the Timer and its task are cancelled.
     */
    private void cancelProjectionTimer() {
        if (projectionTimer != null) {
            projectionTimer.cancel();
        }
        if (projectionTask != null) {
            projectionTask.cancel();
        }
    }

    private Timer searchDeviceTimer;
    private SearchDeviceTask searchDeviceTask;
    /**
     * Seconds left in the device search, decremented by SearchDeviceTask on the UI thread and
     * reset to 8 whenever a search starts.
     */
    private int SEARCH_DEVICE_TIME = 8;

    /**
     * Same pattern as startProjectionTimer: cancel the previous search, then tick once right away
     * and every 1000 ms after.
     */
    private void startSearchDeviceTimer() {
        cancelSearchDeviceTimer();
        searchDeviceTimer = new Timer();
        searchDeviceTask = new SearchDeviceTask();
        searchDeviceTimer.schedule(searchDeviceTask, 0, 1000);
    }

    private void cancelSearchDeviceTimer() {
        if (searchDeviceTimer != null) {
            searchDeviceTimer.cancel();
        }
        if (searchDeviceTask != null) {
            searchDeviceTask.cancel();
        }
    }


    /**
     * Recomputes everything that depends on curLesson: the VIP gate, the browse count (only when
     * the lesson may be watched), the history entry, title and counters, the favourite icon and
     * page 1 of comments. It runs for the first lesson and again for each next lesson through code
     * 30.
     */
    private void checkVip() {


        if (curLesson.isNeedVip()) {
            // A lesson marked as needing VIP is blocked when the stored IsVideoVip value is 0; any
            // other value counts as a member.
            if (DatasUtil.getUserInfoInt(VideoPlayActivity.this, "IsVideoVip") == 0) {
                video_play_needvip_view.setVisibility(View.VISIBLE);
                video_play_no_needvip_view.setVisibility(View.INVISIBLE);
                isNeedVIP = true;
            } else {
                video_play_needvip_view.setVisibility(View.INVISIBLE);
                video_play_no_needvip_view.setVisibility(View.VISIBLE);
                isNeedVIP = false;
                setVideoBrowseNum(curLesson.getId());
            }
        } else {
            video_play_needvip_view.setVisibility(View.INVISIBLE);
            video_play_no_needvip_view.setVisibility(View.VISIBLE);
            isNeedVIP = false;
            setVideoBrowseNum(curLesson.getId());
        }

        LogUtils.showLogD("video id: " + curLesson.getId());

        // History is recorded whether or not the VIP gate blocks the lesson.
        addVideoHistory();

        // The title here is name(episodes), while the player and history use episodes【name】.
        video_play_name_text.setText(curLesson.getName() + "(" + curLesson.getEpisodes() + ")");
        video_play_num_text.setText(curLesson.getPlayNum() + "");
        video_play_fav_num_text.setText(curLesson.getFavNum() + "");

        if (curLesson.getIsCollection() == 0) {
            video_play_fav_bt.setImageResource(R.mipmap.index_collect_icon);
        } else {
            video_play_fav_bt.setImageResource(R.mipmap.index_collect_icon_sel);
        }

        // Only the first page of 10 comments is loaded.
        getCommentList(1);
    }

    /**
     * Coming back to this screen, for example from CommentActivity, reloads page 1 so the count
     * and list match the server.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        getCommentList(1);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Local playback pauses when the screen leaves the foreground; onResume does not resume it.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (video_play_view.isPlaying()) {
            video_play_view.pause();
        }
    }

    @Event(value = R.id.video_play_char_des_bt, type = View.OnClickListener.class)
    private void charClick(View view) {
        // A lesson with the single name checked here has no character page and only shows a toast;
        // any other name is passed to CharDesActivity as CHAR_NAME.
        if (curLesson.getName().equals("宣传片")) {
            LogUtils.showCenterToast(this, "宣传片无字典详情");
        } else {
            startActivity(new Intent(VideoPlayActivity.this, CharDesActivity.class).putExtra("CHAR_NAME", curLesson.getName()));
        }
    }

    @Event(R.id.video_play_comment_bt)
    private void commentClick(View view) {
        startActivity(new Intent(VideoPlayActivity.this, CommentActivity.class).putExtra("CUR_LESSON", curLesson));
    }

    @Event(R.id.video_play_back_bt)
    private void backClick(View view) {
        finish();
    }

    @Event(R.id.video_play_share_bt)
    private void shareClick(View view) {

        // The shared link is built from the lesson id, with the lesson name as title, its cover
        // image as thumbnail and its episodes text as description; umShareListener reports the
        // outcome.
        UMWeb web = new UMWeb("http://www.school-site.example/HanZiXueTang/YouEr/" + curLesson.getId() + ".html");
        web.setTitle(curLesson.getName());//标题
        web.setThumb(new UMImage(this, curLesson.getUrl()));  //缩略图
        web.setDescription(curLesson.getEpisodes());//描述

        new ShareAction(this).withMedia(web)
                .setDisplayList(SHARE_MEDIA.SINA, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE)
                .setCallback(umShareListener).open();
    }

    @Event(R.id.video_play_fav_bt)
    private void favClick(View view) {
        // The icon changes only after the server confirms, through codes 10 and 11; a tap while a
        // request is pending sends the same request again because isCollection is still unchanged.
        if (curLesson.getIsCollection() == 0) {
            addVideoCollection(curLesson.getId(), DatasUtil.getUserInfoInt(VideoPlayActivity.this, "UserID"));
        } else {
            cancleVideoCollection(curLesson.getId(), DatasUtil.getUserInfoInt(VideoPlayActivity.this, "UserID"));
        }
    }

    @Event(R.id.video_play_open_vip_bt)
    private void openVipClick(View view) {
        startActivity(new Intent(VideoPlayActivity.this, ChargeActivity.class));
    }


    /**
     * 收藏课程
     */
    private void addVideoCollection(String videoID, int userId) {
        // Uses the JSON form from XUtilHttp.getParam with the stored token and reads upper-case
        // State and Msg: 1 marks the lesson as collected and sends 10, -1 sends 101, anything else
        // shows Msg.
        String url = ServicePort.ADD_VIDEO_COLLECTION;
        //传递的参数
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("VideoID", videoID);
            jsonObject.put("UserID", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String JsonData = jsonObject.toString();
        XUtilHttp api = new XUtilHttp();
        RequestParams params = api.getParam(url, JsonData, DatasUtil.getUserInfo(VideoPlayActivity.this, "Token"));
        api.post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.showLogD("ADD_VIDEO_COLLECTION onSuccess result === " + result.toString());
                String responce = result.toString();
                if (!TextUtils.isEmpty(responce)) {
                    try {
                        JSONObject jsonObject = new JSONObject(responce);
                        int state = jsonObject.getInt("State");
                        String msg = jsonObject.getString("Msg");
                        if (state == 1) {//成功
                            curLesson.setIsCollection(1);
                            handler.sendEmptyMessage(10);
                        } else if (state == -1) {
                            handler.sendEmptyMessage(101);
                        } else {
                            LogUtils.showCenterToast(VideoPlayActivity.this, msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * 取消收藏课程
     */
    private void cancleVideoCollection(String videoID, int userId) {
        String url = ServicePort.CANCEL_VIDEO_COLLECTION;
        //传递的参数
        JSONObject jsonObject = new JSONObject();
        try {
            // This endpoint takes the video id under IDStr, unlike the add request's VideoID;
            // success clears the flag and sends 11.
            jsonObject.put("IDStr", videoID);
            jsonObject.put("UserID", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String JsonData = jsonObject.toString();
        XUtilHttp api = new XUtilHttp();
        RequestParams params = api.getParam(url, JsonData, DatasUtil.getUserInfo(VideoPlayActivity.this, "Token"));
        api.post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.showLogD("CANCEL_VIDEO_COLLECTION onSuccess result === " + result.toString());
                String responce = result.toString();
                if (!TextUtils.isEmpty(responce)) {
                    try {
                        JSONObject jsonObject = new JSONObject(responce);
                        int state = jsonObject.getInt("State");
                        String msg = jsonObject.getString("Msg");
                        if (state == 1) {//成功
                            curLesson.setIsCollection(0);
                            handler.sendEmptyMessage(11);
                        } else if (state == -1) {
                            handler.sendEmptyMessage(101);
                        } else {
                            LogUtils.showCenterToast(VideoPlayActivity.this, msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * 设置课程播放次数
     */
    private void setVideoBrowseNum(String videoID) {
        // Called from checkVip only for watchable lessons. Success sends code 0, which shows the
        // lesson's play count plus one.
        String url = ServicePort.SET_VIDEO_BROWSE_NUM;
        //传递的参数
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("VideoID", videoID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String JsonData = jsonObject.toString();
        XUtilHttp api = new XUtilHttp();
        RequestParams params = api.getParam(url, JsonData, DatasUtil.getUserInfo(VideoPlayActivity.this, "Token"));
        api.post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.showLogD("SET_VIDEO_BROWSE_NUM onSuccess result === " + result.toString());
                String responce = result.toString();
                if (!TextUtils.isEmpty(responce)) {
                    try {
                        JSONObject jsonObject = new JSONObject(responce);
                        int state = jsonObject.getInt("State");
                        String msg = jsonObject.getString("Msg");
                        if (state == 1) {//成功
                            handler.sendEmptyMessage(0);
                        } else if (state == -1) {
                            handler.sendEmptyMessage(101);
                        } else {
                            LogUtils.showCenterToast(VideoPlayActivity.this, msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }


    /**
     * 获取评论列表的总数
     */
    private int totalCommentNum = 0;

    /**
     * Requests one page of 10 comments for curLesson and, on success, replaces the shown comments
     * with it and posts the total through code 1. Unlike the JSON endpoints it sends form fields
     * signed with MD5 of the current millisecond time followed by XUtilHttp.APIKey, and reads
     * lower-case state, msg and resultData.
     */
    private void getCommentList(int page) {
        if (commentList == null) {
            commentList = new ArrayList<>();
        }
        String url = ServicePort.GET_COMMENT_LIST;
        XUtilHttp api = new XUtilHttp();
        RequestParams params = new RequestParams(url);
        String currentTime = System.currentTimeMillis() + "";
        params.addBodyParameter("time", currentTime);
        // The time sent and the time hashed must be the same string, so it is computed once above
        // and used for both fields.
        params.addBodyParameter("Token", MD5Utils.toMd5(currentTime + XUtilHttp.APIKey));
        params.addBodyParameter("pageNum", page + "");
        params.addBodyParameter("pageSize", "10");
        params.addBodyParameter("videoId", curLesson.getId() + "");
        params.addBodyParameter("userId", DatasUtil.getUserInfoInt(VideoPlayActivity.this, "UserID") + "");
        api.post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                String responce = result.toString();
                if (!TextUtils.isEmpty(responce)) {
                    try {
                        JSONObject jsonObject = new JSONObject(responce);
                        int state = jsonObject.getInt("state");
                        String msg = jsonObject.getString("msg");
                        if (state == 1) {//成功
                            JSONObject resultData = jsonObject.getJSONObject("resultData");
                            // totalNum is the server's total across all pages, not the length of
                            // this page, so the counter can exceed the 10 items shown.
                            totalCommentNum = resultData.getInt("totalNum");
                            handler.sendEmptyMessage(1);
                            // the reply replaces the list; a failed request keeps the comments shown
                            commentList.clear();
                            JSONArray list = resultData.getJSONArray("list");
                            if (list != null && list.length() > 0) {
                                for (int ii = 0; ii < list.length(); ii++) {
                                    JSONObject item = list.getJSONObject(ii);
                                    Comment comment = new Comment();
                                    comment.setId(item.getString("id"));
                                    comment.setHeadUrl(ServicePort.SERVER + item.getString("logoPath"));
                                    comment.setName(item.getString("userName"));
                                    comment.setContent(item.getString("comment"));
                                    // createTime arrives as a string holding a long and is turned
                                    // into yyyy-MM-dd HH:mm:ss text through DateUtil; a
                                    // non-numeric value throws NumberFormatException, which the
                                    // JSONException catch does not handle.
                                    comment.setTime(DateUtil.getDateToString(Long.valueOf(item.getString("createTime")), "yyyy-MM-dd HH:mm:ss"));
                                    comment.setZanNum(item.getString("voteGoodNum"));
                                    comment.setCaiNum(item.getString("voteBadNum"));
                                    // Vote flags are strings: exactly "0" means not voted and any
                                    // other value means voted.
                                    if (item.getString("voteGoodFlag").equals("0")) {
                                        comment.setZanFlag(false);
                                    } else {
                                        comment.setZanFlag(true);
                                    }
                                    if (item.getString("voteBadFlag").equals("0")) {
                                        comment.setCaiFlag(false);
                                    } else {
                                        comment.setCaiFlag(true);
                                    }
                                    // Empty media paths stay empty, so the adapter gets "" rather
                                    // than the bare server prefix; non-empty paths are prefixed
                                    // with ServicePort.SERVER. The image list below is kept
                                    // exactly as received, with no prefix.
                                    if (item.getString("commentVideo").length() == 0) {
                                        comment.setVideoUrl("");
                                    } else {
                                        comment.setVideoUrl(ServicePort.SERVER + item.getString("commentVideo"));
                                    }
                                    if (item.getString("commentVideoImg").length() == 0) {
                                        comment.setVideoImgUrl("");
                                    } else {
                                        comment.setVideoImgUrl(ServicePort.SERVER + item.getString("commentVideoImg"));
                                    }

                                    /**
                                     * 评论的图片列表
                                     */
                                    JSONArray commentImgList = item.getJSONArray("commentImgList");
                                    List<String> urlList = new ArrayList<>();
                                    for (int z = 0; z < commentImgList.length(); z++) {
                                        String urlItem = commentImgList.getString(z);
                                        urlList.add(urlItem);
                                    }
                                    comment.setPicImgUrls(urlList);

                                    /**
                                     * 评论回复的列表
                                     */
                                    JSONArray replyList = item.getJSONArray("replyList");
                                    List<Reply> replies = new ArrayList<>();
                                    // The reply count is the number of replies included in this
                                    // response; each reply keeps only its user name and text.
                                    if (replyList.length() == 0) {
                                        comment.setCommentNum(0);
                                    } else {
                                        comment.setCommentNum(replyList.length());
                                        for (int j = 0; j < replyList.length(); j++) {
                                            JSONObject replyItem = replyList.getJSONObject(j);
                                            Reply reply = new Reply();
                                            reply.setName(replyItem.getString("userName"));
                                            reply.setContent(replyItem.getString("comment"));
                                            replies.add(reply);
                                        }
                                    }
                                    comment.setReplyList(replies);

                                    commentList.add(comment);
                                }
                            }
                            commentAdapter.notifyDataSetChanged();
                        } else {
                            LogUtils.showCenterToast(VideoPlayActivity.this, msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * 回复评论
     */
    private void addCommentReply(String commentId, final String comment) {
        // Posts a reply with the same time-signed form fields as getCommentList plus the user's
        // stored mobile, image and name.
        String url = ServicePort.ADD_COMMENT_REPLY;
        XUtilHttp api = new XUtilHttp();
        RequestParams params = new RequestParams(url);
        String currentTime = System.currentTimeMillis() + "";
        params.addBodyParameter("time", currentTime);
        params.addBodyParameter("Token", MD5Utils.toMd5(currentTime + XUtilHttp.APIKey));
        params.addBodyParameter("commentId", commentId);
        params.addBodyParameter("comment", comment + "");
        params.addBodyParameter("userId", DatasUtil.getUserInfoInt(VideoPlayActivity.this, "UserID") + "");
        params.addBodyParameter("phone", DatasUtil.getUserInfo(VideoPlayActivity.this, "Mobile"));
        params.addBodyParameter("password", "");
        params.addBodyParameter("logoPath", DatasUtil.getUserInfo(VideoPlayActivity.this, "Image"));
        params.addBodyParameter("name", DatasUtil.getUserInfo(VideoPlayActivity.this, "UserName"));
        api.post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.showLogD("ADD_COMMENT_REPLY onSuccess result === " + result.toString());
                String responce = result.toString();
                if (!TextUtils.isEmpty(responce)) {
                    try {
                        JSONObject jsonObject = new JSONObject(responce);
                        int state = jsonObject.getInt("state");
                        String msg = jsonObject.getString("msg");
                        if (state == 1) {//成功
                            Reply reply = new Reply();
                            reply.setContent(comment);
                            reply.setName(DatasUtil.getUserInfo(VideoPlayActivity.this, "UserName"));
                            // On success the reply is appended locally to curComment, the comment
                            // whose button opened the popup, and the adapter is refreshed instead
                            // of reloading the list.
                            curComment.getReplyList().add(reply);
                            commentAdapter.notifyDataSetChanged();
                        } else if (state == -1) {
                            handler.sendEmptyMessage(101);
                        } else {
                            LogUtils.showCenterToast(VideoPlayActivity.this, msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * 添加课程播放历史记录
     */
    private void addVideoHistory() {
        // Records curLesson in the user's history with its id, CC id, an episodes【name】 title and
        // cover image; type 1 is also what getVideoHistory asks for, so these entries are read
        // back there.
        String url = ServicePort.ADD_INFO_VIDEO_HISTORY;
        XUtilHttp api = new XUtilHttp();
        RequestParams params = new RequestParams(url);
        String currentTime = System.currentTimeMillis() + "";
        params.addBodyParameter("time", currentTime);
        params.addBodyParameter("Token", MD5Utils.toMd5(currentTime + XUtilHttp.APIKey));
        params.addBodyParameter("infoVideoId", curLesson.getId() + "");
        params.addBodyParameter("ccVideoId", curLesson.getCCVideoId() + "");
        params.addBodyParameter("userId", DatasUtil.getUserInfoInt(VideoPlayActivity.this, "UserID") + "");
        params.addBodyParameter("phone", DatasUtil.getUserInfo(VideoPlayActivity.this, "Mobile"));
        params.addBodyParameter("password", "");
        params.addBodyParameter("logoPath", DatasUtil.getUserInfo(VideoPlayActivity.this, "Image"));
        params.addBodyParameter("name", DatasUtil.getUserInfo(VideoPlayActivity.this, "UserName"));
        params.addBodyParameter("title", curLesson.getEpisodes() + "【" + curLesson.getName() + "】");
        params.addBodyParameter("image", curLesson.getUrl());
        params.addBodyParameter("type", "1");
        api.post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.showLogD("ADD_INFO_VIDEO_HISTORY onSuccess result === " + result.toString());
                String responce = result.toString();
                if (!TextUtils.isEmpty(responce)) {
                    try {
                        JSONObject jsonObject = new JSONObject(responce);
                        int state = jsonObject.getInt("state");
                        String msg = jsonObject.getString("msg");
                        // Success needs no view update; only -1 and other failing states are acted
                        // on.
                        if (state == 1) {//成功
                        } else if (state == -1) {
                            handler.sendEmptyMessage(101);
                        } else {
                            LogUtils.showCenterToast(VideoPlayActivity.this, msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }


    /**
     * Reports the share outcome with a toast; onStart does nothing.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            LogUtils.showCenterToast(VideoPlayActivity.this, "成功了");
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            LogUtils.showCenterToast(VideoPlayActivity.this, "失败了");
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            LogUtils.showCenterToast(VideoPlayActivity.this, "取消了");
        }
    };


    /**
     * Loads page 1, 10 per page, of lessons with IsRecommend 1 into lessonList for the horizontal
     * row. Each response appends, and this runs once per screen.
     */
    private void getVideoList() {
        String url = ServicePort.GET_VIDEO_LIST;
        //传递的参数
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Page", 1);
            jsonObject.put("NumPerPage", 10);
            jsonObject.put("IsRecommend", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String JsonData = jsonObject.toString();
        XUtilHttp api = new XUtilHttp();
        RequestParams params = api.getParam(url, JsonData, DatasUtil.getUserInfo(VideoPlayActivity.this, "Token"));
        api.post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.showLogD("GET_VIDEO_LIST_1" + result.toString());
                String responce = result.toString();
                if (!TextUtils.isEmpty(responce)) {
                    try {
                        JSONObject jsonObject = new JSONObject(responce);
                        int state = jsonObject.getInt("State");
                        String msg = jsonObject.getString("Msg");
                        if (state == 1) {//成功
                            JSONArray lists = jsonObject.getJSONArray("ResultData");
                            if (lists.length() > 0) {
                                for (int i = 0; i < lists.length(); i++) {
                                    JSONObject item = lists.getJSONObject(i);
                                    Lesson lesson = new Lesson();
                                    lesson.setId(item.getString("VideoID"));
                                    lesson.setName(item.getString("Title"));
                                    lesson.setEpisodes(item.getString("Episodes"));
                                    lesson.setUrl(item.getString("Image"));
                                    // IsVip 0 means free; any other number marks the lesson as
                                    // needing VIP.
                                    if (item.getInt("IsVip") == 0) {
                                        lesson.setNeedVip(false);
                                    } else {
                                        lesson.setNeedVip(true);
                                    }
                                    lessonList.add(lesson);
                                }
                                LogUtils.showLogD("GET_VIDEO_LIST_2" + lessonList.toString());
                                lessonAdapter3.notifyDataSetChanged();
                            }
                        } else if (state == -1) {
                            handler.sendEmptyMessage(101);
                        } else {
                            LogUtils.showCenterToast(VideoPlayActivity.this, msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.showLogI("onError result === " + ex.getMessage());
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * 获取视频详情信息
     */
    private void getVideoDetails(String videoID, int userId) {
        // Fetches details for the recommended lesson in curLesson2 and copies the CC id, favourite
        // flag, play count and likes into it before code 3 reopens the screen with it;
        // curCCVideoId keeps the same id.
        String url = ServicePort.GET_VIDEO_DETAILS;
        //传递的参数
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("VideoID", videoID);
            jsonObject.put("UserID", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String JsonData = jsonObject.toString();
        XUtilHttp api = new XUtilHttp();
        RequestParams params = api.getParam(url, JsonData, DatasUtil.getUserInfo(VideoPlayActivity.this, "Token"));
        api.post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.showLogD("GET_VIDEO_DETAILS onSuccess result === " + result.toString());
                String responce = result.toString();
                if (!TextUtils.isEmpty(responce)) {
                    try {
                        JSONObject jsonObject = new JSONObject(responce);
                        int state = jsonObject.getInt("State");
                        String msg = jsonObject.getString("Msg");
                        if (state == 1) {//成功
                            JSONObject resultData = jsonObject.getJSONObject("ResultData");
                            curCCVideoId = resultData.getString("CCVideoID");
                            curLesson2.setCCVideoId(curCCVideoId);
                            curLesson2.setIsCollection(resultData.getInt("IsCollection"));
                            curLesson2.setPlayNum(resultData.getInt("BrowseNum"));
                            curLesson2.setFavNum(resultData.getInt("Likes"));
                            handler.sendEmptyMessage(3);
                        } else if (state == -1) {
                            handler.sendEmptyMessage(101);
                        } else {
                            LogUtils.showCenterToast(VideoPlayActivity.this, msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }


    /**
     * 获取全部课程
     */
    private void getDefVideoList(int page) {
        // Loads one page of all lessons, 100 per page with IsRecommend 0, and appends them to
        // playLessonList, so the playlist keeps earlier pages and the 1-based index stays valid
        // across pages.
        LogUtils.showLogD("VideoList_Page：" + page);
        String url = ServicePort.GET_VIDEO_LIST;
        //传递的参数
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Page", page);
            jsonObject.put("NumPerPage", 100);
            jsonObject.put("IsRecommend", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String JsonData = jsonObject.toString();
        XUtilHttp api = new XUtilHttp();
        RequestParams params = api.getParam(url, JsonData, DatasUtil.getUserInfo(VideoPlayActivity.this, "Token"));
        api.post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.showLogD("VideoList_Def：" + result.toString());
                String response = result.toString();
                if (!TextUtils.isEmpty(response)) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        int state = jsonObject.getInt("State");
                        String msg = jsonObject.getString("Msg");
                        if (state == 1) {//成功
                            JSONArray lists = jsonObject.getJSONArray("ResultData");
                            if (lists != null && lists.length() > 0) {
                                for (int i = 0; i < lists.length(); i++) {
                                    JSONObject item = lists.getJSONObject(i);
                                    Lesson lesson = new Lesson();
                                    lesson.setId(item.getString("VideoID"));
                                    lesson.setName(item.getString("Title"));
                                    lesson.setEpisodes(item.getString("Episodes"));
                                    lesson.setUrl(item.getString("Image"));
                                    lesson.setPlayNum(item.getInt("BrowseNum"));
                                    lesson.setFavNum(item.getInt("Likes"));
                                    if (item.getInt("IsVip") == 0) {
                                        lesson.setNeedVip(false);
                                    } else {
                                        lesson.setNeedVip(true);
                                    }
                                    playLessonList.add(lesson);
                                }
                                // A non-empty page answers 7001 and an empty one 7002; while
                                // playEnd is false the handler ignores both.
                                handler.sendEmptyMessage(7001);
                            } else {
                                LogUtils.showLogD("VideoList_Def：没有更多数据");
                                handler.sendEmptyMessage(7002);
                            }
                        } else if (state == -1) {
                            handler.sendEmptyMessage(101);
                        } else {
                            LogUtils.showCenterToast(VideoPlayActivity.this, msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.showLogI("onError result === " + ex.getMessage());
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }


    /**
     * 获取浏览历史记录
     */
    private void getVideoHistory(int page) {
        // Reads a history page of 100 entries of type 1, using the time-signed form and lower-case
        // keys. These items fill local id, id, title, CC id, image and time, but no episodes or
        // VIP flag.
        LogUtils.showLogD("VideoList_Page：" + page);
        String url = ServicePort.GET_INFO_VIDEO_HISTORYLIST;
        XUtilHttp api = new XUtilHttp();
        RequestParams params = new RequestParams(url);
        String currentTime = System.currentTimeMillis() + "";
        params.addBodyParameter("time", currentTime);
        params.addBodyParameter("Token", MD5Utils.toMd5(currentTime + XUtilHttp.APIKey));
        params.addBodyParameter("pageNum", page + "");
        params.addBodyParameter("pageSize", "100");
        params.addBodyParameter("userId", DatasUtil.getUserInfoInt(VideoPlayActivity.this, "UserID") + "");
        params.addBodyParameter("phone", DatasUtil.getUserInfo(VideoPlayActivity.this, "Mobile"));
        params.addBodyParameter("password", "");
        params.addBodyParameter("logoPath", DatasUtil.getUserInfo(VideoPlayActivity.this, "Image"));
        params.addBodyParameter("name", DatasUtil.getUserInfo(VideoPlayActivity.this, "UserName"));
        params.addBodyParameter("type", "1");
        api.post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.showLogD("VideoList_His：" + result.toString());
                String response = result.toString();
                try {
                    if (!TextUtils.isEmpty(response)) {
                        JSONObject jsonObject = new JSONObject(response);
                        int state = jsonObject.getInt("state");
                        jsonObject.getString("msg");
                        if (state == 1) {//成功
                            JSONArray lists = jsonObject.getJSONArray("resultData");
                            if (lists.length() > 0) {
                                for (int i = 0; i < lists.length(); i++) {
                                    JSONObject item = lists.getJSONObject(i);
                                    Lesson lesson = new Lesson();
                                    lesson.setLocalId(item.getInt("id"));
                                    lesson.setId(item.getString("infoVideoId"));
                                    lesson.setName(item.getString("title"));
                                    lesson.setCCVideoId(item.getString("ccVideoId"));
                                    lesson.setUrl(item.getString("image"));
                                    // createDate is converted like comment times: the string is
                                    // read as a long and formatted through DateUtil.
                                    lesson.setTime(DateUtil.getDateToString(Long.valueOf(item.getString("createDate")), "yyyy-MM-dd HH:mm:ss"));
                                    playLessonList.add(lesson);
                                }
                                handler.sendEmptyMessage(7001);
                            } else {
                                LogUtils.showLogD("VideoList_Def：没有更多数据");
                                handler.sendEmptyMessage(7002);
                            }
                        } else if (state == -1) {
                            handler.sendEmptyMessage(101);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * 获取我的收藏课程
     */
    private void getFavVideoList(int page) {
        LogUtils.showLogD("VideoList_Page：" + page);
        // Reads a favourites page of 100 for the stored UserID through the JSON form; items carry
        // id, title, image and the AddDate text as time, but no episodes or VIP flag.
        String url = ServicePort.GET_VIDEO_COLLECTIONLIST;
        //传递的参数
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("UserID", DatasUtil.getUserInfoInt(VideoPlayActivity.this, "UserID"));
            jsonObject.put("Page", page);
            jsonObject.put("NumPerPage", 100);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String JsonData = jsonObject.toString();
        XUtilHttp api = new XUtilHttp();
        RequestParams params = api.getParam(url, JsonData, DatasUtil.getUserInfo(VideoPlayActivity.this, "Token"));
        api.post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.showLogD("VideoList_Fav：" + result.toString());
                String response = result.toString();
                try {
                    if (!TextUtils.isEmpty(response)) {
                        JSONObject jsonObject = new JSONObject(response);
                        int state = jsonObject.getInt("State");
                        String msg = jsonObject.getString("Msg");
                        if (state == 1) {//成功
                            JSONArray lists = jsonObject.getJSONArray("ResultData");
                            if (lists.length() > 0) {
                                for (int i = 0; i < lists.length(); i++) {
                                    JSONObject item = lists.getJSONObject(i);
                                    Lesson lesson = new Lesson();
                                    lesson.setId(item.getString("VideoID"));
                                    lesson.setName(item.getString("Title"));
                                    lesson.setUrl(item.getString("Image"));
                                    lesson.setTime(item.getString("AddDate"));
                                    playLessonList.add(lesson);
                                }
                                handler.sendEmptyMessage(7001);
                            } else {
                                LogUtils.showLogD("VideoList_Def：没有更多数据");
                                handler.sendEmptyMessage(7002);
                            }
                        } else if (state == -1) {
                            handler.sendEmptyMessage(101);
                        } else {
                            LogUtils.showCenterToast(VideoPlayActivity.this, msg);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.showLogI("onError result === " + ex.getMessage());
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * 获取推荐课程
     */
    private void getTJVideoList() {
        // Same request as getVideoList, page 1 of 10 recommended lessons, but it fills the
        // playlist; onPlayOver and code 7001 end playback for this source instead of asking for
        // page 2.
        String url = ServicePort.GET_VIDEO_LIST;
        //传递的参数
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Page", 1);
            jsonObject.put("NumPerPage", 10);
            jsonObject.put("IsRecommend", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String JsonData = jsonObject.toString();
        XUtilHttp api = new XUtilHttp();
        RequestParams params = api.getParam(url, JsonData, DatasUtil.getUserInfo(VideoPlayActivity.this, "Token"));
        api.post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.showLogD("VideoList_Tj：" + result.toString());
                String response = result.toString();
                if (!TextUtils.isEmpty(response)) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        int state = jsonObject.getInt("State");
                        String msg = jsonObject.getString("Msg");
                        if (state == 1) {//成功
                            JSONArray lists = jsonObject.getJSONArray("ResultData");
                            if (lists.length() > 0) {
                                for (int i = 0; i < lists.length(); i++) {
                                    JSONObject item = lists.getJSONObject(i);
                                    Lesson lesson = new Lesson();
                                    lesson.setId(item.getString("VideoID"));
                                    lesson.setName(item.getString("Title"));
                                    lesson.setEpisodes(item.getString("Episodes"));
                                    lesson.setUrl(item.getString("Image"));
                                    if (item.getInt("IsVip") == 0) {
                                        lesson.setNeedVip(false);
                                    } else {
                                        lesson.setNeedVip(true);
                                    }
                                    playLessonList.add(lesson);
                                }
                                handler.sendEmptyMessage(7001);
                            } else {
                                LogUtils.showLogD("VideoList_Def：没有更多数据");
                                handler.sendEmptyMessage(7002);
                            }
                        } else if (state == -1) {
                            handler.sendEmptyMessage(101);
                        } else {
                            LogUtils.showCenterToast(VideoPlayActivity.this, msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.showLogI("onError result === " + ex.getMessage());
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * 获取下一课程详情（CCVideoID 与收藏状态）
     */
    private void getNextVideoDetails(String videoID, int userId) {
        // Same endpoint as getVideoDetails, but the result goes to the playing lesson: curLesson,
        // already the next playlist item, gets title, episodes, counts and VIP flag from the
        // server, while the CC id and favourite flag wait in nextCCVideoId and nextIsCollection
        // until code 30 applies them.
        String url = ServicePort.GET_VIDEO_DETAILS;
        //传递的参数
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("VideoID", videoID);
            jsonObject.put("UserID", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String JsonData = jsonObject.toString();
        XUtilHttp api = new XUtilHttp();
        RequestParams params = api.getParam(url, JsonData, DatasUtil.getUserInfo(VideoPlayActivity.this, "Token"));
        api.post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.showLogD("GET_VIDEO_DETAILS onSuccess result === " + result.toString());
                String responce = result.toString();
                if (!TextUtils.isEmpty(responce)) {
                    try {
                        JSONObject jsonObject = new JSONObject(responce);
                        int state = jsonObject.getInt("State");
                        String msg = jsonObject.getString("Msg");
                        if (state == 1) {//成功
                            JSONObject resultData = jsonObject.getJSONObject("ResultData");
                            nextCCVideoId = resultData.getString("CCVideoID");
                            nextIsCollection = resultData.getInt("IsCollection");
                            curLesson.setName(resultData.getString("Title"));
                            curLesson.setEpisodes(resultData.getString("Episodes"));
                            curLesson.setPlayNum(resultData.getInt("BrowseNum"));
                            curLesson.setFavNum(resultData.getInt("Likes"));
                            // The VIP flag is read here because list items from history and
                            // favourites do not carry it, so checkVip in code 30 sees the server's
                            // value.
                            curLesson.setNeedVip(resultData.getInt("IsVip") != 0);
                            handler.sendEmptyMessage(30);
                        } else if (state == -1) {
                            handler.sendEmptyMessage(101);
                        } else {
                            LogUtils.showCenterToast(VideoPlayActivity.this, msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A failed request only shows a toast; playback stays stopped at the end of the
                // previous lesson, and playEnd stays true.
                LogUtils.showCenterToast(VideoPlayActivity.this, "加载失败，请稍后重试");
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Teardown: the DRM stream is disconnected, both timers are cancelled and the player is
     * released before casting is stopped and the service unbound.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        MyApplication.getDRMServer().disconnectCurrentStream();
        cancelProjectionTimer();
        cancelSearchDeviceTimer();
        if (video_play_view != null) {
            video_play_view.release();
        }
        // stop casting while the service and the manager are still there
        if (isProjectioning) {
            stopProjection();
        }
        // Unbinds only when the picker bound the service at least once, then destroys the manager.
        if (isBindService) {
            unbindService(serviceConnection);
            ProjectionManager.getInstance().destroy();
            ProjectionManager.getInstance().destroy();
        }
        // The receiver exists only if the device picker was opened, so it is unregistered only in
        // that case.
        if (mTransportStateBroadcastReceiver != null) {
            unregisterReceiver(mTransportStateBroadcastReceiver);
        }
    }

    /**
     * Back closes layers from the top: the device picker, then the overlay for streams not sent to
     * devices, then an active cast, which is stopped; only when none of these applies does the
     * screen close.
     */
    @Override
    public void onBackPressed() {
        if (ll_select_projection_device.getVisibility() == View.VISIBLE) {
            ll_select_projection_device.setVisibility(View.GONE);
            cancelSearchDeviceTimer();
            video_play_view.restart();
        } else if (ll_projection_screen.getVisibility() == View.VISIBLE) {
            ll_projection_screen.setVisibility(View.GONE);
            video_play_view.restart();
        } else if (isProjectioning) {
            stopProjection();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Runs on the main thread and turns cast events from control callbacks, broadcasts and the
     * position poll into view and state changes.
     */
    private final class ProjectionHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case PLAY_ACTION:
                    isProjectioningPause = false;
                    tv_projection_state.setText("正在投屏播放中");
                    // When a cast starts after local playback, the renderer is moved to the local
                    // position once; a successful seek clears isProjectionContinue so later PLAY
                    // messages do not seek again.
                    if (video_play_view.getCurrentPosition() > 0 && isProjectionContinue) {
                        projectionPlayControl.seek(video_play_view.getCurrentPosition(), new ProjectionControlCallback() {
                            @Override
                            public void success(ProjectionIResponse response) {
                                isProjectionContinue = false;
                            }

                            @Override
                            public void fail(ProjectionIResponse response) {

                            }
                        });
                    }
                    break;
                // Also reached from broadcasts, so the state is set to 2 here as well as in
                // pauseProjection.
                case PAUSE_ACTION:
                    tv_projection_state.setText("已暂停");
                    isProjectioningPause = true;
                    projectionPlayControl.setCurrentState(2);
                    break;
                case STOP_ACTION:
                    projectionIsOver();
                    break;
                case ERROR_ACTION:
                    // A failure only shows the fail panel; isProjectioning and the casting view
                    // stay as they were until the panel's close button is used.
                    ll_connect_projection_fail.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * The first three codes equal the cast states used with setCurrentState (1 playing, 2 paused,
     * 3 stopped); ERROR_ACTION has no matching state.
     */
    public static final int STOP_ACTION = 3;
    public static final int PAUSE_ACTION = 2;
    public static final int PLAY_ACTION = 1;
    public static final int ERROR_ACTION = 4;
    /**
     * Created with the activity on the main thread, so timer, broadcast and library callbacks all
     * hand their results to the UI thread through it.
     */
    private Handler mHandler = new ProjectionHandler();

    // 定时器，每隔1s获取投屏播放进度
    class ProjectionTask extends TimerTask {
        /**
         * Runs on the Timer thread once a second; the position reply is checked on the UI thread
         * and, with a known duration, a track within 2 seconds of its end counts as finished. For
         * a 300-second track, elapsed 298 sends STOP_ACTION, which ends the cast through
         * projectionIsOver.
         */
        @Override
        public void run() {
            projectionPlayControl.getPositionInfo(new ProjectionControlReceiveCallback() {

                @Override
                public void receive(ProjectionIResponse response) {
                    ProjectionPositionResponse projectionPositionResponse = (ProjectionPositionResponse) response;
                    PositionInfo positionInfo = projectionPositionResponse.getResponse();
                    final long trackDurationSeconds = positionInfo.getTrackDurationSeconds();
                    final long trackElapsedSeconds = positionInfo.getTrackElapsedSeconds();
                    if (MultiUtils.isActivityAlive(VideoPlayActivity.this)) {
                        VideoPlayActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (trackDurationSeconds > 0L && trackElapsedSeconds >= (trackDurationSeconds - 2)) {
                                    mHandler.sendEmptyMessage(STOP_ACTION);
                                }
                            }
                        });
                    }
                }

                @Override
                public void success(ProjectionIResponse response) {

                }

                @Override
                public void fail(ProjectionIResponse response) {

                }
            });
        }

    }

    class SearchDeviceTask extends TimerTask {
        @Override
        public void run() {
            // Ticks that arrive after the activity is gone are dropped.
            if (MultiUtils.isActivityAlive(VideoPlayActivity.this)) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The first tick runs at once, so the count goes from 8 to 7 immediately
                        // and reaches 0 on the eighth tick, about 7 seconds later; only then, with
                        // no devices, is the not-found view shown. Once any device is listed the
                        // searching view is shown instead. The count keeps falling below 0 until
                        // the timer is cancelled, so the not-found switch happens only at exactly
                        // 0.
                        SEARCH_DEVICE_TIME--;
                        if (SEARCH_DEVICE_TIME == 0 && datas.size() < 1) {
                            ll_searching_device.setVisibility(View.GONE);
                            ll_not_find_device.setVisibility(View.VISIBLE);
                        } else if (datas.size() > 0) {
                            ll_searching_device.setVisibility(View.VISIBLE);
                            ll_not_find_device.setVisibility(View.GONE);
                        }
                    }
                });
            }
        }

    }
}
