package com.lannozo.android.gogosports.bfo;

//These functions are defined in derive class.
public interface DBInterfaceBFO 
{

	/**
	 * Signals implementers that the database thread is ready for use.
	 */
	public void onDBThreadReady();

}
