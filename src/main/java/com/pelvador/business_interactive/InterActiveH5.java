/*
 * Interactive implementation on VHInteractive, used when legacy interactive info carries a
 * vss_token. initWebinarInfo either reuses room data from d_2.c().d() or requests it with
 * vss_token and vss_room_id. initData then copies fields into webinarInfo, starts vhilss.init and
 * registers a message listener. A local stream is built on each setLocalView using the stored
 * definition level. publish and unpublish first call j.a.a.e.k.b_2.x() and act on vhilss only in
 * its success callback. RoomListener subscribes to remote streams and relays room events to
 * roomCallback, creating render views on the handler thread.
 */
package com.pelvador.business_interactive;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.pelvador.business.H5MessageChange;
import com.pelvador.business.MessageServer;
import com.pelvador.business.data.CallBackLister;
import com.pelvador.business.data.RequestCallback;
import com.pelvador.business.data.WebinarInfo;
import com.pelvador.framework.connect.PelvadorConnectService;
import com.pelvador.ilss.VHInteractive;
import com.pelvador.message.ConnectServer;
import com.pelvador.vhallrtc.client.Room;
import com.pelvador.vhallrtc.client.Stream;
import com.pelvador.vhallrtc.client.VHRenderView;

import j.a.a.b_2;
import j.a.a.c.a_2;
import j.a.a.d.j_2;
import j.a.a.e.j.d_2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Package:com.pelvador.business_interactive
 * 此类为老flash升级下来的h5代码
 */
class InterActiveH5 extends Rtc {

    private final static String TAG = "VHILSSH5";
    /**
     * Created in the constructor with a RoomListener, which receives all room and stream events.
     */
    private VHInteractive vhilss;
    /**
     * Null until setLocalView; each later call disposes it and builds a new one.
     */
    protected Stream mLocalStream;
    /**
     * Definition level read by initLocalStream; the default 1 maps to 320x240.
     */
    private int mDefinition = 1;
    private VHRenderView mLocalView;
    /**
     * Created in the constructor, so it posts to the Looper of the thread that built this object;
     * subscription views and stream removals run there.
     */
    private Handler handler;
    /**
     * Set to true only when this object itself requested room data in initWebinarInfo; onDestroy
     * then also calls d_2.g().
     */
    private boolean leaveRoom = false;
    /**
     * Registered through d_2.c() in initData and removed in onDestroy.
     */
    private H5MessageChange vssMessageLister;
    /**
     * Set by initData; enterRoom does nothing while it is null.
     */
    private j_2 roomInfo;

    public InterActiveH5(Context context, RoomCallback roomCallback, MessageServer.Callback messageCallback) {
        this(context, true,roomCallback, messageCallback);
    }

    /**
     * The message and connection listeners are empty, so those events are ignored here. Room
     * events go through RoomListener, which reads roomCallback when each event fires, after it has
     * been assigned below.
     */
    public InterActiveH5(Context mContext, boolean softEchoCanceller, RoomCallback roomCallback, MessageServer.Callback messageCallback) {
        this.vhilss = new VHInteractive(mContext, new RoomListener(), softEchoCanceller);
        vhilss.setOnMessageListener(new VHInteractive.OnMessageListener() {
            @Override
            public void onMessage(JSONObject message) {

            }

            @Override
            public void onRefreshMembers(JSONObject message) {

            }

            @Override
            public void onRefreshMemberState() {

            }

        });
        vhilss.setOnConnectChangedListener(new PelvadorConnectService.OnConnectStateChangedListener() {
            @Override
            public void onStateChanged(ConnectServer.State state, int statusCode) {

            }
        });
        this.mContext = mContext;
        this.handler = new Handler();
        this.roomCallback = roomCallback;
        this.messageCallback = messageCallback;
    }

    /**
     * Precondition: webinarInfo is set and d_2.c().d() returns room data. The user id and role are
     * overwritten from that data. chatforbid is set only when B() is non-null and is left
     * unchanged otherwise.
     */
    private void initData(final RequestCallback callBack) {
        roomInfo = d_2.c().d();

        webinarInfo.user_id = roomInfo.y();
        webinarInfo.role_name = roomInfo.r();
        if (roomInfo.B() != null) {
            webinarInfo.chatforbid = a_2.d.equals(roomInfo.B().a());
        }
        //互动初始化
        vhilss.init(roomInfo.j(), roomInfo.p(), new VHInteractive.InitCallback() {
            // The caller's callBack receives the outcome of vhilss.init, so initWebinarInfo
            // reports success only after it.
            @Override
            public void onFailure(int errorCode, String errorMessage) {
                if (callBack != null) {
                    callBack.onError(errorCode, errorMessage);
                }
            }

            @Override
            public void onSuccess() {
                if (callBack != null) {
                    callBack.onSuccess();
                }
            }
        });

        //监听房间消息
        vssMessageLister = new H5MessageChange(messageCallback, null, webinarInfo, new H5MessageChange.WebinarInfoChangeCallBack() {
            @Override
            public void kickedOut() {

            }

            @Override
            public void dataChange(WebinarInfo webinarInfo) {
                // The new WebinarInfo object replaces the stored one, so later enterRoom and the
                // other methods read the updated values.
                InterActiveH5.this.webinarInfo = webinarInfo;
            }
        });
        // The listener is registered right after vhilss.init is started, without waiting for its
        // result, and it stays registered even if init fails.
        d_2.c().s(vssMessageLister);
    }

    @Override
    public void initWebinarInfo(WebinarInfo info, final RequestCallback callBack) {
        this.webinarInfo = info;
        // When d_2.c is true and d_2.c().d() is non-null, the existing room data is used at once
        // and leaveRoom stays false. Otherwise the data is requested with vss_token and
        // vss_room_id, and initData runs only on success.
        if (d_2.c && d_2.c().d() != null) {
            initData(callBack);
        } else {
            d_2.c().a(info.vss_token, info.vss_room_id, new j.a.a.a_2<j_2>() {
                @Override
                public void onError(int errorCode, String erroMessage) {
                    if (callBack != null) {
                        callBack.onError(errorCode, erroMessage);
                    }
                }

                @Override
                public void onSuccess(j_2 data) {
                    // The flag is set before initData, so it holds even if vhilss.init later
                    // fails.
                    InterActiveH5.this.leaveRoom = true;
                    InterActiveH5.this.initData(callBack);
                }

            });
        }
    }

    //生成推流流
    private void initLocalStream(Stream.PelvadorStreamType streamType, String streamId) {
        // Any previous stream is stopped and disposed first, so this object keeps at most one
        // local stream.
        if (mLocalStream != null) {
            mLocalStream.stopStats();
            mLocalStream.dispose();
            mLocalStream = null;
        }

        JSONObject config = new JSONObject();
        try {
            int resolution;
            // Example: setDefinition(2) followed by setLocalView gives 480x360 with 200, 400 and
            // 600 kbps bitrates. 0 gives 192x144 and 1 gives 320x240; any other value falls back
            // to 192x144 with no bitrate fields.
            switch (mDefinition) {
                case 0:
                    resolution = Stream.PelvadorFrameResolutionValue.PelvadorFrameResolution192x144.getValue();//192x144
                    break;
                case 1:
                    resolution = Stream.PelvadorFrameResolutionValue.PelvadorFrameResolution320x240.getValue();//320x240
                    break;
                case 2:
                    resolution = Stream.PelvadorFrameResolutionValue.PelvadorFrameResolution480x360.getValue();
                    config.put("minBitrateKbps", 200);
                    config.put("currentBitrateKbps", 400);
                    config.put("maxBitrateKbps", 600);
                    break;
                default:
                    resolution = Stream.PelvadorFrameResolutionValue.PelvadorFrameResolution192x144.getValue();
                    break;
            }
            config.put("streamType", streamType.getValue());
            config.put("frameResolutionType", resolution);
            config.put("numSpatialLayers", 1);
        } catch (JSONException e) {
            // A JSONException is only printed; the stream is still created from whatever keys were
            // put.
            e.printStackTrace();
        }
        mLocalStream = vhilss.createLocalStream(config, streamId);
        // mLocalView is attached only when the stream has video, and earlier views are cleared so
        // it becomes the sole renderer.
        if (mLocalStream.hasVideo()) {
            mLocalStream.removeAllRenderView();
            mLocalStream.addRenderView(mLocalView);
        }
    }

    @Override
    public void enterRoom() {


        // roomInfo is non-null only after initData has run, so entering before initWebinarInfo has
        // obtained room data is ignored.
        if (webinarInfo == null || roomInfo == null || vhilss == null) {
            return;
        }
        JSONObject permission = new JSONObject();
        try {
            permission.put("join_uid", webinarInfo.join_id);
            // join_uname comes from b_2.d().e(), not webinarInfo.nick_name; join_role uses
            // roomInfo.r(), the same value copied into role_name.
            permission.put("join_uname", b_2.d().e());
            permission.put("join_role", roomInfo.r());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        vhilss.enterRoom(permission.toString());
    }


    @Override
    public Stream getLocalStream() {
        // Null until setLocalView has run.
        return mLocalStream;
    }


    @Override
    public void leaveRoom() {
        if (vhilss == null) return;
        vhilss.leaveRoom();
    }

    @Override
    public void onDestroy() {
        // Order of teardown: release vhilss, stop and dispose the local stream, unregister the
        // message listener, call d_2.g() only when leaveRoom is true, and finally release the
        // local view.
        if (vhilss != null) {
            vhilss.release();
        }
        if (mLocalStream != null) {
            mLocalStream.stopStats();
            mLocalStream.dispose();
        }
        if (vssMessageLister != null) {
            d_2.c().h(vssMessageLister);
        }
        if (leaveRoom) {
            d_2.g();
        }

        if (mLocalView != null) {
            mLocalView.release();
            mLocalView = null;
        }
    }

    @Override
    public void publish() {
        if (vhilss != null) {
            // vhilss.publish runs only after this call succeeds; on failure only a log line is
            // written and the caller is not told.
            j.a.a.e.k.b_2.x().z(new j.a.a.a_2() {
                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.e(TAG, "publish  onError");
                }

                @Override
                public void onSuccess(Object response) {
                    InterActiveH5.this.vhilss.publish();
                }
            });

        }

    }

    @Override
    public void setDefinition(int mDefinition) {
        // The value is only stored; it takes effect the next time setLocalView builds a stream.
        this.mDefinition = mDefinition;
    }

    @Override
    public void setLocalView(VHRenderView localView, Stream.PelvadorStreamType streamType, String streamId) {
        // The view must be stored before initLocalStream runs, because that method attaches it.
        mLocalView = localView;
        initLocalStream(streamType, streamId);
    }

    @Override
    public void switchCamera() {

        if (vhilss != null) {
            Stream localStream = mLocalStream;
            if (localStream != null) {
                localStream.switchCamera();
            }
        }
    }

    @Override
    public void switchDevice(int videoId, int auido, RequestCallback callBack) {
        // Both ids are converted to strings and the result reaches callBack through
        // CallBackLister; vhilss is not used.
        j.a.a.e.k.b_2.x().E(String.valueOf(videoId), String.valueOf(auido), new CallBackLister(callBack));
    }

    @Override
    public void unpublish(final RequestCallback callBack) {
        if (vhilss != null) {
            // The empty string is passed as given. vhilss.unpublish is called only after this call
            // succeeds; on error it is skipped and callBack gets the error.
            j.a.a.e.k.b_2.x().H("", new j.a.a.a_2() {
                @Override
                public void onError(int errorCode, String errorMsg) {
                    if (callBack == null) return;
                    callBack.onError(errorCode, errorMsg);
                }

                @Override
                public void onSuccess(Object response) {
                    InterActiveH5.this.vhilss.unpublish();
                    if (callBack == null) return;
                    callBack.onSuccess();
                }
            });
        }

    }

    /**
     * 监听直播流状态回调
     */
    private class RoomListener implements Room.RoomDelegate {

        @Override
        public void onDidAddStream(Room room, Stream stream) {
            Log.e(TAG, " onDidAddStream " + stream);
            Log.e(TAG, "Stream Object: " + stream.getUserAttributes());
            // Every stream the room announces is subscribed at once, with no filtering.
            room.subscribe(stream);
        }

        @Override
        public void onDidPublishStream(Room room, Stream stream) {
            Log.e(TAG, " onDidPublishStream " + stream);
            roomCallback.onDidPublishStream();
        }

        @Override
        public void onDidUnPublishStream(Room room, Stream stream) {
            Log.e(TAG, " onDidUnPublishStream " + stream);
            roomCallback.onDidUnPublishStream();
        }

        @Override
        public void onDidSubscribeStream(final Room room, final Stream stream) {
            Log.e(TAG, " onDidSubscribeStream " + stream);
            // The render view is built on the handler's thread. Existing views are removed from
            // the stream so the new one is its only renderer before roomCallback receives it.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    final VHRenderView renderView = new VHRenderView(mContext);
                    renderView.init(null, null);
                    stream.removeAllRenderView();
                    stream.addRenderView(renderView);
                    roomCallback.onDidSubscribeStream(stream, renderView);
                }
            });
        }

        @Override
        public void onDidUnSubscribeStream(Room room, Stream stream) {
            Log.e(TAG, " onDidUnSubscribeStream " + stream);

        }

        @Override
        public void onDidRemoveStream(final Room room, final Stream stream) {
            Log.e(TAG, " onDidRemoveStream " + stream);
            // Forwarded through the handler, so roomCallback gets it on the same thread as
            // onDidSubscribeStream.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    roomCallback.onDidRemoveStream(room, stream);
                }
            });
        }

        @Override
        public void onDidUpdateOfStream(Stream stream, JSONObject data) {
            Log.e(TAG, " onDidUpdateOfStream " + stream);
        }

        @Override
        public void onDidConnect(Room room, JSONObject data) {
            // Streams already present when the connection opens are subscribed before
            // roomCallback.onDidConnect is called.
            for (Stream stream : room.getRemoteStreams()) {
                room.subscribe(stream);
            }
            roomCallback.onDidConnect();
        }

        //房间重连
        @Override
        public void onReconnect(int count, int max) {
        }

        /**
         * 云端合流回调
         */
        @Override
        public void onStreamMixed(JSONObject config) {

        }

        @Override
        public void onDidError(Room room, Room.VHRoomErrorStatus error, String msg) {
            // Only the log keeps the error status and message; roomCallback.onDidError gets no
            // details.
            Log.e(TAG, " onDidError " + error);
            roomCallback.onDidError();
        }

        @Override
        public void onDidChangeStatus(Room room, Room.VHRoomStatus status) {
            // Unlike the subscribe and remove events, this is not posted to the handler and runs
            // on whichever thread delivers the callback.
            roomCallback.onDidRoomStatus(room, status);
        }

    }

}
