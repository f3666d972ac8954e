/*
 * Drives MainActivity's history list and InformationActivity's menu under Robolectric, with the
 * Firebase user and database as the app uses them. signUp starts a fresh random account and save
 * writes experiments through AppData as the results screen does. openMain then clears local
 * experiments and idles the main looper, so the list is filled only from what the database
 * delivers. The first test checks which entries are listed, in what order and how each row lays
 * out its value pairs. It then checks that another user sees none of them. The second test walks
 * the menu pages and then logout, which signs out, clears the experiments and closes the main
 * screen once it comes back.
 */
package com.dorbenix.sparkwater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorbenix.sparkwater.AppData.StripMode;
import com.dorbenix.sparkwater.activity.*;
import com.dorbenix.sparkwater.models.ElementItem;
import com.dorbenix.sparkwater.models.Experiment;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.Arrays;
import java.util.Collections;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The history and the information menu, started from MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    /**
     * Signs out first, so each call leaves a new random user signed in, and returns that user's
     * uid for reading or writing their posts.
     */
    static String signUp() {
        FirebaseAuth auth = FirebaseAuth.getInstance();
        auth.signOut();
        auth.createUserWithEmailAndPassword(UUID.randomUUID() + "@test.example", "secret1");
        auth.getCurrentUser().sendEmailVerification();
        return auth.getCurrentUser().getUid();
    }

    /** Saves as the results screen does; each value is set over the solver's 7.0, so a shown value came back from the database. */
    static void save(String name, StripMode mode, double... values) {
        // The 0x336699 colour, chip list and 1.5 are the same fixed values for every element; only
        // the value set afterwards differs between elements.
        ElementItem[] items = new ElementItem[values.length];
        for (int i = 0; i < values.length; i++) {
            items[i] = new ElementItem(0x336699, Arrays.asList(1, 2), 1.5, 7.0);
            items[i].setValue(values[i]);
        }
        // The element count passed is values.length, so a pool saved with five values reports a
        // count of 5.
        Experiment e = new Experiment(name, "1 May 2024", mode, (long) 1, (long) values.length, items);
        AppData.setLastExperiment(e);
        AppData.saveLastExperiment();
        // A successful save is expected to clear the last experiment.
        assertNull(AppData.getLastExperiment());
    }

    static ActivityController<MainActivity> openMain() {
        // Clearing local experiments first means any entry shown later came back from the
        // database.
        AppData.clearAllExperiments();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Runs what is posted to the main thread, such as the database callbacks that fill the
        // list.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static void assertDot(View row, int id, int color) {
        // The status dot is tinted with a SRC_ATOP colour filter, so an equal filter means an
        // equal colour.
        assertEquals(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP),
                ((ImageView) row.findViewById(id)).getColorFilter());
    }

    static Intent next(Class<?> expected) {
        // Takes the next activity started anywhere in the application and asserts its class,
        // returning the intent so the test can build that activity.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void historyListsTheSavedWaterExperimentsOfTheSignedInUserOnly() {
        String uid = signUp();
        save("pool", StripMode.W5P, 2.0, 7.2, 100, 150, 20);
        save("urine", StripMode.U10A, 1.0);
        save("spa", StripMode.P5, 3.0);
        // an entry stored without elements is not listed
        DatabaseReference root = FirebaseDatabase.getInstance().getReference();
        // Writes a raw entry with no elements straight under posts/uid, bypassing save, to show
        // that such entries are skipped.
        String key = root.child("posts").child(uid).push().getKey();
        root.updateChildren(Collections.singletonMap("/posts/" + uid + "/" + key,
                new Experiment("bare", "d", StripMode.W5P, 1, 0, null).toMap()));

        ActivityController<MainActivity> controller = openMain();
        MainActivity main = controller.get();
        assertEquals(View.INVISIBLE, main.findViewById(R.id.textView2).getVisibility());
        // Only spa and pool count: the U10A entry and the entry without elements are left out.
        assertEquals(2, AppData.getCountOfExperiments());
        assertEquals(5, AppData.getExperiments().get(1).getCount());
        ListView list = main.findViewById(R.id.list);
        ListAdapter adapter = list.getAdapter();
        assertTrue(adapter instanceof HistoryExperimentsAdapter);
        assertEquals(2, adapter.getCount());
        // The entry saved last comes first.
        assertEquals("spa", text(adapter.getView(0, null, list), R.id.testName));

        View row = adapter.getView(1, null, list);
        assertEquals("pool", text(row, R.id.testName));
        assertEquals("W5P", text(row, R.id.testMode));
        assertEquals("1 May 2024", text(row, R.id.testDate));
        ListView pairs = row.findViewById(R.id.list);
        ListAdapter items = pairs.getAdapter();
        assertTrue(items instanceof HistoryExperimentItemsAdapter);
        // Five values fill two per row, giving rows 2+2+1, so three rows.
        assertEquals(3, items.getCount());
        View first = items.getView(0, null, pairs);
        // The nested list is given the full height of its rows plus the dividers between them, so
        // every row shows without scrolling inside the outer list.
        assertEquals("the nested list shows all its rows", 3 * first.getLayoutParams().height
                + 2 * pairs.getDividerHeight(), pairs.getLayoutParams().height);
        assertEquals("Free Cl", text(first, R.id.item_item1));
        // The value is shown with one decimal, then its status in brackets, followed by trailing
        // spaces.
        assertEquals("2.0   [ok]   ", text(first, R.id.item_concentration1));
        assertDot(first, R.id.item_concentration_color1, Color.GREEN);
        assertEquals("pH", text(first, R.id.item_item2));
        assertEquals("7.2   [ok]   ", text(first, R.id.item_concentration2));
        assertDot(first, R.id.item_concentration_color2, Color.GREEN);
        View second = items.getView(1, null, pairs);
        assertEquals("Hardness", text(second, R.id.item_item2));
        assertEquals("150.0   [ok]   ", text(second, R.id.item_concentration2));
        View last = items.getView(2, null, pairs);
        assertEquals("Cy. Acid", text(last, R.id.item_item1));
        assertEquals("20.0   [low]   ", text(last, R.id.item_concentration1));
        assertDot(last, R.id.item_concentration_color1, Color.GRAY);
        // With an odd count, the last row's second slot is left blank.
        assertEquals("", text(last, R.id.item_item2));
        assertEquals("", text(last, R.id.item_concentration2));

        // The first screen is stopped before the user changes, so a later auth change must not
        // close it.
        controller.pause().stop();
        signUp();
        main = openMain().pause().stop().get();
        assertFalse("a stopped main screen no longer listens", controller.get().isFinishing());
        // The new user has no posts, so both the count and the list are empty.
        assertEquals(0, AppData.getCountOfExperiments());
        assertEquals(0, ((ListView) main.findViewById(R.id.list)).getAdapter().getCount());
    }

    @Test
    public void informationMenuOpensItsPagesAndLogsOut() {
        signUp();
        ActivityController<MainActivity> controller = openMain();
        MainActivity main = controller.get();
        main.findViewById(R.id.infoButton).performClick();
        // InformationActivity covers the main screen, so the main screen is paused and stopped as
        // it would be on a device.
        controller.pause().stop(); // the menu covers it
        InformationActivity info = Robolectric.buildActivity(InformationActivity.class,
                next(InformationActivity.class)).setup().get();
        int[] rows = {R.id.usage, R.id.water_interpretation, R.id.contact};
        Class<?>[] pages = {UsageActivity.class, WaterInterpretationActivity.class, ContactActivity.class};
        for (int i = 0; i < rows.length; i++) {
            info.findViewById(rows[i]).performClick();
            // Each page is only built and set up, which shows it starts from the intent the menu
            // sent.
            Robolectric.buildActivity(pages[i].asSubclass(Activity.class), next(pages[i])).setup();
        }
        // Sets the logged flag and a local experiment, so logout has state to clear.
        AppData.setLogged();
        AppData.addNewExperiment(new Experiment("t", "d", StripMode.W5P, 1, 0, null));
        assertFalse(main.isFinishing());
        info.findViewById(R.id.logout).performClick();
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertFalse(AppData.isLogged());
        assertEquals(0, AppData.getCountOfExperiments());
        assertTrue(info.isFinishing());
        Robolectric.buildActivity(LoginActivity.class, next(LoginActivity.class)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // Logging out does not finish the stopped main screen straight away.
        assertFalse(main.isFinishing());
        // The main screen checks the signed-out state only when it comes back, and closes then.
        controller.restart(); // Back from the login screen
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("the signed-out main screen closes", main.isFinishing());
    }
}
