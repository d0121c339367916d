/*
 * Provides a vertical layout that puts an inflated header above its own children and slides that
 * header in and out by changing its top margin. On the first changed layout, onLayout measures the
 * header, hides it with a negative margin, takes the children at index 1 and 2, sizes the second
 * from initView and registers this view as their touch and click listener. onTouch turns a
 * vertical drag into a margin and a status; on release an AsyncTask steps the margin to fully
 * shown (0) or hidden and publishes each step to the UI thread. currentStatus and lastStatus are
 * shared by the touch code and both tasks, and updateHeaderView swaps the header panels when they
 * differ.
 */
package com.belvadex.funcontrol.view;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.belvadex.funcontrol.R;

/**
 * 下拉展开头部、上推隐藏头部的布局。
 */
public class PullPushView extends LinearLayout implements View.OnTouchListener, View.OnClickListener {

    /**
     * 下拉状态
     */
    public static final int STATUS_PULLING = 1;
    /**
     * 显示状态
     */
    public static final int STATUS_SHOW = 2;
    /**
     * 拉回状态
     */
    public static final int STATUS_PUSHING = 3;

    /**
     * 头部隐藏状态
     */
    public static final int STATUS_NONE = 0;

    /**
     * 下拉头部回滚的速度
     */
    public static final int SCROLL_SPEED = -20;

    /**
     * 下拉头的View
     */
    private View header;

    /**
     * 主面板
     */
    private View main_pad;

    /**
     * 呼吸灯
     */
    private View breathView;

    /**
     * 下拉头的布局参数
     */
    private ViewGroup.MarginLayoutParams headerLayoutParams;

    /**
     * 当前处理什么状态，可选值有STATUS_PULLING, STATUS_SHOW, STATUS_PUSHING和 STATUS_NONE
     */
    private int currentStatus = STATUS_NONE;

    /**
     * 记录上一次的状态是什么，避免进行重复操作
     */
    private int lastStatus = currentStatus;

    /**
     * 手指按下时的屏幕纵坐标
     */
    private float yDown;

    /**
     * 在被判定为滚动之前用户手指可以移动的最大值。
     */
    private int touchSlop;

    /**
     * 是否已加载过一次layout，这里onLayout中的初始化只需加载一次
     */
    private boolean loadOnce;

    /**
     * 当前是否可以下拉
     */
    private boolean ableToPull = true;

    private static final String TAG = "PullPushView";


    /**
     * 下拉头部完全隐藏时候的Topmargin的高度
     */
    private int hideHeaderHeight;
    /**
     * Height in pixels written into the main pad's layout params during the first layout; it stays
     * 0 unless initView runs before that layout.
     */
    private int mainPadHeight;

    /**
     * 整个View 弹出Menu
     *
     * @param context
     * @param attrs
     */
    public PullPushView(Context context, AttributeSet attrs) {
        super(context, attrs);
        header = LayoutInflater.from(context).inflate(R.layout.volume_main, null, true);
        rl_volume_1 = (RelativeLayout) header.findViewById(R.id.rl_volume_1);
        rl_volume_2 = (RelativeLayout) header.findViewById(R.id.rl_volume_2);
        // Drags shorter than this, in either direction, are ignored by onTouch.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setOrientation(VERTICAL);
        // Index 0 keeps the header first, so the children declared in XML move up by one, which is
        // why onLayout reads indices 1 and 2.
        addView(header, 0);
    }

    /**
     * Header panels: the first is visible while pulling, the second once the header is shown.
     */
    private RelativeLayout rl_volume_1;
    private RelativeLayout rl_volume_2;

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The header height is only known after a layout, and loadOnce stops later layouts from
        // hiding the header again.
        if (changed && !loadOnce) {
            // Example: a 300px header gives -300, so a top margin of -300 places it fully above
            // the top edge.
            hideHeaderHeight = -header.getHeight();
            Log.d(TAG, "hideHeaderHeight = " + hideHeaderHeight);
            headerLayoutParams = (ViewGroup.MarginLayoutParams) header.getLayoutParams();
            headerLayoutParams.topMargin = hideHeaderHeight;

            // Requires at least two children in XML; otherwise getChildAt returns null here.
            breathView = getChildAt(1);
            main_pad = getChildAt(2);
            main_pad.getLayoutParams().height = mainPadHeight;
            Log.d(TAG, "main_pad = " + ((ViewGroup.MarginLayoutParams) main_pad.getLayoutParams()).bottomMargin);

            main_pad.setOnTouchListener(this);
            main_pad.setOnClickListener(this);
            breathView.setOnClickListener(this);
            breathView.setOnTouchListener(this);
            loadOnce = true;
        }
    }

    /**
     * With false, onTouch returns false at once and changes no state.
     */
    public void enablePull(boolean enable) {
        this.ableToPull = enable;
    }

    /**
     * Must be called before the first layout, since the height is applied only once, in onLayout.
     */
    public void initView(int height) {
        this.mainPadHeight = height;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean flag = false;
        if (!ableToPull) {
            return flag;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                // Raw screen coordinates stay stable while the header moves this view's content.
                yDown = event.getRawY();
                break;
            }
            // Another finger touching or lifting does not end the gesture.
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                break;
            case MotionEvent.ACTION_MOVE: {
                float yMove = event.getRawY();
                int distance = (int) (yMove - yDown);
                // Skips upward drags while the header is already hidden, and any move under the
                // slop; with a slop of 16, a distance of -10 is ignored.
                if ((distance <= 0 && headerLayoutParams.topMargin <= hideHeaderHeight)
                        || Math.abs(distance) < touchSlop) {
                    return flag;
                }
                // The status is judged from the margin before this move: already past 0 means
                // SHOW, else PULLING. Example: hidden at -300 and a 200px drag sets the margin to
                // -300 + 100 = -200, half the finger distance.
                if (currentStatus != STATUS_SHOW && currentStatus != STATUS_PUSHING) {
                    if (headerLayoutParams.topMargin > 0) {
                        currentStatus = STATUS_SHOW;
                    } else {
                        currentStatus = STATUS_PULLING;
                    }
                    // 阻尼效果
                    headerLayoutParams.topMargin = (distance / 2) + hideHeaderHeight;
                    header.setLayoutParams(headerLayoutParams);
                    break;
                }
                // In SHOW or PUSHING, an upward drag sets the margin to the drag distance itself;
                // a drag of -120 gives -120. A shown header at margin 0 becomes PUSHING here,
                // since 0 is above the hidden margin.
                if (headerLayoutParams.topMargin <= 0) {
                    if (headerLayoutParams.topMargin <= hideHeaderHeight) {
                        currentStatus = STATUS_NONE;
                    } else {
                        currentStatus = STATUS_PUSHING;
                    }
                    if (distance <= 0) {
                        // 更新HEADER的TOP的距离
                        headerLayoutParams.topMargin = distance;
                        header.setLayoutParams(headerLayoutParams);
                    }
                }
                break;
            }
            // Any other action, UP or CANCEL, ends the gesture and settles the header.
            case MotionEvent.ACTION_UP:
            default: {
                // SHOW steps the margin down to 0; PULLING and PUSHING let HideHeaderTask pick the
                // nearer end; NONE snaps straight to hidden.
                if (currentStatus == STATUS_SHOW) {
                    // 显示当前顶部
                    new RefreshingTask().execute();
                } else if (currentStatus == STATUS_PULLING) {
                    // 隐藏顶部
                    new HideHeaderTask().execute();
                } else if (currentStatus == STATUS_PUSHING) {
                    new HideHeaderTask().execute();
                } else if (currentStatus == STATUS_NONE) {
                    headerLayoutParams.topMargin = hideHeaderHeight;
                    header.setLayoutParams(headerLayoutParams);
                }
                break;
            }
        }
        // 时刻记得更新下拉头中的信息
        if (currentStatus == STATUS_PULLING || currentStatus == STATUS_SHOW) {
            updateHeaderView();
            lastStatus = currentStatus;
            // 当前正处于下拉或显示状态，返回true消费触摸事件
            flag = true;
        }
        return flag;
    }

    /**
     * Acts only when the status differs from lastStatus and does not write lastStatus itself, so
     * calls from the tasks repeat the change until onTouch records it.
     */
    private void updateHeaderView() {
        if (lastStatus != currentStatus) {
            if (currentStatus == STATUS_PULLING) {
                rl_volume_1.setVisibility(View.VISIBLE);
                rl_volume_2.setVisibility(GONE);
            } else if (currentStatus == STATUS_SHOW) {
                rl_volume_1.setVisibility(View.GONE);
                rl_volume_2.setVisibility(VISIBLE);
                // A listener must be set before the status first turns to SHOW; nothing here
                // passes false.
                onShowStatusChangeListener.isShow(true);
                findViewById(R.id.bi_tip).setVisibility(View.INVISIBLE);
                findViewById(R.id.down_tip).setVisibility(View.VISIBLE);
            } else if (currentStatus == STATUS_NONE) {

            }
        }
    }

    private void rotateArrow() {
        if (currentStatus == STATUS_PULLING) {
        } else if (currentStatus != STATUS_NONE) {
        }
    }

    @Override
    public void onClick(View v) {
        Log.d(TAG, "onClick...");
    }

    /**
     * Runs on the tasks' background threads to pace each 20px step at about 10ms; an interruption
     * is printed and the step continues.
     */
    private void sleep(int time) {
        try {
            Thread.sleep(time);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public void setOnShowStatusChangeListener(OnShowStatusChangeListener onShowStatusChangeListener) {
        this.onShowStatusChangeListener = onShowStatusChangeListener;
    }

    private OnShowStatusChangeListener onShowStatusChangeListener;

    public interface OnShowStatusChangeListener {
        void isShow(boolean isShow);
    }

    /**
     * 根据当前位置将头部滚动到完全展开或完全隐藏的位置。
     */
    class HideHeaderTask extends AsyncTask<Void, Integer, Integer> {

        @Override
        protected Integer doInBackground(Void... params) {
            // Works on a local copy of the margin; the layout params are written only in
            // onProgressUpdate and onPostExecute on the UI thread.
            int topMargin = headerLayoutParams.topMargin;
            Log.d(TAG, "currentStatus " + currentStatus);
            // The PULLING and PUSHING branches end the loop once settled. A task that starts after
            // an earlier one has already settled the header keeps that position and ends at once.
            while (true) {
                if (currentStatus == STATUS_PULLING) {
                    // Expands when the header is more than half its height past the hidden margin.
                    // Example: hidden -300, margin -100: distance 200 > 150, so the margin climbs
                    // 20px per step (-80, -60, ...) to 0 and the status becomes SHOW.
                    if (Math.abs(topMargin - hideHeaderHeight) > Math.abs(hideHeaderHeight / 2)) {
                        topMargin = topMargin - SCROLL_SPEED;
                        if (topMargin >= 0) {
                            topMargin = 0;
                            // 展开完毕
                            currentStatus = STATUS_SHOW;
                            break;
                        }
                    } else {
                        topMargin = topMargin + SCROLL_SPEED;
                        if (topMargin <= hideHeaderHeight) {
                            topMargin = hideHeaderHeight;
                            currentStatus = STATUS_NONE;
                            break;
                        }
                    }


                } else if (currentStatus == STATUS_PUSHING) {
                    // Hides when the margin is more than half the header height above 0. Example:
                    // margin -200 with hidden -300: 200 > 150, so it falls 20px per step to -300
                    // and the status becomes NONE.
                    if (Math.abs(topMargin) > Math.abs(hideHeaderHeight / 2)) {
                        topMargin = topMargin + SCROLL_SPEED;
                        if (topMargin < hideHeaderHeight) {
                            topMargin = hideHeaderHeight;
                            currentStatus = STATUS_NONE;
                            break;
                        }
                    } else {
                        topMargin = topMargin - SCROLL_SPEED;
                        if (topMargin >= 0) {
                            topMargin = 0;
                            // 展开完毕
                            currentStatus = STATUS_SHOW;
                            break;
                        }
                    }
                } else {
                    // Any other status jumps straight to its resting margin, 0 for SHOW and hidden
                    // otherwise.
                    topMargin = currentStatus == STATUS_SHOW ? 0 : hideHeaderHeight;
                    break;
                }
                // Only intermediate steps are published; the clamped final margin reaches the UI
                // through the return value and onPostExecute.
                publishProgress(topMargin);
                sleep(10);
            }
            return topMargin;
        }

        @Override
        protected void onProgressUpdate(Integer... topMargin) {
            headerLayoutParams.topMargin = topMargin[0];
            header.setLayoutParams(headerLayoutParams);
        }

        @Override
        protected void onPostExecute(Integer topMargin) {
            Log.d(TAG, "onPostExecute topMargin = " + topMargin);
            headerLayoutParams.topMargin = topMargin;
            header.setLayoutParams(headerLayoutParams);
            updateHeaderView();
        }

    }

    /**
     * 此任务会不断减小topMargin，使下拉头不断上移，由于执行速度过快，这里使用Thread.sleep(10)，
     * 来放慢执行速度，已达到平滑滚动的效果。
     */
    class RefreshingTask extends AsyncTask<Void, Integer, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            int topMargin = headerLayoutParams.topMargin;

            while (true) {
                topMargin = topMargin + SCROLL_SPEED;
                if (topMargin <= 0) {
                    topMargin = 0;
                    break;
                }
                publishProgress(topMargin);
                sleep(10);
            }
            // With no onPostExecute, the final 0 is delivered as one last progress update.
            currentStatus = STATUS_SHOW;
            publishProgress(0);
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... topMargin) {
            // Panels are refreshed before the margin for that step is applied.
            updateHeaderView();
            headerLayoutParams.topMargin = topMargin[0];
            header.setLayoutParams(headerLayoutParams);
        }

    }
}
