/*
 * Defines string result codes for push operations, covering initialisation, registration, and five
 * kinds of tag change, each with a success and a failure code. Every code's value equals its own
 * name. It also holds app keys and push secrets for test and release builds; KEY_APP_TEST and
 * KEY_APP_YDT have the same values as the private constants of the same names in UmengAnalytics.
 */
package com.selritia.ydt.thirdparty.umeng;

public class UmengConstans {

	public static final String UPUSH_INIT_FAILED = "UPUSH_INIT_FAILED";// 初始化失败
	public static final String UPUSH_INIT_SUCCESS = "UPUSH_INIT_SUCCESS";// 初始化成功
	public static final String UPUSH_REGISTERED = "UPUSH_REGISTERED";// 注册成功
	public static final String UPUSH_UNREGISTERED = "UPUSH_UNREGISTERED";// 注销

	/**
	 * Tag results come in SUCCESS and FAILED pairs, one pair each for add, delete, update, get and
	 * reset.
	 */
	public static final String UPUSH_ADDTAGS_SUCCESS = "UPUSH_ADDTAGS_SUCCESS";// 添加标签成功
	public static final String UPUSH_ADDTAGS_FAILED = "UPUSH_ADDTAGS_FAILED";// 添加标签失败
	public static final String UPUSH_DELETETAGS_SUCCESS = "UPUSH_DELETETAGS_SUCCESS";// 删除标签成功
	public static final String UPUSH_DELETETAGS_FAILED = "UPUSH_DELETETAGS_FAILED";// 删除标签失败
	public static final String UPUSH_UPDATETAGS_SUCCESS = "UPUSH_UPDATETAGS_SUCCESS";// 更新标签成功
	public static final String UPUSH_UPDATETAGS_FAILED = "UPUSH_UPDATETAGS_FAILED";// 更新标签失败
	public static final String UPUSH_GETTAGS_SUCCESS = "UPUSH_GETTAGS_SUCCESS";// 获取标签成功
	public static final String UPUSH_GETTAGS_FAILED = "UPUSH_GETTAGS_FAILED";// 获取标签失败
	public static final String UPUSH_RESETTAGS_SUCCESS = "UPUSH_RESETTAGS_SUCCESS";// 重置标签成功
	public static final String UPUSH_RESETTAGS_FAILED = "UPUSH_RESETTAGS_FAILED";// 重置标签失败

	/**
	 * Test and release each have an app key and a matching push secret, so both constants of a
	 * pair must come from the same build.
	 */
	public static final String KEY_APP_TEST = "YOUR_UMENG_TEST_APP_KEY";// 测试Key
	public static final String KEY_SECRET_PUSH_TEST = "YOUR_UMENG_TEST_PUSH_SECRET";// 推送测试Key
	public static final String KEY_APP_YDT = "YOUR_UMENG_APP_KEY";// App_Key
	public static final String KEY_SECRET_PUSH_YDT = "YOUR_UMENG_PUSH_SECRET";// 推送通讯密钥
}
