/*
 * Holds one TCP connection to the socket server and hands out its streams; the shared instance
 * from getInstance() serves push, and a separate instance can be created for chat. SocketStart
 * first closes any previous connection, then connects with a 5-second timeout and wraps the output
 * stream. getDOS and getDIS throw IOException until a connect succeeds. close() resets both fields
 * to null, which makes isConnected() false. All of these methods synchronize on the instance, so a
 * reconnect cannot interleave with a stream lookup.
 */
package com.veltera.baseim.socket;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * A connection to the socket server (frames: see ContentUtils): the push service's one, getInstance(), and the chat
 * service's own.
 */
public class PushSocketThread {

    private static final PushSocketThread instance = new PushSocketThread();
    private Socket socket;
    private DataOutputStream dos;

    public static PushSocketThread getInstance() {
        return instance;
    }

    /** (Re)connects to host:port for the user master; false when the server can't be reached. */
    public synchronized boolean SocketStart(String host, String port, String master) {
        // Closing first drops the old socket, so a reconnect leaves this object holding only one
        // connection.
        close();
        try {
            Socket s = new Socket();
            // A non-numeric port makes Integer.parseInt throw; like a refused or timed-out
            // connect, that lands in the catch and returns false.
            s.connect(new InetSocketAddress(host, Integer.parseInt(port)), 5000);
            // The fields are set only after connect succeeds, so a failed attempt leaves both null
            // from close().
            socket = s;
            dos = new DataOutputStream(s.getOutputStream());
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public synchronized boolean isConnected() {
        // All three checks are needed because a socket that once connected still reports
        // isConnected() true after it is closed.
        return socket != null && socket.isConnected() && !socket.isClosed();
    }

    public synchronized DataOutputStream getDOS() throws IOException {
        if (dos == null) {
            throw new IOException("not connected");
        }
        return dos;
    }

    public synchronized InputStream getDIS() throws IOException {
        if (socket == null) {
            throw new IOException("not connected");
        }
        return socket.getInputStream();
    }

    public synchronized void close() {
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Both fields are cleared even when socket.close() threw.
        socket = null;
        dos = null;
    }
}
