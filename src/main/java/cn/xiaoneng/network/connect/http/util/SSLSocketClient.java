/*
 * Returns the platform's default HttpsURLConnection socket factory and hostname verifier, which
 * keep the default certificate and host checks.
 */
package cn.xiaoneng.network.connect.http.util;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

/**
 * https 请求所用的 SSL 设置：系统默认的证书校验与主机名校验。
 */
public class SSLSocketClient {

    private SSLSocketClient() {
    }

    public static SSLSocketFactory getSSLSocketFactory() {
        return HttpsURLConnection.getDefaultSSLSocketFactory();
    }

    public static HostnameVerifier getHostnameVerifier() {
        return HttpsURLConnection.getDefaultHostnameVerifier();
    }
}
