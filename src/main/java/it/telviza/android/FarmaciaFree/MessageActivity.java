/*
 * Shows one description loaded from the app's SQLite database, chosen by an id passed in the
 * intent extras. The keys "SSN", "ricetta" and "pianoTerapeutico" each select a different table.
 * They are checked in that order, so when several keys are present the last match overwrites the
 * text. The database is opened and closed within onCreate.
 */
package it.telviza.android.FarmaciaFree;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

public class MessageActivity extends Activity {
	
	
	private ImageButton close;
	private TextView message;
	private Bundle extras;
	private SQLiteDatabase db;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extras must be supplied: a null bundle fails at the first getString below.
        extras = getIntent().getExtras();
        
        setContentView(R.layout.message_layout);
        
        message = (TextView)findViewById(R.id.messageText);
        
        close = (ImageButton)findViewById(R.id.closeButtonMessage);

        close.setOnClickListener(new View.OnClickListener(){

			public void onClick(View v) {
				finish();
			}
        });
        
        SQLiteDBHelper dbh = new SQLiteDBHelper(this);       
        db = dbh.getReadableDatabase();
        if(extras.getString("SSN")!= null){
        	String id_classe = extras.getString("SSN");        
        	//recupero il testo
        	Cursor tmpCursorSSN = db.rawQuery("SELECT DESCRIZIONE FROM TB_CLASSE WHERE ID_CLASSE = ?",new String[]{id_classe});        	
        	// When no row matches the id, the text view keeps whatever text it already had.
        	if (tmpCursorSSN.moveToFirst()){
        		String descrizione = tmpCursorSSN.getString(0);
        		message.setText(descrizione);
        	}
        	tmpCursorSSN.close();        	
        }
        if(extras.getString("ricetta")!= null){
        	String id_ricetta = extras.getString("ricetta");
        	Cursor tmpCursorRicetta = db.rawQuery("SELECT DESCRIZIONE FROM TB_TIPORIC WHERE ID_TIPORIC = ?",new String[]{id_ricetta});
        	if (tmpCursorRicetta.moveToFirst()){
        		String descrizione = tmpCursorRicetta.getString(0);
        		message.setText(descrizione);
        	}
        	tmpCursorRicetta.close();
        }
        
        if(extras.getString("pianoTerapeutico")!= null){
        	String id_pt = extras.getString("pianoTerapeutico");
        	Cursor tmpCursorPT = db.rawQuery("SELECT DESCRIZIONE_PT FROM TB_PT WHERE ID_PT = ?",new String[]{id_pt});
        	if (tmpCursorPT.moveToFirst()){
        		String descrizione = tmpCursorPT.getString(0);
        		message.setText(descrizione);
        	}
        	tmpCursorPT.close();
        }
		// The database is closed only after all three lookups, and each cursor is closed right
		// after it is read.
		db.close();
		dbh.close();
    }

	
	@Override
	public void onBackPressed() {
		System.out.println("Premuto il tasto back");
		// As in the manual screen, back hides the task instead of closing the message; the close
		// button finishes it.
		this.moveTaskToBack(true);
	}
    
    
}
