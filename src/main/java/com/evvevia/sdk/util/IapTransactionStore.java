/*
 * Keeps a local SQLite record of in-app purchase orders so unconfirmed ones can be sent to the
 * server again. init must be called with a context before the other methods do anything; until
 * then each returns at once. saveTransaction inserts a row with status 0, markTransactionCompleted
 * sets status 1 by order id, and resubmitPendingTransactions starts a ResubmitOrderTask for each
 * status-0 row of a user, using PaymentManager's current callback. Database errors are caught and
 * logged rather than thrown.
 */
package com.evvevia.sdk.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.evvevia.sdk.account.SdkManager;
import com.evvevia.sdk.bean.PaymentParams;
import com.evvevia.sdk.task.payment.ResubmitOrderTask;

public class IapTransactionStore {
    private static IapTransactionStore instance;
    private Context context;
    private TransactionDbHelper dbHelper;
    private boolean initialized = false;

    /**
     * Opens schema version 1. orderId is UNIQUE, so inserting the same order twice fails the
     * constraint, and the caller's catch logs it.
     */
    private class TransactionDbHelper extends SQLiteOpenHelper {
        public TransactionDbHelper(Context context) {
            super(context, "T4GAMESDKDATA.db", null, 1);
        }

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE IF NOT EXISTS tb_iap_transaction (" +
					"id INTEGER PRIMARY KEY AUTOINCREMENT," +
					"uid VARCHAR(10)," +
					"serverId INTEGER," +
					"cpOrderId VARCHAR(255)," +
					"gameGoodsId VARCHAR(255)," +
					"goodsPrice FLOAT," +
					"goodsPriceUnit VARCHAR(10)," +
					"extData TEXT," +
					"orderId VARCHAR(32) UNIQUE," +
					"purchaseData TEXT," +
					"purchaseCode VARCHAR(255)," +
					"status INTEGER)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Raising the schema version drops the table, so every stored transaction, pending
			// ones included, is lost.
			db.execSQL("DROP TABLE IF EXISTS "+"tb_iap_transaction");
			onCreate(db);
		}
	}

	public static IapTransactionStore getInstance(){
		if(instance == null) instance = new IapTransactionStore();
		return instance;
	}

	/**
	 * The first context given is kept, and later calls are ignored.
	 */
	public void init(Context context){
		if(!initialized){
			this.context = context;
			dbHelper = new TransactionDbHelper(this.context);
			initialized = true;
		}
	}

	public void saveTransaction(PaymentParams params){
		if(!initialized) return;
		try {
			// getReadableDatabase returns a writable database unless it can only be opened
			// read-only, so the insert goes through this handle.
			SQLiteDatabase db = dbHelper.getReadableDatabase();

			// Values are bound by position in the listed column order, and status 0 marks the
			// order as pending.
			db.execSQL("INSERT INTO tb_iap_transaction (uid,serverId,cpOrderId,gameGoodsId,goodsPrice,goodsPriceUnit,extData,orderId,purchaseData,purchaseCode,status) VALUES (?,?,?,?,?,?,?,?,?,?,?)",
					new Object[]{params.getUid(), params.getServerId(), params.getCpOrderId(), params.getGameGoodsId(), params.getGoodsPrice(), params.getGoodsPriceUnit(), params.getExtData(), params.getOrderId(), params.getPurchaseData(), params.getPurchaseCode(), 0});
		}catch(Exception e){
			SdkManager.logError("InAppBillingUtil" + e.getLocalizedMessage());
		}
	}

	public void markTransactionCompleted(String orderId){
		if(!initialized) return;
		try {
			SQLiteDatabase db = dbHelper.getReadableDatabase();

			// An orderId with no matching row updates nothing and raises no error.
			db.execSQL("UPDATE tb_iap_transaction SET status=? WHERE orderId=?", new Object[]{1, orderId});
		}catch(Exception e){
			SdkManager.logError("InAppBillingUtil" + e.getLocalizedMessage());
		}
	}

	public void resubmitPendingTransactions(String uid){
		if(!initialized) return;
		try {
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			// Selects only this user's rows that are still pending (status 0).
			Cursor c = db.rawQuery("SELECT * FROM tb_iap_transaction WHERE uid=? and status=0", new String[]{uid});
			while(c.moveToNext()){
				// Rebuilds the payment parameters column by column. serverId is stored as INTEGER
				// but read back with getString.
				PaymentParams params = new PaymentParams(c.getString(c.getColumnIndex("gameGoodsId")), c.getString(c.getColumnIndex("cpOrderId")));
				params.setUid(c.getString(c.getColumnIndex("uid")));
				params.setServerId(c.getString(c.getColumnIndex("serverId")));
				params.setGoodsPrice(c.getFloat(c.getColumnIndex("goodsPrice")));
				params.setGoodsPriceUnit(c.getString(c.getColumnIndex("goodsPriceUnit")));
				params.setExtData(c.getString(c.getColumnIndex("extData")));
				params.setOrderId(c.getString(c.getColumnIndex("orderId")));
				params.setPurchaseData(c.getString(c.getColumnIndex("purchaseData")));
				params.setPurchaseCode(c.getString(c.getColumnIndex("purchaseCode")));

				// Each task runs on its own, and its row stays at status 0 until
				// markTransactionCompleted is called, so calling this again sends the same orders
				// again.
				new ResubmitOrderTask(params, PaymentManager.getInstance().getCallback()).execute();
			}
			c.close();
		}catch(Exception e){
			SdkManager.logError("InAppBillingUtil" + e.getLocalizedMessage());
		}
	}
}
