package it.telviza.android.FarmaciaFree;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The two bottom bars that every section screen shares. */
@RunWith(RobolectricTestRunner.class)
public class BarreTest {

    /** Button key of the bars, the screen it opens and the check extra it sends. */
    private static final Object[][] TARGETS = {
            {"Recenti", RecentiActivity.class, "Recenti"},
            {"Preferiti", PreferitiActivity.class, "Preferiti"},
            {"Farmaci", FarmaciActivity.class, "Farmaci"},
            {"Categorie", CategorieActivity.class, "Categorie"},
            {"Cerca", CercaActivity.class, "Cerca"},
            {"Principi", PrincipiAttiviActivity.class, "Principi"},
            {"Aziende", AziendeActivity.class, "Aziende"},
            {"NoteAIFA", NoteAIFAActivity.class, "noteAIFA"},
            {"MieNote", NoteMieActivity.class, "mieNote"}};

    /** Each section screen: its class, the check extra it is opened with, the suffix of its ids. */
    private static final Object[][] SCREENS = {
            {FarmaciActivity.class, "Farmaci", "Farmaci"},
            {PrincipiAttiviActivity.class, "Principi", "Principi"},
            {AziendeActivity.class, "Aziende", "Aziende"},
            {CategorieActivity.class, "Categorie", "Categorie"},
            {CercaActivity.class, "Cerca", "Cerca"},
            {RecentiActivity.class, "Recenti", "Recenti"},
            {PreferitiActivity.class, "Preferiti", "Preferiti"},
            {ModPreferitiActivity.class, "Preferiti", "ModPreferiti"},
            {NoteAIFAActivity.class, "noteAIFA", "NoteAIFA"},
            {NoteMieActivity.class, "mieNote", "NoteMie"}};

    /**
     * Ids are looked up by name because each screen's buttons end in that screen's suffix. A name
     * that does not exist gives 0.
     */
    private static int id(Activity screen, String name) {
        return screen.getResources().getIdentifier(name, "id", screen.getPackageName());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void everySectionScreenOpensTheOtherSections() {
        for (Object[] screenSpec : SCREENS) {
            String suffix = (String) screenSpec[2];
            Activity screen = Percorso.section((Class<Activity>) screenSpec[0], (String) screenSpec[1]);
            for (Object[] target : TARGETS) {
                // Matched on the check extra rather than the class, so ModPreferitiActivity also
                // skips the Preferiti button.
                if (target[2].equals(screenSpec[1]))
                    continue; // a screen's own button is shown in its Check look and does nothing
                // For example, target Preferiti on screen ModPreferiti gives
                // buttonPreferitiModPreferiti.
                int button = id(screen, "button" + target[0] + suffix);
                if (!Percorso.shown(screen, button)) { // the other bar's buttons show after the shown bar's Altro
                    int altro = id(screen, "buttonAltro" + suffix);
                    // buttonAltro is tried first. When the second bar is showing, its
                    // buttonSecondoAltro switches back to the other bar.
                    Percorso.tap(screen, Percorso.shown(screen, altro) ? altro : id(screen, "buttonSecondoAltro" + suffix));
                }
                Percorso.tap(screen, button);
                Intent intent = Percorso.started(screen);
                String where = suffix + " -> " + target[0];
                assertEquals(where, ((Class<?>) target[1]).getName(), intent.getComponent().getClassName());
                // The opened screen receives the same check extra that marks its own button.
                assertEquals(where, target[2], intent.getStringExtra("check"));
            }
            // After the loop the second bar may still be showing. buttonSecondoAltro must bring
            // the first bar back.
            Percorso.tap(screen, id(screen, "buttonSecondoAltro" + suffix));
            assertEquals(suffix, true, Percorso.shown(screen, id(screen, "primoButtonBar" + suffix)));
        }
    }
}
