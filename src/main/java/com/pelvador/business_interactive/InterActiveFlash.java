/*
 * Legacy implementation backed by a VHILSS room and its own MessageServer, both created in the
 * constructor. initWebinarInfo stores the webinar info, hands it to the message server and
 * attaches a report-log JSON to the VHILSS room. It then reports success at once, with no network
 * step. enterRoom needs the info's enterToken and publish uses the join id. unpublish and
 * switchDevice also send a request through InteractiveRepository, whose outcome goes to the
 * caller's callback. onDestroy releases the VHILSS object and disconnects the message server.
 */
package com.pelvador.business_interactive;

import android.content.Context;
import android.text.TextUtils;

import com.pelvador.business.MessageServer;
import com.pelvador.business.PelvadorSDK;
import com.pelvador.business.data.RequestCallback;
import com.pelvador.business.data.WebinarInfo;
import com.pelvador.business.data.source.InteractiveRepository;
import com.pelvador.business.data.source.UserInfoRepository;
import com.pelvador.business.data.source.local.UserInfoLocalDataSource;
import com.pelvador.business.data.source.remote.InteractiveRemoteDataSource;
import com.pelvador.business.data.source.remote.UserInfoRemoteDataSource;
import com.pelvador.business.utils.PhoneUtil;
import com.pelvador.vhallrtc.client.Stream;
import com.pelvador.vhallrtc.client.VHRenderView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Package:com.pelvador.business_interactive
 * 此类为老flash推流代码
 */
class InterActiveFlash extends Rtc {

    /**
     * Created in the constructor and not reassigned in this class; every room, stream and publish
     * call goes through it.
     */
    private VHILSS vhilss;
    /**
     * Receives the webinar info in initWebinarInfo and is disconnected in onDestroy.
     */
    private MessageServer messageServer;

    /**
     * Defaults softEchoCanceller to true.
     */
    public InterActiveFlash(Context context, RoomCallback roomCallback, MessageServer.Callback messageCallback) {
        this(context, true,roomCallback, messageCallback);
    }

    /**
     * roomCallback goes straight to VHILSS and messageCallback to the message server; neither is
     * stored in the inherited fields here.
     */
    public InterActiveFlash(Context mContext, boolean softEchoCanceller, RoomCallback roomCallback, MessageServer.Callback messageCallback) {
        vhilss = new VHILSS(mContext, softEchoCanceller, roomCallback);
        this.mContext = mContext;
        messageServer = new MessageServer();
        messageServer.setCallback(messageCallback);
    }

    /**
     * Builds the report fields from webinarInfo and its data_report, then installs them on the
     * VHILSS room. Both must be non-null, so this runs only after initWebinarInfo has assigned
     * webinarInfo.
     */
    private void getDataCollectionStr() {
        if (vhilss == null) return;
        UserInfoRepository userInfoRepository =
                UserInfoRepository.getInstance(UserInfoRemoteDataSource.getInstance(), UserInfoLocalDataSource.getInstance());

        JSONObject logField = new JSONObject();
        try {
            logField.put("bu", PelvadorSDK.BU);
            logField.put("pf", 5);
            logField.put("app_id", userInfoRepository.getAppkey(mContext));
            logField.put("uid", webinarInfo.join_id);//参与用户id
            logField.put("aid", webinarInfo.webinar_id);//活动id
            logField.put("vid", webinarInfo.data_report.vid);
            logField.put("vfid", webinarInfo.data_report.vfid);
            logField.put("host", webinarInfo.data_report.host);
            logField.put("vtype", "2");
            logField.put("ndi", PhoneUtil.getIMEI(mContext));
            logField.put("biz_role", "");//业务角色
            logField.put("biz_id", webinarInfo.webinar_id);//业务id
            logField.put("biz_des01", "");//业务描述01
            logField.put("biz_des02", "");//业务描述02
        } catch (JSONException e) {
            // A JSONException is only printed, and the partly filled object is still installed
            // below.
            e.printStackTrace();
        }
        vhilss.mRoom.setReportLogData(logField);
    }

    /**
     * 进入房间
     */
    @Override
    public void enterRoom() {

        if (vhilss == null) return;

        // Join id, nickname and role are sent as a JSON string alongside the token.
        JSONObject extra = new JSONObject();
        try {
            extra.put("join_uid", webinarInfo.join_id);
            extra.put("join_uname", webinarInfo.nick_name);
            extra.put("join_role", webinarInfo.role_name);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Without an enterToken the room is not entered and no callback is made.
        if (webinarInfo == null || TextUtils.isEmpty(webinarInfo.enterToken) || vhilss == null) {
            return;
        }
        vhilss.enterRoom(webinarInfo.enterToken, extra.toString());
    }

    @Override
    public Stream getLocalStream() {
        if (vhilss != null) {
            return vhilss.getLocalStream();
        }
        return null;
    }

    @Override
    public void initWebinarInfo(WebinarInfo webinarInfo, RequestCallback callBack) {
        this.webinarInfo = webinarInfo;
        messageServer.setWebinarInfo(webinarInfo);
        getDataCollectionStr();
        // Success is reported synchronously once the info is stored and the report data is
        // installed; callBack may be null.
        if (callBack == null) return;
        callBack.onSuccess();
    }


    @Override
    public void leaveRoom() {
        if (vhilss == null) return;
        vhilss.leaveRoom();
    }

    @Override
    public void onDestroy() {
        if (vhilss != null) {
            vhilss.destory();
        }
        if (messageServer != null) {
            messageServer.disconnect();
        }
    }

    @Override
    public void publish() {
        if (vhilss == null) return;
        // The join id is passed as both arguments of VHILSS.publish.
        String userId = webinarInfo.join_id;
        vhilss.publish(userId, userId);
    }

    @Override
    public void setDefinition(int mDefinition) {
        if (vhilss != null) {
            vhilss.setDefinition(mDefinition);
        }
    }

    @Override
    public void setLocalView(VHRenderView localView, Stream.PelvadorStreamType streamType, String streamId) {
        if (vhilss != null) {
            vhilss.setLocalView(localView, streamType, streamId);
        }
    }

    @Override
    public void switchCamera() {
        if (vhilss != null) {
            // Reads the VHILSS stream field directly; nothing happens if no local stream exists
            // yet.
            Stream localStream = vhilss.mLocalStream;
            if (localStream != null) {
                localStream.switchCamera();
            }
        }
    }


    @Override
    public void switchDevice(int videoId, int auido, RequestCallback callBack) {
        // Nothing changes locally here. The server request carries the join id twice, the webinar
        // id and both device ids, and its result is forwarded to callBack if one is given.
        InteractiveRepository interactiveRepository = InteractiveRepository.getInstance(InteractiveRemoteDataSource.getInstance());
        interactiveRepository.onSwitchDevice(webinarInfo.join_id, webinarInfo.webinar_id, videoId, auido, webinarInfo.join_id, new RequestCallback() {
            @Override
            public void onError(int errorCode, String errorMessage) {
                if (callBack == null) return;
                callBack.onError(errorCode, errorMessage);
            }

            @Override
            public void onSuccess() {
                if (callBack == null) return;
                callBack.onSuccess();
            }
        });
    }

    @Override
    public void unpublish(final RequestCallback callBack) {
        // The local stream is unpublished first, regardless of the server result that follows.
        if (vhilss == null) return;
        vhilss.unpublish();
        // Without webinarInfo, the down-mic request is skipped and callBack is never invoked.
        if (webinarInfo == null) return;
        InteractiveRepository interactiveRepository = InteractiveRepository.getInstance(InteractiveRemoteDataSource.getInstance());
        interactiveRepository.onDownMic(webinarInfo.join_id, webinarInfo.webinar_id, webinarInfo.join_id, new RequestCallback() {
            @Override
            public void onError(int errorCode, String errorMessage) {
                if (callBack == null) return;
                callBack.onError(errorCode, errorMessage);
            }

            @Override
            public void onSuccess() {
                if (callBack == null) return;
                callBack.onSuccess();
            }
        });
    }
}
