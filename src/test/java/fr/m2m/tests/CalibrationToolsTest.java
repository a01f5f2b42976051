/*
 * End-to-end checks of the two calibration tools: run sets system properties and calls one tool's
 * main, reopen builds a new HAL over the same GEK_APP_HOME/HAL folder, and the assertions read
 * back what the tool left there. All tests share that folder, so state from an earlier run or test
 * carries over unless a run with RESET true clears it first, and two tests begin with such a run.
 * assertSteppedRamp checks the 16-value pattern a calibration run is expected to store.
 */
package fr.m2m.tests;

import fr.m2m.hal.CaptureHalApiProvider;
import fr.m2m.hal.IHAL;
import fr.m2m.hal.calibration.ICalibrationData;
import fr.m2m.hal.calibration.ICalibrationManager;
import fr.m2m.hal.fw.EnumFirmwareCategory;
import org.junit.jupiter.api.Test;

import java.io.File;
import java.io.IOException;

import static fr.m2m.hal.calibration.ICalibrationManager.Type.PA_GAIN;
import static fr.m2m.hal.calibration.ICalibrationManager.Type.UT_GAIN;
import static org.junit.jupiter.api.Assertions.*;

class CalibrationToolsTest {
    // runs a tool's main with the given PLATFORM, FIRMWARE, RESET and UTMODE, on the GEK_APP_HOME that Surefire hands in
    private static void run(String platform, String firmware, boolean reset, boolean utMode, boolean walkthrough) throws IOException {
        // System properties are JVM-wide and stay set after run returns, so every call sets all
        // four rather than inheriting values from a previous test.
        System.setProperty("PLATFORM", platform);
        System.setProperty("FIRMWARE", firmware);
        System.setProperty("RESET", Boolean.toString(reset));
        System.setProperty("UTMODE", Boolean.toString(utMode));
        if (walkthrough) {
            TestHALCalibrationManager.main(new String[0]);
        } else {
            TestHALCalibrationManagerApp.main(new String[0]);
        }
    }

    // a fresh HAL on the same folder, with PA firmware open
    private static ICalibrationManager reopen(String platform) throws IOException {
        IHAL hal = CaptureHalApiProvider.getHAL();
        // The same folder serves as configuration, calibration and data folder; if GEK_APP_HOME is
        // unset, File treats the null parent as absent and "HAL" resolves against the working
        // directory.
        File halConf = new File(System.getenv("GEK_APP_HOME"), "HAL");
        hal.initialize(halConf, halConf, halConf, TestHALSettings.getPlatform(platform), TestHALSettings.getMuxUs(platform));
        // PA firmware is opened even when the tool ran with UT firmware, so UT_GAIN tables are
        // read back through a PA-firmware manager.
        hal.selectFirmware(EnumFirmwareCategory.PA);
        hal.openFirmware();
        return hal.getCalibrationManager();
    }

    private static void assertSteppedRamp(ICalibrationManager manager, ICalibrationManager.Type type, int id, double max) throws IOException {
        double[] data = manager.getCalibrationTable(type, id).getData();
        assertEquals(16, data.length);
        for (int i = 0; i < data.length; i++) {
            // Each odd index repeats the even value before it; with max 80, indexes 0 and 1 expect
            // 0, 2 and 3 expect 2*80/15 ≈ 10.667, and 14 and 15 expect 74.667, so the last value
            // stays below max.
            assertEquals((i - i % 2) * max / 15, data[i], 1e-9, type + " #" + id + " value " + i);
        }
    }

    @Test
    void walkthroughLeavesSystemCalibratedAndNoTableStored() throws IOException {
        // Without RESET, the walkthrough must leave a date but write no table file.
        run("Salamander_64x128", "PA", false, false, true);
        ICalibrationManager manager = reopen("Salamander_64x128");
        assertTrue(manager.isCalibrated());
        assertNotNull(manager.getCalibrationDate());
        for (ICalibrationManager.Type type : ICalibrationManager.Type.values()) {
            // A type whose table count is 0 skips the inner loop.
            for (int id = 0; id < manager.getCalibrationTableCount(type); id++) {
                assertFalse(manager.hasCalibration(type, id), type + " #" + id);
                ICalibrationData table = manager.getCalibrationTable(type, id);
                assertEquals(0, table.getData()[0]);
                // An unstored table must still span 0 up to its reported maximum.
                assertEquals(table.getMaxCalibrated(), table.getData()[15]);
            }
        }
    }

    @Test
    void calibrateStoresDateAndSteppedRampInEveryPaGainTable() throws IOException {
        // The RESET run first clears whatever earlier tests stored in the shared folder.
        run("Salamander_64x128", "PA", true, false, false);
        run("Salamander_64x128", "PA", false, false, false);
        ICalibrationManager manager = reopen("Salamander_64x128");
        assertTrue(manager.isCalibrated());
        assertNotNull(manager.getCalibrationDate());
        // The 64x128 mux is expected to give two PA_GAIN tables, both holding the stepped ramp up
        // to 80.
        assertEquals(2, manager.getCalibrationTableCount(PA_GAIN));
        assertSteppedRamp(manager, PA_GAIN, 0, 80);
        assertSteppedRamp(manager, PA_GAIN, 1, 80);
    }

    @Test
    void calibrateWithUtModeOnUtFirmwareStoresUtGainTablesOnly() throws IOException {
        run("Gekko", "PA", true, false, false);
        // The UT firmware is reset too, and in UT mode, before the calibrating run.
        run("Gekko", "UT", true, true, false);
        run("Gekko", "UT", false, true, false);
        ICalibrationManager manager = reopen("Gekko");
        assertSteppedRamp(manager, UT_GAIN, 0, 100);
        assertSteppedRamp(manager, UT_GAIN, 1, 100);
        // Seen through PA firmware, the single PA_GAIN table must have no stored file, so the
        // UT-mode runs stored nothing for PA.
        assertEquals(1, manager.getCalibrationTableCount(PA_GAIN));
        assertFalse(manager.hasCalibration(PA_GAIN, 0));
    }

    @Test
    void resetClearsDateAndStoredTables() throws IOException {
        run("Salamander_32x128", "PA", false, false, false);
        // Confirms a table was stored before the reset, so the later assertFalse shows the reset
        // removed it.
        assertTrue(reopen("Salamander_32x128").hasCalibration(PA_GAIN, 0));
        run("Salamander_32x128", "PA", true, false, false);
        ICalibrationManager manager = reopen("Salamander_32x128");
        assertFalse(manager.isCalibrated());
        assertNull(manager.getCalibrationDate());
        assertEquals(1, manager.getCalibrationTableCount(PA_GAIN));
        assertFalse(manager.hasCalibration(PA_GAIN, 0));
        // After the reset, index 1 holds 80/15 ≈ 5.333, the plain linear ramp, whereas the stepped
        // ramp would hold 0 there.
        assertEquals(80.0 / 15, manager.getCalibrationTable(PA_GAIN, 0).getData()[1], 1e-9);
    }

    @Test
    void unknownPlatformIsUnsupported() {
        // Both entry points must let an UnsupportedOperationException escape for an unknown name,
        // the same exception TestHALSettings.getMuxUs throws for names it does not know.
        assertThrows(UnsupportedOperationException.class, () -> run("Unknown", "PA", false, false, true));
        assertThrows(UnsupportedOperationException.class, () -> run("Unknown", "PA", false, false, false));
    }
}
