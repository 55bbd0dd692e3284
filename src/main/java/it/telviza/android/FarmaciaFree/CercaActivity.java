package it.telviza.android.FarmaciaFree;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class CercaActivity extends Activity {
	
	// riferimento al database
	private SQLiteDatabase db;
	private ArrayList<HashMap<String, Object>> listaFarmaci;
	// variabili per la lista ricerca cerca
	private ArrayList<HashMap<String, Object>> data;
	private HashMap<String, Object> farmaco;
	private ListView lvFarmaci;
	private TextView empty;
	private Bundle extras;
	private String check = "";
	private ListView lv;
	private EditText filterText;
	private EditText filterTextFarmaco;
	// dichiarazione dei button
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
	private Button buttonAvvia;
	private Button buttonAnnulla;
	private Button buttonAvviaFarmaco;
	private Button buttonAnnullaFarmaco;
	private LinearLayout primoButtonBar;
	private LinearLayout secondoButtonBar;
	private TextView intestazione;
	private String parola;
	private LinearLayout centerCercaLayout;
	private LinearLayout listCercaLayout;
	private ScrollView scrollCenterLayout;
	private LinearLayout listFarmacoCercaLayout;
	// dichiarazione dei LinearLayout
	private LinearLayout indicazioniLayout;
	private LinearLayout controIndicazioniLayout;
	private LinearLayout interazioniLayout;
	private LinearLayout effettiLayout;
	private LinearLayout tuttoLayout;
	private ImageView spuntaIndicazioni;
	private ImageView spuntaControIndicazioni;
	private ImageView spuntaInterazioni;
	private ImageView spuntaEffetti;
	private ImageView spuntaTutto;
	// check per memorizzare i radiobutton
	private Boolean checkIndicazioni = false;
	private Boolean checkControIndicazioni = false;
	private Boolean checkInterazioni = false;
	private Boolean checkEffetti = false;
	private Boolean checkTutto = false;
	
	// adapter per contenere gli items ai quali assegnare l'intestazione
	private SeparatedListAdapter myadapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// riceve il bundle dall'activity chiamante per capire da dove si proviene
		extras = getIntent().getExtras();
		
		// carica il layout del Cerca da XML
		setContentView(R.layout.cerca_layout);
		
		// recupero l'altezza in PIXEL parte l'activity
		int height = getResources().getDisplayMetrics().heightPixels;
		// se l'altezza è minore di 1023 allora è un microsmartphone
		if (height < 1023) {
			TextView textIndicazioni = (TextView) findViewById(R.id.textViewIndicazioniLarge);
			TextView textControIndicazioni = (TextView) findViewById(R.id.textViewControIndicazioniLarge);
			TextView textInterazioni = (TextView) findViewById(R.id.textViewInterazioniLarge);
			TextView textEffetti = (TextView) findViewById(R.id.textViewEffettiLarge);
			TextView textTutto = (TextView) findViewById(R.id.textViewTuttoLarge);
			
			TextView textIndicazioniMS = (TextView) findViewById(R.id.textViewIndicazioni);
			TextView textControIndicazioniMS = (TextView) findViewById(R.id.textViewControIndicazioni);
			TextView textInterazioniMS = (TextView) findViewById(R.id.textViewInterazioni);
			TextView textEffettiMS = (TextView) findViewById(R.id.textViewEffetti);
			TextView textTuttoMS = (TextView) findViewById(R.id.textViewTutto);
			
			textIndicazioni.setVisibility(View.GONE);
			textControIndicazioni.setVisibility(View.GONE);
			textInterazioni.setVisibility(View.GONE);
			textEffetti.setVisibility(View.GONE);
			textTutto.setVisibility(View.GONE);
			
			textIndicazioniMS.setVisibility(View.VISIBLE);
			textControIndicazioniMS.setVisibility(View.VISIBLE);
			textInterazioniMS.setVisibility(View.VISIBLE);
			textEffettiMS.setVisibility(View.VISIBLE);
			textTuttoMS.setVisibility(View.VISIBLE);
		}
		
		// recupero l'intestazione, la lista ed il layout della ricerca per la visualizzazione
		// oppure la nascondo
		intestazione = (TextView) findViewById(R.id.intestazioneCerca);
		listCercaLayout = (LinearLayout) findViewById(R.id.listCercaLayout);
		scrollCenterLayout = (ScrollView) findViewById(R.id.scrollCerca);
		centerCercaLayout = (LinearLayout) findViewById(R.id.centerCercaLayout);
		listFarmacoCercaLayout = (LinearLayout) findViewById(R.id.listFarmacoCercaLayout);
		// recupero i LinearLayout delle opzioni di ricerca
		indicazioniLayout = (LinearLayout) findViewById(R.id.indicazioniLayout);
		controIndicazioniLayout = (LinearLayout) findViewById(R.id.controIndicazioniLayout);
		interazioniLayout = (LinearLayout) findViewById(R.id.interazioniLayout);
		effettiLayout = (LinearLayout) findViewById(R.id.effettiLayout);
		tuttoLayout = (LinearLayout) findViewById(R.id.tuttoLayout);
		// recupero la spunta
		spuntaIndicazioni = (ImageView) findViewById(R.id.spuntaIndicazioni);
		spuntaControIndicazioni = (ImageView) findViewById(R.id.spuntaControIndicazioni);
		spuntaInterazioni = (ImageView) findViewById(R.id.spuntaInterazioni);
		spuntaEffetti = (ImageView) findViewById(R.id.spuntaEffetti);
		spuntaTutto = (ImageView) findViewById(R.id.spuntaTutto);
		// carico il button home
		home = (Button) findViewById(R.id.homeButtonCerca);
		// carico il button indietro
		indietro = (Button) findViewById(R.id.indietroCerca);
		// carico il button recenti
		recenti = (Button) findViewById(R.id.buttonRecentiCerca);
		// carico il button recenti con l'immagine grigia
		recentiCheck = (Button) findViewById(R.id.buttonRecentiCercaCheck);
		// carico il button preferiti
		preferiti = (Button) findViewById(R.id.buttonPreferitiCerca);
		// carico il button preferiti con l'immagine grigia
		preferitiCheck = (Button) findViewById(R.id.buttonPreferitiCercaCheck);
		// carico il button farmaci
		farmaci = (Button) findViewById(R.id.buttonFarmaciCerca);
		// carico il button farmaci con l'immagine grigia
		farmaciCheck = (Button) findViewById(R.id.buttonFarmaciCercaCheck);
		// carico il button categorie
		categorie = (Button) findViewById(R.id.buttonCategorieCerca);
		// carico il button categorie con l'immagine grigia
		categorieCheck = (Button) findViewById(R.id.buttonCategorieCercaCheck);
		// carico il button cerca
		cerca = (Button) findViewById(R.id.buttonCercaCerca);
		// carico il button cerca con l'immagine grigia
		cercaCheck = (Button) findViewById(R.id.buttonCercaCercaCheck);
		// carico il button altro
		altro = (Button) findViewById(R.id.buttonAltroCerca);
		// carico il button principi
		principi = (Button) findViewById(R.id.buttonPrincipiCerca);
		// carico il button principi con l'immagine grigia
		principiCheck = (Button) findViewById(R.id.buttonPrincipiCercaCheck);
		// carico il button aziende
		aziende = (Button) findViewById(R.id.buttonAziendeCerca);
		// carico il button aziende con l'immagine grigia
		aziendeCheck = (Button) findViewById(R.id.buttonAziendeCercaCheck);
		// carico il button noteAIFA
		noteAIFA = (Button) findViewById(R.id.buttonNoteAIFACerca);
		// carico il button noteAIFA con l'immagine grigia
		noteAIFACheck = (Button) findViewById(R.id.buttonNoteAIFACercaCheck);
		// carico il button mie note
		mieNote = (Button) findViewById(R.id.buttonMieNoteCerca);
		// carico il button mie note con l'immagine grigia
		mieNoteCheck = (Button) findViewById(R.id.buttonMieNoteCercaCheck);
		// carico il button altro del secondo layout
		secondoAltro = (Button) findViewById(R.id.buttonSecondoAltroCerca);
		
		// carico i due linear layout con i due button
		primoButtonBar = (LinearLayout) findViewById(R.id.primoButtonBarCerca);
		secondoButtonBar = (LinearLayout) findViewById(R.id.secondoButtonBarCerca);
		
		// carico i due button Avvia e Annulla
		buttonAvvia = (Button) findViewById(R.id.avviaRicCerca);
		buttonAnnulla = (Button) findViewById(R.id.anullaRicCerca);
		
		lvFarmaci = (ListView) findViewById(R.id.ListFarmacoCerca);
		empty = (TextView) findViewById(R.id.emptyCerca);
		
		lv = (ListView) findViewById(R.id.ListFarmacoFormulazioneCerca);
		// carico il filtro per la ricerca
		filterText = (EditText) findViewById(R.id.search_boxMainCerca);
		// carico il filtro per la ricerca nella lista dei farmaci
		filterTextFarmaco = (EditText) findViewById(R.id.search_boxMainFarmacoCerca);
		
		// carico gli altri due button di avvia e annulla
		buttonAvviaFarmaco = (Button) findViewById(R.id.avviaRicFarmacoCerca);
		buttonAnnullaFarmaco = (Button) findViewById(R.id.anullaRicFarmacoCerca);
		
		// carico i drawable creati in XML
		Drawable drawableInizio = getResources().getDrawable(R.drawable.shape_inizio);
		Drawable drawableCentro = getResources().getDrawable(R.drawable.shape_centro);
		Drawable drawableFine = getResources().getDrawable(R.drawable.shape_fine);
		
		// The first and last rows get the start and end shapes and the rows between get the middle
		// shape, which makes the five options look like one grouped block.
		indicazioniLayout.setBackgroundDrawable(drawableInizio);
		controIndicazioniLayout.setBackgroundDrawable(drawableCentro);
		interazioniLayout.setBackgroundDrawable(drawableCentro);
		effettiLayout.setBackgroundDrawable(drawableCentro);
		tuttoLayout.setBackgroundDrawable(drawableFine);
		
		// se premi Home
		home.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// chiudo l'activity
				finish();
			}
		});
		
		// se premi Recenti
		recenti.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				// parto l'activity Recenti
				Intent intent = new Intent(CercaActivity.this, RecentiActivity.class);
				
				// invio valore activity
				intent.putExtra("check", "Recenti");
				
				// parto la nuova activity
				startActivity(intent);
				// e chiudo l'activity
				finish();
			}
		});
		
		// se premi Preferiti
		preferiti.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				// parto l'activity Preferiti
				Intent intent = new Intent(CercaActivity.this, PreferitiActivity.class);
				
				// invio valore activity
				intent.putExtra("check", "Preferiti");
				
				// parto la nuova activity
				startActivity(intent);
				// e chiudo l'activity
				finish();
			}
		});
		
		// se premi Farmaci
		farmaci.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				// parto l'activity Farmaci
				Intent intent = new Intent(CercaActivity.this, FarmaciActivity.class);
				
				// invio valore activity
				intent.putExtra("check", "Farmaci");
				
				// parto la nuova activity
				startActivity(intent);
				// e chiudo l'activity
				finish();
			}
		});
		
		// se premi Categorie
		categorie.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				// parto l'activity Categorie
				Intent intent = new Intent(CercaActivity.this, CategorieActivity.class);
				
				// invio valore activity
				intent.putExtra("check", "Categorie");
				
				// parto la nuova activity
				startActivity(intent);
				// e chiudo l'activity
				finish();
			}
		});
		
		// se premi Altro
		altro.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				// visualizzo il secondo layout dei button
				secondoButtonBar.setVisibility(View.VISIBLE);
				// nascondo il primo
				primoButtonBar.setVisibility(View.GONE);
			}
		});
		
		// se premi Principi
		principi.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				// parto l'activity Principi
				Intent intent = new Intent(CercaActivity.this, PrincipiAttiviActivity.class);
				
				// invio valore activity
				intent.putExtra("check", "Principi");
				
				// parto la nuova activity
				startActivity(intent);
				// e chiudo l'activity
				finish();
			}
		});
		
		// se premi Aziende
		aziende.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				// parto l'activity Aziende
				Intent intent = new Intent(CercaActivity.this, AziendeActivity.class);
				
				// invio valore activity
				intent.putExtra("check", "Aziende");
				
				// parto la nuova activity
				startActivity(intent);
				// e chiudo l'activity
				finish();
			}
		});
		
		// se premi Note AIFA
		noteAIFA.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// parto l'activity Note AIFA
				Intent intent = new Intent(CercaActivity.this, NoteAIFAActivity.class);
				
				// invio valore activity
				intent.putExtra("check", "noteAIFA");
				
				// parto la nuova activity
				startActivity(intent);
				// e chiudo l'activity
				finish();
			}
		});
		
		// se premi Mie Note
		mieNote.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// parto l'activity Mie Note
				Intent intent = new Intent(CercaActivity.this, NoteMieActivity.class);
				
				// invio valore activity
				intent.putExtra("check", "mieNote");
				
				// parto la nuova activity
				startActivity(intent);
				// e chiudo l'activity
				finish();
			}
		});
		
		// se premi Altro del secondo layout
		secondoAltro.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				// visualizzo il primo layout dei button
				secondoButtonBar.setVisibility(View.GONE);
				// nascondo il secondo
				primoButtonBar.setVisibility(View.VISIBLE);
			}
		});
		
		// sono con il puntatore su indicazioni in homepage
		indicazioniLayout.setOnTouchListener(new LinearLayout.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// preme sulla zona
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					
					// rendo visibile il button Avvia
					buttonAvvia.setVisibility(View.VISIBLE);
					// e nascondo il button Annulla
					buttonAnnulla.setVisibility(View.GONE);
					
					// se non ho ancora cliccato
					if (! checkIndicazioni) {
						// cambio gli stati
						checkIndicazioni = true;
						// e rendo visibile il radio button
						spuntaIndicazioni.setVisibility(View.VISIBLE);
					// se precedentemente ho già cliccato su questa area
					}
					else {
						// allora cambio stato al checkbox
						checkIndicazioni = false;
						// e controllo se anche gli altri sono premuti
						if (checkControIndicazioni && checkInterazioni && checkEffetti && checkTutto) {
							// se sono tutti premuti allora rendo invisibile il radio button e il tutto
							spuntaIndicazioni.setVisibility(View.GONE);
							checkTutto = false;
							spuntaTutto.setVisibility(View.GONE);
						}
						else {
							// altrimenti mi limito a rendere invisibile il radio button
							spuntaIndicazioni.setVisibility(View.GONE);
						}
					}
					return true;
				}
				return false;
			}
		});
		
		// sono con il puntatore su Controindicazioni in homepage
		controIndicazioniLayout.setOnTouchListener(new LinearLayout.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// preme sulla zona
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					
					// rendo visibile il button Avvia
					buttonAvvia.setVisibility(View.VISIBLE);
					// e nascondo il button Annulla
					buttonAnnulla.setVisibility(View.GONE);
					
					// se non ho ancora cliccato
					if (! checkControIndicazioni) {
						// cambio gli stati
						checkControIndicazioni = true;
						// e rendo visibile il radio button
						spuntaControIndicazioni.setVisibility(View.VISIBLE);
						// se precedentemente ho già cliccato su questa area
					}
					else {
						// allora cambio stato al checkbox
						checkControIndicazioni = false;
						// e controllo se anche gli altri sono premuti
						if (checkIndicazioni && checkInterazioni && checkEffetti && checkTutto) {
							// se sono tutti premuti allora rendo invisibile il radio button e il tutto
							spuntaControIndicazioni.setVisibility(View.GONE);
							checkTutto = false;
							spuntaTutto.setVisibility(View.GONE);
						}
						else {
							// altrimenti mi limito a rendere invisibile il radio button
							spuntaControIndicazioni.setVisibility(View.GONE);
						}
					}
					return true;
				}
				return false;
			}
		});
		
		// sono con il puntatore su Interazioni in homepage
		interazioniLayout.setOnTouchListener(new LinearLayout.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// preme sulla zona
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					
					// rendo visibile il button Avvia
					buttonAvvia.setVisibility(View.VISIBLE);
					// e nascondo il button Annulla
					buttonAnnulla.setVisibility(View.GONE);
					
					// se non ho ancora cliccato
					if (! checkInterazioni) {
						// cambio gli stati
						checkInterazioni = true;
						// e rendo visibile il radio button
						spuntaInterazioni.setVisibility(View.VISIBLE);
						// se precedentemente ho già cliccato su questa area
					}
					else {
						// allora cambio stato al checkbox
						checkInterazioni = false;
						// e controllo se anche gli altri sono premuti
						if (checkIndicazioni && checkControIndicazioni && checkEffetti && checkTutto) {
							// se sono tutti premuti allora rendo invisibile il radio button e il tutto
							spuntaInterazioni.setVisibility(View.GONE);
							checkTutto = false;
							spuntaTutto.setVisibility(View.GONE);
						}
						else {
							// altrimenti mi limito a rendere invisibile il radio button
							spuntaInterazioni.setVisibility(View.GONE);
						}
					}
					return true;
				}
				return false;
			}
		});
		
		// sono con il puntatore su Effetti in homepage
		effettiLayout.setOnTouchListener(new LinearLayout.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// preme sulla zona
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					
					// rendo visibile il button Avvia
					buttonAvvia.setVisibility(View.VISIBLE);
					// e nascondo il button Annulla
					buttonAnnulla.setVisibility(View.GONE);
					
					// se non ho ancora cliccato
					if (! checkEffetti) {
						// cambio gli stati
						checkEffetti = true;
						// e rendo visibile il radio button
						spuntaEffetti.setVisibility(View.VISIBLE);
						// se precedentemente ho già cliccato su questa area
					}
					else {
						// allora cambio stato al checkbox
						checkEffetti = false;
						// e controllo se anche gli altri sono premuti
						if (checkIndicazioni && checkControIndicazioni && checkInterazioni && checkTutto) {
							// se sono tutti premuti allora rendo invisibile il radio button e il tutto
							spuntaEffetti.setVisibility(View.GONE);
							checkTutto = false;
							spuntaTutto.setVisibility(View.GONE);
						}
						else {
							// altrimenti mi limito a rendere invisibile il radio button
							spuntaEffetti.setVisibility(View.GONE);
						}
					}
					return true;
				}
				return false;
			}
		});
		
		// sono con il puntatore sull'ultima riga in homepage
		tuttoLayout.setOnTouchListener(new LinearLayout.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// preme sulla zona
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					
					// rendo visibile il button Avvia
					buttonAvvia.setVisibility(View.VISIBLE);
					// e nascondo il button Annulla
					buttonAnnulla.setVisibility(View.GONE);
					
					// se non ho ancora cliccato
					if (! checkTutto) {
						// cambio gli stati
						checkTutto = true;
						// e rendo visibile il radio button
						spuntaTutto.setVisibility(View.VISIBLE);
						// Ticking Tutto also ticks all four options. Unticking Tutto in the else
						// branch leaves the four options ticked.
						checkIndicazioni = true;
						spuntaIndicazioni.setVisibility(View.VISIBLE);
						checkControIndicazioni = true;
						spuntaControIndicazioni.setVisibility(View.VISIBLE);
						checkInterazioni = true;
						spuntaInterazioni.setVisibility(View.VISIBLE);
						checkEffetti = true;
						spuntaEffetti.setVisibility(View.VISIBLE);
						// se precedentemente ho già cliccato su questa area allora cambio stato al checkbox
					}
					else {
						checkTutto = false;
						spuntaTutto.setVisibility(View.GONE);
					}
					return true;
				}
			return false;
			}
		});
		
		// se premo il pulsante Avvia
		buttonAvvia.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				// iscrivo il listener all'oggetto filterText
				filterText.addTextChangedListener(filterTextWatcher);
				
				// controllo se ha inserito una parola cercata
				if (filterText.getText().length() == 0) {
					// altrimenti stampo un toast
					Toast toast = Toast.makeText(CercaActivity.this, "Inserire la parola da ricercare", Toast.LENGTH_LONG);
					toast.show();
					// se ha inserito una parola
				} else {
					// nascondo il button Avvia
					buttonAvvia.setVisibility(View.GONE);
					// visualizzo il button Annulla
					buttonAnnulla.setVisibility(View.VISIBLE);
					// avvio la ricerca con il metodo (asyncTask)
					ricercaParola(filterText.getText().toString());
				}
			}
		});
		
		// se premo il pulsante Annulla
		buttonAnnulla.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// visualizzo il button Avvia
				buttonAvvia.setVisibility(View.VISIBLE);
				// nascondo il button Annulla
				buttonAnnulla.setVisibility(View.GONE);
				// ripulisco la variabile di ricerca
				filterText.setText("");
				filterText.setCursorVisible(false);
			}
		});
		
		// al primo avvio evidenzio il button dell'activity di provenienza
		if (check.equals("")) {
			primocheck();
		}
	}
	
	// evidenzia il button dell'activity di provenienza
	private void primocheck() {
		// recupero il bundle dalla schermata precedente
		check = extras.getString("check");
		
		// controllo che da questa pagina sia stato premuto Recenti
		if (check.equals("Recenti")) {
			// posso settare il carattere double che indica che ho cliccato sul button (è una risorsa a parte)
			recentiCheck.setVisibility(View.VISIBLE);
			recenti.setVisibility(View.GONE);
		}
		// controllo che da questa pagina sia stato premuto Preferiti
		if (check.equals("Preferiti")) {
			// posso settare il carattere double che indica che ho cliccato sul button (è una risorsa a parte)
			preferitiCheck.setVisibility(View.VISIBLE);
			preferiti.setVisibility(View.GONE);
		}
		// controllo che da questa pagina sia stato premuto Farmaci
		if (check.equals("Farmaci")) {
			// posso settare il carattere double che indica che ho cliccato sul button (è una risorsa a parte)
			farmaciCheck.setVisibility(View.VISIBLE);
			farmaci.setVisibility(View.GONE);
		}
		// controllo che da questa pagina sia stato premuto Categorie
		if (check.equals("Categorie")) {
			// posso settare il carattere double che indica che ho cliccato sul button (è una risorsa a parte)
			categorieCheck.setVisibility(View.VISIBLE);
			categorie.setVisibility(View.GONE);
		}
		// controllo che da questa pagina sia stato premuto Cerca
		if (check.equals("Cerca")) {
			// posso settare il carattere double che indica che ho cliccato sul button (è una risorsa a parte)
			cercaCheck.setVisibility(View.VISIBLE);
			cerca.setVisibility(View.GONE);
		}
		// controllo che da questa pagina sia stato premuto Principi
		if (check.equals("Principi")) {
			// posso settare il carattere double che indica che ho cliccato sul button (è una risorsa a parte)
			principiCheck.setVisibility(View.VISIBLE);
			principi.setVisibility(View.GONE);
		}
		// controllo che da questa pagina sia stato premuto Aziende
		if (check.equals("Aziende")) {
			// posso settare il carattere double che indica che ho cliccato sul button (è una risorsa a parte)
			aziendeCheck.setVisibility(View.VISIBLE);
			aziende.setVisibility(View.GONE);
		}
		// controllo che da questa pagina sia stato premuto Note AIFA
		if (check.equals("noteAIFA")) {
			// posso settare il carattere double che indica che ho cliccato sul button (è una risorsa a parte)
			noteAIFACheck.setVisibility(View.VISIBLE);
			noteAIFA.setVisibility(View.GONE);
		}
		// controllo che da questa pagina sia stato premuto Mie Note
		if (check.equals("mieNote")) {
			// posso settare il carattere double che indica che ho cliccato sul button (è una risorsa a parte)
			mieNoteCheck.setVisibility(View.VISIBLE);
			mieNote.setVisibility(View.GONE);
		}
	}
	
	// Metodo che avvia la ricerca della parola inserita
	public void ricercaParola(String parola) {
		// memorizzo la parola che poi vado a cercare
		this.parola = parola;
		// ricerco questa nuova parola nel DataBase
		new ricercaParola().execute(parola);
	}
	
	// Metodo asincrono per la ricerca della parola
	private class ricercaParola extends AsyncTask<String, String, Void> {
		// written on the UI thread, read by the search loop
		private volatile Boolean cancelRicercaParola = false;
		private PopupWindow pw;
		private String[] listaFarmaco;
		private TextView parolaRicercata;
		private TextView percentuale;
		private Button buttonInterrompi;
		private int totalrisultato;
		private Cursor tmpCursorIndicazioni;
		private Cursor tmpCursorControIndicazioni;
		private Cursor tmpCursorInterazioni;
		private Cursor tmpCursorEffetti;
		private Cursor tmpCursorTutto;
		/**
		 * This field hides the activity's db. Each phase opens its own readable database through a
		 * new helper and closes it before the next phase starts.
		 */
		private SQLiteDatabase db;
		private AlertDialog alert;
		
		// preparazione alla ricerca
		@Override
		protected void onPreExecute() {
			
			// creo un LayoutInflater che contenga il layout
			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			// indico, dal layout che ho creato in XML, quale layout usare per l'inflater
			View ricercaLayout = inflater.inflate(R.layout.ricerca_layout,(ViewGroup) findViewById(R.id.layoutRicerca));
			// utilizzo un oggetto Popup in modo da visualizzare il PopupWindow sopra all'activity attuale
			pw = new PopupWindow(ricercaLayout, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT, true);
			// imposto il PopupWindow
			pw.showAtLocation(ricercaLayout, Gravity.CENTER, 0, 0);
			// recupero il TextView nel quale inseriro' la parola cercata
			parolaRicercata = (TextView) ricercaLayout.findViewById(R.id.textViewRicerca);
			// recupero la percentuale della ricerca
			percentuale = (TextView) ricercaLayout.findViewById(R.id.percentualeRicerca);
			// This matches the format written by onProgressUpdate, so the first update replaces it
			// without any change in layout.
			percentuale.setText("(trovati 0 - completato 0%)");
			// recupero il pulsante interrompi
			buttonInterrompi = (Button) ricercaLayout.findViewById(R.id.interrompiRicerca);
			// scrivo la parola cercata
			parolaRicercata.setText("Ricerca di '" + parola + "' in corso...");
			// alert che avvisa se sto cercando troppe voci
			AlertDialog.Builder alt_bld = new AlertDialog.Builder(CercaActivity.this);
			alt_bld.setMessage("Sono stati trovati almeno 500 riferimenti al termine cercato, si consiglia di " +
					"restringere la ricerca per diminuire le dimensioni della lista risultante. Vuoi proseguire " +
					"comunque?")
			.setIcon(0)
			.setPositiveButton("Interrompi", new DialogInterface.OnClickListener() {
			// Interrompi in the dialog sets the same flag as the popup's button. The search stops
			// before the next id.
			public void onClick(DialogInterface dialog, int id) {
				// voglio cancellare la ricerca, imposto a true la cancellazione
				cancelRicercaParola = true;
				alert.cancel();
			}
			})
			.setNegativeButton("Prosegui", new DialogInterface.OnClickListener() {
			// Prosegui only closes the dialog. The search goes on and the dialog is not shown
			// again, because the count passes 500 only once.
			public void onClick(DialogInterface dialog, int id) {
				// proseguo la ricerca, mi limito a chiudere l'alert
				if (alert.isShowing()) {
					alert.cancel();
				}
			}
			});
			alert = alt_bld.create();
			alert.setTitle("Richiesta di conferma");
		}
		
		// parte la ricerca
		@Override
		protected Void doInBackground(String... urls) {
			// creo l'array finale di risultato
			ArrayList<String> risultato = new ArrayList<String>();
			// se la spunta é sulle Indicazioni
			if (checkIndicazioni) {
				// Each option opens and closes its own helper and database, so the ticked options
				// are queried one after another into the same id list.
				SQLiteDBHelper dbh = new SQLiteDBHelper(CercaActivity.this);
				db = dbh.getReadableDatabase();
				// se la parola contiene degli spazi
				if (parola.contains(" ")) {
					// carico in un array di Stringhe la parola
					String[] parole = parola.split(" ");
					// estraggo la lista di parole in base alla divisione dagli spazi
					for (int indiceParole = 0; indiceParole < parole.length; indiceParole++) {
						// an empty term, from a leading or a double space, would match every word
						if (parole[indiceParole].length() == 0)
							continue;
						// Each word is matched as a prefix with a trailing %. The ids of every
						// matching row are appended, so an id found by several words or tables
						// appears more than once and produces repeated result rows.
						tmpCursorIndicazioni = db.rawQuery("SELECT LIST FROM TB_PAROLE_5 WHERE PAROLA LIKE ?", new String[] { parole[indiceParole] + "%" });
						for (int z = 0; z < tmpCursorIndicazioni.getCount(); z++) {
							if (tmpCursorIndicazioni.moveToPosition(z)) {
								String list = tmpCursorIndicazioni.getString(0);
								if (list != null) {
									String[] array = list.split(",");
									for (int j = 0; j < array.length; j++) {
										risultato.add(array[j]);
									}
								}
							}
						}
						tmpCursorIndicazioni.close();
					}
				// se ha inserito una parola tra virgolette
				} else if (parola.startsWith("\"") && parola.endsWith("\"")) {
					// The surrounding quotes are removed and no wildcard is added, so only the
					// whole word matches. SQLite's LIKE still ignores case for ASCII letters.
					tmpCursorIndicazioni = db.rawQuery("SELECT LIST FROM TB_PAROLE_5 WHERE PAROLA LIKE ?", new String[] { parola.substring(1,parola.length() - 1) });
					for (int z = 0; z < tmpCursorIndicazioni.getCount(); z++) {
						if (tmpCursorIndicazioni.moveToPosition(z)) {
							String list = tmpCursorIndicazioni.getString(0);
							if (list != null) {
								String[] array = list.split(",");
								for (int j = 0; j < array.length; j++) {
									risultato.add(array[j]);
								}
							}
						}
					}
					tmpCursorIndicazioni.close();
				} else {
					// altrimenti cerco le parole che iniziano con quella cercata
					tmpCursorIndicazioni = db.rawQuery("SELECT LIST FROM TB_PAROLE_5 WHERE PAROLA LIKE ?", new String[] { parola + "%" });
					for (int z = 0; z < tmpCursorIndicazioni.getCount(); z++) {
						if (tmpCursorIndicazioni.moveToPosition(z)) {
							String list = tmpCursorIndicazioni.getString(0);
							if (list != null) {
								String[] array = list.split(",");
								for (int j = 0; j < array.length; j++) {
									risultato.add(array[j]);
								}
							}
						}
					}
					tmpCursorIndicazioni.close();
				}
				db.close();
				dbh.close();
			}
			// se la spunta é sulle Controindicazioni
			if (checkControIndicazioni) {
				SQLiteDBHelper dbh = new SQLiteDBHelper(CercaActivity.this);
				db = dbh.getReadableDatabase();
				// se la parola contiene degli spazi
				if (parola.contains(" ")) {
					// carico in un array di Stringhe la parola
					String[] parole = parola.split(" ");
					for (int indiceControIndicazioni = 0; indiceControIndicazioni < parole.length; indiceControIndicazioni++) {
						if (parole[indiceControIndicazioni].length() == 0)
							continue;
						tmpCursorControIndicazioni = db.rawQuery("SELECT LIST FROM TB_PAROLE_7 WHERE PAROLA LIKE ?", new String[] { parole[indiceControIndicazioni] + "%" });
						for (int z = 0; z < tmpCursorControIndicazioni.getCount(); z++) {
							if (tmpCursorControIndicazioni.moveToPosition(z)) {
								String list = tmpCursorControIndicazioni.getString(0);
								if (list != null) {
									String[] array = list.split(",");
									for (int j = 0; j < array.length; j++) {
										risultato.add(array[j]);
									}
								}
							}
						}
						tmpCursorControIndicazioni.close();
					}
				// se ha inserito una parola tra virgolette
				} else if (parola.startsWith("\"") && parola.endsWith("\"")) {
					tmpCursorControIndicazioni = db.rawQuery("SELECT LIST FROM TB_PAROLE_7 WHERE PAROLA LIKE ?", new String[] { parola.substring(1,parola.length() - 1) });
					for (int z = 0; z < tmpCursorControIndicazioni.getCount(); z++) {
						if (tmpCursorControIndicazioni.moveToPosition(z)) {
							String list = tmpCursorControIndicazioni.getString(0);
							if (list != null) {
								String[] array = list.split(",");
								for (int j = 0; j < array.length; j++) {
									risultato.add(array[j]);
								}
							}
						}
					}
					tmpCursorControIndicazioni.close();
				} else {
					// altrimenti cerco le parole che iniziano con quella cercata
					tmpCursorControIndicazioni = db.rawQuery("SELECT LIST FROM TB_PAROLE_7 WHERE PAROLA LIKE ?", new String[] { parola + "%" });
					for (int z = 0; z < tmpCursorControIndicazioni.getCount(); z++) {
						if (tmpCursorControIndicazioni.moveToPosition(z)) {
							String list = tmpCursorControIndicazioni.getString(0);
							if (list != null) {
								String[] array = list.split(",");
								for (int j = 0; j < array.length; j++) {
									risultato.add(array[j]);
								}
							}
						}
					}
					tmpCursorControIndicazioni.close();
				}
				db.close();
				dbh.close();
			}
			// se la spunta é sulle Interazioni
			if (checkInterazioni) {
				SQLiteDBHelper dbh = new SQLiteDBHelper(CercaActivity.this);
				db = dbh.getReadableDatabase();
				// se la parola contiene degli spazi
				if (parola.contains(" ")) {
					// carico in un array di Stringhe la parola
					String[] parole = parola.split(" ");
					// estraggo la lista di parole in base alla divisione dagli spazi
					for (int indiceInterazioni = 0; indiceInterazioni < parole.length; indiceInterazioni++) {
						if (parole[indiceInterazioni].length() == 0)
							continue;
						tmpCursorInterazioni = db.rawQuery("SELECT LIST FROM TB_PAROLE_9 WHERE PAROLA LIKE ?", new String[] { parole[indiceInterazioni] + "%" });
						for (int z = 0; z < tmpCursorInterazioni.getCount(); z++) {
							if (tmpCursorInterazioni.moveToPosition(z)) {
								String list = tmpCursorInterazioni.getString(0);
								if (list != null) {
									String[] array = list.split(",");
									for (int j = 0; j < array.length; j++) {
										risultato.add(array[j]);
									}
								}
							}
						}
						tmpCursorInterazioni.close();
					}
				// se ha inserito una parola tra virgolette
				} else if (parola.startsWith("\"") && parola.endsWith("\"")) {
					tmpCursorInterazioni = db.rawQuery("SELECT LIST FROM TB_PAROLE_9 WHERE PAROLA LIKE ?", new String[] { parola.substring(1,parola.length() - 1) });
					for (int z = 0; z < tmpCursorInterazioni.getCount(); z++) {
						if (tmpCursorInterazioni.moveToPosition(z)) {
							String list = tmpCursorInterazioni.getString(0);
							if (list != null) {
								String[] array = list.split(",");
								for (int j = 0; j < array.length; j++) {
									risultato.add(array[j]);
								}
							}
						}
					}
					tmpCursorInterazioni.close();
				} else {
					// altrimenti cerco le parole che iniziano con quella cercata
					tmpCursorInterazioni = db.rawQuery("SELECT LIST FROM TB_PAROLE_9 WHERE PAROLA LIKE ?", new String[] { parola + "%" });
					for (int z = 0; z < tmpCursorInterazioni.getCount(); z++) {
						if (tmpCursorInterazioni.moveToPosition(z)) {
							String list = tmpCursorInterazioni.getString(0);
							if (list != null) {
								String[] array = list.split(",");
								for (int j = 0; j < array.length; j++) {
									risultato.add(array[j]);
								}
							}
						}
					}
					tmpCursorInterazioni.close();
				}
				db.close();
				dbh.close();
			}
			// se la spunta é sugli Effetti
			if (checkEffetti) {
				SQLiteDBHelper dbh = new SQLiteDBHelper(CercaActivity.this);
				db = dbh.getReadableDatabase();
				// se la parola contiene degli spazi
				if (parola.contains(" ")) {
					// carico in un array di Stringhe la parola
					String[] parole = parola.split(" ");
					// estraggo la lista di parole in base alla divisione dagli spazi
					for (int indiceEffetti = 0; indiceEffetti < parole.length; indiceEffetti++) {
						if (parole[indiceEffetti].length() == 0)
							continue;
						tmpCursorEffetti = db.rawQuery("SELECT LIST FROM TB_PAROLE_12 WHERE PAROLA LIKE ?", new String[] { parole[indiceEffetti] + "%" });
						for (int z = 0; z < tmpCursorEffetti.getCount(); z++) {
							if (tmpCursorEffetti.moveToPosition(z)) {
								String list = tmpCursorEffetti.getString(0);
								if (list != null) {
									String[] array = list.split(",");
									for (int j = 0; j < array.length; j++) {
										risultato.add(array[j]);
									}
								}
							}
						}
						tmpCursorEffetti.close();
					}
				// se ha inserito una parola tra virgolette
				} else if (parola.startsWith("\"") && parola.endsWith("\"")) {
					tmpCursorEffetti = db.rawQuery("SELECT LIST FROM TB_PAROLE_12 WHERE PAROLA LIKE ?", new String[] { parola.substring(1,parola.length() - 1) });
					for (int z = 0; z < tmpCursorEffetti.getCount(); z++) {
						if (tmpCursorEffetti.moveToPosition(z)) {
							String list = tmpCursorEffetti.getString(0);
							if (list != null) {
								String[] array = list.split(",");
								for (int j = 0; j < array.length; j++) {
									risultato.add(array[j]);
								}
							}
						}
					}
					tmpCursorEffetti.close();
				} else {
					// altrimenti cerco le parole che iniziano con quella cercata
					tmpCursorEffetti = db.rawQuery("SELECT LIST FROM TB_PAROLE_12 WHERE PAROLA LIKE ?", new String[] { parola + "%" });
					for (int z = 0; z < tmpCursorEffetti.getCount(); z++) {
						if (tmpCursorEffetti.moveToPosition(z)) {
							String list = tmpCursorEffetti.getString(0);
							if (list != null) {
								String[] array = list.split(",");
								for (int j = 0; j < array.length; j++) {
									risultato.add(array[j]);
								}
							}
						}
					}
					tmpCursorEffetti.close();
				}
				db.close();
				dbh.close();
			}
			// se non ho selezionato nessuna spunta allora cerco tutto
			if (! checkIndicazioni && ! checkControIndicazioni && ! checkInterazioni && ! checkEffetti) {
				SQLiteDBHelper dbh = new SQLiteDBHelper(CercaActivity.this);
				db = dbh.getReadableDatabase();
				// se la parola contiene degli spazi
				if (parola.contains(" ")) {
					// carico in un array di Stringhe la parola
					String[] parole = parola.split(" ");
					// estraggo la lista di parole in base alla divisione dagli spazi
					for (int indiceTutto = 0; indiceTutto < parole.length; indiceTutto++) {
						if (parole[indiceTutto].length() == 0)
							continue;
						tmpCursorTutto = db.rawQuery("SELECT LIST FROM TB_PAROLE_0 WHERE PAROLA LIKE ?", new String[] { parole[indiceTutto] + "%" });
						for (int z = 0; z < tmpCursorTutto.getCount(); z++) {
							if (tmpCursorTutto.moveToPosition(z)) {
								String list = tmpCursorTutto.getString(0);
								if (list != null) {
									String[] array = list.split(",");
									for (int j = 0; j < array.length; j++) {
										risultato.add(array[j]);
									}
								}
							}
						}
						tmpCursorTutto.close();
					}
				// se ha inserito una parola tra virgolette
				} else if (parola.startsWith("\"") && parola.endsWith("\"")) {
					tmpCursorTutto = db.rawQuery("SELECT LIST FROM TB_PAROLE_0 WHERE PAROLA LIKE ?", new String[] { parola.substring(1,parola.length() - 1) });
					for (int z = 0; z < tmpCursorTutto.getCount(); z++) {
						if (tmpCursorTutto.moveToPosition(z)) {
							String list = tmpCursorTutto.getString(0);
							if (list != null) {
								String[] array = list.split(",");
								for (int j = 0; j < array.length; j++) {
									risultato.add(array[j]);
								}
							}
						}
					}
					tmpCursorTutto.close();
				} else {
					// altrimenti cerco le parole che iniziano con quella cercata
					tmpCursorTutto = db.rawQuery("SELECT LIST FROM TB_PAROLE_0 WHERE PAROLA LIKE ?", new String[] { parola + "%" });
					for (int z = 0; z < tmpCursorTutto.getCount(); z++) {
						if (tmpCursorTutto.moveToPosition(z)) {
							String list = tmpCursorTutto.getString(0);
							if (list != null) {
								String[] array = list.split(",");
								for (int j = 0; j < array.length; j++) {
									risultato.add(array[j]);
								}
							}
						}
					}
					tmpCursorTutto.close();
				}
				db.close();
				dbh.close();
			}
			// The total counts ids, including repeats. It is the base for the percentage in the
			// loop below.
			totalrisultato = risultato.size();
			// This counts formulation rows, not ids, so the "trovati" value can exceed the number
			// of ids processed.
			int trovati = 0;
			
			// se ho premuto su Interrompi
			buttonInterrompi.setOnClickListener(new View.OnClickListener() {
			 	public void onClick(View arg0) {
			 		// cancello la ricerca impostando a true la variabile
			 		cancelRicercaParola = true;
			 	}
			});
			// preparazione array di valori da visualizzare e passare nella ricerca
			data = new ArrayList<HashMap<String, Object>>();
			SQLiteDBHelper dbh = new SQLiteDBHelper(CercaActivity.this);
			db = dbh.getReadableDatabase();
			// The cancel flag is read only between one id and the next. Once Interrompi is
			// pressed, the rows of the current id still finish, and the rows already in data are
			// kept and shown.
			for (int j = 0; j < risultato.size() && !cancelRicercaParola; j++) {
				// This is integer division on the number of ids already processed, so the value
				// rounds down and stays below 100. For example, j=3 of 8 ids gives 300/8 = 37%.
				// The loop body only runs when the list is non-empty, so totalrisultato is never
				// zero here.
				int percCompletato = (j * 100) / totalrisultato;
				String completato = percCompletato + "%";
				String id_scheda = risultato.get(j);
				// recupero tutte le formule che contengano quella ricerca
				Cursor tmpCursorFarmaco = db.rawQuery("SELECT TFA.ID_FARMACO, TAZ.NOME_AZIENDA, TFO.CODMINSAN, " +
						"TFO.TIPO_SCHEDA, TFO.ID_SCHEDA, TFO.ID_SCHEDA_RCP, TFO.PREZZO, TFO.FORMULAZIONE, " +
						"TFO.FORMA_FARMACEUTICA, TFA.NOME_FARMACO FROM TB_FORMULA TFO, TB_FARMACO TFA, TB_AZIENDA TAZ " +
						"WHERE TFO.ID_FARMACO=TFA.ID_FARMACO AND TAZ.ID_AZIENDA=TFO.ID_AZIENDA  AND " +
						"TFO.ID_SCHEDA=?", new String[] { id_scheda });
				// The arrays are sized for the rows of this one id and filled by index i. Only the
				// map added to data outlives this iteration.
				listaFarmaco = new String[tmpCursorFarmaco.getCount()];
				String[] idFarmaco = new String[tmpCursorFarmaco.getCount()];
				String[] codMinSanFarmaco = new String[tmpCursorFarmaco.getCount()];
				String[] nomeFarmaco = new String[tmpCursorFarmaco.getCount()];
				int[] tipoSchedaFarmaco = new int[tmpCursorFarmaco.getCount()];
				String[] prezzoFarmaco = new String[tmpCursorFarmaco.getCount()];
				String[] formulazioneFarmaco = new String[tmpCursorFarmaco.getCount()];
				String[] formulazioneFormaFarmaco = new String[tmpCursorFarmaco.getCount()];
				String[] aziendaFarmaco = new String[tmpCursorFarmaco.getCount()];
				for (int i = 0; i < tmpCursorFarmaco.getCount(); i++) {
					// conta i trovati
					trovati += 1;
					if (tmpCursorFarmaco.moveToPosition(i)) {
						// riporto il nome Farmaco + la scheda + la formulazione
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
						// Both branches give the RCP icon when an RCP sheet exists. They differ
						// only in the fallback: the mono icon for type "R", no icon otherwise.
						if (tiposcheda_farmaco.equals("R")) {
							int indexIdScheda = tmpCursorFarmaco.getColumnIndex("ID_SCHEDA");
							int indexidSchedaRcp = tmpCursorFarmaco.getColumnIndex("ID_SCHEDA_RCP");
							// An ID_SCHEDA_RCP of "-1" marks a row without an RCP sheet. For type
							// "R" the row then gets the mono icon. For other types it gets 0 and
							// shows no icon.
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
						// The price is shown with a euro sign in front. A null price becomes the
						// text "€ null".
						prezzoFarmaco[i] = "€ " + tmpCursorFarmaco.getString(indexPrezzo);
						
						int indexFormulazione = tmpCursorFarmaco.getColumnIndex("FORMULAZIONE");
						String formulazione;
						if (tmpCursorFarmaco.getString(indexFormulazione) == null) {
							// The visible formulation is an empty string, but the combined field
							// uses a space. Without the space, a trailing empty part would be
							// dropped by split and formuForma[1] would not exist.
							formulazione = " ";
							formulazioneFarmaco[i] = "";
						} else {
							formulazione = tmpCursorFarmaco.getString(indexFormulazione);
							formulazioneFarmaco[i] = tmpCursorFarmaco.getString(indexFormulazione);
						}
						
						int indexForma = tmpCursorFarmaco.getColumnIndex("FORMA_FARMACEUTICA");
						String forma;
						if (tmpCursorFarmaco.getString(indexForma) == null) {
							forma = " ";
						} else {
							forma = tmpCursorFarmaco.getString(indexForma);
						}
						
						// Null parts were replaced by a single space, so this field always has
						// ';' between two parts. The split of the filtered list keeps a trailing
						// empty part, so it returns two elements. For example, a null form gives
						// "10 mg; ", which splits into "10 mg" and " ".
						formulazioneFormaFarmaco[i] = formulazione + ";" + forma;
						
						int indexAzienda = tmpCursorFarmaco.getColumnIndex("NOME_AZIENDA");
						aziendaFarmaco[i] = tmpCursorFarmaco.getString(indexAzienda);
						// The row is encoded as id, name, code, formulation and form, joined by
						// "&%&". The filtered list rebuilds exactly this layout, so both
						// lists pass entries of the same shape to the detail screen.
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
						newsMap.put("listaFarmaco", listaFarmaco[i].toString());
						data.add(newsMap);
					}
					// richiamo il metodo della progressbar con parametro i trovati
					publishProgress(String.valueOf(trovati), completato);
				}
				tmpCursorFarmaco.close();
			}
			db.close();
			dbh.close();
			// se la ricerca non è stata interrotta
			if (! cancelRicercaParola) {
				// aggiorno la ricerca a completa
				publishProgress(String.valueOf(trovati), "100%");
			}
			return null;
		}
		
		// aggiorno la progressbar
		@Override
		protected void onProgressUpdate(String... progress) {
			// Updates from the search loop always carry a percentage. Only the sorting notice
			// sends null.
			if (progress[1] != null) {
				percentuale.setText("(trovati " + progress[0] + " - completato " + progress[1] + ")");
				// se i trovati sono 500
				if (progress[0].equals("500")) {
					// stampo l'alert
					alert.show();
				}
			} else {
				percentuale.setText(progress[0]);
			}
		}
		
		// finisco la ricerca
		@Override
		protected void onPostExecute(Void unused) {
			// A null percentage makes onProgressUpdate show this text alone, in place of the
			// found/completed line.
			publishProgress("Ordinamento lista attendere...", null);
			if (alert.isShowing()) {
				alert.cancel();
			}
			Comparator<HashMap<String, Object>> comparator = new Comparator<HashMap<String, Object>>() {
				public int compare(HashMap<String, Object> object1,
						HashMap<String, Object> object2) {
					// The sort is by drug name and ignores case. It runs before visualizza, so the
					// list order and the listaFarmaco order built on tap are the same.
					return object1.get("nomeFarmaco").toString().compareToIgnoreCase(object2.get("nomeFarmaco").toString());
				}
			};
			// The sort happens on the UI thread after the search. It rearranges data in place,
			// which the click handlers index later.
			Collections.sort(data, comparator);
			pw.dismiss();
			visualizza();
		}
	}
	
	/**
	 * This shows the results in place of the options page. It also attaches the handlers for
	 * Indietro, for the filter inside the results and for opening a drug sheet.
	 */
	private void visualizza() {
		// disattivo la scroll dell'activity ma nel frattempo visualizzo il layout ricerca
		scrollCenterLayout.setVisibility(View.GONE);
		// recupero l'intestazione
		intestazione.setText("Risultati (" + data.size() + ")");
		// riattivo la lista della ricerca
		listFarmacoCercaLayout.setVisibility(View.VISIBLE);
		// nascondo la home e
		home.setVisibility(View.GONE);
		// visualizzo il tasto indietro
		indietro.setVisibility(View.VISIBLE);
		// se premo Indietro
		indietro.setOnClickListener(new View.OnClickListener() {
			// Indietro restores the options page and resets the result filter. The search word in
			// filterText is kept for a new search.
			public void onClick(View v) {
				// visualizzo di nuovo la home
				home.setVisibility(View.VISIBLE);
				indietro.setVisibility(View.GONE);
				intestazione.setText("Ricerca full-text");
				
				buttonAvvia.setVisibility(View.VISIBLE);
				buttonAnnulla.setVisibility(View.GONE);
				buttonAvviaFarmaco.setVisibility(View.VISIBLE);
				buttonAnnullaFarmaco.setVisibility(View.GONE);
				filterTextFarmaco.setText("");
				filterTextFarmaco.setCursorVisible(false);
				
				// riattivo lo scroll dell'activity
				scrollCenterLayout.setVisibility(View.VISIBLE);
				// nascondo il layout della ricerca
				listFarmacoCercaLayout.setVisibility(View.GONE);
			}
		});
		
		// inseriamo il dataSet nel Adapter
		String[] from = { "nomeFarmaco", "tipoSchedaFarmaco", "prezzoFarmaco", "formulazioneFarmaco", "aziendaFarmaco" };
		SimpleAdapter adapter = new SimpleAdapter(CercaActivity.this, data, R.layout.listfarmaci_layout, from, new int[] { R.id.nomeFarmaco, R.id.tipoScheda, R.id.prezzoFarmaco, R.id.formulazioneFarmaco, R.id.aziendaFarmaco });
		// se la lista é vuota
		if (adapter.isEmpty()) {
			// visualizzo prima il messaggio di empty
			empty.setVisibility(View.VISIBLE);
			empty.setText("La parola cercata non è presente nelle schede");
			// ed eliminiamo la lista
			lv.setVisibility(View.GONE);
			lvFarmaci.setVisibility(View.GONE);
			// nel caso contrario la lista è piena
		} else {
			// visualizziamo la lista
			empty.setVisibility(View.GONE);
			lv.setVisibility(View.GONE);
			lvFarmaci.setVisibility(View.VISIBLE);
			// The adapter adds one header row, titled with the searched word, above the results.
			// That header is the reason for the offset in the click handler below.
			myadapter = new SeparatedListAdapter(CercaActivity.this, R.layout.headerlistfarm_layout);
			myadapter.addSection("Cerca: '" + parola + "'", adapter);
			// visualizziamo la lista
			lvFarmaci.setAdapter(myadapter);
			// se premo su di uno dei valori della lista di ricerca (si apre la scheda del farmaco)
			lvFarmaci.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Adapter adapter = parent.getAdapter();
					// recupero il valore
					@SuppressWarnings("unchecked")
					HashMap<String, Object> row = (HashMap<String, Object>) adapter.getItem(position);
					// passo l'elenco dei farmaci per poter consentire di scorrere i farmaci
					String[] listaFarmaco = new String[data.size()];
					// The full list goes to the detail screen, so that it can move between all
					// results and not just the tapped one.
					for (int i = 0; i < data.size(); i++) {
						farmaco = data.get(i);
						listaFarmaco[i] = (String) farmaco.get("listaFarmaco");
					}
					// recupero l'altezza in PIXEL parte l'activity
					int height = getResources().getDisplayMetrics().heightPixels;
					// se l'altezza è maggiore di 1023 allora è un tablet
					if (height > 1023) {
						// avvio l'activity Scheda Farmaco
						Intent intent = new Intent(CercaActivity.this, SchedaFarmacoActivityTab.class);
						intent.putExtra("idFarmaco", row.get("idFarmaco").toString());
						intent.putExtra("nomeFarmaco", row.get("nomeFarmaco").toString());
						intent.putExtra("codMinSanFarmaco", row.get("codMinSanFarmaco").toString());
						intent.putExtra("formulazioneForma", row.get("formulazioneFormaFarmaco").toString());
						intent.putExtra("listaFarmaco", listaFarmaco);
						// The list adapter puts the section header at position 0, so the first
						// result row is at position 1. Subtracting one gives the row's index in
						// listaFarmaco, which is built in the same sorted order as data. For
						// example, a tap on the third result (position 3) sends index 2.
						intent.putExtra("position", position - 1);
						startActivity(intent);
						// altrimenti è uno smartphone
					}
					else {
						// avvio l'activity Scheda Farmaco
						Intent intent = new Intent(CercaActivity.this, SchedaFarmacoActivity.class);
						intent.putExtra("idFarmaco", row.get("idFarmaco").toString());
						intent.putExtra("nomeFarmaco", row.get("nomeFarmaco").toString());
						intent.putExtra("codMinSanFarmaco", row.get("codMinSanFarmaco").toString());
						intent.putExtra("formulazioneForma", row.get("formulazioneFormaFarmaco").toString());
						intent.putExtra("listaFarmaco", listaFarmaco);
						intent.putExtra("position", position - 1);
						startActivity(intent);
					}
				}
			});
		}
		// fine della visualizzazione
		
		// permetto di filtrare i farmaci
		
		// se premo il pulsante Avvia
		buttonAvviaFarmaco.setOnClickListener(new View.OnClickListener() {
			
			private String[] listaFarmaciRicerca; 
			
			public void onClick(View v) {
				// nascondo il button Avvia
				buttonAvviaFarmaco.setVisibility(View.GONE);
				// visualizzo il button Annulla
				buttonAnnullaFarmaco.setVisibility(View.VISIBLE);
				// iscrivo il listener all'oggetto filterTextFarmaco
				filterTextFarmaco.addTextChangedListener(filterTextWatcherFarmaco);
				
				// creo la lista filtrata dei farmaci
				ArrayList<HashMap<String, Object>> dataFarmaco = new ArrayList<HashMap<String,Object>>();
				// testo del filtro in minuscolo, come i campi confrontati
				String filtro = filterTextFarmaco.getText().toString().toLowerCase();
				
				for (int i = 0; i < data.size(); i++) {
					HashMap<String, Object> farmaco = data.get(i);
					
					String nomeFarmaco = (String) farmaco.get("nomeFarmaco");
					String formulazioneFarmaco = (String) farmaco.get("formulazioneFarmaco");
					String aziendaFarmaco = (String) farmaco.get("aziendaFarmaco");
					
					// se la ricerca é contenuta nel nome farmaco o formulazione o azienda farmaco
					if (nomeFarmaco.toLowerCase().contains(filtro) || formulazioneFarmaco.toLowerCase().contains(filtro) || aziendaFarmaco.toLowerCase().contains(filtro)) {
						// allora lo inserisco nel farmaco da visualizzare
						dataFarmaco.add(farmaco);
					}
				}
				// This is built in the same order as dataFarmaco. The unshifted position in the
				// click handler below therefore points to the tapped row.
				listaFarmaciRicerca = new String[dataFarmaco.size()];
				for (int j = 0; j < dataFarmaco.size(); j++) {
					
					HashMap<String, Object> dataRicerca = dataFarmaco.get(j);
					
					String idFarmaco = (String) dataRicerca.get("idFarmaco");
					String nomeFarmaco = (String) dataRicerca.get("nomeFarmaco");
					String codMinSanFarmaco = (String) dataRicerca.get("codMinSanFarmaco");
					String formulazioneFormaFarmaco = (String) dataRicerca.get("formulazioneFormaFarmaco");
					String[] formuForma = formulazioneFormaFarmaco.split(";", -1);
					
					// formuForma always has two elements, because of the ';' between the two parts,
					// even when the form is empty.
					listaFarmaciRicerca[j] = idFarmaco + "&%&" + nomeFarmaco + "&%&" + codMinSanFarmaco + "&%&" + formuForma[0] + "&%&" + formuForma[1];
				}
				
				String[] fromFarmaco = { "nomeFarmaco", "tipoSchedaFarmaco", "prezzoFarmaco", "formulazioneFarmaco", "aziendaFarmaco" };
				// Inserisco nell'Adapter la lista filtrata
				AlternateRowSimpleAdapter adapterFarmaco = new AlternateRowSimpleAdapter(CercaActivity.this, dataFarmaco, R.layout.listfarmaci_layout, fromFarmaco, new int[] { R.id.nomeFarmaco, R.id.tipoScheda, R.id.prezzoFarmaco, R.id.formulazioneFarmaco, R.id.aziendaFarmaco });
				// Visualizzo quella lista
				lvFarmaci.setVisibility(View.GONE);
				empty.setVisibility(View.GONE);
				lv.setVisibility(View.VISIBLE);
				lv.setAdapter(adapterFarmaco);
				lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						Adapter adapter = parent.getAdapter();
						// recupero il valore
						@SuppressWarnings("unchecked")
						HashMap<String, Object> row = (HashMap<String, Object>) adapter.getItem(position);
						
						// recupero l'altezza in PIXEL parte l'activity
						int height = getResources().getDisplayMetrics().heightPixels;
						// se l'altezza è maggiore di 1023 allora è un tablet
						if (height > 1023) {
							// avvio l'activity Scheda Farmaco
							Intent intent = new Intent(CercaActivity.this, SchedaFarmacoActivityTab.class);
							intent.putExtra("idFarmaco", row.get("idFarmaco").toString());
							intent.putExtra("nomeFarmaco", row.get("nomeFarmaco").toString());
							intent.putExtra("codMinSanFarmaco", row.get("codMinSanFarmaco").toString());
							intent.putExtra("formulazioneForma", row.get("formulazioneFormaFarmaco").toString());
							intent.putExtra("listaFarmaco", listaFarmaciRicerca);
							// The filtered list has no header row, so the tapped position is
							// already the index in listaFarmaciRicerca. No offset is applied here,
							// unlike the unfiltered list.
							intent.putExtra("position", position);
							startActivity(intent);
							// altrimenti è uno smartphone
						}
						else {
							// avvio l'activity Scheda Farmaco
							Intent intent = new Intent(CercaActivity.this, SchedaFarmacoActivity.class);
							intent.putExtra("idFarmaco", row.get("idFarmaco").toString());
							intent.putExtra("nomeFarmaco", row.get("nomeFarmaco").toString());
							intent.putExtra("codMinSanFarmaco", row.get("codMinSanFarmaco").toString());
							intent.putExtra("formulazioneForma", row.get("formulazioneFormaFarmaco").toString());
							intent.putExtra("listaFarmaco", listaFarmaciRicerca);
							intent.putExtra("position", position);
							startActivity(intent);
						}
					}
				});
			}
		});
		
		// se premo il pulsante Annulla
		buttonAnnullaFarmaco.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// visualizzo il button Avvia
				buttonAvviaFarmaco.setVisibility(View.VISIBLE);
				// nascondo il button Annulla
				buttonAnnullaFarmaco.setVisibility(View.GONE);
				// nascondo i risultati con il filtro della tastiera
				lv.setVisibility(View.GONE);
				lvFarmaci.setVisibility(View.VISIBLE);
				// ripulisco la variabile di ricerca
				filterTextFarmaco.setText("");
				filterTextFarmaco.setCursorVisible(false);
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		System.out.println("Premuto il tasto back");
		// Back sends the whole task to the background and does not finish this activity, so the
		// search results stay when the app is reopened.
		moveTaskToBack(true);
	}
	
	// listener per la ricerca del farmaco
	private TextWatcher filterTextWatcherFarmaco = new TextWatcher() {
		public void afterTextChanged(Editable s) {
		}
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			buttonAvviaFarmaco.setVisibility(View.VISIBLE);
			buttonAnnullaFarmaco.setVisibility(View.GONE);
		}
	};
	
	// listener per la ricerca
	private TextWatcher filterTextWatcher = new TextWatcher() {
		public void afterTextChanged(Editable s) {
		}
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		// Editing the search word brings back Avvia, so a changed word has to be searched again.
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			buttonAvvia.setVisibility(View.VISIBLE);
			buttonAnnulla.setVisibility(View.GONE);
		}
	};
}
