/*
 * A FrameLayout with a single-line MultiAutoCompleteTextView and a small spinner, whose
 * suggestions come from an IContentProvider queried in the background. Each text change cancels
 * the pending query. In single-select mode an exact summary match is then selected at once;
 * otherwise a CancelRunnable is posted, which clears items, runs getMatchedItems through Invoker
 * and merges the result into items for DynamicAdapter. Picking a suggestion adds it to
 * selectedItems, rewrites the text from the summaries and notifies listeners. Subclasses supply
 * the row layout and fill rows in setupView.
 */
package com.vn.daltenor.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.MultiAutoCompleteTextView;
import android.widget.ProgressBar;

import com.vn.daltenor.R;
import com.vn.daltenor.iinterface.ICancelableTask;
import com.vn.daltenor.iinterface.IProgressWatcher;
import com.vn.daltenor.iinterface.ISummarizer;
import com.vn.daltenor.invoker.Invoker;
import com.vn.daltenor.invoker.Task;

import java.util.ArrayList;
import java.util.List;

public abstract class DynamicAutoCompleteEditTextView<T> extends FrameLayout {

    public interface IContentProvider<T> extends ISummarizer<T> {

        List<T> getMatchedItems(String text);

        List<T> getAvailableItems(String text);

    }

    public interface OnItemSelected<T> {
        void onItemSelected(T selected);
    }

    IContentProvider<T> contentProvider;

    /**
     * Current suggestions, read by the adapter, its filter and autoBind; cleared at each query and
     * refilled without equal duplicates.
     */
    List<T> items = new ArrayList<T>();
    /**
     * Holds at most one item in single-select mode; in multi-select mode it grows, with equal
     * items kept once.
     */
    List<T> selectedItems = new ArrayList<T>();

    List<OnItemSelected<T>> onItemSelecteds = new ArrayList<DynamicAutoCompleteEditTextView.OnItemSelected<T>>();

    /**
     * Cap on suggestions per query: with the default 50, a provider result of 120 items is cut to
     * its first 50.
     */
    int maxResult = 50;

    /**
     * While true, autoBind never matches and every non-empty change starts a query.
     */
    boolean supportMultiAutoComplete = true;

    MultiAutoCompleteTextView autoCompleteTextView;
    ProgressBar progressBar;
    DynamicAdapter dynamicAdapter;
    CancelRunnable cancelRunnable;

    public DynamicAutoCompleteEditTextView(Context context) {
        super(context);
        removeAllViews();

        this.autoCompleteTextView = new MultiAutoCompleteTextView(context);
        this.autoCompleteTextView.setTextColor(Color.BLACK);
        // A threshold of 1 lets the drop-down open after a single typed character.
        this.autoCompleteTextView.setThreshold(1);

        this.autoCompleteTextView.setSingleLine(true);
        this.autoCompleteTextView.setMinLines(1);
        this.autoCompleteTextView.setMaxLines(1);

        // The comma tokenizer fits the text selected writes in multi-select mode, where each
        // summary ends with a comma.
        MultiAutoCompleteTextView.CommaTokenizer commaTokenizer = new MultiAutoCompleteTextView.CommaTokenizer();
        autoCompleteTextView.setTokenizer(commaTokenizer);

        progressBar = new ProgressBar(context);
        progressBar.setVisibility(View.INVISIBLE);
        int size = getResources().getDimensionPixelSize(
                R.dimen.progress_item_width);
        System.out.println("Size: " + size);

        LinearLayout.LayoutParams autoCompleteParam = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        autoCompleteParam.weight = 1;
        autoCompleteParam.gravity = Gravity.CENTER_VERTICAL
                | Gravity.LEFT;

        addView(autoCompleteTextView, autoCompleteParam);
        // FrameLayout draws later children on top, so the spinner sits over the right end of the
        // text field at the size of the progress_item_width dimension.
        LayoutParams progressParam = new LayoutParams(size, size);
        progressParam.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
        addView(progressBar, progressParam);

        this.autoCompleteTextView.addTextChangedListener(textWatcher);
        this.dynamicAdapter = new DynamicAdapter();

        this.autoCompleteTextView.setAdapter(this.dynamicAdapter);

        this.autoCompleteTextView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1,
                            int pos, long arg3) {
                        // The pending query is stopped first so a late result cannot replace the
                        // list after the choice.
                        cancelTask();
                        selected(pos,
                                DynamicAutoCompleteEditTextView.this.dynamicAdapter
                                        .getItem(pos), true);

                    }

                });

    }

    public void setMaxResult(int max) {
        this.maxResult = max;
    }

    public void setContentProvider(IContentProvider<T> contentProvider) {
        this.contentProvider = contentProvider;

    }

    /**
     * Returns the field itself, so the caller sees later changes, and changes made through it
     * alter the widget's selection.
     */
    public List<T> getSelectedItem() {
        return this.selectedItems;
    }

    public void addTextChangedListener(TextWatcher watcher) {
        this.autoCompleteTextView.addTextChangedListener(watcher);
    }

    public void addOnItemSelectedListener(OnItemSelected<T> onItemSelected) {
        this.onItemSelecteds.add(onItemSelected);
    }

    public void removeOnItemSelectedListener(OnItemSelected<T> onItemSelected) {
        this.onItemSelecteds.remove(onItemSelected);
    }

    public MultiAutoCompleteTextView getAutoCompleteTextView() {
        return autoCompleteTextView;
    }

    /**
     * Only in single-select mode: the whole text is compared with each item's summary, and the
     * first exact match is selected without rewriting the text. Example: text "Hanoi" and an item
     * summarized as "Hanoi" select that item and return true, so no query is started.
     */
    private synchronized boolean autoBind() {
        boolean rs = false;
        if (!this.supportMultiAutoComplete) {
            String value = getText();
            for (T t : this.items) {
                String summary = this.contentProvider.summarize(t);
                if (value.equals(summary)) {
                    selected(0, t, false);
                    rs = true;
                    break;
                }
            }
        }

        return rs;
    }

    public void setSupportMultiAutoComplete(boolean supportMultiAutoComplete) {
        this.supportMultiAutoComplete = supportMultiAutoComplete;
    }

    private void selected(int pos, T selected, boolean setText) {
        if (!this.supportMultiAutoComplete) {
            this.selectedItems.clear();
        }
        if (!this.selectedItems.contains(selected)) {
            this.selectedItems.add(selected);
        }

        // Text built from all selected summaries, skipping nulls: in multi-select mode items A and
        // B give "A,B,"; in single-select mode it is just the one summary.
        StringBuilder s = new StringBuilder();

        for (T t : this.selectedItems) {
            if (t != null) {
                s.append(this.contentProvider.summarize(t)
                        + (this.supportMultiAutoComplete ? "," : ""));
            }

        }
        if (setText) {

            // The watcher is taken off so this setText starts no query, and put back 500 ms later
            // on the UI thread; edits within that time start no query either.
            this.autoCompleteTextView.removeTextChangedListener(textWatcher);
            setText(s.toString());
            postDelayed(new Runnable() {

                @Override
                public void run() {
                    autoCompleteTextView.addTextChangedListener(textWatcher);

                }
            }, 500);
        }
        // Moves the cursor to the end; in the autoBind path the text already equals the single
        // summary, so s.length() matches the text length.
        this.autoCompleteTextView.setSelection(s.length());

        // Listeners get the item just chosen, even if it was already selected.
        for (OnItemSelected<T> on : this.onItemSelecteds) {
            on.onItemSelected(selected);
        }

    }

    /**
     * same decides whether the item is among the suggestions; if not, it is appended to items so
     * the adapter can show it, and in both cases it is selected with the text rewritten.
     */
    public void setSelectedItem(T selected) {
        boolean found = false;
        for (T t : items) {
            if (same(t, selected)) {
                found = true;
                break;
            }
        }

        if (found) {
            selected(0, selected, true);
        } else {
            this.items.add(selected);
            selected(0, selected, true);
        }

    }

    public String getText() {
        return this.autoCompleteTextView.getText().toString();
    }

    /**
     * Defaults to equals; a subclass can override it to match items another way, which
     * setSelectedItem then uses.
     */
    protected boolean same(T t, T o) {

        return t.equals(o);
    }

    public void setMaxLines(int lines) {
        this.autoCompleteTextView.setMaxLines(lines);
    }

    public void setMinLine(int line) {
        this.autoCompleteTextView.setMinLines(line);
    }

    public void setText(String text) {
        this.autoCompleteTextView.setText(text);

    }

    TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                int arg3) {

        }

        @Override
        public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                int arg3) {

        }

        @Override
        public void afterTextChanged(Editable e) {
            cancelTask();
            // Empty text clears the selection and starts no query.
            if (TextUtils.isEmpty(e)) {
                selectedItems.clear();
            } else {
                try {
                    if (!autoBind()) {

                        // A fresh runnable for each change; the previous one was already cancelled
                        // by cancelTask above.
                        cancelRunnable = new CancelRunnable();
                        // Runs on the UI thread after this change is handled; a further change
                        // before then removes it through cancelTask.
                        post(cancelRunnable);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }

        }
    };

    /**
     * Uses equals through contains, not same.
     */
    private boolean existed(T t) {
        if (items != null) {

            return items.contains(t);
        }
        return false;
    }

    public void setHint(String hint) {
        this.autoCompleteTextView.setHint(hint);

    }

    protected int getItemLayoutId() {

        return R.layout.auto_complete_item;
    }

    protected void setupView(int position, T data, View view) {

    }

    /**
     * The flag stops a queued run from querying and a finished query from changing the list, the
     * running AsyncTask is cancelled, and a still-queued run is removed.
     */
    private void cancelTask() {
        if (cancelRunnable != null) {
            cancelRunnable.setCancel(true);
            removeCallbacks(cancelRunnable);
        }
    }

    /**
     * Shows the spinner from onPreExecute until onPostExecute or onCancelled of the query.
     */
    private class ProgressWatcher implements IProgressWatcher {

        @Override
        public void onTaskBegins() {
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }

        }

        @Override
        public void onTaskEnds() {
            if (progressBar != null) {
                progressBar.setVisibility(View.INVISIBLE);
            }

        }

        @Override
        public void onInfo(String msg) {

        }

    }

    private class DynamicAdapter extends BaseAdapter implements Filterable {
        private Filter filter;

        public DynamicAdapter() {
            super();
        }

        public void invalidate() {
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public T getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = LayoutInflater.from(getContext()).inflate(
                        getItemLayoutId(), null);
            }
            setupView(position, getItem(position), view);
            return view;
        }

        /**
         * The filter hands back the current items whatever the typed text, and publishResults does
         * nothing; the list changes only through CancelRunnable and invalidate.
         */
        @Override
        public Filter getFilter() {
            if (this.filter == null) {
                this.filter = new Filter() {

                    @Override
                    protected FilterResults performFiltering(CharSequence s) {
                        FilterResults results = new FilterResults();
                        results.values = items;
                        results.count = items.size();

                        return results;
                    }

                    @Override
                    protected void publishResults(CharSequence arg0,
                            FilterResults arg1) {

                    }
                };
            }

            return this.filter;
        }
    }

    /**
     * One query per text change; its cancel flag and task are set from cancelTask on the UI
     * thread.
     */
    private class CancelRunnable implements Runnable {

        private ICancelableTask task;
        private boolean cancel = false;

        public void setCancel(boolean cancel) {
            this.cancel = cancel;

            // Forwarded only after run has started the task; AsyncTask then calls onCancelled
            // instead of onPostExecute, so updateUI is skipped.
            if (this.task != null && cancel) {
                this.task.cancel();
            }
        }

        @Override
        public void run() {

            if (contentProvider != null && !this.cancel) {
                // Text is read on the UI thread, so the background query uses a fixed value.
                final String text = getText();
                // The list is cleared on the UI thread before fetching, and the adapter is told
                // at once, so a list showing it never holds more rows than it has.
                items.clear();
                dynamicAdapter.invalidate();
                this.task = Invoker.invoke(
                        new Task<Void, List<T>>() {

                            @Override
                            public List<T> operate(Void... inputs)
                                    throws Exception {
                                System.out.println("get more..... " + text);
                                // This local list named items shadows the field; it is the
                                // provider's result, not the list shown.
                                List<T> items = contentProvider
                                        .getMatchedItems(text);
                                // A null result is treated as no matches.
                                if (items == null) {
                                    items = new ArrayList<T>();
                                }
                                if (items.size() > maxResult) {
                                    items = items.subList(0, maxResult);
                                }
                                return items;
                            }

                            @Override
                            public void updateUI(List<T> output) {
                                // Checked again here, since cancelling may come after the
                                // background query ended.
                                if (!CancelRunnable.this.cancel) {
                                    if (output != null) {
                                        for (T t : output) {
                                            // Equal entries are added once: a result of A, A, B
                                            // adds A and B.
                                            if (!existed(t)) {
                                                items.add(t);
                                            }
                                        }

                                    }
                                    dynamicAdapter.invalidate();

                                    System.out.println("notify changed: "
                                            + text + ", "
                                            + dynamicAdapter.getCount()
                                            + " items: " + items.size());
                                }
                            }

                            @Override
                            protected void onTaskCanceled() {
                                super.onTaskCanceled();
                                System.out.println("task wask cancel: " + text);
                            }

                            @Override
                            public boolean handleErrorInUI(Throwable t) {

                                return true;
                            }

                        }, new ProgressWatcher(), new Void[] {
                            null
                        });

            }

        }

    }

}
