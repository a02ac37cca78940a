/*
 * Sends form POSTs through the application's shared async client and turns each JSON reply into a
 * Handler message for the calling screen. Every request goes through a ResultHandler. It reads
 * "res" from the reply and sends what 2 with the server's msg when res is "0". It sends what 0 on
 * a network failure or a missing key, and otherwise calls onResult, which picks the success code
 * and parses the payload with the shared Gson. Success codes differ by method, such as 7 and 8 for
 * the WeChat steps and 10 or 11 for third-party login, so each screen must switch on the codes of
 * the call it made.
 */
package com.melderio.mylove.utils;

import android.content.Context;
import android.os.Handler;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.melderio.mylove.MyLoveApplication;
import com.melderio.mylove.bean.ChongZhi;
import com.melderio.mylove.bean.QqTel;
import com.melderio.mylove.bean.ShouZhi;
import com.melderio.mylove.bean.UserBean;
import com.melderio.mylove.bean.WxBean;
import com.melderio.mylove.contact.MyLoveContact;
import com.melderio.mylove.db.bean.NativeUser;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络请求工具类，结果通过Handler发回界面：0 请求失败，2 服务器返回的提示，其他为成功
 */
public class HttpUtils {

	private static HttpUtils instance;

	/**
	 * One instance serves every onResult; it maps JSON keys onto bean fields of the same name.
	 */
	private Gson gson = new Gson();

	public static HttpUtils getInstance() {
		if (instance == null) {
			instance = new HttpUtils();
		}
		return instance;
	}

	/**
	 * res为0时发2和服务器的msg，否则交给onResult
	 */
	private abstract static class ResultHandler extends JsonHttpResponseHandler {
		/**
		 * The calling screen's Handler; each outcome handled below ends in one message to it.
		 */
		Handler handler;

		ResultHandler(Handler handler) {
			this.handler = handler;
		}

		/**
		 * Called only when res is not "0". A JSONException thrown here is caught in onSuccess and
		 * reported as what 0.
		 */
		abstract void onResult(String res, JSONObject response) throws JSONException;

		void send(int what, Object obj) {
			// obtainMessage takes a pooled Message, and sendToTarget delivers it on the Handler's
			// own thread, so network callbacks never touch views directly.
			handler.obtainMessage(what, obj).sendToTarget();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
			try {
				// A missing "res" throws into the catch, which sends 0. A numeric res comes back
				// in string form, so a reply holding the number 0 still matches "0".
				String res = response.getString("res");
				if ("0".equals(res)) {
					send(2, response.getString("msg"));
				} else {
					onResult(res, response);
				}
			} catch (JSONException e) {
				handler.sendEmptyMessage(0);
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
			// HTTP errors and unparseable bodies both report 0, with no detail passed on.
			handler.sendEmptyMessage(0);
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			handler.sendEmptyMessage(0);
		}
	}

	/**
	 * Posts without a Context, unlike register.
	 */
	private void post(String url, RequestParams params, ResultHandler handler) {
		MyLoveApplication.getInstance().getHttpClient().post(url, params, handler);
	}

	/**
	 * 注册，成功返回1和NativeUser
	 */
	public void register(Context context, Handler handler, UserBean user) {
		RequestParams params = new RequestParams();
		params.put("mail", user.getMail());
		params.put("pwd", user.getPwd());
		params.put("id", user.getId());
		params.put("username", user.getNickName());
		params.put("sex", user.getSex());
		params.put("age", user.getAge());
		params.put("pro", user.getPro());
		params.put("city", user.getCity());
		params.put("county", user.getCountry());
		// Passing the context lets the client cancel this request by that context; other requests
		// go through post without one.
		MyLoveApplication.getInstance().getHttpClient().post(context, MyLoveContact.REGISTER_URL, params,
				new ResultHandler(handler) {
					@Override
					void onResult(String res, JSONObject response) {
						// The whole reply object is parsed, so NativeUser fields come from the
						// same top-level keys as res and msg.
						send(1, gson.fromJson(response.toString(), NativeUser.class));
					}
				});
	}

	/**
	 * 第三方登录：11 已注册（NativeUser的msg为聊天密码），10 还未注册
	 */
	public void loginDisanFang(Handler handler, String id) {
		RequestParams params = new RequestParams();
		params.put("id", id);
		post(MyLoveContact.LOGIN_DISANFANG, params, new ResultHandler(handler) {
			@Override
			void onResult(String res, JSONObject response) throws JSONException {
				// A res of "2" means the id has no account yet, reported as 10 with the server's
				// message. Any other non-zero res is treated as registered and reported as 11.
				if ("2".equals(res)) {
					send(10, response.getString("msg"));
				} else {
					send(11, gson.fromJson(response.toString(), NativeUser.class));
				}
			}
		});
	}

	/**
	 * 微信登录获取TOKEN，成功返回7
	 */
	public void wxLoginGetAccessToken(WxBean bean, Handler handler) {
		RequestParams params = new RequestParams();
		params.put("code", bean.getCode());
		post(MyLoveContact.WX_ACCESS_TOKEN, params, new ResultHandler(handler) {
			@Override
			void onResult(String res, JSONObject response) {
				// Gson builds a new WxBean from the reply, so its code is null and the bean passed
				// in is left unchanged.
				send(7, gson.fromJson(response.toString(), WxBean.class));
			}
		});
	}

	/**
	 * 微信登录获取用户信息，成功返回8
	 */
	public void wxLoginGetUserInfo(WxBean bean, Handler handler) {
		RequestParams params = new RequestParams();
		params.put("access_token", bean.getAccess_token());
		params.put("openid", bean.getOpenid());
		post(MyLoveContact.WX_USER_INFO, params, new ResultHandler(handler) {
			@Override
			void onResult(String res, JSONObject response) {
				// The reply is parsed into a new WxBean as well; the caller must keep the token
				// and openid from the earlier step itself.
				send(8, gson.fromJson(response.toString(), WxBean.class));
			}
		});
	}

	/**
	 * 找回密码：发送验证码到邮箱，成功返回1和验证码
	 */
	public void my_findpwd_sendverifycode(Handler handler, String email) {
		RequestParams params = new RequestParams();
		params.put("mail", email);
		post(MyLoveContact.FINDPWD_SEND_CODE, params, new ResultHandler(handler) {
			@Override
			void onResult(String res, JSONObject response) throws JSONException {
				// The verification code arrives in the msg field.
				send(1, response.getString("msg"));
			}
		});
	}

	/**
	 * 找回密码：设置新密码
	 */
	public void my_findpwd_change(Handler handler, String email, String pwd) {
		RequestParams params = new RequestParams();
		params.put("mail", email);
		params.put("pwd", pwd);
		post(MyLoveContact.FINDPWD_CHANGE, params, new ResultHandler(handler) {
			@Override
			void onResult(String res, JSONObject response) {
				// Success carries no payload; obj is null.
				send(1, null);
			}
		});
	}

	/**
	 * 查看会员qq、电话，flag为0扣免费次数，为1扣20密约币，成功返回10和QqTel
	 */
	public void sameCity_seeHuiyuan_reduce(String userid, String beid, String flag, Handler handler) {
		RequestParams params = new RequestParams();
		params.put("userid", userid);
		params.put("beid", beid);
		params.put("flag", flag);
		post(MyLoveContact.SEE_HUIYUAN_REDUCE, params, new ResultHandler(handler) {
			@Override
			void onResult(String res, JSONObject response) {
				// Success is reported as what 10 here, not the 1 used by most wallet calls.
				send(10, gson.fromJson(response.toString(), QqTel.class));
			}
		});
	}

	/**
	 * 充值套餐列表
	 */
	public void wallet_chongzhilist(Handler handler) {
		post(MyLoveContact.CHONGZHI_LIST, new RequestParams(), new ResultHandler(handler) {
			@Override
			void onResult(String res, JSONObject response) throws JSONException {
				// Reads the "list" array; if it is missing, getJSONArray throws and the caller
				// gets 0. The TypeToken tells Gson the element type of the generic list.
				List<ChongZhi> list = gson.fromJson(response.getJSONArray("list").toString(),
						new TypeToken<List<ChongZhi>>() {
						}.getType());
				send(1, list);
			}
		});
	}

	/**
	 * 收支明细
	 */
	public void wallet_shouzhi(Handler handler, String userid) {
		RequestParams params = new RequestParams();
		params.put("userid", userid);
		post(MyLoveContact.SHOUZHI, params, new ResultHandler(handler) {
			@Override
			void onResult(String res, JSONObject response) throws JSONException {
				// Same parsing as the recharge list, with ShouZhi elements; a missing "list" also
				// ends as 0.
				List<ShouZhi> list = gson.fromJson(response.getJSONArray("list").toString(),
						new TypeToken<List<ShouZhi>>() {
						}.getType());
				send(1, list);
			}
		});
	}

	/**
	 * 提现，每元扣10密约币
	 */
	public void wallet_tixian(Handler handler, String userid, String account, String name, String jine) {
		// No amount is computed here; jine is sent exactly as given.
		RequestParams params = new RequestParams();
		params.put("userid", userid);
		params.put("account", account);
		params.put("name", name);
		params.put("jine", jine);
		post(MyLoveContact.TIXIAN, params, new ResultHandler(handler) {
			@Override
			void onResult(String res, JSONObject response) {
				send(1, null);
			}
		});
	}

	/**
	 * 申请代理；手机、账号、姓名都为空时只询问能否申请
	 */
	public void wallet_daili(Handler handler, String userid, String phone, String account, String name) {
		// All four values are sent exactly as given, and success carries no payload.
		RequestParams params = new RequestParams();
		params.put("userid", userid);
		params.put("phone", phone);
		params.put("account", account);
		params.put("name", name);
		post(MyLoveContact.DAILI, params, new ResultHandler(handler) {
			@Override
			void onResult(String res, JSONObject response) {
				send(1, null);
			}
		});
	}

	/**
	 * 推广二维码，返回1和json字符串（res为推广链接，msg为二维码图片地址）
	 */
	public void wallet_getQrcode(Handler handler, String usernumber) {
		RequestParams params = new RequestParams();
		params.put("usernumber", usernumber);
		post(MyLoveContact.GET_QRCODE, params, new ResultHandler(handler) {
			@Override
			void onResult(String res, JSONObject response) {
				// Sends the entire reply as a JSON string, so the caller has to read res and msg
				// out of it.
				send(1, response.toString());
			}
		});
	}

	/**
	 * 网赚计划，type为1男士、0女士，返回1和计划内容
	 */
	public void wallet_wangzhuanjihua(Handler handler, String type) {
		RequestParams params = new RequestParams();
		params.put("type", type);
		post(MyLoveContact.WANGZHUANJIHUA, params, new ResultHandler(handler) {
			@Override
			void onResult(String res, JSONObject response) throws JSONException {
				// The plan text is in msg; WangZhuanJiHuaAct puts it straight into its TextView.
				send(1, response.getString("msg"));
			}
		});
	}
}
