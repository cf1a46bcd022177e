/*
 * Binds a list of Comment objects to rows inflated from item_comment, showing avatar, name, text,
 * time, vote counters, a nested reply list and either one video thumbnail or up to three pictures.
 * Each getView call reuses or creates a ViewHolder, fills it from the Comment at that position and
 * installs click handlers that open VideoShowActivity or PicShowActivity, pass reply taps to the
 * ReplyListener, or record a vote. A vote changes the Comment in place, then setZanCai posts it
 * and calls notifyDataSetChanged when the server answers with state 1. setReplyListener has to be
 * called before any reply button can be tapped.
 */
package com.android.fanrui.charschool.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.fanrui.charschool.R;
import com.android.fanrui.charschool.activity.PicShowActivity;
import com.android.fanrui.charschool.activity.VideoShowActivity;
import com.android.fanrui.charschool.bean.Comment;
import com.android.fanrui.charschool.bean.Reply;
import com.android.fanrui.charschool.http.ServicePort;
import com.android.fanrui.charschool.http.XUtilHttp;
import com.android.fanrui.charschool.util.DatasUtil;
import com.android.fanrui.charschool.util.LogUtils;
import com.android.fanrui.charschool.util.MD5Utils;
import com.android.fanrui.charschool.view.GlideCircleTransform;
import com.android.fanrui.charschool.view.GlideRoundTransform;
import com.android.fanrui.charschool.view.MyListView;
import com.bumptech.glide.Glide;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

public class CommentAdapter extends BaseAdapter {

    /**
     * Used for inflating, for Glide loads, for starting the media activities and for reading the
     * stored user info in setZanCai.
     */
    private Context context;
    private LayoutInflater inflater;
    /**
     * Held by reference, not copied; getCount and getView read it on every layout pass, so whoever
     * changes the list must call notifyDataSetChanged afterwards.
     */
    private List<Comment> commentList;
    /**
     * Called directly by the reply button handler, so it must be set through setReplyListener
     * before rows can be tapped.
     */
    public ReplyListener replyListener;
    /**
     * Only the ReplyAdapter made for the most recently bound row with replies; every such getView
     * call replaces it, and getReplyAdapter returns this last one.
     */
    private ReplyAdapter replyAdapter;
    /**
     * Caches each row's child views in the row's tag so a recycled row skips the findViewById
     * lookups.
     */
    private static class ViewHolder{
        private ImageView item_comment_header_img;
        private LinearLayout item_comment_pic_view;
        private RelativeLayout item_comment_video_and_pic_view,item_comment_video_view;
        private RelativeLayout item_comment_pic_view1,item_comment_pic_view2,item_comment_pic_view3;
        private TextView item_comment_name_text,item_comment_reply_bt,item_comment_content_text,item_comment_time_text,item_comment_zan_text,item_comment_cai_text,item_comment_reply_num_text;
        private ImageView item_comment_cai_bt,item_comment_zan_bt,item_comment_video_img,item_comment_pic1,item_comment_pic2,item_comment_pic3;
        private MyListView item_comment_reply_list_view;
        private RelativeLayout item_comment_reply_view;
    }

    /**
     * The inflater is fetched once here and reused for every new row.
     */
    public CommentAdapter(Context context, List<Comment> commentList) {
        this.context = context;
        this.commentList = commentList;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return commentList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself as an Integer, not the Comment; callers needing the Comment
        // must index commentList themselves.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Binds one row: it gets or builds the holder, fills text and icons, chooses the media layout
     * and then replaces every click listener, since a recycled row still carries the listeners of
     * the comment it showed before.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means no row is free to recycle, so a row is inflated and its views
        // are looked up once and stored in the tag; otherwise the stored holder is read back.
        if(convertView==null){
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_comment, parent, false);
            holder.item_comment_header_img = (ImageView) convertView.findViewById(R.id.item_comment_header_img);
            holder.item_comment_name_text = (TextView) convertView.findViewById(R.id.item_comment_name_text);
            holder.item_comment_reply_bt = (TextView) convertView.findViewById(R.id.item_comment_reply_bt);
            holder.item_comment_content_text = (TextView) convertView.findViewById(R.id.item_comment_content_text);
            holder.item_comment_video_and_pic_view = (RelativeLayout) convertView.findViewById(R.id.item_comment_video_and_pic_view);
            holder.item_comment_video_view = (RelativeLayout) convertView.findViewById(R.id.item_comment_video_view);
            holder.item_comment_video_img = (ImageView) convertView.findViewById(R.id.item_comment_video_img);
            holder.item_comment_pic_view = (LinearLayout) convertView.findViewById(R.id.item_comment_pic_view);
            holder.item_comment_pic1 = (ImageView) convertView.findViewById(R.id.item_comment_pic1);
            holder.item_comment_pic2 = (ImageView) convertView.findViewById(R.id.item_comment_pic2);
            holder.item_comment_pic3 = (ImageView) convertView.findViewById(R.id.item_comment_pic3);
            holder.item_comment_time_text = (TextView) convertView.findViewById(R.id.item_comment_time_text);
            holder.item_comment_zan_text = (TextView) convertView.findViewById(R.id.item_comment_zan_text);
            holder.item_comment_zan_bt = (ImageView) convertView.findViewById(R.id.item_comment_zan_bt);
            holder.item_comment_cai_text = (TextView) convertView.findViewById(R.id.item_comment_cai_text);
            holder.item_comment_cai_bt = (ImageView) convertView.findViewById(R.id.item_comment_cai_bt);
            holder.item_comment_reply_num_text = (TextView) convertView.findViewById(R.id.item_comment_reply_num_text);
            holder.item_comment_reply_view = (RelativeLayout) convertView.findViewById(R.id.item_comment_reply_view);
            holder.item_comment_reply_list_view = (MyListView) convertView.findViewById(R.id.item_comment_reply_list_view);
            holder.item_comment_pic_view1 = (RelativeLayout) convertView.findViewById(R.id.item_comment_pic_view1);
            holder.item_comment_pic_view2 = (RelativeLayout) convertView.findViewById(R.id.item_comment_pic_view2);
            holder.item_comment_pic_view3 = (RelativeLayout) convertView.findViewById(R.id.item_comment_pic_view3);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }



        // Declared final because the click handlers below keep this Comment and change it later.
        final Comment comment = commentList.get(position);
        Glide.with(context).load(comment.getHeadUrl())
                .transform(new GlideCircleTransform(context))
                .error(R.mipmap.set_info_header)
                .into(holder.item_comment_header_img);
        holder.item_comment_name_text.setText(comment.getName());
        holder.item_comment_content_text.setText(comment.getContent());
        holder.item_comment_time_text.setText(comment.getTime());
        holder.item_comment_zan_text.setText(comment.getZanNum()+"");
        holder.item_comment_cai_text.setText(comment.getCaiNum()+"");
        holder.item_comment_reply_num_text.setText(comment.getCommentNum()+"");
        holder.item_comment_zan_bt.setTag(position);
        // Both branches set an icon on purpose: a recycled row would otherwise keep the selected
        // icon of the comment it showed before.
        if(comment.isCaiFlag()){
            holder.item_comment_cai_bt.setImageResource(R.mipmap.video_icon_down_sel);
        }else {
            holder.item_comment_cai_bt.setImageResource(R.mipmap.video_icon_down);
        }
        if(comment.isZanFlag()){
            holder.item_comment_zan_bt.setImageResource(R.mipmap.video_icon_top_sel);
        }else {
            holder.item_comment_zan_bt.setImageResource(R.mipmap.video_icon_top);
        }


        // A new ReplyAdapter is built on each bind of a row with replies; getReplyList must not
        // return null, since size is called on it directly.
        List<Reply> replyList = comment.getReplyList();
        if(replyList.size()>0){
            holder.item_comment_reply_view.setVisibility(View.VISIBLE);
            replyAdapter = new ReplyAdapter(context,replyList);
            holder.item_comment_reply_list_view.setAdapter(replyAdapter);
            replyAdapter.notifyDataSetChanged();
        }else {
            holder.item_comment_reply_view.setVisibility(View.GONE);
        }

        // Picks one of three media layouts. With an empty video URL and no pictures the whole
        // media area is GONE; with a video URL only the video thumbnail shows; with an empty video
        // URL and pictures the picture strip shows. Example: video URL "" with two picture paths
        // gives the third branch, showing slots 1 and 2.
        final List<String> imgUrls = comment.getPicImgUrls();
        if(comment.getVideoUrl().length()==0&&imgUrls.size()==0){
            holder.item_comment_video_and_pic_view.setVisibility(View.GONE);
        }else if(comment.getVideoUrl()!=null&&comment.getVideoUrl().length()>0){
            holder.item_comment_video_and_pic_view.setVisibility(View.VISIBLE);
            holder.item_comment_video_view.setVisibility(View.VISIBLE);
            holder.item_comment_pic_view.setVisibility(View.GONE);
            Glide.with(context).load(comment.getVideoImgUrl())
                    .transform(new GlideRoundTransform(context, 4))
                    .into(holder.item_comment_video_img);
            // The tap opens VideoShowActivity with the thumbnail URL as CUR_VIDEO_IMG and the
            // video URL as CUR_VIDEO.
            holder.item_comment_video_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    context.startActivity(new Intent(context,VideoShowActivity.class)
                    .putExtra("CUR_VIDEO_IMG",comment.getVideoImgUrl())
                    .putExtra("CUR_VIDEO",comment.getVideoUrl()));
                }
            });
        }else if(comment.getVideoUrl().length()==0&&imgUrls.size()>0){
            holder.item_comment_video_and_pic_view.setVisibility(View.VISIBLE);
            holder.item_comment_video_view.setVisibility(View.GONE);
            holder.item_comment_pic_view.setVisibility(View.VISIBLE);
            // Unused slots are set INVISIBLE rather than GONE, so they still take up layout space
            // and the shown pictures keep their slot positions.
            if(imgUrls.size()==1){
                holder.item_comment_pic_view1.setVisibility(View.VISIBLE);
                holder.item_comment_pic_view2.setVisibility(View.INVISIBLE);
                holder.item_comment_pic_view3.setVisibility(View.INVISIBLE);
                // Picture paths are joined onto ServicePort.SERVER, and the same full URL is
                // passed to PicShowActivity as CUR_PIC so the viewer opens the image shown in the
                // slot.
                Glide.with(context).load(ServicePort.SERVER + imgUrls.get(0))
                        .transform(new GlideRoundTransform(context, 4))
                        .into(holder.item_comment_pic1);
                holder.item_comment_pic_view1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        context.startActivity(new Intent(context,PicShowActivity.class)
                                .putExtra("CUR_PIC",ServicePort.SERVER + imgUrls.get(0)));
                    }
                });
            }else if(imgUrls.size()==2){
                holder.item_comment_pic_view1.setVisibility(View.VISIBLE);
                holder.item_comment_pic_view2.setVisibility(View.VISIBLE);
                holder.item_comment_pic_view3.setVisibility(View.INVISIBLE);
                Glide.with(context).load(ServicePort.SERVER + imgUrls.get(0))
                        .transform(new GlideRoundTransform(context, 4))
                        .into(holder.item_comment_pic1);
                Glide.with(context).load(ServicePort.SERVER + imgUrls.get(1))
                        .transform(new GlideRoundTransform(context, 4))
                        .into(holder.item_comment_pic2);
                holder.item_comment_pic_view1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        context.startActivity(new Intent(context,PicShowActivity.class)
                                .putExtra("CUR_PIC",ServicePort.SERVER + imgUrls.get(0)));
                    }
                });
                holder.item_comment_pic_view2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        context.startActivity(new Intent(context,PicShowActivity.class)
                                .putExtra("CUR_PIC",ServicePort.SERVER + imgUrls.get(1)));
                    }
                });
            }else if(imgUrls.size()==3){
                holder.item_comment_pic_view1.setVisibility(View.VISIBLE);
                holder.item_comment_pic_view2.setVisibility(View.VISIBLE);
                holder.item_comment_pic_view3.setVisibility(View.VISIBLE);
                Glide.with(context).load(ServicePort.SERVER + imgUrls.get(0))
                        .transform(new GlideRoundTransform(context, 4))
                        .into(holder.item_comment_pic1);
                Glide.with(context).load(ServicePort.SERVER + imgUrls.get(1))
                        .transform(new GlideRoundTransform(context, 4))
                        .into(holder.item_comment_pic2);
                Glide.with(context).load(ServicePort.SERVER + imgUrls.get(2))
                        .transform(new GlideRoundTransform(context, 4))
                        .into(holder.item_comment_pic3);
                holder.item_comment_pic_view1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        context.startActivity(new Intent(context,PicShowActivity.class)
                                .putExtra("CUR_PIC",ServicePort.SERVER + imgUrls.get(0)));
                    }
                });
                holder.item_comment_pic_view2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        context.startActivity(new Intent(context,PicShowActivity.class)
                                .putExtra("CUR_PIC",ServicePort.SERVER + imgUrls.get(1)));
                    }
                });
                holder.item_comment_pic_view3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        context.startActivity(new Intent(context,PicShowActivity.class)
                                .putExtra("CUR_PIC",ServicePort.SERVER + imgUrls.get(2)));
                    }
                });
            }
        }
        // Voting works at most once per comment: the flag is set, the count is raised locally and
        // only then is the server told. Example: a count of "7" becomes "8" and setZanCai(id, 1)
        // is sent. A count that is not a decimal number makes Integer.valueOf throw
        // NumberFormatException. The row is redrawn only when the server answers with state 1; on
        // any other answer the local change still shows at the next redraw.
        holder.item_comment_zan_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!comment.isZanFlag()){
                    comment.setZanFlag(true);
                    comment.setZanNum(String.valueOf(Integer.valueOf(comment.getZanNum())+1));
                    setZanCai(comment.getId(),1);
                }
            }
        });

        // Same steps as the zan handler, applied to the cai flag and count and sent as type 2.
        holder.item_comment_cai_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!comment.isCaiFlag()){
                    comment.setCaiFlag(true);
                    comment.setCaiNum(String.valueOf(Integer.valueOf(comment.getCaiNum())+1));
                    setZanCai(comment.getId(),2);
                }
            }
        });

        // Passes the whole Comment so the listener can tell which comment is being replied to.
        holder.item_comment_reply_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                replyListener.reply(comment);
            }
        });
        return convertView;
    }

    public interface ReplyListener{
        void reply(Comment comment);
    }

    /**
     * Must be called before the list is shown, since the reply button handler calls the listener
     * without checking it.
     */
    public void setReplyListener(ReplyListener replyListener){
        this.replyListener = replyListener;
    }

    /**
     * Gives the adapter of the last bound row that had replies, or null if no such row has been
     * bound yet.
     */
    public ReplyAdapter getReplyAdapter(){
        return replyAdapter;
    }


    // Sends a vote for the comment: type 1 = zan, type 2 = cai
    private void setZanCai(String commentId,int type){
        // Builds a signed POST: the token is the MD5 of the timestamp string followed by
        // XUtilHttp.APIKey, so time and Token must come from the same currentTime value, and the
        // user fields are read from the stored user info on each call.
        String url = ServicePort.COMMENT_VOTE;
        XUtilHttp api = new XUtilHttp();
        final RequestParams params = new RequestParams(url);
        String currentTime = System.currentTimeMillis() + "";
        params.addBodyParameter("time", currentTime);
        params.addBodyParameter("Token", MD5Utils.toMd5(currentTime+ XUtilHttp.APIKey));
        params.addBodyParameter("commentId", commentId);
        params.addBodyParameter("type", type+"");
        params.addBodyParameter("userId", DatasUtil.getUserInfoInt(context, "UserID") + "");
        params.addBodyParameter("phone", DatasUtil.getUserInfo(context,"Mobile"));
        params.addBodyParameter("password", "");
        params.addBodyParameter("logoPath", DatasUtil.getUserInfo(context,"Image"));
        params.addBodyParameter("name", DatasUtil.getUserInfo(context,"UserName"));
        // The request runs asynchronously; the handlers change the Comment before calling this and
        // do not wait for the result.
        api.post(params,new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.showLogD("COMMENT_VOTE onSuccess result === "+result.toString());
                String responce = result.toString();
                // An empty body is ignored and nothing is redrawn.
                if(!TextUtils.isEmpty(responce)){
                    try {
                        JSONObject jsonObject = new JSONObject(responce);
                        // A missing or non-integer "state" throws JSONException, which is caught
                        // and printed, so the row is not redrawn.
                        int state = jsonObject.getInt("state");
                        jsonObject.getString("msg");
                        // Only state 1 redraws the list, so the new icons and counts set in the
                        // click handler appear.
                        if(state==1){
                            notifyDataSetChanged();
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
}
