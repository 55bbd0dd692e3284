/*
 * Main menu screen: its buttons open each section's activity with a "check" extra naming the
 * section. Altro and secondoAltro swap between two button bars. When onCreate finishes, an
 * AsyncTask keeps the loading layout visible and checks the database file on external storage
 * against the size of the entries in the bundled assets zip. It deletes the file on a mismatch,
 * then reads five table row counts into the counter views. onPostExecute either shows the counters
 * layout, or deletes the database file, shows an error toast and closes the screen when the first
 * count query fails.
 */
package it.telviza.android.FarmaciaFree;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FarmaciaFreeActivity extends Activity { 

    /**
     * Alcune variabili da modificare per ogni database
     */
    private static String DB_NAME = "FarmaciaFree2_0.sqlite";
    private static String ASSETS_DB_FOLDER = "db";
    private String MY_DOWNLOAD="Mydownload";

    /**
     * Resolved once per instance from the external storage root, in a "databases FarmaciaFree"
     * folder.
     */
    private String DB_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator +"databases FarmaciaFree" + File.separator;
    private String check;

    private ImageButton info;
    private Button recenti;
    private Button preferiti;
    private Button farmaci;
    private Button categorie;
    private Button cerca;
    private Button altro;
    private Button principi;
    private Button aziende;
    private Button noteAIFA;
    private Button mieNote;
    private Button secondoAltro;
    private TextView valoreFarmaci;
    private TextView valoreFormula;
    private TextView valorePrincipi;
    private TextView valoreMonografie;
    private TextView valoreSchede;
    private LinearLayout primoButtonBar;
    private LinearLayout secondoButtonBar;

    private LinearLayout centerDefaultLayout;
    private LinearLayout centerLayout;
    /**
     * Assigned and closed on the background thread inside doInBackground.
     */
    private SQLiteDatabase db;

    @Override
    public void onCreate(Bundle savedInstanceState) { 

        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        centerLayout = (LinearLayout) findViewById(R.id.centerLayout);
        centerDefaultLayout = (LinearLayout) findViewById(R.id.centerDefaultLayout);
        valoreFarmaci= (TextView)findViewById(R.id.valoreFarmaciTextView);
        valoreFormula = (TextView)findViewById(R.id.valoreFormulaTextView);
        valorePrincipi = (TextView)findViewById(R.id.valorePrincipiTextView);
        valoreMonografie = (TextView)findViewById(R.id.valoreMonografieTextView);
        valoreSchede = (TextView)findViewById(R.id.valoreSchedeTextView);

        info = (ImageButton)findViewById(R.id.infoImageButton);
        recenti = (Button)findViewById(R.id.buttonRecenti);
        preferiti = (Button)findViewById(R.id.buttonPreferiti);
        farmaci = (Button)findViewById(R.id.buttonFarmaci);
        categorie = (Button)findViewById(R.id.buttonCategorie);
        cerca = (Button)findViewById(R.id.buttonCerca);
        altro = (Button)findViewById(R.id.buttonAltro);
        principi = (Button)findViewById(R.id.buttonPrincipi);
        aziende = (Button)findViewById(R.id.buttonAziende);
        noteAIFA = (Button)findViewById(R.id.buttonNoteAIFA);
        mieNote = (Button)findViewById(R.id.buttonMieNote);

        secondoAltro = (Button)findViewById(R.id.buttonSecondoAltro);

        primoButtonBar = (LinearLayout)findViewById(R.id.primoButtonBarMain);
        secondoButtonBar = (LinearLayout)findViewById(R.id.secondoButtonBarMain);

        info.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent event) {
                boolean ritorno = true;
                // Returning true on ACTION_DOWN consumes the gesture, which lets the matching
                // ACTION_UP reach this listener.
                if(event.getAction()==MotionEvent.ACTION_DOWN){
                    info.setBackgroundDrawable(getResources().getDrawable(R.drawable.infocheck));
                }
                else if (event.getAction()==MotionEvent.ACTION_UP){
                    // The activity starts on finger release, not on press, after the normal image
                    // is restored.
                    info.setBackgroundDrawable(getResources().getDrawable(R.drawable.info));
                    Intent intent = new Intent(FarmaciaFreeActivity.this, ManualeActivity.class);
                    startActivity(intent);
                }
                else
                    ritorno = false;
                return ritorno;
            }
        });

        recenti.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(FarmaciaFreeActivity.this, RecentiActivity.class);
                intent.putExtra("check","Recenti");
                startActivity(intent);
            }
        });

        preferiti.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(FarmaciaFreeActivity.this, PreferitiActivity.class);
                intent.putExtra("check","Preferiti");
                startActivity(intent);
            }
        });

        farmaci.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(FarmaciaFreeActivity.this, FarmaciActivity.class);
                intent.putExtra("check","Farmaci");
                startActivity(intent);
            }
        });

        categorie.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(FarmaciaFreeActivity.this, CategorieActivity.class);
                intent.putExtra("check","Categorie");
                startActivity(intent);
            }
        });

        cerca.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(FarmaciaFreeActivity.this, CercaActivity.class);
                intent.putExtra("check","Cerca");
                startActivity(intent);
            }
        });

        altro.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Only one of the two bars is visible at a time; secondoAltro reverses this swap.
                secondoButtonBar.setVisibility(View.VISIBLE);
                primoButtonBar.setVisibility(View.GONE);
            }
        });

        principi.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(FarmaciaFreeActivity.this, PrincipiAttiviActivity.class);
                intent.putExtra("check","Principi");
                startActivity(intent);
            }
        });

        aziende.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(FarmaciaFreeActivity.this, AziendeActivity.class);
                intent.putExtra("check","Aziende");
                startActivity(intent);
            }
        });

        noteAIFA.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(FarmaciaFreeActivity.this, NoteAIFAActivity.class);
                intent.putExtra("check","noteAIFA");
                startActivity(intent);
            }
        });

        mieNote.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(FarmaciaFreeActivity.this, NoteMieActivity.class);
                intent.putExtra("check","mieNote");
                startActivity(intent);
            }
        });

        secondoAltro.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                secondoButtonBar.setVisibility(View.GONE);
                primoButtonBar.setVisibility(View.VISIBLE);
            }
        });
        // Started last, after all listeners are set, so the buttons are wired before any counts
        // arrive.
        caricamento(FarmaciaFreeActivity.this);
    }

    private void caricamento(Context context) {
        // Each call creates a new task instance, as an AsyncTask can be executed only once.
        new caricamento(context).execute();
    }

    private class caricamento extends AsyncTask<Void, String, Void> {
        /**
         * Set only when the first count query throws; read in onPostExecute to choose between
         * showing the counters and the error path.
         */
        private boolean erroreDB = false;

        public caricamento(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground, so the loading layout stays in place
            // until onPostExecute.
            centerLayout.setVisibility(View.GONE);
            centerDefaultLayout.setVisibility(View.VISIBLE);

        }

        private Context context;


        @Override
        protected Void doInBackground(Void... params) {
            // context must be set before execute, since it is used here to open the assets.
            File outFileName = new File(DB_PATH ,DB_NAME);
            ZipInputStream is = null;
            // se il database esistente non ha la dimensione attesa lo cancello
            if (outFileName.exists()) {
                try {
                    is = new ZipInputStream(context.getAssets().open(ASSETS_DB_FOLDER+"/"+"Farmacia.zip"));
                    // Walks every entry of the zip. The file survives only if its length matches
                    // the size of each non-directory entry.
                    ZipEntry zipentry = is.getNextEntry();
                    while(zipentry != null) {
                        if(zipentry.isDirectory()) {
                        } else if (zipentry.getSize() != outFileName.length())
                            outFileName.delete();
                        zipentry = is.getNextEntry();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (is != null) is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }


            // leggo i conteggi delle tabelle principali
            SQLiteDBHelper dbh= new SQLiteDBHelper(FarmaciaFreeActivity.this);
            // Opened here rather than in onCreate so the file check above always runs first.
            db = dbh.getReadableDatabase();

            try{
                // Only this first count is guarded. Any exception here marks the database as
                // broken and ends the task early.
                Cursor numFarmaci = db.rawQuery("SELECT COUNT(*) FROM tb_farmaco",null);
                if (numFarmaci.moveToFirst()) {
                    // The counter views are set on the UI thread, while centerLayout is still
                    // hidden until onPostExecute shows it.
                    conteggio(valoreFarmaci, String.valueOf(numFarmaci.getInt(0)));
                }
                else
                    conteggio(valoreFarmaci, "0");
                numFarmaci.close();
            }
            catch(Exception e){
                erroreDB = true;
                // The database is closed before its file is deleted; erroreDB makes
                // onPostExecute take the error path.
                db.close();
                dbh.close();
                return null;
            }

            // These four counts follow the same pattern: an empty result shows "0".
            Cursor numFormulazioni = db.rawQuery("SELECT COUNT(*) FROM tb_formula",null);
            if (numFormulazioni.moveToFirst()) {
                conteggio(valoreFormula, String.valueOf(numFormulazioni.getInt(0)));
            }
            else
                conteggio(valoreFormula, "0");
            numFormulazioni.close();

            Cursor numPrincipi = db.rawQuery("SELECT COUNT(*) FROM tb_sostanza",null);
            if (numPrincipi.moveToFirst()) {
                conteggio(valorePrincipi, String.valueOf(numPrincipi.getInt(0)));
            }
            else
                conteggio(valorePrincipi, "0");
            numPrincipi.close();

            Cursor numMono = db.rawQuery("SELECT COUNT(*) FROM tb_testo",null);
            if (numMono.moveToFirst()) {
                conteggio(valoreMonografie, String.valueOf(numMono.getInt(0)));
            }
            else
                conteggio(valoreMonografie, "0");
            numMono.close();

            Cursor numRCP = db.rawQuery("SELECT COUNT(*) FROM tb_testo_rcp",null);
            if (numRCP.moveToFirst()) {
                conteggio(valoreSchede, String.valueOf(numRCP.getInt(0)));
            }
            else
                conteggio(valoreSchede, "0");
            numRCP.close();

            // Closed after the last count, so no cursor or database stays open when the task ends.
            db.close();
            dbh.close();

            return null;
        }

        // The counters are views of the activity, so each value is set on the UI thread.
        private void conteggio(final TextView valore, final String numero) {
            // Posted to the main thread before doInBackground returns, so these updates run ahead
            // of onPostExecute.
            runOnUiThread(new Runnable() {
                public void run() {
                    valore.setText(numero);
                }
            });
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the UI thread. With no error the loading layout is replaced by the counters.
            if(!erroreDB) {
                centerLayout.setVisibility(View.VISIBLE);
                centerDefaultLayout.setVisibility(View.GONE);
            }
            else erroreDataBase();
        }
    }

    /**
     * Deletes the database file so the next launch starts without it, then closes this screen.
     * The message is shown for the long duration.
     */
    public void erroreDataBase() {
        File fileNameDB = new File(DB_PATH ,DB_NAME);
        // A missing file is skipped, so the method also works when the size check already removed
        // it.
        if(fileNameDB.exists()) fileNameDB.delete();
        Toast toast = Toast.makeText(FarmaciaFreeActivity.this, "ERRORE TRASFERIMENTO DataBase: controllare se si ha abbastanza memoria MIN 150MB o problemi alla SD " +
                "e RIPROVARE" ,Toast.LENGTH_LONG);
        // Centered on screen with no offset.
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
        finish();
    }

    /**
     * Ridefinizione del comportamento del tasto Back
     **/
    @Override
    public void onBackPressed() {
        // While the loading layout is visible the Back key is ignored, so the user cannot leave
        // during the database check. Once it is hidden, Back moves the task to the background and
        // finishes this screen.
        if(centerDefaultLayout.getVisibility() != View.VISIBLE) {
            System.out.println("Premuto il tasto back");
            moveTaskToBack(true);
            finish();
        }
    }
}
