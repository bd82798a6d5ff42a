/*
 * Builds OkHttp clients and Retrofit NetWorkService proxies for the watch backend.
 * createHttpClient makes a new OkHttpClient and passes it through useSystemTrust, which installs a
 * TLS socket factory and a hostname verifier; both createWatchService and
 * createWatchServiceSecondary build a RestAdapter on a fresh client with full logging and return a
 * proxy for NetWorkService.
 */
package com.dorrinex.android.kidswatch.amap.support.api.watch;

import com.dorrinex.android.kidswatch.server.NetWorkService;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.internal.tls.OkHostnameVerifier;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;

import retrofit.RestAdapter;
import retrofit.client.OkClient;

public class WatchApi {

    public static OkHttpClient useSystemTrust(OkHttpClient client) {
        // Install the system's trust managers, which validate the chain against the trusted certificates
        SSLContext sslContext = null;
        try {
            // Passing null key and trust managers to init makes the JSSE provider use its default
            // key and trust managers.
            sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, null, new SecureRandom());
        } catch (GeneralSecurityException ignored) {
        }

        try {
            // Delegates every check to OkHttp's own verifier, which matches the hostname against
            // the certificate's names.
            client.setHostnameVerifier(new HostnameVerifier() {

                @Override
                public boolean verify(String hostname, SSLSession session) {
                    return OkHostnameVerifier.INSTANCE.verify(hostname, session);
                }
            });
            client.setSslSocketFactory(sslContext.getSocketFactory());
        } catch (Exception ignored) {
        }
        return client;
    }

    public static OkHttpClient createHttpClient() {
        OkHttpClient okHttpClient = new OkHttpClient();
        okHttpClient = useSystemTrust(okHttpClient);
        return okHttpClient;
    }

    public static NetWorkService createWatchService() {
        OkHttpClient okHttpClient = createHttpClient();
        // LogLevel.FULL logs headers and bodies of every request and response.
        RestAdapter ra = new RestAdapter.Builder()
                .setLogLevel(RestAdapter.LogLevel.FULL)
                .setEndpoint("https://api.watch-service.example:60443/service/")
                .setClient(new OkClient(okHttpClient))
                .build();
        NetWorkService ns = ra.create(NetWorkService.class);
        return ns;
    }

    public static NetWorkService createWatchServiceSecondary() {
        OkHttpClient okHttpClient = createHttpClient();
        // Same configuration and endpoint as createWatchService, built on its own new client.
        RestAdapter ra = new RestAdapter.Builder()
                .setLogLevel(RestAdapter.LogLevel.FULL)
                .setEndpoint("https://api.watch-service.example:60443/service/")
                .setClient(new OkClient(okHttpClient))
                .build();
        NetWorkService ns = ra.create(NetWorkService.class);
        return ns;
    }

}
