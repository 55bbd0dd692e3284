package it.telviza.android.FarmaciaFree;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class FarmaciaFreeActivityTest {

    @Test
    public void startShowsCounters() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        FarmaciaFreeActivity activity = Robolectric.buildActivity(FarmaciaFreeActivity.class, launcher).setup().get();
        for (int i = 0; i < 100 && activity.findViewById(R.id.centerLayout).getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("9", ((TextView) activity.findViewById(R.id.valoreFarmaciTextView)).getText().toString());
    }
}
