package com.daltedex.smartdialer.retrofit.model.nearby;

import java.io.Serializable;

/**
 * A person near the user. canBePraise is 1 while a praise is still allowed, 0 once praised.
 */
public class NearbyPerson implements Serializable {
    public String userId;
    public String nickName;
    public String avatar;
    public String gender;
    public String ageGroup;
    public String distance;
    public String lastOnlineTime;
    public String sameOccupation;
    public String sameTag;
    public int praiseCount;
    public int canBePraise;
}
