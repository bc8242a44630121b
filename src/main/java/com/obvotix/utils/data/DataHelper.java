/*
 * ORMLite open helper for the database file and version passed in. It manages one table, for
 * MessageItemModel: onCreate creates it if absent, and any version upgrade rebuilds it.
 */
package com.obvotix.utils.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.obvotix.model.message.MessageItemModel;

import java.sql.SQLException;

/**
 * 数据库帮助类：建表与升级
 */
public class DataHelper extends OrmLiteSqliteOpenHelper {

    public DataHelper(Context context, String dataFileName, int dataVersion) {
        super(context, dataFileName, null, dataVersion);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            TableUtils.createTableIfNotExists(connectionSource, MessageItemModel.class);
        } catch (SQLException e) {
            // The overridden callbacks declare no checked exceptions, so SQLException is rethrown
            // unchecked.
            throw new RuntimeException(e);
        }
    }

    /** 升级时删除旧表后重建，旧数据不保留 */
    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            // The true argument tells ORMLite to ignore errors, so an upgrade goes on even if the
            // table is missing.
            TableUtils.dropTable(connectionSource, MessageItemModel.class, true);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
        onCreate(database, connectionSource);
    }
}
