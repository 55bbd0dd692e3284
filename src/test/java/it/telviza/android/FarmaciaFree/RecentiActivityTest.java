/*
 * Fills the recent-visits screen by opening drug sheets from company lists and stepping through
 * them with next and previous. It then checks the row order, the limit of ten rows and what a
 * tapped row opens. The helper returns the formulations it saw newest first, so each test can
 * prepend every batch and compare the head of the accumulated list with the screen. One test runs
 * under a tall-display qualifier, where the rows open the tablet sheet instead.
 */
package it.telviza.android.FarmaciaFree;

import static it.telviza.android.FarmaciaFree.Percorso.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class RecentiActivityTest {

    /**
     * Opens the medicine of a company's list at row first and steps with "next" (step 1) or
     * "previous" (step -1) through the others; returns the formulations shown, most recent first.
     */
    static List<String> visitCompany(String letter, String company, int first, int step, int drugs) {
        AziendeActivity aziende = section(AziendeActivity.class, "Aziende");
        tapRow(aziende, R.id.ListViewOrdineAziende, R.id.childOrdineText, letter);
        tapRow(aziende, R.id.ListViewDataAziende, R.id.childText, company);
        tapRow(aziende, R.id.listFormulazioneAziende, first);
        Activity sheet = follow(aziende);
        // The display size decides which sheet class opens, so the button and field ids are picked
        // to match that class.
        boolean tablet = sheet instanceof SchedaFarmacoActivityTab;
        int button = step > 0 ? (tablet ? R.id.buttonSuccessivaTab : R.id.buttonSuccessiva)
                : (tablet ? R.id.buttonPrecedenteTab : R.id.buttonPrecedente);
        List<String> shown = new ArrayList<String>();
        for (int i = 0; i < drugs; i++) {
            // The first sheet is read as it was opened, and each later pass steps once before
            // reading, so drugs counts sheets seen, not taps. For example, first 4 with step -1
            // and drugs 4 reads rows 4, 3, 2 and 1.
            if (i > 0)
                tap(sheet, button);
            // Inserting at index 0 keeps the newest visit first, which is the order the recents
            // list is expected to show.
            shown.add(0, text(sheet, tablet ? R.id.formulazioneSchedaFarmacoTab : R.id.formulazioneSchedaFarmaco));
        }
        return shown;
    }

    @Test
    public void withoutVisitsSaysSo() {
        RecentiActivity recenti = section(RecentiActivity.class, "Recenti");
        assertEquals("Non hai visitato nessuna scheda farmaco", text(recenti, R.id.emptyRecenti));
        assertFalse(shown(recenti, R.id.ListViewRecenti));
    }

    @Test
    public void listsTheLastTenVisitedSheetsAndOpensOne() {
        List<String> visited = new ArrayList<String>();
        visited.addAll(0, visitCompany("B", "BETA HEALTHCARE S.p.A.(6)", 1, 1, 6));
        visited.addAll(0, visitCompany("A", "ACME FARMA S.p.A.(4)", 4, -1, 4)); // through previous
        AziendeActivity aziende = section(AziendeActivity.class, "Aziende");
        tapRow(aziende, R.id.ListViewDataAziende, R.id.childText, "ALFA PHARMA S.r.l."); // ANTIFLU by name
        // A company name without a count suffix opens its single sheet directly, which adds one
        // visit.
        visited.add(0, text(follow(aziende), R.id.formulazioneSchedaFarmaco));
        visited.addAll(0, visitCompany("Z", "ZETA GENERICI S.r.l.(3)", 1, 1, 1));

        RecentiActivity recenti = section(RecentiActivity.class, "Recenti");
        assertFalse(shown(recenti, R.id.emptyRecenti));
        List<String> rows = rows(recenti, R.id.ListViewRecenti, R.id.formulazioneFarmaco);
        // The visits add up to 6 + 4 + 1 + 1 = 12, so only the ten newest are expected and the two
        // oldest BETA sheets drop out.
        assertEquals(visited.subList(0, 10), rows);
        assertEquals("€ 2,20", text(row(recenti, R.id.ListViewRecenti, 0), R.id.prezzoFarmaco));
        assertEquals("ZETA GENERICI S.r.l.", text(row(recenti, R.id.ListViewRecenti, 0), R.id.aziendaFarmaco));

        // Row 2 opens the phone sheet with all ten recents as its list. Splitting the entry at the
        // given position on "&%&" gives the formulation at index 3, which matches the tapped row.
        tapRow(recenti, R.id.ListViewRecenti, 2);
        Intent intent = started(recenti);
        assertEquals(SchedaFarmacoActivity.class.getName(), intent.getComponent().getClassName());
        String[] list = intent.getStringArrayExtra("listaFarmaco");
        assertEquals(10, list.length);
        assertEquals(rows.get(2), list[intent.getIntExtra("position", -1)].split("&%&")[3]);
    }

    @Test
    @Config(qualifiers = "w800dp-h1280dp")
    public void rowOpensTheTabletSheetOnTallDisplays() {
        // Two visits are enough to give a row at index 1. Under this qualifier, tapping it opens
        // the tablet sheet with that row's formulation.
        visitCompany("Z", "ZETA GENERICI S.r.l.(3)", 1, 1, 2);
        RecentiActivity recenti = section(RecentiActivity.class, "Recenti");
        tapRow(recenti, R.id.ListViewRecenti, 1);
        Activity sheet = follow(recenti);
        assertTrue(sheet instanceof SchedaFarmacoActivityTab);
        assertEquals(rows(recenti, R.id.ListViewRecenti, R.id.formulazioneFarmaco).get(1),
                text(sheet, R.id.formulazioneSchedaFarmacoTab));
    }
}
