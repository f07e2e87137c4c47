/*
 * Drives three list widgets inside a real Robolectric activity and checks what they show and
 * report. Paging, section headers and typed suggestions all fill in from callbacks that may run
 * off the test thread, so each test waits through UiWait before reading rows. The loader and the
 * content provider record each request in the shared calls list, and the latch fetching holds one
 * suggestion fetch open to look at the list mid-request. JUnit makes a new instance per test, so
 * calls and fetching start fresh each time.
 */
package com.vn.daltenor.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.vn.daltenor.R;
import com.vn.daltenor.iinterface.Loader;
import com.vn.daltenor.testing.UiWait;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ListViewsTest {
	/**
	 * Set up through resume and given window focus before any widget is placed in it.
	 */
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().windowFocusChanged(true).get();
	/**
	 * Synchronized because the loader and provider may append from a thread other than the one
	 * that reads it.
	 */
	private final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
	/**
	 * Count of one: only the suggestion fetch for a text ending in " G" waits on it, until the
	 * test calls countDown.
	 */
	private final CountDownLatch fetching = new CountDownLatch(1);

	/**
	 * Both item layouts used here put their text in android.R.id.text1, so this reads a row of any
	 * of the three widgets.
	 */
	private static String text(View row) {
		return ((TextView) row.findViewById(android.R.id.text1)).getText().toString();
	}

	@Test
	public void listLoadsPagesAsItScrollsAndReportsClicks() throws Exception {
		// Records each request as "pageIndex/pageSize"; pages 0 and 1 are full and any later page
		// is empty, so the list can hold at most two pages.
		final Loader<String> pages = (pageIndex, pageSize) -> {
			calls.add(pageIndex + "/" + pageSize);
			List<String> page = new ArrayList<String>();
			// Items are numbered across pages: with a size of 30, page 0 holds 0 to 29 and page 1
			// holds 30 to 59.
			for (int i = 0; i < pageSize && pageIndex < 2; i++) {
				page.add("Bệnh nhân " + (pageIndex * pageSize + i));
			}
			return page;
		};
		ListView<String> list = new ListView<String>(activity) {
			protected int getItemLayoutId() {
				return R.layout.auto_complete_item;
			}

			protected void setupItem(int position, String item, View view) {
				((TextView) view.findViewById(android.R.id.text1)).setText(item);
			}

			protected Loader<String> getLoader() {
				return pages;
			}
		};
		// Set before the view gets items so the first request already asks for 30.
		list.setPageSize(30);
		activity.setContentView(list);
		// An empty list starts loading from page 0; the wait below passes only once those 30 rows
		// are in.
		list.setItems(new ArrayList<String>());
		UiWait.until(() -> list.getItemCount() == 30);
		// Exactly one request so far, so showing the first page did not also fetch the second.
		assertEquals(Arrays.asList("0/30"), calls);
		assertEquals("Bệnh nhân 0", text(list.listView.getChildAt(0)));

		// Scrolling to row 29, the last loaded one, is expected to request page 1 and bring the
		// count to 60.
		list.listView.setSelection(29);
		UiWait.until(() -> list.getItemCount() == 60);
		assertEquals("1/30", calls.get(1));

		final List<String> clicked = new ArrayList<String>();
		list.setOnItemClicked((pos, item) -> clicked.add(pos + ":" + item));
		list.setOnItemLongClicked((pos, item, anchor) -> clicked.add("long " + pos + ":" + item));
		// The first visible row is clicked with its own adapter position, so the expected text is
		// read from that row rather than assumed.
		View row = list.listView.getChildAt(0);
		int position = list.listView.getPositionForView(row);
		list.listView.performItemClick(row, position, 0);
		list.listView.getOnItemLongClickListener().onItemLongClick(list.listView, row, position, 0);
		// Click first, then long click, each with the same position and row text.
		assertEquals(Arrays.asList(position + ":" + text(row), "long " + position + ":" + text(row)), clicked);
	}

	@Test
	public void sectionsShowTheirHeadersAndOpenItems() {
		SectionListView<String> list = new SectionListView<String>(activity) {
			public View createItemView(String item, int position) {
				return LayoutInflater.from(getContext()).inflate(R.layout.auto_complete_item, null);
			}

			public void initItemView(View view, String item, int position) {
				((TextView) view.findViewById(android.R.id.text1)).setText(item);
			}

			public View createSectionHeaderView(Section<String> section, int position) {
				return LayoutInflater.from(getContext()).inflate(R.layout.drop_down_item, null);
			}

			public void initHeaderView(View view, Section<String> section, int position) {
				((TextView) view.findViewById(android.R.id.text1)).setText("# " + section.getTitle());
			}
		};
		List<SectionListView.Section<String>> sections = new ArrayList<SectionListView.Section<String>>();
		// The middle section is closed, so its header is shown but its item BMI is not.
		sections.add(section("Cận lâm sàng", true, "Đường huyết", "Cholesterol"));
		sections.add(section("Tính toán tự động", false, "BMI"));
		sections.add(section("Khác", true, "Ghi chú"));
		activity.setContentView(list);
		list.setSections(sections);
		// setSections lays out synchronously enough that one looper step is all that is needed
		// before reading children.
		UiWait.untilIdle();

		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.listView.getChildCount(); i++) {
			rows.add(text(list.listView.getChildAt(i)));
		}
		// Six rows: each section gives its header, and only open sections add their items after
		// it.
		assertEquals(Arrays.asList("# Cận lâm sàng", "Đường huyết", "Cholesterol", "# Tính toán tự động", "# Khác", "Ghi chú"), rows);

		final List<Object> clicked = new ArrayList<Object>();
		list.setOnItemClicked((pos, item) -> clicked.add(item));
		// Row 5 is an item and hands the item string to the handler.
		list.listView.performItemClick(list.listView.getChildAt(5), 5, 0);
		list.listView.performItemClick(list.listView.getChildAt(3), 3, 0);
		assertEquals("Ghi chú", clicked.get(0));
		// Row 3 is the closed section's header; clicking it hands over the very Section object,
		// checked by identity.
		assertTrue(clicked.get(1) == sections.get(1));
	}

	private static SectionListView.Section<String> section(String title, boolean open, String... items) {
		SectionListView.Section<String> section = new SectionListView.Section<String>();
		section.setTitle(title);
		section.setOpenned(open);
		section.setItems(new ArrayList<String>(Arrays.asList(items)));
		return section;
	}

	@Test
	public void suggestionsFromTheProviderAppearAsTheUserTypes() throws Exception {
		final List<String> places = Arrays.asList("Hà Nội", "Hải Phòng", "Huế", "Hà Giang");
		DynamicAutoCompleteEditTextView<String> field = new DynamicAutoCompleteEditTextView<String>(activity) {
			protected void setupView(int position, String data, View view) {
				((TextView) view.findViewById(android.R.id.text1)).setText(data);
			}
		};
		field.setContentProvider(new DynamicAutoCompleteEditTextView.IContentProvider<String>() {
			public String summarize(String place) {
				return place;
			}

			public List<String> getMatchedItems(String text) {
				calls.add(text);
				try {
					// A text ending in " G" waits up to 10 s on the latch; any other text awaits 0
					// s and returns at once.
					fetching.await(text.endsWith(" G") ? 10 : 0, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
					throw new IllegalStateException(e);
				}
				List<String> matched = new ArrayList<String>();
				for (String place : places) {
					if (place.startsWith(text)) {
						matched.add(place);
					}
				}
				return matched;
			}

			public List<String> getAvailableItems(String text) {
				return places;
			}
		});
		activity.setContentView(field);
		field.getAutoCompleteTextView().requestFocus();
		// Typing into the focused field starts one fetch for the full text, "Hà", which matches Hà
		// Nội and Hà Giang.
		field.getAutoCompleteTextView().append("Hà");
		// Robolectric keeps the window's visibility GONE, so the drop-down is not shown by itself:
		// the suggestions are checked in the adapter it shows.
		UiWait.until(() -> field.getAutoCompleteTextView().getAdapter().getCount() == 2);

		assertEquals(Arrays.asList("Hà"), calls);
		ListAdapter suggestions = field.getAutoCompleteTextView().getAdapter();
		assertEquals("Hà Nội", suggestions.getItem(0));
		// The suggestion row is built by setupView, so its text1 holds the place at that position.
		assertEquals("Hà Giang", text(suggestions.getView(1, null, field)));

		// While the next fetch runs, the emptied list has been told to the drop-down.
		AtomicInteger changes = new AtomicInteger();
		// Registered before the next fetch so it counts only the changes that fetch causes.
		suggestions.registerDataSetObserver(new DataSetObserver() {
			public void onChanged() {
				changes.incrementAndGet();
			}
		});
		field.getAutoCompleteTextView().append(" G");
		// Returns while the " G" fetch is still blocked on the latch, so the next two checks see
		// the list during a request.
		UiWait.until(() -> calls.size() == 2);
		assertEquals(0, suggestions.getCount());
		// The old suggestions were cleared and the adapter notified exactly once before the new
		// result arrived.
		assertEquals(1, changes.get());
		// Frees the blocked fetch; "Hà G" matches only Hà Giang, hence the count of 1 awaited
		// next.
		fetching.countDown();
		UiWait.until(() -> suggestions.getCount() == 1);
	}
}
