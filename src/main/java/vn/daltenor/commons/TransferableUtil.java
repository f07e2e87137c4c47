/*
 * Builds detached copies of model objects by reading each bean property that has both a getter and
 * a setter and writing it into a new instance of the same class. Properties marked to be ignored
 * in transport become null. Persisted model references, sets and lists, Hibernate collections and
 * paginated results are copied recursively through the overloads here, and other values are shared
 * by reference. The collection overloads copy model elements and pass other elements through
 * unchanged.
 */
package vn.daltenor.commons;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import vn.daltenor.commons.data.IPaginatedResult;
import vn.daltenor.commons.data.PaginatedResult;
import vn.daltenor.commons.data.annotation.Persisted;
import vn.daltenor.commons.data.annotation.TransportationIgnored;
import vn.daltenor.rio.service.model.BaseModelObject;

public class TransferableUtil {
	public static <T extends BaseModelObject> T createTransferable(T source) {
		try {
			Class<? extends BaseModelObject> clazz = source.getClass();
			// unwrap CGLIB proxies to the real model class
			if (clazz.getName().toLowerCase().indexOf("cglib") > 0) clazz = (Class<? extends BaseModelObject>)clazz.getSuperclass();
			// Needs an accessible no-argument constructor; any failure during the copy is rethrown
			// wrapped in a RuntimeException.
			@SuppressWarnings("unchecked")
			T dest = (T)clazz.newInstance();
			
			BeanInfo beanInfo = Introspector.getBeanInfo(clazz);
			for (PropertyDescriptor propertyDescriptor: beanInfo.getPropertyDescriptors()) {
				Method readMethod = propertyDescriptor.getReadMethod();
				Method writeMethod = propertyDescriptor.getWriteMethod();
				// Read-only and write-only properties are skipped and keep the new instance's
				// value.
				if ((readMethod == null) || (writeMethod == null)) continue;
				Object o = readMethod.invoke(source);
				if (o != null) {
					TransportationIgnored ignored = readMethod.getAnnotation(TransportationIgnored.class);
					// Ignored properties are written as null rather than skipped, which replaces
					// any value the constructor set.
					if (ignored != null) o = null;
					else {
						Persisted persisted = readMethod.getAnnotation(Persisted.class);
						if (persisted != null) {
							// Annotations are read from the getter only; a persisted property of
							// any other type is shared by reference.
							if (BaseModelObject.class.isAssignableFrom(propertyDescriptor.getPropertyType())) {
								o = createTransferable((BaseModelObject)o);
							} else if (Set.class.isAssignableFrom(propertyDescriptor.getPropertyType())) {
								o = createTransferable((Set<?>)o);
							} else if (List.class.isAssignableFrom(propertyDescriptor.getPropertyType())) {
								o = createTransferable((List<?>)o);
							} 
						}
						else {
							// Unannotated collections are copied only when they are Hibernate
							// wrappers, so ordinary ones are shared with the source.
							if (o.getClass().getName().startsWith("org.hibernate.collection")) {
								Class<?> type = propertyDescriptor.getPropertyType();
								if (Set.class.isAssignableFrom(type)) {
									o = createTransferable((Set<?>)o);
								} else if (List.class.isAssignableFrom(type)) {
									o = createTransferable((List<?>)o);
								} 
							} else if (o instanceof IPaginatedResult) {
								o = createTransferable((IPaginatedResult<?>)o);
							}
						}
					}
				}
				
				writeMethod.invoke(dest, o);
			}
			
			return dest;
		} catch (Throwable e) {
			throw new RuntimeException(e);
		}
	}
	
	public static <T extends BaseModelObject> List<T> createTransferable(List<?> collection) {
		ArrayList<T> list = new ArrayList<T>();
		fillCollectionTransferable(collection, list);
		
		return list;
	}

	public static <T extends BaseModelObject> Set<T> createTransferable(Set<?> collection) {
		HashSet<T> set = new HashSet<T>();
		fillCollectionTransferable(collection, set);
		
		return set;
	}
	
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static <T extends BaseModelObject> void fillCollectionTransferable(Collection<?> collection, Collection dest) {
		for (Object object: collection) {
			if (object instanceof BaseModelObject) {
				dest.add(createTransferable((BaseModelObject)object));
			} else {
				dest.add(object);
			}
		}
	}
	
	public static <T extends BaseModelObject> IPaginatedResult<T> createTransferable(IPaginatedResult<?> source) {
		PaginatedResult dest;
		try {
			// The copy has the source's runtime class, which must be a PaginatedResult with a
			// no-argument constructor.
			dest = source.getClass().asSubclass(PaginatedResult.class).newInstance();
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
		dest.setTotalItems(source.getTotalItems());
		dest.setResults(createTransferable(source.getResults()));
		
		return dest;
	}

}
