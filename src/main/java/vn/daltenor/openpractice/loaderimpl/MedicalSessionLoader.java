/*
 * Loads medical sessions page by page from IPatientService for a paginated list. The no-argument
 * constructor searches by doctorId only, while the other constructor also passes name, address,
 * gender and a birth-date range as filters. Each loadNext call refreshes totalResult from the
 * total that the service reports.
 */
package vn.daltenor.openpractice.loaderimpl;

import android.util.Log;

import com.vn.daltenor.iinterface.PaginatedLoader;

import java.util.Date;
import java.util.List;

import vn.daltenor.commons.data.PaginatedResult;
import vn.daltenor.op.service.IPatientService;
import vn.daltenor.op.service.model.Gender;
import vn.daltenor.op.service.model.MedicalSession;
import vn.daltenor.remoting.core.ServiceFactory;

public class MedicalSessionLoader extends PaginatedLoader<MedicalSession> {
	/**
	 * Set only by the no-argument constructor, and selects the doctor-only search.
	 */
	boolean allLoad = false;
	String name;
	String address;
	Gender gender;
	Date fromDOB;
	Date toDOB;
	/**
	 * Stays -1 unless it is set through the constructor or setDoctorId.
	 */
	int doctorId = -1;
	int totalResult = 0;

	public MedicalSessionLoader(String name, String address, Gender gender,
			Date fromDOB, Date toDOB, int doctorId) {
		super();
		this.name = name;
		this.address = address;
		this.gender = gender;
		this.fromDOB = fromDOB;
		this.toDOB = toDOB;
		this.doctorId = doctorId;
	}
	public MedicalSessionLoader(){
		allLoad = true;
		}

	public void setDoctorId(int doctorId) {
		this.doctorId = doctorId;
	}

	@Override
	public int getTotalResult() {
		// Zero until the first loadNext call completes.
		return totalResult;
	}

	@Override
	public List<MedicalSession> loadNext(int pageIndex, int pageSize) {
		// Example: pageIndex 2 with pageSize 20 starts at item 40.
		int offset = pageIndex * pageSize;
		PaginatedResult<MedicalSession> result;
		Log.i("allLoad", Boolean.toString(allLoad));
		if (allLoad) {
			result = ServiceFactory.get(IPatientService.class)
					.searchMedicalSessionsWithDOB(null, null, null, null,
							null, null, null, doctorId, offset, pageSize);
		} else {
			result = ServiceFactory.get(IPatientService.class)
					.searchMedicalSessionsWithDOB(name, address, gender,
							fromDOB, toDOB, null, null, doctorId, offset,
							pageSize);
		}

		totalResult = result.getTotalItems();
		return result.getResults();
	}

}
