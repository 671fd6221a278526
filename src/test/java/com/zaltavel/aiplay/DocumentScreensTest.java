/*
 * Checks that each document screen shows its own string resource: PrivacyActivity shows the
 * privacy policy, and ProtocolActivity, through its overrides, shows the user agreement.
 */
package com.zaltavel.aiplay;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DocumentScreensTest {

    private String shownText(Class<? extends Activity> screen) {
        Activity activity = Robolectric.setupActivity(screen);
        return ((TextView) activity.findViewById(R.id.document_text)).getText().toString();
    }

    @Test
    public void thePolicyAndTheAgreementShowTheirTexts() {
        // A separate activity only supplies a context for reading the expected strings.
        Activity any = Robolectric.setupActivity(PrivacyActivity.class);
        assertEquals(any.getString(R.string.privacy_policy), shownText(PrivacyActivity.class));
        assertEquals(any.getString(R.string.user_agreement), shownText(ProtocolActivity.class));
    }
}
