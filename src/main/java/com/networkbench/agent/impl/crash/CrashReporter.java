/*
 * Receives crash callbacks, saves each crash report through a CrashStore and uploads it to the
 * collection server over HTTP on a separate thread. onCrash saves the report first. CrashSender
 * then wraps the stored JSON array in a request body, picks plain or deflate encoding and posts
 * it. Once the server answers below 400 with a JSON status, the sender removes the stored copy by
 * its timestamp. reportStoredCrashes resends whatever is still stored, at most once per process.
 * setContext must run before the first getInstance, because the constructor hands appContext to
 * the store and the sender later reads it for network checks.
 */
package com.networkbench.agent.impl.crash;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.networkbench.agent.impl.NBSAgent;
import com.networkbench.agent.impl.util.StreamUtils;
import com.networkbench.agent.impl.util.AgentSettings;
import com.networkbench.com.google.gson.JsonArray;
import com.networkbench.com.google.gson.JsonElement;
import com.networkbench.com.google.gson.JsonObject;
import com.networkbench.com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.UnsupportedEncodingException;
import java.text.MessageFormat;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.Deflater;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONException;
import org.json.JSONObject;

import com.networkbench.agent.impl.common.AgentConstants;
import com.networkbench.agent.impl.logging.Logger2;
import com.networkbench.agent.impl.logging.LoggerFactory;

public class CrashReporter implements CrashListener {

    // proxy for CMWAP network
    public static final String CMWAP_PROXY_HOST = "10.0.0.172";
    // proxy for CTWAP network
    public static final String CTWAP_PROXY_HOST = "10.0.0.200";
    // proxy port for CTWAP or CMWAP network
    public static final String PROXY_PORT = "80";

    private static final Logger2 log = LoggerFactory.getLogger();

    /**
     * Created on the first getInstance call; onCrash and reportStoredCrashes call the private send
     * methods through this reference rather than through this.
     */
    private static CrashReporter instance;

    /**
     * Must be set through setContext before getInstance first runs, since the constructor passes
     * it to SharedPrefsCrashStore and every upload reads it to inspect the active network.
     */
    public static Context appContext;
    /**
     * Set once by reportStoredCrashes and never reset, so stored crashes are resent at most once
     * per process; entries whose upload fails stay stored for a later process.
     */
    private final static AtomicBoolean reportingStarted = new AtomicBoolean(
            false);
    private CrashStore crashStore;

    public static CrashReporter getInstance() {
        if (instance == null) {
            instance = new CrashReporter();
        }
        return instance;

    }


    private CrashReporter() {

        crashStore = new SharedPrefsCrashStore(appContext);

    }


    /**
     * Starts one async send per non-null stored crash and does not wait for any of them. The
     * compareAndSet makes every later call a no-op, even when the first pass found an empty store.
     * Each sender deletes its own entry after a successful upload. Any failure, including one from
     * the store, is logged and swallowed.
     */
    public void reportStoredCrashes() {
        try {
            if (reportingStarted.compareAndSet(false, true)) {
                List<String> storeCrashList = crashStore.getStoredCrashes();
                String storeCrash;
                if (storeCrashList != null) {
                    log.debug("report all stored crash ,crashStore size is " + storeCrashList.size());
                    for (int i = 0; i < storeCrashList.size(); i++) {
                        storeCrash = storeCrashList.get(i);
                        if (storeCrash != null) {
                            instance.sendReportAsync(storeCrash, false);
                            log.debug("report store crash ,crash num is" + (i + 1));
                        }
                    }
                }
            }
        } catch (Throwable e) {
            log.exception("Exception occur while send stored crash", e);
        }
    }


    /**
     * Store and send a crash report.
     *
     * @param crashReport a crash report to be sent
     */
    private void sendCrashReport(CrashReport crashReport, boolean isSync) {
        // Saving before sending keeps the report on disk if the process dies during the upload;
        // the sender deletes it afterwards by the timestamp read from its JSON.
        crashStore.saveCrash(crashReport);
        log.debug("report crash start");
        sendReportAsync(crashReport.toJsonString(), isSync);
    }

    /**
     * The upload always runs on a fresh thread. With isSync the caller blocks until that thread
     * ends, which onCrash relies on so the report goes out before the crashing process continues.
     * An interrupt only ends the wait; the sender thread keeps running.
     */
    private void sendReportAsync(String reportContent, boolean isSync) {
        final CrashSender crashSender = new CrashSender(reportContent);
        final Thread thread = new Thread(crashSender);
        thread.start();
        if (isSync) {
            try {
                // Wait until the crash report has been sent.
                thread.join();
            } catch (InterruptedException e) {
                // No worries, keep on going
                log.exception("Exception occur while waiting to send crash", e);
            }
        }
    }


    /**
     * Expects the body built by buildRequestBody, shaped {"data":[[t, ...]]}, and returns t: the
     * first element of the first inner array, which is the first element of the stored crash
     * array. Any other shape throws, and the caller then clears the whole store.
     */
    private String parseTimestamp(String crashLog) {
        JsonParser parser = new JsonParser();
        JsonObject jsonObject = parser.parse(crashLog).getAsJsonObject();
        String timeStamp = jsonObject.get("data").getAsJsonArray().get(0).getAsJsonArray().get(0).getAsString();

        log.debug("delete crash timeStamp is :" + timeStamp);
        return timeStamp;
    }

    /**
     * Zlib-deflates the string's bytes in the platform default charset, draining the Deflater 8 KB
     * at a time until it reports finished. end() releases its native memory. The output matches
     * the deflate Content-Encoding header set by the sender.
     */
    private byte[] compress(String content) {
        Deflater deflater = new Deflater();
        deflater.setInput(content.getBytes());
        deflater.finish();
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        while (!deflater.finished()) {
            outputStream.write(buffer, 0, deflater.deflate(buffer));
        }
        deflater.end();
        return outputStream.toByteArray();
    }

    @Override
    public void onCrash(Thread thread, Throwable throwable, long crashTime) {
        try {
            instance.sendCrashReport(new CrashReport(throwable, crashTime), true);
        } catch (Exception e) {
            e.printStackTrace();
            log.exception("catch an Exception during reporting an user crash ", e);
        }
    }

    public static void setContext(Context context) {
        appContext = context;
    }


    /**
     * Only CMWAP and CTWAP are ever produced, by getMobileNetworkType; the other constants are not
     * assigned anywhere in this class.
     */
    public enum NetworkType {
        CMWAP, CMNET, Unknow, CTWAP, CTNET, _3GNET, _3GWAP
    }


    /**
     * Uploads one crash JSON string. The content field is rewritten in place from the stored crash
     * array to the full request body, so buildRequestBody must run before the size check, the
     * compression and parseTimestamp.
     */
    private class CrashSender implements Runnable {
        private String content;
        /**
         * Read once when the sender is created; whether it is empty decides the URL form and
         * whether device and app information go into the body.
         */
        private String token = AgentSettings.getInstance().getToken();
        private String reportUrl;

        CrashSender(String crashContent) {
            content = crashContent;
        }

        @Override
        public void run() {
            HttpPost httpPost = null;
            String contentEncoding = null;

            try {
                buildRequestBody();
                log.debug("send to: " + reportUrl);
                log.debug("send content:" + content);
                // The threshold applies to the full request body in chars, not bytes: a 512-char
                // body is sent as is, a 513-char body is deflated.
                if (content.length() <= 512) {
                    contentEncoding = "identity";
                } else {
                    contentEncoding = "deflate";
                }


                httpPost = new HttpPost(reportUrl);
                httpPost.addHeader("Content-Type", "application/json");
                httpPost.addHeader("Content-Encoding", contentEncoding);
                httpPost.addHeader("X-License-Key", AgentSettings.getInstance().getLicenseKey());

                if ("deflate".equals(contentEncoding)) {
                    log.debug("crash report is deflate");
                    byte[] bytes = compress(content);
                    ByteArrayEntity entity = new ByteArrayEntity(bytes);
                    httpPost.setEntity(entity);
                } else {
                    log.debug("crash report  is identity");
                    try {
                        httpPost.setEntity(new StringEntity(content, "utf-8"));
                    } catch (UnsupportedEncodingException ignored) {
                        log.warning("UTF-8 is unsupported");
                    }
                }

                // Do send
                HttpClient httpclient = createHttpClient();
                // A fresh client with its own connection manager is built for each report.
                HttpResponse response = httpclient.execute(httpPost);
                log.debug("crash report status code:" + response.getStatusLine().getStatusCode());

                // Statuses of 400 and above skip everything below, leaving the stored crash in
                // place for a later reportStoredCrashes.
                if (response.getStatusLine().getStatusCode() < 400) {

                    InputStream is = response.getEntity().getContent();
                    String responseJson = null;
                    JSONObject jsonObject;
                    String status;
                    try {

                        try {
                            responseJson = StreamUtils.readAsString(is);
                            log.debug("responseJson is" + responseJson);
                            jsonObject = new JSONObject(responseJson);

                            // getString throws when status is missing, which skips the deletion
                            // below. Otherwise the stored crash is deleted whatever the status
                            // value is, "error" included.
                            status = jsonObject.getString("status");
                            log.debug("crash report status:" + status);


                            try {
                                log.debug("start to delete store crash");
                                // Reads the rewritten body, so the timestamp comes from
                                // data[0][0]. If parsing or deleteCrash throws, the whole store is
                                // cleared instead of keeping that entry.
                                String timeStamp = parseTimestamp(content);
                                crashStore.deleteCrash(timeStamp);
                                log.debug("report crash success ,crash has been delete");
                            } catch (Throwable e) {
                                log.exception("delete Crash occor an Exception,delete all store Crash", e);
                                crashStore.clearAll();
                            }

                            try {

                                // result is itself a JSON string; a missing or malformed value is
                                // ignored and only affects logging.
                                String result = jsonObject.getString("result");
                                JSONObject jsonResult = new JSONObject(result);
                                log.debug("crash response result：" + jsonResult.toString());

                                if ("error".equals(status)) {
                                    String errorMsg = jsonResult.getString("errorMessage");
                                    log.debug("crash errorMessage：" + errorMsg);
                                }

                            } catch (JSONException e) {
                                //ignore
                            }


                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    } finally {
                        is.close();
                    }
                }
            } catch (ClientProtocolException e) {
                log.warning("HTTP protocol error during crash report ");
            } catch (IOException e) {
                log.warning(e.toString());
                // Exact class match: subclasses such as SocketTimeoutException get only the
                // generic I/O message, not the interruption one.
                if (e.getClass() == InterruptedIOException.class) {
                    log.error("Interrupted during an I/O operation");
                }
                log.error("I/O error during crash report ");
            } catch (Throwable t) {
                log.exception("crash report thread occur Exception",t);
            }
        }




        private HttpClient createHttpClient() {

            // These limits bound how long onCrash waits: up to 6000 ms to connect, then up to 5000
            // ms for each read.
            BasicHttpParams httpParams = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParams,
                    (int) TimeUnit.MILLISECONDS.convert(6, TimeUnit.SECONDS));
            HttpConnectionParams.setSoTimeout(httpParams,
                    (int) TimeUnit.MILLISECONDS.convert(5, TimeUnit.SECONDS));
            HttpConnectionParams.setTcpNoDelay(httpParams, true);
            HttpConnectionParams.setSocketBufferSize(httpParams, 8 * 1024);
            // set user agent
            HttpProtocolParams.setUserAgent(httpParams, AgentConstants.USER_AGENT);

            // check if the active network is a mobile WAP network
            CrashReporter.NetworkType mobileNetworkType = getMobileNetworkType(appContext);

            HttpHost proxy = null;

            if (CrashReporter.NetworkType.CTWAP.equals(mobileNetworkType)) {
                proxy = new HttpHost(CTWAP_PROXY_HOST,
                        Integer.parseInt(PROXY_PORT));
            } else if (CrashReporter.NetworkType.CMWAP.equals(mobileNetworkType)) {
                proxy = new HttpHost(CMWAP_PROXY_HOST,
                        Integer.parseInt(PROXY_PORT));
            }
            // The WAP proxy is set only when the active network is reported as connected; a
            // null proxy is never set.
            if (isNetworkAvailable(appContext) && proxy != null) {
                httpParams.setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
            }

            // Both plain HTTP on 80 and HTTPS on 443 are registered, so the upload address may use
            // either scheme; the built-in default is https.
            SchemeRegistry schemeRegistry = new SchemeRegistry();
            Scheme scheme = new Scheme("http",
                    PlainSocketFactory.getSocketFactory(), 80);
            schemeRegistry.register(scheme);

            SSLSocketFactory sslSocketFactory = SSLSocketFactory.getSocketFactory();
            scheme = new Scheme("https", sslSocketFactory, 443);
            schemeRegistry.register(scheme);

            ThreadSafeClientConnManager clientConnectionManager = new ThreadSafeClientConnManager(
                    httpParams, schemeRegistry);

            return new DefaultHttpClient(clientConnectionManager, httpParams);

        }

        /**
         * Returns the active network's connected-or-connecting state and false when there is no
         * active network. If the system throws SecurityException it returns true, so the WAP proxy
         * can still be applied.
         */
        public boolean isNetworkAvailable(Context context) {
            boolean available = true;
            try {
                ConnectivityManager connectivityManager = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = connectivityManager
                        .getActiveNetworkInfo();
                if (networkInfo != null) {
                    available = networkInfo.isConnectedOrConnecting();
                } else {
                    available = false;
                }
                return available;
            } catch (SecurityException s) {
                return available;
            }
        }

        // get mobile network type
        private CrashReporter.NetworkType getMobileNetworkType(Context context) {
            CrashReporter.NetworkType mobileNetworkType = null;
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkinfo = connectivityManager.getActiveNetworkInfo();
            if (networkinfo != null
                    && "MOBILE".equalsIgnoreCase(networkinfo.getTypeName())
                    && networkinfo.getExtraInfo() != null) {
                if (networkinfo.getExtraInfo().contains("cmwap")
                        || networkinfo.getExtraInfo().contains("CMWAP"))
                    mobileNetworkType = CrashReporter.NetworkType.CMWAP;
                else if (networkinfo.getExtraInfo().contains("ctwap")
                        || networkinfo.getExtraInfo().contains("CTWAP"))
                    mobileNetworkType = CrashReporter.NetworkType.CTWAP;
            }

            return mobileNetworkType;
        }

        /**
         * Parses the stored crash, which must be a JSON array, and wraps it as {"data":[crash]}.
         * Without a token it also adds did, dev and app, so stored [t, ...] becomes
         * {"did":...,"dev":...,"app":...,"data":[[t, ...]]}. With a token those fields are left
         * out and the token goes in the query string. A non-array throws and ends run before any
         * request is made.
         */
        private void buildRequestBody() {
            JsonObject requestBody = new JsonObject();
            JsonParser jp = new JsonParser();
            JsonElement je = jp.parse(content);
            JsonArray jsonArray = je.getAsJsonArray();

            if (TextUtils.isEmpty(token)) {
                log.debug("during report crash token is null");
                reportUrl = MessageFormat.format("{0}/{1}?version={2}",
                        UploadParams.getUploadAddress(), "reportCrash", NBSAgent.getDataVersion());
                requestBody.addProperty("did", NBSAgent.getImpl().getDeviceId());

                // add "dev" key to indicate device information
                requestBody.add("dev", NBSAgent.getDeviceInformation()
                        .asJsonArray());

                // add "app" key to indicate application information
                requestBody.add("app", NBSAgent.getApplicationInformation()
                        .asJsonArray());

            } else {
                log.debug("during report crash token is not null");
                reportUrl = MessageFormat.format(
                        "{0}/{1}?version={2}&token={3}",
                        UploadParams.getUploadAddress(), "reportCrash",
                        NBSAgent.getDataVersion(), token);
            }

            JsonArray array = new JsonArray();
            array.add(jsonArray);

            requestBody.add("data", array);

            content = requestBody.toString();

        }

    }

}
