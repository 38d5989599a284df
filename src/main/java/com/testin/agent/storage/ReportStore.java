package com.testin.agent.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.testin.agent.crash.CrashHandler;
import com.testin.agent.util.ReportBuilder;

/**
 * 留在设备上的报告（SQLite）：每份存成要上报的 action 和报告 JSON，等下一次上报时一起发出（RetryTracker）。
 */
public class ReportStore {

    private static final String TABLE = "report";
    private final Context context;

    public ReportStore(Context context) {
        this.context = context;
    }

    /** 发送失败或只保存时：存起来，下次再报 */
    public void saveForRetry(ReportData report) {
        insert(report);
    }

    public void insert(ReportData report) {
        ContentValues values = new ContentValues();
        if ("11".equals(report.getCrashType())) {
            values.put("action", "exception");
            values.put("data", ReportBuilder.buildSubmitJson(report));
        } else {
            values.put("action", "submit");
            values.put("data", ReportBuilder.buildExceptionJson(report));
        }
        try (Db db = new Db(context)) {
            db.getWritableDatabase().insert(TABLE, null, values);
        } catch (Exception e) {
            CrashHandler.reportException(e);
        }
    }

    public int count() {
        try (Db db = new Db(context)) {
            return (int) DatabaseUtils.queryNumEntries(db.getReadableDatabase(), TABLE);
        } catch (Exception e) {
            CrashHandler.reportException(e);
            return 0;
        }
    }

    /** 最早保存、重报失败次数最少的一份：{id, action, data}；没有时为 null */
    String[] oldest() {
        try (Db db = new Db(context);
             Cursor c = db.getReadableDatabase().query(TABLE, new String[]{"_id", "action", "data"},
                     null, null, null, null, "tries, _id", "1")) {
            return c.moveToFirst() ? new String[]{c.getString(0), c.getString(1), c.getString(2)} : null;
        } catch (Exception e) {
            CrashHandler.reportException(e);
            return null;
        }
    }

    void delete(int id) {
        try (Db db = new Db(context)) {
            db.getWritableDatabase().delete(TABLE, "_id = ?", new String[]{String.valueOf(id)});
        } catch (Exception e) {
            CrashHandler.reportException(e);
        }
    }

    /** 重报失败：留着，排到别的报告后面 */
    void failed(int id) {
        try (Db db = new Db(context)) {
            db.getWritableDatabase().execSQL("UPDATE " + TABLE + " SET tries = tries + 1 WHERE _id = ?",
                    new Object[]{id});
        } catch (Exception e) {
            CrashHandler.reportException(e);
        }
    }

    private static class Db extends SQLiteOpenHelper {

        Db(Context context) {
            super(context, "testin_reports.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " action TEXT, data TEXT, tries INTEGER NOT NULL DEFAULT 0)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
