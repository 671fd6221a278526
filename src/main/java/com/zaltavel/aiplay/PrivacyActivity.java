/*
 * Shows one document screen, a title and a text taken from string resources and put into the
 * activity_document layout. Subclasses such as ProtocolActivity choose another pair by overriding
 * the two getters.
 */
package com.zaltavel.aiplay;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the privacy policy, opened from the first-start dialog of SplashActivity.
 */
public class PrivacyActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_document);
        setTitle(getTitleId());
        ((TextView) findViewById(R.id.document_text)).setText(getTextId());
    }

    protected int getTitleId() {
        return R.string.privacy_title;
    }

    protected int getTextId() {
        return R.string.privacy_policy;
    }
}
