/*
 * Drives a panel that slides between a folded and an expanded position over the activity's
 * content, holding a title bar and a vertical server list. Its position is the topMargin of
 * line_content_group: 0 is expanded, unexpandedPositionY - expandedPositionY is folded. Title
 * clicks and outside taps call expandWithAnim or foldWithAnim, while drags go to onTouch, whose
 * ACTION_MOVE moves the margin with the finger and whose ACTION_UP snaps it to one end. Animations
 * and touch handling share isExpanded, goToState, isViewMoving and needLockScroll, which the
 * list's layout manager reads to block scrolling. initView and both position setters must run
 * before showLinePageUnexpanded.
 */
package com.quavalia.spacevpn.manager;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.os.Build;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quavalia.spacevpn.App;
import com.quavalia.spacevpn.R;
import com.quavalia.spacevpn.adapter.ServerAdapter;
import com.quavalia.spacevpn.util.AnimUtils;
import com.quavalia.spacevpn.view.MainActivity;

import java.util.ArrayList;

public class LineViewManager implements View.OnTouchListener {
    private static final String TAG = "LineViewManager";

    private static final int GO_TO_FOLD = 2;
    private static final int GO_TO_EXPAND = 1;
    /**
     * Length in milliseconds of every slide and shadow fade started here.
     */
    public static final int ANIMATION_DURATION = 300;

    private MainActivity activity;

    //区域各项定义
    private ViewGroup mLayoutLinePage;
    private RelativeLayout line_content_group;
    private RelativeLayout title_group;
    private TextView title_info;
    private ImageView title_icon;
    private View shadow_bg;
    private View loading_base;
    private View touch_outside;

    //RecyclerView相关
    private RecyclerView mRecyclerView;
    private ServerAdapter mAdapter;

    /**
     * True until the first ACTION_MOVE of a gesture records actionDownY. ACTION_DOWN does not
     * record it, so the drag reference is the first move point. It is reset on ACTION_UP.
     */
    private boolean firstActionDown = true;
    private int actionDownY;
    private int xDelta, yDelta;
    private boolean isViewAdd = false;
    /**
     * Read by the list's layout manager in canScrollVertically, so setting it true stops the list
     * from scrolling while the panel itself is being dragged or animated.
     */
    private boolean needLockScroll = false;
    /**
     * True while a slide animation runs; ACTION_UP only releases the scroll lock when this is
     * false, so it cannot unlock mid-animation.
     */
    private boolean isViewMoving = false;
    /**
     * Whether the current gesture began on the list rather than on the title; a snap animation
     * keeps the list scrollable only when this is true and the panel already sat at margin 0.
     */
    private boolean actionDownAtList = false;
    /**
     * With expandedPositionY, fixes the folded margin as their difference: for example 1600 and
     * 400 give a folded topMargin of 1200.
     */
    private int unexpandedPositionY = 0;
    private int expandedPositionY = 0;
    /**
     * Raw Y at which a list drag that began with the list scrolled starts pulling the panel down;
     * the margin then follows Y - jumpY, so the panel moves from 0 instead of jumping by the whole
     * gesture length.
     */
    private int jumpY = 0;
    /**
     * Cleared when a list gesture starts with the list scrolled away from the top, selecting the
     * jumpY-based margin in ACTION_MOVE.
     */
    private boolean noJump = true;
    private boolean markedJumpY = false;

    /**
     * Set once a title drag has moved the panel; ACTION_UP on the title returns false without
     * snapping when it is unset, so a plain tap still reaches the click listener.
     */
    private boolean titleMoved = false;

    //locate the list view
    private int yDistance;
    /**
     * Vertical scroll offset of the list, kept by the scroll listener; 0 means the list is at its
     * top, the only case in which a downward list drag moves the panel.
     */
    private int totalScrollY;

    private boolean isExpanded = false;
    /**
     * Target of the next snap animation, GO_TO_EXPAND or GO_TO_FOLD. ACTION_UP keeps the previous
     * value when neither condition holds, and the snap then animates back to that earlier target.
     * It starts at GO_TO_FOLD, as the panel starts folded.
     */
    private int goToState = GO_TO_FOLD;

    private Handler handler = new Handler();
    /**
     * Makes showLinePageUnexpanded act only on its first call.
     */
    private boolean firstInit = true;


    public LineViewManager(MainActivity activity) {
        this.activity = activity;
    }

    public LineViewManager() {}

    public void lockScroll(boolean lockScroll) {
        this.needLockScroll = lockScroll;
    }

    public void setViewMoving(boolean moving) {
        this.isViewMoving = moving;
    }

    public void setActionDownAtList(boolean actionDownAtList) {
        this.actionDownAtList = actionDownAtList;
    }

    public void setUnexpandedPositionY(int unexpandedPositionY) {
        this.unexpandedPositionY = unexpandedPositionY;
    }

    public void setExpandedPositionY(int expandedPositionY) {
        this.expandedPositionY = expandedPositionY;
    }

    /**
     * 初始化最基本的View，如Name、Icon等
     */
    public void initView() {
        //UI图层设定与隐藏（基本操作）
        mLayoutLinePage = (ViewGroup) activity.getLayoutInflater().inflate(R.layout.line_page, null);
        line_content_group = mLayoutLinePage.findViewById(R.id.line_content_group);
        title_group = mLayoutLinePage.findViewById(R.id.title_group);
        shadow_bg = mLayoutLinePage.findViewById(R.id.shadow_bg);
        loading_base = mLayoutLinePage.findViewById(R.id.loading_base);
        title_icon = mLayoutLinePage.findViewById(R.id.title_icon);
        title_info = mLayoutLinePage.findViewById(R.id.title_info);

        //正常展开、关闭动画
        title_group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                expandWithAnim();
                // isExpanded only changes when an animation ends, so here it still holds the state
                // from before the click: the shadow fades in only when the panel was folded.
                if (!isExpanded) showShadowBg();
            }
        });
        // The same listener serves the title and the list; onTouch tells them apart by view id.
        title_group.setOnTouchListener(this);

        touch_outside = mLayoutLinePage.findViewById(R.id.touch_outside);
        touch_outside.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isExpanded) {
                    foldWithAnim();
                    hideShadowBg();
                }
            }
        });
        // setOnClickListener makes the view clickable, so it is turned off again here; the outside
        // area takes taps only while the panel is expanded, as the animation end callbacks toggle
        // it.
        touch_outside.setClickable(false);





        //设置线路的RecyclerView的Adapter基本参数
        mAdapter = new ServerAdapter(new ArrayList<>());
        mRecyclerView = mLayoutLinePage.findViewById(R.id.rv_lines);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                // Scrolling is blocked whenever needLockScroll is set by a drag or animation.
                return !needLockScroll;
            }
        };
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setOnTouchListener(this);


        //监控列表滚动的参数
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    totalScrollY = mRecyclerView.computeVerticalScrollOffset();
                }
            });
        }
    }

    public void setTitleInfoUI(int iconRes, String title) {
        title_icon.setBackground(App.getInstance().getDrawable(iconRes));
        title_info.setText(title);
    }

    public void hideLoadingBase() {
        loading_base.setVisibility(View.GONE);
    }

    public ServerAdapter getServerAdapter() {
        return mAdapter;
    }

    /**
     * 自动将LineView收起
     */
    public void foldWithAnim() {
        // Set at once rather than at the end, so an ACTION_UP during this animation that meets
        // neither snap condition still targets the folded end.
        goToState = GO_TO_FOLD;

        final RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) line_content_group.getLayoutParams();
        // Animates from wherever the panel is now, so a fold started from a half-dragged position
        // stays continuous.
        ValueAnimator animator = ValueAnimator.ofInt(lp.topMargin, unexpandedPositionY - expandedPositionY);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                final int currentMargin = (Integer) animation.getAnimatedValue();
                lp.topMargin = currentMargin;
                line_content_group.setLayoutParams(lp);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                setViewMoving(true);
                // Locks list scrolling for the duration so a drag cannot fight the margin
                // animation.
                lockScroll(true);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                setViewMoving(false);
                lockScroll(false);

                isExpanded = false;
                // Outside taps stop being consumed once the panel is folded.
                touch_outside.setClickable(false);
            }
        });
        animator.setDuration(ANIMATION_DURATION);
        animator.setInterpolator(AnimUtils.getPathInterpolator(0.33f, 0.0f, 0.67f, 1.0f));
        animator.start();
    }

    /**
     * 自动将LineView展开
     */
    public void expandWithAnim() {
        goToState = GO_TO_EXPAND;

        final RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) line_content_group.getLayoutParams();
        // Animates the current margin to 0, the expanded position.
        ValueAnimator animator = ValueAnimator.ofInt(lp.topMargin, 0);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                final int currentMargin = (Integer) animation.getAnimatedValue();
                lp.topMargin = currentMargin;
                line_content_group.setLayoutParams(lp);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                setViewMoving(true);
                lockScroll(true);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                setViewMoving(false);
                lockScroll(false);

                isExpanded = true;
                // While expanded, taps outside the panel fold it through touch_outside's click
                // listener.
                touch_outside.setClickable(true);
            }
        });
        animator.setDuration(ANIMATION_DURATION);
        animator.setInterpolator(AnimUtils.getPathInterpolator(0.33f, 0.0f, 0.67f, 1.0f));
        animator.start();
    }

    /**
     * 首次显示时以收起的样式展示线路页面
     */
    public void showLinePageUnexpanded() {
        // Repeat calls return at once, so the panel is added to the activity and positioned only
        // once.
        if (!firstInit) return;
        firstInit = false;

        mLayoutLinePage.setVisibility(View.VISIBLE);
        if (!isViewAdd) {
            activity.addContentView(mLayoutLinePage, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            isViewAdd = true;
        }

        RelativeLayout.LayoutParams lp0 = (RelativeLayout.LayoutParams)line_content_group.getLayoutParams();
        // Places the panel at the folded margin; if the position setters were not called first
        // this is 0 and the panel appears expanded while isExpanded is false.
        lp0.topMargin = unexpandedPositionY - expandedPositionY;
        line_content_group.setLayoutParams(lp0);
    }

    public void hide() {
        mLayoutLinePage.setVisibility(View.GONE);
    }

    public void show() {
        mLayoutLinePage.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        motionEvent.getRawX();
        //触摸点在屏幕上的Y坐标
        final int Y = (int) motionEvent.getRawY();

        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
                break;
            case MotionEvent.ACTION_UP:
                //实现列表滑动过程中的回弹
                if (view.getId() == R.id.rv_lines) {
                    // Clears the jump tracking so the next list gesture starts fresh.
                    jumpY = 0;
                    noJump = true;
                    markedJumpY = false;

                    if (!isViewMoving)
                        lockScroll(false);
                    firstActionDown = true;
                    int[] location = new int[2];
                    line_content_group.getLocationInWindow(location);
                    final RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) line_content_group.getLayoutParams();
                    // Any upward pull from folded expands and any downward pull from expanded
                    // folds: with a folded margin of 1200, releasing at 1100 expands to 0. When
                    // neither holds, goToState keeps its previous target.
                    if (lp.topMargin < unexpandedPositionY - expandedPositionY && !isExpanded) {
                        goToState = GO_TO_EXPAND;
                    } else if (lp.topMargin > 0 && isExpanded) {
                        goToState = GO_TO_FOLD;
                    }
                    ValueAnimator animator = ValueAnimator.ofInt(lp.topMargin, goToState == GO_TO_FOLD ? unexpandedPositionY - expandedPositionY : 0);
                    // Captured before the animation changes the margin, so it reflects where the
                    // finger left the panel.
                    final boolean viewHasOffSet = lp.topMargin != 0;
                    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            final int currentMargin = (Integer) animation.getAnimatedValue();
                            lp.topMargin = currentMargin;
                            line_content_group.setLayoutParams(lp);
                        }
                    });
                    animator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            super.onAnimationStart(animation);

                            // Fades the shadow with the same conditions that chose the direction,
                            // out when folding and in when expanding.
                            if (lp.topMargin > 0 && isExpanded) hideShadowBg();
                            else if (lp.topMargin < unexpandedPositionY - expandedPositionY && !isExpanded) showShadowBg();

                            setViewMoving(true);
                            // The list stays scrollable only when the gesture started on it with
                            // the panel already at 0, so a plain list scroll in the expanded panel
                            // is not interrupted.
                            if (!actionDownAtList || viewHasOffSet) {
                                lockScroll(true);
                            }
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);

                            setViewMoving(false);
                            lockScroll(false);

                            // The final state follows the chosen target, not where the margin
                            // started.
                            isExpanded = goToState == GO_TO_EXPAND;
                            if (isExpanded)
                                touch_outside.setClickable(true);
                            else
                                touch_outside.setClickable(false);

                        }
                    });
                    animator.setDuration(ANIMATION_DURATION);
                    animator.setInterpolator(AnimUtils.getPathInterpolator(0.33f, 0.0f, 0.67f, 1.0f));
                    animator.start();
                } else {
                    // Returning false without a snap lets the View deliver the tap to the title's
                    // click listener.
                    if (!titleMoved) return false;
                    if (!isViewMoving) lockScroll(false);

                    firstActionDown = true;
                    final RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) line_content_group.getLayoutParams();
                    if (lp.topMargin < unexpandedPositionY - expandedPositionY && !isExpanded) {
                        goToState = GO_TO_EXPAND;
                    } else if (lp.topMargin > 0 && isExpanded) {
                        goToState = GO_TO_FOLD;
                    }
                    ValueAnimator animator = ValueAnimator.ofInt(lp.topMargin, goToState == GO_TO_FOLD ? unexpandedPositionY - expandedPositionY : 0);
                    final boolean viewHasOffSet = lp.topMargin != 0;
                    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            final int currentMargin = (Integer) animation.getAnimatedValue();
                            lp.topMargin = currentMargin;
                            line_content_group.setLayoutParams(lp);
                        }
                    });
                    animator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            super.onAnimationStart(animation);

                            if (lp.topMargin > 0 && isExpanded) hideShadowBg();
                            else if (lp.topMargin < unexpandedPositionY - expandedPositionY && !isExpanded) showShadowBg();

                            setViewMoving(true);
                            if (!actionDownAtList || viewHasOffSet) {
                                lockScroll(true);
                            }
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);

                            setViewMoving(false);
                            lockScroll(false);


                            isExpanded = goToState == GO_TO_EXPAND;
                            if (isExpanded)
                                touch_outside.setClickable(true);
                            else
                                touch_outside.setClickable(false);
                        }
                    });
                    animator.setDuration(ANIMATION_DURATION);
                    animator.setInterpolator(AnimUtils.getPathInterpolator(0.33f, 0.0f, 0.67f, 1.0f));
                    animator.start();

                    // Returning true consumes the up event, so the drag that moved the panel does
                    // not also fire the title's click listener.
                    if (titleMoved) {
                        titleMoved = false;
                        return true;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (view.getId() == R.id.rv_lines) {
                    final RelativeLayout.LayoutParams lp_p = (RelativeLayout.LayoutParams) line_content_group.getLayoutParams();

                    // First move of a list gesture: records the reference Y and notes whether the
                    // list was scrolled when the gesture began.
                    if (firstActionDown) {
                        actionDownY = Y;
                        firstActionDown = false;
                        setActionDownAtList(true);
                        if (totalScrollY > 0) {
                            noJump = false;
                        }
                    }

                    // Positive when the finger has moved down since the reference point.
                    yDistance = Y - actionDownY;
                    if (totalScrollY == 0 && yDistance > 0) {
                        // Marks the jump point once, when the panel is at 0 and the finger is more
                        // than 10 px below the reference.
                        if (lp_p.topMargin == 0 && yDistance > 10 && !markedJumpY) {
                            jumpY = Y;
                            markedJumpY = true;
                        }

                        if (noJump) {
                            lockScroll(true);
                            // The panel follows the finger directly: starting at Y 800 and now at
                            // 950 gives a margin of 150.
                            lp_p.topMargin = yDistance;
                            line_content_group.setLayoutParams(lp_p);
                        } else {
                            lockScroll(true);
                            lp_p.topMargin = Y - jumpY;
                            line_content_group.setLayoutParams(lp_p);
                        }
                    }

                    int[] location = new int[2];
                    line_content_group.getLocationInWindow(location);
                } else if (view.getId() == R.id.title_group) {
                    if (firstActionDown) {
                        actionDownY = Y;
                        firstActionDown = false;
                        setActionDownAtList(false);
                    }
                    yDistance = Y - actionDownY;
                    RelativeLayout.LayoutParams lp_p = (RelativeLayout.LayoutParams) line_content_group.getLayoutParams();

                    // Title drags only act while the margin lies between expanded and folded; once
                    // it leaves that range, later moves in the gesture are ignored until ACTION_UP
                    // snaps it back.
                    if (lp_p.topMargin >= 0 && lp_p.topMargin <= unexpandedPositionY - expandedPositionY) {
                        lockScroll(true);
                        if (yDistance < 0) {
                            // Upward drags are measured from the folded position: with a folded
                            // margin of 1200, dragging up 300 gives 900.
                            lp_p.topMargin = unexpandedPositionY - expandedPositionY + yDistance;
                        } else if (yDistance > 0) {
                            //Magnetic drag.
                            if (lp_p.topMargin - yDistance <= 500) {
                                // Takes effect only while the margin exceeds yDistance by no more
                                // than 500: from expanded (margin 0) a 200 px drag gives 200, but
                                // from a folded margin of 1200 a 100 px drag fails the check and
                                // leaves the panel in place.
                                lp_p.topMargin = yDistance;
                            }
                        }
                        line_content_group.setLayoutParams(lp_p);

                        titleMoved = true;
                    }
                }

                break;
        }
        // Returning false leaves the list and title to handle the event as usual, so scrolling and
        // clicks keep working alongside the panel drag.
        mLayoutLinePage.invalidate();
        return false;
    }

    public View getLinePageContentView() {
        return line_content_group;
    }

    /**
     * 展开shadow时阴影逐渐增加
     */
    public void showShadowBg() {
        // Fades the shadow from transparent to half opacity, making it visible when the fade
        // starts.
        ValueAnimator anim = ValueAnimator.ofFloat(0f, 0.5f);
        anim.setDuration(ANIMATION_DURATION);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                shadow_bg.setAlpha(value);
            }
        });
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                shadow_bg.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        anim.start();
    }

    /**
     * 关闭shadow时阴影逐渐消失
     */
    public void hideShadowBg() {
        // Fades alpha back to 0 but leaves the view's visibility as it is.
        ValueAnimator anim = ValueAnimator.ofFloat(0.5f, 0f);
        anim.setDuration(ANIMATION_DURATION);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                shadow_bg.setAlpha(value);
            }
        });
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        anim.start();
    }

}
