/*
 * Drives the companies section through Robolectric: the letter index, the company list, the search
 * bar, one company's medicine list and its filter, and the sheet started from a row. Each test
 * gets a fresh activity from section, opened with the check extra "Aziende". The tests assert on
 * visible rows and on the Intent recorded as started. A count in parentheses after a company name
 * is followed by a list of that many medicines. A name without a count opens a sheet directly, and
 * a bracketed name starts no activity.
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
public class AziendeActivityTest {

    private final AziendeActivity aziende = section(AziendeActivity.class, "Aziende");

    @Test
    public void browsesCompaniesByLetter() {
        // The first row is the letter header, followed by that letter's companies.
        assertEquals(asList("A", "ACME FARMA S.p.A.(4)", "ALFA PHARMA S.r.l.", "[AURORA LABORATORI]"),
                rows(aziende, R.id.ListViewDataAziende, R.id.childText));
        tapRow(aziende, R.id.ListViewDataAziende, R.id.childText, "[AURORA LABORATORI]");
        assertNull(shadowOf(aziende).getNextStartedActivity());
        // Picking a letter in the index replaces the company list with that letter's header and
        // companies.
        tapRow(aziende, R.id.ListViewOrdineAziende, R.id.childOrdineText, "Z");
        assertEquals(asList("Z", "ZETA GENERICI S.r.l.(3)"), rows(aziende, R.id.ListViewDataAziende, R.id.childText));
    }

    @Test
    public void searchesCompaniesByText() {
        // The search bar starts hidden. Searching with an empty box only shows a toast.
        assertFalse(shown(aziende, R.id.cercaAziendeLayout));
        tap(aziende, R.id.imageButtonCercaAziende);
        tap(aziende, R.id.avviaRicAziende);
        assertEquals("Inserire la parola da ricercare", ShadowToast.getTextOfLatestToast());

        // The lower-case words find names written as S.p.A., so the match ignores case.
        type(aziende, R.id.search_boxMainAziende, "s.p.a");
        tap(aziende, R.id.avviaRicAziende);
        assertEquals(asList("ACME FARMA S.p.A.(4)", "BETA HEALTHCARE S.p.A.(6)"),
                rows(aziende, R.id.ListViewRicercaAziende, R.id.childText));

        // Cancelling clears the box, hides the bar and brings back the company list in place of
        // the results.
        tap(aziende, R.id.anullaRicAziende);
        assertEquals("", text(aziende, R.id.search_boxMainAziende));
        assertFalse(shown(aziende, R.id.cercaAziendeLayout));
        assertTrue(shown(aziende, R.id.ListViewDataAziende));
        assertFalse(shown(aziende, R.id.ListViewRicercaAziende));
    }

    @Test
    public void opensTheMedicinesOfACompany() {
        // The medicine list opens in the same screen. Its heading becomes Lista farmaci, and its
        // first row repeats the company name.
        tapRow(aziende, R.id.ListViewDataAziende, R.id.childText, "ACME FARMA S.p.A.(4)");
        assertEquals("Lista farmaci", text(aziende, R.id.intestazioneAziende));
        assertEquals(asList("ACME FARMA S.p.A.", "ALGOFEN", "ALGOFEN", "ALGOFEN GEL", "TERMOFEN"),
                rows(aziende, R.id.listFormulazioneAziende, R.id.nomeFarmaco));
        // The row index is looked up by name, and the same row's formulation and company fields
        // are then read.
        int termofen = rows(aziende, R.id.listFormulazioneAziende, R.id.nomeFarmaco).indexOf("TERMOFEN");
        assertEquals("500 mg 20 compresse", text(row(aziende, R.id.listFormulazioneAziende, termofen),
                R.id.formulazioneFarmaco));
        assertEquals("ACME FARMA S.p.A.", text(row(aziende, R.id.listFormulazioneAziende, termofen),
                R.id.aziendaFarmaco));

        // Back restores the company heading and list; home finishes the activity.
        tap(aziende, R.id.indietroButtonAziende);
        assertEquals("Aziende", text(aziende, R.id.intestazioneAziende));
        assertTrue(shown(aziende, R.id.ListViewDataAziende));
        assertFalse(shown(aziende, R.id.listFormulazioneAziende));
        tap(aziende, R.id.homeButtonAziende);
        assertTrue(aziende.isFinishing());
    }

    @Test
    public void filtersTheMedicinesAndOpensARow() {
        // The filter works inside the open medicine list and shows its matches in a separate list.
        tapRow(aziende, R.id.ListViewDataAziende, R.id.childText, "ACME FARMA S.p.A.(4)");
        tap(aziende, R.id.imageButtonCercaAziende);
        type(aziende, R.id.search_boxMainAziende, "termo");
        tap(aziende, R.id.avviaRicAziende);
        assertEquals(asList("TERMOFEN"), rows(aziende, R.id.ListViewRicercaFarmacoAziende, R.id.nomeFarmaco));
        tapRow(aziende, R.id.ListViewRicercaFarmacoAziende, 0);
        Intent sheet = started(aziende);
        assertEquals("028461017", sheet.getStringExtra("codMinSanFarmaco"));
        assertEquals(0, sheet.getIntExtra("position", -1));
        // A filtered row sends only the filtered list, so the position is 0 in a one-entry array.
        assertEquals(1, sheet.getStringArrayExtra("listaFarmaco").length);
    }

    @Test
    public void opensSheetsFromRowsAndSingleMedicineCompanies() {
        tapRow(aziende, R.id.ListViewOrdineAziende, R.id.childOrdineText, "Z");
        tapRow(aziende, R.id.ListViewDataAziende, R.id.childText, "ZETA GENERICI S.r.l.(3)");
        tapRow(aziende, R.id.listFormulazioneAziende, R.id.nomeFarmaco, "DESTROSED");
        Intent row = started(aziende);
        assertEquals(SchedaFarmacoActivity.class.getName(), row.getComponent().getClassName());
        // The extra joins formulation and form with ';'. Here the formulation part is a single
        // space.
        assertEquals(" ;gocce orali, soluzione", row.getStringExtra("formulazioneForma"));
        String[] list = row.getStringArrayExtra("listaFarmaco");
        assertEquals(3, list.length);
        // The position indexes the full list of the company's three medicines. Each entry joins
        // id, name, code and further fields with &%&.
        assertTrue(list[row.getIntExtra("position", -1)].startsWith("3007&%&DESTROSED&%&042424015"));

        tap(aziende, R.id.indietroButtonAziende);
        tapRow(aziende, R.id.ListViewOrdineAziende, R.id.childOrdineText, "A");
        tapRow(aziende, R.id.ListViewDataAziende, R.id.childText, "ALFA PHARMA S.r.l.");
        // A company without a count starts its only medicine's sheet as soon as it is tapped.
        SchedaFarmacoActivity sheet = follow(aziende);
        assertEquals("ANTIFLU", text(sheet, R.id.intestazioneSchedaFarmaco));

        // A bracketed company reached from the search results shows no back button for the
        // results.
        tap(aziende, R.id.imageButtonCercaAziende);
        type(aziende, R.id.search_boxMainAziende, "aurora");
        tap(aziende, R.id.avviaRicAziende);
        tapRow(aziende, R.id.ListViewRicercaAziende, R.id.childText, "[AURORA LABORATORI]");
        assertFalse(shown(aziende, R.id.indietroRicercaButtonAziende));
    }
}
