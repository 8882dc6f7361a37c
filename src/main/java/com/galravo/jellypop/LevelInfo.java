/*
 * Derives a level's board settings and target score from its number and a mode of 0, 1 or 2; any
 * other mode sets only level, mode and ice. Each higher mode uses more tile types, a bigger board
 * and a lower basic point. The target score grows by a formula up to a cutoff level and by stepped
 * increments past it.
 */
package com.galravo.jellypop;

public class LevelInfo {
	public int level;
	public int mode;
	public int nType;
	public int nCol;
	public int nRow;
	public int nIce;
	public int nRateBooster;
	public int nRateGift;
	public int nStar1;
	public int nStar2;
	public int nStar3;
	public int targetScore;
	
	public int nGiftScore;
	public int nGold;
	public LevelInfo(){
		
	}
	
	public void Load(int _level, int _mode){
		this.level=_level;
		this.mode = _mode;
		
		this.nIce = 0;
		// Ice grows by 2 every two levels from level 3: levels 3 and 4 get 2, level 5 gets 4; it
		// is capped to the board size at the end.
		if(this.level>=3)
			this.nIce = 2*((level-1)/2);
		
		if(this.mode==0){
			this.nType = 3;
			this.nCol = 7;
			this.nRow = 7;
			this.nRateBooster = 3;
			
			this.nRateGift =4;
			this.nGiftScore =1000;
			this.nGold = 3;
			
			int basicPoint = 1500;
			
			if(_level<16){
				double points = _level*basicPoint;
				// (_level + 6) / 7 is integer division, rounding level/7 up. Level 5 in mode 0:
				// 5*1500 = 7500 plus round(1500 * 4 * 1 * 0.1) = 600 gives 8100.
				double tempScore = ((_level-1) * (double)((_level + 6) / 7) * 0.1);
				double floatPoints = Math.round(basicPoint * tempScore);
				this.targetScore = (int)(points + floatPoints);
			}else{
				// Past level 15 the score starts from level 15's value, 22500 + round(1500 * 14 *
				// 3 * 0.1) = 28800, and then steps up per level.
				double points = 15*basicPoint;
				double tempScore = ((15-1) * (double)((15 + 6) / 7) * 0.1);
				double floatPoints = Math.round(basicPoint * tempScore);
				this.targetScore= (int)(points + floatPoints);
				
				float percent = 0.3f;
				for (int i=16;i<=level; i++) {
					// percent rises by 0.1 on levels 19, 23 and so on, before that level's step is
					// added, so level 16 adds 1950 (30750) and level 19 adds 2100; the compound
					// assignment truncates the float sum.
					if((i-15)%4==0)
						percent += 0.1f;
					this.targetScore += (basicPoint + (percent * basicPoint));
				}
			}
		}else if(this.mode==1){
			this.nType = 4;
			this.nCol = 8;
			this.nRow = 8;
			this.nRateBooster = 3;
			
			this.nRateGift =3;
			this.nGiftScore =900;
			this.nGold = 5;				
			
			int basicPoint = 1000;
			
			if(_level<14){
				double points = _level*basicPoint;
				double tempScore = ((_level-1) * (double)((_level + 6) / 7) * 0.1);
				// The bonus here scales by 1200 while the base uses 1000, so level 5 gives 5000 +
				// 480 = 5480.
				double floatPoints =Math.round( 1200 * tempScore);
				this.targetScore = (int)(points + floatPoints);
			}else{
				double points = 14*basicPoint;
				double tempScore = ((14-1) * (double)((14 + 6) / 7) * 0.1);
				double floatPoints =Math.round( 1200 * tempScore);
				this.targetScore = (int)(points + floatPoints);
				
				float percent = 0.3f;
				for (int i=15;i<=level; i++) {
					if((i-14)%4==0)
						percent += 0.1f;
					this.targetScore += (basicPoint + (percent * basicPoint));
				}
			}
		}else if(this.mode==2){
			this.nType = 5;
			this.nCol = 9;
			this.nRow = 9;
			this.nRateBooster = 2;
			
			this.nRateGift =2;
			this.nGiftScore =800;
			this.nGold = 6;
			
			int basicPoint = 800;
			
			if(_level<14){
				double points = _level*basicPoint;
				double tempScore = ((_level-1) * (double)((_level + 6) / 7) * 0.1);
				double floatPoints  = Math.round(basicPoint * tempScore);
				this.targetScore = (int)(points + floatPoints);
			}else{
				double points = 14*basicPoint;
				double tempScore = ((14-1) * (double)((14 + 6) / 7) * 0.1);
				double floatPoints = Math.round(basicPoint * tempScore);
				this.targetScore = (int)(points + floatPoints);
				
				float percent = 0.3f;
				for (int i=15;i<=level; i++) {
					if((i-14)%5==0)
						percent += 0.1f;
					// Each step here adds 800 plus percent of 1000, and percent rises on every
					// fifth level past 14 (19, 24, and so on).
					this.targetScore += (basicPoint + (percent * 1000));
				}
			}
		}
		
		// Caps ice to the cell count; level 100 in mode 0 would get 98, but a 7x7 board holds 49.
		if(this.nIce > (this.nRow * this.nCol))
			this.nIce = this.nRow * this.nCol;
	}
}
