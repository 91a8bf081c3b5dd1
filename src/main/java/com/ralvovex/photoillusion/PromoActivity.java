/*
 * Shows a fullscreen list whose rows come from a PromoAdapter built with this activity.
 */
package com.ralvovex.photoillusion;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.WindowManager;

import com.ralvovex.promo.PromoAdapter;

public class PromoActivity extends ListActivity {
    
    @Override
		public void onCreate(Bundle savedInstanceState) {
    		
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                              WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setListAdapter(new PromoAdapter(this));
    }

}
