/*
 * Holds one DbManager and one LiteOrm database named by DB_NAME at DB_VERSION, both created on
 * first use, and forwards save, delete, update and query calls to that database for DbHelper.
 * getDb opens the database lazily with double-checked locking on the class. The instance registers
 * itself as the upgrade listener, so onUpdate runs when SQLite reports an older stored version.
 */
package landero.data;

import android.database.sqlite.SQLiteDatabase;

import com.daltedex.dialer.base.baseutil.BaseUtil;
import com.litesuits.orm.LiteOrm;
import com.litesuits.orm.db.DataBaseConfig;
import com.litesuits.orm.db.assit.SQLiteHelper;

import java.util.ArrayList;

public class DbManager implements SQLiteHelper.OnUpdateListener {
    private static final String DB_NAME = "pixel_art";
    private static final int DB_VERSION = 1;

    private static DbManager INSTANCE;
    /**
     * Static, so the database opened by initDB is shared by every caller of getDb.
     */
    private static LiteOrm liteOrm;

    public static DbManager getInstance() {
        if (INSTANCE == null) {
            synchronized (DbManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new DbManager();
                }
            }
        }
        return INSTANCE;
    }

    public LiteOrm getDb() {
        if (liteOrm == null) {
            synchronized (DbManager.class) {
                if (liteOrm == null) {
                    initDB();
                }
            }
        }
        return liteOrm;
    }

    private void initDB() {
        DataBaseConfig config = new DataBaseConfig(BaseUtil.getAppContext(), DB_NAME);
        config.dbVersion = DB_VERSION;
        // This registration is what makes LiteOrm call onUpdate below on a version change.
        config.onUpdateListener = this;
        liteOrm = LiteOrm.newSingleInstance(config);
        liteOrm.setDebugged(false);
    }

    @Override
    public void onUpdate(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Only a database stored at version 0 is wiped and reopened; with DB_VERSION at 1 that
        // covers any upgrade to the current version.
        if (oldVersion < 1) {
            try {
                liteOrm.deleteDatabase();
                initDB();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public <T> void save(T data) {
        getDb().save(data);
    }

    public <T> void delete(T t) {
        getDb().delete(t);
    }

    public <T> void update(T t) {
        getDb().update(t);
    }

    public <T> ArrayList<T> query(Class<T> clazz) {
        return getDb().query(clazz);
    }

}
