package it.telviza.android.FarmaciaFree;

import static it.telviza.android.FarmaciaFree.Percorso.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The automatic error report of the drug sheets, sent to the stand-in of the supplier's server. */
@RunWith(RobolectricTestRunner.class)
public class SegnalazioneTest {

    private Process server;
    private File record;

    /** Starts stubs/FornitoreServer.java as the README does, on port 80, recording into a temp file. */
    private void startServer() throws Exception {
        record = File.createTempFile("segnalazioni", ".txt");
        server = new ProcessBuilder("java", "stubs/FornitoreServer.java", "80", record.getPath())
                .redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream()));
        // The first line the child prints is awaited; since errors are merged into the same
        // stream, a failure to bind the port shows up here in the message.
        String line = out.readLine();
        assertTrue("stand-in did not start: " + line, line != null && line.contains("in ascolto"));
    }

    @After
    public void stopServer() {
        // The server is null in tests that never start it. Destroying it frees the port for the
        // next test.
        if (server != null)
            server.destroy();
    }

    /** Opens the sheet of ALGOFEN 400 mg from the Farmaci list and sends the report. */
    private Activity sendReport(int sendButton) {
        FarmaciActivity farmaci = section(FarmaciActivity.class, "Farmaci");
        tapRow(farmaci, R.id.listData, R.id.childText, "ALGOFEN(3)");
        tapRow(farmaci, R.id.listFormulazioneFarmaci, R.id.formulazioneFarmaco, "400 mg 12 compresse rivestite");
        Activity sheet = follow(farmaci);
        tap(sheet, sendButton);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.findViewById(R.id.inviaSegnalazioneEmail).performClick();
        assertNull(ShadowToast.getTextOfLatestToast()); // the sheet does not wait for the answer
        return sheet;
    }

    /** The message the sheet shows once the answer, or the failure, has come. */
    private static String outcome() throws InterruptedException {
        // Waits at most 400 × 25 ms = 10 s. Each pass runs the main looper so the toast posted for
        // the answer can appear; the result is null if none does.
        for (int i = 0; i < 400 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    /** Sends the report from the sheet of the display's kind: it reaches the stand-in and succeeds. */
    private void reportReachesServer(int sendButton, Class<? extends Activity> sheet) throws Exception {
        startServer();
        assertTrue(sheet.isInstance(sendReport(sendButton)));
        assertEquals("Messaggio di segnalazione automatica inviato con successo", outcome());
        // The temp file is new for each test, so it holds exactly one line; trim drops its
        // newline.
        assertEquals("SEGNALAZIONE NOME=ALGOFEN CODMINSAN=024680023", Files.readString(record.toPath()).trim());
    }

    @Test
    public void phoneSheetReportReachesServer() throws Exception {
        reportReachesServer(R.id.buttonInvia, SchedaFarmacoActivity.class);
    }

    @Test
    @Config(qualifiers = "w800dp-h1280dp")
    public void tabletSheetReportReachesServer() throws Exception {
        reportReachesServer(R.id.buttonInviaTab, SchedaFarmacoActivityTab.class);
    }

    @Test
    public void reportWithoutServerShowsFailure() throws Exception {
        // No server is started here, so nothing answers and the send must fail.
        sendReport(R.id.buttonInvia);
        assertTrue(outcome().startsWith("Il sito del fornitore non può essere contattato"));
    }
}
