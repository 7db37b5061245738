/*
 * Process-wide singleton holding the bill currently being created or edited, plus the ORMLite
 * database helper. getInstance creates it once under LOCK and keeps the first caller's context;
 * contexts passed in later are ignored. Screens share a bill by calling createBill or replaceBill
 * and then reading getBill.
 */
package com.lorsavex.oms.comm;

import android.content.Context;

import com.lorsavex.oms.db.DatabaseHelper;
import com.lorsavex.oms.enums.BillImageType;
import com.lorsavex.oms.model.Bill;
import com.lorsavex.oms.utils.Settings;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.Random;

public class Global
{
	private static Global instance = null;

	private Global(Context context)
	{
		dbHelper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
		mContext = context;
	}

	public static Global getInstance(Context context)
	{
		if (instance == null)
		{
			synchronized (LOCK)
			{
				if (instance == null)
					instance = new Global(context);
			}
		}

		return instance;
	}

	/**
	 * Starts a fresh unsaved bill for the uid stored in Settings, or an empty uid if none is
	 * stored, and makes it the current bill.
	 */
	public Bill createBill()
	{
		bill = new Bill();
		bill.isSave = false;
		bill.uid = Settings.getString(Settings.PrivateProperty.UID, "", false);
		return bill;
	}
	
	public void replaceBill(Bill bill)
	{
		this.bill = bill;
	}

	public Bill getBill()
	{
		return bill;
	}

	public DatabaseHelper getDbHelper()
	{
		return dbHelper;
	}

	/**
	 * Builds new options on each call: the view is cleared before loading, images are cached in
	 * memory and on disk, and they fade in over 300 ms.
	 */
	public static DisplayImageOptions getOptionsFadein()
	{
		FadeInBitmapDisplayer bitmapDisplayer = new FadeInBitmapDisplayer(300);
		return new DisplayImageOptions.Builder()
				.resetViewBeforeLoading(true)
				.cacheOnDisc(true)
				.displayer(bitmapDisplayer)
				.cacheOnDisc(true)
				.cacheInMemory(true).build();
	}

	private Bill bill = null;
	private DatabaseHelper dbHelper;
	private Context mContext;
	
	private static Object LOCK = new Object();
	private static boolean debug = false;
	
	private BillImageType getRandomType()
	{
		Random r = new Random();
		BillImageType type = null;
		int t = r.nextInt(3);
		if(t == 0)
			type = BillImageType.TYPE_LIVING_ROOM;
		else if(t==1)
			type = BillImageType.TYPE_REFRIGERATOR;
		else if(t == 2)
			type = BillImageType.TYPE_GARDEROBE;
		return type;
	}
	
	public static boolean isDebug()
	{
		return debug;
	}
	
}
