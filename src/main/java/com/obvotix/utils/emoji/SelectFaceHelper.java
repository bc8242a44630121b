/*
 * Fills the emoji panel's grid from EmojiParser's map, whose TreeMap keeps the hex keys sorted, so
 * grid positions follow that order, with the delete icon appended last. hexList is filled in the
 * same order as the icons, so a tapped position below its size maps directly to a token such as
 * "[1f604]". That token becomes a picture span through ParseEmojiMsgUtil and goes to the listener,
 * and the final position calls onFaceDeleted. The click handler calls the listener without a null
 * check, so setFaceOpreateListener has to run before the first tap.
 */
package com.obvotix.utils.emoji;

import android.content.Context;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.obvotix.app.R;
import com.obvotix.ui.base.adapter.BaseArrayAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Fills the emoji panel (a view holding the GridView msg_face_gv) with every emoji and, last, a
 * delete key. A tap on an emoji hands its token, drawn as the picture, to the listener.
 */
public class SelectFaceHelper {

    private Context context;
    private OnFaceOprateListener mFaceOpreateListener;
    /**
     * Hex keys in grid order. The list's size is the position of the delete key.
     */
    private List<String> hexList = new ArrayList<String>();

    public SelectFaceHelper(Context context, View toolView) {
        this.context = context;
        List<Integer> icons = new ArrayList<Integer>();
        for (Map.Entry<String, Integer> emoji : EmojiParser.getInstance(context).getEmojis().entrySet()) {
            hexList.add(emoji.getKey());
            icons.add(emoji.getValue());
        }
        icons.add(R.drawable.face_delete_select);
        GridView gridView = (GridView) toolView.findViewById(R.id.msg_face_gv);
        gridView.setAdapter(new FaceAdapter(context, icons));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With n emoji, positions 0 to n-1 are faces and position n is the delete icon.
                if (position < hexList.size()) {
                    mFaceOpreateListener.onFaceSelected(ParseEmojiMsgUtil.getExpressionString(
                            SelectFaceHelper.this.context, "[" + hexList.get(position) + "]"));
                } else {
                    mFaceOpreateListener.onFaceDeleted();
                }
            }
        });
    }

    public void setFaceOpreateListener(OnFaceOprateListener mOnFaceOprateListener) {
        this.mFaceOpreateListener = mOnFaceOprateListener;
    }

    public interface OnFaceOprateListener {
        void onFaceSelected(SpannableString spanEmojiStr);

        void onFaceDeleted();
    }

    private static class FaceAdapter extends BaseArrayAdapter<Integer> {

        FaceAdapter(Context context, List<Integer> icons) {
            super(context, icons);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.face_item, parent, false);
            }
            ((ImageView) convertView.findViewById(R.id.face_iv)).setImageResource(getItem(position));
            return convertView;
        }
    }
}
