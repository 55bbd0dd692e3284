package it.telviza.android.FarmaciaFree;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app as the launcher does, waits for the database load, prints the home screen's
 * counters and saves a picture of the screen as target/FarmaciaFree.png. Run by the README's start
 * command (surefire's default includes leave it out of the test suite).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FarmaciaFreeStart {

    @Test
    public void start() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        FarmaciaFreeActivity home = Robolectric.buildActivity(FarmaciaFreeActivity.class, launcher).setup().get();
        // Unlike FarmaciaFreeActivityTest.start, this loop has no bound, so a load that never ends
        // hangs the run.
        while (home.findViewById(R.id.centerDefaultLayout).getVisibility() == View.VISIBLE) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        // Pairs of label and value for each counter on the home screen.
        int[][] rows = {{R.id.farmaciTextView, R.id.valoreFarmaciTextView},
                {R.id.FormulaTextView, R.id.valoreFormulaTextView},
                {R.id.principiTextView, R.id.valorePrincipiTextView},
                {R.id.monografieTextView, R.id.valoreMonografieTextView},
                {R.id.SchedeTextView, R.id.valoreSchedeTextView}};
        for (int[] row : rows)
            System.out.println(((TextView) home.findViewById(row[0])).getText() + ": "
                    + ((TextView) home.findViewById(row[1])).getText());

        // The decor view is drawn, so the picture covers the whole window. The NATIVE graphics
        // mode on the class is what gives real pixels.
        View screen = home.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // The path is relative to the working directory, and FileOutputStream does not create the
        // target folder.
        try (FileOutputStream out = new FileOutputStream("target/FarmaciaFree.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Schermata salvata in target/FarmaciaFree.png");
    }
}
