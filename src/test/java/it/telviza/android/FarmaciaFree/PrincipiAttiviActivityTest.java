/*
 * Drives the active-ingredient screen through Robolectric as a user would, and checks what its
 * lists, search bar, header and buttons show after each tap against the app's fixture data. Within
 * a test the taps run in order, and later asserts depend on the screen the earlier taps left
 * behind. A new sheet is checked through the intent the activity starts, and in one case by
 * following it to the started sheet and reading its fields.
 */
package it.telviza.android.FarmaciaFree;

import static it.telviza.android.FarmaciaFree.Percorso.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PrincipiAttiviActivityTest {

    /**
     * JUnit 4 builds a new test instance for every test method, so each test starts from a fresh
     * screen and no state carries over between tests.
     */
    private final PrincipiAttiviActivity principi = section(PrincipiAttiviActivity.class, "Principi");

    @Test
    public void browsesIngredientsByLetter() {
        // Before any letter is chosen, the data list starts with the "A" header. Suffixed names
        // open a medicine list, plain names open a sheet directly, and bracketed names open
        // nothing, as the later tests show.
        assertEquals(asList("A", "ACETILCISTEINA(2)", "ACIDO ACETILSALICILICO(2)", "[AMOXICILLINA]"),
                rows(principi, R.id.ListViewDataPrincipi, R.id.childText));
        // Tapping a letter in the order list replaces the data list with that letter's group, with
        // the header first.
        tapRow(principi, R.id.ListViewOrdinePrincipi, R.id.childOrdineText, "D");
        assertEquals(asList("D", "DESTROMETORFANO", "DICLOFENAC(2)"),
                rows(principi, R.id.ListViewDataPrincipi, R.id.childText));
    }

    @Test
    public void searchesIngredientsByText() {
        // The search bar starts hidden and the magnifier button reveals it. An empty query only
        // raises the toast and runs no search.
        assertFalse(shown(principi, R.id.cercaPrincipiLayout));
        tap(principi, R.id.imageButtonCercaPrincipi);
        tap(principi, R.id.avviaRicPrincipi);
        assertEquals("Inserire la parola da ricercare", ShadowToast.getTextOfLatestToast());

        type(principi, R.id.search_boxMainPrincipi, "ina");
        tap(principi, R.id.avviaRicPrincipi);
        // The lower-case "ina" matches upper-case names anywhere inside them. Results keep their
        // suffix and brackets but have no letter header.
        assertEquals(asList("ACETILCISTEINA(2)", "[AMOXICILLINA]"),
                rows(principi, R.id.ListViewRicercaPrincipi, R.id.childText));
        tapRow(principi, R.id.ListViewRicercaPrincipi, R.id.childText, "[AMOXICILLINA]");
        assertNull(shadowOf(principi).getNextStartedActivity()); // no medicines: nothing to open

        // Cancelling empties the box, brings the two browse lists back and hides the results.
        tap(principi, R.id.anullaRicPrincipi);
        assertEquals("", text(principi, R.id.search_boxMainPrincipi));
        assertTrue(shown(principi, R.id.ListViewDataPrincipi));
        assertTrue(shown(principi, R.id.ListViewOrdinePrincipi));
        assertFalse(shown(principi, R.id.ListViewRicercaPrincipi));
    }

    @Test
    public void opensTheMedicinesOfAnIngredient() {
        // The same activity switches to the ingredient's medicine list and changes the header
        // text.
        tapRow(principi, R.id.ListViewDataPrincipi, R.id.childText, "ACETILCISTEINA(2)");
        assertEquals("Lista farmaci", text(principi, R.id.intestazionePrincipi));
        assertEquals(asList("ACETILCISTEINA", "BRONCOMUC", "BRONCOMUC"),
                rows(principi, R.id.listFormulazionePrincipi, R.id.nomeFarmaco));
        // The syrup row is found by its formulation instead of a fixed index, so the check does
        // not depend on where it sits between the two BRONCOMUC rows.
        int syrup = rows(principi, R.id.listFormulazionePrincipi, R.id.formulazioneFarmaco)
                .indexOf("20 mg/ml sciroppo 200 ml");
        assertEquals("€ 7,90", text(row(principi, R.id.listFormulazionePrincipi, syrup), R.id.prezzoFarmaco));
        assertTrue(shows(row(principi, R.id.listFormulazionePrincipi, syrup).findViewById(R.id.tipoScheda),
                R.drawable.iconamono));

        // Back returns to the ingredient browser inside the same activity. Home then finishes the
        // activity.
        tap(principi, R.id.indietroButtonPrincipi);
        assertEquals("Principi attivi", text(principi, R.id.intestazionePrincipi));
        assertTrue(shown(principi, R.id.ListViewDataPrincipi));
        assertFalse(shown(principi, R.id.listFormulazionePrincipi));
        tap(principi, R.id.homeButtonPrincipi);
        assertTrue(principi.isFinishing());
    }

    @Test
    public void filtersTheMedicinesAndOpensARow() {
        tapRow(principi, R.id.ListViewDataPrincipi, R.id.childText, "ACETILCISTEINA(2)");
        // With a medicine list open, the same search button filters that list by formulation into
        // a separate results list.
        tap(principi, R.id.imageButtonCercaPrincipi);
        type(principi, R.id.search_boxMainPrincipi, "sciroppo");
        tap(principi, R.id.avviaRicPrincipi);
        assertEquals(asList("20 mg/ml sciroppo 200 ml"),
                rows(principi, R.id.ListViewRicercaFarmacoPrincipi, R.id.formulazioneFarmaco));
        tapRow(principi, R.id.ListViewRicercaFarmacoPrincipi, 0);
        // The listaFarmaco extra holds only the filtered rows, one here, and position 0 indexes
        // into it.
        Intent sheet = started(principi);
        assertEquals(SchedaFarmacoActivity.class.getName(), sheet.getComponent().getClassName());
        assertEquals("016180025", sheet.getStringExtra("codMinSanFarmaco"));
        assertEquals("20 mg/ml sciroppo 200 ml; ", sheet.getStringExtra("formulazioneForma"));
        assertEquals(1, sheet.getStringArrayExtra("listaFarmaco").length);
        assertEquals(0, sheet.getIntExtra("position", -1));
    }

    @Test
    public void opensSheetsFromRowsAndSingleMedicineNames() {
        tapRow(principi, R.id.ListViewDataPrincipi, R.id.childText, "ACIDO ACETILSALICILICO(2)");
        // Tapping a formulation row passes the whole list and the row's position. The entry at
        // that position holds the same code between "&%&" separators, which ties the two extras
        // together.
        tapRow(principi, R.id.listFormulazionePrincipi, R.id.formulazioneFarmaco, "75 mg 30 compresse gastroresistenti");
        Intent row = started(principi);
        String[] list = row.getStringArrayExtra("listaFarmaco");
        assertEquals("035791024", row.getStringExtra("codMinSanFarmaco"));
        assertTrue(list[row.getIntExtra("position", -1)].contains("&%&035791024&%&"));

        tap(principi, R.id.indietroButtonPrincipi);
        tapRow(principi, R.id.ListViewOrdinePrincipi, R.id.childOrdineText, "D");
        tapRow(principi, R.id.ListViewDataPrincipi, R.id.childText, "DESTROMETORFANO");
        // A plain ingredient name opens its single medicine's sheet at once, and the started sheet
        // can be read like any activity.
        SchedaFarmacoActivity sheet = follow(principi);
        assertEquals("DESTROSED", text(sheet, R.id.intestazioneSchedaFarmaco));
        assertEquals("DESTROMETORFANO", text(sheet, R.id.valorePrincipio));

        tap(principi, R.id.imageButtonCercaPrincipi);
        type(principi, R.id.search_boxMainPrincipi, "metorf");
        tap(principi, R.id.avviaRicPrincipi);
        // A search result opens its sheet the same way a browse row does. The back-from-search
        // button stays hidden afterwards.
        tapRow(principi, R.id.ListViewRicercaPrincipi, R.id.childText, "DESTROMETORFANO");
        assertEquals("DESTROSED", started(principi).getStringExtra("nomeFarmaco"));
        assertFalse(shown(principi, R.id.indietroRicercaButtonPrincipi));
    }
}
