/*
 * Pushes live audio and video through a VHLivePusher into a room, and carries chat and room
 * messages through the j.a.a library objects. The first setWebinarInfo call that passes the d_2.c
 * check stores roomInfo and registers an H5MessageChange handler and iVssCallBackListener. start
 * refuses to run until roomInfo is set. onStart starts the pusher with the webinar's vss_room_id
 * and a value from roomInfo, then makes a further call whose errors reach the listener as 20102.
 * Chat history comes back as the same ChatServer.ChatInfo type that BroadcastFlash returns.
 */
package com.pelvador.business;

import android.text.TextUtils;

import com.pelvador.business.data.RequestCallback;
import com.pelvador.business.data.WebinarInfo;
import com.pelvador.lss.push.VHLivePusher;
import com.pelvador.message.ConnectServer;
import com.pelvador.player.Constants;

import j.a.a.d.j_2;
import j.a.a.e.j.d_2;
import j.a.a.e.j.e.a_2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

class BroadcastH5 extends Push {
    private static final String TAG = "BroadcastH5";
    private VHLivePusher mPelvadorPushLive;
    /**
     * Stays null until setWebinarInfo succeeds. It gates start and keeps setWebinarInfo from
     * registering its handlers more than once.
     */
    private j_2 roomInfo;
    /**
     * Maps connection state onto chatCallback: connected calls onChatServerConnected, disconnect
     * calls onChatServerClosed, any other state is ignored, and every error calls onConnectFailed.
     */
    private a_2 iVssCallBackListener = new a_2() {
        @Override
        public void onStateChanged(ConnectServer.State state, int reconnectTimes) {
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

        @Override
        public void onError(int errorCode, String errorMsg) {
            if (chatCallback != null) {
                chatCallback.onConnectFailed();
            }

        }
    };

    public BroadcastH5(Builder configer) {
        mPelvadorPushLive = new VHLivePusher(configer.videoCapture,
                configer.audioCapture,
                configer.config);
        streamOnly = configer.streamOnly;
        // Assigned even in streamOnly mode, unlike the listener, so chat connection events still
        // reach the caller.
        chatCallback = configer.chatCallback;
        if (!streamOnly) {
            this.videoCapture = configer.videoCapture;
            this.mAudioCapture = configer.audioCapture;
            listener = configer.listener;
            mPelvadorPushLive.openNoiseCancelling(configer.denoise);
            mPelvadorPushLive.setListener(listener);
        }
    }


    @Override
    public void acquireChatRecord(boolean isTeacher, final ChatServer.ChatRecordCallback chatRecordCallback) {
        // isTeacher chooses "200" or "20" as the second argument; the results are converted into
        // ChatServer.ChatInfo records.
        j.a.a.e.b.a_2.y().w("1",
                isTeacher ? "200" : "20",
                "",
                new j.a.a.a_2<List<j.a.a.d.d_2>>() {
                    @Override
                    public void onSuccess(List<j.a.a.d.d_2> data) {
                        if (null != chatRecordCallback) {
                            // The callback always receives a list, which is empty when data is
                            // null or empty.
                            List<ChatServer.ChatInfo> chatInfoList = new ArrayList<>();
                            if (data != null && data.size() > 0) {
                                for (int i = 0; i < data.size(); i++) {
                                    j.a.a.d.d_2 chatRecord = data.get(i);
                                    ChatServer.ChatInfo chatInfo = new ChatServer.ChatInfo();
                                    chatInfo.user_name = chatRecord.h();
                                    chatInfo.account_id = chatRecord.j();
                                    chatInfo.avatar = chatRecord.a();
                                    // The role is derived from the role name by H5MessageChange,
                                    // and the raw name is kept alongside it.
                                    chatInfo.role = H5MessageChange.changeRoleNameToRole(chatRecord.i());
                                    chatInfo.roleName = chatRecord.i();
                                    chatInfo.time = chatRecord.d();
                                    // msgData is only filled when the record has a content object.
                                    if (chatRecord.c() != null) {
                                        ChatServer.ChatInfo.ChatData chatData = new ChatServer.ChatInfo.ChatData();
                                        chatData.type = chatRecord.c().c();
                                        j.a.a.d.d_2.a_2 reply = chatRecord.b();
                                        String replyText = "";
                                        // With a quoted message, the text gets a reply prefix.
                                        // Example: if replyMsg.i() gives "A", the quoted b() gives
                                        // "hi" and the record's own text is "ok", chatData.text
                                        // becomes "A: hi\n回复：ok".
                                        if (reply != null && reply.e() != null && reply.e().e() != null) {
                                            j.a.a.d.d_2.a_2.b_2 replyMsg = reply.e();
                                            String text = replyMsg.i() + ": " + replyMsg.e().b();
                                            replyText = text + "\n" + "回复：";
                                        }
                                        if (!TextUtils.isEmpty(chatRecord.c().b()))
                                            replyText +=
                                                    chatRecord.c().b();
                                        chatData.text = replyText;
                                        String resourceUrl = "";
                                        // resourceUrl takes the first image when there is one; all
                                        // images are also added to imageUrls.
                                        if (chatRecord.c().a() != null && chatRecord.c().a().size() > 0)
                                            resourceUrl = chatRecord.c().a().get(0);
                                        chatData.resourceUrl = resourceUrl;
                                        if (chatRecord.c().a() != null) {
                                            chatData.imageUrls.addAll(chatRecord.c().a());
                                        }
                                        chatInfo.msgData = chatData;
                                    }
                                    chatInfoList.add(chatInfo);
                                }
                            }
                            chatRecordCallback.onDataLoaded(chatInfoList);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String reason) {
                        // Failures go to the callback only when one was given.
                        if (null != chatRecordCallback) {
                            chatRecordCallback.onFailed(errorCode, reason);
                        }
                    }
                });
    }

    @Override
    public void destroy() {
        // Releases the pusher when present, then calls d_2.g().
        if (mPelvadorPushLive != null)
            mPelvadorPushLive.release();
        d_2.g();
    }

    /**
     * No-op here: connection state arrives through iVssCallBackListener, registered in
     * setWebinarInfo.
     */
    @Override
    public void connectChatServer() {
    }

    @Override
    public void disconnectChatServer() {
    }


    @Override
    public void sendChat(String message, final RequestCallback callback) {
        // Plain chat passes an empty second argument; success calls onSuccess with no data, errors
        // pass code and reason through.
        d_2.c().m(message, "",
                new j.a.a.a_2() {
                    @Override
                    public void onSuccess(Object data) {
                        if (callback != null) {
                            callback.onSuccess();
                        }
                    }

                    @Override
                    public void onError(int errorCode, String reason) {
                        if (callback != null) {
                            callback.onError(errorCode, reason);
                        }
                    }
                });
    }

    @Override
    public void sendCustom(JSONObject json, final RequestCallback callback) {
        // Custom messages go as JSON text with "service_custom" as the second argument; the
        // callback handling matches sendChat.
        d_2.c().m(json.toString(), "service_custom",
                new j.a.a.a_2() {
                    @Override
                    public void onSuccess(Object data) {
                        if (callback != null) {
                            callback.onSuccess();
                        }
                    }

                    @Override
                    public void onError(int errorCode, String reason) {
                        if (callback != null) {
                            callback.onError(errorCode, reason);
                        }
                    }
                });
    }


    @Override
    public int PushAACDataTs(byte[] data, int aacType, int len, long timestamps) {
        // -1 when there is no pusher; otherwise the pusher's result.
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

    /**
     * 调整推流音量
     *
     * @param factor 音量缩放倍数
     * @return 推流器不存在时返回 -1
     */
    @Override
    public int setVolumeAmplificateSize(float factor) {
        int ret = -1;
        if (mPelvadorPushLive != null) {
            ret = mPelvadorPushLive.setVolumeAmplificateSize(factor);
        }
        return ret;
    }

    @Override
    public void setWebinarInfo(WebinarInfo webinarInfo) {
        this.webinarInfo = webinarInfo;
        // Registration runs only while roomInfo is null. Later calls, including the one from
        // dataChange below, only replace the stored webinarInfo.
        if (roomInfo == null) {
            // When d_2.c is false, the listener gets event 20102 and roomInfo stays null. start
            // then fails with 20102, and a later setWebinarInfo call can try again.
            if (d_2.c) {
                roomInfo = d_2.c().d();
                d_2.c().s(
                        new H5MessageChange(messageCallback, chatCallback, webinarInfo, new H5MessageChange.WebinarInfoChangeCallBack() {
                            @Override
                            public void dataChange(WebinarInfo webinarInfo) {
                                // Updated webinar data is fed back through setWebinarInfo; because
                                // roomInfo is already set, this only stores it.
                                BroadcastH5.this.setWebinarInfo(webinarInfo);
                            }

                            @Override
                            public void kickedOut() {
                            }
                        }));
                d_2.c().r(iVssCallBackListener);
            } else if (listener != null) {
                listener.onEvent(20102, PelvadorSDK.mContext.getString(R.string.error_video_msg_init));
            }
        }
    }

    @Override
    public void start() {
        // Checks run in order: already streaming gives 20101, missing roomInfo gives 20102, and
        // otherwise onStart runs.
        if (mPelvadorPushLive.getState() == Constants.State.START) {
            listener.onError(20101, 0, PelvadorSDK.mContext.getString(R.string.living));
            return;
        }
        if (roomInfo == null) {
            listener.onError(20102, 0, PelvadorSDK.mContext.getString(R.string.error_video_msg_init));
            return;
        }
        onStart();
    }

    private void onStart() {
        if (mPelvadorPushLive == null) {
            listener.onError(20102, 0, PelvadorSDK.mContext.getString(R.string.error_video_msg_init));
            return;
        }
        // Starts with the room id from webinarInfo; a success from the following call is ignored,
        // and an error is passed on as 20102 with its own code and reason.
        mPelvadorPushLive.start(webinarInfo.vss_room_id, roomInfo.p());
        d_2.c().j(new j.a.a.a_2<String>() {
            @Override
            public void onSuccess(String data) {
            }

            @Override
            public void onError(int errorCode, String reason) {
                listener.onError(20102, errorCode, reason);
            }
        });
    }

    @Override
    public void stop() {
        // Stop only acts while streaming and does nothing when there is no pusher.
        if (mPelvadorPushLive == null) return;
        if (mPelvadorPushLive.getState() == Constants.State.START) {
            mPelvadorPushLive.stop();
        }
    }
}
