/*
 * Checks the app's helper classes only through their public static calls: an interpolator loaded
 * on Robolectric's application, a colour evaluator that mixes in linear light, two reflection
 * wrappers that differ on failure (one returns null, one rethrows), and two string decryptors that
 * XOR with a repeating key. Each test builds its own inputs, and the only shared objects are the
 * evaluator singleton and the test application.
 */
package com.landarix.feiji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.view.animation.Interpolator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// J4: the helpers the app offers its callers
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    /**
     * Base holds a private field and a private method, so a reflective lookup through a Child must
     * climb to the superclass to find them.
     */
    static class Base {
        private final String secret = "base";

        private String hello(String name) {
            return "hi " + name;
        }
    }

    /**
     * Child declares nothing, so a lookup that stops at the runtime class would miss both of
     * Base's members.
     */
    static class Child extends Base {
    }

    @Test
    public void helpersWorkThroughTheirPublicCalls() {
        Interpolator interpolator = InterpolatorLoader.loadInterpolator(RuntimeEnvironment.getApplication(), android.R.interpolator.fast_out_slow_in);
        // Only the curve's endpoints are checked, 0 to 0 and 1 to 1 within 0.001, because those
        // hold whatever the curve's shape between them.
        assertEquals(0f, interpolator.getInterpolation(0f), 0.001f);
        assertEquals(1f, interpolator.getInterpolation(1f), 0.001f);

        // At fraction 0 and 1 the start and end colours must come back exactly, so the conversion
        // into linear light and back loses nothing at the ends.
        assertEquals(0xFF000000, GammaColorEvaluator.getInstance().evaluate(0f, 0xFF000000, 0xFFFFFFFF));
        assertEquals(0xFFFFFFFF, GammaColorEvaluator.getInstance().evaluate(1f, 0xFF000000, 0xFFFFFFFF));

        // The result is a boxed Integer 42, so assertEquals compares it through equals.
        assertEquals(42, ReflectUtil.callStaticMethod("java.lang.Integer", "parseInt", new Class[]{String.class}, new Object[]{"42"}));
        assertEquals("7", ReflectionInvoker.invoke("java.lang.String", "valueOf", new Class[]{int.class}, new Object[]{7}));

        // XOR is its own inverse: decrypting the ciphertext with the same key gives the plain text
        // back, and the UTF-8 and plain variants agree on ASCII input.
        String encrypted = StringDecryptorUtf8.decrypt("plain text", "key");
        assertEquals("plain text", StringDecryptorUtf8.decrypt(encrypted, "key"));
        assertEquals(StringDecryptor.decrypt("plain text", "key"), encrypted);
    }

    @Test
    public void gammaEvaluatorMixesInLinearSpaceAndKeepsChannels() {
        // half way from black to white in linear light is 0xBA per channel, not 0x80; alpha mixes linearly
        assertEquals(0xBABABABA, GammaColorEvaluator.getInstance().evaluate(0.5f, 0x75000000, 0xFFFFFFFF));
        // With equal start and end colours, every channel must survive the mix, including the zero
        // green and blue of pure red.
        assertEquals(0xFFFF0000, GammaColorEvaluator.getInstance().evaluate(0.5f, 0xFFFF0000, 0xFFFF0000));
    }

    @Test
    public void reflectUtilWalksSuperclassesAndSwallowsFailures() {
        Child child = new Child();
        // This overload takes the method name first, then the target object and the argument types
        // and values.
        assertEquals("hi you", ReflectUtil.callMethod("hello", child, new Class[]{String.class}, new Object[]{"you"}));
        assertEquals("base", ReflectUtil.getFieldValue(child, "secret"));
        // Missing members give null instead of an exception, both in this target-first overload
        // with no argument arrays and in getFieldValue.
        assertNull(ReflectUtil.callMethod(child, "missing"));
        assertNull(ReflectUtil.getFieldValue(child, "missing"));
        // An unknown class also gives null instead of an exception.
        assertNull(ReflectUtil.callStaticMethod("no.such.Type", "x", new Class[0], new Object[0]));
    }

    @Test
    public void reflectionInvokerRethrowsTheCheckedCause() {
        try {
            // fail() throws an AssertionError, which the catch below also takes. The class check
            // then still fails the test, so catching Throwable cannot hide a missing exception.
            ReflectionInvoker.invoke("no.such.Type", "x", new Class[0], new Object[0]);
            fail();
        } catch (Throwable e) {
            // The exact class must be ClassNotFoundException, not an InvocationTargetException or
            // another wrapper.
            assertEquals(ClassNotFoundException.class, e.getClass());
        }
        // the launcher swallows it: a hidden target that can't be found leaves the app running
        ReflectiveSdkLauncher.launch(RuntimeEnvironment.getApplication(), "param");
    }

    @Test
    public void xorDecryptorWrapsTheKey() {
        // The two-character key repeats: 'a' takes 'k', 'b' takes 'y', and 'c' wraps back to 'k'.
        assertEquals(new String(new char[]{'a' ^ 'k', 'b' ^ 'y', 'c' ^ 'k'}), StringDecryptorUtf8.decrypt("abc", "ky"));
    }
}
