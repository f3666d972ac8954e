/*
 * Shows paired readings, two parameters per row. All formatting happens once in the constructor.
 * For each pair it reads the parameter name, colour indicator and text label from AppDataStrip's
 * static arrays, at index i*2 for the first item and i*2+1 for the second, and stores the results
 * in parallel arrays indexed by row. getView then copies those precomputed strings and colours
 * into the row's views, reusing convertView when the list offers one.
 */
package com.dorbenix.sparkwater.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorbenix.sparkwater.AppData;
import com.dorbenix.sparkwater.AppDataStrip;
import com.dorbenix.sparkwater.AppSharedBuffer;
import com.dorbenix.sparkwater.R;
import com.dorbenix.sparkwater.models.ElementItem;
import com.dorbenix.sparkwater.models.ElementItem2;

import java.util.List;

public class HistoryExperimentItemsAdapter extends ArrayAdapter<ElementItem2> {
    private final Context context;
    private  int[] color1,color2;
    private  String name1[],name2[];
    private String value1[], value2[];
    private final int layoutResourceId;
    private final List<ElementItem2> data;
    public HistoryExperimentItemsAdapter(Context context, int layoutResourceId, List<ElementItem2> data) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.data = data;
        this.context = context;
        this.color1 = new int[data.size()];
        this.color2 = new int[data.size()];
        this.name1 = new String[data.size()];
        this.name2 = new String[data.size()];
        this.value1 = new String[data.size()];
        this.value2 = new String[data.size()];
        // Row i maps to strip parameters 2i and 2i+1; for example row 2 uses indices 4 and 5.
        // AppDataStrip's arrays must therefore hold twice as many entries as there are rows, or
        // one fewer when the last pair has no second item.
        for(int i=0;i<data.size();i++) {
            ElementItem2 item = this.data.get(i);
            ElementItem itemv1 = item.getItem1();
            ElementItem itemv2 = item.getItem2();
            String displayvalue;
            // Called for each pair's mode before AppDataStrip's static arrays are read; its return
            // value is not kept.
            AppSharedBuffer.getStripData(item.mode);
            // A null item leaves its slots at the array defaults: colour 0 and null name and value
            // strings.
            if (itemv1 != null) {
                this.color1[i] = AppData.getColorIndicator(itemv1.getValue(), AppDataStrip.colorIndicators[i*2]);
                name1[i] = AppDataStrip.parameters[i*2];
                String text = AppData.getTextValue(itemv1.getValue(),AppDataStrip.xvalues[i*2],AppDataStrip.textvalues[i*2]);
                // Values get one decimal place, or three for the SG parameter; for example 1.0254
                // gives "1.0", but "1.025" for SG. A non-empty text label is appended in brackets
                // with padding spaces, as in "7.5   [label]   ".
                displayvalue = String.format("%.1f",itemv1.getValue());
                if (name1[i] == "SG"){
                    displayvalue = String.format("%.3f",itemv1.getValue());
                }
                if (text != ""){
                    displayvalue = displayvalue + "   [" + text + "]   ";
                }
                value1[i] = displayvalue;
            }
            // Same formatting as the first item, using the odd strip index.
            if (itemv2 != null) {
                this.color2[i] = AppData.getColorIndicator(itemv2.getValue(), AppDataStrip.colorIndicators[i*2+1]);
                name2[i] = AppDataStrip.parameters[i*2+1];
                String text = AppData.getTextValue(itemv2.getValue(),AppDataStrip.xvalues[i*2+1],AppDataStrip.textvalues[i*2+1]);
                displayvalue = String.format("%.1f",itemv2.getValue());
                if (name2[i] == "SG"){
                    displayvalue = String.format("%.3f",itemv2.getValue());
                }
                if (text != ""){
                    displayvalue = displayvalue + "   [" + text + "]   ";
                }
                value2[i] = displayvalue;
            }
        }
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The row may be a recycled one, so every view a previous binding set has to be
        // overwritten. For that reason the second column is cleared to empty text and a white
        // filter when the pair has no second item.
        View row = convertView;
        LayoutInflater inflater = ((Activity)context).getLayoutInflater();
        if(row == null)
        {
            row = inflater.inflate(layoutResourceId, parent, false);
        }
        ElementItem2 items = data.get(position);
        ElementItem itemv1 = items.getItem1();
        ElementItem itemv2 = items.getItem2();
        if(itemv1 != null) {
            TextView tv_name1 = (TextView)row.findViewById(R.id.item_item1);
            TextView tv_value1 = (TextView)row.findViewById(R.id.item_concentration1);
            ImageView imgColor1 = (ImageView)row.findViewById(R.id.item_concentration_color1);
            tv_value1.setText(value1[position]);
            tv_name1.setText(name1[position]);
            int color = color1[position];
            // Alpha is forced to 255 so the indicator is always opaque; for example 0x80FF0000 is
            // drawn as solid red.
            imgColor1.setColorFilter(Color.argb(255,Color.red(color),Color.green(color),Color.blue(color)));

        }
        TextView tv_name2 = (TextView)row.findViewById(R.id.item_item2);
        TextView tv_value2 = (TextView)row.findViewById(R.id.item_concentration2);
        ImageView imgColor2 = (ImageView)row.findViewById(R.id.item_concentration_color2);

        if(itemv2 != null) {
            tv_value2.setText(value2[position]);
            tv_name2.setText(name2[position]);
            int color = color2[position];
            imgColor2.setColorFilter(Color.argb(255,Color.red(color),Color.green(color),Color.blue(color)));
        } else{
            tv_value2.setText("");
            tv_name2.setText("");
            imgColor2.setColorFilter(Color.argb(255,255,255,255));
        }
        return row;
    }
}
