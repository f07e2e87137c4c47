package vn.daltenor.op.server;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.converters.basic.DateConverter;
import com.thoughtworks.xstream.converters.reflection.PureJavaReflectionProvider;
import com.thoughtworks.xstream.io.xml.KXml2Driver;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import vn.daltenor.commons.FormatUtil;
import vn.daltenor.op.service.model.Allergy;
import vn.daltenor.op.service.model.BaseMedicalValue;
import vn.daltenor.op.service.model.CalculationSpecification;
import vn.daltenor.op.service.model.ContentTemplate;
import vn.daltenor.op.service.model.CurrentIllness;
import vn.daltenor.op.service.model.Disease;
import vn.daltenor.op.service.model.DrugProduct;
import vn.daltenor.op.service.model.FamilyMemberIllness;
import vn.daltenor.op.service.model.Illness;
import vn.daltenor.op.service.model.LabValue;
import vn.daltenor.op.service.model.MedicalSession;
import vn.daltenor.op.service.model.MedicalSessionGroup;
import vn.daltenor.op.service.model.MedicalValueSchema;
import vn.daltenor.op.service.model.MedicalValueStatus;
import vn.daltenor.op.service.model.PastMajorIllness;
import vn.daltenor.op.service.model.PastSurgery;
import vn.daltenor.op.service.model.Patient;
import vn.daltenor.op.service.model.PatientMedicalHx;
import vn.daltenor.op.service.model.PrescriptionItem;
import vn.daltenor.op.service.model.Unit;
import vn.daltenor.op.service.model.VitalSignal;
import vn.daltenor.rio.service.model.BaseModelObject;
import vn.daltenor.rio.service.model.ServerInfo;
import vn.daltenor.rio.service.model.User;

/**
 * The stand-in server's store, read from stubs/data/seed.xml and the files beside it. The seed
 * names related objects by their ids only (e.g. a session's patient); load puts the stored objects
 * in their place. Dates are written "yyyy-MM-dd", "yyyy-MM-dd HH:mm", or "-N HH:mm" for N days
 * before today.
 */
public class PracticeData {
	/**
	 * A user of the practice, with what the User model leaves out.
	 */
	public static class Account {
		int id;
		String username;
		String password;
		String fullName;
		boolean active = true;
		List<String> roles = new ArrayList<String>();
		transient User user;
	}

	/**
	 * The strings offered for one kind of reference data, e.g. jobs.
	 */
	public static class References {
		String type;
		List<String> values = new ArrayList<String>();
	}

	ServerInfo server;
	List<Account> accounts = new ArrayList<Account>();
	List<Allergy> allergies = new ArrayList<Allergy>();
	List<Patient> patients = new ArrayList<Patient>();
	List<MedicalSessionGroup> groups = new ArrayList<MedicalSessionGroup>();
	List<MedicalSession> sessions = new ArrayList<MedicalSession>();
	List<PatientMedicalHx> histories = new ArrayList<PatientMedicalHx>();
	List<Disease> diseases = new ArrayList<Disease>();
	List<MedicalValueSchema> schemas = new ArrayList<MedicalValueSchema>();
	List<CalculationSpecification> calculations = new ArrayList<CalculationSpecification>();
	List<Unit> units = new ArrayList<Unit>();
	List<DrugProduct> drugs = new ArrayList<DrugProduct>();
	List<References> references = new ArrayList<References>();
	List<String> places = new ArrayList<String>();
	List<ContentTemplate> templates = new ArrayList<ContentTemplate>();

	private transient Map<String, byte[]> files;
	private transient AtomicInteger ids;

	static PracticeData load(File dir) throws IOException {
		XStream xstream = new XStream(new PureJavaReflectionProvider(), new KXml2Driver());
		xstream.allowTypesByWildcard(new String[] { "vn.daltenor.**" });
		xstream.registerConverter(new SeedDateConverter());
		xstream.alias("practice", PracticeData.class);
		xstream.alias("account", Account.class);
		xstream.alias("references", References.class);
		Class<?>[] models = { Patient.class, MedicalSession.class, MedicalSessionGroup.class, PatientMedicalHx.class,
				Disease.class, MedicalValueSchema.class, Allergy.class, CalculationSpecification.class, Unit.class,
				DrugProduct.class, ContentTemplate.class, VitalSignal.class, LabValue.class, PrescriptionItem.class,
				PastMajorIllness.class, PastSurgery.class, CurrentIllness.class, FamilyMemberIllness.class };
		for (Class<?> model : models) {
			String name = model.getSimpleName();
			xstream.alias(Character.toLowerCase(name.charAt(0)) + name.substring(1), model);
		}
		PracticeData data = (PracticeData) xstream.fromXML(new File(dir, "seed.xml"));
		data.files = new ConcurrentHashMap<String, byte[]>();
		File files = new File(dir, "files");
		for (File file : org.apache.commons.io.FileUtils.listFiles(files, null, true)) {
			data.files.put(files.toPath().relativize(file.toPath()).toString().replace(File.separatorChar, '/'),
					Files.readAllBytes(file.toPath()));
		}
		data.link();
		return data;
	}

	/**
	 * Puts the stored objects in place of the seed's id-only references and gives ids where the
	 * seed has none.
	 */
	private void link() {
		int max = 0;
		for (Account account : accounts) {
			account.user = new User();
			account.user.setId(account.id);
			account.user.setUsername(account.username);
			account.user.setFullName(account.fullName);
		}
		for (Patient patient : patients) {
			List<Allergy> linked = new ArrayList<Allergy>();
			for (Allergy allergy : patient.getAllergies()) {
				linked.add(find(allergies, allergy.getId()));
			}
			patient.getAllergies().clear();
			patient.getAllergies().addAll(linked);
			max = Math.max(max, patient.getId());
		}
		for (MedicalSessionGroup group : groups) {
			group.setPatient(find(patients, group.getPatient().getId()));
		}
		for (MedicalSession session : sessions) {
			session.setPatient(find(patients, session.getPatient().getId()));
			session.setDoctor(user(session.getDoctor().getId()));
			if (session.getGroup() != null) {
				session.setGroup(find(groups, session.getGroup().getId()));
			}
			if (session.getPrescription() != null) {
				for (PrescriptionItem item : session.getPrescription().getItems()) {
					item.setDrug(find(drugs, item.getDrug().getId()));
				}
			}
			max = Math.max(max, session.getId());
		}
		for (DrugProduct drug : drugs) {
			drug.setEncapsulationUnit(find(units, drug.getEncapsulationUnit().getId()));
		}
		for (PatientMedicalHx history : histories) {
			history.setPatient(find(patients, history.getPatient().getId()));
		}
		for (Collection<? extends BaseModelObject> list : new Collection[] { allergies, groups, histories, diseases, schemas,
				calculations, units, drugs, templates }) {
			for (BaseModelObject object : list) {
				max = Math.max(max, object.getId());
			}
		}
		ids = new AtomicInteger(max + 1000);
		for (MedicalSession session : sessions) {
			for (VitalSignal value : session.getVitalSignals()) {
				provided(session, value);
			}
			for (LabValue value : session.getLabValues()) {
				provided(session, value);
			}
			if (session.getPrescription() != null) {
				ensureIds(session.getPrescription().getItems());
				session.getPrescription().setId(nextId());
			}
		}
		for (PatientMedicalHx history : histories) {
			for (List<? extends Illness> illnesses : MedicalService.illnessLists(history)) {
				ensureIds(illnesses);
			}
		}
	}

	private void provided(MedicalSession session, BaseMedicalValue value) {
		value.setStatus(MedicalValueStatus.ValueProvided);
		keep(session, value);
	}

	/**
	 * Makes the value one of the session's, with an id of its own.
	 */
	void keep(MedicalSession session, BaseMedicalValue value) {
		if (value.getId() <= 0) {
			value.setId(nextId());
		}
		value.setMedicalSession(session);
	}

	int nextId() {
		return ids.incrementAndGet();
	}

	void ensureIds(List<? extends BaseModelObject> objects) {
		for (BaseModelObject object : objects) {
			if (object.getId() <= 0) {
				object.setId(nextId());
			}
		}
	}

	static <T extends BaseModelObject> T find(Collection<T> objects, int id) {
		for (T object : objects) {
			if (object.getId() == id) {
				return object;
			}
		}
		return null;
	}

	User user(int id) {
		for (Account account : accounts) {
			if (account.id == id) {
				return account.user;
			}
		}
		return null;
	}

	Map<String, byte[]> getFiles() {
		return files;
	}

	/**
	 * Lower case with the Vietnamese marks taken off, for searches.
	 */
	static String plain(String text) {
		return FormatUtil.stemVietnamese(text == null ? "" : text.toLowerCase());
	}

	static boolean contains(String text, String query) {
		return query == null || plain(text).contains(plain(query).trim());
	}

	/**
	 * Reads the seed's dates; "-N HH:mm" is N days before today.
	 */
	private static class SeedDateConverter extends DateConverter {
		SeedDateConverter() {
			super("yyyy-MM-dd HH:mm", new String[] { "yyyy-MM-dd" }, TimeZone.getDefault());
		}

		@Override
		public Object fromString(String text) {
			if (!text.startsWith("-")) {
				return super.fromString(text);
			}
			String[] parts = text.substring(1).split("[ :]");
			Calendar cal = Calendar.getInstance();
			cal.add(Calendar.DAY_OF_MONTH, -Integer.parseInt(parts[0]));
			cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(parts[1]));
			cal.set(Calendar.MINUTE, Integer.parseInt(parts[2]));
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);
			return cal.getTime();
		}
	}
}
