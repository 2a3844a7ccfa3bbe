/*
 * Reads a level from string-array resources as ten text rows with one character per cell, and
 * feeds it to a BeeScene one column at a time. Call loadLevel first, then spawnColumn for the
 * current column, and advanceColumn to move on while it returns true. levelRows is static, so the
 * last level loaded is shared by every instance.
 */
package Solvalio.BeeDroid;

import android.content.Context;

public final class LevelLoader 
{
	private int column;
	private Context context; 
		
	public static String[] levelRows;
	public static boolean loaded = false;
	
	public final static int rowLength() { return levelRows[0].length(); }
	
	/**
	 * Maximum score: 5 per column, plus 50 per 'x' or 'r' and 1000 per 'X' across the ten rows.
	 * 200 columns with 30 flowers and 2 bonuses give 1000 + 1500 + 2000 = 4500.
	 */
	public static final long totalScore()
	{
		long rval = 0; 
		int n = levelRows[0].length(); 
		rval += 5 * n;
		
		for (int i = 0; i < 10; i++)
		{
			n = levelRows[i].length();	
			
			for (int j = 0; j < n; j++)
			{
				char ch = levelRows[i].charAt(j);
				if (ch == 'x' || ch == 'r') { rval += 50; }
				if (ch == 'X') { rval += 1000; }
			}
		}
		return rval;
	}
	
	private int[] levelResIds =
	{ 
		R.array.lev00, R.array.lev01, R.array.lev02, R.array.lev03, R.array.lev04, 
		R.array.lev05, R.array.lev06, R.array.lev07, R.array.lev08, R.array.lev09, 
		R.array.lev10, R.array.lev11, R.array.lev12, R.array.lev13, R.array.lev14, 
		R.array.lev15, R.array.lev16, R.array.lev17, R.array.lev18, R.array.lev19, 
		R.array.lev20, R.array.lev21, R.array.lev22, R.array.lev23, R.array.lev24, 
		R.array.lev25, R.array.lev26, R.array.lev27, R.array.lev28, R.array.lev29, 
					
		R.array.lev30, R.array.lev31, R.array.lev32
	};
	
		
	public LevelLoader(Context ctx)
	{
		column = 0;
		context = ctx;
	}
	
	
	/**
	 * levelNumber must be 0 to 32, matching the 33 entries of levelResIds.
	 */
	public final void loadLevel(int levelNumber)
	{
		levelRows = context.getResources().getStringArray(levelResIds[levelNumber]);
		column = 0;
	}
	
	
	public final void spawnColumn(BeeScene spawner)
	{
		for (int row = 0; row < 10; row++)
		{
			spawner.spawnSprite(row, levelRows[row].charAt(column));
		}
	}
	
	
	public final boolean advanceColumn()
	{
		column++;
		return (column <= levelRows[0].length() - 1);
	}
}
