/*
 * Loads the project's compiled TaskInfo through a child-first class loader and checks it by
 * reflection. An instance written to a Parcel must read back the same through CREATOR and through
 * the static readFromParcel, and a null package name must be refused with a NullPointerException.
 */
package android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * android-all has a framework class of the same name, which Robolectric's sandbox always prefers;
 * the project's own TaskInfo is therefore defined here from target/classes, over the sandbox's Parcel.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskInfoTest {

    /**
     * Only names starting with android.app.TaskInfo, which includes nested classes such as the
     * type of CREATOR, are defined from the directory in the project.classes property. Every other
     * name goes to the sandbox loader, so Parcel and Parcelable are the sandbox's own and the
     * casts in the test hold.
     */
    private static Class<?> projectTaskInfo() throws Exception {
        ClassLoader sandbox = TaskInfoTest.class.getClassLoader();
        return new ClassLoader(sandbox) {
            @Override
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                if (!name.startsWith("android.app.TaskInfo")) {
                    return super.loadClass(name, resolve);
                }
                // A class this loader has already defined is returned again, since defining the
                // same name a second time would fail.
                Class<?> c = findLoadedClass(name);
                if (c != null) {
                    return c;
                }
                try {
                    byte[] b = Files.readAllBytes(new File(System.getProperty("project.classes"), name.replace('.', '/') + ".class").toPath());
                    return defineClass(name, b, 0, b.length);
                } catch (java.io.IOException e) {
                    throw new ClassNotFoundException(name, e);
                }
            }
        }.loadClass("android.app.TaskInfo");
    }

    @Test
    public void taskInfoTravelsThroughAParcelAndRefusesANullName() throws Exception {
        Class<?> type = projectTaskInfo();
        Constructor<?> make = type.getConstructor(boolean.class, String.class);
        Parcelable.Creator<?> creator = (Parcelable.Creator<?>) type.getField("CREATOR").get(null);

        Parcel parcel = Parcel.obtain();
        ((Parcelable) make.newInstance(true, "com.example.top")).writeToParcel(parcel, 0);
        // Reading would start where writing left off unless the position is rewound to zero.
        parcel.setDataPosition(0);
        Object read = creator.createFromParcel(parcel);
        assertEquals(true, type.getMethod("getIsExist").invoke(read));
        assertEquals("com.example.top", type.getMethod("getTopPackageName").invoke(read));

        parcel.setDataPosition(0);
        Object again = type.getMethod("readFromParcel", Parcel.class).invoke(null, parcel);
        assertEquals("com.example.top", type.getMethod("getTopPackageName").invoke(again));
        parcel.recycle();

        // Reflection wraps whatever the constructor throws, so the cause is what TaskInfo itself
        // threw.
        InvocationTargetException e = assertThrows(InvocationTargetException.class, () -> make.newInstance(false, null));
        assertEquals(NullPointerException.class, e.getCause().getClass());
    }
}
