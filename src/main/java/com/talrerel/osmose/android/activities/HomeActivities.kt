package com.talrerel.osmose.android.activities

/**
 * Home on phones.
 */
class HomeActivityPortrait : HomeBaseActivity()

/**
 * Home on tablets.
 */
class HomeActivityLandscape : HomeBaseActivity()
