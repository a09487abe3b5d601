/*
 * Wraps the socket factory of a freshly initialised TLS SSLContext and hands out the same sockets
 * after adjusting them. Each createSocket overload forwards its arguments unchanged to the
 * delegate and passes the result through applyTlsSettings, so protocol and cipher settings are
 * applied before the caller connects or starts a handshake. Cipher suite queries are answered by
 * the delegate as well.
 */
package com.lanverex.react;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * This socket factory will create ssl sockets which enable the TLSv1, TLSv1.1 and TLSv1.2 protocols.
 */
public class TlsSocketFactory extends SSLSocketFactory {

    private SSLSocketFactory delegate;

    public TlsSocketFactory(boolean validate) throws KeyManagementException, NoSuchAlgorithmException {

        SSLContext context = SSLContext.getInstance("TLS");
        // Null key and trust managers make the context fall back to the installed providers'
        // defaults.
        context.init(null, null, new SecureRandom());
        delegate = context.getSocketFactory();
    }

    private Socket applyTlsSettings(Socket s) {
        // Null results and plain non-SSL sockets are returned untouched.
        if (s != null && s instanceof SSLSocket) {
            ((SSLSocket) s).setEnabledProtocols(new String[]{"TLSv1", "TLSv1.1", "TLSv1.2"});
            ((SSLSocket) s).setEnabledCipherSuites(getDefaultCipherSuites());
        }
        return s;
    }

    @Override
    public String[] getDefaultCipherSuites() {
        // The same list is written onto each created socket by applyTlsSettings.
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket() throws IOException {
        return applyTlsSettings(delegate.createSocket());
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        return applyTlsSettings(delegate.createSocket(s, host, port, autoClose));
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return applyTlsSettings(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return applyTlsSettings(delegate.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return applyTlsSettings(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return applyTlsSettings(delegate.createSocket(address, port, localAddress, localPort));
    }
}
