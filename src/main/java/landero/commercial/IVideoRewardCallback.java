/*
 * Receives the outcome of a reward video started for a view.
 */
package landero.commercial;

import android.view.View;

public interface IVideoRewardCallback {

    // 激励视频关闭
    void onVideoClosed(View view);

    void onVideoFailed(View view);
}
