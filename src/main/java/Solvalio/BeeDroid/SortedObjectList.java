/*
 * Holds a fixed number of objects in insertion order and sorts them lazily: add appends and clears
 * the sorted flag, sort orders the filled prefix once until the next add, and indexOf reads that
 * flag to choose between binary search and a linear scan. With a comparator, sorting goes through
 * a DefaultSorter and lookups match by comparison; without one, elements use natural ordering for
 * sorting and binary search but identity for the linear scan.
 */
package Solvalio.BeeDroid;

import java.util.Arrays;
import java.util.Comparator;

/**
 * Fixed-capacity object array that can sort itself, if needed.
 */
public class SortedObjectList
{
    /**
     * When assertions are off the checks in get and add are skipped and bad calls fall through to
     * the quiet handling below.
     */
    private static final boolean assertionsOff = !SortedObjectList.class.desiredAssertionStatus();
    private final Object[] items;
    private int size;
    private boolean sorted;
    private ArraySorter sorter;
    private Comparator comparator;

    public SortedObjectList()
    {
        // This list holds at most 8 items; the comparator version holds 32.
        items = new Object[8];
        size = 0;
        sorted = false;
        sorter = new DefaultSorter(this);
    }

    public SortedObjectList(Comparator comparator)
    {
        items = new Object[32];
        size = 0;
        this.comparator = comparator;
        sorted = false;
        sorter = new DefaultSorter(this);
    }

    public final Object get(int i)
    {
        if (!assertionsOff && i >= size)
        {
            throw new AssertionError();
        }
        // Negative indexes always return null; indexes at or past size do too when assertions are
        // off.
        if (i >= size || i < 0)
        {
            return null;
        } else
        {
            return items[i];
        }
    }

    public final void sort()
    {
        if (!sorted)
        {
            if (comparator != null)
            {
                sorter.sort(items, size, comparator);
            } else
            {
                // Without a comparator the items must implement Comparable, or Arrays.sort throws
                // ClassCastException.
                Arrays.sort(items, 0, size);
            }
            sorted = true;
        }
    }

    public final void add(Object obj)
    {
        if (!assertionsOff && size >= items.length)
        {
            throw new AssertionError("Array exhausted!");
        }
        // When full and assertions are off, the object is silently dropped and size stays put.
        if (size < items.length)
        {
            items[size] = obj;
            sorted = false;
            size = 1 + size;
        }
    }

    /**
     * Returns the index of the given object, or -1. Uses binary search when
     * sorted and holding more than 16 items, a linear scan otherwise.
     */
    public final int indexOf(Object obj)
    {
        int count = size;
        boolean isSorted = sorted;
        Object array[] = items;
        int result = -1;
        // For example, 20 sorted items use binary search, while 16 sorted items are scanned
        // linearly.
        if (isSorted && count > 16)
        {
            int found;
            if (comparator != null)
            {
                found = Arrays.binarySearch(array, obj, comparator);
            } else
            {
                found = Arrays.binarySearch(array, obj);
            }
            result = -1;
            // A negative binarySearch result means not found, so the method returns -1.
            if (found >= 0)
            {
                return found;
            }
        } else
        if (comparator != null)
        {
            int i = 0;
scan:
            do
            {
                if (i >= count)
                {
                    break;
                }
                int order = comparator.compare(array[i], obj);
                if (order == 0)
                {
                    return i;
                }
                // In sorted order nothing past a larger element can match.
                if (order > 0 && isSorted)
                {
                    break scan;
                }
                i++;
            } while (true);
        } else
        {
            for (int i = 0; i < count; i++)
            {
                // Matches by identity, not equals.
                if (array[i] == obj)
                {
                    return i;
                }
            }

        }
        return result;
    }
}
