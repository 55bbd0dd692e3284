/*
 * Shows the user's recently opened drug sheets as a list, above a bar of buttons that lead to the
 * other sections. onCreate first wires the buttons and marks the one named by the "check" extra
 * through primocheck. It then reads the "idRecenti" string from the "MyRecenti" preferences, where
 * entries are separated by "%&%" and each entry is either a bare drug name or
 * "id&%&codminsan&%&formulation;form". Each entry is resolved by a query on the local SQLite
 * tables, and its first row becomes both a map for the list adapter and an "&%&"-joined string in
 * listaFarmaco at the same index. A row click hands that array and the clicked position to the
 * drug sheet screen, picking a tabbed or single layout from the display height.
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

/**
 * Activity contenente l'interfaccia relativa alla sezione "Recenti"
 */
public class RecentiActivity extends Activity{
	
    // Versione del DB
    private static final Integer DB_VERSION = 1;

    // Preferenze relative all'applicazione
    private static final String MY_RECENTI = "MyRecenti";
    
    // Istanza del db
    private SQLiteDatabase db;	
    /**
     * Extras of the launching intent, read in onCreate before primocheck runs; primocheck calls
     * getString and then equals on the "check" value, so the launching intent is expected to carry
     * that extra.
     */
    private Bundle extras;
    
    // Stringa tag per i messaggi di debug
    private static final String TAG = "FarmaciaPlus";
    
	/**
	 * Each section has a plain button and a "Check" twin; primocheck shows the twin and hides the
	 * plain button for the section named by the "check" extra. Only the plain buttons get click
	 * listeners in this class.
	 */
	private Button home, recenti, recentiCheck, preferiti, preferitiCheck, farmaci, farmaciCheck, categorie, categorieCheck, cerca, cercaCheck, altro;
	private Button principi, principiCheck, aziende, aziendeCheck, noteAIFA, noteAIFACheck, mieNote, mieNoteCheck, secondoAltro;     
	/**
	 * The two bars holding the section buttons; the two Altro buttons swap them, so only one bar
	 * is shown at a time.
	 */
	private LinearLayout primoButtonBar, secondoButtonBar;
	/**
	 * Pieces of the entry being parsed, from splitting it on "&%&"; overwritten for every entry.
	 */
	private String[] farmaciRecenti;
   	/**
   	 * Rows for the list adapter, one map per entry the database resolved, in the order the entries
   	 * appear in the preference string.
   	 */
   	private ArrayList<HashMap<String, Object>> data;
	private ListView lv;
	/**
	 * Rebuilt on every row click, so it always targets the screen chosen for the display height at
	 * that moment.
	 */
	private Intent schedaFarmacoIntent;
	/**
	 * Formulation and form parsed from a stored entry, with the " " placeholder turned into an
	 * empty string; which of them are empty decides which of the three queries runs.
	 */
	private String formuFarmaco, formaFarmaco;
	/**
	 * Starts as an empty string so that onCreate runs primocheck; afterwards it holds the value of
	 * the "check" extra.
	 */
	private String check = "";
	/**
	 * One "id&%&name&%&codminsan&%&formulation&%&form" string per list row, at the same index as
	 * its row; sent whole to the drug sheet together with the clicked position.
	 */
	private String[] listaFarmaco;
		
	/**
	 * Metodo invocato alla creazione dell'activity
	 * 
	 * @param savedInstanceState
	 */	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be read before primocheck runs, since primocheck takes the "check" value from these
		// extras.
		extras=getIntent().getExtras();
		// The views below are looked up only after the layout is set, because findViewById
		// searches the layout set here.
		setContentView(R.layout.recenti_layout);
		
		// Recupero il bottone Home
		this.home = (Button)findViewById(R.id.homeButtonRecenti);

		// Recupero i bottoni della primoButtonBar
		this.recenti = (Button)findViewById(R.id.buttonRecentiRecenti);
		this.recentiCheck = (Button)findViewById(R.id.buttonRecentiRecentiCheck);
		this.preferiti = (Button)findViewById(R.id.buttonPreferitiRecenti);
		this.preferitiCheck = (Button)findViewById(R.id.buttonPreferitiRecentiCheck);		
		this.farmaci = (Button)findViewById(R.id.buttonFarmaciRecenti);
		this.farmaciCheck = (Button)findViewById(R.id.buttonFarmaciRecentiCheck);
		this.categorie = (Button)findViewById(R.id.buttonCategorieRecenti);
		this.categorieCheck = (Button)findViewById(R.id.buttonCategorieRecentiCheck);
		this.cerca = (Button)findViewById(R.id.buttonCercaRecenti);
		this.cercaCheck = (Button)findViewById(R.id.buttonCercaRecentiCheck);
		this.altro = (Button)findViewById(R.id.buttonAltroRecenti);
		
		// Recupero i bottoni della secondoButtonBar
		this.principi = (Button)findViewById(R.id.buttonPrincipiRecenti);
		this.principiCheck = (Button)findViewById(R.id.buttonPrincipiRecentiCheck);
		this.aziende = (Button)findViewById(R.id.buttonAziendeRecenti);
		this.aziendeCheck = (Button)findViewById(R.id.buttonAziendeRecentiCheck);
		this.noteAIFA = (Button)findViewById(R.id.buttonNoteAIFARecenti);
		this.noteAIFACheck = (Button)findViewById(R.id.buttonNoteAIFARecentiCheck);
		this.mieNote = (Button)findViewById(R.id.buttonMieNoteRecenti);
		this.mieNoteCheck = (Button)findViewById(R.id.buttonMieNoteRecentiCheck);
		this.secondoAltro = (Button)findViewById(R.id.buttonSecondoAltroRecenti);

		// Recupero le LinearLayout che contengono le buttonBar
		this.primoButtonBar = (LinearLayout)findViewById(R.id.primoButtonBarRecenti);
		this.secondoButtonBar = (LinearLayout)findViewById(R.id.secondoButtonBarRecenti);
		
		// Recupero la ListView dei farmaci
		this.lv = (ListView)findViewById(R.id.ListViewRecenti);
		
		// Listener di eventi del bottone Home
		this.home.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {	
				
				// Home only closes this screen and returns to whatever activity lies below it in
				// the back stack.
				finish();		
			}
		});
		
		// Listener di eventi del bottone Preferiti
		this.preferiti.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The section name goes in the "check" extra, the same key that primocheck reads
				// in this class.
				Intent preferitiIntent = new Intent(RecentiActivity.this, PreferitiActivity.class);
				preferitiIntent.putExtra("check","Preferiti");
				startActivity(preferitiIntent);
				// Finishing right after starting the new section means that section replaces this
				// screen in the back stack.
				finish();				
			}
		});		
		
		// Listener di eventi del bottone Farmaci
		this.farmaci.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent farmaciIntent = new Intent(RecentiActivity.this, FarmaciActivity.class);
				farmaciIntent.putExtra("check","Farmaci");
				startActivity(farmaciIntent);
				finish();				
			}
		});		
		
		// Listener di eventi del bottone Categorie
		this.categorie.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Unlike the other section buttons, this listener does not call finish(), so this
				// activity stays below Categorie in the back stack.
				Intent categorieIntent = new Intent(RecentiActivity.this, CategorieActivity.class);
				categorieIntent.putExtra("check","Categorie");
				startActivity(categorieIntent);				
			}
		});
		
		// Listener di eventi del bottone Cerca
		this.cerca.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Passes "Cerca" under the "check" key and, like most section buttons, finishes
				// this screen afterwards.
				Intent cercaIntent = new Intent(RecentiActivity.this, CercaActivity.class);
				cercaIntent.putExtra("check","Cerca");
				startActivity(cercaIntent);	
				finish();
			}
		});
		
		// Listener di eventi del bottone Altro (primoButtonBar)
		this.altro.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Rendo visibile la secondoButtonBar e invisibile la primoButtonBar
				secondoButtonBar.setVisibility(View.VISIBLE);
				// GONE rather than INVISIBLE removes the first bar from the layout, so the second
				// bar takes its place instead of sitting below an empty gap.
				primoButtonBar.setVisibility(LinearLayout.GONE);
			}
		});
		
		// Listener di eventi del bottone Principi Attivi
		this.principi.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The second bar's buttons follow the same pattern as the first: a "check" extra
				// naming the section, then startActivity and finish.
				Intent principiIntent = new Intent(RecentiActivity.this, PrincipiAttiviActivity.class);
				principiIntent.putExtra("check","Principi");
				startActivity(principiIntent);					
				finish();
			}
		});
		
		// Listener di eventi del bottone Aziende
		this.aziende.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent aziendeIntent = new Intent(RecentiActivity.this, AziendeActivity.class);
				aziendeIntent.putExtra("check","Aziende");
				startActivity(aziendeIntent);
				finish();
			}
		});	
		
		// Listener di eventi del bottone Note AIFA
		this.noteAIFA.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent noteAIFAIntent = new Intent(RecentiActivity.this, NoteAIFAActivity.class);
				// The "check" value here is "noteAIFA", matching the spelling tested in
				// primocheck.
				noteAIFAIntent.putExtra("check","noteAIFA");
				startActivity(noteAIFAIntent);					
				finish();
			}
		});
		
		// Listener di eventi del bottone MieNote
		this.mieNote.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent mieNoteIntent = new Intent(RecentiActivity.this, NoteMieActivity.class);
				mieNoteIntent.putExtra("check","mieNote");
				startActivity(mieNoteIntent);	
				finish();
			}
		});
		
		// Listener di eventi del bottone Altro (secondoButtonBar)
		this.secondoAltro.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Rendo invisibile la secondoButtonBar e visibile la primoButtonBar
				secondoButtonBar.setVisibility(LinearLayout.GONE);
				primoButtonBar.setVisibility(View.VISIBLE);				
			}
		});
		
		// Se necessario (cioè quando l'activity è stata appena "aperta" e quindi check è vuota) esegue primocheck
		if(check.equals("")){
			// Nothing assigns check before this point, so it still holds its empty initial value
			// and primocheck runs on every creation.
			primocheck();
		}
		
		// Preferenze condivise per recuperare i "Recenti"
		SharedPreferences prefs1 = getSharedPreferences(MY_RECENTI, MODE_PRIVATE);
		// If the key was never written, the default message string is returned, and the next test
		// treats it the same way as "-1".
		String idRecenti = prefs1.getString("idRecenti","Non hai visitato nessuna scheda farmaco");
		
		// Se non ci sono recenti mostra il messaggio, altrimenti recupera i dati da DB
		if(idRecenti.equals("-1") || idRecenti.equals("Non hai visitato nessuna scheda farmaco")){
			
			// Empty case: the message is shown and the list is removed from the layout, so no
			// empty list is drawn.
			TextView empty=(TextView)findViewById(R.id.emptyRecenti);			
			empty.setText("Non hai visitato nessuna scheda farmaco");
			empty.setVisibility(View.VISIBLE);	
			
			lv.setVisibility(View.GONE);			
		}
		else if(idRecenti.contains("%&%")){ // Se ci sono più farmaci recenti

			// Several entries: a readable database is opened once here, used for every entry's
			// query, and closed after the loop.
			SQLiteDBHelper dbh = new SQLiteDBHelper(this);
			db = dbh.getReadableDatabase();
			
			// Parsing della stringa in id associati a farmaci
		    String[] id = idRecenti.split("%&%");
			
			data = new ArrayList<HashMap<String, Object>>();
			
			Cursor tmpCursorFarmaco, tmpCursorFormula;	
			String[] idFarmaco, codMinSanFarmaco, nomeFarmaco, prezzoFarmaco, formulazioneFarmaco, formulazioneFormaFarmaco, aziendaFarmaco  ;
			String nome_farmaco, id_farmaco, codminsan_farmaco, formulazione, forma, tiposcheda_farmaco;
			String formulazioneForma;
			int[] tipoSchedaFarmaco;
						
			HashMap<String, Object> newsMap;
			
			// Initialize the arrays
			if (id.length >10 ) {
				listaFarmaco = new String[10];
				idFarmaco = new String[10];
				codMinSanFarmaco = new String[10];
				nomeFarmaco = new String[10];
				tipoSchedaFarmaco = new int[10];
				prezzoFarmaco = new String[10];
				formulazioneFarmaco = new String[10];
				formulazioneFormaFarmaco = new String[10];
				aziendaFarmaco = new String[10];				
			}else {
				listaFarmaco = new String[id.length];
				idFarmaco = new String[id.length];
				codMinSanFarmaco = new String[id.length];
				nomeFarmaco = new String[id.length];
				tipoSchedaFarmaco = new int[id.length];
				prezzoFarmaco = new String[id.length];
				formulazioneFarmaco = new String[id.length];
				formulazioneFormaFarmaco = new String[id.length];
				aziendaFarmaco = new String[id.length];
				
			}
			
			// Al massimo 10 farmaci recenti
			for (int i = 0; i < id.length && i <= 9;i++ ) 
			{
				//L'array "id" contiene gli id di tutti i farmaci "Recenti"(i quali sono separati dai caratteri "%&%").
				//L'array "farmaciRecenti" contiene lo split dell'id del farmacoRecente --> vedi if
				
				farmaciRecenti = id[i].split("&%&");
				
				// Se il farmacoRecente contiene un solo id, allora lo devo cercare tramite il suo nome_farmaco
				if (farmaciRecenti.length == 1) 
				{
					String nomeFarmacoRecente = farmaciRecenti[0];
					
					// The name lookup joins formula, drug and company rows. Several formulas can
					// share one name, and only the first row returned is used.
					tmpCursorFarmaco = db.rawQuery(
							" SELECT " +
							" TFA.ID_FARMACO, TAZ.NOME_AZIENDA, TFO.CODMINSAN, TFO.TIPO_SCHEDA, " +
							" TFO.ID_SCHEDA, TFO.ID_SCHEDA_RCP, TFO.PREZZO, TFO.FORMULAZIONE, " +
							" TFO.FORMA_FARMACEUTICA, TFA.NOME_FARMACO " +
							" FROM TB_FORMULA TFO, TB_FARMACO TFA, TB_AZIENDA TAZ " +
							" WHERE TFO.ID_FARMACO=TFA.ID_FARMACO " +
							" AND TAZ.ID_AZIENDA=TFO.ID_AZIENDA  " +
							" AND TFA.NOME_FARMACO=? " , 
							new String[] {nomeFarmacoRecente});
		
					// If no row matches, nothing is added to data or to listaFarmaco, which both
					// fill their next place, so list positions stay in step with listaFarmaco.
					if (tmpCursorFarmaco.moveToFirst()) 
					{	
						// Columns are located by name and read from the cursor's first row. The
						// values fill the per-entry arrays at index i and the row map.
						int indexIdFarmaco = tmpCursorFarmaco.getColumnIndex("ID_FARMACO");
						id_farmaco = tmpCursorFarmaco.getString(indexIdFarmaco);
						idFarmaco[i] = id_farmaco;

						int indexCodMinSanFarmaco = tmpCursorFarmaco.getColumnIndex("CODMINSAN");
							
						codminsan_farmaco = tmpCursorFarmaco.getString(indexCodMinSanFarmaco);					
						codMinSanFarmaco[i] = codminsan_farmaco;

						int indexNomeFarmaco = tmpCursorFarmaco.getColumnIndex("NOME_FARMACO");
						nome_farmaco = tmpCursorFarmaco.getString(indexNomeFarmaco);
						nomeFarmaco[i] = nome_farmaco;
							
						//Aggiungo icona in caso di scheda
						int indexTipoScheda = tmpCursorFarmaco.getColumnIndex("TIPO_SCHEDA");
						tiposcheda_farmaco = tmpCursorFarmaco.getString(indexTipoScheda);
						
						// Icon rule: a non-null ID_SCHEDA together with an ID_SCHEDA_RCP other
						// than "-1" gives the combined icon for any type. Otherwise type "R" gets
						// the monograph-only icon, and every other type gets 0, meaning no icon.
						if (tiposcheda_farmaco.equals("R")) 
						{							
							int indexIdScheda = tmpCursorFarmaco.getColumnIndex("ID_SCHEDA");
							int indexidSchedaRcp = tmpCursorFarmaco.getColumnIndex("ID_SCHEDA_RCP");
							
							if (tmpCursorFarmaco.getString(indexIdScheda)!=null && !tmpCursorFarmaco.getString(indexidSchedaRcp).equals("-1")) 
							{
								//Inserisco icona della monografia + rcp
								tipoSchedaFarmaco[i] = R.drawable.iconarcp;
							}
							else 
							{
								//Inserisco icona della sola monografia
								tipoSchedaFarmaco[i] = R.drawable.iconamono;
							}							
						}
						else 
						{
							int indexIdScheda = tmpCursorFarmaco.getColumnIndex("ID_SCHEDA");
							int indexidSchedaRcp = tmpCursorFarmaco.getColumnIndex("ID_SCHEDA_RCP");
							
							if (tmpCursorFarmaco.getString(indexIdScheda)!=null && !tmpCursorFarmaco.getString(indexidSchedaRcp).equals("-1")) 
							{
								//Inserisco icona della monografia + rcp
								tipoSchedaFarmaco[i] = R.drawable.iconarcp;
							}
							else 
							{
								//Non inserisco icona
								tipoSchedaFarmaco[i] = 0;								
							}
						}
						
						int indexPrezzo = tmpCursorFarmaco.getColumnIndex("PREZZO");
						// The stored price gets a euro sign and a space in front of it, so "12.50"
						// is shown as "€ 12.50".
						prezzoFarmaco[i] = ("\u20ac "+tmpCursorFarmaco.getString(indexPrezzo));

						int indexFormulazione = tmpCursorFarmaco.getColumnIndex("FORMULAZIONE");
						// A null formulation is shown as an empty string in the list, but is kept
						// as " " in the strings built from this row; the entry parser further down
						// maps " " back to an empty value.
						if (tmpCursorFarmaco.getString(indexFormulazione)==null) 
						{
							formulazione = " ";
							formulazioneFarmaco[i] = "";
						}
						else 
						{
							formulazione = tmpCursorFarmaco.getString(indexFormulazione);
							formulazioneFarmaco[i] = tmpCursorFarmaco.getString(indexFormulazione);
						}

						int indexForma = tmpCursorFarmaco.getColumnIndex("FORMA_FARMACEUTICA");
						if (tmpCursorFarmaco.getString(indexForma)==null) 
						{
							forma = " ";
						}
						else 
						{
							forma = tmpCursorFarmaco.getString(indexForma);
						}
						// Example: a null formulation with form "compresse" gives " ;compresse",
						// which the parser of stored entries splits on ";" into " " (read as
						// empty) and "compresse".
						formulazioneFormaFarmaco[i] = (formulazione+";"+forma);
						
						int indexAzienda = tmpCursorFarmaco.getColumnIndex("NOME_AZIENDA");
						aziendaFarmaco[i] = tmpCursorFarmaco.getString(indexAzienda);

						// Written at data.size() just before data.add, so the string gets the same
						// index as the row being added, even when earlier entries found no match
						// and i has moved ahead.
						listaFarmaco[data.size()]=(id_farmaco + "&%&" + nome_farmaco + "&%&" + codminsan_farmaco + "&%&" + formulazione +"&%&"+forma);
						
						newsMap = new HashMap<String, Object>();
						// Only the keys listed in from further down are displayed; idFarmaco,
						// codMinSanFarmaco and formulazioneFormaFarmaco are read only by the click
						// handler.
						newsMap.put("idFarmaco", idFarmaco[i].toString());
						newsMap.put("nomeFarmaco", nomeFarmaco[i].toString());
						newsMap.put("codMinSanFarmaco", codMinSanFarmaco[i].toString());						
						// The icon is stored as a drawable id, or 0 for no icon, instead of as a
						// string like the other values.
						newsMap.put("tipoSchedaFarmaco", tipoSchedaFarmaco[i]);
						newsMap.put("prezzoFarmaco", prezzoFarmaco[i].toString());
						newsMap.put("formulazioneFarmaco", formulazioneFarmaco[i].toString());
						newsMap.put("formulazioneFormaFarmaco", formulazioneFormaFarmaco[i].toString());
						newsMap.put("aziendaFarmaco", aziendaFarmaco[i].toString());
						
						data.add(newsMap);												
					}					
					// The cursor is closed whether or not a row matched; on a miss, nothing is
					// added for this entry.
					tmpCursorFarmaco.close();
				}
				
				// Se il farmacoRecente contiene più di un id, allora lo cerco tramite i suoi id
				else 
				{
					// Pieces 1 and 2 are read without checking the length, so an entry in this
					// form is expected to have at least three pieces.
					String idFarmacoRecenti = farmaciRecenti[0];
					String codMinSan = farmaciRecenti[1];
					formulazioneForma = farmaciRecenti[2];
					// The -1 limit keeps trailing empty pieces: "x;" gives ["x", ""], so array[1]
					// exists. A value with no ";" at all gives only one piece.
					String[] array = formulazioneForma.split(";", -1);
					
					// " " is the placeholder written for a missing formulation or form; both the
					// placeholder and a truly empty piece end up as "".
					if (!array[0].equals(" ")) 
					{
						formuFarmaco = array[0];
					}
					else 
					{
						formuFarmaco = "";
					}
					
					if (!array[1].equals(" ")) 
					{
						formaFarmaco = array[1];
					}
					else 
					{
						formaFarmaco = "";
					}
					
					
					// Query choice: with both values present it filters on formulation and form;
					// with an empty formulation it filters on form alone; otherwise it filters on
					// formulation alone. When both are empty, the second query runs with an empty
					// form.
					if (!formuFarmaco.equals("") && ! formaFarmaco.equals("")) 
					{
						tmpCursorFormula = db.rawQuery(
							" SELECT " +
							" TFA.ID_FARMACO, TAZ.NOME_AZIENDA, TFO.CODMINSAN, TFO.TIPO_SCHEDA, " +
							" TFO.ID_SCHEDA, TFO.ID_SCHEDA_RCP, TFO.PREZZO, TFO.FORMULAZIONE, " +
							" TFO.FORMA_FARMACEUTICA, TFA.NOME_FARMACO " +
							" FROM TB_FORMULA TFO,TB_FARMACO TFA, TB_AZIENDA TAZ " +
							" WHERE TFO.ID_FARMACO=TFA.ID_FARMACO " +
							" AND TAZ.ID_AZIENDA=TFO.ID_AZIENDA " +
							" AND TFA.ID_FARMACO = ? " +
							" AND TFO.CODMINSAN = ? " +
							" AND TFO.FORMULAZIONE = ? " +
							" AND TFO.FORMA_FARMACEUTICA = ?", 
							new String[] {idFarmacoRecenti,codMinSan,formuFarmaco,formaFarmaco});
					}
					else if (formuFarmaco.equals("")) {
						tmpCursorFormula = db.rawQuery(
								" SELECT " +
								" TFA.ID_FARMACO, TAZ.NOME_AZIENDA, TFO.CODMINSAN, TFO.TIPO_SCHEDA, " +
								" TFO.ID_SCHEDA, TFO.ID_SCHEDA_RCP, TFO.PREZZO, TFO.FORMULAZIONE, " +
								" TFO.FORMA_FARMACEUTICA, TFA.NOME_FARMACO " +
								" FROM TB_FORMULA TFO,TB_FARMACO TFA, TB_AZIENDA TAZ " +
								" WHERE TFO.ID_FARMACO=TFA.ID_FARMACO " +
								" AND TAZ.ID_AZIENDA=TFO.ID_AZIENDA " +
								" AND TFA.ID_FARMACO = ? " +
								" AND TFO.CODMINSAN = ? " +
								" AND TFO.FORMA_FARMACEUTICA = ?", 
								new String[] {idFarmacoRecenti,codMinSan,formaFarmaco});
					}
					else {
						tmpCursorFormula = db.rawQuery(
								" SELECT " +
								" TFA.ID_FARMACO, TAZ.NOME_AZIENDA, TFO.CODMINSAN, TFO.TIPO_SCHEDA, " +
								" TFO.ID_SCHEDA, TFO.ID_SCHEDA_RCP, TFO.PREZZO, TFO.FORMULAZIONE, " +
								" TFO.FORMA_FARMACEUTICA, TFA.NOME_FARMACO " +
								" FROM TB_FORMULA TFO,TB_FARMACO TFA, TB_AZIENDA TAZ " +
								" WHERE TFO.ID_FARMACO=TFA.ID_FARMACO " +
								" AND TAZ.ID_AZIENDA=TFO.ID_AZIENDA " +
								" AND TFA.ID_FARMACO = ? " +
								" AND TFO.CODMINSAN = ? " +
								" AND TFO.FORMULAZIONE = ? ", 
								new String[] {idFarmacoRecenti,codMinSan,formuFarmaco});
					}
					
					// As in the name lookup, only the first matching row is used, and a miss adds
					// nothing to data or listaFarmaco.
					if (tmpCursorFormula.moveToFirst()) 
					{	
						int indexIdFarmaco = tmpCursorFormula.getColumnIndex("ID_FARMACO");
						id_farmaco = tmpCursorFormula.getString(indexIdFarmaco);
						idFarmaco[i] = id_farmaco;
						
						int indexCodMinSanFarmaco = tmpCursorFormula.getColumnIndex("CODMINSAN");
						codminsan_farmaco = tmpCursorFormula.getString(indexCodMinSanFarmaco);
						codMinSanFarmaco[i] = codminsan_farmaco;
						
						int indexNomeFarmaco = tmpCursorFormula.getColumnIndex("NOME_FARMACO");
						nome_farmaco = tmpCursorFormula.getString(indexNomeFarmaco);
						nomeFarmaco[i] = nome_farmaco;
						
						//Aggiungo icona in caso di scheda						
						int indexTipoScheda = tmpCursorFormula.getColumnIndex("TIPO_SCHEDA");
						tiposcheda_farmaco = tmpCursorFormula.getString(indexTipoScheda);
						
						// Same icon rule as in the name lookup branch.
						if (tiposcheda_farmaco.equals("R")) 
						{							
							int indexIdScheda = tmpCursorFormula.getColumnIndex("ID_SCHEDA");
							int indexidSchedaRcp = tmpCursorFormula.getColumnIndex("ID_SCHEDA_RCP");
							
							if (tmpCursorFormula.getString(indexIdScheda)!=null && !tmpCursorFormula.getString(indexidSchedaRcp).equals("-1")) 
							{
								//Inserisco icona della monografia + rcp
								tipoSchedaFarmaco[i] = R.drawable.iconarcp;
							}
							else 
							{
								//Inserisco icona della sola monografia
								tipoSchedaFarmaco[i] = R.drawable.iconamono;
							}							
						}
						else 
						{
							int indexIdScheda = tmpCursorFormula.getColumnIndex("ID_SCHEDA");
							int indexidSchedaRcp = tmpCursorFormula.getColumnIndex("ID_SCHEDA_RCP");
							
							if (tmpCursorFormula.getString(indexIdScheda)!=null && !tmpCursorFormula.getString(indexidSchedaRcp).equals("-1")) 
							{
								//Inserisco icona della monografia + rcp
								tipoSchedaFarmaco[i] = R.drawable.iconarcp;
							}
							else 
							{
								//Non inserisco icona
								tipoSchedaFarmaco[i] = 0;								
							}
						}
						
						int indexPrezzo = tmpCursorFormula.getColumnIndex("PREZZO");
						prezzoFarmaco[i] = ("\u20ac "+tmpCursorFormula.getString(indexPrezzo));
						
						int indexFormulazione = tmpCursorFormula.getColumnIndex("FORMULAZIONE");
						if (tmpCursorFormula.getString(indexFormulazione)==null) 
						{
							formulazione = " ";
							formulazioneFarmaco[i] = "";
						}
						else 
						{
							formulazione = tmpCursorFormula.getString(indexFormulazione);
							formulazioneFarmaco[i] = tmpCursorFormula.getString(indexFormulazione);
						}
						
						int indexForma = tmpCursorFormula.getColumnIndex("FORMA_FARMACEUTICA");
						if (tmpCursorFormula.getString(indexForma)==null) 
						{
							forma = " ";
						}
						else 
						{
							forma = tmpCursorFormula.getString(indexForma);
						}						
						// Rebuilt from the matched row rather than copied from the stored entry,
						// so it uses the " " placeholder for null columns.
						formulazioneFormaFarmaco[i] = (formulazione+";"+forma);
						
						int indexAzienda = tmpCursorFormula.getColumnIndex("NOME_AZIENDA");
						aziendaFarmaco[i] = tmpCursorFormula.getString(indexAzienda);
						
						// Same indexing as in the name branch: written at data.size() before
						// data.add.
						listaFarmaco[data.size()]=(id_farmaco + "&%&" + nome_farmaco + "&%&" + codminsan_farmaco + "&%&" + formulazione + "&%&"+forma);
						
						newsMap = new HashMap<String, Object>();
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
					tmpCursorFormula.close();
				}			
			}
						
			// All queries are finished here, so the database and helper are closed before the
			// adapter is built; the row maps already hold plain values.
			db.close();
			dbh.close();
			// listaFarmaco keeps only the entries found, one for each row
			listaFarmaco = Arrays.copyOf(listaFarmaco, data.size());
		
			// Keys and view ids pair up by position: nomeFarmaco goes to R.id.nomeFarmaco,
			// tipoSchedaFarmaco to R.id.tipoScheda, and so on down the two arrays.
			String[] from = new String[] {"nomeFarmaco","tipoSchedaFarmaco","prezzoFarmaco",
					"formulazioneFarmaco","aziendaFarmaco"};
			
			AlternateRowSimpleAdapter adapterFormula = new AlternateRowSimpleAdapter(this, data, R.layout.listfarmaci_layout, from,							
					new int[] {R.id.nomeFarmaco,R.id.tipoScheda,R.id.prezzoFarmaco,
					R.id.formulazioneFarmaco,R.id.aziendaFarmaco});
			
			// Rows appear in the order the entries were stored, skipping entries that had no
			// match.
			lv.setAdapter(adapterFormula);	
					
			// The click position indexes the adapter rows, which match listaFarmaco one to one.
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				
				@SuppressWarnings("unchecked")
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Adapter adapter = parent.getAdapter();
					// The item is one of the maps built above; the values read from it here were
					// stored as strings.
					HashMap<String, String> row = (HashMap<String, String>)adapter.getItem(position);
					
					// Recupera le dimensioni in pixel del display
					int height = getResources().getDisplayMetrics().heightPixels;		
					
					// Se la risoluzione verticale del display è maggiore di 1023 (i.e., è un tablet) apri la scheda in modalità tab, altrimenti apri la scheda in modalità singola
					if (  height > 1023 ) { 
						// Example: a display 1280 pixels high opens the tabbed sheet, and one 800
						// pixels high opens the single sheet. The height is read at click time, so
						// it follows the current orientation.
						schedaFarmacoIntent = new Intent(RecentiActivity.this, SchedaFarmacoActivityTab.class);
					}else {
						schedaFarmacoIntent = new Intent(RecentiActivity.this, SchedaFarmacoActivity.class);
					}
					
					// The sheet gets the clicked row's values; formulazioneFormaFarmaco is sent
					// under the key "formulazioneForma".
					schedaFarmacoIntent.putExtra("idFarmaco", row.get("idFarmaco"));
					schedaFarmacoIntent.putExtra("nomeFarmaco", row.get("nomeFarmaco"));
					schedaFarmacoIntent.putExtra("codMinSanFarmaco", row.get("codMinSanFarmaco"));
					schedaFarmacoIntent.putExtra("formulazioneForma", row.get("formulazioneFormaFarmaco"));
					// Because array index and row index match, listaFarmaco[position] describes
					// the row that was clicked.
					schedaFarmacoIntent.putExtra("listaFarmaco", listaFarmaco);
					schedaFarmacoIntent.putExtra("position", position);
					startActivity(schedaFarmacoIntent);
				}
			});
		} else {
			// Un solo farmaco recente
			SQLiteDBHelper dbh = new SQLiteDBHelper(this);
			// Single entry: the same lookup as in the loop runs once, and every array has size 1.
			db = dbh.getReadableDatabase();			
			
			// If the lookup finds nothing, listaFarmaco[0] stays null and data stays empty, so the
			// list shows no rows.
			listaFarmaco = new String[1];
			
			Cursor tmpCursorFarmaco, tmpCursorFormula;	
			String[] idFarmaco, codMinSanFarmaco, nomeFarmaco,  prezzoFarmaco, formulazioneFarmaco, formulazioneFormaFarmaco, aziendaFarmaco  ;
			String nome_farmaco, id_farmaco, codminsan_farmaco, formulazione, forma, tiposcheda_farmaco;
			String formulazioneForma;
			int[] tipoSchedaFarmaco;
			
			HashMap<String, Object> newsMap;	
						
			idFarmaco = new String[1];
			codMinSanFarmaco = new String[1];
			nomeFarmaco = new String[1];
			tipoSchedaFarmaco = new int[1];
			prezzoFarmaco = new String[1];
			formulazioneFarmaco = new String[1];
			formulazioneFormaFarmaco = new String[1];
			aziendaFarmaco = new String[1];
			
			// No "%&%" was found, so the whole preference string is split as one entry.
			farmaciRecenti = idRecenti.split("&%&");
			data = new ArrayList<HashMap<String, Object>>();
			
			// Se il farmacoRecente contiene un solo id, allora lo devo cercare tramite il suo nome_farmaco
			if (farmaciRecenti.length == 1) 
			{
				String nomeFarmacoRecente = farmaciRecenti[0];
				
				// Same name lookup as in the loop; only the first row is used.
				tmpCursorFarmaco = db.rawQuery(
						" SELECT " +
						" TFA.ID_FARMACO, TAZ.NOME_AZIENDA, TFO.CODMINSAN, TFO.TIPO_SCHEDA, " +
						" TFO.ID_SCHEDA, TFO.ID_SCHEDA_RCP, TFO.PREZZO, TFO.FORMULAZIONE, " +
						" TFO.FORMA_FARMACEUTICA, TFA.NOME_FARMACO " +
						" FROM TB_FORMULA TFO, TB_FARMACO TFA, TB_AZIENDA TAZ " +
						" WHERE TFO.ID_FARMACO=TFA.ID_FARMACO " +
						" AND TAZ.ID_AZIENDA=TFO.ID_AZIENDA  " +
						" AND TFA.NOME_FARMACO=? " , 
						new String[] {nomeFarmacoRecente});
	
				if (tmpCursorFarmaco.moveToFirst()) 
				{	
					int indexIdFarmaco = tmpCursorFarmaco.getColumnIndex("ID_FARMACO");
					id_farmaco = tmpCursorFarmaco.getString(indexIdFarmaco);
					idFarmaco[0] = id_farmaco;

					int indexCodMinSanFarmaco = tmpCursorFarmaco.getColumnIndex("CODMINSAN");
					codminsan_farmaco = tmpCursorFarmaco.getString(indexCodMinSanFarmaco);
					codMinSanFarmaco[0] = codminsan_farmaco;

					int indexNomeFarmaco = tmpCursorFarmaco.getColumnIndex("NOME_FARMACO");
					nome_farmaco = tmpCursorFarmaco.getString(indexNomeFarmaco);
					nomeFarmaco[0] = nome_farmaco;
						
					//Aggiungo icona in caso di scheda
					int indexTipoScheda = tmpCursorFarmaco.getColumnIndex("TIPO_SCHEDA");
					tiposcheda_farmaco = tmpCursorFarmaco.getString(indexTipoScheda);
					
					// Same icon rule as in the loop, written to index 0.
					if (tiposcheda_farmaco.equals("R")) 
					{							
						int indexIdScheda = tmpCursorFarmaco.getColumnIndex("ID_SCHEDA");
						int indexidSchedaRcp = tmpCursorFarmaco.getColumnIndex("ID_SCHEDA_RCP");
						
						if (tmpCursorFarmaco.getString(indexIdScheda)!=null && !tmpCursorFarmaco.getString(indexidSchedaRcp).equals("-1")) 
						{
							//Inserisco icona della monografia + rcp
							tipoSchedaFarmaco[0] = R.drawable.iconarcp;
						}
						else 
						{
							//Inserisco icona della sola monografia
							tipoSchedaFarmaco[0] = R.drawable.iconamono;
						}							
					}
					else 
					{
						int indexIdScheda = tmpCursorFarmaco.getColumnIndex("ID_SCHEDA");
						int indexidSchedaRcp = tmpCursorFarmaco.getColumnIndex("ID_SCHEDA_RCP");
						
						if (tmpCursorFarmaco.getString(indexIdScheda)!=null && !tmpCursorFarmaco.getString(indexidSchedaRcp).equals("-1")) 
						{
							//Inserisco icona della monografia + rcp
							tipoSchedaFarmaco[0] = R.drawable.iconarcp;
						}
						else 
						{
							//Non inserisco icona
							tipoSchedaFarmaco[0] = 0;								
						}
					}
					
					int indexPrezzo = tmpCursorFarmaco.getColumnIndex("PREZZO");
					prezzoFarmaco[0] = ("\u20ac "+tmpCursorFarmaco.getString(indexPrezzo));

					int indexFormulazione = tmpCursorFarmaco.getColumnIndex("FORMULAZIONE");
					if (tmpCursorFarmaco.getString(indexFormulazione)==null) 
					{
						formulazione = " ";
						formulazioneFarmaco[0] = "";
					}
					else 
					{
						formulazione = tmpCursorFarmaco.getString(indexFormulazione);
						formulazioneFarmaco[0] = tmpCursorFarmaco.getString(indexFormulazione);
					}

					int indexForma = tmpCursorFarmaco.getColumnIndex("FORMA_FARMACEUTICA");
					if (tmpCursorFarmaco.getString(indexForma)==null) 
					{
						forma = " ";
					}
					else 
					{
						forma = tmpCursorFarmaco.getString(indexForma);
					}
					formulazioneFormaFarmaco[0] = (formulazione+";"+forma);
					
					int indexAzienda = tmpCursorFarmaco.getColumnIndex("NOME_AZIENDA");
					aziendaFarmaco[0] = tmpCursorFarmaco.getString(indexAzienda);

					// Index 0 is always the row's position here, since at most one row exists.
					listaFarmaco[0]=(id_farmaco + "&%&" + nome_farmaco + "&%&" + codminsan_farmaco + "&%&" + formulazione + "&%&"+forma);
						
					newsMap = new HashMap<String, Object>();
					newsMap.put("idFarmaco", idFarmaco[0].toString());
					newsMap.put("nomeFarmaco", nomeFarmaco[0].toString());
					newsMap.put("codMinSanFarmaco", codMinSanFarmaco[0].toString());						
					newsMap.put("tipoSchedaFarmaco", tipoSchedaFarmaco[0]);
					newsMap.put("prezzoFarmaco", prezzoFarmaco[0].toString());
					newsMap.put("formulazioneFarmaco", formulazioneFarmaco[0].toString());
					newsMap.put("formulazioneFormaFarmaco", formulazioneFormaFarmaco[0].toString());
					newsMap.put("aziendaFarmaco", aziendaFarmaco[0].toString());
					
					data.add(newsMap);												
				}					
				tmpCursorFarmaco.close();
			}

			// Se il farmacoRecente contiene più di un id, allora lo cerco tramite i suoi id
			else 
			{
				String idFarmacoRecenti = farmaciRecenti[0];
				String codMinSan = farmaciRecenti[1];
				formulazioneForma = farmaciRecenti[2];
				// Same parsing as in the loop: the -1 limit keeps an empty form piece, and " " is
				// read as empty.
				String[] array = formulazioneForma.split(";", -1);
				
				if (!array[0].equals(" ")) 
				{
					formuFarmaco = array[0];
				}
				else 
				{
					formuFarmaco = "";
				}
				
				if (!array[1].equals(" ")) 
				{
					formaFarmaco = array[1];
				}
				else 
				{
					formaFarmaco = "";
				}
				
				
				// Same three-way query choice as in the loop, with the same case when both values
				// are empty.
				if (!formuFarmaco.equals("") && ! formaFarmaco.equals("")) 
				{
					tmpCursorFormula = db.rawQuery(
						" SELECT " +
						" TFA.ID_FARMACO, TAZ.NOME_AZIENDA, TFO.CODMINSAN, TFO.TIPO_SCHEDA, " +
						" TFO.ID_SCHEDA, TFO.ID_SCHEDA_RCP, TFO.PREZZO, TFO.FORMULAZIONE, " +
						" TFO.FORMA_FARMACEUTICA, TFA.NOME_FARMACO " +
						" FROM TB_FORMULA TFO,TB_FARMACO TFA, TB_AZIENDA TAZ " +
						" WHERE TFO.ID_FARMACO=TFA.ID_FARMACO " +
						" AND TAZ.ID_AZIENDA=TFO.ID_AZIENDA " +
						" AND TFA.ID_FARMACO = ? " +
						" AND TFO.CODMINSAN = ? " +
						" AND TFO.FORMULAZIONE = ? " +
						" AND TFO.FORMA_FARMACEUTICA = ?", 
						new String[] {idFarmacoRecenti,codMinSan,formuFarmaco,formaFarmaco});
				}
				else if (formuFarmaco.equals("")) {
					tmpCursorFormula = db.rawQuery(
							" SELECT " +
							" TFA.ID_FARMACO, TAZ.NOME_AZIENDA, TFO.CODMINSAN, TFO.TIPO_SCHEDA, " +
							" TFO.ID_SCHEDA, TFO.ID_SCHEDA_RCP, TFO.PREZZO, TFO.FORMULAZIONE, " +
							" TFO.FORMA_FARMACEUTICA, TFA.NOME_FARMACO " +
							" FROM TB_FORMULA TFO,TB_FARMACO TFA, TB_AZIENDA TAZ " +
							" WHERE TFO.ID_FARMACO=TFA.ID_FARMACO " +
							" AND TAZ.ID_AZIENDA=TFO.ID_AZIENDA " +
							" AND TFA.ID_FARMACO = ? " +
							" AND TFO.CODMINSAN = ? " +
							" AND TFO.FORMA_FARMACEUTICA = ?", 
							new String[] {idFarmacoRecenti,codMinSan,formaFarmaco});
				}
				else {
					tmpCursorFormula = db.rawQuery(
							" SELECT " +
							" TFA.ID_FARMACO, TAZ.NOME_AZIENDA, TFO.CODMINSAN, TFO.TIPO_SCHEDA, " +
							" TFO.ID_SCHEDA, TFO.ID_SCHEDA_RCP, TFO.PREZZO, TFO.FORMULAZIONE, " +
							" TFO.FORMA_FARMACEUTICA, TFA.NOME_FARMACO " +
							" FROM TB_FORMULA TFO,TB_FARMACO TFA, TB_AZIENDA TAZ " +
							" WHERE TFO.ID_FARMACO=TFA.ID_FARMACO " +
							" AND TAZ.ID_AZIENDA=TFO.ID_AZIENDA " +
							" AND TFA.ID_FARMACO = ? " +
							" AND TFO.CODMINSAN = ? " +
							" AND TFO.FORMULAZIONE = ? ", 
							new String[] {idFarmacoRecenti,codMinSan,formuFarmaco});
				}
				
				// A miss leaves data empty, and the list shows nothing.
				if (tmpCursorFormula.moveToFirst()) 
				{	
					int indexIdFarmaco = tmpCursorFormula.getColumnIndex("ID_FARMACO");
					id_farmaco = tmpCursorFormula.getString(indexIdFarmaco);
					idFarmaco[0] = id_farmaco;
					
					int indexCodMinSanFarmaco = tmpCursorFormula.getColumnIndex("CODMINSAN");
					codminsan_farmaco = tmpCursorFormula.getString(indexCodMinSanFarmaco);
					codMinSanFarmaco[0] = codminsan_farmaco;
					
					int indexNomeFarmaco = tmpCursorFormula.getColumnIndex("NOME_FARMACO");
					nome_farmaco = tmpCursorFormula.getString(indexNomeFarmaco);
					nomeFarmaco[0] = nome_farmaco;
					
					//Aggiungo icona in caso di scheda						
					int indexTipoScheda = tmpCursorFormula.getColumnIndex("TIPO_SCHEDA");
					tiposcheda_farmaco = tmpCursorFormula.getString(indexTipoScheda);
					
					if (tiposcheda_farmaco.equals("R")) 
					{							
						int indexIdScheda = tmpCursorFormula.getColumnIndex("ID_SCHEDA");
						int indexidSchedaRcp = tmpCursorFormula.getColumnIndex("ID_SCHEDA_RCP");
						
						if (tmpCursorFormula.getString(indexIdScheda)!=null && !tmpCursorFormula.getString(indexidSchedaRcp).equals("-1")) 
						{
							//Inserisco icona della monografia + rcp
							tipoSchedaFarmaco[0] = R.drawable.iconarcp;
						}
						else 
						{
							//Inserisco icona della sola monografia
							tipoSchedaFarmaco[0] = R.drawable.iconamono;
						}							
					}
					else 
					{
						int indexIdScheda = tmpCursorFormula.getColumnIndex("ID_SCHEDA");
						int indexidSchedaRcp = tmpCursorFormula.getColumnIndex("ID_SCHEDA_RCP");
						
						if (tmpCursorFormula.getString(indexIdScheda)!=null && !tmpCursorFormula.getString(indexidSchedaRcp).equals("-1")) 
						{
							//Inserisco icona della monografia + rcp
							tipoSchedaFarmaco[0] = R.drawable.iconarcp;
						}
						else 
						{
							//Non inserisco icona
							tipoSchedaFarmaco[0] = 0;								
						}
					}
					
					int indexPrezzo = tmpCursorFormula.getColumnIndex("PREZZO");
					prezzoFarmaco[0] = ("\u20ac "+tmpCursorFormula.getString(indexPrezzo));
					
					int indexFormulazione = tmpCursorFormula.getColumnIndex("FORMULAZIONE");
					if (tmpCursorFormula.getString(indexFormulazione)==null) 
					{
						formulazione = " ";
						formulazioneFarmaco[0] = "";
					}
					else 
					{
						formulazione = tmpCursorFormula.getString(indexFormulazione);
						formulazioneFarmaco[0] = tmpCursorFormula.getString(indexFormulazione);
					}
					
					int indexForma = tmpCursorFormula.getColumnIndex("FORMA_FARMACEUTICA");
					if (tmpCursorFormula.getString(indexForma)==null) 
					{
						forma = " ";
					}
					else 
					{
						forma = tmpCursorFormula.getString(indexForma);
					}						
					// Same " " placeholder format as in the loop, for example " ;compresse".
					formulazioneFormaFarmaco[0] = (formulazione+";"+forma);
					
					int indexAzienda = tmpCursorFormula.getColumnIndex("NOME_AZIENDA");
					aziendaFarmaco[0] = tmpCursorFormula.getString(indexAzienda);
					
					listaFarmaco[0]=(id_farmaco + "&%&" + nome_farmaco + "&%&" + codminsan_farmaco + "&%&" + formulazione + "&%&"+forma);
					
					newsMap = new HashMap<String, Object>();
					newsMap.put("idFarmaco", idFarmaco[0].toString());
					newsMap.put("nomeFarmaco", nomeFarmaco[0].toString());
					newsMap.put("codMinSanFarmaco", codMinSanFarmaco[0].toString());						
					newsMap.put("tipoSchedaFarmaco", tipoSchedaFarmaco[0]);
					newsMap.put("prezzoFarmaco", prezzoFarmaco[0].toString());
					newsMap.put("formulazioneFarmaco", formulazioneFarmaco[0].toString());
					newsMap.put("formulazioneFormaFarmaco", formulazioneFormaFarmaco[0].toString());
					newsMap.put("aziendaFarmaco", aziendaFarmaco[0].toString());
					
					data.add(newsMap);								
				}				
				tmpCursorFormula.close();
			}			
			
			// Closed once the single query is done, before the adapter is built.
			db.close();
			dbh.close();
		
			String[] from = new String[] {"nomeFarmaco","tipoSchedaFarmaco","prezzoFarmaco",
					"formulazioneFarmaco","aziendaFarmaco"};
			
			AlternateRowSimpleAdapter adapterFormula = new AlternateRowSimpleAdapter(this, data, R.layout.listfarmaci_layout, from,							
					new int[] {R.id.nomeFarmaco,R.id.tipoScheda,R.id.prezzoFarmaco,
					R.id.formulazioneFarmaco,R.id.aziendaFarmaco});
			
			lv.setAdapter(adapterFormula);	
					
			// Same click handling as the multi-entry list; with at most one row, position can only
			// be 0.
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				
				@SuppressWarnings("unchecked")
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Adapter adapter = parent.getAdapter();
					HashMap<String, String> row = (HashMap<String, String>)adapter.getItem(position);
					
					// Recupera le dimensioni in pixel del display
					int height = getResources().getDisplayMetrics().heightPixels;		
					
					// Se la risoluzione verticale del display è maggiore di 1023 (i.e., è un tablet) apri la scheda in modalità tab, altrimenti apri la scheda in modalità singola
					if (  height > 1023 ) { 
						schedaFarmacoIntent = new Intent(RecentiActivity.this, SchedaFarmacoActivityTab.class);
					}else {
						schedaFarmacoIntent = new Intent(RecentiActivity.this, SchedaFarmacoActivity.class);
					}
					schedaFarmacoIntent.putExtra("idFarmaco", row.get("idFarmaco"));
					schedaFarmacoIntent.putExtra("nomeFarmaco", row.get("nomeFarmaco"));
					schedaFarmacoIntent.putExtra("codMinSanFarmaco", row.get("codMinSanFarmaco"));
					schedaFarmacoIntent.putExtra("formulazioneForma", row.get("formulazioneFormaFarmaco"));
					schedaFarmacoIntent.putExtra("listaFarmaco", listaFarmaco);
					schedaFarmacoIntent.putExtra("position", position);
					startActivity(schedaFarmacoIntent);
				}
			});			
		}
	}
	
	/**
	 * Imposta check in base al bottone che ha aperto l'activity, evidenziando il bottone relativo
	 * (es. recentiCheck visibile e Recenti nascosto). Lo stesso accade per tutti
	 * i bottoni della pagina nella rispettiva sezione.
	 */
    private void primocheck(){
		// Read from the launching intent; a value matching none of the names below leaves every
		// plain button visible and every twin in its layout state.
		check = extras.getString("check"); //Check identifica sulla base di quale bottone è stata chiamata l'activity
		
		// Each matching test shows the Check twin and hides the plain button for that section.
		// Assigning check again keeps the same value, and at most one test can match.
		if (check.equals("Recenti")) { //l'activity è stata chiamata dal bottone Recenti
			check="Recenti";
			recentiCheck.setVisibility(View.VISIBLE);	
			recenti.setVisibility(View.GONE);
		}
		if (check.equals("Preferiti")) { //l'activity è stata chiamata dal bottone Preferiti
			check="Preferiti";
			preferitiCheck.setVisibility(View.VISIBLE);
			preferiti.setVisibility(View.GONE);
		}
		if (check.equals("Farmaci")) { //l'activity è stata chiamata dal bottone Farmaci
			check="Farmaci";
			farmaciCheck.setVisibility(View.VISIBLE);
			farmaci.setVisibility(View.GONE);
		}
		if (check.equals("Categorie")) { //l'activity è stata chiamata dal bottone Categorie
			check="Categorie";
			categorieCheck.setVisibility(View.VISIBLE);
			categorie.setVisibility(View.GONE);
		}
		if (check.equals("Cerca")) { //l'activity è stata chiamata dal bottone Cerca
			check="Cerca";
			cercaCheck.setVisibility(View.VISIBLE);
			cerca.setVisibility(View.GONE);
		}
		if (check.equals("Principi")) { //l'activity è stata chiamata dal bottone Principi Attivi
			check="Principi";
			principiCheck.setVisibility(View.VISIBLE);
			principi.setVisibility(View.GONE);
		}
		if (check.equals("Aziende")) { //l'activity è stata chiamata dal bottone Aziende
			check="Aziende";
			aziendeCheck.setVisibility(View.VISIBLE);
			aziende.setVisibility(View.GONE);
		}
		if (check.equals("noteAIFA")) { //l'activity è stata chiamata dal bottone Note AIFA
			check="noteAIFA";
			noteAIFACheck.setVisibility(View.VISIBLE);
			noteAIFA.setVisibility(View.GONE);
		}
		if (check.equals("mieNote")) { //l'activity è stata chiamata dal bottone MieNote
			check="mieNote";
			mieNoteCheck.setVisibility(View.VISIBLE);
			mieNote.setVisibility(View.GONE);
		}
	}
    
    // Intercetta il tasto Back (tasto fisico del telefono) e sposta il task corrente in background
    public void onBackPressed(){
      	// Back does not finish this activity. moveTaskToBack(true) sends the whole task to the
      	// background, so this screen and the stack below it stay as they are for the next return.
      	System.out.println("Premuto il tasto back");
  		moveTaskToBack(true);
    }
}
