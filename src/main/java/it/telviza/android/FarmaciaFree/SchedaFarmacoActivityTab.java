/*
 * Shows one medicine's card in two panes: general data read from a local SQLite database, and a
 * summary or monograph rendered as HTML in a WebView. onCreate reads the intent extras, finds one
 * formulation row by id, code and formulation/form or else by name, logs the visit in the recents
 * preferences and calls creazioneScheda. creazioneScheda turns the loaded fields into views, user
 * notes, HTML and an index array. The previous and next buttons reload those same fields from the
 * passed list and render again, so the fields are state shared by loading and rendering. Other
 * handlers save favourites and notes as delimited preference strings, compose emails and send a
 * report off the UI thread.
 */
package it.telviza.android.FarmaciaFree;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;

/**
 * The fields below hold the product on screen. A load step fills them and creazioneScheda reads
 * them. Several start as "" because creazioneScheda hides a row while its value is still empty.
 */
public class SchedaFarmacoActivityTab extends Activity {
	
	/**
	 * Each of the previous and next buttons has a separate disabled twin in the layout. Enabling
	 * one means showing the live button and setting its twin to View.GONE, and disabling is the
	 * reverse, so the two are always switched together.
	 */
	private Button indietro, preferiti, invia, precedente, successivo, indice, cerca, buttonAvvia, buttonAnnulla;
	/**
	 * indiceCheck takes the place of indice while an index list is open, and tapping it closes the
	 * list again.
	 */
	private Button precedenteDisabled, successivoDisabled, indiceCheck;
	private SQLiteDatabase db;
	private LinearLayout generaleLayout, messageLayout, intestazionePrincipioAttivo, intestazioneATCFarmaco;
	private LinearLayout monografiaLayout, messagePT, messageSSN, messageRicetta, cercaLayout;
	/**
	 * indiceFrame holds the one-item index used on the general pane, and indiceFrameScheda holds
	 * the section list used on the monograph pane; at most one of them is opened per index tap.
	 */
	private FrameLayout indiceFrame, indiceFrameScheda;
	private ImageButton monografiaRCP, datiGenerali, notePrincipio, noteFormulazione, closePT, closeSSN, closeRicetta;
	private ImageButton closeNotePrincipio, closeNoteFormulazione;
    private TextView intestazione, denominazioneFarmaco, commercioFarmaco, formulazioneFarmaco, textNoteFormulazione, textNotePrincipio;
	private TextView SSNFarmaco, ricettaFarmaco, pianoTerapeuticoFarmaco, textPT, prezzoFarmaco, rimborsoFarmaco;
	private TextView IVAFarmaco, gruppoTerapeuticoFarmaco, ATCFarmaco, principioAttivoFarmaco, indiceATC;
	private TextView aziendaFarmaco, intestazioneFormaFarmaceutica, intestazioneGruppoTerapeutico, intestazioneAzienda;
    private TextView textSSN, textRicetta;
	/**
	 * Product identity: idFarmaco and codMinSan key the notes, recents and favourites entries.
	 * formuFarmaco and formaFarmaco are the formulation and the pharmaceutical form, joined with
	 * ";" inside those entries.
	 */
	private String idFarmaco, nomeFarmaco, formuFarmaco="", formaFarmaco="", classeSSN="", descrizioneSSN="", tipoRicetta, descrRicetta="", descrBreveRicetta ="";                    
	private String pianoTerapeutico = "", descrizionePT = "", prezzo ="", rimborso = "", IVA = "", gruppoTerapeutico ="";
	/**
	 * An idSchedaRCP equal to "-1" means the product has no summary sheet. In that case idScheda,
	 * when not null, selects a monograph instead.
	 */
	private String classeATC = "", descrizioneATC = "", codMinSanFarmaco, idScheda, idSchedaRCP, titolo;
	/**
	 * idPrincipioAttivo is the ingredient id that starts an ingredient note entry. principioAttivo
	 * and azienda are names looked up from the ingredient id and from the company id.
	 */
	private String idPrincipioAttivo, principioAttivo ="", azienda="";
	private String codMinSan, htmlPre;
	/**
	 * Set in onCreate when the passed name is wrapped in square brackets. It shows the off-market
	 * label and adds that label to the email body.
	 */
	private boolean fuoriCommercio=false;
	private EditText noteBoxTextPrincipio, noteBoxTextFormulazione, filterText;
	private LinearLayout noteBoxPrincipio, noteBoxFormulazione;
	private WebView riassuntoSchedaRCP;
	/**
	 * The full page handed to the WebView: the header in htmlPre, the htmlCode rows, then the
	 * closing tags.
	 */
	private StringBuilder htmlData;
	private ListView lvIndice, lvIndiceScheda;
	/**
	 * Holds the reflective handle on the WebView find method. It is looked up again on every use
	 * rather than cached across taps.
	 */
	private Method metodoSetFindIsUp;
	/**
	 * MY_PREFERENCES keeps favourites under idPreferiti and MY_RECENTI keeps the visit list under
	 * idRecenti. MY_NOTE keeps every note, for both ingredients and formulations, in the single
	 * string idPrincipio.
	 */
	private static final String MY_PREFERENCES = "MyPref";
	private static final String MY_RECENTI = "MyRecenti";
	private static final String MY_NOTE = "MyNote";
	/**
	 * The cursor into the passed product list. Both navigation handlers move it and then set the
	 * button states from it.
	 */
	private int positionFarmaco;
	/**
	 * The table rows of the current sheet. They are rebuilt on each render and also appended to
	 * the email text.
	 */
	private String htmlCode="";
	/**
	 * The intent extras. The navigation handlers read the product list from this bundle again on
	 * every tap.
	 */
	private Bundle extras;
	/**
	 * Slot 0 is the label for the general pane. Slots 1 to n are the sheet headings, in the same
	 * order as the rows of the HTML table.
	 */
	private String[] indiceScheda = null;
	
	/**
	 * Builds the screen in one pass: views are found, every listener is installed, the product is
	 * loaded from the extras and the database, and creazioneScheda renders it last. Because of
	 * this order, indiceScheda already exists before any index tap is possible.
	 */
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Every branch below reads this bundle, so the intent must carry extras with a non-null
        // "nomeFarmaco".
        extras = getIntent().getExtras();        
        setContentView(R.layout.schedafarmacotab_layout);
                
        // Elementi dell'intestazione
        intestazione = (TextView)findViewById(R.id.intestazioneSchedaFarmacoTab);
        generaleLayout = (LinearLayout)findViewById(R.id.centerLayoutSchedaProdottoTab);
        monografiaLayout = (LinearLayout)findViewById(R.id.centerLayoutMonografiaProdottoTab);        
        
        // Recupero i dati passati dall'intent
		if(extras.getString("nomeFarmaco").startsWith("[")) {
			// A name wrapped in square brackets marks an off-market product. For example, "[Name]"
			// sets the flag, and the brackets are cut off to give "Name" for the header.
			fuoriCommercio = true;
			nomeFarmaco = extras.getString("nomeFarmaco").substring(1, extras.getString("nomeFarmaco").length()-1);
			intestazione.setText(nomeFarmaco);
		}else{
			nomeFarmaco = extras.getString("nomeFarmaco");
			intestazione.setText(nomeFarmaco);
		}
        indietro = (Button)findViewById(R.id.homeButtonSchedaFarmacoTab);
        noteFormulazione = (ImageButton)findViewById(R.id.blockNoteFormulazioneTab);
        noteBoxFormulazione = (LinearLayout)findViewById(R.id.note_boxFormulazioneLayoutTab);
        noteBoxTextFormulazione = (EditText)findViewById(R.id.note_boxFormulazioneTab);
        closeNoteFormulazione = (ImageButton)findViewById(R.id.closeButtonNoteFormulazioneTab);
        textNoteFormulazione = (TextView)findViewById(R.id.textNoteFormulazioneTab);
        notePrincipio = (ImageButton)findViewById(R.id.blockNotePrincipioTab);
        noteBoxPrincipio = (LinearLayout)findViewById(R.id.note_boxPrincipioLayoutTab);
        noteBoxTextPrincipio = (EditText)findViewById(R.id.note_boxPrincipioTab);
        closeNotePrincipio = (ImageButton)findViewById(R.id.closeButtonNotePrincipioTab);
        textNotePrincipio = (TextView)findViewById(R.id.textNotePrincipioTab);
        datiGenerali = (ImageButton)findViewById(R.id.generaliButtonSchedaTab);
        // The two pane buttons act as a toggle: the button for the pane now in view is disabled,
        // so the general-data button starts disabled.
        datiGenerali.setEnabled(false);
        monografiaRCP = (ImageButton)findViewById(R.id.monografiaButtonSchedaTab);
        precedente = (Button)findViewById(R.id.buttonPrecedenteTab);
        precedenteDisabled = (Button)findViewById(R.id.buttonPrecedenteDisabledTab);
        successivo = (Button)findViewById(R.id.buttonSuccessivaTab);
        successivoDisabled = (Button)findViewById(R.id.buttonSuccessivaDisabledTab);
        indice = (Button)findViewById(R.id.buttonIndiceTab);
        indiceCheck = (Button)findViewById(R.id.buttonIndiceCheckTab);
        cerca = (Button)findViewById(R.id.buttonCercaTab);
        preferiti = (Button)findViewById(R.id.buttonPreferitiSchedaTab);
        invia = (Button)findViewById(R.id.buttonInviaTab);
        
        // Elementi del corpo della scheda prodotto
        denominazioneFarmaco = (TextView)findViewById(R.id.denominazioneFarmacoSchedaFarmacoTab);
        commercioFarmaco = (TextView)findViewById(R.id.commercioFarmacoSchedaFarmacoTab);
        formulazioneFarmaco = (TextView)findViewById(R.id.formulazioneSchedaFarmacoTab);
        SSNFarmaco = (TextView)findViewById(R.id.valoreClasseSSNTab);
        ricettaFarmaco = (TextView)findViewById(R.id.valoreTipoRicettaTab);
        pianoTerapeuticoFarmaco = (TextView)findViewById(R.id.valorePianoTerapeuticoTab);
        prezzoFarmaco = (TextView)findViewById(R.id.valorePrezzoTab);
        rimborsoFarmaco = (TextView)findViewById(R.id.valoreRimborsoTab);
        IVAFarmaco = (TextView)findViewById(R.id.valoreIVATab);
        intestazioneGruppoTerapeutico = (TextView)findViewById(R.id.intestazioneGruppoTerapeutivoTab);
        gruppoTerapeuticoFarmaco = (TextView)findViewById(R.id.valoreGruppoTerapeutivoTab);
        intestazioneATCFarmaco = (LinearLayout)findViewById(R.id.intestazioneClasseATCLayoutTab);
        ATCFarmaco = (TextView)findViewById(R.id.valoreClasseATCTab);
        indiceATC = (TextView)findViewById(R.id.indiceClasseATCTab);
        intestazionePrincipioAttivo = (LinearLayout)findViewById(R.id.intestazionePrincipioLayoutTab);
        principioAttivoFarmaco = (TextView)findViewById(R.id.valorePrincipioTab);
        intestazioneAzienda = (TextView)findViewById(R.id.intestazioneAziendaTab);
        aziendaFarmaco = (TextView)findViewById(R.id.valoreAziendaTab);

        // Elementi  della monografia
        riassuntoSchedaRCP = (WebView)findViewById(R.id.riassuntoSchedaRCPTab);
        // Zoom controls, JavaScript and plugins are enabled for the HTML sheet that
        // creazioneScheda loads into this view.
        riassuntoSchedaRCP.getSettings().setBuiltInZoomControls(true);
        riassuntoSchedaRCP.getSettings().setJavaScriptEnabled(true);
		riassuntoSchedaRCP.getSettings().setPluginsEnabled(true);
        
        //Parametri della ricerca;
        cercaLayout = (LinearLayout)findViewById(R.id.cercaSchedaFarmacoLayoutTab);
        buttonAvvia = (Button)findViewById(R.id.avviaRicSchedaFarmacoTab);
        buttonAnnulla = (Button)findViewById(R.id.anullaRicSchedaFarmacoTab);
        filterText = (EditText)findViewById(R.id.search_boxMainSchedaFarmacoTab);
        
        indiceFrame = (FrameLayout)findViewById(R.id.indiceFrameTab);
        indiceFrameScheda = (FrameLayout)findViewById(R.id.indiceFrameSchedaTab);
        lvIndice = (ListView)findViewById(R.id.listIndiceTab);
        lvIndiceScheda = (ListView)findViewById(R.id.listIndiceSchedaTab);
        
		// Comportamenti per la scheda prodotto
	    int position = extras.getInt("position");
        // position is the index of the shown product in listaFarmaco. Each list entry is an
        // "id&%&name&%&code&%&formulation&%&form" string, which the navigation handlers split
        // apart.
        String[] listaFarmaco = extras.getStringArray("listaFarmaco");
                
        // With no list, or a list of one entry, there is nowhere to move, so both disabled twins
        // are shown.
        if(listaFarmaco==null || listaFarmaco.length==1) {
        	precedente.setVisibility(View.GONE);
			precedenteDisabled.setVisibility(View.VISIBLE);
        	successivo.setVisibility(View.GONE);
			successivoDisabled.setVisibility(View.VISIBLE);
		}else {
			// Example with three entries: position 0 disables previous, position 2 disables next,
			// and position 1 enables both. At either end the other button keeps the state it has
			// in the layout.
			if(position == 0) {
				precedente.setVisibility(View.GONE);
				precedenteDisabled.setVisibility(View.VISIBLE);
				}
				else if(position == listaFarmaco.length-1){
					successivo.setVisibility(View.GONE);
					successivoDisabled.setVisibility(View.VISIBLE);
				}
				else {
					precedente.setVisibility(View.VISIBLE);
					precedenteDisabled.setVisibility(View.GONE);
					successivo.setVisibility(View.VISIBLE);
					successivoDisabled.setVisibility(View.GONE);
				}
        }
				
		// Finishes only this activity. The system back key is handled separately in onBackPressed.
		indietro.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {  
				SchedaFarmacoActivityTab.this.finish();        
			}
		});
		
		// Tapping one pane button disables it, re-enables the other and swaps which pane is
		// visible, so the disabled button always marks the pane in view.
		datiGenerali.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				arg0.setEnabled(false);
				monografiaRCP.setEnabled(true);
				monografiaLayout.setVisibility(View.GONE);
				generaleLayout.setVisibility(View.VISIBLE);
				generaleLayout.requestFocus();
			}
		});
		
		monografiaRCP.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) { 
				arg0.setEnabled(false);
				datiGenerali.setEnabled(true);
				monografiaLayout.setVisibility(View.VISIBLE);
				generaleLayout.setVisibility(View.GONE);
				riassuntoSchedaRCP.requestFocus();
			}
		});
		
		// The navigation listeners are installed only when a list was passed. Without a list, both
		// buttons keep the disabled twins shown above.
		if(extras.getStringArray("listaFarmaco")!=null) {
			// Taken from the same "position" extra that set the initial button states, so the
			// cursor and the buttons agree from the start.
			positionFarmaco = extras.getInt("position");
			
			// Comportamenti dei pulsanti precedente e successivo della scheda prodotto
	        precedente.setOnClickListener(new OnClickListener(){
				// Steps back one entry: it decodes the entry, logs it in recents, reloads every
				// database field for it and renders again. At position 0 it only refreshes the
				// button states.
				@Override
				public void onClick(View arg0) { 
					  String farmaco;
					  String[] datiFarmaco;
					  String codMinSanFarmaco;
					  int indexIdSchedaRCP;
					  int indexIdScheda;
				      Cursor tmpCursorFormula;
				      
					  // Analisi della lista farmaci
				      String[] listaFarmaco = extras.getStringArray("listaFarmaco");
				      // Verifico che esista un farmaco precedente
				      if(positionFarmaco>0) {
				      	  // The index moves before the entry is read, so the entry at the new
				      	  // position is the one shown.
				      	  positionFarmaco--;
				      	  farmaco = listaFarmaco[positionFarmaco]; 
						  // Example: "33&%&Name&%&0123&%&10 cpr&%& " gives id "33", name "Name",
						  // code "0123", formulation "10 cpr" and form " ". An entry with fewer
						  // than five fields throws here.
						  datiFarmaco = farmaco.split("&%&");
						  idFarmaco = datiFarmaco[0];
						  nomeFarmaco = datiFarmaco[1];
						  intestazione.setText(nomeFarmaco);
						  // codMinSan is updated as well, because favourites, notes and the report
						  // request read that field and not the local copy.
						  codMinSanFarmaco = codMinSan = datiFarmaco[2];
						  formuFarmaco = datiFarmaco[3];
						  formaFarmaco = datiFarmaco[4];
						  
						  //Recupero le preferences relative ai recenti
						  SharedPreferences prefs = getSharedPreferences(MY_RECENTI, Context.MODE_PRIVATE);
						  // Every recents change is written with commit(), so the stored list is
						  // up to date before the database work starts.
						  SharedPreferences.Editor editor = prefs.edit();
						  // Verifico se è la prima volta che accedo alle preferences
						  if (prefs.contains("idRecenti")) {

							  //Recupero le informazioni relative al prodotto già scelto
							  String id = prefs.getString("idRecenti", "Non hai visitato nessuna scheda farmaco");

							  // As in the "next" handler, the duplicate test matches the whole
							  // entry, and a new entry is prepended so the newest comes first.
							  if(!id.contains(idFarmaco+"&%&"+codMinSanFarmaco+"&%&"+formuFarmaco+";"+formaFarmaco)) {
								  // Example: with idRecenti holding "5&%&0999&%&a;b", a visit to
								  // product 33 stores "33&%&0123&%&10
								  // cpr;compresse%&%5&%&0999&%&a;b".
								  String idRecenti = idFarmaco + "&%&" + codMinSanFarmaco + "&%&" + formuFarmaco + ";" + formaFarmaco + "%&%" + id;
								  editor.putString("idRecenti", idRecenti);
								  editor.commit();
							  }
						  }else{
							  // On a first visit the key does not exist yet, so the entry is
							  // stored alone, with no separator.
							  String idRecenti = idFarmaco + "&%&" + codMinSanFarmaco + "&%&" + formuFarmaco + ";" + formaFarmaco;
							  editor.putString("idRecenti", idRecenti);
							  editor.commit();
						  }
						  
						  // A new helper and database are opened for each tap and closed after the
						  // queries. creazioneScheda then opens its own connection.
						  SQLiteDBHelper dbh = new SQLiteDBHelper(SchedaFarmacoActivityTab.this);
					      db = dbh.getReadableDatabase();
					      
					      // In a list entry, " " marks a missing half. With both halves present
					      // the query filters on both. If the formulation is " ", it filters on
					      // the form only. Otherwise the form is " " and it filters on the
					      // formulation only.
					      if(!formuFarmaco.equals(" ") && !formaFarmaco.equals(" ")) { 
							  tmpCursorFormula = db.rawQuery("SELECT TFO.ID_CLASSE, TFO.ID_TIPORIC, TFO.ID_PT, TPT.DESCRIZIONE_PT, "
										+ "TFO.PREZZO, TFO.RIMBORSO, TFO.IVA, TFO.GRUPPO_TERAPEUTICO, TFO.CODICE_ATC, TFO.ID_SOSTANZA, "
									  	+ "TFO.ID_AZIENDA, TFO.ID_SCHEDA_RCP, TFO.ID_SCHEDA "
									  	+ "FROM TB_FORMULA TFO, TB_FARMACO TFA, TB_PT TPT "
									  	+ "WHERE TFO.ID_FARMACO = ? "
									  	+ "AND TFO.CODMINSAN = ? "
									  	+ "AND TFO.FORMULAZIONE = ? "
									  	+ "AND TFO.FORMA_FARMACEUTICA = ? "
									  	+ "AND TPT.ID_PT = TFO.ID_PT", new String[]{idFarmaco, codMinSanFarmaco, formuFarmaco, formaFarmaco});
					      }else if(formuFarmaco.equals(" ")){
					    	  tmpCursorFormula = db.rawQuery("SELECT TFO.ID_CLASSE, TFO.ID_TIPORIC, TFO.ID_PT, TPT.DESCRIZIONE_PT, "
					    			+ "TFO.PREZZO, TFO.RIMBORSO, TFO.IVA, TFO.GRUPPO_TERAPEUTICO, TFO.CODICE_ATC, TFO.ID_SOSTANZA, "
									+ "TFO.ID_AZIENDA, TFO.ID_SCHEDA_RCP, TFO.ID_SCHEDA "
									+ "FROM TB_FORMULA TFO, TB_FARMACO TFA, TB_PT TPT "
									+ "WHERE TFO.ID_FARMACO = ? "
									+ "AND TFO.CODMINSAN = ? "
									+ "AND TFO.FORMA_FARMACEUTICA = ? "
									+ "AND TPT.ID_PT = TFO.ID_PT", new String [] {idFarmaco, codMinSanFarmaco, formaFarmaco});
					      }else { 
							  tmpCursorFormula = db.rawQuery("SELECT TFO.ID_CLASSE, TFO.ID_TIPORIC, TFO.ID_PT, TPT.DESCRIZIONE_PT, "
									  	+ "TFO.PREZZO, TFO.RIMBORSO, TFO.IVA, TFO.GRUPPO_TERAPEUTICO, TFO.CODICE_ATC, TFO.ID_SOSTANZA, "
									  	+ "TFO.ID_AZIENDA, TFO.ID_SCHEDA_RCP, TFO.ID_SCHEDA "
									  	+ "FROM TB_FORMULA TFO, TB_FARMACO TFA, TB_PT TPT "
									  	+ "WHERE TFO.ID_FARMACO = ? "
									  	+ "AND TFO.CODMINSAN = ? "
									  	+ "AND TFO.FORMULAZIONE = ? "
									  	+ "AND TPT.ID_PT = TFO.ID_PT", new String[]{idFarmaco, codMinSanFarmaco, formuFarmaco});
						  }
					      // Analisi del recordset
						  if (tmpCursorFormula.moveToFirst()) {
							  // A NULL column leaves its value as on opening: "" (no value).
							  classeSSN = descrBreveRicetta = gruppoTerapeutico = classeATC = descrizioneATC = principioAttivo = azienda = "";
							  // Reset to null so that the previous product's prescription type and
							  // ingredient id are not carried over when this row has NULL in those
							  // columns.
							  tipoRicetta = idPrincipioAttivo = null;
	
							  // Only the first matching row is read. Each column checked for NULL
							  // keeps the reset value when it is NULL.
							  int indexClasseSSN = tmpCursorFormula.getColumnIndex("ID_CLASSE");   
							  if(tmpCursorFormula.getString(indexClasseSSN)!=null){
								  classeSSN = tmpCursorFormula.getString(indexClasseSSN);
							  }
							  
							  int indexTipoRic = tmpCursorFormula.getColumnIndex("ID_TIPORIC");   
							  if(tmpCursorFormula.getString(indexTipoRic)!=null){
								  // The short prescription label comes from this second query.
								  // creazioneScheda fetches the full description later from
								  // tipoRicetta.
								  tipoRicetta = tmpCursorFormula.getString(indexTipoRic);
								  
								  // Seleziono la descrizione della ricetta
								  Cursor tmpCursorTipRicetta = db.rawQuery("SELECT DESCR_BREVE FROM TB_TIPORIC WHERE ID_TIPORIC= ?", 
										  new String[]{tipoRicetta});
								  if (tmpCursorTipRicetta.moveToFirst()) {            
								      int indexDescrBreveRicetta = tmpCursorTipRicetta.getColumnIndex("DESCR_BREVE");
								      descrBreveRicetta = tmpCursorTipRicetta.getString(indexDescrBreveRicetta);
								  }
								  tmpCursorTipRicetta.close();
							  }
							  
							  int indexPianoTerapeutico = tmpCursorFormula.getColumnIndex("ID_PT");   
							  // Plan, plan description, price, refund and VAT are copied without a
							  // NULL check. A NULL column therefore becomes null here rather than
							  // "".
							  pianoTerapeutico = tmpCursorFormula.getString(indexPianoTerapeutico);
									
							  int indexDescrizione_PT = tmpCursorFormula.getColumnIndex("DESCRIZIONE_PT");   
							  descrizionePT = tmpCursorFormula.getString(indexDescrizione_PT);
									
							  int indexPrezzo = tmpCursorFormula.getColumnIndex("PREZZO");   
							  prezzo = tmpCursorFormula.getString(indexPrezzo);
									
							  int indexRimborso = tmpCursorFormula.getColumnIndex("RIMBORSO");   
							  rimborso = tmpCursorFormula.getString(indexRimborso);
									
							  int indexIVA = tmpCursorFormula.getColumnIndex("IVA");   
							  IVA = tmpCursorFormula.getString(indexIVA);
							  
							  int indexGruppoTerapeutico = tmpCursorFormula.getColumnIndex("GRUPPO_TERAPEUTICO");   
							  if(tmpCursorFormula.getString(indexGruppoTerapeutico)!=null){
								  gruppoTerapeutico = tmpCursorFormula.getString(indexGruppoTerapeutico);
							  }
							  
							  int indexClasseATC = tmpCursorFormula.getColumnIndex("CODICE_ATC");   
							  if(tmpCursorFormula.getString(indexClasseATC)!=null){
								  // The ATC code feeds the code view and the ATC index activity.
								  // Its description comes from TB_ATC and stays "" when no row
								  // matches.
								  classeATC = tmpCursorFormula.getString(indexClasseATC);
								  
								  // Seleziono la descrizione dell'ATC
								  Cursor tmpCursorATC = db.rawQuery("SELECT DESCRIZIONE FROM TB_ATC WHERE ID_ATC = ?", 
										  new String[]{classeATC});
								  if (tmpCursorATC.moveToFirst()) {            
									  descrizioneATC = tmpCursorATC.getString(0);
								  }
								  tmpCursorATC.close();
							  }
							  
							  int indexPrincipio = tmpCursorFormula.getColumnIndex("ID_SOSTANZA");   
							  if(tmpCursorFormula.getString(indexPrincipio)!=null){
								  // The ingredient id starts this product's ingredient note entry.
								  // Its name, taken from TB_SOSTANZA, fills the underlined view
								  // that opens the ingredient list.
								  idPrincipioAttivo = tmpCursorFormula.getString(indexPrincipio);
								  
								  // Seleziono il nome del principio attivo
								  Cursor tmpCursorPrincipio = db.rawQuery("SELECT NOME_SOSTANZA FROM TB_SOSTANZA WHERE ID_SOSTANZA = ?", 
										  new String[]{idPrincipioAttivo});
								  if (tmpCursorPrincipio.moveToFirst()) {            
									  principioAttivo = tmpCursorPrincipio.getString(0);
								  }
								  tmpCursorPrincipio.close();
							  }
							  
							  int indexAzienda = tmpCursorFormula.getColumnIndex("ID_AZIENDA");   
							  if(tmpCursorFormula.getString(indexAzienda)!=null){
								  // Only the company name is kept; the id is used just for this
								  // lookup and is not stored in a field.
								  String idAzienda = tmpCursorFormula.getString(indexAzienda);
								  
								  // Seleziono il nome dell'azienda
								  Cursor tmpCursorAzienda = db.rawQuery("SELECT NOME_AZIENDA FROM TB_AZIENDA WHERE ID_AZIENDA = ?", 
										  new String[]{idAzienda});
								  if (tmpCursorAzienda.moveToFirst()) {            
									  azienda = tmpCursorAzienda.getString(0);
								  }
								  tmpCursorAzienda.close();
							  }
							  
							  indexIdSchedaRCP = tmpCursorFormula.getColumnIndex("ID_SCHEDA_RCP");  
							  // creazioneScheda compares this value with "-1", so the column is
							  // expected not to be NULL.
							  idSchedaRCP = tmpCursorFormula.getString(indexIdSchedaRCP);
							  
							  indexIdScheda = tmpCursorFormula.getColumnIndex("ID_SCHEDA");   
							  // idScheda picks the monograph when there is no summary sheet. If it
							  // is null as well, no sheet is shown.
							  idScheda = tmpCursorFormula.getString(indexIdScheda);							  
						  }
						  // All cursors and the connection are closed before rendering. If no row
						  // matched, the fields keep the values of the product shown before.
						  tmpCursorFormula.close();
						  db.close();
						  dbh.close();
						  
						  // Richiamare funzione creazione scheda prodotto
						  creazioneScheda();
				      }
					  // Abilito e disabilito i pulsanti
					  if(positionFarmaco==0) {
					 	  // The button states are recomputed from the position even when no step
					 	  // was taken. Example with four entries: at position 1, a tap moves to 0,
					 	  // so previous is disabled and next is enabled.
					 	  precedente.setVisibility(View.GONE);
						  precedenteDisabled.setVisibility(View.VISIBLE);
						  successivo.setVisibility(View.VISIBLE);
					 	  successivoDisabled.setVisibility(View.GONE);
					  }else if(positionFarmaco==listaFarmaco.length-1) {
						  precedente.setVisibility(View.VISIBLE);
						  precedenteDisabled.setVisibility(View.GONE);
						  successivo.setVisibility(View.GONE);
					 	  successivoDisabled.setVisibility(View.VISIBLE);
					  }else {
						  precedente.setVisibility(View.VISIBLE);
						  precedenteDisabled.setVisibility(View.GONE);
						  successivo.setVisibility(View.VISIBLE);
					 	  successivoDisabled.setVisibility(View.GONE);
					  }
				}
			});
	        
	        successivo.setOnClickListener(new OnClickListener(){
				 // Mirror of the previous handler. It steps forward one entry unless it is already
				 // at the last one, then runs the same decode, recents update, database reload and
				 // render.
				 @Override
				 public void onClick(View arg0) {
				 String farmaco;
				 String[] datiFarmaco;
				 String codMinSanFarmaco;
				 int indexIdSchedaRCP;
				 int indexIdScheda;
			     Cursor tmpCursorFormula;
					 
				 // Analisi della lista farmaci
				 String[] listaFarmaco = extras.getStringArray("listaFarmaco");
				 // Verifico che esista un farmaco successivo
				 if(positionFarmaco < listaFarmaco.length-1) {
					 // The index is incremented first, so listaFarmaco[positionFarmaco] is the
					 // next entry. Example: with three entries, position 1 becomes 2, after which
					 // next is disabled.
					 positionFarmaco++;
					 farmaco = listaFarmaco[positionFarmaco]; 
				 	 datiFarmaco = farmaco.split("&%&");
					 idFarmaco = datiFarmaco[0];
					 nomeFarmaco = datiFarmaco[1];
					 intestazione.setText(nomeFarmaco);
					 // As when stepping back, the shared code field gets the same value as the
					 // local one, so later favourites, notes and reports refer to this product.
					 codMinSanFarmaco = codMinSan = datiFarmaco[2];
					 formuFarmaco = datiFarmaco[3];
					 formaFarmaco = datiFarmaco[4];

					 //Recupero le preferences relative ai recenti
					 SharedPreferences prefs = getSharedPreferences(MY_RECENTI, Context.MODE_PRIVATE);
					 SharedPreferences.Editor editor = prefs.edit();
					 // Verifico se è la prima volta che accedo alle preferences
					 if (prefs.contains("idRecenti")) {

						 //Recupero le informazioni relative al prodotto già scelto
						 String id = prefs.getString("idRecenti", "Non hai visitato nessuna scheda farmaco");

						 // The test here matches the whole entry, and a new entry is prepended
						 // so the newest comes first.
						 if(!id.contains(idFarmaco+"&%&"+codMinSanFarmaco+"&%&"+formuFarmaco+";"+formaFarmaco)) {
							  String idRecenti = idFarmaco + "&%&" + codMinSanFarmaco + "&%&" + formuFarmaco + ";" + formaFarmaco + "%&%" + id;
							  editor.putString("idRecenti", idRecenti);
							  editor.commit();
						  }
					  }else{
						  String idRecenti = idFarmaco + "&%&" + codMinSanFarmaco + "&%&" + formuFarmaco + ";" + formaFarmaco;
						  editor.putString("idRecenti", idRecenti);
						  editor.commit();
					  }
					  
					  // Again a connection just for this tap, closed before rendering.
					  SQLiteDBHelper dbh = new SQLiteDBHelper(SchedaFarmacoActivityTab.this);
				      db = dbh.getReadableDatabase();
				      
				      // The same rule applies: " " marks the missing half of the formulation/form
				      // pair and selects which columns the WHERE clause filters on.
				      if(!formuFarmaco.equals(" ") && !formaFarmaco.equals(" ")) { 
						  tmpCursorFormula = db.rawQuery("SELECT TFO.ID_CLASSE, TFO.ID_TIPORIC, TFO.ID_PT, TPT.DESCRIZIONE_PT, "
									+ "TFO.PREZZO, TFO.RIMBORSO, TFO.IVA, TFO.GRUPPO_TERAPEUTICO, TFO.CODICE_ATC, TFO.ID_SOSTANZA, "
								  	+ "TFO.ID_AZIENDA, TFO.ID_SCHEDA_RCP, TFO.ID_SCHEDA "
								  	+ "FROM TB_FORMULA TFO, TB_FARMACO TFA, TB_PT TPT "
								  	+ "WHERE TFO.ID_FARMACO = ? "
								  	+ "AND TFO.CODMINSAN = ? "
								  	+ "AND TFO.FORMULAZIONE = ? "
								  	+ "AND TFO.FORMA_FARMACEUTICA = ? "
								  	+ "AND TPT.ID_PT = TFO.ID_PT", new String[]{idFarmaco, codMinSanFarmaco, formuFarmaco, formaFarmaco});
				      }else if(formuFarmaco.equals(" ")){
				    	  tmpCursorFormula = db.rawQuery("SELECT TFO.ID_CLASSE, TFO.ID_TIPORIC, TFO.ID_PT, TPT.DESCRIZIONE_PT, "
				    			+ "TFO.PREZZO, TFO.RIMBORSO, TFO.IVA, TFO.GRUPPO_TERAPEUTICO, TFO.CODICE_ATC, TFO.ID_SOSTANZA, "
								+ "TFO.ID_AZIENDA, TFO.ID_SCHEDA_RCP, TFO.ID_SCHEDA "
								+ "FROM TB_FORMULA TFO, TB_FARMACO TFA, TB_PT TPT "
								+ "WHERE TFO.ID_FARMACO = ? "
								+ "AND TFO.CODMINSAN = ? "
								+ "AND TFO.FORMA_FARMACEUTICA = ? "
								+ "AND TPT.ID_PT = TFO.ID_PT", new String [] {idFarmaco, codMinSanFarmaco, formaFarmaco});
				      }else { 
						  tmpCursorFormula = db.rawQuery("SELECT TFO.ID_CLASSE, TFO.ID_TIPORIC, TFO.ID_PT, TPT.DESCRIZIONE_PT, "
								  	+ "TFO.PREZZO, TFO.RIMBORSO, TFO.IVA, TFO.GRUPPO_TERAPEUTICO, TFO.CODICE_ATC, TFO.ID_SOSTANZA, "
								  	+ "TFO.ID_AZIENDA, TFO.ID_SCHEDA_RCP, TFO.ID_SCHEDA "
								  	+ "FROM TB_FORMULA TFO, TB_FARMACO TFA, TB_PT TPT "
								  	+ "WHERE TFO.ID_FARMACO = ? "
								  	+ "AND TFO.CODMINSAN = ? "
								  	+ "AND TFO.FORMULAZIONE = ? "
								  	+ "AND TPT.ID_PT = TFO.ID_PT", new String[]{idFarmaco, codMinSanFarmaco, formuFarmaco});
					  }
				      // Analisi del recordset
					  if (tmpCursorFormula.moveToFirst()) {
						  // Both the columns and the descriptions looked up by the secondary
						  // queries are cleared first. A NULL column or a missing lookup row then
						  // shows as empty rather than as the last product's data.
						  classeSSN = descrBreveRicetta = gruppoTerapeutico = classeATC = descrizioneATC = principioAttivo = azienda = "";
						  tipoRicetta = idPrincipioAttivo = null;

						  int indexClasseSSN = tmpCursorFormula.getColumnIndex("ID_CLASSE");   
						  if(tmpCursorFormula.getString(indexClasseSSN)!=null){
							  classeSSN = tmpCursorFormula.getString(indexClasseSSN);
						  }
						  
						  int indexTipoRic = tmpCursorFormula.getColumnIndex("ID_TIPORIC");   
						  if(tmpCursorFormula.getString(indexTipoRic)!=null){
							  tipoRicetta = tmpCursorFormula.getString(indexTipoRic);
							  
							  // Seleziono la descrizione della ricetta
							  Cursor tmpCursorTipRicetta = db.rawQuery("SELECT DESCR_BREVE FROM TB_TIPORIC WHERE ID_TIPORIC= ?", 
									  new String[]{tipoRicetta});
							  if (tmpCursorTipRicetta.moveToFirst()) {            
							      int indexDescrBreveRicetta = tmpCursorTipRicetta.getColumnIndex("DESCR_BREVE");
							      descrBreveRicetta = tmpCursorTipRicetta.getString(indexDescrBreveRicetta);
							  }
							  tmpCursorTipRicetta.close();
						  }
						  
						  int indexPianoTerapeutico = tmpCursorFormula.getColumnIndex("ID_PT");   
						  pianoTerapeutico = tmpCursorFormula.getString(indexPianoTerapeutico);
								
						  int indexDescrizione_PT = tmpCursorFormula.getColumnIndex("DESCRIZIONE_PT");   
						  descrizionePT = tmpCursorFormula.getString(indexDescrizione_PT);
								
						  int indexPrezzo = tmpCursorFormula.getColumnIndex("PREZZO");   
						  prezzo = tmpCursorFormula.getString(indexPrezzo);
								
						  int indexRimborso = tmpCursorFormula.getColumnIndex("RIMBORSO");   
						  rimborso = tmpCursorFormula.getString(indexRimborso);
								
						  int indexIVA = tmpCursorFormula.getColumnIndex("IVA");   
						  IVA = tmpCursorFormula.getString(indexIVA);
						  
						  int indexGruppoTerapeutico = tmpCursorFormula.getColumnIndex("GRUPPO_TERAPEUTICO");   
						  if(tmpCursorFormula.getString(indexGruppoTerapeutico)!=null){
							  gruppoTerapeutico = tmpCursorFormula.getString(indexGruppoTerapeutico);
						  }
						  
						  int indexClasseATC = tmpCursorFormula.getColumnIndex("CODICE_ATC");   
						  if(tmpCursorFormula.getString(indexClasseATC)!=null){
							  classeATC = tmpCursorFormula.getString(indexClasseATC);
							  
							  // Seleziono la descrizione dell'ATC
							  Cursor tmpCursorATC = db.rawQuery("SELECT DESCRIZIONE FROM TB_ATC WHERE ID_ATC = ?", 
									  new String[]{classeATC});
							  if (tmpCursorATC.moveToFirst()) {            
								  descrizioneATC = tmpCursorATC.getString(0);
							  }
							  tmpCursorATC.close();
						  }
						  
						  int indexPrincipio = tmpCursorFormula.getColumnIndex("ID_SOSTANZA");   
						  if(tmpCursorFormula.getString(indexPrincipio)!=null){
							  idPrincipioAttivo = tmpCursorFormula.getString(indexPrincipio);
							  
							  // Seleziono il nome del principio attivo
							  Cursor tmpCursorPrincipio = db.rawQuery("SELECT NOME_SOSTANZA FROM TB_SOSTANZA WHERE ID_SOSTANZA = ?", 
									  new String[]{idPrincipioAttivo});
							  if (tmpCursorPrincipio.moveToFirst()) {            
								  principioAttivo = tmpCursorPrincipio.getString(0);
							  }
							  tmpCursorPrincipio.close();
						  }
						  
						  int indexAzienda = tmpCursorFormula.getColumnIndex("ID_AZIENDA");   
						  if(tmpCursorFormula.getString(indexAzienda)!=null){
							  String idAzienda = tmpCursorFormula.getString(indexAzienda);
							  
							  // Seleziono il nome dell'azienda
							  Cursor tmpCursorAzienda = db.rawQuery("SELECT NOME_AZIENDA FROM TB_AZIENDA WHERE ID_AZIENDA = ?", 
									  new String[]{idAzienda});
							  if (tmpCursorAzienda.moveToFirst()) {            
								  azienda = tmpCursorAzienda.getString(0);
							  }
							  tmpCursorAzienda.close();
						  }
						  
						  indexIdSchedaRCP = tmpCursorFormula.getColumnIndex("ID_SCHEDA_RCP");  
						  idSchedaRCP = tmpCursorFormula.getString(indexIdSchedaRCP);
						  
						  indexIdScheda = tmpCursorFormula.getColumnIndex("ID_SCHEDA");   
						  idScheda = tmpCursorFormula.getString(indexIdScheda);							  
					  }
				      tmpCursorFormula.close();		      
					  db.close();
					  dbh.close();
					  
					  // Rendering runs after the database is closed. creazioneScheda reopens it
					  // for the SSN, prescription and sheet lookups.
					  creazioneScheda();
				
				   }
				   // Abilito e disabilito i pulsanti
				   if(positionFarmaco==0) {
				  	   // Example: with four entries at position 2, a tap moves to 3, the last
				  	   // index, so next is disabled and previous is enabled.
				  	   precedente.setVisibility(View.GONE);
					   precedenteDisabled.setVisibility(View.VISIBLE);
					   successivo.setVisibility(View.VISIBLE);
				  	   successivoDisabled.setVisibility(View.GONE);
				   }else if(positionFarmaco==listaFarmaco.length-1) {
					   precedente.setVisibility(View.VISIBLE);
					   precedenteDisabled.setVisibility(View.GONE);
					   successivo.setVisibility(View.GONE);
				  	   successivoDisabled.setVisibility(View.VISIBLE);
				   }else {
					   precedente.setVisibility(View.VISIBLE);
					   precedenteDisabled.setVisibility(View.GONE);
					   successivo.setVisibility(View.VISIBLE);
				  	   successivoDisabled.setVisibility(View.GONE);
				   }
				 }
			});        
		}
		
        // Gestisce l'indice
        indice.setOnClickListener(new OnClickListener(){
			// Opens the index for the pane in view by swapping indice for indiceCheck. The
			// listener of indiceCheck is set again on every opening, and tapping it closes both
			// index frames.
			@Override
			public void onClick(View v) {
				indice.setVisibility(View.GONE);
				indiceCheck.setVisibility(View.VISIBLE);
				
				indiceCheck.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						indice.setVisibility(View.VISIBLE);
						indiceCheck.setVisibility(View.GONE);
						indiceFrame.setVisibility(View.GONE);
						indiceFrameScheda.setVisibility(View.GONE);
					}
				});
				// Controllo in che layout o menù sono
				if(generaleLayout.getVisibility()==View.VISIBLE) {
					// When the general pane is visible it gets the one-item list; in any other
					// state the monograph section list is shown.
					indiceGenerale();
				}else {
					indiceSchedaRCP();
				}
			}
			
			// Lists indiceScheda from slot 1 onward, the sheet headings built by creazioneScheda.
			// Tapping a heading highlights every occurrence of its text in the WebView, then
			// closes the list and restores the index button.
			private void indiceSchedaRCP() {

				indiceFrameScheda.setVisibility(View.VISIBLE);
				ArrayList<Map<String, String>> dataInd = new ArrayList<Map<String, String>>();

				// Slot 0 is the label for the general pane, so the loop starts at 1. With no sheet
				// the array has one slot and the list is empty.
				for (int i = 1; i < indiceScheda.length; i++) {
					
				    HashMap<String,String> indiceMap = new HashMap<String, String>();
				    indiceMap.put("indice", indiceScheda[i]);
					dataInd.add(indiceMap);
				}

				String[] from = {"indice"};
				int[] to = {R.id.indiceText};
				SimpleAdapter adapterIndice = new SimpleAdapter(SchedaFarmacoActivityTab.this, dataInd, R.layout.listindice_layout, from, to);
				lvIndiceScheda.setAdapter(adapterIndice);
				lvIndiceScheda.setDivider(null);
	
				lvIndiceScheda.setOnItemClickListener(new OnItemClickListener() {
					@SuppressWarnings("unchecked")
					public void onItemClick (AdapterView<?> parent, View view, int position, long id){
						SimpleAdapter adapter = (SimpleAdapter) parent.getAdapter();
						// The adapter returns the map built above, so the "indice" key holds the
						// heading text of the tapped row.
						HashMap<String, String> map = (HashMap<String, String>) adapter.getItem(position);
						String posizioneIndice = map.get("indice");
					    monografiaLayout.requestFocus();
					    
				    	// findAll searches the rendered page for the heading as plain text and
				    	// highlights each match.
				    	riassuntoSchedaRCP.findAll(posizioneIndice);
					    try {
					        // setFindIsUp is looked up by reflection and called with false here,
					        // and with true when a search starts. Any failure is swallowed, and
					        // the matches found by findAll stay.
					        metodoSetFindIsUp = WebView.class.getMethod("setFindIsUp", new Class[] { Boolean.TYPE });
					        metodoSetFindIsUp.invoke(riassuntoSchedaRCP, false);
					    } catch (Throwable ignored) {}
					    
				        indiceFrameScheda.setVisibility(View.GONE);
				        indice.setVisibility(View.VISIBLE);
						indiceCheck.setVisibility(View.GONE);
				    }
				});
			}

			// Shows a single entry, slot 0. Tapping it only returns focus to the general pane and
			// closes the index.
			private void indiceGenerale() {
		
				indiceFrame.setVisibility(View.VISIBLE);
				ArrayList<Map<String, String>> dataInd = new ArrayList<Map<String, String>>();
				HashMap<String,String> indiceMap = new HashMap<String, String>();
				// The label comes from creazioneScheda, so it reads "Dati generali" or "Dati
				// Generali" depending on which sheet branch ran.
				indiceMap.put("indice", indiceScheda[0]);
				dataInd.add(indiceMap);

				String[] from = {"indice"};
				int[] to = {R.id.indiceText};
				SimpleAdapter adapterIndice = new SimpleAdapter(SchedaFarmacoActivityTab.this, dataInd, R.layout.listindice_layout, from, to);
				lvIndice.setAdapter(adapterIndice);
				lvIndice.setDivider(null);
	
				lvIndice.setOnItemClickListener(new OnItemClickListener() {
					@SuppressWarnings("unchecked")
					public void onItemClick (AdapterView<?> parent, View view, int position, long id){
						SimpleAdapter adapter = (SimpleAdapter) parent.getAdapter();
						HashMap<String,String> map = (HashMap<String,String>) adapter.getItem(position);
						String s = map.get("indice");
						generaleLayout.requestFocus();
						indiceFrame.setVisibility(View.GONE);
				        indice.setVisibility(View.VISIBLE);
				        indiceCheck.setVisibility(View.GONE);
					}
				});
			}
		});
		
	    // Gestione del menu cerca
        cerca.setOnClickListener(new OnClickListener() {
			// Search works on the monograph only. Opening the search bar therefore also switches
			// to that pane and sets the toggle buttons to match.
			@Override
			public void onClick(View v) {
				cercaLayout.setVisibility(View.VISIBLE);
				generaleLayout.setVisibility(View.GONE);
				monografiaLayout.setVisibility(View.VISIBLE);
				datiGenerali.setEnabled(true);
				monografiaRCP.setEnabled(false);
			}
		});
        
        // Starting a search swaps Avvia for Annulla and highlights the typed text in the WebView.
        buttonAvvia.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Vedi se visualizzare o no i due pulsanti
				buttonAvvia.setVisibility(View.GONE);
				buttonAnnulla.setVisibility(View.VISIBLE);
				// Evidenzia i risultati della ricerca
		        filterText.removeTextChangedListener(filterTextWatcher);
		        filterText.addTextChangedListener(filterTextWatcher);
		        
		        riassuntoSchedaRCP.findAll(filterText.getText().toString());
				try {
				        metodoSetFindIsUp = WebView.class.getMethod("setFindIsUp", new Class[] { Boolean.TYPE });
				        // Passes true here, unlike the index and cancel paths, which pass false.
				        metodoSetFindIsUp.invoke(riassuntoSchedaRCP, true);
				} catch (Throwable ignored) {
				}
			}
		});
        
        // Cancelling brings Avvia back, clears the text, hides the search bar and passes false to
        // the find method.
        buttonAnnulla.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				buttonAvvia.setVisibility(View.VISIBLE);
				buttonAnnulla.setVisibility(View.GONE);
				try {
					// The watcher is removed before the text is cleared, so clearing does not run
					// its onTextChanged. All the steps share one try block, so a failure there
					// skips the steps after it.
					rimuoviTextWatcher();
					filterText.setText("");
					cercaLayout.setVisibility(View.GONE);
					metodoSetFindIsUp = WebView.class.getMethod("setFindIsUp", new Class[] { Boolean.TYPE });
					metodoSetFindIsUp.invoke(riassuntoSchedaRCP, false);
				} catch (Throwable ignored) {
				}
				
			}
		});
        
        // Each tap inflates a new confirm dialog. alertDialogPreferiti keeps the latest one so the
        // inner buttons can cancel it.
        preferiti.setOnClickListener(new OnClickListener(){
			private AlertDialog alertDialogPreferiti;
			@Override
			public void onClick(View v) {	

				LayoutInflater inflater = getLayoutInflater();
				View dialogLayout = inflater.inflate(R.layout.alertdialogpreferiti_layout, (ViewGroup) findViewById(R.id.dialog_layout_root_Preferiti));
				Button preferiti = (Button)dialogLayout.findViewById(R.id.confermaAlertDialogPreferiti);
				Button annulla = (Button)dialogLayout.findViewById(R.id.annullaAlertDialogPreferiti);
				// The confirm button of the dialog layout is relabelled for this use.
				preferiti.setText("Aggiungi ai preferiti");
					
				AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
				builder.setView(dialogLayout);
				alertDialogPreferiti = builder.create();
				alertDialogPreferiti.show();
				
				preferiti.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						  //Recupero le preferences relative ai preferiti
						  SharedPreferences prefs = getSharedPreferences(MY_PREFERENCES, Context.MODE_PRIVATE);
						  SharedPreferences.Editor editor = prefs.edit();
						  // Verifico se è la prima volta che accedo alle preferences
						  if (prefs.contains("idPreferiti")) {
							  
							  //Recupero le informazioni relative al prodotto già scelto
							  String id = prefs.getString("idPreferiti", "Non hai preferenze");						  
							  
							  // Presence is tested by substring over the whole stored string, so a
							  // code contained in a stored one counts as already saved. New codes
							  // go at the end, joined with "%&%": saving "0123" and then "0456"
							  // gives "0123%&%0456".
							  if(!id.contains(codMinSan)) {
								  String idPreferiti = id + "%&%" + codMinSan;
								  editor.putString("idPreferiti", idPreferiti);
								  editor.commit();
							  }
						  }else{
							  // The first favourite is stored alone, with no separator.
							  String idPreferiti = codMinSan;
							  editor.putString("idPreferiti", idPreferiti);
							  editor.commit();
						  }
						 alertDialogPreferiti.cancel();
					}
				});
					
				  annulla.setOnClickListener(new OnClickListener(){
						@Override
						public void onClick(View v) {
							 alertDialogPreferiti.cancel();
						}
					});
			}
		});
        
        // Bind del pulsante invia
        invia.setOnClickListener(new OnClickListener(){
        	// As with favourites, the field keeps the latest dialog so each option can close it
        	// after acting.
        	private AlertDialog alertDialogEmail;
			@Override
			public void onClick(View v) {	
					
				LayoutInflater inflater = getLayoutInflater();
				View dialogLayout = inflater.inflate(R.layout.alertdialogemail_layout, (ViewGroup) findViewById(R.id.dialog_layout_root_Email));
				
				Button schedaEmail = (Button)dialogLayout.findViewById(R.id.inviaSchedaEmail);
				Button fornitoreEmail = (Button)dialogLayout.findViewById(R.id.inviaFornitoreEmail);
				Button segnalazioneEmail = (Button)dialogLayout.findViewById(R.id.inviaSegnalazioneEmail);
				// The cancel button is found by an id whose name also appears in the favourites
				// code. It is looked up in this dialog's own inflated view.
				Button annulla = (Button)dialogLayout.findViewById(R.id.annullaAlertDialogPreferiti);
					
				AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
				builder.setView(dialogLayout);
				alertDialogEmail = builder.create();
				alertDialogEmail.show();
				
				schedaEmail.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						// The body summarises the card, and htmlCode appends the sheet rows.
						// Html.fromHtml turns the markup into styled text for the plain-text
						// extra.
						String corpoEmail = creazioneCorpoEmail();
						
						Intent emailIntent = new Intent(Intent.ACTION_SEND);
						emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, "to");
						// Example subject: "Name - 10 cpr". With no formulation it ends in " - ".
						emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, nomeFarmaco + " - " + formuFarmaco);
						emailIntent.setType("text/plain");
						emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(corpoEmail + htmlCode));
						// The chooser lets the user pick the mail app, and the dialog is cancelled
						// right after.
						startActivity(Intent.createChooser(emailIntent, "Invia email..."));
						alertDialogEmail.cancel();
					}
				});
				fornitoreEmail.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						String corpoEmail = creazioneCorpoEmail();
						
						Intent emailIntent = new Intent(Intent.ACTION_SEND);
						emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						// The same message as the sheet option, with a fixed recipient array.
						emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"helpdesk@fornitore.example"});
						emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, nomeFarmaco + " - " + formuFarmaco);
						emailIntent.setType("text/plain");
						emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(corpoEmail + htmlCode));
						startActivity(Intent.createChooser(emailIntent, "Invia email..."));
						alertDialogEmail.cancel();
					}
				});
				
				segnalazioneEmail.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						 // The name and the code are percent-encoded with Uri.encode before they
						 // go into the query string.
						 final String URL_PATH = "http://www.fornitore.example/farmaciaplus/farmaciaplus.php?TYPE=SIGNAL&NOME=" + Uri.encode(nomeFarmaco) + "&CODMINSAN=" + Uri.encode(codMinSan);
						 // The request runs on its own thread, so the card never waits for the network:
						 // the dialog closes at once, and the outcome is shown on the UI thread when the
						 // answer or the failure comes.
						 new Thread(new Runnable() {
							 public void run() {
								 // A new client is made for each request, and the finally block
								 // shuts down its connection manager.
								 HttpClient httpClient = new DefaultHttpClient();
								 HttpGet requestSegnalazione;
								 ByteArrayOutputStream baosSegnalazione = null;
						 
								 requestSegnalazione = new HttpGet(URL_PATH);
						 
								 try {
									 HttpResponse responseSegnalazione = httpClient.execute(requestSegnalazione);
							 
									 // Recupero il codice di stato
									 InputStream contentSegnalazione = responseSegnalazione.getEntity().getContent();
							 
									 // The response body is read in 1024-byte chunks into memory
									 // until read returns -1.
									 byte[] bufferSedi = new byte[1024];
									 baosSegnalazione = new ByteArrayOutputStream();
									 while (true) {
									 	int numReadSedi = contentSegnalazione.read(bufferSedi);
									 	if (numReadSedi == -1) {
									 		break;
									 	} else {
									 		baosSegnalazione.write(bufferSedi, 0, numReadSedi);
									 	}
									 }
										contentSegnalazione.close();
								
										// Success needs the body to be exactly "OK" when decoded
										// as ISO-8859-1. Any other body, including an empty one,
										// reports failure with the same text as a network error.
										if (new String(baosSegnalazione.toByteArray(), HTTP.ISO_8859_1)
												.equals("OK")) {
							
											esitoSegnalazione("Messaggio di segnalazione automatica inviato con successo");

										}else {

											esitoSegnalazione("Il sito del fornitore non può essere contattato. Verifica che sia disponibile una connessione internet.");
										}
								 } catch (ClientProtocolException e) {
									 // Log exception
									 e.printStackTrace();
									 esitoSegnalazione("Il sito del fornitore non può essere contattato. Verifica che sia disponibile una connessione internet.");
								 } catch (IOException e) {
									 // Log exception
									 e.printStackTrace();
									 esitoSegnalazione("Il sito del fornitore non può essere contattato. Verifica che sia disponibile una connessione internet.");
								 } finally {
									 // the client's connections, and the answer's stream with them, are released
									 httpClient.getConnectionManager().shutdown();
								 }
							 }
						 }).start();
						// The dialog closes at once, before the request finishes.
						alertDialogEmail.cancel();
					}
				});
				  annulla.setOnClickListener(new OnClickListener(){
						@Override
						public void onClick(View v) {
							 alertDialogEmail.cancel();
						}
					});
			}
		});
        
        // Comportamento del pulsante delle note sul principio attivo
        notePrincipio.setOnClickListener(new OnClickListener() {
			// Opens the note editor for the ingredient, preloaded with the text of the note view.
			// Its close button saves the note: an empty box removes this ingredient's entry, and
			// text adds or replaces that entry in the "%&%"-joined string under idPrincipio.
			@Override
			public void onClick(View v) {
				// Aggiungo una barra per l'inserimento di note sul principio attivo
				noteBoxPrincipio.setVisibility(View.VISIBLE);
				// Gestisco la barra
				noteBoxTextPrincipio.setCursorVisible(true);
				noteBoxTextPrincipio.setInputType(0x00000001);
				// The note view is hidden while editing. The close handler shows it again only
				// when text was saved.
				textNotePrincipio.setVisibility(View.GONE);
				// Prendo l'eventuale testo presente nella nota
				if(!textNotePrincipio.equals("")) {
					noteBoxTextPrincipio.setText(textNotePrincipio.getText().toString());
				}
				// Gestisco il pulsante di chiusura della barra
				closeNotePrincipio.setOnClickListener(new OnClickListener() {
					// The close listener is set on every opening and replaces the earlier one. It
					// reads idPrincipioAttivo and the other product fields when the box is closed.
					@Override
					public void onClick(View v) {
						// Focus moves to the ingredient header before the box is hidden.
						intestazionePrincipioAttivo.requestFocus();
						// Distinguo se la barra è vuota o no per far apparire la nota
						if(noteBoxTextPrincipio.getText().toString().equals("")) {
							noteBoxPrincipio.setVisibility(View.GONE);
							textNotePrincipio.setVisibility(View.GONE);
							textNotePrincipio.setText("");
							//Recupero le preferences relative ai principi attivi
							SharedPreferences prefs = getSharedPreferences(MY_NOTE, Context.MODE_PRIVATE);
							SharedPreferences.Editor editor = prefs.edit();
							
							String idPrincipio="";
							// Verifico se è la prima nota inserita ecc
							if (prefs.contains("idPrincipio")) {
								//Recupero le note relative al principio attivo inserite dall'utente
								String id = prefs.getString("idPrincipio", "Non ci sono note");
								
								// The "%&%" prefix lets the first entry match as well: "7&%&..."
								// becomes "%&%7&%&...", which contains "%&%7&%&".
								if(("%&%" + id).contains("%&%" + idPrincipioAttivo + "&%&")) {
									
									// Splitting on "%&%" gives one note entry per element, whether
									// it is an ingredient note or a formulation note.
									String[] note= id.split("%&%");
									for(int i=0; i<note.length; i++) {
										// This keeps every entry that does not start with the
										// ingredient id, the ingredient's own note being removed.
										if (!note[i].startsWith(idPrincipioAttivo + "&%&")) {
											if(idPrincipio.equals("")) {
												  idPrincipio = note[i];
											}else {
												idPrincipio += "%&%" + note[i];
											}
										}
									}
								}else {
									// Nessuna nota da rimuovere: mantengo le altre
									idPrincipio = id;
								}
							}						
							// If nothing is left, clear() removes every key in the notes
							// preferences instead of storing "". This is also reached when no
							// notes were stored.
							if(idPrincipio.equals("")) {
								editor.clear();
								editor.commit();
							}else {
								editor.putString("idPrincipio", idPrincipio);
							    editor.commit();
							}
						}else {
							// Cambio la nota
							String testoNota = noteBoxTextPrincipio.getText().toString();
							// The saved text is shown at once in the note view, without reading
							// the preferences again.
							textNotePrincipio.setVisibility(View.VISIBLE);
							textNotePrincipio.setText(testoNota);
							noteBoxPrincipio.setVisibility(View.GONE);
							
							//Recupero le preferences per poi inserire il principio attivo con la nota
							SharedPreferences prefs = getSharedPreferences(MY_NOTE, Context.MODE_PRIVATE);
							SharedPreferences.Editor editor = prefs.edit();
							
							// Verifico se è la prima nota inserita ecc
							if (prefs.contains("idPrincipio")) {
								//Recupero le note relative al principio attivo inserite dall'utente
								String id = prefs.getString("idPrincipio", "Non ci sono note");
								
								if(!("%&%" + id).contains("%&%" + idPrincipioAttivo + "&%&")) {
									
									// A new ingredient entry is appended. Example: ingredient "7",
									// text "dopo i pasti", product "33", code "0123", "10
									// cpr;compresse" gives "7&%&dopo i pasti&%&33&%&0123&%&10
									// cpr;compresse".
									String idPrincipio = id + "%&%" + idPrincipioAttivo + "&%&" + testoNota + "&%&" + idFarmaco + "&%&" + codMinSan + "&%&" + formuFarmaco + ";" + formaFarmaco;
									editor.putString("idPrincipio", idPrincipio);
								    editor.commit();
								    
								}else {
									// The string is rebuilt in order. Each entry that starts with
									// this ingredient id is swapped for the new text with the
									// current product's fields, and the others are kept as they
									// are.
									String idPrincipio="";
									String[] note= id.split("%&%");
									for(int i=0; i<note.length; i++) {
										if (note[i].startsWith(idPrincipioAttivo + "&%&")) {
											if(idPrincipio.equals("")) {
												  idPrincipio = idPrincipioAttivo + "&%&" + testoNota + "&%&" + idFarmaco + "&%&" + codMinSan + "&%&" + formuFarmaco + ";" + formaFarmaco;
											}else {
												idPrincipio += "%&%" + idPrincipioAttivo + "&%&" + testoNota + "&%&" + idFarmaco + "&%&" + codMinSan + "&%&" + formuFarmaco + ";" + formaFarmaco;
											}
										}else {
											// The ternary adds the separator only after a first
											// entry, so the result never starts with "%&%".
											idPrincipio += (idPrincipio.equals("") ? "" : "%&%") + note[i];
										}
									}
									editor.putString("idPrincipio", idPrincipio);
								    editor.commit();
								}								
							}else {
								// The first note of any kind is stored alone.
								String idPrincipio = idPrincipioAttivo + "&%&" + testoNota + "&%&" + idFarmaco + "&%&" + codMinSan + "&%&" + formuFarmaco + ";" + formaFarmaco;
								editor.putString("idPrincipio", idPrincipio);
							    editor.commit();
							}
						}
					}
				});
			}
		});
        
        noteFormulazione.setOnClickListener(new OnClickListener() {
			// The same editor flow, for the formulation note. Its entries start with the product
			// id and carry the text in the third field.
			@Override
			public void onClick(View v) {
				// Aggiungo una barra per l'inserimento di note sulla formulazione
				noteBoxFormulazione.setVisibility(View.VISIBLE);
				// Gestisco la barra
				noteBoxTextFormulazione.setCursorVisible(true);
				noteBoxTextFormulazione.setInputType(0x00000001);
				textNoteFormulazione.setVisibility(View.GONE);
				// Prendo l'eventuale testo presente nella nota
				if(!textNoteFormulazione.equals("")) {
					noteBoxTextFormulazione.setText(textNoteFormulazione.getText().toString());
				}
				// Gestisco il pulsante di chiusura della barra
				closeNoteFormulazione.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Distinguo se la barra è vuota o no
						if(noteBoxTextFormulazione.getText().toString().equals("")) {
							noteBoxFormulazione.setVisibility(View.GONE);
							textNoteFormulazione.setVisibility(View.GONE);
							textNoteFormulazione.setText("");

							//Recupero le preferences delle note
							SharedPreferences prefs = getSharedPreferences(MY_NOTE, Context.MODE_PRIVATE);
							SharedPreferences.Editor editor = prefs.edit();
							// Stays "" when no notes are stored, which leads to clear() below.
							String idPrincipio = "";
							// Verifico se è la prima nota inserita ecc
							if (prefs.contains("idPrincipio")) {
								//Recupero le note inserite dall'utente
								String id = prefs.getString("idPrincipio", "Non ci sono note");
								
								String[] note= id.split("%&%");
								for(int i=0; i<note.length; i++) {
									// The first field is the product id for a formulation note and
									// the ingredient id for an ingredient note.
									String[] nota = note[i].split("&%&");
									// Mantengo tutte le note tranne quella sulla formulazione corrente
									if(!nota[0].equals(idFarmaco) || note[i].startsWith(idPrincipioAttivo + "&%&")) {
										// Example with idFarmaco "33" and ingredient "7":
										// "33&%&0123&%&x&%&f;g" is dropped, while
										// "7&%&y&%&33&%&0123&%&f;g" and "40&%&..." are kept.
										if(idPrincipio.equals("")) {
											  idPrincipio = note[i];
										}else {
											idPrincipio += "%&%" + note[i];
										}
									}
								}								
							}	
							
							// As for ingredient notes, an empty result clears the whole notes
							// preferences.
							if(idPrincipio.equals("")) {
								editor.clear();
								editor.commit();
							}else {
								editor.putString("idPrincipio", idPrincipio);
							    editor.commit();
							}
						}else {
							String testoNota = noteBoxTextFormulazione.getText().toString();
							textNoteFormulazione.setVisibility(View.VISIBLE);
							textNoteFormulazione.setText(testoNota);
							noteBoxFormulazione.setVisibility(View.GONE);
							
							//Recupero le preferences per poi inserire la formulazione con la nota
							SharedPreferences prefs = getSharedPreferences(MY_NOTE, Context.MODE_PRIVATE);
							SharedPreferences.Editor editor = prefs.edit();
							
							// Verifico se è la prima nota inserita ecc
							if (prefs.contains("idPrincipio")) {
								//Recupero le note inserite dall'utente
								String id = prefs.getString("idPrincipio", "Non ci sono note");
								
								// This drug's formulation note is the entry that starts with
								// idFarmaco; its ingredient note only contains it.
								if(!("%&%" + id).contains("%&%" + idFarmaco + "&%&")) {
									
									// Formulation entries put the code before the text, as in
									// "33&%&0123&%&text&%&10 cpr;compresse", so creazioneScheda
									// reads the text at index 2.
									String idPrincipio = id + "%&%" + idFarmaco + "&%&" + codMinSan + "&%&" + testoNota + "&%&" + formuFarmaco + ";" + formaFarmaco;
									editor.putString("idPrincipio", idPrincipio);
								    editor.commit();
								    
								}else {
									String idPrincipio="";
									String[] note= id.split("%&%");
									for(int i=0; i<note.length; i++) {
										// Entries that start with the product id are replaced in
										// place, and ingredient entries are kept because they
										// start with the ingredient id.
										if (note[i].startsWith(idFarmaco + "&%&")) {
											if(idPrincipio.equals("")) {
												  idPrincipio = idFarmaco + "&%&" + codMinSan + "&%&" + testoNota + "&%&" + formuFarmaco + ";" + formaFarmaco;
											}else {
												idPrincipio += "%&%" + idFarmaco + "&%&" + codMinSan + "&%&" + testoNota + "&%&" + formuFarmaco + ";" + formaFarmaco;
											}
										}else {
											idPrincipio += (idPrincipio.equals("") ? "" : "%&%") + note[i];
										}
									}
									editor.putString("idPrincipio", idPrincipio);
								    editor.commit();
								}								
							}else {
								// The first note of any kind is stored alone.
								String idPrincipio = idFarmaco + "&%&" + codMinSan + "&%&" + testoNota + "&%&" + formuFarmaco + ";" + formaFarmaco;
								editor.putString("idPrincipio", idPrincipio);
							    editor.commit();
							}
						}
					}
				});
			}
		});

		// Comportamento del pulsante per l'ATC
        ATCFarmaco.setOnClickListener(new OnClickListener() {
			  	
			@Override
			public void onClick(View arg0) {
				// Opens the ATC index at this product's code. The row is hidden when the code is
				// "", so a tap passes a real code.
				Intent intent = new Intent(SchedaFarmacoActivityTab.this, FarmaciIndiceATCActivity.class);
				intent.putExtra("indiceATC", classeATC);
				startActivity(intent);
			}
		});
        
        // Comportamento del pulsante per il principio attivo
        principioAttivoFarmaco.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The ingredient name, not its id, is passed to the ingredient list.
				Intent intent = new Intent(SchedaFarmacoActivityTab.this, FarmaciPrincipioActivity.class);
				intent.putExtra("principioAttivo", principioAttivo);
				startActivity(intent);
			}
		});
		
            		
		// Distinguo se è stata passata la formulazione
		if(extras.getString("formulazioneForma")!=null) {
    		// Recupero i dati passati dall'intent
	        String id_farmaco = extras.getString("idFarmaco");
	        // Given a formulation, the row is selected by the id and code from the extras.
	        // idFarmaco is set only later, from the ID_FARMACO of the row found.
	        codMinSan = extras.getString("codMinSanFarmaco");
	        String formulazioneForma = extras.getString("formulazioneForma");
	        // The value has the form "formulation;form", where " " (lists) or "" (notes) marks a
	        // missing half; the split keeps a trailing empty half, so both halves exist.
	        String [] array=formulazioneForma.split(";", -1);

			  //Recupero le preferences relative ai recenti
			  SharedPreferences prefs = getSharedPreferences(MY_RECENTI, Context.MODE_PRIVATE);
			  SharedPreferences.Editor editor = prefs.edit();
			  // Verifico se è la prima volta che accedo alle preferences
			  if (prefs.contains("idRecenti")) {

				  //Recupero le informazioni relative al prodotto già scelto
				  String id = prefs.getString("idRecenti", "Non hai visitato nessuna scheda farmaco");

				  // This entry is built from formulazioneForma as received, so its form part may
				  // be " " or "".
				  if(!id.contains(id_farmaco+"&%&"+codMinSan+"&%&"+formulazioneForma)) {
					  String idRecenti = id_farmaco + "&%&" + codMinSan + "&%&" + formulazioneForma + "%&%" + id;
					  editor.putString("idRecenti", idRecenti);
					  editor.commit();
				  }
			  }else{
				  String idRecenti = id_farmaco + "&%&" + codMinSan + "&%&" + formulazioneForma;
				  editor.putString("idRecenti", idRecenti);
				  editor.commit();
			  }
	        
	        // Example: "10 cpr; " splits into "10 cpr" and " ", so formuFarmaco becomes "10 cpr"
	        // and formaFarmaco stays "". A " " half never reaches the fields.
	        if(!array[0].equals(" ")) {
	        	formuFarmaco = array[0];
	        }
	        if(!array[1].equals(" ")) {
	        	formaFarmaco = array[1];
	        }
		    // Apro il database e carico i dati relativi alla sola formulazione
		    SQLiteDBHelper dbh = new SQLiteDBHelper(this);
		    db = dbh.getReadableDatabase();
		    
		    Cursor tmpCursorFormula;
		    // Unlike the list handlers, these queries test "" and join TB_FARMACO on the product
		    // id. Example: "10 cpr;" leaves formaFarmaco "", so the third query filters on the
		    // formulation only.
		    if(!formuFarmaco.equals("") && !formaFarmaco.equals("")) {
		    	
		    tmpCursorFormula = db.rawQuery("SELECT TFO.ID_FARMACO, TFO.ID_CLASSE, TFO.ID_TIPORIC, TFO.ID_PT, TPT.DESCRIZIONE_PT, "
					+ "TFO.PREZZO, TFO.RIMBORSO, TFO.IVA, TFO.GRUPPO_TERAPEUTICO, TFO.CODICE_ATC, TFO.ID_SOSTANZA, "
			  		+ "TFO.ID_AZIENDA, TFO.ID_SCHEDA_RCP, TFO.ID_SCHEDA "
			  		+ "FROM TB_FORMULA TFO, TB_FARMACO TFA, TB_PT TPT "
			  		+ "WHERE TFA.ID_FARMACO = ? AND TFO.ID_FARMACO = TFA.ID_FARMACO "
			  		+ "AND TFO.CODMINSAN = ? "
			  		+ "AND TFO.FORMULAZIONE = ? "
			  		+ "AND TFO.FORMA_FARMACEUTICA = ? "
			  		+ "AND TPT.ID_PT = TFO.ID_PT", new String[]{id_farmaco, codMinSan, formuFarmaco, formaFarmaco});
		    }else
		    if(formuFarmaco.equals("")) {
		    	
		    	tmpCursorFormula = db.rawQuery("SELECT TFO.ID_FARMACO, TFO.ID_CLASSE, TFO.ID_TIPORIC, TFO.ID_PT, TPT.DESCRIZIONE_PT, "
						+ "TFO.PREZZO, TFO.RIMBORSO, TFO.IVA, TFO.GRUPPO_TERAPEUTICO, TFO.CODICE_ATC, TFO.ID_SOSTANZA, "
				  		+ "TFO.ID_AZIENDA, TFO.ID_SCHEDA_RCP, TFO.ID_SCHEDA "
				  		+ "FROM TB_FORMULA TFO, TB_FARMACO TFA, TB_PT TPT "
				  		+ "WHERE TFA.ID_FARMACO = ? AND TFO.ID_FARMACO = TFA.ID_FARMACO "
				  		+ "AND TFO.CODMINSAN = ? "
				  		+ "AND TFO.FORMA_FARMACEUTICA = ? "
				  		+ "AND TPT.ID_PT = TFO.ID_PT", new String[]{id_farmaco, codMinSan, formaFarmaco});
		    }else {
		    	tmpCursorFormula = db.rawQuery("SELECT TFO.ID_FARMACO, TFO.ID_CLASSE, TFO.ID_TIPORIC, TFO.ID_PT, TPT.DESCRIZIONE_PT, "
						+ "TFO.PREZZO, TFO.RIMBORSO, TFO.IVA, TFO.GRUPPO_TERAPEUTICO, TFO.CODICE_ATC, TFO.ID_SOSTANZA, "
				  		+ "TFO.ID_AZIENDA, TFO.ID_SCHEDA_RCP, TFO.ID_SCHEDA "
				  		+ "FROM TB_FORMULA TFO, TB_FARMACO TFA, TB_PT TPT "
				  		+ "WHERE TFA.ID_FARMACO = ? AND TFO.ID_FARMACO = TFA.ID_FARMACO "
				  		+ "AND TFO.CODMINSAN = ? "
				  		+ "AND TFO.FORMULAZIONE = ? "
				  		+ "AND TPT.ID_PT = TFO.ID_PT", new String[]{id_farmaco, codMinSan, formuFarmaco});
		    }
	        if (tmpCursorFormula.moveToFirst()) {
	        	
	        	int indexIdFarmaco = tmpCursorFormula.getColumnIndex("ID_FARMACO");         
	        	// idFarmaco comes from the row, not from the extras. It keys the formulation notes
	        	// read by creazioneScheda and stays null if no row matches.
	        	idFarmaco = tmpCursorFormula.getString(indexIdFarmaco);
	        	        	
	        	int indexClasseSSN = tmpCursorFormula.getColumnIndex("ID_CLASSE");   
	        	if(tmpCursorFormula.getString(indexClasseSSN)!=null){
	        		classeSSN = tmpCursorFormula.getString(indexClasseSSN);
	        	}
	        	
	        	int indexTipoRic = tmpCursorFormula.getColumnIndex("ID_TIPORIC");   
	        	if(tmpCursorFormula.getString(indexTipoRic)!=null){
	        		tipoRicetta = tmpCursorFormula.getString(indexTipoRic);
	        		
	        		// Seleziono la descrizione della ricetta
					  Cursor tmpCursorTipRicetta = db.rawQuery("SELECT DESCR_BREVE FROM TB_TIPORIC WHERE ID_TIPORIC= ?", 
							  new String[]{tipoRicetta});
					  if (tmpCursorTipRicetta.moveToFirst()) {            
					      int indexDescrBreveRicetta = tmpCursorTipRicetta.getColumnIndex("DESCR_BREVE");
					      descrBreveRicetta = tmpCursorTipRicetta.getString(indexDescrBreveRicetta);
					  }
					  tmpCursorTipRicetta.close();
	        	}
	        	
	        	int indexPianoTerapeutico = tmpCursorFormula.getColumnIndex("ID_PT");   
		        pianoTerapeutico = tmpCursorFormula.getString(indexPianoTerapeutico);
		        	
		        int indexDescrizione_PT = tmpCursorFormula.getColumnIndex("DESCRIZIONE_PT");   
		        descrizionePT = tmpCursorFormula.getString(indexDescrizione_PT);       	
		        	
		        int indexPrezzo = tmpCursorFormula.getColumnIndex("PREZZO");   
		        prezzo = tmpCursorFormula.getString(indexPrezzo);
		        	
		        int indexRimborso = tmpCursorFormula.getColumnIndex("RIMBORSO");   
		        rimborso = tmpCursorFormula.getString(indexRimborso);
		        	
		        int indexIVA = tmpCursorFormula.getColumnIndex("IVA");   
		        IVA = tmpCursorFormula.getString(indexIVA);
		        
		        int indexGruppoTerapeutico = tmpCursorFormula.getColumnIndex("GRUPPO_TERAPEUTICO");   
		        // A NULL therapeutic group keeps "", so the section can be hidden later.
		        if(tmpCursorFormula.getString(indexGruppoTerapeutico)!=null){
		        	gruppoTerapeutico = tmpCursorFormula.getString(indexGruppoTerapeutico);
		        }
		        
		        int indexClasseATC = tmpCursorFormula.getColumnIndex("CODICE_ATC");   
		        if(tmpCursorFormula.getString(indexClasseATC)!=null){
		        	classeATC = tmpCursorFormula.getString(indexClasseATC);
		        	  
		        	  // Seleziono la descrizione dell'ATC
					  Cursor tmpCursorATC = db.rawQuery("SELECT DESCRIZIONE FROM TB_ATC WHERE ID_ATC = ?", 
							  new String[]{classeATC});
					  if (tmpCursorATC.moveToFirst()) {            
						  descrizioneATC = tmpCursorATC.getString(0);
					  }
					  tmpCursorATC.close();
		        }
		        
		        int indexPrincipio = tmpCursorFormula.getColumnIndex("ID_SOSTANZA");   
		        if(tmpCursorFormula.getString(indexPrincipio)!=null){
		        	idPrincipioAttivo = tmpCursorFormula.getString(indexPrincipio);
		        	  
		        	  // Seleziono il nome del principio attivo
					  Cursor tmpCursorPrincipio = db.rawQuery("SELECT NOME_SOSTANZA FROM TB_SOSTANZA WHERE ID_SOSTANZA = ?", 
							  new String[]{idPrincipioAttivo});
					  if (tmpCursorPrincipio.moveToFirst()) {            
						  principioAttivo = tmpCursorPrincipio.getString(0);
					  }
					  tmpCursorPrincipio.close();
		        }
		        
		        int indexAzienda = tmpCursorFormula.getColumnIndex("ID_AZIENDA");   
		        if(tmpCursorFormula.getString(indexAzienda)!=null){
		        	String idAzienda = tmpCursorFormula.getString(indexAzienda);
		        	  
		        	  // Seleziono il nome dell'azienda
					  Cursor tmpCursorAzienda = db.rawQuery("SELECT NOME_AZIENDA FROM TB_AZIENDA WHERE ID_AZIENDA = ?", 
							  new String[]{idAzienda});
					  if (tmpCursorAzienda.moveToFirst()) {            
						  azienda = tmpCursorAzienda.getString(0);
					  }
					  tmpCursorAzienda.close();
		        }
		        
		        int indexIdSchedaRCP = tmpCursorFormula.getColumnIndex("ID_SCHEDA_RCP");  
		        idSchedaRCP = tmpCursorFormula.getString(indexIdSchedaRCP);
		        
		        int indexIdScheda = tmpCursorFormula.getColumnIndex("ID_SCHEDA");   
		        idScheda = tmpCursorFormula.getString(indexIdScheda);		        
	        }
	        // Closed before creazioneScheda, which opens its own connection.
	        tmpCursorFormula.close();
		    db.close();
		    dbh.close();
		}else {
			//Recupero le preferences relative ai recenti
			  SharedPreferences prefs = getSharedPreferences(MY_RECENTI, Context.MODE_PRIVATE);
			  SharedPreferences.Editor editor = prefs.edit();
			  // Verifico se è la prima volta che accedo alle preferences
			  if (prefs.contains("idRecenti")) {

				  //Recupero le informazioni relative al prodotto già scelto
				  String id = prefs.getString("idRecenti", "Non hai visitato nessuna scheda farmaco");

				  // Without formulation data, recents get just the product name, not the four-part
				  // entry used elsewhere, at the front as the other visits.
				  if(!id.contains(nomeFarmaco)) {
					  String idRecenti = nomeFarmaco + "%&%" + id;
					  editor.putString("idRecenti", idRecenti);
					  editor.commit();
				  }
			  }else{
				  String idRecenti = nomeFarmaco;
				  editor.putString("idRecenti", idRecenti);
				  editor.commit();
			  }
			
			SQLiteDBHelper dbh = new SQLiteDBHelper(this);
		    db = dbh.getReadableDatabase();
		    
		    // Matches either the product name or the base name and takes the first row. That row
		    // also supplies the code, formulation and form, which the other paths receive from
		    // outside.
		    Cursor tmpCursorFormula = db.rawQuery("SELECT TFO.ID_FARMACO, TFO.CODMINSAN, TFO.FORMULAZIONE, TFO.FORMA_FARMACEUTICA, TFO.ID_CLASSE, TFO.ID_TIPORIC, TFO.ID_PT, "
					+ "TPT.DESCRIZIONE_PT, TFO.PREZZO, TFO.RIMBORSO, TFO.IVA, TFO.GRUPPO_TERAPEUTICO, TFO.CODICE_ATC, TFO.ID_SOSTANZA, "
			  		+ "TFO.ID_AZIENDA, TFO.ID_SCHEDA_RCP, TFO.ID_SCHEDA "
			  		+ "FROM TB_FORMULA TFO, TB_FARMACO TFA, TB_PT TPT "
			  		+ "WHERE (TFA.NOME_FARMACO = ? OR TFA.NOME_BASE = ?) AND TFO.ID_FARMACO = TFA.ID_FARMACO "
			  		+ "AND TPT.ID_PT = TFO.ID_PT", new String[]{nomeFarmaco, nomeFarmaco});
		    
	        if (tmpCursorFormula.moveToFirst()) {

	        	int indexIdFarmaco = tmpCursorFormula.getColumnIndex("ID_FARMACO");         
	        	idFarmaco = tmpCursorFormula.getString(indexIdFarmaco);
	        	
	        	int indexCodMinSan = tmpCursorFormula.getColumnIndex("CODMINSAN"); 
	        	// codMinSan is set from the row, so favourites, notes and the report use this
	        	// product's code.
	        	codMinSan = tmpCursorFormula.getString(indexCodMinSan);
	        	
	        	int indexFormulazione = tmpCursorFormula.getColumnIndex("FORMULAZIONE");   
	        	if(tmpCursorFormula.getString(indexFormulazione)!=null){
	        		// A NULL formulation or form leaves "", which the email body and note entries
	        		// then carry.
	        		formuFarmaco = tmpCursorFormula.getString(indexFormulazione);
	        	}
	        	
	        	int indexForma = tmpCursorFormula.getColumnIndex("FORMA_FARMACEUTICA");   
	        	if(tmpCursorFormula.getString(indexForma)!=null){
	        		formaFarmaco = tmpCursorFormula.getString(indexForma);
	        	}
	        	
	        	int indexClasseSSN = tmpCursorFormula.getColumnIndex("ID_CLASSE");   
	        	if(tmpCursorFormula.getString(indexClasseSSN)!=null){
	        		classeSSN = tmpCursorFormula.getString(indexClasseSSN);
	        	}
	        	
	        	int indexTipoRic = tmpCursorFormula.getColumnIndex("ID_TIPORIC");   
	        	if(tmpCursorFormula.getString(indexTipoRic)!=null){
	        		tipoRicetta = tmpCursorFormula.getString(indexTipoRic);
	        		
	        		// Seleziono la descrizione della ricetta
					  Cursor tmpCursorTipRicetta = db.rawQuery("SELECT DESCR_BREVE FROM TB_TIPORIC WHERE ID_TIPORIC= ?", 
							  new String[]{tipoRicetta});
					  if (tmpCursorTipRicetta.moveToFirst()) {            
					      int indexDescrBreveRicetta = tmpCursorTipRicetta.getColumnIndex("DESCR_BREVE");
					      descrBreveRicetta = tmpCursorTipRicetta.getString(indexDescrBreveRicetta);
					  }
					  tmpCursorTipRicetta.close();
	        	}
	        	
	        	int indexPianoTerapeutico = tmpCursorFormula.getColumnIndex("ID_PT");   
		        pianoTerapeutico = tmpCursorFormula.getString(indexPianoTerapeutico);
		        	
		        int indexDescrizione_PT = tmpCursorFormula.getColumnIndex("DESCRIZIONE_PT");   
		        descrizionePT = tmpCursorFormula.getString(indexDescrizione_PT);       	
		        	
		        int indexPrezzo = tmpCursorFormula.getColumnIndex("PREZZO");   
		        prezzo = tmpCursorFormula.getString(indexPrezzo);
		        	
		        int indexRimborso = tmpCursorFormula.getColumnIndex("RIMBORSO");   
		        rimborso = tmpCursorFormula.getString(indexRimborso);
		        	
		        int indexIVA = tmpCursorFormula.getColumnIndex("IVA");   
		        IVA = tmpCursorFormula.getString(indexIVA);
		        
		        int indexGruppoTerapeutico = tmpCursorFormula.getColumnIndex("GRUPPO_TERAPEUTICO");   
		        if(tmpCursorFormula.getString(indexGruppoTerapeutico)!=null){
		        	gruppoTerapeutico = tmpCursorFormula.getString(indexGruppoTerapeutico);
		        }
		        
		        int indexClasseATC = tmpCursorFormula.getColumnIndex("CODICE_ATC");   
		        if(tmpCursorFormula.getString(indexClasseATC)!=null){
		        	classeATC = tmpCursorFormula.getString(indexClasseATC);
		        	  
		        	  // Seleziono la descrizione dell'ATC
					  Cursor tmpCursorATC = db.rawQuery("SELECT DESCRIZIONE FROM TB_ATC WHERE ID_ATC = ?", 
							  new String[]{classeATC});
					  if (tmpCursorATC.moveToFirst()) {            
						  descrizioneATC = tmpCursorATC.getString(0);
					  }
					  tmpCursorATC.close();
		        }
		        
		        int indexPrincipio = tmpCursorFormula.getColumnIndex("ID_SOSTANZA");   
		        if(tmpCursorFormula.getString(indexPrincipio)!=null){
		        	idPrincipioAttivo = tmpCursorFormula.getString(indexPrincipio);
		        	  
		        	  // Seleziono il nome del principio attivo
					  Cursor tmpCursorPrincipio = db.rawQuery("SELECT NOME_SOSTANZA FROM TB_SOSTANZA WHERE ID_SOSTANZA = ?", 
							  new String[]{idPrincipioAttivo});
					  if (tmpCursorPrincipio.moveToFirst()) {            
						  principioAttivo = tmpCursorPrincipio.getString(0);
					  }
					  tmpCursorPrincipio.close();
		        }
		        
		        int indexAzienda = tmpCursorFormula.getColumnIndex("ID_AZIENDA");   
		        if(tmpCursorFormula.getString(indexAzienda)!=null){
		        	String idAzienda = tmpCursorFormula.getString(indexAzienda);
		        	  
		        	  // Seleziono il nome dell'azienda
					  Cursor tmpCursorAzienda = db.rawQuery("SELECT NOME_AZIENDA FROM TB_AZIENDA WHERE ID_AZIENDA = ?", 
							  new String[]{idAzienda});
					  if (tmpCursorAzienda.moveToFirst()) {            
						  azienda = tmpCursorAzienda.getString(0);
					  }
					  tmpCursorAzienda.close();
		        }
		        
		        int indexIdSchedaRCP = tmpCursorFormula.getColumnIndex("ID_SCHEDA_RCP");  
		        idSchedaRCP = tmpCursorFormula.getString(indexIdSchedaRCP);
		        
		        int indexIdScheda = tmpCursorFormula.getColumnIndex("ID_SCHEDA");   
		        idScheda = tmpCursorFormula.getString(indexIdScheda);
	        }
	        
	        tmpCursorFormula.close();
		    db.close();
		    dbh.close();
		}
		// Rendering is the last step, after either lookup path. It also builds indiceScheda, which
		// the index listeners need.
		creazioneScheda();
                
    }

	/**
	 * Writes the loaded fields into the general pane, shows any stored notes, and builds the HTML
	 * sheet together with indiceScheda. It runs after every load, reads the fields as shared
	 * state, and opens short-lived database connections for the SSN, prescription and sheet
	 * lookups.
	 */
	private void creazioneScheda() {

        // Elementi del corpo della scheda prodotto
	    denominazioneFarmaco.setText(nomeFarmaco);
	    // The off-market label appears only when the name arrived in brackets.
	    if(fuoriCommercio) {
	    	commercioFarmaco.setVisibility(View.VISIBLE);
	    }
	    
	    if(formuFarmaco!=null) {
	    	formulazioneFarmaco.setText(formuFarmaco);
	    }
	    
	    // Funzione per leggere eventuali note memorizzate dall'utente    		    	
	    // A note shows only when found for this drug.
	    textNoteFormulazione.setVisibility(View.GONE);
	    textNoteFormulazione.setText("");
	    textNotePrincipio.setVisibility(View.GONE);
	    textNotePrincipio.setText("");
    	SharedPreferences prefs = getSharedPreferences(MY_NOTE, Context.MODE_PRIVATE);
		  if (prefs.contains("idPrincipio")) {
			  String id = prefs.getString("idPrincipio", "Non ci sono note");
			  
			  String[] note= id.split("%&%");
			  for(int i=0; i<note.length; i++) {
				  String[] nota = note[i].split("&%&");
				  // A formulation note is one whose first field is this product id and which does
				  // not start with the ingredient id. Its text is at index 2.
				  if(nota[0].equals(idFarmaco) && !note[i].startsWith(idPrincipioAttivo + "&%&")) {
					  textNoteFormulazione.setVisibility(View.VISIBLE);
					  // Example: with idFarmaco "33", the entry "33&%&0123&%&da agitare&%&10
					  // cpr;compresse" shows "da agitare".
					  textNoteFormulazione.setText(nota[2]);
				  }
			  }
		  }
    			  	    	
	    // Aggiungo la classe SSN recuperando la descrizione
	    String classe_SSN= classeSSN;
	    // classeSSN is either "" or a code, so the lookup always runs. With no matching TB_CLASSE
	    // row the description stays null and the view shows no text.
	    if(classe_SSN!=null) {
			SQLiteDBHelper dbh = new SQLiteDBHelper(this);
		    db = dbh.getReadableDatabase();
		    
		    Cursor tmpCursorSSN = db.rawQuery("SELECT DESCRIZIONE FROM TB_CLASSE WHERE ID_CLASSE= ?", 
		    		new String[]{classeSSN});
		    String descrizione=null;
			if (tmpCursorSSN.moveToFirst()) {      
			    descrizione = tmpCursorSSN.getString(0);
			}
			tmpCursorSSN.close();
			db.close();
			dbh.close();
			
			SSNFarmaco.setText(descrizione);
	    }
	    
	    // Aggiungo la descrizione della ricetta
	    String ricetta = "<u>" + descrBreveRicetta + "</u>";
	    Spanned spanRicetta = Html.fromHtml(ricetta);
	    ricettaFarmaco.setText(spanRicetta);

	    if(tipoRicetta!=null) {
	    	SQLiteDBHelper dbh = new SQLiteDBHelper(this);
		    db = dbh.getReadableDatabase();
		    
		    Cursor tmpCursorTipRicetta = db.rawQuery("SELECT DESCRIZIONE FROM TB_TIPORIC WHERE ID_TIPORIC= ?", 
		    		new String[]{tipoRicetta});
			if (tmpCursorTipRicetta.moveToFirst()) {            
		        int indexDescrRicetta = tmpCursorTipRicetta.getColumnIndex("DESCRIZIONE");
		        descrRicetta = tmpCursorTipRicetta.getString(indexDescrRicetta);
			}
			tmpCursorTipRicetta.close();
			db.close();
			dbh.close();

			// Example: DESCR_BREVE "X" and DESCRIZIONE "Y" give "X - Y", as plain text in place of
			// the underlined short label.
			ricettaFarmaco.setText(descrBreveRicetta  + " - " + descrRicetta);
	    }

	    if(pianoTerapeutico.equals("0")){
	    	pianoTerapeuticoFarmaco.setText(descrizionePT);
	    }else{
	    	pianoTerapeuticoFarmaco.setText(descrizionePT);
	    }
	    
	    // A null price, refund or VAT empties its view.
	    if(prezzo!=null) {
	    	// Example: a price of "12.50" shows as "€ 12.50".
	    	prezzoFarmaco.setText("\u20ac " + prezzo);
	    }else {
	    	prezzoFarmaco.setText("");
	    }
	    
	    if(rimborso!=null) {
	    	// Example: a refund of "9.80" shows as "(rimborso € 9.80)" with the word in bold.
	    	String rimb="(<b>rimborso</b> \u20ac " + rimborso + ")";
	    	Spanned spanRimborso = Html.fromHtml(rimb);
	    	rimborsoFarmaco.setText(spanRimborso);
	    }else {
	    	rimborsoFarmaco.setText("");
	    }
	    
	    if(IVA!=null) {
	    	// Example: a VAT of "10" shows as "(IVA 10 %)".
	    	String IVAHtml="(<b>IVA</b> " + IVA + " %)";
	    	Spanned spanIVA = Html.fromHtml(IVAHtml);
	    	IVAFarmaco.setText(spanIVA);
	    }else {
	    	IVAFarmaco.setText("");
	    }
	    // each row is shown again when this drug has a value, hidden when not
	    if(!gruppoTerapeutico.equals("")){
	    	intestazioneGruppoTerapeutico.setVisibility(View.VISIBLE);
	    	gruppoTerapeuticoFarmaco.setVisibility(View.VISIBLE);
	    	gruppoTerapeuticoFarmaco.setText(gruppoTerapeutico);
	    }else {
	    	intestazioneGruppoTerapeutico.setVisibility(View.GONE);
	    	gruppoTerapeuticoFarmaco.setVisibility(View.GONE);
	    }
	    
	    if(!classeATC.equals("")){
	    	intestazioneATCFarmaco.setVisibility(View.VISIBLE);
	    	// The code goes in its own view. The underlined description is the view whose tap
	    	// opens the ATC index.
	    	indiceATC.setText(classeATC);
	    	
	    	String ATC = "<u>" + descrizioneATC + "</u>";
	    	Spanned spanATC = Html.fromHtml(ATC);
	    	ATCFarmaco.setText(spanATC);
	    }else {
	    	intestazioneATCFarmaco.setVisibility(View.GONE);
	    }
	    
	    if(principioAttivo!=""){
	    	intestazionePrincipioAttivo.setVisibility(View.VISIBLE);
	    	// The name is underlined because this view opens the ingredient list when tapped.
	    	String principioAtt = "<u>" + principioAttivo + "</u>";
	    	Spanned spanPrincipioAtt = Html.fromHtml(principioAtt);
	    	principioAttivoFarmaco.setText(spanPrincipioAtt);
	    }else {
	    	intestazionePrincipioAttivo.setVisibility(View.GONE);
	    }
	    
	    // Funzione per leggere eventuali note memorizzate dall'utente    		    	
    	if (prefs.contains("idPrincipio")) {
		  String id = prefs.getString("idPrincipio", "Non ci sono note");
		  // The entry that starts with the ingredient id sets the note; a product without an
		  // ingredient (null id) has none.
		  if(("%&%" + id).contains("%&%" + idPrincipioAttivo + "&%&")){
			  
			  String[] note= id.split("%&%");
			  for(int i=0; i<note.length; i++) {
				  if (note[i].startsWith(idPrincipioAttivo + "&%&")) {  
					  String[] nota = note[i].split("&%&");
					  textNotePrincipio.setVisibility(View.VISIBLE);
					  // Ingredient entries hold the text at index 1. Example: "7&%&dopo i
					  // pasti&%&33&%&..." shows "dopo i pasti" for any product with ingredient 7.
					  textNotePrincipio.setText(nota[1]);
				  }
			  }
		  }
		    			  	    	
    	}
	    
	    if(azienda!=""){
	    	intestazioneAzienda.setVisibility(View.VISIBLE);
	    	aziendaFarmaco.setVisibility(View.VISIBLE);
	    	aziendaFarmaco.setText(azienda);
	    }else {
	    	intestazioneAzienda.setVisibility(View.GONE);
	    	aziendaFarmaco.setVisibility(View.GONE);
	    }

		// Costruisco la monografia
	    if(!idSchedaRCP.equals("-1")) {
    		// There are three outcomes: a summary sheet when idSchedaRCP is not "-1", otherwise a
    		// monograph when idScheda is not null, otherwise no sheet and a hidden monograph
    		// button.
    		monografiaRCP.setVisibility(View.VISIBLE);
			titolo = "Riassunto Caratteristiche Prodotto (RCP)";
			// The page declares ISO-8859-1, the same encoding passed to loadDataWithBaseURL, and
			// styles headings and text through the intestazione and contenuto classes.
			htmlPre = "<html><head><meta http-equiv='Content-Type' content='text/html; charset=iso-8859-1'/>"
							+"<meta name='viewport' content='width=device-width; initial-scale=1.0;' />"
							+"<style>.intestazione {font-family: Verdana,Helvetica; font-size:14px; font-weight:bold; color:#0000FF; padding-left:6px; padding-bottom:4px;}</style>"
							+"<style>.contenuto {font-family: Verdana,Helvetica; font-size:13px;}</style>"
							+"</head><body style='margin:0' bgcolor='#EEEDE9'>"
							+"<center><br><p style='color:#0000FF; font-weight:bold;'>"+titolo+"</p><br></center>"
							+"<table width='99%'>";
			// htmlCode is reset on each render, so stepping to another product does not keep old
			// rows.
			htmlCode = "";
			SQLiteDBHelper dbh = new SQLiteDBHelper(this);
			db = dbh.getReadableDatabase();
			// Each text block is joined with its index entry. Rows come in the order the query
			// returns them, since the query has no ORDER BY.
			Cursor tmpCursorSchedaRCP = db.rawQuery("SELECT R.TESTO, I.CAPITOLO, I.PARAGRAFO, I.TITOLO FROM TB_TESTO_RCP R, TB_INDICE I "
													+ " WHERE R.ID_SCHEDA = ? AND I.ID_INDICE=R.ID_INDICE ", new String[] {idSchedaRCP});
			
				// One slot per row plus slot 0. Slot i+1 holds the heading of row i, so position p
				// in the monograph index list maps to row p.
				indiceScheda = new String[tmpCursorSchedaRCP.getCount()+1];
				
				indiceScheda[0]="Dati generali";
				
				for (int i=0; i<tmpCursorSchedaRCP.getCount(); i++ ){
		            if (tmpCursorSchedaRCP.moveToPosition(i)) {                
		              	    
		              	 	int indexTesto = tmpCursorSchedaRCP.getColumnIndex("TESTO");   
		              	 	String testo = tmpCursorSchedaRCP.getString(indexTesto);
		              	 	
		              	 	int indexCapitolo = tmpCursorSchedaRCP.getColumnIndex("CAPITOLO");   
		                    String capitolo = tmpCursorSchedaRCP.getString(indexCapitolo);
							
		                    int indexParagrafo = tmpCursorSchedaRCP.getColumnIndex("PARAGRAFO");   
		                    String paragrafo = tmpCursorSchedaRCP.getString(indexParagrafo);
		              	 	
							int indexTitolo = tmpCursorSchedaRCP.getColumnIndex("TITOLO");   
							String titoloIndice = tmpCursorSchedaRCP.getString(indexTitolo);
							
							// Costruisco l'intestazione dell'indice
							String intestazioneIndice;
							// A paragraph "0" marks a chapter heading. Chapter "4" with title
							// "Posologia" gives "4. Posologia", while chapter "4" with paragraph
							// "2" gives "4.2 Posologia".
							if (paragrafo.equals("0")) {
								intestazioneIndice= capitolo.toString().trim() + ". " + titoloIndice.toString().trim();
								indiceScheda[i+1]=intestazioneIndice;
							}else{
								intestazioneIndice=capitolo.toString().trim() + "." + paragrafo.toString().trim() + " " + titoloIndice;
								indiceScheda[i+1]=intestazioneIndice;
							}
		              	 	// Text before the first "<p>" is dropped, and every later piece
		              	 	// becomes its own paragraph. For example, "<p>a<p>b" yields two
		              	 	// paragraphs, and text with no "<p>" yields none.
		              	 	String[] array=testo.split("<p>");
							// Accented vowels in the heading are replaced with entity names for
							// the HTML page. indiceScheda keeps the original text.
							String intestazioneIndiceWeb = intestazioneIndice.replace("à", "&agrave");
							intestazioneIndiceWeb = intestazioneIndiceWeb.replace("è", "&egrave");
							intestazioneIndiceWeb = intestazioneIndiceWeb.replace("ò", "&ograve");
							intestazioneIndiceWeb = intestazioneIndiceWeb.replace("ù", "&ugrave");
								htmlCode += "<tr align='left' valign='top'><td class='intestazione'>"
										+ intestazioneIndiceWeb 
										+ "</td><td align='justify'>";
											
						    // The loop starts at 1 because element 0 is the text before the first
						    // "<p>".
						    for(int j=1; j<array.length; j++) {
						    	htmlCode += "<p class='contenuto'> " + array[j];
						    }
					
						    htmlCode+= "</td></tr>";
		            }
				}
			
			tmpCursorSchedaRCP.close();
			db.close();
			dbh.close();
			String htmlPost = "</table></body></html>";  
			
			
			// The page is assembled once per render, from the header, the rows and the closing
			// tags.
			htmlData = new StringBuilder("<html>");
			htmlData.append(htmlPre);
			htmlData.append(htmlCode);
			htmlData.append(htmlPost);
			// With no base URL the page is loaded from the string alone, decoded as ISO-8859-1.
			riassuntoSchedaRCP.loadDataWithBaseURL(null, htmlData.toString(), "text/html", "ISO-8859-1", null);
	    	riassuntoSchedaRCP.setVisibility(View.VISIBLE);
	    	
	    }else if(idScheda!=null) {
	    	// The monograph branch uses the same page layout, with grey headings and no chapter
	    	// numbers.
	    	monografiaRCP.setVisibility(View.VISIBLE);
	    	
			titolo = "Monografia";
			htmlPre = "<html><head><meta http-equiv='Content-Type' content='text/html; charset=iso-8859-1'/>"
							+"<meta name='viewport' content='width=device-width; initial-scale=1.0;' />"	
							+"<style>.intestazione {font-family: Verdana,Helvetica; font-size:13px; font-weight:bold; color:#808080; padding-left:6px;}</style>"
							+"<style>.contenuto {font-family: Verdana,Helvetica; font-size:13px;}</style>"
							+"</head><body style='margin:0' bgcolor='#EEEDE9'>"
							+"<center><br><p style='color:#0000FF; font-weight:bold; margin-top:10px; margin-bottom:10px;'>"+titolo+"</p><br></center>"
							+"<table width='99%'>";
					 SQLiteDBHelper dbh = new SQLiteDBHelper(this);
					 db = dbh.getReadableDatabase();
					 htmlCode = "";

					 // One row per text block, headed by its index title, in the order the query
					 // returns them.
					 Cursor tmpCursorScheda = db.rawQuery("SELECT R.TESTO, I.TITOLO FROM TB_TESTO R, TB_INDICE I "
					    		+ "WHERE  R.ID_SCHEDA= ? AND I.ID_INDICE=R.ID_INDICE", new String [] {idScheda});
					    
					    // Recupero la descrizione dell'indice
					 	indiceScheda = new String[tmpCursorScheda.getCount()+1];
					 	indiceScheda[0]="Dati Generali";
						  for (int i=0; i<tmpCursorScheda.getCount(); i++ ){
					            if (tmpCursorScheda.moveToPosition(i)) {                
					              	    
					              	 	int indexTesto = tmpCursorScheda.getColumnIndex("TESTO");
					              	 	String testo = tmpCursorScheda.getString(indexTesto);
					              	 	
										int indexTitolo = tmpCursorScheda.getColumnIndex("TITOLO");   
										String titoloIndice = tmpCursorScheda.getString(indexTitolo);
										// Costruisco l'intestazione dell'indice
											String intestazioneIndice= titoloIndice;
											indiceScheda[i+1]=intestazioneIndice;
					              	 	
										String intestazioneIndiceWeb = intestazioneIndice.replace("à", "&agrave");
										intestazioneIndiceWeb = intestazioneIndiceWeb.replace("è", "&egrave");
										intestazioneIndiceWeb = intestazioneIndiceWeb.replace("ò", "&ograve");
										intestazioneIndiceWeb = intestazioneIndiceWeb.replace("ù", "&ugrave");
										htmlCode += "<tr align='left' valign='top'><td class='intestazione'>"
											+ intestazioneIndiceWeb 
											+ "</td><td>";
											
										// Monograph text goes in whole inside one paragraph,
										// unlike summary text, which is split on "<p>".
										htmlCode += "<p class='contenuto'>"+testo+"</p><br>";
										
										htmlCode += "</td></tr>";
					            }
					 	 }
					  tmpCursorScheda.close();
					  db.close();
					  dbh.close();
					  
					  String htmlPost = "</table></body></html>";
					  htmlData = new StringBuilder("<html>");
					  htmlData.append(htmlPre);
					  htmlData.append(htmlCode);
					  htmlData.append(htmlPost);
					riassuntoSchedaRCP.loadDataWithBaseURL(null, htmlData.toString(), "text/html", "ISO-8859-1", null);
					riassuntoSchedaRCP.setVisibility(View.VISIBLE);
	    }else {
	    	// htmlCode is emptied as well, so the email body ends with no sheet rows.
	    	htmlCode = "";
	    	// Even with no sheet, slot 0 exists, so the general-pane index still works; the
	    	// general pane is shown.
	    	titolo = "";
	    	indiceScheda = new String[1];
			indiceScheda[0]="Dati Generali";
	    	// Loading null data blanks any sheet left from the previous product before the view is
	    	// hidden.
	    	riassuntoSchedaRCP.loadDataWithBaseURL(null, null, "text/html", "ISO-8859-1", null);
			riassuntoSchedaRCP.setVisibility(View.GONE);
			monografiaRCP.setVisibility(View.GONE);
			// Runs the listener of the general-pane button, switching to the general pane just as
			// a tap would.
			datiGenerali.performClick();
	    }
	}
	
	/**
	 * Shows the outcome of the automatic report, centred, on the UI thread, since the request
	 * runs on a thread of its own.
	 */
	private void esitoSegnalazione(final String messaggio) {
		runOnUiThread(new Runnable() {
			public void run() {
				Toast toast = Toast.makeText(SchedaFarmacoActivityTab.this, messaggio, Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		});
	}
	
	/**
	 * Builds the HTML email body, laid out in columns with &nbsp; padding. The caller appends
	 * htmlCode and passes it all through Html.fromHtml.
	 */
	private String creazioneCorpoEmail() {
		String corpoEmail;
		// An off-market product adds a second line with the text of the commercioFarmaco label.
		if(fuoriCommercio) {
			corpoEmail = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" + nomeFarmaco
				+ "<br>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" + commercioFarmaco.getText() + "<br><br>";
		}else {
			corpoEmail = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" + nomeFarmaco + "<br><br>";
		}
		// The formulation line uses formuFarmaco as loaded, even when it is "" or " ".
		corpoEmail+=formuFarmaco + "<br>";
		// Notes are included only while their views are visible, that is, when creazioneScheda
		// found one or the editor has just saved text.
		if(textNoteFormulazione.getVisibility()==View.VISIBLE) {
			corpoEmail += "Nota: "+ textNoteFormulazione.getText() + "<br><br>";
		}else {
			corpoEmail +="<br>";
		}
		corpoEmail += "Classe SSN &nbsp;" + "Tipo ricetta &nbsp;" + "Piano Ter." + "<br><br>";
		// The SSN column shows the class code from classeSSN, not the description in SSNFarmaco.
		// The plan column uses the text on screen.
		corpoEmail += "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<u>"+ classeSSN +"</u>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" +
				"&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<u>"+ descrBreveRicetta + "</u>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" +
				"&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<u>"+ pianoTerapeuticoFarmaco.getText() + "</u><br><br>";
		corpoEmail += "&nbsp;&nbsp;&nbsp;Prezzo &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" + "&nbsp;Rimborso &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" + "&nbsp;&nbsp; IVA" + "<br><br>";
		// Price, refund and VAT are taken from the views, already formatted, for example "€ 12.50"
		// and "(rimborso € 9.80)".
		corpoEmail += "&nbsp;&nbsp;&nbsp;"+ prezzoFarmaco.getText() + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" +
				 rimborsoFarmaco.getText() + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" + IVAFarmaco.getText() + "<br><br>";
		corpoEmail +="Gruppo Terapeutico: <br>";
		corpoEmail += gruppoTerapeutico + "<br><br>";
		corpoEmail +="Gruppo ATC:&nbsp;&nbsp;&nbsp;" + classeATC + "<br>";
		corpoEmail +=descrizioneATC + "<br><br>";
		corpoEmail +="Principio attivo: <br>";
		corpoEmail += principioAttivo + "<br>";
		if(textNotePrincipio.getVisibility()==View.VISIBLE) {
			corpoEmail += "Nota: "+ textNotePrincipio.getText() + "<br><br>";
		}else {
			corpoEmail +="<br>";
		}
		corpoEmail +="Forma farmaceutica:<br>";
		corpoEmail +=formaFarmaco + "<br><br>";
		corpoEmail +="Azienda:<br>";
		corpoEmail +=azienda + "<br><br><br>";
		// titolo names the sheet type, or is "" when there is no sheet. The caller appends the
		// sheet rows in htmlCode after it.
		corpoEmail += "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" + titolo + "<br>";
		
		return corpoEmail;
	}
	
	/**
	 * Detaches the search watcher. The cancel handler calls it before clearing the search field.
	 */
	protected void rimuoviTextWatcher(){
	filterText.removeTextChangedListener(filterTextWatcher);
	}
	
	/**
	 * Back closes an open index list first. With no list open, moveTaskToBack(true) sends the
	 * whole task to the background instead of finishing this activity.
	 */
	@Override
	public void onBackPressed() {
	   if (indiceFrame.getVisibility()!=View.VISIBLE && indiceFrameScheda.getVisibility()!=View.VISIBLE){
	                moveTaskToBack(true);
	   }else{
		        indice.setVisibility(View.VISIBLE);
				indiceCheck.setVisibility(View.GONE);
				indiceFrame.setVisibility(View.GONE);
				indiceFrameScheda.setVisibility(View.GONE);
	   }
	}
	
/**
 * While a search is active, typing brings Avvia back and hides Annulla, so a changed query has to
 * be started again. The other two callbacks do nothing.
 */
private TextWatcher filterTextWatcher = new TextWatcher() {

    @Override
    public void afterTextChanged(Editable s) {
    	
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }


    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
		buttonAvvia.setVisibility(View.VISIBLE);
		buttonAnnulla.setVisibility(View.GONE);
    }


};

}
