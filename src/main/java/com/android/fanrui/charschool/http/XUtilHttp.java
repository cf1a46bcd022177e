/*
 * Builds request parameters and sends POST requests through the xUtils HTTP client. getParam
 * prepares a JSON-body request with the login Token header. post switches the request to multipart
 * when any body value is a File, then returns the Cancelable from x.http().post.
 */
package com.android.fanrui.charschool.http;

import java.io.File;

import org.xutils.common.Callback;
import org.xutils.common.util.KeyValue;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 网络请求：JSON 接口的参数与 POST 请求
 */
public class XUtilHttp {

    //表单接口的签名密钥：Token = MD5(time + APIKey)
    public static final String APIKey = "CharSchoolApiKey2019";

    /**
     * JSON 接口参数，用户的登录 Token 放在请求头里
     */
    public RequestParams getParam(String url, String jsonData, String token) {
        RequestParams params = new RequestParams(url);
        params.setAsJsonContent(true);
        params.addHeader("Token", token);
        params.setBodyContent(jsonData);
        return params;
    }

    public <T> Callback.Cancelable post(RequestParams params, Callback.CommonCallback<T> callback) {
        // 带文件的表单（头像、评论的图片和视频）按 multipart 上传
        for (KeyValue kv : params.getBodyParams()) {
            if (kv.value instanceof File) {
                params.setMultipart(true);
            }
        }
        return x.http().post(params, callback);
    }
}
