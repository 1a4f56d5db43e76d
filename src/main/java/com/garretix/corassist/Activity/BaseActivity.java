/*
 * Base for the app's activities: on creation it finishes itself and sets a closed flag when the
 * application holds no uid or token, copies the intent's network status into the application, and
 * joins a static list of live activities. While in the foreground it is registered as the
 * application's current activity.
 */
package com.garretix.corassist.Activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.garretix.corassist.App.XiaoiApplication;

import java.util.ArrayList;

public class BaseActivity extends Activity {
	private boolean m_closed = false;
	
	protected boolean hasClosed()
	{
		return m_closed;
	}
	
	/**
	 * Shared by every instance: each activity is added in onCreate and removed in onDestroy.
	 */
	protected static ArrayList<Activity> m_activityStack  =  new ArrayList<Activity>();  
	  
	@Override  
    protected void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState); 
        
        XiaoiApplication app = XiaoiApplication.getInstance();
        // finish() does not stop onCreate, so the steps below still run; subclasses can check
        // hasClosed().
        if (TextUtils.isEmpty(app.getUid()) || TextUtils.isEmpty(app.getToken()))
        {
        	this.finish();
        	m_closed = true;
        }
        
        int status = this.getIntent().getIntExtra("NETWORK_STATUS", 0);
        app.setNetworkStatus(status);
        
        m_activityStack.add(this);  
    }  
      
    @Override  
    protected void onDestroy() {  
        super.onDestroy();  
        m_activityStack.remove(this);  
    }  

	@Override
	protected void onPause() {
		super.onPause();
		
		XiaoiApplication app = XiaoiApplication.getInstance();
		app.RemvoeCurrentActivity(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		XiaoiApplication app = XiaoiApplication.getInstance();
		app.SetCurrentActivity(this);
	}
}
