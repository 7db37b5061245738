/*
 * Stores and queries Bill rows through an ORMLite DAO. Every method catches SQLException and only
 * prints it, so callers see a failed write as success and a failed read as null.
 */
package com.lorsavex.oms.db;

import android.content.Context;

import com.lorsavex.oms.model.Bill;
import com.lorsavex.oms.utils.Settings;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;
import java.util.List;

public class BillDBService
{
	private Dao<Bill, Integer> billDao;
	private Context mContext;

	public BillDBService(Context context, DatabaseHelper dbOpenHelper)
	{
		mContext = context;
		try
		{
			billDao = dbOpenHelper.getDao(Bill.class);
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Marks the bill saved before inserting it; createIfNotExists inserts only when no row with
	 * the same id exists, so saving again adds no duplicate.
	 */
	public void saveBill(Bill bill)
	{
		try
		{
			bill.isSave = true;
			billDao.createIfNotExists(bill);
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}
	}

	public Bill getBillByCaseId(String caseId)
	{
		List<Bill> list = null;
		try
		{
			list = billDao.queryForEq("caseId", caseId);
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}
		return list != null && list.size() > 0 ? list.get(0) : null;
	}

	/**
	 * Returns the current user's bills not yet uploaded, each flagged as saved in memory; the
	 * result is null if the query throws.
	 */
	public List<Bill> getUploadFail()
	{
		String uid = Settings.getString(Settings.PrivateProperty.UID, "", false);
		List<Bill> list = null;
		try
		{
			list = billDao.queryBuilder().where().eq("uid", uid).and().eq("uploadSuccess", false).query();
			for (Bill bill : list)
				bill.isSave = true;
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}

		return list;
	}

	public void delBillByCaseId(String caseId)
	{
		try
		{
			DeleteBuilder<Bill, Integer> deleteBuilder = billDao.deleteBuilder();
			deleteBuilder.where().eq("caseId", caseId);
			deleteBuilder.delete();
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Updates the row with bill's id, storing the given caseId and setting uploadSuccess, so
	 * getUploadFail no longer returns it.
	 */
	public void uploadSuccess(String caseId, Bill bill)
	{
		try
		{
			UpdateBuilder<Bill, Integer> updateBuilder = billDao.updateBuilder();
			updateBuilder.updateColumnValue("caseId", caseId);
			updateBuilder.updateColumnValue("uploadSuccess", true);
			updateBuilder.where().eq("id", bill.id);
			updateBuilder.update();
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}
	}

	public void updateBill(Bill bill)
	{
		try
		{
			billDao.update(bill);
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}
	}
}
