/*
 * Realm record that marks the current activity by holding a link to it.
 */
package org.fentazo.workresttimer.objects.activity;

import io.realm.RealmObject;

public class CurrentActivity extends RealmObject {
	private Activity activity;

	public CurrentActivity() {
	}

	public Activity getActivity() {
		return activity;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}
}
