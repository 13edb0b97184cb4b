/*
 * Sends HTTP GET requests and returns each outcome as a NetResponse. The public asynchronous get
 * runs on a thread from NtThreadPools and reports to a NetCallback, while the public synchronous
 * get returns the response directly. Both build the address the same way: makeGetUrl appends the
 * query with URL-encoded values, then encode percent-encodes any Chinese characters still left.
 * The private get(String) then opens the connection, reads the body and records the status code or
 * the exception.
 */
package cn.xiaoneng.inputguide.net;

import cn.xiaoneng.http.NtThreadPools;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;

/**
 * 类描述：网络请求
 */
public class NetUtil {

    /**
     * Matches one character in the basic CJK ideograph range; encode replaces each match.
     */
    private static final String zhPattern = "[\\u4e00-\\u9fa5]"; // 中文正则表达式
    private static final String UTF8 = "UTF-8";

    /**
     *
     * @param urlStr  地址
     * @param params  参数
     * @param callback  网络请求回调
     */
    public static void get(final String urlStr, final Map<String, String> params,
                           final NetCallback callback) {
        // Building the URL and doing the request both happen on the pool thread, so the callback
        // is also invoked on that thread, not the caller's.
        NtThreadPools
                .getInstance()
                .getThread()
                .execute(new Runnable() {
                    @Override
                    public void run() {
                        get(makeEncodedGetUrl(urlStr, params), callback);
                    }
                });
    }

    /**
     * 同步请求
     */
    public static NetResponse get(String url, Map<String, String> params) {
        return get(makeEncodedGetUrl(url, params));
    }

    /**
     * 网络请求回调
     */
    private static void get(String url, NetCallback callback) {
        NetResponse response = get(url);
        // Only status 200 counts as success; any other code, redirects included, goes to onFailed.
        if (response.code() == 200) {
            callback.onSuccess(response);
        } else {
            callback.onFailed(response);
        }
    }

    /**
     * 同步请求：获取数据
     */
    private static NetResponse get(String url) {
        HttpURLConnection connection = null;
        InputStream inputStream = null;
        ByteArrayOutputStream outputStream = null;
        NetResponse netResponse = new NetResponse();
        try {
            // The scheme is picked by a substring test on the whole string, with https checked
            // first.
            if (url.contains("https:")) {
                // 打开链接
                connection = (HttpsURLConnection) new URL(url).openConnection();
            } else if (url.contains("http:")) {
                connection = (HttpURLConnection) new URL(url).openConnection();
            }

            connection.setRequestMethod("GET");
            connection.setReadTimeout(60 * 1000);
            connection.setConnectTimeout(60 * 1000);
            // getResponseCode sends the request; the body is read only for 200, so other responses
            // carry a code but no string.
            int code = connection.getResponseCode();
            netResponse.setResponseCode(code);
            if (code == 200) {
                inputStream = connection.getInputStream();
                outputStream = new ByteArrayOutputStream();
                byte[] bytes = new byte[1024];
                int n;
                while ((n = inputStream.read(bytes)) != -1) {
                    outputStream.write(bytes, 0, n);
                }

                netResponse.setOutputStream(outputStream);
                // new String(byte[]) decodes with the platform default charset.
                netResponse.setString(new String(outputStream.toByteArray()));
            }
        } catch (Exception e) {
            // Every exception, from connecting or reading, is stored instead of thrown, so a
            // NetResponse is always returned.
            netResponse.setException(e);
        } finally {
            try {
                if (inputStream != null)
                    inputStream.close();
                if (outputStream != null)
                    outputStream.close();
                if (connection != null)
                    connection.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return netResponse;
    }

    /**
     * get请求：拼接 url ,utf-8 encode
     * @param url  地址
     * @param params 参数
     */
    private static String makeEncodedGetUrl(String url, Map<String, String> params) {
        try {
            // On failure the empty string is returned and passed on as the URL.
            return encode(makeGetUrl(url, params), UTF8);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * get请求：拼接 url
     * @param url  地址
     * @param params 参数
     */
    private static String makeGetUrl(String url, Map<String, String> params) {
        StringBuilder sb = new StringBuilder(url);
        // Example: url "a", params {k: "v w"} gives "a?k=v+w&", and the last character is then cut
        // to "a?k=v+w"; with null or empty params "a?" is cut to "a".
        sb.append("?");      // 添加？
        if (params != null) {
            // Keys are appended as is and values URL-encoded, in the map's iteration order.
            for (String key : params.keySet()) {
                sb.append(key).append("=");  // key
                sb.append(encodeParam(String.valueOf(params.get(key))))
                        .append("&");
            }
        }
        return sb.toString().substring(0, sb.length() - 1);
    }

    /**
     * 协议：utf-8 encode
     * @param content 内容
     * @param encoding 协议
     */
    public static String encode(String content, String encoding)
            throws UnsupportedEncodingException {
        Pattern p_cp = Pattern.compile(zhPattern);
        Matcher m = p_cp.matcher(content);
        StringBuffer b = new StringBuffer();
        while (m.find()) {
            // URLEncoder output holds no '$' or '\', so appendReplacement inserts it literally;
            // each ideograph becomes its UTF-8 bytes as %XX.
            m.appendReplacement(b, URLEncoder.encode(m.group(0), encoding));
        }
        m.appendTail(b);
        return b.toString();
    }

    private static String encodeParam(String value) {
        try {
            return URLEncoder.encode(value, UTF8);
        } catch (UnsupportedEncodingException e) {
            // Java platforms always support UTF-8, so this wrap only satisfies the checked
            // exception.
            throw new RuntimeException(e);
        }
    }

    private static void addUA(HttpURLConnection connection, String ua) {
        connection.setRequestProperty("User-Agent", ua);
    }
}
