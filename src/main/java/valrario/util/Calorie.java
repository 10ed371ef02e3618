/*
 * Estimates calories burned from an hourly basal rate and a MET factor. CalculateBMR must run
 * first: it stores the rate in a static shared by every caller, and GetCalorie returns 0 while
 * that rate is zero. GetCalorie picks a MET from the sport type and speed, floors it at 1.2, and
 * scales the hourly rate by the elapsed seconds.
 */
package valrario.util;

public class Calorie {
 
   
    private static float fBMR = 0 ;    
                
    public static void CalculateBMR( boolean bMale, int nWeight, int nHeight, int nAge)   
    { 
        
        if( bMale  ) fBMR = (float)(13.75*nWeight + 5.0*nHeight - 6.76*nAge + 66.0);
        else  fBMR = (float) (9.56*nWeight + 1.85*nHeight - 4.68*nAge + 655.0);
        
        // Converts the daily figure to an hourly one, for example 1680 / 24 = 70.
        fBMR = fBMR / 24; 
    }

     /** 
      * 
      * @param nSportType 1 為走路 2 為慢跑 
      * @param fSpeed     運動速率  
      * @param fSecond    記錄時間 
      */
     public static float GetCalorie( int nSportType, float fSpeed, float fSecond )
     {
         float fMET = 0;  
         float fC = 0;  

         if( fBMR == 0 )  return 0; 

         // Speed per hour becomes metres per minute, so 6 gives 100. For walking that makes MET
         // (3.5 + 10) / 3.5 ≈ 3.86.
         float fMSpeed = 1000 * fSpeed / 60;
         
         if( nSportType == 1 )         //走步 
         {
        	 fMET = (3.5f + (float)(0.1*fMSpeed ))/3.5f; 
         }
         else if( nSportType == 2 )    //慢跑  
         {
        	 fMET = (3.5f + (float)(0.2*fMSpeed ))/3.5f;
         }
         else if( nSportType == 3 )    //爬坡 
         {
        	 fMET =  (3.5f + (float)(0.1*fMSpeed) + (float)(1.8*fMSpeed*0.1 ))/3.5f;
         } 
         else if( nSportType == 4 )     //自行車 
         {
        	 if(fSpeed<9){ fMET = 3.5f; }
        	 else
        	 if(fSpeed<=15) { fMET = 5.0f; }
        	  
        	 else
        	 if(fSpeed<=20) { fMET = 6.0f; } 
        	 else
        	 if(fSpeed<=23) { fMET = 8.0f; }
        	 else
        	 if(fSpeed<=26) { fMET = 10.0f; }
        	 else
        	 if(fSpeed<=31) { fMET = 12.0f; }
        	 else 
        	 {fMET = 16.0f; }
         }
         else if( nSportType == 5 )      //登山
         {
        	 if(fSpeed<9) { fMET = 4.2f; }
        	  
        	else
       		 if(fSpeed<=15) { fMET = 6.0f; }
       		else
        	 if(fSpeed<=20) { fMET = 7.2f; }
        	 else
        	 if(fSpeed<=23) { fMET = 9.6f; }
        	 else
        	 if(fSpeed<26) { fMET = 12.0f; }
        	 else
        	 if(fSpeed<=31) { fMET = 14.4f; }
        	 else
        	 { fMET = 19.2f; }
         }
         
         // Types outside 1 to 5 leave fMET at 0, so this floor gives them 1.2.
         if( fMET < 1.2 ) fMET = 1.2f; 
         // Example: an hourly rate of 70, MET 3.86 and 1800 s give 70 × 3.86 × 0.5 ≈ 135.
         fC = (float)(fBMR * fMET *(double)fSecond/3600);
         
         return fC; 
     }
	 
}
