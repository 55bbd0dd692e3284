package it.telviza.android.FarmaciaFree;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/** Robolectric's WebView records no find; this shadow keeps the text of the last findAll. */
@Implements(WebView.class)
public class TrovaWebView extends ShadowWebView {

    String cercato;

    @Implementation
    protected int findAll(String find) {
        cercato = find;
        // Reports zero matches for any text; only the searched text is kept.
        return 0;
    }
}
