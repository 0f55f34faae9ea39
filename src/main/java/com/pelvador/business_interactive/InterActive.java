/*
 * Wraps one inner Rtc delegate and forwards room calls to it, choosing the delegate only after
 * webinar info arrives. init checks the caller's identity (a logged-in user id, or both nickname
 * and email) and, above API level 23, the camera permission, then requests watch info. On success
 * the delegate is an InterActiveH5New. When that request fails with either of two legacy error
 * codes, interactive info is fetched instead, and the delegate is InterActiveFlash if vss_token is
 * empty, else InterActiveH5. The context, callbacks and echo-canceller flag set in the constructor
 * go to whichever delegate is built, and until init succeeds most calls do nothing.
 */
package com.pelvador.business_interactive;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.c_2;
import android.text.TextUtils;

import com.pelvador.business.ErrorCode;
import com.pelvador.business.MessageServer;
import com.pelvador.business.PelvadorCallback;
import com.pelvador.business.PelvadorSDK;
import com.pelvador.business.data.RequestCallback;
import com.pelvador.business.data.WebinarInfo;
import com.pelvador.business.data.WebinarInfoRemote;
import com.pelvador.business.data.WebinarInfoRemoteDataSource;
import com.pelvador.business.data.source.InteractiveDataSource;
import com.pelvador.business.data.source.WebinarInfoDataSource;
import com.pelvador.business.data.source.WebinarInfoRepository;
import com.pelvador.vhallrtc.client.Stream;
import com.pelvador.vhallrtc.client.VHRenderView;
import com.pelvador.vhss.api.CoreApiConstant;

/**
 * Package:com.pelvador.business_interactive
 * 互动服务类，继承自 {@link Rtc}
 */
public class InterActive extends Rtc {

    /**
     * Delegate that does the real work. It is null until an init callback succeeds, and every
     * later successful init replaces it after calling onDestroy on the old one.
     */
    private Rtc rtc;

    /**
     * Defaults softEchoCanceller to true.
     */
    public InterActive(Context context, RoomCallback roomCallback, MessageServer.Callback messageCallback) {
        this(context, true,roomCallback, messageCallback);
    }

    /**
     * 进入互动房间，必须完成初始化
     */
    @Override
    public void enterRoom() {
        // Both fields are set only inside init's asynchronous success callbacks, so calling this
        // before init completes is silently ignored.
        if (webinarInfo == null || rtc == null) {
            return;
        }
        rtc.enterRoom();
    }

    /**
     * 获取本地流，未创建时返回 null
     *
     * @return 本地流对象
     */
    @Override
    public Stream getLocalStream() {
        if (rtc != null) {
            return rtc.getLocalStream();
        }
        return null;
    }

    /**
     * InterActive的主要初始化入口
     *
     * @param webinarId 直播活动id
     * @param userName  用户昵称
     * @param email     用户邮箱
     * @param password  口令
     * @param callBack  请求接口回调
     */
    public void init(String webinarId, String userName, String email, String password,
                     final RequestCallback callBack) {
        // Guests get an empty userId, which is passed on to the info requests as is.
        String userId = PelvadorSDK.isLogin() ? PelvadorSDK.user.user_id : "";
        // Without a logged-in user, both nickname and email are required; if either is missing,
        // error 20003 is reported and no request is made.
        if (TextUtils.isEmpty(userId)) {
            if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(email)) {
                PelvadorCallback.ErrorCallback(callBack, 20003, ErrorCode.ERROR_PARAM_STR);
                return;
            }
        }
        // The check runs only on API levels above 23 (M); on 23 and below it is skipped. A missing
        // CAMERA grant reports 20003 with the localized permission message.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            int cameraPermission = c_2.b(mContext, Manifest.permission.CAMERA);
            if (cameraPermission != PackageManager.PERMISSION_GRANTED) {
                PelvadorCallback.ErrorCallback(callBack, 20003,
                        mContext.getString(R.string.check_permission_setting));
                return;
            }
        }
        WebinarInfoRemote.getInstance().getWatchWebinarInfo(webinarId, userName, email, password, userId, "", new WebinarInfoDataSource.LoadWebinarInfoCallback() {
            @Override
            public void onError(int errorCode, String errorMessage) {
                // 老版本活动改走互动信息接口，按是否有 vss_token 选择实现
                if (errorCode == CoreApiConstant.ERROR_CODE_OLD_H5 || CoreApiConstant.ERROR_CODE_OLD_FLASH == errorCode) {
                    // The second request reuses the same webinarId, nickname, email, password and
                    // userId, and any error it returns reaches callBack unchanged.
                    WebinarInfoRepository webinarInfoRepository = WebinarInfoRepository.getInstance(WebinarInfoRemoteDataSource.getInstance());
                    webinarInfoRepository.getInteractiveInfo(webinarId, userName, email, password, userId, new InteractiveDataSource.InteractiveCallback() {
                        @Override
                        public void onError(int errorCode, String errorMessage) {
                            if (callBack != null) {
                                callBack.onError(errorCode, errorMessage);
                            }
                        }

                        @Override
                        public void onSuccess(Object response) {
                            // The response is cast to WebinarInfo and stored before the delegate
                            // is built, so enterRoom's webinarInfo check passes once rtc is set.
                            WebinarInfo webinarInfo = (WebinarInfo) response;
                            InterActive.this.webinarInfo = webinarInfo;
                            if (rtc != null) {
                                rtc.onDestroy();
                            }
                            // TextUtils.isEmpty is also true for null, so a missing vss_token
                            // selects the Flash implementation.
                            if (TextUtils.isEmpty(webinarInfo.vss_token)) {
                                rtc = new InterActiveFlash(mContext, softEchoCanceller, roomCallback, messageCallback);
                            } else {
                                rtc = new InterActiveH5(mContext, softEchoCanceller, roomCallback, messageCallback);
                            }
                            // The caller's callBack is passed down, so the delegate, not this
                            // class, reports whether this init succeeded.
                            rtc.initWebinarInfo(InterActive.this.webinarInfo, callBack);
                        }
                    });
                } else {
                    // Any other error code ends init without creating a delegate; a delegate from
                    // an earlier successful init is left in place.
                    if (callBack != null) {
                        callBack.onError(errorCode, errorMessage);
                    }
                }
            }

            @Override
            public void onWebinarInfoLoaded(String response, WebinarInfo info) {
                InterActive.this.webinarInfo = info;
                // A previous rtc from an earlier init is destroyed before it is replaced.
                if (rtc != null) {
                    rtc.onDestroy();
                }
                // This watch-info path always uses InterActiveH5New, whatever vss_token holds.
                rtc = new InterActiveH5New(mContext, softEchoCanceller,roomCallback, messageCallback);
                rtc.initWebinarInfo(InterActive.this.webinarInfo, callBack);
            }
        });
    }

    /**
     * 离开房间
     */
    @Override
    public void leaveRoom() {
        if (rtc != null) {
            rtc.leaveRoom();
        }
    }

    /**
     * 销毁sdk资源
     */
    @Override
    public void onDestroy() {
        // This wrapper owns nothing beyond the delegate, so teardown is only forwarded.
        if (rtc != null) {
            rtc.onDestroy();
        }
    }

    /**
     * 推流,简称上麦，进去房间后调用
     */
    @Override
    public void publish() {
        // publish, like switchCamera, switchDevice and unpublish, also requires webinarInfo,
        // whereas setDefinition and setLocalView only need a delegate.
        if (webinarInfo != null) {
            if (rtc != null) {
                rtc.publish();
            }
        }
    }

    @Override
    public void setDefinition(int mDefinition) {
        if (rtc != null) {
            rtc.setDefinition(mDefinition);
        }
    }

    /**
     * 设置本地流
     */
    @Override
    public void setLocalView(VHRenderView localView, Stream.PelvadorStreamType streamType, String streamId) {
        if (rtc != null) {
            rtc.setLocalView(localView, streamType, streamId);
        }
    }

    /**
     * 切换前后摄像头
     */
    @Override
    public void switchCamera() {
        if (webinarInfo != null) {
            if (rtc != null) {
                rtc.switchCamera();
            }
        }
    }


    @Override
    public void switchDevice(int videoId, int auido, RequestCallback callback) {
        if (webinarInfo != null) {
            if (rtc != null) {
                rtc.switchDevice(videoId, auido, callback);
            }
        }
    }

    /**
     * 取消推流,简称下麦，
     */
    @Override
    public void unpublish(final RequestCallback callBack) {
        // If either field is missing, callBack is never invoked.
        if (webinarInfo != null) {
            if (rtc != null) {
                rtc.unpublish(callBack);
            }
        }
    }

    /**
     * Only stores values in the inherited fields; no delegate is created until init succeeds.
     */
    public InterActive(Context mContext, boolean softEchoCanceller, RoomCallback roomCallback,
                       MessageServer.Callback messageCallback) {
        this.mContext = mContext;
        this.roomCallback = roomCallback;
        this.messageCallback = messageCallback;
        this.softEchoCanceller = softEchoCanceller;
    }

}
