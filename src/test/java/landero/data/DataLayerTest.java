/*
 * Exercises the data layer against a fresh store in each test. It covers per-image work rows
 * (progress, added-up play time, deletion), unlock records, the picture library's tabs and lock
 * types, prop counts read through a context, and the purchase flags in Settings. Each test resets
 * the static singletons first, so row counts start from an empty store.
 */
package landero.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import landero.bean.ImagesInfo;
import landero.common.Settings;
import landero.data.dbmodel.ImageWorkInfo;
import landero.testing.AppState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

    @Before
    public void setUp() {
        AppState.reset();
    }

    @Test
    public void worksPersistProgressAndAddUpPlayTime() {
        // Play times add up, so 120 then 30 gives the 150 checked below; the progress of 0.5
        // replaces the initial 0.
        DbHelper.saveImageWorkInfo(new ImageWorkInfo("c0079", 0, 0L, 0));
        DbHelper.saveOrUpdateImageProgress("c0079", 0.5f);
        DbHelper.saveOrUpdateImagePlayTime("c0079", 120);
        DbHelper.saveOrUpdateImagePlayTime("c0079", 30);
        // Saving the opened work again keeps what was stored.
        DbHelper.saveImageWorkInfo(new ImageWorkInfo("c0079", 0, 0L, 0));

        // There is still one row after the second save, so saving an image id that is already
        // stored adds no row.
        List<ImageWorkInfo> rows = DbHelper.queryImageProgressByImageId("c0079");
        assertEquals(1, rows.size());
        assertEquals(0.5f, ImageWorkInfoHelper.getImageProgress("c0079"), 0f);
        assertEquals(150, rows.get(0).getSpentTime());
        assertTrue(DbHelper.isInMyWork("c0079"));
        // c0012 has no row yet, so it is not in My Work and its progress reads 0 rather than
        // failing.
        assertFalse(DbHelper.isInMyWork("c0012"));
        assertEquals(0f, ImageWorkInfoHelper.getImageProgress("c0012"), 0f);

        // Progress alone creates the row, without a prior saveImageWorkInfo, and a progress of 1
        // is expected to read as completed in the map keyed by image id.
        DbHelper.saveOrUpdateImageProgress("c0012", 1f);
        assertTrue(DbHelper.queryAllImageProgressHS().get("c0012").isCompleted());
    }

    @Test
    public void deleteRemovesEveryRowOfTheWork() {
        // Both rows for the one image are written straight through the ORM, so the delete below
        // must remove every match, not only the first.
        DbManager.getInstance().save(new ImageWorkInfo("c0044", 0.2f, 5L, 0));
        DbManager.getInstance().save(new ImageWorkInfo("c0044", 0.3f, 6L, 0));
        DbHelper.saveOrUpdateImageProgress("c0012", 0.1f);

        DbHelper.updateMyworkImageDeletedState("c0044", true);

        assertTrue(DbHelper.queryImageProgressByImageId("c0044").isEmpty());
        // Only the untouched c0012 row is left.
        assertEquals(1, DbHelper.queryAllImageProgress().size());
    }

    @Test
    public void anUnlockSavedTwiceKeepsTheFirst() throws InterruptedException {
        DbHelper.saveUnlockImageInfo("c0025");
        // The 2 ms pause means the two saves happen in different milliseconds, so if each save
        // records a time, the one row left does not depend on the two times being equal.
        Thread.sleep(2);
        DbHelper.saveUnlockImageInfo("c0025");
        assertEquals(1, DbHelper.queryAllUnlockImageInfo().size());
        assertEquals("c0025", DbHelper.queryAllUnlockImageInfo().get(0).getImage_id());
    }

    @Test
    public void libraryListsTabsAndTheirPictures() {
        ImageDataHelper helper = ImageDataHelper.get();
        // The tabs are compared in order, element by element.
        assertEquals(Arrays.asList("hot", "animals", "people", "food", "life", "toys", "games", "plants",
                "festivals", "houses", "emoji", "art"), helper.getTabs());
        List<ImagesInfo.ImagesBean> hot = helper.getImageByTabType("hot");
        // The hot tab holds three pictures, one of each lock type, in the order normal, ad,
        // subscribe.
        assertEquals(3, hot.size());
        assertTrue(hot.get(0).isNormal());
        assertTrue(hot.get(1).isAd());
        assertTrue(hot.get(2).isSubscribe());
        // An unknown id gives null.
        assertNull(helper.getImageById("nope"));
    }

    @Test
    public void unlockedAndStartedPicturesBecomeNormal() {
        // c0025 is unlocked and c0031 is started before the helper is fetched. Both are expected
        // to read as normal, as is every plants picture, while c0053 stays an ad picture.
        DbHelper.saveUnlockImageInfo("c0025");
        DbHelper.saveOrUpdateImageProgress("c0031", 0.1f);
        ImageDataHelper helper = ImageDataHelper.get();
        assertTrue(helper.getImageById("c0053").isAd());
        for (ImagesInfo.ImagesBean bean : helper.getImageByTabType("plants")) {
            assertTrue(bean.isNormal());
        }
        assertTrue(helper.getImageById("c0025").isNormal());

        // The refresh is called before the unlimited flag is set, and c0066 is expected to be
        // normal once the flag is on.
        helper.refreshDataIfPurchaseUnlimited();
        Settings.setPurchaseUnlimited02(true);
        assertTrue(helper.getImageById("c0066").isNormal());
    }

    @Test
    public void propsStartAtThreeAndKeepWhatIsSaved() {
        Context context = RuntimeEnvironment.getApplication();
        // With nothing saved a known prop starts at 3, a saved count reads back unchanged, and the
        // unknown prop id 9 gives 0.
        assertEquals(3, GameProps.getPropStorage(GameProps.BOMB, context));
        GameProps.savePropStorage(GameProps.PROMPT, 7, context);
        assertEquals(7, GameProps.getPropStorage(GameProps.PROMPT, context));
        assertEquals(0, GameProps.getPropStorage(9, context));
    }

    @Test
    public void purchaseFlagsMakeUnlimitedAndPurchaseUsers() {
        // Removing ads alone makes a purchase user but not an unlimited one; the unlimited-03 flag
        // then makes an unlimited user.
        assertFalse(Settings.isPurchaseUser());
        Settings.setPurchaseRemoveAd(true);
        assertTrue(Settings.isPurchaseUser());
        assertFalse(Settings.isUnlimitedUser());
        Settings.setPurchaseUnlimited03(true);
        assertTrue(Settings.isUnlimitedUser());
    }
}
