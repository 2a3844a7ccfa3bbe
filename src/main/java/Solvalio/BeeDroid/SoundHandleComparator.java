package Solvalio.BeeDroid;

import java.util.Comparator;

/**
 * Orders SoundHandles by ascending resourceId, with null handles sorted after every non-null
 * handle. Two nulls compare equal. SoundManager uses it to keep its loaded sounds sorted so it can
 * look them up by resource id.
 */
final class SoundHandleComparator implements Comparator
{
	public final int compare(Object obj1, Object obj2)
	{
		SoundHandle handle1 = (SoundHandle)obj1;
		SoundHandle handle2 = (SoundHandle)obj2;
		int compareResult = 0;

		if (handle1 == null && handle2 != null) {
			compareResult = 1;
		} else if (handle1 != null && handle2 == null) {
			compareResult = -1;
		} else if (handle1 != null && handle2 != null) {
			compareResult = handle1.resourceId - handle2.resourceId;
		}

		return compareResult;
	}

	SoundHandleComparator()
	{
	}	
}
