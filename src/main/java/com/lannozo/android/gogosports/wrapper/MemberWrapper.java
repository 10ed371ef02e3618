/*
 * Holds a member's profile, with defaults of male, 170 cm, 75 kg, resting heart rate 72 and step
 * distance 60. It loads from a database cursor, copies from and compares with another wrapper, and
 * saves through the shared database helper by inserting or updating the current user's row.
 * getStepDistance derives step length from height and gender, not from the stored stepDistance.
 */
package com.lannozo.android.gogosports.wrapper;

import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;

import com.lannozo.android.gogosports.activity.MySportActivity;
import com.lannozo.android.gogosports.activity.WelcomeActivity;

public class MemberWrapper {

	public String memberId;
	public String nickname;
	public String gender;
	public String birthday;
	public int height;
	public int weight;
	public String albumPhotoId;
	public int restHrm;
	public int stepDistance;
	public String contactEmail;
	public String icon;
	public BitmapDrawable iconDrawable;
	public String pathIcon;
	
	public MemberWrapper(){
		memberId = "";
		nickname = "";
		gender = "M";
		birthday = "";
		height = 170;
		weight = 75;
		albumPhotoId = "";
		restHrm = 72;
		stepDistance = 60;
		contactEmail = "";
		icon = "";
		iconDrawable = null;
		pathIcon = "";
	}
	
	
	public void setGender(boolean isMale) {
		if (isMale) {
			gender = "M";
		} else {
			gender = "F";
		}
	}
	
	
	// true for male, false for female
	private boolean getGender() {
		boolean isMale = true;
		// Any value other than exactly "F", including an empty string, counts as male.
		if (gender.equals("F")) {
			isMale = false;
		}
		
		return isMale;
	}
	
	
	public void setHeight(int nHeight) {
		height = nHeight;
	}
	
	
	public void setWeight(int nWeight) {
		weight = nWeight;
	}
	
	
	// Step length in metres, estimated from height (cm)
	public float getStepDistance() {
		int nStepDistance;
		
		if (getGender()) {
			// The product is truncated before dividing by 100: height 170 gives 70.55, then 70,
			// then 0.70 m. A female at 170 cm gives 70.21, which is also 0.70.
			nStepDistance = (int)(height * 0.415);
		} else {
			nStepDistance = (int)(height * 0.413);
		}
		
		return nStepDistance / 100F;
	}
	
	
	public void setDBMemberWrapper(Cursor pCursor) {
		
		// Reads the cursor's current row, which the caller must have positioned; a null or empty
		// cursor leaves every field unchanged. pathIcon and icon need the extra columns 10 and 11.
		if(pCursor != null && pCursor.getCount() != 0){
			memberId = pCursor.getString(0);
			nickname = pCursor.getString(1);
			gender = pCursor.getString(2);
			birthday = pCursor.getString(3);
			height = pCursor.getInt(4);
			weight = pCursor.getInt(5);
			albumPhotoId = pCursor.getString(6);
			restHrm = pCursor.getInt(7);
			stepDistance = pCursor.getInt(8);
			contactEmail = pCursor.getString(9);
			if(pCursor.getColumnCount() > 10){
				pathIcon = pCursor.getString(10);
				icon = pCursor.getString(11);
			}
		
		}
	}
  
	
	public void insertMembersDB(MemberWrapper pMemberWrapper) {
		
		// Does nothing while WelcomeActivity.m_strUserGuid is empty. The existence check uses that
		// guid, not the argument's memberId, to choose between update and insert.
		if(!WelcomeActivity.m_strUserGuid.equals("")){
									
			Cursor cursor = MySportActivity.mDBBean.queryMember(WelcomeActivity.m_strUserGuid);
			
			if(cursor != null){				
					
				if(cursor.getCount() > 0)	
					MySportActivity.mDBBean.updateMemberDB(pMemberWrapper);
				else
					MySportActivity.mDBBean.insertMembersDB(pMemberWrapper);
				
				cursor.close();
			}
		}
	}
	
	public void setMemberWrapper(MemberWrapper pMemberWrapper){
	
		if(pMemberWrapper != null){
			memberId = pMemberWrapper.memberId;
			nickname = pMemberWrapper.nickname;
			gender = pMemberWrapper.gender;
			birthday = pMemberWrapper.birthday;
			height = pMemberWrapper.height;
			weight = pMemberWrapper.weight;
			albumPhotoId = pMemberWrapper.albumPhotoId;
			restHrm = pMemberWrapper.restHrm;
			stepDistance = pMemberWrapper.stepDistance;
			contactEmail = pMemberWrapper.contactEmail;
			icon = pMemberWrapper.icon;
			// Assigns the same drawable reference, so both wrappers share one drawable object.
			iconDrawable = pMemberWrapper.iconDrawable;
			pathIcon = pMemberWrapper.pathIcon;
		}
	}

	public boolean isSameMemberWrapper(MemberWrapper pMemberWrapper){
		boolean isSame = true;
		// Birthday, contactEmail, icon, pathIcon and iconDrawable are not compared, so wrappers
		// that differ only in those fields count as the same.
		if (   !memberId.equals(pMemberWrapper.memberId)		|| 
			   !nickname.equals(pMemberWrapper.nickname)		|| 
			   !gender.equals(pMemberWrapper.gender)			|| 
			   height != pMemberWrapper.height					|| 
			   weight != pMemberWrapper.weight					|| 
			   !albumPhotoId.equals(pMemberWrapper.albumPhotoId)|| 
			   restHrm != pMemberWrapper.restHrm				|| 
			   stepDistance != pMemberWrapper.stepDistance      ) {
			isSame = false;
		} 
		return isSame;
	}

}
