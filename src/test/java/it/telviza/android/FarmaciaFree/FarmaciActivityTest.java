/*
 * Drives the drug-names section through the Percorso helpers the way a user would. The tests
 * browse names by initial letter, search names, open a name's formulations and filter them. They
 * also check which sheet screen a formulation or a name starts, and with which extras. Lists are
 * read back through their adapters, so a disabled header row reads as its title, such as "A", and
 * an enabled row reads as the TextView asked for.
 */
package it.telviza.android.FarmaciaFree;

import static it.telviza.android.FarmaciaFree.Percorso.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FarmaciActivityTest {

    /**
     * JUnit makes a new instance for each test, so each test starts its own screen. section also
     * idles the main looper, so the lists are filled before the first assertion.
     */
    private final FarmaciActivity farmaci = section(FarmaciActivity.class, "Farmaci");

    @Test
    public void browsesNamesByLetter() {
        // The leading "A" is the letter's header row. "[ARTRODOL]" is the bracketed name that, as
        // the phone-sheet test shows, opens a sheet directly instead of a formulation list.
        assertEquals(asList("A", "ALGOFEN(3)", "ANTIFLU", "[ARTRODOL]"), rows(farmaci, R.id.listData, R.id.childText));
        tapRow(farmaci, R.id.listOrdine, R.id.childOrdineText, "T");
        assertEquals(asList("T", "TERMOFEN(2)"), rows(farmaci, R.id.listData, R.id.childText));
        tapRow(farmaci, R.id.listOrdine, R.id.childOrdineText, "Q");
        // A letter with no names leaves the list empty, including its header.
        assertEquals(asList(), rows(farmaci, R.id.listData, R.id.childText));
    }

    @Test
    public void searchesNamesByText() {
        // While the box is still empty, starting a search only shows a toast and keeps the results
        // list hidden.
        tap(farmaci, R.id.avviaRic);
        assertEquals("Inserire la parola da ricercare", ShadowToast.getTextOfLatestToast());
        assertFalse(shown(farmaci, R.id.listRicercaFarmaci));

        // Lower-case "fen" matches the upper-case names.
        type(farmaci, R.id.search_boxMain, "fen");
        tap(farmaci, R.id.avviaRic);
        assertEquals(asList("ALGOFEN(3)", "TERMOFEN(2)"), rows(farmaci, R.id.listRicercaFarmaci, R.id.childText));
        assertFalse(shown(farmaci, R.id.listData));

        tap(farmaci, R.id.anullaRic);
        assertEquals("", text(farmaci, R.id.search_boxMain));
        assertTrue(shown(farmaci, R.id.listData));
        assertTrue(shown(farmaci, R.id.listOrdine));
        assertFalse(shown(farmaci, R.id.listRicercaFarmaci));
    }

    @Test
    public void opensTheFormulationsOfAName() {
        tapRow(farmaci, R.id.listData, R.id.childText, "ALGOFEN(3)");
        assertEquals("Lista farmaci", text(farmaci, R.id.intestazioneFarmaci));
        assertEquals(asList("ALGOFEN", "ALGOFEN", "ALGOFEN", "ALGOFEN GEL"),
                rows(farmaci, R.id.listFormulazioneFarmaci, R.id.nomeFarmaco));
        // Positions are looked up by text so the checks do not depend on which of the three
        // ALGOFEN rows carries that formulation. The gel row is the one that shows no sheet icon
        // (0 means no drawable in shows).
        int gel = rows(farmaci, R.id.listFormulazioneFarmaci, R.id.nomeFarmaco).indexOf("ALGOFEN GEL");
        int rcp = rows(farmaci, R.id.listFormulazioneFarmaci, R.id.formulazioneFarmaco).indexOf("400 mg 12 compresse rivestite");
        View row = row(farmaci, R.id.listFormulazioneFarmaci, rcp);
        assertEquals("€ 7,50", text(row, R.id.prezzoFarmaco));
        assertEquals("ACME FARMA S.p.A.", text(row, R.id.aziendaFarmaco));
        assertTrue(shows(row.findViewById(R.id.tipoScheda), R.drawable.iconarcp));
        assertTrue(shows(row(farmaci, R.id.listFormulazioneFarmaci, gel).findViewById(R.id.tipoScheda), 0));

        tap(farmaci, R.id.IndietroFarmaci);
        assertEquals("Farmaci", text(farmaci, R.id.intestazioneFarmaci));
        assertTrue(shown(farmaci, R.id.listData));
        assertFalse(shown(farmaci, R.id.listFormulazioneFarmaci));
        tap(farmaci, R.id.homeButtonFarmaci);
        assertTrue(farmaci.isFinishing());
    }

    @Test
    public void filtersTheFormulationsAndGoesBackToTheNameResults() {
        type(farmaci, R.id.search_boxMain, "ALGO");
        tap(farmaci, R.id.avviaRic);
        tapRow(farmaci, R.id.listRicercaFarmaci, R.id.childText, "ALGOFEN(3)");
        // While a name's formulations are open, a second search in the same box filters those
        // formulations instead of the names, so "gel" keeps only "5% gel 50 g".
        type(farmaci, R.id.search_boxMain, "gel");
        tap(farmaci, R.id.avviaRic);
        assertEquals(asList("5% gel 50 g"), rows(farmaci, R.id.listRicercaFormulaFarmaci, R.id.formulazioneFarmaco));
        assertFalse(shown(farmaci, R.id.listFormulazioneFarmaci));

        tapRow(farmaci, R.id.listRicercaFormulaFarmaci, 0);
        // The intent carries only the filtered row. listaFarmaco has that single entry, with its
        // fields joined by "&%&", and position 0 points at it.
        Intent sheet = started(farmaci);
        assertEquals("024680035", sheet.getStringExtra("codMinSanFarmaco"));
        assertArrayEquals(new String[] {"3002&%&ALGOFEN GEL&%&024680035&%&5% gel 50 g&%&gel"},
                sheet.getStringArrayExtra("listaFarmaco"));
        assertEquals(0, sheet.getIntExtra("position", -1));

        // Back from the filtered formulations returns to the results of the earlier name search,
        // not to letter browsing.
        tap(farmaci, R.id.IndietroFarmaci);
        assertTrue(shown(farmaci, R.id.listRicercaFarmaci));
        assertFalse(shown(farmaci, R.id.listRicercaFormulaFarmaci));
    }

    /**
     * Opens ALGOFEN's formulations from the browsing list, taps the given one and returns the
     * intent of the screen it started. started fails the test if no screen was started.
     */
    private Intent openRow(String formulation) {
        tapRow(farmaci, R.id.listData, R.id.childText, "ALGOFEN(3)");
        tapRow(farmaci, R.id.listFormulazioneFarmaci, R.id.formulazioneFarmaco, formulation);
        return started(farmaci);
    }

    @Test
    public void rowOpensPhoneSheetWithItsListAndPosition() {
        Intent intent = openRow("400 mg 12 compresse rivestite");
        assertEquals(SchedaFarmacoActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("3001", intent.getStringExtra("idFarmaco"));
        assertEquals("ALGOFEN", intent.getStringExtra("nomeFarmaco"));
        assertEquals("024680023", intent.getStringExtra("codMinSanFarmaco"));
        assertEquals("400 mg 12 compresse rivestite;compresse rivestite", intent.getStringExtra("formulazioneForma"));
        String[] list = intent.getStringArrayExtra("listaFarmaco");
        // The list holds three entries, and position indexes the tapped one, whose fields repeat
        // the separate extras. formulazioneForma joins the formulation and the form with ";".
        assertEquals(3, list.length);
        assertEquals("3001&%&ALGOFEN&%&024680023&%&400 mg 12 compresse rivestite&%&compresse rivestite",
                list[intent.getIntExtra("position", -1)]);

        // The bracketed ARTRODOL opens its sheet at once. follow starts that sheet with the intent
        // that was sent, which has no formulazioneForma extra.
        tap(farmaci, R.id.IndietroFarmaci);
        tapRow(farmaci, R.id.listData, R.id.childText, "[ARTRODOL]");
        SchedaFarmacoActivity sheet = follow(farmaci);
        assertEquals("ARTRODOL", text(sheet, R.id.intestazioneSchedaFarmaco));
        assertNull(sheet.getIntent().getStringExtra("formulazioneForma"));
    }

    @Test
    @Config(qualifiers = "w800dp-h1280dp")
    public void rowOpensTabletSheetOnTallDisplays() {
        Intent intent = openRow("5% gel 50 g");
        assertEquals(SchedaFarmacoActivityTab.class.getName(), intent.getComponent().getClassName());
        assertEquals("024680035", intent.getStringExtra("codMinSanFarmaco"));
        tap(farmaci, R.id.IndietroFarmaci);
        tapRow(farmaci, R.id.listData, R.id.childText, "ANTIFLU");
        SchedaFarmacoActivityTab sheet = follow(farmaci);
        assertEquals("ANTIFLU", text(sheet, R.id.intestazioneSchedaFarmacoTab));
    }
}
