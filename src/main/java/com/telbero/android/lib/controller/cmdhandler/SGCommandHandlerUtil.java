package com.telbero.android.lib.controller.cmdhandler;

import com.telbero.android.lib.controller.logging.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Helpers of the command handlers: the class suffix of a protocol version and the check of
 * command parameters against the specification a handler's "_spec" method returns.
 * <p>
 * A specification maps each parameter name to a Class, to a nested specification map, or to a
 * list whose first element describes every element of the list; a name prefixed with "+" is
 * optional. Keys the specification does not name are allowed.
 */
public class SGCommandHandlerUtil {

	private static String TAG = SGCommandHandlerUtil.class.getSimpleName();

	private SGCommandHandlerUtil() {
	}

	/**
	 * "1.2" gives "1_2", the suffix of the handler class for that version.
	 */
	public static String createLocalVersionString(String version) {
		// Only dots are replaced, so "1.2.3" gives "1_2_3"; null stays null.
		return version != null ? version.replace('.', '_') : null;
	}

	/**
	 * The specification of a command collection: {ver: String, cmds: List}.
	 */
	public static Object getCommandCollectionSpecification() {
		HashMap<String, Object> specification = new HashMap<String, Object>();
		specification.put("ver", String.class);
		specification.put("cmds", List.class);
		return specification;
	}

	/**
	 * The command name is only the root of the paths in warnings, e.g. "openPage.url".
	 */
	public static boolean isValidBySpecification(Map<String, Object> params, Object specification, String commandName) {
		return isValidValue(params, specification, commandName);
	}

	private static boolean isValidValue(Object value, Object specification, String path) {
		if (specification instanceof Map) {
			if (!(value instanceof Map)) {
				Logger.warn(TAG, path + ": a map is expected");
				return false;
			}
			Map<?, ?> values = (Map<?, ?>) value;
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) specification).entrySet()) {
				// Spec keys must be Strings; any other key type throws ClassCastException here.
				String key = (String) entry.getKey();
				boolean optional = key.startsWith("+");
				String name = optional ? key.substring(1) : key;
				Object parameter = values.get(name);
				// A parameter present with a JSON null counts as missing, so a required key cannot
				// be sent as null.
				if (parameter == null) {
					if (!optional) {
						Logger.warn(TAG, path + ": the parameter '" + name + "' is missing");
						return false;
					}
				} else if (!isValidValue(parameter, entry.getValue(), path + "." + name)) {
					return false;
				}
			}
			return true;
		} else if (specification instanceof List) {
			if (!(value instanceof List)) {
				Logger.warn(TAG, path + ": a list is expected");
				return false;
			}
			List<?> template = (List<?>) specification;
			// An empty template list accepts a list of any elements. Only the first template
			// element is ever used.
			if (!template.isEmpty()) {
				for (Object element : (List<?>) value) {
					// Each element's path ends in "[]", e.g. "openPage.items[]", so a warning
					// points at the list that failed.
					if (!isValidValue(element, template.get(0), path + "[]")) {
						return false;
					}
				}
			}
			return true;
		} else if (specification instanceof Class) {
			Class<?> type = (Class<?>) specification;
			// Gson reads every JSON number as a Double, so any number passes where the
			// specification names a number type.
			if (type.isInstance(value) || (value instanceof Number && Number.class.isAssignableFrom(type))) {
				return true;
			}
			Logger.warn(TAG, path + ": " + type.getSimpleName() + " is expected, found " + (value != null ? value.getClass().getSimpleName() : "null"));
			return false;
		}
		// a handler without a specification accepts any parameters
		return specification == null;
	}
}
