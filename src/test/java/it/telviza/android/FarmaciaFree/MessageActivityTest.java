/*
 * Checks that MessageActivity picks its text from the name and value of the one extra it receives,
 * that the close button finishes it, and that a long text fits its TextView.
 */
package it.telviza.android.FarmaciaFree;

import static it.telviza.android.FarmaciaFree.Percorso.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest {

    /**
     * Starts the message screen with a single extra, the way a sheet would open it.
     */
    private static MessageActivity message(String extra, String value) {
        return start(MessageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MessageActivity.class).putExtra(extra, value));
    }

    @Test
    public void showsTheDescriptionNamedByItsExtraAndCloses() {
        assertEquals("Classe H: farmaco di esclusivo uso ospedaliero", text(message("SSN", "H"), R.id.messageText));
        assertEquals("Medicinale senza obbligo di prescrizione", text(message("ricetta", "3"), R.id.messageText));
        MessageActivity pt = message("pianoTerapeutico", "1");
        assertEquals("Prescrivibile a carico del SSN solo con piano terapeutico AIFA", text(pt, R.id.messageText));
        tap(pt, R.id.closeButtonMessage);
        assertTrue(pt.isFinishing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aLongDescriptionShowsAllItsLines() {
        // NATIVE graphics gives real text measurement. The laid-out text height plus top and
        // bottom padding must not exceed the view's height, or the last lines would be cut off.
        TextView rnr = message("ricetta", "2").findViewById(R.id.messageText);
        assertTrue(rnr.getLayout().getHeight() + rnr.getTotalPaddingTop() + rnr.getTotalPaddingBottom()
                <= rnr.getHeight());
    }
}
