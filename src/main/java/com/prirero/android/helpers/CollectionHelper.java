/*
 * Null-tolerant collection utilities. nullToEmpty swaps null for an immutable empty collection.
 * removeNulls strips null elements in place, or from a copy when the input rejects changes.
 * deepMerge folds one nested map into another.
 */
package com.prirero.android.helpers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

public final class CollectionHelper
{
    private CollectionHelper()
    {
    }


    public static <T> List<T> nullToEmpty(@Nullable List<T> list)
    {
        return (list == null) ? Collections.<T>emptyList() : list;
    }

    public static <T> Collection<T> nullToEmpty(@Nullable Collection<T> collection)
    {
        return (collection == null) ? Collections.<T>emptyList() : collection;
    }

    public static <K, V> Map<K, V> nullToEmpty(@Nullable Map<K, V> map)
    {
        return (map == null) ? Collections.<K, V>emptyMap() : map;
    }

    /**
     * Mutates and returns the given collection. The contains check skips removeAll when there is
     * nothing to remove, so an unmodifiable collection without nulls comes back without throwing.
     */
    private static <T, C extends Collection<T>> C removeNullInner(C outputList)
    {
        //noinspection SuspiciousMethodCalls
        if (outputList.contains(null))
        {
            outputList.removeAll(Collections.singleton(null));
        }
        return outputList;
    }


    public static <T> List<T> removeNulls(List<T> list)
    {
        List<T> res;
        if (list == null)
        {
            res = Collections.emptyList();
        }
        else
        {
            try
            {
                // The result is either the caller's own list with nulls removed or a new ArrayList
                // when that list rejects changes, so the caller's list may or may not be modified.
                res = removeNullInner(list);
            }
            catch (UnsupportedOperationException e)
            {
                res = removeNullInner(new ArrayList<>(list));
            }
        }
        return res;
    }

    public static <T> Collection<T> removeNulls(Collection<T> collection)
    {
        Collection<T> res;
        if (collection == null)
        {
            res = Collections.emptyList();
        }
        else
        {
            try
            {
                res = removeNullInner(collection);
            }
            catch (UnsupportedOperationException e)
            {
                res = removeNullInner(new ArrayList<>(collection));
            }
        }
        return res;
    }

    /**
     * Convenience for building an Object array from varargs.
     */
    public static Object[] toArray(Object... objects)
    {
        return objects;
    }

    /**
     * Changes scopeContext in place. Maps present on both sides merge recursively, and lists
     * present on both sides are combined by merge. Any other update value, null included, replaces
     * or adds the key.
     */
    @SuppressWarnings("unchecked")
    public static void deepMerge(Map<String, Object> scopeContext, Map<String, Object> updateContext)
    {
        for (String key : updateContext.keySet())
        {
            Object updateValue = updateContext.get(key);

            if (scopeContext.containsKey(key))
            {
                Object value = scopeContext.get(key);
                if (value instanceof Map && updateValue instanceof Map)
                {
                    deepMerge((Map)value, (Map)updateValue);
                }
                else if (value instanceof List && updateValue instanceof List)
                {
                    List result = merge((List)value, (List)updateValue);
                    scopeContext.put(key, result);
                }
                else
                {
                    scopeContext.put(key, updateValue);
                }
            }
            else
            {
                scopeContext.put(key, updateValue);
            }

        }
    }

    /**
     * Removes from updateValue the elements already in input, then appends the rest to input and
     * returns it; both lists are modified. For example, input [a, b] and update [b, c] leave input
     * as [a, b, c] and update as [c].
     */
    private static List merge(List input, List updateValue)
    {
        updateValue.removeAll(input);
        input.addAll(updateValue);

        return input;
    }

}
