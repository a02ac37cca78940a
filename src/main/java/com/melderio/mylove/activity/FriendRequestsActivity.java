/*
 * Shows one incoming friend request and lets the user accept or refuse it through the app server.
 * The request arrives as a serialized MsgInfo extra named "msg", and initView fills the avatar,
 * name and signature from it. The two buttons are wired only when that extra is present. Each
 * button posts the request's askid and the requester's id, together with the stored current-user
 * id, to its own endpoint, with a loading dialog shown until the JSON reply arrives. A "res" of
 * "1" closes the screen; any other value shows the server's "msg" text.
 */
package com.melderio.mylove.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.melderio.applib.utils.HXPreferenceUtils;
import com.melderio.mylove.MyLoveApplication;
import com.melderio.mylove.R;
import com.melderio.mylove.bean.MsgInfo;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 好友请求列表 - 的响应界面
 * 
 */
public class FriendRequestsActivity extends BaseActivity implements View.OnClickListener
{

    /**
     * The request being answered, read from the intent in initView; onClick reads its askid and
     * friendid to build either server call.
     */
    private MsgInfo msg;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_requests);
        initTitleView(R.string.friend_requests_title);
        initView();
    }

    private void initView()
    {
        msg = (MsgInfo) getIntent().getSerializableExtra("msg");
        // When the extra is missing, only an error toast is shown and the buttons get no
        // listeners, so onClick can never run with a null msg.
        if (msg == null)
        {
            Toast.makeText(this, "数据异常！", Toast.LENGTH_SHORT).show();
        } else
        {
            ImageView avater = (ImageView) findViewById(R.id.iv_avatar);
            // The avatar falls back to the default drawable while loading, for an empty URI and on
            // a failed load. It is cached in memory and on disk, and is drawn with 20-pixel
            // rounded corners.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.default_avatar)
                    .showImageForEmptyUri(R.drawable.default_avatar)
                    .showImageOnFail(R.drawable.default_avatar).cacheInMemory(true)
                    .cacheOnDisk(true)
                    .displayer(new RoundedBitmapDisplayer(20)).build();
            // The request's image path is appended to the server's ajax base path to form the full
            // image URL.
            ImageLoader.getInstance().displayImage("http://www.app-server.example/ajax/" + msg.friendavatarL, avater,
                    options);
            ((TextView) findViewById(R.id.tv_user_name)).setText(msg.friendname);
            ((TextView) findViewById(R.id.tv_user_signature)).setText(msg.friendmark);
            findViewById(R.id.bt_refuse).setOnClickListener(this);
            findViewById(R.id.bt_agree).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v)
    {
        // Each branch starts an asynchronous POST; the screen is closed, or a message shown, only
        // later from the response callback.
        switch (v.getId())
        {
        case R.id.bt_refuse:
        {
            refusedFriendRequest(msg.askid, msg.friendid);
        }
            break;
        case R.id.bt_agree:
        {
            getFriendAskRequest(msg.askid, msg.friendid);
        }
        default:
            break;
        }
    }

    /**
     * 添加对方为好友
     * 
     */
    private void getFriendAskRequest(String askid, String friendid)
    {
        // The dialog stays up until either onSuccess or onFailure dismisses it, which blocks
        // repeated taps while the call is in flight.
        showLoadingDialog(true);
        AsyncHttpClient client = MyLoveApplication.getInstance().getHttpClient();
        RequestParams params = new RequestParams();
        // "userid" carries the requester's id taken from the message, and "friendid" carries the
        // logged-in user's id from preferences; the refuse call sends the same three fields.
        params.put("userid", friendid);
        params.put("askid", askid);
        params.put("friendid", HXPreferenceUtils.getInstance().getUserId());
        client.post(FriendRequestsActivity.this, "http://www.app-server.example/ajax/addfriend.ashx", params,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response)
                    {
                        dissLoadingDialog();
                        try
                        {
                            // A missing "res" key, or a missing "msg" key when res is not "1",
                            // throws JSONException and falls through to the generic server-data
                            // error toast.
                            String res = response.getString("res");
                            if ("1".equals(res))
                            {
                                // finish only schedules the activity to close and returns at once,
                                // so the success toast on the next line is still shown.
                                finish();
                                Toast.makeText(FriendRequestsActivity.this, "添加好友成功!",
                                        Toast.LENGTH_SHORT)
                                        .show();
                            } else
                            {
                                Toast.makeText(FriendRequestsActivity.this,
                                        response.getString("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e)
                        {
                            Toast.makeText(FriendRequestsActivity.this, "服务器数据异常",
                                    Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                        super.onSuccess(statusCode, headers, response);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString,
                            Throwable throwable)
                    {
                        // This overload receives the response body as text, and that raw text
                        // becomes the toast message.
                        dissLoadingDialog();
                        Toast.makeText(FriendRequestsActivity.this, responseString, Toast.LENGTH_SHORT)
                                .show();
                        super.onFailure(statusCode, headers, responseString, throwable);
                    }
                });
    }

    /**
     * 拒绝对方加为好友
     * 
     */
    private void refusedFriendRequest(String askid, String friendid)
    {
        // Same flow as accepting, differing only in the endpoint and the success text; a "res" of
        // "1" closes the screen.
        showLoadingDialog(true);
        AsyncHttpClient client = MyLoveApplication.getInstance().getHttpClient();
        RequestParams params = new RequestParams();
        params.put("userid", friendid);
        params.put("askid", askid);
        params.put("friendid", HXPreferenceUtils.getInstance().getUserId());
        client.post(FriendRequestsActivity.this, "http://www.app-server.example/ajax/refusedfriend.ashx", params,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response)
                    {
                        dissLoadingDialog();
                        try
                        {
                            String res = response.getString("res");
                            if ("1".equals(res))
                            {
                                finish();
                                Toast.makeText(FriendRequestsActivity.this, "拒绝成功！",
                                        Toast.LENGTH_SHORT)
                                        .show();
                            } else
                            {
                                Toast.makeText(FriendRequestsActivity.this,
                                        response.getString("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e)
                        {
                            Toast.makeText(FriendRequestsActivity.this, "服务器数据异常",
                                    Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                        super.onSuccess(statusCode, headers, response);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString,
                            Throwable throwable)
                    {
                        dissLoadingDialog();
                        Toast.makeText(FriendRequestsActivity.this, responseString, Toast.LENGTH_SHORT)
                                .show();
                        super.onFailure(statusCode, headers, responseString, throwable);
                    }
                });
    }

}
