package com.obvotix.utils.emoji;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Converts between emoji tokens ("[1f604]") and what is sent or shown.
 */
public class ParseEmojiMsgUtil {

    private static final Pattern TOKEN = Pattern.compile("\\[([0-9a-f]+)\\]");

    /**
     * Tokens of known emoji become their unicode characters: "hi[1f604]" becomes
     * "hi" followed by U+1F604. This is the text that is sent.
     */
    public static String convertToMsg(CharSequence cs, Context mContext) {
        Map<String, Integer> emojis = EmojiParser.getInstance(mContext).getEmojis();
        String text = cs.toString();
        Matcher matcher = TOKEN.matcher(text);
        StringBuffer sb = new StringBuffer();
        while (matcher.find()) {
            String hex = matcher.group(1);
            String replacement = emojis.containsKey(hex)
                    ? new String(Character.toChars(Integer.parseInt(hex, 16))) : matcher.group();
            matcher.appendReplacement(sb, Matcher.quoteReplacement(replacement));
        }
        matcher.appendTail(sb);
        return sb.toString();
    }

    /**
     * Draws each token of a known emoji as its picture; the token text stays underneath the
     * image span.
     */
    public static SpannableString getExpressionString(Context context, String str) {
        Map<String, Integer> emojis = EmojiParser.getInstance(context).getEmojis();
        SpannableString spannableString = new SpannableString(str);
        Matcher matcher = TOKEN.matcher(str);
        while (matcher.find()) {
            Integer resId = emojis.get(matcher.group(1));
            if (resId != null) {
                spannableString.setSpan(new ImageSpan(context, resId), matcher.start(), matcher.end(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannableString;
    }
}
