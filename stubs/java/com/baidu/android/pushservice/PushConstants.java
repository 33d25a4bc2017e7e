package com.baidu.android.pushservice;

// Stand-in for the Baidu push SDK's constants: the actions and extra names of the broadcasts that
// the push service sends to the app's receiver.

public class PushConstants {
	// The answer to startWork: extras EXTRA_METHOD (METHOD_BIND), EXTRA_ERROR_CODE (int, 0 = bound), EXTRA_USER_ID
	public static final String ACTION_RECEIVE = "com.baidu.android.pushservice.action.RECEIVE";
	// A clicked message: extra EXTRA_CUSTOM_CONTENT, a JSON string such as {"url":"http://..."}
	public static final String ACTION_NOTIFICATION_CLICK = "com.baidu.android.pushservice.action.notification.CLICK";

	public static final String EXTRA_METHOD = "method";
	public static final String EXTRA_ERROR_CODE = "error_code";
	public static final String EXTRA_USER_ID = "user_id";
	public static final String EXTRA_CUSTOM_CONTENT = "custom_content";

	public static final String METHOD_BIND = "method_bind";
}
