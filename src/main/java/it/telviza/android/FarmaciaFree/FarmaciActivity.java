/*
 * Shows a drug index read from the local SQLite database: a letter strip (lvOrdine) picks a
 * letter, lvData lists the distinct base names starting with it, and choosing a name either opens
 * the drug detail screen directly or, when several formulations exist, fills lvFormFarmaco with
 * one row per formulation. The search box runs one of two queries depending on which list is
 * showing: base names while the index or base-name results are visible, formulations of the
 * current nomeBase otherwise. The visibility of the ListViews is the only record of the current
 * level, and the back, cancel and start buttons all branch on it. The tab buttons switch to
 * sibling activities, passing a "check" extra that primocheck() uses to highlight the active tab.
 */
package it.telviza.android.FarmaciaFree;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * One screen that moves between its list levels by toggling ListView visibility rather than
 * starting new activities; the database is opened and closed around each query, so no connection
 * stays open between clicks.
 */
public class FarmaciActivity extends Activity {
	private static final String TAG = "FarmaciaPlus";
	private static final Integer DB_VERSION = 1;
	private Button home, indietro, recenti, recentiCheck, preferiti, preferitiCheck, farmaci, farmaciCheck, categorie, categorieCheck,
		cerca, altro, principi, aziende, aziendeCheck, noteAIFA, noteAIFACheck, mieNote, mieNoteCheck, 
		secondoAltro;
	private LinearLayout primoButtonBar, secondoButtonBar;
	private View cercaCheck, principiCheck;
	private Button buttonAvvia, buttonAnnulla;
	private TextView intestazione;
	private Bundle extras; 
	/**
	 * Reassigned by every query block and closed at the end of that block, so it is only usable
	 * inside one block.
	 */
	private SQLiteDatabase db;
	private HashMap<Integer, SimpleAdapter> adapter;
	private ArrayList<HashMap<Integer, SimpleAdapter>> lstAdapter;
	/**
	 * lv holds base-name search results, lvData the section for one letter, lvFormFarmaco every
	 * formulation of one base name, and lvFarmaco formulation search results; handlers change
	 * level by showing one of these and hiding the others.
	 */
	private ListView lv, lvFarmaco, lvFormFarmaco, lvData;
	/**
	 * A new myadapter is built for every letter chosen and gets at most one section;
	 * myadapterFormula likewise gets at most the section for the chosen base name.
	 */
	private SeparatedListAdapter myadapter, myadapterFormula;
	private AlternateRowSimpleAdapter simadapter;
	/**
	 * Row maps from the most recent formulation query, keyed by the same names the adapters' from
	 * arrays use.
	 */
	private ArrayList<HashMap<String, Object>> data;
	/**
	 * Letter strip shown next to lvData at the index level and hidden at every deeper level.
	 */
	private ListView lvOrdine;
	/**
	 * check names the tab that launched this screen; nomeBase is the base name whose formulations
	 * are listed, set in formulazione() and reused as the fixed filter of the formulation search.
	 */
	private String check="", nomeBase;
	/**
	 * listaFarmaco holds one "&%&"-joined entry per formulation in lvFormFarmaco, in cursor order,
	 * and is sent with the tapped index to the detail screen.
	 */
	private String [] listaFarmaco= null, formulazioneFormaFarmaco = null;
	private EditText filterText;
	// Quando il testo di ricerca cambia si ripristina il pulsante di avvio ricerca
	private TextWatcher filterTextWatcher = new TextWatcher() { 
		public void afterTextChanged(Editable s) { 
		} 

		public void beforeTextChanged(CharSequence s, int start, 
				int count, int after) { 		
		}
		@Override 
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Once the text no longer matches the results on screen the cancel button is hidden,
			// and that also changes which branch the back button takes.
			buttonAvvia.setVisibility(View.VISIBLE);
			buttonAnnulla.setVisibility(View.GONE);				
		}	 
	};
	 
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept for primocheck(), which reads the launching tab name from these extras.
		extras = getIntent().getExtras();

		setContentView(R.layout.farmaci_layout);

		home = (Button) findViewById(R.id.homeButtonFarmaci);
		indietro = (Button) findViewById(R.id.IndietroFarmaci);
		intestazione = (TextView) findViewById(R.id.intestazioneFarmaci);
		intestazione.setText("Farmaci");
		recenti = (Button) findViewById(R.id.buttonRecentiFarmaci);
		recentiCheck = (Button) findViewById(R.id.buttonRecentiFarmaciCheck);
		preferiti = (Button) findViewById(R.id.buttonPreferitiFarmaci);
		preferitiCheck = (Button) findViewById(R.id.buttonPreferitiFarmaciCheck);
		farmaci = (Button) findViewById(R.id.buttonFarmaciFarmaci);
		farmaciCheck = (Button) findViewById(R.id.buttonFarmaciFarmaciCheck);
		categorie = (Button) findViewById(R.id.buttonCategorieFarmaci);
		categorieCheck = (Button) findViewById(R.id.buttonCategorieFarmaciCheck);
		cerca = (Button) findViewById(R.id.buttonCercaFarmaci);
		cercaCheck = findViewById(R.id.buttonCercaFarmaciCheck);
		altro = (Button) findViewById(R.id.buttonAltroFarmaci);
		principi = (Button) findViewById(R.id.buttonPrincipiFarmaci);
		principiCheck = findViewById(R.id.buttonPrincipiFarmaciCheck);
		aziende = (Button) findViewById(R.id.buttonAziendeFarmaci);
		aziendeCheck = (Button) findViewById(R.id.buttonAziendeFarmaciCheck);
		noteAIFA = (Button) findViewById(R.id.buttonNoteAIFAFarmaci);
		noteAIFACheck = (Button) findViewById(R.id.buttonNoteAIFAFarmaciCheck);
		mieNote = (Button) findViewById(R.id.buttonMieNoteFarmaci);
		mieNoteCheck = (Button) findViewById(R.id.buttonMieNoteFarmaciCheck);
		secondoAltro = (Button) findViewById(R.id.buttonSecondoAltroFarmaci);
		primoButtonBar = (LinearLayout) findViewById(R.id.primoButtonBarFarmaci);
		secondoButtonBar = (LinearLayout) findViewById(R.id.secondoButtonBarFarmaci);
		lv = (ListView) findViewById(R.id.listRicercaFarmaci);
		// Type-to-filter on this list works through its adapter's filter, separately from the SQL
		// search started by buttonAvvia.
		lv.setTextFilterEnabled(true);
		lvOrdine = (ListView) findViewById(R.id.listOrdine);
		lvData = (ListView) findViewById(R.id.listData);
		lvFormFarmaco = (ListView) findViewById(R.id.listFormulazioneFarmaci);
		lvFormFarmaco.setTextFilterEnabled(true);
		lvFarmaco = (ListView) findViewById(R.id.listRicercaFormulaFarmaci);
		buttonAvvia = (Button) findViewById(R.id.avviaRic);
		buttonAnnulla = (Button) findViewById(R.id.anullaRic);
		filterText = (EditText) findViewById(R.id.search_boxMain);			

		//***************************************************************************************************************
		//*****************************************FUNZIONE BACK*********************************************************
		//***************************************************************************************************************	
		home.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Finishes this screen, unlike onBackPressed(), which only moves the task to the
				// background.
				finish();
			}
		});

		//**************************************UTILIZZO DEL TASTO BACK**************************************************	
		indietro.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A visible cancel button means a search ran and its text is unchanged, so back
				// steps out of search results rather than out of a formulation list.
				if (buttonAnnulla.getVisibility() == View.VISIBLE) {
					// Back from base-name results returns to the letter index; the watcher is
					// detached before the box is cleared so it stays off until the next search
					// attaches it.
					if (lv.getVisibility() == View.VISIBLE){
						home.setVisibility(View.VISIBLE);
						indietro.setVisibility(View.GONE);
						intestazione.setText("Farmaci");

						lvData.setVisibility(View.VISIBLE);
						lv.setVisibility(View.GONE);
						lvOrdine.setVisibility(View.VISIBLE);
						lvFormFarmaco.setVisibility(View.GONE);
						lvFarmaco.setVisibility(View.GONE);
						buttonAvvia.setVisibility(View.VISIBLE);
						buttonAnnulla.setVisibility(View.GONE);
						rimuoviTextWatcher();
						filterText.setText("");
						filterText.setCursorVisible(false);			
					} else {
						// Back from formulation search results brings back lv with whatever
						// adapter it last received, leaving the search text and the cancel button
						// as they were.
						home.setVisibility(View.GONE);
						indietro.setVisibility(View.VISIBLE);
						intestazione.setText("Farmaci");
						lvData.setVisibility(View.GONE);	
						lvOrdine.setVisibility(View.GONE);
						lvFormFarmaco.setVisibility(View.GONE);
						lvFarmaco.setVisibility(View.GONE);
						lv.setVisibility(View.VISIBLE);
					}
				} else {
					// With no active search, back returns to the letter index and resets the
					// search box.
					home.setVisibility(View.VISIBLE);
					indietro.setVisibility(View.GONE);
					intestazione.setText("Farmaci");
					lvData.setVisibility(View.VISIBLE);	
					lvOrdine.setVisibility(View.VISIBLE);
					lv.setVisibility(View.GONE);
					lvFormFarmaco.setVisibility(View.GONE);
					lvFarmaco.setVisibility(View.GONE);
					buttonAvvia.setVisibility(View.VISIBLE);
					buttonAnnulla.setVisibility(View.GONE);
					rimuoviTextWatcher();
					filterText.setText("");
					filterText.setCursorVisible(false);					
				}
			}
		});

		//***************************************************************************************************************
		//*****************************************FUNZIONE BUTTON BAR 1*************************************************
		//***************************************************************************************************************
		recenti.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {				
				// Each tab button starts its activity with a "check" extra naming itself and then
				// finishes this one, so tabs replace each other instead of piling up on the back
				// stack.
				Intent intent = new Intent(FarmaciActivity.this, RecentiActivity.class);
				intent.putExtra("check", "Recenti");
				startActivity(intent);
				finish();
			}
		});

		preferiti.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {				
				Intent intent = new Intent(FarmaciActivity.this, PreferitiActivity.class);
				intent.putExtra("check", "Preferiti");
				startActivity(intent);
				finish();
			}
		});

		categorie.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {				
				Intent intent = new Intent(FarmaciActivity.this, CategorieActivity.class);
				intent.putExtra("check", "Categorie");
				startActivity(intent);
				finish();
			}
		});

		cerca.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				Intent intent = new Intent(FarmaciActivity.this, CercaActivity.class);
				intent.putExtra("check", "Cerca");
				startActivity(intent);
				finish();
			}
		});

		altro.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {				
				// The two button bars share one slot: altro swaps in the second bar and
				// secondoAltro swaps the first one back.
				secondoButtonBar.setVisibility(View.VISIBLE);
				primoButtonBar.setVisibility(View.GONE);
			}
		});

		//***************************************************************************************************************
		//*****************************************FUNZIONE BUTTON BAR 2*************************************************
		//***************************************************************************************************************

		principi.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {				
				// Same pattern as the first bar: pass the tab name as "check", then finish.
				Intent intent = new Intent(FarmaciActivity.this, PrincipiAttiviActivity.class);
				intent.putExtra("check", "Principi");
				startActivity(intent);
				finish();
			}
		});

		aziende.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {				
				Intent intent = new Intent(FarmaciActivity.this, AziendeActivity.class);
				intent.putExtra("check", "Aziende");
				startActivity(intent);
				finish();
			}
		});

		noteAIFA.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {				
				Intent intent = new Intent(FarmaciActivity.this, NoteAIFAActivity.class);
				intent.putExtra("check", "noteAIFA");
				startActivity(intent);
				finish();
			}
		});

		mieNote.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {				
				Intent intent = new Intent(FarmaciActivity.this, NoteMieActivity.class);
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

		//***************************************************************************************************************
		//*****************************************FUNZIONE AVVIA RICERCA************************************************
		//***************************************************************************************************************
		buttonAvvia.setOnClickListener(new View.OnClickListener() {
			// Held on the listener instead of in a local so the lvFarmaco click handler, created
			// during a search, reads the array from the most recent search at the time a row is
			// tapped.
			private String[] listaRicercaFarmaco;		

			public void onClick(View v) {
				// The watcher is attached only when a search starts. It brings back the start
				// button as soon as the text is edited, and rimuoviTextWatcher() detaches it again.
				filterText.removeTextChangedListener(filterTextWatcher);
				filterText.addTextChangedListener(filterTextWatcher);
				// Empty search text only shows a toast; buttons and lists stay as they are.
				if(filterText.getText().length() != 0) {
					buttonAvvia.setVisibility(View.GONE);
					buttonAnnulla.setVisibility(View.VISIBLE);
					// Neither the index nor base-name results are showing, so the user is inside a
					// formulation list: search only the formulations of nomeBase, which
					// formulazione() set when that list was opened.
					if (lvData.getVisibility() != View.VISIBLE && lv.getVisibility() != View.VISIBLE) {
						//RICERCA FARMACI
						SQLiteDBHelper dbh = new SQLiteDBHelper(FarmaciActivity.this);
						db = dbh.getReadableDatabase();

						// Bound parameter with wildcards on both sides: typing "ml" gives "%ml%",
						// matching a drug name, company name or formulation that contains ml
						// anywhere.
						String filtro = "%" + filterText.getText() + "%";
						// Columns are later read by name through getColumnIndex, so their order in
						// the select list does not matter.
						Cursor tmpCursorFarmaco = db.rawQuery("SELECT TFA.ID_FARMACO, TAZ.NOME_AZIENDA, TFO.CODMINSAN, TFA.ID_FARMACO, TFO.TIPO_SCHEDA, TFO.ID_SCHEDA, TFO.ID_SCHEDA_RCP, TFO.PREZZO, TFO.FORMULAZIONE, TFO.FORMA_FARMACEUTICA, " +
								"TFA.NOME_FARMACO FROM TB_FORMULA TFO, TB_FARMACO TFA, TB_AZIENDA TAZ " +
								"WHERE TFO.ID_FARMACO=TFA.ID_FARMACO AND TAZ.ID_AZIENDA=TFO.ID_AZIENDA " +
								" AND TFA.NOME_BASE=? AND (TFA.NOME_FARMACO LIKE ? OR TAZ.NOME_AZIENDA LIKE ?" +
								"  OR TFO.FORMULAZIONE LIKE ?)", new String[] {nomeBase, filtro, filtro, filtro});
						data = new ArrayList<HashMap<String, Object>>();
						// Every array is sized to the row count; with no matching rows they are
						// all empty and the list shows nothing.
						listaRicercaFarmaco = new String[tmpCursorFarmaco.getCount()];
						String idFarmaco[] = new String[tmpCursorFarmaco.getCount()];
						String codMinSanFarmaco[] = new String[tmpCursorFarmaco.getCount()];
						String nomeFarmaco[] = new String[tmpCursorFarmaco.getCount()];
						int tipoSchedaFarmaco[] = new int[tmpCursorFarmaco.getCount()];
						String prezzoFarmaco[] = new String[tmpCursorFarmaco.getCount()];
						String formulazioneFarmaco[] = new String[tmpCursorFarmaco.getCount()];
						String formulazioneFormaFarmaco[] = new String[tmpCursorFarmaco.getCount()];
						String aziendaFarmaco[] = new String[tmpCursorFarmaco.getCount()];
						for (int i = 0; i < tmpCursorFarmaco.getCount(); i++){
							int indexIdFarmaco;									
							if (tmpCursorFarmaco.moveToPosition(i)) {
								indexIdFarmaco = tmpCursorFarmaco.getColumnIndex("ID_FARMACO");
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
								// Icon choice: type "R" rows get iconamono when ID_SCHEDA is null
								// or ID_SCHEDA_RCP is "-1", otherwise iconarcp; any other type
								// gets 0 (no drawable) in that case and iconarcp otherwise. The
								// int is the resource id bound to the tipoScheda view.
								if(tiposcheda_farmaco.equals("R")){
									int indexIdScheda = tmpCursorFarmaco.getColumnIndex("ID_SCHEDA");
									int indexidSchedaRcp = tmpCursorFarmaco.getColumnIndex("ID_SCHEDA_RCP");
									if (tmpCursorFarmaco.getString(indexIdScheda) == null || tmpCursorFarmaco.getString(indexidSchedaRcp).equals("-1")){
										tipoSchedaFarmaco[i] = R.drawable.iconamono;
									}else {
										tipoSchedaFarmaco[i] = R.drawable.iconarcp;
									}
								} else {
									int indexIdScheda = tmpCursorFarmaco.getColumnIndex("ID_SCHEDA");
									int indexidSchedaRcp = tmpCursorFarmaco.getColumnIndex("ID_SCHEDA_RCP");
									if (tmpCursorFarmaco.getString(indexIdScheda) == null || tmpCursorFarmaco.getString(indexidSchedaRcp).equals("-1")){
										tipoSchedaFarmaco[i] = 0;
									} else {
										tipoSchedaFarmaco[i] = R.drawable.iconarcp;
									}
								}

								int indexPrezzo = tmpCursorFarmaco.getColumnIndex("PREZZO");
								// Price is shown with a euro prefix, e.g. 7.50 becomes "€ 7.50".
								prezzoFarmaco[i] = "€ " + tmpCursorFarmaco.getString(indexPrezzo);
								String formulazione;
								int indexFormulazione = tmpCursorFarmaco.getColumnIndex("FORMULAZIONE");
								// A null formulation becomes " " in the combined strings but "" on
								// screen, so a null formulation with form "compresse" shows an
								// empty formulation and yields " ;compresse".
								if (tmpCursorFarmaco.getString(indexFormulazione) == null){
									formulazione=" ";
									formulazioneFarmaco[i] = "";
								}
								else {
									formulazione=tmpCursorFarmaco.getString(indexFormulazione);
									formulazioneFarmaco[i] = tmpCursorFarmaco.getString(indexFormulazione);
								}
								String forma;
								int indexForma = tmpCursorFarmaco.getColumnIndex("FORMA_FARMACEUTICA");
								if (tmpCursorFarmaco.getString(indexForma) == null)
									forma=" ";
								else
									forma=tmpCursorFarmaco.getString(indexForma);

								// Combined "formulation;form" value sent to the detail screen as
								// formulazioneForma, e.g. "10 mg" and "compresse" give "10
								// mg;compresse".
								formulazioneFormaFarmaco[i] = formulazione + ";" + forma;

								int indexAzienda = tmpCursorFarmaco.getColumnIndex("NOME_AZIENDA");
								aziendaFarmaco[i] = tmpCursorFarmaco.getString(indexAzienda);

								// One entry per row joined by "&%&", e.g. "12&%&Xyz&%&0345&%&10
								// mg&%&compresse"; the detail screen receives the whole array with
								// the tapped index.
								listaRicercaFarmaco[i] = id_farmaco + "&%&" + nome_farmaco + "&%&" + codminsan_farmaco + "&%&" + formulazione + "&%&" + forma;

								HashMap<String, Object> newsMap = new HashMap<String, Object>();
								// tipoSchedaFarmaco goes in as an Integer and the rest as strings;
								// the keys must match the from array below and the keys the click
								// handler reads.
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
						// Cursor, database and helper are closed in that order once every row is
						// copied into data, so the adapter works only from in-memory maps.
						tmpCursorFarmaco.close();
						db.close();
						dbh.close();

						String from[] = {"nomeFarmaco", "tipoSchedaFarmaco", "prezzoFarmaco", "formulazioneFarmaco", "aziendaFarmaco"};
						// Five keys are bound to five views in the same order; idFarmaco,
						// codMinSanFarmaco and formulazioneFormaFarmaco stay in the row map only
						// for the click handler.
						AlternateRowSimpleAdapter adapterFormula = new AlternateRowSimpleAdapter(FarmaciActivity.this, data, R.layout.listfarmaci_layout, from, new int[] {R.id.nomeFarmaco, R.id.tipoScheda,R.id.prezzoFarmaco,R.id.formulazioneFarmaco,R.id.aziendaFarmaco});
						// Results take the place of the formulation list; cancel turns
						// lvFormFarmaco back on with its unfiltered content.
						lvFormFarmaco.setVisibility(View.GONE);
						lvFarmaco.setVisibility(View.VISIBLE);
						//			    ****************************************************************************************************
						//			    ****************************************VISUALIZZAZIONE FARMACO*********************************
						//			    ****************************************************************************************************	
						lvFarmaco.setAdapter (adapterFormula);			

						// Dichiarazione per l'onClick listener:
						lvFarmaco.setOnItemClickListener(new AdapterView.OnItemClickListener() {	       	 	
							public void onItemClick (AdapterView <?> parent, View view, int position, long id) {
								Adapter adapter = parent.getAdapter();
								// The item is the row map built above, so the extras below read
								// the same keys put into newsMap.
								HashMap <String,String> row = (HashMap <String, String>) adapter.getItem(position);

								DisplayMetrics dm = getResources().getDisplayMetrics();
								int h = dm.heightPixels;
								// Screens at least 1024 pixels tall open the tablet detail
								// activity: 1280 px goes to SchedaFarmacoActivityTab, 800 px to
								// SchedaFarmacoActivity. heightPixels follows the current
								// orientation, so rotating can change the branch. Both receive the
								// same extras.
								if (h > 1023) {
									Intent intent = new Intent(FarmaciActivity.this, SchedaFarmacoActivityTab.class);
									intent.putExtra("idFarmaco", row.get("idFarmaco"));
									intent.putExtra("nomeFarmaco", row.get("nomeFarmaco"));
									intent.putExtra("codMinSanFarmaco", row.get("codMinSanFarmaco"));
									intent.putExtra("formulazioneForma", row.get("formulazioneFormaFarmaco"));
									intent.putExtra("listaFarmaco", listaRicercaFarmaco);
									// Sent unchanged here, while the handler in formulazione()
									// subtracts one before sending.
									intent.putExtra("position", position);
									startActivity(intent);
								} else {
									Intent intent = new Intent(FarmaciActivity.this, SchedaFarmacoActivity.class);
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
						//****************************************************************************************************

					} else {	
						// Otherwise search base names, with the same labelling as the letter index
						// but over every base name containing the text.
						SQLiteDBHelper dbh = new SQLiteDBHelper(FarmaciActivity.this);
						db = dbh.getReadableDatabase();

						// DISTINCT gives one row per base name, however many drugs share it.
						Cursor tmpCursorIndice = db.rawQuery("SELECT DISTINCT NOME_BASE FROM TB_FARMACO WHERE NOME_BASE LIKE ?", new String[] {"%" + filterText.getText() + "%"});

						String farmaco[] = new String[tmpCursorIndice.getCount()];
						ArrayList<HashMap<String, Object>> dataFarm = new ArrayList<HashMap<String, Object>>();
						for (int z = 0; z < tmpCursorIndice.getCount(); z++){
							HashMap<String, Object> newsMapFarm = new HashMap<String, Object>();
							int indexNomeFarmaco;									
							if (tmpCursorIndice.moveToPosition(z)) {
								indexNomeFarmaco = tmpCursorIndice.getColumnIndex("NOME_BASE");
								String nomeFarmaco = tmpCursorIndice.getString(indexNomeFarmaco);

								// COUNT(*) makes this an aggregate query, so it yields one row
								// holding the number of formulations and a STATO value taken from
								// one of the matched rows.
								Cursor tmpCursorNumForm = db.rawQuery("SELECT COUNT(*), TFO.STATO FROM TB_FORMULA TFO, TB_FARMACO TFA " +
										"WHERE TFO.ID_FARMACO=TFA.ID_FARMACO AND TFA.NOME_BASE=?", new String [] {nomeFarmaco});
								int indexStato;
								if (tmpCursorNumForm.moveToFirst()) {
									indexStato = tmpCursorNumForm.getColumnIndex("STATO");
									String stato = tmpCursorNumForm.getString(indexStato);
									// Labels encode the next step: STATO "O" gives "[name]", one
									// formulation gives the bare name, several give "name(n)",
									// e.g. three formulations give "Xyz(3)"; formulazione() tells
									// them apart by the "(".
									if (stato.equals("O"))
										farmaco[z] = "[" + nomeFarmaco + "]";
									else {
										int numeroForm = tmpCursorNumForm.getInt(0);
										if(numeroForm == 1)
											farmaco[z] = nomeFarmaco;
										else 
											farmaco[z] = nomeFarmaco + "("+ numeroForm +")";
									}
								}
								tmpCursorNumForm.close();
							}
							// Each base name adds exactly one list row, so list positions follow
							// the query rows.
							newsMapFarm.put("farmaco", farmaco[z]);    			
							dataFarm.add(newsMapFarm);	    				
						}
						tmpCursorIndice.close();
						db.close();
						dbh.close();

						String from[] = {"farmaco"};
						int to[] = {R.id.childText};
						// Base-name results use the alternating-row adapter with no sections, and
						// taps go through formulazione() just as in the index.
						simadapter = new AlternateRowSimpleAdapter(FarmaciActivity.this, dataFarm, R.layout.child_layout, from, to);
						lvOrdine.setVisibility(View.GONE);
						lvData.setVisibility(View.GONE);
						lv.setVisibility(View.VISIBLE);
						lv.setAdapter(simadapter);
						lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							public void onItemClick (AdapterView <?> parent, View view, int position, long id) {
								Adapter adapter = parent.getAdapter();
								String farmaco =((HashMap <String, String>) adapter.getItem(position)).get("farmaco");
								// A QUESTO PUNTO POSSIAMO AVERE UN FARMACO O UNA CHECKFORMULAZIONE
								formulazione(farmaco);
							}
						});
					}					
				} else {
					Toast toast = Toast.makeText(FarmaciActivity.this, "Inserire la parola da ricercare", Toast.LENGTH_LONG);
					toast.show();					
				}
			}
		});


		//***************************************************************************************************************
		//*****************************************FUNZIONE ANNULLA RICERCA**********************************************
		//***************************************************************************************************************			
		buttonAnnulla.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				// Cancel in base-name results returns to the letter index; in formulation results
				// it returns to the full formulation list of nomeBase that lvFormFarmaco still
				// holds.
				if (lv.getVisibility() == View.VISIBLE){
					buttonAvvia.setVisibility(View.VISIBLE);
					buttonAnnulla.setVisibility(View.GONE);
					rimuoviTextWatcher();
					filterText.setText("");
					filterText.setCursorVisible(false);
					lv.setVisibility(View.GONE);
					lvFarmaco.setVisibility(View.GONE);
					lvFormFarmaco.setVisibility(View.GONE);
					lvOrdine.setVisibility(View.VISIBLE);
					lvData.setVisibility(View.VISIBLE);		
				} else {
					buttonAvvia.setVisibility(View.VISIBLE);
					buttonAnnulla.setVisibility(View.GONE);
					rimuoviTextWatcher();
					filterText.setText("");
					filterText.setCursorVisible(false);
					lvFormFarmaco.setVisibility(View.VISIBLE);
					lvFarmaco.setVisibility(View.GONE);
					lv.setVisibility(View.GONE);
					lvOrdine.setVisibility(View.GONE);
					lvData.setVisibility(View.GONE);
				}
			}
		});
		//***************************************************************************************************************		
		//*****************************************CONTROLLO PULSANTI****************************************************
		//***************************************************************************************************************
		if(check.equals(""))
			primocheck();
		//***************************************************************************************************************
		//******************************************PARTE PER LISTA ORDINE***********************************************
		//***************************************************************************************************************
		String[] indice = getResources().getStringArray(R.array.indiceFarmaco_array);
		// Each entry of the indiceFarmaco_array resource becomes one row of the letter strip, in
		// resource order.
		ArrayList<Map<String, String>> dataInd = new ArrayList<Map<String, String>>();
		for(int i = 0; i < indice.length; i++){
			HashMap<String, String> indiceMap = new HashMap<String, String>();
			indiceMap.put("lettera",indice[i]);
			dataInd.add(indiceMap);
		}
		String fromLettera[] = {"lettera"};
		int toLettera[] = {R.id.childOrdineText};
		SimpleAdapter adapterOrdine = new SimpleAdapter(FarmaciActivity.this, dataInd, R.layout.childordine_layout, fromLettera, toLettera);

		lvOrdine.setDivider(null);
		lvOrdine.setAdapter(adapterOrdine);
		// Tapping a letter rebuilds lvData through farmaco() with only the base names starting
		// with it.
		lvOrdine.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick (AdapterView <?> parent, View view, int position, long id) {
				SimpleAdapter adapter = (SimpleAdapter) parent.getAdapter();
				String lettera =((HashMap <String, String>) adapter.getItem(position)).get("lettera");
				farmaco(lettera);				
			}
		});	
		//***************************************************************************************************************
		//******************************************PARTE PER LISTA ALFABETICA*******************************************
		//***************************************************************************************************************			
		SQLiteDBHelper dbh = new SQLiteDBHelper(FarmaciActivity.this);
		// The index opens on the letter A, building the same list farmaco("A") would produce.
		db = dbh.getReadableDatabase();
		myadapter = new SeparatedListAdapter(this, R.layout.headerlistfarm_layout);

		// LIKE "A%" matches names beginning with A; SQLite's LIKE ignores ASCII case by default,
		// so names starting with a lowercase a match too.
		Cursor tmpCursorIndice = db.rawQuery("SELECT DISTINCT NOME_BASE FROM TB_FARMACO WHERE NOME_BASE LIKE \"A%\"", null);

		String farmaco[] = new String[tmpCursorIndice.getCount()];
		ArrayList<HashMap<String, String>> dataFarm = new ArrayList<HashMap<String, String>>();
		for (int z=0;z < tmpCursorIndice.getCount();z++){
			HashMap<String, String> newsMapFarm = new HashMap<String, String>();
			int indexNomeFarmaco;									
			if (tmpCursorIndice.moveToPosition(z)) {
				indexNomeFarmaco = tmpCursorIndice.getColumnIndex("NOME_BASE");
				String nomeFarmaco = tmpCursorIndice.getString(indexNomeFarmaco);

				Cursor tmpCursorNumForm = db.rawQuery("SELECT COUNT(*), TFO.STATO FROM TB_FORMULA TFO, TB_FARMACO TFA " +
						"WHERE TFO.ID_FARMACO=TFA.ID_FARMACO AND TFA.NOME_BASE=?", new String [] {nomeFarmaco});
				int indexStato;
				if (tmpCursorNumForm.moveToFirst()) {
					indexStato = tmpCursorNumForm.getColumnIndex("STATO");
					String stato = tmpCursorNumForm.getString(indexStato);
					// Same labelling rule as in the search: brackets for STATO "O", bare name for
					// one formulation, count in parentheses otherwise.
					if (stato.equals("O"))
						farmaco[z] = "[" + nomeFarmaco + "]";
					else {
						int numeroForm = tmpCursorNumForm.getInt(0);
						if(numeroForm == 1)
							farmaco[z] = nomeFarmaco;
						else 
							farmaco[z] = nomeFarmaco + "("+ numeroForm +")";
					}
				}
				tmpCursorNumForm.close();
			}
			newsMapFarm.put("farmaco", farmaco[z]);    			
			dataFarm.add(newsMapFarm);	
		}
		tmpCursorIndice.close();
		db.close();
		dbh.close();

		String fromData[] = {"farmaco"};
		int toData[] = {R.id.childText};
		SimpleAdapter adapterData = new SimpleAdapter(FarmaciActivity.this, dataFarm, R.layout.child_layout, fromData, toData);
		// An empty letter adds no section, leaving lvData empty rather than showing a header with
		// no rows; adapterData serves only this check, and the section gets its own adapter over
		// the same dataFarm.
		if (!adapterData.isEmpty())
			myadapter.addSection("A", new SimpleAdapter(FarmaciActivity.this, dataFarm, R.layout.child_layout, fromData, toData));
		lvData.setAdapter(myadapter);
		// Taps hand the shown label to formulazione(), which decides from its text whether to list
		// formulations or open the detail screen.
		lvData.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick (AdapterView <?> parent, View view, int position, long id) {
				Adapter adapter = parent.getAdapter();
				String farmaco =((HashMap <String, String>) adapter.getItem(position)).get("farmaco");
				// A QUESTO PUNTO POSSIAMO AVERE UN FARMACO O UNA CHECKFORMULAZIONE
				formulazione(farmaco);
			}
		});
	}
	/**
	 * Replaces lvData's content with the base names starting with lettera, labelled by formulation
	 * count as in onCreate, under a single section headed by the letter; a new
	 * SeparatedListAdapter is made on each call, so earlier letters are dropped.
	 */
	private void farmaco (String lettera){
		SQLiteDBHelper dbh = new SQLiteDBHelper(FarmaciActivity.this);
		db = dbh.getReadableDatabase();
		myadapter = new SeparatedListAdapter(this, R.layout.headerlistfarm_layout);

		// The letter goes inside a quoted LIKE pattern, e.g. "B" gives NOME_BASE LIKE "B%".
		Cursor tmpCursorIndice = db.rawQuery("SELECT DISTINCT NOME_BASE FROM TB_FARMACO WHERE NOME_BASE LIKE \"" + lettera + "%\"", null);

		String farmaco[] = new String[tmpCursorIndice.getCount()];
		ArrayList<HashMap<String, String>> dataFarm = new ArrayList<HashMap<String, String>>();
		for (int z=0;z < tmpCursorIndice.getCount();z++){
			HashMap<String, String> newsMapFarm = new HashMap<String, String>();
			int indexNomeFarmaco;									
			if (tmpCursorIndice.moveToPosition(z)) {
				indexNomeFarmaco = tmpCursorIndice.getColumnIndex("NOME_BASE");
				String nomeFarmaco = tmpCursorIndice.getString(indexNomeFarmaco);

				Cursor tmpCursorNumForm = db.rawQuery("SELECT COUNT(*), TFO.STATO FROM TB_FORMULA TFO, TB_FARMACO TFA " +
						"WHERE TFO.ID_FARMACO=TFA.ID_FARMACO AND TFA.NOME_BASE=?", new String [] {nomeFarmaco});
				int indexStato;
				if (tmpCursorNumForm.moveToFirst()) {
					indexStato = tmpCursorNumForm.getColumnIndex("STATO");
					String stato = tmpCursorNumForm.getString(indexStato);
					if (stato.equals("O"))
						farmaco[z] = "[" + nomeFarmaco + "]";
					else {
						int numeroForm = tmpCursorNumForm.getInt(0);
						if(numeroForm == 1) {
							farmaco[z] = nomeFarmaco;
						} else {
							farmaco[z] = nomeFarmaco + "("+ numeroForm +")";
						}
					}
				}
				tmpCursorNumForm.close();
			}
			newsMapFarm.put("farmaco", farmaco[z]);    			
			dataFarm.add(newsMapFarm);	
		}
		tmpCursorIndice.close();
		db.close();
		dbh.close();

		String from[] = {"farmaco"};
		int to[] = {R.id.childText}; 	
		SimpleAdapter adapterData = new SimpleAdapter(FarmaciActivity.this, dataFarm, R.layout.child_layout, from, to);
		// No section is added when the letter has no names, so lvData is then empty.
		if (!adapterData.isEmpty())
			myadapter.addSection(lettera, new SimpleAdapter(FarmaciActivity.this, dataFarm, R.layout.child_layout, from, to));
		lvData.setAdapter(myadapter);
		// The listener is set again with the new adapter; it reads the label from the tapped row,
		// so it behaves like the one set in onCreate.
		lvData.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick (AdapterView <?> parent, View view, int position, long id) {
				Adapter adapter = parent.getAdapter();
				String farmaco =((HashMap <String, String>) adapter.getItem(position)).get("farmaco");
				// A QUESTO PUNTO POSSIAMO AVERE UN FARMACO O UNA CHECKFORMULAZIONE
				formulazione(farmaco);
			}
		});
	}
	/**
	 * Routes a label from the index or from base-name results: a "(" means several formulations,
	 * which are listed here; any other label, bracketed ones included, opens the detail screen
	 * with the label as nomeFarmaco.
	 */
	private void formulazione (String farmaco){
		if (farmaco.contains("(")){
			myadapterFormula = new SeparatedListAdapter(this, R.layout.headerlistfarm_layout);
			// The base name is the text before the first "(", e.g. "Xyz(3)" gives "Xyz"; it is
			// kept in nomeBase because the formulation search reads it later.
			nomeBase = farmaco.substring(0, farmaco.indexOf("("));
			SQLiteDBHelper dbh = new SQLiteDBHelper(FarmaciActivity.this);
			db = dbh.getReadableDatabase();

			// Same join as the formulation search but without the text filter, so it returns every
			// formulation of the base name.
			Cursor tmpCursorFarmaco = db.rawQuery("SELECT TFA.ID_FARMACO, TAZ.NOME_AZIENDA, TFO.CODMINSAN, TFO.TIPO_SCHEDA, TFO.ID_SCHEDA, TFO.ID_SCHEDA_RCP, TFO.PREZZO, TFO.FORMULAZIONE, TFO.FORMA_FARMACEUTICA, " +
					"TFA.NOME_FARMACO FROM TB_FORMULA TFO, TB_FARMACO TFA, TB_AZIENDA TAZ " +
					"WHERE TFO.ID_FARMACO=TFA.ID_FARMACO AND TAZ.ID_AZIENDA=TFO.ID_AZIENDA " +
					" AND TFA.NOME_BASE=?", new String[] {nomeBase});
			data = new ArrayList<HashMap<String, Object>>();
			// Stored in the field rather than a local because the lvFormFarmaco click handler
			// sends it to the detail screen after this method has returned.
			listaFarmaco = new String[tmpCursorFarmaco.getCount()];
			String idFarmaco[] = new String[tmpCursorFarmaco.getCount()];
			String codMinSanFarmaco[] = new String[tmpCursorFarmaco.getCount()];
			String nomeFarmaco[] = new String[tmpCursorFarmaco.getCount()];
			int tipoSchedaFarmaco[] = new int[tmpCursorFarmaco.getCount()];
			String prezzoFarmaco[] = new String[tmpCursorFarmaco.getCount()];
			String formulazioneFarmaco[] = new String[tmpCursorFarmaco.getCount()];
			String formulazioneFormaFarmaco[] = new String[tmpCursorFarmaco.getCount()];
			String aziendaFarmaco[] = new String[tmpCursorFarmaco.getCount()];
			for (int i = 0; i < tmpCursorFarmaco.getCount(); i++){
				int indexIdFarmaco;									
				if (tmpCursorFarmaco.moveToPosition(i)) {
					indexIdFarmaco = tmpCursorFarmaco.getColumnIndex("ID_FARMACO");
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
					// Same icon rule as in the search: iconamono, iconarcp or 0 depending on type
					// "R", a null ID_SCHEDA and an ID_SCHEDA_RCP of "-1".
					if(tiposcheda_farmaco.equals("R")){
						int indexIdScheda = tmpCursorFarmaco.getColumnIndex("ID_SCHEDA");
						int indexidSchedaRcp = tmpCursorFarmaco.getColumnIndex("ID_SCHEDA_RCP");
						if (tmpCursorFarmaco.getString(indexIdScheda) == null || tmpCursorFarmaco.getString(indexidSchedaRcp).equals("-1")){
							tipoSchedaFarmaco[i] = R.drawable.iconamono;
						}else {
							tipoSchedaFarmaco[i] = R.drawable.iconarcp;
						}
					} else {
						int indexIdScheda = tmpCursorFarmaco.getColumnIndex("ID_SCHEDA");
						int indexidSchedaRcp = tmpCursorFarmaco.getColumnIndex("ID_SCHEDA_RCP");
						if (tmpCursorFarmaco.getString(indexIdScheda) == null || tmpCursorFarmaco.getString(indexidSchedaRcp).equals("-1")){
							tipoSchedaFarmaco[i] = 0;
						} else {
							tipoSchedaFarmaco[i] = R.drawable.iconarcp;
						}
					}

					int indexPrezzo = tmpCursorFarmaco.getColumnIndex("PREZZO");
					prezzoFarmaco[i] = "€ " + tmpCursorFarmaco.getString(indexPrezzo);
					String formulazione;
					int indexFormulazione = tmpCursorFarmaco.getColumnIndex("FORMULAZIONE");
					if (tmpCursorFarmaco.getString(indexFormulazione) == null){
						formulazione=" ";
						formulazioneFarmaco[i] = "";
					}
					else {
						formulazione=tmpCursorFarmaco.getString(indexFormulazione);
						formulazioneFarmaco[i] = tmpCursorFarmaco.getString(indexFormulazione);
					}
					String forma;
					int indexForma = tmpCursorFarmaco.getColumnIndex("FORMA_FARMACEUTICA");
					if (tmpCursorFarmaco.getString(indexForma) == null)
						forma=" ";
					else
						forma=tmpCursorFarmaco.getString(indexForma);

					formulazioneFormaFarmaco[i] = formulazione + ";" + forma;

					int indexAzienda = tmpCursorFarmaco.getColumnIndex("NOME_AZIENDA");
					aziendaFarmaco[i] = tmpCursorFarmaco.getString(indexAzienda);

					listaFarmaco[i] = id_farmaco + "&%&" + nome_farmaco + "&%&" + codminsan_farmaco + "&%&" + formulazione + "&%&" + forma;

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
			String from[] = {"nomeFarmaco", "tipoSchedaFarmaco", "prezzoFarmaco", "formulazioneFarmaco", "aziendaFarmaco"};
			int to[] = {R.id.nomeFarmaco, R.id.tipoScheda, R.id.prezzoFarmaco, R.id.formulazioneFarmaco, R.id.aziendaFarmaco};
			SimpleAdapter adapterData = new SimpleAdapter(FarmaciActivity.this, data, R.layout.listfarmaci_layout, from, to);
			// Only a non-empty result becomes a section, headed by nomeBase.
			if (!adapterData.isEmpty())
				myadapterFormula.addSection(nomeBase, new SimpleAdapter(FarmaciActivity.this, data, R.layout.listfarmaci_layout, from, to));
			// Entering the formulation level swaps home for the back button and retitles the
			// header; indietro and cancel read this visible state to decide where to return.
			home.setVisibility(View.GONE);
			indietro.setVisibility(View.VISIBLE);
			intestazione.setText("Lista farmaci");
			lv.setVisibility(View.GONE);
			lvData.setVisibility(View.GONE);
			lvOrdine.setVisibility(View.GONE);
			lvFormFarmaco.setVisibility(View.VISIBLE);
			lvFormFarmaco.setAdapter(myadapterFormula);
			lvFormFarmaco.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick (AdapterView <?> parent, View view, int position, long id) {
					Adapter adapter = parent.getAdapter();
					HashMap <String,String> row = (HashMap <String, String>) adapter.getItem(position);

					DisplayMetrics dm = getResources().getDisplayMetrics();
					int h = dm.heightPixels;
					// Same height threshold as the search list: 1024 pixels or more picks
					// SchedaFarmacoActivityTab.
					if (h > 1023) {
						Intent intent = new Intent(FarmaciActivity.this, SchedaFarmacoActivityTab.class);
						intent.putExtra("idFarmaco", row.get("idFarmaco"));
						intent.putExtra("nomeFarmaco", row.get("nomeFarmaco"));
						intent.putExtra("codMinSanFarmaco", row.get("codMinSanFarmaco"));
						intent.putExtra("formulazioneForma", row.get("formulazioneFormaFarmaco"));
						intent.putExtra("listaFarmaco", listaFarmaco);
						// The index is reduced by one before being sent, and listaFarmaco is in
						// query order.
						intent.putExtra("position", position - 1);
						startActivity(intent);
					} else {
						Intent intent = new Intent(FarmaciActivity.this, SchedaFarmacoActivity.class);
						intent.putExtra("idFarmaco", row.get("idFarmaco"));
						intent.putExtra("nomeFarmaco", row.get("nomeFarmaco"));
						intent.putExtra("codMinSanFarmaco", row.get("codMinSanFarmaco"));
						intent.putExtra("formulazioneForma", row.get("formulazioneFormaFarmaco"));
						intent.putExtra("listaFarmaco", listaFarmaco);
						intent.putExtra("position", position - 1);

						startActivity(intent);
					}
				}
			});
		} else {
			// Single-formulation and bracketed labels skip the list: only nomeFarmaco is sent,
			// with no id, code, formulation list or position.
			DisplayMetrics dm = getResources().getDisplayMetrics();
			int h = dm.heightPixels;
			if (h > 1023) {
				Intent intent = new Intent(FarmaciActivity.this, SchedaFarmacoActivityTab.class);
				intent.putExtra("nomeFarmaco", farmaco);
				startActivity(intent);
			} else{
				Intent intent = new Intent(FarmaciActivity.this, SchedaFarmacoActivity.class);
				intent.putExtra("nomeFarmaco", farmaco);
				startActivity(intent);

			}
		}
	}


	//***************************************************************************************************************
	//******************************************RIMUOVE IL TEXTWATCHER***********************************************
	//***************************************************************************************************************
	protected void rimuoviTextWatcher() {
		// Called before each clear of the search box, so the watcher is attached only from a
		// search start until the next reset; buttonAvvia attaches it again.
		filterText.removeTextChangedListener(filterTextWatcher);		
	}
	//***************************************************************************************************************
	//******************************************CONTROLLO CLICK*****************************************************
	//***************************************************************************************************************		
	private void primocheck() {
		// check is empty until this runs, and onCreate calls this only in that case. Each test
		// shows the highlighted twin of one tab and hides its normal button; a name that matches
		// no test changes nothing.
		check = extras.getString("check");
		if(check.equals("Recenti")) {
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
			// cercaCheck and principiCheck are plain Views rather than Buttons, and only their
			// visibility is changed here.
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
		// Back moves the whole task to the background instead of finishing, so the system back key
		// never steps through the list levels; the on-screen indietro button does that.
		System.out.println("Premuto il tasto back");
		moveTaskToBack(true);
	}

}
