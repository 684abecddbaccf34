package com.privofen.ncg2;

/**
 * A local server that hands out playback URLs for registered content and reports events to a
 * WebServerListener.
 */
public interface Ncg2LocalWebServer {

	/**
	 * Ncg2LocalWebServer에서 발생한 Notification이나 Error에 대한 콜백
	 */
	public interface WebServerListener {
		/**
		 * Notification codes start at 1000 and error codes start at 10000, so a single int can
		 * tell a listener which range it belongs to.
		 */
		public final static int LWS_NOTIFY_SUCCESS = 1000;
		public final static int LWS_NOTIFY_NETWORK_ERROR = 1001;
		public final static int LWS_NOTIFY_DNP_READ_FAIL_PLAY_ERROR = 1002;
		public final static int LWS_NOTIFY_HDMI_DETECTED = 1003;
		public final static int LWS_NOTIFY_DECRYPT_DISABLED = 1004;
		/**
		 * The blacklist detector sends this when a listed screen recorder app is installed while
		 * detection is on. It then clears the playback list.
		 */
		public final static int LWS_NOTIFY_SCREEN_RECORDER_DETECTED = 1005;

		public final static int LWS_ERROR_UNKNOWN_ERROR = 10000;
		public final static int LWS_ERROR_FILE_IO_ERROR = 10002;
		public final static int LWS_ERROR_HLS_PROXY_SERVER_ERROR = 10003;
		public final static int LWS_ERROR_SECURITY_THREAT_DETECTED = 10004;
		public final static int LWS_ERROR_INVALID_LICENSE_ERROR = 10006;
		public final static int LWS_ERROR_UNSUPPORTED_OPERATION_ERROR = 10007;
		public final static int LWS_ERROR_INVALID_PARAMETER_ERROR = 10008;
		public final static int LWS_ERROR_LOCAL_WEBSERVER_STOPED_ERROR = 10009;
		public final static int LWS_ERROR_INVALID_PLAYER_ERROR = 10010;
		public final static int LWS_ERROR_TRIAL_TIME_OUT = 10012;
		public final static int LWS_ERROR_HTTP_PROXY_INTERNAL_ERROR = 10015;
		
		/**
		 * Notification 콜백
		 * 
		 * @param notify the notify code 
		 * @param msg the message
		 */
		public void onNotification(int notify, String msg);	
		
		/**
		 * Error 콜백
		 * 
		 * @param error the error code
		 * @param msg the message 
		 */
		public void onError(int error, String msg);
		
		/**
		 * Player 가 재생가능 여부를 체크하는 콜백
		 * 
		 * @param url 재생 url
		 * @return player의 현재상태
		 * 
		 * @see PlayerState 
		 */
		public PlayerState onCheckPlayerStatus(String url);

		/**
		 * onCheckPlayerStatus 콜백에서 사용할 플레이어 상태
		 */		
		public enum PlayerState
		{
			/**
			 * 기타 상황
			 */
			Unknown(0x20),

			/**
			 * Player 준비 완료
			 */
			ReadyToPlay(0x21),

			/**
			 * 실패
			 */
			Fail(0x22),
			/**
			 * State codes are 0x20 to 0x22 (32 to 34). They do not overlap the notification or
			 * error codes.
			 */
			;
			
			private int mCode;
			/**
			 * PlayerState의 생성자
			 *  
			 * @param code Player상태에 대한 코드값
			 */
			PlayerState(int code)
			{
				mCode = code;
			}
			
			/**
			 * 코드값 얻기 
			 * @return 코드값 
			 */
			public int getStateCode()
			{
				return mCode;
			}
		}
	}
	
	/**
	 * The listener gets notifications and errors with the codes above. It is also asked for a
	 * PlayerState through onCheckPlayerStatus.
	 */
	public void setWebServerListener(WebServerListener listener);
	
	public void setCookieChecking(boolean enabled);

	public void setCustomCookie(String cookie);

	public void setEnableMultipleConnectDetection(boolean enabled);

	public void setEnableUserAgentChecking(boolean enabled);

	public boolean isHdmiDetecting();	
	
	/**
	 * HttpLiveStreaming URL을 플레이백 리스트에 추가
	 * 라이센스 보유 여부 검증 없이 리스트에 추가 후 url 제공
	 *
	 * @param url 재생 url
	 * @return 노말 플레이 url
	 */
	public String addHttpLiveStreamUrlForPlaybackWithoutChecking(String url)
			throws Ncg2InvalidLicenseException, Ncg2Exception;	
	
	/**
	 * HttpLiveStreaming URL을 플레이백 리스트에 추가
	 *
	 * @param url 재생 url
	 * @return 노말 플레이 url
	 */
	public String addHttpLiveStreamUrlForPlayback(String url) 
			throws Ncg2InvalidLicenseException, Ncg2Exception;

	/**
	 * HttpLiveStreaming CID기반 URL을 플레이백 리스트에 추가 
	 * 
	 * @param cid 사용할 Content ID
	 * @param userId 사용자 ID
	 * @param path 재생 http 주소
	 * @return 노말 플레이 url
	 */
	public String addHttpLiveStreamUrlForPlayback(String cid, String userId, String path) 
			throws Ncg2InvalidLicenseException, Ncg2Exception;

	/**
	 * Progressive Download URL을 플레이백 리스트에 추가
	 * 
	 * @param url 재생 url
	 * @return 노말 플레이 url
	 */
	public String addProgressiveDownloadUrlForPlayback(String url) 
			throws Ncg2InvalidLicenseException, Ncg2HttpException, Ncg2Exception;

	/**
	 * Progressive Download CID기반 URL을 플레이백 리스트에 추가
	 * 
	 * @param cid 사용할 Content ID
	 * @param userId 사용자 ID
	 * @param pdUrl 재생 url
	 * @return 노말 플레이 url
	 */
	public String addProgressiveDownloadUrlForPlaybackByCID(String cid, String userId, String pdUrl) 
			throws Ncg2InvalidLicenseException, Ncg2HttpException, Ncg2Exception;


    /**
	 * 로컬 파일 경로를 플레이백 리스트에 추가
	 * 
	 * @param path 재생 패스
	 * 
	 * @throws Ncg2InvalidLicenseException
	 * @throws Ncg2Exception
	 */
	public String addLocalFilePathForPlayback(String path, long playtime)
			throws Ncg2InvalidLicenseException, Ncg2Exception;

	/**
	 * 로컬 파일 경로를 플레이백 리스트에 추가
	 *
	 * @param cid 사용할 Content ID
	 * @param userId 사용자 ID
	 * @param path 재생 패스
	 *
	 * @throws Ncg2InvalidLicenseException
	 * @throws Ncg2Exception
	 */
	public String addLocalFilePathForPlaybackByCID(String cid, String userId, String path, long playtime)
			throws Ncg2InvalidLicenseException, Ncg2Exception;


	/**
	 * 로컬 파일 경로를 플레이백 리스트에 추가
	 *
	 * @param path 재생 패스
	 * @param cid 사용할 Content ID
	 *
	 * @throws Ncg2InvalidLicenseException
	 * @throws Ncg2Exception
	 */
	public String addLocalFilePathForPlayback(String path, String cid, long playtime)
			throws Ncg2InvalidLicenseException, Ncg2Exception;


	/**
	 * 로컬 파일 경로를 플레이백 리스트에 추가
	 *
	 * @param cid 사용할 Content ID
	 * @param userId 사용자 ID
	 * @param path 재생 패스
	 *
	 * @throws Ncg2InvalidLicenseException
	 * @throws Ncg2Exception
	 */
	public String addLocalFilePathForPlaybackByCID(String cid, String userId, String path, String strRtspUrl, long playtime)
			throws Ncg2InvalidLicenseException, Ncg2Exception;

	/**
	 * 플레이백 리스트에 추가된 정보들을 초기화시킨다. 
	 */
	public void clearPlaybackUrls();
	
}
