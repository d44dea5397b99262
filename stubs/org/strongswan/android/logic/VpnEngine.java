// Stand-in for the strongSwan VPN engine: no tunnel; it reaches the profile's gateway ("host:port") over TCP and moves through the engine's states.
package org.strongswan.android.logic;

import android.os.Handler;
import android.os.Looper;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class VpnEngine {
    public enum State { DISABLED, CONNECTING, CONNECTED, DISCONNECTING }

    public enum ErrorState { NO_ERROR, UNREACHABLE }

    public interface Listener {
        void stateChanged();
    }

    private static VpnEngine sInstance;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<Listener> mListeners = new CopyOnWriteArrayList<>();
    private State mState = State.DISABLED;
    private ErrorState mError = ErrorState.NO_ERROR;
    private String mGateway;
    private int mAttempt;

    /** A fresh engine in DISABLED, as when its service starts. */
    public static synchronized VpnEngine restart() {
        sInstance = new VpnEngine();
        return sInstance;
    }

    public static synchronized VpnEngine get() {
        return sInstance != null ? sInstance : restart();
    }

    public State getState() {
        return mState;
    }

    public ErrorState getErrorState() {
        return mError;
    }

    public String getGateway() {
        return mGateway;
    }

    public void addListener(Listener l) {
        mListeners.add(l);
    }

    public void removeListener(Listener l) {
        mListeners.remove(l);
    }

    /** Main thread. The result of the gateway check arrives later on the main thread. */
    public void connect(String gateway) {
        if (mState == State.CONNECTING || mState == State.CONNECTED) return;
        int attempt = ++mAttempt;
        mGateway = gateway;
        set(State.CONNECTING, ErrorState.NO_ERROR);
        new Thread(() -> {
            boolean reached = reach(gateway);
            mHandler.post(() -> {
                if (attempt == mAttempt) {
                    set(reached ? State.CONNECTED : State.DISABLED, reached ? ErrorState.NO_ERROR : ErrorState.UNREACHABLE);
                }
            });
        }).start();
    }

    public void disconnect() {
        if (mState == State.DISABLED) return;
        int attempt = ++mAttempt;
        set(State.DISCONNECTING, ErrorState.NO_ERROR);
        mHandler.post(() -> {
            if (attempt == mAttempt) set(State.DISABLED, ErrorState.NO_ERROR);
        });
    }

    /**
     * A TCP connect to host and port within 5000 ms counts as reached; strongSwan itself
     * negotiates IKE, which runs over UDP, and reports CONNECTED only after that exchange.
     */
    private static boolean reach(String gateway) {
        int colon = gateway.lastIndexOf(':');
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(gateway.substring(0, colon), Integer.parseInt(gateway.substring(colon + 1))), 5000);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private void set(State state, ErrorState error) {
        mState = state;
        mError = error;
        for (Listener l : mListeners) l.stateChanged();
    }
}
