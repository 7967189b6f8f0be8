/*
 * Keeps a static table from integer task types to display strings built from string resources,
 * plus one stored card-array string, and maps full card codes to those integers. initCardsInfo
 * fills both pieces of shared state, getTaskDesc and getTaskArray read them, and clear empties
 * them, so descriptions exist only after initCardsInfo has run. createRandomCard builds the Card
 * list for a single-letter code, randomizing the order of the first two entries.
 */
package com.didi.safety.god.task;

import android.app.Activity;
import android.content.Context;
import android.util.SparseArray;

import com.didi.safety.god.R;
import com.didi.safety.god.http.Card;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class TaskType {

    public static final String JSZ               = "J";
    public static final String XSZ               = "X";
    public static final String SFZ               = "S";
    public static final String CAR               = "C";


    /**
     * Static, so shared by every caller; keys are the integers from convertToLocalType, including
     * -1 and -2.
     */
    private static SparseArray<String> cardsInfo = new SparseArray<>();
    private static String cardArray;

    /**
     * Resets the array to an empty string, not null, so getTaskArray returns "" after a clear.
     */
    public static void clear() {
        cardArray = "";
        cardsInfo.clear();
    }

    /**
     * Returns null for any type never put into the table; initCardsInfo puts only 1 to 9, -1 and
     * -2.
     */
    public static String getTaskDesc(int type) {
        return cardsInfo.get(type);
    }

    public static void setTaskArray(String array) {
        cardArray = array;
    }

    public static String getTaskArray() {
        return cardArray;
    }

    public static void putTaskType(int type, String desc) {
        cardsInfo.put(type, desc);
    }

    /**
     * Overwrites keys without clearing, so entries put earlier under other keys stay. Several
     * descriptions join two resources, e.g. type 1 is safety_god_driving_lis followed by
     * safety_god_detection_card_pre1.
     */
    public static void initCardsInfo(String cardArray, Activity activity) {

        TaskType.setTaskArray(cardArray);
        TaskType.putTaskType(1,
                activity.getString(R.string.safety_god_driving_lis) + activity.getString(R.string.safety_god_detection_card_pre1));
        TaskType.putTaskType(2,
                activity.getString(R.string.safety_god_driving_lis) + activity.getString(R.string.safety_god_detection_card_pre2));
        TaskType.putTaskType(3,
                activity.getString(R.string.safety_god_vehicle_lis) + activity.getString(R.string.safety_god_detection_card_pre1));
        TaskType.putTaskType(4,
                activity.getString(R.string.safety_god_vehicle_lis_b));

        TaskType.putTaskType(5,
                activity.getString(R.string.safety_god_vehicle_lis) + activity.getString(R.string.safety_god_detection_card_pre2));

        TaskType.putTaskType(6,
                activity.getString(R.string.safety_god_id) + activity.getString(R.string.safety_god_detection_id_card_pre1));

        TaskType.putTaskType(7,
                activity.getString(R.string.safety_god_id) + activity.getString(R.string.safety_god_detection_id_card_pre2));

        TaskType.putTaskType(8,
                activity.getString(R.string.safety_god_car));

        TaskType.putTaskType(9,
                activity.getString(R.string.safety_god_car_plate));

        TaskType.putTaskType(-1,
                activity.getString(R.string.safety_god_wycj));

        TaskType.putTaskType(-2,
                activity.getString(R.string.safety_god_wycy));

    }

    /**
     * Matches only a bare code, not a suffixed one such as "J1"; unmatched codes give "", and a
     * null code throws as any String switch does.
     */
    public static String getSimpleName(Context activity, String type) {
        switch (type) {
            case JSZ:
                return activity.getString(R.string.safety_god_driving_lis);
            case SFZ:
                return activity.getString(R.string.safety_god_id);
            case CAR:
                return activity.getString(R.string.safety_god_car);
            case XSZ:
                return activity.getString(R.string.safety_god_vehicle);
            case "WJ":
                return activity.getString(R.string.safety_god_wycj);
            case "WY":
                return activity.getString(R.string.safety_god_wycy);
        }

        return "";
    }

    /**
     * The mapping does not follow the suffix order, e.g. "X2" gives 5 and "X3" gives 4; unknown
     * codes give 0.
     */
    public static int convertToLocalType(String type) {
        switch (type) {
            case "J1":
                return 1;
            case "J2":
                return 2;
            case "X1":
                return 3;
            case "X2":
                return 5;
            case "X3":
                return 4;
            case "S1":
                return 6;
            case "S2":
                return 7;
            case "C1":
                return 8;
            case "C2":
                return 88;
            case "WJ1":
                return -1;
            case "WY1":
                return -2;
            case "VIN1":
                return 12;
        }
        return 0;
    }

    /**
     * Only "WJ" and "WY" create cards with auto-detect set to 0; other listed codes set 1.
     * Unlisted codes, including full names like "J1", give an empty list.
     */
    public static List<Card> createRandomCard(String type) {

        switch (type) {
            case "J":
                return createCards("J", 2, 1);
            case "S":
                return createCards("S", 2, 1);
            case "X":
                return createCards("X", 3, 1);
            case "C":
                return createCards("C", 1, 1);
            case "WY":
            case "WJ":
                return createCards(type, 1, 0);
        }
        return new ArrayList<>();
    }

    /**
     * Names each card as the type plus a digit. need is 1 or 2 and picks which of digits 1 and 2
     * comes first, so "S" with need 2 gives S2, S1; for size 3 digit 3 is always last, e.g. X2,
     * X1, X3. Size 1 always uses digit 1, and other sizes return an empty list.
     */
    private static List<Card> createCards(String type, int size, int autoCanDect) {
        List<Card> cards = new ArrayList<>(size);
        Random random = new Random();
        int need = random.nextInt(2) + 1;
        if (size == 1) {
            Card card = new Card();
            card.setPicAutoDect(autoCanDect);
            card.setCardName(type + "1");
            cards.add(card);
        } else if (size == 2) {
            Card card = new Card();
            card.setPicAutoDect(autoCanDect);
            card.setCardName(type + need);
            cards.add(card);
            Card card1 = new Card();
            card1.setPicAutoDect(autoCanDect);
            card1.setCardName(type + (need == 1 ? 2 : 1));
            cards.add(card1);
        } else if (size == 3) {
            Card card = new Card();
            card.setPicAutoDect(autoCanDect);
            card.setCardName(type + need);
            cards.add(card);
            Card card1 = new Card();
            card1.setPicAutoDect(autoCanDect);
            card1.setCardName(type + (need == 1 ? 2 : 1));
            cards.add(card1);
            Card card2 = new Card();
            card2.setPicAutoDect(autoCanDect);
            card2.setCardName(type + 3);
            cards.add(card2);
        }
        return cards;
    }

}
