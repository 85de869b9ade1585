package landero.data;

import android.database.sqlite.SQLiteDatabase;

import com.daltedex.dialer.base.baseutil.BaseUtil;
import com.litesuits.orm.a_2;
import com.litesuits.orm.db.assit.f;
import com.litesuits.orm.db.b_2;

import java.util.ArrayList;

public class DbManager implements f.a {
    private static final String DB_NAME = "pixel_art";
    private static final int DB_VERSION = 1;

    private static DbManager INSTANCE;
    private static a_2 liteOrm;

    /**
     * Lazily created singleton. Checked again inside the lock so only one instance is built.
     */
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

    /**
     * The database is opened on first use, under the same class lock that getInstance uses.
     */
    public a_2 getDb() {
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
        b_2 config = new b_2(BaseUtil.getAppContext(), DB_NAME);
        config.d = DB_VERSION;
        config.e = this;
        liteOrm = a_2.a(config);
        liteOrm.a(false);
    }

    @Override
    public void onUpdate(SQLiteDatabase sqLiteDatabase, int i, int i1) {
        // Acts only when the old version is below 1. Errors are printed and swallowed.
        if (i < 1) {
            try {
                liteOrm.b();
                initDB();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public <T> void save(T data) {
        getDb().a(data);
    }

    public <T> void delete(T t) {
        getDb().c(t);
    }

    public <T> void update(T t) {
        getDb().b(t);
    }

    public <T> ArrayList<T> query(Class<T> clazz) {
        return getDb().a(clazz);
    }

}
