package com.zaltavel.aiplay;

/**
 * Shows the user agreement, opened from the first-start dialog of SplashActivity.
 */
public class ProtocolActivity extends PrivacyActivity {

    @Override
    protected int getTitleId() {
        return R.string.protocol_title;
    }

    @Override
    protected int getTextId() {
        return R.string.user_agreement;
    }
}
