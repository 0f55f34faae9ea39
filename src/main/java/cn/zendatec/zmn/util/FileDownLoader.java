/*
 * Downloads one file over HTTP GET into a directory and reports progress in percent. downloadFile
 * returns one of the status strings and broadcasts each percent as a "SYS_UPDATE" intent through
 * the context, which setContext must supply first. downloadFileWithGetMethod uses the longer
 * timeout and reports progress, success and errors to a FileDownloaderInterface instead. Both
 * decode the URL, create the directory, require HTTP 200 and a known content length, then copy the
 * body in 8192-byte chunks to path followed directly by auditname, so path needs its trailing
 * separator.
 */
package cn.zendatec.zmn.util;

import android.content.Context;
import android.content.Intent;

import cn.zendatec.zmn.proxy.FileDownloaderInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;

/***
 * 下载服务器文件
 */
public class FileDownLoader {

	public static final int RETURN_ERROR = 1;
	public static final int RETURN_SUCCESS = 0;
	public static final String RETURNSUCCESS = "end";
	public static final String RETURNERROR = "error";
	public static final String RETURNNOFILE = "nofiles";
	/**
	 * Must be set before downloadFile, which sends its progress broadcasts through it.
	 */
	Context context;
	private Intent mIntent;
	public static final int TIMEOUT_SHORT = 30 * 1000;// 超时
	public static final int TIMEOUT_LONG = 60 * 1000;// 超时
	public static final String HTTP_ERROR = "http_error";

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public String downloadFile(String fileUrl, String path, String auditname) {
		File file = new File(path);
		if (!file.exists()) { // 如果文件夹不存在，创建新文件夹
			file.mkdirs();
		}

		try {
			// The URL is decoded as UTF-8 before connecting; a malformed URL lands in the outer
			// catch, which deletes the target and returns RETURNERROR.
			URL url = new URL(URLDecoder.decode(fileUrl, "UTF-8"));
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(TIMEOUT_SHORT);
			conn.setReadTimeout(TIMEOUT_SHORT);
			conn.setDoInput(true);
			conn.setRequestProperty("Content-Type", "text/xml");
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return RETURNERROR;
			}
			File newFile = new File(path + auditname);
			// getContentLength gives -1 when the server sends no length; the percentages below
			// divide by this value.
			long filelength = conn.getContentLength();
			if (filelength == -1) {
				FileUtils
						.deleteSingleFile(new File(path + auditname));
				// Removes any old file of the same name so no stale copy is left behind.
				return RETURNNOFILE;
			}
			// 读写阶段出错时保留已下载的文件
			try (InputStream is = conn.getInputStream();
					FileOutputStream fos = new FileOutputStream(newFile)) {
				if (is != null) {
					byte[] buf = new byte[8192];
					int len = 0;
					int current = 0;

					while ((len = is.read(buf)) != -1) {
						fos.write(buf, 0, len);
						current += len;
						mIntent = new Intent();
						mIntent.setAction("SYS_UPDATE");
						// The percent is truncated, e.g. 8192 of 20000 bytes gives 40.96, sent as
						// 40.
						mIntent.putExtra("progress",
								(int) (((double) current / (double) filelength) * 100));
						context.sendBroadcast(mIntent);
					}
					fos.flush();
				} else {
					return RETURNERROR;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return RETURNERROR;
			}
			// Reached only after the whole body was written and flushed.
			return RETURNSUCCESS;
		}

		catch (Exception e) {
			e.printStackTrace();
			// Only failures outside the copy, such as a failed connection, reach here and delete
			// the target.
			FileUtils
					.deleteSingleFile(new File(path + auditname));
			return RETURNERROR;
		}
	}

	public void downloadFileWithGetMethod(String fileUrl, String path,
			String auditname, FileDownloaderInterface proxy) {
		File file = new File(path);
		if (!file.exists()) { // 如果文件夹不存在，创建新文件夹
			file.mkdirs();
		}

		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(
					URLDecoder.decode(fileUrl, "UTF-8")).openConnection();
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(TIMEOUT_LONG);
			conn.setReadTimeout(TIMEOUT_LONG);
			conn.setDoInput(true);
			conn.setRequestProperty("Content-Type", "text/xml");
			int responseCode = conn.getResponseCode();
			if (responseCode != HttpURLConnection.HTTP_OK) {
				// The caller gets the HTTP status code in the message and nothing is written.
				proxy.downloadError("网络链接错误，错误码：" + responseCode);
				return;
			}
			File newFile = new File(path + auditname);
			long filelength = conn.getContentLength();
			if (filelength == -1) {
				FileUtils
						.deleteSingleFile(new File(path + auditname));
				proxy.downloadError("文件不存在！！！");
				return;
			}
			int current = 0;

			// 读写阶段出错时保留已下载的文件
			try (InputStream is = conn.getInputStream();
					FileOutputStream fos = new FileOutputStream(newFile)) {
				if (is != null) {
					byte[] buf = new byte[8192];
					int len = 0;
					while ((len = is.read(buf)) != -1) {
						fos.write(buf, 0, len);
						current += len;
						proxy.downloadProcess((int) (((double) current / (double) filelength) * 100));
					}
					fos.flush();
					// Reported only after the stream ends and the file is flushed.
					proxy.downloadSuccess();
				} else {
					proxy.downloadError("文件读写出错！！！");
					return;
				}
			} catch (Exception e) {
				proxy.downloadError("文件读写出错！！！" + e.getMessage());
				return;
			}
		} catch (Exception e) {
			FileUtils
					.deleteSingleFile(new File(path + auditname));
			proxy.downloadError("未知错误，错误信息：" + e.getMessage());
		}
	}

}
