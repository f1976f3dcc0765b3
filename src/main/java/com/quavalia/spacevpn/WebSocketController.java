/*
 * Holds one WebSocket connection through a static instance and reports its state on the default
 * EventBus. When already online, start() only reposts a connect event. Otherwise it builds an
 * OkHttp client and opens a socket whose path ends with the signed-in user's email, or a random
 * "free" id when no user is signed in. The listener records the socket, marks it online, posts
 * WebSocketConnectEvent and starts a one-second presence timer. onClosed and onFailure clear the
 * flag, stop the timer and post WebSocketDisconnectEvent, so a later start() connects again.
 */
package com.quavalia.spacevpn;

import android.util.Log;

import com.quavalia.spacevpn.eventbus.WebSocketConnectEvent;
import com.quavalia.spacevpn.eventbus.WebSocketDisconnectEvent;
import com.quavalia.spacevpn.util.Utils;

import de.greenrobot.event.EventBus;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

public class WebSocketController {

    private static final String TAG = "WebSocketController";
    private static final WebSocketController webSocketController = new WebSocketController();
    private boolean isOnline = false;   // init to false, not online
    private WebSocket mSocket;
    /**
     * Built once per instance as "free" plus eight random digits, so an anonymous client keeps the
     * same id across reconnects of this instance.
     */
    private String userId;
    private Timer timer;

    public static WebSocketController getInstance() {
        return webSocketController;
    }

    public WebSocketController() {
        userId = "free" + Utils.getRandomNum8();
    }

    public void start() {
        // Reposting the event lets new subscribers learn the identity and key manager number
        // without a second connection.
        if (isOnline) { // socket connected, do not initialize it again
            EventBus.getDefault().post(new WebSocketConnectEvent(LoginStatus.getInstance().getUser() == null ? userId : LoginStatus.getInstance().getUser().getEmail()
                    , Utils.getServerInfo().getKeyManagerNum()));
            return;
        }

        // A new client is built on each connect; the 3-second interval makes OkHttp send ping
        // frames on the open socket.
        OkHttpClient okhttpClient = new OkHttpClient.Builder()
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .connectTimeout(60, TimeUnit.SECONDS)
                .pingInterval(3,TimeUnit.SECONDS)
                .build();

        // Identity is read again at each use, so email when signed in, else userId.
        Request request = new Request.Builder()
                .url("wss://socket-host.example/websocket/" + (LoginStatus.getInstance().getUser() == null ? userId : LoginStatus.getInstance().getUser().getEmail()))
                .build();

        WebSocketListener webSocketListener = new EchoWebSocketListener();

        // Returns at once; the connection is made asynchronously and the socket is stored only in
        // onOpen.
        okhttpClient.newWebSocket(request, webSocketListener);

        // The connect call is already queued, and the client is not reused, so shutting its
        // executor down stops later work from being queued on it.
        okhttpClient.dispatcher().executorService().shutdown();
    }

    /**
     * Requires a prior onOpen, since mSocket is assigned only there; sends close code 1001 with
     * this reason.
     */
    public void closeSocket() {
        mSocket.close(1001, "server_overload");
    }

    public boolean isOnline() {
        return isOnline;
    }

    /**
     * Setting true from outside makes start() skip connecting.
     */
    public void setOnline(boolean isOnline) {
        this.isOnline = isOnline;
    }

    public WebSocket getSocket() {
        return mSocket;
    }

    private final class EchoWebSocketListener extends WebSocketListener {
        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            super.onOpen(webSocket, response);
            // Saved before anything is sent so that closeSocket and the timer task use this
            // socket.
            mSocket = webSocket;
            String text = "客户端 " + (LoginStatus.getInstance().getUser() == null ? userId : LoginStatus.getInstance().getUser().getEmail()) + " 连接成功！";
            mSocket.send(text);
            Log.d(TAG, "onOpen: 连接成功！");
            // Marked online only after the greeting has been queued.
            isOnline = true;

            EventBus.getDefault().post(new WebSocketConnectEvent(LoginStatus.getInstance().getUser() == null ? userId : LoginStatus.getInstance().getUser().getEmail()
                    , Utils.getServerInfo().getKeyManagerNum()));

            // 判断该用户的 websocket 状态,是否存活
            timer = new Timer();
            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    mSocket.send("[RESPONSE_TO_SERVER_ONLINE]");
                }
            };
            // First presence message after one second, then one every second until onClosed or
            // onFailure cancels the timer.
            timer.schedule(timerTask, 1000, 1000);
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            super.onMessage(webSocket, text);
            // Incoming messages are only logged.
            Log.d(TAG, "onMessage: receive text: " + text);
        }

        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            super.onClosed(webSocket, code, reason);
            Log.d(TAG, "onClosed: reason: " + reason + " code: " + code);
            // Clearing the flag lets the next start() open a fresh connection.
            isOnline = false;
            if (timer != null) timer.cancel(); // the keep-alive of this socket
            EventBus.getDefault().post(new WebSocketDisconnectEvent());
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            super.onClosing(webSocket, code, reason);
            Log.d(TAG, "onClosing: " + reason);

        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            // Called instead of onClosed when the connection breaks or cannot be opened; OkHttp
            // may pass a null response.
            super.onFailure(webSocket, t, response);

            Log.d(TAG, "onFailure: " + t.getMessage() + " " + t.getStackTrace());

            webSocket.send("关闭！！！！");
            // The socket is gone: the next start() connects again
            isOnline = false;
            if (timer != null) timer.cancel();

            EventBus.getDefault().post(new WebSocketDisconnectEvent());
        }
    }
}
