/*
 * Calls the MAQCloudCOS plugin against a local COS server, mostly as a page in MainActivity would,
 * through TestSupport.call with an action name and JSON text. It checks the Answer, the objects
 * the server stores and the files written locally. setUp starts the server and points the static
 * Configuration.COS_ENDPOINT at it before MainActivity starts, and tearDown restores the saved
 * endpoint. Uploads become objects under zmn/bizType/studentId/file name, and downloads land in
 * the cache path or, for batches, in a dated folder under the external download directory that is
 * then zipped.
 */
package cn.zendatec.zmn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import cn.zendatec.zmn.TestSupport.Answer;
import cn.zendatec.zmn.config.Configuration;
import cn.zendatec.zmn.plugin.MAQCloudCOS;
import cn.zendatec.zmn.util.Path;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.CosServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class MAQCloudCOSTest {
    private final CosServerStandIn server = new CosServerStandIn();
    /**
     * Read when the instance is created, before setUp replaces it, so tearDown restores the
     * earlier value.
     */
    private final String endpoint = Configuration.COS_ENDPOINT;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        server.start();
        Configuration.COS_ENDPOINT = server.endpoint();
        activity = TestSupport.startMain();
    }

    @After
    public void tearDown() {
        server.stop();
        Configuration.COS_ENDPOINT = endpoint;
    }

    private static byte[] bytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    private File localFile(String name, String text) throws Exception {
        File file = new File(activity.getCacheDir(), name);
        Files.write(file.toPath(), bytes(text));
        return file;
    }

    /**
     * The student id and business type become the middle of the object key, so the file a.txt
     * becomes zmn/homework/7/a.txt.
     */
    private static JSONObject uploadEntry(String dataUrl) throws Exception {
        return new JSONObject().put("dataUrl", dataUrl).put("studentId", "7").put("bizType", "homework");
    }

    @Test
    public void uploadsLocalFiles() throws Exception {
        File a = localFile("a.txt", "first");
        // The extra dot tests naming. The object key keeps b.v1.txt, while the answered filename
        // turns the dot before v1 into an underscore, giving b_v1.txt.
        File b = localFile("b.v1.txt", "second");
        JSONArray files = new JSONArray().put(uploadEntry(a.getPath())).put(uploadEntry(b.getPath()));
        Answer answer = TestSupport.call(activity, "MAQCloudCOS.qCloundFileUpload", files.toString());
        assertTrue(answer.message(), answer.ok());

        JSONArray result = new JSONArray(answer.message());
        assertEquals(2, result.length());
        assertEquals("a.txt", result.getJSONObject(0).getString("filename"));
        // filepath is the endpoint followed by the key; cloudPath is the key alone.
        assertEquals(server.endpoint() + "/zmn/homework/7/a.txt", result.getJSONObject(0).getString("filepath"));
        assertEquals("zmn/homework/7/a.txt", result.getJSONObject(0).getString("cloudPath"));
        assertEquals("b_v1.txt", result.getJSONObject(1).getString("filename"));
        assertEquals(server.endpoint() + "/zmn/homework/7/b.v1.txt", result.getJSONObject(1).getString("filepath"));
        assertEquals("zmn/homework/7/b.v1.txt", result.getJSONObject(1).getString("cloudPath"));
        assertArrayEquals(bytes("first"), server.stored("zmn/homework/7/a.txt"));
        assertArrayEquals(bytes("second"), server.stored("zmn/homework/7/b.v1.txt"));
    }

    @Test
    public void upload2QCloud2AnswersObjectPath() throws Exception {
        File a = localFile("a.txt", "first");
        Answer answer = new Answer(TestSupport.appView(activity));
        // Called directly rather than through the page: the folder goes after zmn/, and the answer
        // is the object path with a leading slash.
        new MAQCloudCOS().upload2QCloud2(answer, activity, a.getPath(), "homework/7");
        assertTrue(answer.message(), answer.ok());
        assertEquals("/zmn/homework/7/a.txt", answer.message());
        assertArrayEquals(bytes("first"), server.stored("zmn/homework/7/a.txt"));
    }

    @Test
    public void missingOrRemoteFileIsRefused() throws Exception {
        // A path to a file that does not exist is refused with its own message.
        String missing = new JSONArray().put(uploadEntry(new File(activity.getCacheDir(), "none.jpg").getPath())).toString();
        Answer answer = TestSupport.call(activity, "MAQCloudCOS.qCloundFileUpload", missing);
        assertFalse(answer.ok());
        assertEquals("上传的本地文件不存在", answer.message());

        // A URL in place of a local path is refused with a different message.
        String remote = new JSONArray().put(uploadEntry(server.endpoint() + "/zmn/a.jpg")).toString();
        answer = TestSupport.call(activity, "MAQCloudCOS.qCloundFileUpload", remote);
        assertFalse(answer.ok());
        assertEquals("上传的本地文件格式不对", answer.message());
    }

    /**
     * Each key becomes a downloadUrl on the server. The folder is the agent name followed by
     * today's date as eight yyyyMMdd digits, and the zip sits beside it with the same name.
     */
    private File download(String agentName, String... keys) throws Exception {
        JSONArray list = new JSONArray();
        for (String key : keys) {
            list.put(new JSONObject().put("downloadUrl", server.endpoint() + "/" + key));
        }
        String json = new JSONObject().put("agentName", agentName).put("cosFileList", list).toString();
        TestSupport.call(activity, "MAQCloudCOS.qCloundFilesDownload", json);
        String folder = agentName + new SimpleDateFormat("yyyyMMdd").format(new Date());
        File zip = new File(Environment.getExternalStorageDirectory(), "download/" + folder + ".zip");
        // Polls until the zip exists; the answer to the call is not checked here.
        TestSupport.idleUntil(zip::isFile);
        return new File(zip.getParentFile(), folder);
    }

    private static List<String> entries(File zip) throws Exception {
        List<String> names = new ArrayList<>();
        try (ZipFile file = new ZipFile(zip)) {
            // Entry names carry the folder name as a prefix, and directory entries end in a slash.
            file.stream().map(ZipEntry::getName).forEach(names::add);
        }
        return names;
    }

    @Test
    public void batchDownloadWritesAgentFolderAndZipsIt() throws Exception {
        server.put("zmn/homework/7/a.txt", bytes("A"));
        server.put("zmn/homework/7/b.txt", bytes("B"));
        File folder = download("lilei", "zmn/homework/7/a.txt", "zmn/homework/7/b.txt");
        assertArrayEquals(bytes("A"), Files.readAllBytes(new File(folder, "a.txt").toPath()));
        assertArrayEquals(bytes("B"), Files.readAllBytes(new File(folder, "b.txt").toPath()));
        List<String> names = entries(new File(folder.getPath() + ".zip"));
        assertTrue(names.toString(), names.contains(folder.getName() + "/a.txt"));
        assertTrue(names.toString(), names.contains(folder.getName() + "/b.txt"));

        // a second batch on the same page zips its own folder too
        File second = download("hanmeimei", "zmn/homework/7/b.txt");
        // The second zip holds only its own folder and file, not those of the first batch.
        assertEquals(List.of(second.getName() + "/", second.getName() + "/b.txt"), entries(new File(second.getPath() + ".zip")));
    }

    @Test
    public void agentNameOutsideDownloadFolderIsRefused() throws Exception {
        // download/../evil would place the folder outside the download directory. The name is
        // refused, and the last assertion checks that no dated evil folder appears at the storage
        // root, where that path would lead.
        String json = new JSONObject().put("agentName", "../evil")
                .put("cosFileList", new JSONArray().put(new JSONObject().put("downloadUrl", server.endpoint() + "/zmn/a.txt")))
                .toString();
        Answer answer = TestSupport.call(activity, "MAQCloudCOS.qCloundFilesDownload", json);
        assertFalse(answer.ok());
        assertEquals("姓名格式不正确", answer.message());
        String folder = "evil" + new SimpleDateFormat("yyyyMMdd").format(new Date());
        assertFalse(new File(Environment.getExternalStorageDirectory(), folder).exists());
    }

    @Test
    public void singleDownloadAnswersLocalPath() throws Exception {
        server.put("zmn/homework/7/c.txt", bytes("C"));
        String json = new JSONObject().put("downloadUrl", server.endpoint() + "/zmn/homework/7/c.txt").toString();
        Answer answer = TestSupport.call(activity, "MAQCloudCOS.qCloundFileDownload", json);
        assertTrue(answer.message(), answer.ok());
        // A single download is saved in Path's cache directory under the key's last segment, and
        // that local path is the answer.
        File local = new File(Path.getCachePath(), "c.txt");
        assertEquals(local.getPath(), answer.message());
        assertArrayEquals(bytes("C"), Files.readAllBytes(local.toPath()));
    }

    @Test
    public void serverErrorReachesPage() throws Exception {
        // The server does not hold this key, so it answers 404, and that status reaches the page
        // inside the failure message.
        String json = new JSONObject().put("downloadUrl", server.endpoint() + "/zmn/homework/7/none.txt").toString();
        Answer answer = TestSupport.call(activity, "MAQCloudCOS.qCloundFileDownload", json);
        assertFalse(answer.ok());
        assertTrue(answer.message(), answer.message().contains("404"));
    }
}
