/*
 * Static helpers for searching, joining and mapping collections, where a match is decided by a
 * caller-supplied comparer returning 0 rather than by equals. The searches scan in order and stop
 * at the first match, and none of the helpers change the input.
 */
package vn.daltenor.commons;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class CollectionUtil {
  /**
   * A zero-length array of clazz makes toArray allocate a new array of that runtime type, so the
   * result is a real clazz array rather than Object[].
   */
  public static <T> T[] toArray(Collection<T> collection, Class<T> clazz) {
    T[] array = (T[]) Array.newInstance(clazz, 0);

    return collection.toArray(array);
  }

  /**
   * Matches by identity, which suits enum constants; with no values it returns false.
   */
  public static <T extends Enum<?>> boolean in(T x, T... values) {
    boolean found = false;

    for (T t : values) {
      if (x == t) {
        found = true;

        break;
      }
    }

    return found;
  }

  /**
   * Returns the first item the comparer scores 0 against itemToFind, or null if none does.
   */
  public static <T> T find(List<T> items, T itemToFind, Comparer<T> comparer) {
    T found = null;

    for (T item : items) {
      if (comparer.compare(item, itemToFind) == 0) {
        found = item;

        break;
      }
    }

    return found;
  }

  public static <T> T find(T[] items, T itemToFind, Comparer<T> comparer) {
    T found = null;

    for (T item : items) {
      if (comparer.compare(item, itemToFind) == 0) {
        found = item;

        break;
      }
    }

    return found;
  }

  /**
   * Collects every match in list order; an empty result means nothing matched.
   */
  public static <T> List<T> findAll(List<T> items, T itemToFind, Comparer<T> comparer) {
    List<T> result = new ArrayList<T>();

    for (T item : items) {
      if (comparer.compare(item, itemToFind) == 0) {
        result.add(item);
      }
    }

    return result;
  }

  /**
   * Index of the first match, or -1 when none; e.g. finding a in [a, b, a] gives 0.
   */
  public static <T> int getIndex(List<T> items, T itemToFind, Comparer<T> comparer) {
    int i = 0;
    int result = -1;

    for (i = 0; i < items.size(); i++) {
      if (comparer.compare(items.get(i), itemToFind) == 0) {
        result = i;

        break;
      }
    }

    return result;
  }

  public static String summarize(List<?> objects) {
    return summarize(objects, null);
  }

  /**
   * Joins the items' string forms with ", ", e.g. [1, 2, 3] gives "1, 2, 3"; a list that
   * ValidationUtil.isNullOrEmpty accepts gives emptyText, which the one-argument form passes as
   * null.
   */
  public static String summarize(List<?> objects, String emptyText) {
    String result = emptyText;

    if (!ValidationUtil.isNullOrEmpty(objects)) {
      StringBuilder sb = new StringBuilder();

      for (Object object : objects) {
        if (sb.length() > 0) sb.append(", ");
        sb.append(object);
      }

      result = sb.toString();
    }

    return result;
  }

  public static interface Comparer<T> {
    int compare(T item1, T item2);
  }

  /**
   * Unlike the other finds, a null collection yields null, and the comparator receives source
   * first and the item second.
   */
  public static <T> T find(T source, Collection<? extends T> collection, Comparator<T> comparer) {
    if (collection != null) {
      for (T item : collection) {
        if (comparer.compare(source, item) == 0) {
          return item;
        }
      }
    }

    return null;
  }

  /**
   * Builds a new list of the same length and order, holding one transformer result per item.
   */
  public static <T, V> List<V> transform(List<T> source, IObjectTransformer<T, V> transformer) {
    List<V> dest = new ArrayList<V>();

    for (T sourceObject : source) {
      V destObject = transformer.transform(sourceObject);

      dest.add(destObject);
    }

    return dest;
  }

}
