/*
 * Loads webinar details for either the broadcasting side or the viewing side, turns the server
 * response into a WebinarInfo and hands it to a LoadWebinarInfoCallback. Both public loaders call
 * an ActivityNetworkRequest endpoint. Their errors are posted to the main thread and logged, while
 * their successes go to dealResponse. dealResponse copies fields, registers the user with the
 * framework SDK and sends a login report. It then chains a keyword request and, for viewers only,
 * a notice request before calling onWebinarInfoLoaded. The singleton and its main-thread Handler
 * are created together in getInstance, and the private constructor means every caller goes through
 * it, so mDelivery is set before any loader runs.
 */
package com.pelvador.business.data;

import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;

import com.pelvador.business.R;
import com.pelvador.business.PelvadorCallback;
import com.pelvador.business.PelvadorSDK;
import com.pelvador.business.common.LoginPointManger;
import com.pelvador.business.data.source.WebinarInfoDataSource;
import com.pelvador.httpclient.utils.OKHttpUtils;
import com.pelvador.logmanager.LogInfo;
import com.pelvador.logmanager.LogReporter;
import com.pelvador.vhss.CallBack;
import com.pelvador.vhss.data.NoticeListInfoData;
import com.pelvador.vhss.data.RoomToolsStatusData;
import com.pelvador.vhss.data.WatermarkInfoData;
import com.pelvador.vhss.data.WebinarInfoData;
import com.pelvador.vhss.network.ActivityNetworkRequest;
import com.pelvador.vhss.network.ChatNetworkRequest;

import h.c0;
import h.e0;
import h.e_2;
import h.f_2;

import j.a.a.b_2;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebinarInfoRemote{
    private static final String TAG = WebinarInfoRemote.class.getName();

    private WebinarInfoRemote() {
    }

    private static WebinarInfoRemote INSTANCE;
    /**
     * Handler on the main looper; the error paths post through it so error callbacks run on the
     * main thread.
     */
    private static Handler mDelivery;
    /**
     * Lazily creates the single instance and its Handler on the first call; later calls return
     * that same instance.
     */
    public static WebinarInfoRemote getInstance() {
        if (null == INSTANCE) {
            INSTANCE = new WebinarInfoRemote();
            mDelivery = new Handler(Looper.getMainLooper());
        }
        return INSTANCE;
    }

    /**
     * Loads info for the broadcasting side. The request sends an empty string in the slot after
     * webinar_id, and access_token only reaches dealResponse, where it becomes broadcastToken.
     */
    public void getBroadcastWebinarInfo(String webinar_id, String access_token,String sign, String 
            salt,
                                        final String user_id,
                                        final WebinarInfoDataSource.LoadWebinarInfoCallback callback) {
        ActivityNetworkRequest.getLiveInfo(webinar_id,"", sign, salt, new CallBack<WebinarInfoData>() {
            @Override
            public void onError(final int eventCode, final String msg) {
                // Records the message with setErr, collects event 2003 as failed, then forwards
                // the code and message to the callback, all on the main thread.
                mDelivery.post(new Runnable() {
                    @Override
                    public void run() {
                        LogReporter.getInstance().setErr(msg);
                        LogReporter.getInstance().onCollection("2003", false, null);
                        PelvadorCallback.ErrorCallback(callback,eventCode,msg);
                    }
                });
            }

            @Override
            public void onSuccess(WebinarInfoData data) {
                // Unlike onError, this is not posted through mDelivery, so dealResponse runs on
                // the thread that delivers onSuccess. Event 2003 is collected after dealResponse
                // returns, while its chained requests may still be pending.
                dealResponse(false,user_id,access_token,data,callback);
                LogReporter.getInstance().onCollection("2003", false, null);
            }
        });

    }

    /**
     * Loads info for the viewing side. A null salt, name or email is sent as an empty string.
     * There is no access token here, so dealResponse receives an empty one.
     */
    public void getWatchWebinarInfo(String webinar_id,String sign,final String name,final String
            email,final String user_id,
                                    String salt,
                                    final WebinarInfoDataSource.LoadWebinarInfoCallback callback) {
        ActivityNetworkRequest.getWatchInfo(
                webinar_id,
                salt == null ? "" : salt,
                sign,
                name == null ? "" : name,
                email == null ? "" : email, new CallBack<WebinarInfoData>() {
            @Override
            public void onError(final int eventCode, final String msg) {
                mDelivery.post(new Runnable() {
                    @Override
                    public void run() {
                        // Viewer errors collect event 2004 with an empty JSON object rather than
                        // null, then forward the code and message.
                        LogReporter.getInstance().onCollection("2004", false, new JSONObject());
                        PelvadorCallback.ErrorCallback(callback,eventCode,msg);
                    }
                });
            }

            @Override
            public void onSuccess(WebinarInfoData data) {
                // isWatch true turns on the viewer-only LogInfo updates and the notice request in
                // dealResponse.
                dealResponse(true,user_id,"",data,callback);

            }
        });
    }

    /**
     * Builds the WebinarInfo from result, then finishes through the keyword and notice chain
     * below. On each path shown, the callback gets exactly one onWebinarInfoLoaded or onError
     * call.
     */
    private void dealResponse(final boolean isWatch, final String userId, String access_token, final WebinarInfoData result, final WebinarInfoDataSource.LoadWebinarInfoCallback callback) {
        // When versionBall is set, the response is discarded and the callback gets error 20022
        // with the server error string. The rest of the method, including the report, is skipped.
        if (PelvadorSDK.versionBall){
            if (callback != null){
                callback.onError(20022, PelvadorSDK.mContext.getString(R.string.error_server));
            }
            return;
        }
        final WebinarInfo webinarInfo = new WebinarInfo();
        webinarInfo.setWebinarInfoData(result);
        String reportid;
        // The reporting id is the SDK user id unless that id is the empty string.
        if ("".equals(PelvadorSDK.getUserId())) {
            reportid = webinarInfo.join_id;
        } else {
            reportid = PelvadorSDK.getUserId();
        }
        LogReporter.getInstance().setUserid(reportid);
        // is_gag of 1 forbids chat; any other value allows it.
        webinarInfo.chatforbid = result.join_info.is_gag == 1;
        webinarInfo.webinar_id = result.webinar.id;
        webinarInfo.vss_room_id = result.interact.room_id;
        webinarInfo.join_id = result.join_info.getJoin_id();
        webinarInfo.user_id = result.join_info.third_party_user_id;
        webinarInfo.cheat_num = result.cheat_num;
        webinarInfo.versionType = "6.0.4";
        webinarInfo.cast_screen = result.cast_screen;
        // Only mode "3" counts as interactive. Mode also picks the layout: "1" gives 2, and every
        // other value, null included, gives 3.
        webinarInfo.is_interact = TextUtils.equals(result.webinar.mode, "3") ? "1" : "0";
        webinarInfo.is_new_version = 3;
        if ("1".equals(result.webinar.mode)) {
            webinarInfo.layout = 2;
        } else {
            webinarInfo.layout = 3;
        }
        webinarInfo.webinar_type = result.webinar.mode;
        webinarInfo.status = WebinarInfoData.getStatusStr(result.webinar.type);
        // A null or empty token is replaced by the literal string "access_token".
        webinarInfo.broadcastToken = TextUtils.isEmpty(access_token) ? "access_token" : access_token;
        // The third-party user id is passed to b_2.d().k only when b_2.d().f() returns null or
        // empty.
        if (TextUtils.isEmpty(b_2.d().f())) {
            b_2.d().k(result.join_info.third_party_user_id);
        }
        // The kick-capable user info is used only when SSO is enabled (enabled == 1) and status is
        // 1 or 2. It adds kick_id and a mark made by appending the webinar id to getKickMark(),
        // and it is serialised with onlineToString. Otherwise the shorter form goes through
        // toJsonString. Both forms default an empty role_name to "2".
        if (result.ssoBean != null && result.ssoBean.enabled == 1 && (webinarInfo.status == 1 || webinarInfo.status == 2)) {
            //通知SDK踢人
            UserInfoData userInfoData = new UserInfoData(result.join_info.third_party_user_id, result.join_info.nickname, result.join_info.avatar, !TextUtils.isEmpty(result.join_info.role_name) ? result.join_info.role_name : "2", "3", "1", String.valueOf(result.join_info.is_gag), result.ssoBean.kick_id, LoginPointManger.getKickMark() + result.webinar.id);
            if (isWatch) {
                userInfoData.audience = true;
            } else {
                userInfoData.audience = false;
            }
            userInfoData.setPrivacies(result.join_info.privacies);
            //通知SDK顶点登录人员信息
            com.pelvador.framework.PelvadorSDK.getInstance().setUserInfo(userInfoData.onlineToString());
        } else {
            //通知SDK顶点登录人员信息
            UserInfoData userInfoData = new UserInfoData(result.join_info.third_party_user_id, result.join_info.nickname, result.join_info.avatar, !TextUtils.isEmpty(result.join_info.role_name) ? result.join_info.role_name : "2", "3", "1", String.valueOf(result.join_info.is_gag));
            if (isWatch) {
                userInfoData.setAudience(true);
            } else {
                userInfoData.setAudience(false);
            }
            userInfoData.setPrivacies(result.join_info.privacies);
            com.pelvador.framework.PelvadorSDK.getInstance().setUserInfo(userInfoData.toJsonString());
        }
        // Tool flags are copied only when present; otherwise use_doc, question_status and hands_up
        // keep WebinarInfo's defaults.
        RoomToolsStatusData roomToolsStatusData = result.roomToolsStatusData;
        if (null != roomToolsStatusData) {
            webinarInfo.use_doc = roomToolsStatusData.is_doc;
            webinarInfo.question_status = roomToolsStatusData.question_status;
            webinarInfo.hands_up = String.valueOf(roomToolsStatusData.is_handsup);
        }
        //水印信息
        WebinarInfo.Watermark watermark = new WebinarInfo.Watermark();
        WatermarkInfoData watermarkInfoData = result.watermarkInfoData;
        if (watermarkInfoData != null) {
            if (watermarkInfoData.watermark_open == 1) {
                // img_alpha is a percentage: 80 becomes 0.8f. A Watermark is always attached, but
                // it is filled in only when watermark_open is 1.
                watermark.imgAlpha = (float) (watermarkInfoData.img_alpha * 0.01);
                watermark.imgUrl = watermarkInfoData.img_url;
                watermark.imgPosition = watermarkInfoData.img_position;
            }
        }
        webinarInfo.watermark = watermark;

        // report_extra is kept for both sides, but the shared LogInfo is updated only for viewers.
        WebinarInfoData.ReportDataBean report_data = result.report_data;
        if (report_data != null) {
            webinarInfo.report_extra = report_data.report_extra;
            if (isWatch){
                LogInfo.getInstance().setExtraData(webinarInfo.report_extra);
                LogInfo.getInstance().vfid = result.report_data.vfid;
                LogInfo.getInstance().vid = result.report_data.vid;
                LogInfo.getInstance().guid = result.report_data.guid;
                LogInfo.getInstance().setSaasHasBiz(true, result.report_data.biz_id);
            }
        }
        // The pv and online counts each carry a real, a virtual and a shown value, copied only
        // when the bean is present.
        WebinarInfoData.NumDataBean pv = result.pv;
        if (pv != null){
            webinarInfo.pv = pv.real;
            webinarInfo.pvVirtual = pv.virtual;
            webinarInfo.pvShow = pv.show;
        }
        WebinarInfoData.NumDataBean online = result.online;
        if (online != null){
            webinarInfo.online = online.real;
            webinarInfo.onlineVirtual = online.virtual;
            webinarInfo.onlineShow = online.show;
        }
        // The report is sent before the keyword request and does not wait for it. Its outcome
        // never reaches the callback.
        report(webinarInfo);
        // Whether the keyword request succeeds or fails, loading continues. A failure leaves
        // filters unset, while a success always assigns a list.
        ChatNetworkRequest.getKeyword(result.interact.room_id, new CallBack<String>() {
            @Override
            public void onError(int eventCode, String msg) {
                if (!isWatch){
                    callback.onWebinarInfoLoaded(result.toString(), webinarInfo);
                }else{
                    // This call passes the arguments 0 and 100, and only the first entry of the
                    // returned list is used. On this keyword-failure branch, a failed or empty
                    // notice request leaves webinarInfo.notice unset.
                    ActivityNetworkRequest.getNoticeList(result.interact.room_id, 0, 100, new CallBack<NoticeListInfoData>() {
                        @Override
                        public void onError(int eventCode, String msg) {
                            callback.onWebinarInfoLoaded(result.toString(), webinarInfo);
                        }

                        @Override
                        public void onSuccess(NoticeListInfoData noticeListInfoData) {
                            if (noticeListInfoData != null&&noticeListInfoData.list != null&&noticeListInfoData.list.size()>0){
                                WebinarInfo.Notice notice =new WebinarInfo.Notice();
                                if (noticeListInfoData.list.get(0).content!=null) {
                                    notice.content = noticeListInfoData.list.get(0).content.content;
                                }
                                notice.publish_release_time = noticeListInfoData.list.get(0).created_at;
                                webinarInfo.notice = notice;
                            }
                            callback.onWebinarInfoLoaded(result.toString(), webinarInfo);
                        }
                    });
                }
            }

            @Override
            public void onSuccess(String keyword) {
                // A body such as {"list":["a","b"]} gives filters [a, b]. A body without "list",
                // or one that fails to parse, gives an empty list, so filters is not null on this
                // path.
                List<String> list=new ArrayList<>();
                try {
                    JSONObject jsonObject=new JSONObject(keyword);
                    JSONArray filter = jsonObject.optJSONArray("list");
                    if(filter!=null) {
                        for (int i = 0; i < filter.length(); i++) {
                            String key=filter.optString(i);
                            list.add(key);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                webinarInfo.filters=list;
                if (!isWatch) {
                    callback.onWebinarInfoLoaded(result.toString(), webinarInfo);
                }else{
                    ActivityNetworkRequest.getNoticeList(result.interact.room_id, 0, 100, new CallBack<NoticeListInfoData>() {
                        @Override
                        public void onError(int eventCode, String msg) {
                            // Unlike the keyword-failure branch, this branch always sets a notice:
                            // an empty Notice when the request fails or returns no entries.
                            WebinarInfo.Notice notice =new WebinarInfo.Notice();
                            webinarInfo.notice = notice;
                            callback.onWebinarInfoLoaded(result.toString(), webinarInfo);
                        }

                        @Override
                        public void onSuccess(NoticeListInfoData noticeListInfoData) {
                            if (noticeListInfoData != null&&noticeListInfoData.list != null&&noticeListInfoData.list.size()>0){
                                WebinarInfo.Notice notice =new WebinarInfo.Notice();
                                // The first entry's content may be null, which leaves
                                // notice.content unset while its created_at is still copied.
                                if (noticeListInfoData.list.get(0).content!=null) {
                                    notice.content = noticeListInfoData.list.get(0).content.content;
                                }
                                notice.publish_release_time = noticeListInfoData.list.get(0).created_at;
                                webinarInfo.notice = notice;
                            }else{
                                WebinarInfo.Notice notice =new WebinarInfo.Notice();
                                webinarInfo.notice = notice;
                            }
                            callback.onWebinarInfoLoaded(result.toString(), webinarInfo);
                        }
                    });
                }
            }
        });
    }

    public static final String TIME_PATTERN3 = "yyyy-MM-dd HH:mm:ss";
    /**
     * Formats the current time with TIME_PATTERN3 in the default time zone and locale. It returns
     * the empty string if formatting throws.
     */
    public static String dateToString() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(TIME_PATTERN3);
        try {
            return simpleDateFormat.format(Calendar.getInstance().getTime());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Builds the login token. The token is a JSON object holding the join id, the webinar id,
     * fixed os and type codes, the device ANDROID_ID (or an empty string) and two timestamps from
     * dateToString. That JSON is encoded with Base64 NO_WRAP, so the result has no line breaks. A
     * JSONException keeps only the keys put before it.
     */
    private static String getToken(WebinarInfo webinarInfo) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", webinarInfo.join_id);
            jsonObject.put("webinar_id", webinarInfo.webinar_id);
            jsonObject.put("t_start", dateToString());
            jsonObject.put("os", "6");
            jsonObject.put("device_id", TextUtils
                    .isEmpty(Settings.Secure.getString(PelvadorSDK.mContext.getContentResolver(), Settings.Secure.ANDROID_ID)) ? "" :
                    Settings.Secure.getString(PelvadorSDK.mContext.getContentResolver(), Settings.Secure.ANDROID_ID));
            jsonObject.put("type", "10");
            jsonObject.put("user_agent", "user_agent");
            jsonObject.put("entry_time", dateToString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String content = jsonObject.toString();
        return new String(Base64.encode(content.getBytes(), Base64.NO_WRAP));
    }


    /**
     * Returns without sending when webinarInfo is null or no reportUrl is configured.
     */
    private static void report(WebinarInfo webinarInfo) {
        if (null == webinarInfo || TextUtils.isEmpty(com.pelvador.business.PelvadorSDK.reportUrl)) {
            return;
        }
        // The id takes the current time in milliseconds after "Android", and s is a random UUID,
        // so repeated reports get different values.
        String url = String.format("%s/login?k=%s&id=%s&s=%s&token=%s", com.pelvador.business.PelvadorSDK.reportUrl, "606001", "Android" + System.currentTimeMillis(), UUID.randomUUID().toString(), getToken(webinarInfo));
        c0 request = new c0.a_2().q(url).f().b();
        // The call comes from the client returned by OKHttpUtils.createOkClient and is handed the
        // callback below. report returns without waiting for it.
        e_2 call = OKHttpUtils.createOkClient().b(request);
        // Fire-and-forget: onResponse only closes the body, so a failed or rejected report has no
        // effect on loading the webinar info.
        call.a(new f_2() {
            @Override
            public void onFailure(e_2 call, IOException e) {
            }

            @Override
            public void onResponse(e_2 call, e0 response) throws IOException {
                response.a().close();
            }
        });
    }
}
