package com.minotra.dropplings;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import java.util.ArrayList;

/**
 * Robolectric leaves every javax.* class to the system class loader, but the MIDP API
 * (javax.microedition) is this program's own code over Android: this runner loads it in the
 * sandbox with the rest of the program.
 */
public class MidpTestRunner extends RobolectricTestRunner {

    public MidpTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new MidpConfiguration(new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method)));
    }

    private static class MidpConfiguration extends InstrumentationConfiguration {

        MidpConfiguration(Builder b) {
            super(b.classNameTranslations, b.interceptedMethods, new ArrayList<>(b.instrumentedPackages),
                    b.instrumentedClasses, b.classesToNotAcquire, b.packagesToNotAcquire,
                    b.classesToNotInstrument, b.packagesToNotInstrument, b.classesToNotInstrumentRegex);
        }

        @Override
        public boolean shouldAcquire(String name) {
            return name.startsWith("javax.microedition.") || super.shouldAcquire(name);
        }
    }
}
