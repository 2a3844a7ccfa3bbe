package Solvalio.BeeDroid;

import java.util.Arrays;
import java.util.Comparator;

/**
 * Fixed-capacity object array that can sort itself, if needed.
 */
public class SortedObjectList
{
    /**
     * Read once when the class loads; the assertion checks in get() and add() run only when this
     * is false.
     */
    private static final boolean $assertionsOff = !SortedObjectList.class.desiredAssertionStatus();
    private final Object[] items;
    private int size;
    private boolean sorted;
    private ArraySorter sorter;
    private Comparator comparator;

    public SortedObjectList()
    {
        boolean flag = $assertionsOff;
        // Capacity is fixed at 8 here and 32 with a comparator; the array never grows.
        items = new Object[8];
        size = 0;
        sorted = false;
        sorter = new DefaultSorter(this);
    }

    public SortedObjectList(Comparator comparator1)
    {
        boolean flag = $assertionsOff;
        items = new Object[32];
        size = 0;
        comparator = comparator1;
        sorted = false;
        sorter = new DefaultSorter(this);
    }

    public final Object get(int i)
    {
        if (!$assertionsOff && i >= size)
        {
            throw new AssertionError();
        }
        // With assertions disabled, an index that is negative or not below size returns null
        // instead of failing.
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
                // Without a comparator, elements must be mutually Comparable or the sort throws.
                Arrays.sort(items, 0, size);
            }
            sorted = true;
        }
    }

    public final void add(Object obj)
    {
        if (!$assertionsOff && size >= items.length)
        {
            throw new AssertionError("Array exhausted!");
        }
        // When full and assertions are off, the object is silently dropped and size stays
        // unchanged.
        if (size < items.length)
        {
            items[size] = obj;
            // Any add clears the flag, so the next sort() sorts again.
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
        // Binary search is used only when the list is both sorted and holds more than 16 items.
        if (isSorted && count > 16)
        {
            int j;
            if (comparator != null)
            {
                j = Arrays.binarySearch(array, obj, comparator);
            } else
            {
                j = Arrays.binarySearch(array, obj);
            }
            result = -1;
            if (j >= 0)
            {
                return j;
            }
        } else
        if (comparator != null)
        {
            int k = 0;
scan:
            do
            {
                if (k >= count)
                {
                    break;
                }
                int l = comparator.compare(array[k], obj);
                if (l == 0)
                {
                    return k;
                }
                // In sorted order nothing past a larger element can match.
                if (l > 0 && isSorted)
                {
                    break scan;
                }
                k++;
            } while (true);
        } else
        {
            // Without a comparator the match is by identity (==), not equals().
            for (int i2 = 0; i2 < count; i2++)
            {
                if (array[i2] == obj)
                {
                    return i2;
                }
            }

        }
        return result;
    }
}
