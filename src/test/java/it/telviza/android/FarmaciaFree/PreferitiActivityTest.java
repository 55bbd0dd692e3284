/*
 * Checks the favourites section. Three drugs are added from their sheets, and the list then shows
 * them in the order they were added. A row opens its sheet, which steps through the favourites
 * with previous and next. The edit screen marks rows and removes the marked ones when finished, or
 * keeps everything when left through back.
 */
package it.telviza.android.FarmaciaFree;

import static it.telviza.android.FarmaciaFree.Percorso.*;
import static it.telviza.android.FarmaciaFree.SchedaFarmacoActivityTest.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PreferitiActivityTest {

    /**
     * Favourites in the order addFavourites adds them, which is also the order the list is
     * expected to show.
     */
    private static final List<String> FAVOURITES = asList("400 mg 12 compresse rivestite",
            "600 mg 10 bustine", "500 mg 20 compresse");

    /** Adds three drugs to the favourites from their sheets. */
    private static void addFavourites() {
        // Each sheet is reached by letter, name and formulation through the Farmaci section. Its
        // favourites button is then tapped and the dialog's confirm button pressed.
        Activity[] sheets = {fromFarmaci("A", "ALGOFEN(3)", "400 mg 12 compresse rivestite"),
                fromFarmaci("B", "BRONCOMUC(2)", "600 mg 10 bustine"),
                fromFarmaci("T", "TERMOFEN(2)", "500 mg 20 compresse")};
        for (Activity sheet : sheets) {
            tap(sheet, R.id.buttonPreferitiScheda);
            dialogButton(R.id.confermaAlertDialogPreferiti);
        }
    }

    @Test
    public void withoutFavouritesSaysSoAndModificaDoesNothing() {
        PreferitiActivity preferiti = section(PreferitiActivity.class, "Preferiti");
        assertEquals("Non ci sono farmaci tra i preferiti", text(preferiti, R.id.emptyPreferiti));
        assertFalse(shown(preferiti, R.id.listFarmaciPreferiti));
        // With no favourites the edit button cannot be clicked, so tap could not be used here.
        assertFalse(preferiti.findViewById(R.id.buttonModificaPreferiti).isClickable());
    }

    @Test
    public void rowOpensItsSheetAndStepsThroughTheFavourites() {
        addFavourites();
        PreferitiActivity preferiti = section(PreferitiActivity.class, "Preferiti");
        assertEquals(FAVOURITES, rows(preferiti, R.id.listFarmaciPreferiti, R.id.formulazioneFarmaco));
        assertEquals(asList("ALGOFEN", "BRONCOMUC", "TERMOFEN"), rows(preferiti, R.id.listFarmaciPreferiti, R.id.nomeFarmaco));

        tapRow(preferiti, R.id.listFarmaciPreferiti, R.id.formulazioneFarmaco, "600 mg 10 bustine");
        Activity sheet = follow(preferiti);
        assertEquals("600 mg 10 bustine", text(sheet, R.id.formulazioneSchedaFarmaco));
        // Previous and next follow the list order: from the second favourite, previous reaches the
        // first, and two taps on next reach the third. On the last favourite, the disabled next
        // button is shown.
        tap(sheet, R.id.buttonPrecedente);
        assertEquals("400 mg 12 compresse rivestite", text(sheet, R.id.formulazioneSchedaFarmaco));
        tap(sheet, R.id.buttonSuccessiva);
        tap(sheet, R.id.buttonSuccessiva);
        assertEquals("500 mg 20 compresse", text(sheet, R.id.formulazioneSchedaFarmaco));
        assertTrue(shown(sheet, R.id.buttonSuccessivaDisabled));
    }

    @Test
    public void modificaRemovesTheMarkedFavourites() {
        // database opens the restored file, so this change is already in place before the sheets
        // and lists read it.
        database("UPDATE TB_FORMULA SET FORMA_FARMACEUTICA = '' WHERE CODMINSAN = '016180013'"); // a kept row: empty form
        addFavourites();
        PreferitiActivity preferiti = section(PreferitiActivity.class, "Preferiti");
        // Editing finishes the favourites screen and starts the edit screen in its place.
        tap(preferiti, R.id.buttonModificaPreferiti);
        assertTrue(preferiti.isFinishing());
        ModPreferitiActivity modifica = follow(preferiti);
        assertEquals(FAVOURITES, rows(modifica, R.id.listDataModPreferiti, R.id.formulazioneModFarmaco));

        // Each tap toggles a row's mark: row 0 is marked once and shows deletepush, while row 1 is
        // marked and then unmarked and shows delete again.
        tapRow(modifica, R.id.listDataModPreferiti, 0);
        tapRow(modifica, R.id.listDataModPreferiti, 1);
        tapRow(modifica, R.id.listDataModPreferiti, 1); // tapped again: kept
        assertTrue(shows(row(modifica, R.id.listDataModPreferiti, 0).findViewById(R.id.deletePushModPreferiti),
                R.drawable.deletepush));
        assertTrue(shows(row(modifica, R.id.listDataModPreferiti, 1).findViewById(R.id.deletePushModPreferiti),
                R.drawable.delete));

        // Fine removes the marked row 0 and starts a new favourites screen, which lists the second
        // and third favourites.
        tap(modifica, R.id.buttonFineModPreferiti);
        PreferitiActivity after = follow(modifica);
        assertEquals(FAVOURITES.subList(1, 3), rows(after, R.id.listFarmaciPreferiti, R.id.formulazioneFarmaco));

        tap(after, R.id.buttonModificaPreferiti);
        ModPreferitiActivity again = follow(after);
        // Row 0 is marked again, but back starts the favourites screen without removing it.
        tapRow(again, R.id.listDataModPreferiti, 0);
        tap(again, R.id.buttonIndietroModPreferiti); // leaves without removing
        assertEquals(FAVOURITES.subList(1, 3), rows(follow(again), R.id.listFarmaciPreferiti, R.id.formulazioneFarmaco));
    }
}
