/*
 * Shows a patient's medical sessions as a collapsible list with one section per session group,
 * plus one section for sessions that have no group. setData stores the sessions and the full group
 * list, then calls updateUi. updateUi builds a new SectionListView, fills it with the sections
 * from findGroups and wires up clicks. findGroups puts sessions into MedicalSessionList buckets
 * keyed by group id, orders sessions and buckets newest first, appends groups that have no
 * sessions, and adds the ungrouped section if no ungrouped session created it. Tapping a session
 * opens its detail screen, and tapping a header toggles that section open or closed.
 */
package vn.daltenor.openpractice.patient.ui;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vn.daltenor.widget.ListView;
import com.vn.daltenor.widget.SectionListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import vn.daltenor.commons.FormatUtil;
import vn.daltenor.commons.ValidationUtil;
import vn.daltenor.op.service.model.MedicalSession;
import vn.daltenor.op.service.model.MedicalSessionGroup;
import vn.daltenor.openpractice.MedicalSessionDetailActivity;
import vn.daltenor.openpractice.R;
import vn.daltenor.openpractice.util.OPClientUtil;

public class MedicalSessionOfPatient extends LinearLayout {

  private View view;
  private List<MedicalSession> sessions;
  private List<MedicalSessionGroup> allGroups;

  public MedicalSessionOfPatient(Context context) {
    super(context);
    // Inflating with this as the root attaches the layout to this view and returns this view
    // itself, so the layout params below are set on this component.
    this.view = LayoutInflater.from(getContext()).inflate(R.layout.medical_session_patient, this);
    view.setLayoutParams(new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.MATCH_PARENT,
        LinearLayout.LayoutParams.WRAP_CONTENT));
  }

  /**
   * Both lists must be non-null, because findGroups iterates each of them; every call rebuilds the
   * whole list.
   */
  public void setData(List<MedicalSession> sessions,
      List<MedicalSessionGroup> medicalSessionGroups) {
    this.sessions = sessions;
    this.allGroups = medicalSessionGroups;
    updateUi();
  }

  /**
   * Sorts by start time in descending order, so later sessions come first; both start times must
   * be non-null for compareTo to work.
   */
  private static Comparator<MedicalSession> newestFirstMedicalSessionComparator() {
    return new Comparator<MedicalSession>() {
      @Override
      public int compare(final MedicalSession object1, final MedicalSession object2) {
        Date s1 = object1.getStartTime();
        Date s2 = object2.getStartTime();
        return s2.compareTo(s1);
      }
    };
  }

  /**
   * Example: sessions A (group 1, start 5), B (no group, start 9) and C (group 1, start 1), with
   * allGroups holding groups 1 and 2. The buckets are group 1 [A, C] and ungrouped [B]. Sorting
   * puts ungrouped (newest 9) before group 1 (newest 5), the empty group 2 is appended, and no
   * second ungrouped section is added.
   */
  private List<SectionListView.Section<MedicalSession>> findGroups() {
    // Maps a group id to its bucket, so sessions of the same group share one list, while objects
    // keeps the buckets in the order they were first seen.
    Map<Integer, MedicalSessionList> listMap = new HashMap<Integer, MedicalSessionList>();
    List<Object> objects = new ArrayList<Object>();
    // Created lazily on the first ungrouped session; it may still be null after the loop.
    MedicalSessionList nullList = null;
    // Set when any session has a group, and decides which labels the ungrouped section gets.
    boolean hasGroup = false;
    List<Integer> foundGroups = new ArrayList<Integer>();

    for (MedicalSession medicalSession : sessions) {
      if (medicalSession.getGroup() != null) {
        hasGroup = true;
        MedicalSessionList list = listMap.get(medicalSession.getGroup().getId());

        if (list == null) {
          list = new MedicalSessionList();
          list.setGroup(medicalSession.getGroup());
          listMap.put(list.getGroup().getId(), list);
          objects.add(list);
        }
        list.add(medicalSession);
        // Re-sorting after each add keeps the bucket ordered newest first.
        Collections.sort(list, newestFirstMedicalSessionComparator());
        if (!foundGroups.contains(medicalSession.getGroup().getId())) {
          foundGroups.add(medicalSession.getGroup().getId());
        }
      } else {
        if (nullList == null) {
          nullList = new MedicalSessionList();
          // A blank group acts as a holder for the name and description set after the loop.
          nullList.setGroup(new MedicalSessionGroup());

          objects.add(nullList);
        }

        nullList.add(medicalSession);

        Collections.sort(nullList, newestFirstMedicalSessionComparator());
      }
    }

    if (objects != null){
      // Orders buckets by their newest session, latest first; a bucket with no session would be
      // placed before the others.
      Collections.sort(objects, new Comparator<Object>() {
        @Override
        public int compare(final Object object1, final Object object2) {
          MedicalSession s1 = ((MedicalSessionList)object1).getNewestSession();
          MedicalSession s2 = ((MedicalSessionList)object2).getNewestSession();

          if (s1 == null && s2 != null) {
            return -1;
          } else if (s1 != null && s2 == null) {
            return 1;
          } else if (s1 != null && s2 != null) {
            return s2.getStartTime().compareTo(s1.getStartTime());
          }

          return 0;
        }
      });
    }

    // Groups with no sessions get empty sections after the sorted ones, in the order of allGroups.
    for (MedicalSessionGroup group : allGroups){
      if (!foundGroups.contains(group.getId())){
        MedicalSessionList list = new MedicalSessionList();
        list.setGroup(group);

        objects.add(list);
      }
    }

    // The ungrouped section is always shown; when no ungrouped session exists it goes last and is
    // empty.
    if (nullList == null){
      nullList = new MedicalSessionList();
      nullList.setGroup(new MedicalSessionGroup());

      objects.add(nullList);
    }

    // With any grouped session the section gets the fixed labels of the first branch; otherwise
    // the description carries the ungrouped count, which is also the total, e.g. 4 sessions give a
    // description containing 4, and no sessions give 0.
    nullList.getGroup().setName(hasGroup ? "Các phiên khám khác" : "Tất cả các phiên khám");
    nullList.getGroup().setDescription(hasGroup ? "Các phiên khám chưa được phân nhóm"
        : String.format("Tổng cộng %d phiên khám", nullList.size()));

    List<SectionListView.Section<MedicalSession>> sections = new ArrayList<SectionListView.Section<MedicalSession>>();
    // Each bucket becomes one section whose items keep the bucket's newest-first order; an empty
    // bucket leaves the section's items null.
    for (Object item : objects) {
      if (item instanceof MedicalSessionList) {
        MedicalSessionList medicalSessionList = (MedicalSessionList) item;
        SectionListView.Section<MedicalSession> section = new SectionListView.Section<MedicalSession>();
        section.setDes(medicalSessionList.getGroup().getDescription());
        section.setTitle(medicalSessionList.getGroup().getName());

        for (int i = 0; i < medicalSessionList.size(); i++) {
          if (medicalSessionList.get(i) instanceof MedicalSession) {
            if (section.getItems() == null) {
              section.setItems(new ArrayList<MedicalSession>());
            }
            section.getItems().add(medicalSessionList.get(i));
          }
        }

        sections.add(section);
        // Every section starts open.
        section.setOpenned(true);
      }
    }

    return sections;
  }

  /**
   * A list of sessions tagged with the group it stands for; the ungrouped bucket carries a blank
   * group.
   */
  private static class MedicalSessionList extends ArrayList<MedicalSession> {
    private static final long serialVersionUID = -2676369995072923549L;
    private MedicalSessionGroup group;

    public MedicalSessionList() {
      super();
    }

    public MedicalSessionGroup getGroup() {
      return group;
    }

    public List<Integer> getSessionIds() {
      List<Integer> ids = new ArrayList<Integer>();
      for(MedicalSession s : this){
        ids.add(s.getId());
      }
      return ids;
    }

    /**
     * Sorts a copy, so the bucket's own order is unchanged, and returns null for an empty bucket.
     */
    public MedicalSession getNewestSession(){
      ArrayList<MedicalSession> list = new ArrayList<>(this);

      if (list != null) {
        Collections.sort(list, newestFirstMedicalSessionComparator());

        if (list.size() > 0) {
          return list.get(0);
        }
      }

      return null;
    }

    public void setGroup(MedicalSessionGroup group) {
      this.group = group;
    }
  }

  /**
   * Returns the reason summary, an empty string when the summary equals the chief complaint, or
   * the fixed fallback label when containsText rejects the summary.
   */
  private String getSecondaryText(MedicalSession data) {
    String summary = OPClientUtil.summaryMedicalSessionReason(data);
    System.out.println("item :"+summary);
      String  secondaryText = "Chưa có chẩn đoán";
      if (ValidationUtil.containsText(summary)){
		if (summary.equals(data.getChiefComplaint()))
          secondaryText = "";
		else 
          secondaryText = summary;
      }
    return secondaryText;
  } 

  private void updateUi() {
    // Item rows and section headers are both built and bound by this anonymous subclass.
    final SectionListView<MedicalSession> sectionListView = new SectionListView<MedicalSession>(getContext()) {
      @Override
      public void initItemView(View itemView, MedicalSession medicalSession, int position) {
        if (medicalSession != null) {
          String dateStart = FormatUtil.formatFrienlyDate(medicalSession.getStartTime());
          TextView timeAccessView = (TextView) itemView.findViewById(R.id.date_access_medical_session_patient);
          timeAccessView.setText(dateStart);

          TextView notePatient = (TextView) itemView.findViewById(R.id.doctor_medical_session_patient);
          // The doctor must be non-null here.
          notePatient.setText(" " + medicalSession.getDoctor().getFullName());

          TextView contentMedicalSession = (TextView) itemView.findViewById(R.id.content_medical_session_patient);
          String content = getSecondaryText(medicalSession);

          // An empty secondary text means the summary equals the chief complaint, so the row shows
          // the chief complaint instead of a blank.
          if (ValidationUtil.isNullOrEmpty(content)) {
            content = medicalSession.getChiefComplaint();
          }

          contentMedicalSession.setText(content);

          // Only the tablet item layout chosen in createItemView has this chief complaint field
          // filled.
          if (OPClientUtil.isTabletDevice(getContext())) {
            TextView chiefComplaint = (TextView) itemView.findViewById(R.id.chief_complaint_medical_session_patient);
            String chiefcomplaint = medicalSession.getChiefComplaint();
            chiefComplaint.setText(chiefcomplaint);
          }
        }
      }

      @Override
      public View createItemView(MedicalSession data, int position) {
        return LayoutInflater.from(getContext())
            .inflate(OPClientUtil.isTabletDevice(getContext())
                ? R.layout.medical_session_item_patient
                : R.layout.phone_medical_session_item_patient, null);
      }

      @Override
      public void initHeaderView(View headerView, Section<MedicalSession> section, int position) {
        TextView title = (TextView) headerView.findViewById(R.id.title_group_header_medical_session);
        title.setText(section.getTitle());

        TextView des = (TextView) headerView.findViewById(R.id.description_group_header_medical_session);
        des.setText(section.getDes());

        LinearLayout lout = (LinearLayout) headerView.findViewById(R.id.image_header);
        final ImageView imageOpen = (ImageView) headerView.findViewById(R.id.medical_session_header_icon_open);
        final ImageView imageClose = (ImageView) headerView.findViewById(R.id.medical_session_header_icon_close);

        // The open icon, close icon and container visibilities all follow the section's open
        // state, and are refreshed whenever notifyChanged redraws after a toggle.
        imageClose.setVisibility(section.isOpenned() ? ImageView.GONE : ImageView.VISIBLE);
        imageOpen.setVisibility(section.isOpenned() ? ImageView.VISIBLE : ImageView.GONE);

        final View containerView = headerView.findViewById(R.id.container_header_view);
        containerView.setVisibility(section.isOpenned() ? LinearLayout.GONE : LinearLayout.VISIBLE);
      }

      @Override
      public View createSectionHeaderView(Section<MedicalSession> section, int position) {
        return LayoutInflater.from(getContext())
            .inflate(R.layout.header_group_medical_session, null);
      }
    };

    sectionListView.setDeviderHeight(0);

    // The layout was attached to this view, so the container is looked up through it.
    LinearLayout container = (LinearLayout) view.findViewById(R.id.container_medical_session_patient);
    // Each reload builds a new list, which replaces the one shown before.
    container.removeAllViews();
    container.addView(sectionListView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                                                     LinearLayout.LayoutParams.MATCH_PARENT));

    // Sections are built after the list is attached, from the data stored by setData.
    List<SectionListView.Section<MedicalSession>> sections = findGroups();

    sectionListView.setSections(sections);

    sectionListView.setOnItemClicked(new ListView.OnItemClicked<Object>() {
      @Override
      public void clicked(int position, Object data) {
        // A click delivers either a session row or a section header.
        if (data instanceof MedicalSession) {
          MedicalSession item = (MedicalSession) data;
          Intent detailSession = new Intent(getContext(), MedicalSessionDetailActivity.class);
          // The detail activity reads the session id under this extra key.
          detailSession.putExtra("medicalSessionId", item.getId());

          getContext().startActivity(detailSession);
        } else if (data instanceof SectionListView.Section) {
          SectionListView.Section section = (SectionListView.Section) data;
          // Flipping the flag alone does not redraw, so notifyChanged follows.
          section.setOpenned(!section.isOpenned());

          sectionListView.notifyChanged();
        }
      }
    });
  }

}
