import org.junit.runners.BlockJUnit4ClassRunner;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.classloader.MIDletClassLoader;

/**
 * Starts the game in MicroEmulator with no window and loads the test class in the MIDlet's own
 * class loader, so that the test sees the game's classes and statics as the game runs them. On
 * Java 9 and later only that loader's rewriting lets the game's "".getClass().getResourceAsStream
 * read the suite's /res files, so the system class loader cannot run the game here.
 */
public final class InGame extends BlockJUnit4ClassRunner {
    /** Classes the tests share with JUnit and the emulator, loaded by the system class loader. */
    private static final String[] SHARED = {"InGame", "org.junit.Test", "org.junit.Assert",
            "org.junit.runner.RunWith", "org.microemu.MIDletBridge", "org.microemu.MIDletAccess"};

    public InGame(Class test) throws Exception {
        super(start().loadClass(test.getName()));
    }

    private static MIDletClassLoader start() throws InterruptedException {
        Headless.main(new String[] {"--rms", "memory", "--appclasspath",
                "target/classes" + java.io.File.pathSeparator + "target/test-classes",
                "FlippysFlyingFrenzy", "--propertiesjad", "target/classes/META-INF/MANIFEST.MF"});
        for (int i = 0; i < 2000 && MIDletBridge.getCurrentMIDlet() == null; i++) {
            Thread.sleep(5);
        }
        MIDletClassLoader loader = (MIDletClassLoader) MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
        for (int i = 0; i < SHARED.length; i++) {
            loader.disableClassPreporcessing(SHARED[i]);
        }
        return loader;
    }
}
