package com.evladex.remoteshot.util;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * <pre>
 * 로그를 작성하는 클래스
 * 
 * [파일에 쓰는 조건]
 *  - 설정에 상관없이 ERROR는 무조건 파일에 쓴다.
 *  - W/I/D는 level 설정에 따라 파일에 쓴다.
 *  
 * [표준출력 제어]
 *  - 설정의 stack_out 값을 따른다.
 *  
 * [config 파일]
 *  FileUtil.DIR_REMOTESHOT/log_config.cfg
 *  stack_out=Y/N
 *  level=E/W/I/D
 *  
 * [로그파일에 쓰는 형식]
 *  - [&lt;time stamp&gt;] [TYPE] [TAG] MESSAGE&lt;newline&gt;
 *  
 * [사용법]
 *  - LogWrite.e(TAG, Message);
 *  - LogWrite.w(TAG, Message);
 *  - LogWrite.i(TAG, Message);
 *  - LogWrite.d(TAG, Message);
 *  - getFileName()-getter메소드 : 현재 적용된 로그파일(파일명)을 리턴
 *  - getFileFullPath()-getter메소드 : 로그파일풀패스를 리턴
 *  - setFileName()-setter메소드 : 로그파일명을 셋
 * 
 *  [로그 파일의 저장 경로]
 *   : FileUtil.DIR_LOG/파일명_yyyyMMdd.txt
 *   
 * </pre>
 */
public class LogWrite {

	/**
	 * Log files are named mFileName plus the date, so changing this starts a new file series.
	 */
	private static String mFileName = "log";
	private static final String TYPE_ERROR = "E";
	private static final String TYPE_WARNING = "W";
	private static final String TYPE_INFO = "I";
	private static final String TYPE_DEBUG = "D";
	/**
	 * W is the default level when no config file is present.
	 */
	private static String mLogLevel = TYPE_WARNING;
	private static boolean mIsStackPrintOut = false;

	/**
	 * 로그 파일명을 셋팅한다.
	 * 
	 * @param fileName
	 */
	public static void setFileName(String fileName) {
		mFileName = fileName;
	}

	/**
	 * 로그 파일명을 얻는다.
	 * 
	 * @return String 로그 파일명.
	 */
	public static String getFileName() {
		return mFileName;
	}

	/**
	 * FileUtil.DIR_REMOTESHOT/log_config.cfg
	 *  // 표준 출력조건
	 *  stack_out=(Y/N)
	 *  level=(E/W/I/D)
	 */
	public static void loadConfig() {

		// Ensures the directories exist and old logs are removed before the config is read.
		FileUtil.checkDirectory();
		
		String filename = FileUtil.DIR_REMOTESHOT + "/" + "log_config.cfg"; 						
		File f = new File(filename);
		
		if (f.isFile()) {
			// 파일이 존재한다면 config내용 fetch
			try {
				BufferedReader br = new BufferedReader(new FileReader(f));

				String l;
				while ((l = br.readLine()) != null) {

					// A line matches if it contains the key anywhere; the value is taken after the
					// last "=".
					if (l.contains("level=")) {
						// 레벨 설정 체크
						String v = StringUtil.getLastDelimiterTailString(l, "=");
						if (v.equals(LogWrite.TYPE_ERROR)) {
							mLogLevel = LogWrite.TYPE_ERROR;
						} else if (v.equals(LogWrite.TYPE_INFO)) {
							mLogLevel = LogWrite.TYPE_INFO;
						} else if (v.equals(LogWrite.TYPE_DEBUG)) {
							mLogLevel = LogWrite.TYPE_DEBUG;
						} else if (v.equals(LogWrite.TYPE_WARNING)) {
							// An unknown level value leaves the previous level unchanged.
							mLogLevel = LogWrite.TYPE_WARNING;
						}					
					} else if (l.contains("stack_out=")) {
						// 표준 출력 설정 체크
						String v = StringUtil.getLastDelimiterTailString(l, "=");
						if (v.equals("Y")) {
							mIsStackPrintOut = true;
						} else {
							mIsStackPrintOut = false;
						}
					}
				}
				br.close();
				
			} catch (Exception e) {
				Log.e("LogWrite", "loadConfig ex-" + e.getMessage());
			}
		} else {
			// 파일이 존재하지 않으면 디폴트 값 적용
			mLogLevel = LogWrite.TYPE_WARNING;
			mIsStackPrintOut = false;
		}
		
		Log.i("INFO", "load config LogLevel=" + mLogLevel + ", StackOut=" + mIsStackPrintOut);
	}
	

	/**
	 * Error 로그 (level과 상관없이 파일에 쓴다)
	 * 
	 * @param tag
	 * @param message
	 */
	public static void e(String tag, String message) {		
		// Errors go to the file whatever the level; only logcat output depends on stack_out.
		writeFile(TYPE_ERROR, tag, message);
		if (mIsStackPrintOut) { // 표준출력 체크 
			Log.e(tag, message);
		}
	}

	/**
	 * Warning 로그 (level이 W/I/D일 때)
	 * 
	 * @param tag
	 * @param message
	 */
	public static void w(String tag, String message) {		
		// Levels act as thresholds: each setting also passes every level more severe than itself.
		if (mLogLevel.equals(LogWrite.TYPE_WARNING) || mLogLevel.equals(LogWrite.TYPE_INFO) || mLogLevel.equals(LogWrite.TYPE_DEBUG)) {
			writeFile(TYPE_WARNING, tag, message);
			if (mIsStackPrintOut) { // 표준출력 체크
				Log.w(tag, message);
			}			
		}		
	}

	/**
	 * Info 로그 (level이 I/D일 때)
	 * 
	 * @param tag
	 * @param message
	 */
	public static void i(String tag, String message) {
		if (mLogLevel.equals(LogWrite.TYPE_INFO) || mLogLevel.equals(LogWrite.TYPE_DEBUG)) {
			writeFile(TYPE_INFO, tag, message);
			if (mIsStackPrintOut) { // 표준출력 체크
				Log.i(tag, message);
			}			
		}		
	}

	/**
	 * Debug 로그 (level이 D일 때)
	 * 
	 * @param tag
	 * @param message
	 */
	public static void d(String tag, String message) {
		if (mLogLevel.equals(LogWrite.TYPE_DEBUG)) {
			writeFile(TYPE_DEBUG, tag, message);
			if (mIsStackPrintOut) { // 표준출력 체크
				Log.d(tag, message);
			}			
		}		
	}

	/**
	 * 오늘 날짜의 로그 파일 전체 경로를 반환한다.
	 * 
	 * @return
	 */
	public static String getFileFullPath() {
		FileUtil.checkDirectory();
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		Calendar c = Calendar.getInstance();

		// The date in the name gives one file per day, for example log_20140105.txt.
		return FileUtil.DIR_LOG + "/" + mFileName + "_" + sdf.format(c.getTime()) + ".txt";
	}

	/**
	 * 로그 파일에 한 줄을 덧붙여 쓴다.
	 * 
	 * @param type
	 * @param tag
	 * @param message
	 */
	public static void writeFile(String type, String tag, String message) {
		try {
			File file = new File(getFileFullPath());
			FileOutputStream fos = null;
			// Appending and creating give the same result; FileOutputStream with true also creates
			// a missing file.
			if (file.exists()) {
				fos = new FileOutputStream(file, true);
			} else {
				fos = new FileOutputStream(file);
			}
			// Timestamp.toString gives yyyy-mm-dd hh:mm:ss.fffffffff; getBytes uses the platform
			// charset.
			String nMessage = "[" + (new Timestamp(System.currentTimeMillis())) + "] [" + type + "] [" + tag + "] " + message + "\n";
			fos.write(nMessage.getBytes());
			fos.close();
		} catch (Exception e) {
			// Failures are only sent to logcat at info level, so a failed write never reaches the
			// caller.
			Log.i("INFO", e.getMessage());
		}
	}
	
}//end of class
