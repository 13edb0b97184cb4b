/*
 * Thin HttpURLConnection helpers for GET, POST, file upload and bitmap download, each with
 * 15-second connect and read timeouts. Every call opens one connection and disconnects it in a
 * finally block. GET, POST and bitmap download first pass HTTPS connections through prepareHttps.
 * Errors are caught and printed: the text methods return the body joined line by line, or an empty
 * string, and downloadBitmap returns null. GET and POST retry exactly once when an HTTPS request
 * gets status 400, steered by their times argument.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

/**
 * Http请求的工具类
 */
public class HttpUtil {

    private static final String TAG = "abg";

    /**
     * The status code isn't checked; error statuses make getInputStream throw, which gives null,
     * as does a body BitmapFactory cannot decode.
     */
    public static Bitmap downloadBitmap(String url) {
        Bitmap bitmap = null;
        HttpURLConnection conn = null;
        InputStream is = null;
        try {
            URL myFileUrl = new URL(url);
            conn = (HttpURLConnection) myFileUrl.openConnection();
            prepareHttps(conn);
            conn.setDoInput(true);
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.connect();
            is = conn.getInputStream();
            bitmap = BitmapFactory.decodeStream(is);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
        return bitmap;
    }

    /**
     * Plain HTTP passes through unchanged. This must run before connect, because the socket
     * factory can't be changed once the connection is open.
     */
    private static void prepareHttps(HttpURLConnection conn)
            throws KeyManagementException, NoSuchAlgorithmException {

        if (conn instanceof HttpsURLConnection) {
            setupSsl((HttpsURLConnection) conn);
        }
    }

    /**
     * Null key managers mean no client certificate is presented; the new context replaces the
     * connection's default socket factory.
     */
    private static void setupSsl(HttpsURLConnection connection)
            throws KeyManagementException, NoSuchAlgorithmException {

        // Default trust managers and hostname verifier validate the server certificate
        SSLContext sc = SSLContext.getInstance("SSL");
        sc.init(null, null, new SecureRandom());
        connection.setSSLSocketFactory(sc.getSocketFactory());
    }

    /**
     * @param url
     *            请求的URL地址
     * @param authorization
     *            Authorization 请求头，为空时不设置
     * @param times
     *            HTTPS 返回 400 且为 0 时重试一次
     */
    public static String httpGet(String url, String authorization, int times) {
        StringBuilder builder = new StringBuilder();
        HttpURLConnection connection = null;
        BufferedReader reader = null;
        try {
            URL tUrl = new URL(url);
            connection = (HttpURLConnection) tUrl.openConnection();
            prepareHttps(connection);
            connection.setDoInput(true);
            connection.setRequestMethod("GET");
            if (!TextUtils.isEmpty(authorization)) {
                connection.setRequestProperty("Authorization", authorization);
            }
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.connect();
            int responseCode = connection.getResponseCode();
            // Only 200 counts as success. Any other status, including other 2xx codes, yields an
            // empty string unless the 400 retry applies.
            if (responseCode == 200) {
                InputStream is = connection.getInputStream();
                reader = new BufferedReader(new InputStreamReader(is));
                String line = null;
                // readLine drops line terminators, so a multi-line body comes back joined without
                // newlines.
                while ((line = reader.readLine()) != null) {
                    builder.append(line);
                }
            } else {
                Logger.d(TAG, url + " getResult responseCode = " + connection.getResponseCode()
                        + " " + connection.getResponseMessage());
                // The recursive call passes times 1, so it can't retry again. Callers pass 0 to
                // allow one retry; any other value disables it.
                if (responseCode == 400 && connection instanceof HttpsURLConnection && times == 0) {
                    return httpGet(url, authorization, 1);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
        return builder.toString();
    }

    /**
     * Sends postBody as UTF-8 with a JavaScript content type and an optional Authorization header,
     * which ApiClient fills with the session ID. Response reading and the single HTTPS 400 retry
     * work as in httpGet, but non-200 codes aren't logged. The retry resends the same body, so its
     * timestamp and signature are unchanged.
     */
    public static String httpPost(String url, String postBody, String authorization, int times) {
        StringBuilder builder = new StringBuilder();
        HttpURLConnection connection = null;
        BufferedReader reader = null;
        try {
            URL tUrl = new URL(url);
            connection = (HttpURLConnection) tUrl.openConnection();
            prepareHttps(connection);
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/x-javascript; charset=UTF-8");
            if (!TextUtils.isEmpty(authorization)) {
                connection.setRequestProperty("Authorization", authorization);
            }
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            // A null postBody throws here and is caught, giving an empty result.
            byte[] content = postBody.getBytes("UTF-8");
            OutputStream out = connection.getOutputStream();
            out.write(content);
            out.flush();
            out.close();
            // The body is written and the stream closed before getResponseCode, which completes
            // the request and waits for the reply.
            int responseCode = connection.getResponseCode();
            if (responseCode == 200) {
                InputStream is = connection.getInputStream();
                reader = new BufferedReader(new InputStreamReader(is));
                String line = null;
                while ((line = reader.readLine()) != null) {
                    builder.append(line);
                }
            } else {
                if (responseCode == 400 && connection instanceof HttpsURLConnection && times == 0) {
                    return httpPost(url, postBody, authorization, 1);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
        return builder.toString();
    }

    /**
     * @param url     服务器地址
     * @param content 文本内容，与文件内容之间以"|"分隔
     * @param file    上传的文件
     */
    public static String uploadFile(String url, String content, File file, String session) {
        StringBuilder builder = new StringBuilder();
        HttpURLConnection connection = null;
        BufferedReader reader = null;
        try {
            URL tUrl = new URL(url);
            connection = (HttpURLConnection) tUrl.openConnection();
            // Chunked streaming lets the file be sent without knowing its length up front, so the
            // connection doesn't buffer the whole file in memory.
            connection.setChunkedStreamingMode(1024 * 1024);
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setRequestMethod("POST");
            // The session goes out as a JSESSIONID cookie here, not as the Authorization header
            // used by httpPost. No HTTPS socket factory is set and no 400 retry is made.
            if (!TextUtils.isEmpty(session)) {
                connection.setRequestProperty("Cookie", "JSESSIONID=" + session);
            }
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            /**
             * 设置关键值
             */
            connection.setRequestProperty("Connection", "Keep-Alive");
            connection.setRequestProperty("Charset", "UTF-8");

            byte[] data = content.getBytes("UTF-8");
            DataOutputStream dos = new DataOutputStream(connection.getOutputStream());
            dos.write(data);
            // The body is raw rather than multipart: the UTF-8 text, one '|' byte, then the file
            // bytes, so the server splits at the first '|'.
            dos.write('|');   // | 分割符
            /** 取得文件的FileInputStream */
            DataInputStream in = new DataInputStream(
                    new FileInputStream(file));
            /** 设置每次写入1024bytes */
            byte[] bufferOut = new byte[1024];
            int bytes = 0;
            try {
                /** 从文件读取数据至缓冲区 */
                while ((bytes = in.read(bufferOut)) != -1) {
                    /** 将资料写入DataOutputStream中 */
                    dos.write(bufferOut, 0, bytes);
                }
            } finally {
                // The file stream closes even when a write fails; the exception then reaches the
                // outer catch and an empty string is returned.
                in.close();
            }
            dos.flush();
            dos.close();
            int responseCode = connection.getResponseCode();
            if (responseCode == 200) {
                InputStream is = connection.getInputStream();
                reader = new BufferedReader(new InputStreamReader(is));
                String line = null;
                while ((line = reader.readLine()) != null) {
                    builder.append(line);
                }
            } else {
                // Any non-200 status is logged and yields an empty string.
                Logger.d(TAG, "uploadFile responseCode = " + connection.getResponseCode());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
        return builder.toString();
    }
}
