/*
 * A singleton that shows hint bubbles above prop buttons. Views are registered by prop id through
 * setBubbleViewMap and setPropsViewMap before any trigger runs. The shared hasThingsPlaying flag
 * lets one bubble play at a time: a busy trigger re-posts itself every 2 s. Once free, it shows
 * the bubble, bounces the prop view and hides the bubble after hintTime. Protect and prompt are
 * throttled by timestamps, and bomb fires from an accumulated shrink count. destroy drops the
 * instance, so the next get starts with empty maps and counters.
 */
package landero.manager;

import android.os.Handler;
import android.view.View;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import java.util.HashMap;

import landero.bean.Pixel;
import landero.bean.RoundData;
import landero.data.GameProps;

public class ShowBubbleManager {
    private static ShowBubbleManager showBubbleManager;
    /**
     * Running total from addShrinkCount; for example adds of 4, 4 and 3 reach 11, which triggers
     * the bomb and resets to 0, so any excess is discarded.
     */
    private int shrinkCount = 0;
    private long protectTimeStamp = 0;
    private boolean hasThingsPlaying = false;
    /**
     * Time of the last prompt actually shown; it is not set when the prompt is deferred, so
     * retries still pass the 30 s check.
     */
    long promptStamp = 0;
    private HashMap<Integer, View> bubbleViewMap = new HashMap<Integer, View>();
    private HashMap<Integer, View> propsViewMap = new HashMap<Integer, View>();

    /**
     * Milliseconds a bubble stays visible, which is also how long hasThingsPlaying stays set.
     */
    public static int hintTime = 4000;

    public static ShowBubbleManager getShowBubbleManager() {
        if (showBubbleManager == null) {
            showBubbleManager = new ShowBubbleManager();
        }
        return showBubbleManager;
    }

    protected ShowBubbleManager() {
    }

    public static void destroy() {
        showBubbleManager = null;
    }

    public void addShrinkCount(int count){
        shrinkCount += count;
        if (shrinkCount > 10){
            triggerBomb();
            shrinkCount = 0;
        }
    }
    public void setBubbleViewMap(Integer propId,View view){
        bubbleViewMap.put(propId,view);
    }
    public void setPropsViewMap(Integer propId,View view){
        propsViewMap.put(propId,view);
    }

    /**
     * leftColor counts unselected pixels of colorId, and rightColor counts pixels whose color's
     * first entry is not "#ffffff". The float divide by total (the number of colors) gives the
     * average non-white pixels per color. For example, 2000 non-white pixels over 20 colors
     * averages 100, so 120 remaining pixels of colorId trigger protect.
     */
    public void calcNeedProtectBubble(RoundData roundData,int colorId){
        if (System.currentTimeMillis() - protectTimeStamp < 30 * 1000){//30秒内不重复出现
            return;
        }
        int total = roundData.colors.size();
        int leftColor = 0;
        int rightColor = 0;
        for (int i = 0 ;i < roundData.row; i++)
            for (int j = 0;j < roundData.col; j++){
                Pixel pixel = roundData.map.get(i).get(j);
                if (colorId == pixel.id && !pixel.selected)
                    leftColor ++;
                if (!roundData.colors.get(pixel.id)[0].equals("#ffffff"))
                    rightColor ++;
            }
        if (leftColor > 50 && leftColor > rightColor/ (float)total){
            triggerProtect();
            // The stamp is taken when the trigger is issued, even if triggerProtect defers the
            // display because another bubble is playing.
            protectTimeStamp = System.currentTimeMillis();
        }
    }

    public void triggerProtect(){
        // Each retry rechecks the flag, so calls made while busy keep waiting in 2 s steps until
        // the current bubble clears.
        if (hasThingsPlaying){
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    triggerProtect();
                }
            }, 2000);
            return;
        }
        hasThingsPlaying = true;
        // Needs views registered for GameProps.PROTECT in both maps.
        bubbleViewMap.get(GameProps.PROTECT).setVisibility(View.VISIBLE);
        YoYo.with(Techniques.Bounce)
                .duration(600)
                .repeat(3)
                .playOn(propsViewMap.get(GameProps.PROTECT));

        // Clearing the flag only after hintTime is what lets queued retries run.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                bubbleViewMap.get(GameProps.PROTECT).setVisibility(View.GONE);
                hasThingsPlaying = false;
            }
        }, hintTime);
    }
    public void triggerBomb(){
        if (hasThingsPlaying) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    triggerBomb();
                }
            }, 2000);
            return;
        }
        hasThingsPlaying = true;
        bubbleViewMap.get(GameProps.BOMB).setVisibility(View.VISIBLE);
        YoYo.with(Techniques.Bounce)
                .duration(600)
                .repeat(3)
                .playOn(propsViewMap.get(GameProps.BOMB));

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                bubbleViewMap.get(GameProps.BOMB).setVisibility(View.GONE);
                hasThingsPlaying = false;
            }
        }, hintTime);
    }
    /**
     * The checks run in order: 30 s throttle, then registration, then busy. A prompt with no
     * registered bubble returns without retrying.
     */
    public void triggerPrompt(){
        if (System.currentTimeMillis() - promptStamp < 30 * 1000){
            return;//30秒内不重复显示
        }
        if (bubbleViewMap.get(GameProps.PROMPT) == null)
            return;
        if (hasThingsPlaying){
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    triggerPrompt();
                }
            }, 2000);
            return;
        }
        promptStamp = System.currentTimeMillis();
        hasThingsPlaying = true;
        bubbleViewMap.get(GameProps.PROMPT).setVisibility(View.VISIBLE);
        YoYo.with(Techniques.Bounce)
                .duration(600)
                .repeat(3)
                .playOn(propsViewMap.get(GameProps.PROMPT));

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                bubbleViewMap.get(GameProps.PROMPT).setVisibility(View.GONE);
                hasThingsPlaying = false;
            }
        }, hintTime);
    }
    public void triggerMagicEraser(int wrongCount,float finishedRatio){
        // The busy check comes before the condition, so a deferred call re-evaluates the same
        // captured values later.
        if (hasThingsPlaying) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    triggerMagicEraser(wrongCount,finishedRatio);
                }
            }, 2000);
            return;
        }
        // Both limits are strict: 11 wrong at 95% shows the bubble, while 10 wrong or exactly 0.9
        // does not.
        if (wrongCount > 10 && finishedRatio > 0.9f) {
            hasThingsPlaying = true;
            bubbleViewMap.get(GameProps.MAGIC_ERASER).setVisibility(View.VISIBLE);
            YoYo.with(Techniques.Bounce)
                    .duration(600)
                    .repeat(3)
                    .playOn(propsViewMap.get(GameProps.MAGIC_ERASER));

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    bubbleViewMap.get(GameProps.MAGIC_ERASER).setVisibility(View.GONE);
                    hasThingsPlaying = false;
                }
            }, hintTime);
        }
    }
}
