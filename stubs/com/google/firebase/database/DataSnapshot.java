// Stand-in for com.google.firebase.database.DataSnapshot of the Firebase Realtime Database (not
// served by any registry): a copy of one node of the in-memory tree.
package com.google.firebase.database;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

/**
 * The value of a node when it was read: a map for a node with children, otherwise the stored
 * value, or null for a missing node.
 */
public class DataSnapshot
{
    private final Object value;

    DataSnapshot(Object value)
    {
        this.value = value;
    }

    public long getChildrenCount()
    {
        if(value instanceof Map)
        {
            return ((Map<?, ?>)value).size();
        }
        return 0;
    }

    /**
     * A node with children becomes an object of the class, made with its public no-argument
     * constructor: each key goes to the public one-argument setter set<Key>, or else to the public
     * field named key; keys with neither are ignored. Any other value is returned as stored, after
     * the conversions of convert.
     */
    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> valueType)
    {
        if(value == null)
        {
            return null;
        }
        if(value instanceof Map && !valueType.isInstance(value))
        {
            return toObject((Map<String, Object>)value, valueType);
        }
        return (T)convert(value, valueType);
    }

    private static <T> T toObject(Map<String, Object> map, Class<T> valueType)
    {
        try
        {
            T object = valueType.getConstructor().newInstance();
            for(Map.Entry<String, Object> entry : map.entrySet())
            {
                String key = entry.getKey();
                Method setter = findSetter(valueType, "set" + Character.toUpperCase(key.charAt(0)) + key.substring(1));
                if(setter != null)
                {
                    setter.invoke(object, convert(entry.getValue(), setter.getParameterTypes()[0]));
                    continue;
                }
                Field field;
                try
                {
                    field = valueType.getField(key);
                }
                catch(NoSuchFieldException e)
                {
                    continue;
                }
                field.set(object, convert(entry.getValue(), field.getType()));
            }
            return object;
        }
        catch(ReflectiveOperationException e)
        {
            throw new RuntimeException("Cannot make a " + valueType.getName() + " from the data", e);
        }
    }

    private static Method findSetter(Class<?> valueType, String name)
    {
        for(Method method : valueType.getMethods())
        {
            if(method.getName().equals(name) && method.getParameterTypes().length == 1)
            {
                return method;
            }
        }
        return null;
    }

    /**
     * A number becomes the numeric type asked for (int, long, double, float or their boxes), a
     * string becomes the enum constant of that name; any other value is returned as it is.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object convert(Object value, Class<?> type)
    {
        if(value instanceof Number)
        {
            Number number = (Number)value;
            if(type == int.class || type == Integer.class)
            {
                return number.intValue();
            }
            if(type == long.class || type == Long.class)
            {
                return number.longValue();
            }
            if(type == double.class || type == Double.class)
            {
                return number.doubleValue();
            }
            if(type == float.class || type == Float.class)
            {
                return number.floatValue();
            }
        }
        if(value instanceof String && type.isEnum())
        {
            return Enum.valueOf((Class)type, (String)value);
        }
        return value;
    }
}
