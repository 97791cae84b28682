/*
 * Static entry point that validates events and feeds them to a background worker thread, which
 * passes them to a lazily created BfCount. Callers use onEvent, or active, which is onEvent with
 * "active"; each call starts a worker if none is usable. The worker takes items from a queue of
 * five, counts and uploads each one, and exits after 120 idle seconds. When the queue is full or
 * the worker has finished, the caller's thread does the work. add2List and run use the worker as a
 * shared lock, so no item is queued after the worker has decided to stop.
 */
package com.lorririx.statistics.bf;

import android.content.Context;
import android.text.TextUtils;

import com.lorririx.statistics.BfCountConst;
import com.lorririx.statistics.util.BfCountUtils;
import com.lorririx.statistics.util.StatisticLogHelper;

import java.util.HashMap;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;

public class BfCountAgent {
	private static BfCount bfCount = null;
	private static Add2DbThread add2DbThread;

	/**
	 * Synchronized so that concurrent first calls create only one BfCount, built with the context
	 * of whichever call arrives first.
	 */
	private synchronized static BfCount getBfCount(Context context) {
		if (bfCount == null)
			bfCount = new BfCount(context);
		return bfCount;
	}

	public static void init(String url, String userId) {
		BfCountUtils.setUploadURL(url);
		BfCountUtils.setUserId(userId);
	}

	public static void active(Context context) {
		if (context == null) {
			StatisticLogHelper.w("BfCount", "Context is null.");
			return;
		}

		// Every entry point repeats these checks, so nothing starts a worker until an upload URL
		// is set.
		if (BfCountConst.UPLOAD_URL == null
				|| "".equals(BfCountConst.UPLOAD_URL)) {
			StatisticLogHelper.w("BfCount", "UPLOAD_URL is null.");
			return;
		}
		onEvent(context, "active");
	}

	public static void onEvent(Context context, String action) {

		if (TextUtils.isEmpty(action) || context == null) {
			StatisticLogHelper.w("BfCount",
					"Context is null or action is empty.");
			return;
		}
		if (BfCountConst.UPLOAD_URL == null
				|| "".equals(BfCountConst.UPLOAD_URL)) {
			StatisticLogHelper.w("BfCount", "UPLOAD_URL is null.");
			return;
		}
		initAdd2DBThread(context);
		add2DbThread.add2DB(action);
	}

	public static void onEvent(Context context, String action, HashMap<String, String> map) {

		if (TextUtils.isEmpty(action) || context == null) {
			StatisticLogHelper.w("BfCount",
					"Context is null or action is empty.");
			return;
		}
		if (BfCountConst.UPLOAD_URL == null
				|| "".equals(BfCountConst.UPLOAD_URL)) {
			StatisticLogHelper.w("BfCount", "UPLOAD_URL is null.");
			return;
		}
		initAdd2DBThread(context);
		add2DbThread.add2DB(action, map);
	}

	public static void onEvent(Context context, String action, String value) {
		if (TextUtils.isEmpty(action) || context == null) {
			StatisticLogHelper.w("BfCount",
					"Context is null or action is empty.");
			return;
		}
		if (BfCountConst.UPLOAD_URL == null
				|| "".equals(BfCountConst.UPLOAD_URL)) {
			StatisticLogHelper.w("BfCount", "UPLOAD_URL is null.");
			return;
		}
		initAdd2DBThread(context);

		add2DbThread.add2DB(action, value);
	}

	private static void initAdd2DBThread(Context context) {
		// A thread that is still alive but has set finished is replaced too, because it is about
		// to return and would leave queued items unprocessed.
		if (add2DbThread == null || (!add2DbThread.isAlive()) || add2DbThread.finished) {
			add2DbThread = new Add2DbThread(context);
			add2DbThread.start();
		}
	}

	static class Add2DbThread extends Thread {
		private ArrayBlockingQueue<BfCountAgent.Add2DBItem> list;
		private Context context;
		/**
		 * Volatile because initAdd2DBThread reads it from caller threads without holding the
		 * worker's lock.
		 */
		private volatile boolean finished;

		public Add2DbThread(Context context) {
			// Keeping the application context lets the worker outlive whatever component supplied
			// the context.
			this.list = new ArrayBlockingQueue<BfCountAgent.Add2DBItem>(5);
			this.context = context.getApplicationContext();
		}

		public void add2DB(String action,  HashMap<String, String> map) {
			add2List(new BfCountAgent.Add2DBItem(action, map));
		}

		public void add2DB(String action, String value) {
			add2List(new BfCountAgent.Add2DBItem(action, value));
		}

		public void add2DB(String action) {
			add2List(new BfCountAgent.Add2DBItem(action));
		}

		/**
		 * When the queue is full, add throws. The item is then counted and uploaded right away on
		 * the calling thread, not dropped. The same happens once the worker has finished.
		 */
		public void add2List(BfCountAgent.Add2DBItem item) {
			try {
				// Checking finished and adding in one lock pairs with the empty check in run, so
				// an item is either queued before the worker exits or handled here.
				synchronized (this) {
					if (!this.finished && this.list.add(item)) {
						return;
					}
				}
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
			addCount(item);
		}

		public BfCountAgent.Add2DBItem getLastItem() {
			BfCountAgent.Add2DBItem item = null;
			try {
				// Waits up to 120 seconds. A timeout or an interrupt returns null; run() then
				// ends unless an item arrived meanwhile.
				item = this.list.poll(120L,
						TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return item;
		}

		/**
		 * A non-empty value wins, then a non-empty map, else the bare action; for example value ""
		 * with map {a=1} uses the map overload.
		 */
		private void addCount(BfCountAgent.Add2DBItem item) {
			if (!TextUtils.isEmpty(item.getValue())) {
				BfCountAgent.getBfCount(this.context).addCount(
						this.context, item.getAction(), item.getValue());
			} else {
				if ((item.getMap() != null) && (item.getMap().size() > 0))
					BfCountAgent.getBfCount(this.context)
							.addCount(this.context, item.getAction(),
									item.getMap());
				else {
					BfCountAgent.getBfCount(this.context).addCount(
							this.context, item.getAction());
				}
			}
			// An upload is attempted after every single item, not in batches.
			BfCountAgent.getBfCount(this.context).uploadCounts(
					this.context);
		}

		@Override
		public void run() {
			// The thread is created without a Runnable, so Thread.run does nothing and the loop
			// below does the real work.
			super.run();
			do {
				BfCountAgent.Add2DBItem item = getLastItem();
				if (item == null) {
					// Under the same lock as add2List: an item that arrived during the timeout
					// keeps the loop going instead of being stranded.
					synchronized (this) {
						if (this.list.isEmpty()) {
							this.finished = true;
							return;
						}
					}
					continue;
				}
				addCount(item);
			} while (true);
		}
	}

	/**
	 * Holds one event; each constructor sets the action and at most one of map or value.
	 */
	static class Add2DBItem {
		private String action;
		private HashMap<String, String> map;
		private String value;
		Add2DBItem(String action) {
			this.action = action;
		}
		
		Add2DBItem(String action, HashMap<String, String> map) {
			this.action = action;
			this.map = map;
		}

		Add2DBItem(String action, String value) {
			this.action = action;
			this.value = value;
		}

		public String getAction() {
			return action;
		}

		public HashMap<String, String> getMap() {
			return map;
		}

		public String getValue() {
			return value;
		}

	}

}
