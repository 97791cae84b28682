/*
 * An SSLSocketFactory wrapper that forwards each call to the wrapped factory. For every socket it
 * returns, it limits the enabled protocols to TLSv1.1 and TLSv1.2. Cipher suite queries pass
 * through unchanged, and only the five createSocket overloads shown go through enableTls.
 */
package com.cyveto.sports.common.util.ssl;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public final class TlsSocketFactory extends SSLSocketFactory {
    /**
     * Creates the sockets; this class only adjusts them afterwards.
     */
    final SSLSocketFactory delegate;
    /**
     * Replaces the socket's protocol list outright, so any protocol not listed here, such as
     * TLSv1, is turned off.
     */
    private static final String[] TLS_PROTOCOLS = {"TLSv1.1", "TLSv1.2"};

    public TlsSocketFactory(SSLSocketFactory sslSocketFactory) {
        delegate = sslSocketFactory;
    }

    @Override
    public final String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public final String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    @Override
    public final Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        // Layers TLS over an existing socket; autoClose tells the delegate whether closing the TLS
        // socket also closes the underlying one.
        return enableTls(delegate.createSocket(s, host, port, autoClose));
    }

    @Override
    public final Socket createSocket(String host, int port) throws IOException, UnknownHostException {
        return enableTls(delegate.createSocket(host, port));
    }

    @Override
    public final Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException, UnknownHostException {
        return enableTls(delegate.createSocket(host, port, localHost, localPort));
    }

    @Override
    public final Socket createSocket(InetAddress host, int port) throws IOException {
        return enableTls(delegate.createSocket(host, port));
    }

    @Override
    public final Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return enableTls(delegate.createSocket(address, port, localAddress, localPort));
    }

    private static Socket enableTls(Socket s) {
        // Plain sockets pass through untouched. setEnabledProtocols throws
        // IllegalArgumentException if the platform does not support a listed protocol.
        if (s instanceof SSLSocket) {
            ((SSLSocket) s).setEnabledProtocols(TLS_PROTOCOLS);
        }
        return s;
    }

}
