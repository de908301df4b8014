/*
 * Logs each stage of an OkHttp call when set on an OkHttpClient as its event listener. Every
 * override first calls the base method and then writes one debug line under TAG with the values
 * OkHttp passes. For a call that opens a new connection, the lines follow OkHttp's order: call
 * start, DNS, connect with optional TLS, connection acquired, request headers and body, response
 * headers and body, connection released, then call end or call failed.
 */
package com.fentezo.uniapp.network;

import com.fentezo.uniapp.common.LogHelper;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.List;

import okhttp3.Call;
import okhttp3.Connection;
import okhttp3.EventListener;
import okhttp3.Handshake;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

public class LyEventListener extends EventListener {
    /**
     * Public and mutable; callStart logs under the literal "EventListener" instead, so changing
     * TAG does not move that line.
     */
    public static String TAG = "EventListener";

    @Override
    public void callStart(Call call) {
        super.callStart(call);
        LogHelper.d("EventListener", "callStart");
    }

    @Override
    public void dnsStart(Call call, String domainName) {
        super.dnsStart(call, domainName);
        // Skipped when a pooled connection is reused, since OkHttp fires DNS and connect events
        // only for new connections.
        LogHelper.d(TAG, "dnsStart  domainName =" + domainName);
    }

    @Override
    public void dnsEnd(Call call, String domainName, List<InetAddress> inetAddressList) {
        super.dnsEnd(call, domainName, inetAddressList);
        // Logs only how many addresses were resolved, not the addresses themselves.
        LogHelper.d(TAG, "dnsEnd  domainName =" + domainName + " inetAddressList = " + inetAddressList.size());
    }

    @Override
    public void connectStart(Call call, InetSocketAddress inetSocketAddress, Proxy proxy) {
        super.connectStart(call, inetSocketAddress, proxy);
        // A direct connection shows the proxy as DIRECT in its toString.
        LogHelper.d(TAG, "connectStart  domainName =" + inetSocketAddress.toString() + " proxy = " + proxy.toString());
    }

    @Override
    public void secureConnectStart(Call call) {
        super.secureConnectStart(call);
        // Fires only for HTTPS connections, between connectStart and connectEnd.
        LogHelper.d(TAG, "secureConnectStart  ");
    }

    @Override
    public void secureConnectEnd(Call call, Handshake handshake) {
        super.secureConnectEnd(call, handshake);
        LogHelper.d(TAG, "secureConnectEnd   handshake =" + handshake);
    }

    @Override
    public void connectEnd(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol) {
        super.connectEnd(call, inetSocketAddress, proxy, protocol);
        LogHelper.d(TAG, "connectEnd   inetSocketAddress =" + inetSocketAddress + " proxy " + proxy.toString() + " Protocol  = " + protocol.toString());

    }

    @Override
    public void connectFailed(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol, IOException ioe) {
        super.connectFailed(call, inetSocketAddress, proxy, protocol, ioe);
        // OkHttp may retry another route after this, so a connectFailed line does not by itself
        // mean the call failed.
        LogHelper.d(TAG, "connectFailed   inetSocketAddress = " + inetSocketAddress.toString() + " ioe =" + ioe.toString());
    }

    @Override
    public void connectionAcquired(Call call, Connection connection) {
        super.connectionAcquired(call, connection);
        // Pairs with connectionReleased; a reused connection shows only these two lines without
        // the DNS and connect ones.
        LogHelper.d(TAG, "connectionAcquired     connection = " + connection.toString());
    }

    @Override
    public void connectionReleased(Call call, Connection connection) {
        super.connectionReleased(call, connection);
        LogHelper.d(TAG, "connectionReleased     connection = " + connection.toString());
    }

    @Override
    public void requestHeadersStart(Call call) {
        super.requestHeadersStart(call);
        LogHelper.d(TAG, "requestHeadersStart     ");
    }

    @Override
    public void requestHeadersEnd(Call call, Request request) {
        super.requestHeadersEnd(call, request);
        // Request.toString shows method and URL, not header values or body.
        LogHelper.d(TAG, "requestHeadersEnd     request = " + request.toString());

    }

    @Override
    public void requestBodyStart(Call call) {
        super.requestBodyStart(call);
        LogHelper.d(TAG, "requestBodyStart      ");

    }

    @Override
    public void requestBodyEnd(Call call, long byteCount) {
        super.requestBodyEnd(call, byteCount);
        // byteCount is the number of body bytes written.
        LogHelper.d(TAG, "requestBodyEnd       byteCount = " + byteCount);
    }

    @Override
    public void responseHeadersStart(Call call) {
        super.responseHeadersStart(call);
        LogHelper.d(TAG, "responseHeadersStart      ");

    }

    @Override
    public void responseHeadersEnd(Call call, Response response) {
        super.responseHeadersEnd(call, response);
        // Response.toString gives protocol, code, message and URL.
        LogHelper.d(TAG, "responseHeadersEnd      response = " + response.toString());

    }

    @Override
    public void responseBodyStart(Call call) {
        super.responseBodyStart(call);
        LogHelper.d(TAG, "responseBodyStart        ");

    }

    @Override
    public void responseBodyEnd(Call call, long byteCount) {
        super.responseBodyEnd(call, byteCount);
        LogHelper.d(TAG, "responseBodyEnd         byteCount = " + byteCount);

    }

    @Override
    public void callEnd(Call call) {
        super.callEnd(call);
        LogHelper.d(TAG, "callEnd          ");

    }

    @Override
    public void callFailed(Call call, IOException ioe) {
        super.callFailed(call, ioe);
        // Logged instead of callEnd when the call ends with an IOException.
        LogHelper.d(TAG, "callFailed  ioe = " + ioe.toString());
    }
}
