/*
 * Runs ExperimentBuilder.main in this JVM with user.home moved into a temporary folder, then reads
 * the logs written under that home's Library/Application Support/Experiment Builder. The tests
 * check that the log holds the started application's output, that repeated starts keep the newest
 * log plus ten older ones, and that a blocked folder sends the log to the working directory. They
 * also check that a JVM without the native library exits with code 0, and that the loader defines
 * its own package while leaving other classes and resources to its parent.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ExperimentBuilderTest {
    @Rule
    public TemporaryFolder home = new TemporaryFolder();

    /** Runs the launcher with user.home in the temporary folder; restores System.out and err. */
    private File launch(String[] args) throws Exception {
        PrintStream out = System.out;
        PrintStream err = System.err;
        String userHome = System.getProperty("user.home");
        System.setProperty("user.home", home.getRoot().getPath());
        try {
            ExperimentBuilder.main(args);
        } finally {
            // Closes the stream main left in System.out before the original is put back, so the
            // log is complete before the test reads it.
            System.out.close();
            System.setOut(out);
            System.setErr(err);
            System.setProperty("user.home", userHome);
        }
        return new File(home.getRoot(), "Library/Application Support/Experiment Builder");
    }

    private static List log(File folder, String number) throws Exception {
        return Files.readAllLines(new File(folder, "ExperimentBuilderErr" + number + ".log").toPath());
    }

    @Test
    public void mainStartsTheJarsApplicationWithItsOutputInTheLog() throws Exception {
        File folder = launch(new String[] {"one", "two"});
        assertEquals(Arrays.asList("argument 0: one", "argument 1: two", "resource line from expbuilder.jar"),
            log(folder, ""));
    }

    @Test
    public void eachStartRotatesTheLogsKeepingTheBaseAndOneToTen() throws Exception {
        File folder = null;
        for (int run = 1; run <= 12; run++) {
            folder = launch(new String[] {"run" + run});
        }
        // After runs 1 to 12 the base log holds run 12 and log n holds run 12 - n, so log 10 holds
        // run 2; run 1 has been dropped, which leaves 11 files in the folder.
        assertEquals("argument 0: run12", log(folder, "").get(0));
        for (int n = 1; n <= 10; n++) {
            assertEquals("argument 0: run" + (12 - n), log(folder, "" + n).get(0));
        }
        assertFalse(new File(folder, "ExperimentBuilderErr11.log").exists());
        assertEquals(11, folder.list().length);
    }

    @Test(timeout = 60000)
    public void aLogThatTheHomeFolderCannotTakeGoesToTheWorkingDirectory() throws Exception {
        File support = new File(home.getRoot(), "Library/Application Support");
        support.mkdirs();
        // A plain file takes the folder's name, so the launcher cannot use it as the log folder;
        // the relative File below is the log in the working directory, and it is deleted
        // afterwards.
        new File(support, "Experiment Builder").createNewFile();
        File log = new File("ExperimentBuilderErr.log");
        try {
            launch(new String[] {"here"});
            assertEquals("argument 0: here", Files.readAllLines(log.toPath()).get(0));
        } finally {
            log.delete();
        }
    }

    @Test
    public void withoutItsNativeLibraryTheLauncherExitsQuietly() throws Exception {
        // A separate JVM whose library path is the empty temporary folder, so the native library
        // cannot load; an exit code of 0 is the quiet exit.
        Process java = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
            "-Djava.library.path=" + home.getRoot(), "-cp", "../launcher/target/classes", "ExperimentBuilder").start();
        assertEquals(0, java.waitFor());
    }

    @Test
    public void theLoaderTakesOnlyItsOwnPackageFromTheJar() throws Exception {
        ExperimentBuilder loader = new ExperimentBuilder();
        Class main = loader.loadClass("com.renritor.expbuilder.Main", true);
        assertSame(loader, main.getClassLoader());
        // A second request returns the Class already defined instead of defining it again;
        // java.util.List comes from the parent, and a missing class in the package throws
        // ClassNotFoundException.
        assertSame(main, loader.loadClass("com.renritor.expbuilder.Main", false));
        assertSame(List.class, loader.loadClass("java.util.List", false));
        try {
            loader.loadClass("com.renritor.expbuilder.Missing", false);
            fail();
        } catch (ClassNotFoundException e) {
        }

        BufferedReader in = new BufferedReader(new InputStreamReader(
            loader.getResourceAsStream("com/renritor/expbuilder/message.txt")));
        assertEquals("resource line from expbuilder.jar", in.readLine());
        // Not in the jar: found by the parent lookup on the class path.
        assertTrue(loader.getResourceAsStream("ExperimentBuilderTest.class") != null);
    }
}
