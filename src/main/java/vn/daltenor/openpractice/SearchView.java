/*
 * Provides a panel for searching medical sessions by patient name, address, gender, age range and
 * doctor. Submitting, from the button or from the keyboard action of either text field, turns the
 * current inputs into a MedicalSessionLoader, passes it to the registered listener and hides the
 * panel. Above Gingerbread MR1, showing and hiding slide the panel vertically, with visibility,
 * focus and the soft keyboard updated when the slide ends; on older versions those changes happen
 * at once. The doctor spinner is filled asynchronously, once, when the view is built.
 */
package vn.daltenor.openpractice;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vn.daltenor.commons.UIUtil;
import com.vn.daltenor.iinterface.IProgressWatcher;
import com.vn.daltenor.iinterface.Loader;
import com.vn.daltenor.invoker.Invoker;
import com.vn.daltenor.invoker.Task;
import com.vn.daltenor.widget.Spinner;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import vn.daltenor.commons.OrderBy;
import vn.daltenor.op.service.model.Age;
import vn.daltenor.op.service.model.AgeRange;
import vn.daltenor.op.service.model.Gender;
import vn.daltenor.op.service.model.GenderRange;
import vn.daltenor.op.service.model.MedicalSession;
import vn.daltenor.openpractice.loaderimpl.MedicalSessionLoader;
import vn.daltenor.remoting.SecurityManager;
import vn.daltenor.remoting.core.ServiceFactory;
import vn.daltenor.rio.service.IUserService;
import vn.daltenor.rio.service.model.User;

public class SearchView extends LinearLayout {
	EditText namePatient;

	EditText addressPatient;
	private Spinner genderComboManager;
	private Spinner ageComboManager;
	private Spinner doctorComboManager;

	private OnSearchPatientListener onSearchPatientListener; 
	
	public SearchView(Context context) {
		super(context);
		initView();
	}

	public SearchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public SearchView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	@Override
	public boolean isInEditMode() {
		return true;
	}

	/**
	 * During an animated hide the panel stays VISIBLE until the 200 ms slide ends, so this still
	 * returns true while it is moving out.
	 */
	public boolean isShowing() {
		return getVisibility() == View.VISIBLE;
	}

	public void hide() {
		if (!applyAnimation()) {
			setVisibility(View.INVISIBLE);
			UIUtil.hideSoftKeyboard(this);
		} else {
			toggle(false);
		}
	}

	private boolean applyAnimation() {
		// ObjectAnimator exists only from API 11, the level just above Gingerbread MR1, so older
		// devices take the non-animated path.
		return Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1;
	}

	private void toggle(final boolean show) {
		// Hiding moves y to minus the current height, placing the panel just above its parent's
		// top edge; with a height of 300 it slides to y = -300, and showing slides it back to 0.
		int deltaY = getHeight();

		ObjectAnimator animation;
		if (show) {
			animation = ObjectAnimator.ofFloat(this, "y", 0);
		} else {
			animation = ObjectAnimator.ofFloat(this, "y", -deltaY);
		}

		animation.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animator) {
			}

			@Override
			public void onAnimationRepeat(Animator animator) {
			}

			@Override
			public void onAnimationEnd(Animator animator) {
				setVisibility(show ? View.VISIBLE : View.INVISIBLE);
				if (show) {
					requestFocusOnText();
				} else {
					UIUtil.hideSoftKeyboard(SearchView.this);
				}
			}

			@Override
			public void onAnimationCancel(Animator animator) {
				// On cancel only visibility is settled; focus and keyboard are left as they were.
				setVisibility(show ? View.VISIBLE : View.INVISIBLE);
			}
		});
		animation.setDuration(200);
		animation.setTarget(this);

		animation.start();
	}

	public void show() {
		if (!applyAnimation()) {
			setVisibility(View.VISIBLE);
			requestFocusOnText();
		} else {
			toggle(true);
		}
	}

	private void requestFocusOnText() {
		EditText namePatient = (EditText) findViewById(R.id.name_search);
		namePatient.requestFocus();
		UIUtil.showKeyboard(namePatient);
	}

	private void initView() {
		LayoutInflater.from(getContext()).inflate(R.layout.search_view, this);

		LinearLayout l = (LinearLayout) findViewById(R.id.search_view_container);
		// Returning true while visible consumes touches on the container so they do not fall
		// through to views behind the panel.
		l.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return getVisibility() == View.VISIBLE;
			}
		});

		namePatient = (EditText) findViewById(R.id.name_search);
		namePatient.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Searches on the custom search action id, on IME_NULL from the enter key, or when
				// no key event comes with the action; returning false lets the default editor
				// handling continue.
				if ((actionId == R.id.seachAction)
						|| (actionId == EditorInfo.IME_NULL) || event == null) {
					attempSearch();
				}
				return false;
			}
		});

		addressPatient = (EditText) findViewById(R.id.address_search);
		addressPatient.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if ((actionId == R.id.seachAction)
						|| (actionId == EditorInfo.IME_NULL) || event == null) {
					attempSearch();
				}
				return false;
			}
		});
		ageComboManager = (Spinner) findViewById(R.id.age_search);

		// The first entry is a plain string meaning no age filter; attempSearch treats any
		// selection that is not an AgeRange as no filter.
		List<Object> ageRanges = new ArrayList<Object>();

		ageRanges.add(new String("Mọi độ tuổi"));
		// A null lower or upper Age leaves that side of the range open, as in "under 1 week" or
		// "over 60".
		ageRanges.add(new AgeRange(null, new Age(7, Age.AgeUnit.Day),
				"Dưới 1 tuần tuổi"));
		ageRanges.add(new AgeRange(null, new Age(30, Age.AgeUnit.Day),
				"Dưới 1 tháng tuổi"));
		ageRanges.add(new AgeRange(new Age(30, Age.AgeUnit.Day), new Age(90,
				Age.AgeUnit.Day), "Từ 1 - 3 tháng tuổi"));
		ageRanges.add(new AgeRange(null, new Age(24, Age.AgeUnit.Month),
				"Dưới 24 tháng tuổi"));
		ageRanges.add(new AgeRange(null, new Age(5, Age.AgeUnit.Year),
				"Dưới 5 tuổi"));
		ageRanges.add(new AgeRange(new Age(5, Age.AgeUnit.Year), new Age(10,
				Age.AgeUnit.Year), "Từ 5 - 10 tuổi"));
		ageRanges.add(new AgeRange(new Age(10, Age.AgeUnit.Year), new Age(15,
				Age.AgeUnit.Year), "Từ 10 - 15 tuổi"));
		ageRanges.add(new AgeRange(new Age(15, Age.AgeUnit.Year), new Age(30,
				Age.AgeUnit.Year), "Từ 15 - 30 tuổi"));
		ageRanges.add(new AgeRange(new Age(30, Age.AgeUnit.Year), new Age(60,
				Age.AgeUnit.Year), "Từ 30 - 60 tuổi"));
		ageRanges.add(new AgeRange(new Age(60, Age.AgeUnit.Year), null,
				"Trên 60 tuổi"));

		ageComboManager.setItems(ageRanges);

		genderComboManager = (Spinner) findViewById(R.id.gender_search);

		List<Object> genders = new ArrayList<Object>();

		// As with ages, the leading string entry means no gender filter.
		genders.add(new String("Tất cả giới tính"));
		genders.add(new GenderRange(Gender.Male));
		genders.add(new GenderRange(Gender.Female));
		genders.add(new GenderRange(Gender.Unspecified));

		genderComboManager.setItems(genders);

		doctorComboManager = (Spinner) findViewById(R.id.doctor_search);
		loadDoctors();

		Button btn_search = (Button) findViewById(R.id.btn_search);
		btn_search.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				attempSearch();
			}
		});

	}

	/**
	 * Holds the loader built by the most recent search.
	 */
	private Loader<MedicalSession> loader;

	private void attempSearch() {
		String name = namePatient.getText().toString();
		String address = addressPatient.getText().toString();
		GenderRange gender = null;
		AgeRange age = null;
		User user = null;
		Object genderObj = genderComboManager.getSelectedItem();
		if (genderObj instanceof GenderRange) {
			gender = (GenderRange) genderObj;
		}
		Object ageRangeObj = ageComboManager.getSelectedItem();
		if (ageRangeObj instanceof AgeRange) {
			age = (AgeRange) ageRangeObj;
		}
		Object doctorObject = doctorComboManager.getSelectedItem();
		if (doctorObject instanceof User) {
			user = (User) doctorObject;
		}

		Date toDOB;
		Date fromDOB;

		if (age == null) {
			fromDOB = null;
		} else {
			fromDOB = age.getTo() == null ? null : age.getTo().toMinDOB();

		}

		if (age == null) {
			toDOB = null;
		} else {
			toDOB = age.getFrom() == null ? null : age.getFrom().toMaxDOB();

		}
		// With no doctor chosen, as before the doctor list has loaded, the search takes every
		// doctor's sessions, as the list's first entry does.
		loader = new MedicalSessionLoader(name, address,
				gender == null ? null : gender.getGender(), fromDOB, toDOB, user == null ? -1 : user.getId());
		
		// With no listener registered the loader is built but not used, and the panel still hides.
		if (onSearchPatientListener != null) {
			onSearchPatientListener.searchWith(loader);
		}
		
		hide();
	}

	private void loadDoctors() {
		Invoker.invoke(new Task<Void, List<User>>() {

			@Override
			public List<User> operate(Void... inputs) {
				return ServiceFactory
						.get(IUserService.class)
						.getAllUsersHasRole("DOCTOR",
								new OrderBy[] { OrderBy.asc("fullName") }, true);
			}

			@Override
			public void updateUI(List<User> output) {
				// Without a logged-in session user the doctor spinner is never filled.
				final User me = SecurityManager.getSession() == null ? null
						: SecurityManager.getSession().getUser();
				if (me != null) {
					List<Object> doctors = new ArrayList<Object>();
					User userAll = new User() {
						public String toString() {
							return getFullName();
						}
					};
					userAll.setFullName("Tất cả bác sỹ");
					userAll.setId(-1);
					
					doctors.add(userAll);
					for (final User item : output) {
						// Each doctor becomes a new User carrying only the id; toString gives the
						// label, using the captured item's full name and prefixing the current
						// user's own entry, so a user with id 5 sees their row as "Tôi (their
						// name)".
						User userNew = new User() {
							public String toString() {
								if (me.getId() == this.getId())
									return "Tôi (" + item.getFullName() + ")";
								return item.getFullName();
							}
						};
						userNew.setId(item.getId());
						doctors.add(userNew);
					}
					doctorComboManager.setItems(doctors);
				}
			}
		}, new IProgressWatcher() {

			// The watcher ignores task progress, so loading doctors shows no progress indication.
			@Override
			public void onTaskEnds() {
			}

			@Override
			public void onInfo(String msg) {
			}

			@Override
			public void onTaskBegins() {
			}
		}, (Void) null);
	}
	/**
	 * Only one listener is kept; setting another replaces it, and setting null stops results from
	 * being passed on.
	 */
	public void setOnSearchPatientListener(OnSearchPatientListener onSearchPatientListener) {
		this.onSearchPatientListener = onSearchPatientListener;
	}
	
	public interface OnSearchPatientListener {
		void searchWith(Loader<MedicalSession> loader);
	}
}
