/*
 * Captures the screen through a MediaProjection and feeds it to WebRTC as NV21 video frames.
 * startCapture sizes buffers to the device orientation, builds an RGBA ImageReader and a virtual
 * display that draws into it, and starts a thread that resends the last converted frame when no
 * new one has arrived for 500 ms. Each image is copied out of the reader, converted into
 * outputData and passed to the CapturerObserver on the handler thread made in the constructor. A
 * rotation seen while handling a frame posts a stop-and-restart through changeCaptureFormat.
 * initialize must run before startCapture, and dispose ends the projection and the handler thread.
 */
package com.pelvador.vhallrtc.client;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.support.annotation.k0;
import android.view.Surface;
import android.view.WindowManager;

import com.pelvador.vhallrtc.common.LogManager;

import java.nio.ByteBuffer;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.webrtc.NV21Buffer;
import org.webrtc.SurfaceTextureHelper;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoFrame;

public class ScreenRecorder implements VideoCapturer {

    private static final String TAG = "ScreenRecorder";

    /**
     * Held by start, stop and restart so that a restart's stop and start run as one step with no
     * other start or stop between them.
     */
    private final Object stateLock = new Object();
    private Handler cameraThreadHandler;
    private SurfaceTextureHelper surfaceHelper;
    private Context applicationContext;
    private VideoCapturer.CapturerObserver capturerObserver;
    /**
     * Wall-clock time of the last frame the image callback handed to the observer; the resend
     * thread measures its 500 ms gap against it. It starts at 0, so the first resend check passes
     * at once.
     */
    private long mLastSendTSMs;

    private int mWidth;
    private int mHeight;
    private int mDpi;
    private int mFrameRate;
    /**
     * Stays -1 until fitSizeToOrientation first runs; after that it is one of 0, 90, 180 or 270.
     */
    private int mOrientation = -1;

    private MediaProjection mMediaProjection;
    private ImageReader mImgReader;
    private Handler mHandler;
    private HandlerThread mHandlerThread;
    /**
     * Used only for the resend thread's timed wait and for stopCapture to wake it early.
     */
    private final Object mMutex = new Object();
    /**
     * Points at the flag of the latest resend thread; startCapture replaces it on each start.
     */
    private volatile AtomicBoolean mQuit = new AtomicBoolean(false);
    private VirtualDisplay mVirtualDisplay = null;

    /**
     * inputData holds packed RGBA at 4 bytes per pixel and outputData the converted frame at 1.5
     * bytes per pixel, e.g. 720x1280 gives 3,686,400 and 1,382,400 bytes; bufferData is allocated
     * only when rows are padded.
     */
    private byte[] inputData = null;
    private byte[] bufferData = null;
    private byte[] outputData = null;

    /**
     * Posted to mHandler on rotation with the already oriented mWidth and mHeight, which
     * startCapture sorts again for the new orientation, e.g. 720x1280 becomes 1280x720 after
     * turning to 90.
     */
    private Runnable restartCaptureRunnable = new Runnable() {
        @Override
        public void run() {
            changeCaptureFormat(mWidth, mHeight, mFrameRate);
        }
    };

    /**
     * The handler thread started here runs every image callback and every posted restart until
     * dispose quits it.
     */
    public ScreenRecorder(
            int dpi, MediaProjection mp) {
        mDpi = dpi;
        mMediaProjection = mp;
        mHandlerThread = new HandlerThread("HandlerThread");
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper());
    }

    @k0(api = 21)
    private void createVirtualDisplay(int width, int height) {
        // The display renders at the oriented size straight into the reader's surface, so
        // mImgReader must already exist and each screen update arrives as an image there.
        mVirtualDisplay = mMediaProjection.createVirtualDisplay("ScreenRecorder-display",
                width, height, mDpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC,
                mImgReader.getSurface(), null, null);
    }

    /**
     * 适配屏幕相关方法
     * mWidth和mHeight需适配设备方向
     *
     * @return 设备方向（0，90，180，270）
     */
    private int getDeviceOrientation() {
        // Needs applicationContext from initialize; ROTATION_0 matches no case and leaves 0.
        WindowManager windowManager = (WindowManager) applicationContext.getSystemService(Context.WINDOW_SERVICE);
        int rotation = windowManager.getDefaultDisplay().getRotation();
        int orientation = 0;
        switch (rotation) {
            case Surface.ROTATION_90:
                orientation = 90;
                break;
            case Surface.ROTATION_180:
                orientation = 180;
                break;
            case Surface.ROTATION_270:
                orientation = 270;
                break;
        }
        return orientation;
    }

    private void fitSizeToOrientation(int width, int height) {
        // The long side goes to height at 0 and 180 and to width at 90 and 270, e.g. 1280x720 at 0
        // gives 720x1280 and at 270 gives 1280x720, whichever order the caller passed.
        mOrientation = getDeviceOrientation();
        if (mOrientation == 0 || mOrientation == 180) {
            mWidth = Math.min(width, height);
            mHeight = Math.max(width, height);
        } else {
            mWidth = Math.max(width, height);
            mHeight = Math.min(width, height);
        }
    }

    @k0(api = 21)
    private void initImageReader(int width, int height, int frameRate) {
        // Built from the oriented fields, not the parameters.
        mImgReader = ImageReader.newInstance(mWidth, mHeight, PixelFormat.RGBA_8888, 3);
        mImgReader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
            @Override
            public void onImageAvailable(ImageReader reader) {
                Image image = null;
                try {
                    // Takes the newest queued image and drops older ones, so slow conversion skips
                    // frames instead of falling behind.
                    image = mImgReader.acquireLatestImage();
                    if (image != null) {
                        Image.Plane[] planes = image.getPlanes();
                        if (planes[0].getBuffer() == null) {
                            return;
                        }
                        int imageWidth = mImgReader.getWidth();
                        int imageHeight = mImgReader.getHeight();

                        // 需要由RGB转YUV420sp
                        int pixelStride = planes[0].getPixelStride();
                        int rowStride = planes[0].getRowStride();
                        // Extra bytes at the end of each row, e.g. rowStride 2944 with 720 pixels
                        // of 4 bytes leaves 64.
                        int rowPadding = rowStride - pixelStride * imageWidth;

                        ByteBuffer planesBuffer = planes[0].getBuffer();
                        //这段代码用来处理一些边界情况
                        if (rowPadding > 0) {
                            // Sized once per startCapture to the whole padded plane; the padded
                            // data, pixelStride and rowPadding then go to ConvertABGRPlaneToData
                            // to fill inputData.
                            if (bufferData == null) {
                                bufferData = new byte[planesBuffer.capacity()];
                            }
                            planesBuffer.get(bufferData);
                            SignalingChannel.ConvertABGRPlaneToData(bufferData, inputData, imageWidth, imageHeight, pixelStride, rowPadding);
                        } else {
                            // Without padding the plane is read straight into inputData.
                            planesBuffer.get(inputData);
                        }
                        SignalingChannel.ConvertABGR8888ToYUV420SP(inputData, outputData, imageWidth, imageHeight);

                        // Frame time comes from the monotonic elapsed clock in nanoseconds;
                        // mLastSendTSMs uses wall-clock milliseconds only to measure gaps.
                        long timestampNs = TimeUnit.MILLISECONDS.toNanos(SystemClock.elapsedRealtime());
                        NV21Buffer nv21Buffer = new NV21Buffer(outputData, imageWidth, imageHeight, null);

                        // Rotation is 0 because orientation changes are handled by restarting with
                        // swapped dimensions rather than by rotating frames.
                        VideoFrame videoFrame = new VideoFrame(nv21Buffer, 0, timestampNs);
                        if (capturerObserver != null) {
                            capturerObserver.onFrameCaptured(videoFrame);
                            mLastSendTSMs = System.currentTimeMillis();
                        }
                        videoFrame.release();

                        // 每帧检测设备方向，方向改变时重新开始采集
                        if (getDeviceOrientation() != mOrientation) {
                            mOrientation = getDeviceOrientation();
                            // The restart runs later on this same handler thread, after this
                            // callback has closed its image in finally.
                            mHandler.post(restartCaptureRunnable);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Closed on every path, since the reader allows at most 3 open images.
                    if (image != null) {
                        image.close();
                    }
                }
            }
        }, mHandler);
    }

    @Override
    public void changeCaptureFormat(int width, int height, int frameRate) {
        LogManager.d(TAG, "changeCaptureFormat: " + width + "x" + height + "@" + frameRate);
        // Held across both calls so that no other start or stop runs between them.
        synchronized (stateLock) {
            stopCapture();
            startCapture(width, height, frameRate);
        }
    }

    @k0(21)
    @Override
    public void dispose() {
        // Capture stops first, then the projection behind the virtual display, then the thread
        // that ran image callbacks.
        stopCapture();
        if (mMediaProjection != null) {
            mMediaProjection.stop();
        }
        if (mHandlerThread != null) {
            mHandlerThread.quitSafely();
            mHandlerThread = null;
        }
    }

    @Override
    public void initialize(SurfaceTextureHelper surfaceTextureHelper,
                           Context applicationContext, VideoCapturer.CapturerObserver capturerObserver) {
        this.applicationContext = applicationContext;
        this.capturerObserver = capturerObserver;
        this.surfaceHelper = surfaceTextureHelper;
        this.cameraThreadHandler = surfaceTextureHelper == null ? null : surfaceTextureHelper.getHandler();
    }

    @Override
    @TargetApi(21)
    public void startCapture(int width, int height, int frameRate) {
        // Sets mWidth, mHeight and mOrientation before the buffers, reader and display are built.
        fitSizeToOrientation(width, height);
        LogManager.d(TAG, "startCapture: " + width + "x" + height + "@" + frameRate);
        if (applicationContext == null) {
            throw new RuntimeException("ScreenRecorder must be initialized before calling startCapture.");
        }
        synchronized (stateLock) {
            mFrameRate = frameRate;
            // Cleared so the padded copy buffer is reallocated for the new size.
            bufferData = null;
            inputData = new byte[(width * height * 4)];
            outputData = new byte[width * height * 3 / 2];
            initImageReader(mWidth, mHeight, frameRate);
            createVirtualDisplay(mWidth, mHeight);
            if (capturerObserver != null) {
                capturerObserver.onCapturerStarted(true);
            }
        }
        // Each resend thread gets its own flag, so a restart cannot clear the stop of the previous
        // one before it has seen it.
        final AtomicBoolean quit = new AtomicBoolean(false);
        mQuit = quit;
        new Thread(new Runnable() {
            @Override
            public void run() {
                long lastTimestamp = 0;
                // Stops once stopCapture sets this thread's own flag.
                while (!quit.get()) {
                    long currentTimestamp = System.currentTimeMillis();
                    if (lastTimestamp == 0) {
                        lastTimestamp = currentTimestamp;
                    }
                    // 超过500ms没有新帧时，重发最后一帧
                    if (currentTimestamp - mLastSendTSMs > 500 && capturerObserver != null) {
                        long timestampNs = TimeUnit.MILLISECONDS.toNanos(SystemClock.elapsedRealtime());
                        NV21Buffer nv21Buffer = new NV21Buffer(outputData, mWidth, mHeight, null);
                        VideoFrame videoFrame = new VideoFrame(nv21Buffer, 0, timestampNs);
                        if (capturerObserver != null) {
                            capturerObserver.onFrameCaptured(videoFrame);
                        }
                        videoFrame.release();
                    }
                    // 等待至少50ms，stopCapture时通过mMutex唤醒
                    long sleepMs = Math.max(240 - (currentTimestamp - lastTimestamp), 0);
                    synchronized (mMutex) {
                        try {
                            sleepMs = Math.max(sleepMs, 50);
                            mMutex.wait(sleepMs);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            LogManager.w(e.toString());
                        }
                    }

                    lastTimestamp = currentTimestamp;
                }
            }
        }).start();
    }

    @Override
    @TargetApi(21)
    public void stopCapture() {
        synchronized (stateLock) {
            // Ends the current resend thread, and notify cuts its wait short.
            mQuit.set(true);
            synchronized (mMutex) {
                mMutex.notify();
            }
            // The display draws into the reader's surface, so it is released before the reader is
            // closed.
            if (mVirtualDisplay != null) {
                mVirtualDisplay.release();
                mVirtualDisplay = null;
            }
            if (mImgReader != null) {
                mImgReader.close();
                mImgReader = null;
            }
        }
    }


    @Override
    public boolean isScreencast() {
        // Marks this source as screen content for WebRTC.
        return true;
    }
}
