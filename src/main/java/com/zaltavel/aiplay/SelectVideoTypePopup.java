/*
 * A popup activity that returns the user's choice to whoever started it for a result. Capture
 * returns RESULT_OK with the int extra "type" set to 0, and select returns RESULT_OK with "type"
 * set to 1. Cancel, or a touch that no child view handles, returns RESULT_CANCELED with an empty
 * intent. Every path closes the activity.
 */
package com.zaltavel.aiplay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

public class SelectVideoTypePopup extends Activity implements View.OnClickListener{
    private Button btn_capture;
    private Button btn_select;
    private Button btn_cancel;
    private LinearLayout layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_selvideotype);

        btn_capture = findViewById(R.id.btn_capture_video);
        btn_select = findViewById(R.id.btn_select_video);
        btn_cancel = findViewById(R.id.btn_cancel);
        layout = findViewById(R.id.pop_layout);
        // Taps on the popup's own layout are consumed here and only show a hint, so they never
        // reach onTouchEvent and do not close it.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getApplicationContext(), "提示：点击窗口外部关闭窗口！", Toast.LENGTH_SHORT).show();
            }
        });

        btn_cancel.setOnClickListener(this);
        btn_select.setOnClickListener(this);
        btn_capture.setOnClickListener(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches that no child view handles come from outside the popup and close it as
        // cancelled.
        setResult(RESULT_CANCELED, new Intent());
        finish();
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_cancel:
                setResult(RESULT_CANCELED, new Intent());
                finish();
                break;
            case R.id.btn_capture_video:
                Intent intent = new Intent();
                intent.putExtra("type", 0);
                // RESULT_OK tells the caller to read "type".
                setResult(RESULT_OK, intent);
                finish();
                break;
            case R.id.btn_select_video:
                Intent intent1 = new Intent();
                intent1.putExtra("type", 1);
                setResult(RESULT_OK, intent1);
                finish();
                break;
            default:
                break;
        }
        // Closes the activity for any clicked view, including ids no case matches, which leave the
        // result unset.
        finish();

    }
}
