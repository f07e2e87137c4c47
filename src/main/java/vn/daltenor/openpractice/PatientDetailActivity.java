/*
 * Shows one patient's details: a compact header plus a four-page pager (PatientInfoView,
 * MedicalSessionOfPatient, CollectionMedicalHistoryView, AllergiesView), for the patient id in the
 * "patientId" intent extra. onCreate builds the pager, whose getItemView creates each page and
 * records it in collectionViews by index. initWith then runs a Task whose operate fetches session
 * groups, sessions and the patient, and whose updateUI pushes them into whichever pages are
 * recorded. A modification listener registered on the loaded patient re-runs initWith.
 * Session-timeout and no-transport events finish the screen, and onDestroy removes those
 * subscriptions.
 */
package vn.daltenor.openpractice;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.viewpagerindicator.PageIndicator;
import com.viewpagerindicator.TabPageIndicator;
import com.vn.daltenor.commons.UIUtil;
import com.vn.daltenor.iinterface.ICollapseAble;
import com.vn.daltenor.invoker.Invoker;
import com.vn.daltenor.invoker.Task;
import com.vn.daltenor.widget.ViewPager;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import vn.daltenor.commons.IEventHandler;
import vn.daltenor.commons.IHandler;
import vn.daltenor.commons.data.event.DataEventManager;
import vn.daltenor.op.service.IMedicalService;
import vn.daltenor.op.service.IPatientService;
import vn.daltenor.op.service.model.MedicalSession;
import vn.daltenor.op.service.model.MedicalSessionGroup;
import vn.daltenor.op.service.model.Patient;
import vn.daltenor.openpractice.patient.ui.AllergiesView;
import vn.daltenor.openpractice.patient.ui.CollectionMedicalHistory;
import vn.daltenor.openpractice.patient.ui.CollectionMedicalHistoryView;
import vn.daltenor.openpractice.patient.ui.MedicalSessionOfPatient;
import vn.daltenor.openpractice.patient.ui.PatientInfoLiteView;
import vn.daltenor.openpractice.patient.ui.PatientInfoView;
import vn.daltenor.openpractice.util.OPClientUtil;
import vn.daltenor.remoting.SecurityManager;
import vn.daltenor.remoting.core.RemoteException;
import vn.daltenor.remoting.core.ServiceFactory;

public class PatientDetailActivity extends BaseFragmentActivity {

	TabPageIndicator pageIndicator;
	ViewPager<String> pager;
	LinearLayout container;
	PatientInfoLiteView infoLiteView;
	/**
	 * Maps page index (0 to 3) to the view getItemView built for it. updateUI reads it by the same
	 * indexes and skips any index that has no entry yet, so a page not yet created is simply not
	 * filled.
	 */
	final Map<Integer, View> collectionViews = new HashMap<Integer, View>();
	/**
	 * Set when page 0 is built, wrapping the container and the topScreenContainer id. It is shared
	 * by PatientInfoView and the page-change listener, which collapse or expand the top area
	 * through it.
	 */
	private ICollapseAble collapseAble;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar actionBar = getSherlock().getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setDisplayUseLogoEnabled(true);
		collectionViews.clear();
		setContentView(R.layout.activity_patient_detail);

		container = (LinearLayout) findViewById(R.id.container_patient_detail_activity);
		// Stays invisible until the load Task's updateUI makes it visible, so the user never sees
		// empty pages before the data arrives.
		container.setVisibility(View.INVISIBLE);

		pageIndicator = (TabPageIndicator) findViewById(R.id.pageIndicator);

		infoLiteView = (PatientInfoLiteView) findViewById(R.id.patientInfoLiteView);
		// The lite header shows the avatar only on non-tablet devices.
		infoLiteView.setShowAvatar(!OPClientUtil.isTabletDevice(this.getCurrentActivity()));

		// Defaults to 0 when the extra is absent, and that value is still passed to initWith.
		int patientId = getIntent().getIntExtra("patientId", 0);

		// Tao ViewPage
		pager = new ViewPager<String>(getCurrentActivity()) {

			@Override
			protected void setupView(int position, String data, View view) {

			}

			@Override
			protected View getItemView(int index, String data) {
				View initView = null;
				// These indexes must stay in step with the title order given to setItems and with
				// the casts in updateUI. Changing one page's position means changing all three
				// places.
				if (index == 0) {

					PatientInfoView p = new PatientInfoView(getCurrentActivity());

					collapseAble = new CollapseAbleViews(container, R.id.topScreenContainer);
					p.setCollapseAble(collapseAble);
					initView = p;
				} else if (index == 1) {
					initView = new MedicalSessionOfPatient(getCurrentActivity());

				} else if (index == 2) {
					initView = new CollectionMedicalHistoryView(getContext());
				} else if (index == 3) {
					initView = new AllergiesView(getCurrentActivity());
				}

				// An index outside 0 to 3 would store null here.
				collectionViews.put(index, initView);

				return initView;
			}

			@Override
			protected String getPageTitle(int index) {
				// Each tab's title is the item string at that index.
				return getItemAt(index);
			}

			@Override
			protected PageIndicator getPageIndicator() {
				return pageIndicator;
			}
		};

		pageIndicator.setOnTabReselectedListener(new TabPageIndicator.OnTabReselectedListener() {

			@Override
			public void onTabReselected(int position) {
			}
		});

		pager.setItems(Arrays.asList("Thông tin", "Phiên khám", "Tiền sử bệnh", "Dị ứng"));
		pager.refreshView();
		pageIndicator.notifyDataSetChanged();
		// With four items, a limit of 4 keeps every page built, so all of them can be in
		// collectionViews when updateUI runs.
		pager.setOffscreenPageLimit(4);
		pageIndicator.setOnPageChangeListener(new android.support.v4.view.ViewPager.OnPageChangeListener() {

			// Hides the keyboard on every page switch. On phones, the info page collapses the top
			// area while it is in edit mode and expands it otherwise; any other page always
			// re-expands it.
			public void onPageSelected(int pos) {
				View v = pager.getCurrentView();
				UIUtil.hideSoftKeyboard(v);
				if (v instanceof PatientInfoView) {
					boolean tablet = OPClientUtil.isTabletDevice(getCurrentActivity());
					if (!tablet) {
						if (((PatientInfoView) v).isEditMode()) collapseAble.hide();
						else collapseAble.show();
					}
				} else {
					if (!collapseAble.isShow()) collapseAble.show();
				}
			}

			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			public void onPageScrollStateChanged(int state) {
			}

		});
		LinearLayout content = (LinearLayout) findViewById(R.id.content_medical_session);

		content.addView(pager, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		// Both events end this screen through finishHandler; onDestroy unsubscribes both.
		SecurityManager.EVENT_HUB.subscribe(SecurityManager.EVENT_SESSION_TIME_OUT, finishHandler);
		SecurityManager.EVENT_HUB.subscribe(SecurityManager.NO_TRANSPORT, finishHandler);
		initWith(patientId);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The history tab's template request pairs with a result carrying the "result" extra. It is
		// applied only when the current tab is the medical history tab.
		if (requestCode == CollectionMedicalHistoryView.REQUEST_TEMPLATE_VIEWER && resultCode == RESULT_OK) {
			View currentView = pager.getCurrentView();
			System.out.println("Current view: " + currentView);
			if (currentView != null && currentView instanceof CollectionMedicalHistoryView) {
				((CollectionMedicalHistoryView) currentView).setTemplateResult(data.getStringExtra(TemplateContentEditor.RESULT));

			}
		}
	}

	IEventHandler finishHandler = new IEventHandler() {
		@Override
		public void handleEvent(String event, Object payload) {
			finish();
		}
	};

	/**
	 * Each call starts a new Task with patientId as its single input. The task's fields carry the
	 * extra lists fetched in operate over to updateUI.
	 */
	private void initWith(int patientId) {
		Invoker.invoke(new Task<Integer, Patient>() {
			List<MedicalSession> medicalSessionOfPatientList;
			List<MedicalSession> medicalSessions;
			List<MedicalSessionGroup> allGroups = null;

			@Override
			public void updateUI(Patient patient) {
				getCurrentActivity().setTitle("Bệnh nhân: " + patient.getFullName());
				container.setVisibility(View.VISIBLE);

				// Every successful load registers eventHandler for this patient. Because its
				// handle method calls initWith, each modification causes a full reload followed by
				// another registration call.
				DataEventManager.registerModificationListener(patient, eventHandler);

				PatientInfoView patientInfoView = (PatientInfoView) collectionViews.get(0);
				if (patientInfoView != null) patientInfoView.setData(patient);
				MedicalSessionOfPatient medicalSessionOfPatient = (MedicalSessionOfPatient) collectionViews
						.get(1);
				// The session page gets a background colour on every load, but its data only when
				// both fetched lists are non-null.
				if (medicalSessionOfPatient != null) {
					medicalSessionOfPatient.setBackgroundColor(getResources().getColor(R.color.background_view));
					if (medicalSessions != null && allGroups != null) {
						medicalSessionOfPatient.setData(medicalSessionOfPatientList, allGroups);
					}
				}

				CollectionMedicalHistoryView collectionHx = (CollectionMedicalHistoryView) collectionViews.get(2);
				if (collectionHx != null) {
					// The history page receives just the id and loads its own content from it.
					collectionHx.setData(patient.getId());
				}

				AllergiesView allergiesView = (AllergiesView) collectionViews.get(3);
				if (allergiesView != null) {
					allergiesView.setData(patient);
				}

				infoLiteView.setShowTitle(false);
				infoLiteView.setPatient(patient);

			}

			@Override
			public String getDescription() {
				return "Tải thông tin bệnh nhân...";
			}

			@Override
			public Patient operate(Integer... inputs) {
				// inputs[0] is the patientId passed as the last argument of Invoker.invoke.
				Integer patientId = inputs[0];
				IPatientService patientService = ServiceFactory.get(IPatientService.class);
				allGroups = patientService.getAllMedicalSessionGroupsOfPatient(patientId);
				medicalSessionOfPatientList = patientService.getAllMedicalSessionsOfPatient(patientId);
				medicalSessions = ServiceFactory.get(IMedicalService.class).getMedicalSessionWithPrescriptions(
						patientId);
				// The patient is fetched last, so a failure in any earlier service call ends
				// operate before it returns and goes to handleErrorInUI.
				return patientService.getPatientById(patientId);
			}

			@Override
			public boolean handleErrorInUI(Throwable t) {
				// A RemoteException shows a message, closes the screen and returns true to mark
				// the error handled. Any other error falls through to the default handling.
				if (t instanceof RemoteException) {
					vn.daltenor.openpractice.util.UIUtil.showText(
							"Có lỗi xảy ra khi tải thông tin bệnh nhân. Vui lòng thử lại", getCurrentActivity());
					finish();
					return true;
				}
				return super.handleErrorInUI(t);
			}
		}, getCurrentActivity(), patientId);

	}

	private final IHandler<Patient> eventHandler = new IHandler<Patient>() {

		@Override
		public void handle(Patient object) {
			// Clears the image cache entry keyed by the decimal string of the photo URL's
			// hashCode, so the avatar is not served from the old entry. It then reloads every page
			// for the same patient id.
			String photoUrl = OPClientUtil.getPatientPhotoUrl(object);
			if (photoUrl != null) {
				getImageLoader().clearCache(String.valueOf(photoUrl.hashCode()));
			}
			initWith(object.getId());
		}

		@Override
		public void onObjectNotFound(String type, int id) {
			// If the patient no longer exists, the screen closes.
			finish();
		}
	};

	@Override
	protected boolean finishWhenNoNetwork() {
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes this screen's patient listener and hub subscriptions so no event reaches the
		// destroyed activity.
		DataEventManager.unregisterModificationListener(eventHandler);
		SecurityManager.EVENT_HUB.unsubscribe(SecurityManager.EVENT_SESSION_TIME_OUT, finishHandler);
		SecurityManager.EVENT_HUB.unsubscribe(SecurityManager.NO_TRANSPORT, finishHandler);
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// The action-bar home button closes this screen instead of navigating to a parent.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onMenuItemSelected(featureId, item);
	}
}
