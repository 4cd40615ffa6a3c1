/*
 * Schedules delayed runnables, each on a new Handler tied to the calling thread's Looper. The
 * handler and runnable go into two parallel lists, which lets dispose cancel every pending one and
 * start afresh.
 */
package utils;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

public class TimeOut {

	public TimeOut() {
	}

	List<Handler> handlers = new ArrayList<Handler>();
	List<Runnable> runnables = new ArrayList<Runnable>();
	public void postDelayed(Runnable runnable, int mile) {
		Handler handler = new Handler();
		handler.postDelayed(runnable, mile);
		handlers.add(handler);
		runnables.add(runnable);

	}
	
	public void dispose(){
		int aux = 0;
		for(Handler h : handlers){
			// aux pairs each handler with the runnable added at the same index.
			h.removeCallbacks(runnables.get(aux));
			aux++;
		}
		runnables = new ArrayList<Runnable>();
		handlers = new ArrayList<Handler>();
		
	}

}
