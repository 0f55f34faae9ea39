package cn.zendatec.zmn.util;

import android.content.Context;

import cn.zendatec.zmn.Interface.COSDownloadInterface;
import cn.zendatec.zmn.Interface.COSUploadInterface;
import cn.zendatec.zmn.config.Configuration;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

import org.apache.cordova.LOG;

/**
 * 腾讯云COS上传下载：存储桶地址为 Configuration.COS_ENDPOINT，对象地址为 存储桶地址/对象键
 */
public class QCloundCOSUtils {
    private static final String TAG = "Test QCloundCOSUtils";
    /**
     * One shared client, so every call reuses its connection pool.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();

    /** 在调用线程上传，成功时回调对象地址（域名加对象键） */
    public static void syncUploadFile(Context context, String localPath, String objectKey, boolean isImage, COSUploadInterface callback) {
        File file = new File(localPath);
        // The type is guessed from the file name. An image with an unknown or non-image type is
        // sent as image/jpeg; other files go as application/octet-stream.
        String type = isImage ? URLConnection.guessContentTypeFromName(file.getName()) : null;
        if (isImage && (type == null || !type.startsWith("image/"))) {
            type = "image/jpeg";
        }
        RequestBody body = new ProgressRequestBody(file, MediaType.parse(type == null ? "application/octet-stream" : type), callback);
        try {
            // A malformed endpoint makes objectUrl throw, and the catch reports it as an upload
            // failure.
            Request request = new Request.Builder().url(objectUrl(objectKey)).put(body).build();
            try (Response response = CLIENT.newCall(request).execute()) {
                if (!response.isSuccessful()) {
                    callback.uploadFail(httpError(response));
                    return;
                }
            }
        } catch (Exception e) {
            LOG.e(TAG, "upload failed", e);
            callback.uploadFail(message(e));
            return;
        }
        // The scheme is stripped, so the reported address is host and path, then "/" and the key.
        callback.uploadSuccess(Configuration.COS_ENDPOINT.replaceFirst("^https?://", "") + "/" + objectKey);
    }

    /** 在后台线程上传 */
    public static void asyncUploadFile(Context context, String localPath, String objectKey, boolean isImage, COSUploadInterface callback) {
        // Progress and result callbacks run on this new thread, not the main thread.
        new Thread(() -> syncUploadFile(context, localPath, objectKey, isImage, callback)).start();
    }

    /** 在调用线程下载到 folder/文件名，成功时回调本地文件路径 */
    public static void syncDownloadFile(Context context, String objectKey, String folder, COSDownloadInterface callback) {
        // Only the last part of the key names the local file, so keys in different folders with
        // the same name overwrite each other.
        File target = new File(folder, FileUtils.getFileName(objectKey));
        try {
            Request request = new Request.Builder().url(objectUrl(objectKey)).get().build();
            try (Response response = CLIENT.newCall(request).execute()) {
                if (!response.isSuccessful()) {
                    callback.downloadFail(httpError(response));
                    return;
                }
                ResponseBody body = response.body();
                // contentLength is -1 when the server sends no length, and that -1 is passed as
                // max.
                long max = body.contentLength();
                try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(target)) {
                    byte[] buffer = new byte[8192];
                    long progress = 0;
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                        progress += n;
                        // Called once per chunk of up to 8192 bytes.
                        callback.downloadProgress(progress, max);
                    }
                }
            }
        } catch (Exception e) {
            LOG.e(TAG, "download failed", e);
            callback.downloadFail(message(e));
            return;
        }
        callback.downloadSuccess(target.getPath());
    }

    /** 在后台线程下载 */
    public static void asynDownloadFile(Context context, String objectKey, String folder, COSDownloadInterface callback) {
        // Progress and result callbacks run on this new thread.
        new Thread(() -> syncDownloadFile(context, objectKey, folder, callback)).start();
    }

    private static HttpUrl objectUrl(String objectKey) {
        // addPathSegments splits the key on '/' and encodes each part, so "a/b.jpg" becomes two
        // segments.
        return HttpUrl.get(Configuration.COS_ENDPOINT).newBuilder().addPathSegments(objectKey).build();
    }

    private static String httpError(Response response) {
        return "服务器返回 " + response.code() + " " + response.message();
    }

    private static String message(Exception e) {
        // Some exceptions have no message; toString still gives the class name.
        return e.getMessage() != null ? e.getMessage() : e.toString();
    }

    /** 写出文件时回调上传进度 */
    private static class ProgressRequestBody extends RequestBody {
        private final File file;
        private final MediaType type;
        private final COSUploadInterface callback;

        ProgressRequestBody(File file, MediaType type, COSUploadInterface callback) {
            this.file = file;
            this.type = type;
            this.callback = callback;
        }

        @Override
        public MediaType contentType() {
            return type;
        }

        @Override
        public long contentLength() {
            // Read from the file each time, so it matches the max reported in progress.
            return file.length();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            long max = contentLength();
            long progress = 0;
            try (Source source = Okio.source(file)) {
                Buffer buffer = new Buffer();
                // Progress reaches max when the whole file is sent. Each call to writeTo restarts
                // progress from 0.
                for (long n; (n = source.read(buffer, 8192)) != -1; ) {
                    sink.write(buffer, n);
                    progress += n;
                    callback.uploadProgress(progress, max);
                }
            }
        }
    }
}
