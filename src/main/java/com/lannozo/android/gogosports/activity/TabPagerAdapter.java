package com.lannozo.android.gogosports.activity;

/** Only the type of MySportActivity's unused mAdapter field. */
class TabPagerAdapter {
}
