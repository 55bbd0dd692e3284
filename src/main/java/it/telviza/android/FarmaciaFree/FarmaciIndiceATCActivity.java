/*
 * Shows the drugs filed under the ATC code passed in the launching intent's "indiceATC" extra,
 * using two lists on one screen. onCreate queries the distinct drug ids for that code, then looks
 * up each drug's name and how many formulations it has under the code, and fills the first list,
 * appending the count in parentheses when it is not 1. Tapping such a name runs a joined query for
 * its formulations, hides the first list and shows the second, and swaps the exit button for one
 * that returns to the category. Tapping a single-formulation name or a formulation row opens
 * SchedaFarmacoActivityTab when the screen is taller than 1023 pixels, otherwise
 * SchedaFarmacoActivity. Each query phase opens and closes its own database through
 * SQLiteDBHelper.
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

public class FarmaciIndiceATCActivity extends Activity {

	/**
	 * Header text: "Categoria <code>" for the drug list, replaced by the drug name while
	 * formulations are shown.
	 */
	private TextView intestazione;
	private Bundle extras;
	private SQLiteDatabase db;
	private Button indietro;
	private Button indietroClasse;
	/**
	 * ATC code from the extras, bound as the query parameter at both list levels.
	 */
	private String nomeClasseATC;
	/**
	 * Kept across loop iterations, so a count query with no row leaves the previous drug's value
	 * in place.
	 */
	private String num_farmaco;
	private String nome_farmaco;
	/**
	 * lv (drugs) and lvFarmaco (formulations) are toggled so only one is visible at a time.
	 */
	private ListView lv;
	private ListView lvFarmaco;
	

	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requires the launching intent to carry extras with an "indiceATC" string.
		extras = getIntent().getExtras();  
        setContentView(R.layout.farmaciatc_layout);
        intestazione = (TextView)findViewById(R.id.intestazioneFarmaciATC);
        nomeClasseATC = extras.getString("indiceATC");
        String intestaz="Categoria "+nomeClasseATC;
        intestazione.setText(intestaz);
        indietro = (Button)findViewById(R.id.indietroFarmaciATC);
        indietroClasse = (Button)findViewById(R.id.indietroClasseFarmaciATC);
        // The category button carries the same "Categoria ..." text so its click can copy it back
        // into the header.
        indietroClasse.setText(intestaz);
        lv = (ListView)findViewById(R.id.listDataFarmaciATC);
        lvFarmaco = (ListView) findViewById(R.id.listFarmacoFarmaciATC);		
		
		
		indietro.setOnClickListener(new View.OnClickListener() {     
				
			public void onClick(View v) {     
				finish();     
			}     
		});
		// Restores the drug-list state: first list and exit button visible, formulation list and
		// this button hidden.
		indietroClasse.setOnClickListener(new View.OnClickListener() {     
			
			public void onClick(View v) {     
				intestazione.setText(indietroClasse.getText());
				lv.setVisibility(View.VISIBLE);
				lvFarmaco.setVisibility(View.GONE);
				indietroClasse.setVisibility(View.GONE);
				indietro.setVisibility(View.VISIBLE);
			}     
		});
		SQLiteDBHelper dbh = new SQLiteDBHelper(FarmaciIndiceATCActivity.this);
		 // Open the database.
		db = dbh.getReadableDatabase();
		// DISTINCT gives one row per drug even when it has several formulations under this code.
		Cursor tmpCursorIdFarmaco = db.rawQuery("SELECT DISTINCT ID_FARMACO FROM TB_FORMULA WHERE CODICE_ATC = ? ", new String[] {nomeClasseATC}); 
		String [] classeATC = new String[tmpCursorIdFarmaco.getCount()];
		String [] nomeFarmaco = new String[tmpCursorIdFarmaco.getCount()];
		ArrayList<HashMap<String, Object>> nomeFarm = new ArrayList<HashMap<String,Object>>();
	     for (int i=0; i<tmpCursorIdFarmaco.getCount(); i++) {
			HashMap<String, Object> newsMapFarm = new HashMap<String, Object>();
			if (tmpCursorIdFarmaco.moveToPosition(i)) {
				String id_farmaco = tmpCursorIdFarmaco.getString(0); 	
				Cursor tmpCursorNomeFarmaco = db.rawQuery("SELECT NOME_FARMACO FROM TB_FARMACO WHERE ID_FARMACO = ? ",new String[] {id_farmaco});
				// Counts the formulation rows of this drug under the same ATC code, read back as a
				// string.
				Cursor tmpCursorNumeroFarmaco = db.rawQuery("SELECT COUNT(*) FROM TB_FORMULA WHERE ID_FARMACO =? AND CODICE_ATC =? ",new String[] {id_farmaco,nomeClasseATC});
				if (tmpCursorNomeFarmaco.moveToFirst()) {
					nome_farmaco = tmpCursorNomeFarmaco.getString(0);
				}	
				tmpCursorNomeFarmaco.close();	
				if (tmpCursorNumeroFarmaco.moveToFirst()) {
					num_farmaco = tmpCursorNumeroFarmaco.getString(0);
				}	
				tmpCursorNumeroFarmaco.close();
				// A count of "1" shows the bare name; a count of "3" gives "Name(3)", and that "("
				// is the marker the click handler tests to decide whether to expand.
				if (num_farmaco.equals("1")) {
					classeATC[i] = nomeClasseATC;
					nomeFarmaco[i] = nome_farmaco;
				} else {
					classeATC[i] = nomeClasseATC;
					nomeFarmaco[i] = nome_farmaco + "(" + num_farmaco + ")" ;
				}	
				newsMapFarm.put("classeATC", classeATC[i]);
				newsMapFarm.put("nomeFarmaco", nomeFarmaco[i]);
				nomeFarm.add(newsMapFarm);
			}	
		}
	     
	     
		
		 // All cursors are closed before the database, and the db field is left closed until a
		 // click reopens it.
		 tmpCursorIdFarmaco.close();
		 db.close();
		 dbh.close();							
	   
		String[] fromData = new String[] {"classeATC","nomeFarmaco"};
		// fromData keys and the view ids pair up by position: "classeATC" to the code view,
		// "nomeFarmaco" to the name view.
		AlternateRowSimpleAdapter adapterData = new AlternateRowSimpleAdapter(this,nomeFarm, R.layout.listfarmaciatc_layout,fromData, new int[] {R.id.classeATCFarmaciATC,R.id.nomeFarmacoFarmaciATC});
		lv.setAdapter(adapterData);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			
			
			
			// Rebuilt on every expanding click and held in this field so the nested formulation
			// listener can send it with the tapped position.
			private String[] listaFarmaco;
			private ArrayList<HashMap<String, Object>> data;

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Get the item that was clicked
				SimpleAdapter adapter = (SimpleAdapter) parent.getAdapter();
				@SuppressWarnings("unchecked")
				HashMap<String, String> row = (HashMap<String, String>)adapter.getItem(position);
				String farmaco = (String) row.get("nomeFarmaco");
				String classeATC = (String) row.get("classeATC");
				// A "(" in the shown name means the drug has several formulations, so its rows are
				// listed here instead of a sheet being opened directly.
				if (farmaco.contains("(")) {
					indietroClasse.setVisibility(View.VISIBLE);
					indietro.setVisibility(View.GONE);
					// Strips the count suffix, e.g. "Name(3)" becomes "Name", so the name matches
					// NOME_FARMACO in the query.
					farmaco = farmaco.substring(0, farmaco.indexOf("("));
					SQLiteDBHelper dbh = new SQLiteDBHelper(FarmaciIndiceATCActivity.this);
					 // Open the database.
					db = dbh.getReadableDatabase();
					// Joins formulation, drug and company rows, filtered by drug name and the same
					// ATC code, one row per formulation.
					Cursor tmpCursorFarmaco = db.rawQuery("SELECT TFA.ID_FARMACO, TAZ.NOME_AZIENDA, TFO.CODMINSAN, TFO.TIPO_SCHEDA, TFO.ID_SCHEDA, TFO.ID_SCHEDA_RCP, TFO.PREZZO, TFO.FORMULAZIONE, TFO.FORMA_FARMACEUTICA, TFA.NOME_FARMACO FROM TB_FORMULA TFO, TB_FARMACO TFA, TB_AZIENDA TAZ WHERE TFO.ID_FARMACO=TFA.ID_FARMACO AND TAZ.ID_AZIENDA=TFO.ID_AZIENDA  AND TFA.NOME_FARMACO=? AND TFO.CODICE_ATC= ?", new String[] {farmaco,classeATC});
					 
					
					 data = new ArrayList<HashMap<String, Object>>();
					 listaFarmaco = new String[tmpCursorFarmaco.getCount()];
					 String [] idFarmaco = new String[tmpCursorFarmaco.getCount()];
					 String [] codMinSanFarmaco = new String[tmpCursorFarmaco.getCount()];
					 String [] nomeFarmaco = new String[tmpCursorFarmaco.getCount()];
					 int [] tipoSchedaFarmaco = new int[tmpCursorFarmaco.getCount()];
					 String [] prezzoFarmaco = new String[tmpCursorFarmaco.getCount()];
					 String [] formulazioneFarmaco = new String[tmpCursorFarmaco.getCount()];
					 String [] formulazioneFormaFarmaco = new String[tmpCursorFarmaco.getCount()];
					 String [] aziendaFarmaco = new String[tmpCursorFarmaco.getCount()];
					
					 for (int i=0; i<tmpCursorFarmaco.getCount(); i++) {
						  
					  
					  	if (tmpCursorFarmaco.moveToPosition(i)) {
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
							// The iconarcp icon is used when ID_SCHEDA is non-null and
							// ID_SCHEDA_RCP is not "-1"; otherwise type "R" gets iconamono and any
							// other type gets 0 instead of a drawable id.
							if (tiposcheda_farmaco.equals("R")) {
								int indexIdScheda = tmpCursorFarmaco.getColumnIndex("ID_SCHEDA");
								int indexidSchedaRcp = tmpCursorFarmaco.getColumnIndex("ID_SCHEDA_RCP");
								if (tmpCursorFarmaco.getString(indexIdScheda) != null && !tmpCursorFarmaco.getString(indexidSchedaRcp).equals("-1")) {
									tipoSchedaFarmaco[i] = R.drawable.iconarcp;
								} else {
									tipoSchedaFarmaco[i] = R.drawable.iconamono;
								}
							} else {
								int indexIdScheda = tmpCursorFarmaco.getColumnIndex("ID_SCHEDA");
								int indexidSchedaRcp = tmpCursorFarmaco.getColumnIndex("ID_SCHEDA_RCP");
								if (tmpCursorFarmaco.getString(indexIdScheda) != null && !tmpCursorFarmaco.getString(indexidSchedaRcp).equals("-1")) {
									tipoSchedaFarmaco[i] = R.drawable.iconarcp;
								} else {
									tipoSchedaFarmaco[i] = 0;	
								}
							}	
						
							int indexPrezzo = tmpCursorFarmaco.getColumnIndex("PREZZO");
							prezzoFarmaco[i] ="\u20ac "+ tmpCursorFarmaco.getString(indexPrezzo);
							int indexFormulazione = tmpCursorFarmaco.getColumnIndex("FORMULAZIONE");
							String formulazione = "";
							// A null formulation becomes " " in the composite strings but "" in
							// the displayed column.
							if (tmpCursorFarmaco.getString(indexFormulazione) == null) {
								formulazione = " ";
								formulazioneFarmaco[i] = "";
							} else {	
								formulazione = tmpCursorFarmaco.getString(indexFormulazione);
								formulazioneFarmaco[i] = tmpCursorFarmaco.getString(indexFormulazione);
							}	
							int indexForma = tmpCursorFarmaco.getColumnIndex("FORMA_FARMACEUTICA");
							String forma = "";
							if (tmpCursorFarmaco.getString(indexForma) == null) {
								forma = " ";
							} else {	
								forma = tmpCursorFarmaco.getString(indexForma);
							}	
							// Joins formulation and form with ";", e.g. a null formulation and
							// form "F" give " ;F".
							formulazioneFormaFarmaco[i] = formulazione + ";" + forma;
							int indexAzienda = tmpCursorFarmaco.getColumnIndex("NOME_AZIENDA");
							aziendaFarmaco[i] = tmpCursorFarmaco.getString(indexAzienda);
							// Fields joined with "&%&" in the order id, name, code, formulation,
							// form; index i matches the row's list position, which is sent
							// alongside as "position".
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
					 // Closes cursor, database and helper before the adapter is built, since the
					 // rows are already copied into data.
					 tmpCursorFarmaco.close();
					 db.close();
					 dbh.close();							
				   
					 // from keys and the target view ids pair up by position, so both arrays must
					 // change together.
					 String[] from = new String[] {"nomeFarmaco","tipoSchedaFarmaco","prezzoFarmaco","formulazioneFarmaco","aziendaFarmaco"};
					 AlternateRowSimpleAdapter adapterFormula = new AlternateRowSimpleAdapter(FarmaciIndiceATCActivity.this, data,R.layout.listfarmaci_layout,from, new int[] {R.id.nomeFarmaco,R.id.tipoScheda,R.id.prezzoFarmaco,R.id.formulazioneFarmaco,R.id.aziendaFarmaco});
					 // The header shows the stripped name while indietroClasse still holds the
					 // category text for restoring.
					 intestazione.setText(farmaco);
					 lv.setVisibility(View.GONE);
					 lvFarmaco.setVisibility(View.VISIBLE);
					 lvFarmaco.setAdapter(adapterFormula);
					 // A new listener is attached on each expansion, so it always refers to the
					 // current listaFarmaco.
					 lvFarmaco.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								// Get the item that was clicked
								SimpleAdapter adapter = (SimpleAdapter) parent.getAdapter();
								@SuppressWarnings("unchecked")
								HashMap<String, String> row = (HashMap<String, String>)adapter.getItem(position);
								// Screen height in pixels picks the activity: above 1023 opens
								// SchedaFarmacoActivityTab.
								int height = getResources().getDisplayMetrics().heightPixels;
								if (height > 1023) {
									Intent intent = new Intent(FarmaciIndiceATCActivity.this, SchedaFarmacoActivityTab.class);
							        intent.putExtra("idFarmaco", row.get("idFarmaco"));
							    	intent.putExtra("nomeFarmaco", row.get("nomeFarmaco"));
							    	intent.putExtra("codMinSanFarmaco", row.get("codMinSanFarmaco"));
							    	intent.putExtra("formulazioneForma", row.get("formulazioneFormaFarmaco"));
							    	intent.putExtra("listaFarmaco",listaFarmaco);
							    	intent.putExtra("position", position);
							        startActivity(intent);
								} else {
									Intent intent = new Intent(FarmaciIndiceATCActivity.this, SchedaFarmacoActivity.class);
							        intent.putExtra("idFarmaco", row.get("idFarmaco"));
							    	intent.putExtra("nomeFarmaco", row.get("nomeFarmaco"));
							    	intent.putExtra("codMinSanFarmaco", row.get("codMinSanFarmaco"));
							    	intent.putExtra("formulazioneForma", row.get("formulazioneFormaFarmaco"));
							    	intent.putExtra("listaFarmaco",listaFarmaco);
							    	intent.putExtra("position", position);
							        startActivity(intent);
								}							        
								}	
							});		
				} else {	
					// A single-formulation drug passes only its name, without id, code or the
					// formulation list.
					int height = getResources().getDisplayMetrics().heightPixels;
					if (height > 1023) {
						Intent intent = new Intent(FarmaciIndiceATCActivity.this, SchedaFarmacoActivityTab.class);
				    	intent.putExtra("nomeFarmaco", row.get("nomeFarmaco"));
				        startActivity(intent);
					} else {
						Intent intent = new Intent(FarmaciIndiceATCActivity.this, SchedaFarmacoActivity.class);
				    	intent.putExtra("nomeFarmaco", row.get("nomeFarmaco"));
				        startActivity(intent);
					}	
				}   
			}
		});	

	}	
	

	
	/**
	 * Back sends the whole task to the background instead of finishing; the indietro button is
	 * what finishes this screen.
	 */
	@Override
	public void onBackPressed() {
		System.out.println("Premuto il tasto back");
		moveTaskToBack(true);
	}	


	
}
