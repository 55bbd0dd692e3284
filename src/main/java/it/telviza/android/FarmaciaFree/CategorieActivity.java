/*
 * Shows a drill-down browser over the TB_ATC category tree, read through SQLiteDBHelper: onCreate
 * lists the level-1 codes, and categoria replaces the list with the children of a chosen code, or
 * with the formulas filed under it once a leaf or level 5 is reached. The fields idATC and
 * levelCategoria and the text of the indietroCategorie button carry the current position between
 * categoria, its row-click listeners and the back handler, which reads the code back out of that
 * label. Choosing a formula opens a medicine sheet, using the tablet variant on screens taller
 * than 1023 pixels. The bottom button bars move to other sections by starting their activity with
 * a check extra and finishing this one.
 */
package it.telviza.android.FarmaciaFree;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class CategorieActivity extends Activity {
	
	private final static String TAG = "FarmaciaPlus";
	private final static Integer DB_VERSION = 1;
	/**
	 * Starts as the empty string and is only assigned inside primocheck, so onCreate calls
	 * primocheck on every creation; afterwards it holds the check extra.
	 */
	private String check = "";
	private Bundle extras;
	private Button home,preferiti,recenti,farmaci,categorie,cerca,altro,principi,aziende,noteAIFA,mieNote,
	secondoAltro,indietroCategorie,indietro;
	/**
	 * Highlighted twins of the tab buttons; primocheck shows the one matching the check extra and
	 * hides its plain counterpart.
	 */
	private Button recentiCheck,preferitiCheck,farmaciCheck,categorieCheck,aziendeCheck,noteAIFACheck,mieNoteCheck;
	/**
	 * indietroCategoriePrec keeps the back label as it was just before drilling into a row, so
	 * categoria can put it back when that row opens a sheet directly instead of a new list.
	 */
	private String indietroCategoriePrec,indietroButtonPrec;
	private View cercaCheck,principiCheck;
	private TextView intestazione;
	private CharSequence intestazionePrec;
	private LinearLayout primoButtonBar,secondoButtonBar;
	private SQLiteDatabase db;
	/**
	 * lv holds the level-1 codes, lvCategoria the children of the current code and lvFarmaco the
	 * formulas of a leaf; the handlers move between them by changing visibility, not by opening
	 * new screens.
	 */
	private ListView lv,lvCategoria,lvPrecCategoria,lvFarmaco;
	private SeparatedListAdapter myadapter,myadapterFormula;
	private AlternateRowSimpleAdapter simadapter;
	private ArrayList<HashMap<String, Object>> data,dataCat,dataPrec;
	/**
	 * idATC and levelCategoria describe the code categoria last displayed and are null before its
	 * first call; listaFarmaco holds one packed string per formula of the last formula list built,
	 * and it is sent whole to the sheet.
	 */
	private String idATC,descrATC,leafCategoriaATC,listaFarmaco[],formulazioneFormaFarmaco[];
	private Integer levelCategoria;


    /**
     * Wires the two button bars, both back buttons and the level-1 list; moves to other sections
     * go through new activities and finish, while moves inside the tree stay in this activity
     * through categoria.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        
        super.onCreate(savedInstanceState);

        // Kept for primocheck, which reads the check extra from it.
        extras = getIntent().getExtras();

        setContentView(R.layout.categorie_layout);
        
        /** Dichiarazio dei bottoni utilizzati per la bottonbar*/
        this.home = (Button)findViewById(R.id.homeButtonCategorie);
        this.indietro = (Button)findViewById(R.id.indietroButtonCategorie);
        this.indietroCategorie = (Button)findViewById(R.id.indietroCategoriaCategorie);
        this.intestazione = (TextView)findViewById(R.id.intestazioneCategorie);
        this.recenti = (Button)findViewById(R.id.buttonRecentiCategorie);
        this.recentiCheck = (Button)findViewById(R.id.buttonRecentiCategorieCheck);
        this.preferiti = (Button)findViewById(R.id.buttonPreferitiCategorie);
        this.preferitiCheck = (Button)findViewById(R.id.buttonPreferitiCategorieCheck);
        this.farmaci = (Button)findViewById(R.id.buttonFarmaciCategorie);
        this.farmaciCheck = (Button)findViewById(R.id.buttonFarmaciCategorieCheck);
        this.categorie = (Button)findViewById(R.id.buttonCategorieCategorie);
        this.categorieCheck = (Button)findViewById(R.id.buttonCategorieCategorieCheck);
        this.cerca = (Button)findViewById(R.id.buttonCercaCategorie);
        this.cercaCheck = (Button)findViewById(R.id.buttonCercaCategorieCheck);
        this.altro = (Button)findViewById(R.id.buttonAltroCategorie);
        this.principi= (Button)(findViewById(R.id.buttonPrincipiCategorie));
        this.principiCheck= (Button)(findViewById(R.id.buttonPrincipiCategorieCheck));
        this.aziende = (Button)findViewById(R.id.buttonAziendeCategorie);
        this.aziendeCheck = (Button)findViewById(R.id.buttonAziendeCategorieCheck);
        this.noteAIFA = (Button)findViewById(R.id.buttonNoteAIFACategorie);
        this.noteAIFACheck = (Button)findViewById(R.id.buttonNoteAIFACategorieCheck);
        this.mieNote = (Button)findViewById(R.id.buttonMieNoteCategorie);
        this.mieNoteCheck = (Button)findViewById(R.id.buttonMieNoteCategorieCheck);
        this.secondoAltro = (Button)findViewById(R.id.buttonSecondoAltroCategorie);
        this.primoButtonBar = (LinearLayout)findViewById(R.id.primoButtonBarCategorie);
        this.secondoButtonBar = (LinearLayout)findViewById(R.id.secondoButtonBarCategorie);
        /** Fine dichiarazioni bottoni bottonbar*/
        
        lv = (ListView)findViewById(R.id.ListViewCategorie);
        lvCategoria = (ListView)findViewById(R.id.ListViewCategoriaCategorie);
        lvPrecCategoria = (ListView)findViewById(R.id.ListViewCategoriaCategorie);
        lvFarmaco = (ListView)findViewById(R.id.ListViewFarmacoCategorie);
        
        // Home ends this activity and returns to whatever screen lies beneath it.
        home.setOnClickListener(new View.OnClickListener()
        {
           @Override
           public void onClick(View v) 
           {
        	   finish();
           }
        });
        
		// Returns from a first-level drill-down to the top list: it swaps lv back in, resets the
		// header and restores home, leaving lvFarmaco and the category back label untouched.
		indietro.setOnClickListener(new View.OnClickListener() 
    	{	
    		@Override
    		public void onClick(View v) 
    		{
    			home.setVisibility(View.VISIBLE);
    			indietro.setVisibility(View.GONE);
    			intestazione.setText("Categorie ATC");
    			lv.setVisibility(View.VISIBLE);
 				lvCategoria.setVisibility(View.GONE);
    		}
    	});
		
		// Walks one level up. The label reads "Categoria X", where X is the code whose list the
		// user left, so X's list is shown again through categoria while the label moves on to X's
		// parent.
		indietroCategorie.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				
				// Splitting on the space takes the code after the word, e.g. "Categoria A10" gives
				// "A10".
				String id_atc = indietroCategorie.getText().toString().split(" ")[1];
			   	
			   	SQLiteDBHelper dbh = new SQLiteDBHelper(CategorieActivity.this);
				// A fresh helper and database are opened for this single lookup and closed before
				// categoria runs, since categoria opens its own.
				db = dbh.getReadableDatabase();
				// * RECUPERO INFORMAZIONI DEL PADRE *//
				Cursor tmpCursorCategorie = db.rawQuery("SELECT LEVEL, DESCRIZIONE, LEAF FROM TB_ATC WHERE ID_ATC = ?", new String[] {id_atc});
				String level_prec = null, descrizione_prec = null, leaf_prec = null;
				
				if(tmpCursorCategorie.moveToFirst())
				{
					int indexLevel = tmpCursorCategorie.getColumnIndex("LEVEL");
					level_prec = tmpCursorCategorie.getString(indexLevel);
	   				
					int indexDescrizione = tmpCursorCategorie.getColumnIndex("DESCRIZIONE");
					descrizione_prec = tmpCursorCategorie.getString(indexDescrizione);
					
					int indexLeaf = tmpCursorCategorie.getColumnIndex("LEAF");
					leaf_prec = tmpCursorCategorie.getString(indexLeaf); 
				}
	   			
	   			tmpCursorCategorie.close();
	  		    db.close();
	  		    dbh.close();
				
	  		    // A level-1 code has no parent category, so the category back button gives way to
	  		    // indietro, which returns to the top list.
	  		    if(level_prec.equals("1"))
	  		    {
	  		    	indietroCategorie.setVisibility(View.GONE);
	  		    	indietro.setVisibility(View.VISIBLE);
	  		    	
	  		    	categoria(id_atc, level_prec, descrizione_prec, leaf_prec);	
	  		    }
	  		    else
	  		    {
	  		    	if(level_prec.equals("4"))
	  		    	{
	  		    		lvFarmaco.setVisibility(View.GONE);
	  		    	}
	  		    	
	  		    	// codice ATC del livello superiore: toglie una lettera o due cifre finali
	  		    	String id_atc_prec;
	  		    	// The last character decides how much is cut: a letter goes alone, e.g. "A10B"
	  		    	// becomes "A10", while a trailing digit takes two characters, e.g. "A10"
	  		    	// becomes "A" and "A10BA02" becomes "A10BA".
	  		    	if(!id_atc.substring(id_atc.length()-1).matches("[0-9]"))
					{
						id_atc_prec = id_atc.subSequence(0, id_atc.length()-1).toString();
					}
					else
					{
						id_atc_prec = id_atc.subSequence(0, id_atc.length()-2).toString();
					}
	  		    	
					// The label now names the parent, so the next press climbs again; categoria
					// below still shows id_atc itself.
					indietroCategorie.setText("Categoria "+id_atc_prec);
	  		    	categoria(id_atc, level_prec, descrizione_prec, leaf_prec);
	  		    	// Hidden again after categoria, because its child-category branch shows
	  		    	// lvCategoria without hiding lvFarmaco.
	  		    	lvFarmaco.setVisibility(View.GONE);
	  		    }
			}
		});
		
		// Each section button starts its activity with a check extra naming that section, then
		// finishes this one, so this screen does not stay beneath the new one.
		recenti.setOnClickListener(new View.OnClickListener()
        {
           @Override
           public void onClick(View v) 
           {
        	   Intent intent = new Intent(CategorieActivity.this,RecentiActivity.class);	
           	
        	   intent.putExtra("check","Recenti");	
           	
        	   CategorieActivity.this.startActivity(intent);
        	   
        	   finish();
           }
        });
		
       preferiti.setOnClickListener(new View.OnClickListener()
        {
           @Override
           public void onClick(View v) 
           {
        	   Intent intent = new Intent(CategorieActivity.this,PreferitiActivity.class);	
           	
        	   intent.putExtra("check","Preferiti");	
           	
        	   CategorieActivity.this.startActivity(intent);
        	   
        	   finish();
           }
        });
       
       farmaci.setOnClickListener(new View.OnClickListener()
        {
           @Override
           public void onClick(View v)
           {
        	   Intent intent = new Intent(CategorieActivity.this,FarmaciActivity.class);	
           	
        	   intent.putExtra("check","Farmaci");	
           	
        	   CategorieActivity.this.startActivity(intent);
        	   
        	   finish();
           }
        });
       
       cerca.setOnClickListener(new View.OnClickListener()
       {
    	   @Override
    	   public void onClick(View v) 
    	   {
    		   Intent intent = new Intent(CategorieActivity.this,CercaActivity.class);	
              	
    		   intent.putExtra("check","Cerca");	
              	
    		   CategorieActivity.this.startActivity(intent);
           	
    		   finish();
    	   } 
       });
       
       // Swaps the first button bar for the second; secondoAltro swaps them back.
       altro.setOnClickListener(new View.OnClickListener()
       {
    	   @Override
    	   public void onClick(View v) 
    	   {
    		   secondoButtonBar.setVisibility(View.VISIBLE);
			   primoButtonBar.setVisibility(View.GONE);	
    	   } 
       });
       
       principi.setOnClickListener(new View.OnClickListener()
       {
    	   @Override
    	   public void onClick(View v) 
    	   {
    		   Intent intent = new Intent(CategorieActivity.this,PrincipiAttiviActivity.class);	
           	
    		   intent.putExtra("check","Principi");	
           	
    		   CategorieActivity.this.startActivity(intent);
           	
    		   finish();
    	   }
       });
       
       aziende.setOnClickListener(new View.OnClickListener()
       {
    	   @Override
    	   public void onClick(View v) 
    	   {
    		   Intent intent = new Intent(CategorieActivity.this,AziendeActivity.class);	
           	
    		   intent.putExtra("check","Aziende");	
           	
    		   CategorieActivity.this.startActivity(intent);
           	
    		   finish();
    	   }
       });
       
       noteAIFA.setOnClickListener(new View.OnClickListener()
       {
    	   @Override
    	   public void onClick(View v) 
    	   {
    		   Intent intent = new Intent(CategorieActivity.this,NoteAIFAActivity.class);	
           	
    		   intent.putExtra("check","noteAIFA");	
           	
    		   CategorieActivity.this.startActivity(intent);
           	
    		   finish();
    	   }
       });
       
       mieNote.setOnClickListener(new View.OnClickListener()
       {
    	   @Override
    	   public void onClick(View v) 
    	   {
    		   Intent intent = new Intent(CategorieActivity.this,NoteMieActivity.class);	
           	
    		   intent.putExtra("check","mieNote");	
           	
    		   CategorieActivity.this.startActivity(intent);
           	
    		   finish();
    	   }
       });
       
       this.secondoAltro.setOnClickListener(new View.OnClickListener()
       {
    	   @Override
    	   public void onClick(View v) 
    	   {
    		   secondoButtonBar.setVisibility(View.GONE);
    		   primoButtonBar.setVisibility(View.VISIBLE);	
    	   }
       });

		// check is still the empty string at this point on every creation, so primocheck runs each
		// time.
		if(check.equals(""))
		{
			primocheck();
		}
		

		
		SQLiteDBHelper dbh = new SQLiteDBHelper(this);
		db = dbh.getReadableDatabase();
		
		// Loads every level-1 row in code order; the cursor is read fully into dataCat before the
		// database is closed.
		Cursor tmpCursorATC = db.rawQuery("SELECT ID_ATC, DESCRIZIONE, LEVEL, LEAF FROM TB_ATC WHERE LEVEL = 1 ORDER BY ID_ATC",null);
		
		String id_ATC[] = new String[tmpCursorATC.getCount()];
		String level[] = new String[tmpCursorATC.getCount()];
		String descrizione[] = new String[tmpCursorATC.getCount()];
		String leaf[] = new String[tmpCursorATC.getCount()];
		int freccia[] = new int[tmpCursorATC.getCount()];
		ArrayList<HashMap<String, Object>> dataCat = new ArrayList<HashMap<String, Object>>();

		
		for (int z = 0; z < tmpCursorATC.getCount(); z++) 
		{	
			HashMap<String, Object> newsMapCat = new HashMap<String, Object>();
			
			// A position that cannot be reached leaves that row's array slots at null and 0, and
			// the row is still added to dataCat.
			if(tmpCursorATC.moveToPosition(z))
			{
				int indexIdATC = tmpCursorATC.getColumnIndex("ID_ATC");
				id_ATC[z] = tmpCursorATC.getString(indexIdATC);
				int indexLevel = tmpCursorATC.getColumnIndex("LEVEL");
				level[z] = tmpCursorATC.getString(indexLevel);
				int indexDescrizione = tmpCursorATC.getColumnIndex("DESCRIZIONE");
   				descrizione[z] = tmpCursorATC.getString(indexDescrizione);
   				int indexLeaf = tmpCursorATC.getColumnIndex("LEAF");
   				leaf[z] = tmpCursorATC.getString(indexLeaf);
   				// Level-1 rows all get the arrow drawable, so each of them accepts clicks.
   				freccia[z] = R.drawable.freccia;
			}
			
			newsMapCat.put("id_atc", id_ATC[z]);
 			newsMapCat.put("level", level[z]);
 			newsMapCat.put("descrizione", descrizione[z]);
 			newsMapCat.put("leaf", leaf[z]);
 			newsMapCat.put("freccia", freccia[z]);
 			dataCat.add(newsMapCat);		
		}
		
		tmpCursorATC.close();
  		db.close();
  		dbh.close();
		
		// Only code, description and arrow are bound to the row layout; level and leaf stay in the
		// map for the click handler.
		String from[] = {"id_atc","descrizione","freccia"};
 		int to[] = {R.id.idCategorie,R.id.descrizioneCategorie,R.id.imageFrecciaCategorie};
 		
 		simadapter = new AlternateRowSimpleAdapter(this,dataCat,R.layout.listcat_layout, from, to);
 		
		lv.setAdapter(simadapter);
		
		// Swaps home for indietro and hands the clicked row's fields to categoria, which replaces
		// lv with lvCategoria or moves on to the formulas.
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() 
 		{
 			@Override
 			public void onItemClick(AdapterView<?> parent, View view,
 					int position, long id) 
 			{

 			   	home.setVisibility(View.GONE);
 			   	indietro.setVisibility(View.VISIBLE);

 			   	Adapter adapter = parent.getAdapter();
 				
 				@SuppressWarnings("unchecked")
				HashMap<String, Object> row = (HashMap<String, Object>) adapter.getItem(position);

 				//Dati della categoria selezionata
 				String id_atc = row.get("id_atc").toString();
 				String level = row.get("level").toString();
 				String descrizione = row.get("descrizione").toString();
 				String leaf = row.get("leaf").toString();
 				
 				categoria(id_atc, level, descrizione, leaf);
 			}
         });
 	    
    }
    
    
    /**
     * Shows the content for one code. Leaf codes and level 5 go to the formula query; any other
     * code lists its child codes one level down, followed by drug names filed directly under it.
     * The current code and level are overwritten first, with the old ones kept for the
     * single-formula case; level must be a numeric string, since it goes through Integer.valueOf.
     */
    protected void categoria(String id_atc,String level,String descrizione,String leaf)
    {
			String idATCPrec = idATC;
			Integer levelCategoriaPrec = levelCategoria;
			idATC = id_atc;
			levelCategoria = Integer.valueOf(level);
			descrATC = descrizione;
			leafCategoriaATC = leaf;
			
			// leaf counts only as the exact text "Y"; a level of 5 is treated as a leaf whatever
			// the flag says.
			if(leaf.equals("Y") || levelCategoria==5)
			{
				myadapterFormula = new SeparatedListAdapter(this,R.layout.headerlistfarm_layout);
				
				SQLiteDBHelper dbh = new SQLiteDBHelper(this);
				db = dbh.getReadableDatabase();

				// Returns one row per formula carrying the code, joined to its drug and its
				// company; the WHERE join drops any formula without a matching drug or company
				// row.
				Cursor tmpCursorFarmaco = db.rawQuery("SELECT TFA.ID_FARMACO, TAZ.NOME_AZIENDA, TFO.CODMINSAN, TFO.TIPO_SCHEDA, TFO.ID_SCHEDA, TFO.ID_SCHEDA_RCP, TFO.PREZZO, TFO.FORMULAZIONE, TFO.FORMA_FARMACEUTICA, TFA.NOME_FARMACO FROM TB_FORMULA TFO, TB_FARMACO TFA, TB_AZIENDA TAZ WHERE TFO.ID_FARMACO=TFA.ID_FARMACO AND TAZ.ID_AZIENDA=TFO.ID_AZIENDA  AND TFO.CODICE_ATC=?",new String[]{idATC});
				
				// A single formula opens the medicine sheet directly, passing only the drug's
				// name as nomeFarmaco. No list is built, and no idFarmaco or listaFarmaco is sent
				// in this case.
				if(tmpCursorFarmaco.getCount()==1)
				{
					tmpCursorFarmaco.moveToFirst();
					String nomeFarmaco = tmpCursorFarmaco.getString(tmpCursorFarmaco.getColumnIndex("NOME_FARMACO"));
					tmpCursorFarmaco.close();
					db.close();
					dbh.close();
					// The list shown stays, and so do its code, level and back label, and at the
					// first level its back button, the top one.
					idATC = idATCPrec;
					levelCategoria = levelCategoriaPrec;
					indietroCategorie.setText(indietroCategoriePrec);
					if(levelCategoria != null && levelCategoria == 1)
					{
						indietroCategorie.setVisibility(View.GONE);
						indietro.setVisibility(View.VISIBLE);
					}

					// Screens taller than 1023 pixels get the tab variant of the sheet; the
					// formula list click below applies the same test.
					int height  = getResources().getDisplayMetrics().heightPixels;
					if(height>1023)
					{
						//Passo il nome del farmaco alla scheda
						Intent intent = new Intent(CategorieActivity.this, SchedaFarmacoActivityTab.class);
						intent.putExtra("nomeFarmaco", nomeFarmaco);
						CategorieActivity.this.startActivity(intent);
					}
					else
					{
						//Passo il nome del farmaco alla scheda
						Intent intent = new Intent(CategorieActivity.this, SchedaFarmacoActivity.class);
						intent.putExtra("nomeFarmaco", nomeFarmaco);
						CategorieActivity.this.startActivity(intent);
					}


				}
				else
				{
					// Zero formulas also land here: data stays empty, no section is added and
					// lvFarmaco is shown with an empty adapter.
					intestazione.setText(descrATC);
					data = new ArrayList<HashMap<String, Object>>();

					listaFarmaco = new String[tmpCursorFarmaco.getCount()];
					
					String idFarmaco[] = new String[tmpCursorFarmaco.getCount()];
					String codMinSanFarmaco[] = new String[tmpCursorFarmaco.getCount()];
					String nomeFarmaco[] = new String[tmpCursorFarmaco.getCount()];
					int tipoSchedaFarmaco[] = new int[tmpCursorFarmaco.getCount()];
					String prezzoFarmaco[] = new String[tmpCursorFarmaco.getCount()];
					String formulazioneFarmaco[] = new String[tmpCursorFarmaco.getCount()];
					String formulazioneFormaFarmaco[] = new String[tmpCursorFarmaco.getCount()];
					String aziendaFarmaco[] = new String[tmpCursorFarmaco.getCount()];
					for (int i = 0; i < tmpCursorFarmaco.getCount(); i++) 
					{
						if(tmpCursorFarmaco.moveToPosition(i))
						{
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
							// When ID_SCHEDA is null or ID_SCHEDA_RCP is "-1", type "R" gets
							// iconamono and any other type gets 0, meaning no image; otherwise
							// every type gets iconarcp.
							if(tiposcheda_farmaco.equals("R"))
							{
								int indexIdScheda = tmpCursorFarmaco.getColumnIndex("ID_SCHEDA");
								int indexidSchedaRcp = tmpCursorFarmaco.getColumnIndex("ID_SCHEDA_RCP");

								if(tmpCursorFarmaco.getString(indexIdScheda)==null || tmpCursorFarmaco.getString(indexidSchedaRcp).equals("-1"))
								{
									tipoSchedaFarmaco[i] = R.drawable.iconamono;
								}
								else
								{
									tipoSchedaFarmaco[i] = R.drawable.iconarcp;
								}
							}
							else
							{
								int indexIdScheda = tmpCursorFarmaco.getColumnIndex("ID_SCHEDA");
								int indexidSchedaRcp = tmpCursorFarmaco.getColumnIndex("ID_SCHEDA_RCP");

								if(tmpCursorFarmaco.getString(indexIdScheda)==null || tmpCursorFarmaco.getString(indexidSchedaRcp).equals("-1"))
								{
									tipoSchedaFarmaco[i] = 0;
								}
								else
								{
									tipoSchedaFarmaco[i] = R.drawable.iconarcp;
								}
							}
							
							int indexPrezzo = tmpCursorFarmaco.getColumnIndex("PREZZO");
							// The price is prefixed with the euro sign and a space, so a stored
							// 7.50 shows as "€ 7.50".
							prezzoFarmaco[i] = "\u20ac " + tmpCursorFarmaco.getString(indexPrezzo);
						
							int indexFormulazione = tmpCursorFarmaco.getColumnIndex("FORMULAZIONE");
							String formulazione = null;
							// A null formulation becomes a single space in the packed strings but
							// an empty string in the visible column, so the separators keep their
							// places.
							if(tmpCursorFarmaco.getString(indexFormulazione)==null)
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
							String forma = null;
							if(tmpCursorFarmaco.getString(indexForma)==null)
							{
								forma = " ";
							}
							else
							{
								forma = tmpCursorFarmaco.getString(indexForma);
							}
							
							// Packed as formulation;form, for example "10 mg;tablets", and sent to
							// the sheet as formulazioneForma.
							formulazioneFormaFarmaco[i] = formulazione + ";" + forma;
							
							int indexAzienda = tmpCursorFarmaco.getColumnIndex("NOME_AZIENDA");
							aziendaFarmaco[i] = tmpCursorFarmaco.getString(indexAzienda);

							// Fields are joined by "&%&" in the order id, name, CODMINSAN value,
							// formulation, form; a null formulation or form appears as a single
							// space.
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

					// 	Costruzione della listview attraverso listviewadapter
					String from[] = {"nomeFarmaco","tipoSchedaFarmaco","prezzoFarmaco","formulazioneFarmaco","aziendaFarmaco"};
					int to[] = {R.id.nomeFarmaco,R.id.tipoScheda,R.id.prezzoFarmaco,R.id.formulazioneFarmaco,R.id.aziendaFarmaco};

					// The adapter built for the test only checks for emptiness; a second adapter
					// over the same data goes into the section headed by the category description.
					if(!new SimpleAdapter(this, data, R.layout.listfarmaci_layout, from, to).isEmpty())
					{
						myadapterFormula.addSection(descrATC, new SimpleAdapter(this, data, R.layout.listfarmaci_layout, from, to));
					}
					
					lvFarmaco.setVisibility(View.VISIBLE);
					lvCategoria.setVisibility(View.GONE);
								
					lvFarmaco.setAdapter(myadapterFormula);
				
					// Implementazione dell'intent della scheda farmaco in cui vado a passare l'id del farmaco

			 		lvFarmaco.setOnItemClickListener(new AdapterView.OnItemClickListener() 
			 		{
			 			@Override
			 			public void onItemClick(AdapterView<?> parent, View view,	int position, long id) 
			 			{

			 				Adapter adapter = parent.getAdapter();
			 				
			 				@SuppressWarnings("unchecked")
							HashMap<String, String> row = (HashMap<String, String>) adapter.getItem(position);

			 				int height  = getResources().getDisplayMetrics().heightPixels;
			 				
			 				if(height>1023)
					    	{
					    		//Passo i dati del farmaco alla scheda
								Intent intent = new Intent(CategorieActivity.this, SchedaFarmacoActivityTab.class);
								intent.putExtra("idFarmaco", row.get("idFarmaco"));
								intent.putExtra("nomeFarmaco", row.get("nomeFarmaco"));
								intent.putExtra("codMinSanFarmaco", row.get("codMinSanFarmaco"));
								
								intent.putExtra("formulazioneForma", row.get("formulazioneFormaFarmaco"));
								intent.putExtra("listaFarmaco",listaFarmaco);
								intent.putExtra("position", position-1);
								
								CategorieActivity.this.startActivity(intent);
					    	}
					    	else
					    	{
					    		//Passo i dati del farmaco alla scheda
								Intent intent = new Intent(CategorieActivity.this, SchedaFarmacoActivity.class);
								intent.putExtra("idFarmaco", row.get("idFarmaco"));
								intent.putExtra("nomeFarmaco", row.get("nomeFarmaco"));
								intent.putExtra("codMinSanFarmaco", row.get("codMinSanFarmaco"));
								intent.putExtra("formulazioneForma", row.get("formulazioneFormaFarmaco"));
								intent.putExtra("listaFarmaco",listaFarmaco);
								intent.putExtra("position", position-1);
								
								CategorieActivity.this.startActivity(intent);
					    	}
			 			}
			         });
				}
			}
			else
			{
				//aggiorno l'intestazione con la categoria corrente
				intestazione.setText("Categoria " + id_atc);
    				
        		// Children sit exactly one level down, e.g. level 2 for a level-1 code, and the
        		// LIKE pattern requires their codes to start with the current code.
        		Integer levelsucc = Integer.parseInt(level)+1;
        		
        		SQLiteDBHelper dbh = new SQLiteDBHelper(this);
				db = dbh.getReadableDatabase();
				myadapter = new SeparatedListAdapter(this,R.layout.headerlistfarm_layout);
				//recupero informazioni figlio
	   			Cursor tmpCursorCategorie = db.rawQuery("SELECT ID_ATC, DESCRIZIONE, LEVEL, LEAF FROM TB_ATC WHERE ID_ATC like ? and LEVEL = ?",new String[]{id_atc+"%", levelsucc.toString()});
	   			// Also gathers the distinct drug names that have formulas filed under this exact
	   			// code; they follow the child codes as extra rows.
	   			Cursor tmpCursorCodiceATC = db.rawQuery("SELECT DISTINCT TFO.CODICE_ATC, TFA.NOME_FARMACO FROM TB_FARMACO TFA, TB_FORMULA TFO WHERE CODICE_ATC = ? AND TFA.ID_FARMACO = TFO.ID_FARMACO",new String[]{id_atc});
	   			
	   			// Arrays are sized for both cursors. With 3 children and 2 drugs, slots 0 to 2
	   			// hold codes and 3 to 4 hold drugs, written at j+i because j ends equal to the
	   			// child count.
	   			String id_ATC[] = new String[tmpCursorCategorie.getCount() + tmpCursorCodiceATC.getCount()];
	   			String levelATC[] = new String[tmpCursorCategorie.getCount() + tmpCursorCodiceATC.getCount()];
	   			String descrizioneATC[] = new String[tmpCursorCategorie.getCount() + tmpCursorCodiceATC.getCount()];
	   			String leafATC[] = new String[tmpCursorCategorie.getCount() + tmpCursorCodiceATC.getCount()];
	   			int frecciaATC[] = new int[tmpCursorCategorie.getCount() + tmpCursorCodiceATC.getCount()];
	   			dataCat = new ArrayList<HashMap<String, Object>>();
	   			
	   			int j = 0;
				
	   			for (j = 0; j < tmpCursorCategorie.getCount(); j++) 
	   			{	
	   				HashMap<String, Object> newsMapCat = new HashMap<String, Object>();
	   				if(tmpCursorCategorie.moveToPosition(j))
	   				{
	   					int indexIdATC = tmpCursorCategorie.getColumnIndex("ID_ATC");
	   					id_ATC[j] = tmpCursorCategorie.getString(indexIdATC);
	   					int indexLevel = tmpCursorCategorie.getColumnIndex("LEVEL");
	   					levelATC[j] = tmpCursorCategorie.getString(indexLevel);
	   					int indexDescrizione = tmpCursorCategorie.getColumnIndex("DESCRIZIONE");
	   					descrizioneATC[j] = tmpCursorCategorie.getString(indexDescrizione);
	   					int indexLeaf = tmpCursorCategorie.getColumnIndex("LEAF");
	   					leafATC[j] = tmpCursorCategorie.getString(indexLeaf);
         				if(Integer.parseInt(tmpCursorCategorie.getString(indexLevel)) == 5)
         				{
         					// al livello 5 la freccia compare solo se esistono formule
         					Cursor tmpCursorNumForm = db.rawQuery("SELECT COUNT(*) FROM TB_FORMULA WHERE CODICE_ATC=?", new String[]{tmpCursorCategorie.getString(indexIdATC)});
         					// If the count query returns no row, the slot keeps its default 0 and
         					// the row gets no arrow.
         					if(tmpCursorNumForm.moveToFirst())
         					{
         						if(tmpCursorNumForm.getInt(0)>0)
         						{
         							frecciaATC[j] = R.drawable.freccia;
         						}
         						else
         						{
         							frecciaATC[j] = 0;
         						}
         					}
         					tmpCursorNumForm.close();
         				}
         				else
         				{
         					frecciaATC[j] = R.drawable.freccia;
         				}
	   				}
	   				newsMapCat.put("id_atc", id_ATC[j]);
	     			newsMapCat.put("level", levelATC[j]);
	     			newsMapCat.put("descrizione", descrizioneATC[j]);
	     			newsMapCat.put("leaf", leafATC[j]);
	     			newsMapCat.put("freccia", frecciaATC[j]);
	     			dataCat.add(newsMapCat);		
	   			}
	   			
	   			tmpCursorCategorie.close();
	   			
	   			for(int i = 0; i < tmpCursorCodiceATC.getCount(); i++)
	   			{
	   				HashMap<String, Object> newsMapCat = new HashMap<String, Object>();
	   				
	   				// Drug rows reuse the current code, take the next level and leaf "Y", so a
	   				// click on one goes through categoria's formula branch for this code.
	   				if(tmpCursorCodiceATC.moveToPosition(i))
	   				{
	   					int indexIdATC = tmpCursorCodiceATC.getColumnIndex("CODICE_ATC");
	   					id_ATC[j+i] = tmpCursorCodiceATC.getString(indexIdATC);
	   					levelATC[j+i] = levelsucc.toString();
	   					int indexDescrizione = tmpCursorCodiceATC.getColumnIndex("NOME_FARMACO");
	   					descrizioneATC[j+i] = tmpCursorCodiceATC.getString(indexDescrizione);
	   					leafATC[j+i] = "Y";
	   				} 
	   				newsMapCat.put("id_atc", id_ATC[j+i]);
	     			newsMapCat.put("level", levelATC[j+i]);
	     			newsMapCat.put("descrizione", descrizioneATC[j+i]);
	     			newsMapCat.put("leaf", leafATC[j+i]);
	     			newsMapCat.put("freccia", R.drawable.freccia);
	     			dataCat.add(newsMapCat);	
	   			}
	   			
	   			tmpCursorCodiceATC.close();

	   			db.close();
				dbh.close();
				
	   			String from[] = {"id_atc","descrizione","freccia"};
	   			int to[] = {R.id.idCategorie,R.id.descrizioneCategorie,R.id.imageFrecciaCategorie};
	   			
	   			simadapter = new AlternateRowSimpleAdapter(this,dataCat,R.layout.listcat_layout, from, to);
	   			// The section is added only when there is at least one row, headed by the
	   			// description passed in; with no rows lvCategoria shows an empty adapter.
	   			if(!simadapter.isEmpty())
	   			{
	   				myadapter.addSection(descrizione, new SimpleAdapter(this, dataCat, R.layout.listcat_layout, from, to));
	   			}
	   			
	   			lv.setVisibility(View.GONE);
	   			lvCategoria.setVisibility(View.VISIBLE);
	   			lvCategoria.setAdapter(myadapter);
	   			
	   			lvCategoria.setOnItemClickListener(new AdapterView.OnItemClickListener() 
	 	 		{
	 	 			@Override
	 	 			public void onItemClick(AdapterView<?> parent, View view, int position,	long id) 
	 	 			{
	 	 				// Drilling down hides both home and indietro and shows the category back
	 	 				// button, even for a row without an arrow.
	 	 				home.setVisibility(View.GONE);
	 	 				indietro.setVisibility(View.GONE);
	 	 				indietroCategorie.setVisibility(View.VISIBLE);
	 	 				
	 	 				Adapter adapter = parent.getAdapter();
	 				
	 	 				@SuppressWarnings("unchecked")
	 	 				HashMap<String, Object> row = (HashMap<String, Object>) adapter.getItem(position);

	 	 				//Dati della categoria selezionata
	 	 				String id_atc = row.get("id_atc").toString();
	 	 				String level = row.get("level").toString();
	 	 				String descrizione = row.get("descrizione").toString();
	 	 				String leaf = row.get("leaf").toString();
	 	 				Integer freccia = Integer.valueOf(row.get("freccia").toString());
	 	 				// A row whose arrow is 0 (a level-5 code without formulas) ignores the
	 	 				// click apart from the button changes above.
	 	 				if(freccia != 0)
	 	 				{
	 	 					// The previous label is saved in indietroCategoriePrec, which
	 	 					// categoria puts back when the row opens a sheet directly.
	 	 					indietroCategoriePrec = indietroCategorie.getText().toString();
	 	 					// The new label names the code being left, which the back handler
	 	 					// reads to show that list again.
	 	 					indietroCategorie.setText("Categoria " + idATC);
	 	 					
	 	 					categoria(id_atc, level, descrizione, leaf);
	 	 				}
	 	 			}
	 	         }); 
			}
    	
    }
    
    /**
     * Reads the check extra that opened this screen; this activity's own buttons set it to the
     * name of the section they open.
     */
    private void primocheck() 
	{
		this.check = extras.getString("check");

    	// Only the matching button is swapped for its highlighted "Check" twin; unknown values
    	// change nothing.
    	if (check.equals("Recenti")) 
		{
    		recentiCheck.setVisibility(View.VISIBLE);
			recenti.setVisibility(View.GONE);
		}
    	
		if (check.equals("Preferiti")) 
		{
    		preferitiCheck.setVisibility(View.VISIBLE);
			preferiti.setVisibility(View.GONE);
		} 
		if (check.equals("Farmaci")) 
		{
    		farmaciCheck.setVisibility(View.VISIBLE);
			farmaci.setVisibility(View.GONE);
		}
		if (check.equals("Categorie")) 
		{
    		categorieCheck.setVisibility(View.VISIBLE);
			categorie.setVisibility(View.GONE);
		} 
		if (check.equals("Cerca")) 
		{
    		cercaCheck.setVisibility(View.VISIBLE);
			cerca.setVisibility(View.GONE);
		} 
		if (check.equals("Principi")) 
		{
    		principiCheck.setVisibility(View.VISIBLE);
			principi.setVisibility(View.GONE);
		} 
		if (check.equals("Aziende")) 
		{
			aziendeCheck.setVisibility(View.VISIBLE);
			aziende.setVisibility(View.GONE);
		} 
		if (check.equals("noteAIFA")) 
		{
			noteAIFACheck.setVisibility(View.VISIBLE);
			noteAIFA.setVisibility(View.GONE);
		}
		if (check.equals("mieNote")) 
		{
			mieNoteCheck.setVisibility(View.VISIBLE);
			mieNote.setVisibility(View.GONE);
		} 
    }
    
  /**
   * The system back key sends the whole task to the background instead of finishing or climbing
   * the tree; only the on-screen back buttons move between levels.
   */
  @Override
  public void onBackPressed()
  {
	  System.out.println("Premuto il tasto back");
	  moveTaskToBack(true);
  }
}
