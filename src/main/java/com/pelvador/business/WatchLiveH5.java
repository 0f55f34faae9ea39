/*
 * Plays an H5-type live webinar and relays its room messages by extending Live. The first
 * setWebinarInfo call with the session flag set builds roomInfo, registers an H5MessageChange
 * bridge and a connection listener on the d_2 session, and joins a VHOPS document session. start()
 * then lazily builds a VHLivePlayer and plays from roomInfo values, so setWebinarInfo must run
 * before start. Player callbacks go through innerListener, which marks definitions in webinarInfo
 * and sets the VHOPS delay, while VHOPS operate events become MsgInfo events for messageCallback.
 * Chat, custom messages, questions, hand raising and invitation replies each adapt their async
 * result to the caller's RequestCallback, and destroy releases the player, leaves VHOPS and calls
 * d_2.g().
 */
package com.pelvador.business;

import android.text.TextUtils;

import com.pelvador.business.data.RequestCallback;
import com.pelvador.business.data.WebinarInfo;
import com.pelvador.business.data.source.UserInfoRepository;
import com.pelvador.business.data.source.local.UserInfoLocalDataSource;
import com.pelvador.business.data.source.remote.UserInfoRemoteDataSource;
import com.pelvador.lss.play.VHLivePlayer;
import com.pelvador.message.ConnectServer;
import com.pelvador.ops.VHOPS;
import com.pelvador.player.Constants;
import com.pelvador.player.VHPlayerListener;

import j.a.a.d.d_2;
import j.a.a.d.j_2;
import j.a.a.e.j.e.a_2;
import j.a.a.e.k.b_2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Package-private Live variant built only from a WatchLive.Builder; it shares context, listener,
 * webinarInfo and watermark fields with its Live base.
 */
class WatchLiveH5 extends Live {

    private final static String TAG = WatchLiveH5.class.getSimpleName();
    /**
     * Null until the first start(), then kept for the object's life; the public player methods
     * check it for null, so calls made before start() do nothing or return defaults.
     */
    private VHLivePlayer mPlayer;
    /**
     * Set at most once, by the first setWebinarInfo that sees the session flag; its non-null value
     * stops later calls from repeating setup, and start() and the VHOPS constructor read their
     * arguments from it.
     */
    private j_2 roomInfo;
    /**
     * Created only in the first setWebinarInfo setup, so destroy and the START handler check it
     * for null.
     */
    protected VHOPS vhops;

    /**
     * Registered on the d_2 session in setWebinarInfo; it turns any error into onConnectFailed and
     * the two connection states into chat server callbacks.
     */
    private a_2 iVssCallBackListener = new a_2() {

        @Override
        public void onError(int errorCode, String errorMsg) {
            if (chatCallback != null) {
                chatCallback.onConnectFailed();
            }
        }

        @Override
        public void onStateChanged(ConnectServer.State state, int code) {
            // States other than connected and disconnected reach no case, so chatCallback hears
            // nothing for them.
            switch (state) {
                case STATE_CONNECTED:
                    if (chatCallback != null) {
                        chatCallback.onChatServerConnected();
                    }
                    break;
                case STATE_DISCONNECT:
                    if (chatCallback != null) {
                        chatCallback.onChatServerClosed();
                    }
                    break;
            }
        }
    };


    /**
     * Receives VHOPS document events after join(); only operate events lead to a message for
     * messageCallback.
     */
    private VHOPS.EventListener opsListener = new VHOPS.EventListener() {
        @Override
        public void onError(int errorCode, int subErrorCode, String errorMsg) {

            // Error 101 carries a JSON payload; text that is not valid JSON is caught and its
            // stack trace printed, and other error codes are ignored.
            if (errorCode == 101) {
                try {
                    JSONObject jsonObject = new JSONObject(errorMsg);
                    String msg = jsonObject.optString("msg");
                    String cid = jsonObject.optString("cid");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }


        @Override
        public void onEvent(String event, String operate, String msg) {
            // Operate values other than active, switch off and switch on leave msgInfo null, so
            // nothing is sent.
            if (event.equals(VHOPS.KEY_OPERATE)) {
                MessageServer.MsgInfo msgInfo = null;
                if (operate.equals(VHOPS.TYPE_ACTIVE)) {
                    msgInfo = new MessageServer.MsgInfo();
                    // Event 65 carries the view returned by vhops.getActiveView() at the moment
                    // the event arrives.
                    msgInfo.event = 65;
                    msgInfo.h5DocView = vhops.getActiveView();
                } else if (operate.equals(VHOPS.TYPE_SWITCHOFF)) {

                    msgInfo = new MessageServer.MsgInfo();
                    // Switch off and switch on share event 64 and differ only by watchType, 0 for
                    // off and 1 for on.
                    msgInfo.event = 64;
                    msgInfo.watchType = 0;

                } else if (operate.equals(VHOPS.TYPE_SWITCHON)) {
                    msgInfo = new MessageServer.MsgInfo();
                    msgInfo.event = 64;
                    msgInfo.watchType = 1;
                }

                // Nothing is built into a message when no messageCallback is set, but the MsgInfo
                // is still created first.
                if (msgInfo != null && messageCallback != null) {
                    messageCallback.onEvent(msgInfo);
                }
            }


        }
    };





    /**
     * Only builder fields are copied; webinarInfo and roomInfo stay unset until setWebinarInfo,
     * which must come before start().
     */
    WatchLiveH5(WatchLive.Builder builder) {
        this.context = builder.context;
        this.videoContainer = builder.videoContainer;
        this.listener = builder.listener;
        this.videoView = builder.videoView;
        this.buffSeconds = builder.buffSeconds;
        this.connectTimeout = builder.connectTimeout;
        this.messageCallback = builder.messageCallback;
        this.chatCallback = builder.chatCallback;
    }
    @Override
    public void start() {
        // initWH runs with the container's current size before the player is built, and only when
        // a container exists.
        if (mPlayer == null) {
            if (videoContainer != null)
                initWH(videoContainer.getWidth(), videoContainer.getHeight());
            mPlayer = new VHLivePlayer.Builder()
                    .videoPlayer(videoView)
                    .bufferSeconds(buffSeconds)
                    .connectTimeout(connectTimeout)
                    .listener(innerListener)
                    .build();
        }
        // A second start() while playing returns at once, so neither the checks below nor
        // setWaterMark run again.
        if(mPlayer.isPlaying()) return;
        // Error 20202 is reported when isAvaliable() is false; the player stays built but does not
        // start.
        if(!isAvaliable()){
            listener.onError(20202, 0, context.getString(R.string.error_video_msg_init));
            return;
        }
        // Any status other than 1 is refused with error 20209, with webinarInfo.getStatusStr()
        // formatted into the playing_status text.
        if(webinarInfo.status != 1){
            listener.onError(20209,0,String.format(context.getString(R.string.playing_status),webinarInfo.getStatusStr()));
            return;
        }
        mPlayer.start(roomInfo.s(),roomInfo.p());
        // The watermark values come from the last setWebinarInfo call and are applied right after
        // the player starts.
        mPlayer.setWaterMark(waterMarkUrl, waterMarkGravity, waterMarkAlpha);
    }

    @Override
    public void stop() {
        if(mPlayer != null) mPlayer.stop();
    }

    @Override
    public void startPlay(String url) {
        if(mPlayer != null) mPlayer.startPlay(url);
    }

    /**
     * Left empty; the message bridge and connection listener are registered on the session in
     * setWebinarInfo instead.
     */
    @Override
    public void connectMsgServer() {

    }

    @Override
    public void disconnectMsgServer() {

    }

    @Override
    public void connectChatServer() {

    }

    @Override
    public void disconnectChatServer() {

    }

    @Override
    public void sendChat(String content, RequestCallback callback) {
        // The text goes with an empty second argument, while sendCustom uses "service_custom"; the
        // success data is dropped and the callback may be null.
        j.a.a.e.j.d_2.c().m(content, "", new j.a.a.a_2() {
            @Override
            public void onError(int errorCode, String msg) {
                if(callback != null)
                    callback.onError(errorCode, msg);
            }

            @Override
            public void onSuccess(Object data) {
                if (callback != null)
                    callback.onSuccess();
            }
        });


    }

    @Override
    public void sendCustom(JSONObject json, RequestCallback callback) {

        // The JSON object is sent as its string form, so the receiver gets the serialized text,
        // not the object.
        j.a.a.e.j.d_2.c().m(json.toString(), "service_custom", new j.a.a.a_2() {
            @Override
            public void onError(int errorCode, String msg) {
                if(callback != null)
                    callback.onError(errorCode, msg);
            }

            @Override
            public void onSuccess(Object data) {
                if (callback != null)
                    callback.onSuccess();
            }
        });


    }

    @Override
    public void sendQuestion(String content, RequestCallback callback) {
        // Without a login the call fails with 20004 and no request is made.
        if(!PelvadorSDK.isLogin()){
            if(callback != null) callback.onError(20004, ErrorCode.ERROR_MSG_ISLOGIN);
            return;
        }

        // The user id and webinar id are read at call time and the callback is passed through
        // unchanged.
        UserInfoRepository.getInstance(UserInfoRemoteDataSource.getInstance(), UserInfoLocalDataSource.getInstance())
                .sendQuestion(PelvadorSDK.user.user_id,webinarInfo.webinar_id,content,callback);
    }

    @Override
    public void onRaiseHand(String user_id, int type, RequestCallback callback) {
        // Checks run in order login, join_id, then context, and the first failure ends the call
        // with its own error code; the first two call callback without a null check.
        if(!PelvadorSDK.isLogin()){
            callback.onError(20004, ErrorCode.ERROR_MSG_ISLOGIN);
            return;
        }
        if(webinarInfo == null || TextUtils.isEmpty(webinarInfo.join_id)){
            callback.onError(20003, ErrorCode.ERROR_PARAM_STR);
            return;
        }
        if(context == null){
            if(callback != null) callback.onError(20001,ErrorCode.ERROR_MSG_INIT);
            return;
        }

        // Type 1 calls v() on the b_2 singleton, and every other type calls w(); both adapt the
        // result the same way.
        if(type == 1){
            b_2.x().v(new j.a.a.a_2() {
                @Override
                public void onError(int errorCode, String msg) {
                    if (callback != null) {
                        callback.onError(errorCode, msg);
                    }
                }

                @Override
                public void onSuccess(Object data) {
                    if (callback != null) {
                        callback.onSuccess();
                    }
                }
            });
        }else{
            b_2.x().w(new j.a.a.a_2() {
                @Override
                public void onError(int errorCode, String msg) {
                    if (callback != null) {
                        callback.onError(errorCode, msg);
                    }
                }

                @Override
                public void onSuccess(Object data) {
                    if (callback != null) {
                        callback.onSuccess();
                    }
                }
            });
        }
    }

    @Override
    public void replyInvitation(String user_id, int type, RequestCallback callback) {
        if(!PelvadorSDK.isLogin()){
            callback.onError(20004, ErrorCode.ERROR_MSG_ISLOGIN);
            return;
        }
        if(webinarInfo == null || TextUtils.isEmpty(webinarInfo.join_id)){
            callback.onError(20003, ErrorCode.ERROR_PARAM_STR);
            return;
        }
        // Type 1 calls u() and type 2 calls B(); any other type makes no call and the callback is
        // never invoked.
        if(type == 1){
            b_2.x().u(new j.a.a.a_2() {
                @Override
                public void onError(int errorCode, String msg) {
                    if (callback != null) {
                        callback.onError(errorCode, msg);
                    }
                }

                @Override
                public void onSuccess(Object data) {
                    if (callback != null) {
                        callback.onSuccess();
                    }
                }
            });
        }else if(type == 2){
            b_2.x().B(new j.a.a.a_2() {
                @Override
                public void onError(int errorCode, String msg) {
                    if (callback != null) {
                        callback.onError(errorCode, msg);
                    }
                }

                @Override
                public void onSuccess(Object data) {
                    if (callback != null) {
                        callback.onSuccess();
                    }
                }
            });
        }
    }

    @Override
    public boolean isPlaying() {
        // False before the first start(), since no player exists yet.
        return mPlayer != null && mPlayer.isPlaying();
    }

    @Override
    public String getOriginalUrl() {
        // The URL is returned only when cast_screen is 1 and a player exists; otherwise null.
        if(webinarInfo.getCast_screen() == 1 && mPlayer != null)
            return mPlayer.getOriginalUrl();
        return null;
    }

    @Override
    public String getDefinition() {
        // Returns an empty string rather than null when no player has been built.
        return mPlayer != null ? mPlayer.getDpi():"";
    }

    @Override
    public void setDefinition(String definition) {
        if(mPlayer != null) mPlayer.setDPI(definition);
    }

    @Override
    public void setPCSwitchDefinition() {
        // Forwarded to the player's pushMsgInfo(); nothing happens before start().
        if(mPlayer != null) mPlayer.pushMsgInfo();
    }

    @Override
    public void acquireChatRecord(int limit, ChatServer.ChatRecordCallback chatRecordCallback) {
        // The first page is requested with the limit as its size, as the boolean overload below
        // does with "200" or "20".
        j.a.a.e.b.a_2.y().w("1", String.valueOf(limit), "", new j.a.a.a_2<List<d_2>>() {
            @Override
            public void onError(int errorCode, String msg) {
                if(chatRecordCallback != null){
                    chatRecordCallback.onFailed(errorCode, msg);
                }
            }

            // Each record becomes a ChatInfo with event "msg"; the role is mapped from the same
            // value stored as roleName.
            @Override
            public void onSuccess(List<d_2> data) {
                if(chatRecordCallback != null){
                    List<ChatServer.ChatInfo> list = new ArrayList<>();
                    // Null or empty data yields an empty list, which is still delivered through
                    // onDataLoaded.
                    if(data!=null && data.size() > 0){
                        for(int i = 0;i < data.size();i++){
                            d_2 chatMsgModel = data.get(i);
                            ChatServer.ChatInfo chatInfo = new ChatServer.ChatInfo();
                            chatInfo.user_name = chatMsgModel.h();
                            chatInfo.account_id = chatMsgModel.j();
                            chatInfo.avatar = chatMsgModel.a();
                            chatInfo.role = H5MessageChange.changeRoleNameToRole(chatMsgModel.i());
                            chatInfo.roleName = chatMsgModel.i();
                            chatInfo.time = chatMsgModel.d();
                            chatInfo.event = "msg";

                            // A record whose c() is null is still added, with msgData left unset.
                            if(chatMsgModel.c() != null){
                                ChatServer.ChatInfo.ChatData msgData = new ChatServer.ChatInfo.ChatData();
                                msgData.type = chatMsgModel.c().c();
                                String chat = "";
                                d_2.a_2 reply = chatMsgModel.b();
                                if(reply != null){
                                    // The reply prefix needs both reply.e() and its e() to be
                                    // non-null; for example, with i() = "X" and e().b() = "Y" it
                                    // becomes "X: Y\n回复：".
                                    if(reply.e() != null && reply.e().e() != null){
                                        d_2.a_2.b_2 replyProps = reply.e();
                                        chat = replyProps.i() + ": "  + replyProps.e().b() + "\n回复：";
                                    }
                                }
                                // An empty body leaves only the prefix, or "" when there is no
                                // reply; e.g. "X: Y\n回复：" plus body "***Z hi" with first mention
                                // c() = "Z" gives "X: Y\n回复：@Z hi".
                                if(!TextUtils.isEmpty(chatMsgModel.c().b())){
                                    chat+=chatMsgModel.c().b();
                                }
                                if(reply != null){
                                    if(reply.a() != null && reply.a().size() > 0){
                                        // only the first mentioned user is restored from "***" to "@"
                                        d_2.a_2.a_3 mention = (d_2.a_2.a_3) reply.a().get(0);
                                        chat = chat.replace("***" + mention.c(), "@" + mention.c());
                                    }
                                }
                                msgData.text = chat;
                                // resourceUrl takes the first entry of c().a() or "" when the list
                                // is null or empty, while imageUrls gets every entry appended.
                                msgData.resourceUrl = chatMsgModel.c().a() != null && chatMsgModel.c().a().size() > 0 ? (String) chatMsgModel.c().a().get(0):"";
                                if(chatMsgModel.c().a()!=null){
                                    msgData.imageUrls.addAll(chatMsgModel.c().a());
                                }
                                chatInfo.msgData = msgData;
                            }
                            list.add(chatInfo);
                        }
                    }
                    // Called once per response, after all records are converted, and only when a
                    // callback was given.
                    chatRecordCallback.onDataLoaded(list);
                }
            }
        });
    }

    @Override
    public void acquireChatRecord(boolean isLarge, ChatServer.ChatRecordCallback chatRecordCallback) {
        // isLarge picks a page size of 200, otherwise 20; the record conversion below works as in
        // the limit overload.
        j.a.a.e.b.a_2.y().w("1", isLarge ? "200":"20", "", new j.a.a.a_2<List<d_2>>() {
            @Override
            public void onError(int errorCode, String msg) {
                if(chatRecordCallback != null){
                    chatRecordCallback.onFailed(errorCode, msg);
                }
            }

            @Override
            public void onSuccess(List<d_2> data) {
                if(chatRecordCallback != null){
                    List<ChatServer.ChatInfo> list = new ArrayList<>();
                    if(data!=null && data.size() > 0){
                        for(int i = 0;i < data.size();i++){
                            d_2 chatMsgModel = data.get(i);
                            ChatServer.ChatInfo chatInfo = new ChatServer.ChatInfo();
                            chatInfo.user_name = chatMsgModel.h();
                            chatInfo.account_id = chatMsgModel.j();
                            chatInfo.avatar = chatMsgModel.a();
                            chatInfo.role = H5MessageChange.changeRoleNameToRole(chatMsgModel.i());
                            chatInfo.roleName = chatMsgModel.i();;
                            chatInfo.time = chatMsgModel.d();
                            chatInfo.event = "msg";

                            if(chatMsgModel.c() != null){
                                ChatServer.ChatInfo.ChatData msgData = new ChatServer.ChatInfo.ChatData();
                                msgData.type = chatMsgModel.c().c();
                                String chat = "";
                                d_2.a_2 reply = chatMsgModel.b();
                                if(reply != null){
                                    if(reply.e() != null && reply.e().e() != null){
                                        d_2.a_2.b_2 replyProps = reply.e();
                                        chat = replyProps.i() + ": "  + replyProps.e().b() + "\n回复：";
                                    }
                                }
                                if(!TextUtils.isEmpty(chatMsgModel.c().b())){
                                    chat+=chatMsgModel.c().b();
                                }
                                if(reply != null){
                                    if(reply.a() != null && reply.a().size() > 0){
                                        // only the first mentioned user is restored from "***" to "@"
                                        d_2.a_2.a_3 mention = (d_2.a_2.a_3) reply.a().get(0);
                                        chat = chat.replace("***" + mention.c(), "@" + mention.c());
                                    }
                                }
                                msgData.text = chat;
                                msgData.resourceUrl = chatMsgModel.c().a() != null && chatMsgModel.c().a().size() > 0 ? (String) chatMsgModel.c().a().get(0):"";
                                if(chatMsgModel.c().a()!=null){
                                    msgData.imageUrls.addAll(chatMsgModel.c().a());
                                }
                                chatInfo.msgData = msgData;
                            }
                            list.add(chatInfo);
                        }
                    }
                    chatRecordCallback.onDataLoaded(list);
                }
            }
        });
    }

    @Override
    protected void setWebinarInfo(WebinarInfo info) {
        // The base class stores info first, so webinarInfo is current before the room and
        // watermark steps below.
        super.setWebinarInfo(info);
        // Room setup runs only on the first call, and only when the session reports it is ready;
        // otherwise event 20202 is sent. A later call, such as the one dataChange makes again,
        // only refreshes VR and the watermark.
        if(roomInfo == null && j.a.a.e.j.d_2.c){
            // roomInfo is filled before the listener calls below, and its s(), p() and g() values
            // are later used by VHOPS and start().
            roomInfo = j.a.a.e.j.d_2.c().d();
            if(listener != null){
                // When roomInfo.w() is 1 the listener gets event -273 with the init success text;
                // any other value reports error -17 with the no_playing text.
                if(roomInfo.w() == 1){
                    listener.onEvent(-273, context.getString(R.string.event_init_play_success));
                }else{
                    listener.onError(-17,-17,context.getString(R.string.no_playing));
                }
            }
            // The message bridge and the connection callback are registered whether or not a
            // listener exists.
            j.a.a.e.j.d_2.c().s(new H5MessageChange(messageCallback, chatCallback, info, new H5MessageChange.WebinarInfoChangeCallBack() {
                @Override
                public void dataChange(WebinarInfo info) {
                    // Re-enters setWebinarInfo with the changed info; roomInfo is already set, so
                    // only the base update, VR and watermark steps run again.
                    WatchLiveH5.this.setWebinarInfo(info);
                }

                @Override
                public void kickedOut() {
                }
            }));

            // The connection listener is added right after the message bridge, on the same
            // session.
            j.a.a.e.j.d_2.c().r(iVssCallBackListener);

            // VHOPS is built from roomInfo's g(), s() and p(), given its listener, then joined,
            // all inside the one-time setup.
            vhops = new VHOPS(context, roomInfo.g(), roomInfo.s(), roomInfo.p());
            vhops.setListener(opsListener);
            vhops.join();

        }else if(roomInfo == null){
            // This path reads the SDK's stored context rather than the builder context and happens
            // on every call while roomInfo stays null.
            if(listener != null) listener.onEvent(20202,PelvadorSDK.mContext.getString(R.string.error_video_msg_init));
        }
        // VR is true only when is_publish_vr is 1; these lines run on every call, so a dataChange
        // refresh updates them for the next start().
        VR = info.is_publish_vr == 1;
        WebinarInfo.Watermark tempMark = info.watermark;
        this.waterMarkUrl = tempMark.imgUrl;
        this.waterMarkGravity = tempMark.imgPosition;
        this.waterMarkAlpha = tempMark.imgAlpha;
    }

    @Override
    public void releasePlayer() {
        if(mPlayer != null) mPlayer.release();
    }

    @Override
    public void destroy() {
        // Teardown order: the player is released, VHOPS left if it was joined, then the static g()
        // on d_2 is called.
        releasePlayer();
        if (vhops != null) {
            vhops.leave();
        }
        j.a.a.e.j.d_2.g();

    }

    @Override
    public void setScaleType(int scaleType) {
        // The base class stores the scale type and the same value is passed to the video view's
        // draw mode when a view exists.
        super.setScaleType(scaleType);
        if(videoView != null) videoView.setDrawMode(scaleType);
    }

    /**
     * Bridges VHLivePlayer callbacks to the public listener, adding definition and document timing
     * steps on the way.
     */
    private VHPlayerListener innerListener = new VHPlayerListener() {
        @Override
        public void onError(int type, int code, String errorMsg) {

            // Errors pass through with type, code and message unchanged.
            if(listener != null)listener.onError(type,code,errorMsg);
        }

        @Override
        public void onEvent(int type, String msg) {
            // the player reports the available definitions as a JSON array
            if(type == -261){
                // Event -261 marks definitions valid before forwarding; e.g. ["a","360p","720p"]
                // sets A, SD and UHD valid and leaves HD as it was, and unlisted labels are
                // skipped.
                JSONArray jsonArray = null;
                try {
                    jsonArray = new JSONArray(msg);
                    if(jsonArray.length() > 0){
                        for (int i = 0; i < jsonArray.length(); i++) {
                            switch ((String)jsonArray.opt(i)){
                                case "A":
                                case "a":
                                    webinarInfo.A.valid=1;
                                    break;
                                case "SD":
                                case "360p":
                                    webinarInfo.SD.valid=1;
                                    break;
                                case "HD":
                                case "480p":
                                    webinarInfo.HD.valid=1;
                                    break;
                                case "UHD":
                                case "720p":
                                    webinarInfo.UHD.valid=1;
                                    break;
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Every event, including -261 after its update, reaches the listener with type and
            // message unchanged.
            if(listener != null)listener.onEvent(type,msg);
        }

        @Override
        public void onStateChanged(Constants.State state) {
            // With no listener set, the state is dropped and the VHOPS delay is not set either.
            if(listener != null){
                // On START the VHOPS delay becomes 2500 plus the player's buffer time, e.g. a
                // buffer time of 3000 gives 5500.
                if(state == Constants.State.START){
                    // document operations are delayed by the player's buffer time
                    if(vhops != null) vhops.setDealTime(2500+mPlayer.getRealityBufferTime());
                }
                listener.onStateChanged(state);
            }
        }
    };

}
