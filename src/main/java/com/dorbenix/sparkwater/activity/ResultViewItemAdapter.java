/*
 * Builds the result list with one row per element: a colour chip showing the measured value, the
 * element name, the value text with an optional bracketed label, and an indicator dot. The
 * constructor prepares the chip and dot bitmaps from AppData and from the strip data of the
 * current test mode. getView inflates a fresh row on every call and fills it from those arrays.
 * Tapping a row swaps it to a second layout with a horizontal strip of reference chips. Tapping a
 * chip replaces that element in the last experiment with the chip's value and colour, redraws the
 * row's bitmaps and swaps back.
 */
package com.dorbenix.sparkwater.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorbenix.sparkwater.AppData;
import com.dorbenix.sparkwater.AppDataStrip;
import com.dorbenix.sparkwater.AppSharedBuffer;
import com.dorbenix.sparkwater.R;
import com.dorbenix.sparkwater.models.ElementItem;
import com.dorbenix.sparkwater.models.Experiment;
import com.dorbenix.sparkwater.models.MyTag;
import com.dorbenix.sparkwater.utils.utils;

import cvlib.Color;

public class ResultViewItemAdapter extends ArrayAdapter<ElementItem> {

	private ElementItem[] data = null;
	private String[] elementnames = null;
	/**
	 * Static array of one chip bitmap per element, drawn with the value on the element's big
	 * colour. Each new adapter replaces the whole array, and chip taps overwrite single entries.
	 */
	private static Bitmap[] bmps = null;
	/**
	 * One indicator dot per element, tinted by AppData.getColorIndicator for that element's value.
	 */
	private Bitmap bmps2[] = null;
	private int count=0;
	private Bitmap editBmp;
	private static int item_idx, selected_value_idx;
	
	// Layout resource id
	private int layoutResourceId;
	private Context context;
	
	/**
	 * Static flags, one per element, telling whether that element's reference chips have already
	 * been added to a row. getView resets the flag whenever it builds a new row for that position.
	 */
	private static boolean [] addedImagesFlags;

	public ResultViewItemAdapter(Context context, int layoutResourceId,
			ElementItem []data) {
		super(context, layoutResourceId, data);
		this.layoutResourceId = layoutResourceId;
		this.data = data;

		// Every per-element array below is sized from data.length, and the strip tables are
		// indexed 0..count-1 with it. The strip data must therefore hold at least as many
		// parameters as there are elements.
		count = data.length;
		
		// Initialize
		elementnames = new String[count];
		bmps = new Bitmap[count];
		bmps2 = new Bitmap[count];
		
		// Element names come from the strip data for AppData.lastTestMode and are matched to data
		// by index.
		AppDataStrip stripData = AppSharedBuffer.getStripData(AppData.lastTestMode);
		
		addedImagesFlags = new boolean[count];
		
		// Store data
		for (int i = 0; i < count; i++) {
			elementnames[i] = stripData.parameters[i];
			addedImagesFlags[i] = false;
		}

		this.context = context;
		editBmp = utils.loadBitmap2(context.getResources(), R.drawable.edit_icon, 
				150, 150);

		// Create background bitmap.
		for (int i = 0; i < count; i++) {
			// The chip colour is the big colour at the same index in AppData.lastColorInfo.
			Color color_big = AppData.lastColorInfo.getBigColor(i);
			// Load Bitmap - Save to bmps[]
			bmps[i] = utils.loadBitmap(context.getResources(),
					R.drawable.user_selected_item, 60, 60, android.graphics.Color
							.argb(255, color_big.r, color_big.g, color_big.b));
			
			// Draw text on bitmap[i]
			Canvas canvas = new Canvas(bmps[i]);

					
			double value = data[i].getValue();
			// The value is shown with one decimal, so 7.26 gives "7.3". The == test compares the
			// String reference with the "SG" literal. Where it holds, three decimals are used, so
			// 1.0254 gives "1.025".
			String data_str = String.format("%.1f", value);
			if(elementnames[i] == "SG"){
				data_str =  String.format("%.3f", value);
			}
					
			utils.drawTextOnBitmap(canvas, data_str);

			// Create indicator dot bitmap.
			bmps2[i] = utils.loadBitmap(context.getResources(), R.drawable.dot_icon, 60, 60,
					AppData.getColorIndicator(value,stripData.colorIndicators[i]));
			
		}

	}

	/**
	 * convertView is never reused, so each call builds a new row with its own click listener and
	 * an empty chip strip.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		
		// Inflate the row layout
		View row = ((Activity) context).getLayoutInflater().inflate(R.layout.test_result_item, null, true);
		// A new row holds no chips yet.
		addedImagesFlags[position] = false;
		ImageView itemColor = (ImageView) row.findViewById(R.id.itemcolor);
		TextView itemName = (TextView) row.findViewById(R.id.item_item);
		TextView itemConcentration = (TextView) row.findViewById(R.id.item_concentration);
		ImageView itemConcentrationColor = (ImageView) row.findViewById(R.id.item_concentration_color);
		ImageView itemConcentrationEdit = (ImageView) row.findViewById(R.id.item_concentration_edit);
		
		itemColor.setImageBitmap(bmps[position]);
		itemName.setText(elementnames[position]);

		// AppData.getTextValue maps the value onto a label using this position's static x-value
		// and text tables.
		double [] xvalues = AppDataStrip.xvalues[position];
		String [] textValues = AppDataStrip.textvalues[position];
		
		// The row text comes from the element's value, as the row bitmaps do.
		String strText = AppData.getTextValue(
				data[position].getValue(),xvalues,textValues);
		
		
		String data_str = String.format("%.1f", data[position].getValue());
		if(elementnames[position] == "SG"){
			data_str =  String.format("%.3f", data[position].getValue());
		}
		
		// The label is appended unless strText is the same object as the "" literal. For example,
		// 7.3 with label L gives "7.3  [L]".
		if(strText != ""){
			data_str +=  "  [" + strText + "]";
		}
		
		itemConcentration.setText(data_str);
		itemConcentrationColor.setImageBitmap(bmps2[position]);
		itemConcentrationEdit.setImageBitmap(editBmp);


		// Clicking a row toggles it between layout1, which holds the chip, name, value and dot,
		// and layout2, which holds the reference strip.
		row.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// Edit mode - handle onClick event.
				System.out.println(" selected :");
				
				RelativeLayout layout1 = (RelativeLayout)v.findViewById(R.id.layout1);
				RelativeLayout layout2 = (RelativeLayout)v.findViewById(R.id.layout2);
				LinearLayout parentView = (LinearLayout)v.findViewById(R.id.scrollview_linearlayout);
				
				if(layout1.getVisibility()==View.VISIBLE){
					layout1.setVisibility(View.GONE);
					layout2.setVisibility(View.VISIBLE);
					
					HorizontalScrollView scrollView = (HorizontalScrollView)v.findViewById(R.id.scrollview);
					TextView item_item = (TextView) v.findViewById(R.id.item_item);
					
					String name = item_item.getText().toString();
					
					for(int i=0;i<count;i++){
						// The element is matched by its displayed name. The static per-element
						// flag makes the chips get added only the first time that row's strip
						// is opened.
						if(elementnames[i] == name && !addedImagesFlags[i]){
							addedImagesFlags[i] = true;
							// The strip colours and x-values used here come from the strip data
							// for the last experiment's mode.
							AppDataStrip stripData = AppSharedBuffer.getStripData(AppData.getLastExperiment().getMode());
							
							// One chip is made per reference colour, and colour j is paired with
							// xvalues[i][j], so xvalues[i] needs at least len entries.
							int len = stripData.colors[i].length;
							final int [] colors = stripData.colors[i];
							
							//add the image strip
							for(int j=0;j<len;j++){
								ImageView iv = new ImageView(context);
							
								// Each chip's tag carries the row view, the element index i, its
								// x-value and its position j. The chip listener reads these back
								// from the tag instead of capturing loop variables.
								double sv = stripData.xvalues[i][j];
								iv.setTag(new MyTag(v,i,sv,j));
								//^^^ save the row view and the elementItem index.
								
								Bitmap bmp = utils.loadBitmap(context.getResources(),
										R.drawable.user_selected_item, 
										60, 60, colors[j]);
								Canvas canvas = new Canvas(bmp);
								
								String data_str = String.format("%.1f", stripData.xvalues[i][j]);
								if(stripData.parameters[i] == "SG"){
									data_str =  String.format("%.3f", stripData.xvalues[i][j]);
								}
								
								utils.drawTextOnBitmap(canvas, data_str); // Set text on the image.
								
								iv.setImageBitmap(bmp);
								iv.setLayoutParams(new RelativeLayout.LayoutParams(
										150, 150));
								
								iv.setPadding(0, 0, /*margin*/ 20, 0);
								// Inserting at index j keeps the chips in strip order ahead of any
								// children already in the layout.
								parentView.addView(iv,j);
								
							
								iv.setOnClickListener(new View.OnClickListener() {
									public void onClick(View view) {
										
										
										// The listener replaces the element in the last experiment
										// with a new ElementItem. The new item takes the chip's
										// colour as its first colour and the chip's x-value as its
										// value, and keeps the old small colour and both solver
										// values.
										MyTag t = (MyTag)view.getTag();
										
										Experiment ex = AppData.getLastExperiment();
										ElementItem eItem = ex.getElement(t.idx);
										
										System.out.println("Selected int " + t.idx);
										
										int color = colors[t.xPosID];
										ElementItem newEItem = new ElementItem(color,eItem.getSmallColor(),
												eItem.getSolver1value(), eItem.getSolver2value());
										newEItem.setValue(t.value);
										ex.setElement(t.idx, newEItem);
										
										AppData.setLastExperiment(ex);
										
										System.out.println("Selected xPosID " + t.xPosID);
										System.out.println("Selected idx " + t.idx);
										
										// Load Bitmap and save to bmps[]
										bmps[t.idx] = utils.loadBitmap(context.getResources(),
												R.drawable.user_selected_item, 
												60, 60, color);
										
										// Draw text on bitmaps[t.idx]
										Canvas canvas = new Canvas(bmps[t.idx]);
										
										
										String data_str = String.format("%.1f", t.value);
										// Here the three-decimal format is chosen by element index
										// 6 rather than by name.
										if(t.idx == 6){
											data_str =  String.format("%.3f", t.value);
										}
										
										utils.drawTextOnBitmap(canvas, data_str);
										// The dot is recomputed for the newly chosen value so the
										// row's indicator matches it.
										int dotColorChange = AppData.getColorIndicator(t.value,AppDataStrip.colorIndicators[t.idx]);
										// Create indicator dot bitmap.
										System.out.println("dotColorChange = " + dotColorChange);
										bmps2[t.idx] = utils.loadBitmap(context.getResources(), R.drawable.dot_icon,
												60, 60, dotColorChange);
												
										
										
										/////////
										RelativeLayout layout1 = (RelativeLayout)t.view.findViewById(R.id.layout1);
										RelativeLayout layout2 = (RelativeLayout)t.view.findViewById(R.id.layout2);
										
										// If layout1 is visible, the row was collapsed in the
										// meantime, so the chip only re-expands it. Otherwise the
										// row's chip, dot and value text are updated in place and
										// the row collapses back to layout1.
										if(layout1.getVisibility() == View.VISIBLE){
											layout1.setVisibility(View.GONE);
											layout2.setVisibility(View.VISIBLE);
											
										}
										else{
											
											ImageView itemColor = (ImageView) layout1.findViewById(R.id.itemcolor);
											itemColor.setImageBitmap(bmps[t.idx]);
											
											ImageView item_concentration_color = (ImageView) layout1.findViewById(R.id.item_concentration_color);
											item_concentration_color.setImageBitmap(bmps2[t.idx]);
											
											itemColor.setImageBitmap(bmps[t.idx]);
											
											TextView item_concentration = (TextView) layout1.findViewById(R.id.item_concentration);
											double [] xvalues = AppDataStrip.xvalues[t.idx];
											String [] textValues = AppDataStrip.textvalues[t.idx];
											
											String strText = AppData.getTextValue(
													t.value,xvalues,textValues);
											
											// One decimal, or three for SG, as in getView.
											String data_str2 = String.format("%.1f", t.value);
											if(elementnames[t.idx] == "SG"){
												data_str2 =  String.format("%.3f", t.value);
											}
											if(strText != ""){
												data_str2 +=  "  [" + strText + "]";
											}
											
											item_concentration.setText(data_str2);
												
											layout1.setVisibility(View.VISIBLE);
											layout2.setVisibility(View.GONE);
											
										}
										
										
										
										
									}
								});
								
				            }
							
							// The loop stops at the first matching element, so a single tap adds
							// at most one strip.
							break;
						}
					}
				}
				else{
					// Tapping an open row collapses it. Its chips stay in the layout and its flag
					// stays set, so reopening the row shows them again without adding them twice.
					layout1.setVisibility(View.VISIBLE);
					layout2.setVisibility(View.GONE);
				}
				
				
			}
		});


		return row;

	}

}
