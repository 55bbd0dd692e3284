/*
 * Checks the home screen's start-up and navigation. On launch, the app copies the database packed
 * in assets/db/Farmacia.zip to external storage and then shows five counters. A file of a
 * different size is replaced, and a file of the right size that cannot be read makes the app show
 * an error, delete the file and close. The later tests tap each toolbar button and check the
 * section it opens, switch between the two button bars, and open the manual through the info
 * button's touch handling.
 */
package it.telviza.android.FarmaciaFree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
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

    /**
     * Same path that Percorso.writableDatabase opens. The first test expects it to be absent when
     * a test begins.
     */
    private final File dbFile = new File(Environment.getExternalStorageDirectory(),
            "databases FarmaciaFree/FarmaciaFree2_0.sqlite");

    /** Starts the home screen as the launcher does and waits for its database load to end. */
    static FarmaciaFreeActivity start() throws InterruptedException {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        FarmaciaFreeActivity home = Robolectric.buildActivity(FarmaciaFreeActivity.class, launcher).setup().get();
        // Polls up to 200 times, 25 ms apart (about 5 s), while the loading layout is still
        // visible. Sleeping lets time pass for the load, and idling runs whatever has been posted
        // to the main thread. The loop stops early if the activity is finishing, as in the error
        // case, and returns in any case, leaving the assertions to fail.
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

    /**
     * Returns the size recorded for the zip's first entry, which is the unpacked database length
     * that the copied file must match.
     */
    private long packagedSize() throws Exception {
        try (ZipInputStream zip = new ZipInputStream(
                RuntimeEnvironment.getApplication().getAssets().open("db/Farmacia.zip"))) {
            return zip.getNextEntry().getSize();
        }
    }

    private void writeDatabaseFile(byte[] content) throws Exception {
        // Creates the folders so a file can exist before the app has ever run.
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
        // The copy is complete when its length equals the packaged size.
        assertEquals(packagedSize(), dbFile.length());
    }

    @Test
    public void databaseOfAnotherSizeIsReplaced() throws Exception {
        // A short file has the wrong size, so start-up copies the packaged database over it, and
        // the counters read from the new copy.
        writeDatabaseFile("vecchio database".getBytes());
        FarmaciaFreeActivity home = start();
        assertEquals("9", text(home, R.id.valoreFarmaciTextView));
        assertEquals(packagedSize(), dbFile.length());
    }

    @Test
    public void unreadableDatabaseShowsErrorDeletesFileAndCloses() throws Exception {
        // Filling the file to exactly the packaged size gets it past the size comparison, so
        // opening it as a database is what fails. The app then shows the toast, deletes the file
        // and finishes.
        byte[] garbage = new byte[(int) packagedSize()];
        Arrays.fill(garbage, (byte) 'x');
        writeDatabaseFile(garbage);
        FarmaciaFreeActivity home = start();
        assertTrue(home.isFinishing());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("ERRORE TRASFERIMENTO DataBase"));
        assertFalse(dbFile.exists());
    }

    @Test
    public void homeButtonsOpenEachSectionMarkedInItsToolbar() throws Exception {
        FarmaciaFreeActivity home = start();
        // Each row holds a button id, the screen class it must start, its "check" extra, and the
        // id of the highlighted toolbar button in that screen.
        Object[][] sections = {
                {R.id.buttonRecenti, RecentiActivity.class, "Recenti", R.id.buttonRecentiRecentiCheck},
                {R.id.buttonPreferiti, PreferitiActivity.class, "Preferiti", R.id.buttonPreferitiPreferitiCheck},
                {R.id.buttonFarmaci, FarmaciActivity.class, "Farmaci", R.id.buttonFarmaciFarmaciCheck},
                {R.id.buttonCategorie, CategorieActivity.class, "Categorie", R.id.buttonCategorieCategorieCheck},
                {R.id.buttonCerca, CercaActivity.class, "Cerca", R.id.buttonCercaCercaCheck},
                {R.id.buttonPrincipi, PrincipiAttiviActivity.class, "Principi", R.id.buttonPrincipiPrincipiCheck},
                {R.id.buttonAziende, AziendeActivity.class, "Aziende", R.id.buttonAziendeAziendeCheck},
                {R.id.buttonNoteAIFA, NoteAIFAActivity.class, "noteAIFA", R.id.buttonNoteAIFANoteAIFACheck},
                {R.id.buttonMieNote, NoteMieActivity.class, "mieNote", R.id.buttonMieNoteNoteMieCheck}};
        for (Object[] section : sections) {
            // Principi is the first button on the second bar, and tap fails on a hidden view, so
            // Altro is tapped first. The home screen never leaves that bar afterwards, so Aziende,
            // NoteAIFA and MieNote are tapped while it is shown.
            if (section[0].equals(R.id.buttonPrincipi))
                Percorso.tap(home, R.id.buttonAltro);
            Percorso.tap(home, (Integer) section[0]);
            Intent intent = Percorso.started(home);
            assertEquals(((Class<?>) section[1]).getName(), intent.getComponent().getClassName());
            assertEquals(section[2], intent.getStringExtra("check"));
            Activity screen = Percorso.start((Class<Activity>) section[1], intent);
            int checkId = (Integer) section[3];
            assertEquals(View.VISIBLE, screen.findViewById(checkId).getVisibility());
            // Drops "Check" to get the plain button's id, e.g. buttonFarmaciFarmaciCheck becomes
            // buttonFarmaciFarmaci, which must be hidden while its highlighted twin is visible.
            String plain = screen.getResources().getResourceEntryName(checkId).replace("Check", "");
            assertEquals(View.GONE, screen.findViewById(
                    screen.getResources().getIdentifier(plain, "id", screen.getPackageName())).getVisibility());
        }
    }

    @Test
    public void altroSwitchesToolbarBars() throws Exception {
        FarmaciaFreeActivity home = start();
        Percorso.tap(home, R.id.buttonAltro);
        assertTrue(Percorso.shown(home, R.id.secondoButtonBarMain));
        assertFalse(Percorso.shown(home, R.id.primoButtonBarMain));
        Percorso.tap(home, R.id.buttonSecondoAltro);
        assertTrue(Percorso.shown(home, R.id.primoButtonBarMain));
        assertFalse(Percorso.shown(home, R.id.secondoButtonBarMain));
    }

    /**
     * getDrawable returns a new Drawable on each call, so the comparison is made on the shared
     * constant state rather than on the object.
     */
    private static boolean drawn(View view, int drawable) {
        Drawable expected = view.getResources().getDrawable(drawable);
        return view.getBackground().getConstantState() == expected.getConstantState();
    }

    @Test
    public void infoButtonOpensManualOfNineteenPages() throws Exception {
        FarmaciaFreeActivity home = start();
        View info = home.findViewById(R.id.infoImageButton);
        long now = SystemClock.uptimeMillis();
        // ACTION_DOWN at (5, 5) swaps in the infocheck background but starts nothing. The matching
        // ACTION_UP restores the info background and starts the manual.
        info.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertTrue(drawn(info, R.drawable.infocheck));
        assertFalse(drawn(info, R.drawable.info));
        assertEquals(null, shadowOf(home).peekNextStartedActivity());
        info.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        assertTrue(drawn(info, R.drawable.info));

        ManualeActivity manuale = Percorso.follow(home);
        WebView pages = manuale.findViewById(R.id.webViewManuale);
        String html = shadowOf(pages).getLastLoadDataWithBaseURL().data;
        // Each of pages 1 to 19 must be referenced in the HTML, and open throws if its asset is
        // missing. The later check confirms there is no 20th page.
        for (int page = 1; page <= 19; page++) {
            assertTrue(html.contains("<img src='file:///android_asset/Manuale/" + page + ".jpg'"));
            manuale.getAssets().open("Manuale/" + page + ".jpg").close();
        }
        assertFalse(html.contains("Manuale/20.jpg"));
        Percorso.tap(manuale, R.id.IndietroManuale);
        assertTrue(manuale.isFinishing());
    }
}
