/*
 * Shows the user's favourite medicines as a list, built from a string of codes stored in shared
 * preferences and looked up one by one in the local SQLite database. onCreate wires the two
 * navigation button bars, highlights the section named by the incoming "check" extra, then reads
 * the stored codes, queries each one and collects the matches into row maps shown through
 * AlternateRowSimpleAdapter. If nothing is stored or nothing matches, an empty-state message
 * replaces the list and the edit button stops responding to clicks. Tapping a row opens a detail
 * screen, chosen by screen height, and passes the row's fields, the whole list and the tapped
 * position.
 */
package it.telviza.android.FarmaciaFree;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class PreferitiActivity extends Activity {
    /**
     * Intent extras captured at the start of onCreate; primocheck reads the "check" key from it to
     * decide which menu button to highlight.
     */
    private Bundle extras;
    private static final String TAG = "FarmaciaPlus";

    private Button home;
    private Button modifica;

    private Button recenti;
    private Button recentiCheck;
    
    private Button preferiti;
    private Button preferitiCheck;
    
    private Button farmaci;
    private Button farmaciCheck;
    
    private Button categorie;
    private Button categorieCheck;
    
    private Button cerca;
    private View cercaCheck;
    
    private Button altro;
    private Button secondoAltro;
    private Button principi;
    private View principiCheck;
    private Button aziende;
    private Button aziendeCheck;
    private Button noteAIFA;
    private Button noteAIFACheck;
    private Button mieNote;
    private Button mieNoteCheck;
    
	/**
	 * The two bars are toggled as a pair by altro and secondoAltro, so one is shown while the
	 * other is set to GONE.
	 */
	private LinearLayout primoButtonBar;
	private LinearLayout secondoButtonBar;

	/**
	 * Starts empty, so the test in onCreate always calls primocheck; after that it holds the
	 * section name received in the extras.
	 */
	private String check = "";
	
    /**
     * Opened only when favourites exist and closed again inside onCreate once every lookup is
     * done.
     */
    private SQLiteDatabase db;
	/**
	 * One map per code that matched a database row, in the order the codes were stored; the map
	 * keys are the names bound to the list views.
	 */
	private ArrayList < HashMap<String, Object> > data;
	/**
	 * Raw preference value: a single code, or several codes joined by "%&%", or a marker meaning
	 * there are no favourites.
	 */
	private String idPreferiti;
	/**
	 * One "&%&"-joined entry per matched row, in the same order as data, so a list position
	 * indexes straight into it.
	 */
	private String[] listaFarmaco;
    
    private ListView lvFarmaco;
    
	/**
	 * Name of the shared preferences file that holds the "idPreferiti" string.
	 */
	private static final String MY_PREFERENCES = "MyPref";
	private static final Integer DB_VERSION = 1;


    /**
     * Builds the whole screen in one pass: binds views, attaches listeners, sets the highlighted
     * menu button, loads favourites and either fills the list or shows the empty message.
     * Everything the list needs is read before the database is closed.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.extras = getIntent().getExtras();
        setContentView(R.layout.preferiti_layout);

        this.home = (Button) this.findViewById(R.id.buttonHomePreferiti);
        this.modifica = (Button) this.findViewById(R.id.buttonModificaPreferiti);
        
        this.recenti = (Button) this.findViewById(R.id.buttonRecentiPreferiti);
        this.recentiCheck = (Button) this.findViewById(R.id.buttonRecentiPreferitiCheck);

        this.preferiti = (Button) this.findViewById(R.id.buttonPreferitiPreferiti);
        this.preferitiCheck = (Button) this.findViewById(R.id.buttonPreferitiPreferitiCheck);

        this.farmaci = (Button) this.findViewById(R.id.buttonFarmaciPreferiti);
        this.farmaciCheck = (Button) this.findViewById(R.id.buttonFarmaciPreferitiCheck);

        this.categorie = (Button) this.findViewById(R.id.buttonCategoriePreferiti);
        this.categorieCheck = (Button) this.findViewById(R.id.buttonCategoriePreferitiCheck);

        this.cerca = (Button) this.findViewById(R.id.buttonCercaPreferiti);
        this.cercaCheck = (Button) this.findViewById(R.id.buttonCercaPreferitiCheck);

        this.altro = (Button) this.findViewById(R.id.buttonAltroPreferiti);
        this.principi = (Button) this.findViewById(R.id.buttonPrincipiPreferiti);
        this.principiCheck = (Button) this.findViewById(R.id.buttonPrincipiPreferitiCheck);
        this.aziende = (Button) this.findViewById(R.id.buttonAziendePreferiti);
        this.aziendeCheck = (Button) this.findViewById(R.id.buttonAziendePreferitiCheck);
        this.noteAIFA = (Button) this.findViewById(R.id.buttonNoteAIFAPreferiti);
        this.noteAIFACheck = (Button) this.findViewById(R.id.buttonNoteAIFAPreferitiCheck);
        this.mieNote = (Button) this.findViewById(R.id.buttonMieNotePreferiti);
        this.mieNoteCheck = (Button) this.findViewById(R.id.buttonMieNotePreferitiCheck);
        this.secondoAltro = (Button) this.findViewById(R.id.buttonSecondoAltroPreferiti);

        this.primoButtonBar = (LinearLayout) this.findViewById(R.id.primoButtonBarPreferiti);
        this.secondoButtonBar = (LinearLayout) this.findViewById(R.id.secondoButtonBarPreferiti);
        
        this.lvFarmaco = (ListView) findViewById(R.id.listFarmaciPreferiti);

        // Ends this screen and returns to whatever activity is below it in the back stack.
        this.home.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View arg0) {
                finish();
            }
        });



        // Opens the favourites editor with "check" set to "Preferiti" and finishes this screen, so
        // returning from the editor does not land on a stale list.
        this.modifica.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(PreferitiActivity.this, ModPreferitiActivity.class);
                intent.putExtra("check","Preferiti");
                startActivity(intent);
                finish();
            }
        });
        
        
        // Every section button follows this pattern: start the target activity with a "check"
        // extra naming that section, then finish this one so only one section screen stays on the
        // stack.
        this.recenti.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PreferitiActivity.this, RecentiActivity.class);
                intent.putExtra("check", "Recenti");
                startActivity(intent);
                finish();
            }
        });
        
        this.farmaci.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PreferitiActivity.this, FarmaciActivity.class);
                intent.putExtra("check", "Farmaci");
                startActivity(intent);
                finish();
            }
        });
      
        // Unlike the other section buttons this one does not call finish, so this screen stays
        // below the categories screen.
        this.categorie.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PreferitiActivity.this, CategorieActivity.class);
                intent.putExtra("check", "Categorie");
                startActivity(intent);
            }
        });
        
        this.cerca.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PreferitiActivity.this, CercaActivity.class);
                intent.putExtra("check", "Cerca");
                startActivity(intent);
                finish();
            }
        });
        
        // Swaps to the second bar holding the extra sections; no activity is started.
        this.altro.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	secondoButtonBar.setVisibility(LinearLayout.VISIBLE);
            	primoButtonBar.setVisibility(LinearLayout.GONE);
            }
        });
        
        this.principi.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PreferitiActivity.this, PrincipiAttiviActivity.class);
                intent.putExtra("check", "Principi");
                startActivity(intent);
                finish();
            }
        });
        
        this.aziende.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PreferitiActivity.this, AziendeActivity.class);
                intent.putExtra("check", "Aziende");
                startActivity(intent);
                finish();
            }
        });
        
        this.noteAIFA.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PreferitiActivity.this, NoteAIFAActivity.class);
                intent.putExtra("check", "noteAIFA");
                startActivity(intent);
                finish();
            }
        });
        
        this.mieNote.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PreferitiActivity.this, NoteMieActivity.class);
                intent.putExtra("check", "mieNote");
                startActivity(intent);
                finish();
            }
        });
        
        // Returns from the second bar to the first, the reverse of the altro button.
        this.secondoAltro.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	secondoButtonBar.setVisibility(LinearLayout.GONE);
            	primoButtonBar.setVisibility(LinearLayout.VISIBLE);
            }
        });
        
        
        //controllo se dal menu è stato cliccato un bottone
		if (check.equals("")) {
			// Highlights the menu button for the current section before any data is loaded.
			primocheck();		
		}
        
        // cerco il file che contiene le informazioni relative ai medicinali nei preferiti
       	SharedPreferences prefs = this.getSharedPreferences(MY_PREFERENCES, MODE_PRIVATE);
		
		// When the key was never written, the default text is returned and treated below as "no
		// favourites".
		idPreferiti=prefs.getString("idPreferiti", "Non hai preferenze");
		
		// Either the stored "-1" marker or the default value means there is nothing to look up, so
		// the database is not opened at all.
		if (idPreferiti.equals("-1") || idPreferiti.equals("Non hai preferenze")) {
            TextView myTV = (TextView) this.findViewById(R.id.emptyPreferiti);
            myTV.setText("Non ci sono farmaci tra i preferiti");
            // With no list there is nothing to edit, so the edit button is disabled here and again
            // in the empty-adapter case below.
            modifica.setClickable(false);
			lvFarmaco.setVisibility(View.GONE);
		} else {
			// apro il db
			SQLiteDBHelper dbh = new SQLiteDBHelper(this);
			// A read-only handle is enough because this screen only runs SELECT queries.
			db = dbh.getReadableDatabase();		
			
			this.data = new ArrayList < HashMap<String, Object> > ();
			
			// The separator decides the branch: a string without "%&%" is handled as one code in
			// the else branch.
			if (idPreferiti.contains("%&%"))  {
				
				// For example "A%&%B%&%C" splits into three codes, each queried in turn in the
				// loop below.
				String[] id = idPreferiti.split("%&%");
				// Every array is sized to the number of codes. Only matched codes add a row to data
				// and an entry to listaFarmaco, each in its next place; listaFarmaco is then cut to
				// the rows found.
				this.listaFarmaco = new String[id.length]; 

				String[] idFarmaco = new String[id.length];
				String[] codMinSanFarmaco = new String[id.length];
				String[] nomeFarmaco = new String[id.length];
				int[] tipoSchedaFarmaco = new int[id.length];
				String[] prezzoFarmaco = new String[id.length];
				String[] formulazioneFarmaco = new String[id.length];
				String[] formulazioneFormaFarmaco = new String[id.length];
				String[] aziendaFarmaco = new String[id.length];
	

				
				for (int i=0;i  < id.length;++i) {
	
				    String codMinSan = id[i];
				    // Joins the formula, medicine and company tables on their ids and filters by
				    // the code passed as a bound parameter, so the code text is never spliced into
				    // the SQL.
				    Cursor tmpCursorFormula = db.rawQuery("SELECT TAZ.NOME_AZIENDA, TFO.ID_FARMACO, TFO.TIPO_SCHEDA, TFO.ID_SCHEDA, TFO.ID_SCHEDA_RCP, TFO.PREZZO, TFO.FORMULAZIONE, TFO.FORMA_FARMACEUTICA, TFA.NOME_FARMACO FROM TB_FORMULA TFO,TB_FARMACO TFA, TB_AZIENDA TAZ WHERE TFO.ID_FARMACO=TFA.ID_FARMACO AND TAZ.ID_AZIENDA=TFO.ID_AZIENDA AND TFO.CODMINSAN = ? ", new String[] { codMinSan });
				    // A code with no matching row adds nothing to data or listaFarmaco; when
				    // several rows match, only the first one is read.
				    if(tmpCursorFormula.moveToFirst()){
				        
				        //idfarmaco
				        int indexIdFarmaco = tmpCursorFormula.getColumnIndex("ID_FARMACO");
				        String id_farmaco = tmpCursorFormula.getString(indexIdFarmaco);
				        idFarmaco[i] = id_farmaco;
				        
				        //codminsan
				        codMinSanFarmaco[i] = codMinSan;
				        
				        //nomefarmaco
				        int indexNomeFarmaco = tmpCursorFormula.getColumnIndex("NOME_FARMACO"); 
				        String nome_farmaco = tmpCursorFormula.getString(indexNomeFarmaco);
				        nomeFarmaco[i] = nome_farmaco;
				        
				        //tiposcheda_farmaco
				        int indexTipoScheda = tmpCursorFormula.getColumnIndex("TIPO_SCHEDA");
				        String tiposcheda_farmaco = tmpCursorFormula.getString(indexTipoScheda);
	
	
						// The icon depends on the sheet type and on whether both sheet ids are
						// present: type "R" without a sheet gets iconamono, any type with both ids
						// gets iconarcp.
						if (tiposcheda_farmaco.equals("R")) {
							int indexIdScheda = tmpCursorFormula.getColumnIndex("ID_SCHEDA");
							int indexidSchedaRcp = tmpCursorFormula.getColumnIndex("ID_SCHEDA_RCP");
							if ((tmpCursorFormula.getString(indexIdScheda) == null) || (tmpCursorFormula.getString(indexidSchedaRcp).equals("-1"))) {
								tipoSchedaFarmaco[i] = R.drawable.iconamono;
							} else {
								tipoSchedaFarmaco[i] = R.drawable.iconarcp;
							}
						} else {
							int indexIdScheda = tmpCursorFormula.getColumnIndex("ID_SCHEDA");
							int indexidSchedaRcp = tmpCursorFormula.getColumnIndex("ID_SCHEDA_RCP");
							if ((tmpCursorFormula.getString(indexIdScheda) == null) || (tmpCursorFormula.getString(indexidSchedaRcp).equals("-1"))) {
								// A type other than "R" without a sheet stores 0 in the icon
								// field.
								tipoSchedaFarmaco[i] = 0;
							} else {
								tipoSchedaFarmaco[i] = R.drawable.iconarcp;
							}
						}
	
				        
				        //prezzo
				        int indexPrezzo = tmpCursorFormula.getColumnIndex("PREZZO");
				        // Prefixes the euro sign and a space to the stored price text.
				        prezzoFarmaco[i] = "\u20ac "+tmpCursorFormula.getString(indexPrezzo);
				        
				        //formulazione
				        int indexFormulazione = tmpCursorFormula.getColumnIndex("FORMULAZIONE");
				        // A null formulation is shown as "" in its own field, while the local
				        // variable keeps " " for the combined string and the list entry.
				        String formulazione =" ";
				        if((tmpCursorFormula.getString(indexFormulazione) == null)){
				        	formulazioneFarmaco[i] = "";
				        } else {
				        	formulazione = tmpCursorFormula.getString(indexFormulazione);
				        	formulazioneFarmaco[i] = tmpCursorFormula.getString(indexFormulazione);
				        }
				        
				      //forma farmaceutica
				        int indexForma = tmpCursorFormula.getColumnIndex("FORMA_FARMACEUTICA");
				        // Same defaulting for the pharmaceutical form: a null column leaves " " in
				        // place.
				        String forma =" ";
				        if((tmpCursorFormula.getString(indexForma) == null)){
				        	 
					    } else {
				        	forma = tmpCursorFormula.getString(indexForma);
				        }
				        
				      //formulazione e forma
				        formulazioneFormaFarmaco[i] = formulazione+";"+forma;
				          	        
				      //azienda
				        int indexAzienda = tmpCursorFormula.getColumnIndex("NOME_AZIENDA");
				        aziendaFarmaco[i] = tmpCursorFormula.getString(indexAzienda);

			            // data.size() is read before this row is added, so the entry lands at the
			            // same index the row will have in the list; a skipped code leaves no gap.
			            this.listaFarmaco[this.data.size()]= id_farmaco+"&%&"+nome_farmaco+"&%&"+codMinSan+"&%&"+formulazione+"&%&"+forma;
						HashMap<String, Object> newsMap = new HashMap<String, Object>();
				        newsMap.put("idFarmaco",idFarmaco[i].toString());
				        newsMap.put("nomeFarmaco",nomeFarmaco[i].toString());
				        newsMap.put("codMinSanFarmaco",codMinSanFarmaco[i].toString());
				        newsMap.put("tipoSchedaFarmaco", tipoSchedaFarmaco[i]);
				        
				        newsMap.put("prezzoFarmaco",prezzoFarmaco[i].toString());
				        newsMap.put("formulazioneFarmaco",formulazioneFarmaco[i].toString());
				        newsMap.put("formulazioneFormaFarmaco",formulazioneFormaFarmaco[i].toString());
				        newsMap.put("aziendaFarmaco",aziendaFarmaco[i].toString());
				        
				        // Adding the map last keeps data.size() equal to the count of filled
				        // listaFarmaco slots.
				        this.data.add(newsMap);
				                
				    }
				    // Closed on every iteration, whether or not a row matched, so one cursor is
				    // open at a time.
				    tmpCursorFormula.close();
				}
				// Trims the unused tail: with codes "A%&%B" where only B matches, the length-2
				// array becomes length 1 holding B's entry at index 0.
				this.listaFarmaco = Arrays.copyOf(this.listaFarmaco, this.data.size());
			} else {

				// Single-code path: the same query and field mapping as the loop, using index 0 of
				// one-element arrays.
				String[] idFarmaco = new String[1];
				String[] codMinSanFarmaco = new String[1];
				String[] nomeFarmaco = new String[1];
				int[] tipoSchedaFarmaco = new int[1];
				String[] prezzoFarmaco = new String[1];
				String[] formulazioneFarmaco = new String[1];
				String[] formulazioneFormaFarmaco = new String[1];
				String[] aziendaFarmaco = new String[1];
	
				String codMinSan = idPreferiti;
				// The whole preference string is used as the code, bound as the query parameter.
				Cursor tmpCursorFormula = db.rawQuery("SELECT TAZ.NOME_AZIENDA, TFO.ID_FARMACO, TFO.TIPO_SCHEDA, TFO.ID_SCHEDA, TFO.ID_SCHEDA_RCP, TFO.PREZZO, TFO.FORMULAZIONE, TFO.FORMA_FARMACEUTICA, TFA.NOME_FARMACO FROM TB_FORMULA TFO,TB_FARMACO TFA, TB_AZIENDA TAZ WHERE TFO.ID_FARMACO=TFA.ID_FARMACO AND TAZ.ID_AZIENDA=TFO.ID_AZIENDA AND TFO.CODMINSAN = ? ", new String[] { codMinSan });
				if(tmpCursorFormula.moveToFirst()){
				    
				    //idfarmaco
				    int indexIdFarmaco = tmpCursorFormula.getColumnIndex("ID_FARMACO");
				    String id_farmaco = tmpCursorFormula.getString(indexIdFarmaco);
				    idFarmaco[0] = id_farmaco;
				    
				    //codminsan
				    codMinSanFarmaco[0] = codMinSan;
				    
				    //nomefarmaco
				    int indexNomeFarmaco = tmpCursorFormula.getColumnIndex("NOME_FARMACO"); 
				    String nome_farmaco = tmpCursorFormula.getString(indexNomeFarmaco);
				    nomeFarmaco[0] = nome_farmaco;
				    
				    //tiposcheda_farmaco
				    int indexTipoScheda = tmpCursorFormula.getColumnIndex("TIPO_SCHEDA");
				    String tiposcheda_farmaco = tmpCursorFormula.getString(indexTipoScheda);


					if (tiposcheda_farmaco.equals("R")) {
						int indexIdScheda = tmpCursorFormula.getColumnIndex("ID_SCHEDA");
						int indexidSchedaRcp = tmpCursorFormula.getColumnIndex("ID_SCHEDA_RCP");
						if ((tmpCursorFormula.getString(indexIdScheda) == null) || (tmpCursorFormula.getString(indexidSchedaRcp).equals("-1"))) {
							tipoSchedaFarmaco[0] = R.drawable.iconamono;
						} else {
							tipoSchedaFarmaco[0] = R.drawable.iconarcp;
						}
					} else {
						int indexIdScheda = tmpCursorFormula.getColumnIndex("ID_SCHEDA");
						int indexidSchedaRcp = tmpCursorFormula.getColumnIndex("ID_SCHEDA_RCP");
						if ((tmpCursorFormula.getString(indexIdScheda) == null) || (tmpCursorFormula.getString(indexidSchedaRcp).equals("-1"))) {
							tipoSchedaFarmaco[0] = 0;
						} else {
							tipoSchedaFarmaco[0] = R.drawable.iconarcp;
						}
					}

				    
				    //prezzo
				    int indexPrezzo = tmpCursorFormula.getColumnIndex("PREZZO");
				    prezzoFarmaco[0] = "\u20ac "+tmpCursorFormula.getString(indexPrezzo);
				    
				    //formulazione
				    int indexFormulazione = tmpCursorFormula.getColumnIndex("FORMULAZIONE");
				    String formulazione=" ";
				    if((tmpCursorFormula.getString(indexFormulazione) == null)){
				    	formulazioneFarmaco[0] = "";
				    } else {
				    	formulazione = tmpCursorFormula.getString(indexFormulazione);
				    	formulazioneFarmaco[0] = tmpCursorFormula.getString(indexFormulazione);
				    }
				    
				    //forma farmaceutica
				    int indexForma = tmpCursorFormula.getColumnIndex("FORMA_FARMACEUTICA");
				    String forma =" ";
				    if((tmpCursorFormula.getString(indexForma) == null)){
				    	 
					} else {
				    	forma = tmpCursorFormula.getString(indexForma);
				    }
				    
				  //formulazione e forma
				    formulazioneFormaFarmaco[0] = formulazione+";"+forma;
				      	        
				  //azienda
				    int indexAzienda = tmpCursorFormula.getColumnIndex("NOME_AZIENDA");
				    aziendaFarmaco[0] = tmpCursorFormula.getString(indexAzienda);

					// Built with the same keys as in the loop so the adapter and click handler
					// treat both paths alike.
					HashMap<String, Object> newsMap = new HashMap<String, Object>();
			        newsMap.put("idFarmaco",idFarmaco[0].toString());
			        newsMap.put("nomeFarmaco",nomeFarmaco[0].toString());
			        newsMap.put("codMinSanFarmaco",codMinSanFarmaco[0].toString());
			        
			        newsMap.put("tipoSchedaFarmaco", tipoSchedaFarmaco[0]);

			        newsMap.put("prezzoFarmaco",prezzoFarmaco[0].toString());
			        newsMap.put("formulazioneFarmaco",formulazioneFarmaco[0].toString());
			        newsMap.put("formulazioneFormaFarmaco",formulazioneFormaFarmaco[0].toString());
			        newsMap.put("aziendaFarmaco",aziendaFarmaco[0].toString());
			                
			        this.data.add(newsMap);
				                
				}
				tmpCursorFormula.close();
				
			}
			
		    // chiudo il db
		    db.close();
		    // Safe to close here because every value needed by the list has already been copied
		    // into the maps in data.
		    dbh.close();

		    // Each key in from is bound to the view id at the same index in the array passed next,
		    // e.g. "prezzoFarmaco" to R.id.prezzoFarmaco.
		    String[] from = { "nomeFarmaco","tipoSchedaFarmaco","prezzoFarmaco","formulazioneFarmaco","aziendaFarmaco" };
			AlternateRowSimpleAdapter adapterFormula = new AlternateRowSimpleAdapter(this, data, R.layout.listfarmaci_layout, from, new int[] { R.id.nomeFarmaco ,R.id.tipoScheda , R.id.prezzoFarmaco, R.id.formulazioneFarmaco, R.id.aziendaFarmaco });
			
		    // Covers codes that were stored but matched no database row, which the earlier
		    // preference check cannot detect.
		    if (adapterFormula.isEmpty()) {
	            TextView myTV = (TextView) this.findViewById(R.id.emptyPreferiti);
	            myTV.setText("Non ci sono farmaci tra i preferiti");
	            modifica.setClickable(false);
	            lvFarmaco.setVisibility(View.GONE);
	        } else {
	            // The adapter and the click listener are attached only when there is at least one
	            // row.
	            lvFarmaco.setAdapter(adapterFormula);
				lvFarmaco.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		                Adapter adapter = parent.getAdapter();
		                // The adapter returns the map from data at this position, so the row's
		                // fields can be read by the same keys used when building it.
		                HashMap<String, String> row = (HashMap<String, String>) adapter.getItem(position);
		               
		                //suddivido in dimensioni di schermo 
		        		int height = getResources().getDisplayMetrics().heightPixels;
		      	      	// The screen height in pixels picks the detail screen: 1280 opens
		      	      	// SchedaFarmacoActivityTab, 800 opens SchedaFarmacoActivity; the extras
		      	      	// passed are the same either way.
		      	      	if(height > 1023) {
						Intent intent = new Intent(PreferitiActivity.this, SchedaFarmacoActivityTab.class);
		                //passo all'activity successiva
						intent.putExtra("idFarmaco", row.get("idFarmaco"));
						intent.putExtra("nomeFarmaco", row.get("nomeFarmaco"));
						intent.putExtra("codMinSanFarmaco", row.get("codMinSanFarmaco"));
						intent.putExtra("formulazioneForma", row.get("formulazioneFormaFarmaco"));
		                // The full list and the position let the detail screen know which entry of
		                // listaFarmaco was tapped.
		                intent.putExtra("listaFarmaco", listaFarmaco);
		                // The list has no header row, so the clicked position is the index.
		                intent.putExtra("position", position);
						startActivity(intent);
		      	      	} else {
			      	      // Smaller-screen variant; this screen is not finished, so back returns
			      	      // to the favourites list.
			      	      Intent intent = new Intent(PreferitiActivity.this, SchedaFarmacoActivity.class);
			                //passo all'activity successiva
							intent.putExtra("idFarmaco", row.get("idFarmaco"));
							intent.putExtra("nomeFarmaco", row.get("nomeFarmaco"));
							intent.putExtra("codMinSanFarmaco", row.get("codMinSanFarmaco"));
							intent.putExtra("formulazioneForma", row.get("formulazioneFormaFarmaco"));
			                intent.putExtra("listaFarmaco", listaFarmaco);
			                intent.putExtra("position", position);
			      	      	startActivity(intent);
		      	      	}
					}
				});
	        }
		}
    }
    

    /**
     * Reads the section name from the extras and, for a matching name, shows that button's
     * highlighted variant and hides the normal one. Each name is tested on its own; a name
     * matching none of them leaves every button unchanged.
     */
    private void primocheck() {
        // Assumes the launching activity passed a "check" extra, as every navigation listener here
        // does.
        check = this.extras.getString("check");
        if(check.equals("Recenti")) {
        	this.recentiCheck.setVisibility(View.VISIBLE);
        	this.recenti.setVisibility(View.GONE);
        }
        if(check.equals("Preferiti")) {
        	this.preferitiCheck.setVisibility(View.VISIBLE);
        	this.preferiti.setVisibility(View.GONE);
        }
        if(check.equals("Farmaci")) {
        	this.farmaciCheck.setVisibility(View.VISIBLE);
        	this.farmaci.setVisibility(View.GONE);
        }
        if(check.equals("Categorie")) {
        	this.categorieCheck.setVisibility(View.VISIBLE);
        	this.categorie.setVisibility(View.GONE);
        }
        if(check.equals("Cerca")) {
        	this.cercaCheck.setVisibility(View.VISIBLE);
        	this.cerca.setVisibility(View.GONE);
        }
        if(check.equals("Principi")) {
        	this.principiCheck.setVisibility(View.VISIBLE);
        	this.principi.setVisibility(View.GONE);
        }
        if(check.equals("Aziende")) {
        	this.aziendeCheck.setVisibility(View.VISIBLE);
        	this.aziende.setVisibility(View.GONE);
        }
        if(check.equals("noteAIFA")) {
        	this.noteAIFACheck.setVisibility(View.VISIBLE);
        	this.noteAIFA.setVisibility(View.GONE);
        }
        if(check.equals("mieNote")) {
        	this.mieNoteCheck.setVisibility(View.VISIBLE);
        	this.mieNote.setVisibility(View.GONE);
        }
	}
	

    /**
     * Overrides the default back behaviour: instead of finishing, the whole task is sent to the
     * background, so this screen stays in its current state when the app is reopened.
     */
    @Override
    public void onBackPressed() {
        System.out.println("Premuto il tasto back");
        moveTaskToBack(true);
    }

}
