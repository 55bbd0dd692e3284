/*
 * Walks the ATC category tree in the categories section. The root list opens an inner list one
 * level per tap, a category with medicines shows them in a medicine list, and back buttons climb
 * one level at a time. The helpers open, shownCodes and arrow work on whichever list is currently
 * shown, matching rows by their code column. A leaf with a single formulation starts its sheet at
 * once. A test under a tall-screen qualifier checks that the tablet sheet class is started then.
 * One test edits the database first, to recode a medicine onto a first-level category.
 */
package it.telviza.android.FarmaciaFree;

import static it.telviza.android.FarmaciaFree.Percorso.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class CategorieActivityTest {

    private final CategorieActivity categorie = section(CategorieActivity.class, "Categorie");

    /** Opens the categories along the path, starting from the list shown. */
    private void open(String... codes) {
        // Visibility is checked on each pass: the first code is tapped in the root list while that
        // list is shown, and every later code in the inner list.
        for (String code : codes)
            tapRow(categorie, shown(categorie, R.id.ListViewCategorie) ? R.id.ListViewCategorie
                    : R.id.ListViewCategoriaCategorie, R.id.idCategorie, code);
    }

    private List<String> shownCodes() {
        // The inner list begins with a heading row, so the first entry is the category's
        // description, not a code.
        return rows(categorie, R.id.ListViewCategoriaCategorie, R.id.idCategorie);
    }

    /**
     * indexOf gives -1 for a code that is not in the inner list.
     */
    private boolean arrow(String code) {
        int row = shownCodes().indexOf(code);
        return !shows(row(categorie, R.id.ListViewCategoriaCategorie, row).findViewById(R.id.imageFrecciaCategorie), 0);
    }

    @Test
    public void browsesTheTreeOneLevelAtATime() {
        // The root list shows first-level codes only, and opening one puts its name in the
        // heading.
        assertEquals(asList("M", "N", "R"), rows(categorie, R.id.ListViewCategorie, R.id.idCategorie));
        open("M");
        assertEquals("Categoria M", text(categorie, R.id.intestazioneCategorie));
        assertEquals(asList("SISTEMA MUSCOLO-SCHELETRICO", "M01", "M02"), shownCodes());
        open("M01", "M01A", "M01AE");
        assertEquals(asList("Derivati dell'acido propionico", "M01AE01", "M01AE02"), shownCodes());
        // M01AE01 goes on to a medicine list, while tapping M01AE02 leaves the heading on M01AE
        // and starts nothing; the arrow assertions tell the two rows apart.
        assertTrue(arrow("M01AE01"));
        assertFalse(arrow("M01AE02"));
        tapRow(categorie, R.id.ListViewCategoriaCategorie, R.id.idCategorie, "M01AE02");
        assertEquals("Categoria M01AE", text(categorie, R.id.intestazioneCategorie));
        assertNull(shadowOf(categorie).getNextStartedActivity());

        // a medicine coded on a non-leaf category is an extra row of that category
        tap(categorie, R.id.indietroCategoriaCategorie);
        // From M01AE, three inner backs climb to M, and the top back then returns to the root
        // list.
        tap(categorie, R.id.indietroCategoriaCategorie);
        tap(categorie, R.id.indietroCategoriaCategorie);
        tap(categorie, R.id.indietroButtonCategorie);
        open("M", "M02", "M02A", "M02AA");
        // M02AA lists its child M02AA15 and then its own code again as a medicine row, whose
        // description column holds the medicine name.
        assertEquals(asList("Antinfiammatori non steroidei per uso topico", "M02AA15", "M02AA"), shownCodes());
        assertEquals("ALGOFEN GEL", rows(categorie, R.id.ListViewCategoriaCategorie, R.id.descrizioneCategorie).get(2));
        assertTrue(arrow("M02AA"));
        assertFalse(arrow("M02AA15"));
    }

    @Test
    public void listsTheMedicinesOfALeafAndOpensOne() {
        // Opening M01AE01 replaces the category list with its medicines. The heading shows the
        // substance, and the first medicine row repeats it.
        open("M", "M01", "M01A", "M01AE", "M01AE01");
        assertEquals("IBUPROFENE", text(categorie, R.id.intestazioneCategorie));
        assertFalse(shown(categorie, R.id.ListViewCategoriaCategorie));
        List<String> names = rows(categorie, R.id.ListViewFarmacoCategorie, R.id.nomeFarmaco);
        assertEquals(asList("IBUPROFENE", "ALGOFEN", "ALGOFEN", "IBUDOL"), names);
        assertEquals("BETA HEALTHCARE S.p.A.",
                text(row(categorie, R.id.ListViewFarmacoCategorie, names.indexOf("IBUDOL")), R.id.aziendaFarmaco));

        tapRow(categorie, R.id.ListViewFarmacoCategorie, R.id.nomeFarmaco, "IBUDOL");
        Intent intent = started(categorie);
        assertEquals(SchedaFarmacoActivity.class.getName(), intent.getComponent().getClassName());
        // The extras carry the id, the code and formulation;form. The list entry at position joins
        // id, name, code, formulation and form with &%&.
        assertEquals("3008", intent.getStringExtra("idFarmaco"));
        assertEquals("019283016", intent.getStringExtra("codMinSanFarmaco"));
        assertEquals("400 mg 20 capsule molli;capsule molli", intent.getStringExtra("formulazioneForma"));
        assertEquals("3008&%&IBUDOL&%&019283016&%&400 mg 20 capsule molli&%&capsule molli",
                intent.getStringArrayExtra("listaFarmaco")[intent.getIntExtra("position", -1)]);

        // a leaf above level 5
        tap(categorie, R.id.indietroCategoriaCategorie);
        tap(categorie, R.id.indietroCategoriaCategorie);
        tap(categorie, R.id.indietroCategoriaCategorie);
        tap(categorie, R.id.indietroCategoriaCategorie);
        tap(categorie, R.id.indietroButtonCategorie);
        // N02BA sits at level four and has no children, yet it also shows a medicine list: the
        // heading and two CARDIOASA rows.
        open("N", "N02", "N02B", "N02BA");
        assertEquals(asList("Acido salicilico e derivati", "CARDIOASA", "CARDIOASA"),
                rows(categorie, R.id.ListViewFarmacoCategorie, R.id.nomeFarmaco));
    }

    /**
     * R05DA09 has a single formulation, so a sheet is started instead of a list, and follow
     * returns that started activity.
     */
    private Activity openSingleFormulationLeaf() {
        open("R", "R05", "R05D", "R05DA", "R05DA09");
        Activity sheet = follow(categorie);
        assertEquals("DESTROSED", sheet.getIntent().getStringExtra("nomeFarmaco"));
        return sheet;
    }

    @Test
    public void leafWithOneFormulationOpensItsSheet() {
        Activity sheet = openSingleFormulationLeaf();
        assertTrue(sheet instanceof SchedaFarmacoActivity);
        assertEquals("DESTROSED", text(sheet, R.id.denominazioneFarmacoSchedaFarmaco));
        assertEquals("gocce orali, soluzione", text(sheet, R.id.valoreFormaFarmaceutica));
    }

    @Test
    @Config(qualifiers = "w800dp-h1280dp")
    public void leafWithOneFormulationOpensTabletSheetOnTallDisplays() {
        // Under the w800dp-h1280dp qualifier, the same path starts SchedaFarmacoActivityTab.
        Activity sheet = openSingleFormulationLeaf();
        assertTrue(sheet instanceof SchedaFarmacoActivityTab);
        assertEquals("DESTROSED", text(sheet, R.id.denominazioneFarmacoSchedaFarmacoTab));
    }

    @Test
    public void backButtonsGoUpOneLevelAtATime() {
        open("M", "M01", "M01A", "M01AE", "M01AE01");
        // Each pair holds the back label at that depth and a code that must appear after pressing
        // it. The label names the parent level, e.g. Categoria M01AE leads back to the list
        // holding M01AE01.
        String[][] steps = {{"Categoria M01AE", "M01AE01"}, {"Categoria M01A", "M01AE"}, {"Categoria M01", "M01A"},
                {"Categoria M", "M01"}};
        for (String[] step : steps) {
            assertEquals(step[0], text(categorie, R.id.indietroCategoriaCategorie));
            tap(categorie, R.id.indietroCategoriaCategorie);
            assertFalse(shown(categorie, R.id.ListViewFarmacoCategorie));
            assertTrue(shownCodes().contains(step[1]));
        }
        // At the first level the inner back is hidden, and the top back takes over.
        assertFalse(shown(categorie, R.id.indietroCategoriaCategorie));
        tap(categorie, R.id.indietroButtonCategorie);
        assertEquals("Categorie ATC", text(categorie, R.id.intestazioneCategorie));
        assertTrue(shown(categorie, R.id.ListViewCategorie));
        assertFalse(shown(categorie, R.id.ListViewCategoriaCategorie));

        open("R", "R05", "R05D", "R05DA", "R05DA09"); // one formulation: its sheet opens, the list stays
        started(categorie);
        // The one-formulation leaf does not change level, so the back label still names R05D, the
        // parent of the shown list.
        assertEquals("Categoria R05D", text(categorie, R.id.indietroCategoriaCategorie));
        tap(categorie, R.id.indietroCategoriaCategorie);
        assertTrue(shownCodes().contains("R05DA"));
        // Going back after the sheet starts no further activity.
        assertNull(shadowOf(categorie).getNextStartedActivity());
        tap(categorie, R.id.indietroCategoriaCategorie);
        tap(categorie, R.id.indietroCategoriaCategorie);
        tap(categorie, R.id.indietroButtonCategorie);
        tap(categorie, R.id.homeButtonCategorie);
        assertTrue(categorie.isFinishing());
    }

    @Test
    public void firstLevelKeepsItsBackButtonAfterAMedicineWithOneFormulation() {
        database("UPDATE TB_FORMULA SET CODICE_ATC = 'R' WHERE CODMINSAN = '042424015'"); // DESTROSED coded on R
        open("R");
        // The medicine row is matched by its description column, which holds the name. After its
        // sheet starts, the first level must still hide the inner back, and the top back must
        // still return to the root list.
        tapRow(categorie, R.id.ListViewCategoriaCategorie, R.id.descrizioneCategorie, "DESTROSED");
        started(categorie);
        assertFalse(shown(categorie, R.id.indietroCategoriaCategorie));
        tap(categorie, R.id.indietroButtonCategorie);
        assertTrue(shown(categorie, R.id.ListViewCategorie));
    }
}
