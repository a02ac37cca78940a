/*
 * Collects the server base addresses and every request endpoint the app uses as string constants.
 * Each endpoint is SERVICE_URL followed by a handler file name with no query string, so the whole
 * set moves when SERVICE_URL changes. These concatenations of literals are compile-time constants,
 * so classes that read them inline the text and must be rebuilt with this one. SERVICE_IMG is the
 * exception: it calls substring, so it is computed when the class loads.
 */
package com.melderio.mylove.contact;

public class MyLoveContact {
	/**
	 * 服务器地址和服务器图片的地址
	 */
	public static final String SERVICE_URL = "http://www.dating-service.example/ajax/";
	/**
	 * substring drops the final character of SERVICE_URL, which is the trailing slash, so the
	 * value ends at the ajax directory. If that slash were removed from SERVICE_URL, this would
	 * cut off a real letter instead.
	 */
	public static final String SERVICE_IMG = SERVICE_URL.substring(0,SERVICE_URL.length() - 1);
	/**
	 * Written out on its own rather than built from SERVICE_URL, so a host change has to be made
	 * here as well.
	 */
	public static final String SERVICE_YUMING = "http://www.dating-service.example/";
	/**
	 * 登陆url，注册，更新密码
	 */
	public static final String LOGIN_URL = SERVICE_URL + "Login.ashx" ;
	public static final String REGISTER_URL = SERVICE_URL + "regist.ashx" ;
	public static final String UPDATE_PASSWORD = SERVICE_URL + "uploadpwd.ashx" ;
	/**
	 * 寻找周围的人，更新用户信息，更新用户头像
	 */
	public static final String USER_LIST_URL = SERVICE_URL + "getuserlist.ashx";
	public static final String UPDATE_DATA = SERVICE_URL + "updatedata.ashx";
	public static final String UPDATEMYAVATER = SERVICE_URL + "updatemyavatar.ashx";
	/**
	 * 添加给好友发送信息、获取所有信息、判断用户名是否重复、
	 */
	public static final String SEND_EMAIL = SERVICE_URL + "sendmail.ashx" ;
	public static final String GET_MAIL_BY_USERNAME = SERVICE_URL + "getmailbyusername.ashx" ;
	public static final String IS_HASE_USERNAME = SERVICE_URL + "pdusername.ashx";
	/**
	 *  获取用户数据（包括列表点击的用户数据，也包括获取自己的用户数据）
	 */
	public static final String GET_USER_DATA_URL =  SERVICE_URL + "getuserdata.ashx";
	/**
	 * 添加好友、获得好有请求列表、查看好友请求数量、刷新用户资料、同意添加好友、拒绝添加好友
	 */
	public static final String ADD_FRIEND_URL = SERVICE_URL + "addfriendask.ashx";
	public static final String GET_FRIEND_ASK = SERVICE_URL + "getfriendask.ashx";
	public static final String GET_FRIEND_ASK_COUNT = SERVICE_URL + "getfriendaskcount.ashx";
	public static final String GET_MY_DATA = SERVICE_URL + "getmydata.ashx";
	public static final String ADD_FRIEND = SERVICE_URL + "addfriend.ashx";
	public static final String REFUSED_FRIEND = SERVICE_URL + "refusedfriend.ashx";
	/**
	 * 获得自己的好友列表
	 */
	public static final String GET_MY_FRIEND = SERVICE_URL + "getmyfriend.ashx";
	/**
	 * 获取会员等级
	 */
	public static final String GET_MEMBER_LEVEL = SERVICE_URL + "getmemberlevel.ashx";
	/**
	 * The comment above covers only GET_MEMBER_LEVEL. This constant and the next two point to
	 * their own handlers.
	 */
	public static final String BUY_MEMBER_ORDER = SERVICE_URL + "buymember.ashx";
	public static final String UPDATE_QQ = SERVICE_URL + "updateqq.ashx";
	public static final String UPDATE_TEL = SERVICE_URL + "updatetel.ashx";
	/**
	 * 获取昵称和头像
	 */
	public static final String GET_AVATAR_NICK = SERVICE_URL + "getmsgbynumber.ashx";
	/**
	 * 修改密码
	 */
	public static final String CHANGE_PWD = SERVICE_URL + "changepwd.ashx";
	/**
	 * 获取自己的照片、上传照片，删除照片
	 */
	public static final String GET_MY_PHOTO = SERVICE_URL + "getmyphoto.ashx";
	public static final String ADD_PHOTO = SERVICE_URL + "addphoto.ashx";
	public static final String DEL_PHOTO = SERVICE_URL + "delphoto.ashx";
	/**
	 * 第三方登录，微信获取token和用户信息
	 */
	public static final String LOGIN_DISANFANG = SERVICE_URL + "logindisanfang.ashx";
	public static final String WX_ACCESS_TOKEN = SERVICE_URL + "wxaccesstoken.ashx";
	public static final String WX_USER_INFO = SERVICE_URL + "wxuserinfo.ashx";
	/**
	 * 找回密码：发送邮箱验证码、修改密码
	 */
	public static final String FINDPWD_SEND_CODE = SERVICE_URL + "findpwdsendcode.ashx";
	public static final String FINDPWD_CHANGE = SERVICE_URL + "findpwdchange.ashx";
	/**
	 * 查看会员的qq和电话（扣免费次数或密约币）
	 */
	public static final String SEE_HUIYUAN_REDUCE = SERVICE_URL + "seehuiyuanreduce.ashx";
	/**
	 * 钱包：充值套餐、收支明细、提现、申请代理、推广二维码、网赚计划
	 */
	public static final String CHONGZHI_LIST = SERVICE_URL + "chongzhilist.ashx";
	public static final String SHOUZHI = SERVICE_URL + "shouzhi.ashx";
	public static final String TIXIAN = SERVICE_URL + "tixian.ashx";
	public static final String DAILI = SERVICE_URL + "daili.ashx";
	public static final String GET_QRCODE = SERVICE_URL + "getqrcode.ashx";
	public static final String WANGZHUANJIHUA = SERVICE_URL + "wangzhuanjihua.ashx";
}
