package com.daltedex.smartdialer.retrofit.model.hometown.resultbean;

import java.io.Serializable;

/**
 * The award given for a claimed box.
 */
public class HometownReceiveRewardBean implements Serializable {
    public String type;
    public int coins;

    public HometownReceiveRewardBean(String type, int coins) {
        this.type = type;
        this.coins = coins;
    }
}
