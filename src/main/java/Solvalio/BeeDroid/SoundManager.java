package Solvalio.BeeDroid;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

/**
 * Loads sounds into a SoundPool of four streams, once per resource id, and plays them at full
 * volume once enable has been called. loadSound searches the resourceId-sorted loadedSounds list
 * with a reused lookupHandle and loads only on a miss, re-sorting after each add so that later
 * lookups stay ordered. The first play after construction or after stopAll also starts that sound
 * looping silently and records its stream id in streamIds. stopAll stops and clears those recorded
 * streams.
 */
public final class SoundManager
{
	public SoundManager(Context context){
		soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
		loadedSounds = new SortedObjectList(handleComparator);
		handlePool = new SortedObjectList();
		lookupHandle = new SoundHandle(this);
		streamIds = new int[4];
		for(int i = 0; i < streamIds.length; i++) streamIds[i] = -1;
		
		this.context = context;
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// Current music volume over the maximum, computed as a float: 7 of 15 gives about 0.467.
		volume = audioManager.getStreamVolume(audioManager.STREAM_MUSIC);
		volume /= audioManager.getStreamMaxVolume(audioManager.STREAM_MUSIC);
	}
	
	public final SoundHandle loadSound(int resourceId)
	{
		lookupHandle.resourceId = resourceId;
		SoundHandle result;
		int index = loadedSounds.indexOf(lookupHandle);
		if(index < 0){
			result = new SoundHandle(this);
			result.resourceId = resourceId;
			result.soundId = soundPool.load(context, resourceId, 1);
			loadedSounds.add(result);
			loadedSounds.sort();
			return result;
		}
		
		return (SoundHandle)loadedSounds.get(index);
	}
	
	public final synchronized int play(SoundHandle handle){
		// Before enable, play does nothing and returns -1.
		if(!loaded) return -1;
		
		int streamId;
		if(!loopStarted){
			loopStarted = true;
			// Both volumes at 0 and loop -1 give an endless silent stream, whose id goes into the
			// first free slot; if all four slots are taken, the id is not recorded.
			streamId = soundPool.play(handle.soundId, 0.f, 0.f, 1, -1, 1.0f);
			for(int i = 0 ; i < this.streamIds.length ; i++){
				if(streamIds[i] < 0){
					this.streamIds[i] = streamId;
					break;
				}
			}
		}	
		
		// SoundPool returns a non-zero stream id on success and 0 on failure.
		streamId = soundPool.play(handle.soundId, 1.0f, 1.0f, 1, 0, 1.0f);
		return streamId;
	}
	
	public final void stopAll(){
		loopStarted = false;
		for(int i = streamIds.length - 1; i >= 0; i--){
			if(streamIds[i] >= 0){
				int streamId = streamIds[i];
				soundPool.stop(streamId);
				// Clears the first slot that holds the stopped id.
				for(int j=0; j < streamIds.length; j++){
					if(streamIds[j] == streamId){
						streamIds[j] = -1;
						break;
					}	
				}
			}
		}
	}
	
	public final synchronized void enable(){
		loaded = true;
	}
	
	private int[] streamIds;
	private SoundPool soundPool;
	private SortedObjectList loadedSounds;
	private SortedObjectList handlePool;
	private SoundHandle lookupHandle;
	private Context context;
	private AudioManager audioManager = null;
	private float volume = 0.0f;
	private boolean loaded;
	private static final SoundHandleComparator handleComparator = new SoundHandleComparator();
	boolean loopStarted = false;
}
