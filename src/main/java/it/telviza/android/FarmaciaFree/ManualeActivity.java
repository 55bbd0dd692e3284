/*
 * Shows a manual made of images. It builds an HTML page that places nineteen asset JPEGs side by
 * side in one table row and loads that page into a WebView. The page's button closes the screen.
 * The system back key instead sends the whole task to the background.
 */
package it.telviza.android.FarmaciaFree;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

public class ManualeActivity extends Activity {
	
	private WebView webViewManuale;
	private Button indietroButton;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.manuale_layout);
        
		indietroButton = (Button)findViewById(R.id.IndietroManuale);
		webViewManuale = (WebView)findViewById(R.id.webViewManuale);
        webViewManuale.getSettings().setJavaScriptEnabled(true);
        webViewManuale.getSettings().setPluginsEnabled(true);
        webViewManuale.getSettings().setAllowFileAccess(true);
        webViewManuale.getSettings().setBuiltInZoomControls(true);
		
		// This button is the only way the screen ends itself, because onBackPressed below does not
		// finish the activity.
		indietroButton.setOnClickListener(new View.OnClickListener(){

			public void onClick(View view) {
				finish();
			}
		});
		
		
		// le pagine del manuale sono affiancate in un'unica riga di tabella
		String htmlPre = "<html><head> </head><body>";
		// Adding a page means adding a cell that points to the next numbered asset, here after
		// 19.jpg. Each cell keeps the same fixed 600x424 pixel size.
		String htmlCode = "<table width='100%' height='100%'><tr>"
								  + "<td><img src='file:///android_asset/Manuale/1.jpg' width='600px' height='424px'/></td>"
								  + "<td><img src='file:///android_asset/Manuale/2.jpg' width='600px' height='424px'/></td>"
								  + "<td><img src='file:///android_asset/Manuale/3.jpg' width='600px' height='424px'/></td>"
								  + "<td><img src='file:///android_asset/Manuale/4.jpg' width='600px' height='424px'/></td>"
								  + "<td><img src='file:///android_asset/Manuale/5.jpg' width='600px' height='424px'/></td>"
								  + "<td><img src='file:///android_asset/Manuale/6.jpg' width='600px' height='424px'/></td>"
								  + "<td><img src='file:///android_asset/Manuale/7.jpg' width='600px' height='424px'/></td>"
								  + "<td><img src='file:///android_asset/Manuale/8.jpg' width='600px' height='424px'/></td>"
								  + "<td><img src='file:///android_asset/Manuale/9.jpg' width='600px' height='424px'/></td>"
								  + "<td><img src='file:///android_asset/Manuale/10.jpg' width='600px' height='424px'/></td>"
								  + "<td><img src='file:///android_asset/Manuale/11.jpg' width='600px' height='424px'/></td>"
								  + "<td><img src='file:///android_asset/Manuale/12.jpg' width='600px' height='424px'/></td>"
								  + "<td><img src='file:///android_asset/Manuale/13.jpg' width='600px' height='424px'/></td>"
								  + "<td><img src='file:///android_asset/Manuale/14.jpg' width='600px' height='424px'/></td>"
								  + "<td><img src='file:///android_asset/Manuale/15.jpg' width='600px' height='424px'/></td>"
								  + "<td><img src='file:///android_asset/Manuale/16.jpg' width='600px' height='424px'/></td>"
								  + "<td><img src='file:///android_asset/Manuale/17.jpg' width='600px' height='424px'/></td>"
								  + "<td><img src='file:///android_asset/Manuale/18.jpg' width='600px' height='424px'/></td>"
								  + "<td><img src='file:///android_asset/Manuale/19.jpg' width='600px' height='424px'/></td>"
								  
								  + "</tr></table>";
		String htmlPost = "</body></html>";
		
		String newFile = "<html>" + htmlPre + htmlCode + htmlPost;
		
		// The base URL is empty, so every image is found through its absolute android_asset URL.
		// The page is decoded as iso-8859-1.
		webViewManuale.loadDataWithBaseURL("", newFile, "text/html", "iso-8859-1", "");
		
		
    }
    
	
	
	@Override
	public void onBackPressed() {
		// Back moves the task behind other apps and does not finish this activity, which stays on
		// top when the task returns.
		this.moveTaskToBack(true);
	}
    
    
}
