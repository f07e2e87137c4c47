/*
 * Shows a list of sections in one platform ListView, each section as a header row followed by its
 * items while the section is open. The adapter turns sections into flat positions by walking them
 * in order. It asks subclasses, through four abstract methods, to create and bind header and item
 * views. Recycled views carry a Boolean tag that says whether they were built as a section header,
 * so a view of the wrong kind is rebuilt rather than rebound. Click callbacks receive the position
 * after the header shift, with either a Section or an item object.
 */
package com.vn.daltenor.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.vn.daltenor.R;

import java.util.ArrayList;
import java.util.List;

public abstract class SectionListView<T> extends LinearLayout {
  ListView.OnItemClicked<Object> onItemClicked;
  ListView.OnItemLongClicked<Object> onItemLongClicked;
  List<Section<T>> sections;

  public void setSections(List<Section<T>> sections) {
    // The list is kept, not copied, so later edits to it show up after notifyChanged.
    this.sections = sections;
    notifyChanged();
  }

  public void notifyChanged() {
    if (baseAdapter != null) {
      baseAdapter.notifyDataSetChanged();
    }
  }

  public void reset() {
    if (sections != null) {
      // Clears the list given to setSections in place.
      sections.clear();
    }

    notifyChanged();
  }

  android.widget.ListView listView;
  BaseAdapter baseAdapter;

  public void setOnItemClicked(ListView.OnItemClicked<Object> onItemClicked) {
    this.onItemClicked = onItemClicked;
  }

  public SectionListView(Context context) {
    super(context);

    listView = new android.widget.ListView(context);
    
    // Transparent background and cache color hint for the inner list.
    listView.setBackgroundColor(Color.parseColor("#00000000"));
    listView.setCacheColorHint(Color.parseColor("#00000000"));
    
    removeAllViews();
    addView(listView, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
        LayoutParams.FILL_PARENT));

    View headerView = getHeaderView();
    if (headerView != null) {
      listView.addHeaderView(headerView, null, false);
    }

    View footerView = getFooterView();
    if (footerView != null) {
      listView.addFooterView(footerView, null, false);
    }

    baseAdapter = new BaseAdapter() {

      @Override
      public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        Object item = getItem(position);
        if (item instanceof Section<?>) {
          boolean matchedView = false;
          if (view != null) {
        	 // The tag is true for views built as section headers and false for item views.
        	 matchedView = view.getTag(R.id.ralatedTag) != null && (Boolean) view.getTag(R.id.ralatedTag);
          }
          
          if (view == null || !matchedView) {
            view = createSectionHeaderView((Section<T>) item, position);
          }

          view.setTag(R.id.ralatedTag, true);
          initHeaderView(view, (Section<T>) item, position);
        } else {
        	
          //check if this was header
          boolean matchedView = view != null && view.getTag(R.id.ralatedTag) != null && (Boolean) view.getTag(R.id.ralatedTag);
        	
          // A view tagged as a header cannot show an item, so a new item view is created.
          if (view == null || matchedView) {
            view = createItemView((T) item, position);
          }

          view.setTag(R.id.ralatedTag, false);
          initItemView(view, (T) item, position);
        }

        return view;
      }

      @Override
      public long getItemId(int position) {
        return 0;
      }

      @Override
      public Object getItem(int pos) {
        // Example: section A is open with items a and b, followed by section B. Position 0 is A, 1
        // is a, 2 is b and 3 is B. Positions past the end return null.
        int loopPos = 0;

        Object anchor = null;

        for (Section<T> section : sections) {
          anchor = section;

          if (loopPos == pos) {
            return anchor;
          }

          if (section.isOpenned()) {
            for (T item : section.getItems()) {
              anchor = item;

              ++loopPos;

              if (loopPos == pos) {
                return anchor;
              }
            }
          }

          ++loopPos; // for section it self => which could be got the next item
        }

        return null;
      }

      @Override
      public int getCount() {
        // Matches the walk in getItem: one row per section, plus its items only when it is open. A
        // closed section with 3 items adds 1.
        int count = 0;
        if (sections != null) {
          for (Section<T> s : sections) {
            count += s.getItemCount();
          }
        }

        return count;
      }
    };
    
    
    listView.setAdapter(baseAdapter);

    final boolean hasHeader = headerView != null;
    
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
          long arg3) {

        if (onItemClicked != null) {
          if (hasHeader) {
            --pos;
          }
          
          // The item may be a Section, so callbacks must check its type.
          Object item = baseAdapter.getItem(pos);

          onItemClicked.clicked(pos, item);
        }
      }
    });

    listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

      @Override
      public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int pos,
          long arg3) {

        boolean b = false;

        if (onItemLongClicked != null) {
          if (hasHeader) {
            --pos;
          }

          Object item = baseAdapter.getItem(pos);

          b = onItemLongClicked.longClicked(pos, item, arg1);
        }

        return b;
      }
    });
  }

  public void setOnItemLongClicked(
      ListView.OnItemLongClicked<Object> onItemLongClicked) {
    this.onItemLongClicked = onItemLongClicked;
  }

  protected View getFooterView() {
    return null;
  }

  protected View getHeaderView() {
    return null;
  }

  public abstract View createItemView(T item, int position);

  public abstract void initItemView(View view, T item, int position);

  public abstract View createSectionHeaderView(Section<T> section, int position);

  public abstract void initHeaderView(View view, Section<T> section,
      int position);

  public void setDeviderHeight(int h) {
    listView.setDividerHeight(h);
  }

  public static class Section<T> {
    private String title;
    private String des;
    private List<T> items = new ArrayList<T>();
    private boolean openned = true;

    public List<T> getItems() {
      return items;
    }

    public void setItems(List<T> items) {
      this.items = items;
      // A null list is replaced with an empty one, so getItems never returns null.
      if (this.items == null) {
        this.items = new ArrayList<T>();
      }
    }

    public String getTitle() {
      return title;
    }

    public void setTitle(String title) {
      this.title = title;
    }

    public String getDes() {
      return des;
    }

    public void setDes(String des) {
      this.des = des;
    }

    public boolean isOpenned() {
      return openned;
    }

    /**
     * Changing this shifts row positions, so call notifyChanged afterwards so that the adapter
     * recounts.
     */
    public void setOpenned(boolean openned) {
      this.openned = openned;
    }

    public int getItemCount() {
      int count = 0;

      if (items != null && openned) {
        count = items.size();
      }

      ++count; // for item of section

      return count;
    }

  }
}
