/*
 * Supplies the OrmLite open helper for the app's SQLite file and builds the Bill table on first
 * creation. On a version change the Bill table is dropped and rebuilt, so stored bills do not
 * survive an upgrade.
 */
package com.lorsavex.oms.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.lorsavex.oms.model.Bill;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * Opens the app's database and creates table tb_bill from Bill.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper
{
	private static final String DATABASE_NAME = "oms.db";
	/**
	 * Raising this number makes onUpgrade run on devices that already hold the database.
	 */
	private static final int DATABASE_VERSION = 1;

	public DatabaseHelper(Context context)
	{
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource)
	{
		try
		{
			TableUtils.createTable(connectionSource, Bill.class);
		}
		catch (SQLException e)
		{
			// SQLException is checked and the override cannot throw it, so it is wrapped; a failed
			// create stops the open.
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion)
	{
		try
		{
			// true ignores errors such as a missing table, so the rebuild still runs; every stored
			// bill is lost.
			TableUtils.dropTable(connectionSource, Bill.class, true);
			onCreate(database, connectionSource);
		}
		catch (SQLException e)
		{
			throw new RuntimeException(e);
		}
	}
}
