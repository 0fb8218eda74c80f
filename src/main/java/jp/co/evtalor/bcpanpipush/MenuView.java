/*
 * Hosts the app's screens in one container behind a bottom navigation bar with home, anpi and
 * notice tabs. Selecting a tab clears the fragment back stack, locks that tab for one second, and
 * replaces the container with a new fragment added to the back stack. onCreate and both back
 * handlers reach home by clicking the home tab's view, so those routes go through the same
 * listener. When a familyID is stored, the bar is hidden and back key-downs are consumed.
 */
package jp.co.evtalor.bcpanpipush;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomnavigation.BottomNavigationView;

public class MenuView extends FragmentActivity {
	/**
	 * Set in onCreate; onCreate and the back handlers click its home item.
	 */
	private BottomNavigationView bottomavigation;
	
	final boolean DEBUG  = false;
	final String TAG ="#deb";
	
	@Override
	   protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	   
	    // Lollipop and later draw a black status bar; older versions go fullscreen. Both branches
	    // call requestWindowFeature before setContentView, because the framework rejects it once
	    // content has been added.
	    if(Build.VERSION.SDK_INT >=  Build.VERSION_CODES.LOLLIPOP){
	    	getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
	    	getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
	    	getWindow().setStatusBarColor(getResources().getColor(R.color.Black));
			requestWindowFeature(Window.FEATURE_NO_TITLE);
	    	setContentView(R.layout.activity_menu);
	    }else{
	   	getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
	   	setContentView(R.layout.activity_menu);
	    }
	   	
	   	//ナビゲーションのセット
	   	bottomavigation = findViewById(R.id.nav_view);
	   	// The listener is attached before the performClick calls below, which rely on it to load
	   	// the home fragment.
	   	bottomavigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
	   
	   	// A stored familyID forces home and hides the bar on every create, including recreation
	   	// with saved state.
	   	if (St_Setting.FirstLoadfunc("familyID",this).length() != 0) {
	    	//BackStackを全部消す
	    	final FragmentManager fragmentManager = getSupportFragmentManager();
	    	if(fragmentManager != null){
	    		//BackStackを消す
	    		fragmentManager.popBackStack();
	    		// popBackStack() and then the inclusive pop with a null name are both queued; the
	    		// second removes every entry.
	    		fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
	    	}
			//Homeを指定
			bottomavigation.findViewById(R.id.nav_home).performClick();
			//familyIDがある場合はナビゲーションを隠す
			bottomavigation.setVisibility(View.GONE);
	   	}else if(savedInstanceState == null){
	   		//アプリ起動時に呼ばれる
	    	//BackStackを全部消す
	    	final FragmentManager fragmentManager = getSupportFragmentManager();
	    	// Reached only on a fresh start; when state was saved, the restored fragments stay and
	    	// no tab is clicked.
	    	if(fragmentManager != null){
	    		//BackStackを消す
	    		fragmentManager.popBackStack();
	    		fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
	    	}
			//Homeを指定
			bottomavigation.findViewById(R.id.nav_home).performClick();	
	    }
	   
	}
	
	    // BottomNavigationView
	private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
    = new BottomNavigationView.OnNavigationItemSelectedListener() {
		@Override
		public boolean onNavigationItemSelected(@NonNull final MenuItem item) {
			
			// Runs for real taps and also for the performClick calls on nav_home elsewhere in this
			// activity.
			final FragmentManager fragmentManager = getSupportFragmentManager();
			//BackStack対策
			if(fragmentManager != null){
				// These queued pops run before the replace committed below, so the new fragment
				// ends up as the single back-stack entry.
				fragmentManager.popBackStack();
				fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
			}
			
			//タブごとの処理
			switch (item.getItemId()) {
				// Each tab disables its own item for 1000 ms, so repeat taps on it within that
				// second are not delivered.
				case R.id.nav_home:
					//1秒間は触れないようにする
					item.setEnabled(false);
					
					// The transaction is made here on the UI thread, so commits keep the order of the taps
					// and none comes after the activity has saved its state.
	                runOnUiThread(new Runnable() {
	                    public void run() {
	                    	// Menu_Fragment gets no arguments and an unnamed back-stack entry.
	                    	Menu_Fragment fragment = new Menu_Fragment();
	                    	FragmentTransaction transaction = fragmentManager.beginTransaction();
	                    	transaction.replace(R.id.containers, fragment);
	                        transaction.addToBackStack(null);
	                        transaction.commit();
	                    }
	                   
	                });
	    			//1秒後にTapできるようにする
	    			new Handler().postDelayed(new Runnable() {
	    	            @Override
	    	            public void run() {
	    	                // Runs on the looper of the Handler created in this listener, the UI
	    	                // thread.
	    	                item.setEnabled(true);
	    	            }
	    	        }, 1000);

	    			// Returning true keeps the tapped item shown as selected.
	    			return true;

				case R.id.nav_anpi:
					//1秒間は触れないようにする
					item.setEnabled(false);
					
					// The transaction is made here on the UI thread, so commits keep the order of the taps
					// and none comes after the activity has saved its state.
	                runOnUiThread(new Runnable() {
	                    public void run() {
	                    	Anpi_Fragment fragment = new Anpi_Fragment();
	                    	FragmentTransaction transaction = fragmentManager.beginTransaction();
	                    	//データのセット
	                    	Bundle bundle = new Bundle();
	            	        // The anpi tab passes both flags as "0", and its back-stack entry is
	            	        // named "TAG", unlike the other two tabs.
	            	        bundle.putString("ViewFlg", "0");
                            bundle.putString("AnPiHistoryViewFlg", "0");
	            	        fragment.setArguments(bundle);
	                    
	                    	transaction.replace(R.id.containers, fragment);
	                        transaction.addToBackStack("TAG");
	                        transaction.commit();
	                    }
	                   
	                });
	    			//1秒後にTapできるようにする
	    			new Handler().postDelayed(new Runnable() {
	    	            @Override
	    	            public void run() {
	    	                item.setEnabled(true);
	    	            }
	    	        }, 1000);

	    			return true;

				case R.id.vav_notice:
					//1秒間は触れないようにする
					item.setEnabled(false);
					
					// The transaction is made here on the UI thread, so commits keep the order of the taps
					// and none comes after the activity has saved its state.
	                runOnUiThread(new Runnable() {
	                    public void run() {
	                    	Notice_Fragment fragment = new Notice_Fragment();
	                    	FragmentTransaction transaction = fragmentManager.beginTransaction();
	                    	//データのセット
	            	        Bundle bundle = new Bundle();
	            	        // Notice_Fragment receives only ViewFlg "0".
	            	        bundle.putString("ViewFlg", "0");
	                    	fragment.setArguments(bundle);
	            	        
	                    	transaction.replace(R.id.containers, fragment);
	                        transaction.addToBackStack(null);
	                        transaction.commit();
	                    }
	                   
	                });
	    			//1秒後にTapできるようにする
	    			new Handler().postDelayed(new Runnable() {
	    	            @Override
	    	            public void run() {
	    	                item.setEnabled(true);
	    	            }
	    	        }, 1000);
	    			
					return true;

			}
			// Other ids change no fragment but still report the selection as handled.
			return true;
		}
	};
	    
	//戻るボタン
	@Override
	public void onBackPressed() {
		// If an entry was popped, home is clicked, which clears the stack and pushes a fresh
		// Menu_Fragment. With nothing to pop, the default back handling runs.
		final FragmentManager fragmentManager = getSupportFragmentManager();
	    if(fragmentManager != null){
	    	if(fragmentManager.popBackStackImmediate()){
	    		//Homeを指定
	    		bottomavigation.findViewById(R.id.nav_home).performClick();
	   		}else{
	    		super.onBackPressed();
	    	}
   		}else{
   			super.onBackPressed();
	    }
	}
		
	@Override
	public boolean dispatchKeyEvent(KeyEvent event){
	        // メニュー画面からのDown時に処理
	        if(event.getAction() == KeyEvent.ACTION_DOWN){
	        	
	        	// 戻るボタンの場合
	        	if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){
	    		// With a familyID stored, this key-down is consumed, so back does nothing.
	    		if(St_Setting.FirstLoadfunc("familyID",this).length() !=0){
	    			 				 
	    			return true;
	    		}
	    		FragmentManager fragmentManager = getSupportFragmentManager();
	        	 
	        	String FragGoro="";
	        	
	        	
	        	try{
	        	 // A bottom entry named "GORO" sends the user home. On an empty stack
	        	 // getBackStackEntryAt throws, and the catch lets control continue.
	        	 FragGoro=fragmentManager.getBackStackEntryAt(0).getName();
	        	  if(FragGoro.equals("GORO")){
	        		
	        		  bottomavigation.findViewById(R.id.nav_home).performClick();	
	        		  return false;
	        		  
	        	  }
	        	}catch(Exception e){
	        	}
	        	
	        	// An empty back stack (e.g. Home pressed within its 1 s lock) is treated like the first
	        	// entry. Back key-downs never reach super; every path returns first.
	        	if(fragmentManager.getBackStackEntryCount()==0 || fragmentManager.getBackStackEntryAt(0).getId()==0){
	        		return false;
	        	}
	        		// Otherwise, a stack whose first entry has a nonzero id is reset to home.
	        		bottomavigation.findViewById(R.id.nav_home).performClick();
	        	
	        		
	        		return false;
	        	
	        	}
	        }
	        // Other keys, and back key-ups, get the default dispatch.
	        return super.dispatchKeyEvent(event);    
    }
}
