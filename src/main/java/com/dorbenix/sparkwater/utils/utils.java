package com.dorbenix.sparkwater.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Bitmap, list and file helpers shared by the activities.
 */
public class utils
{
    /**
     * Decodes the drawable and scales it to w x h.
     */
    public static Bitmap loadBitmap2(Resources res, int id, int w, int h)
    {
        Bitmap bmp = BitmapFactory.decodeResource(res, id);
        return Bitmap.createScaledBitmap(bmp, w, h, true);
    }

    /**
     * A new mutable w x h bitmap showing the drawable's shape filled with the colour, made opaque.
     */
    public static Bitmap loadBitmap(Resources res, int id, int w, int h, int color)
    {
        Bitmap src = BitmapFactory.decodeResource(res, id);
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        paint.setColorFilter(new PorterDuffColorFilter(color | 0xFF000000, PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(src, null, new Rect(0, 0, w, h), paint);
        return bmp;
    }

    /**
     * Draws the text centred on the canvas: black with a white outline, so it reads on light and
     * dark colours, sized to fit the bitmap.
     */
    public static void drawTextOnBitmap(Canvas canvas, String text)
    {
        int w = canvas.getWidth();
        int h = canvas.getHeight();
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(h * 0.4f);
        float textWidth = paint.measureText(text);
        if(textWidth > w * 0.9f)
        {
            paint.setTextSize(paint.getTextSize() * w * 0.9f / textWidth);
        }
        float x = w / 2f;
        float y = h / 2f - (paint.ascent() + paint.descent()) / 2f;

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(paint.getTextSize() / 6f);
        paint.setColor(Color.WHITE);
        canvas.drawText(text, x, y, paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.BLACK);
        canvas.drawText(text, x, y, paint);
    }

    /**
     * Sets the list's height to the sum of its rows and dividers, so a list nested in another
     * list's row shows all of its rows.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView)
    {
        ListAdapter adapter = listView.getAdapter();
        if(adapter == null)
        {
            return;
        }
        int width = listView.getWidth();
        if(width <= 0)
        {
            width = listView.getResources().getDisplayMetrics().widthPixels;
        }
        int widthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int totalHeight = 0;
        for(int i=0; i<adapter.getCount(); i++)
        {
            View row = adapter.getView(i, null, listView);
            // A row with a fixed height is measured at it, as the list itself does.
            ViewGroup.LayoutParams rowParams = row.getLayoutParams();
            if(rowParams != null && rowParams.height > 0)
            {
                row.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(rowParams.height, View.MeasureSpec.EXACTLY));
            }
            else
            {
                row.measure(widthSpec, heightSpec);
            }
            totalHeight += row.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + listView.getDividerHeight() * Math.max(adapter.getCount() - 1, 0);
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    /**
     * The file's bytes in Base64, or null when the file cannot be read.
     */
    public static String getBase64Buffer(String path)
    {
        try
        {
            FileInputStream in = new FileInputStream(path);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int len;
            while((len = in.read(buffer)) != -1)
            {
                out.write(buffer, 0, len);
            }
            in.close();
            return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        }
        catch(IOException e)
        {
            return null;
        }
    }
}
