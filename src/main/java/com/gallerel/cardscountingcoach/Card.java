/*
 * Defines the twenty-four cards, six ranks (1 and 9 to 13) in each of four suits. Each card holds
 * its id, a zero-based rank index and the drawable resource named exactly like that id.
 */
package com.gallerel.cardscountingcoach;

import android.graphics.drawable.Drawable;

public enum Card{

    Karo1 ("a1"),
    Karo9 ("a9"),
    Karo10("a10"),
    Karo11("a11"),
    Karo12("a12"),
    Karo13("a13"),

    Herz1 ("h1"),
    Herz9 ("h9"),
    Herz10("h10"),
    Herz11("h11"),
    Herz12("h12"),
    Herz13("h13"),

    Pik1 ("p1"),
    Pik9 ("p9"),
    Pik10("p10"),
    Pik11("p11"),
    Pik12("p12"),
    Pik13("p13"),

    Kreuz1 ("k1"),
    Kreuz9 ("k9"),
    Kreuz10("k10"),
    Kreuz11("k11"),
    Kreuz12("k12"),
    Kreuz13("k13");

    private Drawable img;
    private int number;
    private String id;

    Card(String id){
        // Drops the first character and shifts the rank to a zero-based index into Profile's
        // 13-slot arrays, e.g. "a10" gives 9 and "h1" gives 0.
        number = Integer.parseInt(id.substring(1)) - 1;
        this.id = id;
        // Runs when the enum is first used, so Game.appContext must already be set by then.
        img = Game.appContext.getResources().getDrawable(Game.appContext.getResources().getIdentifier(id, "drawable", Game.appContext.getPackageName()));
    }

    public Drawable getImage(){
        return img;
    }
    public int getNumber() {
        return number;
    }

    public String getId(){
        return id;
    }


}
