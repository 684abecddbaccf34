/*
 * Classifies a path or URL as NCG, HLS or other content. Remote http(s) URLs are classified by
 * fetching up to 512 leading bytes and scanning them for marker text. The bytes come through the
 * agent's HTTP request callback when one is set, and otherwise from a ranged GET. Loopback URLs
 * are classified by name alone, and non-http paths by asking the agent.
 */
package com.privofen.ncg2.playerlib;

import android.annotation.SuppressLint;

import com.privofen.ncg2.Ncg2Agent;
import com.privofen.ncg2.Ncg2Exception;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

@SuppressLint("DefaultLocale")
class ContentTypeDetector {

    private Ncg2Agent agent;
    private String url;
	/**
	 * Used as both the connect and the read timeout, and only in the direct-connection branch.
	 */
	private int timeoutMillis = 3000;
	
	public ContentTypeDetector(Ncg2Agent agent, String url) {
		this.agent = agent;
		this.url = url;
	}

	public ContentType detectContentType() throws Ncg2Exception, IOException {

		// Lowercasing makes the scheme check case-insensitive, and the prefix "http" also matches
		// https URLs.
		if (url.toLowerCase().startsWith("http") == true) {
			
			if (url.toLowerCase().indexOf("http://127.0.0.1") != -1) {
				// 로컬 web 서버인 경우
				if (url.toLowerCase().indexOf(".m3u8") != -1)
					return ContentType.HLS;
				else
					return ContentType.NONE_NCG_DRM;
			}
			
			byte[] headBytes = new byte[512];
			
		        String headString = ""; 
		    
		        int bytesRead = 0;
		        
		        if( agent.getHttpRequestCallback() != null )
		        {
			        try
			        {
			        	// The callback's returned array replaces the buffer, so its whole length
			        	// counts as bytes read, whatever size it is; the call passes 0 and the
			        	// 512-byte buffer length.
			        	headBytes = agent.getHttpRequestCallback().sendRequest(url, "", 0, headBytes.length);
			        }catch( Ncg2Agent.NcgHttpRequestException e)
			        {
			        	e.printStackTrace();
			        	int statusCode = e.getHttpStatusCode();
			        	String httpStatus = e.getHttpStatusMsg();
			        	String lastErrMsg = e.getLastErrorMsg();
			        	String errMsg = String.format("sendRequest() Exception Occured: URL : [%s]\nHttp StatusCode : [%d]Http Status Msg : [%s]Last Error Msg : [%s]", url, statusCode, httpStatus, lastErrMsg);
			        	// Callback failures are printed and rethrown as an Ncg2Exception carrying
			        	// the URL, status code, status message and last error message.
			        	throw new Ncg2Exception(errMsg);    
			        }
			        bytesRead = headBytes.length;
		        }
		        else
		        {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();

					// 기본적으로는 GET방식으로 획득하는것을 상정.
					conn.setRequestMethod("GET");

					// 0~512까지. content-length=ending idx + 1;
					conn.setRequestProperty("Range", "bytes=0-512");

					conn.setConnectTimeout(timeoutMillis);
					conn.setReadTimeout(timeoutMillis);

					conn.connect();

					InputStream stream = conn.getInputStream();

					try {
						final int headBytesLength = headBytes.length;
						// A read may return fewer bytes than asked, so reads repeat until end of
						// stream or until the 512-byte buffer is full; the finally block closes
						// the stream either way.
						while (true) {
							int read = stream.read(headBytes, bytesRead, headBytesLength - bytesRead); 
							
							if (read == -1) {
								break;
							}

							bytesRead += read;

							if (bytesRead >= headBytesLength) {
								break;
							}
						}
					} finally {
						stream.close();
					}
		        }

				// Only the filled prefix is decoded, using the platform default charset. HLS is
				// tested first, so a header that begins with "NCGFILE_HEADER" but contains
				// "#EXTM3U" further on is reported as HLS.
				headString = new String(headBytes, 0, bytesRead);
				if( headString.indexOf("#EXTM3U") != -1 )
				{
					return ContentType.HLS;
				}

				if( headString.startsWith("NCGFILE_HEADER"))
				{
					return ContentType.NCG;
				}

				// HLS도 NCG도 아닌 경우 모두 NONE_NCG_DRM으로 판정.
				return ContentType.NONE_NCG_DRM;

			} else {
				// Non-http paths, such as local files, are classified by the agent without reading
				// anything here.
				if (agent.isNcgContent(url) == true) {
					return ContentType.NCG;
				} else {
					return ContentType.NONE_NCG_DRM;
				}
		}
	}
}
