/*
 * Main screen listing recent medical sessions, with a search panel and menu flows for logout,
 * server change and exit. The list view pulls its items through getLoader, which returns the
 * loader field. initWithLoader swaps that field and resets the list, and SearchView's searchWith
 * callback uses the same path to show search results. A summary bar reports result counts: it
 * slides in, and after a result set it slides out about three seconds later. A session-timeout
 * event prompts once and then signs out, and a no-transport event finishes the screen.
 */
package vn.daltenor.openpractice;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.vn.daltenor.commons.ActionItem;
import com.vn.daltenor.iinterface.IProgressWatcher;
import com.vn.daltenor.iinterface.Loader;
import com.vn.daltenor.invoker.Invoker;
import com.vn.daltenor.invoker.Task;
import com.vn.daltenor.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import vn.daltenor.commons.IEventHandler;
import vn.daltenor.op.service.model.MedicalSession;
import vn.daltenor.openpractice.loaderimpl.MedicalSessionLoader;
import vn.daltenor.openpractice.util.OPClientUtil;
import vn.daltenor.openpractice.util.UIUtil;
import vn.daltenor.remoting.SecurityManager;
import vn.daltenor.remoting.core.ServiceFactory;

public class RecentMedicalSessionActivity extends BaseFragmentActivity implements SearchView.OnSearchPatientListener {

	private SearchView searchView;
	private RecentMedicalSessionListView listView;
	private Loader<MedicalSession> loader;
	/**
	 * Makes repeated timeout events produce a single prompt. It is set before prompting and
	 * cleared inside the sign-out task after signOut returns.
	 */
	private boolean isNotifySessionTimeOut = false;
	LinearLayout resultView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// This local shadows the field of the same name; the field receives it only through
		// initWithLoader.
		Loader<MedicalSession> loader = new MedicalSessionLoader();

		setContentView(R.layout.activity_main);
		setTitle("Khám chữa bệnh");

		resultView = (LinearLayout) findViewById(R.id.searchResultView);
		searchView = (SearchView) findViewById(R.id.searchView);

		LinearLayout right = (LinearLayout) findViewById(R.id.rightContainer);
		listView = new RecentMedicalSessionListView(getCurrentActivity()) {

			@Override
			protected Loader<MedicalSession> getLoader() {
				// Reads the field at call time, so after initWithLoader swaps it, later loads use
				// the new loader.
				return RecentMedicalSessionActivity.this.loader;
			}

		};
		listView.setProgressIndicator(progressIndicator);

		right.addView(listView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		listView.setObserverListerner(new ListView.OnItemsObserverListerner() {
			// Looked up once, when the listener is constructed, and reused by both callbacks.
			TextView tv = (TextView) resultView.findViewById(R.id.resultTextView);

			@Override
			public void onNoItem() {
				// With no results, the bar slides in and stays visible; nothing here hides it
				// again.
				resultView.setVisibility(View.VISIBLE);
				tv.setText("Không tìm thấy phiên khám");
				Animation makeInChildBottomAnimation = AnimationUtils
						.makeInChildBottomAnimation(getCurrentActivity());
				resultView.startAnimation(makeInChildBottomAnimation);

			}

			@Override
			public void onGotItems(int scanned, int total) {
				resultView.setVisibility(View.VISIBLE);
				// For example, scanned 20 and total 135 give a message containing "20/135".
				tv.setText(String.format("Có %d/%d phiên khám được tìm thấy.", scanned, total));
				Animation makeInChildBottomAnimation = AnimationUtils
						.makeInChildBottomAnimation(getCurrentActivity());
				makeInChildBottomAnimation.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						Animation outAnimation = AnimationUtils.makeOutAnimation(getCurrentActivity(), true);
						// The 3000 ms start offset keeps the summary on screen about three seconds
						// before the slide-out begins. When the slide-out ends, the bar is set to
						// GONE.
						outAnimation.setStartOffset(3000);
						outAnimation.setAnimationListener(new Animation.AnimationListener() {

							@Override
							public void onAnimationStart(Animation animation) {
							}

							@Override
							public void onAnimationRepeat(Animation animation) {
							}

							@Override
							public void onAnimationEnd(Animation animation) {
								resultView.setVisibility(View.GONE);
							}
						});
						resultView.startAnimation(outAnimation);
					}
				});
				resultView.startAnimation(makeInChildBottomAnimation);

			}
		});

		// Installs the default loader and clears the list before the click handlers are attached.
		initWithLoader(loader);
		listView.setOnItemClicked(new ListView.OnItemClicked<MedicalSession>() {

			@Override
			public void clicked(int pos, MedicalSession data) {
				viewMedicalSesstion.run(data);

			}

		});
		{
			listView.setOnItemLongClicked(new ListView.OnItemLongClicked<MedicalSession>() {

				@Override
				public boolean longClicked(int pos, MedicalSession data, View targetView) {
					// A long press offers both actions for the pressed session in a popup anchored
					// to the row's view.
					List<ActionItem<MedicalSession>> actions = Arrays.asList(viewMedicalSesstion, viewPatientProfile);
					com.vn.daltenor.commons.UIUtil.showActions(getCurrentActivity(), targetView, data, actions);

					return true;
				}

			});
		}

		searchView.setOnSearchPatientListener(this);
		this.createEventChannelFor(ServiceFactory.getServerInfo());
		SecurityManager.EVENT_HUB.subscribe(SecurityManager.EVENT_SESSION_TIME_OUT, sessionTimeoutHandler);
		SecurityManager.EVENT_HUB.subscribe(SecurityManager.NO_TRANSPORT, finishEventHandler);

		initWithLoader(loader);

		findViewById(R.id.wholeView);
		// Posted so it runs after onCreate returns. Since it passes false, it always selects the
		// list layout.
		getHandler().post(new Runnable() {
			@Override
			public void run() {
				invalidateMode(false);
			}
		});

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	// Change layout dynamic when switch orientation
	private void invalidateMode(boolean isLandscape) {
		if (listView == null) return;
		System.out.println("Changing orientation " + isLandscape);
		// The grid is used only on a tablet in landscape; every other case shows the list.
		if (!isLandscape || !OPClientUtil.isTabletDevice(getCurrentActivity())) listView.showList();
		else {
			System.out.println("Changing to grid");
			listView.showGrid();
		}
	}

	IEventHandler finishEventHandler = new IEventHandler() {

		@Override
		public void handleEvent(String event, Object payload) {
			finish();
		}
	};

	private IEventHandler sessionTimeoutHandler = new IEventHandler() {

		@Override
		public void handleEvent(String event, Object payload) {
			// Only the first timeout event while no prompt is pending gets through.
			if (!isNotifySessionTimeOut) {
				isNotifySessionTimeOut = true;

				final Activity currentActivity = getCurrentActivity();
				Runnable promptRunnable = new Runnable() {

					@Override
					public void run() {
						// On confirmation, the Task signs out in operate, then finishes this
						// screen and publishes EVENT_LOGGED_OUT in updateUI.
						UIUtil.prompt(currentActivity,
								"Phiên làm việc của bạn đã kết thúc. Vui lòng đăng nhập lại", "Đồng ý",
								new Runnable() {

									@Override
									public void run() {
										Invoker.invoke(new Task<Void, Void>() {

											@Override
											public void updateUI(Void output) {
												finish();
												SecurityManager.EVENT_HUB.publish(SecurityManager.EVENT_LOGGED_OUT);
											}

											@Override
											public Void operate(Void... inputs) {
												SecurityManager.signOut(true);
												isNotifySessionTimeOut = false;
												return null;
											}

											@Override
											public String getDescription() {
												return "Đăng xuất...";
											}
										}, currentActivity, new Void[] { null });

									}
								});

					}
				};

				// runOnUiThread runs the prompt immediately when already on the UI thread, and
				// otherwise posts it there.
				runOnUiThread(promptRunnable);

			}

		}
	};

	protected void onDestroy() {
		super.onDestroy();
		// Only this screen's handlers leave the hub; other screens keep theirs.
		SecurityManager.EVENT_HUB.unsubscribe(SecurityManager.EVENT_SESSION_TIME_OUT, sessionTimeoutHandler);
		SecurityManager.EVENT_HUB.unsubscribe(SecurityManager.NO_TRANSPORT, finishEventHandler);
	}

	@Override
	public boolean onSearchRequested() {
		// Returns true only when it opened the panel, and false when the panel was already
		// showing.
		if (!searchView.isShowing()) {
			searchView.show();
			return true;
		}
		return false;
	}

	@Override
	public void onBackPressed() {
		// Back closes the search panel first; otherwise it asks whether to exit the app.
		if (searchView.isShowing()) {
			searchView.hide();
		} else {
			changeServer(true);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The search panel starts hidden each time the screen resumes.
		searchView.hide();
	}

	@Override
	public void searchWith(Loader<MedicalSession> loader) {
		Log.i("search ", "loader");
		initWithLoader(loader);
	}

	/**
	 * Sets the field before reset, so the list's next load asks getLoader and gets this loader,
	 * then starts from an empty item list.
	 */
	private void initWithLoader(Loader<MedicalSession> loader) {
		this.loader = loader;
		listView.reset();
		listView.setItems(new ArrayList<MedicalSession>());

	}

	ActionItem<MedicalSession> viewMedicalSesstion = new ActionItem<MedicalSession>("Xem TT phiên khám") {

		public void run(MedicalSession data) {
			Intent intent = new Intent(RecentMedicalSessionActivity.this, MedicalSessionDetailActivity.class);
			intent.putExtra("medicalSessionId", data.getId());
			startActivity(intent);
		}

	};

	ActionItem<MedicalSession> viewPatientProfile = new ActionItem<MedicalSession>("Xem TT bệnh nhân") {

		public void run(MedicalSession data) {
			Intent intent = new Intent(RecentMedicalSessionActivity.this, PatientDetailActivity.class);
			// The "patientId" key matches the extra PatientDetailActivity reads. The session must
			// have a patient, since getPatient() is dereferenced.
			intent.putExtra("patientId", data.getPatient().getId());
			startActivity(intent);
		}
	};

	// -------------------------------------------------------------
	// Menu Searchview
	// -------------------------------------------------------------

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSherlock().getMenuInflater().inflate(R.menu.activity_recent_medical_session_menu, menu);
		return true;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		int menuId = item.getItemId();
		if (menuId == R.id.menu_search_medical_session) {
			if (searchView.isShowing()) searchView.hide();
			else searchView.show();
			return true;
		}
		if (menuId == R.id.change_server) {
			changeServer(false);
			return true;
		}
		if (menuId == R.id.exit_app) {
			changeServer(true);
			return true;
		}
		if (menuId == R.id.logout) {
			changeServer(null);
			return true;
		}
		return super.onMenuItemSelected(featureId, item);
	}

	/**
	 * mode selects the flow: null means logout, true means exit the app, false means change
	 * server. For example, false gives exit=false and the change-server question; after
	 * confirmation it signs out, finishes and publishes EVENT_LOGGED_OUT_SILENTLY. null publishes
	 * EVENT_LOGGED_OUT instead, and true kills all activities without publishing.
	 */
	private void changeServer(final Boolean mode) {
		boolean exit = false;
		if (mode != null && mode) exit = true;
		final Activity currentActivity = getCurrentActivity();
		final boolean exitApp = exit;
		UIUtil.prompt(currentActivity, mode == null ? "Bạn có muốn đăng xuất khỏi máy chủ?" : exit ? "Bạn có muốn thoát khỏi ứng dụng?"
				: "Bạn có thực sự muốn đổi máy chủ ?", "Không", "Có", null, new Runnable() {

			@Override
			public void run() {
				Invoker.invoke(new Task<Void, Void>() {

					@Override
					public void updateUI(Void output) {
						if (exitApp) {
							killAllActivities();
						} else {
							finish();
							if (mode == null) {
								SecurityManager.EVENT_HUB.publish(SecurityManager.EVENT_LOGGED_OUT);
							} else if (!mode) {
								SecurityManager.EVENT_HUB.publish(SecurityManager.EVENT_LOGGED_OUT_SILENTLY);

							}

						}

					}

					@Override
					public Void operate(Void... inputs) {
						// Sign-out and clearing ReferenceData run for all three modes, including
						// exit.
						SecurityManager.signOut(true);
						ReferenceData.clearAll();
						return null;
					}

					@Override
					public String getDescription() {
						return "Đăng xuất...";
					}
				}, getCurrentActivity(), new Void[] { null });

			}
		});
	}

	/**
	 * Shows progressContainer while a list task runs and hides it when the task ends; info
	 * messages are ignored.
	 */
	IProgressWatcher progressIndicator = new IProgressWatcher() {

		@Override
		public void onTaskEnds() {
			findViewById(R.id.progressContainer).setVisibility(View.GONE);
		}

		@Override
		public void onTaskBegins() {
			findViewById(R.id.progressContainer).setVisibility(View.VISIBLE);
		}

		@Override
		public void onInfo(String info) {
		}

	};

	@Override
	protected boolean shouldKeepJustOneInstance() {
		return true;
	}

	@Override
	protected boolean finishWhenNoNetwork() {
		return true;
	}

	@Override
	protected boolean supportWifiLock() {
		return false;
	}

}
