/*
 * Sends asynchronous JSON POST and plain GET requests through one shared OkHttp client and hands
 * each outcome to a NetWorkInterface on the main thread. getInstance builds the singleton and
 * client once. It picks a TLS context that trusts either a bundled certificate asset or the system
 * store, by Configuration.isCheck. It also replaces the static listener on every call. Request
 * callbacks run on OkHttp threads and turn the result into a Message: a code in what and, for
 * success or an HTTP error, a "callback" string in its Bundle. The main-looper handler then calls
 * the matching listener method. killRequest cancels every call on the client.
 */
package cn.zendatec.zmn.proxy;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.zendatec.zmn.config.Configuration;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.cordova.LOG;

public class NetWorkMessage {

    private final static String TAG = "Test NetWorkMessage";

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static NetWorkMessage instance;

    /**
     * Used separately for connect, read and write, so each phase may take up to 10 seconds.
     */
    private static int timeoutInSeconds = 10;

    /**
     * Null until the first getInstance call, which the request methods and killRequest depend on.
     */
    private static OkHttpClient client;

    /**
     * One listener shared by all requests. The handler reads it when a message is dispatched, not
     * when the request was sent, so a response that arrives after a later getInstance goes to the
     * newer listener.
     */
    private static NetWorkInterface netWorkInterface;

    /**
     * Codes carried in Message.what; the handler's switch maps each to exactly one listener
     * method.
     */
    private final int success = 0;

    private final int failure = 1;

    private final int timeout = 2;

    private final int cancel = 3;

    private final int callFailure = 4;

    private NetWorkMessage() {

    }

    /**
     * Bound to the main looper, so listener methods run on the UI thread even though OkHttp calls
     * back on its own threads. A what value outside the five codes matches no case and is dropped.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case success:
                    Bundle bundle = msg.getData();
                    netWorkInterface.netWorkSuccessCallback(bundle);
                    break;
                case failure:
                    netWorkInterface.netWorkFailureCallback();
                    break;
                case timeout:
                    netWorkInterface.netWorkTimeOutCallback();
                    break;
                case cancel:
                    netWorkInterface.netWorkCancelCallback();
                    break;
                case callFailure:
                    Bundle errData = msg.getData();
                    netWorkInterface.callFailureCallback(errData);
                    break;
            }
        }
    };

    /**
     * mContext is used only on the first call, to open the certificate asset; later calls ignore
     * it.
     */
    public static NetWorkMessage getInstance(Context mContext, NetWorkInterface netWorkInterface) {
        if (instance == null) {
            instance = new NetWorkMessage();
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            // With retries off, a failed connection is reported once through onFailure instead of
            // being retried by OkHttp.
            builder.retryOnConnectionFailure(false)
                    .connectTimeout(timeoutInSeconds, TimeUnit.SECONDS)
                    .readTimeout(timeoutInSeconds, TimeUnit.SECONDS)
                    .writeTimeout(timeoutInSeconds, TimeUnit.SECONDS);
            // When true, only chains leading to certificate.cer are accepted; otherwise the
            // system's default trusted CAs are used.
            if (Configuration.isCheck) {
                LOG.d(TAG, "**************加载HTTPS证书************");
                SSLContext sslContext = getCerSLLContext(mContext);
                builder.sslSocketFactory(sslContext.getSocketFactory());
            } else {
                LOG.d(TAG, "**************不加载HTTPS证书************");
                SSLContext sslContext = getSLLContext();
                builder.sslSocketFactory(sslContext.getSocketFactory());
            }
            client = builder.build();
        }
        // Outside the null check, so every call swaps the listener, even when the instance already
        // exists.
        NetWorkMessage.netWorkInterface = netWorkInterface;
        return instance;
    }

    public final void doPostRequest(String urlString, String jsonData) {
        LOG.d(TAG, "********************urlString:" + urlString + "*************************");
        LOG.d(TAG, "********************上传至网络的数据:" + jsonData + "*****************");

        try {
            MediaType JSON = MediaType.parse("application/json; charset=utf-8");
            // The JSON string is sent as given, without parsing or checking, under a UTF-8 JSON
            // content type.
            RequestBody body = RequestBody.create(JSON, jsonData);
            Request request = new Request.Builder().url(urlString).post(body).build();
            // enqueue returns at once; exactly one of onResponse or onFailure later runs on an
            // OkHttp worker thread.
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    LOG.d(TAG, "*******网络请求成功:" + response.toString() + "*******");
                    Message message = new Message();
                    // Only exactly 200 counts as success. A 204 goes to callFailure with "204" as
                    // the callback string, even though the request reached the server.
                    if (response.code() == 200) {
                        LOG.d(TAG, "**********************请求数据成功*************************");
                        Bundle bundle = new Bundle();
                        // string() reads the whole body into memory as one String, which the
                        // Bundle then carries to the main thread.
                        bundle.putString("callback", response.body().string());
                        message.setData(bundle);
                        message.what = success;
                    } else {
                        LOG.d(TAG, "**********************请求数据失败*************************");
                        Bundle bundle = new Bundle();
                        bundle.putString("callback", String.valueOf(response.code()));
                        message.setData(bundle);
                        message.what = callFailure;
                    }
                    // The Message is queued before the body is closed, but the handler only sees
                    // the copied string, not the stream.
                    handler.sendMessage(message);
                    response.body().close();
                }

                @Override
                public void onFailure(Call call, IOException e) {
                    LOG.d(TAG, "**********************请求网络失败*************************");
                    e.printStackTrace();
                    Message message = new Message();
                    // Checked first because a timeout is also an IOException and would otherwise
                    // be reported as a plain failure. A call cancelled just as it connected can
                    // still run into the read timeout; it is reported as the cancel it is.
                    if (e instanceof SocketTimeoutException && !call.isCanceled()) {
                        message.what = timeout;
                        handler.sendMessage(message);
                        return;
                    }
                    // A call cancelled by cancelAll in killRequest is told apart from real
                    // failures by the call itself, whatever stage it was cancelled in.
                    if (call.isCanceled()) {
                        message.what = cancel;
                        handler.sendMessage(message);
                        return;
                    }
                    // Any other IOException, such as an unreachable host or a refused connection,
                    // becomes a plain failure.
                    message.what = failure;
                    handler.sendMessage(message);
                }
            });
        } catch (Exception e) {
            LOG.d(TAG, "**********************加密数据出错*************************");
            handler.sendEmptyMessage(failure);
        }
    }

    /**
     * Same flow and outcome mapping as doPostRequest, without a request body.
     */
    public final void doGetRequest(String urlString) {
        LOG.d(TAG, "********************urlString:" + urlString + "*************************");
        try {
            Request request = new Request.Builder().url(urlString).get().build();
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    LOG.d(TAG, "*******网络请求成功:" + response.toString() + "*******");
                    Message message = new Message();
                    if (response.code() == 200) {
                        LOG.d(TAG, "**********************请求数据成功*************************");
                        Bundle bundle = new Bundle();
                        bundle.putString("callback", response.body().string());
                        message.setData(bundle);
                        message.what = success;
                    } else {
                        LOG.d(TAG, "**********************请求数据失败*************************");
                        Bundle bundle = new Bundle();
                        bundle.putString("callback", String.valueOf(response.code()));
                        message.setData(bundle);
                        message.what = callFailure;
                    }
                    handler.sendMessage(message);
                    response.body().close();
                }

                @Override
                public void onFailure(Call call, IOException e) {
                    LOG.d(TAG, "**********************请求网络失败*************************");
                    e.printStackTrace();
                    Message message = new Message();
                    // Same order as in doPostRequest: timeout first unless cancelled, then cancel,
                    // then plain failure.
                    if (e instanceof SocketTimeoutException && !call.isCanceled()) {
                        message.what = timeout;
                        handler.sendMessage(message);
                        return;
                    }
                    if (call.isCanceled()) {
                        message.what = cancel;
                        handler.sendMessage(message);
                        return;
                    }
                    message.what = failure;
                    handler.sendMessage(message);
                }
            });
        } catch (Exception e) {
            LOG.d(TAG, "**********************加密数据出错*************************");
            handler.sendEmptyMessage(failure);
        }
    }

    /**
     * Cancels every queued and running call on the shared client; they then report through
     * onFailure as cancel. Throws if called before getInstance has built the client.
     */
    public static final void killRequest() {
        client.dispatcher().cancelAll();
    }

    /**
     * Builds a TLS context whose trust managers come from the default factory initialised with a
     * null KeyStore, which means the platform's default trusted certificates. If any step throws,
     * the exception is printed and null is returned.
     */
    private static SSLContext getSLLContext() {
        SSLContext sc = null;
        try {
            sc = SSLContext.getInstance("TLS");
            // system default trust store
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init((KeyStore) null);
            sc.init(null, trustManagerFactory.getTrustManagers(), new SecureRandom());

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }
        return sc;
    }

    /**
     * Loads one X.509 certificate from the asset certificate.cer into a new empty KeyStore under
     * the alias "ca". That KeyStore feeds the trust managers, so TLS servers are accepted only
     * when their chain leads to that certificate. Any failure, including a missing asset, is
     * printed and null is returned.
     */
    private static SSLContext getCerSLLContext(Context mContext) {
        SSLContext sc = null;
        try {
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
            Certificate certificate = certificateFactory.generateCertificate(mContext.getAssets().open("certificate.cer"));
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with a null stream creates an empty store, which must exist before
            // setCertificateEntry can add to it.
            keyStore.load(null, null);
            keyStore.setCertificateEntry("ca", certificate);
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init(keyStore);
            TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
            sc = SSLContext.getInstance("TLS");
            // A null SecureRandom makes SSLContext use its default source of randomness.
            sc.init(null, trustManagers, null);
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sc;
    }
}
