/*
 * Static request builders for webinar, live, upload and room-tool endpoints. Each method fills a
 * HashMap of form fields and skips optional ones that are null or empty. The map goes through
 * getSignParam, except in create and edit, which use the params object's map directly.
 * getBaseRequest then builds the URL, which is posted with a CoreNetCallback that either parses
 * the reply or hands back the raw string. The two init methods, getLiveInfo and getWatchInfo,
 * store tokens from the reply in TokenManger and then chain follow-up requests on the same data
 * object. Each follow-up failure is non-fatal, so the caller still gets onSuccess.
 */
package com.pelvador.vhss.network;

import android.text.TextUtils;

import com.pelvador.httpclient.api.VHNetApi;
import com.pelvador.vhss.CallBack;
import com.pelvador.vhss.TokenManger;
import com.pelvador.vhss.data.GuestJoinInfoData;
import com.pelvador.vhss.data.NoticeListInfoData;
import com.pelvador.vhss.data.PrivilegeInfoData;
import com.pelvador.vhss.data.RoomToolsStatusData;
import com.pelvador.vhss.data.ScrollInfoData;
import com.pelvador.vhss.data.VhssUserInfoData;
import com.pelvador.vhss.data.WatermarkInfoData;
import com.pelvador.vhss.data.WebinarBaseInfoData;
import com.pelvador.vhss.data.WebinarInfoData;
import com.pelvador.vhss.data.WebinarinfoListData;
import com.pelvador.vhss.netutils.CoreNetCallback;
import com.pelvador.vhss.params.CreateWebinarParams;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityNetworkRequest extends BaseNetwork {


    /**
     * Fetches basic webinar info; is_no_check is sent only when non-empty, and CoreNetCallback
     * parses the reply body into WebinarBaseInfoData.
     */
    public static void getWebinarBaseInfo(String webinarId, String isNoCheck, final CallBack<WebinarBaseInfoData> back) {
        HashMap<String, String> params = new HashMap<>();
        params.put("webinar_id", webinarId);
        if (!TextUtils.isEmpty(isNoCheck)) {
            params.put("is_no_check", isNoCheck);
        }
        // Every signed request follows this order: the finished field map goes through
        // getSignParam, and the returned map is handed to getBaseRequest with the endpoint path,
        // so all fields are added before this call.
        HashMap<String, String> signParams = getSignParam(params);
        String url = getBaseRequest(signParams, "webinars/webinar/info");
        VHNetApi.getNetApi().doPost(url, new CoreNetCallback<WebinarBaseInfoData>(back, WebinarBaseInfoData.class));
    }

    public static void getWebinarList(int pageNo, String id, String webinarState, final CallBack<WebinarinfoListData> back) {
        // Pages are 1-based: page 0 is rejected with code -1 before any request is made, while
        // negative numbers are not checked here.
        if (pageNo == 0) {
            if (back != null) {
                back.onError(-1, "页码从1开始");
            }
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        int pageSize = 10;
        params.put("limit", String.valueOf(pageSize));
        // Page number becomes an offset: with pageSize 10, page 3 sends limit=10 and
        // pos=(3-1)*10=20.
        params.put("pos", String.valueOf((pageNo - 1) * pageSize));
        params.put("user_id", id);
        // order_type and need_flash are always sent with the fixed values 1 and 0; webinar_state
        // is added only when non-empty.
        params.put("order_type", "1");
        params.put("need_flash", "0");
        if (!TextUtils.isEmpty(webinarState)) {
            params.put("webinar_state", webinarState);
        }
        HashMap<String, String> signParams = getSignParam(params);
        String url = getBaseRequest(signParams, "webinars/webinar/get-list");
        VHNetApi.getNetApi().doPost(url, new CoreNetCallback<WebinarinfoListData>(back, WebinarinfoListData.class));
    }

    //根据主题id查询主题状态信息
    public static void getWebinarState(String webinarId, final CallBack back) {
        HashMap<String, String> params = new HashMap<>();
        // The single id is sent under the plural key webinar_ids, and the reply is parsed as
        // VhssUserInfoData.
        params.put("webinar_ids", webinarId);
        HashMap<String, String> signParams = getSignParam(params);
        String url = getBaseRequest(signParams, "webinars/webinar/get-webinar-state");
        VHNetApi.getNetApi().doPost(url, new CoreNetCallback<VhssUserInfoData>(back, VhssUserInfoData.class));
    }

    //获取主持人、嘉宾信息
    public static void getLiveInfo(String webinarId, String liveToken, String nickname, String email, final CallBack<WebinarInfoData> myCallBack) {
        // Host/guest init: live_token, email and nickname are optional and added only when
        // non-empty. The caller's callback is wrapped so that success first runs the follow-up
        // steps below.
        HashMap<String, String> params = new HashMap<>();
        params.put("webinar_id", webinarId);
        if (!TextUtils.isEmpty(liveToken)) {
            params.put("live_token", liveToken);
        }
        if (!TextUtils.isEmpty(email)) {
            params.put("email", email);
        }
        if (!TextUtils.isEmpty(nickname)) {
            params.put("nickname", nickname);
        }
        HashMap<String, String> signParams = getSignParam(params);
        String url = getBaseRequest(signParams, "webinars/live/init");
        // Errors from the init call itself, including non-200 codes, are forwarded to myCallBack
        // unchanged; only onSuccess continues the chain.
        VHNetApi.getNetApi().doPost(url, new CoreNetCallback<WebinarInfoData>(new CallBack<WebinarInfoData>() {
            @Override
            public void onError(int code, String msg) {
                if (myCallBack != null) {
                    myCallBack.onError(code, msg);
                }
            }

            @Override
            public void onSuccess(final WebinarInfoData data) {
                // The interact token and gray id are stored in TokenManger before any follow-up
                // request is issued. data.interact and data.webinar.userinfo are dereferenced
                // without checks, so the parsed reply must contain them.
                TokenManger.setInteractToken(data.interact.interact_token);
                TokenManger.setGrayId(data.webinar.userinfo.user_id);
                // setDevice is fired with a null callback and is not awaited; getRoomToolsState
                // starts right after it.
                InteractNetworkRequest.setDevice(data.interact.room_id, "1", null);
                getRoomToolsState(data.interact.room_id, new CallBack<RoomToolsStatusData>() {
                    @Override
                    public void onError(int code, String msg) {
                        // A tools-status failure is swallowed: the caller still gets onSuccess,
                        // with roomToolsStatusData left as it was in the parsed reply.
                        if (myCallBack != null) {
                            myCallBack.onSuccess(data);
                        }
                    }

                    @Override
                    public void onSuccess(RoomToolsStatusData roomToolsStatusData) {
                        // On success the tool status is attached to the same data object before it
                        // is delivered.
                        data.roomToolsStatusData = roomToolsStatusData;
                        if (myCallBack != null) {
                            myCallBack.onSuccess(data);
                        }
                    }
                });
            }
        }, WebinarInfoData.class));

    }

    //获取观看者信息
    public static void getWatchInfo(final String webinarId, final String recordId, final String nickname, final String email, final String pass, final CallBack<WebinarInfoData> back) {
        // Viewer init: record_id, email, nickname and pass are optional and sent only when
        // non-empty. The parameters are final because the nested callbacks reuse webinarId for the
        // later requests.
        HashMap<String, String> params = new HashMap<>();
        params.put("webinar_id", webinarId);
        if (!TextUtils.isEmpty(recordId)) {
            params.put("record_id", recordId);
        }
        if (!TextUtils.isEmpty(email)) {
            params.put("email", email);
        }
        if (!TextUtils.isEmpty(nickname)) {
            params.put("nickname", nickname);
        }
        if (!TextUtils.isEmpty(pass)) {
            params.put("pass", pass);
        }
        HashMap<String, String> signParams = getSignParam(params);
        String url = getBaseRequest(signParams, "webinars/watch/sdk-init");
        // Init errors go to back.onError. On success the chain runs room tools, then watermark,
        // then scrolling config, strictly one after another.
        VHNetApi.getNetApi().doPost(url, new CoreNetCallback<WebinarInfoData>(new CallBack<WebinarInfoData>() {
            @Override
            public void onError(int code, String msg) {
                if (back != null) {
                    back.onError(code, msg);
                }
            }

            @Override
            public void onSuccess(final WebinarInfoData data) {
                // Same token storage and device call as getLiveInfo, done before any follow-up
                // request.
                TokenManger.setInteractToken(data.interact.interact_token);
                TokenManger.setGrayId(data.webinar.userinfo.user_id);
                InteractNetworkRequest.setDevice(data.interact.room_id, "1", null);
                // Each of the three follow-ups can fail without aborting the chain: a failure just
                // moves on to the next step. Every leaf branch ends in back.onSuccess(data), never
                // onError.
                getRoomToolsState(data.interact.room_id, new CallBack<RoomToolsStatusData>() {
                    @Override
                    public void onError(int code, String msg) {
                        // Tool status failed, so this chain leaves data.roomToolsStatusData unset;
                        // the watermark request still runs.
                        getWatermark(webinarId, new CallBack<WatermarkInfoData>() {
                            @Override
                            public void onError(int code, String msg) {
                                // Both tools and watermark failed; only the scrolling config can
                                // still be attached.
                                getScrolling(webinarId, new CallBack<ScrollInfoData>() {
                                    @Override
                                    public void onError(int code, String msg) {
                                        if (back != null) {
                                            back.onSuccess(data);
                                        }
                                    }

                                    @Override
                                    public void onSuccess(ScrollInfoData scrollInfo) {
                                        data.scrollInfoData = scrollInfo;
                                        if (back != null) {
                                            back.onSuccess(data);
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onSuccess(WatermarkInfoData watermarkInfo) {
                                // Watermark attached; scrolling is fetched next whatever the
                                // outcome of the tools step.
                                data.watermarkInfoData = watermarkInfo;
                                getScrolling(webinarId, new CallBack<ScrollInfoData>() {
                                    @Override
                                    public void onError(int code, String msg) {
                                        if (back != null) {
                                            back.onSuccess(data);
                                        }
                                    }

                                    @Override
                                    public void onSuccess(ScrollInfoData scrollInfo) {
                                        data.scrollInfoData = scrollInfo;
                                        if (back != null) {
                                            back.onSuccess(data);
                                        }
                                    }
                                });
                            }
                        });
                    }

                    @Override
                    public void onSuccess(RoomToolsStatusData roomToolsStatusData) {
                        // Tool status attached before moving on to the watermark step.
                        data.roomToolsStatusData = roomToolsStatusData;
                        getWatermark(webinarId, new CallBack<WatermarkInfoData>() {
                            @Override
                            public void onError(int code, String msg) {
                                // Watermark failed after tools succeeded; data keeps
                                // roomToolsStatusData and may still gain scrollInfoData.
                                getScrolling(webinarId, new CallBack<ScrollInfoData>() {
                                    @Override
                                    public void onError(int code, String msg) {
                                        if (back != null) {
                                            back.onSuccess(data);
                                        }
                                    }

                                    @Override
                                    public void onSuccess(ScrollInfoData scrollInfo) {
                                        data.scrollInfoData = scrollInfo;
                                        if (back != null) {
                                            back.onSuccess(data);
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onSuccess(WatermarkInfoData watermarkInfo) {
                                data.watermarkInfoData = watermarkInfo;
                                getScrolling(webinarId, new CallBack<ScrollInfoData>() {
                                    @Override
                                    public void onError(int code, String msg) {
                                        if (back != null) {
                                            back.onSuccess(data);
                                        }
                                    }

                                    @Override
                                    public void onSuccess(ScrollInfoData scrollInfo) {
                                        // Full success path: tools, watermark and scrolling config
                                        // are all attached to data before delivery.
                                        data.scrollInfoData = scrollInfo;
                                        if (back != null) {
                                            back.onSuccess(data);
                                        }
                                    }
                                });
                            }
                        });
                    }
                });
            }
        }, WebinarInfoData.class));
    }

    //创建直播活动
    public static void createWebinar(CreateWebinarParams createWebinarParams, final CallBack myCallBack) {
        // Create uses the params object's own map without calling getSignParam. CoreNetCallback is
        // built without a data class, so after its status check the raw reply string reaches
        // onSuccess below and is parsed here.
        HashMap<String, String> params = createWebinarParams.getParams();
        String url = getBaseRequest(params, "webinars/webinar/create");
        VHNetApi.getNetApi().doPost(url, new CoreNetCallback<String>(new CallBack<String>() {
            @Override
            public void onError(int code, String msg) {
                if (myCallBack != null) {
                    myCallBack.onError(code, msg);
                }
            }

            @Override
            public void onSuccess(String result) {
                // optString yields an empty string when data has no webinar_id, so the caller can
                // receive onSuccess with an empty id.
                String webinarId = "";
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    JSONObject data = jsonObject.optJSONObject("data");
                    int code = jsonObject.optInt("code");
                    // A 200 without a data object is reported as an error carrying code 200 and a
                    // fixed message; any other code passes the server msg through.
                    if (code == 200) {
                        if (data != null) {
                            webinarId = data.optString("webinar_id");
                        } else {
                            if (myCallBack != null) {
                                myCallBack.onError(code, "create webinar error");
                            }
                            return;
                        }
                    } else {
                        if (myCallBack != null) {
                            myCallBack.onError(code, jsonObject.optString("msg"));
                        }
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Unparseable JSON is reported with code -1 and the parser's message.
                    if (myCallBack != null) {
                        myCallBack.onError(-1, e.getMessage());
                    }
                    return;
                }
                if (myCallBack != null) {
                    myCallBack.onSuccess(webinarId);
                }
            }
        }));
    }

    //编辑直播活动
    public static void updateWebinar(CreateWebinarParams createWebinarParams, final CallBack myCallBack) {
        // Same flow as createWebinar against the edit endpoint; the caller receives the webinar_id
        // echoed in the reply data.
        HashMap<String, String> params = createWebinarParams.getParams();
        String url = getBaseRequest(params, "webinars/webinar/edit");
        VHNetApi.getNetApi().doPost(url, new CoreNetCallback<String>(new CallBack<String>() {
            @Override
            public void onError(int code, String msg) {
                if (myCallBack != null) {
                    myCallBack.onError(code, msg);
                }
            }

            @Override
            public void onSuccess(String result) {
                String webinarId = "";
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    JSONObject data = jsonObject.optJSONObject("data");
                    int code = jsonObject.optInt("code");
                    if (code == 200) {
                        if (data != null) {
                            webinarId = data.optString("webinar_id");
                        } else {
                            if (myCallBack != null) {
                                myCallBack.onError(code, "update webinar error");
                            }
                            return;
                        }
                    } else {
                        if (myCallBack != null) {
                            myCallBack.onError(code, jsonObject.optString("msg"));
                        }
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (myCallBack != null) {
                        myCallBack.onError(-1, e.getMessage());
                    }
                    return;
                }
                if (myCallBack != null) {
                    myCallBack.onSuccess(webinarId);
                }
            }
        }));
    }

    //上传封面
    public static void uploadFile(String resFile, final CallBack<String> myCallBack) {
        // Uploads an image passed inline as resFile, with method=base64 and a fixed target path;
        // the raw reply is parsed by hand for data.file_url.
        HashMap<String, String> params = new HashMap<>();
        params.put("path", "webinars/img_url");
        params.put("resfile", resFile);
        params.put("type", "image");
        params.put("method", "base64");
        HashMap<String, String> signParams = getSignParam(params);
        String url = getBaseRequest(signParams, "commons/upload/index");
        VHNetApi.getNetApi().doPost(url, new CoreNetCallback<String>(new CallBack<String>() {
            @Override
            public void onError(int code, String msg) {
                if (myCallBack != null) {
                    myCallBack.onError(code, msg);
                }
            }

            @Override
            public void onSuccess(String result) {
                String imageUrl = "";
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    JSONObject data = jsonObject.optJSONObject("data");
                    int code = jsonObject.optInt("code");
                    if (code == 200) {
                        if (data != null) {
                            // A missing file_url gives an empty string, which is still delivered
                            // as a successful upload URL.
                            imageUrl = data.optString("file_url");
                        } else {
                            if (myCallBack != null) {
                                myCallBack.onError(code, "upload image error");
                            }
                            return;
                        }
                    } else {
                        if (myCallBack != null) {
                            myCallBack.onError(code, jsonObject.optString("msg"));
                        }
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (myCallBack != null) {
                        myCallBack.onError(-1, e.getMessage());
                    }
                    return;
                }
                if (myCallBack != null) {
                    myCallBack.onSuccess(imageUrl);
                }
            }
        }));
    }

    /**
     * 开播
     *
     * @param webinarId 直播id
     * @param liveToken 直播token
     * @param type      开播方式
     * @param back      回调
     */
    public static void liveStart(String webinarId, String liveToken, String type, final CallBack back) {
        // No data class is given, so a successful start delivers the raw reply string; live_token
        // and start_type are sent only when non-empty.
        HashMap<String, String> params = new HashMap<>();
        params.put("webinar_id", webinarId);
        if (!TextUtils.isEmpty(liveToken)) {
            params.put("live_token", liveToken);
        }
        if (!TextUtils.isEmpty(type)) {
            params.put("start_type", type);
        }
        HashMap<String, String> signParams = getSignParam(params);
        String url = getBaseRequest(signParams, "webinars/live/start");
        VHNetApi.getNetApi().doPost(url, new CoreNetCallback<Object>(back));
    }

    /**
     * 结束直播
     *
     * @param webinarId 直播id
     * @param liveToken 直播token
     * @param type      结束直播方式
     * @param back      回调
     */
    public static void liveEnd(String webinarId, String liveToken, String type, final CallBack back) {
        // Mirrors liveStart with end_type; a successful end also delivers the raw reply string.
        HashMap<String, String> params = new HashMap<>();
        params.put("webinar_id", webinarId);
        if (!TextUtils.isEmpty(liveToken)) {
            params.put("live_token", liveToken);
        }
        if (!TextUtils.isEmpty(type)) {
            params.put("end_type", type);
        }
        HashMap<String, String> signParams = getSignParam(params);
        String url = getBaseRequest(signParams, "webinars/live/end");
        VHNetApi.getNetApi().doPost(url, new CoreNetCallback<Object>(back));
    }

    //大礼包-获取活动信息
    public static void getPrivilegeInfo(String webinarId, final CallBack<PrivilegeInfoData> back) {
        HashMap<String, String> params = new HashMap<>();
        params.put("webinar_id", webinarId);
        HashMap<String, String> signParams = getSignParam(params);
        String url = getBaseRequest(signParams, "webinars/privilege/info");
        VHNetApi.getNetApi().doPost(url, new CoreNetCallback<PrivilegeInfoData>(back, PrivilegeInfoData.class));
    }

    //大礼包-开启/关闭大礼包
    public static void setPrivilegeOpen(String webinarId, int isPrivilege, final CallBack<PrivilegeInfoData> back) {
        HashMap<String, String> params = new HashMap<>();
        params.put("webinar_id", webinarId);
        // The int flag is sent as its decimal string, so 1 becomes "1"; the reply is parsed into
        // PrivilegeInfoData.
        params.put("is_privilege", String.valueOf(isPrivilege));
        HashMap<String, String> signParams = getSignParam(params);
        String url = getBaseRequest(signParams, "webinars/privilege/open-privilege");
        VHNetApi.getNetApi().doPost(url, new CoreNetCallback<PrivilegeInfoData>(back, PrivilegeInfoData.class));
    }

    //获取房间互动工具状态
    public static void getRoomToolsState(String roomId, CallBack<RoomToolsStatusData> back) {
        // The callback is passed straight through to CoreNetCallback. getLiveInfo and getWatchInfo
        // continue their chains from whichever of its onSuccess or onError fires.
        HashMap<String, String> params = new HashMap<>();
        params.put("room_id", roomId);
        HashMap<String, String> signParams = getSignParam(params);
        String url = getBaseRequest(signParams, "interacts/room/get-inav-tool-status");
        VHNetApi.getNetApi().doPost(url, new CoreNetCallback<RoomToolsStatusData>(back, RoomToolsStatusData.class));
    }

    public static void getNoticeList(String roomId, int pos, int limit, final CallBack<NoticeListInfoData> back) {
        HashMap<String, String> params = new HashMap<>();
        int pageSize = limit;
        // Unlike getWebinarList, pos here is a 0-based page index. A limit of 0 falls back to 10,
        // so pos=2 with limit 0 sends limit=10 and pos=20.
        if (pageSize == 0) {
            pageSize = 10;
        }
        params.put("room_id", roomId);
        params.put("limit", String.valueOf(pageSize));
        params.put("pos", String.valueOf(pos * pageSize));
        HashMap<String, String> signParams = getSignParam(params);
        String url = getBaseRequest(signParams, "interacts/chat/get-announcement-list");
        VHNetApi.getNetApi().doPost(url, new CoreNetCallback<NoticeListInfoData>(back, NoticeListInfoData.class));
    }

    /**
     * Fetches the scrolling-screen config; it is the last step of the getWatchInfo chain.
     */
    public static void getScrolling(String webinarId, CallBack<ScrollInfoData> back) {
        HashMap<String, String> params = new HashMap<>();
        params.put("webinar_id", webinarId);
        HashMap<String, String> signParams = getSignParam(params);
        String url = getBaseRequest(signParams, "interacts/players/get-scrolling-screen-config");
        VHNetApi.getNetApi().doPost(url, new CoreNetCallback<ScrollInfoData>(back, ScrollInfoData.class));
    }

    /**
     * Fetches the watermark config; it is the middle step of the getWatchInfo chain.
     */
    public static void getWatermark(final String webinarId, final CallBack<WatermarkInfoData> back) {
        HashMap<String, String> params = new HashMap<>();
        params.put("webinar_id", webinarId);
        HashMap<String, String> signParams = getSignParam(params);
        String url = getBaseRequest(signParams, "interacts/players/get-watermark-config");
        VHNetApi.getNetApi().doPost(url, new CoreNetCallback<WatermarkInfoData>(back, WatermarkInfoData.class));
    }

    /**
     * 嘉宾角色登录
     *
     * @param webinarId  活动id
     * @param refId      登录口令
     * @param nickname   用户昵称
     * @param type       角色类型
     * @param roleRefKey 访客id
     * @param back       回调
     */
    public static void guestJoinWebinar(String webinarId, String refId, String nickname, String type, String roleRefKey, final CallBack<GuestJoinInfoData> back) {
        // refId is sent as password, and roleRefKey is sent as visitor_id only when non-empty;
        // nickname and type are always put, even when null.
        HashMap<String, String> params = new HashMap<>();
        params.put("webinar_id", webinarId);
        params.put("nickname", nickname);
        params.put("password", refId);
        params.put("type", type);
        if (!TextUtils.isEmpty(roleRefKey)) {
            params.put("visitor_id", roleRefKey);
        }
        HashMap<String, String> signParams = getSignParam(params);
        String url = getBaseRequest(signParams, "webinars/live/role-login");
        VHNetApi.getNetApi().doPost(url, new CoreNetCallback<GuestJoinInfoData>(back, GuestJoinInfoData.class));
    }

}
