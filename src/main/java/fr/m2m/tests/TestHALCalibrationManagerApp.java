/*
 * Applies or undoes calibration for one calibration type in a single run, chosen by system
 * properties. PLATFORM is mapped to a platform by the local getPlatform and to a multiplexer by
 * TestHALSettings, FIRMWARE picks the firmware, RESET chooses between resetting and writing, and
 * UTMODE picks UT_GAIN over PA_GAIN. After the firmware is selected and opened, the global
 * calibration date is either reset or set. Every table of the chosen type is then logged, either
 * reset to its default or replaced by a stepped ramp with the store argument true, and logged
 * again before the firmware is closed and unselected.
 */
package fr.m2m.tests;

import fr.cea.impact.core.LogSettings;
import fr.m2m.hal.CaptureHalApiProvider;
import fr.m2m.hal.IHAL;
import fr.m2m.hal.calibration.ICalibrationData;
import fr.m2m.hal.calibration.ICalibrationManager;
import fr.m2m.hal.fw.EnumFirmwareCategory;
import fr.m2m.hal.platform.EnumMuxUS;
import fr.m2m.hal.platform.EnumPlatform;

import java.io.File;
import java.io.IOException;

public class TestHALCalibrationManagerApp {
    /**
     * Maps a platform name to its enum, with the three Salamander size variants all mapping to
     * SALAMANDER. Any other name throws UnsupportedOperationException, and a null name (property
     * absent) throws NullPointerException from the string switch.
     */
    public static EnumPlatform getPlatform(String platformName) {
        switch (platformName) {
            case "Gekko":
                return EnumPlatform.GEKKO;
            case "Mantis":
                return EnumPlatform.MANTIS;
            case "Salamander_64x128":
            case "Salamander_64x64":
            case "Salamander_32x128":
                return EnumPlatform.SALAMANDER;
            case "Panther":
                return EnumPlatform.PANTHER;
            default: throw new UnsupportedOperationException();
        }
    }

    public static void main(String[] args) throws IOException {
        IHAL hal = CaptureHalApiProvider.getHAL();

        File gekAppHome = new File(System.getenv("GEK_APP_HOME"));

        // read platform, firmware and test options from system properties
        EnumPlatform platform = getPlatform(System.getProperty("PLATFORM"));
        EnumMuxUS muxUs = TestHALSettings.getMuxUs(System.getProperty("PLATFORM"));
        EnumFirmwareCategory fwType = TestHALSettings.getFirmwareCategory(System.getProperty("FIRMWARE"));
        // Boolean.parseBoolean returns true only for the text true in any letter case, so an
        // absent or misspelled property leaves the flag false, which means writing rather than
        // resetting and PA_GAIN rather than UT_GAIN.
        boolean reset = Boolean.parseBoolean(System.getProperty("RESET"));
        boolean utMode = Boolean.parseBoolean(System.getProperty("UTMODE"));

        File hal_conf = new File(gekAppHome, "HAL");
        hal.initialize(hal_conf,hal_conf,hal_conf, platform, muxUs);

        LogSettings.Chrono chrono = new LogSettings.Chrono();

        chrono.start();
        hal.selectFirmware(fwType);
        chrono.stop();
        LogSettings.printLn("SelectFirmware" + chrono.getDeltaMsStr(""));

        chrono.start();
        hal.openFirmware();
        chrono.stop();
        LogSettings.printLn("OpenFirmware" + chrono.getDeltaMsStr(""));

        System.err.println("--------------------------------------------------");

        LogSettings.printLn("System calibrated: " + hal.getCalibrationManager().isCalibrated() + "  date: "+hal.getCalibrationManager().getCalibrationDate());
        // The same RESET flag drives both the global date and the per-table action below, so one
        // run either resets both or sets both for the chosen type.
        if (reset) {
            LogSettings.printLn("Reset calib");
            hal.getCalibrationManager().resetCalibrationDate();
        } else {
            LogSettings.printLn("Do calib");
            hal.getCalibrationManager().setCalibrationDate();
        }
        LogSettings.printLn("System calibrated: " + hal.getCalibrationManager().isCalibrated() + "  date: "+hal.getCalibrationManager().getCalibrationDate());


        ICalibrationManager.Type calibType = utMode?ICalibrationManager.Type.UT_GAIN:ICalibrationManager.Type.PA_GAIN;
        {
            int calibCount = hal.getCalibrationManager().getCalibrationTableCount(calibType);
            LogSettings.printLn("Calibration table count: " + calibCount);
            // calibCount is only logged; the loop test calls getCalibrationTableCount again on
            // each pass.
            for (int calibId = 0; calibId < hal.getCalibrationManager().getCalibrationTableCount(calibType); calibId++) {

                // get calibration table data
                ICalibrationData calibData = hal.getCalibrationManager().getCalibrationTable(calibType, calibId);
                LogSettings.printLn("table #" + calibId + ": \n" + calibData.toString());
                // Assumes each table has at least one value; the middle index is length/2.
                LogSettings.printLn("Count of table values: " + calibData.getData().length + " (first value: " + calibData.getData()[0] + " middle value: " + calibData.getData()[calibData.getData().length / 2] + " last value: " + calibData.getData()[calibData.getData().length - 1] + ")");

                // either restore the default table or set a new calibration table
                if (reset) {
                    boolean resetSts = hal.getCalibrationManager().resetCalibration(calibType, calibId);
                    LogSettings.printLn("Calibration table reset status: " + resetSts);

                } else {
                    // stepped ramp from min to max: odd entries repeat the previous value
                    double[] data = new double[calibData.getData().length];
                    // Same ramp as in the other test: 6 values with min 10 and max 20 give a step
                    // of 2, and the table becomes 10,10,14,14,18,18, so an even-length table ends
                    // below max.
                    double dataStep = (calibData.getMaxCalibrated() - calibData.getMinCalibrated()) / (data.length - 1);
                    for (int i = 0; i < data.length; i++) {
                        data[i] = calibData.getMinCalibrated() + i * dataStep;
                        data[i] = (i % 2 == 0) ? data[i] : data[i - 1];
                    }
                    calibData.setData(data);
                    // The store argument is always true here; no run sends the table with store
                    // false first.
                    boolean modifiedSts = hal.getCalibrationManager().setCalibrationTable(calibType, calibId, calibData, true);
                    LogSettings.printLn("Calibration table modification status: " + modifiedSts);
                }

                // get calibration table data
                calibData = hal.getCalibrationManager().getCalibrationTable(calibType, calibId);
                LogSettings.printLn("new table #" + calibId + ": \n" + calibData.toString());
                LogSettings.printLn("Count of table values: " + calibData.getData().length + " (first value: " + calibData.getData()[0] + " middle value: " + calibData.getData()[calibData.getData().length / 2] + " last value: " + calibData.getData()[calibData.getData().length - 1] + ")");
            }
        }


        System.err.println("--------------------------------------------------");

        // Closes before unselecting, reversing the select-then-open order used at startup.
        hal.closeFirmware();
        hal.unselectFirmware();
    }

    /**
     * Wraps InterruptedException in an unchecked RuntimeException so callers need no throws
     * clause.
     */
    private static void sleep(int milliSec) {
        try {
            Thread.sleep(milliSec);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
