/*
 * Stand-in for the hometown and nearby server, which is outside: it keeps in memory what it is
 * told (read tweets, boxes that can be opened, praises, greetings and their messages, reports,
 * whether the user's profile is complete) and answers from it.
 */
package com.daltedex.smartdialer.retrofit;

import com.daltedex.smartdialer.retrofit.model.hometown.resultbean.HometownReceiveRewardBean;

import java.text.DateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class HometownServer {
    private static HometownServer sInst;

    private final Set<String> mReadTweets = new HashSet<>();
    private final Map<String, Integer> mOpenBoxes = new LinkedHashMap<>();
    private final Map<String, Integer> mPraises = new HashMap<>();
    private final Map<String, String> mGreetings = new HashMap<>();
    private final Map<String, String> mMessages = new HashMap<>();
    private final Set<String> mReports = new HashSet<>();
    private boolean mProfileComplete;

    public static synchronized HometownServer get() {
        if (sInst == null) {
            sInst = new HometownServer();
        }
        return sInst;
    }

    public synchronized void markRead(String tweetId) {
        mReadTweets.add(tweetId);
    }

    public synchronized boolean isRead(String tweetId) {
        return mReadTweets.contains(tweetId);
    }

    /** The box of this type can be opened once, for the given coins. */
    public synchronized void openBox(String type, int coins) {
        mOpenBoxes.put(type, coins);
    }

    /** The type of the first box that can be opened, or null. */
    public synchronized String openBoxType() {
        return mOpenBoxes.isEmpty() ? null : mOpenBoxes.keySet().iterator().next();
    }

    /** Claims the box of this type: its award, or null when it can't be opened. */
    public synchronized HometownReceiveRewardBean claimBox(String type) {
        Integer coins = mOpenBoxes.remove(type);
        return coins == null ? null : new HometownReceiveRewardBean(type, coins);
    }

    public synchronized void praise(String userId) {
        mPraises.put(userId, praiseCount(userId) + 1);
    }

    public synchronized int praiseCount(String userId) {
        Integer count = mPraises.get(userId);
        return count == null ? 0 : count;
    }

    /** Leaves the message to the user, who counts as greeted today, in the day format the list compares. */
    public synchronized void greet(String userId, String message) {
        mMessages.put(userId, message);
        mGreetings.put(userId, DateFormat.getDateInstance().format(new Date()));
    }

    public synchronized String messageTo(String userId) {
        return mMessages.get(userId);
    }

    public synchronized String greetedOn(String userId) {
        return mGreetings.get(userId);
    }

    public synchronized void report(String userId) {
        mReports.add(userId);
    }

    public synchronized boolean isReported(String userId) {
        return mReports.contains(userId);
    }

    public synchronized void setProfileComplete(boolean complete) {
        mProfileComplete = complete;
    }

    public synchronized boolean isProfileComplete() {
        return mProfileComplete;
    }
}
