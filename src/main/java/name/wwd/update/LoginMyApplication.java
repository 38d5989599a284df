/*
 * Process-wide registry of login screens. Each screen adds itself when created, and one
 * finishAllActivity call finishes them all and empties the list, so later screens start a fresh
 * list.
 */
package name.wwd.update;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

/**
 * 记录登录流程中打开的界面，进入游戏时一起关闭。
 */
public class LoginMyApplication {
	private static final LoginMyApplication instance = new LoginMyApplication();
	private final List<Activity> activityList = new LinkedList<Activity>();

	private LoginMyApplication() {
	}

	public static LoginMyApplication getInstance() {
		return instance;
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	/** 关闭所有登录界面 */
	public void finishAllActivity() {
		for (Activity activity : activityList) {
			activity.finish();
		}
		activityList.clear();
	}
}
