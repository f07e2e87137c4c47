/*
 * Shows one medical session in five tabs, with a patient header above them. It takes the session
 * id from the intent and builds the pager, whose page views are created on demand and kept in
 * collectionViews by tab index. It then fetches the session through IPatientService and hands the
 * result to the header and to each page built so far. Modification listeners reload the session or
 * redraw the header when the data changes elsewhere. Subscriptions to session timeout and lost
 * transport close the screen, and onDestroy removes every listener it added.
 */
package vn.daltenor.openpractice;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.viewpagerindicator.PageIndicator;
import com.viewpagerindicator.TabPageIndicator;
import com.vn.daltenor.commons.UIUtil;
import com.vn.daltenor.invoker.Invoker;
import com.vn.daltenor.invoker.Task;
import com.vn.daltenor.widget.EditText;
import com.vn.daltenor.widget.ViewPager;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import vn.daltenor.commons.IEventHandler;
import vn.daltenor.commons.IHandler;
import vn.daltenor.commons.data.event.DataEventManager;
import vn.daltenor.op.service.IPatientService;
import vn.daltenor.op.service.model.MedicalSession;
import vn.daltenor.op.service.model.Patient;
import vn.daltenor.openpractice.iinterface.ITravelListener;
import vn.daltenor.openpractice.patient.ui.DiagnosisView;
import vn.daltenor.openpractice.patient.ui.LabValuesView;
import vn.daltenor.openpractice.patient.ui.MedicalSessionPrescriptionView;
import vn.daltenor.openpractice.patient.ui.PatientInfoLiteView;
import vn.daltenor.openpractice.patient.ui.StatesView;
import vn.daltenor.openpractice.patient.ui.VitalSignalsView;
import vn.daltenor.openpractice.util.OPClientUtil;
import vn.daltenor.remoting.core.RemoteException;
import vn.daltenor.remoting.core.ServiceFactory;

public class MedicalSessionDetailActivity extends BaseFragmentActivity {
	/**
	 * Each pager item is a tab title string, and that string is also the page's data.
	 */
	ViewPager<String> pager;
	TabPageIndicator pageIndicator;
	PatientInfoLiteView infoLiteView;
	LinearLayout container;
	int sessionId = 0;
	/**
	 * Keys 0 to 4 follow the tab order. Entries are written by getItemView and read when the
	 * session loads and when the diagnosis form returns. A later build of the same index replaces
	 * its entry.
	 */
	final Map<Integer, View> collectionViews = new HashMap<Integer, View>();
	/**
	 * On a patient change, clears the image cache entry keyed by the photo URL's hash so the
	 * avatar is fetched again, then redraws the header with its title shown.
	 */
	IHandler<Patient> eventPatientHandler = new IHandler<Patient>() {
		
		@Override
		public void handle(Patient object) {
			String photoUrl = OPClientUtil.getPatientPhotoUrl(object);
			if (photoUrl != null) {
				getImageLoader().clearCache(String.valueOf(photoUrl.hashCode()));
			}
			infoLiteView.setShowTitle(true);
			infoLiteView.setPatient(object);
		}
		
		@Override
		public void onObjectNotFound(String clazz, int id) {
						
		}
	};
	/**
	 * Closes this screen on a session timeout or a lost transport; it leaves the hub at destroy.
	 */
	private IEventHandler finishHandler;

	/**
	 * A change to the session reloads it from the service by its id. A not-found report closes the
	 * screen.
	 */
	IHandler<MedicalSession> eventHandler = new IHandler<MedicalSession>() {
		@Override
		public void handle(MedicalSession object) {
			initWith(object.getId());
		}
		
		@Override
		public void onObjectNotFound(String clazz, int id) {
			finish();
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar actionBar = getSherlock().getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);

		setContentView(R.layout.activity_medical_session_detail);
		container = (LinearLayout) findViewById(R.id.container_medical_session_detail_activity);
		container.setVisibility(View.INVISIBLE);
		pageIndicator = (TabPageIndicator) findViewById(R.id.pageIndicator);
		infoLiteView = (PatientInfoLiteView) findViewById(R.id.patientInfoLiteView);
		infoLiteView.setShowAvatar(true);
		// With no extra, the id stays 0 and is still sent to the service as it is.
		sessionId = getIntent().getIntExtra("medicalSessionId", 0);

		pager = new ViewPager<String>(getCurrentActivity()) {
			@Override
			protected void setupView(int position, String data, View view) {
				
			}
			@Override
			protected View getItemView(int index, String data) {
				
				// Any index outside 0 to 4 leaves null, and that null is stored and returned.
				View initView = null;
				// The branch order must match the title order given to setItems, or a tab would
				// show the wrong page.
				if (index == 0) {
					StatesView statesView = new StatesView(getCurrentActivity());
					statesView.setParentView(container);
					initView = statesView;

				} else if (index == 1) {
					VitalSignalsView vitalSignalsView = new VitalSignalsView(getCurrentActivity());
					vitalSignalsView.setParentView(container);
					initView = vitalSignalsView;

				} else if (index == 2) {
					initView = new LabValuesView(getCurrentActivity());

				} else if (index == 3) {
					DiagnosisView diagnosisView = new DiagnosisView(getCurrentActivity());
					diagnosisView.setParentView(container);
					initView = diagnosisView;

				} else if (index == 4) {
					MedicalSessionPrescriptionView medicalSessionPrescription = new MedicalSessionPrescriptionView(
							getCurrentActivity());
					medicalSessionPrescription.setParentView(container);
					initView = medicalSessionPrescription;
				}
				
				collectionViews.put(index, initView);
				
				return initView;
			}

			@Override
			protected String getPageTitle(int index) {
				// The tab title is the item string at that index.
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
		// Five titles, so indexes 0 to 4 line up with the getItemView branches.
		pager.setItems(Arrays.asList("Tình trạng", "Chỉ số sức khỏe", "Cận lâm sàng", "Chẩn đoán", "Điều trị"));
		pager.refreshView();
		// The indicator is told after the refresh so it rebuilds its tabs from the new items.
		pageIndicator.notifyDataSetChanged();
		// With five pages, a limit of 5 keeps every built page alive, so the views held in
		// collectionViews stay attached.
		pager.setOffscreenPageLimit(5);

		pageIndicator.setOnPageChangeListener(new android.support.v4.view.ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {

				// This is the page that has just been selected.
				View v = pager.getCurrentView();

				UIUtil.hideSoftKeyboard(v);

				// Drop focus from every edit field of the newly selected page
				if (v instanceof ViewGroup) {
					OPClientUtil.travelViews((ViewGroup) v, EditText.class, new ITravelListener<Object>() {

						@Override
						public void onDestination(Object des) {
							if (des instanceof EditText) {
								System.out.println("Clear forcus" + des);
								((EditText) des).clearFocus();
							}
						}
					});
				}

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		LinearLayout content = (LinearLayout) findViewById(R.id.content_medical_session);
		content.addView(pager, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		
		
		finishHandler = new IEventHandler() {
			
			@Override
			public void handleEvent(String type, Object data) {
				MedicalSessionDetailActivity.this.finish();
			}
		};
		
		// One handler serves both events, and onDestroy unsubscribes both.
		vn.daltenor.remoting.SecurityManager.EVENT_HUB.subscribe(vn.daltenor.remoting.SecurityManager.EVENT_SESSION_TIME_OUT, finishHandler);
		vn.daltenor.remoting.SecurityManager.EVENT_HUB.subscribe(vn.daltenor.remoting.SecurityManager.NO_TRANSPORT, finishHandler);
		
		// The load starts only after the pager and its indicator are set up, so updateUI can fill
		// pages that already exist.
		initWith(sessionId);

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}

	/**
	 * Invoker runs operate for the remote fetch and then passes its result to updateUI. Errors go
	 * to handleErrorInUI. The same method runs again whenever the session changes.
	 */
	private void initWith(final int sessionId) {

		Invoker.invoke(new Task<Integer, MedicalSession>() {
			@Override
			public MedicalSession operate(Integer... inputs) {
				// Reads the captured sessionId rather than the inputs array.
				return ServiceFactory.get(IPatientService.class).getMedicalSessionById(sessionId);
			}

			@Override
			public void updateUI(final MedicalSession s) {
				// The content was hidden in onCreate and appears only after a successful load.
				container.setVisibility(View.VISIBLE);
				// Registers the session and its patient, so changes made elsewhere reach the two
				// handlers.
				DataEventManager.registerModificationListener(s, eventHandler);
				DataEventManager.registerModificationListener(s.getPatient(), eventPatientHandler);
				infoLiteView.setPatient(s.getPatient());

				LinearLayout avatarContainer = (LinearLayout) infoLiteView.findViewById(R.id.avatar_container);

				// Tapping the avatar opens the patient detail screen, passing the patient id as
				// "patientId".
				avatarContainer.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						Intent intent = new Intent(MedicalSessionDetailActivity.this, PatientDetailActivity.class);

						intent.putExtra("patientId", s.getPatient().getId());
						startActivity(intent);
					}
				});

				SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
				Date startTime = s.getStartTime();
				// A null start time gives an empty suffix, so the title shows the prefix alone.
				String startTimeText = startTime == null ? "" : dateFormat.format(startTime);

				getCurrentActivity().setTitle("Phiên khám: " + startTimeText);
				// Only pages already built get the session. Pages not yet in the map are skipped.
				StatesView statesView = (StatesView) collectionViews.get(0);
				if (statesView != null) {
					statesView.setData(s);
				}

				VitalSignalsView vitalSignalsView = (VitalSignalsView) collectionViews.get(1);
				if (vitalSignalsView != null) {
					vitalSignalsView.setData(s);
				}
				

				LabValuesView labValuesView = (LabValuesView) collectionViews.get(2);
				if (labValuesView != null) {
					labValuesView.setData(s);
				}
				

				DiagnosisView diagnosisView = (DiagnosisView) collectionViews.get(3);
				if (diagnosisView != null) {
					diagnosisView.setData(s);
				}
				

				MedicalSessionPrescriptionView prescriptionView = (MedicalSessionPrescriptionView) collectionViews
						.get(4);
				if (prescriptionView != null) {
					prescriptionView.setData(s);
				}
				

			}
			
			@Override
			public boolean handleErrorInUI(Throwable t) {
				
				// Only a RemoteException shows the message and closes the screen. Every error is
				// still passed on to the default handling.
				if (t instanceof RemoteException) {
					vn.daltenor.openpractice.util.UIUtil.showText("Có lỗi xảy ra khi tải chi tiết phiên khám. Vui lòng thử lại",
							getCurrentActivity());
					MedicalSessionDetailActivity.this.finish();
				}
				return super.handleErrorInUI(t);
			}
			
			@Override
			public String getDescription() {
				return "Tải thông tin chi tiết phiên khám... ";
			}
		}, getCurrentActivity(), new Integer[] { sessionId });
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The diagnosis form that the diagnosis tab opened comes back filled in "result".
		DiagnosisView diagnosisView = (DiagnosisView) collectionViews.get(3);
		// The returned text is applied only when the request code and RESULT_OK both match and the
		// diagnosis page exists. Otherwise it is dropped.
		if (requestCode == DiagnosisView.START_VIEW_DIAGNOSIS && resultCode == RESULT_OK && diagnosisView != null) {
			diagnosisView.setTemplateResult(data.getStringExtra(TemplateContentEditor.RESULT));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes the registrations from updateUI and the hub subscriptions from onCreate.
		DataEventManager.unregisterModificationListener(eventHandler);
		DataEventManager.unregisterModificationListener(eventPatientHandler);
		vn.daltenor.remoting.SecurityManager.EVENT_HUB.unsubscribe(vn.daltenor.remoting.SecurityManager.EVENT_SESSION_TIME_OUT, finishHandler);
		vn.daltenor.remoting.SecurityManager.EVENT_HUB.unsubscribe(vn.daltenor.remoting.SecurityManager.NO_TRANSPORT, finishHandler);
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		boolean result;
		// Up in the action bar just closes this screen.
		if (item.getItemId() == android.R.id.home) {
			finish();
			result = true;
		} else {
			result = super.onMenuItemSelected(featureId, item);
		}
		return result;
	}

	@Override
	protected boolean finishWhenNoNetwork() {
		return true;
	}

}
