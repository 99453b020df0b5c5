/*
 * Sends form-encoded POST requests to one static server URL and returns the reply body as text.
 * reportGameInfo packs a role's fields into a JSON string under command 2102 and sends it through
 * post, logging the answer. post encodes each field, writes the body, reads the whole reply and
 * disconnects even when a step throws. setServerUrl must run before the first post.
 */
package com.zenvoza.usdk.f;

import com.zenvoza.usdk.g.SDKLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONObject;

/**
 * 向 SDK 服务器上报游戏数据；SDK 的 HTTP 请求 (post) 都经由这里
 */
public class SDKHttp {

    /** 上报游戏数据的命令号 */
    public static final int CMD_REPORT_GAME_INFO = 2102;

    /**
     * Set from meta-data in USDK.onCreate and read at each post.
     */
    private static String serverUrl;

    public static void setServerUrl(String url) {
        serverUrl = url;
    }

    /**
     * Runs on the calling thread and blocks on the network; every exception, JSON and I/O alike,
     * is printed and swallowed, so the caller never learns of a failure.
     */
    public void reportGameInfo(String userId, String userName, String roleId, String roleName, String serverId, String serverName, String roleLevel) {
        try {
            JSONObject info = new JSONObject();
            info.put("userId", userId);
            info.put("userName", userName);
            info.put("roleId", roleId);
            info.put("roleName", roleName);
            info.put("serverId", serverId);
            info.put("serverName", serverName);
            info.put("roleLevel", roleLevel);
            Hashtable<String, Object> hashtable = new Hashtable<String, Object>();
            // Stored as an Integer; post turns it into text with String.valueOf, giving cmd=2102.
            hashtable.put("cmd", CMD_REPORT_GAME_INFO);
            hashtable.put("infojson", info.toString());
            SDKLog.i("reportGameInfo result = " + post(hashtable));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 以表单 POST 各字段到 SDK 服务器，返回应答正文
     */
    public static String post(Hashtable<String, Object> fields) throws IOException {
        StringBuilder body = new StringBuilder();
        // Fields are joined with & in Hashtable iteration order, which is not fixed; each key and
        // value is URL-encoded, so the value "a b" is sent as "a+b".
        for (Map.Entry<String, Object> field : fields.entrySet()) {
            if (body.length() > 0) {
                body.append('&');
            }
            body.append(URLEncoder.encode(field.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(String.valueOf(field.getValue()), "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            // Ten seconds to connect and ten more to wait for data.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            // Closing the stream completes the request body before the reply is read.
            out.close();
            // For an error status HttpURLConnection throws IOException here, so post returns only
            // the bodies of successful answers.
            InputStream in = connection.getInputStream();
            try {
                return readAll(in);
            } finally {
                in.close();
            }
        } finally {
            connection.disconnect();
        }
    }

    /**
     * 读完流，按 UTF-8 返回其文本
     */
    public static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            text.write(buffer, 0, n);
        }
        // Decoding once at the end keeps a multi-byte UTF-8 character intact even when a read
        // splits it across two buffers.
        return text.toString("UTF-8");
    }
}
