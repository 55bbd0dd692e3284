/*
 * Shows the user's personal notes, which are kept as one delimited string in SharedPreferences, as
 * a list. Each note is parsed, and SQLite queries look up its drug or active-substance name.
 * Tapping a row opens the drug sheet for that note. onCreate first wires the navigation buttons,
 * each of which starts another screen with a "check" extra and finishes this one. Next, primocheck
 * highlights the tab named by the incoming "check" extra. Last, the notes are parsed into parallel
 * arrays indexed by note position and copied into the adapter rows.
 */
package it.telviza.android.FarmaciaFree;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class NoteMieActivity extends Activity{
	
	private Button home;
	private Button recenti;
	private Button recentiCheck;
	private Button preferiti;
	private Button preferitiCheck;
	private Button farmaci;
	private Button farmaciCheck;
	private Button categorie;
	private Button categorieCheck;
	private Button cerca;
	private Button cercaCheck;
	private Button altro;
	private Button principi;
	private Button principiCheck;
	private Button aziende;
	private Button aziendeCheck;
	private Button noteAIFA;
	private Button noteAIFACheck;
	private Button mieNote;
	private Button mieNoteCheck;
	private Button secondoAltro;
	/**
	 * Starts empty, so onCreate always calls primocheck, which then overwrites it with the
	 * incoming "check" extra.
	 */
	private String check = "";
	/**
	 * Captured in onCreate and read later by primocheck to find which tab to highlight.
	 */
	private Bundle extras;
	private LinearLayout primoButtonBar;
	private LinearLayout secondoButtonBar;
	private ListView lv;
	private SQLiteDatabase db;
	
	/**
	 * Parallel arrays sized to the number of notes, where index i of each array, and of the local
	 * titolo and descrizione arrays, describes the same note.
	 */
	private String[] idFarmaco;
	private String[] nomeFarmaco;
	private String[] codMinSanFarmaco;
	private String[] formuFormaFarmaco;
	/**
	 * Holds the fields of the note currently being parsed and is overwritten on each loop pass.
	 */
	private String[] nota;
	
	//Nome della sharedPreferences
    private static final String MY_NOTE = "MyNote";	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout must be set before any findViewById call below, or every lookup returns null.
		super.onCreate(savedInstanceState);
		
		extras = this.getIntent().getExtras();
		setContentView(R.layout.notemie_layout);
		
		//Inizializza i bottoni
		home = (Button) findViewById(R.id.homeButtonNoteMie);
		recenti = (Button) findViewById(R.id.buttonRecentiNoteMie);
		recentiCheck = (Button) findViewById(R.id.buttonRecentiNoteMieCheck);
		preferiti = (Button) findViewById(R.id.buttonPreferitiNoteMie);
		preferitiCheck = (Button) findViewById(R.id.buttonPreferitiNoteMieCheck);
		farmaci = (Button) findViewById(R.id.buttonFarmaciNoteMie);
		farmaciCheck = (Button) findViewById(R.id.buttonFarmaciNoteMieCheck);
		categorie = (Button) findViewById(R.id.buttonCategorieNoteMie);
		categorieCheck = (Button) findViewById(R.id.buttonCategorieNoteMieCheck);
		cerca = (Button) findViewById(R.id.buttonCercaNoteMie);
		cercaCheck = (Button) findViewById(R.id.buttonCercaNoteMieCheck);
		altro = (Button) findViewById(R.id.buttonAltroNoteMie);
		principi = (Button) findViewById(R.id.buttonPrincipiNoteMie);
		principiCheck = (Button) findViewById(R.id.buttonPrincipiNoteMieCheck);
		aziende = (Button) findViewById(R.id.buttonAziendeNoteMie);
		aziendeCheck = (Button) findViewById(R.id.buttonAziendeNoteMieCheck);
		noteAIFA = (Button) findViewById(R.id.buttonNoteAIFANoteMie);
		noteAIFACheck = (Button) findViewById(R.id.buttonNoteAIFANoteMieCheck);
		mieNote = (Button) findViewById(R.id.buttonMieNoteNoteMie);
		mieNoteCheck = (Button) findViewById(R.id.buttonMieNoteNoteMieCheck);
		secondoAltro = (Button) findViewById(R.id.buttonSecondoAltroNoteMie);
		
		primoButtonBar = (LinearLayout) findViewById(R.id.primoButtonBarNoteMie);
		secondoButtonBar = (LinearLayout) findViewById(R.id.secondoButtonBarNoteMie);
		lv = (ListView) findViewById(R.id.ListViewNoteMie);
		
		//Pulsante per la home
		home.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				//Torna alla pagina principale dell'applicazione
				finish();
			}
		});
		
		recenti.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each navigation button passes the destination's own tab name as "check" so that
				// screen can highlight its tab, then finishes this screen so it does not stay in
				// the back stack.
				Intent recentiIntent = new Intent(NoteMieActivity.this, RecentiActivity.class);
                recentiIntent.putExtra("check", "Recenti");
                startActivity(recentiIntent);
                finish();			
			}
		});
		
		preferiti.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent preferitiIntent = new Intent(NoteMieActivity.this, PreferitiActivity.class);
                preferitiIntent.putExtra("check", "Preferiti");
                startActivity(preferitiIntent);
                finish();			
			}
		});
		
		farmaci.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent farmaciIntent = new Intent(NoteMieActivity.this, FarmaciActivity.class);
                farmaciIntent.putExtra("check", "Farmaci");
                startActivity(farmaciIntent);
                finish();			
				
			}
		});
		
		categorie.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent categorieIntent = new Intent(NoteMieActivity.this, CategorieActivity.class);
                categorieIntent.putExtra("check", "Categorie");
                startActivity(categorieIntent);
                finish();			
			}
		});
		
		cerca.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent cercaIntent = new Intent(NoteMieActivity.this, CercaActivity.class);
                cercaIntent.putExtra("check", "Cerca");
                startActivity(cercaIntent);
                finish();	
			}
		});
		
		altro.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Swaps the first button bar for the second; secondoAltro does the reverse, so
				// only one bar is visible at a time.
				secondoButtonBar.setVisibility(View.VISIBLE);
 				primoButtonBar.setVisibility(View.GONE);				
			}
		});
		
		principi.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent categorieIntent = new Intent(NoteMieActivity.this, PrincipiAttiviActivity.class);
                categorieIntent.putExtra("check", "Principi");
                startActivity(categorieIntent);
                finish();
			}
		});
		
		aziende.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent categorieIntent = new Intent(NoteMieActivity.this, AziendeActivity.class);
                categorieIntent.putExtra("check", "Aziende");
                startActivity(categorieIntent);
                finish();
			}
		});
		
		noteAIFA.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent categorieIntent = new Intent(NoteMieActivity.this, NoteAIFAActivity.class);
                categorieIntent.putExtra("check", "noteAIFA");
                startActivity(categorieIntent);
                finish();
			}
		});
		
		secondoAltro.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				secondoButtonBar.setVisibility(View.GONE);
 				primoButtonBar.setVisibility(View.VISIBLE);
			}
		});
		
		// Always true on creation, because check is only assigned inside primocheck.
		if(check.equals("")){
  			primocheck();
   		}	

		//apro la sharedPreferences contenete il nome delle note fatte
		SharedPreferences prefs1 = getSharedPreferences(MY_NOTE, MODE_PRIVATE);
		// The default is returned when no notes were ever saved; "-1" is treated the same way, so
		// both show the empty message.
		String idPrincipi = prefs1.getString("idPrincipio", "Non ci sono note");

		//se ci sono note mie salvate le plotto su questa schermata altrimenti rimango sulla pagina delle note vuote
		if((idPrincipi.equals("-1")) || (idPrincipi.equals("Non ci sono note")))
		{
			TextView emptyNote = (TextView) findViewById(R.id.emptyNoteMie);
  			emptyNote.setText("Non hai inserito note personali");
  			lv.setVisibility(View.GONE);			
		}
		else
		{
			SQLiteDBHelper dbh = new SQLiteDBHelper(this);
			db = dbh.getReadableDatabase();
			Cursor tmpCursor;
			String[] titolo;
			String[] descrizione;
			
			//se le note sono piu' di una
			if(idPrincipi.contains("%&%"))
			{
				// For example, "12&%&testo&%&34&%&0123&%&compresse%&%56&%&0456&%&altra&%&capsule"
				// gives two entries, which split into 5 and 4 fields.
				String[] id = idPrincipi.split("%&%");

		  		titolo = new String[id.length];
		  		descrizione = new String[id.length];
		  		codMinSanFarmaco = new String[id.length];
		  		idFarmaco = new String[id.length];
		  		nomeFarmaco = new String[id.length];
		  		formuFormaFarmaco = new String[id.length];
		  		
		  		for(int i = 0; i < id.length; i++){

		  			//divide l'array tra principio e nota
		  			nota = id[i].split("&%&");	  			

		  			//se e' un principio attivo
		  			if(nota.length == 5)
		  			{
		  				//mi salvo l'id del principio, la nota, l'id del farmaco a cui appartiene, il codMinSan e
		  				//la formula farmaceutica quando e' un principio attivo
		  				String idPrincipio = nota[0];
		  				String testo = nota[1];
		  				String id_farmaco = nota[2];
		  				// The cross join filtered by both ids returns one row only when both the
		  				// drug and the substance still exist; otherwise titolo[i] stays null and
		  				// the note is skipped when rows are built.
		  				tmpCursor = db.rawQuery("SELECT TFA.NOME_FARMACO, TSO.NOME_SOSTANZA " + 
							"FROM TB_FARMACO TFA, TB_SOSTANZA TSO " +
							"WHERE TFA.ID_FARMACO = ? AND " +
							"TSO.ID_SOSTANZA= ?", new String[] {id_farmaco, idPrincipio});
		  				// On a freshly opened cursor, moveToNext lands on the first row, just like
		  				// moveToFirst.
		  				if(tmpCursor.moveToNext()) 
		  				{
		  					int index = tmpCursor.getColumnIndex("NOME_SOSTANZA");
		  					// The suffix is appended with no space and marks substance notes in
		  					// the list title.
		  					titolo[i] = tmpCursor.getString(index) + "(principio attivo)";
		  					descrizione[i] = testo;
		  					int indexFarmaco = tmpCursor.getColumnIndex("NOME_FARMACO");
		  					nomeFarmaco[i] = tmpCursor.getString(indexFarmaco);
		  					idFarmaco[i] = nota[2];
		  					codMinSanFarmaco[i] = nota[3];
		  					formuFormaFarmaco[i] = nota[4];
		  				}
		  				tmpCursor.close();
		  			}
		  			else
		  			{
		  				//mi salvo l'id del farmaco, il codminsan associato al farmaco, la nota
		  				//e la formula farmaceutica
		  				String id_farmaco = nota[0];
		  				String codMinSan_farmaco = nota[1];
		  				idFarmaco[i] = nota[0];
		  				// The join with TB_FORMULA requires a formulation matching both the drug
		  				// id and the codMinSan, so a removed formulation leaves the title null.
		  				tmpCursor = db.rawQuery("SELECT TFA.NOME_FARMACO " + 
							"FROM TB_FARMACO TFA, TB_FORMULA TFO " +
							"WHERE TFA.ID_FARMACO = TFO.ID_FARMACO AND " +
							"TFO.ID_FARMACO = ? AND " +
							"TFO.CODMINSAN= ?", new String[] {id_farmaco, codMinSan_farmaco});
		  				if(tmpCursor.moveToFirst()) 
		  				{
		  					// Column 0 is NOME_FARMACO, the only selected column, which is used as
		  					// both the title and the drug name.
		  					titolo[i] = tmpCursor.getString(0);
		  					nomeFarmaco[i] = tmpCursor.getString(0);
		  				}
		  				tmpCursor.close();
		  				// These fields are filled even when the lookup found nothing, but such a
		  				// note is still dropped later because its title is null.
		  				descrizione[i] = nota[2];
		  				codMinSanFarmaco[i] = nota[1];
		  				formuFormaFarmaco[i] = nota[3];
		  			}
		  		}		
			}
			
			//se c'e' una sola nota
			else{							
  		
				// Same parsing as the loop above, with one-element arrays.
				nota = idPrincipi.split("&%&");
				
		  		titolo = new String[1];
		  		descrizione = new String[1];
		  		codMinSanFarmaco = new String[1];
		  		idFarmaco = new String[1];
		  		nomeFarmaco = new String[1];
		  		formuFormaFarmaco = new String[1];
		  		
		  		//se e' un principio attivo
	  			if(nota.length == 5)
	  			{
	  				//mi salvo l'id del principio, la nota, l'id del farmaco a cui appartiene, il codMinSan e
	  				//la formula farmaceutica quando e' un principio attivo
	  				String idPrincipio = nota[0];
	  				String testo = nota[1];
	  				String id_farmaco = nota[2];
	  				tmpCursor = db.rawQuery("SELECT TFA.NOME_FARMACO, TSO.NOME_SOSTANZA " + 
						"FROM TB_FARMACO TFA, TB_SOSTANZA TSO " +
						"WHERE TFA.ID_FARMACO = ? AND " +
						"TSO.ID_SOSTANZA= ?", new String[] {id_farmaco, idPrincipio});
	  				if(tmpCursor.moveToNext()) 
	  				{
	  					int index = tmpCursor.getColumnIndex("NOME_SOSTANZA");
	  					titolo[0] = tmpCursor.getString(index) + "(principio attivo)";
	  					descrizione[0] = testo;
	  					int indexFarmaco = tmpCursor.getColumnIndex("NOME_FARMACO");
	  					nomeFarmaco[0] = tmpCursor.getString(indexFarmaco);
	  					idFarmaco[0] = nota[2];
	  					codMinSanFarmaco[0] = nota[3];
	  					formuFormaFarmaco[0] = nota[4];
	  				}
	  				tmpCursor.close();
	  			}
	  			else
	  			{
	  				String id_farmaco = nota[0];
	  				String codMinSan_farmaco = nota[1];
	  				idFarmaco[0] = nota[0];
	  				tmpCursor = db.rawQuery("SELECT TFA.NOME_FARMACO " + 
						"FROM TB_FARMACO TFA, TB_FORMULA TFO " +
						"WHERE TFA.ID_FARMACO = TFO.ID_FARMACO AND " +
						"TFO.ID_FARMACO = ? AND " +
						"TFO.CODMINSAN= ?", new String[] {id_farmaco, codMinSan_farmaco});
	  				if(tmpCursor.moveToFirst()) 
	  				{
	  					titolo[0] = tmpCursor.getString(0);
	  					nomeFarmaco[0] = tmpCursor.getString(0);
	  				}
	  				tmpCursor.close();
	  				descrizione[0] = nota[2];
	  				codMinSanFarmaco[0] = nota[1];
	  				formuFormaFarmaco[0] = nota[3];
	  			}
			}	
			
			//Plotta nella lista le note
			ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
				  
			
			//creo una tabella che ha in ogni riga id di riferimento + descrizione + nome del farmaco
   			for(int i = 0; i < titolo.length; i++){
   				
   				// A note whose drug or substance is no longer in the database has no title and
   				// gets no row.
   				if(titolo[i] == null)
   					continue;
   				// Each row is a map whose keys are read both by the adapter, through the from
   				// array, and by the click listener.
   				HashMap<String, Object> newsMap = new HashMap<String, Object>();			
   				newsMap.put("descrizione", descrizione[i].toString());		
   				newsMap.put("titolo", titolo[i].toString());	
   				newsMap.put("idFarmaco", idFarmaco[i].toString());	
   				newsMap.put("nomeFarmaco", nomeFarmaco[i].toString());
   				newsMap.put("codMinSanFarmaco", codMinSanFarmaco[i].toString());
   				newsMap.put("formulazioneForma", formuFormaFarmaco[i].toString());
   				data.add(newsMap);
   				
   			} 
   			
   			// The database is closed only after every lookup is done; the rows already hold copies
   			// of the strings they need.
   			db.close();
   			dbh.close();
   			// Only the title and description are shown; the other keys ride along in the row for
   			// the click handler.
   			String[] from = new String[] {"titolo", "descrizione"};
   			AlternateRowSimpleAdapter adapter = new AlternateRowSimpleAdapter(
   					this,
   					data,
   					R.layout.listnotemie_layout,
   					from,
   					new int[] {R.id.titoloNoteMie,
   								R.id.descrizioneNoteMie});
   			lv.setAdapter(adapter);
   			
   			//quando viene premuto su una nota si apre la scheda del farmaco a cui e' associata la nota
   			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

   				@Override
				public void onItemClick(AdapterView<?> listView , View v, int position,
						long id) {

   					// The row is fetched from the adapter rather than from the arrays, because
   					// skipped notes make list positions differ from array indexes.
   					AlternateRowSimpleAdapter adapter = (AlternateRowSimpleAdapter) listView.getAdapter();
					HashMap<String, Object> row = (HashMap<String, Object>) adapter.getItem(position);
   					
					int height;
				    DisplayMetrics dm = getResources().getDisplayMetrics();
				    height = dm.heightPixels;

				    // Screens taller than 1023 pixels open the tabbed drug sheet, and smaller ones
				    // open the plain one; both get the same four extras.
				    if(height > 1023){
				    	// This screen is not finished here, so pressing back from the drug sheet
				    	// returns to the notes list.
				    	Intent farmacoIntent = new Intent(NoteMieActivity.this, SchedaFarmacoActivityTab.class);
				    	//mi salvo l'id del farmaco
				    	farmacoIntent.putExtra("idFarmaco", row.get("idFarmaco").toString());
				    	//mi salvo il nome del farmaco
				    	farmacoIntent.putExtra("nomeFarmaco", row.get("nomeFarmaco").toString());
				    	//mi salvo il codminsan del farmaco
				    	farmacoIntent.putExtra("codMinSanFarmaco", row.get("codMinSanFarmaco").toString());
				    	//mi salvo la formula farmaceutica del farmaco
				    	farmacoIntent.putExtra("formulazioneForma", row.get("formulazioneForma").toString());				    	
				    	//passo alla scheda del farmaco
				    	startActivity(farmacoIntent);
 	   				}else{	   				
		        
	   				//faccio partire l'activity con la scheda del farmaco
	   				Intent farmacoIntent = new Intent(NoteMieActivity.this, SchedaFarmacoActivity.class);
	   				//mi salvo l'id del farmaco
	   				farmacoIntent.putExtra("idFarmaco", row.get("idFarmaco").toString());
	   				//mi salvo il nome del farmaco
	   				farmacoIntent.putExtra("nomeFarmaco", row.get("nomeFarmaco").toString());
	   				//mi salvo il codminsan del farmaco
	   				farmacoIntent.putExtra("codMinSanFarmaco", row.get("codMinSanFarmaco").toString());
	   				//mi salvo la formula farmaceutica del farmaco
	   				farmacoIntent.putExtra("formulazioneForma", row.get("formulazioneForma").toString());				    				
	   				//passo alla scheda del farmaco
	   				startActivity(farmacoIntent);
				}
				}
			}); 				
			
		}		
	}
	
	/**
	 * Shows the highlighted twin and hides the plain button for the tab named by the "check"
	 * extra; "mieNote" is this screen's own tab, and an unrecognised value changes nothing.
	 */
	private void primocheck(){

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
	
	@Override
	public void onBackPressed() {     
		System.out.println("Premuto il tasto back");
		// Sends the whole task to the background instead of finishing this activity, so back
		// leaves the app where it is; only the home button finishes this screen.
		moveTaskToBack(true);
    }

}
