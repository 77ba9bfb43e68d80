/*
 * Holds the drill's settings as static fields read by Game: waiting is the delay in milliseconds
 * between steps, and probability is the chance per step of asking for the count. load reads them
 * from a single line "waiting;probability" in the app's private files. The screen shows the
 * current values, and save parses, stores and closes.
 */
package com.gallerel.cardscountingcoach;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;

public class Options extends AppCompatActivity {

    public static int waiting = 3000;
    public static double probability = 0.15;

    private EditText wait;
    private EditText prob;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_options);

        wait = findViewById(R.id.waiting);
        prob = findViewById(R.id.probability);

        wait.setText(waiting + "");
        prob.setText(probability + "");

    }

    /**
     * Both parts are split at the first semicolon, e.g. "2000;0.3" sets a two-second delay and a
     * 30% chance. A missing file leaves the current values, and so does a waiting value that does
     * not parse. If only the probability fails to parse, the new waiting value stays.
     */
    public static void load(Context context){
        try {

            BufferedReader fis = new BufferedReader(new FileReader(context.getFilesDir() + "/options.txt"));
            String data = fis.readLine();
            fis.close();

            waiting = Integer.parseInt(data.substring(0, data.indexOf(";")));
            probability = Double.parseDouble(data.substring(data.indexOf(";")+1));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NumberFormatException e){
            e.printStackTrace();
        }
    }

    public void save(View v){

        // The static fields change before the write, so the new values apply in this process even
        // if saving fails. An entry that does not parse writes nothing and keeps the screen open
        // (if only the probability fails, waiting is already updated).
        try {
            waiting = Integer.parseInt(wait.getText().toString());
            probability = Double.parseDouble(prob.getText().toString());
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return;
        }

        try {
            FileOutputStream fos = openFileOutput("options.txt", Context.MODE_PRIVATE);
            // Writes the same "waiting;probability" line that load parses, replacing the earlier
            // file contents.
            fos.write((waiting + ";" + probability).getBytes());
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Closes the screen even when the write failed.
        finish();
    }

}
