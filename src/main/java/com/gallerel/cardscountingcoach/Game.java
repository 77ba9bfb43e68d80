/*
 * Runs the counting drill. A background thread wakes every Options.waiting milliseconds and posts
 * a step to the main thread. That step deals the next Deck card into one of four image slots and,
 * with chance Options.probability, reveals the count field. While that field is visible or the
 * activity is paused, steps do nothing, so dealing halts until submit receives the Deck's exact
 * running count. restart replaces the Profile and Deck and clears the slots.
 */
package com.gallerel.cardscountingcoach;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

public class Game extends AppCompatActivity {

    private Profile p;
    private Deck d;

    private ImageView v1;
    private ImageView v2;
    private ImageView v3;
    private ImageView v4;

    private EditText count;
    private Button submit;

    /**
     * Set in onCreate before the first Deck is built, because Card's constructor loads its images
     * through it.
     */
    public static Context appContext;

    /**
     * Written by the lifecycle callbacks and read in isWaitingForCount, both on the main thread;
     * while it is true no card is dealt.
     */
    private boolean pause;
    /**
     * Volatile because GameThread reads it on its own thread to decide when to stop looping.
     */
    private volatile boolean destroyed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Loaded first so the saved delay and probability are in place before the thread starts
        // using them.
        Options.load(this);

        MobileAds.initialize(this,
                "ca-app-pub-0000000000000000~0000000000");

        // Must come before new Deck below, since building the Deck triggers Card's initialization.
        appContext = this;

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game);

        p = new Profile("Doppelkopf");
        d = new Deck(p);

        v1 = findViewById(R.id.imageView1);
        v2 = findViewById(R.id.imageView2);
        v3 = findViewById(R.id.imageView3);
        v4 = findViewById(R.id.imageView4);

        count = findViewById(R.id.count);
        submit = findViewById(R.id.submit);

        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // The thread starts itself in its constructor, and its loop ends once this activity is
        // destroyed.
        new GameThread();

        count.setOnKeyListener(new View.OnKeyListener(){
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event){
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        submit(submit);
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(count.getWindowToken(), 0);
                    }
                }
                // Returning false lets the field still handle the key itself.
                return false;
            }
        });

    }

    @Override
    public void onResume(){
        pause = false;
        super.onResume();
    }

    @Override
    public void onPause(){
        pause = true;
        super.onPause();
    }

    @Override
    public void onDestroy(){
        destroyed = true;
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        boolean handled = false;
        switch(item.getItemId()){
            case R.id.optionen:
                Intent intent = new Intent(this, Options.class);
                startActivity(intent);
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * Reads the index before dealing so the card lands in slot index mod 4. For example, index 4
     * puts the fifth card in v1 and clears v2 to v4, starting a new row of four. Once the deck is
     * exhausted getNext returns null and nothing changes, though the thread keeps posting steps.
     */
    public void next(){


        int index = d.getIndex();
        Card card = d.getNext();
        if(card != null) {
            if(index % 4 == 0){
                v1.setImageDrawable(card.getImage());
                v2.setImageDrawable(null);
                v3.setImageDrawable(null);
                v4.setImageDrawable(null);
            }else if(index % 4 == 1){
                v2.setImageDrawable(card.getImage());
            }else if(index % 4 == 2){
                v3.setImageDrawable(card.getImage());
            }else if(index % 4 == 3){
                v4.setImageDrawable(card.getImage());
            }
        }

    }

    /**
     * A blank or non-numeric entry counts as wrong. On a match the field and button hide, which
     * lets the next posted step deal again. On a miss they stay visible with an error, so dealing
     * stays halted.
     */
    public void submit(View v){

        boolean correct;
        try {
            correct = d.getCount() == Integer.parseInt(count.getText().toString());
        } catch (NumberFormatException e) {
            correct = false;
        }
        if(correct){
            count.setVisibility(View.INVISIBLE);
            submit.setVisibility(View.INVISIBLE);
            count.setText("");
        }else{
            count.setError("Falsch!", Resources.getSystem().getDrawable(android.R.drawable.ic_dialog_alert));
        }

    }

    /**
     * The fresh Deck is a new shuffle with count and index at zero. Hiding the count field resumes
     * dealing on the next step unless the activity is paused.
     */
    public void restart(View v){
        p = new Profile("Doppelkopf");
        d = new Deck(p);

        v1.setImageDrawable(null);
        v2.setImageDrawable(null);
        v3.setImageDrawable(null);
        v4.setImageDrawable(null);
        count.setVisibility(View.INVISIBLE);
        count.setText("");
        submit.setVisibility(View.INVISIBLE);
    }

    public void requestCount(){
        count.setVisibility(View.VISIBLE);
        submit.setVisibility(View.VISIBLE);
    }

    /**
     * The count field's visibility doubles as the flag that halts dealing.
     */
    public boolean isWaitingForCount(){
        return count.getVisibility() == View.VISIBLE || pause;
    }

    class GameThread extends Thread{

        GameThread(){
            start();
        }

        /**
         * Each pass sleeps and then posts one step; an interrupt is only logged and the step is
         * still posted.
         */
        public void run(){
            while(!destroyed){
                try {
                    sleep(Options.waiting);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                Handler refresh = new Handler(Looper.getMainLooper());
                refresh.post(new Runnable() {
                    public void run() {
                        // requestCount runs before next, so the card dealt in this same step is
                        // part of the count the user must enter.
                        if(isWaitingForCount() == false) {
                            if (Math.random() < Options.probability) {
                                requestCount();
                            }
                            next();
                        }
                    }
                });
            }
        }

    }
}
