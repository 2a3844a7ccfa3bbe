/*
 * Declares an abstract sort that takes an Object array, a length and a Comparator, for subclasses
 * to implement.
 */
package Solvalio.BeeDroid;

import java.util.Comparator;

public abstract class ArraySorter
{
	public abstract void sort(Object[] objects, int length, Comparator c);
}
