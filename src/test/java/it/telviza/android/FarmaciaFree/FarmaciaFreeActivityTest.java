package it.telviza.android.FarmaciaFree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.zip.ZipInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FarmaciaFreeActivityTest {

    private final File dbFile = new File(Environment.getExternalStorageDirectory(),
            "databases FarmaciaFree/FarmaciaFree2_0.sqlite");

    /** Starts the home screen as the launcher does and waits for its database load to end. */
    static FarmaciaFreeActivity start() throws InterruptedException {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        FarmaciaFreeActivity home = Robolectric.buildActivity(FarmaciaFreeActivity.class, launcher).setup().get();
        for (int i = 0; i < 200 && !home.isFinishing()
                && home.findViewById(R.id.centerDefaultLayout).getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        return home;
    }

    private static String text(FarmaciaFreeActivity home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    private long packagedSize() throws Exception {
        try (ZipInputStream zip = new ZipInputStream(
                RuntimeEnvironment.getApplication().getAssets().open("db/Farmacia.zip"))) {
            return zip.getNextEntry().getSize();
        }
    }

    private void writeDatabaseFile(byte[] content) throws Exception {
        dbFile.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(dbFile)) {
            out.write(content);
        }
    }

    @Test
    public void freshInstallRestoresDatabaseAndShowsCounters() throws Exception {
        assertFalse(dbFile.exists());
        FarmaciaFreeActivity home = start();
        assertEquals(View.GONE, home.findViewById(R.id.centerDefaultLayout).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.centerLayout).getVisibility());
        assertEquals(Arrays.asList("9", "14", "7", "16", "16"), Arrays.asList(
                text(home, R.id.valoreFarmaciTextView), text(home, R.id.valoreFormulaTextView),
                text(home, R.id.valorePrincipiTextView), text(home, R.id.valoreMonografieTextView),
                text(home, R.id.valoreSchedeTextView)));
        assertEquals(packagedSize(), dbFile.length());
    }

    @Test
    public void databaseOfAnotherSizeIsReplaced() throws Exception {
        writeDatabaseFile("vecchio database".getBytes());
        FarmaciaFreeActivity home = start();
        assertEquals("9", text(home, R.id.valoreFarmaciTextView));
        assertEquals(packagedSize(), dbFile.length());
    }

    @Test
    public void unreadableDatabaseShowsErrorDeletesFileAndCloses() throws Exception {
        byte[] garbage = new byte[(int) packagedSize()];
        Arrays.fill(garbage, (byte) 'x');
        writeDatabaseFile(garbage);
        FarmaciaFreeActivity home = start();
        assertTrue(home.isFinishing());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("ERRORE TRASFERIMENTO DataBase"));
        assertFalse(dbFile.exists());
    }
}
