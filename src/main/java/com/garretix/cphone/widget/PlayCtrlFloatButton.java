/*
 * Builds a draggable floating control from one main image with three smaller images stacked under
 * it. The user can drag it, it snaps to the left or right edge, and tapping the main image slides
 * the three images out sideways. The three images serve two menu levels. The first shows a close
 * image, the current clarity and a third action. Tapping the clarity swaps them for high, normal
 * and low choices, and picking one returns to the first level. Taps go to OnClickButtonCallback,
 * and the position lives in posX and posY, is applied as this view's own margins, and is saved to
 * AppPrefs per orientation.
 */
package com.garretix.cphone.widget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.garretix.cphone.R;
import com.garretix.cphone.core.config.AppPrefs;
import com.garretix.sak.DensityUtils;
import com.garretix.corassist.Utils.klog.KLog;

public class PlayCtrlFloatButton extends RelativeLayout
{

	/**
	 * Clarity levels held in mChooseClarity; showFirstMenu draws LOW's icon for any other value
	 * too.
	 */
	public static final int HIGH = 1;
	public static final int NORMAL = 2;
	public static final int LOW = 3;

	/**
	 * Pixel sizes; initSize overwrites all eight from dp values during construction, and because
	 * they are static each new instance replaces them for every instance.
	 */
	private static int MAIN_ICON_SIZE_WIDTH = 150;
	private static int MAIN_ICON_SIZE_HEIGHT = 150;
	private static int MENU_MAX_WIDTH = 550;
	private static int MENU_BUTTON_SIZE = 120;
	/**
	 * Distances each menu image slides along X when the menu opens; the hide animations start from
	 * these same values, so open and close offsets stay matched.
	 */
	private static int MENU_BUTTON1_MOVE = 150;
	private static int MENU_BUTTON2_MOVE = 270;
	private static int MENU_BUTTON3_MOVE = 390;

	/**
	 * Left margin that centres a smaller menu image over the main image; derived in initSize.
	 */
	private static int BUTTON_OFFSET_SIZE = 0;

	/**
	 * Screen size in pixels used to clamp and snap the position; the height is reduced by 60, and
	 * both are re-read in toggleScreen.
	 */
	private int mScreenWidth = 0;
	private int mScreenHeight = 0;
	/**
	 * Side rule last passed to toggleSide, compared with ALIGN_PARENT_START and ALIGN_PARENT_END
	 * to choose which way the menu opens; construction replaces this initial value through
	 * initStarLocation.
	 */
	private int mSide = 20;
	/**
	 * mIsShowMenu flips only when an open or close animation ends, and mAnimation stays true while
	 * one runs so further toggles are ignored.
	 */
	private boolean mIsShowMenu = false;
	private boolean mAnimation = false;
	/**
	 * True while the three images show the first menu level; the click listeners read it to decide
	 * which callback runs and which level comes next.
	 */
	private boolean mIsFirstMenu = true;
	private int mOrientation = Configuration.ORIENTATION_PORTRAIT;
	/**
	 * 主按钮
	 */
	private ImageView mIvMainButton;
	private ImageView mIvButton1;
	private ImageView mIvButton2;
	private ImageView mIvButton3;
	/**
	 * mainLayoutParam places this whole view through its margins and width; layoutParams places
	 * the main image inside it, and layoutParams1 to 3 the menu images.
	 */
	private RelativeLayout.LayoutParams mainLayoutParam;
	private RelativeLayout.LayoutParams layoutParams;
	private RelativeLayout.LayoutParams layoutParams1;
	private RelativeLayout.LayoutParams layoutParams2;
	private RelativeLayout.LayoutParams layoutParams3;

	/**
	 * 判断是否拖动还是点击事件
	 */
	float downX;
	/**
	 * downX and downY keep the press point for the click-or-drag tests; lastX and lastY advance
	 * with each drag step so only the change is added to the position.
	 */
	float downY;
	/**
	 * 用于保存移动时的坐标
	 */
	float lastX, lastY;

	/**
	 * Currently chosen clarity, one of HIGH, NORMAL or LOW, set from the constructor argument and
	 * by the second-level buttons.
	 */
	private int mChooseClarity;
	private OnClickButtonCallback mOnClickButtonCallback;
	private int m_closeButtonResId = R.drawable.play_page_return_home;

	/**
	 * 悬浮按钮位置信息
	 */
	int posX;
	/**
	 * posX and posY are this view's left and top margins in pixels; while the menu is open to the
	 * left, posX holds the widened view's left edge instead.
	 */
	int posY;

	/**
	 * Every constructor stores the initial clarity before initView, because initView draws the
	 * first menu level from it.
	 */
	public PlayCtrlFloatButton(Context context, AttributeSet attrs, int pDefValue)
	{
		super(context, attrs);
		mChooseClarity = pDefValue;
		initView();
	}

	public PlayCtrlFloatButton(Context context, int pInitChooseClarity)
	{
		super(context);
		mChooseClarity = pInitChooseClarity;
		initView();
	}

	public PlayCtrlFloatButton(Context context, AttributeSet attrs, int defStyleAttr, int pInitChooseClarity)
	{
		super(context, attrs, defStyleAttr);
		mChooseClarity = pInitChooseClarity;
		initView();
	}

	public void setOnClickButtonCallback(OnClickButtonCallback pOnClickButtonCallback)
	{
		mOnClickButtonCallback = pOnClickButtonCallback;
	}

	/**
	 * Updates button 1 immediately, and every later showFirstMenu applies the same id again.
	 */
	public void setCloseButtonResourceId(int resId)
	{
		m_closeButtonResId = resId;
		if(mIvButton1 != null)
		{
			mIvButton1.setImageResource(m_closeButtonResId);
		}

	}

	/**
	 * Sizes must be computed first because every LayoutParams below reads them. Views are added in
	 * the order 3, 2, 1, main, so the main image is drawn last and covers the menu images while
	 * they sit untranslated beneath it.
	 */
	private void initView()
	{
		initSize();

		mScreenWidth = getResources().getDisplayMetrics().widthPixels;

		// 60 pixels are taken off the display height; toggleScreen repeats the same cut.
		mScreenHeight = getResources().getDisplayMetrics().heightPixels - 60;
		// 父RelativeLayout容器的布局
		mainLayoutParam = new RelativeLayout.LayoutParams(MAIN_ICON_SIZE_WIDTH, MAIN_ICON_SIZE_HEIGHT);
		mIvMainButton = new ImageView(getContext());
		mIvMainButton.setImageResource(R.drawable.float_menu_main_icon);

		// Gives the main image an id so the menu images can use ALIGN_START against it.
		mIvMainButton.setId(android.R.id.custom);

		layoutParams = new RelativeLayout.LayoutParams(MAIN_ICON_SIZE_WIDTH, MAIN_ICON_SIZE_HEIGHT);
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		mIvButton1 = new ImageView(getContext());
		layoutParams1 = new RelativeLayout.LayoutParams(MENU_BUTTON_SIZE, MENU_BUTTON_SIZE);
		// Shifts each smaller menu image right by half the size difference, centring it within the
		// main image's width.
		layoutParams1.leftMargin = BUTTON_OFFSET_SIZE;
		layoutParams1.addRule(RelativeLayout.CENTER_VERTICAL);
		layoutParams1.addRule(RelativeLayout.ALIGN_START, android.R.id.custom);
		mIvButton1.setImageResource(m_closeButtonResId);
		mIvButton2 = new ImageView(getContext());
		layoutParams2 = new RelativeLayout.LayoutParams(MENU_BUTTON_SIZE, MENU_BUTTON_SIZE);
		layoutParams2.leftMargin = BUTTON_OFFSET_SIZE;
		layoutParams2.addRule(RelativeLayout.CENTER_VERTICAL);
		layoutParams2.addRule(RelativeLayout.ALIGN_START, android.R.id.custom);
		mIvButton3 = new ImageView(getContext());
		layoutParams3 = new RelativeLayout.LayoutParams(MENU_BUTTON_SIZE, MENU_BUTTON_SIZE);
		layoutParams3.leftMargin = BUTTON_OFFSET_SIZE;
		layoutParams3.addRule(RelativeLayout.CENTER_VERTICAL);
		layoutParams3.addRule(RelativeLayout.ALIGN_START, android.R.id.custom);
		// Fills the images before they are added, using the clarity passed to the constructor.
		showFirstMenu(mChooseClarity);

		addView(mIvButton3, layoutParams3);
		addView(mIvButton2, layoutParams2);
		addView(mIvButton1, layoutParams1);
		addView(mIvMainButton, layoutParams);

		// Loads the saved portrait position and picks the side; it also sets mOrientation, so a
		// later toggleScreen saves under portrait first.
		initStarLocation(Configuration.ORIENTATION_PORTRAIT);

		setListener();
	}

	/**
	 * Example: with a 102-pixel main icon and 90-pixel menu buttons, BUTTON_OFFSET_SIZE is (102 -
	 * 90) / 2 = 6.
	 */
	private void initSize()
	{
		MAIN_ICON_SIZE_WIDTH = DensityUtils.dp2px(getContext(), 51);
		MAIN_ICON_SIZE_HEIGHT = DensityUtils.dp2px(getContext(), 51);
		MENU_MAX_WIDTH = DensityUtils.dp2px(getContext(), 200);
		MENU_BUTTON_SIZE = DensityUtils.dp2px(getContext(), 45);

		MENU_BUTTON1_MOVE = DensityUtils.dp2px(getContext(), 53);
		MENU_BUTTON2_MOVE = DensityUtils.dp2px(getContext(), 103);
		MENU_BUTTON3_MOVE = DensityUtils.dp2px(getContext(), 152);

		BUTTON_OFFSET_SIZE = (MAIN_ICON_SIZE_WIDTH - MENU_BUTTON_SIZE) / 2;
	}

	/**
	 * 各个子视图监听器的设置
	 *
	 */
	private void setListener()
	{
		/**
		 * 主按钮的监听器，主要负责展开菜单的显示和隐藏
		 *
		 */
		mIvMainButton.setOnClickListener(new OnClickListener()
		{
			// Reports the tap before toggling, so the callback runs while the menu is still in its
			// old state.
			@Override
			public void onClick(View pView)
			{
				// 点击了主视图，需要展开或者折叠菜单
				if(null != mOnClickButtonCallback)
				{
					mOnClickButtonCallback.onClickMainBtn();
				}
				toggleShowMenu();
			}
		});
		// At the first level this is the close image and only reports onClickReturn; at the second
		// level it selects HIGH and returns to the first level.
		mIvButton1.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View pView)
			{
				if(null != mOnClickButtonCallback)
				{
					if(mIsFirstMenu)
					{
						mOnClickButtonCallback.onClickReturn();
					}
					else
					{
						mOnClickButtonCallback.onClickChooseClarityHigh();
					}
				}

				if(!mIsFirstMenu)
				{
					mChooseClarity = HIGH;
					showFirstMenu(mChooseClarity);
				}
			}
		});
		// At the first level it opens the second level with the current choice highlighted; at the
		// second level it selects NORMAL. The level switch happens even when no callback is set.
		mIvButton2.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View pView)
			{
				if(null != mOnClickButtonCallback)
				{
					if(mIsFirstMenu)
					{
						mOnClickButtonCallback.onClickClarityOption();
					}
					else
					{
						mOnClickButtonCallback.onClickChooseClarityNormal();
					}
				}

				if(mIsFirstMenu)
				{
					showSecondMenu(mChooseClarity);
				}
				else
				{
					mChooseClarity = NORMAL;
					showFirstMenu(mChooseClarity);
				}
			}
		});
		// At the first level it shows a transparent image yet still reports onClickTaskManager; at
		// the second level it selects LOW.
		mIvButton3.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View pView)
			{
				if(null != mOnClickButtonCallback)
				{
					if(mIsFirstMenu)
					{
						mOnClickButtonCallback.onClickTaskManager();
					}
					else
					{
						mOnClickButtonCallback.onClickChooseClarityLow();
					}
				}

				if(!mIsFirstMenu)
				{
					mChooseClarity = LOW;
					showFirstMenu(mChooseClarity);
				}
			}
		});
	}

	/**
	 * The press is recorded here on its way down to the children, so the values are set even when
	 * a child handles the touch. Returning true on a move hands the rest of the gesture to
	 * onTouchEvent.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event)
	{
		switch(event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				lastX = event.getRawX();
				lastY = event.getRawY();
				downX = event.getRawX();
				downY = event.getRawY();
				break;
			case MotionEvent.ACTION_MOVE:
				// Once the finger has moved more than 3px horizontally or vertically, the gesture
				// goes to onTouchEvent as a drag and the child click never fires. Both distances
				// are tested here.
				if(Math.abs(downX - event.getRawX()) > 3 || Math.abs(downY - event.getRawY()) > 3)
				{
					return true;
				}
				break;
		}
		return super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Defaults to true so down and move events are consumed; false is returned only for an
		// almost motionless release or a release while the menu is open.
		boolean bRet = true;
		switch(event.getAction())
		{
			// The first drag step closes an open menu, and the close animates while the view keeps
			// moving.
			case MotionEvent.ACTION_MOVE:
				// 去除拖动时菜单没有关闭的问题
				if(mIsShowMenu)
				{
					toggleShowMenu();
				}
				// Adds only the change since the previous event: lastX 100 and a raw X of 112 move
				// posX by 12.
				int moveX = (int)(event.getRawX() - lastX);
				int moveY = (int)(event.getRawY() - lastY);
				lastX = event.getRawX();
				lastY = event.getRawY();
				posX += moveX;
				posY += moveY;
				mainLayoutParam.leftMargin = posX;
				mainLayoutParam.topMargin = posY;
				// Right and bottom margins are set to the space left on the far sides, measured
				// against the screen size kept here.
				mainLayoutParam.rightMargin = mScreenWidth - mainLayoutParam.leftMargin - MAIN_ICON_SIZE_WIDTH;
				mainLayoutParam.bottomMargin = mScreenHeight - mainLayoutParam.topMargin - MAIN_ICON_SIZE_HEIGHT;

				KLog.v("mainLayout location: " + mainLayoutParam.leftMargin + "  " + mainLayoutParam.topMargin + "   " + mainLayoutParam.rightMargin + "   " + mainLayoutParam.bottomMargin);
				KLog.v("mainLayout Size : " + (mainLayoutParam.bottomMargin - mainLayoutParam.topMargin));
				setLayoutParams(mainLayoutParam);
				break;
			case MotionEvent.ACTION_UP:
				if(!mIsShowMenu)
				{
					// 几乎没有移动时视为点击，不消费该事件
					if(Math.abs(downX - event.getRawX()) < 2 && Math.abs(downY - event.getRawY()) < 2)
					{
						bRet = false;
						break;
					}
					// Clamps the top edge: with mScreenHeight 1860 and a 150-pixel icon, posY
					// stays between 0 and 1710.
					if(posY <= 0)
					{
						posY=0;
					}

					else if (posY > mScreenHeight - MAIN_ICON_SIZE_HEIGHT)
					{
						posY= mScreenHeight - MAIN_ICON_SIZE_HEIGHT ;
					}

					// 吸附到左右边缘
					if(posX >= mScreenWidth / 2)
					{
						// The snap test uses the left margin: with mScreenWidth 1080, a posX of
						// 540 or more snaps right to 1080 minus the icon width, and anything less
						// snaps to 0.
						toggleSide(ALIGN_PARENT_END);
						posX = mScreenWidth - MAIN_ICON_SIZE_WIDTH;
						mainLayoutParam.leftMargin = posX;
						mainLayoutParam.topMargin = posY < 0 ? 0 : posY;
						mainLayoutParam.rightMargin = mScreenWidth - mainLayoutParam.leftMargin - MAIN_ICON_SIZE_WIDTH;
						mainLayoutParam.bottomMargin = mScreenHeight - mainLayoutParam.topMargin - MAIN_ICON_SIZE_HEIGHT;
						setLayoutParams(mainLayoutParam);

					}
					else
					{
						toggleSide(ALIGN_PARENT_START);
						posX = 0;
						mainLayoutParam.leftMargin = posX;
						mainLayoutParam.topMargin = posY < 0 ? 0 : posY;
						mainLayoutParam.rightMargin = mScreenWidth - mainLayoutParam.leftMargin - MAIN_ICON_SIZE_WIDTH;
						mainLayoutParam.bottomMargin = mScreenHeight - mainLayoutParam.topMargin - MAIN_ICON_SIZE_HEIGHT;
						setLayoutParams(mainLayoutParam);
					}
				}
				else
				{
					// With the menu open, a release is not consumed and no snap happens.
					bRet = false;
				}
				break;
		}

		return bRet;
	}

	/**
	 * 手动设置拖动视图的左右位置
	 *
	 * @param pRuleSide 使用{@link RelativeLayout#ALIGN_PARENT_END}或者是
	 *                  {@link RelativeLayout#ALIGN_PARENT_START}
	 */
	private void toggleSide(int pRuleSide)
	{
		// Both side rules are removed before the new one is added so no view holds
		// ALIGN_PARENT_START and ALIGN_PARENT_END at once. Each view is then given its params
		// again so the change is laid out.
		mSide = pRuleSide;
		layoutParams.removeRule(ALIGN_PARENT_END);
		layoutParams.removeRule(ALIGN_PARENT_START);

		layoutParams1.removeRule(ALIGN_PARENT_END);
		layoutParams1.removeRule(ALIGN_PARENT_START);

		layoutParams2.removeRule(ALIGN_PARENT_END);
		layoutParams2.removeRule(ALIGN_PARENT_START);

		layoutParams3.removeRule(ALIGN_PARENT_END);
		layoutParams3.removeRule(ALIGN_PARENT_START);

		layoutParams.addRule(pRuleSide);
		mIvMainButton.setLayoutParams(layoutParams);
		layoutParams1.addRule(pRuleSide);
		mIvButton1.setLayoutParams(layoutParams1);
		layoutParams2.addRule(pRuleSide);
		mIvButton2.setLayoutParams(layoutParams2);
		layoutParams3.addRule(pRuleSide);
		mIvButton3.setLayoutParams(layoutParams3);
	}

	/**
	 * 切换显示菜单 ，如果显示就折叠，否则就是展开
	 */
	private synchronized void toggleShowMenu()
	{
		// mAnimation is set here and cleared only by the third animator's end listener, so a tap
		// during the 200 ms slide is ignored. The start side opens to the right and the end side
		// to the left.
		if(mAnimation)
			return;
		mAnimation = true;
		if(mIsShowMenu)
		{
			// 这里隐藏菜单的时候需要先把菜单回归到一级，然后再隐藏，否则容易造成界面混乱以及容易造成菜单分离
			showFirstMenu(mChooseClarity);
			if(mSide == ALIGN_PARENT_START)
			{
				hideRightMenu();
			}
			else
			{
				hideLeftMenu();
			}
		}
		else
		{
			if(mSide == ALIGN_PARENT_START)
			{
				showRightMenu();
			}
			else
			{
				showLeftMenu();
			}
		}
	}

	/**
	 * Public close that does nothing while the menu is closed or an animation runs; unlike
	 * toggleShowMenu it never opens the menu.
	 */
	public void hideMenu()
	{
		if(mIsShowMenu && !mAnimation)
		{
			mAnimation = true;
			// 这里隐藏菜单的时候需要先把菜单回归到一级，然后再隐藏，否则容易造成界面混乱以及容易造成菜单分离
			showFirstMenu(mChooseClarity);
			if(mSide == ALIGN_PARENT_START)
			{
				hideRightMenu();
			}
			else
			{
				hideLeftMenu();
			}
		}
	}

	/**
	 * 最终展开时的菜单是三个按钮的图片
	 */
	private void showLeftMenu()
	{
		// Widens this view to MENU_MAX_WIDTH and moves its left edge so the right edge stays put,
		// for example 1080 - 550 = 530. The images, aligned to the parent end, then slide left by
		// negative offsets.
		posX = mScreenWidth - MENU_MAX_WIDTH;
		mainLayoutParam.leftMargin = posX;
		mainLayoutParam.width = MENU_MAX_WIDTH;
		setLayoutParams(mainLayoutParam);
		ObjectAnimator animator1 = ObjectAnimator.ofFloat(mIvButton1, "translationX", new float[]{0.0F, -MENU_BUTTON1_MOVE});
		animator1.setInterpolator(new LinearInterpolator());
		animator1.setDuration(200);

		ObjectAnimator animator2 = ObjectAnimator.ofFloat(mIvButton2, "translationX", new float[]{0.0F, -MENU_BUTTON2_MOVE});
		animator2.setInterpolator(new LinearInterpolator());
		animator2.setDuration(200);

		ObjectAnimator animator3 = ObjectAnimator.ofFloat(mIvButton3, "translationX", new float[]{0.0F, -MENU_BUTTON3_MOVE});
		animator3.setInterpolator(new LinearInterpolator());
		animator3.setDuration(200);
		// Only the third animator has a listener; all three share one duration and linear timing,
		// so its end stands for the whole slide.
		animator3.addListener(new Animator.AnimatorListener()
		{
			@Override
			public void onAnimationStart(Animator pAnimator)
			{
			}

			@Override
			public void onAnimationRepeat(Animator pAnimator)
			{
			}

			@Override
			public void onAnimationEnd(Animator pAnimator)
			{
				mAnimation = false;
				mIsShowMenu = !mIsShowMenu;
			}

			@Override
			public void onAnimationCancel(Animator pAnimator)
			{
			}
		});
		animator1.start();
		animator2.start();
		animator3.start();
	}

	private void showRightMenu()
	{
		// On the start side the left margin becomes 0 and posX is left unchanged, so hideRightMenu
		// restores the margin from posX.
		mainLayoutParam.leftMargin = 0;
		mainLayoutParam.width = MENU_MAX_WIDTH;
		setLayoutParams(mainLayoutParam);

		ObjectAnimator animator1 = ObjectAnimator.ofFloat(mIvButton1, "translationX", new float[]{0.0F, MENU_BUTTON1_MOVE});
		animator1.setInterpolator(new LinearInterpolator());
		animator1.setDuration(200);

		ObjectAnimator animator2 = ObjectAnimator.ofFloat(mIvButton2, "translationX", new float[]{0.0F, MENU_BUTTON2_MOVE});
		animator2.setInterpolator(new LinearInterpolator());
		animator2.setDuration(200);

		ObjectAnimator animator3 = ObjectAnimator.ofFloat(mIvButton3, "translationX", new float[]{0.0F, MENU_BUTTON3_MOVE});
		animator3.setInterpolator(new LinearInterpolator());
		animator3.setDuration(200);
		animator3.addListener(new Animator.AnimatorListener()
		{
			@Override
			public void onAnimationStart(Animator pAnimator)
			{
			}

			@Override
			public void onAnimationRepeat(Animator pAnimator)
			{
			}

			@Override
			public void onAnimationEnd(Animator pAnimator)
			{
				mAnimation = false;
				mIsShowMenu = !mIsShowMenu;
			}

			@Override
			public void onAnimationCancel(Animator pAnimator)
			{
			}
		});
		animator1.start();
		animator2.start();
		animator3.start();
	}

	private void hideRightMenu()
	{
		ObjectAnimator animator1 = ObjectAnimator.ofFloat(mIvButton1, "translationX", new float[]{MENU_BUTTON1_MOVE, 0.0F});
		animator1.setInterpolator(new LinearInterpolator());
		animator1.setDuration(200);

		ObjectAnimator animator2 = ObjectAnimator.ofFloat(mIvButton2, "translationX", new float[]{MENU_BUTTON2_MOVE, 0.0F});
		animator2.setInterpolator(new LinearInterpolator());
		animator2.setDuration(200);

		ObjectAnimator animator3 = ObjectAnimator.ofFloat(mIvButton3, "translationX", new float[]{MENU_BUTTON3_MOVE, 0.0F});
		animator3.setInterpolator(new LinearInterpolator());
		animator3.setDuration(200);
		animator3.addListener(new Animator.AnimatorListener()
		{
			@Override
			public void onAnimationStart(Animator pAnimator)
			{
			}

			@Override
			public void onAnimationRepeat(Animator pAnimator)
			{
			}

			@Override
			public void onAnimationEnd(Animator pAnimator)
			{
				// The view shrinks back to the icon width only after the images have slid back
				// under the main image.
				mainLayoutParam.leftMargin = posX;
				mainLayoutParam.topMargin = posY;
				mainLayoutParam.width = MAIN_ICON_SIZE_WIDTH;
				setLayoutParams(mainLayoutParam);
				mAnimation = false;
				mIsShowMenu = !mIsShowMenu;
			}

			@Override
			public void onAnimationCancel(Animator pAnimator)
			{
			}
		});
		animator2.start();
		animator1.start();
		animator3.start();
	}

	private void hideLeftMenu()
	{
		ObjectAnimator animator1 = ObjectAnimator.ofFloat(mIvButton1, "translationX", new float[]{-MENU_BUTTON1_MOVE, 0.0F});
		animator1.setInterpolator(new LinearInterpolator());
		animator1.setDuration(200);

		ObjectAnimator animator2 = ObjectAnimator.ofFloat(mIvButton2, "translationX", new float[]{-MENU_BUTTON2_MOVE, 0.0F});
		animator2.setInterpolator(new LinearInterpolator());
		animator2.setDuration(200);

		ObjectAnimator animator3 = ObjectAnimator.ofFloat(mIvButton3, "translationX", new float[]{-MENU_BUTTON3_MOVE, 0.0F});
		animator3.setInterpolator(new LinearInterpolator());
		animator3.setDuration(200);
		animator3.addListener(new Animator.AnimatorListener()
		{
			@Override
			public void onAnimationStart(Animator pAnimator)
			{

			}

			@Override
			public void onAnimationRepeat(Animator pAnimator)
			{
			}

			@Override
			public void onAnimationEnd(Animator pAnimator)
			{
				// showLeftMenu moved posX, so it is reset to the snapped right-edge value before
				// the width shrinks.
				posX = mScreenWidth - MAIN_ICON_SIZE_WIDTH;
				mainLayoutParam.leftMargin = posX;
				mainLayoutParam.topMargin = posY;
				mainLayoutParam.width = MAIN_ICON_SIZE_WIDTH;
				setLayoutParams(mainLayoutParam);
				mAnimation = false;
				mIsShowMenu = !mIsShowMenu;
			}

			@Override
			public void onAnimationCancel(Animator pAnimator)
			{
			}
		});
		animator2.start();
		animator1.start();
		animator3.start();
	}

	/**
	 * 显示第二级别的菜单：清晰度选择
	 *
	 * @param pChooseItem {@value #HIGH},{@value #NORMAL}，{@value #LOW}
	 */
	private void showSecondMenu(int pChooseItem)
	{
		// Switches the level flag first, then highlights the item passed in and draws the other
		// two as unselected; an unknown value leaves all three unselected.
		mIsFirstMenu = false;
		mIvButton1.setImageResource(pChooseItem == HIGH ? R.drawable.float_menu_high_icon_selected : R.drawable.float_menu_high_icon_unselect);
		mIvButton2.setImageResource(pChooseItem == NORMAL ? R.drawable.float_menu_normal_icon_selected : R.drawable.float_menu_normal_icon_unselect);
		mIvButton3.setImageResource(pChooseItem == LOW ? R.drawable.float_menu_low_icon_selected : R.drawable.float_menu_low_icon_unselect);
	}

	/**
	 * 显示第一级别的菜单：返回按钮和当前清晰度
	 */
	private void showFirstMenu(int pChooseClarity)
	{
		// Button 3 becomes transparent but keeps its click listener.
		mIsFirstMenu = true;
		mIvButton1.setImageResource(m_closeButtonResId);
		mIvButton3.setImageResource(android.R.color.transparent);
		switch(pChooseClarity)
		{
			case HIGH:
				mIvButton2.setImageResource(R.drawable.float_menu_high_icon_selected);
				break;
			case NORMAL:
				mIvButton2.setImageResource(R.drawable.float_menu_normal_icon_selected);
				break;
			case LOW:
				mIvButton2.setImageResource(R.drawable.float_menu_low_icon_selected);
				break;
			default:
				mIvButton2.setImageResource(R.drawable.float_menu_low_icon_selected);
				break;
		}
	}

	/**
	 * 当屏幕方向转变时
	 */
	public void toggleScreen(int orientation)
	{
		// Saves under mOrientation, the orientation in effect before the change, then re-reads the
		// screen size and loads the stored position for the new orientation. On the end side posX
		// is reset to the snapped value, replacing the leftward posX that showLeftMenu leaves
		// while the menu is open. The two branches differ only in which AppPrefs keys they write.
		if(mOrientation == Configuration.ORIENTATION_PORTRAIT)
		{
			if(mSide == ALIGN_PARENT_END)
			{
				posX = mScreenWidth - MAIN_ICON_SIZE_WIDTH;
			}

			AppPrefs.getInstance().setPlayPagePorFloatBtnHeight(posY);
			AppPrefs.getInstance().setPlayPagePorFloatBtnWidth(posX);
		}
		else
		{
			if(mSide == ALIGN_PARENT_END)
			{
				posX = mScreenWidth - MAIN_ICON_SIZE_WIDTH;
			}

			AppPrefs.getInstance().setPlayPageLanFloatBtnHeight(posY);
			AppPrefs.getInstance().setPlayPageLanFloatBtnWidth(posX);
		}
		mScreenWidth = getResources().getDisplayMetrics().widthPixels;
		mScreenHeight = getResources().getDisplayMetrics().heightPixels - 60;
		initStarLocation(orientation);
	}

	/**
	 * A stored posY of 0 is read as unset and replaced by 200, while a posX of 0 is kept and lands
	 * on the start side. The side comes from the same half-width test used when a drag ends.
	 */
	private void initStarLocation(int pOrientation)
	{
		mOrientation = pOrientation;
		if(pOrientation == Configuration.ORIENTATION_PORTRAIT)
		{
			posY = AppPrefs.getInstance().getPlayPagePorFloatBtnHeight();
			posX = AppPrefs.getInstance().getPlayPagePorFloatBtnWidth();

			if(0 == posY)
			{
				posY = 200;
			}
		}
		else
		{
			posY = AppPrefs.getInstance().getPlayPageLanFloatBtnHeight();
			posX = AppPrefs.getInstance().getPlayPageLanFloatBtnWidth();

			if(0 == posY)
			{
				posY = 200;
			}
		}

		mainLayoutParam.leftMargin = posX;
		mainLayoutParam.topMargin = posY;

		mainLayoutParam.height = MAIN_ICON_SIZE_HEIGHT;
		mainLayoutParam.width = MAIN_ICON_SIZE_WIDTH;
		mIsShowMenu = false;
		setLayoutParams(mainLayoutParam);
		if(posX >= mScreenWidth / 2)
		{
			toggleSide(ALIGN_PARENT_END);
		}
		else
		{
			toggleSide(ALIGN_PARENT_START);
		}
	}

	@Override
	protected void onDetachedFromWindow()
	{
		// Saves the position as toggleScreen does, under the current orientation, so the next
		// initStarLocation restores it.
		super.onDetachedFromWindow();

		if(mOrientation == Configuration.ORIENTATION_PORTRAIT)
		{
			if(mSide == ALIGN_PARENT_END)
			{
				posX = mScreenWidth - MAIN_ICON_SIZE_WIDTH;
			}

			AppPrefs.getInstance().setPlayPagePorFloatBtnHeight(posY);
			AppPrefs.getInstance().setPlayPagePorFloatBtnWidth(posX);
		}
		else
		{
			if(mSide == ALIGN_PARENT_END)
			{
				posX = mScreenWidth - MAIN_ICON_SIZE_WIDTH;
			}

			AppPrefs.getInstance().setPlayPageLanFloatBtnHeight(posY);
			AppPrefs.getInstance().setPlayPageLanFloatBtnWidth(posX);
		}
	}


	/**
	 * Receives every tap; which method runs for buttons 1 to 3 depends on the menu level at the
	 * moment of the tap.
	 */
	public interface OnClickButtonCallback
	{
		/**
		 * 点击主按钮
		 */
		void onClickMainBtn();

		/**
		 * 点击了返回按钮
		 */
		void onClickReturn();

		/**
		 * 点击了任务管理
		 */
		void onClickTaskManager();

		/**
		 * 点击了清晰度
		 */
		void onClickClarityOption();

		/**
		 * 选择了高清
		 */
		void onClickChooseClarityHigh();

		/**
		 * 选择了普清
		 */
		void onClickChooseClarityNormal();

		/**
		 * 选择了低清
		 */
		void onClickChooseClarityLow();

	}

}
