/*
 * Keeps one app-wide web socket to the backend and routes incoming signals to listeners by signal
 * type. Listeners and registered signal types live in static lists shared through the single
 * instance. openIfEnabled reads the active event's config, opens a socket through the app's HTTP
 * client and sends a register message for each kept listener. Outgoing messages are model objects
 * turned into JSON by toString. The inner listener answers pings, passes each parsed signal to the
 * listeners of its type, and clears the opened flag when the current socket closes or fails; the
 * send methods throw IllegalStateException when no socket is open.
 */
package com.prirero.android.utils.websockets;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.api.PrireRoApi;
import com.prirero.android.helpers.CouchTyper;
import com.prirero.android.models.ConfigDocument;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.utils.ObjectMapperFactory;
import com.prirero.android.utils.websockets.model.RegisterToSignalMessage;
import com.prirero.android.utils.websockets.model.SendSignalMessage;
import com.prirero.android.utils.websockets.model.UnregisterFromSignalMessage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import java8.util.stream.StreamSupport;

import javax.annotation.Nullable;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

import timber.log.Timber;

/**
 * WebSocketManager handles a web socket connection with the app backend
 * The web socket connection is used to send and receive signals in real-time.
 */
public class WebSocketManager {
    /**
     * Created on the first getInstance call; sendSignal and the private send methods also lock on
     * it.
     */
    private static WebSocketManager instance;
    /**
     * Static, so kept listeners outlive socket reopenings; equality, and so contains and remove,
     * compares listenerId only.
     */
    private static List<AppWebSocketListener> appWebSocketListeners = new ArrayList<>();
    /**
     * Holds the types registered by addAppWebSocketListener; openIfEnabled registers types without
     * adding them here, and only closeWebSocketAndRemoveListeners clears it.
     */
    private static List<String> signalsRegistered = new ArrayList<>();

    /**
     * Null until openIfEnabled finds web sockets enabled, and null again after closeWebSocket.
     */
    private WebSocket webSocket;

    /**
     * Set true when a socket is created and set false by closeWebSocket, or by onClosing,
     * onClosed or onFailure of the current socket.
     */
    private boolean webSocketOpened;

    public static WebSocketManager getInstance(){
        if(instance == null){
            instance = new WebSocketManager();
        }
        return instance;
    }

    public boolean isWebSocketOpened() {
        return webSocketOpened;
    }

    /**
     * If the config of the active event has web sockets enabled, a new connection is opened
     * and the signals of all added listeners are registered. If not, no changes.
     */
    public void openIfEnabled() {
        if (webSocket != null) {
            // Closing first unregisters the old socket's listener types and keeps at most one
            // socket held; 1001 is the WebSocket "going away" close code.
            closeWebSocket(1001,"re-open new socket");
        }

        PrireRoEvent activeEvent = PrireRoApplication.getInstance().getActiveEvent();
        // With no active event or no event database nothing opens, and a socket closed above stays
        // closed.
        if(activeEvent != null && activeEvent.getEventDatabase() != null) {
            // The socket is created in the subscription callback rather than directly in this
            // method; errors while reading the config are only logged as warnings.
            activeEvent.getEventDatabase().getR(ConfigDocument.class, "config").subscribe(configDoc -> {
                if (configDoc.isWebSocketEnabled()) {
                    String nodeWebSocketUrl = PrireRoApi.getNodeWebSocketUrl(activeEvent);

                    Request request = new Request.Builder().url(nodeWebSocketUrl).build();
                    webSocket = PrireRoApplication.getInstance().getHttpClient().newWebSocket(request, new PrireRoWebSocketListener());
                    // The flag is set once the socket object exists, before onOpen reports the
                    // handshake; OkHttp queues messages sent before then.
                    webSocketOpened = true;

                    // One register message per listener, so a type shared by two listeners is sent
                    // twice, and signalsRegistered is not updated here.
                    StreamSupport.stream(appWebSocketListeners).forEach(listener -> {
                        RegisterToSignalMessage registerRequest = new RegisterToSignalMessage(listener.getSignalType());
                        webSocket.send(registerRequest.toString());
                    });
                }
            }, Timber::w);
        }
    }

    /**
     * Unregisters every kept listener's type, closes, then drops the socket and clears the flag;
     * does nothing when no socket exists. Listeners stay kept for the next openIfEnabled.
     */
    public void closeWebSocket(int code, String reason) {
        if(webSocket != null) {
            StreamSupport.stream(appWebSocketListeners).forEach(listener -> {
                UnregisterFromSignalMessage unregisterRequest = new UnregisterFromSignalMessage(listener.getSignalType());
                webSocket.send(unregisterRequest.toString());
            });
            webSocket.close(code, reason);
            webSocket = null;
            webSocketOpened = false;
        }
    }

    /**
     * After this, a later openIfEnabled registers nothing until listeners are added again.
     */
    public void closeWebSocketAndRemoveListeners(int code, String reason) {
        closeWebSocket(code, reason);
        appWebSocketListeners.clear();
        signalsRegistered.clear();
    }

    /**
     * The type check runs before the open check, so a signal without a type throws even when no
     * socket is open; a valid signal goes out wrapped in a SendSignalMessage of type sendSignal.
     */
    public void sendSignal(Map signal) {
        //check if signal has type
        if(signal.get("type") == null) {
            throw new IllegalStateException("A signal needs to have a type");
        }

        if(!isWebSocketOpened()) {
            throw new IllegalStateException("No web sockets opened");
        }

        // Locking the singleton keeps sends from different threads on the shared socket from
        // running at once.
        synchronized (instance) {
            SendSignalMessage sendSignalMessage = new SendSignalMessage(signal);
            webSocket.send(sendSignalMessage.toString());
        }
    }

    /**
     * Throws when no socket is open; addAppWebSocketListener checks the flag before calling it.
     */
    private void sendRegisterToSignal(RegisterToSignalMessage registerToSignalMessage) {
        if(!isWebSocketOpened()) {
            throw new IllegalStateException("No web sockets opened");
        }

        synchronized (instance) {
            webSocket.send(registerToSignalMessage.toString());
        }
    }

    private void sendUnregisterToSignal(UnregisterFromSignalMessage unregisterToSignalMessage) {
        if(!isWebSocketOpened()) {
            throw new IllegalStateException("No web sockets opened");
        }

        synchronized (instance) {
            webSocket.send(unregisterToSignalMessage.toString());
        }
    }

    /**
     * Subclasses override onSignalReceived to react, since the base version ignores signals; two
     * listeners with the same listenerId count as equal whatever their signal types.
     */
    public static class AppWebSocketListener
    {
        protected String listenerId;
        protected String signalType;

        public AppWebSocketListener(String listenerId, String signalType) {
            this.listenerId = listenerId;
            this.signalType = signalType;
        }

        protected void onSignalReceived(Map signal) {

        }

        public String getListenerId() {
            return listenerId;
        }

        public String getSignalType() {
            return signalType;
        }

        @Override
        public boolean equals(Object obj) {
            if(!(obj instanceof AppWebSocketListener)) {
                return false;
            }

            AppWebSocketListener other = (AppWebSocketListener) obj;
            // Throws NullPointerException when this listener's listenerId is null.
            return listenerId.equals(other.getListenerId());
        }
    }


    /**
     * A listener whose id is already kept is ignored, even if its signal type differs from the
     * kept one.
     */
    public void addAppWebSocketListener(AppWebSocketListener appWebSocketListener) {
        if(appWebSocketListeners.contains(appWebSocketListener)) {
            return;
        }

        appWebSocketListeners.add(appWebSocketListener);

        // Each signal type is registered with the server once, however many listeners use it. With
        // no socket open the listener is only kept, the type stays unrecorded, and openIfEnabled
        // registers it when a socket opens.
        if(isWebSocketOpened() && !signalsRegistered.contains(appWebSocketListener.getSignalType())) {
            sendRegisterToSignal(new RegisterToSignalMessage(appWebSocketListener.getSignalType()));
            signalsRegistered.add(appWebSocketListener.getSignalType());
        }
    }

    public void removeAppWebSocketListener(AppWebSocketListener appWebSocketListenerToRemove) {
        // Matches by listenerId; the list is unchanged if no kept listener has that id.
        appWebSocketListeners.remove(appWebSocketListenerToRemove);

        if(isWebSocketOpened() && !signalsRegistered.contains(appWebSocketListenerToRemove.getSignalType())) {
            sendUnregisterToSignal(new UnregisterFromSignalMessage(appWebSocketListenerToRemove.getSignalType()));
            signalsRegistered.remove(appWebSocketListenerToRemove.getSignalType());
        }
    }

    /**
     * Inner class, so its callbacks read and change the manager's current socket and opened flag.
     */
    class PrireRoWebSocketListener extends WebSocketListener {
        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            Timber.v("PrireRoWebSocketListener#onOpen()");
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            Timber.v("PrireRoWebSocketListener#onMessage(webSocket, String)"+ text);

            // a signal to keep the socket open
            if(text.contains("primus::ping")) {
                // The reply is built from the ping text itself, so whatever else the ping carries
                // is echoed back unchanged.
                webSocket.send(createPongResponse(text));
            }
            else {
                try {
                    ObjectMapper objectMapper = ObjectMapperFactory.getObjectMapper();
                    // Text that is not a JSON object ends up in the IOException branch and is only
                    // logged; JSON without a signal key is ignored.
                    Map map = objectMapper.readValue(text, Map.class);
                    Object signalObject = map.get("signal");

                    if(signalObject != null) {
                        // Every listener whose signalType equals the signal's type receives this
                        // same map, in list order.
                        Map signal = objectMapper.convertValue(signalObject, Map.class);
                        StreamSupport.stream(appWebSocketListeners).forEach(listener -> {
                            // The type is read again inside the loop, once for each listener.
                            String signalType = CouchTyper.toString(signal.get("type"));
                            if(signalType.equals(listener.signalType)) {
                                listener.onSignalReceived(signal);
                            }
                        });
                    }

                } catch (IOException e) {
                    Timber.w("Unable to get signal for websocket message");
                }
            }
        }

        private String createPongResponse(String pingRequest) {
            Timber.v("Send pong response to primus");
            // Replaces every occurrence of "ping"; for example "primus::ping::42" becomes
            // "primus::pong::42".
            return pingRequest.replace("ping","pong");
        }

        @Override
        public void onMessage(WebSocket webSocket, ByteString bytes) {
            Timber.v("PrireRoWebSocketListener#onMessage(WebSocket, ByteString)");
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            Timber.v("PrireRoWebSocketListener#onClosing()");
            // Callbacks from an older socket that openIfEnabled replaced must not clear the flag
            // of the socket now in use.
            if (webSocket == WebSocketManager.this.webSocket) {
                webSocketOpened = false;
            }
        }

        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            Timber.v("PrireRoWebSocketListener#onClosed()");
            // Same check as in onClosing: only the current socket's close changes the flag.
            if (webSocket == WebSocketManager.this.webSocket) {
                webSocketOpened = false;
            }
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, @Nullable Response response) {
            // Failures are logged and mark the current socket as not open. Nothing reconnects
            // here.
            Timber.e(t);
            if (webSocket == WebSocketManager.this.webSocket) {
                webSocketOpened = false;
            }
        }
    }
}
