/*
 * Receives WeChat SDK callbacks in a full-screen activity and forwards their outcomes to the uni
 * mini-program runtime as named events. A successful auth response carries a code, which one
 * OkHttp GET exchanges for an access token and openid. A second GET then fetches the user info,
 * whose raw body is sent as the WeChatInFor event. Share success, auth denial and user cancel each
 * send their own event. Every path ends by finishing the activity, either at once or from the
 * network callbacks.
 */
package com.renvimex.io.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.renvimex.io.api.ApiConstant;

import io.dcloud.feature.sdk.DCUniMPSDK;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    /**
     * Created in onCreate and used there to pass the launching intent to onReq or onResp.
     */
    public IWXAPI iwxapi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        iwxapi = WXAPIFactory.createWXAPI(this, ApiConstant.getWX_APPID(), true);
        // handleIntent parses the incoming intent and calls back onReq or onResp on this handler.
        iwxapi.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        // Incoming requests are not processed; the activity just closes.
        finish();
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Branches first on the result code, then, for ERR_OK only, on the response type.
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_OK: {
                switch (baseResp.getType()) {
                    case ConstantsAPI.COMMAND_SENDAUTH: {
                        //微信授权登录
                        String code = ((SendAuth.Resp) baseResp).code;
                        getAccessToken(code);
                        break;
                    }
                    case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX: {
                        //微信分享
                        try {
                            // Any exception from sending the event is only printed, so finish is
                            // still reached.
                            DCUniMPSDK.getInstance().sendUniMPEvent("WeChatShare", "分享成功");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        finish();
                        break;
                    }
                    default:
                        finish();
                        break;
                }
                // Without this break, ERR_OK would fall through into the ERR_AUTH_DENIED handling.
                break;
            }
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                //用户拒绝授权
                try {
                    DCUniMPSDK.getInstance().sendUniMPEvent("WeChatRefuse", "用户拒绝授权");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                finish();
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                //用户取消
                try {
                    DCUniMPSDK.getInstance().sendUniMPEvent("WeChatCancel", "用户取消");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                finish();
                break;
            default:
                finish();
                break;
        }
    }

    /**
     * 获取AccessToken
     *
     * @param code
     */
    private void getAccessToken(final String code) {
        // Query carries app id, secret, the auth code and grant_type authorization_code, appended
        // in that order.
        StringBuffer loginUrl = new StringBuffer();
        loginUrl.append(ApiConstant.getWX_API_HOST() + "/sns/oauth2/access_token")
                .append("?appid=").append(ApiConstant.getWX_APPID())
                .append("&secret=").append(ApiConstant.getWX_SECRET())
                .append("&code=").append(code)
                .append("&grant_type=").append("authorization_code");
        // A fresh OkHttpClient is built for every call.
        OkHttpClient mOkHttpClient = new OkHttpClient();
        final Request request = new Request.Builder()
                .url(loginUrl.toString())
                .get()
                .build();
        Call call = mOkHttpClient.newCall(request);
        // enqueue runs the request asynchronously and calls back off the main thread, which is why
        // the toast goes through runOnUiThread.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("fan12", "onFailure: ");
                runOnUiThread(() -> Toast.makeText(WXEntryActivity.this, "请求授权失败,请重新授权", Toast.LENGTH_LONG).show());
                finish();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read once as text; getString throws JSONException when access_token
                // or openid is absent, e.g. an error reply.
                String result = response.body().string();
                Log.d("fan12", "onResponse: ");
                String access_token = null;
                String openid = null;
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    access_token = jsonObject.getString("access_token");
                    openid = jsonObject.getString("openid");
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A parse failure reuses onFailure with the raw body as message, so it shows
                    // the same toast and finishes.
                    onFailure(call, new IOException(result));
                    return;
                }
                // User info is requested only after both values were parsed from the token reply.
                getUserInfo(access_token, openid);
            }
        });
    }

    /**
     * 获取用户信息
     *
     * @param access_token
     * @param openid
     */
    private void getUserInfo(String access_token, String openid) {
        // Built from the access token and openid returned by the token request.
        String userInfoUrl = ApiConstant.getWX_API_HOST() + "/sns/userinfo" +
                "?access_token=" + access_token +
                "&openid=" + openid;
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(userInfoUrl)
                .get()//由于默认为get请求，可以不写
                .build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("fan12", "onFailure: ");
                runOnUiThread(() -> Toast.makeText(WXEntryActivity.this, "请求授权失败,请重新授权", Toast.LENGTH_LONG).show());
                finish();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The whole body is forwarded unparsed as the WeChatInFor event, and the activity
                // finishes even if sending throws.
                String result = response.body().string();
                Log.d("fan123", "onResponse: " + result);
                try {
                    Log.e("TAG99", result);
                    DCUniMPSDK.getInstance().sendUniMPEvent("WeChatInFor", result);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                finish();
            }
        });
    }

}
