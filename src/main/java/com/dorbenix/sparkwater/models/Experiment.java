package com.dorbenix.sparkwater.models;

import com.dorbenix.sparkwater.AppData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One test: its name, date, strip mode and elements. In the database the elements are kept as one
 * string (see toStringNew), which fromStringNew turns back into elements after loading.
 */
public class Experiment
{
    private String tableName;
    private String date;
    private AppData.StripMode mode;
    private long unknownTable;
    private long count;
    private ElementItem[] elements;
    private String elementsString;

    /**
     * Used when the experiment is read back from the database.
     */
    public Experiment()
    {
    }

    public Experiment(String tableName, String date, AppData.StripMode mode, long unknownTable, long count,
                      ElementItem[] elements)
    {
        this.tableName = tableName;
        this.date = date;
        this.mode = mode;
        this.unknownTable = unknownTable;
        this.count = count;
        this.elements = elements;
    }

    public String getTableName()
    {
        return tableName;
    }

    public void setTableName(String tableName)
    {
        this.tableName = tableName;
    }

    public String getDate()
    {
        return date;
    }

    public void setDate(String date)
    {
        this.date = date;
    }

    public AppData.StripMode getMode()
    {
        return mode;
    }

    public void setMode(AppData.StripMode mode)
    {
        this.mode = mode;
    }

    public void setUnknownTable(long unknownTable)
    {
        this.unknownTable = unknownTable;
    }

    public int getCount()
    {
        return (int)count;
    }

    public void setCount(long count)
    {
        this.count = count;
    }

    public ElementItem[] getElements()
    {
        return elements;
    }

    public ElementItem getElement(int i)
    {
        return elements[i];
    }

    public void setElement(int i, ElementItem item)
    {
        elements[i] = item;
    }

    public void setElementsString(String elementsString)
    {
        this.elementsString = elementsString;
    }

    /**
     * What is written to the database. The elements are stored only when there are some.
     */
    public Map<String, Object> toMap()
    {
        Map<String, Object> result = new HashMap<>();
        result.put("tableName", tableName);
        result.put("date", date);
        result.put("mode", mode.name());
        result.put("unknownTable", unknownTable);
        result.put("count", count);
        if(elements != null)
        {
            result.put("elementsString", toStringNew());
        }
        return result;
    }

    /**
     * Elements joined by ';', each as "bigColor,smallColors,solver1,solver2,value" with the small
     * colours separated by spaces, e.g. "1971210,255 65280,0.5,0.7,0.7;...".
     */
    private String toStringNew()
    {
        StringBuilder sb = new StringBuilder();
        for(int i=0; i<elements.length; i++)
        {
            ElementItem item = elements[i];
            if(i > 0)
            {
                sb.append(';');
            }
            sb.append(item.getBigColor()).append(',');
            List<Integer> smallColors = item.getSmallColor();
            for(int j=0; j<smallColors.size(); j++)
            {
                if(j > 0)
                {
                    sb.append(' ');
                }
                sb.append(smallColors.get(j));
            }
            sb.append(',').append(item.getSolver1value());
            sb.append(',').append(item.getSolver2value());
            sb.append(',').append(item.getValue());
        }
        return sb.toString();
    }

    /**
     * Rebuilds the elements from the string read from the database. With no stored string the
     * elements are left as they are.
     */
    public void fromStringNew()
    {
        if(elementsString == null)
        {
            return;
        }
        if(elementsString.isEmpty())
        {
            elements = new ElementItem[0];
            return;
        }
        String[] parts = elementsString.split(";");
        elements = new ElementItem[parts.length];
        for(int i=0; i<parts.length; i++)
        {
            String[] fields = parts[i].split(",", -1);
            List<Integer> smallColors = new ArrayList<>();
            if(!fields[1].isEmpty())
            {
                for(String c : fields[1].split(" "))
                {
                    smallColors.add(Integer.parseInt(c));
                }
            }
            ElementItem item = new ElementItem(Integer.parseInt(fields[0]), smallColors,
                    Double.parseDouble(fields[2]), Double.parseDouble(fields[3]));
            item.setValue(Double.parseDouble(fields[4]));
            elements[i] = item;
        }
    }
}
