// Stand-in for the Tencent IM SDK's TIMManager: the message service. Logs in with the identifier and sig that
// the app's server issued, sends through the stand-in server's IM endpoints (https://api.service.example/im/v1)
// and polls them in the background, so two apps exchange messages. Listener callbacks run on the main thread.
package com.tencent.imsdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.tencent.imsdk.ext.message.TIMMessageReceipt;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class TIMManager {
    static final String HOST = "https://api.service.example/im/v1/";
    /**
     * Seconds between two syncs with the server.
     */
    static final long POLL_SECONDS = 1;
    private static final TIMManager instance = new TIMManager();

    private final OkHttpClient client = buildClient();
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<TIMMessageListener> listeners = new CopyOnWriteArrayList<>();
    private final Map<String, TIMConversation> conversations = new LinkedHashMap<>();
    private TIMUserConfig config = new TIMUserConfig();
    private Context context;
    /**
     * Runs login, sends and syncs one after another, so a sent message and its copy in a sync never race.
     * Null while logged out; a new login replaces it, which ends the old session's work.
     */
    private ScheduledExecutorService worker;
    private String identifier = "";
    private String sig = "";
    private long lastSeq;
    private TIMOfflinePushToken pushToken;

    public static TIMManager getInstance() {
        return instance;
    }

    /**
     * Trusts what the platform's default TrustManagerFactory trusts (the JVM's trust store under tests).
     */
    private static OkHttpClient buildClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS).readTimeout(15, TimeUnit.SECONDS);
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    SSLContext context = SSLContext.getInstance("TLS");
                    context.init(null, new TrustManager[]{manager}, null);
                    builder.sslSocketFactory(context.getSocketFactory(), (X509TrustManager) manager);
                    break;
                }
            }
        } catch (GeneralSecurityException e) {
            // OkHttp's own platform defaults are used.
        }
        return builder.build();
    }

    /**
     * Keeps the application context for the read marks stored on the device.
     */
    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public void addMessageListener(TIMMessageListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void setUserConfig(TIMUserConfig config) {
        this.config = config == null ? new TIMUserConfig() : config;
    }

    public void setOfflinePushToken(TIMOfflinePushToken token, TIMCallBack callBack) {
        // The token is only kept in this field, and the callback runs at once on the calling
        // thread. The IM SDK instead registers the token with its server for offline pushes and
        // reports the result when that call ends.
        pushToken = token;
        if (callBack != null) {
            callBack.onSuccess();
        }
    }

    /**
     * The logged-in identifier, "" when logged out.
     */
    public synchronized String getLoginUser() {
        return identifier;
    }

    public synchronized TIMConversation getConversation(TIMConversationType type, String peer) {
        TIMConversation conversation = conversations.get(peer);
        if (conversation == null) {
            conversation = new TIMConversation(type, peer, context == null ? 0
                    : prefs().getLong(identifier + "/" + peer, 0));
            conversations.put(peer, conversation);
        }
        return conversation;
    }

    public synchronized List<TIMConversation> getConversationList() {
        return new ArrayList<>(conversations.values());
    }

    /**
     * Checks the identifier and sig with the server, then loads every stored message of this user (the
     * refresh listener is told when done) and keeps polling for new ones.
     */
    public synchronized void login(final String id, final String userSig, final TIMCallBack callBack) {
        stopWorker();
        final ScheduledExecutorService w = Executors.newSingleThreadScheduledExecutor();
        worker = w;
        w.execute(() -> {
            try {
                post("login", new JSONObject().put("identifier", id).put("sig", userSig));
            } catch (Exception e) {
                synchronized (this) {
                    if (worker == w) {
                        stopWorker();
                    }
                }
                final ImException error = ImException.of(e);
                main.post(() -> callBack.onError(error.code, error.getMessage()));
                return;
            }
            synchronized (this) {
                if (worker != w) {
                    return;
                }
                identifier = id;
                sig = userSig;
                lastSeq = 0;
                conversations.clear();
            }
            main.post(() -> {
                callBack.onSuccess();
                if (config.connectionListener != null) {
                    config.connectionListener.onConnected();
                }
            });
            sync(w, true);
            w.scheduleWithFixedDelay(() -> sync(w, false), POLL_SECONDS, POLL_SECONDS, TimeUnit.SECONDS);
        });
    }

    /**
     * Ends the session on this device; the messages stay on the server.
     */
    public void logout(TIMCallBack callBack) {
        synchronized (this) {
            stopWorker();
        }
        if (callBack != null) {
            main.post(callBack::onSuccess);
        }
    }

    private void stopWorker() {
        if (worker != null) {
            worker.shutdownNow();
        }
        worker = null;
        identifier = "";
        sig = "";
        lastSeq = 0;
        conversations.clear();
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences("timsdk_read", Context.MODE_PRIVATE);
    }

    private void sync(ScheduledExecutorService w, boolean first) {
        String id;
        String userSig;
        long after;
        synchronized (this) {
            if (worker != w) {
                return;
            }
            id = identifier;
            userSig = sig;
            after = lastSeq;
        }
        JSONObject data;
        try {
            data = get("sync", "identifier", id, "sig", userSig, "after", String.valueOf(after));
        } catch (Exception e) {
            sessionError(w, ImException.of(e));
            return;
        }
        final List<TIMMessage> fresh = new ArrayList<>();
        final List<TIMMessageReceipt> receipts = new ArrayList<>();
        synchronized (this) {
            if (worker != w) {
                return;
            }
            JSONArray messages = data.optJSONArray("messages");
            for (int i = 0; messages != null && i < messages.length(); i++) {
                JSONObject m = messages.optJSONObject(i);
                lastSeq = Math.max(lastSeq, m.optLong("seq"));
                String from = m.optString("from");
                boolean self = from.equals(identifier);
                TIMConversation conversation = getConversation(TIMConversationType.C2C, self ? m.optString("to") : from);
                if (conversation.find(m.optString("id")) != null) {
                    continue;
                }
                TIMMessage msg = readMessage(m, from, self);
                conversation.add(msg);
                fresh.add(msg);
            }
            JSONArray reads = data.optJSONArray("receipts");
            for (int i = 0; reads != null && i < reads.length(); i++) {
                JSONObject r = reads.optJSONObject(i);
                TIMConversation conversation = getConversation(TIMConversationType.C2C, r.optString("peer"));
                long time = r.optLong("time");
                if (time > conversation.peerReadTime) {
                    conversation.peerReadTime = time;
                    receipts.add(new TIMMessageReceipt(conversation));
                }
            }
        }
        final TIMUserConfig c = config;
        main.post(() -> {
            if (first) {
                if (c.refreshListener != null) {
                    c.refreshListener.onRefresh();
                }
                return;
            }
            if (!fresh.isEmpty()) {
                for (TIMMessageListener listener : listeners) {
                    listener.onNewMessages(new ArrayList<>(fresh));
                }
            }
            if (!receipts.isEmpty() && c.receiptListener != null && c.readReceipt) {
                c.receiptListener.onRecvReceipt(receipts);
            }
        });
    }

    private TIMMessage readMessage(JSONObject m, String from, boolean self) {
        TIMMessage msg = new TIMMessage();
        msg.sender = from;
        msg.self = self;
        msg.id = m.optString("id");
        msg.seq = m.optLong("seq");
        msg.time = m.optLong("time");
        msg.status = TIMMessageStatus.SendSucc;
        JSONArray elems = m.optJSONArray("elems");
        for (int i = 0; elems != null && i < elems.length(); i++) {
            JSONObject e = elems.optJSONObject(i);
            String type = e.optString("type");
            if ("text".equals(type)) {
                TIMTextElem elem = new TIMTextElem();
                elem.setText(e.optString("text"));
                msg.addElement(elem);
            } else if ("image".equals(type)) {
                TIMImageElem elem = new TIMImageElem();
                elem.url = e.optString("url");
                elem.width = e.optInt("width");
                elem.height = e.optInt("height");
                msg.addElement(elem);
            } else if ("custom".equals(type)) {
                TIMCustomElem elem = new TIMCustomElem();
                elem.data = e.optString("data");
                elem.desc = e.optString("desc");
                msg.addElement(elem);
            }
        }
        return msg;
    }

    /**
     * A wrong or stale sig (errno 10004) or a later login of the same identifier elsewhere (errno 10013) ends the
     * session and tells the user status listener; other errors (the network) are retried by the next poll.
     */
    private void sessionError(ScheduledExecutorService w, ImException error) {
        if (error.code != 10004 && error.code != 10013) {
            return;
        }
        synchronized (this) {
            if (worker != w) {
                return;
            }
            stopWorker();
        }
        final TIMUserConfig c = config;
        main.post(() -> {
            if (c.userStatusListener != null && error.code == 10013) {
                c.userStatusListener.onForceOffline();
            } else if (c.userStatusListener != null) {
                c.userStatusListener.onUserSigExpired();
            }
        });
    }

    void send(final TIMConversation conversation, final TIMMessage msg, final TIMValueCallBack<TIMMessage> callBack) {
        final ScheduledExecutorService w;
        final String id;
        final String userSig;
        synchronized (this) {
            w = worker;
            id = identifier;
            userSig = sig;
            msg.status = TIMMessageStatus.Sending;
            msg.sender = id;
            msg.self = true;
            conversation.add(msg);
        }
        if (w == null) {
            msg.status = TIMMessageStatus.SendFail;
            main.post(() -> callBack.onError(6014, "not logged in"));
            return;
        }
        w.execute(() -> {
            try {
                JSONArray elems = new JSONArray();
                for (TIMElem elem : msg.elems) {
                    elems.put(writeElem(elem, id, userSig));
                }
                JSONObject data = post("send", new JSONObject().put("identifier", id).put("sig", userSig)
                        .put("peer", conversation.getPeer()).put("elems", elems));
                synchronized (this) {
                    msg.id = data.optString("id");
                    msg.seq = data.optLong("seq");
                    msg.time = data.optLong("time", msg.time);
                    msg.status = TIMMessageStatus.SendSucc;
                    conversation.add(msg);
                }
                main.post(() -> callBack.onSuccess(msg));
            } catch (Exception e) {
                msg.status = TIMMessageStatus.SendFail;
                final ImException error = ImException.of(e);
                main.post(() -> callBack.onError(error.code, error.getMessage()));
                sessionError(w, error);
            }
        });
    }

    private JSONObject writeElem(TIMElem elem, String id, String userSig) throws Exception {
        JSONObject json = new JSONObject();
        if (elem instanceof TIMTextElem) {
            json.put("type", "text").put("text", ((TIMTextElem) elem).getText());
        } else if (elem instanceof TIMImageElem) {
            TIMImageElem image = (TIMImageElem) elem;
            if (image.url.isEmpty()) {
                File file = new File(image.path);
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(image.path, options);
                image.width = Math.max(options.outWidth, 0);
                image.height = Math.max(options.outHeight, 0);
                RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                        .addFormDataPart("identifier", id).addFormDataPart("sig", userSig)
                        .addFormDataPart("image", file.getName(), RequestBody.create(MediaType.parse("image/*"), file))
                        .build();
                image.url = envelope(new Request.Builder().url(HOST + "image/upload").post(body).build())
                        .optString("url");
            }
            json.put("type", "image").put("url", image.url).put("width", image.width).put("height", image.height);
        }
        return json;
    }

    /**
     * Moves the read mark to the newest stored message, keeps it on the device and, when messages of the
     * peer were unread, reports the read to the server.
     */
    void markRead(final TIMConversation conversation) {
        final ScheduledExecutorService w;
        final String id;
        final String userSig;
        synchronized (this) {
            long newest = conversation.readSeq;
            boolean unread = false;
            for (TIMMessage msg : conversation.messages) {
                newest = Math.max(newest, msg.seq);
                unread |= !msg.self && msg.seq > conversation.readSeq;
            }
            conversation.readSeq = newest;
            if (!unread || worker == null) {
                return;
            }
            if (context != null) {
                prefs().edit().putLong(identifier + "/" + conversation.getPeer(), newest).apply();
            }
            w = worker;
            id = identifier;
            userSig = sig;
        }
        w.execute(() -> {
            try {
                post("read", new JSONObject().put("identifier", id).put("sig", userSig)
                        .put("peer", conversation.getPeer()));
            } catch (Exception e) {
                sessionError(w, ImException.of(e));
            }
        });
    }

    /**
     * Profiles of the given identifiers from the server.
     */
    List<TIMUserProfile> fetchProfiles(List<String> ids) throws Exception {
        String id;
        String userSig;
        synchronized (this) {
            id = identifier;
            userSig = sig;
        }
        StringBuilder joined = new StringBuilder();
        for (String each : ids) {
            joined.append(joined.length() > 0 ? "," : "").append(each);
        }
        JSONArray array = get("profiles", "identifier", id, "sig", userSig, "ids", joined.toString())
                .optJSONArray("profiles");
        List<TIMUserProfile> profiles = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject p = array.optJSONObject(i);
            profiles.add(new TIMUserProfile(p.optString("identifier"), p.optString("nickname"),
                    p.optString("face_url")));
        }
        return profiles;
    }

    /**
     * Runs a call away from the main thread and its callback on it.
     */
    void background(final Runnable task) {
        new Thread(task, "timsdk").start();
    }

    void runOnMain(Runnable task) {
        main.post(task);
    }

    void download(final String url, final String path, final TIMCallBack callBack) {
        background(() -> {
            try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
                if (!response.isSuccessful()) {
                    throw new IOException("HTTP " + response.code());
                }
                File file = new File(path);
                File tmp = new File(path + ".part");
                try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(tmp)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                }
                if (!tmp.renameTo(file)) {
                    throw new IOException("cannot write " + path);
                }
                main.post(callBack::onSuccess);
            } catch (IOException e) {
                main.post(() -> callBack.onError(-1, String.valueOf(e.getMessage())));
            }
        });
    }

    private JSONObject post(String path, JSONObject body) throws Exception {
        return envelope(new Request.Builder().url(HOST + path)
                .post(RequestBody.create(MediaType.parse("application/json"), body.toString())).build());
    }

    private JSONObject get(String path, String... query) throws Exception {
        HttpUrl.Builder url = HttpUrl.parse(HOST + path).newBuilder();
        for (int i = 0; i < query.length; i += 2) {
            url.addQueryParameter(query[i], query[i + 1]);
        }
        return envelope(new Request.Builder().url(url.build()).build());
    }

    /**
     * The data of an {"errno","message","data"} answer; any errno but 10000 throws it as an ImException.
     */
    private JSONObject envelope(Request request) throws IOException, JSONException, ImException {
        try (Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            JSONObject json = new JSONObject(response.body().string());
            int errno = json.optInt("errno", -1);
            if (errno != 10000) {
                throw new ImException(errno, json.optString("message"));
            }
            JSONObject data = json.optJSONObject("data");
            return data == null ? new JSONObject() : data;
        }
    }

    static final class ImException extends Exception {
        final int code;

        ImException(int code, String message) {
            super(message);
            this.code = code;
        }

        static ImException of(Exception e) {
            // Failures that carry no server errno, such as timeouts, HTTP errors or unreadable
            // JSON, all come out as code -1 here. The IM SDK reports such failures under its own
            // error codes.
            return e instanceof ImException ? (ImException) e : new ImException(-1, String.valueOf(e.getMessage()));
        }
    }
}
