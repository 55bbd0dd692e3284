package it.telviza.android.FarmaciaFree;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;

public class ModPreferitiActivity extends Activity {
    
	/** Nome delle SharedPreferences per il salvataggio*/
	private static final String MY_PREFERENCES = "MyPref";

	/** Lista dei farmaci preferiti */
	private ListView lvFarmaco;

	/** Lista di supporto */
	private String[] listaFarmaco;

	/** Database */
	private SQLiteDatabase db;

	/** Check del tasto premuto */
	private String check = "";

	/** Barre e bottoni */
	private LinearLayout primoButtonBar;
	private LinearLayout secondoButtonBar;
	private Button indietro;
	private Button fine;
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
	private Button principi;
	private View principiCheck;
	private Button aziende;
	private Button aziendeCheck;
	private Button noteAIFA;
	private Button noteAIFACheck;
	private Button mieNote;
	private Button mieNoteCheck;
	private Button secondoAltro;
	private Button home;

	/** Bundle degli extras */
	private Bundle extras;

	/** Dati per la lista */
	private ArrayList<HashMap<String, Object>> data;

	/** Codici Minsan preferiti */
	private String idPreferiti;

	/** Adapter per la lista */
	private AlternateRowSimpleAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Prendere gli extras
		extras = getIntent().getExtras();

		setContentView(R.layout.modpreferiti_layout);

		// Mappare i bottoni
		indietro = (Button) findViewById(R.id.buttonIndietroModPreferiti);
		fine = (Button) findViewById(R.id.buttonFineModPreferiti);
		recenti = (Button) findViewById(R.id.buttonRecentiModPreferiti);
		recentiCheck = (Button) findViewById(R.id.buttonRecentiModPreferitiCheck);
		preferiti = (Button) findViewById(R.id.buttonPreferitiModPreferiti);
		preferitiCheck = (Button) findViewById(R.id.buttonPreferitiModPreferitiCheck);
		farmaci = (Button) findViewById(R.id.buttonFarmaciModPreferiti);
		farmaciCheck = (Button) findViewById(R.id.buttonFarmaciModPreferitiCheck);
		categorie = (Button) findViewById(R.id.buttonCategorieModPreferiti);
		categorieCheck = (Button) findViewById(R.id.buttonCategorieModPreferitiCheck);
		cerca = (Button) findViewById(R.id.buttonCercaModPreferiti);
		cercaCheck = (Button) findViewById(R.id.buttonCercaModPreferitiCheck);
		altro = (Button) findViewById(R.id.buttonAltroModPreferiti);
		principi = (Button) findViewById(R.id.buttonPrincipiModPreferiti);
		principiCheck = (Button) findViewById(R.id.buttonPrincipiModPreferitiCheck);
		aziende = (Button) findViewById(R.id.buttonAziendeModPreferiti);
		aziendeCheck = (Button) findViewById(R.id.buttonAziendeModPreferitiCheck);
		noteAIFA = (Button) findViewById(R.id.buttonNoteAIFAModPreferiti);
		noteAIFACheck = (Button) findViewById(R.id.buttonNoteAIFAModPreferitiCheck);
		mieNote = (Button) findViewById(R.id.buttonMieNoteModPreferiti);
		mieNoteCheck = (Button) findViewById(R.id.buttonMieNoteModPreferitiCheck);
		secondoAltro = (Button) findViewById(R.id.buttonSecondoAltroModPreferiti);

		// Mappare le bars
		primoButtonBar = (LinearLayout) findViewById(R.id.primoButtonBarModPreferiti);
		secondoButtonBar = (LinearLayout) findViewById(R.id.secondoButtonBarModPreferiti);

		// Mappare la lista
		lvFarmaco = (ListView) findViewById(R.id.listDataModPreferiti);

		// Listener per il bottone Indietro
		indietro.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Intent per avviare e passare l'extra ad altra attività
				Intent intent = new Intent(ModPreferitiActivity.this,
						PreferitiActivity.class);
				// Cancelling discards the toggles and returns to the favourites list without
				// writing preferences.
				intent.putExtra("check", "Preferiti");
				startActivity(intent);
				// Chiudere questa schermata
				finish();
			}
		});

		// Listener per il bottone Fine
		fine.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String tmpIdPreferiti = "";
				for (int i = 0; i < lvFarmaco.getCount(); i++) {
					HashMap<String, Object> map = (HashMap<String, Object>)adapter.getItem(i);
					// An entry is kept only while its icon is still R.drawable.delete; rows
					// toggled to R.drawable.deletepush are dropped from the saved list, so the
					// icon value is the selection state.
					if (map.get("check").equals(R.drawable.delete)) {
						// Prendere i valori
						String idFarm = map.get("idFarmaco").toString();
						String codMinSan = map.get("codMinSanFarmaco").toString();
						// The value was built in onCreate as formulazione + ";" + forma, with " "
						// standing in for a null part; the split keeps a trailing empty part (an
						// empty form), so it always yields two elements.
						String[] app_formulazioneFormaFarmaco = map.get("formulazioneFormaFarmaco").toString().split(";", -1);
						String formulazioneFarm = app_formulazioneFormaFarmaco[0];
						String formaFarmaceutica = app_formulazioneFormaFarmaco[1];
						// Scrivere i valori nel sistema di salvataggio
						if (tmpIdPreferiti != "") {
							// The codes are joined with "%&%", the same separator onCreate splits
							// on. For example, codes A, B and C are saved as "A%&%B%&%C".
							tmpIdPreferiti += "%&%" + codMinSan;
						}
						else {
							tmpIdPreferiti = codMinSan;
						}
					}
				}
				// Salvare nelle preferenze i codMinSan dei farmaci scelti
				SharedPreferences pref1 = getSharedPreferences(MY_PREFERENCES,MODE_PRIVATE);
				SharedPreferences.Editor editor = pref1.edit();
				// If every row was toggled off, clear() wipes the whole "MyPref" file, not just
				// "idPreferiti". Any other key kept there is lost too.
				if (tmpIdPreferiti.equals("")) {
					editor.clear();
					editor.commit();
				}
				else {
					// Both branches write the same value, so putString overwrites or creates the
					// key either way.
					if (pref1.contains("idPreferiti")) {
						editor.putString("idPreferiti", tmpIdPreferiti);
						editor.commit();
					}
					else {
						editor.putString("idPreferiti", tmpIdPreferiti);
						editor.commit();
					}
				}
				// Intent per avviare e passare l'extra ad altra attività
				Intent intent = new Intent(ModPreferitiActivity.this,
						PreferitiActivity.class);
				intent.putExtra("check", "Preferiti");
				startActivity(intent);
				// Chiudere questa schermata
				finish();
			}
		});

		// Listener per il bottone Recenti
		recenti.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Intent per avviare e passare l'extra ad altra attività
				Intent intent = new Intent(ModPreferitiActivity.this,
						RecentiActivity.class);
				intent.putExtra("check", "Recenti");
				startActivity(intent);
				// Chiudere questa schermata
				finish();
			}
		});

		// Listener per il bottone Farmaci
		farmaci.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Intent per avviare e passare l'extra ad altra attività
				Intent intent = new Intent(ModPreferitiActivity.this,
						FarmaciActivity.class);
				intent.putExtra("check", "Farmaci");
				startActivity(intent);
				// Chiudere questa schermata
				finish();
			}
		});

		// Listener per il bottone Categorie
		categorie.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Intent per avviare e passare l'extra ad altra attività
				Intent intent = new Intent(ModPreferitiActivity.this,
						CategorieActivity.class);
				intent.putExtra("check", "Categorie");
				startActivity(intent);
				// Chiudere questa schermata
				finish();
			}
		});

		// Listener per il bottone Cerca
		cerca.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Intent per avviare e passare l'extra ad altra attività
				Intent intent = new Intent(ModPreferitiActivity.this,
						CercaActivity.class);
				intent.putExtra("check", "Cerca");
				startActivity(intent);
				// Chiudere questa schermata
				finish();
			}
		});

		// Listener per il bottone Altro
		altro.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The two button bars alternate: only one is visible at a time, and
				// "altro"/"secondoAltro" swap them back and forth.
				secondoButtonBar.setVisibility(View.VISIBLE);
				primoButtonBar.setVisibility(View.GONE);
			}
		});

		// Listener per il bottone Principi
		principi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Intent per avviare e passare l'extra ad altra attività
				Intent intent = new Intent(ModPreferitiActivity.this,
						PrincipiAttiviActivity.class);
				intent.putExtra("check", "Principi");
				startActivity(intent);
				// Chiudere questa schermata
				finish();
			}
		});

		// Listener per il bottone Aziende
		aziende.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Intent per avviare e passare l'extra ad altra attività
				Intent intent = new Intent(ModPreferitiActivity.this,
						AziendeActivity.class);
				intent.putExtra("check", "Aziende");
				startActivity(intent);
				// Chiudere questa schermata
				finish();
			}
		});

		// Listener per il bottone Note_AIFA
		noteAIFA.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Intent per avviare e passare l'extra ad altra attività
				Intent intent = new Intent(ModPreferitiActivity.this,
						NoteAIFAActivity.class);
				intent.putExtra("check", "noteAIFA");
				startActivity(intent);
				// Chiudere questa schermata
				finish();
			}
		});

		// Listener per il bottone MieNote
		mieNote.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Intent per avviare e passare l'extra ad altra attività
				Intent intent = new Intent(ModPreferitiActivity.this,
						NoteMieActivity.class);
				intent.putExtra("check", "mieNote");
				startActivity(intent);
				// Chiudere questa schermata
				finish();
			}
		});

		// Listener per il bottone SecondoAltro
		secondoAltro.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				secondoButtonBar.setVisibility(View.GONE);
				primoButtonBar.setVisibility(View.VISIBLE);
			}
		});
		
		// Controllare quale è il precedente elemento premuto
		if (check.equals(""))
			primocheck();

		// Prendere i dati e caricarli nella lista
		SharedPreferences pref2 = getSharedPreferences(MY_PREFERENCES,MODE_PRIVATE);
		// The default text marks "no favourites saved". It is compared literally below, so the two
		// strings must stay identical.
		idPreferiti = pref2.getString("idPreferiti", "Non hai preferenze");
		int schedaMONO = R.drawable.iconamono;
		int schedaRCP = R.drawable.iconarcp;
		String sql;
		// The list, adapter and item listener are set only when a code list exists. Otherwise
		// adapter stays null and pressing Fine will fail on adapter.getItem, unless the ListView
		// count is zero.
		if (!idPreferiti.equals("-1") && !idPreferiti.equals("Non hai preferenze")) {
			// Prendere i codici Ministeriali Salvati
			SQLiteDBHelper helper = new SQLiteDBHelper(this);
			db = helper.getReadableDatabase(); 

			// Creare lista generale vuota
			data = new ArrayList<HashMap<String, Object>>(); 

			// Controllare se si tratta del primo o più medicinale
			if (idPreferiti.contains("%&%")) {
				// Prendere i valori di preferenza
				String app[] = idPreferiti.split("%&%");
				// Preparare array di supporto
				listaFarmaco = new String[app.length];
				String[] idFarmaco = new String[app.length];
				String[] codMinSanFarmaco = new String[app.length];
				String[] nomeFarmaco = new String[app.length];
				int[]    tipoSchedaFarmaco = new int[app.length];
				String[] prezzoFarmaco = new String[app.length];
				String[] formulazioneFarmaco = new String[app.length];
				String[] formulazioneFormaFarmaco = new String[app.length];
				String[] aziendaFarmaco = new String[app.length];
				// Ottenere i valori per la lista
				for (int i = 0; i < app.length; i++) {
					String codMinSan = app[i];
					sql = "SELECT TAZ.NOME_AZIENDA, TFO.ID_FARMACO, TFO.TIPO_SCHEDA, TFO.ID_SCHEDA, TFO.ID_SCHEDA_RCP, TFO.PREZZO, TFO.FORMULAZIONE, TFO.FORMA_FARMACEUTICA, TFA.NOME_FARMACO " +
							"FROM TB_FORMULA TFO,TB_FARMACO TFA, TB_AZIENDA TAZ " +
							"WHERE TFO.ID_FARMACO=TFA.ID_FARMACO AND TAZ.ID_AZIENDA=TFO.ID_AZIENDA AND TFO.CODMINSAN = ? ";
					String[] args = { codMinSan };
					Cursor tmpCursorFormula = db.rawQuery(sql,args);
					// A code with no matching row in TB_FORMULA is skipped silently. The visible
					// list can therefore be shorter than the saved list, and saving with Fine
					// drops those codes for good.
					if (tmpCursorFormula.moveToFirst() != false) {
						// Salvare informazioni da visualizzare
						int indexIdFarmaco = tmpCursorFormula.getColumnIndex("ID_FARMACO");
						String id_farmaco  = tmpCursorFormula.getString(indexIdFarmaco);
						idFarmaco[i] = id_farmaco;
						codMinSanFarmaco[i] = codMinSan;
						int indexNomeFarmaco = tmpCursorFormula.getColumnIndex("NOME_FARMACO");
						String nome_farmaco = tmpCursorFormula.getString(indexNomeFarmaco);
						nomeFarmaco[i] = nome_farmaco;
						int indexTipoScheda = tmpCursorFormula.getColumnIndex("TIPO_SCHEDA");
						String tiposcheda_farmaco = tmpCursorFormula.getString(indexTipoScheda);
						// The badge is RCP whenever ID_SCHEDA is non-null and ID_SCHEDA_RCP is not
						// "-1", whatever the type. When that test fails, type "R" falls back to
						// the MONO icon and any other type gets 0, which means no image.
						if (tiposcheda_farmaco.equals("R")) {
							// Avere il tipo di scheda (SE MONO RCP)
							int indexIdScheda = tmpCursorFormula.getColumnIndex("ID_SCHEDA");
							int indexidSchedaRcp = tmpCursorFormula.getColumnIndex("ID_SCHEDA_RCP");
							// If ID_SCHEDA is non-null but ID_SCHEDA_RCP is null, getString
							// returns null and equals throws.
							if (tmpCursorFormula.getString(indexIdScheda) != null && !tmpCursorFormula.getString(indexidSchedaRcp).equals("-1")) {
								// RCP
								tipoSchedaFarmaco[i] = schedaRCP;
							}
							else {
								// MONO!!!
								tipoSchedaFarmaco[i] = schedaMONO;
							}
						}
						else {
							// Avere il tipo di scheda (SE RCP)
							int indexIdScheda = tmpCursorFormula.getColumnIndex("ID_SCHEDA");
							int indexidSchedaRcp = tmpCursorFormula.getColumnIndex("ID_SCHEDA_RCP");
							if (tmpCursorFormula.getString(indexIdScheda) != null && !tmpCursorFormula.getString(indexidSchedaRcp).equals("-1")) {
								// RCP
								tipoSchedaFarmaco[i] = schedaRCP;
							}
							else {
								tipoSchedaFarmaco[i] = 0;
							}
						}
						int indexPrezzo = tmpCursorFormula.getColumnIndex("PREZZO");
						// The price is shown as-is, prefixed with the euro sign. A null PREZZO
						// renders as "€ null".
						String prezzo = "\u20ac " + tmpCursorFormula.getString(indexPrezzo);
						prezzoFarmaco[i] = prezzo;
						int indexFormulazione = tmpCursorFormula.getColumnIndex("FORMULAZIONE");
						String formulazione;
						// Avere la formulazione farmaceutica
						if (tmpCursorFormula.getString(indexFormulazione) == null) {
							// A null formulation becomes " " inside the combined string but "" in
							// the displayed field. The non-empty placeholder keeps both sides of
							// the ';' present for the split in Fine.
							formulazione = " ";
							formulazioneFarmaco[i] = "";
						}
						else {
							formulazione = tmpCursorFormula.getString(indexFormulazione);
							formulazioneFarmaco[i] = tmpCursorFormula.getString(indexFormulazione);
						}
						int indexForma = tmpCursorFormula.getColumnIndex("FORMA_FARMACEUTICA");
						String forma;
						// Avere la forma farmaceutica
						if (tmpCursorFormula.getString(indexForma) == null) {
							forma = " ";
						}
						else
							forma = tmpCursorFormula.getString(indexForma);
						String app2 = formulazione + ";" + forma;
						formulazioneFormaFarmaco[i] = app2;
						// NOME DELL'AZIENDA CHE PRODUCE IL FARMACO
						int indexAzienda = tmpCursorFormula.getColumnIndex("NOME_AZIENDA");
						aziendaFarmaco[i] = tmpCursorFormula.getString(indexAzienda);
						// listaFarmaco joins its fields with "&%&", a different separator from the
						// "%&%" used for saved preferences.
						listaFarmaco[i] = id_farmaco+"&%&"+nome_farmaco+"&%&"+codMinSan+"&%&"+formulazione+"&%&"+forma;
						// Caricarli nella lista
						HashMap<String, Object> newsMap = new HashMap<String, Object>();
						// Every loaded row starts as "kept". The "check" value holds the drawable
						// id, and that same id is shown in the deletePushModPreferiti view.
						newsMap.put("check", R.drawable.delete);
						// toString is called on each field, so a null ID_FARMACO, NOME_FARMACO or
						// NOME_AZIENDA from the query throws here.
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
			else {
				// Preparare array di supporto
				String[] idFarmaco = new String[1];
				String[] codMinSanFarmaco = new String[1];
				String[] nomeFarmaco = new String[1];
				int[]    tipoSchedaFarmaco = new int[1];
				String[] prezzoFarmaco = new String[1];
				String[] formulazioneFarmaco = new String[1];
				String[] formulazioneFormaFarmaco = new String[1];
				String[] aziendaFarmaco = new String[1];
				String codMinSan = idPreferiti;
				sql = "SELECT TAZ.NOME_AZIENDA, TFO.ID_FARMACO, TFO.TIPO_SCHEDA, TFO.ID_SCHEDA, TFO.ID_SCHEDA_RCP, TFO.PREZZO, TFO.FORMULAZIONE, TFO.FORMA_FARMACEUTICA, TFA.NOME_FARMACO " +
						"FROM TB_FORMULA TFO,TB_FARMACO TFA, TB_AZIENDA TAZ " +
						"WHERE TFO.ID_FARMACO=TFA.ID_FARMACO AND TAZ.ID_AZIENDA=TFO.ID_AZIENDA AND TFO.CODMINSAN = ? ";
				String[] args = { codMinSan };
				Cursor tmpCursorFormula = db.rawQuery(sql,args);
				if (tmpCursorFormula.moveToFirst() != false) {
					// Salvare informazioni da visualizzare
					int indexIdFarmaco = tmpCursorFormula.getColumnIndex("ID_FARMACO");
					String id_farmaco  = tmpCursorFormula.getString(indexIdFarmaco);
					idFarmaco[0] = id_farmaco;
					codMinSanFarmaco[0] = codMinSan;
					int indexNomeFarmaco = tmpCursorFormula.getColumnIndex("NOME_FARMACO");
					String nome_farmaco = tmpCursorFormula.getString(indexNomeFarmaco);
					nomeFarmaco[0] = nome_farmaco;
					int indexTipoScheda = tmpCursorFormula.getColumnIndex("TIPO_SCHEDA");
					String tiposcheda_farmaco = tmpCursorFormula.getString(indexTipoScheda);
					if (tiposcheda_farmaco.equals("R")) {
						// Avere il tipo di scheda (SE MONO RCP)
						int indexIdScheda = tmpCursorFormula.getColumnIndex("ID_SCHEDA");
						int indexidSchedaRcp = tmpCursorFormula.getColumnIndex("ID_SCHEDA_RCP");
						if (tmpCursorFormula.getString(indexIdScheda) != null && !tmpCursorFormula.getString(indexidSchedaRcp).equals("-1")) {
							// RCP
							tipoSchedaFarmaco[0] = schedaRCP;
						}
						else {
							// MONO!!!
							tipoSchedaFarmaco[0] = schedaMONO;
						}
					}
					else {
						// Avere il tipo di scheda (SE RCP)
						int indexIdScheda = tmpCursorFormula.getColumnIndex("ID_SCHEDA");
						int indexidSchedaRcp = tmpCursorFormula.getColumnIndex("ID_SCHEDA_RCP");
						if (tmpCursorFormula.getString(indexIdScheda) != null && !tmpCursorFormula.getString(indexidSchedaRcp).equals("-1")) {
							// RCP
							tipoSchedaFarmaco[0] = schedaRCP;
						}
						else {
							tipoSchedaFarmaco[0] = 0;
						}
					}
					int indexPrezzo = tmpCursorFormula.getColumnIndex("PREZZO");
					String prezzo = "\u20ac " + tmpCursorFormula.getString(indexPrezzo);
					prezzoFarmaco[0] = prezzo;
					int indexFormulazione = tmpCursorFormula.getColumnIndex("FORMULAZIONE");
					String formulazione;
					// Avere la formulazione farmaceutica
					if (tmpCursorFormula.getString(indexFormulazione) == null) {
						formulazione = " ";
						formulazioneFarmaco[0] = "";
					}
					else {
						formulazione = tmpCursorFormula.getString(indexFormulazione);
						formulazioneFarmaco[0] = tmpCursorFormula.getString(indexFormulazione);
					}
					int indexForma = tmpCursorFormula.getColumnIndex("FORMA_FARMACEUTICA");
					String forma;
					// Avere la forma farmaceutica
					if (tmpCursorFormula.getString(indexForma) == null) {
						forma = " ";
					}
					else
						forma = tmpCursorFormula.getString(indexForma);
					String app2 = formulazione + ";" + forma;
					formulazioneFormaFarmaco[0] = app2;
					// NOME DELL'AZIENDA CHE PRODUCE IL FARMACO
					int indexAzienda = tmpCursorFormula.getColumnIndex("NOME_AZIENDA");
					aziendaFarmaco[0] = tmpCursorFormula.getString(indexAzienda);

					HashMap<String, Object> newsMap = new HashMap<String, Object>();
					newsMap.put("check", R.drawable.delete);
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

			// The cursors are already closed at this point, and the row data has been copied into
			// plain maps, so the database is not needed after loading.
			db.close();
			helper.close();


			// The from keys and the view ids in the next line are matched by position and must
			// stay the same length and order.
			String[] from = { "check", "nomeFarmaco", "tipoSchedaFarmaco", "prezzoFarmaco", "formulazioneFarmaco", "aziendaFarmaco" };
			adapter = new AlternateRowSimpleAdapter(this, data, R.layout.listfarmacimod_layout , from,
					new int[] { R.id.deletePushModPreferiti, R.id.nomeModFarmaco, R.id.tipoModScheda, R.id.prezzoModFarmaco, R.id.formulazioneModFarmaco, R.id.aziendaModFarmaco });
			lvFarmaco.setAdapter(adapter);
			lvFarmaco.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	                 // Prendo l'adapter della listView
	                 adapter = (AlternateRowSimpleAdapter) parent.getAdapter();
	                 // Prendo la mappa di elementi nella posizione cliccata
	                 HashMap<String, Object> map = (HashMap<String, Object>) adapter.getItem(position);
	                 // Tapping a row flips its state between delete and deletepush. Nothing is
	                 // saved until Fine is pressed.
	                 if (map.get("check").equals(R.drawable.delete)) {
		                 // Sostituisco il valore del check con l'immagine premuta
		                 map.put("check", R.drawable.deletepush);
	                 }
	                 else {
		                 // Sostituisco il valore del check con l'immagine non premuta
		                 map.put("check", R.drawable.delete);
	                 }
	                 // Only the changed row is redrawn; the list keeps its scroll position
	                 adapter.notifyDataSetChanged();
	            }
			});
		}
	}

	/** Controllo sul primo precedente elemento premuto */
	private void primocheck() {
		// This assumes the launching intent carries a "check" extra. A null extras Bundle or a
		// missing key will throw on the next line.
		check = extras.getString("check");
		// Only the navigation button matching the caller's tag is swapped for its highlighted
		// "Check" twin. An unknown tag leaves every button in its normal state.
		if (check.equals("Recenti")) {
			// Settare visibile bottone check
			recentiCheck.setVisibility(View.VISIBLE);
			// Settare invisibile bottone normale
			recenti.setVisibility(View.GONE);
		}
		if (check.equals("Preferiti")) {
			// Settare visibile bottone check
			preferitiCheck.setVisibility(View.VISIBLE);
			// Settare invisibile bottone normale
			preferiti.setVisibility(View.GONE);
		}
		if (check.equals("Farmaci")) {
			// Settare visibile bottone check
			farmaciCheck.setVisibility(View.VISIBLE);
			// Settare invisibile bottone normale
			farmaci.setVisibility(View.GONE);
		}
		if (check.equals("Categorie")) {
			// Settare visibile bottone check
			categorieCheck.setVisibility(View.VISIBLE);
			// Settare invisibile bottone normale
			categorie.setVisibility(View.GONE);
		}
		if (check.equals("Cerca")) {
			// Settare visibile bottone check
			cercaCheck.setVisibility(View.VISIBLE);
			// Settare invisibile bottone normale
			cerca.setVisibility(View.GONE);
		}
		if (check.equals("Principi")) {
			// Settare visibile bottone check
			principiCheck.setVisibility(View.VISIBLE);
			// Settare invisibile bottone normale
			principi.setVisibility(View.GONE);
		}
		if (check.equals("Aziende")) {
			// Settare visibile bottone check
			aziendeCheck.setVisibility(View.VISIBLE);
			// Settare invisibile bottone normale
			aziende.setVisibility(View.GONE);
		}
		if (check.equals("noteAIFA")) {
			// Settare visibile bottone check
			noteAIFACheck.setVisibility(View.VISIBLE);
			// Settare invisibile bottone normale
			noteAIFA.setVisibility(View.GONE);
		}
		if (check.equals("mieNote")) {
			// Settare visibile bottone check
			mieNoteCheck.setVisibility(View.VISIBLE);
			// Settare invisibile bottone normale
			mieNote.setVisibility(View.GONE);
		}
	}

	/**
	 * Riscrittura del tasto Back
	 */
	@Override
	public void onBackPressed() {
		// Back sends the whole task to the background instead of finishing this screen, so unsaved
		// toggles stay in place while the activity is alive.
		System.out.println("Premuto il tasto back");
		moveTaskToBack(true);
	}
}
