/*
 * Sets up preferences, the database manager, the chat helper and the image loader when the app
 * starts, and tracks live activities in creation order. getHttpClient caches one AsyncHttpClient
 * and rebuilds it whenever the proxy system properties change. setUserName and setPassword write
 * through to the chat helper's stored model. The static getters read the instance set in onCreate,
 * so they work only after the application is created.
 */
package com.melderio.mylove;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.loopj.android.http.AsyncHttpClient;
import com.melderio.applib.utils.HXPreferenceUtils;
import com.melderio.mylove.db.MyLoveDBManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

public class MyLoveApplication extends Application {
	private static MyLoveApplication instance;
	/**
	 * Constructing this helper also sets HXSDKHelper's static instance, so
	 * MyLoveHXSDKHelper.getInstance returns it from then on.
	 */
	private final MyLoveHXSDKHelper hxSDKHelper = new MyLoveHXSDKHelper();
	/**
	 * Activities are appended in onActivityCreated and removed in onActivityDestroyed, so the last
	 * element is the newest activity still alive.
	 */
	private final List<Activity> activities = new ArrayList<Activity>();
	private AsyncHttpClient httpClient;
	private String httpProxy;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// Sets HXPreferenceUtils' static preferences; its getters and setters throw
		// NullPointerException until this has run.
		HXPreferenceUtils.init(this);
		MyLoveDBManager.getInstance().onInit(this);
		hxSDKHelper.onInit(this);
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		// 记录打开的页面，供getTopReduceActivity使用
		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
				activities.add(activity);
			}

			@Override
			public void onActivityDestroyed(Activity activity) {
				activities.remove(activity);
			}

			@Override
			public void onActivityStarted(Activity activity) {
			}

			@Override
			public void onActivityResumed(Activity activity) {
			}

			@Override
			public void onActivityPaused(Activity activity) {
			}

			@Override
			public void onActivityStopped(Activity activity) {
			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}
		});
	}

	public static MyLoveApplication getInstance() {
		return instance;
	}

	/**
	 * 网络请求客户端，系统设置了代理(http.proxyHost/http.proxyPort)时经代理访问
	 */
	public AsyncHttpClient getHttpClient() {
		String host = System.getProperty("http.proxyHost");
		String port = System.getProperty("http.proxyPort");
		String proxy = host + ":" + port;
		if (httpClient == null || !proxy.equals(httpProxy)) {
			httpClient = new AsyncHttpClient();
			if (host != null) {
				httpClient.setProxy(host, Integer.parseInt(port));
			}
			httpProxy = proxy;
		}
		return httpClient;
	}

	/**
	 * 保存聊天登录的用户名
	 */
	public void setUserName(String username) {
		hxSDKHelper.getModel().setHXId(username);
	}

	/**
	 * 保存聊天登录的密码
	 */
	public void setPassword(String pwd) {
		hxSDKHelper.getModel().setPwd(pwd);
	}

	/**
	 * 栈顶页面下面的那个页面，没有则为null
	 */
	public static Activity getTopReduceActivity() {
		// Activities are kept in creation order, so with Main, Chat and ImagePager alive this
		// returns Chat; with fewer than two it returns null.
		List<Activity> list = instance.activities;
		return list.size() < 2 ? null : list.get(list.size() - 2);
	}
}
