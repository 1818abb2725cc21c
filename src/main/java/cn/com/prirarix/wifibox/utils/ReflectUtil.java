package cn.com.prirarix.wifibox.utils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Reflection helpers for hidden telephony methods. Each returns null (or does nothing) when the
 * member cannot be reached.
 */
public class ReflectUtil {
    private static final String TAG = "ReflectUtil";

    /**
     * Calls obj.methodName(args) with the given parameter types (null for none), looking through
     * the class and its superclasses, private members included.
     */
    public static Object reflexMethod(Object obj, String methodName, Class<?>[] parameterTypes, Object... args) {
        if (obj == null) {
            return null;
        }
        Class<?> clazz = obj.getClass();
        while (clazz != null) {
            try {
                Method method = clazz.getDeclaredMethod(methodName, parameterTypes == null ? new Class<?>[0] : parameterTypes);
                method.setAccessible(true);
                return method.invoke(obj, parameterTypes == null ? new Object[0] : args);
            } catch (NoSuchMethodException e) {
                clazz = clazz.getSuperclass();
            } catch (Exception e) {
                Log.e(TAG, methodName + " failed: " + e);
                return null;
            }
        }
        return null;
    }

    /**
     * new className(args) through the constructor with the given parameter types.
     */
    public static Object structureMethod(String className, Class<?>[] parameterTypes, Object[] args) {
        try {
            Constructor<?> constructor = Class.forName(className).getDeclaredConstructor(parameterTypes);
            constructor.setAccessible(true);
            return constructor.newInstance(args);
        } catch (Exception e) {
            Log.e(TAG, className + " constructor failed: " + e);
            return null;
        }
    }

    /**
     * Sets the field fieldName of obj, looking through its class and superclasses.
     */
    public static void setFieldValue(Object obj, String fieldName, Object value) {
        Class<?> clazz = obj.getClass();
        while (clazz != null) {
            try {
                Field field = clazz.getDeclaredField(fieldName);
                field.setAccessible(true);
                field.set(obj, value);
                return;
            } catch (NoSuchFieldException e) {
                clazz = clazz.getSuperclass();
            } catch (Exception e) {
                Log.e(TAG, fieldName + " not set: " + e);
                return;
            }
        }
    }
}
