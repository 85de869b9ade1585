/*
 * Holds one hometown tweet and its author as plain public fields. Every nested type is
 * Serializable too, because Java serialization of a TweetModel fails on any non-null field whose
 * object is not.
 */
package com.daltedex.smartdialer.retrofit.model.hometown;

import java.io.Serializable;
import java.util.List;

/**
 * A hometown tweet with its author.
 */
public class TweetModel implements Serializable {
    public Tweet tweet;
    public User user;

    public static class Tweet implements Serializable {
        public String id;
        public String content;
        public List<String> pictures;
        public Video video;
    }

    public static class Video implements Serializable {
        public int playCount;
    }

    public static class User implements Serializable {
        public String userId;
        public String nickName;
        public String avatar;
        public String userLevelPic;
    }
}
