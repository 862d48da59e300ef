package com.evladex.smartpush.servermodel;

/**
 * 각종 리턴값 정의 pushServer 및 http 응답기능 분리 
 *          2. push 에서 부가적으로 정의해야하는 리턴값을  정의한다. 
 */
public class PushErrorCode {

	//http응답
	 public static final String   RESULT_CODE_200      ="200";//정상처리
	 /**
	  * Only 200 and 201 let ServiceStarter start the service on the first run.
	  */
	 public static final String   RESULT_CODE_201     ="201";//xmpp 접속 성공
	 public static final String   RESULT_CODE_202    ="202";//xmpp 중계서버 미접속
	 
	 public static final String   RESULT_CODE_500    ="500";//라이브러리 파라미터 오류
	 public static final String   RESULT_CODE_501    ="501"; //라이브러리 인증정보 오류
	 public static final String  	RESULT_CODE_502    ="502";// 시스템 라이브러리 플랫폼 오류
	 public static final String   RESULT_CODE_503   ="503";// 시스템 DB 오류
	 public static final String   RESULT_CODE_504   ="504";//라이브러리 업데이트 요청
	 //설정 오류 코드
	 public static final String		GCM_REGISTRATION_FAIL 	="0001";//GCM 등록아이디 생성 실패
	 /**
	  * Codes are compared as strings, so leading zeros count: "0002" and "00002" are different
	  * codes.
	  */
	 public static final String		GCM_UNRAGISTRATION    			="0002";//GCM 구글 서비스 미설정 실패
	 
	 //2.실행 오류코드
	 public static final String   C_ERROR_HTTPSTATUS   ="00002";//ConnectionError HTTP코드확인
	 public static final String   C_ERROR_SYSTEM         ="00003";//API 사용설정
	 public static final String   C_PARSER_ERROR          ="00001"; //파서 에러 
	 public static final String   C_PARAMS_ERROR          ="00004";  //디바이스 오류
	 
	 //3.외부 오류코드 
	 public static final String   S_OTHER_ERROR              ="001";	
	 
/**
 * These codes have no described meaning here.
 */
public static final String   RESULT_CODE_505    ="505";
public static final String   RESULT_CODE_510    ="510";
public static final String   RESULT_CODE_520    ="520";
}
