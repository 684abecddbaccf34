package com.privofen.ncg2;

/**
 * NCG 서버와의 프로토콜 수행 중 예상치 못했던 리턴값이 왔을 경우에 발생하는 Exception
 * 
 */
public class Ncg2ServerResponseErrorException extends Ncg2Exception {

	/**
	 * Server result codes are grouped by kind. Several values repeat across groups: 3000, 3001,
	 * 5003, 5005, 5006 and 7003 each appear twice, and 9999 appears three times. So a received
	 * code cannot be mapped back to a single constant name.
	 */
	public static final int ERROR_SVR_MODULE_ERROR_7007 = 7007;
	public static final int ERROR_SVR_MODULE_ERROR_5001 = 5001;
	public static final int ERROR_SVR_MODULE_ERROR_7002 = 7002;
	public static final int ERROR_SVR_MODULE_ERROR_7003 = 7003;
	public static final int ERROR_SVR_MODULE_ERROR_7006 = 7006;
	public static final int ERROR_SVR_MODULE_ERROR_7005 = 7005;
	public static final int ERROR_DB_ERROR_8000 = 8000;
	public static final int ERROR_DB_ERROR_8001 = 8001;
	public static final int ERROR_DB_ERROR_8002 = 8002;
	public static final int ERROR_INVALID_DATA_ERROR_9001 = 9001;
	public static final int ERROR_INVALID_DATA_ERROR_9003 = 9003;
	public static final int ERROR_INVALID_DATA_ERROR_9999 = 9999;
	public static final int ERROR_INVALID_PACK_DATA_ERROR_3000 = 3000;
	public static final int ERROR_INVALID_PACK_DATA_ERROR_7000 = 7000;
	public static final int ERROR_INVALID_PACK_DATA_ERROR_2001 = 2001;
	public static final int ERROR_INVALID_PACK_DATA_ERROR_3004 = 3004;
	public static final int ERROR_INVALID_LIC_DATA_ERROR_5006 = 5006;
	public static final int ERROR_INVALID_LIC_DATA_ERROR_5002 = 5002;
	public static final int ERROR_INVALID_LIC_DATA_ERROR_2002 = 2002;
	public static final int ERROR_INVALID_LIC_DATA_ERROR_2003 = 2003;
	public static final int ERROR_INVALID_LIC_DATA_ERROR_5003 = 5003;
	public static final int ERROR_INVALID_LIC_DATA_ERROR_5005 = 5005;
	public static final int ERROR_INVALID_LIC_DATA_ERROR_3001 = 3001;
	public static final int ERROR_INVALID_LIC_DATA_ERROR_2004 = 2004;
	public static final int ERROR_INVALID_LIC_DATA_ERROR_2005 = 2005;
	public static final int ERROR_INVALID_LIC_DATA_ERROR_2006 = 2006;
	public static final int ERROR_GATEWAY_ERROR_1001 = 1001;
	public static final int ERROR_GATEWAY_ERROR_1002 = 1002;
	public static final int ERROR_GATEWAY_ERROR_1003 = 1003;
	public static final int ERROR_GATEWAY_ERROR_1004 = 1004;
	
	/**
	 * ERROR_MIN and ERROR_MAX span 1000 to 9999. That range covers every code listed in this
	 * class, including 9090.
	 */
	public static final int ERROR_MIN = 1000;
	public static final int ERROR_DB_INTERNAL_ERROR = 2000;
	public static final int ERROR_CERT_ALREADY_EXIST = 3000;
	public static final int ERROR_CERT_NOT_EXIST = 3001;
	public static final int ERROR_DEVIC_NOT_REGIST = 4000;
	public static final int ERROR_DEVICE_OVER = 4002;
	public static final int ERROR_CANNOT_ISSUE_LICENSE = 5003;
	public static final int ERROR_CANNOT_FIND_CID = 5004;
	public static final int ERROR_CANNOT_FIND_SID = 5005;
	public static final int ERROR_GATEWAY_RESPONSE_ERROR = 5006;
	public static final int ERROR_GATEWAY_INTERNAL_ERROR = 5007;
	public static final int ERROR_HMAC_IS_INVALID = 6001;
	public static final int ERROR_DATASET_INVALID = 7003;
	public static final int ERROR_DH_INIT_FAILED = 7004;
	
	public static final int ERROR_NOT_SUPPORT_MODE = 9999;
	public static final int ERROR_MAX = 9999;
	
	public static final int ERROR_LICENSE_GATE_WAY_RESPONSE_ERROR = 9090;
	
	
	
	
	// 서버 에러코드와 메시지
	private int mServerErrorCode;
	/**
	 * The server code stays 0 when a constructor without a code is used. The strings start empty,
	 * so their getters return "" instead of null unless null is passed in.
	 */
	private String mServerErrorMsg = "";
	
	// Http 요청 / 응답 패킷 데이터.
	private String mRequestPlainData = "";
	private String mRequestRowData = "";
	private String mResponseRowData = "";
	
	private static final long serialVersionUID = 1L;
	
	
	/**
	 * Ncg2ServerResponseErrorException 생성자
	 * 
	 * @param msg Exception msg
	 * @param serverError the server error code
	 * @param serverErrorMsg the server error message
	 * 
	 * @see Ncg2Exception
	 */
	public Ncg2ServerResponseErrorException(String msg, int serverError, String serverErrorMsg) {
		super(msg);
		mServerErrorCode = serverError;
		mServerErrorMsg = serverErrorMsg;
	}
	
	/**
	 * Leaves the server error code at 0.
	 */
	public Ncg2ServerResponseErrorException(String msg, String serverErrorMsg) {
		super(msg);		
		mServerErrorMsg = serverErrorMsg;
	}
	
	/**
	 * Every server field keeps its default: code 0 and empty strings.
	 */
	public Ncg2ServerResponseErrorException() {
		super();
	}

	/**
	 * Ncg2ServerResponseErrorException 생성자
	 * 
	 * @param msg Exception 메세지 (getMessage)로 호출가능
	 * @param serverError the server error code (getServerErrorCode())로 호출 가능
	 * @param serverErrorMsg the server error message (getServerErrorMsg())로 호출 가능
	 * @param requestRowData 서버에 요청시 사용한 원시 데이터 (getRequestRowData() 로 호출 가능)
	 * @param requestPlainData 서버에 요청시 사용한 평문 데이터 (getRequestPlainData())로 호출 가능
	 * @param responseRowData 서버에서 응답 받은 원시 데이터 (getResponseRowData() 로 호출 가능)
	 */
	public Ncg2ServerResponseErrorException(String msg, int serverError, String serverErrorMsg, String requestRowData, String requestPlainData,
			String responseRowData) {
		// The parameter order is raw request, then plain request, then raw response. The two
		// request strings have the same type, so swapping them at a call site still compiles.
		super(msg);
		mServerErrorCode = serverError;
		mServerErrorMsg = serverErrorMsg;
		mRequestRowData = requestRowData;
		mRequestPlainData = requestPlainData;
		mResponseRowData = responseRowData;
	}
	
	
	/**
	 * 서버 에러코드 얻기 (예외상황과 관련된 서버 에러코드)
	 * 
	 * @return 서버 에러코드
	 */
	public int getServerErrorCode() {
		return mServerErrorCode;
	}
	
	/**
	 * 서버에러메시지 얻기
	 *
	 * @return 서버에러메시지
	 */
	public String getServerErrorMsg() {
		return mServerErrorMsg;
	}

	/**
	 * 평문의 요청 패킷 데이터 값 얻기
	 * 
	 * @return 요청 데이터
	 */
	public String getRequestPlainData() {
		return mRequestPlainData;
	}
	
	/**
	 * 원시(raw) 요청 패킷 데이터 값 얻기
	 * 
	 * @return 원시 요청 데이터
	 */
	public String getRequestRowData() {
		return mRequestRowData;
	}

	/**
	 * 원시(raw) 응답 패킷 데이터 값 얻기
	 * 
	 * @return 원시(raw) 응답 패킷
	 */
	public String getResponseRowData() {
		return mResponseRowData;
	}
}
