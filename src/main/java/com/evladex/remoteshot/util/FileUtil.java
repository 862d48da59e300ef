package com.evladex.remoteshot.util;

import android.os.Environment;

import java.io.File;

public class FileUtil {

	/**
	 * 외장 메모리 패스 
	 */
	public static final String DIR_REMOTESHOT = Environment.getExternalStorageDirectory().getPath() + "/RemoteShot";
	/**
	 * Paths nest, so the directories must be created in order from DIR_REMOTESHOT down.
	 */
	public static final String DIR_REMOTESHOT_TMP = DIR_REMOTESHOT + "/tmp";
	public static final String DIR_LOG = DIR_REMOTESHOT_TMP + "/log";

	/**
	 * 단말 저장 - 원격지원 사진 저장 DIR
	 */
	public static final String IMAGE_DIRECTORY = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/RemoteShot";

	/**
	 * Static, so the setup runs once per process no matter how often checkDirectory is called.
	 */
	private static boolean hasCheckedDir = false;
	
	/**
	 * REMOTESHOT 디렉토리 및 LOG를 쌓아두는 디렉토리를 체크하여 오래된 LOG 파일을 지웁니다.
	 */
	public static void checkDirectory() {
		if (!hasCheckedDir) {
			FileUtil.createDir(DIR_REMOTESHOT);
			FileUtil.createDir(DIR_REMOTESHOT_TMP);
			FileUtil.createDir(DIR_LOG);

			// 2160000 seconds is 25 days; older log files are removed once per process.
			FileUtil.agingTempFiles(FileUtil.DIR_LOG, 2160000);
			hasCheckedDir = true;
		}
	}

	/**
	 * 디렉토리 안에서 수정된 지 diffTime(초)보다 오래된 파일을 지웁니다. (log_config.cfg 제외)
	 * 
	 * @param dir
	 * @param diffTime
	 */
	private static void agingTempFiles(String dir, long diffTime) {
		File d = new File(dir);
		if (d.exists()) {
			// Both times are in whole seconds to match diffTime.
			long now = System.currentTimeMillis() / 1000;
			File[] fileArray = d.listFiles();
			// listFiles() returns null if dir is not a readable directory; nothing is removed then.
			if (fileArray == null)
				return;
			for (File file : fileArray) {
				long modified = file.lastModified() / 1000;
				// The config file is kept even when old, so log settings survive the cleanup.
				if (diffTime < now - modified && file.getName().contains("log_config.cfg") == false)
					file.delete();
			}
		}
	}

	/**
	 * 파일의 최종 수정시간을 변경합니다.(Java 표준 라이브러리 이용)
	 * 
	 * @param filepath 파일 경로
	 * @return boolean 성공 여부
	 */

	public static boolean touchFile(String filepath) {
		boolean result = false;
		File f = new File(filepath);
		if (f.exists())
			result = f.setLastModified(System.currentTimeMillis());
		return result;
	}

	/**
	 * 디렉토리가 없으면 생성합니다.
	 * 
	 * @param dir
	 * @return
	 */
	public static boolean createDir(String dir) {
		boolean ret = true;
		File d = new File(dir);
		// mkdir creates only one level, so the parent must already exist.
		if (!d.exists())
			ret = d.mkdir();
		return ret;
	}

	/**
	 * 디렉토리 안의 파일과 디렉토리를 지웁니다.
	 * 
	 * @param dir
	 * @return
	 */
	public static boolean deleteDir(String dir) {
		boolean ret = false;
		File d = new File(dir);
		if (d.exists()) {
			// Only direct children are deleted; a non-empty subdirectory makes its delete fail,
			// and then the parent's delete fails too, yet true is still returned.
			File[] fileArray = d.listFiles();
			if (fileArray != null)
				for (File f : fileArray)
					f.delete();
			d.delete();
			ret = true;
		}
		return ret;
	}
	
	/**
	 * String 경로의 파일 존재여부를 확인.
	 * @param filepath
	 * @return
	 */
	public static boolean isExistFile(String filepath) {
		boolean ret = false;

		if (filepath == null || filepath.equals(""))
			return ret;

		File f = new File(filepath);
		if (f.exists())
			ret = true;

		return ret;
	}

	
	/**
	 * String 경로의 파일을 삭제
	 * @param filePath
	 * @return
	 */
	public static boolean deleteFile(String filePath){
		boolean ret = false;
		
		if (filePath == null || filePath.equals("")) 
			return ret;
		
		File f = new File(filePath);
		// Returns false when the file does not exist.
		ret = f.delete();
		
		return ret;
	}
}
