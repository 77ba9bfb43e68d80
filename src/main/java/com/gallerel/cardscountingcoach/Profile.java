/*
 * Fixed rules for the drill, whatever name is passed in. It uses two sets, leaves out rank indices
 * 1 to 7, and gives each rank index a point value.
 */
package com.gallerel.cardscountingcoach;

public class Profile {

    private int setCount;
    private boolean[] without;
    private int[] values;

    public Profile(String name){

        setCount = 2;
        without = new boolean[13];
        for(int i=1; i<8; i++){
            without[i] = true;
        }

        values = new int[13];
        // Index 0 (rank 1) scores 11, index 9 (rank 10) scores 10, and indices 10 to 12 score 2, 3
        // and 4. Index 8 (rank 9) keeps 0.
        values[0] = 11;
        values[9] = 10;
        values[10] = 2;
        values[11] = 3;
        values[12] = 4;

    }

    public int getCardValue(Card card){
        return values[card.getNumber()];
    }

    public int getNumSets(){
        return setCount;
    }

    public int getSetSize(){
        int countWithout = 0;
        for(int i=0; i<13; i++){
            if(without[i]){
                countWithout++;
            }
        }
        // With these defaults seven indices are excluded, giving (13 - 7) * 4 = 24 cards per set.
        return (13-countWithout) * 4;
    }

    public boolean isCardWithin(Card card){
        return !without[card.getNumber()];
    }

}
