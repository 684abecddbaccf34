/*
 * Adapts an Ncg2Agent.HttpRequestCallback to the HttpRequestJniCallback type. Each send method
 * delegates to the callback, turns a null result into an empty string or array, and on
 * NcgHttpRequestException records the exception's status code, status message and last error
 * message in fields returned by the getters. Callers read those getters after a request to learn
 * what happened, since failures return empty results rather than throwing. The fields keep the
 * values from the most recent failure or empty text response; a non-empty success does not reset
 * them.
 */
package com.privofen.ncg2;

import android.util.Log;

import java.io.UnsupportedEncodingException;

class HttpRequestCallbackBridge extends com.privofen.ncg.jni.HttpRequestJniCallback {

    Ncg2Agent.HttpRequestCallback callback;
    /**
     * Stays 0 until a failure or an empty text response sets it.
     */
    int statusCode;
    String statusMsg      = "Unknown";
    String lastErrorMsg   = "Unknown";

    HttpRequestCallbackBridge(Ncg2Agent.HttpRequestCallback callback) {
        this.callback = callback;
    }

    Ncg2Agent.HttpRequestCallback getCallback() {
        return callback;
    }

    /**
     * Passes rangeStart and length through to the callback and decodes the returned bytes as
     * UTF-8; an encoding failure sets statusCode to -1 and returns an empty string.
     */
    public String sendRequestWithOptions(String url, String postBody, int rangeStart, int length) {
        try {
            byte[] bytes = callback.sendRequest(url, postBody, rangeStart, length);
            if (bytes == null)
                bytes = new byte[0];
            String responseString = new String(bytes, "UTF-8");

            // An empty body is reported as status 200 with messages stating it is not an error, so
            // callers can tell it apart from a failed request that also returns an empty string.
            if (responseString.length() == 0) {
                statusCode = 200;
                statusMsg = "Server response zero byte.";
                lastErrorMsg = "Request Succeeded. Not Error but 0 byte responsed.";
            }

            return responseString;
        } catch (Ncg2Agent.NcgHttpRequestException e) {
            statusCode = e.getHttpStatusCode();
            statusMsg = e.getHttpStatusMsg();
            lastErrorMsg = e.getLastErrorMsg();

            Log.e("NCG_Agent", "sendRequest() Exception Occured: Http StatusCode : " + statusCode + "Http Status Msg : " + statusMsg + "Last Error Msg : " + lastErrorMsg);
        } catch (UnsupportedEncodingException e) {
            statusCode = -1;
            statusMsg = "UnsupportedEncodingException Exception!";
            lastErrorMsg = e.getMessage();
        }

        return "";
    }

    @Override
    public String sendRequest(String url, String postBody) {
        try {
            String response = callback.sendRequest(url, postBody);
            if (response == null)
                response = "";

            if (response.length() == 0) {
                statusCode = 200;
                statusMsg = "Server response zero byte.";
                lastErrorMsg = "Request Succeeded. Not Error but 0 byte responsed.";
            }
            return response;
        } catch (Ncg2Agent.NcgHttpRequestException e) {
            statusCode = e.getHttpStatusCode();
            statusMsg = e.getHttpStatusMsg();
            lastErrorMsg = e.getLastErrorMsg();

            Log.e("NCG_Agent", "sendRequest() Exception Occured: Http StatusCode : " + statusCode + "Http Status Msg : " + statusMsg + "Last Error Msg : " + lastErrorMsg);
        }
        return "";
    }

    @Override
    public byte[] sendRequestResponseBytes(String url, String postBody) {
        try {
            byte[] response = callback.sendRequestResponseBytes(url, postBody);
            if (response == null)
                response = new byte[0];

            return response;
        } catch (Ncg2Agent.NcgHttpRequestException e) {
            statusCode = e.getHttpStatusCode();
            statusMsg = e.getHttpStatusMsg();
            lastErrorMsg = e.getLastErrorMsg();

            Log.e("NCG_Agent", "sendRequest() Exception Occured: Http StatusCode : " + statusCode + "Http Status Msg : " + statusMsg + "Last Error Msg : " + lastErrorMsg);
        }
        return new byte[0];
    }

    @Override
    public int getStatusCode() {
        return statusCode;
    }

    @Override
    public String getStatusMsg() {
        // The string getters never return null; a null message taken from an exception is turned
        // into an empty string.
        if (statusMsg == null)
            return "";

        return statusMsg;
    }

    @Override
    public String getLastErrorMsg() {
        if (lastErrorMsg == null)
            return "";

        return lastErrorMsg;
    }

} // HttpRequestCallbackBridge
