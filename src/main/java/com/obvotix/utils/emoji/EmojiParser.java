package com.obvotix.utils.emoji;

import android.content.Context;

import com.obvotix.app.R;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.TreeMap;

/**
 * Knows the emoji the app can draw: one drawable emoji_&lt;hex&gt; per code point. In text an
 * emoji is written as a token "[" hex "]", e.g. U+1F604 is "[1f604]".
 */
public class EmojiParser {

    private static final String PREFIX = "emoji_";
    private static EmojiParser instance;

    /** hex code point -> drawable id, sorted like the drawable names */
    private final Map<String, Integer> emojis = new TreeMap<String, Integer>();

    private EmojiParser() {
        try {
            for (Field field : R.drawable.class.getFields()) {
                if (field.getName().startsWith(PREFIX)) {
                    emojis.put(field.getName().substring(PREFIX.length()), field.getInt(null));
                }
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    public static synchronized EmojiParser getInstance(Context context) {
        if (instance == null) {
            instance = new EmojiParser();
        }
        return instance;
    }

    public Map<String, Integer> getEmojis() {
        return emojis;
    }

    /**
     * Replaces every unicode emoji that has a drawable with its token: "hi" followed by U+1F604
     * becomes "hi[1f604]". Other characters stay as they are.
     */
    public String parseEmoji(String text) {
        StringBuilder sb = new StringBuilder();
        int i = 0;
        while (i < text.length()) {
            int codePoint = text.codePointAt(i);
            String hex = String.format("%04x", codePoint);
            if (emojis.containsKey(hex)) {
                sb.append('[').append(hex).append(']');
            } else {
                sb.appendCodePoint(codePoint);
            }
            i += Character.charCount(codePoint);
        }
        return sb.toString();
    }
}
