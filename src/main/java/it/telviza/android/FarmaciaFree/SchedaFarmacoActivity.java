/*
 * Shows the detail sheet of one drug product, read from a local SQLite database, in two panels:
 * general data in plain views, and a document section rendered as HTML in a WebView. onCreate
 * finds the views and wires every handler, then loads the product's fields in one of two ways: by
 * id, code and "formulation;form" taken from the extras, or by name alone. It then calls
 * creazioneScheda, which rebuilds both panels from those fields. The previous and next handlers
 * walk the listaFarmaco extra, repeat the same lookups and call creazioneScheda again, so the
 * activity's String fields are the state that all handlers share. Three SharedPreferences files
 * hold the recents, favourites and notes as flat strings, with entries joined by "%&%" and fields
 * by "&%&".
 */
package it.telviza.android.FarmaciaFree;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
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

/**
 * An Activity whose instance fields hold the product now on screen; every load path overwrites
 * these fields before calling creazioneScheda, which only reads them.
 */
public class SchedaFarmacoActivity extends Activity{
	private TextView intestazione, denominazioneFarmaco, commercioFarmaco, ricettaFarmaco, pianoTerapeuticoFarmaco, prezzoFarmaco,
			rimborsoFarmaco,IVAFarmaco,ATCFarmaco, indiceATC, principioAttivoFarmaco, formaFarmaceuticaFarmaco,aziendaFarmaco,
			formulazioneFarmaco, gruppoTerapeuticoFarmaco, SSNFarmaco,textSSN,textRicetta,textPT,intestazioneGruppoTerapeutico,
			textNoteFormulazione, textNotePrincipio, intestazioneFormaFarmaceutica, intestazioneAzienda;
	/**
	 * htmlCode is the document body built by creazioneScheda, and the email handlers append it to
	 * the message; htmlPre is the page head and title block put in front of it when loading the
	 * WebView.
	 */
	private String htmlCode = "", htmlPre, titolo;
	private WebView riassuntoScheda;
	private LinearLayout classeATCLayout, principioLayout, intestazioneATCFarmaco, valoreATCFarmaco, messageLayout,
					messageSSN, messageRicetta, messagePT, intestazionePrincipioAttivo, valorePrincipioAttivo;
	private ImageButton noteFormulazione, closeNoteFormulazione, notePrincipio, closeNotePrincipio, closeSSN, closeRicetta,
					closePT;
	private EditText noteBoxTextFormulazione, noteBoxTextPrincipio;
	private LinearLayout monografiaLayout, generaleLayout, cercaLayout, noteBoxFormulazione, noteBoxPrincipio;
	private ListView lvIndice, lvIndiceScheda;
	private Button indietro, precedente, successivo, precedenteDisabled, successivoDisabled, indice, indiceCheck, cerca,
			preferiti, invia, buttonAvvia, buttonAnnulla;
	private FrameLayout indiceFrame, indiceFrameScheda;
	private Bundle extras;
	private ImageButton datiGenerali, monografiaRCP;
	/**
	 * formuFarmaco and formaFarmaco start as "" so the query branches and creazioneScheda can test
	 * them with equals before any load. Entries of the list extra use " " for a missing part
	 * instead.
	 */
	private String idFarmaco, nomeFarmaco, codMinSan, formuFarmaco = "", formaFarmaco = "", codMinSanFarmaco, idScheda, idSchedaRCP;
	/**
	 * Index into the listaFarmaco extra of the product now shown; only the previous and next
	 * handlers move it.
	 */
	private int positionFarmaco;
	/**
	 * Filled through reflection each time the WebView's find bar is shown or hidden; every use
	 * sits in a try whose catch ignores any Throwable.
	 */
	private Method metodoSetFindIsUp;
	private EditText filterText;
	/**
	 * The Strings initialised to "" let creazioneScheda test them with equals even when a column
	 * was NULL. tipoRicetta and idPrincipioAttivo start null, and the handlers check or
	 * concatenate them as they are.
	 */
	private String classeSSN = "", descrizioneSSN = "", tipoRicetta,descrRicetta = "", descrBreveRicetta = "", pianoTerapeutico="",
			descrizionePT ="", prezzo  = "", rimborso = "",IVA = "",	gruppoTerapeutico = "", classeATC = "",
			descrizioneATC = "", idPrincipioAttivo, principioAttivo = "", azienda = "";
	/**
	 * Set only when the incoming name is wrapped in square brackets; creazioneScheda and the email
	 * body then show the commercioFarmaco line.
	 */
	private boolean fuoriCommercio = false;
	/**
	 * Entry 0 is the general-data label and each later entry is a document heading, in cursor
	 * order. It stays null until creazioneScheda has run.
	 */
	private String[] indiceScheda = null;
	/**
	 * Reopened from a new SQLiteDBHelper for each read and closed right after, so it does not stay
	 * open between events.
	 */
	private SQLiteDatabase db;


	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// The extras must be present and carry "nomeFarmaco": the code below calls startsWith on
		// it at once.
		extras = getIntent().getExtras();

		setContentView(R.layout.schedafarmaco_layout);

		intestazione = (TextView)findViewById(R.id.intestazioneSchedaFarmaco);
		generaleLayout = (LinearLayout) findViewById(R.id.denominazioneLayout);
		monografiaLayout = (LinearLayout) findViewById(R.id.centerLayoutMonografiaProdotto);

		// A bracketed name sets the flag and loses its first and last character, for example
		// "[Abc]" becomes "Abc". Any other name is shown unchanged.
		if(extras.getString("nomeFarmaco").startsWith("["))
		{
			fuoriCommercio = true;
			nomeFarmaco = extras.getString("nomeFarmaco").substring(1,extras.getString("nomeFarmaco").length()-1);
			intestazione.setText(nomeFarmaco);

		}
		else
		{
			nomeFarmaco = extras.getString("nomeFarmaco");
			intestazione.setText(nomeFarmaco);
		}

		indietro = (Button)findViewById(R.id.homeButtonSchedaFarmaco);
		noteFormulazione = (ImageButton)findViewById(R.id.blockNoteFormulazione);
		noteBoxFormulazione = (LinearLayout)findViewById(R.id.note_boxFormulazioneLayout);
		noteBoxTextFormulazione =(EditText)findViewById(R.id.note_boxFormulazione);
		closeNoteFormulazione = (ImageButton)findViewById(R.id.closeButtonNoteFormulazione);
		textNoteFormulazione = (TextView)findViewById(R.id.textNoteFormulazione);
		notePrincipio = (ImageButton)findViewById(R.id.blockNotePrincipio);
		noteBoxPrincipio = (LinearLayout)findViewById(R.id.note_boxPrincipioLayout);
		noteBoxTextPrincipio =(EditText)findViewById(R.id.note_boxPrincipio);
		closeNotePrincipio = (ImageButton)findViewById(R.id.closeButtonNotePrincipio);
		textNotePrincipio = (TextView)findViewById(R.id.textNotePrincipio);
		classeATCLayout = (LinearLayout)findViewById(R.id.valoreClasseATCLayout);
		principioLayout = (LinearLayout)findViewById(R.id.valorePrincipioLayout);
		datiGenerali = (ImageButton) findViewById(R.id.generaliButtonScheda);
		// The two tab buttons act as a toggle: the button for the panel now on screen is disabled.
		// The general button starts disabled, so only the document tab can be pressed first.
		datiGenerali.setEnabled(false);
		monografiaRCP = (ImageButton) findViewById(R.id.monografiaButtonScheda);
		precedente = (Button) findViewById(R.id.buttonPrecedente);
		precedenteDisabled = (Button) findViewById(R.id.buttonPrecedenteDisabled);
		successivo = (Button) findViewById(R.id.buttonSuccessiva);
		successivoDisabled = (Button) findViewById(R.id.buttonSuccessivaDisabled);
		indice = (Button) findViewById(R.id.buttonIndice);
		indiceCheck = (Button) findViewById(R.id.buttonIndiceCheck);
		cerca = (Button) findViewById(R.id.buttonCerca);
		preferiti = (Button) findViewById(R.id.buttonPreferitiScheda);
		invia = (Button) findViewById(R.id.buttonInvia);
		denominazioneFarmaco = (TextView)findViewById(R.id.denominazioneFarmacoSchedaFarmaco);
		commercioFarmaco = (TextView)findViewById(R.id.commercioFarmacoSchedaFarmaco);
		formulazioneFarmaco = (TextView)findViewById(R.id.formulazioneSchedaFarmaco);
	    SSNFarmaco = (TextView)findViewById(R.id.valoreClasseSSN);
		ricettaFarmaco = (TextView)findViewById(R.id.valoreTipoRicetta);
	    pianoTerapeuticoFarmaco = (TextView)findViewById(R.id.valorePianoTerapeutico);
		prezzoFarmaco = (TextView)findViewById(R.id.valorePrezzo);
	    rimborsoFarmaco = (TextView)findViewById(R.id.valoreRimborso);
		IVAFarmaco = (TextView)findViewById(R.id.valoreIVA);
		intestazioneGruppoTerapeutico = (TextView)findViewById(R.id.intestazioneGruppoTerapeutivo);
	    gruppoTerapeuticoFarmaco = (TextView)findViewById(R.id.valoreGruppoTerapeutivo);
	    intestazioneATCFarmaco = (LinearLayout)findViewById(R.id.intestazioneClasseATCLayout);
		valoreATCFarmaco = (LinearLayout)findViewById(R.id.valoreClasseATCLayout);
	    ATCFarmaco = (TextView)findViewById(R.id.valoreClasseATC);
	    indiceATC  = (TextView) findViewById(R.id.indiceClasseATC);
		intestazionePrincipioAttivo =  (LinearLayout)findViewById(R.id.intestazionePrincipioLayout);
		valorePrincipioAttivo = (LinearLayout)findViewById(R.id.valorePrincipioLayout);
	    principioAttivoFarmaco = (TextView)findViewById(R.id.valorePrincipio);
	    intestazioneFormaFarmaceutica = (TextView)findViewById(R.id.intestazioneFormaFarmaceutica);
	    formaFarmaceuticaFarmaco = (TextView)findViewById(R.id.valoreFormaFarmaceutica);
	    intestazioneAzienda = (TextView)findViewById(R.id.intestazioneAzienda);
	    aziendaFarmaco = (TextView)findViewById(R.id.valoreAzienda);
		riassuntoScheda = (WebView)findViewById(R.id.riassuntoSchedaRCP);
		// Zoom controls let the user scale the document text inside the WebView.
		riassuntoScheda.getSettings().setBuiltInZoomControls(true);
		riassuntoScheda.getSettings().setJavaScriptEnabled(true);
		riassuntoScheda.getSettings().setPluginsEnabled(true);
		messageLayout= (LinearLayout)findViewById(R.id.messageLayout);
		messageSSN= (LinearLayout)findViewById(R.id.messageSSNLayout);
		textSSN= (TextView)findViewById(R.id.messageSSNText);
		closeSSN=(ImageButton)findViewById(R.id.closeButtonMessageSSN);
		messageRicetta= (LinearLayout)findViewById(R.id.messageRicettaLayout);
		textRicetta= (TextView)findViewById(R.id.messageRicettaText);
		closeRicetta=(ImageButton)findViewById(R.id.closeButtonMessageRicetta);
		messagePT= (LinearLayout)findViewById(R.id.messagePTLayout);
	    textPT= (TextView)findViewById(R.id.messagePTText);
		closePT=(ImageButton)findViewById(R.id.closeButtonMessagePT);
		cercaLayout = (LinearLayout)findViewById(R.id.cercaSchedaFarmacoLayout);
		buttonAvvia = (Button)findViewById(R.id.avviaRicSchedaFarmaco);
	    buttonAnnulla = (Button)findViewById(R.id.anullaRicSchedaFarmaco);
		filterText = (EditText) findViewById(R.id.search_boxMainSchedaFarmaco);

		indiceFrame = (FrameLayout) findViewById(R.id.indiceFrame);
		indiceFrameScheda = (FrameLayout) findViewById(R.id.indiceFrameScheda);
		lvIndice = (ListView) findViewById(R.id.listIndice);
		lvIndiceScheda = (ListView) findViewById(R.id.listIndiceScheda);


		// Position of this product in listaFarmaco. It decides which arrow starts disabled and
		// seeds positionFarmaco below.
		int position = extras.getInt("position");

		String listaFarmaco [] = extras.getStringArray("listaFarmaco");

		// With no list, or a list of one, both arrows are replaced by their disabled copies.
		// Otherwise only the arrow that would move past an end is disabled. For example, with 3
		// entries, position 0 disables previous and position 2 disables next.
		if(listaFarmaco==null || listaFarmaco.length == 1)
		{
			precedente.setVisibility(View.GONE);
			precedenteDisabled.setVisibility(View.VISIBLE);
			successivo.setVisibility(View.GONE);
			successivoDisabled.setVisibility(View.VISIBLE);
		}
		else
		{
			if(position == 0)
			{
				precedente.setVisibility(View.GONE);
				precedenteDisabled.setVisibility(View.VISIBLE);
			}
			else if(position==listaFarmaco.length-1)
			{
				successivo.setVisibility(View.GONE);
				successivoDisabled.setVisibility(View.VISIBLE);
			}
			else
			{
				precedente.setVisibility(View.VISIBLE);
				precedenteDisabled.setVisibility(View.GONE);
				successivo.setVisibility(View.VISIBLE);
				successivoDisabled.setVisibility(View.GONE);
			}
		}


		// Closes the sheet and returns to the calling screen.
		indietro.setOnClickListener(new OnClickListener()
		{

			public void onClick(View v) {
				finish();
			}
		});

		// Switches to the general panel, disables its own button and enables the document one.
		// Focus moves to the general layout.
		datiGenerali.setOnClickListener(new OnClickListener()
		{

			public void onClick(View v)
			{
			v.setEnabled(false);
			monografiaRCP.setEnabled(true);
			monografiaLayout.setVisibility(View.GONE);
			generaleLayout.setVisibility(View.VISIBLE);
			generaleLayout.requestFocus();

			}
		});

		// Switches to the document panel and gives focus to the WebView, mirroring the
		// general-data handler.
		monografiaRCP.setOnClickListener(new OnClickListener()
		{

			public void onClick(View v)
			{
			v.setEnabled(false);
			datiGenerali.setEnabled(true);
			monografiaLayout.setVisibility(View.VISIBLE);
			generaleLayout.setVisibility(View.GONE);
			riassuntoScheda.requestFocus();

			}
		});

		// The arrow handlers are attached only when a list came with the extras, because they
		// index into it on every click.
		if(extras.getStringArray("listaFarmaco")!=null)
		{

			// Starting point for the arrows; from here on, only the arrow handlers change
			// positionFarmaco.
			positionFarmaco = extras.getInt("position");


			// Moves one entry back in the list. It records the visit, reloads every field with the
			// same lookups as onCreate, and rebuilds the sheet.
			precedente.setOnClickListener(new OnClickListener() {


				public void onClick(View v) {

					// The list is read from the extras again on each click rather than kept in a
					// field.
					String[] listaFarmaco = extras.getStringArray("listaFarmaco");


					// At position 0 nothing is loaded; the click only refreshes the arrow state
					// below.
					if(positionFarmaco>0)
					{
						positionFarmaco = positionFarmaco-1;

						String farmaco = listaFarmaco[positionFarmaco];
						// A list entry has the layout id&%&name&%&codMinSan&%&formulation&%&form,
						// so the split gives indices 0 to 4. A part that is missing is " ", not
						// "", and the query choice below tests for that.
						String datiFarmaco[] = farmaco.split("&%&");

						idFarmaco = datiFarmaco[0];
						nomeFarmaco = datiFarmaco[1];
						intestazione.setText(nomeFarmaco);
						// This local variable hides the field of the same name. The value also
						// goes to codMinSan, which favourites, notes and the report read later.
						String codMinSanFarmaco = codMinSan = datiFarmaco[2];
						formuFarmaco = datiFarmaco[3];
						formaFarmaco = datiFarmaco[4];

						// Records the visit in the recents file before the data are read, so the
						// entry is saved even if no row matches.
						SharedPreferences preferences = getSharedPreferences (MY_RECENTI, MODE_PRIVATE);
						Editor recent = preferences.edit();

						if(preferences.contains("idRecenti"))
						{
							// The default text cannot come back here, because contains() was
							// checked first.
							String id = preferences.getString("idRecenti", "Non hai visitato nessuna scheda farmaco");

							// As with the "next" button, the duplicate test uses the full
							// id/code/formulation;form key, and a new entry is put at the front.
							if(!id.contains(idFarmaco+"&%&"+ codMinSanFarmaco+"&%&"+formuFarmaco+";"+formaFarmaco))
							{
								// In the recents string, entries are separated by "%&%" and fields
								// by "&%&". Formulation and form are joined by ";".
								id = idFarmaco+ "&%&"+ codMinSanFarmaco+"&%&"+formuFarmaco+";"+formaFarmaco+"%&%"+id;

								recent.putString("idRecenti", id);
								recent.commit();

							}
						}
						else
						{
							// The first recents entry is stored without a separator; later ones
							// are put in front of it.
							String id = idFarmaco+"&%&"+ codMinSanFarmaco+"&%&"+formuFarmaco+";"+formaFarmaco;

							recent.putString("idRecenti", id);
							recent.commit();

						}

						// A new helper and a new readable database are opened for this click, and
						// both are closed after the lookups.
						SQLiteDBHelper dbh = new SQLiteDBHelper(SchedaFarmacoActivity.this);
						db = dbh.getReadableDatabase();

						Cursor tmpCursorFormula;
						
						// The query depends on which parts are present. With both parts, it
						// matches on formulation and form. With formulation " ", it matches on
						// form alone, whatever the form holds. Otherwise it matches on formulation
						// alone.
						if(!formuFarmaco.equals(" ") && !formaFarmaco.equals(" "))
						{
							tmpCursorFormula= db.rawQuery("SELECT TFO.ID_CLASSE, TFO.ID_TIPORIC, TFO.ID_PT, TPT.DESCRIZIONE_PT, TFO.PREZZO, TFO.RIMBORSO, TFO.IVA, TFO.GRUPPO_TERAPEUTICO, TFO.CODICE_ATC, TFO.ID_SOSTANZA, TFO.ID_AZIENDA, TFO.ID_SCHEDA_RCP, TFO.ID_SCHEDA FROM TB_FORMULA TFO, TB_FARMACO TFA, TB_PT TPT WHERE TFO.ID_FARMACO = ?" +
							        " AND TFO.CODMINSAN = ?" +
							        " AND TFO.FORMULAZIONE = ? " +
							        " AND TFO.FORMA_FARMACEUTICA = ?" +
							        " AND TPT.ID_PT = TFO.ID_PT", new String[] {idFarmaco, codMinSanFarmaco, formuFarmaco, formaFarmaco});
						}
						else if(formuFarmaco.equals(" "))
						{
							tmpCursorFormula= db.rawQuery("SELECT TFO.ID_CLASSE, TFO.ID_TIPORIC, TFO.ID_PT, TPT.DESCRIZIONE_PT, TFO.PREZZO, TFO.RIMBORSO, TFO.IVA, TFO.GRUPPO_TERAPEUTICO, TFO.CODICE_ATC, TFO.ID_SOSTANZA, TFO.ID_AZIENDA, TFO.ID_SCHEDA_RCP, TFO.ID_SCHEDA FROM TB_FORMULA TFO, TB_FARMACO TFA, TB_PT TPT WHERE TFO.ID_FARMACO = ?" +
							        " AND TFO.CODMINSAN = ? " +
							        " AND TFO.FORMA_FARMACEUTICA = ?" +
							        " AND TPT.ID_PT = TFO.ID_PT", new String[] {idFarmaco, codMinSanFarmaco, formaFarmaco});
						}
						else
						{
							tmpCursorFormula= db.rawQuery("SELECT TFO.ID_CLASSE, TFO.ID_TIPORIC, TFO.ID_PT, TPT.DESCRIZIONE_PT, TFO.PREZZO, TFO.RIMBORSO, TFO.IVA, TFO.GRUPPO_TERAPEUTICO, TFO.CODICE_ATC, TFO.ID_SOSTANZA, TFO.ID_AZIENDA, TFO.ID_SCHEDA_RCP, TFO.ID_SCHEDA FROM TB_FORMULA TFO, TB_FARMACO TFA, TB_PT TPT WHERE TFO.ID_FARMACO = ?" +
									" AND TFO.CODMINSAN = ?" +
									" AND TFO.FORMULAZIONE = ? " +
									" AND TPT.ID_PT = TFO.ID_PT", new String[] {idFarmaco, codMinSanFarmaco, formuFarmaco});
						}


						// Only the first matching row is read; later rows are ignored.
						if(tmpCursorFormula.moveToFirst())
						{
							// A NULL column leaves its value as on opening: "" (no value).
							classeSSN = descrBreveRicetta = gruppoTerapeutico = classeATC = descrizioneATC = principioAttivo = azienda = "";
							// A null tipoRicetta leaves the prescription popup empty. A null
							// idPrincipioAttivo is concatenated into the note keys as the text
							// "null".
							tipoRicetta = idPrincipioAttivo = null;

							int indexClasseSSN = tmpCursorFormula.getColumnIndex("ID_CLASSE");

							if(tmpCursorFormula.getString(indexClasseSSN)!=null)
							{
								classeSSN = tmpCursorFormula.getString(indexClasseSSN);

							}

							int indexTipoRic = tmpCursorFormula.getColumnIndex("ID_TIPORIC");

							if(tmpCursorFormula.getString(indexTipoRic)!=null)
							{
								tipoRicetta = tmpCursorFormula.getString(indexTipoRic);

								// The short prescription label shown on the sheet comes from
								// TB_TIPORIC. The longer DESCRIZIONE is read only when the user
								// opens the popup.
								Cursor tmpCursorTipRicetta = db.rawQuery("SELECT DESCR_BREVE FROM TB_TIPORIC WHERE ID_TIPORIC= ?",new String[] {tipoRicetta} );

								if(tmpCursorTipRicetta.moveToFirst())
								{
									int indexDescrBreveRicetta =tmpCursorTipRicetta.getColumnIndex("DESCR_BREVE");
									descrBreveRicetta = tmpCursorTipRicetta.getString(indexDescrBreveRicetta);
								}
								tmpCursorTipRicetta.close();
							}

							int indexPianoTerapeutico = tmpCursorFormula.getColumnIndex("ID_PT");

							// Stored as read; creazioneScheda shows "No" only when this equals
							// "0".
							pianoTerapeutico = tmpCursorFormula.getString(indexPianoTerapeutico);

							int indexDescrizione_PT = tmpCursorFormula.getColumnIndex("DESCRIZIONE_PT");

							descrizionePT = tmpCursorFormula.getString(indexDescrizione_PT);

							int indexPrezzo = tmpCursorFormula.getColumnIndex("PREZZO");

							// Price, refund and VAT may be null here; creazioneScheda then shows
							// an empty view for that value.
							prezzo = tmpCursorFormula.getString(indexPrezzo);

							int indexRimborso = tmpCursorFormula.getColumnIndex("RIMBORSO");

							rimborso =  tmpCursorFormula.getString(indexRimborso);

							int indexIVA = tmpCursorFormula.getColumnIndex("IVA");

							IVA = tmpCursorFormula.getString(indexIVA);

							int indexGruppoTerapeutico = tmpCursorFormula.getColumnIndex("GRUPPO_TERAPEUTICO");

							if(tmpCursorFormula.getString(indexGruppoTerapeutico)!=null)
							{
								gruppoTerapeutico = tmpCursorFormula.getString(indexGruppoTerapeutico);
							}

							int indexClasseATC = tmpCursorFormula.getColumnIndex("CODICE_ATC");

							if(tmpCursorFormula.getString(indexClasseATC)!=null)
							{
								classeATC = tmpCursorFormula.getString(indexClasseATC);

								// The ATC description shown under the code comes from TB_ATC. With
								// no matching row it stays "".
								Cursor tmpCursorATC = db.rawQuery("SELECT DESCRIZIONE FROM TB_ATC WHERE ID_ATC = ?",new String[] {classeATC} );

								if (tmpCursorATC.moveToFirst())
								{
									descrizioneATC = tmpCursorATC.getString(0);
								}
								tmpCursorATC.close();
							}

							int indexPrincipio = tmpCursorFormula.getColumnIndex("ID_SOSTANZA");
							
							if(tmpCursorFormula.getString(indexPrincipio)!=null)
							{
								
								// Kept as an id because notes are keyed by it; only the name from
								// TB_SOSTANZA is shown.
								idPrincipioAttivo = tmpCursorFormula.getString(indexPrincipio);
	
								Cursor tmpCursorPrincipio = db.rawQuery("SELECT NOME_SOSTANZA FROM TB_SOSTANZA WHERE ID_SOSTANZA = ?",new String[] {idPrincipioAttivo} );
	
	
								if (tmpCursorPrincipio.moveToFirst())
								{
									principioAttivo = tmpCursorPrincipio.getString(0);
								}
								tmpCursorPrincipio.close();
							}

							int indexAzienda =  tmpCursorFormula.getColumnIndex("ID_AZIENDA");

							if(tmpCursorFormula.getString(indexAzienda)!=null)
							{

								String idAzienda = tmpCursorFormula.getString(indexAzienda);

								// Only the company name is kept; the id is a local and used for
								// this lookup alone.
								Cursor tmpCursorAzienda = db.rawQuery("SELECT NOME_AZIENDA FROM TB_AZIENDA WHERE ID_AZIENDA = ?",new String[] {idAzienda} );

								if (tmpCursorAzienda.moveToFirst())
								{
									azienda = tmpCursorAzienda.getString(0);
								}
								tmpCursorAzienda.close();

							}

							// creazioneScheda treats "-1" here as "no RCP sheet" and then falls
							// back to idScheda.
							int indexIdSchedaRCP = tmpCursorFormula.getColumnIndex("ID_SCHEDA_RCP");
							idSchedaRCP = tmpCursorFormula.getString(indexIdSchedaRCP);

							int indexIdScheda  = tmpCursorFormula.getColumnIndex("ID_SCHEDA");
							idScheda = tmpCursorFormula.getString(indexIdScheda);

						}//CLOSE if(tmpCursorFormula.moveToFirst())
						tmpCursorFormula.close();

						// Cursor, database and helper are closed before creazioneScheda opens its
						// own connection for the document text.
						db.close();
						dbh.close();

						// Rebuilds both panels, the document HTML and indiceScheda for the newly
						// loaded product.
						creazioneScheda();

					}//chiusura if(positionFarmaco>0)

					// Refreshes the arrows for the new position. For example, with 5 entries,
					// moving from 1 to 0 disables previous and enables next; stepping to 3 enables
					// both.
					if(positionFarmaco == 0)
					{
						precedente.setVisibility(View.GONE);
						precedenteDisabled.setVisibility(View.VISIBLE);
						successivo.setVisibility(View.VISIBLE);
						successivoDisabled.setVisibility(View.GONE);
					}
					else if(positionFarmaco==listaFarmaco.length-1)
					{
						precedente.setVisibility(View.VISIBLE);
						precedenteDisabled.setVisibility(View.GONE);
						successivo.setVisibility(View.GONE);
						successivoDisabled.setVisibility(View.VISIBLE);
					}
					else
					{
						precedente.setVisibility(View.VISIBLE);
						precedenteDisabled.setVisibility(View.GONE);
						successivo.setVisibility(View.VISIBLE);
						successivoDisabled.setVisibility(View.GONE);
					}

				}//chiusura on click

			}

			);


			// Moves one entry forward in the list, with the same steps as the previous-arrow
			// handler.
			successivo.setOnClickListener(new OnClickListener() {

				// This field hides the activity's codMinSanFarmaco; the code read here is copied
				// to codMinSan too.
				private String id_farmaco, codMinSanFarmaco;

				public void onClick(View v) {
					String[] listaFarmaco = extras.getStringArray("listaFarmaco");


					// At the last index nothing is loaded. For example, with 4 entries, nothing
					// loads once positionFarmaco reaches 3.
					if(positionFarmaco<listaFarmaco.length-1)
					{
						positionFarmaco = positionFarmaco+1;

						String farmaco = listaFarmaco[positionFarmaco];
						String datiFarmaco[] = farmaco.split("&%&");

						idFarmaco = datiFarmaco[0];
						nomeFarmaco = datiFarmaco[1];
						intestazione.setText(nomeFarmaco);
						// Writes the handler's own codMinSanFarmaco field, so the queries below
						// bind this value and not the activity's field.
						codMinSanFarmaco = codMinSan = datiFarmaco[2];
						formuFarmaco = datiFarmaco[3];
						formaFarmaco = datiFarmaco[4];

						SharedPreferences preferences = getSharedPreferences (MY_RECENTI, MODE_PRIVATE);
						Editor recent = preferences.edit();

						if(preferences.contains("idRecenti"))
						{
							String id = preferences.getString("idRecenti", "Non hai visitato nessuna scheda farmaco");

							// The duplicate test and the front insertion match the previous-arrow
							// handler, so both directions record visits in the same layout.
							if(!id.contains(idFarmaco+"&%&"+ codMinSanFarmaco+"&%&"+formuFarmaco+";"+formaFarmaco))
							{
								id = idFarmaco+"&%&"+ codMinSanFarmaco+"&%&"+formuFarmaco+";"+formaFarmaco+"%&%"+id;

								recent.putString("idRecenti", id);
								recent.commit();

							}
						}
						else
						{
							String id = idFarmaco+"&%&"+ codMinSanFarmaco+"&%&"+formuFarmaco+";"+formaFarmaco;

							recent.putString("idRecenti", id);
							recent.commit();

						}

						SQLiteDBHelper dbh = new SQLiteDBHelper(SchedaFarmacoActivity.this);
						db = dbh.getReadableDatabase();

						Cursor  tmpCursorFormula;
						
						// Same three-way query choice as the previous arrow, with " " marking a
						// missing part.
						if(!formuFarmaco.equals(" ") && !formaFarmaco.equals(" "))
						{
							tmpCursorFormula= db.rawQuery("SELECT TFO.ID_CLASSE, TFO.ID_TIPORIC, TFO.ID_PT, TPT.DESCRIZIONE_PT, TFO.PREZZO, TFO.RIMBORSO, TFO.IVA, TFO.GRUPPO_TERAPEUTICO, TFO.CODICE_ATC, TFO.ID_SOSTANZA, TFO.ID_AZIENDA, TFO.ID_SCHEDA_RCP, TFO.ID_SCHEDA FROM TB_FORMULA TFO, TB_FARMACO TFA, TB_PT TPT WHERE TFO.ID_FARMACO = ?" +
							        " AND TFO.CODMINSAN = ?" +
							        " AND TFO.FORMULAZIONE = ? " +
							        " AND TFO.FORMA_FARMACEUTICA = ?" +
							        " AND TPT.ID_PT = TFO.ID_PT", new String[] {idFarmaco, codMinSanFarmaco, formuFarmaco, formaFarmaco});
						}
						else if(formuFarmaco.equals(" "))
						{
							tmpCursorFormula= db.rawQuery("SELECT TFO.ID_CLASSE, TFO.ID_TIPORIC, TFO.ID_PT, TPT.DESCRIZIONE_PT, TFO.PREZZO, TFO.RIMBORSO, TFO.IVA, TFO.GRUPPO_TERAPEUTICO, TFO.CODICE_ATC, TFO.ID_SOSTANZA, TFO.ID_AZIENDA, TFO.ID_SCHEDA_RCP, TFO.ID_SCHEDA FROM TB_FORMULA TFO, TB_FARMACO TFA, TB_PT TPT WHERE TFO.ID_FARMACO = ?" +
							        " AND TFO.CODMINSAN = ? " +
							        " AND TFO.FORMA_FARMACEUTICA = ?" +
							        " AND TPT.ID_PT = TFO.ID_PT", new String[] {idFarmaco, codMinSanFarmaco, formaFarmaco});
						}
						else
						{
							tmpCursorFormula= db.rawQuery("SELECT TFO.ID_CLASSE, TFO.ID_TIPORIC, TFO.ID_PT, TPT.DESCRIZIONE_PT, TFO.PREZZO, TFO.RIMBORSO, TFO.IVA, TFO.GRUPPO_TERAPEUTICO, TFO.CODICE_ATC, TFO.ID_SOSTANZA, TFO.ID_AZIENDA, TFO.ID_SCHEDA_RCP, TFO.ID_SCHEDA FROM TB_FORMULA TFO, TB_FARMACO TFA, TB_PT TPT WHERE TFO.ID_FARMACO = ?" +
									" AND TFO.CODMINSAN = ?" +
									" AND TFO.FORMULAZIONE = ? " +
									" AND TPT.ID_PT = TFO.ID_PT", new String[] {idFarmaco, codMinSanFarmaco, formuFarmaco});
						}

						if(tmpCursorFormula.moveToFirst())
						{
							// Values that are only assigned when their column is non-null are
							// reset first, so nothing is carried over from the product shown
							// before.
							classeSSN = descrBreveRicetta = gruppoTerapeutico = classeATC = descrizioneATC = principioAttivo = azienda = "";
							tipoRicetta = idPrincipioAttivo = null;

							int indexClasseSSN = tmpCursorFormula.getColumnIndex("ID_CLASSE");

							if(tmpCursorFormula.getString(indexClasseSSN)!=null)
							{
								classeSSN = tmpCursorFormula.getString(indexClasseSSN);
							}

							int indexTipoRic = tmpCursorFormula.getColumnIndex("ID_TIPORIC");

							if(tmpCursorFormula.getString(indexTipoRic)!=null)
							{
								tipoRicetta = tmpCursorFormula.getString(indexTipoRic);

								Cursor tmpCursorTipRicetta = db.rawQuery("SELECT DESCR_BREVE FROM TB_TIPORIC WHERE ID_TIPORIC= ?",new String[] {tipoRicetta} );

								if(tmpCursorTipRicetta.moveToFirst())
								{
									int indexDescrBreveRicetta =tmpCursorTipRicetta.getColumnIndex("DESCR_BREVE");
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

							rimborso =  tmpCursorFormula.getString(indexRimborso);

							int indexIVA = tmpCursorFormula.getColumnIndex("IVA");

							IVA = tmpCursorFormula.getString(indexIVA);

							int indexGruppoTerapeutico = tmpCursorFormula.getColumnIndex("GRUPPO_TERAPEUTICO");

							if(tmpCursorFormula.getString(indexGruppoTerapeutico)!=null)
							{
								gruppoTerapeutico = tmpCursorFormula.getString(indexGruppoTerapeutico);
							}

							int indexClasseATC = tmpCursorFormula.getColumnIndex("CODICE_ATC");

							if(tmpCursorFormula.getString(indexClasseATC)!=null)
							{
								classeATC = tmpCursorFormula.getString(indexClasseATC);

								Cursor tmpCursorATC = db.rawQuery("SELECT DESCRIZIONE FROM TB_ATC WHERE ID_ATC = ?",new String[] {classeATC} );

								if (tmpCursorATC.moveToFirst())
								{
									descrizioneATC = tmpCursorATC.getString(0);
								}
								tmpCursorATC.close();
							}

							int indexPrincipio = tmpCursorFormula.getColumnIndex("ID_SOSTANZA");
							
							if(tmpCursorFormula.getString(indexPrincipio)!=null)
							{

								idPrincipioAttivo = tmpCursorFormula.getString(indexPrincipio);

								Cursor tmpCursorPrincipio = db.rawQuery("SELECT NOME_SOSTANZA FROM TB_SOSTANZA WHERE ID_SOSTANZA = ?",new String[] {idPrincipioAttivo} );


								if (tmpCursorPrincipio.moveToFirst())
								{
									principioAttivo = tmpCursorPrincipio.getString(0);
								}
								tmpCursorPrincipio.close();
							}

							int indexAzienda =  tmpCursorFormula.getColumnIndex("ID_AZIENDA");

							if(tmpCursorFormula.getString(indexAzienda)!=null)
							{

								String idAzienda = tmpCursorFormula.getString(indexAzienda);

								Cursor tmpCursorAzienda = db.rawQuery("SELECT NOME_AZIENDA FROM TB_AZIENDA WHERE ID_AZIENDA = ?",new String[] {idAzienda} );

								if (tmpCursorAzienda.moveToFirst())
								{
									azienda = tmpCursorAzienda.getString(0);
								}
								tmpCursorAzienda.close();

							}

							int indexIdSchedaRCP = tmpCursorFormula.getColumnIndex("ID_SCHEDA_RCP");
							idSchedaRCP = tmpCursorFormula.getString(indexIdSchedaRCP);

							int indexIdScheda  = tmpCursorFormula.getColumnIndex("ID_SCHEDA");
							idScheda = tmpCursorFormula.getString(indexIdScheda);

						}//CLOSE if(tmpCursorFormula.moveToFirst())
						tmpCursorFormula.close();

						db.close();
						dbh.close();

						// Rebuilds the sheet after the fields are loaded and the database is
						// closed.
						creazioneScheda();

					}//chiusura if(positionFarmaco<listaFarmaco.length-1)

					// Same arrow refresh as the previous handler; it also runs when the click was
					// at the end and nothing was loaded.
					if(positionFarmaco == 0)
					{
						precedente.setVisibility(View.GONE);
						precedenteDisabled.setVisibility(View.VISIBLE);
						successivo.setVisibility(View.VISIBLE);
						successivoDisabled.setVisibility(View.GONE);
					}
					else if(positionFarmaco==listaFarmaco.length-1)
					{
						precedente.setVisibility(View.VISIBLE);
						precedenteDisabled.setVisibility(View.GONE);
						successivo.setVisibility(View.GONE);
						successivoDisabled.setVisibility(View.VISIBLE);
					}
					else
					{
						precedente.setVisibility(View.VISIBLE);
						precedenteDisabled.setVisibility(View.GONE);
						successivo.setVisibility(View.VISIBLE);
						successivoDisabled.setVisibility(View.GONE);
					}


				}// chiusura onClick()

			}//chiusura new OnClickListener()

			);// chiusura successivo.

		}

		// Opens the index for the panel now visible and swaps the index button for its check copy.
		// Pressing the check copy closes both index frames.
		indice.setOnClickListener(new OnClickListener()
		{

			public void onClick(View v) {

				indice.setVisibility(View.GONE);
				indiceCheck.setVisibility(View.VISIBLE);
				// The close listener is set again on each open; it does not depend on which panel
				// is visible.
				indiceCheck.setOnClickListener(new OnClickListener()
				{
					public void onClick(View v) {
						indice.setVisibility(View.VISIBLE);
						indiceCheck.setVisibility(View.GONE);
						indiceFrame.setVisibility(View.GONE);
						indiceFrameScheda.setVisibility(View.GONE);

					}
				});

				// The general panel's visibility decides which list is shown: a one-row list for
				// general data, or the document headings.
				if(generaleLayout.getVisibility()==View.VISIBLE)
				{
					indiceGenerale();

				}
				else
				{
					indiceSchedaRCP();
				}


			}
			// Lists the document headings from indiceScheda. Tapping one highlights that heading
			// text in the WebView, hides the find bar and closes the index.
			private void indiceSchedaRCP()
			{

				indiceFrameScheda.setVisibility(View.VISIBLE);

					ArrayList<Map<String,String>> dataInd = new ArrayList<Map<String, String>>();
					// Starts at 1 because entry 0 is the general-data label. When there is no
					// document, indiceScheda has length 1 and the list is empty.
					for(int i = 1; i<indiceScheda.length;i++)
					{
					HashMap<String,String> indiceMap = new HashMap<String,String>();

					indiceMap.put("indice", indiceScheda[i]);
					dataInd.add(indiceMap);
					}

					String [] from = {"indice"};
			        int[] to ={R.id.indiceText};

			        SimpleAdapter adapterIndice  =
			    		    new SimpleAdapter(SchedaFarmacoActivity.this,
			    		    		dataInd,
			    		    		R.layout.listindice_layout,
			    		        from,
			    		        to);


			        lvIndiceScheda.setAdapter(adapterIndice);
			        lvIndiceScheda.setDivider(null);
			        lvIndiceScheda.setOnItemClickListener(new OnItemClickListener()
					{

			        	public void onItemClick(AdapterView parent, View view, int position, long id)
						{

							SimpleAdapter adapter = (SimpleAdapter) parent.getAdapter();
							// SimpleAdapter returns the row map built above, so "indice" gives
							// back the heading text for the tapped row.
							String posizioneIndice = (String) ((HashMap<String,String>) adapter.getItem(position)).get("indice");

							monografiaLayout.requestFocus();
							// findAll marks every occurrence of the heading text in the page, not
							// only the heading itself.
							riassuntoScheda.findAll(posizioneIndice);
							try
							{
								// setFindIsUp is looked up by name through reflection; if it is
								// missing or the call fails, the exception is swallowed and the
								// index still closes.
								metodoSetFindIsUp = WebView.class.getMethod("setFindIsUp", Boolean.TYPE);
					            metodoSetFindIsUp.invoke(riassuntoScheda, false);
					        }
					        catch (Throwable e) { }
							indiceFrameScheda.setVisibility(View.GONE);

							indice.setVisibility(View.VISIBLE);
							indiceCheck.setVisibility(View.GONE);

						}
					});

			}
			// Shows a one-row list holding indiceScheda[0]. Tapping it only focuses the general
			// panel and closes the index.
			private void indiceGenerale()
			{

				indiceFrame.setVisibility(View.VISIBLE);


					ArrayList<Map<String,String>> dataInd = new ArrayList<Map<String, String>>();

					HashMap<String,String> indiceMap = new HashMap<String,String>();

					// Needs creazioneScheda to have run, since indiceScheda is null before that.
					indiceMap.put("indice", indiceScheda[0]);
					dataInd.add(indiceMap);

					String [] from = {"indice"};
			        int[] to ={R.id.indiceText};

			        SimpleAdapter adapterIndice  =
			    		    new SimpleAdapter(SchedaFarmacoActivity.this,
			    		    		dataInd,
			    		    		R.layout.listindice_layout,
			    		        from,
			    		        to);


			        lvIndice.setAdapter(adapterIndice);
			        lvIndice.setDivider(null);
			        lvIndice.setOnItemClickListener(new OnItemClickListener()
					{

			        	public void onItemClick(AdapterView parent, View view, int position, long id)
						{

							SimpleAdapter adapter = (SimpleAdapter) parent.getAdapter();
							String posizioneIndice = (String) ((HashMap<String,String>) adapter.getItem(position)).get("indice");

							generaleLayout.requestFocus();
							indiceFrame.setVisibility(View.GONE);

							indice.setVisibility(View.VISIBLE);
							indiceCheck.setVisibility(View.GONE);

						}
					});

			}

		}//chiusura new OnClickListener()

		);

		// Opens the search bar and switches to the document panel, setting the tab buttons as the
		// document tab does.
		cerca.setOnClickListener(new OnClickListener()
		{

			public void onClick(View v) {

				cercaLayout.setVisibility(View.VISIBLE);
				generaleLayout.setVisibility(View.GONE);
				monografiaLayout.setVisibility(View.VISIBLE);
				datiGenerali.setEnabled(true);
				monografiaRCP.setEnabled(false);

			}
		});

		buttonAvvia.setOnClickListener(new OnClickListener()
		{

			public void onClick(View v) {

				// Start becomes Cancel until the text changes again; the watcher below then brings
				// Start back.
				buttonAvvia.setVisibility(View.GONE);
				buttonAnnulla.setVisibility(View.VISIBLE);

				// handler when the text changes
				filterText.removeTextChangedListener(filterTextWatcher);
				// Removing the watcher before adding it keeps a single registration even after
				// several searches, so each edit fires it once.
				filterText.addTextChangedListener(filterTextWatcher);

				// Highlights every match of the typed text in the document.
				riassuntoScheda.findAll(filterText.getText().toString());

				try {
					 metodoSetFindIsUp = WebView.class.getMethod("setFindIsUp", Boolean.TYPE);
		              // Shows the find bar through reflection; any failure is ignored.
		              metodoSetFindIsUp.invoke(riassuntoScheda, true);
		        } catch (Throwable e) { }

			}
		});

		// Closes the search: restores Start, clears and hides the search bar and hides the find
		// bar.
		buttonAnnulla.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				buttonAvvia.setVisibility(View.VISIBLE);
				buttonAnnulla.setVisibility(View.GONE);


				try {
					// The watcher is removed before the box is cleared, so clearing the text does
					// not fire it. Because all steps share one try, an exception stops the
					// remaining steps.
					rimuoviTextWatcher();

					filterText.setText("");
					cercaLayout.setVisibility(View.GONE);

					metodoSetFindIsUp = WebView.class.getMethod("setFindIsUp", Boolean.TYPE);
					metodoSetFindIsUp.invoke(riassuntoScheda, false);

				} catch (Throwable e) { }
			}
		});

		// Shows a confirm dialog; confirming adds the current codMinSan to the favourites string.
		preferiti.setOnClickListener(new OnClickListener()
		{
			private AlertDialog alertDialogPreferiti;

			public void onClick(View v)
			{
				LayoutInflater inflater = getLayoutInflater();
			    View dialogLayout = inflater.inflate(R.layout.alertdialogpreferiti_layout, (ViewGroup) findViewById(R.id.dialog_layout_root_Preferiti));
			    Button preferiti = (Button) dialogLayout.findViewById(R.id.confermaAlertDialogPreferiti);
			    Button annulla = (Button) dialogLayout.findViewById(R.id.annullaAlertDialogPreferiti);
			    // The confirm button's label is set in code, not taken from the layout.
			    preferiti.setText("Aggiungi ai preferiti");

			    Builder builder = new Builder(v.getContext());

			    builder.setView(dialogLayout);

				alertDialogPreferiti = builder.create();
				alertDialogPreferiti.show();

				preferiti.setOnClickListener(new OnClickListener()
				{

					public void onClick(View v)
					{
						// Favourites are codMinSan values joined by "%&%", with new ones added at
						// the end, unlike recents. Only the code is stored, so favourites point to
						// a product code and not to a formulation.
						SharedPreferences preferences = getSharedPreferences (MY_PREFERENCES, MODE_PRIVATE);
						// This local Editor hides the favourites button field of the same name
						// inside this listener.
						Editor preferiti = preferences.edit();

						if(preferences.contains("idPreferiti"))
						{
							String id = preferences.getString("idPreferiti", "Non hai preferenze");

							// codMinSan is the code of the drug shown.
							if(!id.contains(codMinSan))
							{
								id = id+"%&%"+codMinSan;

								preferiti.putString("idPreferiti", id);
								preferiti.commit();

							}
						}
						else
						{
							String id = codMinSan;

							preferiti.putString("idPreferiti", id);
							preferiti.commit();

						}

							// The dialog is closed in both cases, whether or not the code was
							// already stored.
							alertDialogPreferiti.cancel();

					}
				});

				annulla.setOnClickListener(new OnClickListener()
				{

					public void onClick(View v)
					{

						alertDialogPreferiti.cancel();
					}
				});

			}

		});


		// Shows a dialog with three actions: send the sheet, send it to the supplier, or send an
		// automatic report.
		invia.setOnClickListener(new OnClickListener()
		{
			private AlertDialog alertDialogEmail;

			public void onClick(View v) {

				LayoutInflater inflater = getLayoutInflater();
			    View dialogLayout = inflater.inflate(R.layout.alertdialogemail_layout, (ViewGroup) findViewById(R.id.dialog_layout_root_Email));
			    Button schedaEmail = (Button) dialogLayout.findViewById(R.id.inviaSchedaEmail);
			    Button fornitoreEmail = (Button) dialogLayout.findViewById(R.id.inviaFornitoreEmail);
			    Button segnalazioneEmail = (Button) dialogLayout.findViewById(R.id.inviaSegnalazioneEmail);
			    Button annulla = (Button) dialogLayout.findViewById(R.id.annullaAlertDialogPreferiti);

			    Builder builder = new Builder(v.getContext());

			    builder.setView(dialogLayout);

				alertDialogEmail = builder.create();
				alertDialogEmail.show();

				schedaEmail.setOnClickListener(new OnClickListener()
				{

					public void onClick(View v)
					{
						//creazione corpo email:

						String corpoEmail = creazioneCorpoEmail();

						//invio mail:

						final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);

						emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, "to");
						// The subject is "name - formulation", from the fields of the product now
						// shown.
						emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, nomeFarmaco+" - "+formuFarmaco);
			            emailIntent.setType("text/plain");
			            // The body is the summary from creazioneCorpoEmail followed by the
			            // document HTML, turned into styled text by Html.fromHtml for a plain-text
			            // send.
			            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,Html.fromHtml(corpoEmail+htmlCode));
			            // The chooser lets the user pick a mail app; nothing is sent unless the
			            // user sends it there.
			            SchedaFarmacoActivity.this.startActivity(Intent.createChooser(emailIntent, "Invia email..."));

			            alertDialogEmail.cancel();

					}
				});

				fornitoreEmail.setOnClickListener(new OnClickListener()
				{

					public void onClick(View v)
					{

						//creazione corpo email:

						String corpoEmail = creazioneCorpoEmail();

						//invio mail:

						final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
						emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						// Same message as the sheet action, but addressed to one fixed support
						// recipient.
						emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {"helpdesk@farmacia.example"});
						emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, nomeFarmaco+" - "+formuFarmaco);
			            emailIntent.setType("text/plain");
			            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,Html.fromHtml(corpoEmail+htmlCode));
			            SchedaFarmacoActivity.this.startActivity(Intent.createChooser(emailIntent, "Invia email..."));

			            alertDialogEmail.cancel();

					}
				});

				segnalazioneEmail.setOnClickListener(new OnClickListener()
				{

					public void onClick(View v)
					{

						// The request URL carries the product name and codMinSan as query
						// parameters. Both are escaped with Uri.encode, so spaces and symbols in
						// the name do not break the query.
						final String URL_PATH = "http://www.farmacia.example/farmaciaplus/farmaciaplus.php?" +
								"TYPE=SIGNAL"+
								"&NOME="+Uri.encode(nomeFarmaco)+
								"&CODMINSAN="+Uri.encode(codMinSan);

						// The request runs on its own thread, so the sheet never waits for the network:
						// the dialog closes at once, and the outcome is shown on the UI thread when the
						// answer or the failure comes.
						new Thread(new Runnable()
						{
							public void run()
							{
								// create new instance of class HttpClient and HttpGet.
								HttpClient httpClient = new DefaultHttpClient();
								// A new client is created for this single request and shut down in
								// the finally block.
								HttpGet requestSegnalazione = new HttpGet(URL_PATH);

								// test of request
								try
								{
									HttpResponse responseSegnalazione = httpClient.execute(requestSegnalazione);
									InputStream contentSegnalazione = responseSegnalazione.getEntity().getContent();
									// The body is read in chunks of up to 1024 bytes into a
									// growing buffer until read returns -1.
									byte[] bufferSedi = new byte[1024];
									ByteArrayOutputStream baosSegnalazione = new ByteArrayOutputStream();
									int numReadSedi;
									while ((numReadSedi = contentSegnalazione.read(bufferSedi)) != -1)
									{
										baosSegnalazione.write(bufferSedi, 0, numReadSedi);
									}

									contentSegnalazione.close();

									// The reply is decoded as ISO-8859-1 and must equal "OK"
									// exactly; any other body, even with extra whitespace, gives
									// the failure message.
									String connessioneString = new String(baosSegnalazione.toByteArray(), "ISO-8859-1");
									if(connessioneString.equals("OK"))
									{
										esitoSegnalazione("Messaggio di segnalazione automatica inviato con successo");
									}
									else
									{
										esitoSegnalazione("Il sito del fornitore non può essere contattato. Verifica che sia disponibile una connessione internet.");
									}

								}
								catch (ClientProtocolException e)
								{
									// Protocol and I/O failures both print the stack trace and
									// show the same message as an unexpected reply.
									e.printStackTrace();
									esitoSegnalazione("Il sito del fornitore non può essere contattato. Verifica che sia disponibile una connessione internet.");
								}
								catch (IOException e)
								{
									e.printStackTrace();
									esitoSegnalazione("Il sito del fornitore non può essere contattato. Verifica che sia disponibile una connessione internet.");
								}
								finally
								{
									// the client's connections, and the answer's stream with them, are released
									httpClient.getConnectionManager().shutdown();
								}
							}
						}).start();


					alertDialogEmail.cancel();
					}
				});

				annulla.setOnClickListener(new OnClickListener()
				{

					public void onClick(View v)
					{
						alertDialogEmail.cancel();
					}
				});

			}
		});

		// Opens the edit box for the active-ingredient note, filled with the text now shown.
		notePrincipio.setOnClickListener(new OnClickListener()
		{

			public void onClick(View v)
			{
				noteBoxPrincipio.setVisibility(View.VISIBLE);

				// The edit box is made editable and single-line text on each open.
				noteBoxTextPrincipio.setCursorVisible(true);
				noteBoxTextPrincipio.setInputType(InputType.TYPE_CLASS_TEXT);
				textNotePrincipio.setVisibility(View.GONE);

				if(!textNotePrincipio.equals(""))
				{

					noteBoxTextPrincipio.setText(textNotePrincipio.getText().toString());

				}

				// The close button both saves and deletes: empty text deletes this ingredient's
				// note, other text stores it.
				closeNotePrincipio.setOnClickListener(new OnClickListener()
				{

					public void onClick(View v)
					{
						// Focus moves to the ingredient header first, so the edit box loses focus
						// before it is hidden.
						intestazionePrincipioAttivo.requestFocus();

						if(noteBoxTextPrincipio.getText().toString().equals(""))
						{
							noteBoxPrincipio.setVisibility(View.GONE);
							textNotePrincipio.setVisibility(View.GONE);
							textNotePrincipio.setText("");

							SharedPreferences preferences = getSharedPreferences (MY_NOTE, MODE_PRIVATE);
							Editor editor = preferences.edit();

							// id collects the entries to keep. It stays "" when nothing is stored
							// or every entry was removed.
							String id = "";

							if(preferences.contains("idPrincipio"))
							{
								String idTmp = preferences.getString("idPrincipio", "Non ci sono note");

								// Prefixing "%&%" lets the first entry match the same pattern as
								// the rest. For example, for id 7, "7&%&a&%&...%&%12&%&b&%&..."
								// matches at the start.
								if(("%&%"+idTmp).contains("%&%"+idPrincipioAttivo+"&%&"))
								{

									// Copies every entry that does not start with this
									// ingredient's id. In the example, deleting id 7 leaves
									// "12&%&b&%&...".
									String noteTmp[] = idTmp.split("%&%");

									for(int i = 0; i<noteTmp.length;i++)
									{
										if(!noteTmp[i].startsWith(idPrincipioAttivo+"&%&"))
										{
											if(id.equals(""))
											{
												id = noteTmp[i];
											}
											else
											{
												id = id+"%&%"+noteTmp[i];
											}

										}

									}

								}
								else
								{
									// nessuna nota da rimuovere: le altre restano invariate
									id = idTmp;
								}

							}

							// When nothing is left, the whole notes file is cleared; in the code
							// here "idPrincipio" is the only key written to it.
							if(id.equals(""))
							{
								editor.clear();
								editor.commit();
							}
							else
							{
								editor.putString("idPrincipio", id);
								editor.commit();
							}

						}
						else
						{
							// Saves the typed text, shows it in place of the edit box and writes
							// it to the notes file.
							String testoNota = noteBoxTextPrincipio.getText().toString();
							textNotePrincipio.setVisibility(View.VISIBLE);

							textNotePrincipio.setText(testoNota);

							noteBoxPrincipio.setVisibility(View.GONE);

							//aggiunta nota in shared preferences
							SharedPreferences preferences = getSharedPreferences (MY_NOTE, MODE_PRIVATE);
							Editor editor = preferences.edit();

							if(preferences.contains("idPrincipio"))
							{
								String id = preferences.getString("idPrincipio", "Non ci sono note");

								// If a note for this ingredient already exists (the entry that
								// starts with its id), it is replaced in place. Other entries are
								// copied back unchanged, still separated by "%&%".
								if(("%&%"+id).contains("%&%"+idPrincipioAttivo+"&%&"))
								{
									String noteTmp[] = id.split("%&%");

									id="";

									for(int i = 0; i<noteTmp.length;i++)
									{
										if(noteTmp[i].startsWith(idPrincipioAttivo+"&%&"))
										{

											if(id.equals(""))
											{

												// The rebuilt entry keeps the ingredient-note layout
												// with the new text and the current product's id,
												// code and formulation;form.
												id = idPrincipioAttivo+"&%&"+testoNota+"&%&"+idFarmaco+ "&%&"+ codMinSan+"&%&"+formuFarmaco+";"+formaFarmaco;

											}

											else
											{
												id = id+"%&%"+idPrincipioAttivo+"&%&"+testoNota+"&%&"+idFarmaco+ "&%&"+ codMinSan+"&%&"+formuFarmaco+";"+formaFarmaco;
											}

										}

										else
										{
											// Entries for other ingredients and the formulation
											// notes are copied back in their original order.
											id = id.equals("") ? noteTmp[i] : id+"%&%"+noteTmp[i];
										}

									}

									editor.putString("idPrincipio", id);
									editor.commit();

								}
								else
								{
									// No note for this ingredient yet, so the new entry is added
									// at the end of the string.
									id = id+"%&%"+idPrincipioAttivo+"&%&"+testoNota+"&%&"+idFarmaco+ "&%&"+ codMinSan+"&%&"+formuFarmaco+";"+formaFarmaco;

									editor.putString("idPrincipio", id);
									editor.commit();

								}

							}
							else
							{
								// The first note in the file is stored without a separator.
								String id = idPrincipioAttivo+"&%&"+testoNota+"&%&"+idFarmaco+"&%&"+ codMinSan+"&%&"+formuFarmaco+";"+formaFarmaco;

								editor.putString("idPrincipio", id);
								editor.commit();

							}


						}


					}
				});
			}

		});

		// Opens the edit box for this product's formulation note, filled with the text now shown.
		noteFormulazione.setOnClickListener(new OnClickListener()
		{

			public void onClick(View v)
			{
				noteBoxFormulazione.setVisibility(View.VISIBLE);

				noteBoxTextFormulazione.setCursorVisible(true);
				noteBoxTextFormulazione.setInputType(InputType.TYPE_CLASS_TEXT);
				textNoteFormulazione.setVisibility(View.GONE);

				if(!textNoteFormulazione.equals(""))
				{

					noteBoxTextFormulazione.setText(textNoteFormulazione.getText().toString());

				}

				// As with ingredient notes, empty text deletes the note and any other text saves
				// it.
				closeNoteFormulazione.setOnClickListener(new OnClickListener()
				{

					public void onClick(View v)
					{

						if(noteBoxTextFormulazione.getText().toString().equals(""))
						{
							noteBoxFormulazione.setVisibility(View.GONE);
							textNoteFormulazione.setVisibility(View.GONE);
							textNoteFormulazione.setText("");

							SharedPreferences preferences = getSharedPreferences (MY_NOTE, MODE_PRIVATE);
							Editor editor = preferences.edit();

							String id = "";
							// notaTmp is only filled when the notes key exists; otherwise id stays
							// "" and the file is cleared below.
							String notaTmp[] = null;

							if(preferences.contains("idPrincipio"))
							{
								String idTmp = preferences.getString("idPrincipio", "Non ci sono note");

								notaTmp = idTmp.split("%&%");

								for(int i = 0; i<notaTmp.length; i++)
								{

									// Field 0 of a formulation entry is idFarmaco. Field 0 of an
									// ingredient entry is the substance id, which can differ from
									// this product's id.
									String notaTmpSingola[] = notaTmp[i].split("&%&");
									// When a formulation note is deleted, an entry is kept if it
									// belongs to another product or starts with this ingredient's
									// id. Ingredient notes therefore survive the deletion.
									if(!notaTmpSingola[0].equals(idFarmaco)||notaTmp[i].startsWith(idPrincipioAttivo+"&%&"))
									{
										if(id.equals(""))
										{
											id = notaTmp[i];
										}
										else
										{
											id = id+"%&%"+notaTmp[i];
										}

									}

								}

							}

							// Nothing left means the file is cleared rather than left holding an
							// empty value.
							if(id.equals(""))
							{
								editor.clear();
								editor.commit();
							}
							else
							{
								editor.putString("idPrincipio", id);
								editor.commit();
							}

						}
						else
						{
							String testoNota = noteBoxTextFormulazione.getText().toString();
							textNoteFormulazione.setVisibility(View.VISIBLE);

							textNoteFormulazione.setText(testoNota);

							noteBoxFormulazione.setVisibility(View.GONE);

							//aggiunta nota in shared preferences
							SharedPreferences preferences = getSharedPreferences (MY_NOTE, MODE_PRIVATE);
							Editor editor = preferences.edit();

							if(preferences.contains("idPrincipio"))
							{
								String id = preferences.getString("idPrincipio", "Non ci sono note");

								// This drug's formulation note is the entry that starts with
								// idFarmaco (its ingredient note only contains it); that entry is
								// rewritten with the new text.
								if(("%&%"+id).contains("%&%"+idFarmaco+"&%&"))
								{
									String noteTmp[] = id.split("%&%");

									id="";

									for(int i = 0; i<noteTmp.length;i++)
									{
										// The first formulation entry for this idFarmaco is
										// replaced with the new text. A later duplicate would also
										// be rewritten by this loop.
										if(noteTmp[i].startsWith(idFarmaco+"&%&"))
										{

											if(id.equals(""))
											{

												// The formulation-note layout keeps the text at
												// index 2, which is where creazioneScheda reads it.
												id = idFarmaco+"&%&"+ codMinSan+"&%&"+testoNota+"&%&"+formuFarmaco+";"+formaFarmaco;

											}

											else
											{
												id = id+"%&%"+idFarmaco+"&%&"+ codMinSan+"&%&"+testoNota+"&%&"+formuFarmaco+";"+formaFarmaco;
											}

										}

										else
										{
											id = id.equals("") ? noteTmp[i] : id+"%&%"+noteTmp[i];
										}

									}

									editor.putString("idPrincipio", id);
									editor.commit();

								}
								else
								{
									// No formulation note for this product yet, so the entry is
									// added at the end.
									id = id+"%&%"+idFarmaco+"&%&"+ codMinSan+"&%&"+testoNota+"&%&"+formuFarmaco+";"+formaFarmaco;

									editor.putString("idPrincipio", id);
									editor.commit();

								}

							}
							else
							{
								// The first note in the file is stored alone.
								String id = idFarmaco+"&%&"+ codMinSan+"&%&"+testoNota+"&%&"+formuFarmaco+";"+formaFarmaco;

								editor.putString("idPrincipio", id);
								editor.commit();

							}

						}


					}
				});
			}

		});

		// Tapping the ATC row opens FarmaciIndiceATCActivity with the code now shown.
		classeATCLayout.setOnClickListener(new OnClickListener()
		{



			public void onClick(View v)
			{

				Intent intent = new Intent(SchedaFarmacoActivity.this, FarmaciIndiceATCActivity.class);

				intent.putExtra("indiceATC", classeATC);

				startActivity(intent);

			}
		});

		// Tapping the active-ingredient row opens FarmaciPrincipioActivity with the substance
		// name, not its id.
		principioLayout.setOnClickListener(new OnClickListener()
		{

			public void onClick(View v)
			{


				Intent intent = new Intent(SchedaFarmacoActivity.this, FarmaciPrincipioActivity.class);

				intent.putExtra("principioAttivo", principioAttivo);

				startActivity(intent);

			}
		});

		// Shows a popup with the class description from TB_CLASSE. The popup is created and shown
		// first, and its text is filled after.
		SSNFarmaco.setOnClickListener(new OnClickListener()
		{

			public void onClick(View v)
			{

				LayoutInflater inflater = (LayoutInflater)
                SchedaFarmacoActivity.this.getSystemService(LAYOUT_INFLATER_SERVICE);
			    View popUpLayout = inflater.inflate(R.layout.popup_layout, (ViewGroup) findViewById(R.id.messagePopUpLayout));



			    PopupWindow pwSSNFarmaco;
			    // Size and position depend on the screen height in pixels. Above 1023 the popup is
			    // 250 wide at (140,450); from 481 to 1023 it is 200 wide at (100,350); otherwise
			    // 150 wide at (50,230). For example, 800 pixels selects the middle case.
			    int height = getResources().getDisplayMetrics().heightPixels;

			    if(height>1023)
			    {
			    pwSSNFarmaco = new PopupWindow(popUpLayout, 250, LayoutParams.WRAP_CONTENT, true);
			    pwSSNFarmaco.showAtLocation(popUpLayout, Gravity.NO_GRAVITY, 140, 450);
			    }
			    else if(height>480)
			    {
			    	pwSSNFarmaco = new PopupWindow(popUpLayout, 200, LayoutParams.WRAP_CONTENT, true);
			    	pwSSNFarmaco.showAtLocation(popUpLayout, Gravity.NO_GRAVITY, 100, 350);
			    }
			    else
			    {
			    	pwSSNFarmaco = new PopupWindow(popUpLayout, 150, LayoutParams.WRAP_CONTENT, true);
			    	pwSSNFarmaco.showAtLocation(popUpLayout, Gravity.NO_GRAVITY, 50, 230);
			    }

			    TextView textSSNFarmaco = (TextView) popUpLayout.findViewById(R.id.messagePopUp);
			    ImageButton closeSSNFarmaco = (ImageButton) popUpLayout.findViewById(R.id.closePopUp);



				// The description is read again on every tap. With no match, the text is set to
				// null, which TextView shows as empty.
				if(classeSSN!=null)
				{

					SQLiteDBHelper dbh = new SQLiteDBHelper(SchedaFarmacoActivity.this);
					db = dbh.getReadableDatabase();

					Cursor tmpCursorSSN= db.rawQuery("SELECT DESCRIZIONE FROM TB_CLASSE WHERE ID_CLASSE= ?",new String[] {classeSSN} );



					String descrizione = null;


					if(tmpCursorSSN.moveToFirst())
					{
						descrizione = tmpCursorSSN.getString(0);
					}

					tmpCursorSSN.close();
					db.close();
					dbh.close();

					textSSNFarmaco.setText(descrizione);

		            // A final copy is needed because the anonymous close listener can only capture
		            // final locals.
		            final PopupWindow window = pwSSNFarmaco;

		            closeSSNFarmaco.setOnClickListener(new OnClickListener()
		            {
						public void onClick(View v)
						{
							window.dismiss();

						}
					});

				}
			}
		});

		// Prescription popup, sized like the class popup but placed further right so it sits near
		// its own value.
		ricettaFarmaco.setOnClickListener(new OnClickListener()
		{

			public void onClick(View v)
			{

				LayoutInflater inflater = (LayoutInflater)
                SchedaFarmacoActivity.this.getSystemService(LAYOUT_INFLATER_SERVICE);
			    View popUpLayout = inflater.inflate(R.layout.popup_layout, (ViewGroup) findViewById(R.id.messagePopUpLayout));


			    PopupWindow pwRicettaFarmaco;
			    int height = getResources().getDisplayMetrics().heightPixels;

			    if(height>1023)
			    {
			    pwRicettaFarmaco = new PopupWindow(popUpLayout, 250, LayoutParams.WRAP_CONTENT, true);
			    pwRicettaFarmaco.showAtLocation(popUpLayout, Gravity.NO_GRAVITY, 220, 450);
			    }
			    else if(height>480)
			    {
			    	pwRicettaFarmaco = new PopupWindow(popUpLayout, 200, LayoutParams.WRAP_CONTENT, true);
			    	pwRicettaFarmaco.showAtLocation(popUpLayout, Gravity.NO_GRAVITY, 180, 350);
			    }
			    else
			    {
			    	pwRicettaFarmaco = new PopupWindow(popUpLayout, 150, LayoutParams.WRAP_CONTENT, true);
			    	pwRicettaFarmaco.showAtLocation(popUpLayout, Gravity.NO_GRAVITY, 120, 230);
			    }


			    TextView textRicettaFarmaco = (TextView) popUpLayout.findViewById(R.id.messagePopUp);
			    ImageButton closeRicettaFarmaco = (ImageButton) popUpLayout.findViewById(R.id.closePopUp);



				// The full description is looked up only when a prescription id was loaded. The
				// short label on the sheet came from the same table earlier.
				if(tipoRicetta!=null)
				{


					SQLiteDBHelper dbh = new SQLiteDBHelper(SchedaFarmacoActivity.this);
					db = dbh.getReadableDatabase();

					Cursor tmpCursorTipRicetta = db.rawQuery("SELECT DESCRIZIONE FROM TB_TIPORIC WHERE ID_TIPORIC= ?",new String[] {tipoRicetta} );


					if(tmpCursorTipRicetta.moveToFirst())
					{
						int indexDescrRicetta = tmpCursorTipRicetta.getColumnIndex("DESCRIZIONE");
						// The text is kept in the descrRicetta field and then shown.
						descrRicetta = tmpCursorTipRicetta.getString(indexDescrRicetta);
					}
					tmpCursorTipRicetta.close();
					db.close();
					dbh.close();

					textRicettaFarmaco.setText(descrRicetta);


		            final PopupWindow window = pwRicettaFarmaco;

		            closeRicettaFarmaco.setOnClickListener(new OnClickListener()
		            {
						public void onClick(View v)
						{
							window.dismiss();

						}
					});


				}

			}
		});

		// Therapeutic-plan popup. Its text is descrizionePT from the main product query, so no
		// lookup is needed here.
		pianoTerapeuticoFarmaco.setOnClickListener(new OnClickListener()
		{

			public void onClick(View v)
			{

				LayoutInflater inflater = (LayoutInflater)
                SchedaFarmacoActivity.this.getSystemService(LAYOUT_INFLATER_SERVICE);
			    View popUpLayout = inflater.inflate(R.layout.popup_layout, (ViewGroup) findViewById(R.id.messagePopUpLayout));

			    PopupWindow pwPT;
			    int height = getResources().getDisplayMetrics().heightPixels;

			    // Only the width and height change with the screen; x is 280 in all three cases.
			    if(height>1023)
			    {
			    pwPT = new PopupWindow(popUpLayout, 250, LayoutParams.WRAP_CONTENT, true);
			    pwPT.showAtLocation(popUpLayout, Gravity.NO_GRAVITY, 280, 450);
			    }
			    else if(height>480)
			    {
			    	pwPT = new PopupWindow(popUpLayout, 200, LayoutParams.WRAP_CONTENT, true);
			    	pwPT.showAtLocation(popUpLayout, Gravity.NO_GRAVITY, 280, 350);
			    }
			    else
			    {
			    	pwPT = new PopupWindow(popUpLayout, 150, LayoutParams.WRAP_CONTENT, true);
			    	pwPT.showAtLocation(popUpLayout, Gravity.NO_GRAVITY, 280, 230);
			    }

			    TextView textPianoT = (TextView) popUpLayout.findViewById(R.id.messagePopUp);
			    ImageButton closePT = (ImageButton) popUpLayout.findViewById(R.id.closePopUp);


			    textPianoT.setText(descrizionePT);

		            final PopupWindow window = pwPT;

		            closePT.setOnClickListener(new OnClickListener()
		            {
						public void onClick(View v)
						{
							window.dismiss();

						}
					});


			}
		});

		// This is the entry point through an explicit product. formulazioneForma is
		// "formulation;form", a missing part being " " (lists) or "" (notes); the split keeps a
		// trailing empty part, so array[1] always exists.
		if(extras.getString("formulazioneForma")!=null)
		{
			// Entry path with an explicit product: id, code and "formulation;form" all come from
			// the caller.
			String id_farmaco = extras.getString("idFarmaco");
			codMinSan = extras.getString("codMinSanFarmaco");
			String formulazioneForma = extras.getString("formulazioneForma");

			String[] array = formulazioneForma.split(";", -1);

    		SharedPreferences preferences = getSharedPreferences (MY_RECENTI, MODE_PRIVATE);
			Editor recent = preferences.edit();

			if(preferences.contains("idRecenti"))
			{
				String id = preferences.getString("idRecenti", "Non hai visitato nessuna scheda farmaco");

				// The recents key reuses formulazioneForma as passed, so the entry has the same
				// id&%&code&%&formu;forma layout as the arrows produce.
				if(!id.contains(id_farmaco+"&%&"+ codMinSan+"&%&"+formulazioneForma))
				{
					id = id_farmaco+"&%&"+ codMinSan+"&%&"+formulazioneForma+"%&%"+id;

					recent.putString("idRecenti", id);
					recent.commit();
				}
			}
			else
			{
				String id = id_farmaco+"&%&"+ codMinSan+"&%&"+formulazioneForma;

				recent.putString("idRecenti", id);
				recent.commit();
			}


			// A " " part is skipped and the field keeps "". For example, "10 mg; " gives
			// formulation "10 mg" and an empty form.
			if(!array[0].equals(" "))
			{
				formuFarmaco = array[0];
			}

			if(!array[1].equals(" "))
			{
				formaFarmaco = array[1];
			}

			SQLiteDBHelper dbh = new SQLiteDBHelper(this);
			db = dbh.getReadableDatabase();

			Cursor tmpCursorFormula;
			
			// On this path a missing part is "", not " ". With both parts empty, the form-only
			// branch runs and binds "".
			if(!formuFarmaco.equals("") && !formaFarmaco.equals(""))
			{
				// These queries also join TB_FARMACO on ID_FARMACO and return it, so idFarmaco is
				// taken from the matching row.
				tmpCursorFormula= db.rawQuery("SELECT TFO.ID_FARMACO, TFO.ID_CLASSE, TFO.ID_TIPORIC, TFO.ID_PT, TPT.DESCRIZIONE_PT, TFO.PREZZO, TFO.RIMBORSO, TFO.IVA, TFO.GRUPPO_TERAPEUTICO, TFO.CODICE_ATC, TFO.ID_SOSTANZA, TFO.ID_AZIENDA, TFO.ID_SCHEDA_RCP, TFO.ID_SCHEDA FROM TB_FORMULA TFO, TB_FARMACO TFA, TB_PT TPT WHERE TFA.ID_FARMACO = ?" +
				        " AND TFO.ID_FARMACO = TFA.ID_FARMACO" +
				        " AND TFO.CODMINSAN = ?" +
				        " AND TFO.FORMULAZIONE = ? " +
				        " AND TFO.FORMA_FARMACEUTICA = ?" +
				        " AND TPT.ID_PT = TFO.ID_PT", new String[] {id_farmaco, codMinSan, formuFarmaco, formaFarmaco});
			}
			else if(formuFarmaco.equals(""))
			{
				tmpCursorFormula= db.rawQuery("SELECT TFO.ID_FARMACO, TFO.ID_CLASSE, TFO.ID_TIPORIC, TFO.ID_PT, TPT.DESCRIZIONE_PT, TFO.PREZZO, TFO.RIMBORSO, TFO.IVA, TFO.GRUPPO_TERAPEUTICO, TFO.CODICE_ATC, TFO.ID_SOSTANZA, TFO.ID_AZIENDA, TFO.ID_SCHEDA_RCP, TFO.ID_SCHEDA FROM TB_FORMULA TFO, TB_FARMACO TFA, TB_PT TPT WHERE TFA.ID_FARMACO = ?" +
				        " AND TFO.ID_FARMACO = TFA.ID_FARMACO" +
				        " AND TFO.CODMINSAN = ? " +
				        " AND TFO.FORMA_FARMACEUTICA = ?" +
				        " AND TPT.ID_PT = TFO.ID_PT", new String[] {id_farmaco,codMinSan, formaFarmaco});
			}
			else
			{
				tmpCursorFormula= db.rawQuery("SELECT TFO.ID_FARMACO, TFO.ID_CLASSE, TFO.ID_TIPORIC, TFO.ID_PT, TPT.DESCRIZIONE_PT, TFO.PREZZO, TFO.RIMBORSO, TFO.IVA, TFO.GRUPPO_TERAPEUTICO, TFO.CODICE_ATC, TFO.ID_SOSTANZA, TFO.ID_AZIENDA, TFO.ID_SCHEDA_RCP, TFO.ID_SCHEDA FROM TB_FORMULA TFO, TB_FARMACO TFA, TB_PT TPT WHERE TFA.ID_FARMACO = ?" +
						" AND TFO.ID_FARMACO = TFA.ID_FARMACO" +
						" AND TFO.CODMINSAN = ?" +
						" AND TFO.FORMULAZIONE = ? " +
						" AND TPT.ID_PT = TFO.ID_PT", new String[] {id_farmaco, codMinSan, formuFarmaco});
				}

			// Only the first row is read. If nothing matches, every field keeps its initial value.
			if(tmpCursorFormula.moveToFirst())
			{
				int indexIdFarmaco = tmpCursorFormula.getColumnIndex("ID_FARMACO");
				idFarmaco = tmpCursorFormula.getString(indexIdFarmaco);

				int indexClasseSSN = tmpCursorFormula.getColumnIndex("ID_CLASSE");

				if(tmpCursorFormula.getString(indexClasseSSN)!=null)
				{
					classeSSN = tmpCursorFormula.getString(indexClasseSSN);

				}

				int indexTipoRic = tmpCursorFormula.getColumnIndex("ID_TIPORIC");

				if(tmpCursorFormula.getString(indexTipoRic)!=null)
				{
					tipoRicetta = tmpCursorFormula.getString(indexTipoRic);

					Cursor tmpCursorTipRicetta = db.rawQuery("SELECT DESCR_BREVE FROM TB_TIPORIC WHERE ID_TIPORIC= ?",new String[] {tipoRicetta} );

					if(tmpCursorTipRicetta.moveToFirst())
					{
						int indexDescrBreveRicetta =tmpCursorTipRicetta.getColumnIndex("DESCR_BREVE");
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

				rimborso =  tmpCursorFormula.getString(indexRimborso);

				int indexIVA = tmpCursorFormula.getColumnIndex("IVA");

				IVA = tmpCursorFormula.getString(indexIVA);

				int indexGruppoTerapeutico = tmpCursorFormula.getColumnIndex("GRUPPO_TERAPEUTICO");

				if(tmpCursorFormula.getString(indexGruppoTerapeutico)!=null)
				{
					gruppoTerapeutico = tmpCursorFormula.getString(indexGruppoTerapeutico);
				}

				int indexClasseATC = tmpCursorFormula.getColumnIndex("CODICE_ATC");

				if(tmpCursorFormula.getString(indexClasseATC)!=null)
				{
					classeATC = tmpCursorFormula.getString(indexClasseATC);

					Cursor tmpCursorATC = db.rawQuery("SELECT DESCRIZIONE FROM TB_ATC WHERE ID_ATC = ?",new String[] {classeATC} );

					if (tmpCursorATC.moveToFirst())
					{
						descrizioneATC = tmpCursorATC.getString(0);
					}
					tmpCursorATC.close();
				}

				int indexPrincipio = tmpCursorFormula.getColumnIndex("ID_SOSTANZA");
				
				if(tmpCursorFormula.getString(indexPrincipio)!=null)
				{
					
					idPrincipioAttivo = tmpCursorFormula.getString(indexPrincipio);

					Cursor tmpCursorPrincipio = db.rawQuery("SELECT NOME_SOSTANZA FROM TB_SOSTANZA WHERE ID_SOSTANZA = ?",new String[] {idPrincipioAttivo} );


					if (tmpCursorPrincipio.moveToFirst())
					{
						principioAttivo = tmpCursorPrincipio.getString(0);
					}
					tmpCursorPrincipio.close();
				}
				
				
				int indexAzienda =  tmpCursorFormula.getColumnIndex("ID_AZIENDA");

				if(tmpCursorFormula.getString(indexAzienda)!=null)
				{

					String idAzienda = tmpCursorFormula.getString(indexAzienda);

					Cursor tmpCursorAzienda = db.rawQuery("SELECT NOME_AZIENDA FROM TB_AZIENDA WHERE ID_AZIENDA = ?",new String[] {idAzienda} );

					if (tmpCursorAzienda.moveToFirst())
					{
						azienda = tmpCursorAzienda.getString(0);
					}
					tmpCursorAzienda.close();

				}

				int indexIdSchedaRCP = tmpCursorFormula.getColumnIndex("ID_SCHEDA_RCP");
				idSchedaRCP = tmpCursorFormula.getString(indexIdSchedaRCP);

				int indexIdScheda  = tmpCursorFormula.getColumnIndex("ID_SCHEDA");
				idScheda = tmpCursorFormula.getString(indexIdScheda);

			}//CLOSE if(tmpCursorFormula.moveToFirst())
			tmpCursorFormula.close();
			db.close();
			dbh.close();


		}//Chiusura if(extras.getString("formulazioneForma")!=null)

		else
		{
			// Without formulazioneForma, the product is found by name alone. The recents list
			// stores just that bare name, at the front as the other visits.
			SharedPreferences preferences = getSharedPreferences (MY_RECENTI, MODE_PRIVATE);
			Editor recent = preferences.edit();

			if(preferences.contains("idRecenti"))
			{
				String id = preferences.getString("idRecenti", "Non hai visitato nessuna scheda farmaco");

				// The check is a substring test on the whole recents string, and the name is
				// stored without any id or code.
				if(!id.contains(nomeFarmaco))
				{
					id = nomeFarmaco+"%&%"+id;

					recent.putString("idRecenti", id);
					recent.commit();

				}
			}
			else
			{
				String id = nomeFarmaco;

				recent.putString("idRecenti", id);
				recent.commit();

			}

			SQLiteDBHelper dbh = new SQLiteDBHelper(this);
			db = dbh.getReadableDatabase();


			// Matches the name against NOME_FARMACO or NOME_BASE; the first row also supplies the
			// code, formulation and form.
			Cursor tmpCursorFormula= db.rawQuery("SELECT TFO.ID_FARMACO, TFO.CODMINSAN, TFO.FORMULAZIONE, TFO.FORMA_FARMACEUTICA, TFO.ID_CLASSE, TFO.ID_TIPORIC, TFO.ID_PT, TPT.DESCRIZIONE_PT, TFO.PREZZO, TFO.RIMBORSO, TFO.IVA, TFO.GRUPPO_TERAPEUTICO, TFO.CODICE_ATC, TFO.ID_SOSTANZA, TFO.ID_AZIENDA, TFO.ID_SCHEDA_RCP, TFO.ID_SCHEDA FROM TB_FORMULA TFO, TB_FARMACO TFA, TB_PT TPT WHERE (TFA.NOME_FARMACO = ? OR TFA.NOME_BASE = ?)" +
			        " AND TFO.ID_FARMACO = TFA.ID_FARMACO" +
			        " AND TPT.ID_PT = TFO.ID_PT", new String[] {nomeFarmaco, nomeFarmaco});

			if(tmpCursorFormula.moveToFirst())
			{
				int indexIdFarmaco = tmpCursorFormula.getColumnIndex("ID_FARMACO");
				idFarmaco = tmpCursorFormula.getString(indexIdFarmaco);

				int indexCodMinSan = tmpCursorFormula.getColumnIndex("CODMINSAN");

				codMinSan = tmpCursorFormula.getString(indexCodMinSan);

				int indexFormulazione = tmpCursorFormula.getColumnIndex("FORMULAZIONE");

				// A NULL formulation or form leaves the field at "", which creazioneScheda then
				// shows empty or hides.
				if(tmpCursorFormula.getString(indexFormulazione)!=null)
				{
					formuFarmaco = tmpCursorFormula.getString(indexFormulazione);
				}

				int indexForma = tmpCursorFormula.getColumnIndex("FORMA_FARMACEUTICA");

				if(tmpCursorFormula.getString(indexForma)!=null)
				{
					formaFarmaco = tmpCursorFormula.getString(indexForma);
				}

				int indexClasseSSN = tmpCursorFormula.getColumnIndex("ID_CLASSE");

				if(tmpCursorFormula.getString(indexClasseSSN)!=null)
				{
					classeSSN = tmpCursorFormula.getString(indexClasseSSN);

				}

				int indexTipoRic = tmpCursorFormula.getColumnIndex("ID_TIPORIC");

				if(tmpCursorFormula.getString(indexTipoRic)!=null)
				{
					tipoRicetta = tmpCursorFormula.getString(indexTipoRic);

					Cursor tmpCursorTipRicetta = db.rawQuery("SELECT DESCR_BREVE FROM TB_TIPORIC WHERE ID_TIPORIC= ?",new String[] {tipoRicetta} );

					if(tmpCursorTipRicetta.moveToFirst())
					{
						int indexDescrBreveRicetta =tmpCursorTipRicetta.getColumnIndex("DESCR_BREVE");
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

				rimborso =  tmpCursorFormula.getString(indexRimborso);

				int indexIVA = tmpCursorFormula.getColumnIndex("IVA");

				IVA = tmpCursorFormula.getString(indexIVA);

				int indexGruppoTerapeutico = tmpCursorFormula.getColumnIndex("GRUPPO_TERAPEUTICO");

				if(tmpCursorFormula.getString(indexGruppoTerapeutico)!=null)
				{
					gruppoTerapeutico = tmpCursorFormula.getString(indexGruppoTerapeutico);
				}

				int indexClasseATC = tmpCursorFormula.getColumnIndex("CODICE_ATC");

				if(tmpCursorFormula.getString(indexClasseATC)!=null)
				{
					classeATC = tmpCursorFormula.getString(indexClasseATC);

					Cursor tmpCursorATC = db.rawQuery("SELECT DESCRIZIONE FROM TB_ATC WHERE ID_ATC = ?",new String[] {classeATC} );

					if (tmpCursorATC.moveToFirst())
					{
						descrizioneATC = tmpCursorATC.getString(0);
					}
					tmpCursorATC.close();
				}

				int indexPrincipio = tmpCursorFormula.getColumnIndex("ID_SOSTANZA");
				
				if(tmpCursorFormula.getString(indexPrincipio)!=null)
				{
					
					idPrincipioAttivo = tmpCursorFormula.getString(indexPrincipio);

					Cursor tmpCursorPrincipio = db.rawQuery("SELECT NOME_SOSTANZA FROM TB_SOSTANZA WHERE ID_SOSTANZA = ?",new String[] {idPrincipioAttivo} );


					if (tmpCursorPrincipio.moveToFirst())
					{
						principioAttivo = tmpCursorPrincipio.getString(0);
					}
					tmpCursorPrincipio.close();
				}
				
				

				int indexAzienda =  tmpCursorFormula.getColumnIndex("ID_AZIENDA");

				if(tmpCursorFormula.getString(indexAzienda)!=null)
				{

					String idAzienda = tmpCursorFormula.getString(indexAzienda);

					Cursor tmpCursorAzienda = db.rawQuery("SELECT NOME_AZIENDA FROM TB_AZIENDA WHERE ID_AZIENDA = ?",new String[] {idAzienda} );

					if (tmpCursorAzienda.moveToFirst())
					{
						azienda = tmpCursorAzienda.getString(0);
					}
					tmpCursorAzienda.close();

				}

				int indexIdSchedaRCP = tmpCursorFormula.getColumnIndex("ID_SCHEDA_RCP");
				idSchedaRCP = tmpCursorFormula.getString(indexIdSchedaRCP);

				int indexIdScheda  = tmpCursorFormula.getColumnIndex("ID_SCHEDA");
				idScheda = tmpCursorFormula.getString(indexIdScheda);

			}
			tmpCursorFormula.close();

			db.close();
			dbh.close();
		}

		// Both entry paths finish here, so the sheet is built only after the fields are loaded and
		// the database is closed.
		creazioneScheda();



	}// chiusura onCreate



	/**
	 * Rebuilds the sheet from the fields: general views, the two notes from the notes file, then
	 * the document. It uses the RCP sheet when idSchedaRCP is not "-1", else the sheet from
	 * TB_TESTO when idScheda is set, else no document. idSchedaRCP must be non-null here, since
	 * equals is called on it.
	 */
	private void creazioneScheda()
	{
		// la scheda viene ricostruita da zero per il farmaco corrente
		this.htmlCode = "";

		denominazioneFarmaco.setText(nomeFarmaco);

		// The out-of-commerce line is only made visible here; nothing in this method hides it
		// again.
		if(fuoriCommercio)
		{
			commercioFarmaco.setVisibility(View.VISIBLE);
		}

		if(formuFarmaco!=null)
		{
			formulazioneFarmaco.setText(formuFarmaco);
		}

		// a note shows only when found for this drug
		textNoteFormulazione.setVisibility(View.GONE);
		textNoteFormulazione.setText("");
		textNotePrincipio.setVisibility(View.GONE);
		textNotePrincipio.setText("");

		SharedPreferences preferences = getSharedPreferences (MY_NOTE, MODE_PRIVATE);

		if(preferences.contains("idPrincipio"))
		{
			String id = preferences.getString("idPrincipio", "Non ci sono note");

			// Formulation and ingredient notes share one string, so every entry is checked against
			// this product.
			String noteTmp[] = id.split("%&%");

			for(int i = 0; i<noteTmp.length; i++)
			{

				String notaTmpSingola[] = noteTmp[i].split("&%&");
				// Two kinds of note share the "idPrincipio" key. A note whose first field equals
				// this idFarmaco and which does not start with the active-ingredient id is a
				// formulation note. Its text is field 2, in the layout
				// idFarmaco&%&codMinSan&%&text&%&formu;forma.
				if(notaTmpSingola[0].equals(idFarmaco)&&!noteTmp[i].startsWith(idPrincipioAttivo+"&%&"))
				{
					textNoteFormulazione.setVisibility(View.VISIBLE);

					textNoteFormulazione.setText(notaTmpSingola[2]);
				}

			}
		}

		// The class, prescription and plan values are underlined, as these three views open popups
		// when tapped.
		String classe_SSN  = "<u>"+ classeSSN + "</u>";

		Spanned spanClasseSSN = Html.fromHtml(classe_SSN);

		SSNFarmaco.setText(spanClasseSSN );

		String ricetta  = "<u>"+ descrBreveRicetta + "</u>";

		Spanned spanRicetta = Html.fromHtml(ricetta);

		ricettaFarmaco.setText(spanRicetta);

		// Only "0" gives "No"; any other value gives "Si".
		if(pianoTerapeutico.equals("0"))
		{
			Spanned spanPianoTerapeutico = Html.fromHtml("<u>No</u>");
			pianoTerapeuticoFarmaco.setText(spanPianoTerapeutico);
		}
		else
		{
			Spanned spanPianoTerapeutico = Html.fromHtml("<u>Si</u>");
			pianoTerapeuticoFarmaco.setText(spanPianoTerapeutico);
		}

		// The price and refund come straight from the database text, with only the euro sign
		// added. A null price, refund or VAT empties its view.
		prezzoFarmaco.setText(prezzo!=null ? "€ " +prezzo : "");

		rimborsoFarmaco.setText(rimborso!=null ? "€ " +rimborso : "");

		IVAFarmaco.setText(IVA!=null ? IVA+ " %" : "");

		// each row is shown again when this drug has a value, hidden when not
		if(!gruppoTerapeutico.equals(""))
		{
			intestazioneGruppoTerapeutico.setVisibility(View.VISIBLE);
			gruppoTerapeuticoFarmaco.setVisibility(View.VISIBLE);
			gruppoTerapeuticoFarmaco.setText(gruppoTerapeutico);

		}
		else
		{
			intestazioneGruppoTerapeutico.setVisibility(View.GONE);
			gruppoTerapeuticoFarmaco.setVisibility(View.GONE);
		}

		if(!classeATC.equals(""))
		{
			intestazioneATCFarmaco.setVisibility(View.VISIBLE);
			valoreATCFarmaco.setVisibility(View.VISIBLE);
			// The code and its description go in two separate views of the same row.
			indiceATC.setText(classeATC);
			ATCFarmaco.setText(descrizioneATC);
		}
		else
		{
			intestazioneATCFarmaco.setVisibility(View.GONE);
			valoreATCFarmaco.setVisibility(View.GONE);
		}

		if(principioAttivo!= "")
		{
			intestazionePrincipioAttivo.setVisibility(View.VISIBLE);
			valorePrincipioAttivo.setVisibility(View.VISIBLE);
			principioAttivoFarmaco.setText(principioAttivo);
		}
		else
		{
			intestazionePrincipioAttivo.setVisibility(View.GONE);
			valorePrincipioAttivo.setVisibility(View.GONE);
		}

		if(preferences.contains("idPrincipio"))
		{
			String id = preferences.getString("idPrincipio", "Non ci sono note");

			// Active-ingredient notes use the layout
			// idPrincipio&%&text&%&idFarmaco&%&codMinSan&%&formu;forma, so their text is field 1.
			// The ingredient's note is the entry that starts with its id; a product without an
			// ingredient (null id) has none.
			if(("%&%"+id).contains("%&%"+idPrincipioAttivo+"&%&"))
			{
				String noteTmp[] = id.split("%&%");

				for(int i = 0; i<noteTmp.length;i++)
				{
					if(noteTmp[i].startsWith(idPrincipioAttivo+"&%&"))
					{
						String notaTmp[] = noteTmp[i].split("&%&");
						textNotePrincipio.setVisibility(View.VISIBLE);
						textNotePrincipio.setText(notaTmp[1]);
					}

				}

			}

		}

		// a missing form is "" or, from the lists, " "
		if(formaFarmaco!=null && formaFarmaco.trim().length()>0)
		{
			intestazioneFormaFarmaceutica.setVisibility(View.VISIBLE);
			formaFarmaceuticaFarmaco.setVisibility(View.VISIBLE);
			formaFarmaceuticaFarmaco.setText(formaFarmaco);
		}
		else
		{
			intestazioneFormaFarmaceutica.setVisibility(View.GONE);
			formaFarmaceuticaFarmaco.setVisibility(View.GONE);
		}

		if(azienda != "" )
		{
			intestazioneAzienda.setVisibility(View.VISIBLE);
			aziendaFarmaco.setVisibility(View.VISIBLE);
			aziendaFarmaco.setText(azienda);
		}
		else
		{
			intestazioneAzienda.setVisibility(View.GONE);
			aziendaFarmaco.setVisibility(View.GONE);
		}

		// "-1" marks a product with no RCP sheet; the monograph and empty cases follow.
		if(!idSchedaRCP.equals("-1"))
		{
			monografiaRCP.setVisibility(View.VISIBLE);
			titolo = "Riassunto Caratteristiche Prodotto (RCP)";

			 // The page head sets ISO-8859-1, a device-width viewport and the two CSS classes:
			 // "intestazione" for headings and "contenuto" for paragraphs.
			 htmlPre = "<html><head>" +

		    		"<meta http-equiv='Content-Type' content='text/html; charset=iso-8859-1'/>" +
		    		"<meta name='viewport' content='width=device-width; initial-scale=1.0;' />" +
		    		"<style>" +
		    		".intestazione {font-family: Verdana,Helvetica; background:#5CB3FF; font-size:14px; font-weight:bold; color:#0000FF;" +
		    		" padding-left:6px; padding-top:4px; padding-bottom:4px;}" +
		    		"</style>" +
		    		"<style>" +
		    	    ".contenuto {font-family: Verdana,Helvetica; font-size:13px; padding-left:6px;}" +
		    	    "</style>" +
		    		"</head><body style='margin:0' bgcolor='#EEEDE9'>" +
		    		"<center><br>" +
		    		"<p style='color:#0000FF; font-weight:bold;'>" +titolo+"</p>" +
		    		"</center>";

				SQLiteDBHelper dbh = new SQLiteDBHelper(this);
				db = dbh.getReadableDatabase();

				Cursor tmpCursorSchedaRCP = db.rawQuery("SELECT R.TESTO, I.CAPITOLO, I.PARAGRAFO, I.TITOLO FROM TB_TESTO_RCP R, TB_INDICE I " +
								" WHERE R.ID_SCHEDA = ?" +
								" AND I.ID_INDICE=R.ID_INDICE ", new String[]{idSchedaRCP} );


				// The array has one slot per row plus one, so entry 0 is the general label and row
				// i goes to slot i+1. For example, 3 rows give length 4.
				indiceScheda = new String[tmpCursorSchedaRCP.getCount()+1];
				indiceScheda[0] = "Dati generali";

				for (int i =0;i<tmpCursorSchedaRCP.getCount();i++ )
				{
					if(tmpCursorSchedaRCP.moveToPosition(i))
					{

					int indexTesto = tmpCursorSchedaRCP.getColumnIndex("TESTO");
					String testo = tmpCursorSchedaRCP.getString(indexTesto);

					int indexCapitolo = tmpCursorSchedaRCP.getColumnIndex("CAPITOLO");
					String capitolo = tmpCursorSchedaRCP.getString(indexCapitolo);

					int indexParagrafo = tmpCursorSchedaRCP.getColumnIndex("PARAGRAFO");
					String paragrafo = tmpCursorSchedaRCP.getString(indexParagrafo);

					int indexTitolo = tmpCursorSchedaRCP.getColumnIndex("TITOLO");
					String titoloIndice = tmpCursorSchedaRCP.getString(indexTitolo);

					String intestazioneIndice;

					// Paragraph "0" marks a chapter heading. Chapter "4" with title "T" gives "4.
					// T", while chapter "4" with paragraph "2" gives "4.2 T".
					if(paragrafo.equals("0"))
					{
						intestazioneIndice = capitolo.toString().trim()+". "+ titoloIndice.toString().trim();

						indiceScheda[i+1] = intestazioneIndice;
					}
					else
					{
						intestazioneIndice = capitolo.toString().trim()+"."+paragrafo.toString().trim()+" "+titoloIndice;

						indiceScheda[i+1] = intestazioneIndice;
					}

					// Splitting on "<p>" drops whatever comes before the first tag and wraps each
					// later piece in a "contenuto" paragraph. For example, "<p>a<p>b" splits into
					// "", "a" and "b", which gives two paragraphs.
					String[] array = testo.split("<p>");

					// Only these four accented vowels in headings are turned into entity names for
					// the page; the body text is added as stored.
					String intestazioneIndiceWeb = intestazioneIndice.replace("à", "&agrave");
					intestazioneIndiceWeb = intestazioneIndiceWeb.replace("è", "&egrave");
					intestazioneIndiceWeb = intestazioneIndiceWeb.replace("ò", "&ograve");
					intestazioneIndiceWeb = intestazioneIndiceWeb.replace("ù", "&ugrave");

					// Headings and text are appended in cursor order, so the page and the index
					// list follow the same order.
					this.htmlCode = this.htmlCode + "<p class='intestazione'>"+intestazioneIndiceWeb+"</p>";

					for(int j=1; j<array.length;j++)
					{
						this.htmlCode = this.htmlCode + "<p class='contenuto'> "+
		    			array[j];

					}

				  }//Chiusura if

			  }//Chiusura FOR

				tmpCursorSchedaRCP.close();

				db.close();
				dbh.close();

			 String htmlPost = "</body></html>";

			 // The page is loaded from a string with no base URL, declared as text/html in
			 // ISO-8859-1.
			 riassuntoScheda.loadDataWithBaseURL(null, "<html>"+this.htmlPre+this.htmlCode+htmlPost,"text/html","ISO-8859-1",null);
			 riassuntoScheda.setVisibility(View.VISIBLE);
		}
		else if(idScheda!=null)
		{
			monografiaRCP.setVisibility(View.VISIBLE);
			titolo = "Monografia";

			 htmlPre = "<html><head>" +

		    		"<meta http-equiv='Content-Type' content='text/html; charset=iso-8859-1'/>" +
		    		"<meta name='viewport' content='width=device-width; initial-scale=1.0;' />" +
		    		"<style>" +
		    		".intestazione {font-family: Verdana,Helvetica; background:#5CB3FF; font-size:14px; font-weight:bold; color:#0000FF;" +
		    		" padding-left:6px; padding-top:4px; padding-bottom:4px;}" +
		    		"</style>" +
		    		"<style>" +
		    	    ".contenuto {font-family: Verdana,Helvetica; font-size:13px; padding-left:6px;}" +
		    	    "</style>" +
		    		"</head><body style='margin:0' bgcolor='#EEEDE9'>" +
		    		"<center><br>" +
		    		"<p style='color:#0000FF; font-weight:bold;'>" +titolo+"</p>" +
		    		"</center>";

				SQLiteDBHelper dbh = new SQLiteDBHelper(this);
				db = dbh.getReadableDatabase();

				// The monograph has no chapter numbers: each row gives its title as the heading
				// and its whole text as one paragraph.
				Cursor tmpCursorScheda = db.rawQuery("SELECT R.TESTO, I.TITOLO FROM TB_TESTO R, TB_INDICE I " +
						" WHERE R.ID_SCHEDA= ?" +
						" AND I.ID_INDICE=R.ID_INDICE",new String[] {idScheda} );


				indiceScheda = new String[tmpCursorScheda.getCount()+1];
				// The label here differs in case from the RCP branch; the index shows it as
				// stored.
				indiceScheda[0] = "Dati Generali";

				for (int i =0;i<tmpCursorScheda.getCount();i++ )
				{
					if(tmpCursorScheda.moveToPosition(i))
					{

					int indexTesto = tmpCursorScheda.getColumnIndex("TESTO");
					String testo = tmpCursorScheda.getString(indexTesto);

					int indexTitolo = tmpCursorScheda.getColumnIndex("TITOLO");
					String titoloIndice = tmpCursorScheda.getString(indexTitolo);

					String intestazioneIndice = titoloIndice;
					indiceScheda[i+1] = intestazioneIndice;

					String intestazioneIndiceWeb = intestazioneIndice.replace("à", "&agrave");
					intestazioneIndiceWeb = intestazioneIndiceWeb.replace("è", "&egrave");
					intestazioneIndiceWeb = intestazioneIndiceWeb.replace("ò", "&ograve");
					intestazioneIndiceWeb = intestazioneIndiceWeb.replace("ù", "&ugrave");

					this.htmlCode = this.htmlCode + "<p class='intestazione'>"+intestazioneIndiceWeb+"</p>";

					this.htmlCode = this.htmlCode + "<p class='contenuto'>"+testo+"</p>";

					}
				}

				tmpCursorScheda.close();

				db.close();
				dbh.close();

				String htmlPost = "</body></html>";

			 riassuntoScheda.loadDataWithBaseURL(null, "<html>"+this.htmlPre+this.htmlCode+htmlPost,"text/html","ISO-8859-1",null);
			 riassuntoScheda.setVisibility(View.VISIBLE);


		}
		else
		{
			indiceScheda = new String[1];
			indiceScheda[0] = "Dati Generali";

			// When there is no document, the view is emptied and hidden, the general data are
			// shown, and the index keeps only the "Dati Generali" entry. The index button
			// therefore still has something to list.
			titolo = "";
			riassuntoScheda.loadDataWithBaseURL(null, null,"text/html","ISO-8859-1",null);
			riassuntoScheda.setVisibility(View.GONE);
			monografiaRCP.setVisibility(View.GONE);
			// performClick runs the general-tab handler, which shows the general panel and
			// disables that tab.
			datiGenerali.performClick();
		}

	}

	/**
	 * Shows the outcome of the automatic report, centred, on the UI thread, since the request
	 * runs on a thread of its own.
	 */
	private void esitoSegnalazione(final String messaggio)
	{
		// The Toast must be built on the UI thread, and the report thread calls this method
		// directly.
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				Toast toast = Toast.makeText(SchedaFarmacoActivity.this, messaggio, Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		});
	}

	/**
	 * Builds the HTML email body from the values on screen. The &nbsp; runs pad the columns so the
	 * labels and values line up. Notes are included only when their views are visible.
	 */
	private String creazioneCorpoEmail()
	{
		String corpoEmail;

		// For a product out of commerce, the commercioFarmaco line is added under the name;
		// otherwise only the name heads the body.
		if(fuoriCommercio)
		{
			corpoEmail = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" +nomeFarmaco+"<br>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" +
					commercioFarmaco.getText()+
					 "<br><br>";

		}
		else
		{
			corpoEmail = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" +nomeFarmaco+"<br><br>";
		}

		// The formulation follows the name; a null formulation is written as the text "null".
		corpoEmail = corpoEmail + formuFarmaco +"<br>";

		// A note appears only if creazioneScheda or a note handler left its view visible;
		// otherwise a blank line takes its place.
		if(textNoteFormulazione.getVisibility()==View.VISIBLE)
			{
			corpoEmail = corpoEmail+ "Nota: " +textNoteFormulazione.getText()+ "<br><br>";
			}
		else
		{
			corpoEmail = corpoEmail+ "<br>";
		}

		corpoEmail = corpoEmail+ "Classe SSN &nbsp;"+
		"Tipo ricetta &nbsp;" +
		"Piano Ter."+"<br><br>";
		// Class and prescription come from the fields, while the plan comes from the view text, so
		// it reads "No" or "Si".
		corpoEmail = corpoEmail +
		"&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<u>"+classeSSN+"</u>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;"+
		"&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<u>"+descrBreveRicetta+"</u>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;"+
		"&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<u>"+pianoTerapeuticoFarmaco.getText()+"</u><br><br>";

		corpoEmail = corpoEmail + "&nbsp;&nbsp;&nbsp;Prezzo &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;"+
		"&nbsp;Rimborso &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;"+
		"&nbsp;&nbsp; IVA"+"<br><br>";
		// Price, refund and VAT are read from their views, so they carry the euro sign or percent
		// sign added by creazioneScheda.
		corpoEmail = corpoEmail + "&nbsp;&nbsp;&nbsp;"+ prezzoFarmaco.getText()+
		"&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;"+ rimborsoFarmaco.getText()+
		"&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;"+ "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" + IVAFarmaco.getText()+
		"<br><br>";

		corpoEmail = corpoEmail + "Gruppo Terapeutico: "+ "<br>";
		corpoEmail = corpoEmail + gruppoTerapeutico+ "<br><br>";

		// Code and description are written on two lines, as on the sheet.
		corpoEmail = corpoEmail + "Gruppo ATC:&nbsp;&nbsp;&nbsp;"+ classeATC+ "<br>";

		corpoEmail = corpoEmail +descrizioneATC+ "<br><br>";

		corpoEmail = corpoEmail + "Principio attivo: "+ "<br>";

		corpoEmail = corpoEmail + principioAttivo+ "<br>";

		if(textNotePrincipio.getVisibility()==View.VISIBLE)
		{
			corpoEmail = corpoEmail+ "Nota: " +textNotePrincipio.getText()+ "<br><br>";
		}
		else
		{
			corpoEmail = corpoEmail+ "<br>";
		}

		corpoEmail = corpoEmail + "Forma farmaceutica:"+ "<br>";


		corpoEmail = corpoEmail + formaFarmaco+ "<br><br>";

		corpoEmail = corpoEmail + "Azienda:"+ "<br>";

		corpoEmail = corpoEmail + azienda+ "<br><br><br>";


		// The body ends with the document title: the RCP title, "Monografia", or "" when there is
		// no document. The senders then append htmlCode after it.
		corpoEmail = corpoEmail + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" + titolo + "<br>";

		return corpoEmail;
	}

	// rimuoviTextWatcher() deregisters the listener
		protected void rimuoviTextWatcher() {
			// Called by Cancel before the box is cleared, so that the clearing does not reach the
			// watcher.
			filterText.removeTextChangedListener(filterTextWatcher);
		}

		// textwatcher allows for changes within the textbox to be listened for and responded to
		private TextWatcher filterTextWatcher = new TextWatcher() {

			// Only onTextChanged acts; the other two callbacks are empty because the interface
			// requires them.
			public void afterTextChanged(Editable s) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Any edit after a search brings Start back, so the new text can be searched.
				buttonAvvia.setVisibility(View.VISIBLE);
				buttonAnnulla.setVisibility(View.GONE);
			}

		};

		/**
		 * Back first closes an open index and restores its button.
		 */
		@Override
		public void onBackPressed()
		{
			if ((indiceFrame.getVisibility())==View.VISIBLE || (indiceFrameScheda.getVisibility())==View.VISIBLE)
			{
				indice.setVisibility(View.VISIBLE);
				indiceCheck.setVisibility(View.GONE);
				indiceFrame.setVisibility(View.GONE);
				indiceFrameScheda.setVisibility(View.GONE);
			}
			else
			{
				// When no index is open, the whole task moves to the background instead of
				// finishing this activity, so the sheet is still there when the app returns.
				this.moveTaskToBack(true);
			}
		}

		/**
		 * Names of the three preference files: favourites ("idPreferiti"), notes ("idPrincipio",
		 * holding both kinds of note) and recents ("idRecenti").
		 */
		private static final String MY_PREFERENCES =  "MyPref";
		private static final String MY_NOTE =  "MyNote";
		private static final String MY_RECENTI =  "MyRecenti";

}
