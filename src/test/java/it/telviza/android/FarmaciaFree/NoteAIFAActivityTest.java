/*
 * Checks the AIFA notes section. The list shows each note's number and title, and tapping a note
 * swaps the list for a web view with its text. Back restores the list it came from, the title
 * search narrows the notes, and the home button closes the section.
 */
package it.telviza.android.FarmaciaFree;

import static it.telviza.android.FarmaciaFree.Percorso.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NoteAIFAActivityTest {

    private final NoteAIFAActivity aifa = section(NoteAIFAActivity.class, "noteAIFA");

    /**
     * Returns the HTML last passed to the web view through loadDataWithBaseURL, which is how the
     * note's text reaches it.
     */
    private String page() {
        return shadowOf((WebView) aifa.findViewById(R.id.webViewNoteAIFA)).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void listsTheNotesAndShowsOne() {
        // Rows are read in adapter order, so index 2 is Nota 66's title.
        assertEquals(asList("Nota 1", "Nota 13", "Nota 66"), rows(aifa, R.id.ListViewNoteAIFA, R.id.numeroNote));
        assertEquals("FANS non selettivi e coxib", rows(aifa, R.id.ListViewNoteAIFA, R.id.titoloNote).get(2));
        tapRow(aifa, R.id.ListViewNoteAIFA, R.id.numeroNote, "Nota 13");
        assertEquals("Nota 13", text(aifa, R.id.intestazioneNoteAIFA));
        assertTrue(shown(aifa, R.id.webViewNoteAIFA));
        assertFalse(shown(aifa, R.id.ListViewNoteAIFA));
        assertTrue(page().contains("Ipolipemizzanti: statine e fibrati"));

        tap(aifa, R.id.indietroButtonNoteAIFA);
        assertEquals("Note AIFA", text(aifa, R.id.intestazioneNoteAIFA));
        assertTrue(shown(aifa, R.id.ListViewNoteAIFA));
        assertFalse(shown(aifa, R.id.webViewNoteAIFA));
        tap(aifa, R.id.homeButtonNoteAIFA);
        assertTrue(aifa.isFinishing());
    }

    @Test
    public void searchNarrowsTheNotesByTitle() {
        tap(aifa, R.id.avviaRicNoteAIFA);
        assertEquals("Inserire la parola da ricercare", ShadowToast.getTextOfLatestToast());

        // Lower-case "fans" matches the title "FANS non selettivi e coxib", so only Nota 66 is
        // left.
        type(aifa, R.id.search_boxMainNoteAIFA, "fans");
        tap(aifa, R.id.avviaRicNoteAIFA);
        assertEquals(asList("Nota 66"), rows(aifa, R.id.ListViewRicercaNoteAIFA, R.id.numeroNote));
        assertFalse(shown(aifa, R.id.ListViewNoteAIFA));
        tapRow(aifa, R.id.ListViewRicercaNoteAIFA, 0);
        assertTrue(page().contains("FANS non selettivi e coxib"));
        // Back from a note opened from the search returns to the search results, not to the full
        // list.
        tap(aifa, R.id.indietroButtonNoteAIFA);
        assertTrue(shown(aifa, R.id.ListViewRicercaNoteAIFA));

        tap(aifa, R.id.anullaRicNoteAIFA);
        assertEquals("", text(aifa, R.id.search_boxMainNoteAIFA));
        assertTrue(shown(aifa, R.id.ListViewNoteAIFA));
        assertFalse(shown(aifa, R.id.ListViewRicercaNoteAIFA));
    }
}
