/*
 * Plays back a recorded webinar through a VHVodPlayer, keeps an optional VHOPS document view in
 * step with playback time, and forwards player, document and chat events to caller callbacks.
 * setWebinarInfo must run first: it copies watermark settings, takes roomInfo from
 * j.a.a.e.j.d_2.c().d(), and builds the document view and the player, while start and startPlay
 * report an error as long as roomInfo is null. In START state a Timer posts message 0 every 150 ms
 * to the Handler built in the constructor, which pushes the player position to the document, and
 * PAUSE, STOP or END cancels it. Comment sending and history requests go through separate service
 * objects, and history results are converted to ChatServer types.
 */
package com.pelvador.business;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.SurfaceView;

import com.pelvador.business.data.RequestCallback;
import com.pelvador.business.data.WebinarInfo;
import com.pelvador.ops.VHOPS;
import com.pelvador.player.Constants;
import com.pelvador.player.VHPlayerListener;
import com.pelvador.player.vod.VodPlayerView;
import com.pelvador.vod.VHVodPlayer;

import j.a.a.d.j_2;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class WatchPlaybackH5 extends Playback {
    private static final String TAG = "WatchPlaybackNew";
    private VHVodPlayer mPlayer;
    /**
     * Stays null until setWebinarInfo finds the readiness flag set, and start, startPlay and
     * setWebinarInfo's setup all depend on it.
     */
    private j_2 roomInfo = null;

    /**
     * Created only when a docEventCallback was supplied, so every use checks it for null first.
     */
    VHOPS document;

    /**
     * When both views are given, surfaceView wins and vodPlayerView is not stored.
     */
    WatchPlaybackH5(Builder builder) {
        context = builder.context;
        if (builder.surfaceView != null) {
            this.surfaceView = builder.surfaceView;
        } else if (builder.vodPlayerView != null) {
            this.vodPlayerView = builder.vodPlayerView;
        }
        this.listener = builder.listener;
        this.docEventCallback = builder.docCallback;
        this.chatCallback = builder.chatCallback;
        // The Handler binds to the constructing thread's looper, so timer ticks raised on the
        // Timer's own thread reach the document on that thread, and only while a player exists and
        // reports it is playing.
        mDelivery = new Handler(new Handler.Callback() {
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    // 仅仅为update timer发的消息
                    case 0:
                        if (mPlayer != null && mPlayer.isPlaying()) {
                            if (document != null) {
                                document.setTime(mPlayer.getPosition());
                            }
                        }
                        break;
                    default:
                }
                // Returning false lets the Handler's own handleMessage run after this callback, as
                // Android's Handler contract specifies.
                return false;
            }
        });
    }

    /**
     * Replaced on every START, and cancelled on PAUSE, STOP, END and in destroy.
     */
    private Timer timer;
    /**
     * Mirrors the last state seen by innerListener and is not read back from the player.
     */
    private boolean isPlaying = false;

    /**
     * Cancelling the old timer first keeps repeated START events from stacking timers, and the
     * first tick comes after 150 ms, then one every 150 ms.
     */
    private void handlePosition() {
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                mDelivery.sendEmptyMessage(0);
            }
        }, 150, 150);
    }

    /**
     * Installed on each player built here, it updates local state before forwarding, so the
     * caller's listener sees isPlaying already changed.
     */
    private VHPlayerListener innerListener = new VHPlayerListener() {
        @Override
        public void onStateChanged(Constants.State state) {
            switch (state) {
                case START:
                    isPlaying = true;
                    handlePosition();
                    break;
                case PAUSE:
                case STOP:
                case END:
                    isPlaying = false;
                    if (timer != null) {
                        timer.cancel();
                    }
                    break;
            }
            // Forwarding happens for every state, including ones the switch ignores.
            if (listener != null) {
                listener.onStateChanged(state);
            }
        }

        @Override
        public void onEvent(int event, String msg) {
            // Only event -273 refreshes the document's cue point, and the early return when no
            // player exists also skips forwarding that event.
            if (event == -273 && document != null) {
                if (mPlayer == null) return;
                document.setCue_point(mPlayer.getCurePoint());
            }
            if (listener != null) {
                listener.onEvent(event, msg);
            }
        }

        @Override
        public void onError(int type, int code, String msg) {
            if (listener != null) {
                listener.onError(type, code, msg);
            }
        }
    };

    /**
     * Reuses an existing player, or else builds one with the same display, listener, DPI, scale
     * and watermark settings as setWebinarInfo before starting it.
     */
    public void start() {
        if (roomInfo == null) {
            listener.onError(20202, 0, context.getString(R.string.error_video_msg_init));
            return;
        }
        if (mPlayer == null) {
            mPlayer = new VHVodPlayer(context);
            mPlayer.init(roomInfo.q(), roomInfo.p());
            if (surfaceView != null) {
                mPlayer.setDisplay(surfaceView);
            } else if (vodPlayerView != null) {
                mPlayer.setDisplay(vodPlayerView);
            }
            mPlayer.setListener(innerListener);
            mPlayer.setDPI(mCurrentDpi);
            mPlayer.setDrawMode(scaleType);
            mPlayer.setWaterMark(waterMarkUrl, waterMarkGravity, waterMarkAlpha);

            mPlayer.start();
        } else {
            mPlayer.start();
        }
    }

    // 播放器
    public void startPlay(String url) {
        if (roomInfo == null) {
            listener.onError(20202, 0, context.getString(R.string.error_video_msg_init));
            return;
        }
        releasePlayer();
        if (mPlayer == null) {
            mPlayer = new VHVodPlayer(context);
            mPlayer.init(roomInfo.q(), roomInfo.p());
            mPlayer.setListener(innerListener);
            if (surfaceView != null) {
                mPlayer.setDisplay(surfaceView);
            } else {
                mPlayer.setDisplay(vodPlayerView);
            }
            mPlayer.setDPI(mCurrentDpi);
            mPlayer.setDrawMode(scaleType);
        }
        // The watermark is set before startPlay on every call, even though the other settings are
        // applied only to a newly built player.
        mPlayer.setWaterMark(waterMarkUrl, waterMarkGravity, waterMarkAlpha);
        mPlayer.startPlay(url);
        if (mSavePlayerPoint != 0) {
            mPlayer.seekto(mSavePlayerPoint);
            if (document != null) {
                document.seekTo(mSavePlayerPoint);
            }
        }
    }

    // 点播是否播放中
    public boolean isPlaying() {
        boolean flag = false;
        if (mPlayer != null) {
            flag = isPlaying;
        }
        return flag;
    }

    // 暂停
    public void onPause() {
        if (mPlayer != null) {
            mPlayer.pause();
        }
    }

    // 恢复播放
    public void onResume() {
        if (mPlayer != null) {
            mPlayer.resume();
        }
    }

    // 停止播放
    public void stop() {
        if (mPlayer != null) {
            mPlayer.stop();
        }
    }

    // 当前播放进度
    public long getCurrentPosition() {
        if (mPlayer != null) {
            return mPlayer.getPosition();
        }
        return 0;
    }

    // 视频总进度
    public long getDuration() {
        if (mPlayer != null) {
            return mPlayer.getDuration();
        }
        return 0;
    }

    // seek到某个时间点，毫秒
    public void seekTo(long position) {
        if (mPlayer != null) {
            mPlayer.seekto(position);
        }
        if (document != null) {
            document.seekTo(position);
        }
    }


    // 释放播放器
    public void releasePlayer() {
        try {
            if (mPlayer != null) {
                mSavePlayerPoint = mPlayer.getPosition();
                mPlayer.release();
                mPlayer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Gives NONE when no player exists.
     */
    public Constants.State getPlayerState() {
        if (mPlayer != null) {
            return mPlayer.getState();
        }
        return Constants.State.NONE;
    }

    /**
     * 发送评论
     *
     * @param content 评论内容
     * @param callback
     */
    public void sendComment(String content, final RequestCallback callback) {
        j.a.a.e.j.d_2.c().m(content, "", new j.a.a.a_2() {
            @Override
            public void onError(int errorCode, String msg) {
                if (callback != null) {
                    callback.onError(errorCode, msg);
                }
            }

            @Override
            public void onSuccess(Object obj) {
                if (callback != null) {
                    callback.onSuccess();
                }
            }
        });
    }

    /**
     * 请求历史评论
     *
     * @param pos      位置
     * @param limit    一页数据量
     * @param beginTime 开始时间
     * @param callback 回调
     */
    public void requestCommentHistory(final String pos, final int limit, final int beginTime, final ChatServer.ChatRecordCallback callback) {
        j.a.a.e.b.a_2.y().w(beginTime + "", limit + "", "", new j.a.a.a_2<List<j.a.a.d.d_2>>() {
            @Override
            public void onError(int errorCode, String msg) {
                if (callback != null) {
                    callback.onFailed(errorCode, msg);
                }
            }

            @Override
            public void onSuccess(List<j.a.a.d.d_2> list) {
                if (callback != null) {
                    List<ChatServer.ChatInfo> historyData = new ArrayList<>();
                    if (list != null && list.size() > 0) {
                        for (int i = 0; i < list.size(); i++) {
                            j.a.a.d.d_2 chatItem = list.get(i);
                            ChatServer.ChatInfo item = new ChatServer.ChatInfo();
                            item.user_name = chatItem.h();
                            item.account_id = chatItem.j();
                            item.avatar = chatItem.a();
                            // role is derived from the raw role name through H5MessageChange, and
                            // roleName keeps the raw value.
                            item.role = H5MessageChange.changeRoleNameToRole(chatItem.i());
                            item.roleName = chatItem.i();
                            item.time = chatItem.d();
                            // Every history entry is tagged "msg".
                            item.event = "msg";
                            // Entries whose c() is null are added without msgData.
                            if (chatItem.c() != null) {
                                ChatServer.ChatInfo.ChatData chatData = new ChatServer.ChatInfo.ChatData();
                                chatData.type = chatItem.c().c();

                                // A reply is prefixed with the quoted message, so fromContent.i()
                                // "A", fromContent.e().b() "hi" and a body of "ok" give "A:
                                // hi\n回复：ok", and without a reply the text is just the body.
                                j.a.a.d.d_2.a_2 fromInfo = chatItem.b();
                                if (fromInfo != null && fromInfo.e() != null && fromInfo.e().e() != null) {
                                    j.a.a.d.d_2.a_2.b_2 fromContent = fromInfo.e();
                                    chatData.text = fromContent.i() + ": " + fromContent.e().b() + "\n回复：";
                                } else {
                                    chatData.text = "";
                                }

                                if (!TextUtils.isEmpty(chatItem.c().b())) {
                                    chatData.text += chatItem.c().b();
                                }
                                // Only the first entry of fromInfo.a() is used, so with to.c()
                                // "Bob", "***Bob hello" becomes "@Bob hello".
                                if (fromInfo != null && fromInfo.a() != null && fromInfo.a().size() > 0) {
                                    j.a.a.d.d_2.a_2.a_3 to = (j.a.a.d.d_2.a_2.a_3) fromInfo.a().get(0);
                                    chatData.text = chatData.text.replace("***" + to.c(), "@" + to.c());
                                }

                                // The first attached URL becomes resourceUrl, or "" when there are
                                // none, and imageUrls receives all of them.
                                chatData.resourceUrl = chatItem.c().a() != null && chatItem.c().a().size() > 0 ? (String) chatItem.c().a().get(0) : "";
                                if (chatItem.c().a() != null) {
                                    chatData.imageUrls.addAll(chatItem.c().a());
                                }

                                item.msgData = chatData;
                            }

                            historyData.add(item);
                        }
                    }

                    callback.onDataLoaded(historyData);
                }
            }
        });
    }

    /**
     * Forwards only KEY_OPERATE events and drops the rest. TYPE_ACTIVE passes the document's
     * active view, and switch off or on sets setIsUseDoc to 0 or 1 after notifying.
     */
    private VHOPS.EventListener opsListener = new VHOPS.EventListener() {
        @Override
        public void onEvent(String doc, String type, String docViewID) {
            if (docEventCallback == null) return;
            if (doc.equals(VHOPS.KEY_OPERATE)) {
                if (type.equals(VHOPS.TYPE_ACTIVE)) {
                    docEventCallback.onEvent(doc, type, document.getActiveView());
                } else if (type.equals(VHOPS.TYPE_SWITCHOFF)) {
                    docEventCallback.onEvent(doc, type, null);
                    setIsUseDoc(0);
                } else if (type.equals(VHOPS.TYPE_SWITCHON)) {
                    docEventCallback.onEvent(doc, type, null);
                    setIsUseDoc(1);
                } else {
                    docEventCallback.onEvent(doc, type, null);
                }
            }
        }

        @Override
        public void onError(int errorCode, int subErrorCode, String msg) {
            // Errors are forwarded whatever the document state.
            if (docEventCallback != null) {
                docEventCallback.onError(errorCode, subErrorCode, msg);
            }
        }
    };


    /**
     * webinarInfo 回调
     */
    public void setWebinarInfo(final WebinarInfo webinarInfo) {
        super.setWebinarInfo(webinarInfo);
        this.qualities = webinarInfo.qualities;
        waterMarkUrl = webinarInfo.watermark.imgUrl;
        waterMarkGravity = webinarInfo.watermark.imgPosition;
        waterMarkAlpha = webinarInfo.watermark.imgAlpha;
        if (roomInfo == null) {
            if (!j.a.a.e.j.d_2.c) {
                if (listener != null)
                    listener.onEvent(20202, PelvadorSDK.mContext.getString(R.string.error_video_msg_init));
            } else {
                roomInfo = j.a.a.e.j.d_2.c().d();
                if (docEventCallback != null) {
                    document = new VHOPS(context, roomInfo.q(), roomInfo.g());
                    document.setListener(opsListener);
                }
                j.a.a.e.j.d_2.c().s(new H5MessageChange(messageCallback, chatCallback, webinarInfo, new H5MessageChange.WebinarInfoChangeCallBack() {
                    @Override
                    public void dataChange(WebinarInfo info) {
                        // Re-entry here finds roomInfo already set, so only the webinar data and
                        // watermark fields are refreshed.
                        WatchPlaybackH5.this.setWebinarInfo(info);
                    }

                    @Override
                    public void kickedOut() {

                    }
                }));
                // The player is prepared but not started, and start later reuses it.
                mPlayer = new VHVodPlayer(context);
                mPlayer.init(roomInfo.q(), roomInfo.p());
                if (surfaceView != null) {
                    mPlayer.setDisplay(surfaceView);
                } else if (vodPlayerView != null) {
                    mPlayer.setDisplay(vodPlayerView);
                }
                mPlayer.setListener(innerListener);
                mPlayer.setDPI(mCurrentDpi);
                mPlayer.setDrawMode(scaleType);
                mPlayer.setWaterMark(waterMarkUrl, waterMarkGravity, waterMarkAlpha);
            }
        }
    }

    /**
     * 切换分辨率
     *
     * @param quality
     */
    @Override
    public void setDefinition(String quality) {
        mCurrentDpi = quality;
        if (mPlayer == null) {
            start();
        } else {
            mPlayer.setDPI(mCurrentDpi);
        }
    }


    /**
     * 设置画面缩放模式
     *
     * @param type
     */
    @Override
    public void setScaleType(int type) {
        // The superclass keeps the type, so players built later pick it up through scaleType.
        super.setScaleType(type);
        if (mPlayer != null) {
            mPlayer.setDrawMode(type);
        }
    }

    /**
     * 设置播放速率
     *
     * @param rate 播放速率
     * @return 正常返回当前设置的playerSpeed
     */
    public float setSpeed(float rate) {
        if (mPlayer != null) {
            return mPlayer.setSpeed(rate);
        }
        return 0;
    }

    /**
     * 获取原画播放地址
     *
     * @return 原画播放地址
     */
    public String getOriginalUrl() {
        if (webinarInfo.getCast_screen() == 1) {
            if (mPlayer != null) {
                return mPlayer.getOriginalUrl();
            }
        }
        return null;
    }

    /**
     * Pending message-0 ticks are removed after the timer is cancelled, so that no queued tick
     * reaches the document after teardown.
     */
    public void destroy() {
        if (mPlayer != null) {
            mPlayer.release();
        }
        mPlayer = null;
        if (timer != null) {
            timer.cancel();
        }
        mDelivery.removeMessages(0);
        j.a.a.e.j.d_2.g();
        flag = false;
    }

    @Override
    public void initWH(int width, int height) {

    }
}
