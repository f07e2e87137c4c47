/*
 * Ranks a content provider's available items against a search key and returns the best ones for an
 * autocomplete dropdown. Subclasses supply the item list and a rank for each item. getMatchedItems
 * keeps the items with a positive rank, orders them, caps the count at getMaxMatches and drops
 * duplicates.
 */
package vn.daltenor.openpractice.iface;

import com.vn.daltenor.widget.DynamicAutoCompleteEditTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class AbstractRankedMatchingContentProvider<T> implements DynamicAutoCompleteEditTextView.IContentProvider<T> {

  /**
   * Pairs an item with its position in the source list, which breaks ties between equal ranks.
   */
  private class Matching {
    private T item;
    private int internalOrder = 0;
    private int rank = 0;
  }

  /**
   * A rank of zero or less excludes the item; among the kept items, smaller ranks are listed
   * first.
   */
  protected abstract int getRankedMatching(String key, T data);
  
  protected int getMaxMatches() {
    return 20;
  }

  @Override
  public List<T> getMatchedItems(String key) {
    long start = System.currentTimeMillis();
    System.out.println("Begin searching...");
    List<Matching> smallerList = new ArrayList<Matching>();
    List<T> list = getAvailableItems(key);
    if (list == null) {
      list = new ArrayList<T>();
    }
    
    
    System.out.println("Available items size is " + list.size());
    int internalOrder = 0;
    for (T object : list) {
      if (object != null) {
        int rank = getRankedMatching(key, object);
        if (rank > 0) {
          Matching matching = new Matching();
          matching.item = object;
          matching.internalOrder = internalOrder;
          matching.rank = rank;
          smallerList.add(matching);
        }
      }
      // This counter also advances for null items, so internalOrder always equals the item's index
      // in the source list.
      internalOrder++;
    }
    
    Collections.sort(smallerList, new Comparator<Matching>() {
      @Override
      public int compare(Matching m1, Matching m2) {
        // Orders by ascending rank, then by source order: ranks A=2, B=1, C=2 give B, A, C.
        if (m1.rank == m2.rank) return m1.internalOrder - m2.internalOrder;
        return m1.rank - m2.rank;
      }
    });
    
    if (smallerList.size() > getMaxMatches()) {
      smallerList = smallerList.subList(0, getMaxMatches());
    }
    
    List<T> result = new ArrayList<T>();
    for (Matching matching : smallerList) {
      // Duplicates are removed after the cap, so the result can hold fewer than getMaxMatches
      // items.
      if (!result.contains(matching.item)) result.add(matching.item);
    }
    System.out.println("Done searching: " + (System.currentTimeMillis() - start));
    return result;
  }

}
