/*
 * Sorts just the first count slots of an array in place with Arrays.sort; the owning list is kept
 * in a field.
 */
package Solvalio.BeeDroid;

import java.util.Arrays;
import java.util.Comparator;

/**
 * Sorts arrays with Arrays.sort and the given comparator.
 */
public final class DefaultSorter extends ArraySorter
{
    final SortedObjectList owner;

    public DefaultSorter(SortedObjectList list)
    {
        super();
        owner = list;
    }

    @Override
    public final void sort(Object array[], int count, Comparator comparator)
    {
        // Stopping at count keeps empty slots past a list's size out of the comparison.
        Arrays.sort(array, 0, count, comparator);
    }
}
