/*
 * Base for IM screens: it starts the IM login on creation and finishes itself when a
 * CLOSE_IM_ACTIVITY event is posted.
 */
package com.obvotix.ui.base.activity;

import android.os.Bundle;

import com.obvotix.imservice.event.UIChangeEvent;

/**
 * 集成的Activity，和IM有关系
 */
public class IMBaseActivity extends BaseActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
	super.onCreate(savedInstanceState);
	loginIMServer();
    }

    public void onEventMainThread(UIChangeEvent uiChangeEvent)
    {
	switch (uiChangeEvent)
	{
	case CLOSE_IM_ACTIVITY:
	    finish();
	    break;

	default:
	    break;
	}
    }
}
