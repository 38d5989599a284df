/*
 * Keeps one shared floating toolbar that sits in a popup at the bottom-left of an Activity window,
 * with a menu that folds out and opens web pages or a support screen. init builds the popup, looks
 * up its views and wires the click listeners. After that, showToolTip and hideToolTip fold the
 * menu out or in, and hideRootToolTip and showRootToolTip hide or show the whole bar. Before init
 * succeeds, every show or hide call does nothing, because the fields are still null. destory
 * dismisses the popup and resets count, so the next init builds a new one.
 */
package com.velverel.tooltip;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.velverel.dev.R;
import com.velverel.support.SupportActivity;

import name.wwd.util.CommonUtil;
import name.wwd.util.HTTPWaiGua;
import name.wwd.util.LhzUtil;

public class ToolTipTool {

	/**
	 * Created eagerly, so every caller shares these fields and at most one popup is alive at a
	 * time.
	 */
	private static ToolTipTool instance = new ToolTipTool();

	private boolean autoHideToolTip; // 是否自动收缩

	private PopupWindow toolTipPopupWindow;
	private LinearLayout lyActivity;
	private LinearLayout lyNotice;
	private LinearLayout toolTopLineLayout;
	private LinearLayout lyStrategy;
	private LinearLayout lySupport;
	private LinearLayout lySuspension_menu;
	private ImageButton ibToolbarSwitch;
	int count = 0;
	/**
	 * True while the menu is unfolded; the switch button flips it, and it decides which arrow
	 * drawable is shown.
	 */
	private boolean isShown;
	/**
	 * The Activity from the last init that got past the count check; openWebView uses it as the
	 * context for loading pages.
	 */
	private Activity mActivity;

	private ToolTipTool() {
	}

	public static ToolTipTool getInstance() {
		return instance;
	}
	
	/**
	 * Hides only the bar layout; the popup window itself stays attached, and errors are swallowed.
	 */
	public void hideRootToolTip() {
		try {
			if (toolTopLineLayout != null) {
				toolTopLineLayout.setVisibility(View.INVISIBLE);
			}
		} catch (Exception e) {
		}

	}

	public void showRootToolTip() {
		try {
			if (toolTopLineLayout != null) {
				toolTopLineLayout.setVisibility(View.VISIBLE);
			}
			// The menu is unfolded as well only when CommonUtil.isMain is set.
			if (CommonUtil.isMain) {
				showToolTip();
			}

		} catch (Exception e) {
		}

	}

	/**
	 * Returns this even when setup fails, so chained calls such as
	 * setAutoHideToolTip(true).init(activity) still compile and run.
	 */
	public ToolTipTool init(final Activity mActivity) {
		try {
			// Set to 1 here and back to 0 in destory, or below when this init fails, so repeated
			// init calls keep the first Activity until destory runs and a failed init is tried again.
			if (count == 0) {
				count++;
				this.mActivity = mActivity;
				LayoutInflater inflater = mActivity.getLayoutInflater();
				// Inflated with a null parent, and the popup is then sized WRAP_CONTENT around the
				// inflated view.
				View toolTipPopupView = inflater.inflate(R.layout.ww_suspension_window_left_view, null);
				toolTipPopupWindow = new PopupWindow(toolTipPopupView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				// x 0 and y 20 place the popup flush left and 20 pixels up from the bottom edge of
				// the decor view.
				toolTipPopupWindow.showAtLocation(mActivity.getWindow().getDecorView(), Gravity.BOTTOM | Gravity.LEFT, 0, 20);

				// If any lookup below returns null, the next setOnClickListener throws, and the
				// catch at the end resets count.
				lyActivity = toolTipPopupView.findViewById(R.id.ivActivity);
				lyNotice = toolTipPopupView.findViewById(R.id.lyNotice);
				toolTopLineLayout = toolTipPopupView.findViewById(R.id.toolTopLineLayout);

				lyStrategy = toolTipPopupView.findViewById(R.id.lyStrategy);
				lySupport = toolTipPopupView.findViewById(R.id.lySupport);

				lySuspension_menu = toolTipPopupView.findViewById(R.id.ly_suspension_menu);

				ibToolbarSwitch = toolTipPopupView.findViewById(R.id.ibToolbarSwitch);

				// Each entry first folds the menu in when auto-hide is on, then opens its URL from
				// HTTPWaiGua, or shows a toast when that URL is null.
				lyActivity.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						processAutoHide();
						if (HTTPWaiGua.getInstance().notice == null) {
							Toast.makeText(mActivity, "activityURL为空，操作失败", Toast.LENGTH_SHORT).show();
						} else {
							openWebView(HTTPWaiGua.getInstance().notice, "活动");
						}
					}
				});

				lyNotice.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						processAutoHide();
						if (HTTPWaiGua.getInstance().notice == null) {
							Toast.makeText(mActivity, "activityURL为空，操作失败", Toast.LENGTH_SHORT).show();
						} else {
							openWebView(HTTPWaiGua.getInstance().notice, "公告");
						}
					}
				});

				lyStrategy.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						processAutoHide();
						if (HTTPWaiGua.getInstance().strategy == null) {
							Toast.makeText(mActivity, "activityURL为空，操作失败", Toast.LENGTH_SHORT).show();
						} else {
							Log.e("strategy", HTTPWaiGua.getInstance().strategy + "");
							openWebView(HTTPWaiGua.getInstance().strategy, "攻略");
						}
					}
				});

				lySupport.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						processAutoHide();
						Intent intent = new Intent(mActivity, SupportActivity.class);
						mActivity.startActivity(intent);
					}
				});

				// Flips isShown, so the first tap after init (isShown false) unfolds the menu.
				ibToolbarSwitch.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						isShown = !isShown;
						if (isShown) {
							showToolTip();
						} else {
							hideToolTip();
						}
					}
				});

				// When isMain is not set, the bar is hidden right after it is shown;
				// showRootToolTip brings it back.
				if (!CommonUtil.isMain) {
					hideRootToolTip();
				}
			}
		} catch (Exception e) {
			count = 0;
		}
		return this;
	}

	/**
	 * Sets isShown to true so the next tap on the switch folds the menu back in.
	 */
	public void showToolTip() {
		try {
			if (toolTipPopupWindow != null) {
				isShown = true;
				lySuspension_menu.setVisibility(View.VISIBLE);
				ibToolbarSwitch.setBackgroundResource(R.drawable.dk1_suspension_btn_right_selector);
			}
		} catch (Exception e) {
		}
	}

	public void hideToolTip() {
		try {
			if (toolTipPopupWindow != null) {
				isShown = false;
				lySuspension_menu.setVisibility(View.INVISIBLE);
				ibToolbarSwitch.setBackgroundResource(R.drawable.dk1_suspension_btn_left_selector);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Acts only when count is 1, so calling it twice without an init in between does nothing the
	 * second time. The view fields are not cleared.
	 */
	public void destory() {
		if (count == 1) {
			count--;
			if (toolTipPopupWindow != null) {
				try {
					toolTipPopupWindow.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Any exception from loading the page is swallowed, so a failed load shows nothing to the
	 * user.
	 */
	private void openWebView(String activityURL, String showTitle) {
		try {
			LhzUtil.loadWebActivity(mActivity, showTitle, activityURL);
		} catch (Exception e) {
		}
	}

	private void processAutoHide() {
		if (autoHideToolTip) {
			hideToolTip();
			isShown = false;
		}
	}

	public boolean isAutoHideToolTip() {
		return autoHideToolTip;
	}

	public ToolTipTool setAutoHideToolTip(boolean autoCloseToolTip) {
		this.autoHideToolTip = autoCloseToolTip;
		return this;
	}

}
