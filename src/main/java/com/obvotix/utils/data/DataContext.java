/*
 * Wraps ORMLite DAO calls and Android SQLite transactions in one class, so callers can add,
 * update, delete, query and count entities of any mapped class by passing that class. The static
 * init must run once before any instance is built. It stores a single shared helper whose
 * connection source and writable database every instance then uses. Each data method creates the
 * DAO for the given class on the call and runs one ORMLite operation. A SQLException is turned
 * into a printed stack trace and a fallback value (false, 0, -1 or null). Batch and bulk-delete
 * methods wrap their work in beginTransaction, then commit on success or rollback on failure.
 */
package com.obvotix.utils.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.obvotix.utils.CollectsUtil;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.PreparedUpdate;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * 数据库操作上下文实现
 * 1、DAO上下文
 * 2、事务支持（只支持非嵌套事务）
 */

public class DataContext {
    /**
     * Shared by all instances and set once by init; until init runs it is null, so constructing an
     * instance first fails.
     */
    private static DataHelper sDataHelper = null;
    private final ConnectionSource connectionSource;
    private final SQLiteDatabase db;

    public static void init(Context context, String dataFileName, int dataVersion) {
        // The null check keeps the first helper, so later init calls with a different file name or
        // version have no effect.
        if (sDataHelper == null) {
            sDataHelper = new DataHelper(context, dataFileName, dataVersion);
        }
    }

    public DataContext() {
        // Relies on init having run; the connection source and database are fetched once here and
        // kept for the instance's lifetime.
        connectionSource = sDataHelper.getConnectionSource();

        //获取写的SQLiteDatabase对象, ormlite 运行时必须使用读写数据库方法（getWritableDatabase）
        db = sDataHelper.getWritableDatabase();
    }

    /**
     * 判断实体是否存在
     */
    public <T, D> boolean isExists(D t, Class<T> clazz) {
        boolean result = false;
        try {
            Dao<T, D> dao = DaoManager.createDao(this.connectionSource, clazz);
            // idExists looks up by primary key, so t is an id value of type D, not an entity;
            // false is returned both when no row exists and when the lookup fails.
            result = dao.idExists(t);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 添加实体
     */
    public <T, D> boolean add(T t, Class<T> clazz) {
        boolean result = true;
        try {
            Dao<T, D> dao = DaoManager.createDao(connectionSource, clazz);
            // create returns the number of rows inserted, so only exactly one row counts as
            // success.
            result = dao.create(t) == 1;
        } catch (SQLException e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    /**
     * 批量添加数据
     */
    public <T, D> boolean add(final List<T> t, Class<T> clazz) {
        // A list that CollectsUtil reports empty returns false without opening a transaction.
        if (!CollectsUtil.isEmpty(t)) {
            this.beginTransaction();
            try {
                final Dao<T, D> dao = DaoManager.createDao(connectionSource, clazz);
                // callBatchTasks runs the inserts as one batch inside the transaction begun above;
                // an exception from any insert leaves the loop, reaches the catch, and the
                // rollback discards every row already inserted in this call.
                dao.callBatchTasks(new Callable<Void>() {
                    @Override
                    public Void call() throws Exception {
                        for (T _t : t) {
                            dao.create(_t);
                        }
                        return null;
                    }
                });
                this.commit();
                return true;
            } catch (Exception e) {
                this.rollback();
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * 批量添加数据
     */
    public <T, D> boolean add(final T[] t, Class<T> clazz) {
        // Only null is rejected here; an empty array still begins and commits a transaction and
        // returns true.
        if (t != null) {
            this.beginTransaction();
            try {
                final Dao<T, D> dao = DaoManager.createDao(connectionSource, clazz);
                dao.callBatchTasks(new Callable<Void>() {
                    @Override
                    public Void call() throws Exception {
                        for (T _t : t) {
                            dao.create(_t);
                        }
                        return null;
                    }
                });
                this.commit();
                return true;
            } catch (Exception e) {
                this.rollback();
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * 如果不存在就添加实体
     */
    public <T, D> boolean addIfNotExists(T t, Class<T> clazz) {
        boolean result = true;
        try {
            Dao<T, D> dao = DaoManager.createDao(connectionSource, clazz);
            // createIfNotExists skips the insert when a row with the same id is present, so true
            // means no error, not that a row was added.
            dao.createIfNotExists(t);
        } catch (SQLException e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    /**
     * 批量执行 如果不存在就添加实体
     */
    public <T, D> boolean addIfNotExists(List<T> t, Class<T> clazz) {
        if (!CollectsUtil.isEmpty(t)) {
            this.beginTransaction();
            try {
                Dao<T, D> dao = DaoManager.createDao(connectionSource, clazz);
                // Each item is checked and inserted separately inside one transaction; a
                // SQLException on any of them rolls back the earlier inserts of this call.
                for (T _t : t) {
                    dao.createIfNotExists(_t);
                }
                this.commit();
                return true;
            } catch (SQLException e) {
                this.rollback();
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * 批量执行 如果不存在就添加实体
     */
    public <T, D> boolean addIfNotExists(T[] t, Class<T> clazz) {
        boolean result = false;
        if (!CollectsUtil.isEmpty(t)) {
            this.beginTransaction();
            try {
                Dao<T, D> dao = DaoManager.createDao(connectionSource, clazz);
                for (T _t : t) {
                    dao.createIfNotExists(_t);
                }
                this.commit();
                return true;
            } catch (SQLException e) {
                this.rollback();
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 存在则更新实体，不存在则添加实体
     */
    public <T, D> boolean addOrUpdate(T t, Class<T> clazz) {
        boolean result = true;
        try {
            Dao<T, D> dao = DaoManager.createDao(connectionSource, clazz);
            // createOrUpdate inserts when the id is absent and updates otherwise; the result
            // reflects only whether an exception occurred.
            dao.createOrUpdate(t);
        } catch (SQLException e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    /**
     * 批量执行 存在则更新实体，不存在则添加实体
     */
    public <T, D> boolean addOrUpdate(List<T> t, Class<T> clazz) {
        if (!CollectsUtil.isEmpty(t)) {
            this.beginTransaction();
            try {
                Dao<T, D> dao = DaoManager.createDao(connectionSource, clazz);
                // All items share one transaction, so either every insert or update is kept or,
                // after a SQLException, none are.
                for (T _t : t) {
                    dao.createOrUpdate(_t);
                }
                this.commit();
                return true;
            } catch (SQLException e) {
                this.rollback();
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * 批量执行 存在则更新实体，不存在则添加实体
     */
    public <T, D> boolean addOrUpdate(T[] t, Class<T> clazz) {
        boolean result = false;
        if (!CollectsUtil.isEmpty(t)) {
            this.beginTransaction();
            try {
                Dao<T, D> dao = DaoManager.createDao(connectionSource, clazz);
                for (T _t : t) {
                    dao.createOrUpdate(_t);
                }
                this.commit();
                return true;
            } catch (SQLException e) {
                e.printStackTrace();
                this.rollback();
            }
        }
        return result;
    }

    /**
     * 删除实体
     */
    public <T, D> boolean delete(T t, Class<T> clazz) {
        boolean result = true;
        try {
            Dao<T, D> dao = DaoManager.createDao(connectionSource, clazz);
            // The deleted-row count is ignored, so deleting an entity that has no row still
            // returns true.
            dao.delete(t);
        } catch (SQLException e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    /**
     * 根据删除构造器条件删除实体
     */
    public <T, D> int delete(Class<T> clazz, PreparedDelete<T> condition) {
        int result = 0;
        try {
            Dao<T, D> dao = DaoManager.createDao(this.connectionSource, clazz);
            // Returns the number of rows deleted; 0 is returned both when nothing matched and on
            // failure.
            result = dao.delete(condition);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 根据主键删除实体
     */
    public <T, D, K extends D> boolean deleteById(D id, Class<T> clazz) {
        boolean result = true;
        try {
            Dao<T, D> dao = DaoManager.createDao(connectionSource, clazz);
            // id must be of the entity's id type D; as with delete, true means no exception rather
            // than that a row was removed.
            dao.deleteById(id);
        } catch (SQLException e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    /**
     * 更新实体
     */
    public <T, D> boolean update(T t, Class<T> clazz) {
        boolean result = true;
        try {
            Dao<T, D> dao = DaoManager.createDao(connectionSource, clazz);
            // update writes the row matching the entity's id; the updated-row count is not
            // checked.
            dao.update(t);
        } catch (SQLException e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    /**
     * 根据主键获取实体
     */
    public <T, D, K extends D> T queryById(Class<T> clazz, D id) {
        T t = null;
        try {
            Dao<T, D> dao = DaoManager.createDao(connectionSource, clazz);
            // null means either that no row has this id or that the query failed.
            t = dao.queryForId(id);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return t;
    }

    /**
     * 获取所有实体
     */
    public <T, D> List<T> queryForAll(Class<T> clazz) {
        List<T> list = null;
        try {
            Dao<T, D> dao = DaoManager.createDao(connectionSource, clazz);
            // On failure null is returned rather than an empty list, so callers must check for
            // null.
            list = dao.queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 根据等于的条件查询实体
     *
     * @param fieldName 列字段名称
     * @param value     列值
     */
    public <T, D> List<T> queryByEq(Class<T> clazz, String fieldName, Object value) {
        List<T> list = null;
        try {
            Dao<T, D> dao = DaoManager.createDao(connectionSource, clazz);
            // fieldName names a mapped column; only rows whose value equals value are returned.
            list = dao.queryForEq(fieldName, value);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 根据等于的条件查询实体
     */
    public <T, D> List<T> queryByEq(Class<T> clazz, Map<String, Object> filedValueMap) {
        List<T> list = null;
        try {
            Dao<T, D> dao = DaoManager.createDao(connectionSource, clazz);
            // Every map entry becomes an equality test, and a row must pass all of them.
            list = dao.queryForFieldValues(filedValueMap);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 删除数据库中该表的所有数据
     */
    public <T, D> void deleteForAll(Class<T> clazz) {
        try {
            this.beginTransaction();
            Dao<T, D> dao = DaoManager.createDao(connectionSource, clazz);
            // A delete builder with no where clause removes every row of the table.
            dao.deleteBuilder().delete();
            this.commit();
        } catch (SQLException e) {
            this.rollback();
            e.printStackTrace();
        }
    }

    /**
     * 删除数据库中所有符合条件的数据
     *
     * @param eqWhere 等于的条件
     */
    public <T, D> void deleteForAll(Map<String, Object> eqWhere, Class<T> clazz) {
        try {
            this.beginTransaction();
            Dao<T, D> dao = DaoManager.createDao(connectionSource, clazz);
            DeleteBuilder<T, D> builder = dao.deleteBuilder();
            // With a null or empty map no where clause is added, so the delete removes every row
            // of the table.
            if (eqWhere != null && eqWhere.size() > 0) {
                Where<T, D> w = builder.where();
                int index = 0;
                for (Map.Entry<String, Object> keyValuePair : eqWhere.entrySet()) {
                    // The counter keeps and() off the first test; for a map {a=1, b=2} the clause
                    // becomes a = 1 AND b = 2, in the map's iteration order.
                    if (index == 0) {
                        w.eq(keyValuePair.getKey(), keyValuePair.getValue());
                    } else {
                        w.and().eq(keyValuePair.getKey(), keyValuePair.getValue());
                    }
                    index++;
                }
            }
            builder.delete();
            this.commit();
        } catch (SQLException e) {
            this.rollback();
            e.printStackTrace();
        }
    }

    /**
     * 执行原生的查询，将返回一个 List<String[]> ，String[] 对应一行记录的所有列
     */
    public <T, D> List<String[]> queryBySql(Class<T> clazz, String sql) {
        List<String[]> result = null;
        try {
            Dao<T, D> dao = DaoManager.createDao(this.connectionSource, clazz);
            // clazz only selects which DAO runs the statement; the SQL may read any table, and
            // each column value arrives as a string in the row array.
            GenericRawResults<String[]> rawResults = dao.queryRaw(sql);
            result = rawResults.getResults();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 通过sql得到一个值
     */
    public <T, D> long queryRowValue(Class<T> clazz,String sql) {
        long result = -1;
        try {
            Dao<T, D> dao = DaoManager.createDao(this.connectionSource, clazz);
            // queryRawValue reads the first column of the first row as a long, for example the
            // count from SELECT COUNT(*); -1 is returned on failure.
            result = dao.queryRawValue(sql);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 根据预编译查询表达式获取实体list
     */
    public <T, D> List<T> query(Class<T> clazz, PreparedQuery<T> pq) {
        List<T> result = null;
        try {
            Dao<T, D> dao = DaoManager.createDao(this.connectionSource, clazz);
            result =  dao.query(pq);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 根据预编译查询表达式更新实体
     */
    public <T, D> int query(Class<T> clazz, PreparedUpdate<T> pu) {
        int result = 0;
        try {
            Dao<T, D> dao = DaoManager.createDao(this.connectionSource, clazz);
            // This overload runs a prepared update rather than a query and returns the number of
            // rows changed, or 0 on failure.
            result = dao.update(pu);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 获取实体总数
     */
    public <T, D> long countof(Class<T> clazz) {
        long result = 0;
        try {
            Dao<T, D> dao = DaoManager.createDao(this.connectionSource, clazz);
            // 0 is returned on failure as well as for an empty table.
            result = dao.countOf();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 根据条件获取数据总条数
     */
    public <T, D> long countof(Class<T> clazz, PreparedQuery<T> query) {
        long result = 0;
        try {
            Dao<T, D> dao = DaoManager.createDao(this.connectionSource, clazz);
            // ORMLite's countOf expects a query prepared from a QueryBuilder on which
            // setCountOf(true) was called.
            result = dao.countOf(query);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }
    
    /**
     * 创建查询构造器
     */
    public <T, D> QueryBuilder<T, D> createQueryBuilder(Class<T> clazz) {
        QueryBuilder<T, D> result = null;
        try {
            Dao<T, D> dao = DaoManager.createDao(this.connectionSource, clazz);
            // The builder belongs to this class's DAO; callers add conditions to it and pass the
            // prepared result to query, countof or delete here; null is returned on failure.
            result = dao.queryBuilder();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 创建删除构造器
     */
    public <T, D> DeleteBuilder<T, D> createDeleteBuilder(Class<T> clazz) {
        DeleteBuilder<T, D> result = null;
        try {
            Dao<T, D> dao = DaoManager.createDao(this.connectionSource, clazz);
            // Its prepared output fits delete(Class, PreparedDelete); null is returned on failure.
            result = dao.deleteBuilder();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 创建更新构造器
     */
    public <T, D> UpdateBuilder<T, D> createUpdateBuilder(Class<T> clazz) {
        UpdateBuilder<T, D> result = null;
        try {
            Dao<T, D> dao = DaoManager.createDao(this.connectionSource, clazz);
            // Its prepared output fits the PreparedUpdate overload of query; null is returned on
            // failure.
            result = dao.updateBuilder();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 执行SQL命令，返回受影响的行数，失败时返回0
     */
    public <T, D> int executeSql(String sql, Class<T> clazz) {
        int result = 0;
        try {
            Dao<T, D> dao = DaoManager.createDao(connectionSource, clazz);
            // executeRawNoArgs runs a statement such as UPDATE or DELETE with no bound arguments
            // and returns the affected-row count reported by the database.
            result = dao.executeRawNoArgs(sql);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 查询指定字段，过滤重复记录
     *
     * @param columnNames 要查询的字段名称
     */
    public <T, D> List<T> querySelectColumn(Class<T> clazz, Map<String, Object> eqWhere, String... columnNames) {
        try {
            Dao<T, D> dao = DaoManager.createDao(connectionSource, clazz);
            QueryBuilder<T, D> builder = dao.queryBuilder();
            // distinct drops duplicate rows over the selected columns only, and the returned
            // entities have only those fields loaded from the database.
            builder.distinct().selectColumns(columnNames);
            // Conditions are joined with AND the same way as in deleteForAll; a null or empty map
            // selects from all rows.
            if (eqWhere != null && eqWhere.size() > 0) {
                Where<T, D> w = builder.where();
                int index = 0;
                for (Map.Entry<String, Object> keyValuePair : eqWhere.entrySet()) {
                    if (index == 0) {
                        w.eq(keyValuePair.getKey(), keyValuePair.getValue());
                    } else {
                        w.and().eq(keyValuePair.getKey(), keyValuePair.getValue());
                    }
                    index++;
                }
            }

            return builder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 开启事务
     */
    public void beginTransaction() {
        // Each begin must be followed by exactly one commit or rollback on this instance's
        // database; the batch methods begin their own, so they are not meant to run inside a
        // transaction begun here.
        db.beginTransaction();
    }

    /**
     * 提交
     */
    public void commit() {
        // Marking the transaction successful before ending it is what makes endTransaction keep
        // the changes.
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * 回滚
     */
    public void rollback() {
        // Ending without the success mark makes SQLite discard every change made since
        // beginTransaction.
        db.endTransaction();
    }
}
