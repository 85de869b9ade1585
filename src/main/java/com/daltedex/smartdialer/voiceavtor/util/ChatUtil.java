package com.daltedex.smartdialer.voiceavtor.util;

import com.daltedex.dialer.base.pref.PrefUtil;

public class ChatUtil {

    /** Keeps where the chat with this user came from. */
    public static void saveUserSource(String userId, int source) {
        PrefUtil.setKey("chat_user_source_" + userId, source);
    }
}
