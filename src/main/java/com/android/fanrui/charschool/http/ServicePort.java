/*
 * Holds every endpoint URL as a constant, each built by joining a base address with a path. Paths
 * on API are JSON endpoints, called through XUtilHttp.getParam and answering with capitalised
 * keys. Paths on SERVER take signed form posts carrying time and Token body parameters and answer
 * with lowercase keys. The constants are built once, when the class is first initialised.
 */
package com.android.fanrui.charschool.http;

/**
 * 接口地址。API 为 JSON 接口，SERVER 为表单接口；两个地址可由系统属性
 * charschool.api / charschool.server 改写
 */
public class ServicePort {

    /**
     * The property is read only at class initialisation, so it has to be set before ServicePort is
     * first touched. A later change has no effect on these static final values.
     */
    public static final String API = System.getProperty("charschool.api", "http://app.example");
    public static final String SERVER = System.getProperty("charschool.server", "http://app-server.example");

    //用户
    public static final String GET_VERIFICATION_CODE = API + "/User/GetVerificationCode";
    public static final String USER_LOGIN = API + "/User/UserLogin";
    public static final String USER_LOGIN_CODE = API + "/User/UserLoginCode";
    public static final String USER_REGIST = API + "/User/UserRegist";
    public static final String CHANGE_PASSWORD = API + "/User/ChangePassword";
    public static final String MODIFY_USER_MOBILE = API + "/User/ModifyUserMobile";
    public static final String MODIFY_USER_INFO = API + "/User/ModifyUserInfo";
    /**
     * Unlike the other user endpoints, this one is on SERVER. A File value in its form parameters
     * makes XUtilHttp.post send it as multipart.
     */
    public static final String SAVE_ORUPDATE_USERIMG = SERVER + "/user/saveOrUpdateUserImg";

    //VIP
    public static final String GET_VIDEO_VIP_PRODUCTLIST = API + "/Vip/GetVideoVipProductList";
    public static final String ADD_VIDEO_VIP_PRODUCTORDER = API + "/Vip/AddVideoVipProductOrder";
    public static final String GET_WEIXIN_APPORDER = API + "/Pay/GetWeiXinAppOrder";
    public static final String GET_ALIPAY_APPORDER = API + "/Pay/GetAliPayAppOrder";

    //消息
    public static final String GET_MESSAGE_LIST = API + "/Message/GetMessageList";
    public static final String GET_MESSAGE_DETAILS = API + "/Message/GetMessageDetails";

    //课程
    public static final String GET_VIDEO_LIST = API + "/Video/GetVideoList";
    public static final String GET_VIDEO_DETAILS = API + "/Video/GetVideoDetails";
    public static final String SET_VIDEO_BROWSE_NUM = API + "/Video/SetVideoBrowseNum";
    public static final String ADD_VIDEO_COLLECTION = API + "/Video/AddVideoCollection";
    public static final String CANCEL_VIDEO_COLLECTION = API + "/Video/CancelVideoCollection";
    public static final String GET_VIDEO_COLLECTIONLIST = API + "/Video/GetVideoCollectionList";

    //评论、历史
    public static final String ADD_COMMENT = SERVER + "/comment/addComment";
    public static final String GET_COMMENT_LIST = SERVER + "/comment/getCommentList";
    public static final String ADD_COMMENT_REPLY = SERVER + "/comment/addCommentReply";
    public static final String COMMENT_VOTE = SERVER + "/comment/commentVote";
    public static final String GET_COMMENTLIST_BYUSERID = SERVER + "/comment/getCommentListByUserId";
    public static final String ADD_INFO_VIDEO_HISTORY = SERVER + "/history/addInfoVideoHistory";
    /**
     * HistoryFragment2 lists news history from this endpoint with type 2 and deletes through the
     * endpoint below with comma-separated record ids.
     */
    public static final String GET_INFO_VIDEO_HISTORYLIST = SERVER + "/history/getInfoVideoHistoryList";
    public static final String DEL_INFO_VIDEO_HISTORY = SERVER + "/history/delInfoVideoHistory";

    //资讯
    public static final String GET_INFO_DETAILS = API + "/Info/GetInfoDetails";
    public static final String SET_INFO_BROWSENUM = API + "/Info/SetInfoBrowseNum";
    public static final String GET_INFO_COMMENT_LIST = API + "/Info/GetInfoCommentList";
    public static final String ADD_INFO_COMMENT = API + "/Info/AddInfoComment";
    public static final String ADD_INFO_COLLECTION = API + "/Info/AddInfoCollection";
    public static final String CANCEL_INFO_COLLECTION = API + "/Info/CancelInfoCollection";
    public static final String GET_INFO_COLLECTIONLIST = API + "/Info/GetInfoCollectionList";

    //识字
    public static final String GET_LITERACY_LIST = API + "/Literacy/GetLiteracyList";
    public static final String GET_WORD_BOOK = API + "/Literacy/GetWordBook";

    //文章（课程简介、家长必读、用户协议和隐私政策）、版本更新
    public static final String GET_ARTICLE = API + "/Article/GetArticle";
    public static final String GET_NEW_VERSION = API + "/Version/GetNewVersion";
}
