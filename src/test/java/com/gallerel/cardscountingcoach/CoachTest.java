/*
 * Robolectric tests that start the app from its manifest launcher intent and drive the Game
 * activity's dealing by idling the main looper, checking the four card slots, the count prompt,
 * restart, pause, the options menu, saved options and the Doppelkopf deck. Options.waiting and
 * Options.probability are static and shared by every test, so @Before sets them for fast dealing
 * with no prompt and @After restores them. @After also destroys the activity so that its
 * GameThread ends. Tests that want a prompt raise probability to 1 before calling start.
 */
package com.gallerel.cardscountingcoach;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;

import com.google.android.gms.ads.AdView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class CoachTest {

    private ActivityController<? extends Activity> controller;
    private Game game;

    @Before
    public void dealFast() {
        // A wait of 1 keeps ticks quick, and probability 0 keeps the count prompt away unless a
        // test raises it.
        Options.waiting = 1;
        Options.probability = 0;
    }

    @After
    public void stopDealing() {
        // Destroying the game ends its GameThread.
        if (controller != null && !controller.get().isDestroyed()) {
            controller.pause().stop().destroy();
        }
        // Restores the static defaults so that one test's pacing and prompt odds do not leak into
        // the next, and clears the appContext that the deck test sets.
        Options.waiting = 3000;
        Options.probability = 0.15;
        Game.appContext = null;
    }

    /** Starts the app as Android does, from the manifest's launcher intent. */
    private void start() throws ClassNotFoundException {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        controller = Robolectric.buildActivity(launcher, launch).setup();
        game = (Game) controller.get();
    }

    /**
     * A snapshot of the live GameThreads; the first test diffs the sets from before and after
     * start, because threads from earlier tests may still be alive.
     */
    private static Set<Thread> gameThreads() {
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t instanceof Game.GameThread).collect(Collectors.toSet());
    }

    /** Lets the GameThread's ticks run on the main looper until done holds. */
    private void dealUntil(BooleanSupplier done) throws InterruptedException {
        // Up to 400 rounds of a 5 ms sleep followed by running the posted ticks, about two seconds
        // in all; the final assert fails the test if the condition never held.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private ImageView slot(int i) {
        // Slots are numbered 1 to 4, so slot(0) or slot(5) throws ArrayIndexOutOfBoundsException.
        int[] ids = {R.id.imageView1, R.id.imageView2, R.id.imageView3, R.id.imageView4};
        return game.findViewById(ids[i - 1]);
    }

    private Drawable[] slots() {
        return new Drawable[] {slot(1).getDrawable(), slot(2).getDrawable(), slot(3).getDrawable(), slot(4).getDrawable()};
    }

    private EditText count() {
        return game.findViewById(R.id.count);
    }

    private void click(Activity activity, String word) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, word, View.FIND_VIEWS_WITH_TEXT);
        // Exactly one view must show the word, so an ambiguous label fails the test instead of
        // clicking the wrong view.
        assertEquals(1, found.size());
        found.get(0).performClick();
    }

    /** The running count while one card, the one in the first slot, has been dealt. */
    private String valueOfFirstCard() {
        for (Card card : Card.values()) {
            // Compares by identity, so this relies on each card's getImage returning the same
            // Drawable that the slot shows; with one card dealt, that card's Doppelkopf value is
            // the whole running count.
            if (card.getImage() == slot(1).getDrawable()) {
                return String.valueOf(new Profile("Doppelkopf").getCardValue(card));
            }
        }
        throw new AssertionError("no card in the first slot");
    }

    @Test
    public void startDealsIntoFourSlotsUntilTheDeckIsUsedUp() throws Exception {
        Set<Thread> others = gameThreads();
        start();
        Set<Thread> mine = gameThreads();
        mine.removeAll(others);
        // Exactly one new thread must appear for the started game.
        assertEquals(1, mine.size());
        assertTrue(game.findViewById(R.id.adView) instanceof AdView);
        dealUntil(() -> slot(1).getDrawable() != null);

        // Ticks queued while the game started may have dealt any number of cards: from a fresh deck,
        // with the looper not idled, only these calls deal.
        click(game, "Neustart");
        for (int i = 0; i < 5; i++) {
            game.next();
        }
        assertNotNull(slot(1).getDrawable());
        assertNull(slot(2).getDrawable());
        assertNull(slot(3).getDrawable());
        assertNull(slot(4).getDrawable());

        for (int i = 5; i < 48; i++) {
            game.next();
        }
        Drawable[] last = slots();
        game.next();
        assertArrayEquals(last, slots());

        // A closed (or recreated) game leaves no thread dealing behind.
        controller.pause().stop().destroy();
        for (Thread thread : mine) {
            // Each thread gets up to a second to finish after destroy before it is checked.
            thread.join(1000);
            assertFalse(thread.isAlive());
        }
    }

    @Test
    public void countCheckWaitsForTheRightCount() throws Exception {
        // Probability 1 makes the prompt appear at the first chance.
        Options.probability = 1;
        start();
        dealUntil(() -> count().getVisibility() == View.VISIBLE);

        // A wrong number and an empty field must both flag "Falsch!" and keep the prompt; the
        // error is cleared first so the assert sees only this click's error.
        for (String wrong : new String[] {"999", ""}) {
            count().setError(null);
            count().setText(wrong);
            click(game, "Prüfen");
            assertEquals("Falsch!", String.valueOf(count().getError()));
            assertEquals(View.VISIBLE, count().getVisibility());
        }
        // After a wait and an idle, slot 2 is still empty, which shows that dealing stays halted
        // while the prompt is open.
        Thread.sleep(20);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(slot(2).getDrawable());

        // Lowered before answering so that the resumed dealing is not held again by a new prompt
        // before slot 2 fills.
        Options.probability = 0;
        count().setText(valueOfFirstCard());
        // Enter in the field answers like the Prüfen button; a right count hides the field and the
        // button and empties the text.
        count().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals(View.INVISIBLE, count().getVisibility());
        assertEquals(View.INVISIBLE, game.findViewById(R.id.submit).getVisibility());
        assertEquals("", count().getText().toString());
        dealUntil(() -> slot(2).getDrawable() != null);
    }

    @Test
    public void restartClearsTheTableAndCountsAfresh() throws Exception {
        Options.probability = 1;
        start();
        dealUntil(() -> count().getVisibility() == View.VISIBLE);
        // Stale input that the restart must clear.
        count().setText("7");

        click(game, "Neustart");
        // new Drawable[4] holds four nulls, meaning every slot is empty.
        assertArrayEquals(new Drawable[4], slots());
        assertEquals(View.INVISIBLE, count().getVisibility());
        assertEquals(View.INVISIBLE, game.findViewById(R.id.submit).getVisibility());
        assertEquals("", count().getText().toString());

        // The first prompt of the new deck wants that deck's first card alone.
        dealUntil(() -> count().getVisibility() == View.VISIBLE);
        count().setText(valueOfFirstCard());
        click(game, "Prüfen");
        assertEquals(View.INVISIBLE, count().getVisibility());
    }

    @Test
    public void noCardIsDealtWhilePaused() throws Exception {
        start();
        dealUntil(() -> slot(1).getDrawable() != null);
        // Pausing before the restart means the emptied table must stay empty through the wait and
        // idle; after resume, dealing starts again.
        controller.pause();
        click(game, "Neustart");
        Thread.sleep(30);
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(new Drawable[4], slots());

        controller.resume();
        dealUntil(() -> slot(1).getDrawable() != null);
    }

    @Test
    public void menuOpensOptionsWithTheCurrentValues() throws Exception {
        Options.waiting = 1234;
        Options.probability = 0.5;
        start();
        // The PopupMenu only supplies a Menu instance for onCreateOptionsMenu to fill.
        Menu menu = new PopupMenu(game, slot(1)).getMenu();
        game.onCreateOptionsMenu(menu);
        MenuItem item = menu.findItem(R.id.optionen);
        assertEquals("Optionen", item.getTitle().toString());
        // Selecting the item must report it as handled and start the Options activity, whose
        // intent is checked next.
        assertTrue(game.onOptionsItemSelected(item));

        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(Options.class.getName(), intent.getComponent().getClassName());
        Options options = Robolectric.buildActivity(Options.class, intent).setup().get();
        // The fields show the static values set before start.
        assertEquals("1234", ((EditText) options.findViewById(R.id.waiting)).getText().toString());
        assertEquals("0.5", ((EditText) options.findViewById(R.id.probability)).getText().toString());
    }

    @Test
    public void saveAppliesWritesAndIsLoadedOnTheNextStart() throws Exception {
        Options options = Robolectric.buildActivity(Options.class).setup().get();
        ((EditText) options.findViewById(R.id.waiting)).setText("");
        ((EditText) options.findViewById(R.id.probability)).setText("0.25");
        click(options, "Speichern");
        assertFalse(options.isFinishing());
        assertEquals(1, Options.waiting);

        ((EditText) options.findViewById(R.id.waiting)).setText("250");
        // With both fields valid, saving finishes the screen, applies the values and writes
        // "waiting;probability" to options.txt in the files directory.
        click(options, "Speichern");
        assertTrue(options.isFinishing());
        assertEquals(250, Options.waiting);
        assertEquals(0.25, Options.probability, 0);
        File saved = new File(options.getFilesDir(), "options.txt");
        assertEquals("250;0.25", new String(Files.readAllBytes(saved.toPath())));

        // Resets to the defaults so that the values seen after start can only have come from the
        // saved file.
        Options.waiting = 3000;
        Options.probability = 0.15;
        start();
        assertEquals(250, Options.waiting);
        assertEquals(0.25, Options.probability, 0);
    }

    @Test
    public void doppelkopfDeckHoldsTwoOfEachCardWorth240() {
        Game.appContext = RuntimeEnvironment.getApplication();
        Profile profile = new Profile("Doppelkopf");
        // Kreuz card values: 1 is worth 11, 9 is worth 0, 10 is worth 10, 11 is worth 2, 12 is
        // worth 3 and 13 is worth 4, which sum to 30; the card id serves as the failure message.
        Card[] kreuz = {Card.Kreuz1, Card.Kreuz9, Card.Kreuz10, Card.Kreuz11, Card.Kreuz12, Card.Kreuz13};
        int[] values = {11, 0, 10, 2, 3, 4};
        for (int i = 0; i < kreuz.length; i++) {
            assertEquals(kreuz[i].getId(), values[i], profile.getCardValue(kreuz[i]));
        }

        Deck deck = new Deck(profile);
        Map<Card, Integer> dealt = new EnumMap<>(Card.class);
        // 48 draws must yield 24 distinct cards with two copies each; the count of 240 is the sum
        // of all their values, and drawing past the end returns null without changing the count.
        for (int i = 0; i < 48; i++) {
            dealt.merge(deck.getNext(), 1, Integer::sum);
        }
        assertEquals(24, dealt.size());
        for (int copies : dealt.values()) {
            assertEquals(2, copies);
        }
        assertEquals(240, deck.getCount());
        assertNull(deck.getNext());
        assertEquals(240, deck.getCount());
    }
}
