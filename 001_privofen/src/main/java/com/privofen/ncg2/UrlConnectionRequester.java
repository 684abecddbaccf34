/*
 * Sends one HTTP request per call and returns the whole response text. Both static methods open an
 * HttpURLConnection with a form-encoded content type and 5-second connect and read timeouts. They
 * read the response line by line and return it trimmed. GET appends the parameter string to the
 * URL after '?', while POST writes it as the request body. Any exception along the way becomes an
 * Ncg2HttpException carrying the URL, the cause's message and -1. No state is shared between
 * calls.
 */
package com.privofen.ncg2;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.BindException;
import java.net.ConnectException;
import java.net.HttpRetryException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.NoRouteToHostException;
import java.net.PortUnreachableException;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.net.UnknownServiceException;

/**
 * Sends form-encoded HTTP GET/POST requests.
 */
public class UrlConnectionRequester {


	/**
	 * HTTP GET Method를 이용하여 요청을 수행한다. 
	 * @param strUrl request URL
	 * @param encryptedParam query string, appended to the URL after '?'
	 * @return trimmed response text
	 * @throws Ncg2HttpException on any request failure
	 */
	public static String sendRequestByGetMethod(String strUrl, String encryptedParam) throws Ncg2HttpException {
		// conn is declared outside the try so the finally block can disconnect it after a failure
		// as well.
		HttpURLConnection conn = null;
		String sRet = "";
		String responseString = "";

		try {
			// A GET carries no body, so the parameters go in the query string.
			URL url = new URL(strUrl + "?" + encryptedParam);
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			// Timeouts are in milliseconds, 5000 meaning 5 seconds each. Expiry raises
			// SocketTimeoutException, which the catch chain below maps.
			conn.setReadTimeout(5000);
			conn.setConnectTimeout(5000);
			conn.setRequestMethod("GET");
			conn.setDoInput(true);

			// The request is actually sent here. An HTTP error status makes getInputStream throw,
			// and that lands in the catch chain.
			InputStreamReader isr = new InputStreamReader(conn.getInputStream());
			BufferedReader br = new BufferedReader(isr);

			// readLine drops line terminators, so a body of "OK\nDONE" becomes "OKDONE". Decoding
			// uses the platform default charset.
			while ((sRet = br.readLine()) != null) {
				responseString += sRet;
			}

			br.close();
			isr.close();

		} catch (BindException e) {
			// Every catch clause builds the same exception with code -1, so the specific clauses
			// and the final Exception catch behave identically. The message can be null.
			throw new Ncg2HttpException(strUrl, e.getMessage(), -1);
		} catch (ConnectException e) {
			throw new Ncg2HttpException(strUrl, e.getMessage(), -1);
		} catch (HttpRetryException e) {
			throw new Ncg2HttpException(strUrl, e.getMessage(), -1);
		} catch (MalformedURLException e) {
			throw new Ncg2HttpException(strUrl, e.getMessage(), -1);
		} catch (NoRouteToHostException e) {
			throw new Ncg2HttpException(strUrl, e.getMessage(), -1);
		} catch (PortUnreachableException e) {
			throw new Ncg2HttpException(strUrl, e.getMessage(), -1);
		} catch (ProtocolException e) {
			throw new Ncg2HttpException(strUrl, e.getMessage(), -1);
		} catch (SocketException e) {
			throw new Ncg2HttpException(strUrl, e.getMessage(), -1);
		} catch (SocketTimeoutException e) {
			throw new Ncg2HttpException(strUrl, e.getMessage(), -1);
		} catch (UnknownHostException e) {
			throw new Ncg2HttpException(strUrl, e.getMessage(), -1);
		} catch (UnknownServiceException e) {
			throw new Ncg2HttpException(strUrl, e.getMessage(), -1);
		} catch (Exception e) {
			throw new Ncg2HttpException(strUrl, e.getMessage(), -1);
		} finally {
			// Disconnecting in finally releases the connection on both the success and the failure
			// paths.
			if (conn != null)
				conn.disconnect();
		}

		// An empty body yields "". Surrounding whitespace is removed.
		return responseString.trim();
	}

	/**
	 * HTTP POST Method를 이용하여 요청을 수행한다. 
	 * @param strUrl request URL
	 * @param encryptedParam request body
	 * @return trimmed response text
	 * @throws Ncg2HttpException on any request failure
	 */
	public static String sendRequestByPostMethod(String strUrl, String encryptedParam) throws Ncg2HttpException {
		HttpURLConnection conn = null;
		String sRet = "";
		String responseString = "";

		try {
			// Unlike GET, the URL is used as given and the parameters travel in the body.
			URL url = new URL(strUrl);
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			conn.setReadTimeout(5000);
			conn.setConnectTimeout(5000);
			conn.setRequestMethod("POST");
			conn.setDoInput(true);
			// Without doOutput set, getOutputStream would throw ProtocolException.
			conn.setDoOutput(true);

			OutputStream os = conn.getOutputStream();
			// The body is written with the default charset. It is flushed and closed before the
			// response is read, so the full body is sent first.
			OutputStreamWriter osw = new OutputStreamWriter(os);
			osw.write(encryptedParam);
			osw.flush();
			osw.close();

			InputStreamReader isr = new InputStreamReader(conn.getInputStream());
			BufferedReader br = new BufferedReader(isr);

			while ((sRet = br.readLine()) != null) {
				responseString += sRet;
			}

			br.close();
			isr.close();

		} catch (BindException e) {
			// These clauses map failures exactly as in the GET method, always with code -1.
			throw new Ncg2HttpException(strUrl, e.getMessage(), -1);
		} catch (ConnectException e) {
			throw new Ncg2HttpException(strUrl, e.getMessage(), -1);
		} catch (HttpRetryException e) {
			throw new Ncg2HttpException(strUrl, e.getMessage(), -1);
		} catch (MalformedURLException e) {
			throw new Ncg2HttpException(strUrl, e.getMessage(), -1);
		} catch (NoRouteToHostException e) {
			throw new Ncg2HttpException(strUrl, e.getMessage(), -1);
		} catch (PortUnreachableException e) {
			throw new Ncg2HttpException(strUrl, e.getMessage(), -1);
		} catch (ProtocolException e) {
			throw new Ncg2HttpException(strUrl, e.getMessage(), -1);
		} catch (SocketException e) {
			throw new Ncg2HttpException(strUrl, e.getMessage(), -1);
		} catch (SocketTimeoutException e) {
			throw new Ncg2HttpException(strUrl, e.getMessage(), -1);
		} catch (UnknownHostException e) {
			throw new Ncg2HttpException(strUrl, e.getMessage(), -1);
		} catch (UnknownServiceException e) {
			throw new Ncg2HttpException(strUrl, e.getMessage(), -1);
		} catch (Exception e) {
			throw new Ncg2HttpException(strUrl, e.getMessage(), -1);
		} finally {
			if (conn != null)
				conn.disconnect();
		}

		// The result is trimmed as in GET, so an empty response returns "".
		return responseString.trim();
	}
}
