/*
 * Feeds a list of kefu question-and-answer rows, parsed once from a JSON array string. Each row is
 * a vertical layout whose second child is the answer, which is the child that
 * ExpandableLayoutListView shows or hides on a tap.
 */
package com.quavizo.sdk.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavizo.sdk.utils.logger.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The kefu Q&A, a JSON array of {"question", "answer"}: a row each, the answer hidden at first.
 */
public class KefuAdapter extends BaseAdapter {

    private final Context context;
    private final List<String[]> items = new ArrayList<String[]>();

    public KefuAdapter(Context context, String kefuInfo) {
        this.context = context;
        // On any parse failure, including a null or empty string, the failure is logged and the
        // rows parsed so far are kept; a three-entry array whose second entry has no answer shows
        // one row.
        try {
            JSONArray array = new JSONArray(kefuInfo);
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                items.add(new String[]{item.getString("question"), item.getString("answer")});
            }
        } catch (Exception e) {
            LogUtil.d("no kefu items: " + e);
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is built on every call and convertView is ignored, so an expanded answer
        // collapses again whenever its row is rebuilt.
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.VERTICAL);
        // Padding is in raw pixels, not dp.
        row.setPadding(36, 36, 36, 36);
        TextView question = new TextView(context);
        question.setText(items.get(position)[0]);
        TextView answer = new TextView(context);
        answer.setText(items.get(position)[1]);
        answer.setVisibility(View.GONE);
        row.addView(question);
        row.addView(answer);
        return row;
    }
}
