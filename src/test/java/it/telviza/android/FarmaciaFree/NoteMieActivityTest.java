/*
 * Checks the personal-notes section. With no notes it shows a message instead of the list. Notes
 * written on drug sheets reached from the Farmaci section are listed with a title and the note's
 * text, and tapping one reopens the sheet it came from. A note is dropped from the list once the
 * database no longer holds its drug or substance.
 */
package it.telviza.android.FarmaciaFree;

import static it.telviza.android.FarmaciaFree.Percorso.*;
import static it.telviza.android.FarmaciaFree.SchedaFarmacoActivityTest.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NoteMieActivityTest {

    @Test
    public void withoutNotesSaysSo() {
        NoteMieActivity note = section(NoteMieActivity.class, "mieNote");
        assertEquals("Non hai inserito note personali", text(note, R.id.emptyNoteMie));
        assertFalse(shown(note, R.id.ListViewNoteMie));
    }

    @Test
    public void listsTheNotesWrittenOnTheSheetsAndOpensTheirDrug() {
        // The note written in the active-ingredient block is titled with the substance plus
        // "(principio attivo)". The one written in the formulation block is titled with the drug
        // name, as the titles asserted below show.
        Activity algofen = fromFarmaci("A", "ALGOFEN(3)", "400 mg 12 compresse rivestite");
        writeNote(algofen, R.id.blockNotePrincipio, R.id.note_boxPrincipio, R.id.closeButtonNotePrincipio,
                "a stomaco pieno");
        Activity termofen = fromFarmaci("T", "TERMOFEN(2)", "500 mg 20 compresse");
        writeNote(termofen, R.id.blockNoteFormulazione, R.id.note_boxFormulazione, R.id.closeButtonNoteFormulazione,
                "scatola in auto");

        NoteMieActivity note = section(NoteMieActivity.class, "mieNote");
        assertEquals(asList("IBUPROFENE(principio attivo)", "TERMOFEN"), rows(note, R.id.ListViewNoteMie, R.id.titoloNoteMie));
        assertEquals(asList("a stomaco pieno", "scatola in auto"), rows(note, R.id.ListViewNoteMie, R.id.descrizioneNoteMie));

        tapRow(note, R.id.ListViewNoteMie, R.id.titoloNoteMie, "IBUPROFENE(principio attivo)");
        // The sheet opens on the same formulation, with the note shown in its ingredient block.
        Activity sheet = follow(note);
        assertEquals("ALGOFEN", text(sheet, R.id.intestazioneSchedaFarmaco));
        assertEquals("400 mg 12 compresse rivestite", text(sheet, R.id.formulazioneSchedaFarmaco));
        assertEquals("a stomaco pieno", text(sheet, R.id.textNotePrincipio));

        // a note whose drug or substance a later database no longer has is left out
        database("DELETE FROM TB_FORMULA WHERE CODMINSAN = '028461017'");
        // Removing that formulation leaves only the substance note, and removing the substance as
        // well empties the list.
        assertEquals(asList("IBUPROFENE(principio attivo)"), myNotes(R.id.titoloNoteMie));
        database("DELETE FROM TB_SOSTANZA WHERE ID_SOSTANZA = 7006");
        assertEquals(asList(), myNotes(R.id.titoloNoteMie));
    }
}
