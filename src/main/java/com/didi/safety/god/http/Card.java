package com.didi.safety.god.http;

import java.io.Serializable;

/**
 * One picture to take: the card side's code (such as "S1"), whether auto-detection is on, and the picture's description.
 */
public class Card implements Serializable {
    private String cardName;
    private int picAutoDect;
    private String cardImgDesc;

    public String getCardName() {
        return cardName;
    }

    public void setCardName(String cardName) {
        this.cardName = cardName;
    }

    public void setPicAutoDect(int picAutoDect) {
        this.picAutoDect = picAutoDect;
    }

    public String getCardImgDesc() {
        return cardImgDesc;
    }
}
