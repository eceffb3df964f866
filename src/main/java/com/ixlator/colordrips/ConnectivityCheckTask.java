/*
 * Checks network reachability off the UI thread and then shows or hides the ad view.
 * doInBackground opens a connection to a fixed web address, and success counts as connected.
 * onPostExecute applies the visibility on the UI thread.
 */
package com.ixlator.colordrips;

import android.os.AsyncTask;
import android.view.View;

import com.google.android.gms.ads.AdView;

import java.net.URL;

public class ConnectivityCheckTask extends AsyncTask<Integer,Void,Boolean> {
	private AdView adView;

	public ConnectivityCheckTask(AdView adView) {
		this.adView = adView;
	}
	
	@Override
	protected Boolean doInBackground(Integer... tasks) {
        boolean isConnected;
        try
        {
        	URL url = new URL("http://www.google.com");
        	url.openConnection().getInputStream().close();
            isConnected = true;
        }
        catch (Exception e)
        {
        	// Any failure, such as an unreachable host, counts as offline.
        	isConnected = false;
        }

        return isConnected;		
	}

    protected void setAdVisible(Boolean isConnected) {
    	if (isConnected) {
    		adView.setVisibility(View.VISIBLE);
    	} else {
    		adView.setVisibility(View.GONE);
    	}
    }

    @Override
    protected void onPostExecute(Boolean isConnected) {
    	setAdVisible(isConnected);
    }

}
