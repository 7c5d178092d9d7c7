/*
 * Builds an Apache HttpClient whose TLS layer accepts any server certificate chain and skips host
 * name checking; build failures become ServiceException.
 */
package com.almevel.common.util;

import com.almevel.common.exception.ServiceException;

import javax.net.ssl.SSLContext;

import org.apache.http.conn.ssl.NoopHostnameVerifier;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.ssl.SSLContextBuilder;

/**
 * 提供 httpclient 对象，https 时信任集群节点的自签名证书；由调用方关闭
 */
public class SSLClientCustom {

    public static CloseableHttpClient getHttpClient() {
        try {
            // Chains are offered to the trust strategy first, and because it returns true for
            // every chain, the JDK default trust store is never consulted.
            SSLContext sslContext = new SSLContextBuilder().loadTrustMaterial(null, (chain, authType) -> true).build();
            SSLConnectionSocketFactory factory = new SSLConnectionSocketFactory(sslContext, NoopHostnameVerifier.INSTANCE);
            return HttpClients.custom().setSSLSocketFactory(factory).build();
        } catch (Exception e) {
            throw new ServiceException("创建http客户端失败", e);
        }
    }
}
