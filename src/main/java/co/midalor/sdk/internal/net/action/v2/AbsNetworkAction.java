package co.midalor.sdk.internal.net.action.v2;

import co.midalor.util.logger.RaveLog;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

/**
 * Base of the network actions. Holds the path, method, response class, request entity and query
 * map. It is Externalizable so a pending action can be stored and sent later: besides its own
 * fields it writes the declared non-static, non-transient fields of every subclass (for example
 * the group key and uuid of the group actions), so a subclass needs no read/writeExternal of its
 * own. A subclass that does override them calls super first and reads back what it wrote.
 *
 * @param <E> type of the request entity
 */
public abstract class AbsNetworkAction<E> implements IAction<E>, Externalizable {

	private static final String TAG = "AbsNetworkAction";

	private static final long serialVersionUID = 1L;

	private String mPath;
	private ActionMethod mMethod;
	private Class<?> mResponseEntityClass;
	private Class<?> mRequestEntityClass;
	private E mRequestEntity;
	private HashMap<String, String> mQueryMap = new HashMap<String, String>();

	/**
	 * Needed by Externalizable; the fields come from readExternal.
	 */
	public AbsNetworkAction() {
	}

	public AbsNetworkAction(String path, ActionMethod method, Class<?> responseEntityClass) {
		this(path, method, responseEntityClass, null);
	}

	public AbsNetworkAction(String path, ActionMethod method, Class<?> responseEntityClass, Class<?> requestEntityClass) {
		mPath = path;
		mMethod = method;
		mResponseEntityClass = responseEntityClass;
		mRequestEntityClass = requestEntityClass;
	}

	/**
	 * Returns the path given to the constructor.
	 */
	@Override
	public String getPath() {
		return mPath;
	}

	@Override
	public ActionMethod getMethod() {
		return mMethod;
	}

	@Override
	public Class<?> getResponseEntityClass() {
		return mResponseEntityClass;
	}

	/**
	 * Class of the request entity: the one given to the constructor, else that of the entity set.
	 */
	public Class<?> getRequestEntityClass() {
		return mRequestEntityClass;
	}

	@Override
	public E getRequestEntity() {
		return mRequestEntity;
	}

	@Override
	public Map<String, String> getQueryMap() {
		return mQueryMap;
	}

	@Override
	public void prepareAction(Map<String, String> query) {
		mQueryMap.putAll(query);
	}

	@Override
	public void initEntity(RequestEntityBuilder<E> builder) {
		mRequestEntity = builder.getEntity();
		if (mRequestEntityClass == null && mRequestEntity != null) {
			mRequestEntityClass = mRequestEntity.getClass();
		}
	}

	@Override
	public void writeExternal(ObjectOutput output) throws IOException {
		output.writeObject(mPath);
		output.writeObject(mMethod);
		output.writeObject(mResponseEntityClass);
		output.writeObject(mRequestEntityClass);
		output.writeObject(serializableOrNull("request entity", mRequestEntity));
		output.writeObject(mQueryMap);
		output.writeObject(collectSubclassFields());
	}

	@SuppressWarnings("unchecked")
	@Override
	public void readExternal(ObjectInput input) throws IOException, ClassNotFoundException {
		mPath = (String) input.readObject();
		mMethod = (ActionMethod) input.readObject();
		mResponseEntityClass = (Class<?>) input.readObject();
		mRequestEntityClass = (Class<?>) input.readObject();
		mRequestEntity = (E) input.readObject();
		mQueryMap = (HashMap<String, String>) input.readObject();
		restoreSubclassFields((HashMap<String, Object>) input.readObject());
	}

	/**
	 * Values of the subclass fields, keyed by declaring class and field name.
	 */
	private HashMap<String, Object> collectSubclassFields() throws IOException {
		HashMap<String, Object> values = new HashMap<String, Object>();
		for (Class<?> type = getClass(); type != AbsNetworkAction.class; type = type.getSuperclass()) {
			for (Field field : type.getDeclaredFields()) {
				if (isStateField(field)) {
					try {
						field.setAccessible(true);
						values.put(fieldKey(field), serializableOrNull(field.getName(), field.get(this)));
					} catch (IllegalAccessException e) {
						throw new IOException(e);
					}
				}
			}
		}
		return values;
	}

	private void restoreSubclassFields(HashMap<String, Object> values) throws IOException {
		for (Class<?> type = getClass(); type != AbsNetworkAction.class; type = type.getSuperclass()) {
			for (Field field : type.getDeclaredFields()) {
				if (isStateField(field) && values.containsKey(fieldKey(field))) {
					try {
						field.setAccessible(true);
						field.set(this, values.get(fieldKey(field)));
					} catch (IllegalAccessException e) {
						throw new IOException(e);
					}
				}
			}
		}
	}

	private static boolean isStateField(Field field) {
		int modifiers = field.getModifiers();
		return !Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers) && !field.isSynthetic();
	}

	private static String fieldKey(Field field) {
		return field.getDeclaringClass().getName() + "#" + field.getName();
	}

	/**
	 * A value that cannot be serialized is left out (stored as null) rather than failing the whole
	 * action.
	 */
	private Object serializableOrNull(String name, Object value) {
		if (value == null || value instanceof Serializable) {
			return value;
		}
		RaveLog.w(TAG, getClass().getSimpleName() + ": " + name + " is not Serializable and is not stored");
		return null;
	}
}
