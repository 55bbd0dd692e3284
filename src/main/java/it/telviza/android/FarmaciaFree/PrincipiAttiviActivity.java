/*
 * Shows a browsable index of active substances read from a local SQLite database, lets the user
 * open the drugs that contain a chosen substance, and searches either the substances or the drugs
 * of the chosen substance. onCreate binds the views and wires the navigation bar, which replaces
 * this screen with sibling screens. It also fills the letter index and the initial "A" section. A
 * letter click calls principiAttivi, and a substance click calls formulazione, which decodes the
 * label built for that row and leaves principio, data and listaFarmaco in fields that later
 * handlers read. Each query opens its own database through SQLiteDBHelper and closes it before the
 * lists are bound. The visibility of the list views decides which screen state the back and cancel
 * buttons restore.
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
import android.widget.Adapter;
import android.widget.AdapterView;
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
 * Five list views share one area: lvOrdine with lvData for the letter index, lv for substance
 * search results, lvFormFarmaco for the drugs of one substance, and lvFarmaco for a search inside
 * those drugs. The handlers switch between these states only by setting visibilities.
 */
public class PrincipiAttiviActivity extends Activity {
    /** Error Tag */
    private static final String TAG = "FarmaciaPlus";
    /** Database version */
    private static final Integer DB_VERSION = 1;
    /** Database */
    private SQLiteDatabase db;
    /**
     * Extras of the launching intent, read by primocheck for the "check" value.
     */
    private Bundle extras; 
	private Button home;
	private Button indietro;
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
	private Button aziende;
	private Button aziendeCheck;
	private Button principi;
	private View principiCheck;
	private Button noteAIFA;
	private Button noteAIFACheck;
	private Button mieNote;
	private Button mieNoteCheck;
	private Button indietroRicerca;
	private Button altro;
	private Button secondoAltro;
	private LinearLayout primoButtonBar;
	private LinearLayout secondoButtonBar;
	private ImageButton buttonCerca;
	private LinearLayout cercaPrincipiLayout;
	private Button buttonAvvia;
	private Button buttonAnnulla;
	private TextView intestazione;
    /**
     * Holds the substance search results built by the Avvia handler.
     */
    private ListView lv;
    /**
     * Letter index; a click on a letter rebuilds lvData through principiAttivi.
     */
    private ListView lvOrdine;
    /**
     * Substance list for one letter, bound to myadapter.
     */
    private ListView lvData;
    private String[] formulazioneFormaFarmaco;
    /** Predefined ListView separator */
    private SeparatedListAdapter myadapter;
    /**
     * Replaced on every formulazione call that lists drugs, with at most one section headed by the
     * substance name.
     */
    private SeparatedListAdapter myadapterFormula;
    /**
     * Drugs of the current substance that match the text of the search box, shown instead of
     * lvFormFarmaco.
     */
    private ListView lvFarmaco;
    private EditText filterText;
    /**
     * All drugs of the substance opened last, bound to myadapterFormula.
     */
    private ListView lvFormFarmaco;
    /** Data source */
    private ArrayList<HashMap<String,Object>> data;
	/**
	 * Starts empty, so the test in onCreate holds on every new instance until primocheck copies
	 * the intent value in.
	 */
	private String check = "";
	/**
	 * One "&%&"-joined entry per row of formulazione's drug list, in list order. The detail screen
	 * receives it together with the clicked position.
	 */
	private String[] listaFarmaco;
	/**
	 * Substance name with its count suffix removed, set by formulazione. The drug search later
	 * uses it as an exact-name filter.
	 */
	private String principio;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Read before the layout is set; primocheck uses it at the end of onCreate.
		extras = getIntent().getExtras();
		setContentView(R.layout.principi_layout);
		
		home = (Button) findViewById(R.id.homeButtonPrincipi);
		//button che richiama la home.
		indietro = (Button) findViewById(R.id.indietroButtonPrincipi);
		//button per tornare indietro nelle liste.
		indietroRicerca = (Button) findViewById(R.id.indietroRicercaButtonPrincipi);
		intestazione = (TextView) findViewById(R.id.intestazionePrincipi);
		buttonCerca = (ImageButton) findViewById(R.id.imageButtonCercaPrincipi);
		cercaPrincipiLayout = (LinearLayout) findViewById(R.id.cercaPrincipiLayout);
		recenti = (Button) findViewById(R.id.buttonRecentiPrincipi);
		recentiCheck = (Button) findViewById(R.id.buttonRecentiPrincipiCheck);
		preferiti = (Button) findViewById(R.id.buttonPreferitiPrincipi);
		preferitiCheck = (Button) findViewById(R.id.buttonPreferitiPrincipiCheck);
		farmaci = (Button) findViewById(R.id.buttonFarmaciPrincipi);
		farmaciCheck = (Button) findViewById(R.id.buttonFarmaciPrincipiCheck);
		categorie = (Button) findViewById(R.id.buttonCategoriePrincipi);
		categorieCheck = (Button) findViewById(R.id.buttonCategoriePrincipiCheck);
		cerca = (Button) findViewById(R.id.buttonCercaPrincipi);
		cercaCheck = (Button) findViewById(R.id.buttonCercaPrincipiCheck);
		altro = (Button) findViewById(R.id.buttonAltroPrincipi);
		principi = (Button) findViewById(R.id.buttonPrincipiPrincipi);
		principiCheck = (Button) findViewById(R.id.buttonPrincipiPrincipiCheck);
		aziende = (Button) findViewById(R.id.buttonAziendePrincipi);
		aziendeCheck = (Button) findViewById(R.id.buttonAziendePrincipiCheck);
		noteAIFA = (Button) findViewById(R.id.buttonNoteAIFAPrincipi);
		noteAIFACheck = (Button) findViewById(R.id.buttonNoteAIFAPrincipiCheck);
		mieNote = (Button) findViewById(R.id.buttonMieNotePrincipi);
		mieNoteCheck = (Button) findViewById(R.id.buttonMieNotePrincipiCheck);
		secondoAltro = (Button) findViewById(R.id.buttonSecondoAltroPrincipi);
		primoButtonBar = (LinearLayout) findViewById(R.id.primoButtonBarPrincipi);
		secondoButtonBar = (LinearLayout) findViewById(R.id.secondoButtonBarPrincipi);
		lv = (ListView) findViewById(R.id.ListViewRicercaPrincipi);
		lv.setTextFilterEnabled(true);
		lvOrdine = (ListView) findViewById(R.id.ListViewOrdinePrincipi);
		lvData = (ListView) findViewById(R.id.ListViewDataPrincipi);
		lvFormFarmaco = (ListView) findViewById(R.id.listFormulazionePrincipi);
		lvFormFarmaco.setTextFilterEnabled(true);
		buttonAvvia = (Button) findViewById(R.id.avviaRicPrincipi);
		buttonAnnulla = (Button) findViewById(R.id.anullaRicPrincipi);
		filterText = (EditText) findViewById(R.id.search_boxMainPrincipi);
		lvFarmaco = (ListView) findViewById(R.id.ListViewRicercaFarmacoPrincipi);
	
		
		
		//tasto Home
		home.setOnClickListener(new View.OnClickListener() {
			// Home only finishes this screen, so whatever activity lies underneath comes back into
			// view.
			public void onClick(View v) {
				finish();
			}
		});
				
		//tasto indietro
		indietro.setOnClickListener(new View.OnClickListener() {
			// Leaves a substance's drug list for the letter index. If the search panel is still
			// open, it is closed too. The watcher is detached before the text is cleared, so
			// clearing does not count as a new query.
			public void onClick(View v) {
				home.setVisibility(View.VISIBLE);
				indietro.setVisibility(View.GONE);
				intestazione.setText("Principi attivi");
				lvData.setVisibility(View.VISIBLE);
				lvOrdine.setVisibility(View.VISIBLE);
				lvFormFarmaco.setVisibility(View.GONE);
				lvFarmaco.setVisibility(View.GONE);
				lv.setVisibility(View.GONE);
				buttonCerca.setVisibility(View.VISIBLE);
				if(cercaPrincipiLayout.getVisibility() == View.VISIBLE){
					buttonAvvia.setVisibility(View.VISIBLE);
					buttonAnnulla.setVisibility(View.GONE);
					cercaPrincipiLayout.setVisibility(View.GONE);
					rimuoviTextWatcher();
					filterText.setText("");
					filterText.setCursorVisible(false);
				}
			}
    	});
		
		//tasto indietro ricerca
		indietroRicerca.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {	
				// This button is shown only after a search result row opened its drugs. With the
				// panel still open it returns to the result list lv; otherwise it returns to the
				// letter index and leaves lv as it is.
				if(cercaPrincipiLayout.getVisibility() == View.VISIBLE){
					home.setVisibility(View.VISIBLE);
					indietroRicerca.setVisibility(View.GONE);
					intestazione.setText("Principi attivi");
					lvData.setVisibility(View.GONE);
					lvOrdine.setVisibility(View.GONE);
					lvFormFarmaco.setVisibility(View.GONE);
					lvFarmaco.setVisibility(View.GONE);
					lv.setVisibility(View.VISIBLE);
				}else{
					home.setVisibility(View.VISIBLE);
					indietroRicerca.setVisibility(View.GONE);
					intestazione.setText("Principi attivi");
					lvData.setVisibility(View.VISIBLE);
					lvOrdine.setVisibility(View.VISIBLE);
					lvFormFarmaco.setVisibility(View.GONE);
					lvFarmaco.setVisibility(View.GONE);
				}
			}
    	});
		
		
		//button cerca
		buttonCerca.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Only reveals the search panel; no query runs until Avvia is pressed.
				cercaPrincipiLayout.setVisibility(View.VISIBLE);
			}
    	});
		
		//button recenti
		recenti.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Each navigation button starts its sibling screen with "check" set to that
				// screen's name, which that screen reads to highlight its own button. It then
				// finishes this one, so the screens replace each other instead of piling up on the
				// stack.
				Intent primaIntent = new Intent(PrincipiAttiviActivity.this, RecentiActivity.class);
				primaIntent.putExtra("check", "Recenti");
				startActivity(primaIntent);	
				finish();
			}
    	});
		
		//button preferiti
		preferiti.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent primaIntent = new Intent(PrincipiAttiviActivity.this, PreferitiActivity.class);
				primaIntent.putExtra("check", "Preferiti");
				startActivity(primaIntent);	
				finish();
			}
    	});
		
		//button farmaci
		farmaci.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent primaIntent = new Intent(PrincipiAttiviActivity.this, FarmaciActivity.class);
				primaIntent.putExtra("check", "Farmaci");
				startActivity(primaIntent);	
				finish();
			}
    	});
		
		//button categorie
		categorie.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent primaIntent = new Intent(PrincipiAttiviActivity.this, CategorieActivity.class);
				primaIntent.putExtra("check", "Categorie");
				startActivity(primaIntent);	
				finish();
			}
    	});
		//button cerca
		cerca.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent primaIntent = new Intent(PrincipiAttiviActivity.this, CercaActivity.class);
				primaIntent.putExtra("check", "Cerca");
				startActivity(primaIntent);	
				finish();
			}
    	});
				
		//button altro nel primo menu
		altro.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// altro and secondoAltro swap the two button bars, so only one of them is visible
				// at a time.
				secondoButtonBar.setVisibility(View.VISIBLE);
				primoButtonBar.setVisibility(View.GONE);
			}
    	});
		
		//button aziende nel secondo menu
		aziende.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent primaIntent = new Intent(PrincipiAttiviActivity.this, AziendeActivity.class);
				primaIntent.putExtra("check", "Aziende");
				startActivity(primaIntent);	
				finish();
			}
    	});
		
		//button noteAIFA nel secondo menu
		noteAIFA.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent primaIntent = new Intent(PrincipiAttiviActivity.this, NoteAIFAActivity.class);
				primaIntent.putExtra("check", "noteAIFA");
				startActivity(primaIntent);	
				finish();
			}
    	});
		
		//button mieNote nel secondo menu
		mieNote.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent primaIntent = new Intent(PrincipiAttiviActivity.this, NoteMieActivity.class);
				primaIntent.putExtra("check", "mieNote");
				startActivity(primaIntent);	
				finish();
			}
    	});
		//button altro nel secondo menu
		secondoAltro.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				secondoButtonBar.setVisibility(View.GONE);
				primoButtonBar.setVisibility(View.VISIBLE);
			}
    	});
		//button avvia
		buttonAvvia.setOnClickListener(new View.OnClickListener() {
			// Rebuilt by each drug search and read by the lvFarmaco click handler further down. It
			// is kept apart from listaFarmaco, so a search does not overwrite the list of the
			// unfiltered drug view.
			private String[] listaRicercaFarmaco;

			public void onClick(View v) {
				// The watcher is attached once, however often Avvia is pressed, and removed by
				// rimuoviTextWatcher. It shows Avvia again as soon as the text changes, so a
				// changed query has to be started anew.
				filterText.removeTextChangedListener(filterTextWatcher);
				filterText.addTextChangedListener(filterTextWatcher);
				// With an empty box nothing is queried and the buttons stay as they were; only a
				// toast asks for a word.
				if(filterText.getText().length() != 0){
					// Avvia stays hidden and Annulla shown until the text changes, when the
					// watcher swaps them back.
					buttonAvvia.setVisibility(View.GONE);
					buttonAnnulla.setVisibility(View.VISIBLE);
					// The search mode follows the visible list. While the index or the result list
					// is showing, substances are searched by name. Otherwise a substance's drug
					// list is on screen, and the search runs inside it.
					if(lvData.getVisibility() == View.VISIBLE || (lv.getVisibility() == View.VISIBLE)){
						SQLiteDBHelper dbh = new SQLiteDBHelper(PrincipiAttiviActivity.this);
						db = dbh.getReadableDatabase();
						// The text is wrapped in % wildcards and bound as a parameter, so a name
						// matches when it contains the text anywhere. For example, "cil" matches
						// every name that has "cil" inside it. Results are ordered by name.
						Cursor tmpCursorPrincipi = db.rawQuery("SELECT ID_SOSTANZA, NOME_SOSTANZA FROM TB_SOSTANZA WHERE NOME_SOSTANZA LIKE ? ORDER BY NOME_SOSTANZA", new String[]{"%"+filterText.getText()+"%"});
						// This local array hides the principio field for the rest of the block;
						// the field itself is not touched here.
						String[] principio = new String[tmpCursorPrincipi.getCount()];
						ArrayList<HashMap<String, String>> dataFarm = new ArrayList<HashMap<String, String>>();
						for (int z=0; z < tmpCursorPrincipi.getCount();z++){
							HashMap<String, String> newsMapFarm = new HashMap<String, String>();
							if(tmpCursorPrincipi.moveToPosition(z)){
								int indexNomePrincipio = tmpCursorPrincipi.getColumnIndex("NOME_SOSTANZA");
								String nomePrincipio = tmpCursorPrincipi.getString(indexNomePrincipio);
		    					int indexPrincipio = tmpCursorPrincipi.getColumnIndex("ID_SOSTANZA");
								String idPrincipio = tmpCursorPrincipi.getString(indexPrincipio); 
								// One count query runs per substance row while the outer cursor
								// stays open. It is closed right after use, so at most two cursors
								// are open at any time.
								Cursor tmpCursorNumPrin = db.rawQuery("SELECT COUNT(*) FROM TB_FORMULA WHERE ID_SOSTANZA = ?", new String[]{idPrincipio});
								if (tmpCursorNumPrin.moveToFirst()) {
		    						int numeroPrincipio = tmpCursorNumPrin.getInt(0);
		    						// Same labels as the index: zero formulas in brackets, one the
		    						// bare name, more the name with the count.
		    						if(numeroPrincipio == 0){
		    							principio[z] = "["+nomePrincipio+"]";
		    						}else if(numeroPrincipio == 1){
		    							principio[z] = nomePrincipio;
		    						}else{
		    							principio[z] = nomePrincipio+"("+numeroPrincipio+")";
		    						}	
		    					}
								tmpCursorNumPrin.close();
							}
							newsMapFarm.put("principio", principio[z]);
							dataFarm.add(newsMapFarm);
						}
						tmpCursorPrincipi.close();
						db.close();
						dbh.close();
						String[] fromData = new String[] {"principio"};
						int[] toData = new int[] {R.id.childText};
						AlternateRowSimpleAdapter simadapter = new AlternateRowSimpleAdapter(PrincipiAttiviActivity.this, dataFarm, R.layout.child_layout, fromData, toData);
						lvOrdine.setVisibility(View.GONE);
						lvData.setVisibility(View.GONE);
						// The results replace the index; the index comes back through Annulla or
						// the back buttons.
						lv.setVisibility(View.VISIBLE);
						lv.setAdapter(simadapter);
						// A result click hides Home and shows indietroRicerca before calling
						// formulazione. For labels without a count, formulazione puts Home back
						// itself.
						lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			        		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			        			home.setVisibility(View.GONE);
			    				indietroRicerca.setVisibility(View.VISIBLE);
								@SuppressWarnings("unchecked")
			        			Adapter adapter = parent.getAdapter();
			        			String principio = (String) ((HashMap)adapter.getItem(position)).get("principio");
			        			formulazione(principio);
			        		}
			    		});
					}else{
					// Drug search inside the open substance. Here principio is the field set by
					// formulazione, so this branch relies on a substance list having been opened
					// first.
					SQLiteDBHelper dbh = new SQLiteDBHelper(PrincipiAttiviActivity.this);
					db = dbh.getReadableDatabase();
					String ricerca = "%"+filterText.getText()+"%";
					// Keeps the formula rows of exactly that substance whose drug name, company
					// name or formulation contains the text. The four parameters bind in order:
					// the name, then the same pattern three times.
					Cursor tmpCursorFarmaco = db.rawQuery("SELECT TFA.ID_FARMACO, TAZ.NOME_AZIENDA, TFO.CODMINSAN, TFO.TIPO_SCHEDA, TFO.ID_SCHEDA, TFO.ID_SCHEDA_RCP, TFO.PREZZO," +
							"TFO.FORMULAZIONE, TFO.FORMA_FARMACEUTICA, TFA.NOME_FARMACO FROM TB_FORMULA TFO, TB_FARMACO TFA, TB_AZIENDA TAZ, TB_SOSTANZA TSO WHERE TFO.ID_FARMACO=TFA.ID_FARMACO " +
							"AND TAZ.ID_AZIENDA=TFO.ID_AZIENDA  AND TFO.ID_SOSTANZA=TSO.ID_SOSTANZA AND TSO.NOME_SOSTANZA = ?  AND (TFA.NOME_FARMACO LIKE ?" +
							" OR TAZ.NOME_AZIENDA LIKE ?  OR TFO.FORMULAZIONE LIKE ?)", new String[]{principio, ricerca, ricerca, ricerca});
					data = new ArrayList<HashMap<String,Object>>();
					// Every array below is sized by the cursor count, and index i in each array
					// matches row i of the cursor and the i-th map in data.
					listaRicercaFarmaco = new String[tmpCursorFarmaco.getCount()];
    				String[] idFarmaco = new String[tmpCursorFarmaco.getCount()];
    				String[] codMinSanFarmaco = new String[tmpCursorFarmaco.getCount()];
    				String[] nomeFarmaco = new String[tmpCursorFarmaco.getCount()];
    				int[] tipoSchedaFarmaco = new int[tmpCursorFarmaco.getCount()];
    				String[] prezzoFarmaco = new String[tmpCursorFarmaco.getCount()];
    				String[] formulazioneFarmaco = new String[tmpCursorFarmaco.getCount()];
    				String[] formulazioneFormaFarmaco = new String[tmpCursorFarmaco.getCount()];
    				String[] aziendaFarmaco = new String[tmpCursorFarmaco.getCount()];
    				for (int i=0; i < tmpCursorFarmaco.getCount();i++){
    					if(tmpCursorFarmaco.moveToPosition(i)){
	    					int indexIdFarmaco = tmpCursorFarmaco.getColumnIndex("ID_FARMACO");
	    					String id_farmaco = tmpCursorFarmaco.getString(indexIdFarmaco);
	    					idFarmaco[i] = id_farmaco;
	    					int indexCodMinSanFarmaco = tmpCursorFarmaco.getColumnIndex("CODMINSAN");
	    					String codminsan_farmaco = tmpCursorFarmaco.getString(indexCodMinSanFarmaco);
	    					codMinSanFarmaco[i] = codminsan_farmaco;
	    					int indexNomeFarmaco = tmpCursorFarmaco.getColumnIndex("NOME_FARMACO");
	    					String nome_farmaco = tmpCursorFarmaco.getString(indexNomeFarmaco);
	    					nomeFarmaco[i] = nome_farmaco;
	    					int indexTipoScheda = tmpCursorFarmaco.getColumnIndex("TIPO_SCHEDA");
	    					String tiposcheda_farmaco = tmpCursorFarmaco.getString(indexTipoScheda);
	    					// Icon rule: with ID_SCHEDA set and ID_SCHEDA_RCP not "-1", the row
	    					// gets iconarcp whatever TIPO_SCHEDA is. Otherwise it gets iconamono
	    					// when TIPO_SCHEDA is "R" and 0, which names no drawable, in all other
	    					// cases.
	    					if(tiposcheda_farmaco.equals("R")){
	    						int indexIdScheda = tmpCursorFarmaco.getColumnIndex("ID_SCHEDA");
	    						int indexidSchedaRcp = tmpCursorFarmaco.getColumnIndex("ID_SCHEDA_RCP");
	    						// The && stops at a null ID_SCHEDA, so ID_SCHEDA_RCP is read only
	    						// when ID_SCHEDA is present.
	    						if(tmpCursorFarmaco.getString(indexIdScheda) != null && !tmpCursorFarmaco.getString(indexidSchedaRcp).equals("-1")){
	    							tipoSchedaFarmaco[i] = R.drawable.iconarcp;
	    						}else{
	    							tipoSchedaFarmaco[i] = R.drawable.iconamono;
	    						}
	    					}else{
	    						int indexIdScheda = tmpCursorFarmaco.getColumnIndex("ID_SCHEDA");
	    						int indexidSchedaRcp = tmpCursorFarmaco.getColumnIndex("ID_SCHEDA_RCP");
	    						if(tmpCursorFarmaco.getString(indexIdScheda) != null && !tmpCursorFarmaco.getString(indexidSchedaRcp).equals("-1")){
	    							tipoSchedaFarmaco[i] = R.drawable.iconarcp;
	    						}else{
	    							tipoSchedaFarmaco[i] = 0;
	    						}
	    					}
	    					int indexPrezzo = tmpCursorFarmaco.getColumnIndex("PREZZO");
	    					// The price is shown after a euro sign and a space; for example,
	    					// PREZZO "7.90" becomes "€ 7.90".
	    					prezzoFarmaco[i] = "\u20AC"+" "+tmpCursorFarmaco.getString(indexPrezzo);
	    					int indexFormulazione = tmpCursorFarmaco.getColumnIndex("FORMULAZIONE");
	    					String formulazione;
	    					// A missing formulation shows as an empty string but is joined as a
	    					// single space. With a null formulation and form "CPR",
	    					// formulazioneFormaFarmaco becomes " ;CPR", so both joined strings
	    					// keep a non-empty field in each slot.
	    					if(tmpCursorFarmaco.getString(indexFormulazione) == null){
	    					 formulazione = " ";
	    					 formulazioneFarmaco[i] = "";
	    					}else{
	    					 formulazione = tmpCursorFarmaco.getString(indexFormulazione);
	    					 formulazioneFarmaco[i] = tmpCursorFarmaco.getString(indexFormulazione);
	    					}
	    					int indexForma = tmpCursorFarmaco.getColumnIndex("FORMA_FARMACEUTICA");
	    					String forma;
	    					if(tmpCursorFarmaco.getString(indexForma) == null){
	    						forma = " ";
	    					}else{
	    						forma = tmpCursorFarmaco.getString(indexForma);
	    					}
	    					formulazioneFormaFarmaco[i] = formulazione+";"+forma;
	    					int indexAzienda = tmpCursorFarmaco.getColumnIndex("NOME_AZIENDA");
	    					aziendaFarmaco[i] = tmpCursorFarmaco.getString(indexAzienda);
	    					// Five fields joined by "&%&". For example, id 12, name X, code 034,
	    					// formulation "10 mg" and form CPR give "12&%&X&%&034&%&10 mg&%&CPR".
	    					listaRicercaFarmaco[i] = id_farmaco+"&%&"+nome_farmaco+"&%&"+codminsan_farmaco+"&%&"+formulazione+"&%&"+forma;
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
					String[] from = new String[] {"nomeFarmaco", "tipoSchedaFarmaco", "prezzoFarmaco", "formulazioneFarmaco", "aziendaFarmaco"};
					AlternateRowSimpleAdapter adapterFormula = new AlternateRowSimpleAdapter(PrincipiAttiviActivity.this, data, R.layout.listfarmaci_layout, from, 
        				new int[] {R.id.nomeFarmaco, R.id.tipoScheda, R.id.prezzoFarmaco, R.id.formulazioneFarmaco, R.id.aziendaFarmaco});
						// The unfiltered drug list is hidden behind the filtered one; Annulla
						// reverses this.
						lvFormFarmaco.setVisibility(View.GONE);
						lvFarmaco.setVisibility(View.VISIBLE);
						lvFarmaco.setAdapter(adapterFormula);
						lvFarmaco.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    		        		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    		        			@SuppressWarnings("unchecked")
    		        			Adapter adapter = parent.getAdapter();
    		        			HashMap<String, String> row = (HashMap<String, String>) adapter.getItem(position);
    		        			String s = row.get("nomeFarmaco");
    		        			// Screens taller than 1023 pixels open SchedaFarmacoActivityTab,
    		        			// and all others open SchedaFarmacoActivity, with the same extras.
    		        			int height = getResources().getDisplayMetrics().heightPixels;
    		        			if(height > 1023){
    			        			Intent intent = new Intent(PrincipiAttiviActivity.this, SchedaFarmacoActivityTab.class);
    			        			intent.putExtra("idFarmaco", row.get("idFarmaco"));
    			    				intent.putExtra("nomeFarmaco", row.get("nomeFarmaco"));
    			    				intent.putExtra("codMinSanFarmaco", row.get("codMinSanFarmaco"));
    			    				intent.putExtra("formulazioneForma", row.get("formulazioneFormaFarmaco"));
    			    				// lvFarmaco's adapter has no sections, so the clicked position
    			    				// is passed unchanged as the index into listaRicercaFarmaco.
    			    				intent.putExtra("listaFarmaco", listaRicercaFarmaco);
    			    				intent.putExtra("position", position);
    			    				startActivity(intent);
    		        			}else{
    			        			Intent intent = new Intent(PrincipiAttiviActivity.this, SchedaFarmacoActivity.class);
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
				}else{
					// Shown for an empty search box only.
					Toast toast = Toast.makeText(PrincipiAttiviActivity.this, "Inserire la parola da ricercare", Toast.LENGTH_LONG);
					toast.show();
			}
		}
    	});
		
		//button annulla
		buttonAnnulla.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Cancel returns to the screen the search started from. From the result list it
				// goes back to the letter index. Otherwise it goes back to the substance's
				// unfiltered drug list. In both cases the watcher is detached before the box is
				// cleared.
				if(lv.getVisibility() == View.VISIBLE){
					buttonAvvia.setVisibility(View.VISIBLE);
					buttonAnnulla.setVisibility(View.GONE);
					cercaPrincipiLayout.setVisibility(View.GONE);
					rimuoviTextWatcher();
					filterText.setText("");
					filterText.setCursorVisible(false);
					lv.setVisibility(View.GONE);
					lvOrdine.setVisibility(View.VISIBLE);
					lvData.setVisibility(View.VISIBLE);
				}else{
					buttonAvvia.setVisibility(View.VISIBLE);
					buttonAnnulla.setVisibility(View.GONE);
					cercaPrincipiLayout.setVisibility(View.GONE);
					rimuoviTextWatcher();
					filterText.setText("");
					filterText.setCursorVisible(false);
					lvFormFarmaco.setVisibility(View.VISIBLE);	
					lvFarmaco.setVisibility(View.GONE);
				}
			}
    	});
		
		// Always true on a fresh instance, because check starts as an empty string.
		if(check.equals("")){
			primocheck();
		}
		
		// Each entry of the string array becomes one row of the letter index; the row's text is
		// the letter passed to principiAttivi.
		String[] indice = getResources().getStringArray(R.array.indicePrincipio_array);
		ArrayList<Map<String, String>> dataInd = new ArrayList<Map<String, String>>();
		for (int i=0; i<indice.length;i++){
			HashMap<String, String> indiceMap = new HashMap<String, String>();
			indiceMap.put("lettera", indice[i]);
			dataInd.add(indiceMap);
		}
		String[] fromLettera = new String[] {"lettera"};
		int[] toLettera = new int[] {R.id.childOrdineText};
		SimpleAdapter adapterOrdine = new SimpleAdapter(this, dataInd, R.layout.childordine_layout, fromLettera, toLettera);
		lvOrdine.setDivider(null); 
		lvOrdine.setAdapter(adapterOrdine);
		lvOrdine.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    			@SuppressWarnings("unchecked")
    			SimpleAdapter adapter = (SimpleAdapter) parent.getAdapter();
    			String lettera = (String) ((HashMap<String, String>)adapter.getItem(position)).get("lettera");
    			principiAttivi(lettera);
    		}
		});
    	//apro il database nel lato lettura
		SQLiteDBHelper dbh = new SQLiteDBHelper(this);
		db = dbh.getReadableDatabase();
    	//lista separata per le lettere
		myadapter = new SeparatedListAdapter(this, R.layout.headerlistfarm_layout);
		//query per prendere prima A
		Cursor tmpCursorPrincipi = db.rawQuery("SELECT ID_SOSTANZA, NOME_SOSTANZA FROM TB_SOSTANZA WHERE NOME_SOSTANZA LIKE \"A%\" ORDER BY NOME_SOSTANZA", null);
		String[] principio = new String[tmpCursorPrincipi.getCount()];
		ArrayList<HashMap<String, String>> dataFarm = new ArrayList<HashMap<String, String>>();
		for (int z=0; z < tmpCursorPrincipi.getCount();z++){
			HashMap<String, String> newsMapFarm = new HashMap<String, String>();
			if(tmpCursorPrincipi.moveToPosition(z)){
				int indexNomePrincipio = tmpCursorPrincipi.getColumnIndex("NOME_SOSTANZA");
				String nomePrincipio = tmpCursorPrincipi.getString(indexNomePrincipio);
    			int indexPrincipio = tmpCursorPrincipi.getColumnIndex("ID_SOSTANZA");
				String idPrincipio = new String(tmpCursorPrincipi.getString(indexPrincipio)); 
				Cursor tmpCursorNumPrin = db.rawQuery("SELECT COUNT(*) FROM TB_FORMULA WHERE ID_SOSTANZA = ?", new String[]{idPrincipio});
				if (tmpCursorNumPrin.moveToFirst()) {
    				int numeroPrincipio = tmpCursorNumPrin.getInt(0);
    				// The label encodes the formula count: 0 gives "[ABC]", 1 gives "ABC", and 3
    				// gives "ABC(3)". formulazione decides what to do from these brackets, so a
    				// change of format here must be matched there and in the search labels.
    				if(numeroPrincipio == 0){
    					principio[z] = "["+nomePrincipio+"]";	
    				}else if(numeroPrincipio == 1){
    					principio[z] = nomePrincipio;
    				}else{
    					principio[z] = nomePrincipio+"("+numeroPrincipio+")";
    				}	
    			}
				tmpCursorNumPrin.close();
			}
			newsMapFarm.put("principio", principio[z]);
			dataFarm.add(newsMapFarm);
		}
		tmpCursorPrincipi.close();
		//chiudiamo i database
		db.close();
		dbh.close();
    	//l'intero dei "data" li uniamo in "from" che sarebbero i nomi dei campi del xml
		String[] fromData = new String[] {"principio"};
		int[] toData = new int[] {R.id.childText};
		SimpleAdapter adapterData = new SimpleAdapter(PrincipiAttiviActivity.this, dataFarm, R.layout.child_layout, fromData, toData);
		// The first adapter only tests for rows. A section is added only when the letter has
		// substances; if none are found, lvData is bound to an adapter with no sections.
		if(!adapterData.isEmpty()){
			myadapter.addSection("A", new SimpleAdapter(PrincipiAttiviActivity.this, dataFarm, R.layout.child_layout, fromData, toData));
		}
		lvData.setAdapter(myadapter);
		// A substance click hides Home and shows indietro, then hands the row label to
		// formulazione. The position is resolved through the sectioned adapter's getItem.
		lvData.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    			home.setVisibility(View.GONE);
				indietro.setVisibility(View.VISIBLE);
    			@SuppressWarnings("unchecked")
    			Adapter adapter = parent.getAdapter();
    			String principio = (String) ((HashMap<String, String>)adapter.getItem(position)).get("principio");
    			formulazione(principio);
    		}
		});  	
    }
	
	
	
	//inizio metodo principi...
	
	private void principiAttivi(String lettera){
		//apro il database nel lato lettura
    	SQLiteDBHelper dbh = new SQLiteDBHelper(this);
		// Rebuilds lvData for one letter from the index: substances whose names start with
		// lettera, labelled with their formula count as in onCreate. myadapter is replaced by a
		// fresh adapter with that single section.
		db = dbh.getReadableDatabase();
		//lista separata per le lettere
		myadapter = new SeparatedListAdapter(this, R.layout.headerlistfarm_layout);
		// SQLite LIKE ignores ASCII case, so a letter from the index matches names in either case.
		Cursor tmpCursorPrincipi = db.rawQuery("SELECT ID_SOSTANZA, NOME_SOSTANZA FROM TB_SOSTANZA WHERE NOME_SOSTANZA LIKE \""+lettera+"%\" ORDER BY NOME_SOSTANZA", null);
		String[] principio = new String[tmpCursorPrincipi.getCount()];
		ArrayList<HashMap<String, String>> dataFarm = new ArrayList<HashMap<String, String>>();
		for (int z=0; z < tmpCursorPrincipi.getCount();z++){
			HashMap<String, String> newsMapFarm = new HashMap<String, String>();
			if(tmpCursorPrincipi.moveToPosition(z)){
				int indexNomePrincipio = tmpCursorPrincipi.getColumnIndex("NOME_SOSTANZA");
				String nomePrincipio = tmpCursorPrincipi.getString(indexNomePrincipio);
				int indexPrincipio = tmpCursorPrincipi.getColumnIndex("ID_SOSTANZA");
				String idPrincipio = new String(tmpCursorPrincipi.getString(indexPrincipio));
				Cursor tmpCursorNumPrin = db.rawQuery("SELECT COUNT(*) FROM TB_FORMULA WHERE ID_SOSTANZA = ?", new String[]{idPrincipio});
				if (tmpCursorNumPrin.moveToFirst()) {
					int numeroPrincipio = tmpCursorNumPrin.getInt(0);
					if(numeroPrincipio == 0){
						principio[z] = "["+nomePrincipio+"]";	
					}else if(numeroPrincipio == 1){
						principio[z] = nomePrincipio;
					}else{
						principio[z] = nomePrincipio+"("+numeroPrincipio+")";
					}	
				}
				tmpCursorNumPrin.close();
			}
			newsMapFarm.put("principio", principio[z]);
			dataFarm.add(newsMapFarm);
		}
		tmpCursorPrincipi.close();
			//chiudiamo i database
		db.close();
		dbh.close();
	    	//l'intero dei "data" li uniamo in "from" che sarebbero i nomi dei campi del xml
		String[] fromData = new String[] {"principio"};
		int[] toData = new int[] {R.id.childText};
		SimpleAdapter adapterData = new SimpleAdapter(PrincipiAttiviActivity.this, dataFarm, R.layout.child_layout, fromData, toData);
		// A letter with no substances adds no section and leaves lvData bound to an empty adapter.
		if(!adapterData.isEmpty()){
			myadapter.addSection(lettera, new SimpleAdapter(PrincipiAttiviActivity.this, dataFarm, R.layout.child_layout, fromData, toData));
		}
		lvData.setAdapter(myadapter);
	}
	//fine metodo principi...
	
	
	//inizio metodo formulazione...
	private void formulazione(String principioAttivo){
		// Decodes the label built from the formula count. A "(" means several formulas, which are
		// listed. A label with neither "(" nor "[" has exactly one formula, whose drug is opened
		// directly. A "[" means none, so only the buttons are reset.
		if(principioAttivo.contains("(")){
			//lista separata per le lettere
			myadapterFormula = new SeparatedListAdapter(this, R.layout.headerlistfarm_layout);
			// Cuts the count suffix off, so "ABC(3)" leaves "ABC". The field keeps it for the drug
			// search started from this list.
			principio = principioAttivo.substring(0,principioAttivo.indexOf("("));
				SQLiteDBHelper dbh = new SQLiteDBHelper(this);
				db = dbh.getReadableDatabase();
				// Joins every formula of exactly this substance with its drug and company; the
				// rows are built with the same rules as the drug search.
				Cursor tmpCursorFarmaco = db.rawQuery("SELECT TFA.ID_FARMACO, TAZ.NOME_AZIENDA, TFO.CODMINSAN, TFO.TIPO_SCHEDA, TFO.ID_SCHEDA, TFO.ID_SCHEDA_RCP, TFO.PREZZO," +
						" TFO.FORMULAZIONE, TFO.FORMA_FARMACEUTICA, TFA.NOME_FARMACO FROM TB_FORMULA TFO, TB_FARMACO TFA, TB_AZIENDA TAZ, TB_SOSTANZA TSO WHERE TFO.ID_FARMACO=TFA.ID_FARMACO" +
						" AND TAZ.ID_AZIENDA=TFO.ID_AZIENDA  AND TFO.ID_SOSTANZA=TSO.ID_SOSTANZA AND TSO.NOME_SOSTANZA=?", new String[]{principio});
				data = new ArrayList<HashMap<String,Object>>();
				// The field is replaced on each call, so the click handler below always sends the
				// entries of the list currently shown.
				listaFarmaco = new String[tmpCursorFarmaco.getCount()];
    			String[] idFarmaco = new String[tmpCursorFarmaco.getCount()];
    			String[] codMinSanFarmaco = new String[tmpCursorFarmaco.getCount()];
    			String[] nomeFarmaco = new String[tmpCursorFarmaco.getCount()];
    			int[] tipoSchedaFarmaco = new int[tmpCursorFarmaco.getCount()];
    			String[] prezzoFarmaco = new String[tmpCursorFarmaco.getCount()];
    			String[] formulazioneFarmaco = new String[tmpCursorFarmaco.getCount()];
    			String[] formulazioneFormaFarmaco = new String[tmpCursorFarmaco.getCount()];
    			String[] aziendaFarmaco = new String[tmpCursorFarmaco.getCount()];
    			for (int i=0; i < tmpCursorFarmaco.getCount();i++){
    				if(tmpCursorFarmaco.moveToPosition(i)){
    					int indexIdFarmaco = tmpCursorFarmaco.getColumnIndex("ID_FARMACO");
    					String id_farmaco = tmpCursorFarmaco.getString(indexIdFarmaco);
    					idFarmaco[i] = id_farmaco;
    					int indexCodMinSanFarmaco = tmpCursorFarmaco.getColumnIndex("CODMINSAN");
    					String codminsan_farmaco = tmpCursorFarmaco.getString(indexCodMinSanFarmaco);
    					codMinSanFarmaco[i] = codminsan_farmaco;
    					int indexNomeFarmaco = tmpCursorFarmaco.getColumnIndex("NOME_FARMACO");
    					String nome_farmaco = tmpCursorFarmaco.getString(indexNomeFarmaco);
    					nomeFarmaco[i] = nome_farmaco;
    					int indexTipoScheda = tmpCursorFarmaco.getColumnIndex("TIPO_SCHEDA");
    					String tiposcheda_farmaco = tmpCursorFarmaco.getString(indexTipoScheda);
    					if(tiposcheda_farmaco.equals("R")){
    						int indexIdScheda = tmpCursorFarmaco.getColumnIndex("ID_SCHEDA");
    						int indexidSchedaRcp = tmpCursorFarmaco.getColumnIndex("ID_SCHEDA_RCP");
    						if(tmpCursorFarmaco.getString(indexIdScheda) != null && !tmpCursorFarmaco.getString(indexidSchedaRcp).equals("-1")){
    							tipoSchedaFarmaco[i] = R.drawable.iconarcp;
    						}else{
    							tipoSchedaFarmaco[i] = R.drawable.iconamono;
    						}
    					}else{
    						int indexIdScheda = tmpCursorFarmaco.getColumnIndex("ID_SCHEDA");
    						int indexidSchedaRcp = tmpCursorFarmaco.getColumnIndex("ID_SCHEDA_RCP");
    						if(tmpCursorFarmaco.getString(indexIdScheda) != null && !tmpCursorFarmaco.getString(indexidSchedaRcp).equals("-1")){
    							tipoSchedaFarmaco[i] = R.drawable.iconarcp;
    						}else{
    							tipoSchedaFarmaco[i] = 0;
    						}
    					}
    					int indexPrezzo = tmpCursorFarmaco.getColumnIndex("PREZZO");
    					prezzoFarmaco[i] = "\u20AC"+" "+tmpCursorFarmaco.getString(indexPrezzo);
    					int indexFormulazione = tmpCursorFarmaco.getColumnIndex("FORMULAZIONE");
    					String formulazione;
    					if(tmpCursorFarmaco.getString(indexFormulazione) == null){
    					 formulazione = " ";
    					 formulazioneFarmaco[i] = "";
    					}else{
    					 formulazione = tmpCursorFarmaco.getString(indexFormulazione);
    					 formulazioneFarmaco[i] = tmpCursorFarmaco.getString(indexFormulazione);
    					}
    					int indexForma = tmpCursorFarmaco.getColumnIndex("FORMA_FARMACEUTICA");
    					String forma;
    					if(tmpCursorFarmaco.getString(indexForma) == null){
    						forma = " ";
    					}else{
    						forma = tmpCursorFarmaco.getString(indexForma);
    					}
    					formulazioneFormaFarmaco[i] = formulazione+";"+forma;
    					int indexAzienda = tmpCursorFarmaco.getColumnIndex("NOME_AZIENDA");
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
    			String[] from = new String[] {"nomeFarmaco", "tipoSchedaFarmaco", "prezzoFarmaco", "formulazioneFarmaco", "aziendaFarmaco"};
    			int[] to = new int[] {R.id.nomeFarmaco, R.id.tipoScheda, R.id.prezzoFarmaco, R.id.formulazioneFarmaco, R.id.aziendaFarmaco};
				// The first adapter only tests for rows; the drug section headed by the substance
				// name is added only when at least one row exists.
				if(!new SimpleAdapter(PrincipiAttiviActivity.this, data, R.layout.listfarmaci_layout, from, to).isEmpty()){
    				myadapterFormula.addSection(principio, new SimpleAdapter(PrincipiAttiviActivity.this, data, R.layout.listfarmaci_layout, from, to));
    			}
    			// The header switches to the drug list, and the index and result views are hidden.
    			// The back button shown by the caller, indietro or indietroRicerca, stays visible.
    			intestazione.setText("Lista farmaci");
    			lv.setVisibility(View.GONE);
    			lvData.setVisibility(View.GONE);
				lvOrdine.setVisibility(View.GONE);
				lvFormFarmaco.setVisibility(View.VISIBLE);
        		lvFormFarmaco.setAdapter(myadapterFormula);
        		lvFormFarmaco.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            			@SuppressWarnings("unchecked")
            			Adapter adapter = parent.getAdapter();
            			HashMap<String, String> row = (HashMap<String, String>) adapter.getItem(position);
            			int height = getResources().getDisplayMetrics().heightPixels;
            			if(height > 1023){
            				Intent intent = new Intent(PrincipiAttiviActivity.this, SchedaFarmacoActivityTab.class);
	        				intent.putExtra("idFarmaco", row.get("idFarmaco"));
	        				intent.putExtra("nomeFarmaco", row.get("nomeFarmaco"));
	        				intent.putExtra("codMinSanFarmaco", row.get("codMinSanFarmaco"));
	        				intent.putExtra("formulazioneForma", row.get("formulazioneFormaFarmaco"));
	        				intent.putExtra("listaFarmaco", listaFarmaco);
	        				// This list goes through the sectioned adapter headed by the substance
	        				// name, and one is taken off the clicked position before it is sent.
	        				// The flat lvFarmaco list sends its position unchanged. listaFarmaco
	        				// entries start at the first drug.
	        				intent.putExtra("position", position-1);
	        				startActivity(intent);	
            			}else{
        					Intent intent = new Intent(PrincipiAttiviActivity.this, SchedaFarmacoActivity.class);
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
		}else if(!principioAttivo.contains("[")){
			// A single formula opens no list, so the back buttons set by the caller are undone and
			// Home returns.
			home.setVisibility(View.VISIBLE);
			indietro.setVisibility(View.GONE);
			indietroRicerca.setVisibility(View.GONE);
			principio = principioAttivo;
			SQLiteDBHelper dbh = new SQLiteDBHelper(this);
			db = dbh.getReadableDatabase();
			// Only the first joined row is read; it supplies the drug name sent as nomeFarmaco,
			// the only extra this path passes.
			Cursor tmpCursorFarmaco = db.rawQuery("SELECT TFA.NOME_FARMACO FROM TB_FARMACO TFA, TB_FORMULA TFO, TB_SOSTANZA TSO WHERE TSO.NOME_SOSTANZA= ? AND TFO.ID_SOSTANZA = TSO.ID_SOSTANZA AND TFA.ID_FARMACO = TFO.ID_FARMACO", new String[]{principio});
			// Stays empty when the join finds no drug, and the empty name is still sent.
			String farmaco = "";
			if (tmpCursorFarmaco.moveToFirst()) {
    			farmaco = tmpCursorFarmaco.getString(0);	
    		}
			tmpCursorFarmaco.close();
			db.close();
			dbh.close();
			int height = getResources().getDisplayMetrics().heightPixels;
			if(height > 1023){
				Intent intent = new Intent(this, SchedaFarmacoActivityTab.class);
				intent.putExtra("nomeFarmaco", farmaco);
				startActivity(intent);
			}else{
    			Intent intent = new Intent(this, SchedaFarmacoActivity.class);
    			intent.putExtra("nomeFarmaco", farmaco);
    			startActivity(intent);
			} 
		}else{
			// A bracketed label has no formulas to show, so only Home is restored; no screen
			// opens.
			home.setVisibility(View.VISIBLE);
			indietro.setVisibility(View.GONE);
			indietroRicerca.setVisibility(View.GONE);
		}
	}
	//fine metodo formulazione...
	//al cambio del testo torna visibile il tasto avvia
    private TextWatcher filterTextWatcher = new TextWatcher() {
    	public void afterTextChanged(Editable s) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }

        // Every edit, including a setText while the watcher is attached, shows Avvia again and
        // hides Annulla; the other two callbacks do nothing.
        public void onTextChanged(CharSequence s, int start, int before, int count) {
         buttonAvvia.setVisibility(View.VISIBLE);
         buttonAnnulla.setVisibility(View.GONE);
        }
    };
	protected void rimuoviTextWatcher() {
		// removeTextChangedListener does nothing when the watcher is not attached, so callers need
		// not track whether Avvia attached it.
		filterText.removeTextChangedListener(filterTextWatcher);
	
	}
	private void primocheck(){
		 // Copies the "check" extra and compares it with each screen name. At most one matches;
		 // its button is hidden and its Check twin shown in its place. This expects the launching
		 // intent to carry a "check" string.
		 check = extras.getString("check");
		if (check.equals("Recenti")){
			recentiCheck.setVisibility(View.VISIBLE);
			recenti.setVisibility(View.GONE);
			}
		if (check.equals("Preferiti")){
			preferitiCheck.setVisibility(View.VISIBLE);
			preferiti.setVisibility(View.GONE);
			}
		if (check.equals("Farmaci")){
			farmaciCheck.setVisibility(View.VISIBLE);
			farmaci.setVisibility(View.GONE);
			}
		if (check.equals("Categorie")){
			categorieCheck.setVisibility(View.VISIBLE);
			categorie.setVisibility(View.GONE);
			}
		if (check.equals("Cerca")){
			cercaCheck.setVisibility(View.VISIBLE);
			cerca.setVisibility(View.GONE);
			}
		if (check.equals("Principi")){
			principiCheck.setVisibility(View.VISIBLE);
			principi.setVisibility(View.GONE);
			}
		if (check.equals("Aziende")){
			aziendeCheck.setVisibility(View.VISIBLE);
			aziende.setVisibility(View.GONE);
			}
		if (check.equals("noteAIFA")){
			noteAIFACheck.setVisibility(View.VISIBLE);
			noteAIFA.setVisibility(View.GONE);
			}
		if (check.equals("mieNote")){
			mieNoteCheck.setVisibility(View.VISIBLE);
			mieNote.setVisibility(View.GONE);
			}
	}
	
	@Override
	public void onBackPressed() {
        System.out.println("Premuto il tasto back");
        	// Back logs a line to standard output and moves the whole task to the background
        	// instead of finishing. The activity stays alive; only the Home button finishes it.
        	moveTaskToBack(true);
    }
	
	
}
