/*
 * Exercises the full-text search section. It covers typing words, the progress popup shown while a
 * search runs, the result list with its heading row, the word tables chosen by ticking option
 * rows, a second filter over the results, and stopping or confirming long searches. Results arrive
 * only after time passes and the main looper runs. waitUntil therefore polls a condition, draining
 * the looper, for up to 60 seconds. Tests needing thousands of matches first insert rows with
 * addWord, which writes to the database directly.
 */
package it.telviza.android.FarmaciaFree;

import static it.telviza.android.FarmaciaFree.Percorso.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CercaActivityTest {

    private final CercaActivity cerca = section(CercaActivity.class, "Cerca");

    /**
     * This sends only an ACTION_DOWN at 0,0 to the option's row layout, and that is enough to
     * toggle it. A second tick unticks it.
     */
    private void tick(int optionRow) {
        long now = SystemClock.uptimeMillis();
        cerca.findViewById(optionRow).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
    }

    private PopupWindow progress() {
        // Returns the latest popup shown through the application, or null if none has been shown.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private void waitUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Sleeps 5 ms between checks and idles the main looper each time so posted updates are
        // applied. After 60000 ms it stops and fails with timed out.
        for (long end = System.currentTimeMillis() + 60000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            Thread.sleep(5);
            ShadowLooper.idleMainLooper();
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    private void waitForResults() throws InterruptedException {
        // The result layout becomes visible when a search ends, whether or not anything matched.
        waitUntil(() -> cerca.findViewById(R.id.listFarmacoCercaLayout).getVisibility() == View.VISIBLE);
    }

    /** Searches the word and returns the names of the results, or null when nothing was found. */
    private List<String> search(String word) throws InterruptedException {
        type(cerca, R.id.search_boxMainCerca, word);
        tap(cerca, R.id.avviaRicCerca);
        waitForResults();
        // emptyCerca shows when nothing matched, and null tells the caller so.
        if (shown(cerca, R.id.emptyCerca))
            return null;
        List<String> names = rows(cerca, R.id.ListFarmacoCerca, R.id.nomeFarmaco);
        // Row 0 is the heading row echoing the search, so it is dropped.
        return names.subList(1, names.size());
    }

    private void back() {
        tap(cerca, R.id.indietroCerca);
    }

    @Test
    public void searchesAWordAndShowsTheDrugsSortedByName() throws InterruptedException {
        type(cerca, R.id.search_boxMainCerca, "dolore");
        cerca.findViewById(R.id.avviaRicCerca).performClick(); // the results come after the main loop runs
        assertTrue(progress().isShowing());
        assertEquals("Ricerca di 'dolore' in corso...",
                ((TextView) progress().getContentView().findViewById(R.id.textViewRicerca)).getText().toString());
        waitForResults();
        assertFalse(progress().isShowing());
        // The count in the heading leaves out the echo row: 8 results, 9 rows.
        assertEquals("Risultati (8)", text(cerca, R.id.intestazioneCerca));
        assertEquals("Cerca: 'dolore'", rows(cerca, R.id.ListFarmacoCerca, R.id.nomeFarmaco).get(0));
        assertEquals(asList("ALGOFEN", "ALGOFEN", "ANTIFLU", "ARTRODOL", "ARTRODOL", "IBUDOL", "TERMOFEN", "TERMOFEN"),
                rows(cerca, R.id.ListFarmacoCerca, R.id.nomeFarmaco).subList(1, 9));
        back();
        assertEquals(8, search("febb mu").size()); // any of the words, each as a prefix
        back();
        assertEquals(8, search(" febb  mu").size()); // a leading or a double space adds no word
        back();
        // Quotes require the whole word: "muco" matches two rows, and "muc" matches nothing.
        assertEquals(asList("BRONCOMUC", "BRONCOMUC"), search("\"muco\""));
        back();
        assertNull(search("\"muc\""));
    }

    @Test
    public void tickedSectionsSearchTheirOwnWordTables() throws InterruptedException {
        assertNull(search("infiammazione")); // no option: TB_PAROLE_0 only
        back();
        Object[][] options = {
                {R.id.indicazioniLayout, R.id.spuntaIndicazioni, "infiammazione", 2},
                {R.id.controIndicazioniLayout, R.id.spuntaControIndicazioni, "insuff", 6},
                {R.id.interazioniLayout, R.id.spuntaInterazioni, "alcol", 3},
                {R.id.effettiLayout, R.id.spuntaEffetti, "naus ortic", 12}};
        // Each option is ticked, searched with a word from its table and then unticked, and the
        // tick mark must follow each change.
        for (Object[] option : options) {
            tick((Integer) option[0]);
            assertTrue(shown(cerca, (Integer) option[1]));
            assertEquals((String) option[2], option[3], search((String) option[2]).size());
            back();
            tick((Integer) option[0]);
            assertFalse(shown(cerca, (Integer) option[1]));
        }
        // The tutto row ticks every option at once.
        tick(R.id.tuttoLayout);
        for (Object[] option : options)
            assertTrue(shown(cerca, (Integer) option[1]));
        assertEquals(11, search("dolore").size()); // tables 5 and 12, not 0
    }

    @Test
    public void emptyBoxAndUnknownWordAreReported() throws InterruptedException {
        // An empty box raises a toast and never opens the popup or the result layout.
        tap(cerca, R.id.avviaRicCerca);
        assertEquals("Inserire la parola da ricercare", ShadowToast.getTextOfLatestToast());
        assertNull(progress());
        assertFalse(shown(cerca, R.id.listFarmacoCercaLayout));

        assertNull(search("zanzara"));
        assertEquals("La parola cercata non è presente nelle schede", text(cerca, R.id.emptyCerca));
        assertEquals("Risultati (0)", text(cerca, R.id.intestazioneCerca));
    }

    @Test
    public void resultOpensTheSheetWithTheWholeList() throws InterruptedException {
        // The sheet receives all eight results, plus the index of the tapped one in that list.
        search("dolore");
        tapRow(cerca, R.id.ListFarmacoCerca, R.id.nomeFarmaco, "IBUDOL");
        Intent intent = started(cerca);
        assertEquals(SchedaFarmacoActivity.class.getName(), intent.getComponent().getClassName());
        String[] list = intent.getStringArrayExtra("listaFarmaco");
        assertEquals(8, list.length);
        assertEquals("3008&%&IBUDOL&%&019283016&%&400 mg 20 capsule molli&%&capsule molli",
                list[intent.getIntExtra("position", -1)]);
        assertEquals("019283016", intent.getStringExtra("codMinSanFarmaco"));
    }

    @Test
    public void filtersTheResultsAndOpensAFilteredRow() throws InterruptedException {
        search("dolore");
        // The second box filters the current results and shows the matches in a separate list,
        // hiding the full one.
        type(cerca, R.id.search_boxMainFarmacoCerca, "supposte");
        tap(cerca, R.id.avviaRicFarmacoCerca);
        assertFalse(shown(cerca, R.id.ListFarmacoCerca));
        assertEquals(asList("1000 mg 10 supposte"),
                rows(cerca, R.id.ListFarmacoFormulazioneCerca, R.id.formulazioneFarmaco));
        tapRow(cerca, R.id.ListFarmacoFormulazioneCerca, 0);
        Intent intent = started(cerca);
        assertEquals("028461029", intent.getStringExtra("codMinSanFarmaco"));
        // Only the filtered row is sent, so its position is 0.
        assertEquals(asList("3009&%&TERMOFEN&%&028461029&%&1000 mg 10 supposte&%&supposte"),
                asList(intent.getStringArrayExtra("listaFarmaco")));
        assertEquals(0, intent.getIntExtra("position", -1));

        // Cancelling the filter clears its box and brings back the full result list.
        tap(cerca, R.id.anullaRicFarmacoCerca);
        assertEquals("", text(cerca, R.id.search_boxMainFarmacoCerca));
        assertTrue(shown(cerca, R.id.ListFarmacoCerca));
        assertFalse(shown(cerca, R.id.ListFarmacoFormulazioneCerca));

        // a row whose form is empty (not null)
        database("UPDATE TB_FORMULA SET FORMA_FARMACEUTICA = '' WHERE CODMINSAN = '028461029'");
        // A fresh search reads the edited row. The empty form leaves the last &%& field empty
        // instead of breaking the entry.
        back();
        search("dolore");
        type(cerca, R.id.search_boxMainFarmacoCerca, "supposte");
        tap(cerca, R.id.avviaRicFarmacoCerca);
        tapRow(cerca, R.id.ListFarmacoFormulazioneCerca, 0);
        assertEquals(asList("3009&%&TERMOFEN&%&028461029&%&1000 mg 10 supposte&%&"),
                asList(started(cerca).getStringArrayExtra("listaFarmaco")));
    }

    @Test
    public void indietroShowsTheSearchOptionsAgain() throws InterruptedException {
        search("dolore");
        // The options scroll view is hidden while results are shown.
        assertFalse(shown(cerca, R.id.scrollCerca));
        back();
        assertEquals("Ricerca full-text", text(cerca, R.id.intestazioneCerca));
        assertTrue(shown(cerca, R.id.scrollCerca));
        assertTrue(shown(cerca, R.id.homeButtonCerca));
        assertFalse(shown(cerca, R.id.listFarmacoCercaLayout));
    }

    /** Adds to the database a word found in as many monographs, each of one formulation. */
    private static void addWord(String word, int monographs) {
        // All inserts run in one transaction, committed before close.
        SQLiteDatabase db = writableDatabase();
        db.beginTransaction();
        List<String> ids = new ArrayList<String>();
        for (int i = 0; i < monographs; i++) {
            // Ids count up from 100000. Each row's CODMINSAN is 9 followed by the id, and its
            // ID_SCHEDA is the id itself.
            String id = String.valueOf(100000 + i);
            db.execSQL("INSERT INTO TB_FORMULA (CODMINSAN, ID_FARMACO, FORMULAZIONE, FORMA_FARMACEUTICA, STATO,"
                    + " TIPO_SCHEDA, ID_SCHEDA, PREZZO, ID_PT, ID_AZIENDA) VALUES (?, 3001, ?, 'compresse', 'A', 'R', ?,"
                    + " '1,00', 0, 1)", new Object[] {"9" + id, "confezione " + id, id});
            ids.add(id);
        }
        // The word row lists the ids joined by commas, e.g. 100000,100001 for two monographs.
        db.execSQL("INSERT INTO TB_PAROLE_0 VALUES (?, ?)", new Object[] {word, String.join(",", ids)});
        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();
    }

    private int found() {
        String header = text(cerca, R.id.intestazioneCerca);
        // Reads the number between the parentheses, e.g. Risultati (8) gives 8.
        return Integer.parseInt(header.substring(header.indexOf('(') + 1, header.indexOf(')')));
    }

    @Test
    public void interrompiStopsTheSearchAndShowsWhatWasFound() throws InterruptedException {
        addWord("ricorrente", 5000);
        type(cerca, R.id.search_boxMainCerca, "ricorrente");
        tap(cerca, R.id.avviaRicCerca);
        TextView percent = progress().getContentView().findViewById(R.id.percentualeRicerca);
        // Waits until the progress line no longer starts with (trovati 0, so some rows have been
        // found before stopping.
        waitUntil(() -> !percent.getText().toString().startsWith("(trovati 0 "));
        progress().getContentView().findViewById(R.id.interrompiRicerca).performClick();
        waitForResults();
        // Stopping early keeps a partial count strictly between 0 and 5000. The list shows that
        // many rows plus the heading row.
        assertTrue(found() > 0 && found() < 5000);
        assertEquals(found() + 1, rows(cerca, R.id.ListFarmacoCerca, R.id.nomeFarmaco).size());
    }

    @Test
    public void confirmationAt500StopsOrGoesOn() throws InterruptedException {
        addWord("ricorrente", 5000);
        type(cerca, R.id.search_boxMainCerca, "ricorrente");
        tap(cerca, R.id.avviaRicCerca);
        // With 5000 matches, a confirmation dialog appears during the search. Its positive button
        // stops it with at least 500 found.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Richiesta di conferma", shadowOf(confirm).getTitle().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // Interrompi
        waitForResults();
        assertTrue(found() >= 500 && found() < 5000);

        back();
        // reset clears the old dialog so waitUntil waits for a new one. The box still holds the
        // word, so the same search runs again.
        ShadowAlertDialog.reset();
        tap(cerca, R.id.avviaRicCerca);
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // Prosegui
        waitForResults();
        // The negative button lets the search run on to all 5000 matches.
        assertEquals(5000, found());
    }
}
