/*
 * Keeps one process-wide WebSocket to the gateway, sends one request payload at a time over it,
 * and reports the outcome to a registered Handler. Almost all state is static and shared between
 * the send path and the SocketEventListener callbacks: the socket, the pending payload, and the
 * counters and flags that both sides read and reset. A send goes sendText or sendBytes →
 * sendMessage → ConnectionOpener.getSocket, which builds the socket from a stored address when
 * none exists. An open socket gets the payload at once; otherwise the payload is queued until
 * onConnected flushes it. Replies and failures both leave through notifyError as a Message whose
 * Bundle carries httperror, errorcode and responsedata.
 */
package com.mivanor.sdk.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.neovisionaries.ws.client.WebSocket;
import com.neovisionaries.ws.client.WebSocketAdapter;
import com.neovisionaries.ws.client.WebSocketError;
import com.neovisionaries.ws.client.WebSocketException;
import com.neovisionaries.ws.client.WebSocketFactory;
import com.neovisionaries.ws.client.WebSocketFrame;
import com.neovisionaries.ws.client.WebSocketState;

import com.mivanor.sdk.network.errors.ErrorMessages;
import com.mivanor.wisepad.sdk.R;

import java.io.InputStream;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.security.KeyStore;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public class GatewayConnection
{
    public enum ServerType {
        MIVANOR,
        MSWIPEOTASTORE,
        MSWIPETECHCOIN,
        F2A2MSWIPEOTASTORE,
        MCHARGEMSWIPEOTASTORE,
        NONE
    }

    /**
     * Read by getSocket for secure addresses: only the default value loads the bundled trust
     * store, and every other value uses the factory's default TLS setup.
     */
    public static ServerType serverType = ServerType.MIVANOR;
    MSGatewayConnectionListener connectionListener = null;
    /**
     * Receives every outcome Message. While it is null, notifyError and sendMessage post nothing.
     * WebSocketClient sets it to its ResponseHandler, and ResponseHandler clears it when the
     * request ends.
     */
    private static Handler callbackHandler;
    /**
     * pendingText and pendingBytes hold the single payload that waits for onConnected. onConnected
     * sends the text first if it is non-blank.
     */
    private static String pendingText = "";
    private static byte[] pendingBytes;
    public static String lastResponse = "";
    public static Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * True from sendText or sendBytes until notifyError or a send failure clears it. isSending
     * exposes it to WebSocketClient.
     */
    private static boolean inProgress;
    private static GatewayConnection instance;
    private static String lastErrorCode = "";
    public static Context appContext;
    /**
     * True only once a payload has been written. Text or binary frames that arrive while it is
     * false are dropped instead of being reported.
     */
    private static boolean awaitingReply = true;
    private static int errorCount = 0;
    static WebSocket webSocket;
    /**
     * 0 means a send may go out directly. 1 means getSocket has started the reconnect and retry
     * threads, and while it stays 1 sendMessage queues payloads. onConnected, a received reply,
     * handleError and onDisconnected reset it to 0.
     */
    static int reconnectAttempts = 0;
    /**
     * 1 while a payload waits in pendingText or pendingBytes for onConnected, 0 otherwise.
     */
    static int sendQueued = 0;
    static String lastError = "";
    /**
     * Set by onConnected so the next text or binary frame after connecting is discarded and not
     * taken as the reply.
     */
    private static boolean ignoreFirstFrame = false;

    /**
     * Clears awaitingReply first so frames arriving during shutdown are ignored. webSocket is
     * nulled in finally, so even a throwing disconnect leaves getSocket to build a fresh socket
     * next time.
     */
    public static void disconnect() {
        awaitingReply = false;
        try {
            if (webSocket != null) {
                webSocket.disconnect();
            }
            webSocket = null;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            webSocket = null;
        }
    }

    /**
     * Same teardown as disconnect. sendMessage uses it after the first SocketException of a send.
     */
    private static void closeSocket() {
        awaitingReply = false;
        try {
            if (webSocket != null) {
                webSocket.disconnect();
            }
            webSocket = null;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            webSocket = null;
        }
    }

    /**
     * Each start spawns a new unjoined thread for its task. Repeated calls can therefore run
     * several at once.
     */
    private static void startConnectThread() {
        Thread t = new Thread(new ConnectTask());
        t.start();
    }

    private static void startReconnectThread() {
        Thread t = new Thread(new ReconnectTask());
        t.start();
    }

    static void startErrorThread() {
        Thread t = new Thread(new ErrorTask());
        t.start();
    }

    public boolean isSending() {
        return inProgress;
    }

    /**
     * Resets the per-request error state before sending. awaitingReply stays false until
     * sendMessage actually writes the payload.
     */
    protected void sendText(String text) {
        inProgress = true;
        errorCount = 0;
        lastError = "";
        awaitingReply = false;
        sendMessage(text, null);
    }

    /**
     * Zeroing reconnectAttempts before getSocket lets getSocket take its retry path again if the
     * socket is not yet open.
     */
    public static void connect(Context context) {
        appContext = context;

        try {
            startReconnectThread();
            errorCount = 0;
            reconnectAttempts = 0;
            lastError = "";
            awaitingReply = false;
            GatewayConnection.ConnectionOpener.getSocket();
        } catch (Exception e) {
            startErrorThread();
            e.printStackTrace();
        }

    }

    public void setCallbackHandler(Handler handler) {
        callbackHandler = handler;
    }

    /**
     * Lazily creates the shared instance without locking. appContext is only set here on the first
     * call; connect can replace it later.
     */
    public static GatewayConnection getInstance(Context context) {
        if (instance == null)
        {
            appContext = context;
            instance = new GatewayConnection();
        }

        return instance;
    }

    /**
     * Either writes the payload now or queues it. Any failure recorded in lastError is posted to
     * callbackHandler with an empty responsedata.
     */
    private static void sendMessage(String text, byte[] bytes) {
        try {
            lastError = "";
            // getSocket returns null only after its own catch has already posted a code 700 error,
            // so returning here skips a second post below.
            if (GatewayConnection.ConnectionOpener.getSocket() == null) {
                return;
            }
            // Sending directly needs both an open socket and no retry in flight. Example:
            // reconnectAttempts is 1 after getSocket found the socket closed, so the payload is
            // queued even if the socket opens meanwhile, until onConnected resets it.
            if (webSocket != null && webSocket.isOpen() && 0 == reconnectAttempts)
            {
                reconnectAttempts = 0;
                sendQueued = 0;
                // Marks that the next non-ignored frame is this request's reply.
                awaitingReply = true;
                lastResponse = "";
                if (text != null)
                {
                    webSocket.sendText(text, true);
                }
                else
                {
                    webSocket.sendBinary(bytes, true);
                }
            }
            else
            {
                // not connected yet: keep the payload until the socket opens
                pendingText = text;
                // Only one payload is held, so a second send before onConnected replaces the
                // first.
                pendingBytes = bytes;
                sendQueued = 1;
            }
        } catch (SocketException socketException) {
            // errorCount is reset by every sendText and sendBytes, so the socket is closed on the
            // first SocketException of each send.
            ++errorCount;
            socketException.printStackTrace();
            sendQueued = 0;
            if (errorCount == 1) {
                closeSocket();
            }

            lastError = ErrorMessages.getMessage(appContext, 10001) + socketException.getMessage();
        } catch (SocketTimeoutException timeoutException) {
            lastError = ErrorMessages.getMessage(appContext, 10001) + timeoutException.getMessage();
            timeoutException.printStackTrace();
        }
        catch (Exception e)
        {
            lastError = ErrorMessages.getMessage(appContext, 10001) + e.getMessage();
            e.printStackTrace();
        }

        // A non-empty lastError means the send failed here. inProgress is cleared so
        // WebSocketClient sees no send in progress.
        if (lastError.length() != 0) {
            inProgress = false;
            if (callbackHandler != null) {
                Message msg = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("httperror", lastError);
                bundle.putString("errorcode", lastErrorCode);
                bundle.putString("responsedata", "");
                msg.setData(bundle);
                callbackHandler.sendMessage(msg);
            }
        }
    }

    protected void sendBytes(byte[] bytes) {
        inProgress = true;
        errorCount = 0;
        lastError = "";
        awaitingReply = false;
        sendMessage(null, bytes);
    }



    /**
     * The first argument goes into httperror and the second into responsedata. Replies call
     * notifyError("", text, ""), so a reply arrives with an empty httperror and the payload in
     * responsedata. inProgress is cleared before posting, so the handler already sees isSending as
     * false.
     */
    static void notifyError(String response, String error, String errCode) {
        inProgress = false;
        if (callbackHandler != null) {
            Message msg = new Message();
            Bundle handler = new Bundle();
            handler.putString("httperror", response);
            handler.putString("errorcode", errCode);
            handler.putString("responsedata", error);
            msg.setData(handler);
            callbackHandler.sendMessage(msg);
        }

    }

    public void setConnectionListener(MSGatewayConnectionListener connectionListener)
    {
        this.connectionListener = connectionListener;
    }

    abstract static class ConnectionOpener implements Runnable {

        /**
         * Returns the shared socket, creating it and attaching the listener only when none exists.
         * It also starts connection threads depending on whether the socket is open. Failures are
         * reported here and end with a null return.
         */
        public static WebSocket getSocket() throws Exception {
            String address = "";

            try {
                // Resetting awaitingReply here is safe for sendMessage, which sets it true only
                // after this returns.
                GatewayConnection.awaitingReply = false;
                SharedPreferences prefs = GatewayConnection.appContext.getSharedPreferences("mswipeprefrences", Context.MODE_PRIVATE);
                // The gateway address comes from private shared preferences under a fixed key,
                // defaulting to an empty string.
                address = prefs.getString("4406161100111", "");
                if (GatewayConnection.webSocket == null)
                {
                    URI uri = new URI(address);
                    // Either wss or https counts as secure. An address without a scheme makes
                    // getScheme return null, and the equals call throws into the catch below.
                    boolean ssl = uri.getScheme().equals("wss") || uri.getScheme().equals("https");

                    if (ssl)
                    {
                        if (serverType == ServerType.MIVANOR )
                        {
                            // Server certificates are checked only against the BKS store loaded
                            // from the raw resource, because the TLS context gets just this
                            // store's trust managers.
                            KeyStore trustStore = KeyStore.getInstance("BKS");
                            // this is where we load our public cert
                            InputStream inputStream = appContext.getResources().openRawResource(R.raw.mivanor);
                            trustStore.load(inputStream, "mswipe".toCharArray());
                            inputStream.close();
                            TrustManagerFactory factory = TrustManagerFactory.getInstance("X509");
                            factory.init(trustStore);
                            SSLContext context = SSLContext.getInstance("TLS");
                            context.init(null, factory.getTrustManagers(), null);
                            // On API level 19 and below, sockets are wrapped so TLSv1.1 and
                            // TLSv1.2 are enabled on them.
                            SSLSocketFactory sf = Build.VERSION.SDK_INT <= 19 ?  new TlsSocketFactory(context.getSocketFactory()) : context.getSocketFactory();
                            WebSocketFactory ws = new WebSocketFactory();
                            ws.setSSLSocketFactory(sf);
                            // Each branch gives the socket a 15000 ms (15 s) connection timeout.
                            ws.setConnectionTimeout(15000);
                            webSocket= ws.createSocket(address);
                        }
                        else
                        {
                            WebSocketFactory ws = new WebSocketFactory();
                            ws.setConnectionTimeout(15000);
                            webSocket= ws.createSocket(address);
                        }

                    }
                    else
                    {
                        WebSocketFactory ws = new WebSocketFactory();
                        ws.setConnectionTimeout(15000);
                        webSocket= ws.createSocket(address);
                    }
                    // The listener is attached only to a newly created socket, so a reused socket
                    // never gets duplicate callbacks.
                    webSocket.addListener(new SocketEventListener());
                }

                // An open socket starts the connect thread. Otherwise the reconnect and retry
                // threads start only once, and setting reconnectAttempts to 1 blocks further
                // starts and direct sends.
                if (webSocket.isOpen()) {
                    GatewayConnection.startConnectThread();
                } else if (GatewayConnection.reconnectAttempts == 0) {
                    GatewayConnection.startReconnectThread();
                    GatewayConnection.reconnectAttempts = 1;
                    RetryTask retry = new RetryTask();
                    (new Thread(retry)).start();
                }
            } catch (Exception e) {
                GatewayConnection.startErrorThread();
                e.printStackTrace();
                // Dropping the socket makes the next getSocket build a new one. The caller sees
                // the null return.
                GatewayConnection.webSocket= null;
                GatewayConnection.lastError = e.getMessage();
                // Setup failures are posted with error code "700" and the exception message in
                // both httperror and responsedata.
                GatewayConnection.notifyError(GatewayConnection.lastError, e.getLocalizedMessage(), "700");
            }

            return webSocket;
        }
    }

    private static class SocketEventListener extends WebSocketAdapter {

        @Override
        public void onConnected(WebSocket websocket, Map<String, List<String>> headers)
                throws Exception {
            // Clears the retry and reply state, then flushes any queued payload. awaitingReply is
            // set true only when something is actually sent.
            startConnectThread();
            awaitingReply = false;
            reconnectAttempts = 0;
            ignoreFirstFrame = true;
            // flush the payload queued while the socket was still opening
            if (sendQueued == 1) {
                awaitingReply = true;
                lastResponse = "";
                // Text wins over bytes. Example: sendBytes leaves pendingText null and
                // pendingBytes set, so the binary payload goes out and pendingBytes is cleared.
                if (pendingText == null || pendingText.trim().length() == 0) {
                    if (pendingBytes != null) {
                        webSocket.sendBinary(pendingBytes, true);
                        pendingBytes = null;
                    }
                } else {
                    webSocket.sendText(pendingText, true);
                    pendingText = "";
                }
            }

            // Cleared whether or not anything was queued, so a later send will not find a stale
            // flag.
            sendQueued = 0;
        }

        @Override
        public void onBinaryMessage(WebSocket websocket, byte[] binary) throws Exception {

            // Consumes the one frame flagged by onConnected.
            if(ignoreFirstFrame)
            {
                ignoreFirstFrame = false;
                return;
            }

            reconnectAttempts = 0;
            sendQueued = 0;
            // Only a frame answering an outstanding request is reported. Its bytes are turned into
            // a String with the platform charset.
            if (awaitingReply) {
                lastError = "";
                awaitingReply = false;
                notifyError("", new String(binary), "");
            }
            awaitingReply = false;
        }

        @Override
        public void onFrameError(WebSocket websocket, WebSocketException cause, WebSocketFrame frame) throws Exception {
            int errCode = 0;
            // Maps read interruption to 804 and a read I/O error to 803; any other error keeps 0.
            // handleError rebuilds lastError from errCode, so the text set here gets replaced.
            if(cause.getError() == WebSocketError.INTERRUPTED_IN_READING){
                errCode = 804;
                lastError = ErrorMessages.getMessage(appContext, 10001) + " (" + 804 + "), read time out";
            }

            if(cause.getError() == WebSocketError.IO_ERROR_IN_READING){
                errCode = 803;
                lastError = ErrorMessages.getMessage(appContext, 10001) + " (" + 803 + "), connection time out";
            }
            this.handleError(cause, errCode);
        }

        @Override
        public void onTextMessageError(WebSocket websocket, WebSocketException cause, byte[] binary) throws Exception {
            this.handleError(cause, 700);
        }

        @Override
        public void onTextMessage(WebSocket websocket, String text)
                throws Exception {

            if(ignoreFirstFrame)
            {
                ignoreFirstFrame = false;
                return;
            }

            reconnectAttempts = 0;
            sendQueued = 0;
            if (awaitingReply) {
                lastError = "";
                awaitingReply = false;
                notifyError("", text, "");
            }
            awaitingReply = false;
        }

        @Override
        public void onError(WebSocket websocket, WebSocketException cause) throws Exception {
            int errCode = 0;
            if(cause.getError() == WebSocketError.INTERRUPTED_IN_READING){
                errCode = 804;
                lastError = ErrorMessages.getMessage(appContext, 10001) + " (" + 804 + "), read time out";
            }

            if(cause.getError() == WebSocketError.IO_ERROR_IN_READING){
                errCode = 803;
                lastError = ErrorMessages.getMessage(appContext, 10001) + " (" + 803 + "), connection time out";
            }
            // reported through the specific error callback that follows

        }

        @Override
        public void onUnexpectedError(WebSocket websocket, WebSocketException cause) throws Exception {
            this.handleError(cause, 0);
        }

        /**
         * Tears down the socket, resets the counters and posts one error. lastError starts as
         * message 10001 plus the code and cause. Codes 801 to 805 swap it for that code's own
         * message formatted with the code. Example: errCode 803 → String.format(message 803,
         * "803").
         */
        public void handleError(Exception cause, int errCode) {
                startErrorThread();
                webSocket = null;
                reconnectAttempts = 0;
                sendQueued = 0;
                if (!awaitingReply && sendQueued != 1) {
                    lastError = ErrorMessages.getMessage(appContext, 10001) + " (" + errCode + "), " + cause.getLocalizedMessage();

                    if(errCode == 801)
                    {
                        lastError = String.format(ErrorMessages.getMessage(appContext, 801), errCode + "");
                    }
                    else if(errCode == 802)
                    {
                        lastError = String.format(ErrorMessages.getMessage(appContext, 802), errCode + "");
                    }
                    else if(errCode == 803)
                    {
                        lastError = String.format(ErrorMessages.getMessage(appContext, 803), errCode + "");
                    }
                    else if(errCode == 804)
                    {
                        lastError = String.format(ErrorMessages.getMessage(appContext, 804), errCode + "");
                    }
                    else if(errCode == 805)
                    {
                        lastError = String.format(ErrorMessages.getMessage(appContext, 805), errCode + "");
                    }

                    // Nothing is posted while no callback handler is registered. lastError still
                    // keeps the text.
                    if (callbackHandler != null) {
                        notifyError(lastError, cause.getLocalizedMessage(), errCode + "");
                    }
                } else {
                    lastError = ErrorMessages.getMessage(appContext, 10001) + " (" + errCode + "), " + cause.getLocalizedMessage();
                    awaitingReply = false;

                    if(errCode == 801)
                    {
                        lastError = String.format(ErrorMessages.getMessage(appContext, 801), errCode + "");
                    }
                    else if(errCode == 802)
                    {
                        lastError = String.format(ErrorMessages.getMessage(appContext, 802), errCode + "");
                    }
                    else if(errCode == 803)
                    {
                        lastError = String.format(ErrorMessages.getMessage(appContext, 803), errCode + "");
                    }
                    else if(errCode == 804)
                    {
                        lastError = String.format(ErrorMessages.getMessage(appContext, 804), errCode + "");
                    }
                    else if(errCode == 805)
                    {
                        lastError = String.format(ErrorMessages.getMessage(appContext, 805), errCode + "");
                    }

                    if (callbackHandler != null) {
                        notifyError(lastError, cause.getLocalizedMessage(), errCode + "");
                    }
                }

                // Whichever branch ran, no reply is awaited after an error.
                awaitingReply = false;
        }

        @Override
        public void onMessageError(WebSocket websocket, WebSocketException cause, List<WebSocketFrame> frames)
                throws Exception {
            this.handleError(cause, 700);
        }

        /**
         * The callbacks from here to onFrameUnsent are empty, so callback errors, state changes
         * and frame-level events trigger nothing.
         */
        @Override
        public void handleCallbackError(WebSocket websocket, Throwable cause) throws Exception {
        }

        @Override
        public void onStateChanged(WebSocket websocket, WebSocketState state) throws Exception {
        }

        @Override
        public void onSendingHandshake(WebSocket websocket, String text, List<String[]> extensions)
                throws Exception {
        }

        @Override
        public void onFrame(WebSocket websocket, WebSocketFrame frame)
                throws Exception {
        }

        @Override
        public void onContinuationFrame(WebSocket websocket, WebSocketFrame frame)
                throws Exception {
        }

        @Override
        public void onTextFrame(WebSocket websocket, WebSocketFrame frame)
                throws Exception {
        }

        @Override
        public void onBinaryFrame(WebSocket websocket, WebSocketFrame frame)
                throws Exception {
        }

        @Override
        public void onCloseFrame(WebSocket websocket, WebSocketFrame frame)
                throws Exception {
        }

        @Override
        public void onPingFrame(WebSocket websocket, WebSocketFrame frame)
                throws Exception {
        }

        @Override
        public void onPongFrame(WebSocket websocket, WebSocketFrame frame)
                throws Exception {
        }

        @Override
        public void onSendingFrame(WebSocket websocket, WebSocketFrame frame)
                throws Exception {
        }

        @Override
        public void onFrameSent(WebSocket websocket, WebSocketFrame frame)
                throws Exception {
        }

        @Override
        public void onFrameUnsent(WebSocket websocket, WebSocketFrame frame)
                throws Exception {
        }

        /**
         * Send and decompression failures are reported like connect failures, with code 700.
         */
        @Override
        public void onSendError(WebSocket websocket, WebSocketException cause, WebSocketFrame frame) throws Exception {
            this.handleError(cause, 700);
        }

        @Override
        public void onMessageDecompressionError(WebSocket websocket, WebSocketException cause, byte[] binary) throws Exception {
            this.handleError(cause, 700);
        }

        @Override
        public void onDisconnected(WebSocket websocket, WebSocketFrame serverCloseFrame, WebSocketFrame clientCloseFrame, boolean closedByServer) throws Exception {
            // Any disconnect, by client or server, clears the socket and counters and posts
            // message 10001 with error code "0".
            startErrorThread();
            webSocket = null;
            reconnectAttempts = 0;
            sendQueued = 0;
            if (!awaitingReply && sendQueued != 1) {
                lastError = "" + ErrorMessages.getMessage(appContext, 10001);
                if (callbackHandler != null) {
                    notifyError(lastError, "", 0 + "");
                }
            } else {
                lastError = "" + ErrorMessages.getMessage(appContext, 10001);
                awaitingReply = false;
                if (callbackHandler != null) {
                    notifyError(lastError, "", 0 + "");
                }
            }

            awaitingReply = false;
        }

        @Override
        public void onConnectError(WebSocket websocket, WebSocketException cause) throws Exception {
            this.handleError(cause, 700);
        }
    }
}
