// Stand-in for the Google Now API client. No Google server is reached on this machine: the cards
// sent are kept in memory under the ids handed out for them.
package com.google.api.services.now;

import com.google.api.services.now.model.Card;

import java.util.LinkedHashMap;
import java.util.Map;

public final class Now {
    private static final Map<String, Card> cards = new LinkedHashMap<String, Card>();
    private static int nextId = 1;

    public static synchronized String insertCard(Card card) {
        String id = "card" + nextId++;
        cards.put(id, card);
        return id;
    }

    public static synchronized void updateCard(String id, Card card) {
        cards.put(id, card);
    }

    public static synchronized void deleteCard(String id) {
        cards.remove(id);
    }
}
