/*
 * Downloads one remote file over HTTP GET on a new background thread and writes it to a local
 * path, reporting progress and outcome through the Callback interface. getFile first creates the
 * parent directory of the local path on the caller's thread. It then starts the thread, which
 * requests Constant.PHOTO_URI plus the remote path and copies the body in 1 KB chunks through a
 * buffered stream. It reports a percentage after each chunk, then calls onSuccess at end of stream
 * or onFailed on an exception.
 */
package com.fenvovan.utils;

import android.os.Environment;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 下载文件
 */
public class DownLoadFile {

    /**
     * Relative remote path; it is appended to Constant.PHOTO_URI to form the request URL.
     */
    private String path; //远程路径
    /**
     * Full local file path; it must contain a "/", because getFile cuts it at the last slash to
     * find the directory to create.
     */
    private String lacaPath; //本地路径
    /**
     * Default directory; getFile replaces it with the directory part of lacaPath before it is
     * used.
     */
    private String parentPath = Environment.getExternalStorageDirectory() + "/FenvoVanCache/"; //下载文件父文件夹
    private Callback callback; //回调接口

    /**
     * Output streams are opened and closed inside the download thread, not by the caller.
     */
    private FileOutputStream fos = null;
    private BufferedOutputStream bos = null;

    public DownLoadFile(String path, String lacaPath, Callback callback) {
        this.path = path;
        this.lacaPath = lacaPath;
        this.callback = callback;
    }

    public void getFile() {

        // For example, "/sdcard/FenvoVanCache/a.jpg" gives "/sdcard/FenvoVanCache", which is
        // created with any missing parents.
        parentPath = lacaPath.substring(0, lacaPath.lastIndexOf("/"));
        File dirFile = new File(parentPath);
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }

        // getFile returns at once, and every callback runs on this background thread, so callbacks
        // must hand UI work to the main thread themselves.
        new Thread() {
            public void run() {
                HttpURLConnection conn = null;
                InputStream is = null;
                try {
                    URL url = new URL(Constant.PHOTO_URI + path);
                    conn = (HttpURLConnection) url.openConnection();
                    conn.setConnectTimeout(5000);
                    conn.setRequestMethod("GET");
                    // Sends the request and waits for the response headers, so the content length
                    // read next is available.
                    conn.getResponseCode();
                    // Content-Length in bytes, used as the denominator for the percentage.
                    int total = conn.getContentLength(); //返回文件的大小
                    Log.e("下载大小==>", total);
                    is = conn.getInputStream();
                    fos = new FileOutputStream(lacaPath);
                    bos = new BufferedOutputStream(fos);
                    byte[] bytes = new byte[1024];
                    int length;
                    int downloaded = 0; //已下载字节数
                    int percent; //百分比
                    while (true) {
                        if ((length = is.read(bytes)) != -1) {
                            bos.write(bytes, 0, length);
                            downloaded += length;
                            // Float division keeps fractions; for example, 512 of 2048 bytes gives
                            // 0.25 × 100 = 25, where int division would stay 0 until the last
                            // chunk.
                            percent = (int) ((downloaded / (float) total) * 100); //百分比
                            // Called once per chunk, so the same percentage can be reported many
                            // times in a row.
                            callback.onProcess(percent);
                        } else {
                            // Streams are closed before onSuccess, so the file is flushed to disk
                            // when the callback sees it.
                            bos.close();
                            fos.close();
                            callback.onSuccess(); //回调成功
                            break;
                        }
                    }
                } catch (MalformedURLException e) {
                    // Progress callbacks may already have fired before a failure, and onSuccess is
                    // not called after it.
                    callback.onFailed(); //回调失败
                    e.printStackTrace();
                } catch (IOException e) {
                    callback.onFailed(); //回调失败
                    e.printStackTrace();
                } finally { //出错时也关闭流和连接
                    try {
                        if (bos != null) bos.close();
                        if (is != null) is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // Releases the HTTP connection on both success and failure.
                    if (conn != null) conn.disconnect();
                }
            }
        }.start();
    }

    /**
     * Receives download events, all invoked from the download thread: onProcess many times, then
     * exactly one of onSuccess or onFailed.
     */
    public interface Callback {
        /**
         * 下载成功
         */
        void onSuccess();

        /**
         * 下载进程
         *
         * @param pro 下载百分比
         */
        void onProcess(int pro);

        /**
         * 下载失败
         */
        void onFailed();
    }


}
