/*
 * Blocking HTTP helper built on OkHttp and shared as one instance. Each public do method first
 * checks connectivity through GlobalUtilFactory.appContext; when offline it sends nothing and
 * returns an empty map, or null for a download. The private workers build a new client for every
 * request, run it on the calling thread and report the outcome in a map. Key "10" holds the body
 * of a 200 response, "20" a status line or error text, and "30" an exception message from xnPost.
 * A 3xx response is handled by calling the same worker again with the Location header.
 */
package cn.xiaoneng.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import cn.xiaoneng.manager.SDKCoreManager;
import cn.xiaoneng.network.connect.http.util.SSLSocketClient;
import cn.xiaoneng.network.utils.NLogger.NLogger;
import cn.xiaoneng.utils.base.GlobalUtilFactory;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class NHttpUitls {
    /**
     * Without a param map, no token header is added. Callers should test for key "10", since an
     * offline call yields an empty map.
     */
    public Map<String, String> doGet(String url) {
        if (isNetWorkConnected(GlobalUtilFactory.appContext)) {
            return xnGet(url, null);
        }
        return new HashMap<>();
    }

    public Map<String, String> doGet(String url, Map<String, String> param) {
        if (isNetWorkConnected(GlobalUtilFactory.appContext)) {
            return xnGet(url, param);
        }
        return new HashMap<>();
    }

    /**
     * Returns saveFile after a 200 download, and null otherwise.
     */
    public File doGetFile(String url, File saveFile) {
        if (isNetWorkConnected(GlobalUtilFactory.appContext)) {
            return xnGetFile(url, saveFile);
        }
        return null;
    }

    /**
     * param needs an "action" entry to pick the body format. A null map fails inside xnPost's try
     * block and comes back as a "30" entry.
     */
    public Map<String, String> doPost(String url, Map<String, Object> param) {
        if (isNetWorkConnected(GlobalUtilFactory.appContext)) {
            return xnPost(url, param);
        }
        return new HashMap<>();
    }

    /**
     * param maps form field names to files, and dataMap holds plain text fields; both go into one
     * multipart body.
     */
    public Map<String, String> doPostFile(String url, Map<String, File> param, Map<String, String> dataMap) {
        if (isNetWorkConnected(GlobalUtilFactory.appContext)) {
            return postImg(url, param, dataMap);
        }
        return new HashMap<>();
    }

    /**
     * Holder class: the JVM creates the instance when getInstance first touches this class, and
     * class initialization happens only once.
     */
    static class XNHttpUitlsFactory {
        private static NHttpUitls instance = new NHttpUitls();

        private XNHttpUitlsFactory() {
        }
    }

    static public NHttpUitls getInstance() {
        return NHttpUitls.XNHttpUitlsFactory.instance;
    }

    public Object readResolve() {
        return getInstance();
    }

    private NHttpUitls() {
    }

    private Map<String, String> xnPost(String path, Map<String, Object> param) {
        if (Build.VERSION.SDK_INT<=20&&path.contains("https")){
            path=path.replace("https","http");
        }
        // A new client is built per call, so no connection pool is shared between requests.
        OkHttpClient.Builder httpBuilder = new OkHttpClient().newBuilder();
        Request.Builder requestBuilder = new Request.Builder();
        Map<String, String> returnData = new HashMap<>();
        RequestBody body = null;
        try {
            if (path.startsWith("https:")) {
                // https addresses use the socket factory and hostname verifier from
                // SSLSocketClient instead of the platform defaults.
                httpBuilder.sslSocketFactory(SSLSocketClient.getSSLSocketFactory()).hostnameVerifier(SSLSocketClient.getHostnameVerifier());
            }

            //超时时间
            httpBuilder.connectTimeout(10, TimeUnit.SECONDS);//设置连接超时时间
            httpBuilder.readTimeout(20, TimeUnit.SECONDS);//设置读取超时时间
            httpBuilder.followRedirects(true);//重定向操作

            // 根据请求类型设置请求头
            if ("json".equals(param.get("action"))){//行头携带token信息
                // "json" requests also carry the token from SDKCoreManager. The same action entry
                // decides the body format below: "form" sends urlencoded fields, and anything else
                // gets the serialized-object type.
                requestBuilder.addHeader("Content-Type", "application/json");
                requestBuilder.addHeader("token", SDKCoreManager.getInstance().getToken());
            }else if ("form".equals(param.get("action"))){
                requestBuilder.addHeader("Content-Type", "application/x-www-form-urlencoded");
            }else {
                requestBuilder.addHeader("Content-Type", "application/x-java-serialized-object");
            }


            StringBuilder parameter = new StringBuilder();
            // 遍历请求参数，设置到请求中
            if (param != null) {
                if ("json".equals(param.get("action"))){
                    // The body text is whatever toString of the "param" entry returns.
                    body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), param.get("param").toString());
                }else if ("form".equals(param.get("action"))){
                    FormBody.Builder formBody = new FormBody.Builder();//创建表单请求体
                    // Unchecked cast: a non-String value in the inner map raises
                    // ClassCastException in the loop, and the request ends in the catch.
                    Map<String,String > param1=(Map<String,String>)param.get("param");
                    for (String key : param1.keySet()) {
                        formBody.add(key, param1.get(key));//传递键值对参数
                    }
                    body= formBody.build();//创建请求体
                }else {
                    // Every entry of param is encoded, including an "action" key if one is
                    // present. {a=1, b=x y} gives a=1&b=x+y, because URLEncoder turns spaces into
                    // plus signs.
                    for (Map.Entry<String, Object> parElem : param.entrySet()) {
                        parameter.append(parElem.getKey());
                        parameter.append("=");
                        parameter.append(URLEncoder.encode(String.valueOf(parElem.getValue()), "UTF-8"));
                        parameter.append("&");
                    }
                    // Drops the trailing &. An empty map has none, so deleteCharAt(-1) throws and
                    // the result is a "30" entry.
                    parameter.deleteCharAt(parameter.length() - 1);
                    body = RequestBody.create(MediaType.parse("application/x-java-serialized-object; charset=utf-8"), parameter.toString());
                }
            }
            requestBuilder.post(body).url(path);
            Request request = requestBuilder.build();
            Call call = httpBuilder.build().newCall(request);
            // execute blocks the calling thread until a response arrives or a timeout occurs. On
            // Android, this must run off the main thread.
            Response res = call.execute();
            int code = res.code();

            if (code == 200) {//访问成功
                returnData.put("10", res.body().string());
            } else if (code / 100 == 3) {//重定向处理
                returnData = xnPost(res.headers().get("Location"), param);
            } else {//访问失败
                returnData.put("20", "状态码　：" + code);
            }
            res.body().close();
        } catch (Exception e) {
            e.printStackTrace();
            // Exceptions go under "30" here, whereas the other workers put them under "20".
            returnData.put("30", e.getLocalizedMessage());
        }
        return returnData;
    }

    /**
     * @param path  请求路径
     * @param param 请求参数
     * @return Map
     * @Title: xnGet
     * @Description: get请求方式(发送get请求向服务端发送参数并获取操作结果)
     */
    private Map<String, String> xnGet(String path, Map<String, String> param) {
        if (Build.VERSION.SDK_INT<=20&&path.contains("https")){
            path=path.replace("https","http");
        }
        OkHttpClient.Builder httpBuilder = new OkHttpClient().newBuilder();
        Request.Builder requestBuilder = new Request.Builder();
        Map<String, String> returnData = new HashMap<>();
        try {
            //超时时间
            httpBuilder.connectTimeout(10, TimeUnit.SECONDS);//设置连接超时时间
            httpBuilder.readTimeout(20, TimeUnit.SECONDS);//设置读取超时时间
            httpBuilder.followRedirects(true);//重定向操作

            // 遍历行头参数，设置到请求中
            if (param != null) {
                // Only the "action" entry is used, and it is sent as the token header rather than
                // as a query parameter; other entries are ignored.
                if (param.containsKey("action")) {
                    requestBuilder.addHeader("token", param.get("action"));
                }
            }
            requestBuilder.addHeader("Content-Type", "application/json");
            // No custom SSL factory is set here, so https uses OkHttp's default checks.
            requestBuilder.get().url(path);
            Request request = requestBuilder.build();
            Call call = httpBuilder.build().newCall(request);
            Response res = call.execute();
            int code = res.code();

            if (code == 200) {//访问成功
                returnData.put("10", res.body().string());
            } else if (code / 100 == 3) {//重定向处理
                returnData = xnGet(res.headers().get("Location"), param);
            } else {//访问失败
                returnData.put("20", "状态码　：" + code);
            }

            res.body().close();
        } catch (Exception e) {
            e.printStackTrace();
            // Exceptions share key "20" with non-200 statuses, so the key alone does not tell them
            // apart.
            returnData.put("20", e.getLocalizedMessage());
        }
        return returnData;
    }

    /**
     * @param path 请求路径
     * @return File
     * @Title: xnGetFile
     * @Description: 下载文件
     */
    private File xnGetFile(String path, File saveFile) {
        if (Build.VERSION.SDK_INT<=20&&path.contains("https")){
            path=path.replace("https","http");
        }
        OkHttpClient.Builder httpBuilder = new OkHttpClient().newBuilder();
        Request.Builder requestBuilder = new Request.Builder();
        Map<String, String> returnData = new HashMap<>();
        try {

            //超时时间
            httpBuilder.connectTimeout(10, TimeUnit.SECONDS);//设置连接超时时间
            httpBuilder.readTimeout(20, TimeUnit.SECONDS);//设置读取超时时间
            httpBuilder.followRedirects(true);//重定向操作

            // 设置请求头
            requestBuilder.addHeader("Content-Type", "application/json");
            requestBuilder.get().url(path);
            Request request = requestBuilder.build();
            Call call = httpBuilder.build().newCall(request);
            Response res = call.execute();
            // The inner finally closes the body on every path, including the redirect return and
            // statuses that fall through to null.
            try {
                int code = res.code();

                if (code == 200) {//访问成功
                    InputStream in = res.body().byteStream();
                    // FileOutputStream truncates saveFile first. The body is then copied in
                    // 1024-byte chunks.
                    OutputStream out = new FileOutputStream(saveFile);
                    try {
                        byte b[] = new byte[1024];
                        int len = -1;
                        while ((len = in.read(b, 0, 1024)) != -1) {
                            out.write(b, 0, len);
                        }
                    } finally {
                        // The output file is closed even when a read fails. The exception then
                        // reaches the outer catch, and null is returned.
                        out.close();
                    }
                    in.close();
                    res.body().close();
                    return saveFile;
                } else if (code / 100 == 3) {//重定向处理
                    return xnGetFile(res.headers().get("Location"), saveFile);
                }
            } finally {
                res.body().close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Title: postImg
     * Description: post请求发送图片
     */
    private Map<String, String> postImg(String path, Map<String, File> param, Map<String, String> dataMap) {
        if (Build.VERSION.SDK_INT<=20&&path.contains("https")){
            path=path.replace("https","http");
        }
        String BOUNDARY = UUID.randomUUID().toString(); //边界标识 随机生成
        OkHttpClient.Builder httpBuilder = new OkHttpClient().newBuilder();
        Request.Builder requestBuilder = new Request.Builder();
        Map<String, String> returnData = new HashMap<>();
        try {
            if (path.startsWith("https:")) {
                httpBuilder.sslSocketFactory(SSLSocketClient.getSSLSocketFactory()).hostnameVerifier(SSLSocketClient.getHostnameVerifier());
            }

            //超时时间
            httpBuilder.connectTimeout(10, TimeUnit.SECONDS);//设置连接超时时间
            // The read timeout is 15 seconds here, against 20 in the other workers.
            httpBuilder.readTimeout(15, TimeUnit.SECONDS);//设置读取超时时间
            httpBuilder.followSslRedirects(true);// 允许http与https之间的重定向
            httpBuilder.followRedirects(true);//重定向操作

            requestBuilder.addHeader("connection", "keep-alive");//保持连接
            requestBuilder.addHeader("Charsert", "UTF-8");
            //内容类型
            requestBuilder.addHeader("Content-Type", "multipart/form-data;boundary=" + BOUNDARY);

            MultipartBody.Builder mBuilder = new MultipartBody.Builder();
            mBuilder.setType(MultipartBody.FORM);

            // 发送文本参数
            if (dataMap != null && dataMap.size() > 0) {
                // Text fields are added before file parts, each in its map's iteration order.
                for (Map.Entry<String, String> info : dataMap.entrySet()) {
                    mBuilder.addFormDataPart(info.getKey(), info.getValue());
                }
            }
            // 发送文件数据
            if (param != null) {
                for (Map.Entry<String, File> file : param.entrySet()) {
                    // The part's filename is the File's own name, and its content is read from the
                    // file as application/octet-stream.
                    mBuilder.addFormDataPart(file.getKey(), file.getValue().getName(), RequestBody.create(MediaType.parse("application/octet-stream"), file.getValue()));
                }
            }

            requestBuilder.post(mBuilder.build()).url(path);
            Request request = requestBuilder.build();
            Call call = httpBuilder.build().newCall(request);
            Response res = call.execute();
            int code = res.code();

            if (code == 200) {//访问成功
                returnData.put("10", res.body().string());
            } else if (code / 100 == 3) {//重定向处理
                // The redirect is retried with the same files and fields.
                returnData = postImg(res.headers().get("Location"), param, dataMap);
            } else {//访问失败
                returnData.put("20", "状态码　：" + code);
            }
            res.body().close();
        } catch (Exception e) {
            e.printStackTrace();
            returnData.put("20", e.getLocalizedMessage());
        }
        return returnData;
    }

    private Map<String, String> postImg2(String path, Map<String, File> param, Map<String, String> dataMap) {
        if (Build.VERSION.SDK_INT<=20&&path.contains("https")){
            path=path.replace("https","http");
        }
        String BOUNDARY = UUID.randomUUID().toString();  //边界标识 随机生成
        HttpURLConnection urlConn = null;
        Map<String, String> returnData = new HashMap<>();
        try {
            if (path.startsWith("http:")) {
                urlConn = (HttpURLConnection) new URL(path).openConnection();
            } else if (path.startsWith("https:")) {
                urlConn = (HttpsURLConnection) new URL(path).openConnection();
            }
            urlConn.setReadTimeout(15000);
            urlConn.setDoInput(true);// 是否从HttpURLConnection读入。默认情况下是true
            urlConn.setDoOutput(true);// 是否向HttpURLConnection输出
            urlConn.setUseCaches(false);// 设置缓存。默认是true
            urlConn.setRequestMethod("POST");// 设定请求的方法为"POST"，默认是GET
            urlConn.setRequestProperty("connection", "keep-alive");//保持连接
            urlConn.setRequestProperty("Charsert", "UTF-8");
            //内容类型
            urlConn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + BOUNDARY);// 设置Content-Type
            DataOutputStream out = new DataOutputStream(urlConn.getOutputStream());

            // 发送文本参数
            if (dataMap != null && dataMap.size() > 0) {
                StringBuilder sb = new StringBuilder();
                for (Map.Entry<String, String> info : dataMap.entrySet()) { // 循环获取文本请求参数
                    sb.append("--");
                    sb.append(BOUNDARY);
                    sb.append("\r\n");
                    sb.append("Content-Disposition: form-data; name=\"" + info.getKey() + "\"" + "\r\n");
                    sb.append("Content-Type: text/plain; charset=" + "UTF-8" + "\r\n");
                    sb.append("Content-Transfer-Encoding: 8bit" + "\r\n");
                    sb.append("\r\n");
                    sb.append(info.getValue());
                    sb.append("\r\n");
                }
                out.write(sb.toString().getBytes());
            }
            // 发送文件数据
            if (param != null) {
                for (Map.Entry<String, File> file : param.entrySet()) { // 循环获取文件请求参数
                    StringBuilder sb1 = new StringBuilder();
                    sb1.append("Content-Disposition: form-data; name=\"" + file.getKey() + "\"; filename=\"" + file.getValue().getName() + "\"" + "\r\n");
                    out.write(("--" + BOUNDARY + "\r\n" + sb1.toString() + "Content-Type: application/octet-stream; charset=" + "UTF-8" + "\r\n" + "\r\n").getBytes());
                    // 创建文件参数输入流
                    InputStream fis = new FileInputStream(file.getValue());
                    byte[] buff = new byte[10240];
                    int size = 0;//文件大小标识
                    // 读取文件并写入输出流
                    while ((size = fis.read(buff)) != -1) {
                        out.write(buff, 0, size);
                    }
                    fis.close();
                    out.write("\r\n".getBytes()); // 末尾添加换行
                }
            }
            out.write(("--" + BOUNDARY + "--" + "\r\n").getBytes());// 流结束标志（数据尾）
            out.flush();

            InputStream in = null;

            int code = urlConn.getResponseCode();
            StringBuilder str = new StringBuilder();

            if (code == 200) {//访问成功
                in = urlConn.getInputStream();
                InputStreamReader bis = new InputStreamReader(in);
                BufferedReader bufferedReader = new BufferedReader(bis);
                String line = null;
                while ((line = bufferedReader.readLine()) != null) {
                    str.append(line);
                }
            } else if (code / 100 == 3) {//重定向处理
                postImg(urlConn.getHeaderField("Location"), param, dataMap);
            } else {//访问失败
                returnData.put("20", "超时异常");
            }
            out.close();
            in.close();
            urlConn.disconnect();

            returnData.put("10", str.toString());
        } catch (Exception e) {
            returnData.put("20", e.getLocalizedMessage());
        }
        return returnData;
    }

    /**
     * Builds key=value pairs joined by &, with each value URL-encoded in the given charset; {q=a
     * b} with UTF-8 gives q=a+b. An exception midway, such as an empty map reaching deleteCharAt,
     * is printed and the partly built buffer is returned.
     */
    public static StringBuffer getRequestData(Map<String, String> paramsMap, String encode) {
        StringBuffer stringBuffer = new StringBuffer();// 存储封装好的参数信息
        try {
            for (Map.Entry<String, String> parElem : paramsMap.entrySet()) {
                stringBuffer.append(parElem.getKey());
                stringBuffer.append("=");
                stringBuffer.append(URLEncoder.encode(parElem.getValue(), encode));
                stringBuffer.append("&");
            }
            stringBuffer.deleteCharAt(stringBuffer.length() - 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return stringBuffer;
    }

    /**
     * Returns false for a null context or when there is no active network, logging in those cases.
     * Otherwise the result is NetworkInfo.isAvailable, and a false value there is not logged.
     */
    public static boolean isNetWorkConnected(Context context) {
        if (context != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = connectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                return mNetworkInfo.isAvailable();
            }
        }
        NLogger.i("网络连接异常!");
        return false;
    }
}
