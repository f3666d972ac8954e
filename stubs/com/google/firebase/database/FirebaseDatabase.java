// Stand-in for com.google.firebase.database.FirebaseDatabase of the Firebase Realtime Database (not
// served by any registry): the database server, replaced by one tree held in memory for the life of
// the process and shared by all references.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * The tree is made of maps sorted by key; any other value is a leaf.
 */
public class FirebaseDatabase
{
    /**
     * A listener added at a path. Events still queued for it are dropped once it is removed.
     */
    static class Listening
    {
        final String path;
        final Object listener;

        Listening(String path, Object listener)
        {
            this.path = path;
            this.listener = listener;
        }
    }

    private static final FirebaseDatabase instance = new FirebaseDatabase();

    final List<Listening> valueListenings = new ArrayList<>();
    final List<Listening> childListenings = new ArrayList<>();
    private final TreeMap<String, Object> root = new TreeMap<>();
    private long pushCount = 0;

    private FirebaseDatabase()
    {
    }

    public static FirebaseDatabase getInstance()
    {
        return instance;
    }

    public DatabaseReference getReference()
    {
        return new DatabaseReference(this, "");
    }

    /**
     * Keys of the same length made from a counter, so they sort in the order they were made.
     */
    String nextPushKey()
    {
        pushCount++;
        return String.format(Locale.US, "-%019d", pushCount);
    }

    /**
     * The node at a path such as "posts/uid", or null when there is none.
     */
    Object get(String path)
    {
        Object node = root;
        for(String segment : path.split("/"))
        {
            if(segment.isEmpty())
            {
                continue;
            }
            if(!(node instanceof Map))
            {
                return null;
            }
            node = ((Map<?, ?>)node).get(segment);
        }
        return node;
    }

    /**
     * Writes a copy of the value at the path, making the nodes on the way; null removes the node.
     */
    @SuppressWarnings("unchecked")
    void set(String path, Object value)
    {
        String[] segments = path.split("/");
        Map<String, Object> node = root;
        for(int i = 0; i < segments.length - 1; i++)
        {
            Object child = node.get(segments[i]);
            if(!(child instanceof Map))
            {
                child = new TreeMap<String, Object>();
                node.put(segments[i], child);
            }
            node = (Map<String, Object>)child;
        }
        String key = segments[segments.length - 1];
        if(value == null)
        {
            node.remove(key);
        }
        else
        {
            node.put(key, copy(value));
        }
    }

    /**
     * Maps are copied into sorted maps, leaving out null values; other values are kept as they are.
     */
    static Object copy(Object value)
    {
        if(!(value instanceof Map))
        {
            return value;
        }
        TreeMap<String, Object> node = new TreeMap<>();
        for(Map.Entry<?, ?> entry : ((Map<?, ?>)value).entrySet())
        {
            if(entry.getValue() != null)
            {
                node.put(String.valueOf(entry.getKey()), copy(entry.getValue()));
            }
        }
        return node;
    }
}
