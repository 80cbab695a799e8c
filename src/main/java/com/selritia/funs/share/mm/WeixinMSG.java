package com.selritia.funs.share.mm;

/**
 * name: WeixinMSG
 * describ: 微信的消息列表
 */
public class WeixinMSG {
	/**************************************消息**************************************/
	// 微信未安装
	public static final String WX_UNINSTALLED = "WX_UNINSTALLED";
	// 微信分享成功
	public static final String WX_SHARE_SUCCESS = "WX_SHARE_SUCCESS";
	// 微信分享被取消
	public static final String WX_SHARE_CANCEL = "WX_SHARE_CANCEL";
	// 微信分享失败
	public static final String WX_SHARE_FAILED = "WX_SHARE_FAILED";
	//微信分享文本参数错误
	public static final String WX_TEXT_ARGSERROR="WX_TEXT_ARGSERROR";
	//微信分享图片参数错误
	public static final String WX_IMAGE_ARGSERROR="WX_IMAGE_ARGSERROR";
	//微信分享音乐参数错误
	public static final String WX_MUSIC_ARGSERROR="WX_MUSIC_ARGSERROR";
	//微信分享视频参数错误
	public static final String WX_VIDEO_ARGSERROR="WX_VIDEO_ARGSERROR";
	//微信分享网页参数错误
	public static final String WX_WEBPAGE_ARGSERROR="WX_WEBPAGE_ARGSERROR";
	/*************************分享信息*****************************************/
	// 文本分享
	public static final int WX_SHARE_TEXT = 0X01;
	// 图片分享
	public static final int WX_SHARE_IMAGE = 0X02;
	// 音乐分享
	public static final int WX_SHARE_MUSIC = 0X03;
	// 视频分享
	public static final int WX_SHARE_VIDEO = 0X04;
	// 网页分享
	public static final int WX_SHARE_WEBPAGE = 0X05;
	// 音频分享
	public static final int WX_SHARE_VOICE = 0X06;
}
