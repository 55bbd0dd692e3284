/*
 * Shows the pharmaceutical companies stored in the local SQLite database, grouped by initial
 * letter, and lets the user go from a company to its drugs and from a drug to its detail screen.
 * onCreate wires the shared navigation bar, fills the letter index and loads the companies
 * starting with A. Picking a letter calls aziende(lettera) to reload that list. Each company row
 * is labelled by how many TB_FORMULA rows it has, and formulazione reads that label to decide
 * whether to list the company's drugs, open a single drug directly, or do nothing. A search panel
 * filters companies or, once a company's drugs are shown, those drugs, and the back and cancel
 * buttons test which ListViews are visible to decide which list to restore.
 */
package it.telviza.android.FarmaciaFree;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps its screen state in widget visibility plus the fields nomeAzienda, listaFarmaco and data.
 * formulazione and the search handler fill these fields, and the item-click listeners read them
 * afterwards, so a click always acts on the list loaded last.
 */
public class AziendeActivity extends Activity {
	private static final String TAG = "FarmaciaPlus";
	private static final Integer DB_VERSION = 1;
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
	private Button aziende;
	private Button aziendeCheck;
	private Button principi;
	private View principiCheck;
	private Button noteAIFA;
	private Button noteAIFACheck;
	private Button mieNote;
	private Button mieNoteCheck;
	private Button secondoAltro;
	/**
	 * Name of the section this screen was opened as, copied from the "check" extra by primocheck.
	 * The empty initial value is what makes onCreate call primocheck.
	 */
	private String check = "";
	private Button home;
	private Button indietro;
	private Button indietroRicerca;
	private ImageButton buttonCerca;
	private TextView intestazione;
	/**
	 * Extras of the launching intent, captured at the start of onCreate so primocheck can read the
	 * "check" key from them later in the same method.
	 */
	private Bundle extras;
	private LinearLayout cercaAziendeLayout;
	private EditText filterText;
	private Button buttonAvvia;
	private Button buttonAnnulla;
	/**
	 * Company whose drugs are listed at the moment, set by formulazione from the tapped row label.
	 * The drug search in buttonAvvia binds it as the exact NOME_AZIENDA, which limits matches to
	 * that company.
	 */
	private String nomeAzienda;
	/**
	 * One entry per drug row of the last formulazione list, in query row order. Each entry joins
	 * ID_FARMACO, NOME_FARMACO, CODMINSAN, formulation and form with the "&%&" separator, and the
	 * whole array goes to the detail screen together with the tapped position.
	 */
	private String[] listaFarmaco;
	/**
	 * Reassigned from a fresh SQLiteDBHelper at each load and closed at the end of that load, so
	 * no database stays open between user actions.
	 */
	private SQLiteDatabase db;
	/**
	 * Sectioned adapter behind lvData. It is rebuilt for every letter and receives at most one
	 * section, headed by that letter.
	 */
	private SeparatedListAdapter myadapter;
	/**
	 * Sectioned adapter behind lvFormFarmaco. formulazione rebuilds it with at most one section,
	 * headed by the company name.
	 */
	private SeparatedListAdapter myadapterFormula;
	/**
	 * Company search results. They share the screen slot of lvData and lvOrdine, and its
	 * visibility tells the handlers that a company search is showing.
	 */
	private ListView lv;
	/**
	 * Companies of the selected letter, shown beside the letter index lvOrdine.
	 */
	private ListView lvData;
	private ListView lvOrdine;
	/**
	 * Drugs of one company, filled by formulazione. The drug search hides it while lvFarmaco shows
	 * the filtered rows.
	 */
	private ListView lvFormFarmaco;
	private ListView lvFarmaco;
	private String [] formulazioneFormaFarmaco;
	/**
	 * Row maps of the last drug list, whether built by formulazione or by a drug search. Each of
	 * them replaces it with a new list.
	 */
	private ArrayList<HashMap<String, Object>> data;
	/**
	 * The two button bars take turns in one place: altro shows the second and hides the first, and
	 * secondoAltro does the reverse.
	 */
	private LinearLayout primoButtonBar;
	private LinearLayout secondoButtonBar;
    
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before primocheck runs further down in this method, because primocheck needs the
        // "check" extra.
        extras = getIntent().getExtras();
        setContentView(R.layout.aziende_layout);
        
        
        home = (Button) findViewById(R.id.homeButtonAziende);
        indietro = (Button) findViewById(R.id.indietroButtonAziende);
        indietroRicerca = (Button) findViewById(R.id.indietroRicercaButtonAziende);
        buttonCerca = (ImageButton) findViewById(R.id.imageButtonCercaAziende);
        intestazione = (TextView) findViewById(R.id.intestazioneAziende);
        cercaAziendeLayout = (LinearLayout) findViewById(R.id.cercaAziendeLayout);
        recenti = (Button) findViewById(R.id.buttonRecentiAziende);
    	recentiCheck = (Button) findViewById(R.id.buttonRecentiAziendeCheck);
    	preferiti = (Button) findViewById(R.id.buttonPreferitiAziende);
    	preferitiCheck = (Button) findViewById(R.id.buttonPreferitiAziendeCheck);
    	farmaci = (Button) findViewById(R.id.buttonFarmaciAziende);
    	farmaciCheck = (Button) findViewById(R.id.buttonFarmaciAziendeCheck);
    	categorie = (Button) findViewById(R.id.buttonCategorieAziende);
    	categorieCheck = (Button) findViewById(R.id.buttonCategorieAziendeCheck);
    	cerca =  (Button) findViewById(R.id.buttonCercaAziende);
    	cercaCheck = (Button) findViewById(R.id.buttonCercaAziendeCheck);
    	altro = (Button) findViewById(R.id.buttonAltroAziende);
    	principi = (Button) findViewById(R.id.buttonPrincipiAziende);
    	principiCheck = (Button) findViewById(R.id.buttonPrincipiAziendeCheck);
    	aziende = (Button) findViewById(R.id.buttonAziendeAziende);
    	aziendeCheck = (Button) findViewById(R.id.buttonAziendeAziendeCheck);
    	noteAIFA = (Button) findViewById(R.id.buttonNoteAIFAAziende);
    	noteAIFACheck = (Button) findViewById(R.id.buttonNoteAIFAAziendeCheck);
    	mieNote = (Button) findViewById(R.id.buttonMieNoteAziende);
    	mieNoteCheck = (Button) findViewById(R.id.buttonMieNoteAziendeCheck);
    	secondoAltro = (Button) findViewById(R.id.buttonSecondoAltroAziende);
    	primoButtonBar = (LinearLayout) findViewById(R.id.primoButtonBarAziende);
    	secondoButtonBar = (LinearLayout) findViewById(R.id.secondoButtonBarAziende);
    	lv = (ListView) findViewById(R.id.ListViewRicercaAziende);
    	lv.setTextFilterEnabled(true);
    	lvOrdine = (ListView) findViewById(R.id.ListViewOrdineAziende);
        lvData= (ListView) findViewById(R.id.ListViewDataAziende);
        lvFormFarmaco = (ListView) findViewById(R.id.listFormulazioneAziende);
        lvFormFarmaco.setTextFilterEnabled(true);
        lvFarmaco = (ListView) findViewById(R.id.ListViewRicercaFarmacoAziende);
        buttonAvvia = (Button) findViewById(R.id.avviaRicAziende);
        buttonAnnulla = (Button) findViewById(R.id.anullaRicAziende);
        filterText = (EditText) findViewById(R.id.search_boxMainAziende);
		
		// Ends this activity and returns to the one below it in the back stack, if there is one.
		home.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
				finish();
            }
        });
		
		// Back from a drug list reached through the letter list. It restores the index and company
		// lists. If the search panel is open, it also closes the panel, detaches the watcher and
		// clears the text, so the next search runs at company level again because lvData is
		// visible.
		indietro.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
				home.setVisibility(View.VISIBLE);
				indietro.setVisibility(View.GONE);
				intestazione.setText("Aziende");
				lvData.setVisibility(View.VISIBLE);
				lvOrdine.setVisibility(View.VISIBLE);
				lvFormFarmaco.setVisibility(View.GONE);
				lvFarmaco.setVisibility(View.GONE);
				lv.setVisibility(View.GONE);
				buttonCerca.setVisibility(View.VISIBLE);
				if(cercaAziendeLayout.getVisibility() == View.VISIBLE){
					buttonAvvia.setVisibility(View.VISIBLE);
		    		buttonAnnulla.setVisibility(View.GONE);
					cercaAziendeLayout.setVisibility(View.GONE);
					// The watcher is removed before setText(""), so clearing the box does not fire
					// onTextChanged.
					rimuoviTextWatcher();
					filterText.setText("");
					filterText.setCursorVisible(false);
				}				
            }
        });
		
		// Back from a drug list reached through a company search result. If the search panel is
		// still open, it returns to the search results in lv. Otherwise it returns to the letter
		// and company lists.
		indietroRicerca.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
            	if(cercaAziendeLayout.getVisibility() == View.VISIBLE){
					home.setVisibility(View.VISIBLE);
					indietroRicerca.setVisibility(View.GONE);
					intestazione.setText("Aziende");
					lvData.setVisibility(View.GONE);
					lvOrdine.setVisibility(View.GONE);
					lvFormFarmaco.setVisibility(View.GONE);
					lvFarmaco.setVisibility(View.GONE);
					lv.setVisibility(View.VISIBLE);
	    			
            	}else{
					home.setVisibility(View.VISIBLE);
					indietroRicerca.setVisibility(View.GONE);
					intestazione.setText("Aziende");
					lvData.setVisibility(View.VISIBLE);
					lvOrdine.setVisibility(View.VISIBLE);
					lvFormFarmaco.setVisibility(View.GONE);
					lvFarmaco.setVisibility(View.GONE);
            	}			
            }
        });
		
		// Only opens the search panel. The query runs when buttonAvvia is pressed.
		buttonCerca.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
				cercaAziendeLayout.setVisibility(View.VISIBLE);
            }
        });
		
		// Each section button passes the section name as the "check" extra and finishes this
		// activity. Switching sections therefore replaces this screen instead of stacking on top
		// of it.
		recenti.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
				Intent intent = new Intent(AziendeActivity.this, RecentiActivity.class);
	    		intent.putExtra("check", "Recenti");
	    		startActivity(intent);
	    		finish();
            }
        });
		
		preferiti.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
            	Intent intent = new Intent(AziendeActivity.this, PreferitiActivity.class);
	    		intent.putExtra("check", "Preferiti");
	    		startActivity(intent);
	    		finish();
            }
        });
		
		farmaci.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
            	Intent intent = new Intent(AziendeActivity.this, FarmaciActivity.class);
	    		intent.putExtra("check", "Farmaci");
	    		startActivity(intent);
	    		finish();
            }
        });
		
		categorie.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
				Intent intent = new Intent(AziendeActivity.this, CategorieActivity.class);
	    		intent.putExtra("check", "Categorie");
	    		startActivity(intent);
	    		finish();
            }
        });
		
		cerca.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
				Intent intent = new Intent(AziendeActivity.this, CercaActivity.class);
	    		intent.putExtra("check", "Cerca");
	    		startActivity(intent);
	    		finish();
            }
        });
		
		// Swaps in the second button bar, which holds principi, aziende, noteAIFA, mieNote and
		// secondoAltro.
		altro.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
            	secondoButtonBar.setVisibility(View.VISIBLE);
    			primoButtonBar.setVisibility(View.GONE);
            }
        });
		
		principi.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
				Intent intent = new Intent(AziendeActivity.this, PrincipiAttiviActivity.class);
	    		intent.putExtra("check", "Principi");
	    		startActivity(intent);
	    		finish();
            }
        });
		
		noteAIFA.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
				Intent intent = new Intent(AziendeActivity.this, NoteAIFAActivity.class);
	    		intent.putExtra("check", "noteAIFA");
	    		startActivity(intent);
	    		finish();
            }
        });
		
		mieNote.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
				Intent intent = new Intent(AziendeActivity.this, NoteMieActivity.class);
	    		intent.putExtra("check", "mieNote");
	    		startActivity(intent);
	    		finish();
            }
        });
		
		//i comandi si riferiscono al secondo menu primo e secondo menu condividono gli stessi comandi visto che vendono da 
		//nascosti e spariti secondo comodità
		secondoAltro.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
            	secondoButtonBar.setVisibility(View.GONE);
            	primoButtonBar.setVisibility(View.VISIBLE);
            }
        });
		
		buttonAvvia.setOnClickListener(new OnClickListener() {
			// Held by this listener so the lvFarmaco click handler created below can read the
			// array from the latest drug search. Each search replaces it.
			private String[] listaRicercaFarmaco;
			public void onClick(View v) {
		        
		        // The watcher swaps the buttons back to "avvia" as soon as the text changes after
		        // a search. rimuoviTextWatcher() removes it again when the search is cancelled.
		        filterText.removeTextChangedListener(filterTextWatcher);
		        // Removing before adding keeps repeated searches from registering the same watcher
		        // twice.
		        filterText.addTextChangedListener(filterTextWatcher);
		        
             	// An empty box shows a toast and returns before any query runs, leaving avvia
             	// visible and annulla hidden.
             	if(filterText.getText().length() != 0){
 	        		buttonAvvia.setVisibility(View.GONE);
 	        		buttonAnnulla.setVisibility(View.VISIBLE);
				}else{
					Toast toast = Toast.makeText(AziendeActivity.this, "Inserire la parola da ricercare", Toast.LENGTH_LONG);
		        	toast.show();
		        	return;
				}

 	    		// Wraps the text in % so LIKE matches it anywhere in the value. For "para" the
 	    		// pattern is "%para%". SQLite's LIKE also ignores ASCII letter case by default.
 	    		String filtro = "%" + filterText.getText() + "%";

 	    		// If lvData or lv is visible, the user is at company level, either on the letter
 	    		// list or on earlier company results, so the search runs over companies. Otherwise
 	    		// a company's drug list is showing, and the search runs over that company's drugs.
 	    		if(lvData.getVisibility() == View.VISIBLE || lv.getVisibility()== View.VISIBLE){

 	    	        SQLiteDBHelper dbh = new SQLiteDBHelper(AziendeActivity.this);
 	    	        db = dbh.getReadableDatabase();
 	    	   
 	    	        // Unlike the letter index, this matches companies of any initial letter, and
 	    	        // the results are sorted by name.
 	    	        Cursor tmpCursorAziende = db.rawQuery("SELECT ID_AZIENDA, NOME_AZIENDA FROM TB_AZIENDA WHERE NOME_AZIENDA LIKE ? ORDER BY NOME_AZIENDA", new String[]{filtro});
 	    	        		        
 	    	        // Kept parallel to the cursor rows: slot z receives the label built for row z.
 	    	        String[] azienda = new String[tmpCursorAziende.getCount()];
 	    	        
 	    	        ArrayList<HashMap<String, Object>> dataFarm = new ArrayList<HashMap<String, Object>>();
 	    		    
 	    	        for(int z = 0; z < tmpCursorAziende.getCount(); z++){
 	    	        	
 	    	        	HashMap<String, Object> newsMapFarm = new HashMap<String, Object>();
 	    	        
 	    	        	if (tmpCursorAziende.moveToPosition(z)) {

 	    	        		int indexNomeAzienda = tmpCursorAziende.getColumnIndex ("NOME_AZIENDA");
 	    	        		// Local variable: the field of the same name is not changed while
 	    	        		// companies are being listed.
 	    	        		String nomeAzienda = tmpCursorAziende.getString(indexNomeAzienda);
 	    	        		int indexAzienda = tmpCursorAziende.getColumnIndex ("ID_AZIENDA");
 	    	        		Integer idAzienda = tmpCursorAziende.getInt(indexAzienda);
 	    	        
 	    	        		// One COUNT query per company. The count decides the label shape that
 	    	        		// formulazione parses later.
 	    	        		Cursor tmpCursorNumAz = db.rawQuery("SELECT COUNT(*) FROM TB_FORMULA WHERE ID_AZIENDA = ?", new String[]{idAzienda.toString()});

 	    	        		if(tmpCursorNumAz.moveToFirst()){
 	    	        			
 	    	        			int numeroAzienda = tmpCursorNumAz.getInt(0);

 	    	        			// Label rule: a count of 0 gives "[name]", 1 gives the bare name,
 	    	        			// and n > 1 gives "name(n)". For example, a company with 3 formula
 	    	        			// rows is shown as "name(3)".
 	    	        			if(numeroAzienda != 0){
 	    	        				if(numeroAzienda == 1){
 	    	        					azienda[z] = nomeAzienda;
 	    	        				}else{
 	    	        					azienda[z] = nomeAzienda+"("+numeroAzienda+")";
 	    	        				}
 	    	        			}else{
 	    	        				azienda[z] = "["+nomeAzienda+"]";
 	    	        			}        			
 	    	        		}

 	    	        		tmpCursorNumAz.close();
 	        			}

 	    	        	newsMapFarm.put("azienda", azienda[z]);

 	    	        	dataFarm.add(newsMapFarm);
 	    	        }
 	    	        		        		        
 	    	        // Cursors are closed before the database and the helper, and only after every
 	    	        // row has been copied into dataFarm, which the adapter keeps using.
 	    	        tmpCursorAziende.close();
 	    	        db.close();
 	    	        dbh.close();
 	    	       
 	    	        String[] fromData = new String[] {"azienda"};
 	    	        int[] toData = new int[] {R.id.childText};
 	    	        
 	    	    	AlternateRowSimpleAdapter simadapter = new AlternateRowSimpleAdapter(AziendeActivity.this, dataFarm, R.layout.child_layout, fromData, toData);
 	    	        
 	            	// The company results take the slot of both index lists. buttonAnnulla or
 	            	// indietro brings those lists back.
 	            	lvOrdine.setVisibility(View.GONE);
 	            	lvData.setVisibility(View.GONE);
 	            	lv.setVisibility(View.VISIBLE);

 	            	lv.setAdapter(simadapter);
 	            	
 	            	// Tapping a result passes its label to formulazione and shows indietroRicerca
 	            	// instead of indietro, so going back can return to these results.
 	            	lv.setOnItemClickListener(new OnItemClickListener(){
 	            		public void onItemClick(AdapterView<?> parent, View view, int position, long id){

 	            			home.setVisibility(View.GONE);
 	            			indietroRicerca.setVisibility(View.VISIBLE);
 	            			Adapter adapter = parent.getAdapter(); 
 	            			@SuppressWarnings("unchecked")
 	            			HashMap<String, String> row = (HashMap<String, String>) adapter.getItem(position);
 	            			String azienda = (String) row.get("azienda");
 	            			formulazione(azienda);
 	            			
 	            		}
 	        	    });	    	        
 	    		} else {
 	    			// Drug search branch. nomeAzienda holds the company opened last through
 	    			// formulazione.
 	    			SQLiteDBHelper dbh = new SQLiteDBHelper(AziendeActivity.this);
 	    	        db = dbh.getReadableDatabase();

 	    	        
 	    	        
 	    	        // Rows are first restricted to nomeAzienda and then kept if the drug name,
 	    	        // company name or formulation contains the text. Every row already carries
 	    	        // that company's name, so text matching the company name keeps all of its
 	    	        // drugs.
 	    	        Cursor tmpCursorFarmaco = db.rawQuery("SELECT TFA.ID_FARMACO, TAZ.NOME_AZIENDA, TFO.CODMINSAN, TFO.TIPO_SCHEDA, TFO.ID_SCHEDA, TFO.ID_SCHEDA_RCP, " +
 	    	        		"TFO.PREZZO, TFO.FORMULAZIONE, TFO.FORMA_FARMACEUTICA, TFA.NOME_FARMACO " +
 	    	        		"FROM TB_FORMULA TFO, TB_FARMACO TFA, TB_AZIENDA TAZ " +
 	    	        		"WHERE TFO.ID_FARMACO=TFA.ID_FARMACO AND TAZ.ID_AZIENDA=TFO.ID_AZIENDA " +
 	    	        		" AND TAZ.NOME_AZIENDA=? AND " +
 	    	        		"(TFA.NOME_FARMACO LIKE ? OR TAZ.NOME_AZIENDA LIKE ?  OR TFO.FORMULAZIONE LIKE ?)", new String[]{nomeAzienda, filtro, filtro, filtro});


 	    	        data = new ArrayList<HashMap<String, Object>>();
 	    	    
 	    	        // Rebuilt on each search so the detail screen receives entries aligned with
 	    	        // the rows shown in lvFarmaco.
 	    	        listaRicercaFarmaco = new String[tmpCursorFarmaco.getCount()];
 	    	        
 	    	        String[] idFarmaco = new String[tmpCursorFarmaco.getCount()];
 	                String[] codMinSanFarmaco = new String[tmpCursorFarmaco.getCount()];
 	        		String[] nomeFarmaco = new String[tmpCursorFarmaco.getCount()];	
 	        		int[] tipoSchedaFarmaco = new int[tmpCursorFarmaco.getCount()];
 	        		String[] prezzoFarmaco = new String[tmpCursorFarmaco.getCount()];
 	        		String[] formulazioneFarmaco = new String[tmpCursorFarmaco.getCount()];
 	        		String[] formulazioneFormaFarmaco = new String[tmpCursorFarmaco.getCount()];
 	        		String[] aziendaFarmaco = new String[tmpCursorFarmaco.getCount()];

 	        		for(int i = 0; i < tmpCursorFarmaco.getCount(); i++) {

 	                	if (tmpCursorFarmaco.moveToPosition(i)) {

 	                		int indexIdFarmaco = tmpCursorFarmaco.getColumnIndex ("ID_FARMACO");
 	                		String id_farmaco = tmpCursorFarmaco.getString(indexIdFarmaco);
 	                		idFarmaco[i] = id_farmaco;

 	                		int indexCodMinSanFarmaco = tmpCursorFarmaco.getColumnIndex ("CODMINSAN");
 	                		String codminsan_farmaco = tmpCursorFarmaco.getString(indexCodMinSanFarmaco);
 	                		codMinSanFarmaco[i] = codminsan_farmaco;

 	                		int indexNomeFarmaco = tmpCursorFarmaco.getColumnIndex ("NOME_FARMACO");
 	                		String nome_farmaco = tmpCursorFarmaco.getString(indexNomeFarmaco);
 	                		nomeFarmaco[i] = nome_farmaco;

 	                		int indexTipoScheda = tmpCursorFarmaco.getColumnIndex ("TIPO_SCHEDA");
 	                		String tiposcheda_farmaco = tmpCursorFarmaco.getString(indexTipoScheda);

 	                		// Icon rule: a row with a non-null ID_SCHEDA and an ID_SCHEDA_RCP
 	                		// other than "-1" gets iconarcp. Otherwise type "R" gets iconamono and
 	                		// any other type gets 0, which names no drawable.
 	                		if(tiposcheda_farmaco.equals("R")){
 	                			int indexIdScheda = tmpCursorFarmaco.getColumnIndex ("ID_SCHEDA");
 	        		            int indexidSchedaRcp = tmpCursorFarmaco.getColumnIndex ("ID_SCHEDA_RCP");
 	                			if(tmpCursorFarmaco.getString(indexIdScheda) != null && !tmpCursorFarmaco.getString(indexidSchedaRcp).equals("-1")) {
 	                				tipoSchedaFarmaco[i] = R.drawable.iconarcp;
 	        		            }else{
 	        		            	tipoSchedaFarmaco[i] = R.drawable.iconamono;
 	        		            }
 	                		}else {
 	                			int indexIdScheda = tmpCursorFarmaco.getColumnIndex ("ID_SCHEDA");
 	        		            int indexidSchedaRcp = tmpCursorFarmaco.getColumnIndex ("ID_SCHEDA_RCP");
 	                			if(tmpCursorFarmaco.getString(indexIdScheda) != null && !tmpCursorFarmaco.getString(indexidSchedaRcp).equals("-1")) {
 	                				tipoSchedaFarmaco[i] = R.drawable.iconarcp;
 	        		            }else{
 	        		            	tipoSchedaFarmaco[i] = 0;
 	        		            }
 	        		        }

 	                		int indexPrezzo = tmpCursorFarmaco.getColumnIndex ("PREZZO");

 	                		// Price is shown as text with a "€ " prefix, so a stored 5.20 is
 	                		// displayed as "€ 5.20".
 	                		prezzoFarmaco[i] = "€ "+tmpCursorFarmaco.getString(indexPrezzo);

 	                		String formulazione;
 	                		int indexFormulazione = tmpCursorFarmaco.getColumnIndex("FORMULAZIONE");

 	                		// A missing formulation becomes "" for display but " " inside the
 	                		// combined strings, so neither side of the ";" or "&%&" separators is
 	                		// ever empty.
 	                		if(tmpCursorFarmaco.getString(indexFormulazione) == null){
 	                			formulazione = " ";
 	                			formulazioneFarmaco[i] = "";
 	                		}else{
 	                			formulazione = tmpCursorFarmaco.getString(indexFormulazione);
 	                			formulazioneFarmaco[i] = tmpCursorFarmaco.getString(indexFormulazione);
 	                		}

 	                		String forma;
 	                		int indexForma = tmpCursorFarmaco.getColumnIndex("FORMA_FARMACEUTICA");

 	                		if(tmpCursorFarmaco.getString(indexForma) == null){
 	                			forma = " ";
 	                		}else{
 	                			forma = tmpCursorFarmaco.getString(indexForma);
 	                		}
 	                		// Combined value sent to the detail screen as "formulazioneForma". A
 	                		// formulation "10 mg" with form "compresse" gives "10 mg;compresse".
 	                		formulazioneFormaFarmaco[i] = formulazione+";"+forma;

 	        				int indexAzienda = tmpCursorFarmaco.getColumnIndex ("NOME_AZIENDA");
 	                		aziendaFarmaco[i] = tmpCursorFarmaco.getString(indexAzienda);

 	                		// Written at index i, the same position as the row in data, which is
 	                		// why the tapped position can be passed to the detail screen with this
 	                		// array.
 	                		listaRicercaFarmaco[i] = id_farmaco+"&%&"+nome_farmaco+"&%&"+codminsan_farmaco+"&%&"+formulazione+"&%&"+forma;

 	                		HashMap<String, Object> newsMap = new HashMap<String, Object>();
 	                		// toString is applied to id, name, code and company, so a null in any
 	                		// of those columns throws NullPointerException here. The price cannot
 	                		// be null because it already carries the "€ " prefix.
 	                		newsMap.put("idFarmaco", idFarmaco[i].toString());
 	                		newsMap.put("nomeFarmaco", nomeFarmaco[i].toString());
 	                		newsMap.put("codMinSanFarmaco", codMinSanFarmaco[i].toString());
 	                		newsMap.put("tipoSchedaFarmaco", tipoSchedaFarmaco[i]);
 	                		newsMap.put("prezzoFarmaco", prezzoFarmaco[i].toString());
 	                		newsMap.put("formulazioneFarmaco", formulazioneFarmaco[i].toString());
 	                		newsMap.put("formulazioneFormaFarmaco", formulazioneFormaFarmaco[i].toString());
 	                		newsMap.put("aziendaFarmaco", aziendaFarmaco[i].toString());

 	            			data.add(newsMap);

 	                	}
 	        		}
 	        	
 	        		tmpCursorFarmaco.close();
 	        		db.close();
 	    	        dbh.close();   
 	        		
 	        		// from and to pair row keys with views of listfarmaci_layout by array
 	        		// position, so both arrays must stay the same length and order.
 	        		String[] from = new String[] {"nomeFarmaco", "tipoSchedaFarmaco","prezzoFarmaco", "formulazioneFarmaco", "aziendaFarmaco"};
 	        		int[] to = new int[] {R.id.nomeFarmaco, R.id.tipoScheda, R.id.prezzoFarmaco, R.id.formulazioneFarmaco, R.id.aziendaFarmaco};
 	        		
 	        		
 	        		AlternateRowSimpleAdapter adapterFormula = new AlternateRowSimpleAdapter(AziendeActivity.this, data, R.layout.listfarmaci_layout, from, to);

 	        		// The drug results take the place of the company's drug list. buttonAnnulla
 	        		// hides them again and shows that list.
 	        		lvFormFarmaco.setVisibility(View.GONE);
 	        		lvFarmaco.setVisibility(View.VISIBLE);
 	            	lvFarmaco.setAdapter(adapterFormula);
 	                
 	    	        lvFarmaco.setOnItemClickListener(new OnItemClickListener(){

 	                	@SuppressWarnings("unchecked")
 	                	public void onItemClick(AdapterView<?> parent, View view, int position, long id){                  		
 	            	  		
 	                		Adapter adapter = parent.getAdapter(); 
 	            			HashMap<String, String> row = (HashMap<String, String>) adapter.getItem(position);
 	            			
 	                		//conteggio pixel orientamento verticale
 	                    	int height = getResources().getDisplayMetrics().heightPixels;

 	                    	// Screens taller than 1023 pixels open SchedaFarmacoActivityTab, and
 	                    	// others open SchedaFarmacoActivity. Both receive the same extras.
 	                    	if(height > 1023){
 	                    		Intent intent = new Intent(AziendeActivity.this, SchedaFarmacoActivityTab.class);

 	                    		intent.putExtra("idFarmaco", row.get("idFarmaco"));
 	                    		intent.putExtra("nomeFarmaco", row.get("nomeFarmaco"));
 	    	                	intent.putExtra("codMinSanFarmaco", row.get("codMinSanFarmaco"));
 	    	                	intent.putExtra("formulazioneForma", row.get("formulazioneFormaFarmaco"));
 	    	   	       			intent.putExtra("listaFarmaco", listaRicercaFarmaco);
 	    	                	// Passed unchanged here, whereas the lvFormFarmaco handler in
 	    	                	// formulazione passes position - 1.
 	    	                	intent.putExtra("position", position);
 	                    		startActivity(intent);

 	                    	} else {
 	                    		Intent intent = new Intent(AziendeActivity.this, SchedaFarmacoActivity.class);

 	                    		intent.putExtra("idFarmaco", row.get("idFarmaco"));
 	                    		intent.putExtra("nomeFarmaco", row.get("nomeFarmaco"));
 	    	                	intent.putExtra("codMinSanFarmaco", row.get("codMinSanFarmaco"));
 	    	                	intent.putExtra("formulazioneForma", row.get("formulazioneFormaFarmaco"));
 	    	                	intent.putExtra("listaFarmaco", listaRicercaFarmaco);
 	    	                	intent.putExtra("position", position);
 		                    	startActivity(intent);
 	            			} 		       		       	            
 	               		}
 	        	    });
 	    		} 						
			}
		});	
		
		// Cancels a search at the level where it ran. With company results showing, it returns to
		// the letter and company lists. Otherwise it hides the drug results and shows the
		// company's full drug list again. Both paths close the panel, detach the watcher before
		// clearing the text and hide the cursor.
		buttonAnnulla.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
            	if(lv.getVisibility() == View.VISIBLE){
					buttonAvvia.setVisibility(View.VISIBLE);
		    		buttonAnnulla.setVisibility(View.GONE);
					cercaAziendeLayout.setVisibility(View.GONE);
					rimuoviTextWatcher();
					filterText.setText("");
					filterText.setCursorVisible(false);
					
					lv.setVisibility(View.GONE);
					lvOrdine.setVisibility(View.VISIBLE);
					lvData.setVisibility(View.VISIBLE);
	    			
            	}else{
					buttonAvvia.setVisibility(View.VISIBLE);
		    		buttonAnnulla.setVisibility(View.GONE);
					cercaAziendeLayout.setVisibility(View.GONE);
					rimuoviTextWatcher();
					filterText.setText("");
					filterText.setCursorVisible(false);
					
					lvFormFarmaco.setVisibility(View.VISIBLE);
					lvFarmaco.setVisibility(View.GONE);
            	}
          
            }
        });
		
        //comandi del menu di navigazione definito
    	//seleziono il check a seconda della pressione
    	
    	if(check.equals("")) {
    		// check still holds its initial "" at this point, so primocheck always runs once from
    		// onCreate.
    		primocheck();
    	}
        
        // prendo l'array di lettere dal values/strings/indiceAziende_array
        String[] indice = getResources().getStringArray(R.array.indiceAziende_array);

        // Each letter from the indiceAziende_array resource becomes one row under the key
        // "lettera", the key that the click handler below reads back.
        ArrayList<Map<String, String>> dataInd = new ArrayList<Map<String, String>>();
        
        for(int i = 0 ; i < indice.length ; i++) {
        	HashMap<String, String> indiceMap = new HashMap<String, String>();
        	indiceMap.put("lettera", indice[i]); 
		    dataInd.add(indiceMap);
        }
                
        String[] fromLettera = new String[] {"lettera"};
        int[] toLettera = new int[] {R.id.childOrdineText};
        
		 //faccio partire la listview che mi seleziona la pagina.
		SimpleAdapter adapterOrdine = new SimpleAdapter(this, dataInd, R.layout.childordine_layout, fromLettera, toLettera);
        lvOrdine.setDivider(null);
        lvOrdine.setAdapter(adapterOrdine);
        // Tapping a letter reloads lvData through aziende(lettera). The visibility of the lists is
        // not changed, so the new companies appear only while lvData is shown.
        lvOrdine.setOnItemClickListener(new OnItemClickListener(){
        	public void onItemClick(AdapterView<?> parent, View view, int position, long id){
            	// retrieve theListView item
            	SimpleAdapter adapter = (SimpleAdapter) parent.getAdapter();   
            	@SuppressWarnings("unchecked")
    			HashMap<String, String> row = (HashMap<String, String>) adapter.getItem(position);
            	String lettera = (String) row.get("lettera");
            	aziende(lettera);	
          	}
    	});
		
	  //faccio partire le aziende con la lettera A all'apertura della pagina
        
        SQLiteDBHelper dbh = new SQLiteDBHelper(this);
        // Same steps as aziende(lettera) with the letter fixed to "A", so the screen opens on the
        // companies starting with A.
        db = dbh.getReadableDatabase();
          
        myadapter = new SeparatedListAdapter(this, R.layout.headerlistfarm_layout);
        
        Cursor tmpCursorAziende = db.rawQuery("SELECT ID_AZIENDA, NOME_AZIENDA FROM TB_AZIENDA WHERE NOME_AZIENDA LIKE \"A%\" ORDER BY NOME_AZIENDA", null);
        
        String[] azienda = new String[tmpCursorAziende.getCount()];
        
        ArrayList<HashMap<String, String>> dataFarm = new ArrayList<HashMap<String, String>>();
	    
        for(int z = 0; z < tmpCursorAziende.getCount(); z++){
        	
        	HashMap<String, String> newsMapFarm = new HashMap<String, String>();
        
        	if (tmpCursorAziende.moveToPosition(z)) {

        		int indexNomeAzienda = tmpCursorAziende.getColumnIndex ("NOME_AZIENDA");
        		String nomeAzienda = tmpCursorAziende.getString(indexNomeAzienda);
        		int indexAzienda = tmpCursorAziende.getColumnIndex ("ID_AZIENDA");
        		String idAzienda = new String(tmpCursorAziende.getString(indexAzienda));
        		
        		Cursor tmpCursorNumAz = db.rawQuery("SELECT COUNT(*) FROM TB_FORMULA WHERE ID_AZIENDA = ?", new String[]{idAzienda});
        		
        		if(tmpCursorNumAz.moveToFirst()){
        			
        			int numeroAzienda = tmpCursorNumAz.getInt(0);

        			if(numeroAzienda != 0){
        				if(numeroAzienda == 1){
        					azienda[z] = nomeAzienda;
        				}else{
        					azienda[z] = nomeAzienda+"("+numeroAzienda+")";
        				}
        			}else{
        				azienda[z] = "["+nomeAzienda+"]";
        			}
	        		
        		}
        		tmpCursorNumAz.close();
			}
        	newsMapFarm.put("azienda", azienda[z]);
	   
	        dataFarm.add(newsMapFarm);
        }
        
        tmpCursorAziende.close();
        db.close();
        dbh.close();
        String[] fromData = new String[] {"azienda"};
	    int[] toData = new int[] {R.id.childText};
	    // This adapter only tests whether the result is empty. When no company starts with A, no
	    // section is added and lvData stays empty.
	    SimpleAdapter adapterAziende = new SimpleAdapter(this, dataFarm, R.layout.child_layout, fromData, toData);
	        
        if(!adapterAziende.isEmpty()){
        	myadapter.addSection("A", new SimpleAdapter(this, dataFarm, R.layout.child_layout, fromData, toData));

        }
	         
		lvData.setAdapter(myadapter);
		
		// Tapping a company shows indietro and passes the displayed label, including any count
		// suffix or brackets, to formulazione.
		lvData.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	    		home.setVisibility(View.GONE);
    			indietro.setVisibility(View.VISIBLE);
    			Adapter adapter = parent.getAdapter(); 
    			@SuppressWarnings("unchecked")
    			HashMap<String, String> row = (HashMap<String, String>) adapter.getItem(position);
    			String azienda = (String) row.get("azienda");
    			formulazione(azienda);
			}
		});
        
    }
	
	
	/**
	 * Reloads lvData with the companies whose name starts with lettera and labels each one by its
	 * TB_FORMULA count, using the same rule as the search. A new sectioned adapter is built on
	 * every call, so the previous letter's section is dropped rather than added to.
	 */
	private void aziende(String lettera) {
		
		  //carico le aziende che iniziano con la lettera scelta
        
        SQLiteDBHelper dbh = new SQLiteDBHelper(this);
        db = dbh.getReadableDatabase();
          
        myadapter = new SeparatedListAdapter(this, R.layout.headerlistfarm_layout);
        
        Cursor tmpCursorAziende = db.rawQuery("SELECT ID_AZIENDA, NOME_AZIENDA FROM TB_AZIENDA WHERE NOME_AZIENDA LIKE \""+lettera+"%\" ORDER BY NOME_AZIENDA", null);
        
        String[] azienda = new String[tmpCursorAziende.getCount()];
        
        ArrayList<HashMap<String, String>> dataFarm = new ArrayList<HashMap<String, String>>();
	    
        for(int z = 0; z < tmpCursorAziende.getCount(); z++){
        	
        	HashMap<String, String> newsMapFarm = new HashMap<String, String>();
        
        	if (tmpCursorAziende.moveToPosition(z)) {

        		int indexNomeAzienda = tmpCursorAziende.getColumnIndex ("NOME_AZIENDA");
        		String nomeAzienda = tmpCursorAziende.getString(indexNomeAzienda);
        		int indexAzienda = tmpCursorAziende.getColumnIndex ("ID_AZIENDA");
        		String idAzienda = new String(tmpCursorAziende.getString(indexAzienda));
        		
        		Cursor tmpCursorNumAz = db.rawQuery("SELECT COUNT(*) FROM TB_FORMULA WHERE ID_AZIENDA = ?", new String[]{idAzienda});
        		
        		if(tmpCursorNumAz.moveToFirst()){
        			
        			int numeroAzienda = tmpCursorNumAz.getInt(0);

        			if(numeroAzienda != 0){
        				if(numeroAzienda == 1){
        					azienda[z] = nomeAzienda;
        				}else{
        					azienda[z] = nomeAzienda+"("+numeroAzienda+")";
        				}
        			}else{
        				azienda[z] = "["+nomeAzienda+"]";
        			}
	        		
        		}
        		tmpCursorNumAz.close();
			}
        	newsMapFarm.put("azienda", azienda[z]);
	   
	        dataFarm.add(newsMapFarm);
        }
        
        tmpCursorAziende.close();
        db.close();
        dbh.close();
        
        String[] fromData = new String[] {"azienda"};
	    int[] toData = new int[] {R.id.childText};
	    SimpleAdapter adapterData = new SimpleAdapter(this, dataFarm, R.layout.child_layout, fromData, toData);
	        
        if(!adapterData.isEmpty()){
        	myadapter.addSection(lettera, new SimpleAdapter(this, dataFarm, R.layout.child_layout, fromData, toData));

        }
	         
		lvData.setAdapter(myadapter);
    }
	
	
	/**
	 * Chooses what a tapped company row does from the shape of its label. "name(n)" lists the
	 * company's drugs in lvFormFarmaco. A bare name opens the detail screen of its single drug.
	 * "[name]" only resets the header buttons. The label must be one built by the count rule in
	 * the company loaders.
	 */
	private void formulazione(String azienda) {
		
        //metto in una lista i farmaci dell'azienda scelta
		
        if(azienda.contains("(")){
        	 myadapterFormula = new SeparatedListAdapter(this, R.layout.headerlistfarm_layout); 
             
        	 // Cuts off the count suffix: "XYZ(12)" gives "XYZ". The result is kept in the field
        	 // so a later drug search is restricted to this company.
        	 nomeAzienda = azienda.substring(0, azienda.indexOf("("));

     		
             SQLiteDBHelper dbh = new SQLiteDBHelper(this);
	        db = dbh.getReadableDatabase();

	        // Same columns and joins as the drug search, but without the text filter, so every
	        // formula of the company is listed.
	        Cursor tmpCursorFarmaco = db.rawQuery("SELECT TFA.ID_FARMACO, TAZ.NOME_AZIENDA, TFO.CODMINSAN, TFO.TIPO_SCHEDA, TFO.ID_SCHEDA, TFO.ID_SCHEDA_RCP, " +
	        		"TFO.PREZZO, TFO.FORMULAZIONE, TFO.FORMA_FARMACEUTICA, TFA.NOME_FARMACO " +
	        		"FROM TB_FORMULA TFO, TB_FARMACO TFA, TB_AZIENDA TAZ " +
	        		"WHERE TFO.ID_FARMACO=TFA.ID_FARMACO AND TAZ.ID_AZIENDA=TFO.ID_AZIENDA " +
	        		" AND TAZ.NOME_AZIENDA=?", new String[]{nomeAzienda});

	        data = new ArrayList<HashMap<String, Object>>();
	    
	        // Rebuilt here so the detail screen can move through all drugs of this company in list
	        // order.
	        listaFarmaco = new String[tmpCursorFarmaco.getCount()];
	        
	        String[] idFarmaco = new String[tmpCursorFarmaco.getCount()];
            String[] codMinSanFarmaco = new String[tmpCursorFarmaco.getCount()];
    		String[] nomeFarmaco = new String[tmpCursorFarmaco.getCount()];	
    		int[] tipoSchedaFarmaco = new int[tmpCursorFarmaco.getCount()];
    		String[] prezzoFarmaco = new String[tmpCursorFarmaco.getCount()];
    		String[] formulazioneFarmaco = new String[tmpCursorFarmaco.getCount()];
    		String[] formulazioneFormaFarmaco = new String[tmpCursorFarmaco.getCount()];
    		String[] aziendaFarmaco = new String[tmpCursorFarmaco.getCount()];

    		
    		for(int i = 0; i < tmpCursorFarmaco.getCount(); i++) {

            	if (tmpCursorFarmaco.moveToPosition(i)) {

            		int indexIdFarmaco = tmpCursorFarmaco.getColumnIndex ("ID_FARMACO");
            		String id_farmaco = tmpCursorFarmaco.getString(indexIdFarmaco);
            		idFarmaco[i] = id_farmaco;
            		
            		int indexCodMinSanFarmaco = tmpCursorFarmaco.getColumnIndex ("CODMINSAN");
            		String codminsan_farmaco = tmpCursorFarmaco.getString(indexCodMinSanFarmaco);
            		codMinSanFarmaco[i] = codminsan_farmaco;
            		
            		int indexNomeFarmaco = tmpCursorFarmaco.getColumnIndex ("NOME_FARMACO");
            		String nome_farmaco = tmpCursorFarmaco.getString(indexNomeFarmaco);
            		nomeFarmaco[i] = nome_farmaco;
            		
            		int indexTipoScheda = tmpCursorFarmaco.getColumnIndex ("TIPO_SCHEDA");
            		String tiposcheda_farmaco = tmpCursorFarmaco.getString(indexTipoScheda);

            		if(tiposcheda_farmaco.equals("R")){
            			int indexIdScheda = tmpCursorFarmaco.getColumnIndex ("ID_SCHEDA");
    		            int indexidSchedaRcp = tmpCursorFarmaco.getColumnIndex ("ID_SCHEDA_RCP");
            			if(tmpCursorFarmaco.getString(indexIdScheda) != null && !tmpCursorFarmaco.getString(indexidSchedaRcp).equals("-1")) {
            				tipoSchedaFarmaco[i] = R.drawable.iconarcp;
    		            }else{
    		            	tipoSchedaFarmaco[i] = R.drawable.iconamono;
    		            }
            		}else {
            			int indexIdScheda = tmpCursorFarmaco.getColumnIndex ("ID_SCHEDA");
    		            int indexidSchedaRcp = tmpCursorFarmaco.getColumnIndex ("ID_SCHEDA_RCP");
            			if(tmpCursorFarmaco.getString(indexIdScheda) != null && !tmpCursorFarmaco.getString(indexidSchedaRcp).equals("-1")) {
            				tipoSchedaFarmaco[i] = R.drawable.iconarcp;
    		            }else{
    		            	tipoSchedaFarmaco[i] = 0;
    		            }
    		        }
            		
            		int indexPrezzo = tmpCursorFarmaco.getColumnIndex ("PREZZO");
            		
            		prezzoFarmaco[i] = "€ "+tmpCursorFarmaco.getString(indexPrezzo);

            		String formulazione;
            		int indexFormulazione = tmpCursorFarmaco.getColumnIndex("FORMULAZIONE");
            		
            		if(tmpCursorFarmaco.getString(indexFormulazione) == null){
            			formulazione = " ";
            			formulazioneFarmaco[i] = "";
            		}else{
            			formulazione = tmpCursorFarmaco.getString(indexFormulazione);
            			formulazioneFarmaco[i] = tmpCursorFarmaco.getString(indexFormulazione);
            		}
            		
            		String forma;
            		int indexForma = tmpCursorFarmaco.getColumnIndex("FORMA_FARMACEUTICA");
            		
            		if(tmpCursorFarmaco.getString(indexForma) == null){
            			forma = " ";
            		}else{
            			forma = tmpCursorFarmaco.getString(indexForma);
            		}
            		formulazioneFormaFarmaco[i] = formulazione+";"+forma;
            		
    				int indexAzienda = tmpCursorFarmaco.getColumnIndex ("NOME_AZIENDA");
            		aziendaFarmaco[i] = tmpCursorFarmaco.getString(indexAzienda);
            		
            		listaFarmaco[i] = id_farmaco+"&%&"+nome_farmaco+"&%&"+codminsan_farmaco+"&%&"+formulazione+"&%&"+forma;
            		
            		HashMap<String, Object> newsMap = new HashMap<String, Object>();
            		newsMap.put("idFarmaco", idFarmaco[i].toString());
            		newsMap.put("nomeFarmaco", nomeFarmaco[i].toString());
            		newsMap.put("codMinSanFarmaco", codMinSanFarmaco[i].toString());
            		newsMap.put("tipoSchedaFarmaco", tipoSchedaFarmaco[i]);
            		newsMap.put("prezzoFarmaco", prezzoFarmaco[i].toString());
            		newsMap.put("formulazioneFarmaco", formulazioneFarmaco[i].toString());
            		newsMap.put("formulazioneFormaFarmaco", formulazioneFormaFarmaco[i].toString());
            		newsMap.put("aziendaFarmaco", aziendaFarmaco[i].toString());

        			data.add(newsMap);

            	}
    		}
    		

    		tmpCursorFarmaco.close();
    		db.close();
	        dbh.close();

	        String[] from = new String[] {"nomeFarmaco", "tipoSchedaFarmaco","prezzoFarmaco", "formulazioneFarmaco", "aziendaFarmaco"};
    		int[] to = new int[] {R.id.nomeFarmaco, R.id.tipoScheda, R.id.prezzoFarmaco, R.id.formulazioneFarmaco, R.id.aziendaFarmaco};

    		SimpleAdapter adapterFarmaco = new SimpleAdapter(this, data, R.layout.listfarmaci_layout, from, to);

    		// If the join returns no rows, no section is added, and the list below is still shown,
    		// but empty.
    		if(!adapterFarmaco.isEmpty()){
    			myadapterFormula.addSection(nomeAzienda, new SimpleAdapter(this, data, R.layout.listfarmaci_layout, from, to));

    		}
    		
    		// Header text and list visibility switch to the drug list. home and the back buttons
    		// stay as the row listener that called this method left them.
    		intestazione.setText("Lista farmaci");
    	
    		lv.setVisibility(View.GONE);
			lvData.setVisibility(View.GONE);
			lvOrdine.setVisibility(View.GONE);
			lvFormFarmaco.setVisibility(View.VISIBLE);
			
			lvFormFarmaco.setAdapter(myadapterFormula);
	        
			lvFormFarmaco.setOnItemClickListener(new OnItemClickListener(){

            	@SuppressWarnings("unchecked")
            	public void onItemClick(AdapterView<?> parent, View view, int position, long id){                  		
        	  		Adapter adapter = parent.getAdapter(); 
        			HashMap<String, String> row = (HashMap<String, String>) adapter.getItem(position);
        			
            		//conteggio pixel orientamento verticale
                	int height = getResources().getDisplayMetrics().heightPixels;

                	if(height > 1023){
                		Intent intent = new Intent(AziendeActivity.this, SchedaFarmacoActivityTab.class);

                		intent.putExtra("idFarmaco", row.get("idFarmaco"));
                		intent.putExtra("nomeFarmaco", row.get("nomeFarmaco"));
    	                intent.putExtra("codMinSanFarmaco", row.get("codMinSanFarmaco"));
    	                intent.putExtra("formulazioneForma", row.get("formulazioneFormaFarmaco"));
    	                intent.putExtra("listaFarmaco", listaFarmaco);
    	                // One less than the adapter position of the tap, while listaFarmaco is
    	                // indexed from 0 in query row order.
    	                intent.putExtra("position", position-1);
                		startActivity(intent);

                	} else {
                		Intent intent = new Intent(AziendeActivity.this, SchedaFarmacoActivity.class);

                		intent.putExtra("idFarmaco", row.get("idFarmaco"));
                		intent.putExtra("nomeFarmaco", row.get("nomeFarmaco"));
    	                intent.putExtra("codMinSanFarmaco", row.get("codMinSanFarmaco"));
    	                intent.putExtra("formulazioneForma", row.get("formulazioneFormaFarmaco"));
    	                intent.putExtra("listaFarmaco", listaFarmaco);
    	                intent.putExtra("position", position-1);
	                	startActivity(intent);
            			} 		       		       	            
               		}
    	    });    
               
        }else if(!azienda.contains("[")){
        	
        	// Restores home and hides both back buttons, because no drug list is shown for this
        	// company and the company list stays in place.
        	home.setVisibility(View.VISIBLE);
			indietro.setVisibility(View.GONE);
			indietroRicerca.setVisibility(View.GONE);
        	
        	nomeAzienda = azienda;

    		SQLiteDBHelper dbh = new SQLiteDBHelper(this);
            db = dbh.getReadableDatabase();
        	
        	Cursor tmpCursorFarmaco = db.rawQuery("SELECT TFA.NOME_FARMACO FROM TB_FARMACO TFA, TB_FORMULA TFO, TB_AZIENDA TAZ WHERE TAZ.NOME_AZIENDA= ? AND TFO.ID_AZIENDA = TAZ.ID_AZIENDA AND TFA.ID_FARMACO = TFO.ID_FARMACO", new String[]{nomeAzienda});
        	String farmaco = "";
        	
    		if(tmpCursorFarmaco.moveToFirst()){
    			farmaco = tmpCursorFarmaco.getString(0);
        	}
    		
    		tmpCursorFarmaco.close();
    		db.close();
    		dbh.close();
    		
    		//conteggio pixel orientamento verticale
        	int height = getResources().getDisplayMetrics().heightPixels;
        	
        	// Only nomeFarmaco is passed here. The list handlers also send the id, code,
        	// formulation, list and position.
        	if(height > 1023){
        		Intent intent = new Intent(AziendeActivity.this, SchedaFarmacoActivityTab.class);
                intent.putExtra("nomeFarmaco", farmaco);
        		startActivity(intent);
        		
        	}else {
        		Intent intent = new Intent(AziendeActivity.this, SchedaFarmacoActivity.class);
                intent.putExtra("nomeFarmaco", farmaco);
        		startActivity(intent);
        	}
        	
        }else{
        	
        	// "[name]" rows have no formulas, so the tap only undoes the back-button change made
        	// by the row listener.
        	home.setVisibility(View.VISIBLE);
			indietro.setVisibility(View.GONE);
			indietroRicerca.setVisibility(View.GONE);
        	
        }
		
	}
	
	
	/**
	 * Marks this screen's own section as selected: it shows aziendeCheck in place of aziende and
	 * records "Aziende" in check.
	 */
	private void aziende() {
		
		check = "Aziende";
		aziendeCheck.setVisibility(View.VISIBLE);
		aziende.setVisibility(View.GONE);
		
	}
	
	/**
	 * Kept in a field so the same instance can be both added and removed, since
	 * removeTextChangedListener only detaches the identical object. afterTextChanged and
	 * beforeTextChanged do nothing.
	 */
	private TextWatcher filterTextWatcher = new TextWatcher() {

	    public void afterTextChanged(Editable s) {
	    }

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		// Any edit after a search shows avvia again and hides annulla, so the changed text has to
		// be searched anew.
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			buttonAvvia.setVisibility(View.VISIBLE);
    		buttonAnnulla.setVisibility(View.GONE);
		}

    };
    
	/**
	 * Called before each programmatic setText(""), so clearing the box does not fire the watcher.
	 */
	protected void rimuoviTextWatcher() {
      filterText.removeTextChangedListener(filterTextWatcher);
	};
	
	
	//mi controlla che pagina eè stata appena aperta
	private void primocheck() {
		// Copies the section name sent by the caller. The names compared below are the same
		// strings that the navigation buttons of this screen put into their intents.
		check = extras.getString("check");

        //comandi del menu di navigazione definito
    	//seleziono il check a seconda della pressione
    	
    	if(check.equals("Recenti")) {
    		// The matching section's button is swapped for its Check counterpart. A name that
    		// matches none of the cases leaves every button as laid out.
    		recentiCheck.setVisibility(View.VISIBLE);
    		recenti.setVisibility(View.GONE);
    	}
    	if(check.equals("Preferiti")) {
    		preferitiCheck.setVisibility(View.VISIBLE);
    		preferiti.setVisibility(View.GONE);
    	}
		if(check.equals("Farmaci")) {
			farmaciCheck.setVisibility(View.VISIBLE);
			farmaci.setVisibility(View.GONE);
		}
		if(check.equals("Categorie")) {
			categorieCheck.setVisibility(View.VISIBLE);
			categorie.setVisibility(View.GONE);
		}
		if(check.equals("Cerca")) {
			cercaCheck.setVisibility(View.VISIBLE);
			cerca.setVisibility(View.GONE);
		}
		if(check.equals("Principi")) {
			principiCheck.setVisibility(View.VISIBLE);
			principi.setVisibility(View.GONE);
		}
		if(check.equals("Aziende")) {
			aziendeCheck.setVisibility(View.VISIBLE);
			aziende.setVisibility(View.GONE);
		}
		if(check.equals("noteAIFA")) {
			noteAIFACheck.setVisibility(View.VISIBLE);
			noteAIFA.setVisibility(View.GONE);
		}
		if(check.equals("mieNote")) {
			mieNoteCheck.setVisibility(View.VISIBLE);
			mieNote.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onBackPressed() {
		System.out.println("Premuto il tasto back");
		// Sends the whole task to the background instead of finishing this activity. The println
		// writes to standard output.
		moveTaskToBack(true);
	}

}
