/*
 * Builds a shuffled shoe of the cards a Profile allows, repeated once per set. It deals them one
 * at a time and adds each dealt card's profile value to a running count.
 */
package com.gallerel.cardscountingcoach;

import java.util.ArrayList;
import java.util.Collections;

public class Deck {

    Profile profile;
    private ArrayList<Card> cards = new ArrayList<>();
    int index;
    int count;

    public Deck(Profile profile){
        this.profile = profile;

        // With the default Profile every card passes, so the shoe holds 24 * 2 = 48 cards.
        int numSets = profile.getNumSets();
        for(int i=0; i<numSets; i++){
            for(Card card : Card.values()){
                if(profile.isCardWithin(card)){
                    cards.add(card);
                }
            }
        }

        int cardCount = cards.size();
        for(int i=0; i<cardCount; i++){
            // Swaps each position with a random position from it to the end, so every order is
            // equally likely.
            Collections.swap(cards, i, i + (int) (Math.random() * (cardCount - i)));
        }

        index = 0;
        count = 0;
    }

    /**
     * Returns null once every card is dealt and leaves index and count unchanged. Otherwise it
     * advances index and adds the card's value, so getCount always covers exactly the cards dealt
     * so far.
     */
    public Card getNext(){
        Card card;
        if(index == cards.size()){
            card = null;
        }else{
            card = cards.get(index++);
            count += profile.getCardValue(card);
        }
        return card;
    }

    public int getCount(){
        return count;
    }

    public int getIndex(){
        return index;
    }

}
