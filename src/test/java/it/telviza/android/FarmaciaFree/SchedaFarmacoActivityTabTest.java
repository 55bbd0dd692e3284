/*
 * Repeats the drug sheet checks for the tablet layout, which the class-level tall-display
 * qualifier selects, where every view id carries the Tab suffix. The navigation, dialog, notes and
 * favourites helpers come from the phone sheet test through the static import, so each sheet is
 * reached by tapping through the Farmaci or Aziende lists. The TrovaWebView shadow records the
 * text that a find or an index tap searches for, which the tests read back instead of looking at a
 * rendered page. Recents, favourites and notes are read through their own screens, so the tests
 * check what was stored and not only what the sheet shows.
 */
package it.telviza.android.FarmaciaFree;

import static it.telviza.android.FarmaciaFree.Percorso.*;
import static it.telviza.android.FarmaciaFree.SchedaFarmacoActivityTest.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;

/** The drug sheet that the lists open on displays over 1023 px high. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h1280dp", shadows = TrovaWebView.class)
public class SchedaFarmacoActivityTabTest {

    /**
     * Opens the middle ALGOFEN formulation, between the 200 mg tablets and the gel, so both
     * previous and next have a target.
     */
    private static SchedaFarmacoActivityTab algofen400() {
        return (SchedaFarmacoActivityTab) fromFarmaci("A", "ALGOFEN(3)", "400 mg 12 compresse rivestite");
    }

    /**
     * Returns the HTML last loaded into the document WebView through its shadow. Only the latest
     * load is visible, so call it after the tap that loads the page.
     */
    private static String page(Activity sheet) {
        return shadowOf((WebView) sheet.findViewById(R.id.riassuntoSchedaRCPTab)).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void showsTheGeneralDataWithInlineDescriptions() {
        SchedaFarmacoActivityTab sheet = algofen400();
        // The two arrays are parallel: each id is checked against the string at the same index, so
        // a new field needs an entry in both at the same position.
        int[] fields = {R.id.intestazioneSchedaFarmacoTab, R.id.denominazioneFarmacoSchedaFarmacoTab,
                R.id.formulazioneSchedaFarmacoTab, R.id.valoreClasseSSNTab, R.id.valoreTipoRicettaTab,
                R.id.valorePianoTerapeuticoTab, R.id.valorePrezzoTab, R.id.valoreRimborsoTab, R.id.valoreIVATab,
                R.id.valoreGruppoTerapeutivoTab, R.id.indiceClasseATCTab, R.id.valoreClasseATCTab,
                R.id.valorePrincipioTab, R.id.valoreAziendaTab};
        // Unlike the phone sheet, the tablet shows class, prescription type and plan as full
        // descriptions, and shows reimbursement and VAT inside their parenthesised labels.
        String[] expected = {"ALGOFEN", "ALGOFEN", "400 mg 12 compresse rivestite",
                "Classe C: farmaco a carico del cittadino",
                "RR - Medicinale soggetto a prescrizione medica (ricetta ripetibile)", "Piano terapeutico non richiesto",
                "€ 7,50", "(rimborso € 0,00)", "(IVA 10 %)", "Antinfiammatori non steroidei", "M01AE01", "IBUPROFENE",
                "IBUPROFENE", "ACME FARMA S.p.A."};
        for (int i = 0; i < fields.length; i++)
            assertEquals(expected[i], text(sheet, fields[i]));
        // For this drug the commercio notice stays hidden.
        assertFalse(shown(sheet, R.id.commercioFarmacoSchedaFarmacoTab));

        // The gel has no therapeutic group, so its value view is hidden. Opening it after the 400
        // mg sheet makes it the newest row in Recenti.
        Activity gel = fromFarmaci("A", "ALGOFEN(3)", "5% gel 50 g");
        assertFalse(shown(gel, R.id.valoreGruppoTerapeutivoTab));
        RecentiActivity recenti = section(RecentiActivity.class, "Recenti");
        assertEquals(asList("5% gel 50 g", "400 mg 12 compresse rivestite"),
                rows(recenti, R.id.ListViewRecenti, R.id.formulazioneFarmaco));
    }

    @Test
    public void previousAndNextStepThroughTheList() {
        SchedaFarmacoActivityTab sheet = algofen400();
        // The formulation note is written first, so the later steps can check that it disappears
        // on another drug and returns on the way back.
        writeNote(sheet, R.id.blockNoteFormulazioneTab, R.id.note_boxFormulazioneTab,
                R.id.closeButtonNoteFormulazioneTab, "scatola in auto");
        tap(sheet, R.id.buttonPrecedenteTab);
        assertEquals("200 mg 12 compresse rivestite", text(sheet, R.id.formulazioneSchedaFarmacoTab));
        assertEquals("SOP - Medicinale senza obbligo di prescrizione", text(sheet, R.id.valoreTipoRicettaTab));
        // At the first drug of the list, the disabled previous button is shown.
        assertTrue(shown(sheet, R.id.buttonPrecedenteDisabledTab));
        tap(sheet, R.id.buttonSuccessivaTab);
        tap(sheet, R.id.monografiaButtonSchedaTab); // the RCP shown, then a drug without document or group
        tap(sheet, R.id.buttonSuccessivaTab);
        assertEquals("ALGOFEN GEL", text(sheet, R.id.intestazioneSchedaFarmacoTab));
        assertEquals("€ 8,20", text(sheet, R.id.valorePrezzoTab));
        // Stepping to a drug with no document brings the general data back, even though the RCP
        // was showing before the step.
        assertTrue(shown(sheet, R.id.centerLayoutSchedaProdottoTab));
        assertFalse(shown(sheet, R.id.intestazioneGruppoTerapeutivoTab));
        assertFalse(shown(sheet, R.id.textNoteFormulazioneTab));
        assertTrue(shown(sheet, R.id.buttonSuccessivaDisabledTab));

        // The favourite stored is the drug shown after the steps, not the one the sheet was opened
        // on.
        tap(sheet, R.id.buttonPreferitiSchedaTab);
        dialogButton(R.id.confermaAlertDialogPreferiti);
        assertEquals(asList("5% gel 50 g"), favourites());
        tap(sheet, R.id.buttonPrecedenteTab);
        assertTrue(shown(sheet, R.id.intestazioneGruppoTerapeutivoTab));
        assertTrue(shown(sheet, R.id.textNoteFormulazioneTab));

        Activity ibudol = fromBeta("400 mg 20 capsule molli"); // then TERMOFEN without ATC
        writeNote(ibudol, R.id.blockNotePrincipioTab, R.id.note_boxPrincipioTab, R.id.closeButtonNotePrincipioTab,
                "dopo i pasti");
        // Stepping to the next drug hides the ATC header and IBUDOL's ingredient note, and
        // stepping back restores both together with the ATC code.
        tap(ibudol, R.id.buttonSuccessivaTab);
        assertFalse(shown(ibudol, R.id.intestazioneClasseATCLayoutTab));
        assertFalse(shown(ibudol, R.id.textNotePrincipioTab));
        tap(ibudol, R.id.buttonPrecedenteTab);
        assertEquals("M01AE01", text(ibudol, R.id.indiceClasseATCTab));
        assertTrue(shown(ibudol, R.id.intestazioneClasseATCLayoutTab));
        assertTrue(shown(ibudol, R.id.textNotePrincipioTab));
    }

    @Test
    public void documentShowsTheRcpOrTheMonograph() {
        SchedaFarmacoActivityTab sheet = algofen400();
        // The document button replaces the general data with the WebView page, which for ALGOFEN
        // 400 is the RCP.
        tap(sheet, R.id.monografiaButtonSchedaTab);
        assertTrue(shown(sheet, R.id.riassuntoSchedaRCPTab));
        assertFalse(shown(sheet, R.id.centerLayoutSchedaProdottoTab));
        assertTrue(page(sheet).contains("Riassunto Caratteristiche Prodotto (RCP)"));
        assertTrue(page(sheet).contains("Ogni compressa rivestita contiene 400 mg di ibuprofene."));
        tap(sheet, R.id.generaliButtonSchedaTab);
        assertTrue(shown(sheet, R.id.centerLayoutSchedaProdottoTab));

        // Stepping loads the new drug's page even while the general data is showing, and ALGOFEN
        // 200 has only a monograph.
        tap(sheet, R.id.buttonPrecedenteTab);
        assertTrue(page(sheet).contains("Monografia"));
        assertTrue(page(sheet).contains("Trattamento del <b>dolore</b> lieve o moderato"));
        // The gel has neither an RCP nor a monograph, so the document button is hidden.
        assertFalse(shown(fromFarmaci("A", "ALGOFEN(3)", "5% gel 50 g"), R.id.monografiaButtonSchedaTab));
    }

    @Test
    public void indexJumpsToTheChosenSection() {
        SchedaFarmacoActivityTab sheet = algofen400();
        tap(sheet, R.id.monografiaButtonSchedaTab);
        // In document mode the index lists the page headings. Tapping one makes the page search
        // for that heading, which the shadow records, and closes the index.
        tap(sheet, R.id.buttonIndiceTab);
        assertEquals("4.1 Indicazioni terapeutiche", rows(sheet, R.id.listIndiceSchedaTab, R.id.indiceText).get(2));
        tapRow(sheet, R.id.listIndiceSchedaTab, R.id.indiceText, "4.8 Effetti indesiderati");
        TrovaWebView web = Shadow.extract(sheet.findViewById(R.id.riassuntoSchedaRCPTab));
        assertEquals("4.8 Effetti indesiderati", web.cercato);
        assertFalse(shown(sheet, R.id.indiceFrameSchedaTab));

        // With the general data showing, the index has a single entry, and the check button closes
        // its frame.
        tap(sheet, R.id.generaliButtonSchedaTab);
        tap(sheet, R.id.buttonIndiceTab);
        assertEquals(asList("Dati generali"), rows(sheet, R.id.listIndiceTab, R.id.indiceText));
        tap(sheet, R.id.buttonIndiceCheckTab);
        assertFalse(shown(sheet, R.id.indiceFrameTab));
    }

    @Test
    public void findsTextInThePage() {
        SchedaFarmacoActivityTab sheet = algofen400();
        // The find bar opens together with the document view. The typed word goes to the page
        // search, and cancel hides the bar again.
        tap(sheet, R.id.buttonCercaTab);
        assertTrue(shown(sheet, R.id.cercaSchedaFarmacoLayoutTab));
        assertTrue(shown(sheet, R.id.riassuntoSchedaRCPTab));
        type(sheet, R.id.search_boxMainSchedaFarmacoTab, "febbre");
        tap(sheet, R.id.avviaRicSchedaFarmacoTab);
        TrovaWebView web = Shadow.extract(sheet.findViewById(R.id.riassuntoSchedaRCPTab));
        assertEquals("febbre", web.cercato);
        tap(sheet, R.id.anullaRicSchedaFarmacoTab);
        assertFalse(shown(sheet, R.id.cercaSchedaFarmacoLayoutTab));
    }

    @Test
    public void addsTheDrugToTheFavourites() {
        // Confirming the dialog stores the formulation shown, which the Preferiti screen then
        // lists.
        tap(algofen400(), R.id.buttonPreferitiSchedaTab);
        dialogButton(R.id.confermaAlertDialogPreferiti);
        assertEquals(asList("400 mg 12 compresse rivestite"), favourites());
    }

    @Test
    public void formulationNoteIsSavedShownAndDeleted() {
        // The ingredient note is written first so the test can show that rewriting and deleting
        // the formulation note leave it in place.
        SchedaFarmacoActivityTab sheet = algofen400();
        writeNote(sheet, R.id.blockNotePrincipioTab, R.id.note_boxPrincipioTab, R.id.closeButtonNotePrincipioTab,
                "a stomaco pieno");
        writeNote(sheet, R.id.blockNoteFormulazioneTab, R.id.note_boxFormulazioneTab,
                R.id.closeButtonNoteFormulazioneTab, "scatola in auto");
        writeNote(sheet, R.id.blockNoteFormulazioneTab, R.id.note_boxFormulazioneTab,
                R.id.closeButtonNoteFormulazioneTab, "scatola in borsa");
        // The rewrite replaces the earlier note instead of adding a second one, as the two-entry
        // notes list confirms.
        assertEquals("scatola in borsa", text(sheet, R.id.textNoteFormulazioneTab));
        assertEquals(asList("a stomaco pieno", "scatola in borsa"), myNotes(R.id.descrizioneNoteMie));
        writeNote(sheet, R.id.blockNoteFormulazioneTab, R.id.note_boxFormulazioneTab,
                R.id.closeButtonNoteFormulazioneTab, "");
        // An empty note deletes the formulation note from the sheet and from the notes screen.
        assertFalse(shown(sheet, R.id.textNoteFormulazioneTab));
        assertEquals(asList("a stomaco pieno"), myNotes(R.id.descrizioneNoteMie));

        // A note on another drug reopens that drug's sheet from the notes screen, in the tablet
        // layout under this qualifier.
        Activity syrup = fromFarmaci("B", "BRONCOMUC(2)", "20 mg/ml sciroppo 200 ml");
        writeNote(syrup, R.id.blockNoteFormulazioneTab, R.id.note_boxFormulazioneTab,
                R.id.closeButtonNoteFormulazioneTab, "agitare");
        NoteMieActivity note = section(NoteMieActivity.class, "mieNote");
        tapRow(note, R.id.ListViewNoteMie, R.id.descrizioneNoteMie, "agitare");
        Activity reopened = follow(note);
        assertTrue(reopened instanceof SchedaFarmacoActivityTab);
        assertEquals("20 mg/ml sciroppo 200 ml", text(reopened, R.id.formulazioneSchedaFarmacoTab));
        assertEquals("agitare", text(reopened, R.id.textNoteFormulazioneTab));
    }

    @Test
    public void ingredientNoteIsSavedShownAndDeleted() {
        // Removing the gel's active ingredient in the fixture database gives the last checks a
        // drug with no ingredient.
        database("UPDATE TB_FORMULA SET ID_SOSTANZA = NULL WHERE CODMINSAN = '024680035'"); // ALGOFEN GEL
        SchedaFarmacoActivityTab sheet = algofen400();
        writeNote(sheet, R.id.blockNoteFormulazioneTab, R.id.note_boxFormulazioneTab,
                R.id.closeButtonNoteFormulazioneTab, "scatola in auto");
        writeNote(sheet, R.id.blockNotePrincipioTab, R.id.note_boxPrincipioTab, R.id.closeButtonNotePrincipioTab,
                "dopo i pasti");
        writeNote(sheet, R.id.blockNotePrincipioTab, R.id.note_boxPrincipioTab, R.id.closeButtonNotePrincipioTab,
                "a stomaco pieno");
        assertEquals("a stomaco pieno", text(sheet, R.id.textNotePrincipioTab));
        // The notes screen titles the ingredient note with the ingredient name plus a suffix, and
        // lists it after the formulation note written earlier.
        assertEquals(asList("ALGOFEN", "IBUPROFENE(principio attivo)"), myNotes(R.id.titoloNoteMie));
        assertEquals(asList("scatola in auto", "a stomaco pieno"), myNotes(R.id.descrizioneNoteMie));
        writeNote(sheet, R.id.blockNotePrincipioTab, R.id.note_boxPrincipioTab, R.id.closeButtonNotePrincipioTab, "");
        assertFalse(shown(sheet, R.id.textNotePrincipioTab));
        // Deleting the ingredient note leaves the formulation note untouched.
        assertEquals(asList("scatola in auto"), myNotes(R.id.descrizioneNoteMie));

        // a note with the ingredient's id (7006) among its words is not the ingredient's note
        writeNote(sheet, R.id.blockNoteFormulazioneTab, R.id.note_boxFormulazioneTab,
                R.id.closeButtonNoteFormulazioneTab, "lotto 7006");
        writeNote(sheet, R.id.blockNotePrincipioTab, R.id.note_boxPrincipioTab, R.id.closeButtonNotePrincipioTab,
                "dopo i pasti");
        // Both notes are kept and listed in the order they were written.
        assertEquals(asList("lotto 7006", "dopo i pasti"), myNotes(R.id.descrizioneNoteMie));
        // nor is it shown on a drug without active ingredient, reached by next or opened
        tap(sheet, R.id.buttonSuccessivaTab);
        assertFalse(shown(sheet, R.id.textNotePrincipioTab));
        assertFalse(shown(fromFarmaci("A", "ALGOFEN(3)", "5% gel 50 g"), R.id.textNotePrincipioTab));
    }

    /**
     * Used by both mail tests: it opens the send dialog, taps the chosen button and takes the mail
     * from the EXTRA_INTENT of the started intent. Subject and body are the same whichever button
     * sends.
     */
    private static Intent mailed(int button) {
        SchedaFarmacoActivityTab sheet = algofen400();
        tap(sheet, R.id.buttonInviaTab);
        dialogButton(button);
        Intent mail = started(sheet).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("ALGOFEN - 400 mg 12 compresse rivestite", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String body = mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
        assertTrue(body.contains("ACME FARMA S.p.A."));
        assertTrue(body.contains("Ogni compressa rivestita contiene 400 mg di ibuprofene."));
        return mail;
    }

    @Test
    public void mailsTheSheet() {
        mailed(R.id.inviaSchedaEmail);
    }

    @Test
    public void mailsTheSupplierHelpDesk() {
        // The supplier button also fills in the help-desk recipient, which the plain sheet mail
        // does not check.
        assertArrayEquals(new String[] {"helpdesk@fornitore.example"},
                mailed(R.id.inviaFornitoreEmail).getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    @Test
    public void listsTheDrugsWithTheSameActiveIngredient() {
        SchedaFarmacoActivityTab sheet = algofen400();
        // Tapping the ingredient value lists every drug that shares it, and a row of that list
        // opens the tablet sheet again.
        tap(sheet, R.id.valorePrincipioTab);
        FarmaciPrincipioActivity principio = follow(sheet);
        assertEquals(asList("ALGOFEN", "ALGOFEN", "ALGOFEN GEL", "IBUDOL"),
                rows(principio, R.id.listFarmacoFarmaciPrincipio, R.id.nomeFarmaco));
        tapRow(principio, R.id.listFarmacoFarmaciPrincipio, R.id.nomeFarmaco, "IBUDOL");
        assertTrue(follow(principio) instanceof SchedaFarmacoActivityTab);
    }

    @Test
    public void listsTheDrugsWithTheSameAtcCode() {
        SchedaFarmacoActivityTab sheet = algofen400();
        // Tapping the ATC value lists the drugs of that class, with ALGOFEN's formulations grouped
        // under one suffixed name.
        tap(sheet, R.id.valoreClasseATCTab);
        FarmaciIndiceATCActivity atc = follow(sheet);
        assertEquals(asList("ALGOFEN(2)", "IBUDOL"), rows(atc, R.id.listDataFarmaciATC, R.id.nomeFarmacoFarmaciATC));
        tapRow(atc, R.id.listDataFarmaciATC, R.id.nomeFarmacoFarmaciATC, "IBUDOL");
        assertTrue(follow(atc) instanceof SchedaFarmacoActivityTab);
    }
}
