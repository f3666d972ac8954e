/*
 * Renders each experiment as a card with its table name, date and mode, plus a nested ListView of
 * its readings. On every bind the readings are paired by ElementItem.convert2 for the experiment's
 * mode and handed to a new HistoryExperimentItemsAdapter. The nested list's height is then
 * adjusted from its children.
 */
package com.dorbenix.sparkwater.activity;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorbenix.sparkwater.R;
import com.dorbenix.sparkwater.models.ElementItem;
import com.dorbenix.sparkwater.models.ElementItem2;
import com.dorbenix.sparkwater.models.Experiment;
import com.dorbenix.sparkwater.utils.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HistoryExperimentsAdapter extends ArrayAdapter<Experiment> {
    private final Context context;
    private final int layoutResourceId;
    private final List<Experiment> data;
    public HistoryExperimentsAdapter(Context context, int layoutResourceId, List<Experiment> data) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.data = data;
        this.context = context;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused, which is why the nested list's adapter is replaced on every
        // bind below.
        View row = convertView;
        if(row == null)
        {
            LayoutInflater inflater = ((Activity)context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);
        }
        TextView tv_name = (TextView)row.findViewById(R.id.testName);
        TextView tv_mode = (TextView)row.findViewById(R.id.testMode);
        TextView tv_date = (TextView)row.findViewById(R.id.testDate);
        ListView lv = (ListView)row.findViewById(R.id.list);
        Experiment item = data.get(position);
        tv_name.setText(item.getTableName());
        tv_date.setText(item.getDate());
        tv_mode.setText(item.getMode().toString());
        ElementItem elements[] = item.getElements();
        // When elements is null, the nested list is emptied, so a recycled row shows no other
        // test's values.
        lv.setAdapter(null);
        if (elements != null) {
            ElementItem2 items[] = ElementItem.convert2(elements,item.getMode());
            // A new adapter is built on each bind, so all the formatting in its constructor runs
            // again whenever this row is rebound. The pairs are wrapped in an ArrayList to fit
            // that adapter's List parameter.
            HistoryExperimentItemsAdapter adapter = new HistoryExperimentItemsAdapter(context, R.layout.history_element_item,new ArrayList<ElementItem2>(Arrays.asList(items)));
            lv.setAdapter(adapter);
            // Called after setAdapter, so it works on the freshly bound items.
            utils.setListViewHeightBasedOnChildren(lv);
        }
        return row;
    }
}
