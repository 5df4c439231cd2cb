/*
 * Builds and sends one multipart/form-data POST on its own thread. The constructor fixes the id,
 * the boundary and copies of the parameters and file paths; start launches run. run first encodes
 * every header and computes the exact body length, so the connection can stream in fixed-length
 * mode. Progress, completion and failure leave as broadcasts limited to the app's package, each
 * posted through the main-thread Handler. UploadServiceBroadcastReceiver reads them under the same
 * extra keys.
 */
package com.telvivo.sztw.communication.uploadservice;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 一次 multipart/form-data 上传：在后台线程发送文本参数和文件，进度与结果以广播发出，
 * 由 UploadServiceBroadcastReceiver 接收。连接用 HttpURLConnection，遵循系统的代理设置。
 */
public class MultipartUpload implements Runnable {
    /**
     * Multipart lines end with CRLF; contentLength counts exactly these bytes wherever this string
     * is written.
     */
    private static final String LINE_END = "\r\n";
    private static final int CONNECT_TIMEOUT_MS = 15000;
    private static final int READ_TIMEOUT_MS = 60000;
    private static final int BUFFER_SIZE = 8192;

    private final Context mContext;
    private final String mUploadId;
    private final String mUrl;
    private final Map<String, String> mParams;
    private final String mFileField;
    private final List<String> mFilePaths;
    private final String mBoundary;
    private final Handler mMainHandler;

    /**
     * @param params    文本参数，值为 null 的不发送
     * @param fileField 文件部分的字段名
     * @param filePaths 本地文件路径，每个一个文件部分
     */
    public MultipartUpload(Context context, String url, Map<String, ?> params, String fileField, List<String> filePaths) {
        // Holding the application context means a long upload does not hold on to a caller's
        // Activity.
        mContext = context.getApplicationContext();
        // Random id, used for the thread name and sent as EXTRA_UPLOAD_ID so receivers can tell
        // concurrent uploads apart.
        mUploadId = UUID.randomUUID().toString();
        mUrl = url;
        // Parameters are copied as strings in the caller's order, with null keys and values
        // dropped.
        mParams = new LinkedHashMap<String, String>();
        if (params != null) {
            for (Map.Entry<String, ?> entry : params.entrySet()) {
                if (entry.getKey() != null && entry.getValue() != null) {
                    mParams.put(entry.getKey(), String.valueOf(entry.getValue()));
                }
            }
        }
        mFileField = fileField;
        // A copy, so the caller changing its list afterwards does not change what run sends.
        mFilePaths = filePaths != null ? new ArrayList<String>(filePaths) : new ArrayList<String>();
        // The boundary is a fixed prefix plus the 32 hex characters of a random UUID with its
        // dashes removed.
        mBoundary = "----sztw" + UUID.randomUUID().toString().replace("-", "");
        mMainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * 在新线程中开始上传
     *
     * @return 本次上传的 id（广播中的 uploadId）
     */
    public String start() {
        // Returns before any byte is sent; all results arrive later as broadcasts.
        new Thread(this, "upload-" + mUploadId).start();
        return mUploadId;
    }

    @Override
    public void run() {
        HttpURLConnection connection = null;
        try {
            // Text parts are encoded to bytes before connecting, so multi-byte UTF-8 values are
            // counted by their byte length, not their character count.
            List<byte[]> textParts = new ArrayList<byte[]>();
            long contentLength = 0;
            for (Map.Entry<String, String> entry : mParams.entrySet()) {
                byte[] part = (("--" + mBoundary + LINE_END)
                        + "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINE_END
                        + "Content-Type: text/plain; charset=UTF-8" + LINE_END
                        + LINE_END
                        + entry.getValue() + LINE_END).getBytes("UTF-8");
                textParts.add(part);
                contentLength += part.length;
            }
            List<File> files = new ArrayList<File>();
            List<byte[]> fileHeaders = new ArrayList<byte[]>();
            long fileBytes = 0;
            for (String path : mFilePaths) {
                File file = new File(path);
                // A missing path or a directory throws before any connection is opened; the catch
                // below reports it as STATUS_ERROR.
                if (!file.isFile()) {
                    throw new FileNotFoundException(path);
                }
                // Content type is guessed from the file name's extension, with
                // application/octet-stream when nothing matches.
                String contentType = URLConnection.guessContentTypeFromName(file.getName());
                if (contentType == null) {
                    contentType = "application/octet-stream";
                }
                byte[] header = (("--" + mBoundary + LINE_END)
                        + "Content-Disposition: form-data; name=\"" + mFileField + "\"; filename=\"" + file.getName() + "\"" + LINE_END
                        + "Content-Type: " + contentType + LINE_END
                        + LINE_END).getBytes("UTF-8");
                files.add(file);
                fileHeaders.add(header);
                fileBytes += file.length();
                // Each file adds its header, its bytes and the CRLF written after it. For one text
                // part and one file of 1000 bytes, the total is the text part length plus the
                // header length plus 1000, 2 and the closing length.
                contentLength += header.length + file.length() + LINE_END.length();
            }
            // The closing boundary carries the extra trailing dashes that end the body.
            byte[] closing = ("--" + mBoundary + "--" + LINE_END).getBytes("UTF-8");
            contentLength += closing.length;

            connection = (HttpURLConnection) new URL(mUrl).openConnection();
            connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
            connection.setReadTimeout(READ_TIMEOUT_MS);
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + mBoundary);
            // Fixed-length mode streams the body without buffering it in memory. The bytes written
            // must add up to exactly contentLength, or the connection fails.
            connection.setFixedLengthStreamingMode(contentLength);

            OutputStream out = connection.getOutputStream();
            for (byte[] part : textParts) {
                out.write(part);
            }
            // Progress counts file bytes only; the text parts and headers are not included.
            long sent = 0;
            int lastProgress = -1;
            byte[] buffer = new byte[BUFFER_SIZE];
            for (int i = 0; i < files.size(); i++) {
                out.write(fileHeaders.get(i));
                InputStream in = new FileInputStream(files.get(i));
                try {
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                        sent += read;
                        // sent is a long, so sent * 100 cannot overflow. For fileBytes 20000 and
                        // 8192-byte reads, progress goes 40, 81, 100, and a broadcast is sent only
                        // when the value changes.
                        int progress = fileBytes == 0 ? 100 : (int) (sent * 100 / fileBytes);
                        if (progress != lastProgress) {
                            lastProgress = progress;
                            sendProgress(progress);
                        }
                    }
                } finally {
                    in.close();
                }
                // The CRLF after the file data ends that part before the next boundary.
                out.write(LINE_END.getBytes("UTF-8"));
            }
            out.write(closing);
            out.flush();
            out.close();
            // Guarantees a final 100 even when no file bytes were read, that is, with no files or
            // only empty ones.
            if (lastProgress != 100) {
                sendProgress(100);
            }

            int code = connection.getResponseCode();
            // Any HTTP status is reported as completed, so a 500 arrives through onCompleted with
            // its body. getErrorStream may return null, which readBody turns into an empty string.
            InputStream responseStream = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            String body = readBody(responseStream, charsetOf(connection.getContentType()));
            sendCompleted(code, body);
        } catch (Exception e) {
            sendError(e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * For example, text/plain; Charset="ISO-8859-1" gives ISO-8859-1, because the name match
     * ignores case and quotes are stripped; no charset parameter gives UTF-8.
     */
    private static String charsetOf(String contentType) {
        if (contentType != null) {
            for (String param : contentType.split(";")) {
                String[] pair = param.trim().split("=", 2);
                if (pair.length == 2 && pair[0].trim().equalsIgnoreCase("charset")) {
                    return pair[1].trim().replace("\"", "");
                }
            }
        }
        return "UTF-8";
    }

    private static String readBody(InputStream in, String charset) throws IOException {
        if (in == null) {
            return "";
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[BUFFER_SIZE];
            int read;
            while ((read = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, read);
            }
            // An unknown charset name makes toString throw, and the exception reaches run's catch
            // as an upload error.
            return bytes.toString(charset);
        } finally {
            in.close();
        }
    }

    private void sendProgress(int progress) {
        Intent intent = newStatusIntent(UploadServiceBroadcastReceiver.STATUS_IN_PROGRESS);
        intent.putExtra(UploadServiceBroadcastReceiver.EXTRA_PROGRESS, progress);
        broadcast(intent);
    }

    private void sendCompleted(int code, String body) {
        Intent intent = newStatusIntent(UploadServiceBroadcastReceiver.STATUS_COMPLETED);
        intent.putExtra(UploadServiceBroadcastReceiver.EXTRA_RESPONSE_CODE, code);
        intent.putExtra(UploadServiceBroadcastReceiver.EXTRA_RESPONSE_BODY, body);
        broadcast(intent);
    }

    private void sendError(Exception exception) {
        Intent intent = newStatusIntent(UploadServiceBroadcastReceiver.STATUS_ERROR);
        // The exception travels as a Serializable extra: I/O exceptions as they are, anything
        // else as a plain Exception carrying its description.
        Exception sendable = exception instanceof IOException ? exception : new Exception(exception.toString());
        intent.putExtra(UploadServiceBroadcastReceiver.EXTRA_ERROR, sendable);
        broadcast(intent);
    }

    private Intent newStatusIntent(int status) {
        Intent intent = new Intent(UploadServiceBroadcastReceiver.getAction(mContext));
        // setPackage restricts delivery to receivers inside this app.
        intent.setPackage(mContext.getPackageName());
        intent.putExtra(UploadServiceBroadcastReceiver.EXTRA_UPLOAD_ID, mUploadId);
        intent.putExtra(UploadServiceBroadcastReceiver.EXTRA_STATUS, status);
        return intent;
    }

    /**
     * Sent from the main thread, in the order the worker produced them.
     */
    private void broadcast(final Intent intent) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                mContext.sendBroadcast(intent);
            }
        });
    }
}
