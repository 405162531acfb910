/*
 * Gathers signals about the running process into one JSONObject. buildEnvironmentJson starts from
 * the JSON text returned by Codec.getInfoJson, or from an empty object if that fails to parse, and
 * adds three 0/1 values, a path entry from Codec.buildPathInfo and an array of names. Each of the
 * two library checks first scans the process memory map with isLibraryLoaded and only then walks
 * the current call stack for a configured class name. The names array comes from HookScanner's
 * scan when a system property starts with a decoded prefix, and otherwise from collectHookHits,
 * which reports which of eight fixed methods are declared native.
 */
package com.ss.sys.ces.hookcheck;

import android.content.ContentResolver;
import android.content.Context;

import com.landarix.feiji.StringDecoder;
import com.ss.sys.ces.Codec;

import java.io.BufferedReader;
import java.io.FileReader;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class EnvironmentChecker {

    private static String label = "a";

    /**
     * Library name that checkPrimaryHook matches against the memory map; decoded once when the
     * class initializes.
     */
    private static String primaryLibrary = StringDecoder.decode("");

    /**
     * Class name that isHookStackFound looks for among the frames of the current stack.
     */
    private static String primaryHookClass = StringDecoder.decode("");

    /**
     * Library name that checkSecondaryHook matches against the memory map.
     */
    private static String secondaryLibrary = StringDecoder.decode("");

    /**
     * Class name that makes isSecondaryStackFound return true on a single matching frame.
     */
    private static String secondaryHookClass = StringDecoder.decode("");

    public static boolean isHookStackFound() {
        try {
            // Throwing and catching here captures the caller's stack at this point; the exception
            // never leaves the method.
            throw new Exception("");
        } catch (Exception expc) {
            StackTraceElement stElements[] = expc.getStackTrace();
            for (StackTraceElement element : stElements) {
                String fullClassName = element.getClassName();
                if (fullClassName.equals(primaryHookClass)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean checkPrimaryHook(Context context) {
        // The library test runs first and short-circuits, so the stack walk happens only when the
        // library is mapped.
        if (isLibraryLoaded(primaryLibrary) && isHookStackFound()) {
            return true;
        }
        return false;
    }

    // Scans the process memory map for a loaded library whose path contains the given name.
    public static boolean isLibraryLoaded(String libraryName) {
        try {
            // The set keeps one entry per path even when a file is mapped in several regions, so
            // the loop below tests each path once.
            Set<String> maps = new HashSet();
            final String filePath = StringDecoder.decode("") + android.os.Process.myPid() + StringDecoder.decode("");
            BufferedReader reader = new BufferedReader(new FileReader(filePath));
            String line;
            while ((line = reader.readLine()) != null) {
                // Only lines ending with one of the two decoded suffixes are kept.
                if (line.endsWith(StringDecoder.decode("")) || line.endsWith(StringDecoder.decode(""))) {
                    // The text after the last space is taken as the path; a line with no space
                    // gives index -1, so the whole line is kept.
                    int index = line.lastIndexOf(" ");
                    final String library = line.substring(index + 1);
                    maps.add(library);
                }
            }
            reader.close();
            for (String lib : maps) {
                // This is a substring match, so a name that is only part of a mapped path still
                // counts.
                if (lib.contains(libraryName)) {
                    return true;
                }
            }
        } catch (Throwable e) {
        }
        return false;
    }

    /**
     * Looks only at methods declared on the class itself, with exactly these parameter types; a
     * missing class or method is logged and reported as false, the same as a non-native method.
     */
    public static boolean isNativeMethod(String className, String methodName, Class<?>... parameterClass) {
        try {
            final Class<?> cls = Class.forName(className);
            final Method method = cls.getDeclaredMethod(methodName, parameterClass);
            final int modifiers = method.getModifiers();
            if (Modifier.isNative(modifiers)) {
                return true;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean isSecondaryStackFound() {
        try {
            throw new Exception("");
        } catch (Exception expc) {
            // Counts frames of the decoded class; reaching two occurrences anywhere in the stack
            // returns true, e.g. frames A, X, A return true at the third frame.
            int count = 0;
            int requiredMatches = 2;
            StackTraceElement stElements[] = expc.getStackTrace();
            for (StackTraceElement element : stElements) {
                String fullClassName = element.getClassName();
                if (fullClassName.equals(StringDecoder.decode(""))) {
                    if (++count == requiredMatches) {
                        return true;
                    }
                }
                // A single frame of secondaryHookClass is enough on its own.
                if (fullClassName.equals(secondaryHookClass)) {
                    return true;
                }

            }
        }
        return false;
    }

    public static boolean checkSecondaryHook(Context context) {
        if (isLibraryLoaded(secondaryLibrary) && isSecondaryStackFound()) {
            return true;
        }
        return false;
    }

    /**
     * Each probe that finds a native method appends one entry of the form class name, decoded
     * separator, method name, shared tag; entries appear in probe order, and an empty list means
     * no probe matched.
     */
    public static LinkedList<String> collectHookHits(Context context) {
        LinkedList<String> hits = new LinkedList<>();
        String className = StringDecoder.decode("");
        String methodName = StringDecoder.decode("");
        String tag = StringDecoder.decode("");
        if (isNativeMethod(className, methodName)) {
            StringBuilder hit = new StringBuilder();
            hit.append(className);
            hit.append(StringDecoder.decode(""));
            hit.append(methodName);
            hit.append(tag);
            hits.add(hit.toString());
        }

        className = StringDecoder.decode("");
        methodName = StringDecoder.decode("");
        if (isNativeMethod(className, methodName)) {
            StringBuilder hit = new StringBuilder();
            hit.append(className);
            hit.append(StringDecoder.decode(""));
            hit.append(methodName);
            hit.append(tag);
            hits.add(hit.toString());
        }

        className = StringDecoder.decode("");
        methodName = StringDecoder.decode("");
        if (isNativeMethod(className, methodName)) {
            StringBuilder hit = new StringBuilder();
            hit.append(className);
            hit.append(StringDecoder.decode(""));
            hit.append(methodName);
            hit.append(tag);
            hits.add(hit.toString());
        }

        className = StringDecoder.decode("");
        methodName = StringDecoder.decode("");
        if (isNativeMethod(className, methodName)) {
            StringBuilder hit = new StringBuilder();
            hit.append(className);
            hit.append(StringDecoder.decode(""));
            hit.append(methodName);
            hit.append(tag);
            hits.add(hit.toString());
        }

        className = StringDecoder.decode("");
        methodName = StringDecoder.decode("");
        // Parameter types must match exactly, so this probe finds only the overload taking a
        // ContentResolver and a String.
        if (isNativeMethod(className, methodName, ContentResolver.class, String.class)) {
            StringBuilder hit = new StringBuilder();
            hit.append(className);
            hit.append(StringDecoder.decode(""));
            hit.append(methodName);
            hit.append(tag);
            hits.add(hit.toString());
        }

        className = StringDecoder.decode("");
        methodName = StringDecoder.decode("");
        if (isNativeMethod(className, methodName)) {
            StringBuilder hit = new StringBuilder();
            hit.append(className);
            hit.append(StringDecoder.decode(""));
            hit.append(methodName);
            hit.append(tag);
            hits.add(hit.toString());
        }

        className = StringDecoder.decode("");
        methodName = StringDecoder.decode("");
        // This probe looks up the overload taking a single String.
        if (isNativeMethod(className, methodName, String.class)) {
            StringBuilder hit = new StringBuilder();
            hit.append(className);
            hit.append(StringDecoder.decode(""));
            hit.append(methodName);
            hit.append(tag);
            hits.add(hit.toString());
        }

        className = StringDecoder.decode("");
        methodName = StringDecoder.decode("");
        if (isNativeMethod(className, methodName)) {
            StringBuilder hit = new StringBuilder();
            hit.append(className);
            hit.append(StringDecoder.decode(""));
            hit.append(methodName);
            hit.append(tag);
            hits.add(hit.toString());
        }

        return hits;
    }

    public static boolean checkCoreFlag() {
        // Delegates entirely to Codec.
        return Codec.isFlagEnabled();
    }

    public static JSONObject buildEnvironmentJson(Context context) {
        JSONObject infoJson = null;
        try {
            // A parse failure is logged and leaves infoJson null, which the next block replaces
            // with a fresh object.
            infoJson = new JSONObject(Codec.getInfoJson());
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
        // If any put throws, the keys added so far stay and the partial object is still returned;
        // the result is never null.
        try {
            if (infoJson == null) {
                infoJson = new JSONObject();
            }
            // Each check is stored as the integer 1 or 0 under its own decoded key.
            if (EnvironmentChecker.checkPrimaryHook(context)) {
                infoJson.put(StringDecoder.decode(""), 1);
            } else {
                infoJson.put(StringDecoder.decode(""), 0);
            }
            if (EnvironmentChecker.checkSecondaryHook(context)) {
                infoJson.put(StringDecoder.decode(""), 1);
            } else {
                infoJson.put(StringDecoder.decode(""), 0);
            }
            if (EnvironmentChecker.checkCoreFlag()) {
                infoJson.put(StringDecoder.decode(""), 1);
            } else {
                infoJson.put(StringDecoder.decode(""), 0);
            }

            // Combines the app's files directory path and package name through Codec.
            infoJson.put(StringDecoder.decode(""), Codec.buildPathInfo(context.getFilesDir().getAbsolutePath(), context.getPackageName()));

            // When the property matches, the class-loader scan supplies the names; otherwise the
            // native-method probes do.
            if (isSystemPropertySet()) {
                infoJson.put(StringDecoder.decode(""), new JSONArray(HookScanner.getInstance().getMatchedNames()));
            } else {
                infoJson.put(StringDecoder.decode(""), new JSONArray(collectHookHits(context)));
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
        return infoJson;
    }

    private static boolean isSystemPropertySet() {
        String ret = System.getProperty(StringDecoder.decode(""));
        // An unset property is null and gives false.
        if (ret != null && ret.startsWith(StringDecoder.decode(""))) {
            return true;
        }
        return false;
    }
}
