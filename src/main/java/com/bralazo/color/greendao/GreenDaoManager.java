/*
 * A lazily created singleton that owns the greenDAO session for color.db. init must run once with
 * a Context before any query, because every query goes through daoSession. The session uses no
 * identity scope, so each query returns fresh Record objects instead of shared cached ones.
 */
package com.bralazo.color.greendao;

import android.content.Context;

import com.bralazo.color.greendao.model.Record;

import org.greenrobot.greendao.identityscope.IdentityScopeType;

import java.util.List;

/**
 * Holds the database session and the Record queries the screens use.
 */
public class GreenDaoManager {
    private static final String DB_NAME = "color.db";
    private static GreenDaoManager instance;
    private DaoSession daoSession;

    public static synchronized GreenDaoManager getInstance() {
        if (instance == null) {
            instance = new GreenDaoManager();
        }
        return instance;
    }

    public void init(Context context) {
        // DevOpenHelper drops and recreates all tables when the schema version rises, so saved
        // records do not survive a schema upgrade.
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context, DB_NAME);
        daoSession = new DaoMaster(helper.getWritableDb()).newSession(IdentityScopeType.None);
    }

    private RecordDao getRecordDao() {
        return daoSession.getRecordDao();
    }

    public Record getRecord(String uuid) {
        List<Record> list = getRecordDao().queryBuilder()
                .where(RecordDao.Properties.Uuid.eq(uuid))
                .limit(1)
                .list();
        // Returns null for an unknown uuid; if several rows share a uuid, limit(1) keeps only the
        // first.
        return list.isEmpty() ? null : list.get(0);
    }

    public List<Record> getAllRecord() {
        return getRecordDao().loadAll();
    }

    /**
     * Records of pictures that were started or finished.
     */
    public List<Record> getAllProgressRecord() {
        return getRecordDao().queryBuilder()
                .where(RecordDao.Properties.GameMode.in("progress", "complete"))
                .list();
    }

    /**
     * Inserts the record, or overwrites the saved record of the same picture.
     */
    public void addOrUpdateRecord(Record record) {
        // A record without an id takes the id of the saved row, so insertOrReplace overwrites that
        // row instead of adding a second row for the same picture.
        if (record.getId() == null) {
            Record saved = getRecord(record.getUuid());
            if (saved != null) {
                record.setId(saved.getId());
            }
        }
        getRecordDao().insertOrReplace(record);
    }

    public void updateRecord(Record record) {
        getRecordDao().update(record);
    }

    public void delete(Record record) {
        getRecordDao().delete(record);
    }
}
