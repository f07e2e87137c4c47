/*
 * Hosts a platform ListView, and optionally a GridView, that share one BaseAdapter over the items
 * list; subclasses supply layouts, row binding, header, footer and loader through protected hooks.
 * setItems copies the first list and starts paging. Whenever the adapter binds the last row it
 * calls checkLoadNext, which fetches the next page through Invoker, appends it and refreshes the
 * adapter, until an empty page sets noResult. reset cancels any page task, clears the items and
 * rewinds paging. Click positions are shifted past the header before they are mapped to items.
 */
package com.vn.daltenor.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

import com.vn.daltenor.R;
import com.vn.daltenor.iinterface.ICancelableTask;
import com.vn.daltenor.iinterface.IProgressWatcher;
import com.vn.daltenor.iinterface.Loader;
import com.vn.daltenor.iinterface.PaginatedLoader;
import com.vn.daltenor.invoker.Invoker;
import com.vn.daltenor.invoker.Task;

import java.util.ArrayList;
import java.util.List;

public abstract class ListView<T> extends FrameLayout {

  public static enum DisplayMode {
    List, Grid
  }

  protected View getFooterView() {
    return null;
  }

  public boolean isShowList() {
    return DisplayMode.List == currentMode;
  }

  private DisplayMode currentMode = DisplayMode.List;

  public static interface OnItemsObserverListerner {
    void onGotItems(int itemCount, int total);

    void onNoItem();
  }

  private OnItemsObserverListerner observerListerner;

  public void setObserverListerner(OnItemsObserverListerner observerListerner) {

    this.observerListerner = observerListerner;
  }

  /**
   * The listener is also forwarded to the grid so that scroll handling works in either mode. The
   * grid exists only if supportGridMode returned true during construction.
   */
  public void setOnScrollListener(AbsListView.OnScrollListener onScrollListener) {
    listView.setOnScrollListener(onScrollListener);
    if (gridView != null) {
      gridView.setOnScrollListener(onScrollListener);
    }
  }

  protected int getGridColumnWidthDimenId() {
    return R.dimen.grid_item_width;
  }
  
  public void showList() {
    currentMode = DisplayMode.List;
    listView.setVisibility(VISIBLE);
    if (gridView != null) {
      gridView.setVisibility(GONE);
    }
  }
  
  public void setSelectionIndex(int selectionIndex) {
	  
	  listView.setSelection(selectionIndex);
	  if (gridView != null) {
	  	      gridView.setSelection(selectionIndex);
	  }
  }
  
  public void showGrid() {
    // Does nothing unless supportGridMode is true, so currentMode stays List for subclasses
    // without a grid.
    if (supportGridMode()) {
      currentMode = DisplayMode.Grid;
      listView.setVisibility(GONE);
      if (gridView != null) {
        gridView.setVisibility(VISIBLE);
      }
    }
  }

  protected boolean supportGridMode() {
    return false;
  }

  public ListView(Context context) {
    super(context);

    listView = new android.widget.ListView(context);
  
  // Fully transparent, applied to both the background and the cache color hint.
  int color = Color.parseColor("#00000000");
  setListViewBackgroundColor(color);
  setListViewBackgroudCache(color);
	  
    addView(listView,new LayoutParams(LayoutParams.FILL_PARENT,
        LayoutParams.FILL_PARENT));

    baseAdapter = new BaseAdapter() {

      @Override
      public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled convertView is reused as it is. Only new rows are inflated, from the list or
        // grid layout id depending on the current mode.
        View view = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(isShowList() ? getItemLayoutId() : getItemGridLayoutId(), null);

        T item = items.get(position);

        if (isShowList()) {
          setupItem(position, item, view);
        } else {
          setupGridItem(position, item, view);
        }

        // Binding the last row is what triggers the next page. checkLoadNext ignores the trigger
        // while a load is running or after an empty page.
        if (position == items.size() - 1) {
          checkLoadNext();
        }

        return view;
      }

      @Override
      public long getItemId(int position) {
        return position;
      }

      @Override
      public Object getItem(int position) {
        return items.get(position);
      }

      @Override
      public int getCount() {
        // items stays null until setItems runs, so the adapter reports no rows before then.
        return items == null ? 0 : items.size();
      }
    };

    View headerView = getHeaderView();
    if (headerView != null) {
      this.headerView = headerView;
      setHeaderLongPressEnable(false);//default is false
      // The header is added as not selectable. It shifts every adapter position by one, which the
      // click listeners undo.
      listView.addHeaderView(this.headerView, null, false);
    }

    View footerView = getFooterView();
    if (footerView != null) {
      listView.addFooterView(footerView, null, false);
    }

    final boolean hasHeader = headerView != null;
    listView.setAdapter(baseAdapter);
    AdapterView.OnItemClickListener itemClicklistener = new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> arg0, View view, int pos, long arg3) {

        if (onItemClicked != null) {
          // Example: with a header, list position 3 is items index 2.
          if (hasHeader) {
            --pos;
          }

          onItemClicked.clicked(pos, getItemAt(pos));
        }
      }
    };
    
    listView.setOnItemClickListener(itemClicklistener);

    
    AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
      
      @Override
      public boolean onItemLongClick(AdapterView<?> arg0, View v, int pos, long arg3) {
        
        boolean b = false;
        // a header that is not long-clickable ignores long presses
        if (headerView != null && !headerView.isLongClickable() && v.equals(headerView)) {
          
        }
        else {
          if (onItemLongClicked != null) {
            if (hasHeader) {
              --pos;
            }
            
            // The listener's return value decides whether the long press is consumed.
            b = onItemLongClicked.longClicked(pos, getItemAt(pos), v);
          }
        }
        
        return b;
      }
    };
    
    listView.setOnItemLongClickListener(itemLongClickListener);
    
    // The grid reuses the same adapter and listeners, so both views show and report the same
    // items. It starts hidden, and its columns auto-fit to the width from
    // getGridColumnWidthDimenId.
    if (supportGridMode()) {
      gridView = new android.widget.GridView(context);
      gridView.setOnItemClickListener(itemClicklistener);
      gridView.setOnItemLongClickListener(itemLongClickListener);
      gridView.setStretchMode(android.widget.GridView.STRETCH_COLUMN_WIDTH);
      gridView.setNumColumns(android.widget.GridView.AUTO_FIT);
      gridView.setColumnWidth(this.getResources().getDimensionPixelSize(getGridColumnWidthDimenId()));
      gridView.setAdapter(baseAdapter);
      gridView.setVisibility(View.GONE);
      addView(gridView, new LayoutParams(LayoutParams.FILL_PARENT,
          LayoutParams.FILL_PARENT));
    }

    showList();
  }

  /**
   * Refreshed from getLoader on every checkLoadNext call. notifyItems reads the last value stored
   * here.
   */
  Loader<T> loader;

  List<T> items;
  android.widget.ListView listView;
  android.widget.GridView gridView;
  BaseAdapter baseAdapter;

  /**
   * The running page load, kept so that reset can cancel it.
   */
  private ICancelableTask task;
  /**
   * isLoading blocks overlapping page requests. noResult stops paging after an empty page until
   * reset clears it.
   */
  boolean isLoading = false;
  boolean noResult = false;

  
  /***
   * defaul is false
   * @param enable
   */
  public void setHeaderLongPressEnable(boolean enable) {
    if (headerView != null) {
      headerView.setLongClickable(enable);
    }
  }

  
  public static interface OnItemClicked<T> {
    void clicked(int pos, T item);
  }

  public static interface OnItemLongClicked<T> {
    boolean longClicked(int pos, T item, View anchor);
  }

  OnItemClicked<T> onItemClicked;
  OnItemLongClicked<T> onItemLongClicked;
  IProgressWatcher progressIndicator;

  int pageSize = 10;
  
  /**
   * Page index passed to the loader. It stays -1 until setItems or reset sets it to 0, and it goes
   * up by one after each non-empty page.
   */
  int nextPageIndex = -1;

  public void setPageSize(int pageSize) {
    this.pageSize = pageSize;
  }

  public void setOnItemClicked(OnItemClicked<T> onItemClicked) {
    this.onItemClicked = onItemClicked;
  }

  public void setOnItemLongClicked(OnItemLongClicked<T> onItemLongClicked) {
    this.onItemLongClicked = onItemLongClicked;
  }

  public void setProgressIndicator(IProgressWatcher progressIndicator) {
    this.progressIndicator = progressIndicator;
  }

  protected Loader<T> getLoader() {
    return null;
  }

  public void setDeviderHeight(int h) {
    listView.setDividerHeight(h);
  }

  public void setDeviderDrawable(Drawable drawable) {
    listView.setDivider(drawable);
  }

  public void setListViewBackgroundColor(int color) {
    listView.setBackgroundColor(color);
  }
  
  public void setListViewBackgroudCache(int color) {
    listView.setCacheColorHint(color);
  }
  
  
  /**
   * gridView is null unless supportGridMode is true, so these two setters need grid support.
   */
  public void setGridViewBackgroundColor(int color) {
    gridView.setBackgroundColor(color);
  }
  
  public void setGridViewBackgroudCache(int color) {
    gridView.setCacheColorHint(color);
  }
  

  /**
   * Reports only for a PaginatedLoader with an observer set: onNoItem when there are zero items,
   * otherwise the count together with the loader's total.
   */
  private void notifyItems() {
    int count = getItemCount();
    if (loader != null && loader instanceof PaginatedLoader
        && observerListerner != null) {
      if (count == 0) {
        observerListerner.onNoItem();
      } else {
        observerListerner.onGotItems(count,
            ((PaginatedLoader) loader).getTotalResult());
      }
    }
  }

  private void checkLoadNext() {
    // The assignment inside the condition keeps loader current for the task and for notifyItems.
    if ((loader = getLoader()) != null) {
      if (!isLoading && !noResult) {
        isLoading = true;
        // Invoker receives the task together with progressIndicator. When no indicator is set, it
        // gets a watcher that ignores every event.
        task = Invoker.invoke(new Task<Void, List<T>>() {

          @Override
          public List<T> operate(Void... params) {
            // Asks for page nextPageIndex of pageSize items, for example page 0 with the default
            // size of 10.
            return loader.loadNext(nextPageIndex, pageSize);
          }

          @Override
          public String getDescription() {
            return null;
          }

          @Override
          public void updateUI(List<T> newItems) {
            isLoading = false;
            // A non-empty page advances the page index and is appended to items, which setItems
            // must already have created. An empty or null page ends paging, and the observer is
            // told only if the list is still empty.
            if (newItems != null && newItems.size() != 0) {
              ++nextPageIndex;
              items.addAll(newItems);
              refreshListView();

              notifyItems();
            } else {
              noResult = true;
              if (getItemCount() == 0) {
                notifyItems();
              }
            }
          }
        }, progressIndicator != null ? progressIndicator:new IProgressWatcher() {
			
			@Override
			public void onTaskEnds() {
				//do nothing
			}
			
			@Override
			public void onTaskBegins() {
				//do nothing
			}
			
			@Override
			public void onInfo(String info) {
				//do nothing
				
			}
		}, (Void) null);
      }
    }
  }

  private View headerView;

  protected View getHeaderView() {
    return null;
  }

  protected int getItemLayoutId() {
    return 0;
  }

  protected int getItemGridLayoutId() {
    return 0;
  }

  protected void setupItem(int position, T item, View view) {

  }

  protected void setupGridItem(int position, T item, View view) {

  }

  int selectedIndex = -1;

  /**
   * With notify true, this fires the click callback as if the row were tapped. The index must then
   * be inside items, or get throws.
   */
  public void setSelectedItem(int index, boolean notify) {
    this.selectedIndex = index;

    if (onItemClicked != null && notify) {
      onItemClicked.clicked(selectedIndex, items.get(selectedIndex));
    }

  }

  public int getSelectedIndex() {
    return selectedIndex;
  }

  public T getItemAt(int index) {
    return items == null || index >= items.size() || index < 0 ? null
        : items.get(index);
  }

  public void setItems(List<T> items) {
    // The list is copied, so later changes to the caller's list do not reach the view. Paging
    // restarts at page 0 and may load at once.
    this.items = new ArrayList<T>(items);
    nextPageIndex = 0;
    refreshListView();

    checkLoadNext();
  }

  public void addItem(T item) {
    // Inserts at the front, not at the end.
    addItem(0, item);
  }
  
  public void updateItem(int index, T item) {
	  if (this.items != null) {
		  // Removing and then adding at the same index replaces the element in place. The index
		  // must exist.
		  this.items.remove(index);
		  this.items.add(index, item);
		  
		refreshListView();  
	  
	  }
  }
  
  public int findItem(String key) {
	  if (this.items != null) {
		  int count = getItemCount();
		  for (int i = 0; i < count; ++i) {
			  // isEqual returns false in the base class, so findItem yields -1 unless a subclass
			  // overrides it.
			  if  (isEqual(key, items.get(i))) {
				  return i;
			  }
		  }
	  }
	  
	  return -1;
  }
  
  protected boolean isEqual(String key, T item) {
	  return false;
  }
  
  public void addItem(int position, T item) {
    // Ignored until setItems has created the list.
    if (items != null) {

      items.add(position, item);

      refreshListView();
    }
  }

  public void removeItem(int position) {
    if (items != null && position >= 0 && position < getItemCount()) {

      items.remove(position);

      refreshListView();
    }
  }

  public void removeItem(T item) {
    int count = getItemCount();
    // iterate backwards so removals do not shift the indexes still to visit
    for (int i = count - 1; i >= 0; i--) {
      T currentItem = getItemAt(i);
      // Stored items must be non-null here, because equals is called on each of them.
      if (currentItem.equals(item)) {
        removeItem(i);
      }
    }
  }

  public void refreshListView() {
    if (baseAdapter != null) {
      baseAdapter.notifyDataSetChanged();
    }
  }

  public void reset() {
    if (task != null) {
      task.cancel();
      task = null;
    }

    if (items != null) {
      // The existing list is cleared rather than replaced, so the object returned by getItems
      // empties too.
      items.clear();
    }

    // Paging goes back to page 0 and is enabled again. Loading restarts when the adapter next
    // binds the last row or when setItems runs.
    nextPageIndex = 0;
    noResult = false;
    isLoading = false;

    refreshListView();
  }

  public int getItemCount() {
    return items != null ? items.size() : 0;
  }

  public List<T> getItems() {
    return items;
  }

}
