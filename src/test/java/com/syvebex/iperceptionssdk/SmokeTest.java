package com.syvebex.iperceptionssdk;

import static org.junit.Assert.*;
import android.app.Activity;
import android.view.View;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void layout() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        View v = android.view.LayoutInflater.from(a).inflate(R.layout.syvebex_layout_commentcard, null);
        assertEquals("Feedback", ((TextView) v).getText().toString());
        assertFalse(a.getResources().getBoolean(R.bool.syvebex_is_tablet));
    }
}
