/*
 * Shows the AIFA notes stored in table TB_AIFA as a list, opens the HTML page of a tapped note
 * from the app's assets in a WebView, and offers a title search over the same table. onCreate
 * wires a tab bar whose buttons start the other section activities, then loads every note row into
 * lvData. query() fills the second list, lv, with only the matching rows and gives it the same tap
 * handling. The two lists, the search box layout and the WebView share one screen, and the
 * visibility of the Avvia/Annulla pair records whether a search is active, which the back button
 * reads later.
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
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class NoteAIFAActivity extends Activity {
	
	private static final String TAG = "FarmaciaPlus";
	private static final Integer DB_VERSION = 1;

	/**
	 * Shared database handle: whoever calls query() must open it first, and query() closes it once
	 * it has read the rows.
	 */
	private SQLiteDatabase db;
	
	/**
	 * Starts empty, so primocheck() runs on every onCreate and replaces this with the section name
	 * passed in by the launching intent.
	 */
	private String check = "";
	private Bundle extras;
	
	private View cercaCheck;
	private View principiCheck;
	private LinearLayout cercaLayout;
	private LinearLayout cercaAziendeLayout;
	private Button recenti;
	private Button recentiCheck;
	private Button preferiti;
	private Button preferitiCheck;
	private Button farmaci;
	private Button farmaciCheck;
	private Button categorie;
	private Button categorieCheck;
	private Button cerca;
	private Button altro;
	private Button home;
	private Button indietro;
	private TextView intestazione;
	private Button secondoAltro;
	private Button principi;
	private Button aziende;
	private Button aziendeCheck;
	private Button noteAIFA;
	private Button noteAIFACheck;
	private Button mieNote;
	private Button mieNoteCheck;
	private LinearLayout primoButtonBar;
	private LinearLayout secondoButtonBar;
	private EditText filterText;
	private TextWatcher filterTextWatcher;
	private Button buttonAvvia;
	private Button buttonAnnulla;
	private ListView lv;
	private ImageButton buttonCerca;
	private SeparatedListAdapter myadapter;
	private ListView lvOrdine;
	private ListView lvData;
	private WebView notaAIFA;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // After a search, any edit in the box hides Annulla and shows Avvia again, so a changed
        // query has to be run again. The watcher is attached only by the Avvia handler, so typing
        // before the first search changes nothing.
        filterTextWatcher = new TextWatcher() {
			
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				buttonAvvia.setVisibility(View.VISIBLE);
				buttonAnnulla.setVisibility(View.GONE);
			}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
			public void afterTextChanged(Editable s) { }
		};
		
        // Read by primocheck(), which takes the "check" string out of this bundle.
        extras = getIntent().getExtras();
        setContentView(R.layout.noteaifa_layout);
        
        home = (Button)findViewById(R.id.homeButtonNoteAIFA);
        indietro = (Button)findViewById(R.id.indietroButtonNoteAIFA);
        intestazione = (TextView)findViewById(R.id.intestazioneNoteAIFA);
        recenti = (Button)findViewById(R.id.buttonRecentiNoteAIFA);
        recentiCheck = (Button)findViewById(R.id.buttonRecentiNoteAIFACheck);
        preferiti = (Button)findViewById(R.id.buttonPreferitiNoteAIFA);
        preferitiCheck = (Button)findViewById(R.id.buttonPreferitiNoteAIFACheck);
        farmaci = (Button)findViewById(R.id.buttonFarmaciNoteAIFA);
        farmaciCheck = (Button)findViewById(R.id.buttonFarmaciNoteAIFACheck);
    	categorie = (Button)findViewById(R.id.buttonCategorieNoteAIFA);
    	categorieCheck = (Button)findViewById(R.id.buttonCategorieNoteAIFACheck);
    	cerca = (Button)findViewById(R.id.buttonCercaNoteAIFA);
        cercaCheck = (Button)findViewById(R.id.buttonCercaNoteAIFACheck);
        altro = (Button)findViewById(R.id.buttonAltroNoteAIFA);
        principi = (Button)findViewById(R.id.buttonPrincipiNoteAIFA);
        principiCheck = (Button)findViewById(R.id.buttonPrincipiNoteAIFACheck);
        aziende = (Button)findViewById(R.id.buttonAziendeNoteAIFA);
        aziendeCheck = (Button)findViewById(R.id.buttonAziendeNoteAIFACheck);
        noteAIFA = (Button)findViewById(R.id.buttonNoteAIFANoteAIFA);
        noteAIFACheck = (Button)findViewById(R.id.buttonNoteAIFANoteAIFACheck);
        mieNote = (Button)findViewById(R.id.buttonMieNoteNoteAIFA);
        mieNoteCheck = (Button)findViewById(R.id.buttonMieNoteNoteAIFACheck);
        secondoAltro = (Button)findViewById(R.id.buttonSecondoAltroNoteAIFA);
        primoButtonBar = (LinearLayout)findViewById(R.id.primoButtonBarNoteAIFA);
        secondoButtonBar = (LinearLayout)findViewById(R.id.secondoButtonBarNoteAIFA);
        lvData = (ListView)findViewById(R.id.ListViewNoteAIFA);
        filterText = (EditText) findViewById(R.id.search_boxMainNoteAIFA);
    	buttonAvvia = (Button)findViewById(R.id.avviaRicNoteAIFA);
    	buttonAnnulla = (Button)findViewById(R.id.anullaRicNoteAIFA);
    	lv = (ListView)findViewById(R.id.ListViewRicercaNoteAIFA);
    	// Type-to-filter is switched on for the search results list.
    	lv.setTextFilterEnabled(true);
    	cercaLayout = (LinearLayout)findViewById(R.id.cercaNoteAIFALayout);
    	notaAIFA = (WebView)findViewById(R.id.webViewNoteAIFA);

    	//impostazioni webview
        notaAIFA.getSettings().setJavaScriptEnabled(true);
        notaAIFA.getSettings().setPluginsEnabled(true);
        notaAIFA.getSettings().setBuiltInZoomControls(true);
        // The note page opens at 75 percent scale; the built-in zoom controls let the user change
        // it.
        notaAIFA.setInitialScale(75);
        
    	//OnClickListener
    	
    	home.setOnClickListener(new View.OnClickListener() {	 
			public void onClick(View v) {
				finish();
			}
		});
    	
    	// Goes back from an open note to whichever list was showing. A visible Annulla button
    	// means a search is active, so the search results (lv) come back. Otherwise the full list
    	// (lvData) does.
    	indietro.setOnClickListener(new View.OnClickListener() {	 
			public void onClick(View v) {
				home.setVisibility(View.VISIBLE);
				indietro.setVisibility(View.GONE);
				//se ha fatto un ricerca
				if (buttonAnnulla.getVisibility() == View.VISIBLE){
					intestazione.setText("Note AIFA");
					cercaLayout.setVisibility(View.VISIBLE);
					lv.setVisibility(View.VISIBLE);
					lvData.setVisibility(View.GONE);
		        	notaAIFA.setVisibility(View.GONE);
				} else {
					intestazione.setText("Note AIFA");
					lvData.setVisibility(View.VISIBLE);
					cercaLayout.setVisibility(View.VISIBLE);
		        	notaAIFA.setVisibility(View.GONE);
				}
			}
		});
    	
    	recenti.setOnClickListener(new View.OnClickListener() {	 
			public void onClick(View v) {
				// Every section button follows this pattern: it starts the target activity with a
				// "check" extra naming that section, then finishes this one so it does not stay on
				// the back stack.
				Intent intent = new Intent(NoteAIFAActivity.this, RecentiActivity.class);	
				intent.putExtra("check", "Recenti");
				startActivity(intent);
				finish();
			}
		});
    	
    	preferiti.setOnClickListener(new View.OnClickListener() {	 
			public void onClick(View v) {
				Intent intent = new Intent(NoteAIFAActivity.this, PreferitiActivity.class);	
				intent.putExtra("check", "Preferiti");
				startActivity(intent);
				finish();
			}
		});
    	
    	farmaci.setOnClickListener(new View.OnClickListener() {	 
			public void onClick(View v) {
				Intent intent = new Intent(NoteAIFAActivity.this, FarmaciActivity.class);	
				intent.putExtra("check", "Farmaci");
				startActivity(intent);
				finish();
			}
		});
    	
    	categorie.setOnClickListener(new View.OnClickListener() {	 
			public void onClick(View v) {
				Intent intent = new Intent(NoteAIFAActivity.this, CategorieActivity.class);	
				intent.putExtra("check", "Categorie");
				startActivity(intent);
				finish();
			}
		});
    	
    	cerca.setOnClickListener(new View.OnClickListener() {	 
			public void onClick(View v) {
				Intent intent = new Intent(NoteAIFAActivity.this, CercaActivity.class);	
				intent.putExtra("check", "Cerca");
				startActivity(intent);
				finish();
			}
		});
    	
    	// The tab bar has two rows that take turns on screen; Altro shows the second row and
    	// secondoAltro below brings back the first.
    	altro.setOnClickListener(new View.OnClickListener() {	 
			public void onClick(View v) {
				secondoButtonBar.setVisibility(View.VISIBLE);
				primoButtonBar.setVisibility(View.GONE);
			}
		});
    	
    	principi.setOnClickListener(new View.OnClickListener() {	 
			public void onClick(View v) {
				Intent intent = new Intent(NoteAIFAActivity.this, PrincipiAttiviActivity.class);	
				intent.putExtra("check", "Principi");
				startActivity(intent);
				finish();
			}
		});
    	
    	aziende.setOnClickListener(new View.OnClickListener() {	 
			public void onClick(View v) {
				Intent intent = new Intent(NoteAIFAActivity.this, AziendeActivity.class);	
				intent.putExtra("check", "Aziende");
				startActivity(intent);
				finish();
			}
		});
    	
    	mieNote.setOnClickListener(new View.OnClickListener() {	 
			public void onClick(View v) {
				Intent intent = new Intent(NoteAIFAActivity.this, NoteMieActivity.class);	
				intent.putExtra("check", "mieNote");
				startActivity(intent);
				finish();
			}
		});
    	
    	secondoAltro.setOnClickListener(new View.OnClickListener() {	 
			public void onClick(View v) {
				secondoButtonBar.setVisibility(View.GONE);
				primoButtonBar.setVisibility(View.VISIBLE);
			}
		});
    	
    	buttonAvvia.setOnClickListener(new View.OnClickListener() {	 
			public void onClick(View v) {
				// Removing the watcher before adding it keeps it from being registered twice when
				// the user searches several times.
				filterText.removeTextChangedListener(filterTextWatcher);
				filterText.addTextChangedListener(filterTextWatcher);
				// An empty box runs no query and only shows a toast.
				if (filterText.getText().length() != 0){
					buttonAvvia.setVisibility(View.GONE);
					buttonAnnulla.setVisibility(View.VISIBLE);
					// db is opened here because query() reads and closes it; the helper itself is
					// closed afterwards.
					SQLiteDBHelper dbh = new SQLiteDBHelper(NoteAIFAActivity.this);
					db = dbh.getReadableDatabase();
		        	query();
		        	dbh.close();
				} else {
					Toast toast = Toast.makeText(NoteAIFAActivity.this, "Inserire la parola da ricercare", Toast.LENGTH_LONG);
					toast.show();
				}
			}
		});
    	
    	buttonAnnulla.setOnClickListener(new View.OnClickListener() {	 
			public void onClick(View v) {
				buttonAvvia.setVisibility(View.VISIBLE);
				buttonAnnulla.setVisibility(View.GONE);
				// The watcher is detached before the box is cleared, so setText("") does not fire
				// onTextChanged. The next search attaches it again.
				rimuoviTextWatcher();
				filterText.setText("");
				filterText.setCursorVisible(false);
				lv.setVisibility(View.GONE);
				lvData.setVisibility(View.VISIBLE);
			}
		});
    	
        // Always true on a fresh onCreate, because check starts empty.
        if(check.equals("")) {
			primocheck();
		}
		
		SQLiteDBHelper dbh = new SQLiteDBHelper(this);
    	db = dbh.getReadableDatabase();
		
    	String[] tmpNumeroNoteAIFA;
    	String[] tmpTitoloNoteAIFA;
		String[] tmpFileNameNoteAIFA;
    	ArrayList<HashMap<String, Object>> dataFarm;
    	//ottengo il cursore per la tabella TB_AIFA
		Cursor tmpCursorNoteAIFA = db.rawQuery("SELECT NUMERO, TITOLO, FILENAME FROM TB_AIFA ", null);
		// The three arrays are sized to the cursor's row count, so index z below always fits. With
		// zero rows the loop does not run and the list is empty.
		tmpNumeroNoteAIFA = new String[tmpCursorNoteAIFA.getCount()]; //array di stringhe contenente numero
		tmpTitoloNoteAIFA = new String[tmpCursorNoteAIFA.getCount()]; //array di stringhe contenente titolo
		tmpFileNameNoteAIFA = new String[tmpCursorNoteAIFA.getCount()]; //array di stringhe contenente il nome del file 
		dataFarm = new ArrayList<HashMap<String, Object>>();
		//ciclo x tutte le righe restituite dal cursor
		for (int z=0; z < tmpCursorNoteAIFA.getCount(); z++ ){
			//newsMapFarm (mappa contenente le informazioni che saranno passate al Simple)
			HashMap<String, Object> newsMapFarm = new HashMap<String, Object>();
			//posiziona il cursore sulla riga prescelta
			if (tmpCursorNoteAIFA.moveToPosition(z)) {
					int indexNumeroNotaAIFA = tmpCursorNoteAIFA.getColumnIndex("NUMERO");
					String numNotaAIFA = tmpCursorNoteAIFA.getString(indexNumeroNotaAIFA);
					int indexTitoloNotaAIFA = tmpCursorNoteAIFA.getColumnIndex("TITOLO");
					String titNotaAIFA = tmpCursorNoteAIFA.getString(indexTitoloNotaAIFA);
					int indexFileNameNotaAIFA = tmpCursorNoteAIFA.getColumnIndex("FILENAME");
					String fileNotaAIFA = tmpCursorNoteAIFA.getString(indexFileNameNotaAIFA);
						
					// The number is shown with a prefix: NUMERO "13" becomes "Nota 13". The same
					// text later becomes the header when the note is opened.
					tmpNumeroNoteAIFA[z] = "Nota " + numNotaAIFA;
					tmpTitoloNoteAIFA[z] = titNotaAIFA;
					tmpFileNameNoteAIFA[z] = fileNotaAIFA;
			}
			// Only numeroNota and titoloNota are shown in the list. fileName travels in the same
			// row map so the tap handler can find the asset page.
			newsMapFarm.put("numeroNota", tmpNumeroNoteAIFA[z]);
			newsMapFarm.put("titoloNota", tmpTitoloNoteAIFA[z]);
			newsMapFarm.put("fileName", tmpFileNameNoteAIFA[z]);
			dataFarm.add(newsMapFarm);
		}
		// The cursor, database and helper are all closed here, after the rows have been copied
		// into dataFarm, so the list does not depend on an open database.
		tmpCursorNoteAIFA.close();
		db.close();
    	dbh.close();

		//nomi dei campi contenenti le informazioni da inserire
		String[] fromData = new String[]{"numeroNota", "titoloNota"};
		
			// AlternateRowSimpleAdapter gets the row maps and layout listnoteaifa_layout. The keys
			// in fromData are bound to numeroNote and titoloNote in that order.
			AlternateRowSimpleAdapter adapterData = new AlternateRowSimpleAdapter(NoteAIFAActivity.this, dataFarm, R.layout.listnoteaifa_layout, fromData, new int[] { R.id.numeroNote, R.id.titoloNote });
			lvData.setAdapter(adapterData);
			
			lvData.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				
				public void onItemClick(AdapterView<?> parent, View view,
						final int position, long id) {
					
					home.setVisibility(View.GONE);
					indietro.setVisibility(View.VISIBLE);
					
					@SuppressWarnings("unchecked")
					SimpleAdapter adapter = (SimpleAdapter)parent.getAdapter();
					// The maps were built as HashMap<String, Object>, but every value put in them
					// is a String, so reading them as String values works.
					HashMap<String, String> row = (HashMap<String, String>) adapter.getItem(position);
					String numNota = row.get("numeroNota");
					intestazione.setText(numNota);
					String fileName = row.get("fileName");
					
					try {
						//recupero il file selezionato
						InputStream is = getAssets().open("AIFA/"+fileName);
			            //creo un BUFFER in input  che defnisco x leggere dim bytes per volta
			            byte[] bufferSedi = new byte[1024];          
			            int numReadSedi;
			            //inizializzo la variabile che conterrà il contenuto della pag HTML
			            ByteArrayOutputStream noteAIFA = new ByteArrayOutputStream();
			            //popolo la variabile con il contenuto html 
			            while ( ( numReadSedi = is.read(bufferSedi) ) != -1) {
			                noteAIFA.write(bufferSedi, 0, numReadSedi);
			            }
			            is.close();
			            
			            lvData.setVisibility(View.GONE);
			            cercaLayout.setVisibility(View.GONE);
		            	notaAIFA.setVisibility(View.VISIBLE);
		            	// The WebView is shown only after the file has been read in full. The
		            	// ISO-8859-1 bytes are decoded as such and go in as ISO-8859-1 HTML, with
		            	// no base URL.
		            	notaAIFA.loadDataWithBaseURL(null,
								noteAIFA.toString("ISO-8859-1"), "text/html",
								"ISO-8859-1", null);
		            
					} catch (IOException e) {
						// On a read error the trace is only printed. The header and the home/back
						// buttons have already switched, but the list stays on screen because the
						// visibility swap comes after the read.
						e.printStackTrace();
					}
				}
			});
			  
    }
	
    /**
     * Only detaches the search text watcher; the activity goes on.
     */
    protected void rimuoviTextWatcher() {
		filterText.removeTextChangedListener(filterTextWatcher);
	}
    
	/**
	 * Marks the current section in the tab bar. For the one value that matches the "check" extra,
	 * the normal button is hidden and its Check twin is shown. A value matching none of the nine
	 * names leaves the bar unchanged.
	 */
	private void primocheck() {
		check = extras.getString("check");
		if(check.equals("Recenti")){
			recentiCheck.setVisibility(View.VISIBLE);
			recenti.setVisibility(View.GONE);
		}
		if(check.equals("Preferiti")){
			preferitiCheck.setVisibility(View.VISIBLE);
			preferiti.setVisibility(View.GONE);
		}
		if(check.equals("Farmaci")){
			farmaciCheck.setVisibility(View.VISIBLE);
			farmaci.setVisibility(View.GONE);
		}
		if(check.equals("Categorie")){
			categorieCheck.setVisibility(View.VISIBLE);
			categorie.setVisibility(View.GONE);
		}
		if(check.equals("Cerca")){
			cercaCheck.setVisibility(View.VISIBLE);
			cerca.setVisibility(View.GONE);
		}
		
		if(check.equals("Principi")){
			principiCheck.setVisibility(View.VISIBLE);
			principi.setVisibility(View.GONE);
		}
		
		if(check.equals("Aziende")){
			aziendeCheck.setVisibility(View.VISIBLE);
			aziende.setVisibility(View.GONE);
		}
		
		if(check.equals("noteAIFA")){
			noteAIFACheck.setVisibility(View.VISIBLE);
			noteAIFA.setVisibility(View.GONE);
		}
		if(check.equals("mieNote")){
			mieNoteCheck.setVisibility(View.VISIBLE);
			mieNote.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Back moves the whole task to the background instead of finishing this activity, so the
	 * screen and its state are kept.
	 */
	public void onBackPressed() {
	        System.out.println("Premuto il tasto back");
	        moveTaskToBack(true);
	    // Facciamo quello che vogliamo qui al posto di chiudere l'applicazione
	} 
   
	/**
	 * Runs the title search. It needs db to be open and closes it after reading the rows. The rows
	 * it finds replace the full list with the lv results list.
	 */
	private void query(){
    	String tmpNumeroNoteAIFA[];
    	String tmpTitoloNoteAIFA[];
		String tmpFileNameNoteAIFA[];
    	final ArrayList<HashMap<String, Object>> dataFarm;
    	//ottengo il cursore per la tabella TB_AIFA
		Cursor tmpCursorNoteAIFA = db.rawQuery("SELECT NUMERO, TITOLO, FILENAME FROM TB_AIFA WHERE TITOLO LIKE ?", new String[]{"%"+filterText.getText()+"%"});
		tmpNumeroNoteAIFA = new String[tmpCursorNoteAIFA.getCount()]; //array di stringhe contenente numero
		tmpTitoloNoteAIFA = new String[tmpCursorNoteAIFA.getCount()]; //array di stringhe contenente titolo
		tmpFileNameNoteAIFA = new String[tmpCursorNoteAIFA.getCount()]; //array di stringhe contenente il nome del file 
		dataFarm = new ArrayList<HashMap<String, Object>>();
        //ciclo x tutte le righe restituite dal cursor
		for (int z=0; z < tmpCursorNoteAIFA.getCount(); z++ ){
			//newsMapFarm (mappa contenente le informazioni che saranno passate al Simple)
			HashMap<String, Object> newsMapFarm = new HashMap<String, Object>();
			//posiziona il cursore sulla riga prescelta
			if (tmpCursorNoteAIFA.moveToPosition(z)) {
					int indexNumeroNotaAIFA = tmpCursorNoteAIFA.getColumnIndex("NUMERO");
					String numNotaAIFA = tmpCursorNoteAIFA.getString(indexNumeroNotaAIFA);
					int indexTitoloNotaAIFA = tmpCursorNoteAIFA.getColumnIndex("TITOLO");
					String titNotaAIFA = tmpCursorNoteAIFA.getString(indexTitoloNotaAIFA);
					int indexFileNameNotaAIFA = tmpCursorNoteAIFA.getColumnIndex("FILENAME");
					String fileNotaAIFA = tmpCursorNoteAIFA.getString(indexFileNameNotaAIFA);
						
					tmpNumeroNoteAIFA[z] = "Nota " + numNotaAIFA;
					tmpTitoloNoteAIFA[z] = titNotaAIFA;
					tmpFileNameNoteAIFA[z] = fileNotaAIFA;
			}
			newsMapFarm.put("numeroNota", tmpNumeroNoteAIFA[z]);
			newsMapFarm.put("titoloNota", tmpTitoloNoteAIFA[z]);
			newsMapFarm.put("fileName", tmpFileNameNoteAIFA[z]);
			dataFarm.add(newsMapFarm);
		}
		tmpCursorNoteAIFA.close();
		// Only the database is closed here; the Avvia handler closes the helper that opened it.
		db.close();
		//nomi dei campi contenenti le informazioni da inserire
		String[] fromData = new String[]{"numeroNota", "titoloNota"};
		AlternateRowSimpleAdapter simadapter = new AlternateRowSimpleAdapter(NoteAIFAActivity.this, dataFarm, R.layout.listnoteaifa_layout, fromData, new int[] { R.id.numeroNote, R.id.titoloNote });			
		//richiamo ListView
		lvData.setVisibility(View.GONE);
		lv.setVisibility(View.VISIBLE);
    	lv.setAdapter(simadapter);
    	
    	// Same note-opening steps as the full list's handler, except that lv is hidden. The search
    	// box state stays as it is, so the back button returns to these results.
    	lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
    		public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				
    			home.setVisibility(View.GONE);
				indietro.setVisibility(View.VISIBLE);
				
				@SuppressWarnings("unchecked")
				SimpleAdapter adapter = (SimpleAdapter)parent.getAdapter();
				HashMap<String, String> row = (HashMap<String, String>) adapter.getItem(position);
				String numNota = row.get("numeroNota");
				intestazione.setText(numNota);
				String fileName = row.get("fileName");
				
				try {
					//recupero il file selezionato
					InputStream is = getAssets().open("AIFA/"+fileName);
		            //creo un BUFFER in input  che defnisco x leggere dim bytes per volta
		            byte[] bufferSedi = new byte[1024];          
		            int numReadSedi;
		            //inizializzo la variabile che conterrà il contenuto della pag HTML
		            ByteArrayOutputStream noteAIFA = new ByteArrayOutputStream();
		            //popolo la variabile con il contenuto html 
		            while ( ( numReadSedi = is.read(bufferSedi) ) != -1) {
		                noteAIFA.write(bufferSedi, 0, numReadSedi);
		            }
		            is.close();
		            
		            // The page is shown only after the file has been read in full, decoded and
		            // loaded as ISO-8859-1 HTML with no base URL, as in the full list's handler.
		            lv.setVisibility(View.GONE);
		            cercaLayout.setVisibility(View.GONE);
	            	notaAIFA.setVisibility(View.VISIBLE);
	            	notaAIFA.loadDataWithBaseURL(null,
							noteAIFA.toString("ISO-8859-1"), "text/html",
							"ISO-8859-1", null);
	            
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
    }
}
