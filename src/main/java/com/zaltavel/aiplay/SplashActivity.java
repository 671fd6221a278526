/*
 * Launch screen that gates the first run on privacy consent. A boolean in the "NB_FIRST_START"
 * preferences, true by default, picks the path. On first start, a non-cancelable dialog shows the
 * consent text with two tappable spans that open the privacy and user-agreement screens. Agreeing
 * stores false and opens FlutterHostActivity, and returning just closes the app screen. On later
 * starts FlutterHostActivity opens after 500 ms. The Back key is swallowed throughout.
 */
package com.zaltavel.aiplay;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        isFirstStart();
    }

    /**
     * 判断是否第一次启动该应用
     */
    public void isFirstStart() {
        // Mode 0 is MODE_PRIVATE.
        SharedPreferences sharedPre = getSharedPreferences("NB_FIRST_START", 0);
        boolean isFirst = sharedPre.getBoolean("FIRST_START", true);
        if (isFirst) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_privacy_show, null);
            builder.setView(dialogView);
            builder.setCancelable(false);// 设置外部点击取消按钮无效
            builder.create();
            // show() builds and displays its own dialog; this returned instance is the one later
            // dismissed.
            final AlertDialog dialog = builder.show();//显示对话框
            //去掉默认背景
            dialog.getWindow().getDecorView().setBackground(null);
            //界面响应
            TextView dialog_text = dialogView.findViewById(R.id.dialog_text);
            SpannableStringBuilder spannable = new SpannableStringBuilder();
            spannable.append("             感谢您信任并使用星韵琴，本应用尊重并保护所有使用服务用户的个人隐私权。为了给您提供更准确、更有个性化的服务，本应用会按照用户服务协议和隐私权政策的规定使用和披露您的个人信息，在您使用星韵琴服务前，请认真阅读《隐私政策》和《用户协议》的全部内容，以了解用户权利义务和个人信息处理规则!");
            spannable.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    //隐私政策
                    Intent intent = new Intent(SplashActivity.this, PrivacyActivity.class);
                    startActivity(intent);

                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(false);//去掉下划线
                }
            }, 116, 122, 0);
            spannable.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    //用户协议
                    Intent intent = new Intent(SplashActivity.this, ProtocolActivity.class);
                    startActivity(intent);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(false);//去掉下划线
                }
            }, 123, 129, 0);
            // Without LinkMovementMethod the ClickableSpans would not receive taps.
            dialog_text.setMovementMethod(LinkMovementMethod.getInstance());
            dialog_text.setText(spannable, TextView.BufferType.SPANNABLE);
            //同意
            TextView buttonOk = dialogView.findViewById(R.id.but_ok);
            //返回
            TextView buttonReturn = dialogView.findViewById(R.id.but_return);
            buttonOk.setOnClickListener(v -> {
                // The flag is written before leaving, so the dialog is not shown on the next
                // launch.
                sharedPre.edit().putBoolean("FIRST_START", false).apply();
                dialog.dismiss();

                Intent intent = new Intent(SplashActivity.this, FlutterHostActivity.class);
                startActivity(intent);
                finish();
            });
            // Returning stores nothing, so the dialog appears again on the next launch.
            buttonReturn.setOnClickListener(v -> {
                dialog.dismiss();
                finish();
            });
        } else {
            sharedPre.edit().putBoolean("FIRST_START", false).apply();
            // The no-argument Handler posts to the current thread's looper, here the main thread,
            // after a 500 ms delay.
            new Handler().postDelayed(() -> {
                Intent intent = new Intent(SplashActivity.this, FlutterHostActivity.class);
                startActivity(intent);
                finish();
            }, 500);
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes Back so it cannot leave the splash screen; other keys get default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            return true;
        }
        return  super.onKeyDown(keyCode, event);
    }
}
