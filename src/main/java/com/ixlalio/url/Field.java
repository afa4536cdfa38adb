/*
 * Holds shared constants: message-type strings, three integer type codes, local folder paths and a
 * share link. Each path is built from folder_path when the class is initialized. Because these
 * fields are not final, reassigning folder_path later leaves the paths already built unchanged.
 */
package com.ixlalio.url;

public class Field {
	/** 招呼消息类型 */
	public static final String AGGREFRIEND = "agreeFriend";

	/** 系统消息类型 */
	public static final String SYSTEM = "system";

	/** 成就消息类型 */
	public static final String ACHIEVEMENT = "achievement";

	/** 升级消息类型 */
	public static final String LEVEL_UP = "levelup";

	/**
	 * These codes are distinct (1, 2 and 3), but they are not final, so any code can reassign them
	 * at runtime.
	 */
	public static int type_all = 1;
	public static int type_xunlian = 2;
	public static int type_duizhan = 3;

	/** 应用根文件夹 */
	public static String folder_path = "/ZhuHaiTrain";
	/** 存储问卷路径 */
	public static String pdf_path = folder_path + "/Evaluation/";
	/** 缓存图片 */
	public static String imgPath = folder_path + "/ImgCach/";
	/** 缓存拍照图片路径 */
	public static String cache_path = folder_path + "/photo/";
	/**录制视频文件夹*/
	public static String record_video_path = folder_path + "/record/video/";
	public static String record_audio_path = folder_path + "/record/audio/";
	/**缓存视频*/
	public static String video_catch_path = folder_path + "/VideoCach/";

	/** 分享 */
	public static String share_path = "http://a.app.qq.com/o/simple.jsp?pkgname=com.yunguinnovate";
}
