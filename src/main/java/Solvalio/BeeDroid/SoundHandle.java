package Solvalio.BeeDroid;

/**
 * Pairs a SoundPool sound id with its resource id and the manager that loaded it.
 */
public final class SoundHandle
{
	public SoundHandle(SoundManager manager){
		this.manager = manager;
	}
	
	final SoundManager manager;
	public int soundId;
	public int resourceId;
}
