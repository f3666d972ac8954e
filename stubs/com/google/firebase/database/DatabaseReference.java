// Stand-in for com.google.firebase.database.DatabaseReference of the Firebase Realtime Database
// (not served by any registry): a path into the in-memory tree of the FirebaseDatabase stand-in.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Every listener call is posted to the main thread and skipped if the listener has been removed
 * by the time it runs.
 */
public class DatabaseReference
{
    private static final int CHILD_ADDED = 0;
    private static final int CHILD_CHANGED = 1;
    private static final int CHILD_REMOVED = 2;

    private final FirebaseDatabase database;
    private final String path;

    DatabaseReference(FirebaseDatabase database, String path)
    {
        this.database = database;
        this.path = path;
    }

    public DatabaseReference child(String pathString)
    {
        return new DatabaseReference(database, join(path, pathString));
    }

    /**
     * A child with a new unique key; nothing is written until a value is set under it.
     */
    public DatabaseReference push()
    {
        return child(database.nextPushKey());
    }

    /**
     * The last part of the path, or null for the root.
     */
    public String getKey()
    {
        if(path.isEmpty())
        {
            return null;
        }
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * Writes each value at its path (relative to this reference), then tells the child listeners
     * of every child that was added, changed or removed by the writes.
     */
    public Task<Void> updateChildren(Map<String, Object> update)
    {
        List<FirebaseDatabase.Listening> listenings = new ArrayList<>(database.childListenings);
        List<Object> before = new ArrayList<>();
        for(FirebaseDatabase.Listening listening : listenings)
        {
            before.add(FirebaseDatabase.copy(database.get(listening.path)));
        }
        for(Map.Entry<String, Object> entry : update.entrySet())
        {
            database.set(join(path, entry.getKey()), entry.getValue());
        }
        for(int i = 0; i < listenings.size(); i++)
        {
            FirebaseDatabase.Listening listening = listenings.get(i);
            postChildEvents(listening, before.get(i), database.get(listening.path));
        }
        return Tasks.forResult(null);
    }

    /**
     * onDataChange is called once with the value as it is now. The call is posted from a posted
     * task, so child events posted before it has run (such as those of a child listener added just
     * after this one) are delivered first.
     */
    public void addListenerForSingleValueEvent(final ValueEventListener listener)
    {
        final FirebaseDatabase.Listening listening = new FirebaseDatabase.Listening(path, listener);
        final DataSnapshot snapshot = new DataSnapshot(FirebaseDatabase.copy(database.get(path)));
        database.valueListenings.add(listening);
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                new Handler(Looper.getMainLooper()).post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if(database.valueListenings.remove(listening))
                        {
                            listener.onDataChange(snapshot);
                        }
                    }
                });
            }
        });
    }

    /**
     * onChildAdded is called for each child already there, then for later changes until the
     * listener is removed.
     */
    public ChildEventListener addChildEventListener(ChildEventListener listener)
    {
        FirebaseDatabase.Listening listening = new FirebaseDatabase.Listening(path, listener);
        database.childListenings.add(listening);
        postChildEvents(listening, null, database.get(path));
        return listener;
    }

    public void removeEventListener(ValueEventListener listener)
    {
        remove(database.valueListenings, listener);
    }

    public void removeEventListener(ChildEventListener listener)
    {
        remove(database.childListenings, listener);
    }

    private void remove(List<FirebaseDatabase.Listening> listenings, Object listener)
    {
        Iterator<FirebaseDatabase.Listening> it = listenings.iterator();
        while(it.hasNext())
        {
            FirebaseDatabase.Listening listening = it.next();
            if(listening.listener == listener && listening.path.equals(path))
            {
                it.remove();
            }
        }
    }

    /**
     * Compares the children of a node before and after; removals come first, then additions and
     * changes in key order.
     */
    private void postChildEvents(FirebaseDatabase.Listening listening, Object before, Object after)
    {
        Map<?, ?> oldChildren = before instanceof Map ? (Map<?, ?>)before : new TreeMap<String, Object>();
        Map<?, ?> newChildren = after instanceof Map ? (Map<?, ?>)after : new TreeMap<String, Object>();
        for(Map.Entry<?, ?> entry : oldChildren.entrySet())
        {
            if(!newChildren.containsKey(entry.getKey()))
            {
                postChildEvent(listening, CHILD_REMOVED, entry.getValue(), null);
            }
        }
        String previousChildName = null;
        for(Map.Entry<?, ?> entry : newChildren.entrySet())
        {
            if(!oldChildren.containsKey(entry.getKey()))
            {
                postChildEvent(listening, CHILD_ADDED, entry.getValue(), previousChildName);
            }
            else if(!oldChildren.get(entry.getKey()).equals(entry.getValue()))
            {
                postChildEvent(listening, CHILD_CHANGED, entry.getValue(), previousChildName);
            }
            previousChildName = (String)entry.getKey();
        }
    }

    private void postChildEvent(final FirebaseDatabase.Listening listening, final int event, Object value,
                                final String previousChildName)
    {
        final DataSnapshot snapshot = new DataSnapshot(FirebaseDatabase.copy(value));
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                if(!database.childListenings.contains(listening))
                {
                    return;
                }
                ChildEventListener listener = (ChildEventListener)listening.listener;
                if(event == CHILD_ADDED)
                {
                    listener.onChildAdded(snapshot, previousChildName);
                }
                else if(event == CHILD_CHANGED)
                {
                    listener.onChildChanged(snapshot, previousChildName);
                }
                else
                {
                    listener.onChildRemoved(snapshot);
                }
            }
        });
    }

    /**
     * Joins a path and a child path such as "/posts/uid/key", leaving out empty parts.
     */
    private static String join(String path, String child)
    {
        StringBuilder sb = new StringBuilder(path);
        for(String segment : child.split("/"))
        {
            if(segment.isEmpty())
            {
                continue;
            }
            if(sb.length() > 0)
            {
                sb.append('/');
            }
            sb.append(segment);
        }
        return sb.toString();
    }
}
