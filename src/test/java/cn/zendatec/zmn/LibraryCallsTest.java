/*
 * Exercises network helpers against a local update server that serves one file: FileDownLoader
 * saving it and broadcasting progress, RequestMessage's GET answering with the body or a fixed
 * error text, and NetWorkMessage.killRequest cancelling calls. Answers arrive on other threads, so
 * each test collects them in a thread-safe list and polls with TestSupport.idleUntil.
 */
package cn.zendatec.zmn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import cn.zendatec.zmn.proxy.NetWorkMessage;
import cn.zendatec.zmn.proxy.RequestInterface;
import cn.zendatec.zmn.proxy.RequestMessage;
import cn.zendatec.zmn.util.FileDownLoader;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.UpdateServer;

/** Library calls with no caller in the app: FileDownLoader.downloadFile, RequestMessage's GET, killRequest. */
@RunWith(RobolectricTestRunner.class)
public class LibraryCallsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Four three-byte UTF-8 characters repeated 5000 times make 60000 bytes of multi-byte text, so
     * a truncated copy or a charset change shows up as a mismatch.
     */
    private final byte[] file = "文件内容".repeat(5000).getBytes(StandardCharsets.UTF_8);
    private UpdateServer server;

    @Before
    public void setUp() throws Exception {
        server = new UpdateServer().start();
        server.addFile("/files/a.txt", file);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void downloadFileSavesTheFileAndBroadcastsProgress() throws Exception {
        FileDownLoader loader = new FileDownLoader();
        loader.setContext(app);
        // The dl directory is not created here, so the assertion also covers downloadFile making
        // it.
        String dir = app.getFilesDir() + "/dl/";
        assertEquals(FileDownLoader.RETURNSUCCESS, loader.downloadFile(server.url() + "/files/a.txt", dir, "a.txt"));
        assertArrayEquals(file, Files.readAllBytes(new File(dir + "a.txt").toPath()));
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The first broadcast carries the SYS_UPDATE action and the last one a progress of 100.
        // The default of -1 makes a missing extra fail.
        assertEquals("SYS_UPDATE", sent.get(0).getAction());
        assertEquals(100, sent.get(sent.size() - 1).getIntExtra("progress", -1));

        // A path the server does not hold must come back as RETURNERROR, not as an exception.
        assertEquals(FileDownLoader.RETURNERROR, loader.downloadFile(server.url() + "/files/none.txt", dir, "b.txt"));
    }

    @Test
    public void getRequestAnswersTheBodyOrTheUsersMessage() {
        assertEquals(new String(file, StandardCharsets.UTF_8), get(server.url() + "/files/a.txt"));
        // A 404 reaches the listener as a fixed user-facing text, not as the status code.
        assertEquals("error: 网络请求异常，请稍后再试！", get(server.url() + "/files/none.txt"));
    }

    @Test
    public void killRequestAnswersACancelForRunningAndQueuedCalls() throws Exception {
        // The socket listens but is never read or answered, so each call stays pending until it is
        // cancelled; port 0 picks a free port.
        try (ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            // OkHttp runs five calls to one host at a time: the sixth waits in its queue
            List<String> answers = new CopyOnWriteArrayList<>();
            for (int i = 0; i < 6; i++) {
                send("http://127.0.0.1:" + silent.getLocalPort() + "/", answers);
            }
            // Runs while five calls are in flight and one is queued, so both kinds must report the
            // cancel text, six answers in all.
            NetWorkMessage.killRequest();
            TestSupport.idleUntil(() -> answers.size() == 6);
            assertEquals(Collections.nCopies(6, "error: 网络请求取消！"), answers);
        }
    }

    /**
     * Returns the first answer only, once one has arrived.
     */
    private String get(String url) {
        List<String> answers = new CopyOnWriteArrayList<>();
        send(url, answers);
        TestSupport.idleUntil(() -> !answers.isEmpty());
        return answers.get(0);
    }

    /** Every answer reaches the listener of the latest request: RequestMessage keeps only one. */
    private void send(String url, List<String> answers) {
        // All six sends in the kill test add to the same list, so the count of six holds whichever
        // listener receives the answers.
        RequestMessage.getInstance(app).doGetRequest(url, new RequestInterface() {
            @Override
            public void callbackSuccess(String result) {
                answers.add(result);
            }

            @Override
            public void callbackError(String error) {
                answers.add("error: " + error);
            }
        });
    }
}
