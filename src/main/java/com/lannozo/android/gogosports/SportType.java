/*
 * Looks up the name, id and icon of one of five sports by position. Names and ids come from string
 * and integer array resources, and icons come from fixed drawable tables. Each position passes
 * through mIndexIneger before the arrays are indexed, and any position at or past size() falls
 * back to 1. getName and getIdIndex store the resolved position in m_nIndex, which getIndex
 * returns later.
 */
package com.lannozo.android.gogosports;

import android.content.Context;
import android.content.res.Resources;

public class SportType {	
	String[] mTypeString;
	int[] mIdIneger;
	/**
	 * Maps a position to an array slot as the identity; its length also sets size().
	 */
	int[] mIndexIneger = {0, 1,2,3, 4 };

	int[] mDrawableIneger = { R.drawable.sport_walking,
				R.drawable.sport_running,
			    R.drawable.sport_hiking,
			    R.drawable.sport_cycling,
			    R.drawable.sport_mountainbiking};	
	int[] mDrawableShadowIneger = { R.drawable.sport_walking,
					R.drawable.sport_running,
					R.drawable.sport_hiking,
					R.drawable.sport_cycling,
					R.drawable.sport_mountainbiking};
	int m_nIndex;
	public SportType(Context context){
		Resources res=context.getResources();
		mTypeString = res.getStringArray(R.array.sport_type);	
		mIdIneger = res.getIntArray(R.array.sport_id);	
	}	
	public String getName(int nIndex){				
		nIndex = (nIndex>=size() ?1:nIndex);//超出資源數目使用索引1
		 m_nIndex = nIndex;
		return mTypeString[mIndexIneger[nIndex]];		
	}
	public int getId(int nIndex){		
		nIndex = (nIndex>=size() ?1:nIndex);//超出資源數目使用索引1		
		return mIdIneger[mIndexIneger[nIndex]];		
	}

	public int getDrawable(int nIndex){
		nIndex = (nIndex>=size() ?1:nIndex); //超出資源數目使用索引1		
		return mDrawableIneger[mIndexIneger[nIndex]];
	}
	public int getDrawableShadow(int nIndex){
		
		nIndex = (nIndex>=size() ?1:nIndex); //超出資源數目使用索引1				
		return mDrawableShadowIneger[mIndexIneger[nIndex]];
	}
    public int size(){
    	return mIndexIneger.length;
    }
    public int getIndex(){
     	return m_nIndex;
    }  
    /**
     * Returns the slot whose resource id equals the argument, or 0 if none matches; with duplicate
     * ids, the last match wins.
     */
    public int getIdIndex(int nSportIndex){
    	m_nIndex =0;
    	for(int i=0;i<mIdIneger.length;i++){
    		if(mIdIneger[i] == nSportIndex){
    			m_nIndex = mIndexIneger[i];
    		}
    	}
    	return m_nIndex;
    }
    /**
     * Unlike the int overload, this treats the clamped value as a sport id and resolves it through
     * getIdIndex before picking the icon.
     */
    public int getDrawable(long lSportIndex){		
		lSportIndex = (lSportIndex>=size() ?1:lSportIndex);//超出資源數目使用索引1
		return mDrawableIneger[mIndexIneger[getIdIndex((int)lSportIndex)]];		
	}
    public String getSportType( int nIndex){
    	nIndex = (nIndex>=size() ?1:nIndex);//超出資源數目使用索引1
    	return mTypeString[mIndexIneger[nIndex]]; 		
    }
}
