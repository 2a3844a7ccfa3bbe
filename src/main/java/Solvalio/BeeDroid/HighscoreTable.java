/*
 * Keeps a ten-slot highscore table in descending score order, read from the private "Highscore"
 * SharedPreferences under the keys name0 to name9 and score0 to score9. Unset slots load as "no
 * name" with score 0. addScore finds the first slot whose score is not above the new one, shifts
 * the lower entries down and drops the last, then writes all ten entries back.
 * qualifiesForHighscore applies the same test without changing anything.
 */
package Solvalio.BeeDroid;

import android.content.Context;
import android.content.SharedPreferences;

public final class HighscoreTable
{
	public HighscoreTable(Context context)
	{
		prefs = context.getSharedPreferences("Highscore", Context.MODE_PRIVATE);
		names = new String[10];
		scores = new long[10];
		
		for(int i = 0; i < 10; i++)
		{
			names[i] = prefs.getString("name" + i, "no name");
			scores[i] = prefs.getLong("score" + i, 0);
		}
	}
	
	public final String getName(int nameIndex)
	{
		return names[nameIndex];
	}
	
	public final boolean addScore(String defaultName, long score)
	{
		int slot;
		for(slot = 0; slot < 10; slot++)
		{
			// Ties go above the existing entry: with scores 500, 300, 300, a new 300 takes slot 1.
			if(score >= scores[slot]) break;
		}
		
		// Reached only when the score is below all ten entries, which with unset slots at 0 means
		// a negative score.
		if(slot == 10) return false;
		
		// Shift the lower entries down to make room for the new highscore
		for(int i = 9; i > slot; i--)
		{
			names[i] = names[i - 1];
			scores[i] = scores[i - 1];
		}
		
		// Insert the new score
		names[slot] = new String(defaultName);
		scores[slot] = score;
		
		// Save to storage
		SharedPreferences.Editor edits = prefs.edit();
		for(int i = 0; i < 10; i++)
		{
			edits.putString("name" + i, names[i]);
			edits.putLong("score" + i, scores[i]);
		}
		edits.commit();
		
		return true;
	}
	
	public final long getScore(int slot)
	{
		return scores[slot];
	}
	
	public final boolean qualifiesForHighscore(long score)
	{
		int slot;
		for(slot = 0; slot < 10; slot++)
		{
			if(scores[slot] <= score) break;
		}
		
		if(slot == 10) return false;
		else return true;
	}
	
	private SharedPreferences prefs;
	private String[] names;
	private long[] scores;
	public static long lastScore = 0;
}
