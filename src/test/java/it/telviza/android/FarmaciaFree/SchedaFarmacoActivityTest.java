/*
 * Checks the phone layout of the drug sheet end to end: general data, stepping through the list it
 * was opened from, the RCP or monograph page with its index and find bar, the description popups,
 * favourites, notes, mail, and the links to drugs that share an ingredient or ATC code. It also
 * holds static helpers that the tablet test imports, so their signatures serve both classes. Every
 * sheet is reached by tapping through the app's lists, and stored results such as recents,
 * favourites and notes are read back through their own screens. The TrovaWebView shadow records
 * the text searched in the document view.
 */
package it.telviza.android.FarmaciaFree;

import static it.telviza.android.FarmaciaFree.Percorso.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TrovaWebView.class)
public class SchedaFarmacoActivityTest {

    /** Opens a formulation's sheet from the Farmaci list, as a user does. */
    static Activity fromFarmaci(String letter, String name, String formulation) {
        // Taps the letter first, then the name exactly as shown with its suffix, then the
        // formulation by its text. The display size decides the sheet class returned, so callers
        // cast to the class their configuration opens.
        FarmaciActivity farmaci = section(FarmaciActivity.class, "Farmaci");
        tapRow(farmaci, R.id.listOrdine, R.id.childOrdineText, letter);
        tapRow(farmaci, R.id.listData, R.id.childText, name);
        tapRow(farmaci, R.id.listFormulazioneFarmaci, R.id.formulazioneFarmaco, formulation);
        return follow(farmaci);
    }

    /** Opens a formulation's sheet from BETA HEALTHCARE's list in Aziende. */
    static Activity fromBeta(String formulation) {
        // Like fromFarmaci, but goes through the company list of Aziende, whose views have their
        // own ids.
        AziendeActivity aziende = section(AziendeActivity.class, "Aziende");
        tapRow(aziende, R.id.ListViewOrdineAziende, R.id.childOrdineText, "B");
        tapRow(aziende, R.id.ListViewDataAziende, R.id.childText, "BETA HEALTHCARE S.p.A.(6)");
        tapRow(aziende, R.id.listFormulazioneAziende, R.id.formulazioneFarmaco, formulation);
        return follow(aziende);
    }

    /**
     * Opens ALGOFEN 400 mg, whose place in its list lets both previous and next move.
     */
    private static SchedaFarmacoActivity algofen400() {
        return (SchedaFarmacoActivity) fromFarmaci("A", "ALGOFEN(3)", "400 mg 12 compresse rivestite");
    }

    /**
     * Returns the HTML last loaded into the phone sheet's WebView, so call it after the tap that
     * loads the page.
     */
    private static String page(Activity sheet) {
        return shadowOf((WebView) sheet.findViewById(R.id.riassuntoSchedaRCP)).getLastLoadDataWithBaseURL().data;
    }

    /** Taps a button of a dialog the sheet has just shown. */
    static void dialogButton(int id) {
        // Takes the most recent AlertDialog, so call this right after the tap that shows it. The
        // final assert expects the tapped button to dismiss the dialog.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.findViewById(id).performClick();
        assertFalse(dialog.isShowing());
    }

    static List<String> favourites() {
        // A fresh Preferiti screen is opened each time, so the rows reflect everything stored so
        // far, in display order.
        PreferitiActivity preferiti = section(PreferitiActivity.class, "Preferiti");
        return rows(preferiti, R.id.listFarmaciPreferiti, R.id.formulazioneFarmaco);
    }

    static List<String> myNotes(int textId) {
        // The textId picks which view of each row to read, either the title or the description, so
        // one helper checks both.
        NoteMieActivity note = section(NoteMieActivity.class, "mieNote");
        return rows(note, R.id.ListViewNoteMie, textId);
    }

    /** Writes a note in the box the note button opens, and closes the box. */
    static void writeNote(Activity sheet, int noteButton, int box, int closeButton, String note) {
        tap(sheet, noteButton);
        type(sheet, box, note);
        // Tests that pass an empty note expect the note to be removed from the sheet and from the
        // notes screen.
        tap(sheet, closeButton);
    }

    @Test
    public void showsTheGeneralDataAndRecordsTheVisit() {
        SchedaFarmacoActivity sheet = algofen400();
        assertEquals("ALGOFEN", text(sheet, R.id.intestazioneSchedaFarmaco));
        // These are parallel arrays, as in the tablet test. Here class, prescription type and plan
        // show bare values, and their descriptions open in popups that are checked further down.
        int[] fields = {R.id.denominazioneFarmacoSchedaFarmaco, R.id.formulazioneSchedaFarmaco, R.id.valoreClasseSSN,
                R.id.valoreTipoRicetta, R.id.valorePianoTerapeutico, R.id.valorePrezzo, R.id.valoreRimborso,
                R.id.valoreIVA, R.id.valoreGruppoTerapeutivo, R.id.indiceClasseATC, R.id.valoreClasseATC,
                R.id.valorePrincipio, R.id.valoreFormaFarmaceutica, R.id.valoreAzienda};
        String[] expected = {"ALGOFEN", "400 mg 12 compresse rivestite", "C", "RR", "No", "€ 7,50", "€ 0,00", "10 %",
                "Antinfiammatori non steroidei", "M01AE01", "IBUPROFENE", "IBUPROFENE", "compresse rivestite",
                "ACME FARMA S.p.A."};
        for (int i = 0; i < fields.length; i++)
            assertEquals(expected[i], text(sheet, fields[i]));
        assertFalse(shown(sheet, R.id.commercioFarmacoSchedaFarmaco));
        assertTrue(shown(sheet, R.id.valoreGruppoTerapeutivo));

        // Opening the sheet records one visit, which Recenti lists.
        RecentiActivity recenti = section(RecentiActivity.class, "Recenti");
        assertEquals(asList("400 mg 12 compresse rivestite"), rows(recenti, R.id.ListViewRecenti, R.id.formulazioneFarmaco));

        Activity gel = fromFarmaci("A", "ALGOFEN(3)", "5% gel 50 g"); // no therapeutic group
        assertFalse(shown(gel, R.id.intestazioneGruppoTerapeutivo));
        assertFalse(shown(gel, R.id.valoreGruppoTerapeutivo));

        // The bracketed name in the initial A group opens its sheet directly. This drug shows the
        // commercio notice and "Si" for the plan.
        FarmaciActivity farmaci = section(FarmaciActivity.class, "Farmaci");
        tapRow(farmaci, R.id.listData, R.id.childText, "[ARTRODOL]");
        Activity offMarket = follow(farmaci);
        assertEquals("ARTRODOL", text(offMarket, R.id.denominazioneFarmacoSchedaFarmaco));
        assertTrue(shown(offMarket, R.id.commercioFarmacoSchedaFarmaco));
        assertEquals("Si", text(offMarket, R.id.valorePianoTerapeutico));
    }

    @Test
    public void previousAndNextStepThroughTheList() {
        SchedaFarmacoActivity sheet = algofen400(); // second of ALGOFEN 200, ALGOFEN 400, ALGOFEN GEL
        writeNote(sheet, R.id.blockNoteFormulazione, R.id.note_boxFormulazione, R.id.closeButtonNoteFormulazione,
                "scatola in auto");
        // Both arrows are active in the middle of the list. At the first drug, the previous arrow
        // is replaced by its disabled twin.
        assertTrue(shown(sheet, R.id.buttonPrecedente));
        assertTrue(shown(sheet, R.id.buttonSuccessiva));
        tap(sheet, R.id.buttonPrecedente);
        assertEquals("200 mg 12 compresse rivestite", text(sheet, R.id.formulazioneSchedaFarmaco));
        // Price and prescription type change along with the formulation, so the whole sheet is
        // reloaded on the step.
        assertEquals("€ 5,90", text(sheet, R.id.valorePrezzo));
        assertEquals("SOP", text(sheet, R.id.valoreTipoRicetta));
        assertFalse(shown(sheet, R.id.buttonPrecedente));
        assertTrue(shown(sheet, R.id.buttonPrecedenteDisabled));

        tap(sheet, R.id.buttonSuccessiva);
        tap(sheet, R.id.monografiaButtonScheda); // the RCP shown, then a drug without document or group
        tap(sheet, R.id.buttonSuccessiva);
        assertEquals("ALGOFEN GEL", text(sheet, R.id.intestazioneSchedaFarmaco));
        assertEquals("ALGOFEN GEL", text(sheet, R.id.denominazioneFarmacoSchedaFarmaco));
        assertEquals("5% gel 50 g", text(sheet, R.id.formulazioneSchedaFarmaco));
        assertEquals("M02AA", text(sheet, R.id.indiceClasseATC));
        // Stepping to a drug with no document brings the general data back, even though the RCP
        // was showing before the step.
        assertTrue(shown(sheet, R.id.denominazioneLayout));
        assertFalse(shown(sheet, R.id.intestazioneGruppoTerapeutivo));
        assertFalse(shown(sheet, R.id.textNoteFormulazione));
        assertFalse(shown(sheet, R.id.buttonSuccessiva));
        assertTrue(shown(sheet, R.id.buttonSuccessivaDisabled));

        tap(sheet, R.id.buttonPreferitiScheda); // acts on the drug shown, not the first one
        dialogButton(R.id.confermaAlertDialogPreferiti);
        assertEquals(asList("5% gel 50 g"), favourites());
        // Stepping back restores ALGOFEN 400's therapeutic group header and its formulation note.
        tap(sheet, R.id.buttonPrecedente);
        assertEquals("Antinfiammatori non steroidei", text(sheet, R.id.valoreGruppoTerapeutivo));
        assertTrue(shown(sheet, R.id.intestazioneGruppoTerapeutivo));
        assertTrue(shown(sheet, R.id.textNoteFormulazione));

        Activity syrup = fromBeta("20 mg/ml sciroppo 200 ml"); // no form; then IBUDOL, TERMOFEN without ATC
        // The syrup has no pharmaceutical form, so its value view is hidden. The next drug has
        // one, and the view becomes visible again.
        assertFalse(shown(syrup, R.id.valoreFormaFarmaceutica));
        tap(syrup, R.id.buttonSuccessiva);
        assertEquals("capsule molli", text(syrup, R.id.valoreFormaFarmaceutica));
        assertTrue(shown(syrup, R.id.valoreFormaFarmaceutica));
        // The ingredient note written on this drug is hidden on the next one, which has no ATC
        // code, and is shown again after stepping back, together with the ATC layout.
        writeNote(syrup, R.id.blockNotePrincipio, R.id.note_boxPrincipio, R.id.closeButtonNotePrincipio, "dopo i pasti");
        tap(syrup, R.id.buttonSuccessiva);
        assertEquals("1000 mg 10 supposte", text(syrup, R.id.formulazioneSchedaFarmaco));
        assertFalse(shown(syrup, R.id.valoreClasseATCLayout));
        assertFalse(shown(syrup, R.id.textNotePrincipio));
        tap(syrup, R.id.buttonPrecedente);
        assertEquals("M01AE01", text(syrup, R.id.indiceClasseATC));
        assertTrue(shown(syrup, R.id.valoreClasseATCLayout));
        assertTrue(shown(syrup, R.id.textNotePrincipio));
    }

    @Test
    public void documentButtonShowsTheRcpOrTheMonograph() {
        SchedaFarmacoActivity sheet = algofen400();
        // The general data button starts disabled while the general data is showing.
        assertFalse(sheet.findViewById(R.id.generaliButtonScheda).isEnabled());
        tap(sheet, R.id.monografiaButtonScheda);
        assertTrue(shown(sheet, R.id.riassuntoSchedaRCP));
        assertFalse(shown(sheet, R.id.denominazioneLayout));
        assertTrue(page(sheet).contains("Riassunto Caratteristiche Prodotto (RCP)"));
        // The page is built as HTML paragraphs with intestazione and contenuto classes and an
        // entity for the accent, so these asserts also fix the markup.
        assertTrue(page(sheet).contains("<p class='intestazione'>4.2 Posologia e modalit&agrave di somministrazione</p>"));
        assertTrue(page(sheet).contains("<p class='contenuto'> Ogni compressa rivestita contiene 400 mg di ibuprofene."));
        tap(sheet, R.id.generaliButtonScheda);
        assertTrue(shown(sheet, R.id.denominazioneLayout));
        assertFalse(shown(sheet, R.id.riassuntoSchedaRCP));

        tap(sheet, R.id.buttonPrecedente); // ALGOFEN 200: monograph only
        assertTrue(page(sheet).contains("Monografia"));
        assertTrue(page(sheet).contains("<p class='contenuto'>Trattamento del <b>dolore</b> lieve o moderato"));

        Activity gel = fromFarmaci("A", "ALGOFEN(3)", "5% gel 50 g"); // no document
        assertFalse(shown(gel, R.id.monografiaButtonScheda));
    }

    @Test
    public void indexJumpsToTheChosenSection() {
        SchedaFarmacoActivity sheet = algofen400();
        // Before the document is opened, the index offers only Dati generali, and tapping that
        // entry closes the index frame.
        tap(sheet, R.id.buttonIndice);
        assertEquals(asList("Dati generali"), rows(sheet, R.id.listIndice, R.id.indiceText));
        tapRow(sheet, R.id.listIndice, 0);
        assertFalse(shown(sheet, R.id.indiceFrame));

        tap(sheet, R.id.monografiaButtonScheda);
        // In document mode the index lists the page headings in order, and the check button
        // appears.
        tap(sheet, R.id.buttonIndice);
        assertTrue(shown(sheet, R.id.buttonIndiceCheck));
        assertEquals(asList("2. COMPOSIZIONE QUALITATIVA E QUANTITATIVA", "4. INFORMAZIONI CLINICHE",
                "4.1 Indicazioni terapeutiche", "4.2 Posologia e modalità di somministrazione", "4.3 Controindicazioni",
                "4.8 Effetti indesiderati"), rows(sheet, R.id.listIndiceScheda, R.id.indiceText));
        // Choosing a heading makes the page search for that text, which the shadow keeps in
        // cercato. The index frame then hides while its button stays.
        tapRow(sheet, R.id.listIndiceScheda, R.id.indiceText, "4.3 Controindicazioni");
        TrovaWebView web = Shadow.extract(sheet.findViewById(R.id.riassuntoSchedaRCP));
        assertEquals("4.3 Controindicazioni", web.cercato);
        assertFalse(shown(sheet, R.id.indiceFrameScheda));
        assertTrue(shown(sheet, R.id.buttonIndice));
    }

    @Test
    public void findsTextInThePage() {
        SchedaFarmacoActivity sheet = algofen400();
        // Tapping the find button also shows the document view, which is the view the search runs
        // in.
        tap(sheet, R.id.buttonCerca);
        assertTrue(shown(sheet, R.id.cercaSchedaFarmacoLayout));
        assertTrue(shown(sheet, R.id.riassuntoSchedaRCP));
        type(sheet, R.id.search_boxMainSchedaFarmaco, "ibuprofene");
        tap(sheet, R.id.avviaRicSchedaFarmaco);
        TrovaWebView web = Shadow.extract(sheet.findViewById(R.id.riassuntoSchedaRCP));
        assertEquals("ibuprofene", web.cercato);
        tap(sheet, R.id.anullaRicSchedaFarmaco);
        assertFalse(shown(sheet, R.id.cercaSchedaFarmacoLayout));
        // Cancel also empties the search box.
        assertEquals("", text(sheet, R.id.search_boxMainSchedaFarmaco));
    }

    /**
     * Taps a value, takes the latest PopupWindow through the application shadow, checks its
     * message, and then closes it with its own button.
     */
    private static void checkPopup(Activity sheet, int value, String description) {
        tap(sheet, value);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertEquals(description, ((TextView) popup.getContentView().findViewById(R.id.messagePopUp)).getText().toString());
        popup.getContentView().findViewById(R.id.closePopUp).performClick();
        assertFalse(popup.isShowing());
    }

    @Test
    public void classPrescriptionAndPlanOpenTheirDescriptions() {
        SchedaFarmacoActivity sheet = algofen400();
        // The popups show the same descriptions the tablet sheet shows inline, except the
        // prescription text, which lacks the "RR - " prefix.
        checkPopup(sheet, R.id.valoreClasseSSN, "Classe C: farmaco a carico del cittadino");
        checkPopup(sheet, R.id.valoreTipoRicetta, "Medicinale soggetto a prescrizione medica (ricetta ripetibile)");
        checkPopup(sheet, R.id.valorePianoTerapeutico, "Piano terapeutico non richiesto");
    }

    @Test
    public void addsTheDrugToTheFavourites() {
        SchedaFarmacoActivity sheet = algofen400();
        tap(sheet, R.id.buttonPreferitiScheda);
        dialogButton(R.id.confermaAlertDialogPreferiti);
        tap(sheet, R.id.buttonPreferitiScheda); // a second time adds nothing
        dialogButton(R.id.confermaAlertDialogPreferiti);
        // The single row shows that a repeated confirmation stores no duplicate.
        assertEquals(asList("400 mg 12 compresse rivestite"), favourites());
    }

    @Test
    public void formulationNoteIsSavedShownAndDeleted() {
        SchedaFarmacoActivity sheet = algofen400();
        // The ingredient note goes first, so the test can show that writing and rewriting the
        // formulation note leave it alone.
        writeNote(sheet, R.id.blockNotePrincipio, R.id.note_boxPrincipio, R.id.closeButtonNotePrincipio, "a stomaco pieno");
        writeNote(sheet, R.id.blockNoteFormulazione, R.id.note_boxFormulazione, R.id.closeButtonNoteFormulazione,
                "scatola in auto");
        // Closing hides the edit box and shows the saved text in its place.
        assertFalse(shown(sheet, R.id.note_boxFormulazioneLayout));
        assertEquals("scatola in auto", text(sheet, R.id.textNoteFormulazione));
        writeNote(sheet, R.id.blockNoteFormulazione, R.id.note_boxFormulazione, R.id.closeButtonNoteFormulazione,
                "scatola in borsa"); // rewriting it keeps the ingredient note
        // The notes screen lists the ingredient note, titled with the ingredient name and a
        // suffix, before the drug's own note.
        assertEquals(asList("IBUPROFENE(principio attivo)", "ALGOFEN"), myNotes(R.id.titoloNoteMie));
        assertEquals(asList("a stomaco pieno", "scatola in borsa"), myNotes(R.id.descrizioneNoteMie));

        // An empty note deletes the formulation note from the sheet and from the notes screen.
        writeNote(sheet, R.id.blockNoteFormulazione, R.id.note_boxFormulazione, R.id.closeButtonNoteFormulazione, "");
        assertFalse(shown(sheet, R.id.textNoteFormulazione));
        assertEquals(asList("a stomaco pieno"), myNotes(R.id.descrizioneNoteMie));
    }

    @Test
    public void noteOfAFormulationWithoutFormOpensItsSheetFromMieNote() {
        // This syrup has no pharmaceutical form. Reopening it from the notes screen must still
        // find its sheet, its price and its note.
        Activity syrup = fromFarmaci("B", "BRONCOMUC(2)", "20 mg/ml sciroppo 200 ml");
        writeNote(syrup, R.id.blockNoteFormulazione, R.id.note_boxFormulazione, R.id.closeButtonNoteFormulazione,
                "agitare prima dell'uso");
        NoteMieActivity note = section(NoteMieActivity.class, "mieNote");
        tapRow(note, R.id.ListViewNoteMie, R.id.descrizioneNoteMie, "agitare prima dell'uso");
        Activity sheet = follow(note);
        assertEquals("20 mg/ml sciroppo 200 ml", text(sheet, R.id.formulazioneSchedaFarmaco));
        assertEquals("€ 7,90", text(sheet, R.id.valorePrezzo));
        assertEquals("agitare prima dell'uso", text(sheet, R.id.textNoteFormulazione));
        assertFalse(shown(sheet, R.id.valoreFormaFarmaceutica));
    }

    @Test
    public void ingredientNoteIsSavedShownAndDeleted() {
        // Clearing the gel's active ingredient in the fixture database leaves a drug without one
        // for the final checks.
        database("UPDATE TB_FORMULA SET ID_SOSTANZA = NULL WHERE CODMINSAN = '024680035'"); // ALGOFEN GEL
        SchedaFarmacoActivity sheet = algofen400();
        writeNote(sheet, R.id.blockNoteFormulazione, R.id.note_boxFormulazione, R.id.closeButtonNoteFormulazione,
                "scatola in auto");
        writeNote(sheet, R.id.blockNotePrincipio, R.id.note_boxPrincipio, R.id.closeButtonNotePrincipio, "dopo i pasti");
        assertEquals("dopo i pasti", text(sheet, R.id.textNotePrincipio));
        // A second ingredient note replaces the first, as the two-entry notes list shows.
        writeNote(sheet, R.id.blockNotePrincipio, R.id.note_boxPrincipio, R.id.closeButtonNotePrincipio, "a stomaco pieno");
        assertEquals(asList("ALGOFEN", "IBUPROFENE(principio attivo)"), myNotes(R.id.titoloNoteMie));
        assertEquals(asList("scatola in auto", "a stomaco pieno"), myNotes(R.id.descrizioneNoteMie));

        FarmaciActivity farmaci = section(FarmaciActivity.class, "Farmaci");
        tapRow(farmaci, R.id.listOrdine, R.id.childOrdineText, "I");
        tapRow(farmaci, R.id.listData, R.id.childText, "IBUDOL");
        Activity ibudol = follow(farmaci); // same active ingredient
        // IBUDOL has the same ingredient, so it shows the ingredient note but not ALGOFEN's
        // formulation note.
        assertEquals("a stomaco pieno", text(ibudol, R.id.textNotePrincipio));
        assertFalse(shown(ibudol, R.id.textNoteFormulazione));

        // Deleting the note from IBUDOL removes the shared ingredient note and leaves only
        // ALGOFEN's formulation note.
        writeNote(ibudol, R.id.blockNotePrincipio, R.id.note_boxPrincipio, R.id.closeButtonNotePrincipio, "");
        assertFalse(shown(ibudol, R.id.textNotePrincipio));
        assertEquals(asList("scatola in auto"), myNotes(R.id.descrizioneNoteMie));

        // a note with the ingredient's id (7006) among its words is not the ingredient's note
        writeNote(ibudol, R.id.blockNoteFormulazione, R.id.note_boxFormulazione, R.id.closeButtonNoteFormulazione,
                "lotto 7006");
        writeNote(ibudol, R.id.blockNotePrincipio, R.id.note_boxPrincipio, R.id.closeButtonNotePrincipio, "dopo i pasti");
        // All three notes are kept, listed in the order they were written.
        assertEquals(asList("scatola in auto", "lotto 7006", "dopo i pasti"), myNotes(R.id.descrizioneNoteMie));
        // nor is it shown on a drug without active ingredient, reached by next or opened
        tap(sheet, R.id.buttonSuccessiva);
        assertFalse(shown(sheet, R.id.textNotePrincipio));
        assertFalse(shown(fromFarmaci("A", "ALGOFEN(3)", "5% gel 50 g"), R.id.textNotePrincipio));
    }

    /** Sends the sheet with a button of the e-mail dialog; returns the mail the chooser offers. */
    private static Intent mail(Activity sheet, int button) {
        tap(sheet, R.id.buttonInvia);
        dialogButton(button);
        Intent chooser = started(sheet);
        // The sheet wraps the send intent in a chooser, so the mail itself is the chooser's
        // EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /**
     * Checks what every mailed ALGOFEN 400 sheet contains, whichever button sent it, and returns
     * the mail for further checks.
     */
    private static Intent mailed(Activity sheet, int button) {
        Intent mail = mail(sheet, button);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("text/plain", mail.getType());
        assertEquals("ALGOFEN - 400 mg 12 compresse rivestite", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String body = mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
        assertTrue(body.contains("ACME FARMA S.p.A."));
        assertTrue(body.contains("Ogni compressa rivestita contiene 400 mg di ibuprofene."));
        return mail;
    }

    @Test
    public void mailsTheSheet() {
        SchedaFarmacoActivity sheet = algofen400();
        mailed(sheet, R.id.inviaSchedaEmail);
        tap(sheet, R.id.buttonSuccessiva); // ALGOFEN GEL: no document
        // Non-breaking spaces are turned into plain ones and the ends are trimmed, so endsWith
        // sees the true last words of the body.
        String body = mail(sheet, R.id.inviaSchedaEmail).getCharSequenceExtra(Intent.EXTRA_TEXT).toString().replace('\u00a0', ' ').trim();
        assertTrue(body.endsWith("ACME FARMA S.p.A.")); // no document title, nor "null"
    }

    @Test
    public void mailsTheSupplierHelpDesk() {
        Intent mail = mailed(algofen400(), R.id.inviaFornitoreEmail);
        // The supplier button adds exactly one help-desk recipient.
        assertArrayEquals(new String[] {"helpdesk@farmacia.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    @Test
    public void listsTheDrugsWithTheSameActiveIngredient() {
        SchedaFarmacoActivity sheet = algofen400();
        // Tapping the ingredient row opens the drugs that share IBUPROFENE, under that header.
        tap(sheet, R.id.valorePrincipioLayout);
        FarmaciPrincipioActivity principio = follow(sheet);
        assertEquals("IBUPROFENE", text(principio, R.id.intestazioneFarmaciPrincipio));
        List<String> names = rows(principio, R.id.listFarmacoFarmaciPrincipio, R.id.nomeFarmaco);
        assertEquals(asList("ALGOFEN", "ALGOFEN", "ALGOFEN GEL", "IBUDOL"), names);
        tapRow(principio, R.id.listFarmacoFarmaciPrincipio, R.id.nomeFarmaco, "IBUDOL");
        Intent intent = started(principio);
        // The started sheet gets IBUDOL's code, and the entry at the passed position is IBUDOL's
        // own.
        assertEquals("019283016", intent.getStringExtra("codMinSanFarmaco"));
        assertTrue(intent.getStringArrayExtra("listaFarmaco")[intent.getIntExtra("position", -1)].startsWith("3008&%&IBUDOL"));
        // Back finishes the list screen.
        tap(principio, R.id.IndietroFarmaciPrincipio);
        assertTrue(principio.isFinishing());
    }

    @Test
    public void listsTheDrugsWithTheSameAtcCode() {
        SchedaFarmacoActivity sheet = algofen400();
        tap(sheet, R.id.valoreClasseATCLayout);
        FarmaciIndiceATCActivity atc = follow(sheet);
        // The ATC screen first lists the drug names in the class and groups ALGOFEN's two
        // formulations under one suffixed row.
        assertEquals("Categoria M01AE01", text(atc, R.id.intestazioneFarmaciATC));
        assertEquals(asList("ALGOFEN(2)", "IBUDOL"), rows(atc, R.id.listDataFarmaciATC, R.id.nomeFarmacoFarmaciATC));

        tapRow(atc, R.id.listDataFarmaciATC, R.id.nomeFarmacoFarmaciATC, "IBUDOL");
        // A name with one formulation opens its sheet directly, with nomeFarmaco set.
        assertEquals("IBUDOL", follow(atc).getIntent().getStringExtra("nomeFarmaco"));

        tapRow(atc, R.id.listDataFarmaciATC, R.id.nomeFarmacoFarmaciATC, "ALGOFEN(2)");
        // A grouped name opens its formulations in the same activity, with the header changed to
        // the drug name. Choosing one passes only those two rows as the list.
        assertEquals("ALGOFEN", text(atc, R.id.intestazioneFarmaciATC));
        assertEquals(asList("200 mg 12 compresse rivestite", "400 mg 12 compresse rivestite"),
                rows(atc, R.id.listFarmacoFarmaciATC, R.id.formulazioneFarmaco));
        tapRow(atc, R.id.listFarmacoFarmaciATC, R.id.formulazioneFarmaco, "200 mg 12 compresse rivestite");
        Intent intent = started(atc);
        assertEquals("024680011", intent.getStringExtra("codMinSanFarmaco"));
        assertEquals(2, intent.getStringArrayExtra("listaFarmaco").length);

        // Back from the formulations returns to the class list, and back again finishes the
        // screen.
        tap(atc, R.id.indietroClasseFarmaciATC);
        assertEquals("Categoria M01AE01", text(atc, R.id.intestazioneFarmaciATC));
        assertTrue(shown(atc, R.id.listDataFarmaciATC));
        assertFalse(shown(atc, R.id.listFarmacoFarmaciATC));
        tap(atc, R.id.indietroFarmaciATC);
        assertTrue(atc.isFinishing());
    }
}
