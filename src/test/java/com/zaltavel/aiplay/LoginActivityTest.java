/*
 * Checks the QR sign-in screen against the replacement server. It covers the auth request the
 * screen sends, the QR image and the scan toast, and what a known code stores. A user added on the
 * server ends up in the userInfo preferences and on the application. An unknown code shows a
 * failure toast and requests a new QR code, and a stored userId finishes the screen at once. The
 * SDK's auth is a proxy that records each call's arguments.
 */
package com.zaltavel.aiplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import backend.BackendServer;

import com.tencent.mm.opensdk.diffdev.IDiffDevOAuth;
import com.tencent.mm.opensdk.diffdev.OAuthErrCode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private BackendServer server;
    /**
     * The list is synchronized because the screen's auth calls and the test's reads may come from
     * different threads.
     */
    private final List<Object[]> auths = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void setUp() throws Exception {
        // The shared server also points both server properties at itself before any screen is
        // created.
        server = Backend.server();
    }

    private SharedPreferences userInfo() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
    }

    /**
     * LoginActivity, started and resumed. WeChat's QR service can't be had: the SDK's auth only
     * keeps its arguments, and the test gives the SDK's answers.
     */
    private LoginActivity start() {
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).create();
        // Every method of the interface answers true if it returns boolean and null otherwise, so
        // the screen sees success without a real service.
        IDiffDevOAuth wechat = (IDiffDevOAuth) Proxy.newProxyInstance(IDiffDevOAuth.class.getClassLoader(),
                new Class<?>[]{IDiffDevOAuth.class}, (proxy, method, args) -> {
                    if (method.getName().equals("auth")) {
                        auths.add(args);
                    }
                    return method.getReturnType() == boolean.class ? Boolean.TRUE : null;
                });
        // The field is replaced after create and before start and resume, so the first auth the
        // test waits for reaches the proxy.
        ReflectionHelpers.setField(controller.get(), "oauth", wechat);
        return controller.start().resume().visible().get();
    }

    @Test
    public void signingInByQrCodeKeepsTheUser() throws Exception {
        // The server maps code-1 to user wx-1 with this phone, avatar and nickname, which are read
        // back from the preferences below.
        server.addUser("code-1", "wx-1", "13800000000", "http://avatars/1.png", "Lin");
        LoginActivity login = start();
        // The auth arguments are the app id, the scope, two values whose server signature must
        // equal the fifth, and then the screen itself.
        Host.until(() -> !auths.isEmpty());
        Object[] auth = auths.get(0);
        assertEquals(ATZConfig.APP_ID_WECHAT, auth[0]);
        assertEquals("snsapi_userinfo", auth[1]);
        assertEquals(BackendServer.signature((String) auth[2], (String) auth[3]), auth[4]);
        assertSame(login, auth[5]);

        // A 37-pixel PNG stands in for the QR image; the shown bitmap's width proves the bytes
        // were decoded and displayed.
        Bitmap qrCode = Bitmap.createBitmap(37, 37, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        qrCode.compress(Bitmap.CompressFormat.PNG, 100, png);
        login.onAuthGotQrcode("qrcode.png", png.toByteArray());
        ImageView shown = login.findViewById(R.id.iv_qrcode);
        assertEquals(37, ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());
        login.onQrcodeScanned();
        assertEquals("扫码成功，请确认登陆", ShadowToast.getTextOfLatestToast());

        // An OK result with a known code: the screen exchanges it with the server and finishes
        // once the user is saved.
        login.onAuthFinish(OAuthErrCode.WechatAuth_Err_OK, "code-1");
        Host.until(login::isFinishing);
        assertEquals("wx-1", userInfo().getString("userId", ""));
        assertEquals("13800000000", userInfo().getString("phoneNum", ""));
        assertEquals("http://avatars/1.png", userInfo().getString("avatarUrl", ""));
        assertEquals("Lin", userInfo().getString("nickName", ""));
        assertEquals("wx-1", ATZApplication.getATZApplication().getUserInfo().getUserId());
    }

    @Test
    public void anUnknownCodeAStoredUserAndNoWeChat() throws Exception {
        LoginActivity login = start();
        // In this setup, pressing the app-login button only yields this toast.
        login.findViewById(R.id.btn_wx_login).performClick();
        assertEquals("您未安装微信客户端", ShadowToast.getTextOfLatestToast());

        Host.until(() -> !auths.isEmpty());
        // the server refuses the code: the screen stays, with a new QR code
        login.onAuthFinish(OAuthErrCode.WechatAuth_Err_OK, "code-unknown");
        // The second auth call is the new QR code being requested after the refusal.
        Host.until(() -> auths.size() == 2);
        assertEquals("登陆失败", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        // Nothing is stored: the userId reads as the default, and the application has no user.
        assertEquals("", userInfo().getString("userId", ""));
        assertNull(ATZApplication.getATZApplication().getUserInfo());

        // commit writes synchronously, so the stored userId is in place before the next screen
        // starts.
        userInfo().edit().putString("userId", "wx-2").commit();
        auths.clear();
        // With a userId stored, the screen finishes during start and asks for no QR code.
        assertTrue(start().isFinishing());
        assertTrue(auths.isEmpty());
    }
}
