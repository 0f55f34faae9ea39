/*
 * Moves files between the device and COS object storage through QCloundCOSUtils, and reports each
 * outcome to a Cordova CallbackContext. When the context is a MainActivity, it also shows
 * progress, toasts and dialogs there. Batch upload and batch download parse a JSON request and
 * store the file list, its length and the callback in fields. They then transfer one file at a
 * time with synchronous calls, and stop at the first file whose callback left bTransferResult
 * false. Each success adds to a shared result array or counter, and the batch finishes when that
 * total equals size: uploads return the collected array, downloads zip the dated agent folder.
 * Single-file upload and download use asynchronous calls and return a path string. Callback and
 * batch state live in fields, so a new request overwrites the state of any request still
 * reporting.
 */
package cn.zendatec.zmn.plugin;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import cn.zendatec.zmn.Interface.COSDownloadInterface;
import cn.zendatec.zmn.Interface.COSUploadInterface;
import cn.zendatec.zmn.MainActivity;
import cn.zendatec.zmn.util.CommonUtil;
import cn.zendatec.zmn.util.FileUtils;
import cn.zendatec.zmn.util.Path;
import cn.zendatec.zmn.util.QCloundCOSUtils;
import cn.zendatec.zmn.util.ZipUtil;

import java.io.File;
import java.net.URI;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.LOG;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MAQCloudCOS {

    private static final String TAG = "Test MAQCloudCOS";
    /**
     * Message codes sent to handler; handleMessage acts on the upload code by collecting the JSON
     * object carried in msg.obj.
     */
    private static final int QCLOUND_UPLOAD_ACTION = 0;
    private static final int QCLOUND_DOWNLOAD_ACTION = 1;

    private Context mContext;
    private boolean isNeedShowuploadProgresss = false;
    private boolean isAsyncUpload = true;

    /**
     * Set by each entry point and read later by transfer callbacks, so a newer request also
     * receives the replies of an older transfer that is still reporting.
     */
    private CallbackContext callbackContext;
    /**
     * JSON objects for finished uploads; when its length reaches size, the whole array is passed
     * to callbackContext.success.
     */
    private JSONArray result;
    /**
     * Number of entries in the current batch; it is compared with result.length() for uploads and
     * with downloadedCount for downloads.
     */
    private int size;
    /**
     * Successful downloads in the current batch, reset by qCloundFilesDownload before the first
     * file.
     */
    private int downloadedCount = 0;
    private JSONArray cosFileArray;
    /**
     * Destination folder for batch downloads, ending with a separator; also the folder that is
     * zipped when the batch completes.
     */
    private String downloadFolderPath = "";
    /**
     * Written by transfer callbacks and returned by uploadLocalFile and downloadCOSFile; it is
     * cleared before each file so a true left by the previous file is not reported for the next
     * one.
     */
    private boolean bTransferResult = false;



    /**
     * Expects a JSON array of objects with dataUrl, studentId and bizType, and uploads them in
     * order. The overall success is sent later by dealUploadSuccess, once every entry has been
     * added to result.
     */
    private void qCloundFileUpload(final CallbackContext callbackContext, Context context, String jsonData) {
        this.callbackContext = callbackContext;
        this.mContext = context;
        try {
            JSONArray fileArr = new JSONArray(jsonData);
            int index = 0;
            // A fresh array for each batch; dealUploadSuccess tests its length against size, so it
            // must be replaced before the first upload starts.
            result = new JSONArray();
            size = fileArr.length();
            cosFileArray = fileArr;
            while (index < fileArr.length()) {
                bTransferResult = false;
                // A false return means uploadLocalFile has already sent the error, so the loop
                // returns instead of starting the next file.
                boolean uploaded = uploadLocalFile(index++);
                if (!uploaded) {
                    return;
                }
            }
        } catch (Exception e) {
            LOG.d(TAG, e.getMessage());
            // Reached when jsonData is not a JSON array or when uploadLocalFile throws.
            callbackContext.error(e.getMessage());
        }
    }

    //下载腾讯云文件
    private void qCloundFilesDownload(final CallbackContext callbackContext, Context context, String jsonData) {
        // Request shape: agentName plus cosFileList, an array of objects that each hold a
        // downloadUrl.
        this.callbackContext = callbackContext;
        this.mContext = context;
        try {
            JSONObject jsonReq = new JSONObject(jsonData);
            // getString throws when the key is absent; the catch below reports that through
            // callbackContext.error.
            String agentName = jsonReq.getString("agentName");
            if (TextUtils.isEmpty(agentName)) {
                callbackContext.error("姓名不能为空");
                return;
            }
            cosFileArray = jsonReq.getJSONArray("cosFileList");
            size = cosFileArray.length();
            downloadedCount = 0;
            if (size == 0) {
                callbackContext.error("未选择下载文件");
                return;
            }
            //代理人为下载文档取名，姓名+日期
            SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyyMMdd");
            File downloadRoot = new File(Environment.getExternalStorageDirectory(), "download");
            // Yields <external storage>/download/<agentName><yyyyMMdd>/, for example download/Li
            // followed by eight date digits, so each agent gets one folder per day.
            downloadFolderPath = Environment.getExternalStorageDirectory() + File.separator
                    + "download" + File.separator + agentName + dateFormatter.format(new Date())
                    + File.separator ;
            // Canonical paths resolve "..", so an agentName such as "../x" points outside download
            // and is rejected before any folder is made.
            if (!isInsideFolder(downloadRoot, new File(downloadFolderPath))) {
                callbackContext.error("姓名格式不正确");
                return;
            }
            // The folder must exist before the first syncDownloadFile writes into it.
            FileUtils.makeDirs(downloadFolderPath);
            ((MainActivity) mContext).runOnUiThread(() -> ((MainActivity) mContext).initWorkLoadingProgress(String.format("总共有%d个文件，正在下载第%d个文件", size, 1)));
            int index = 0;
            while (index < cosFileArray.length()) {
                bTransferResult = false;
                // Returns after the synchronous download has reported; false stops the batch, and
                // dealDownloadFail has already sent the error.
                boolean downloaded = downloadCOSFile(context, index++);
                if (!downloaded) {
                    return;
                }
            }
        } catch (Exception e) {
            LOG.d(TAG, e.getMessage());
            // Dismisses the progress dialog opened above, because an exception skips
            // dealDownloadFail.
            if (mContext instanceof MainActivity) {
                ((MainActivity) mContext).runOnUiThread(() -> ((MainActivity) mContext).dismissProgressDialog());
            }
            callbackContext.error(e.getMessage());
        }
    }

    /**
     * getCanonicalPath resolves "." and ".." segments and symbolic links. Adding the separator
     * stops a sibling such as "downloads" from matching base "download", and it also makes the
     * base folder itself count as outside.
     */
    private static boolean isInsideFolder(File base, File target) throws java.io.IOException {
        String basePath = base.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        return targetPath.startsWith(basePath + File.separator);
    }

    /**
     * The no-argument Handler constructor binds to the Looper of the thread that creates this
     * object, so messages are handled on that thread. Each upload message adds its object to
     * result, and the full array is sent once its length equals size.
     */
    @SuppressLint("HandlerLeak")
    private android.os.Handler handler = new android.os.Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == QCLOUND_UPLOAD_ACTION) {
                JSONObject jsonObject = (JSONObject) msg.obj;
                result.put(jsonObject);
                if (result.length() == size) {
                    LOG.e(TAG, "upload callback success" + " , result = " + result.toString());
                    callbackContext.success(result);
                }
            }
        }
    };

    private void upload2QCloud(Context context, JSONObject jsonFile) throws JSONException {
        try {
            String fileUrl = jsonFile.getString("dataUrl");
            if (TextUtils.isEmpty(fileUrl)) {
                // An empty dataUrl returns the entry itself as the error payload, with no toast.
                notifyUploadFailedWithoutToast(jsonFile);
                return;
            }
            // A remote URL is not uploaded again; it becomes the filepath as it stands and goes
            // straight to the result collection.
            if (fileUrl.startsWith("http://") || fileUrl.startsWith("https://")) {
                jsonFile.put("filepath", fileUrl);
                Message msg = Message.obtain();
                msg.what = QCLOUND_UPLOAD_ACTION;
                msg.obj = jsonFile;
                handler.sendMessage(msg);
                return;
            }

            if (fileUrl.startsWith("file://")) {
                URI uri = new URI(fileUrl);
                fileUrl = uri.getPath();
            }

            File file = new File(fileUrl);
            if (!file.isFile() || !file.exists()) {
                notifyUploadFailedWithoutToast(jsonFile);
                return;
            }

            try {
                String studentId = jsonFile.getString("studentId");
                String bizType = jsonFile.getString("bizType");

                // Dots in the part returned by getFileNameWithoutExtension become underscores; a
                // name part "a.b" with extension "jpg" gives "a_b.jpg". Only the reported filename
                // changes, not the uploaded file.
                String filename = FileUtils.getFileNameWithoutExtension(fileUrl).replace(".","_") +"."+FileUtils.getFileExtension(fileUrl);
                // Here the key ends at studentId; uploadLocalFile adds the file name to its key.
                String fileObjectRef = String.format("%s/%s/%s",
                        CommonUtil.getCosBucketFolderName(),
                        bizType,
                        studentId);

                // A file counts as an image only when its folder equals Path.DCIM_ROOT_PATH.
                boolean isImage = TextUtils.equals(FileUtils.getFolderName(fileUrl), Path.DCIM_ROOT_PATH);

                //上传同步
                QCloundCOSUtils.syncUploadFile(context, fileUrl, fileObjectRef, isImage, new COSUploadInterface() {
                    @Override
                    public void uploadProgress(long progress, long max) {
                        notifyuploadProgresss(context, progress, max);
                    }

                    @Override
                    public void uploadFail(String errorMessage) {
                        notifyUploadFail(context, errorMessage);
                    }

                    @Override
                    public void uploadSuccess(String fileName) {
                        try {
                            fileName = fileName.replace("https://", "http://");
                            if (!fileName.startsWith("https://") && !fileName.startsWith("http://")) {
                                fileName = "http://" + fileName;
                            }
                            // filename is the underscored local name, and fileName is the URL
                            // returned by the upload.
                            jsonFile.put("filename", filename);
                            jsonFile.put("filepath", fileName);
                            jsonFile.put("cloudPath", fileObjectRef);

                            Message msg = Message.obtain();
                            msg.obj = jsonFile;
                            msg.what = QCLOUND_UPLOAD_ACTION;
                            handler.sendMessage(msg);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            notifyUploadFail(context, e.getMessage());
                        }
                    }
                });
            } catch (JSONException e) {
                // Reached when studentId or bizType is missing from the entry.
                notifyUploadFail(context, "获取用户信息的memberId出错！");
            }
        }catch (Exception e){
            // Covers URI syntax errors and any other exception from the steps above.
            notifyUploadFail(context, "获取本地源文件出错！");
        }
    }

    /**
     * 上传文件失败
     *
     * @param errorMessage
     */
    private void notifyUploadFail(Context context, String errorMessage) {
        // Without a context or a callback nothing can be reported, so the failure is dropped.
        if (context == null || callbackContext == null) {
            return;
        }

        if (context instanceof MainActivity) {
            MainActivity activity = (MainActivity) context;
            // The toast, the error reply and the dialog dismissal are posted together to the UI
            // thread, so they run in that order there.
            activity.runOnUiThread(() -> {
                Toast.makeText(activity, errorMessage, Toast.LENGTH_LONG).show();
                callbackContext.error(errorMessage);
                activity.dismissProgressDialog();
            });
        } else {
            // A context that is not a MainActivity gets the toast and the reply on the calling
            // thread, and there is no dialog to dismiss.
            Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show();
            callbackContext.error(errorMessage);
        }
    }

    /**
     * 上传进度
     *
     * @param context
     * @param progress
     * @param max
     */
    private void notifyuploadProgresss(Context context, long progress, long max) {
        if (!(context instanceof MainActivity)){
            return;
        }
        MainActivity activity = (MainActivity) context;
        // The true flag marks upload progress; notifyDownloadProcess passes false for the same
        // dialog.
        activity.runOnUiThread(() -> activity.showuploadProgressDialog(progress, max, true));
    }

    /**
     * 下载失败回调
     *
     * @param errorMessage
     */
    private void notifyDownloadFail(Context context, String errorMessage) {
        if (context == null || callbackContext == null) {
            return;
        }

        // Same as notifyUploadFail except that no progress dialog is dismissed.
        if (context instanceof MainActivity) {
            MainActivity activity = (MainActivity) context;
            activity.runOnUiThread(() -> {
                Toast.makeText(activity, errorMessage, Toast.LENGTH_LONG).show();
                callbackContext.error(errorMessage);
            });
        } else {
            Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show();
            callbackContext.error(errorMessage);
        }
    }

    /**
     * 下载进度回调
     *
     * @param progress
     * @param max
     */
    private void notifyDownloadProcess(Context context, long progress, long max) {
        LOG.d(TAG, "下载进度，current : " + progress + " , total : " + max);
        if (!(context instanceof MainActivity)){
            return;
        }
        MainActivity activity = (MainActivity) context;
        activity.runOnUiThread(() -> activity.showuploadProgressDialog(progress, max, false));
    }

    /**
     * 上传腾讯云,选择文件上传
     * context 上下文
     * filePathName 本地文件绝对路径
     * filePath 云端文件路径
     */
    public void upload2QCloud2(CallbackContext callbackContext, Context context, String filePathName, String filePath) {
        // Stores the callback for notifyUploadFail. The object key is bucketFolder/filePath/ plus
        // the name from FileUtils.getFileName; for example, filePath "docs" with a file a.pdf
        // gives "<bucketFolder>/docs/a.pdf".
        this.callbackContext = callbackContext;
        //上传异步
        QCloundCOSUtils.asyncUploadFile(context, filePathName, String.format("%s/%s/%s", CommonUtil.getCosBucketFolderName(), filePath, FileUtils.getFileName(filePathName)), false, new COSUploadInterface() {
            @Override
            public void uploadProgress(long progress, long max) {
                notifyuploadProgresss(context, progress, max);
            }

            @Override
            public void uploadFail(String errorMessage) {
                notifyUploadFail(context, errorMessage);
            }

            @Override
            public void uploadSuccess(String fileName) {
                if (fileName.contains("https://")) {
                    fileName = fileName.replace("https://", "");
                } else if (fileName.contains("http://")) {
                    fileName = fileName.replace("http://", "");
                }
                if (fileName.contains("/")) {
                    fileName = fileName.substring(fileName.indexOf("/"));
                }
                callbackContext.success(fileName);
            }
        });
    }

    /**
     * 腾讯云 下载文件
     */
    public void qCloundFileDownload(final CallbackContext callbackContext, Context context, String downloadData) {

        this.callbackContext = callbackContext;

        String downloadUrl;
        try {
            JSONObject downloadJsonObject = new JSONObject(downloadData);
            downloadUrl = downloadJsonObject.getString("downloadUrl");
        } catch (JSONException e) {
            e.printStackTrace();
            LOG.e(TAG, e.getMessage());
            notifyDownloadFail(context, "获取cos下载地址有误！");
            return;
        }


        String cosUrl = "";
        if (downloadUrl.startsWith("http://")) {
            cosUrl = downloadUrl.replace("http://", "");
        }

        if (downloadUrl.startsWith("https://")) {
            cosUrl = downloadUrl.replace("https://", "");
        }
        int cosUrlIndex = 0;
        int slashIndex = cosUrl.indexOf("/");
        if (slashIndex == -1) {
            cosUrlIndex = 0;
        } else {
            cosUrlIndex = slashIndex + 1;
        }

        cosUrl = cosUrl.substring(cosUrlIndex);

        // Files go to the cache folder, which is created first if it does not exist.
        String filesFolder = Path.getCachePath();
        File desDirFile = new File(filesFolder);
        if (!desDirFile.exists()) {
            desDirFile.mkdirs();
        }
        //下载异步
        QCloundCOSUtils.asynDownloadFile(context, cosUrl, filesFolder, new COSDownloadInterface() {
            @Override
            public void downloadProgress(long progress, long max) {
                notifyDownloadProcess(context, progress, max);
            }

            @Override
            public void downloadFail(String errorMessage) {
                notifyDownloadFail(context, errorMessage);
            }

            @Override
            public void downloadSuccess(String fileName) {
                // The reply carries whatever name the download callback gives back.
                callbackContext.success(fileName);
            }
        });
    }

    /*
     * 上传失败，直接把文件信息作为错误返回
     */
    private void notifyUploadFailedWithoutToast(JSONObject jsonFile) {
        // The error payload is the failing entry itself, so the caller can tell which file it was;
        // no toast is shown and the dialog is left open.
        callbackContext.error(jsonFile);
    }

    private void dealDownloadProgress(Context context, int currentIndex, int size, long progress, long max) {
        LOG.d(TAG, "下载进度，current : " + progress + " , total : " + max);
        if (!(context instanceof MainActivity)){
            return;
        }
        MainActivity activity = (MainActivity) context;
        // currentIndex arrives 1-based from downloadCOSFile, so the first file shows as "1" of
        // size.
        activity.runOnUiThread(() -> activity.showDownloadMultiFilesDialog(String.valueOf(currentIndex), String.valueOf(size), progress, max));
    }

    private void dealDownloadFail(Context context, String errorMessage) {
        if (context == null || callbackContext == null) {
            return;
        }

        // The toast and dialog dismissal are posted to the UI thread, while the error is sent at
        // once on the calling thread, so it can reach the caller before the toast appears.
        if (context instanceof MainActivity) {
            MainActivity activity = (MainActivity) context;
            activity.runOnUiThread(() -> {
                Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show();
                activity.dismissProgressDialog();
            });
        }
        callbackContext.error(errorMessage);
    }

    private void dealDownloadSuccess(String fileName) {
        // Also posts the name to handler under the download code.
        Message msg = Message.obtain();
        msg.obj = fileName;
        msg.what = QCLOUND_DOWNLOAD_ACTION;
        handler.sendMessage(msg);
        downloadedCount = downloadedCount + 1;
        // The zip and the completion toast run only when the success count equals the number of
        // requested files; qCloundFilesDownload resets the count for each batch.
        if (downloadedCount == size) {
            // 文件夹打包
            ((MainActivity) mContext).runOnUiThread(() -> {
                ((MainActivity) mContext).dismissProgressDialog();
                ((MainActivity) mContext).showDialogDismiss();
                // Zipping runs inside the UI-thread task, after the dialogs close and before the
                // completion toast. The zip is named after the folder returned by
                // FileUtils.getFolderName, plus ".zip".
                String dir = downloadFolderPath;
                String folderName = FileUtils.getFolderName(dir);
                String zipFileName = folderName + ".zip";
                ZipUtil.zipFolder(dir, zipFileName);
                ((MainActivity) mContext).progressDialogDismiss();
                Toast.makeText(mContext, String.format("下载完成，请在手机%s目录下面查看", downloadFolderPath), Toast.LENGTH_LONG).show();
            });
        }
    }

    /**
     * 下载文件
     * @param currentIndex
     */
    private boolean downloadCOSFile(Context context, int currentIndex) throws Exception{

        if (context instanceof MainActivity){
            MainActivity activity = (MainActivity) context;
            // The title uses currentIndex + 1, so index 0 reads as file 1 of size.
            activity.runOnUiThread(() -> activity.setProgressTitle(String.format("总共有%d个文件，正在下载第%d个文件", size, (currentIndex + 1))));
        }

        // A missing entry or downloadUrl throws, and qCloundFilesDownload reports that error.
        String cosUrl = cosFileArray.getJSONObject(currentIndex).getString("downloadUrl");
        // Decodes percent escapes, and URLDecoder also turns '+' into a space, so "a%20b.pdf"
        // becomes "a b.pdf".
        cosUrl = URLDecoder.decode(cosUrl, "UTF-8");

        // replace removes every occurrence of the scheme text, not only a leading one.
        cosUrl = cosUrl.replace("http://","");
        cosUrl = cosUrl.replace("https://","");

        int cosUrlIndex = 0;
        // Keeps the part after the first slash, so "h/a/b.pdf" gives the key "a/b.pdf"; without a
        // slash the whole string is used.
        int slashIndex = cosUrl.indexOf("/");
        if (slashIndex == -1) {
            cosUrlIndex = 0;
        } else {
            cosUrlIndex = slashIndex + 1;
        }
        cosUrl = cosUrl.substring(cosUrlIndex);

        // Used only in the log and in the failure message.
        String fileName = FileUtils.getFileName(cosUrl);

        LOG.d(TAG,"currentIndex is  "+currentIndex + " , fileName is "+fileName + " , cosUrl is "+ cosUrl);
        //同步下载
        QCloundCOSUtils.syncDownloadFile(context, cosUrl, downloadFolderPath, new COSDownloadInterface() {
            @Override
            public void downloadProgress(long progress, long max) {
                LOG.d(TAG,"progress is "+progress+" , max is "+max);
                dealDownloadProgress(context, currentIndex + 1, size, progress, max);
            }

            @Override
            public void downloadFail(String errorMessage) {
                LOG.d(TAG,"downloadFail errorMsg is "+errorMessage);
                dealDownloadFail(context, String.format("下载%s文件出错，错误原因:%s", fileName, errorMessage));
                // Set after dealDownloadFail, which has already sent the error, so the batch loop
                // stops without a second message.
                bTransferResult = false;
            }

            @Override
            public void downloadSuccess(String tempFileName) {
                LOG.d(TAG,"downloadSuccess fileName is "+tempFileName);
                dealDownloadSuccess(tempFileName);
                // Set after dealDownloadSuccess has counted this file and, on the last file,
                // started the zip.
                bTransferResult = true;
            }
        });

        // Holds whatever the callback set; it stays false unless downloadSuccess ran before
        // syncDownloadFile returned.
        return bTransferResult;
    }

    /**
     * 上传文件
     */
    private boolean uploadLocalFile(int currentIndex) throws Exception {

        bTransferResult = false;

        if (mContext instanceof MainActivity){
            MainActivity activity = (MainActivity) mContext;
            activity.runOnUiThread(() -> activity.setProgressTitle(String.format("总共有%d个文件，正在上传第%d个文件", size, (currentIndex + 1))));
        }

        try {
            JSONObject uploadFile = cosFileArray.getJSONObject(currentIndex);
            String fileUrl = uploadFile.getString("dataUrl");
            if (TextUtils.isEmpty(fileUrl)) {
                notifyUploadFail(mContext , "上传的本地文件不能为空");
                return bTransferResult;
            }

            // Unlike upload2QCloud, remote URLs are rejected here rather than passed through.
            if (fileUrl.startsWith("http://") || fileUrl.startsWith("https://")) {
                notifyUploadFail(mContext , "上传的本地文件格式不对");
                return bTransferResult;
            }

            File file = new File(fileUrl);
            if (!file.isFile() || !file.exists()) {
                notifyUploadFail(mContext , "上传的本地文件不存在");
                return bTransferResult;
            }

            String studentId = uploadFile.getString("studentId");
            String bizType = uploadFile.getString("bizType");

            // The reported name with dots changed to underscores; the object key below still uses
            // the original file name.
            String filename = FileUtils.getFileNameWithoutExtension(fileUrl).replace(".", "_") + "." + FileUtils.getFileExtension(fileUrl);
            String cloudPath = CommonUtil.getCosBucketFolderName();
            // The key becomes bucketFolder/bizType/studentId/ plus the original file name, so an
            // entry with the same bizType, studentId and name goes to the same key.
            String fileObjectRef = String.format("%s/%s/%s", cloudPath, bizType, studentId)+File.separator+FileUtils.getFileName(fileUrl);
            // A file counts as an image only when its folder equals Path.DCIM_ROOT_PATH.
            boolean isImage = TextUtils.equals(FileUtils.getFolderName(fileUrl), Path.DCIM_ROOT_PATH);


            QCloundCOSUtils.syncUploadFile(mContext, fileUrl, fileObjectRef, isImage, new COSUploadInterface() {
                @Override
                public void uploadProgress(long progress, long max) {
                    dealUploadProgress(currentIndex + 1, size, progress, max);
                }

                @Override
                public void uploadFail(String errorMessage) {
                    // dealUploadFail sends the error before the flag is cleared, so the false
                    // return only stops the loop.
                    dealUploadFail(errorMessage);
                    bTransferResult = false;
                }

                @Override
                public void uploadSuccess(String fileName) {
                    String httpUrl = fileName;
                    if (!fileName.startsWith("https://") && !fileName.startsWith("http://")) {
                        httpUrl = "http://" + fileName;
                    }
                    httpUrl = httpUrl.replace("https://", "http://");
                    dealUploadSuccess(filename, httpUrl, fileObjectRef);
                    bTransferResult = true;
                }
            });

        }catch (Exception e){
            // Covers JSON lookups and any exception from syncUploadFile; the error also dismisses
            // the dialog.
            notifyUploadFail(mContext ,e.getMessage());
            bTransferResult = false;
        }

        return bTransferResult;
    }

    /**
     * Adds one result entry for each upload. On the last one, the success reply, dialog dismissal
     * and toast run together on the UI thread.
     */
    private void dealUploadSuccess(String filename, String filepath, String fileObjectRef) {
        try {
            JSONObject jsonFile = new JSONObject();
            jsonFile.put("filename",filename);
            jsonFile.put("filepath",filepath);
            jsonFile.put("cloudPath",fileObjectRef);
            result.put(jsonFile);
            // Completion depends only on the count, so the array is sent exactly when its length
            // equals size.
            if (result.length() == size) {
                ((MainActivity) mContext).runOnUiThread(() -> {
                    callbackContext.success(result);
                    ((MainActivity) mContext).dismissProgressDialog();
                    Toast.makeText(mContext,"文件上传完成", Toast.LENGTH_SHORT).show();
                });
            }
        } catch (Exception e) {
            LOG.e(TAG,e.getMessage());    // json 转换错误 没什么好抛的
        }
    }

    private void dealUploadProgress(int currentIndex, int size, long progress, long max){
        LOG.d(TAG, "上传进度，current : " + progress + " , total : " + max);

        // The dialog gets the 1-based file number and the batch size as strings, along with the
        // byte progress.
        if (mContext instanceof MainActivity){
            MainActivity activity = (MainActivity) mContext;
            activity.runOnUiThread(() -> activity.showUploadMultiFilesDialog(String.valueOf(currentIndex),String.valueOf(size), progress, max));
        }

    }

    /**
     * The dismissal and toast are posted to the UI thread, while the error reply is sent straight
     * away on the calling thread.
     */
    private void dealUploadFail(String errorMessage){
        if (mContext == null || callbackContext == null) {
            return;
        }

        if (mContext instanceof MainActivity) {
            ((MainActivity) mContext).runOnUiThread(() -> {
                Toast.makeText(mContext, errorMessage, Toast.LENGTH_LONG).show();
                ((MainActivity) mContext).dismissProgressDialog();
            });
        }
        callbackContext.error(errorMessage);
    }


}
