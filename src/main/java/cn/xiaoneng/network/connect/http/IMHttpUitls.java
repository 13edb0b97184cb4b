/*
 * Sends blocking POST requests through one shared OkHttp client and reports the outcome as a map
 * instead of throwing. getInstance lazily builds the client with a 10 s connect timeout and a 20 s
 * read timeout. doPost picks a JSON or a form body, adds the headers, runs the call on the
 * caller's thread and closes the response.
 */
package cn.xiaoneng.network.connect.http;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * IM 短连接的 HTTP 请求。结果 Map：200 时 "10" 为响应正文，其他状态码 "20"，异常 "30"。
 * params 的 "action" 为 "json" 时 "param" 作为 JSON 正文发送，否则其余参数作为表单发送；
 * header 的每一项都加到请求头。
 */
public class IMHttpUitls {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static IMHttpUitls instance;

    private final OkHttpClient client;

    private IMHttpUitls() {
        client = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .build();
    }

    public static synchronized IMHttpUitls getInstance() {
        if (instance == null) {
            instance = new IMHttpUitls();
        }
        return instance;
    }

    /**
     * The result holds exactly one key: "10" for the body, "20" for the status text, or "30" for
     * the exception message. For example, a 404 gives {"20": "状态码 ：404"}, and a body read that
     * throws gives only "30".
     */
    public Map<String, String> doPost(String url, Map<String, Object> params, Map<String, String> header) {
        Map<String, String> result = new HashMap<String, String>();
        try {
            RequestBody body;
            if (params != null && "json".equals(params.get("action"))) {
                // Only "param" is sent; other entries, including "action", are dropped. A missing
                // "param" sends the text "null".
                body = RequestBody.create(JSON, String.valueOf(params.get("param")));
            } else {
                FormBody.Builder form = new FormBody.Builder();
                if (params != null) {
                    for (Map.Entry<String, Object> entry : params.entrySet()) {
                        // In form mode every entry is sent, including any "action" key, and null
                        // values become "null".
                        form.add(entry.getKey(), String.valueOf(entry.getValue()));
                    }
                }
                body = form.build();
            }
            Request.Builder request = new Request.Builder().url(url).post(body);
            if (header != null) {
                for (Map.Entry<String, String> entry : header.entrySet()) {
                    // Entries with a null key or value are skipped, because OkHttp's addHeader
                    // rejects nulls.
                    if (entry.getKey() != null && entry.getValue() != null) {
                        request.addHeader(entry.getKey(), entry.getValue());
                    }
                }
            }
            Response response = client.newCall(request.build()).execute();
            try {
                if (response.code() == 200) {
                    result.put("10", response.body().string());
                } else {
                    result.put("20", "状态码 ：" + response.code());
                }
            } finally {
                // Closing in finally releases the connection even when reading the body throws.
                response.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // getLocalizedMessage can be null, which is stored as "null".
            result.put("30", String.valueOf(e.getLocalizedMessage()));
        }
        return result;
    }
}
