/*
 * Pushes live audio and video through a LivePusher to an RTMP address, and routes chat through a
 * ChatServer. start checks the pusher state, then refreshPublishURL either publishes straight to
 * the webinar's media server or first asks the dispatch host for publish domains and arguments.
 * Those are stored in dispatchParam, and publish runs on every outcome of that request. start
 * dereferences webinarInfo, so a value must be in place first, as setWebinarInfo provides. When
 * built with streamOnly, chatServer stays null, so the chat methods do nothing.
 */
package com.pelvador.business;

import android.text.TextUtils;

import com.pelvador.business.data.RequestCallback;
import com.pelvador.business.data.WebinarInfo;
import com.pelvador.business.data.WebinarInfoRemoteDataSource;
import com.pelvador.business.data.source.WebinarInfoDataSource;
import com.pelvador.business.data.source.WebinarInfoRepository;
import com.pelvador.business.utils.LogManager;
import com.pelvador.business.utils.PhoneUtil;
import com.pelvador.player.Constants;
import com.pelvador.push.LivePusher;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class BroadcastFlash extends Push
{
    private static final String TAG = "BroadcastFlash";
    private LivePusher mPelvadorPushLive;
    private int RECONNECT = 1;
    private int currentTimes = 1;
    /**
     * Null until a dispatch reply with code 200 arrives. It is never cleared, so a later start
     * reuses the last successful dispatch unless a new one replaces it.
     */
    private DispatchParam dispatchParam;
    private ChatServer chatServer;
    private MessageServer messageServer;

    /**
     * String fields start empty, so when publish_args is missing publish appends empty values
     * rather than the text "null"; urls stays null when no publish_domainname array comes back.
     */
    private class DispatchParam
    {
        List<String> urls;
        String token = "";
        String mixer = "";
        String accesstoken = "";
        String vhost = "";
    }

    public BroadcastFlash(Builder configer) {
        // The pusher is created on every path, including streamOnly, so the frame and volume
        // methods have a pusher either way.
        mPelvadorPushLive = new LivePusher( configer.videoCapture, configer.audioCapture, configer.config);
        streamOnly = configer.streamOnly;
        // In streamOnly mode the capture references, listener, noise cancelling and both servers
        // are skipped.
        if (!streamOnly) {
            this.videoCapture = configer.videoCapture;
            this.mAudioCapture = configer.audioCapture;
            mPelvadorPushLive.openNoiseCancelling( configer.denoise);
            int times = configer.config.pushReconnectTimes;
            // Only a positive configured count replaces the default of 1.
            if( times > 0){
                RECONNECT = times;
            }
            listener = configer.listener;
            mPelvadorPushLive.setListener(listener);
            chatServer = new ChatServer();
            chatServer.setCallback( configer.chatCallback);

            // 这里先占位，回调暂不处理
            messageServer = new MessageServer();
            messageServer.setCallback( new MessageServer.Callback() {
                @Override
                public void onMsgServerConnected() {
                }

                @Override
                public void onMsgServerClosed() {
                }

                @Override
                public void onEvent( MessageServer.MsgInfo msg) {
                }

                @Override
                public void onConnectFailed() {
                }
            } );
        }
    }

    /**
     * Returns an empty string when webinarInfo or its data_report is null, or when building the
     * JSON throws; "bu" and "pf" are fixed values.
     */
    private String getDataCollectionStr() {
        String dataCollection = "";
        if (webinarInfo != null && webinarInfo.data_report != null) {
            try {
                JSONObject info = new JSONObject();
                info.put("topic", webinarInfo.data_report.topic);
                info.put("sessionId", webinarInfo.session_id);
                info.put("bu", "0");
                info.put("guid", webinarInfo.data_report.guid);
                info.put("pf", 5);
                info.put("uid", webinarInfo.join_id);
                info.put("vfid", webinarInfo.data_report.vfid);
                info.put("vid", webinarInfo.data_report.vid);
                info.put("vtype", webinarInfo.data_report.vtype);
                info.put("aid", webinarInfo.webinar_id);
                info.put("app_id", PelvadorSDK.APP_KEY);
                info.put("host", webinarInfo.data_report.host);
                // videoCapture is only assigned outside streamOnly mode, so "ndi" is left out for
                // stream-only pushers.
                if (videoCapture != null) {
                    info.put("ndi", PhoneUtil.getIMEI(videoCapture.getContext()));
                }
                dataCollection = info.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        LogManager.d(TAG, "dataCollection:" + dataCollection);
        return dataCollection;
    }

    private void publish() {
        // Already streaming: return without restarting, which also covers a late dispatch reply.
        if( mPelvadorPushLive != null && mPelvadorPushLive.getState() == Constants.State.START ) {
            return;
        }
        String rtmpUrl;
        if(dispatchParam != null && dispatchParam.urls != null && dispatchParam.urls.size() > 0) {
            rtmpUrl = dispatchParam.urls.get(0) + "?vhost=" + dispatchParam.vhost + "?token=" + dispatchParam.token + "?webinar_id=" + webinarInfo.webinar_id + "?ismix=" + 0 +"?mixserver=" + dispatchParam.mixer + "?accesstoken=" +dispatchParam.accesstoken+"/" + webinarInfo.webinar_id+ webinarInfo.user_id;
        }else{
            rtmpUrl = webinarInfo.media_srv + "?token=" + webinarInfo.streamtoken +"/" + webinarInfo.webinar_id;
        }
        LogManager.innerLog(TAG,  rtmpUrl);
        // The log parameter is rebuilt from the current webinarInfo on each publish.
        mPelvadorPushLive.setLogParam(getDataCollectionStr());
        mPelvadorPushLive.start(rtmpUrl);
    }

    /*
        获取调度推流地址后开始推流，请求失败时使用默认地址推流
    */
    private void refreshPublishURL() {
        // No dispatch host: publish at once, using any earlier dispatchParam or else the media
        // server address.
        if( TextUtils.isEmpty(webinarInfo.dispatch_host) ) {
            publish();
        }else {
            // The trailing slash is written back into webinarInfo, so later calls skip this step.
            if(!webinarInfo.dispatch_host.endsWith("/")) {
                webinarInfo.dispatch_host = webinarInfo.dispatch_host + "/";
            }
            String url = webinarInfo.dispatch_host + "api/dispatch_publish?webinar_id=" + webinarInfo.webinar_id + "&stream_name=" + webinarInfo.webinar_id + "&webinar_type=1&accesstoken=pelvador&client_type=3&appkey=" + PelvadorSDK.APP_KEY + "&bu=0";
            LogManager.innerLog(TAG,  url);
            // The request is asynchronous; start returns before publishing happens.
            WebinarInfoRepository.getInstance( WebinarInfoRemoteDataSource.getInstance() )
                    .getPublishURL(url, new WebinarInfoDataSource.LoadWebinarInfoCallback() {
                        @Override
                        public void onWebinarInfoLoaded(String json, WebinarInfo data) {
                            // If streaming began while the request was pending, the reply is
                            // dropped and dispatchParam is left as it was.
                            if (mPelvadorPushLive.getState() == Constants.State.START) {
                                return;
                            }
                            try {
                                JSONObject obj = new JSONObject(json);
                                String msg = obj.optString("msg");
                                int code = obj.optInt("code");
                                // Only code 200 replaces dispatchParam; any other code keeps the
                                // previous value, possibly null.
                                if (code == 200) {
                                    dispatchParam = new DispatchParam();
                                    obj = obj.optJSONObject("data");
                                    JSONArray array = obj.optJSONArray("publish_domainname");
                                    if (null != array && array.length() > 0) {
                                        List<String> urls = new ArrayList<String>();
                                        for (int i = 0; i < array.length(); i++) {
                                            urls.add(array.optString(i));
                                        }
                                        dispatchParam.urls = urls;
                                    }
                                    JSONObject argsJson = obj.optJSONObject("publish_args");
                                    if (null != argsJson) {
                                        dispatchParam.accesstoken = argsJson.optString("accesstoken");
                                        dispatchParam.token = argsJson.optString("token");
                                        dispatchParam.mixer = argsJson.optString("mixer");
                                        dispatchParam.vhost = argsJson.optString("vhost");
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Runs after success, non-200 codes and parse failures alike, so a bad
                            // reply falls back to the existing address.
                            publish();
                        }

                        @Override
                        public void onError(int errorCode, String reason) {
                            // A failed request still publishes, with the fallback address.
                            publish();
                        }
                    });
        }
    }

    @Override
    public int PushAACDataTs(byte[] data, int aacType, int len, long timestamps) {
        // -1 when there is no pusher; otherwise the pusher's own result.
        int ret = -1;
        if (mPelvadorPushLive != null) {
            ret = mPelvadorPushLive.pushAACDataTs(data, aacType, len, timestamps);
        }
        return ret;
    }

    @Override
    public int PushH264DataTs(byte[] data, int type, int len, long timestamps) {
        int ret = -1;
        if (mPelvadorPushLive != null) {
            ret = mPelvadorPushLive.pushH264DataTs(data, type, len, timestamps);
        }
        return ret;
    }

    @Override
    public void acquireChatRecord( boolean isTeacher, final ChatServer.ChatRecordCallback callback) {
        if ( chatServer != null) {
            chatServer.acquireChatRecord(isTeacher, callback);
        }
    }

    @Override
    public void connectChatServer() {
        // Also gated by the base class's isAvaliable(), so the chat connection is only opened when
        // that check passes.
        if( chatServer != null && isAvaliable() ) {
            chatServer.connect();
        }
    }

    @Override
    public void destroy() {
        // Releases the pusher and disconnects chat.
        if ( mPelvadorPushLive != null) {
            mPelvadorPushLive.release();
        }
        if ( chatServer != null) {
            chatServer.disconnect();
        }
    }

    @Override
    public void disconnectChatServer() {
        if( chatServer != null && isAvaliable() ) {
            chatServer.disconnect();
        }
    }

    @Override
    public void sendChat(String content, RequestCallback callback) {
        if ( chatServer != null) {
            chatServer.sendChat( content, callback);
        }
    }

    @Override
    public void sendCustom(JSONObject json, RequestCallback callback) {
        if ( chatServer != null) {
            chatServer.sendCustom( json, callback);
        }
    }

    /**
     * 调整推流音量
     *@param factor  音量缩放倍数
     *@return 推流器不存在时返回 -1
     */
    @Override
    public int setVolumeAmplificateSize( float factor) {
        int ret = -1;
        if( mPelvadorPushLive != null) {
            ret = mPelvadorPushLive.setVolumeAmplificateSize(factor);
        }
        return ret;
    }

    @Override
    public void setWebinarInfo(final WebinarInfo info) {
        // Shares the same info with both servers; they exist only outside streamOnly mode.
        webinarInfo = info;
        if( chatServer != null) {
            chatServer.setWebinarInfo(info);
        }
        if( messageServer != null ) {
            messageServer.setWebinarInfo(info);
        }
    }

    @Override
    public void start() {
        // A second start while streaming reports error 20101 with the "living" message and does
        // not restart.
        if (mPelvadorPushLive.getState() == Constants.State.START) {
            if ( listener != null) {
                listener.onError(20101, 0, PelvadorSDK.mContext.getString(R.string.living));
            }
            return;
        }
        refreshPublishURL();
    }

    @Override
    public void stop() {
        // Stop only acts while streaming; any other state is ignored.
        if ( mPelvadorPushLive.getState() == Constants.State.START) {
            mPelvadorPushLive.stop();
        }
    }
}
