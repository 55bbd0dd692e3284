package it.telviza.android.FarmaciaFree;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Moves through the app as a user does: starts screens, taps buttons and list rows. */
final class Percorso {

    /**
     * Only static helpers, so no instances.
     */
    private Percorso() {
    }

    static <T extends Activity> T start(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        // Idling runs what was posted during creation before the test looks at the screen.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** Opens a section screen as the toolbars do, with its check extra. */
    static <T extends Activity> T section(Class<T> screen, String check) {
        return start(screen, new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("check", check));
    }

    /** The intent of the screen that the activity has just started. */
    static Intent started(Activity from) {
        // getNextStartedActivity removes the intent from the queue, so each started screen can be
        // read only once. A second call gives the next one, or null.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started", intent);
        return intent;
    }

    /** Starts the screen that the activity has just asked for, with the intent it sent. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T follow(Activity from) {
        Intent intent = started(from);
        try {
            // The class comes from the intent, so the screen opened is the one the app chose
            // (phone or tablet sheet). A wrong T fails in the caller with a ClassCastException.
            return start((Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The drug database, restored in place if needed, opened for writing. */
    static SQLiteDatabase writableDatabase() {
        // Opening through the app's helper first puts the file in place. Without it, openDatabase
        // on a fresh install finds no file.
        new SQLiteDBHelper(RuntimeEnvironment.getApplication()).getReadableDatabase().close(); // restored
        File file = new File(Environment.getExternalStorageDirectory(), "databases FarmaciaFree/FarmaciaFree2_0.sqlite");
        return SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
    }

    /** Changes the drug database as a later edition of it may be, once it is in place. */
    static void database(String sql, Object... args) {
        SQLiteDatabase db = writableDatabase();
        // Each change opens and closes its own handle, so the next screen started reads the new
        // data.
        db.execSQL(sql, args);
        db.close();
    }

    static void tap(Activity activity, int id) {
        View view = activity.findViewById(id);
        // Hidden views are refused, since a user could not tap them.
        assertTrue("not shown: " + activity.getResources().getResourceEntryName(id), view.isShown());
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * No looper idling: typing starts nothing, and searches run only on tap.
     */
    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).isShown();
    }

    /** Text of each row as the list shows it: the header title, or the row's TextView textId. */
    static List<String> rows(ListView list, int textId) {
        ListAdapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Views are built from the adapter, so rows off screen are counted too.
            View row = adapter.getView(i, null, list);
            // Disabled rows are section headers, read from list_header_title. A row lacking the
            // wanted view gives null.
            TextView text = row.findViewById(adapter.isEnabled(i) ? textId : R.id.list_header_title);
            rows.add(text == null ? null : text.getText().toString());
        }
        return rows;
    }

    static List<String> rows(Activity activity, int listId, int textId) {
        ListView list = activity.findViewById(listId);
        assertTrue("list not shown", list.isShown());
        return rows(list, textId);
    }

    /** The view of one row, as the list's adapter makes it. */
    static View row(Activity activity, int listId, int position) {
        ListView list = activity.findViewById(listId);
        return list.getAdapter().getView(position, null, list);
    }

    /** Whether the image view shows the drawable (0: shows none). */
    static boolean shows(View image, int drawable) {
        Drawable shown = ((ImageView) image).getDrawable();
        if (drawable == 0)
            return shown == null;
        // Compares constant states, since each getDrawable call returns a new instance.
        return shown != null && shown.getConstantState() == image.getResources().getDrawable(drawable).getConstantState();
    }

    /** Taps the first row whose text (textId) is the given one. */
    static void tapRow(Activity activity, int listId, int textId, String label) {
        ListView list = activity.findViewById(listId);
        // The first match wins. Duplicate texts, such as the three ALGOFEN rows, need another
        // textId or the position overload.
        int position = rows(activity, listId, textId).indexOf(label);
        assertTrue("no row " + label, position >= 0);
        // The view passed is null, and the id comes from the adapter, as a real click would pass
        // it.
        list.performItemClick(null, position, list.getAdapter().getItemId(position));
        ShadowLooper.idleMainLooper();
    }

    static void tapRow(Activity activity, int listId, int position) {
        ListView list = activity.findViewById(listId);
        // Unlike the labelled overload, this one checks neither visibility nor the position's
        // range.
        list.performItemClick(null, position, list.getAdapter().getItemId(position));
        ShadowLooper.idleMainLooper();
    }
}
