package com.peldelin.u18277p49400;

import android.app.Activity;
import android.os.Bundle;

/**
 * The app's module activity: a module builds its screen in create(), and keeps
 * its state in the session while the activity is re-created (as on a rotation).
 */
public abstract class AppBuilderModule extends Activity
{
	private Object session = null;

	public abstract void create();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		session = getLastNonConfigurationInstance();
		create();
	}

	@Override
	public Object onRetainNonConfigurationInstance()
	{
		return session;
	}

	public Object getSession()
	{
		return session;
	}

	public void setSession(Object value)
	{
		session = value;
	}
}
