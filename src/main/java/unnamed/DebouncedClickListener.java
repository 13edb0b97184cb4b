/*
 * Passes a click on to onDebouncedClick unless it repeats the last accepted view within
 * minClickInterval milliseconds; a click on a different view always passes.
 */
package unnamed;

import android.view.View;

public abstract class DebouncedClickListener implements View.OnClickListener {
	
	 private long minClickInterval = 1000;
	 private long lastClickTime;
	 
	 private int lastViewId = -1;
		
	 @Override
	 public void onClick(View view) {
		 long currentClickTime = System.currentTimeMillis();
		 int currentViewId = view.getId();
	  
		 // Example: on one view, clicks at 0, 800 and 1200 ms pass at 0 and 1200, since 1200 - 0
		 // exceeds 1000.
		 if(lastViewId != currentViewId ||
			 currentClickTime - lastClickTime > minClickInterval) {
	      //execute the listener
			 onDebouncedClick(view);
	      
			 lastViewId = currentViewId;
			 lastClickTime = currentClickTime;
		 }
	 }
	 
	 public abstract void onDebouncedClick(View view);

}
