/*
 * Signs the user in with WeChat, mainly through a QR code scanned on another device. Each resume
 * checks the stored userId. With none, it asks the app's server for a nonce, timestamp and
 * signature, passes them to the WeChat diff-device OAuth, and shows the QR image that comes back.
 * An auth code then goes to the login endpoint, which stores the user and closes the screen. A
 * failed login or a null auth code restarts the cycle with a fresh signature. The button instead
 * sends an authorization request to an installed WeChat app.
 */
package com.zaltavel.aiplay;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.tencent.mm.opensdk.diffdev.DiffDevOAuthFactory;
import com.tencent.mm.opensdk.diffdev.IDiffDevOAuth;
import com.tencent.mm.opensdk.diffdev.OAuthErrCode;
import com.tencent.mm.opensdk.diffdev.OAuthListener;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener, OAuthListener {
    private Button wxLoginBtn;
    private IDiffDevOAuth oauth;
    private ImageView ivQrCode;

    private Context context;

    private RequestQueue requestQueue;

    private String fnQRcode;
    private IWXAPI api;
    private String TAG = LoginActivity.class.getSimpleName();

    /**
     * Creates the API for the configured app id and registers it; onClick relies on api being set
     * here before any click.
     */
    private void regToWx() {
        api = WXAPIFactory.createWXAPI(this, ATZConfig.APP_ID_WECHAT, true);
        api.registerApp(ATZConfig.APP_ID_WECHAT);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        wxLoginBtn = findViewById(R.id.btn_wx_login);
        wxLoginBtn.setOnClickListener(this);

        regToWx();

        context = this;
        fnQRcode=context.getExternalFilesDir(Environment.DIRECTORY_PICTURES).toString()+"/qrcode.jpg";

        ivQrCode = findViewById(R.id.iv_qrcode);

        requestQueue = Volley.newRequestQueue(this);
        // Created here, before onResume, which calls oauth.stopAuth on every resume.
        oauth = DiffDevOAuthFactory.getDiffDevOAuth();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_wx_login) {
            Toast.makeText(this, "微信登陆", Toast.LENGTH_SHORT).show();
            // Without the app installed no request is sent; only a toast is shown.
            if (!api.isWXAppInstalled()) {
                Toast.makeText(this, "您未安装微信客户端", Toast.LENGTH_SHORT).show();
            } else {
                final SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                req.state = "wechat_sdk_demo_test";
                api.sendReq(req);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "resume");

        // A non-empty userId in the "userInfo" preferences, written by login, means the user is
        // already signed in.
        SharedPreferences userInfo_sp = getApplicationContext().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        String userId = userInfo_sp.getString("userId", "");
        if(userId.equals("") ){
            // Stopping first cancels any QR session left from an earlier resume before a new
            // signature is requested.
            oauth.stopAuth();
            startAuth();
        }else {
            oauth.stopAuth();
            finish();
        }
    }

    @Override
    public void onAuthFinish(OAuthErrCode errCode, String authCode) {
        Log.e(TAG, "onAuthFinish");
        if( authCode != null ){
            login(authCode);
        }else{
            startAuth();
        }
    }

    @Override
    public void onAuthGotQrcode(String path, byte[] imgBuf) {
        // The QR image is decoded from imgBuf in memory; path is not used.
        Log.e(TAG, "onAuthGotQrcode" + imgBuf.length);
        //显示二维码
        Bitmap bitmap = BitmapFactory.decodeByteArray(imgBuf, 0, imgBuf.length);
        ivQrCode.setImageBitmap(bitmap);
    }

    @Override
    public void onQrcodeScanned() {
        Log.e(TAG, "onQrcodeScanned");
        Toast.makeText(context, "扫码成功，请确认登陆", Toast.LENGTH_SHORT).show();
    }
    /**
     * Posts a JSON body with a 10-character nonce and the current Unix time in seconds (the
     * millisecond clock divided by 1000). The nonce, timestamp and signature from the server's
     * reply, not the values sent, are then passed to oauth.auth.
     */
    private void startAuth() {
        //向服务器请求签名所需的参数
        Map<String,String> signature=new HashMap<>();
        signature.put("noncestr",getRandomString(10));
        signature.put("timestamp",String.valueOf(System.currentTimeMillis()/1000));
        JSONObject jobj = new JSONObject(signature);
        JsonObjectRequest request_token = new JsonObjectRequest(Request.Method.POST,
                ATZConfig.url_get_qr_signature, jobj, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e(TAG, "auth response:" + response.toString());

                try {
                    String noncestr = response.getString("noncestr");
                    String timestamp = response.getString("timestamp");
                    String signature = response.getString("signature");

                    // context is this activity, so the cast succeeds and the QR, scan and finish
                    // callbacks above arrive here.
                    oauth.auth(ATZConfig.APP_ID_WECHAT, "snsapi_userinfo", noncestr, timestamp, signature, (OAuthListener) context);

                } catch (JSONException e) {
                    // A reply missing any of the three fields is only logged, so no QR code
                    // appears until the next resume starts auth again.
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or HTTP errors are only logged; nothing is retried here.
                Log.e(TAG, error.toString());
            }
        });
        requestQueue.add(request_token);
    }

    /**
     * Picks from 62 letters and digits: nextInt(62) returns 0 to 61, each a valid index, e.g. 26
     * gives 'A' and 61 gives '9'. A length of 0 or less returns an empty string.
     */
    public static String getRandomString(int length) {

        String characters = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        Random random = new Random();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < length; i++)
        {
            int index = random.nextInt(62);
            sb.append(characters.charAt(index));
        }
        return sb.toString();
    }

    private void login(String code){
        // The code is appended to the URL as is, without encoding.
        StringRequest request_login = new StringRequest(Request.Method.GET,
                ATZConfig.url_login + "?code="+code,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e(TAG, response);
                        try {
                            // Every field is read with getString, so a reply without "user" or any
                            // of the four fields throws and takes the failure path below.
                            JSONObject jobj = (new JSONObject(response)).getJSONObject("user");
                            String userId = jobj.getString("wechat_id");
                            String phone_num = jobj.getString("phone_num");
                            String avatarUrl = jobj.getString("avatar_url");
                            String nickName = jobj.getString("nickname");
                            // The phone number goes to preferences only; UserInfo gets the id,
                            // nickname and avatar.
                            UserInfo userInfo = new UserInfo();
                            userInfo.setUserId(userId);
                            userInfo.setNickName(nickName);
                            userInfo.setAvatarUrl(avatarUrl);
                            ATZApplication.getATZApplication().setUserInfo(userInfo);
                            SharedPreferences.Editor edit = getApplicationContext().getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit();
                            edit.putString("userId", userId);
                            edit.putString("phoneNum", phone_num);
                            edit.putString("avatarUrl", avatarUrl);
                            edit.putString("nickName", nickName);
                            // commit writes synchronously, so userId is stored before finish; a
                            // later onResume then finishes the screen at once.
                            edit.commit();
                            Toast.makeText(context, "登陆成功", Toast.LENGTH_SHORT).show();
                        } catch (JSONException e) {
                            // No user: the screen stays, with a new QR code.
                            e.printStackTrace();
                            Toast.makeText(context, "登陆失败", Toast.LENGTH_SHORT).show();
                            startAuth();
                            return;
                        }
                        Log.d(TAG, "Finish");
                        // Reached only after a successful parse, since the catch returns.
                        finish();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, error.toString());
                // The QR code was used by this attempt, so a new one is requested.
                Toast.makeText(context, "登陆失败", Toast.LENGTH_SHORT).show();
                startAuth();
            }
        });
        requestQueue.add(request_login);
    }
}
