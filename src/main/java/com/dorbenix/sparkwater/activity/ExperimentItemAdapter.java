/*
 * Builds list rows for an array of experiments, showing each one's table name, date and mode, plus
 * its first element's value and a coloured dot. Each row is inflated fresh from the
 * test_result_item layout. The dot colour comes from AppData.getColorIndicator, given the value
 * and the colour indicators in the strip data that AppSharedBuffer returns for the experiment's
 * mode. The bitmap is stored by position in an array sized in the constructor.
 */
package com.dorbenix.sparkwater.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorbenix.sparkwater.AppData;
import com.dorbenix.sparkwater.AppSharedBuffer;
import com.dorbenix.sparkwater.R;
import com.dorbenix.sparkwater.models.Experiment;
import com.dorbenix.sparkwater.utils.utils;

public class ExperimentItemAdapter extends ArrayAdapter<Experiment> {
    private Context context;
    private int layoutResourceId;
    private Experiment data[] = null;
    private Bitmap bmps2[] = null;
    private int[] colors = null;
    private double [] values = null;
    public ExperimentItemAdapter(Context context, int layoutResourceId, Experiment[] data) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.data = data;
        // One bitmap slot per experiment, filled and read by the same position index in getView.
        bmps2 = new Bitmap[data.length];
        this.context = context;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored, so every call builds a new row and nothing from an earlier
        // binding carries over; no parent is passed to the inflater.
        View root=((Activity)context).getLayoutInflater().inflate(R.layout.test_result_item,null,true);
        Experiment item = data[position];
        TextView testName = (TextView)root.findViewById(R.id.testName);
        TextView testDate = (TextView)root.findViewById(R.id.testDate);
        TextView testMode = (TextView)root.findViewById(R.id.testMode);
        testName.setText(item.getTableName());
        testDate.setText(item.getDate());
        testMode.setText(item.getMode().toString());
        int count = item.getCount();
        // Only index 0 is bound, so a count of zero leaves the value and dot views as the layout
        // defines them, and later elements are not shown in this row.
        for(int i =0;i<count;i++) {
            if(i == 0) {
                TextView testItem = (TextView)root.findViewById(R.id.item_item1);
                TextView testValue = (TextView)root.findViewById(R.id.item_concentration1);
                ImageView testImage = (ImageView)root.findViewById(R.id.item_concentration_color1);
                // One decimal place with the default locale; for example 7.25 is shown as "7.3"
                // where the locale uses a dot separator.
                testValue.setText(String.format("%.1f",item.getElement(i).getValue()));
                // The first element's indicator dot, as on the results screen.
                bmps2[position] = utils.loadBitmap(context.getResources(), R.drawable.dot_icon, 60, 60,
                        AppData.getColorIndicator(item.getElement(i).getValue(),
                                AppSharedBuffer.getStripData(item.getMode()).colorIndicators[i]));
                testImage.setImageBitmap(bmps2[position]);
            }
        }
        return root;
    }
}
