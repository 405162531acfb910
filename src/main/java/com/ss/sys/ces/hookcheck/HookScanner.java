/*
 * Builds one shared instance which, during construction, loads a class by decoded name through the
 * system class loader, instantiates it and reads three HashMap fields of that object by
 * reflection. Keys of those maps that do not start, after lowercasing, with any of six decoded
 * prefixes are gathered into suspiciousNames. getMatchedNames then keeps the names starting with
 * any entry of a second prefix list, applies three string replacements and returns the non-empty
 * results. Failures while loading or reading are swallowed, which can leave the set partly filled
 * or empty.
 */
package com.ss.sys.ces.hookcheck;

import com.landarix.feiji.StringDecoder;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class HookScanner {

    private static HookScanner instance = null;

    /**
     * Field initializers run before the constructor body, so this set exists when scanHookClasses
     * fills it.
     */
    public Set<String> suspiciousNames = new HashSet<String>();

    private HookScanner() {

        scanHookClasses();
    }

    public static HookScanner getInstance() {
        // Locking on the class ensures concurrent first calls create a single instance, so the
        // constructor's scan runs once unless scanHookClasses is called again directly.
        synchronized (HookScanner.class) {
            if (instance == null) {
                instance = new HookScanner();
            }
        }
        return instance;
    }


    // Reads the keys of a HashMap field on the given object via reflection.
    private void collectFromField(Object classLoader, String fieldName) {
        try {
            Field field = classLoader.getClass().getDeclaredField(fieldName);
            field.setAccessible(true);
            // A field that holds null or a non-HashMap value throws here and is logged by the
            // catch below.
            Set<String> cls = ((HashMap) field.get(classLoader)).keySet();
            if (cls != null && !cls.isEmpty()) {
                Iterator iterator = cls.iterator();

                while (iterator.hasNext()) {
                    String str = (String) iterator.next();
                    if (str != null && str.length() > 0) {
                        // Only the key is lowercased for the comparison; the name stored keeps its
                        // original case.
                        if (!str.toLowerCase().startsWith(StringDecoder.decode("")) &&
                            !str.toLowerCase().startsWith(StringDecoder.decode("")) &&
                            !str.toLowerCase().startsWith(StringDecoder.decode("")) &&
                            !str.toLowerCase().startsWith(StringDecoder.decode("")) &&
                            !str.toLowerCase().startsWith(StringDecoder.decode("")) &&
                            !str.toLowerCase().startsWith(StringDecoder.decode(""))) {
                            this.suspiciousNames.add(str);
                        }
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    public void scanHookClasses() {
        try {
            // Any failure to load or instantiate the class ends the scan silently with nothing
            // added.
            Object classloader = ClassLoader.getSystemClassLoader().loadClass(StringDecoder.decode("")).newInstance();
            if (classloader != null) {
                collectFromField(classloader, StringDecoder.decode(""));
                collectFromField(classloader, StringDecoder.decode(""));
                collectFromField(classloader, StringDecoder.decode(""));
            }
        } catch (Throwable e) {
        }

    }

    private String[] prefixes = new String[]{StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode("")};

    public ArrayList<String> getMatchedNames() {

        ArrayList<String> names = new ArrayList<String>();
        Iterator<String> i = suspiciousNames.iterator();
        while (i.hasNext()) {
            String k = i.next();
            // A name is added once for every prefix it starts with, so the result can hold
            // duplicates.
            for (String prefix : prefixes) {
                if (k.startsWith(prefix)) {

                    // The three replacements apply in order, each to the output of the previous
                    // one; only a non-empty result is kept.
                    String eName = k.replace(StringDecoder.decode(""), StringDecoder.decode("")).
                        replace(StringDecoder.decode(""), StringDecoder.decode("")).
                        replace(StringDecoder.decode(""), StringDecoder.decode(""));
                    if (eName.length() > 0) {
                        names.add(eName);
                    }
                }
            }
        }
        return names;
    }

}
