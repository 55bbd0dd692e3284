/*
 * Lists every medicine formulation whose active substance matches the "principioAttivo" name
 * passed by the launching screen. onCreate runs one joined query, copies each cursor row into
 * per-column arrays and a map list, and closes the database before binding the maps to the list
 * view. A tap on a row opens a medicine detail screen, picked by screen height. The detail screen
 * receives that row's fields, the whole encoded listaFarmaco array and the tapped position.
 */
package it.telviza.android.FarmaciaFree;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class FarmaciPrincipioActivity extends Activity {
	
	private TextView intestazione;
	
	/**
	 * Read in onCreate before any view is set up; the launching intent is expected to carry a
	 * "principioAttivo" string.
	 */
	private Bundle extras;
	private String nomePrincipio;
	private String id_principio;
	/**
	 * Kept as a field because the item click listener reads it after onCreate ends; entry i
	 * describes the same row as position i of the list.
	 */
	private String[] listaFarmaco;
	
	
	private Button indietro;
	private ListView lvFormFarmaco;
	/**
	 * One map per formulation, keyed by the names in the adapter's from array plus idFarmaco,
	 * codMinSanFarmaco and formulazioneFormaFarmaco, which only the click listener reads.
	 */
	private ArrayList<HashMap<String, Object>> data;
	private SQLiteDatabase db;
	
	
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	extras = getIntent().getExtras();
    	setContentView(R.layout.farmaciprincipio_layout);
    	
    	intestazione = (TextView) findViewById(R.id.intestazioneFarmaciPrincipio);
    	// The same string is both the header text and the query parameter, matched exactly against
    	// NOME_SOSTANZA.
    	nomePrincipio = extras.getString("principioAttivo");
    	intestazione.setText(nomePrincipio);
    
    	indietro = (Button) findViewById(R.id.IndietroFarmaciPrincipio);
    	lvFormFarmaco = (ListView) findViewById(R.id.listFarmacoFarmaciPrincipio);
    	
    	
    	// This button finishes the activity and returns to the previous screen, unlike the
    	// hardware Back key handled in onBackPressed.
    	indietro.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	finish();
            }
        });
    	
    	//DATABASE
		SQLiteDBHelper dbh= new SQLiteDBHelper(FarmaciPrincipioActivity.this);
		db = dbh.getReadableDatabase();
		
		// Inner join across formula, medicine, company and substance, so a formula with no
		// matching company or substance row is left out.
		Cursor tmpCursorFarmaco = db.rawQuery("SELECT TFA.ID_FARMACO, TAZ.NOME_AZIENDA, TFO.CODMINSAN, " +
				"TFO.TIPO_SCHEDA, TFO.ID_SCHEDA, TFO.ID_SCHEDA_RCP, " +
				"TFO.PREZZO, TFO.FORMULAZIONE, TFO.FORMA_FARMACEUTICA, TFA.NOME_FARMACO " +
				"FROM TB_FORMULA TFO, TB_FARMACO TFA, TB_AZIENDA TAZ, TB_SOSTANZA TSO " +
				"WHERE TFO.ID_FARMACO=TFA.ID_FARMACO " +
				"AND TAZ.ID_AZIENDA=TFO.ID_AZIENDA  AND TFO.ID_SOSTANZA=TSO.ID_SOSTANZA " +
				"AND TSO.NOME_SOSTANZA=?",new String[] {nomePrincipio});
		
		data = new ArrayList<HashMap<String, Object>>();
		
		// All arrays are sized from the cursor count and filled by the same index i, so the values
		// at index i in every array come from cursor row i.
		listaFarmaco = new String[tmpCursorFarmaco.getCount()];
		
		String[] idFarmaco = new String[tmpCursorFarmaco.getCount()];
		String[] codMinSanFarmaco = new String[tmpCursorFarmaco.getCount()];
		String[] nomeFarmaco = new String[tmpCursorFarmaco.getCount()];
		int[] tipoSchedaFarmaco = new int[tmpCursorFarmaco.getCount()];		
		String[] prezzoFarmaco = new String[tmpCursorFarmaco.getCount()];
		String[] formulazioneFarmaco = new String[tmpCursorFarmaco.getCount()];
		String[] formulazioneFormaFarmaco = new String[tmpCursorFarmaco.getCount()];
		String[] aziendaFarmaco = new String[tmpCursorFarmaco.getCount()];
		
		for(int i=0; i< tmpCursorFarmaco.getCount(); i++) {
			// A row that cannot be reached leaves nulls at index i and adds no map, so data can
			// then be shorter than listaFarmaco.
			if(tmpCursorFarmaco.moveToPosition(i)) {
				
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
				// TIPO_SCHEDA and ID_SCHEDA_RCP must be non-null here, since equals is called on
				// them. With ID_SCHEDA set and ID_SCHEDA_RCP "-1", an "R" row gets iconamono, and
				// any other type gets 0.
				if(tiposcheda_farmaco.equals("R")) {
					int indexIdScheda = tmpCursorFarmaco.getColumnIndex("ID_SCHEDA");
					int indexidSchedaRcp = tmpCursorFarmaco.getColumnIndex("ID_SCHEDA_RCP");
					// scelgo l'icona in base alle schede disponibili
					if(tmpCursorFarmaco.getString(indexIdScheda) != null && !tmpCursorFarmaco.getString(indexidSchedaRcp).equals("-1")) {
						tipoSchedaFarmaco[i] = R.drawable.iconarcp;
					}
					else {
						tipoSchedaFarmaco[i] = R.drawable.iconamono;
					}					
				}
				else {
					int indexIdScheda = tmpCursorFarmaco.getColumnIndex("ID_SCHEDA");
					int indexidSchedaRcp = tmpCursorFarmaco.getColumnIndex("ID_SCHEDA_RCP");
					// scelgo l'icona in base alle schede disponibili
					if(tmpCursorFarmaco.getString(indexIdScheda) != null && !tmpCursorFarmaco.getString(indexidSchedaRcp).equals("-1")) {
						tipoSchedaFarmaco[i] = R.drawable.iconarcp;
					}
					else {
						// 0 stands for no drawable, so the row shows no sheet icon.
						tipoSchedaFarmaco[i] = 0;						
					}
				}
				
				int indexPrezzo = tmpCursorFarmaco.getColumnIndex ("PREZZO");
				prezzoFarmaco[i] = "€ " + tmpCursorFarmaco.getString(indexPrezzo);
				
				int indexFormulazione = tmpCursorFarmaco.getColumnIndex ("FORMULAZIONE");
				String formulazione;
				// A null formulation becomes empty text in the list but a single space inside the
				// encoded strings. For example, FORMULAZIONE "10 mg" with FORMA_FARMACEUTICA null
				// gives "10 mg; " below.
				if (tmpCursorFarmaco.getString(indexFormulazione) == null) {
					formulazione = " ";
					formulazioneFarmaco[i] = "";
				}
				else {
					formulazione= tmpCursorFarmaco.getString(indexFormulazione);
					formulazioneFarmaco[i] = tmpCursorFarmaco.getString(indexFormulazione);
				}
				
				int indexForma = tmpCursorFarmaco.getColumnIndex("FORMA_FARMACEUTICA");
				String forma;
				if (tmpCursorFarmaco.getString(indexForma) == null) {
					forma= " ";
				}
				else {
					forma= tmpCursorFarmaco.getString(indexForma);
				}
				
				formulazioneFormaFarmaco[i] = formulazione + ";" + forma;
					
				int indexAzienda = tmpCursorFarmaco.getColumnIndex("NOME_AZIENDA");
				aziendaFarmaco[i] = tmpCursorFarmaco.getString(indexAzienda);
				
				
				// Five fields joined by "&%&" in this fixed order: id, name, ministry code,
				// formulation, form.
				listaFarmaco[i] = id_farmaco + "&%&" + nome_farmaco + "&%&" +codminsan_farmaco+ "&%&" + formulazione+ "&%&"+forma;
				
				HashMap<String, Object> newsMap= new HashMap<String, Object>();
				// toString is called on each value, so ID_FARMACO, NOME_FARMACO, CODMINSAN and
				// NOME_AZIENDA must be non-null or the loop throws.
				newsMap.put("idFarmaco", idFarmaco[i].toString());
				newsMap.put("nomeFarmaco",nomeFarmaco[i].toString());
				newsMap.put("codMinSanFarmaco", codMinSanFarmaco[i].toString());
				// Stored as an Integer resource id rather than a String, unlike every other value
				// in the map.
				newsMap.put("tipoSchedaFarmaco",tipoSchedaFarmaco[i]);
				newsMap.put("prezzoFarmaco", prezzoFarmaco[i].toString());
				newsMap.put("formulazioneFarmaco", formulazioneFarmaco[i].toString());
				newsMap.put("formulazioneFormaFarmaco",formulazioneFormaFarmaco[i].toString());
				newsMap.put("aziendaFarmaco",aziendaFarmaco[i].toString());
				
				data.add(newsMap);				
			} 			
		}
		
		// Every value has already been copied into the arrays and maps, so the cursor and database
		// can close before the adapter is built.
		tmpCursorFarmaco.close();
	
		db.close();
		dbh.close();
		
		
		//ADAPTER
    	String from[] = { "nomeFarmaco", "tipoSchedaFarmaco", "prezzoFarmaco", "formulazioneFarmaco", "aziendaFarmaco"};
    	int to[] = { R.id.nomeFarmaco, R.id.tipoScheda, R.id.prezzoFarmaco, R.id.formulazioneFarmaco, R.id.aziendaFarmaco};
		AlternateRowSimpleAdapter adapterFormula = new AlternateRowSimpleAdapter(this,data, R.layout.listfarmaci_layout, from,to);
		lvFormFarmaco.setAdapter(adapterFormula);
		
		
		//ONITEMCLICKLISTENER
			lvFormFarmaco.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, final View view, int position, long id) { 
					// getItem returns the map added to data for this position. Only String values
					// are read from it, so the cast is not checked against the Integer icon entry.
					SimpleAdapter adapter = (SimpleAdapter ) parent.getAdapter();
					@SuppressWarnings("unchecked")
					HashMap<String, String> row = (HashMap<String, String>) adapter.getItem(position);
					
					// schermi alti almeno 1024 pixel usano la versione tablet della scheda
					int height = getResources().getDisplayMetrics().heightPixels;
				    
					if (height > 1023){
						Intent intent = new Intent(FarmaciPrincipioActivity.this, SchedaFarmacoActivityTab.class);
						intent.putExtra("idFarmaco", row.get("idFarmaco"));
						intent.putExtra("nomeFarmaco", row.get("nomeFarmaco"));
						intent.putExtra("codMinSanFarmaco",row.get("codMinSanFarmaco"));
						intent.putExtra("formulazioneForma", row.get("formulazioneFormaFarmaco"));
						// Both branches send the same extras and differ only in the target class.
						intent.putExtra("listaFarmaco", listaFarmaco);
			    		intent.putExtra("position", position);
						startActivity(intent);						
					}					
					else{
						Intent intent = new Intent(FarmaciPrincipioActivity.this, SchedaFarmacoActivity.class);
						intent.putExtra("idFarmaco", row.get("idFarmaco"));
						intent.putExtra("nomeFarmaco", row.get("nomeFarmaco"));
						intent.putExtra("codMinSanFarmaco",row.get("codMinSanFarmaco"));
						intent.putExtra("formulazioneForma", row.get("formulazioneFormaFarmaco"));
						intent.putExtra("listaFarmaco", listaFarmaco);
						intent.putExtra("position", position);
			    		startActivity(intent);
					}
					
				} 
	    	});
	}
     
	/**
	 * Ridefinizione del comportamento del tasto Back
	 **/
	@Override
	public void onBackPressed() {
		System.out.println("Premuto il tasto back");
		// Sends the whole task to the background instead of finishing this screen, so the hardware
		// Back key hides the app while the on-screen button goes back one screen.
		moveTaskToBack(true);			
	}
	
}
