/*
 * Holds one MET value for a sport type within a speed band, and every field starts at zero.
 */
package com.lannozo.android.gogosports.wrapper;

public class SportCalorieWeightWrapper {
	
		public long sportCalorieWeightId;  // 代謝熱量參數代號
		public long sportTypeId; 	// 運動種類代號		
		public int speedRangeLow;	// 運動速度介於 ... 
		public int speedRangeHigh;  // to ...	
		public int met;				// Met 值

		public SportCalorieWeightWrapper()
		{
			sportCalorieWeightId = 0;
			sportTypeId = 0;
			speedRangeLow = 0;
			speedRangeHigh = 0;
			met = 0;
		}
}
