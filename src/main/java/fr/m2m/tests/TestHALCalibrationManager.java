/*
 * Runs the HAL calibration manager end to end from the command line. It builds the HAL
 * configuration directory from the GEK_APP_HOME environment variable, picks platform, multiplexer
 * and firmware from the PLATFORM and FIRMWARE system properties, then selects and opens firmware
 * before any calibration call. It toggles the global calibration date (set, reset, set). For every
 * calibration type the manager accepts, it walks each table through a fixed sequence: read,
 * replace with a stepped ramp with the store argument false, reload, replace with the store
 * argument true, then restore the default. All output goes through LogSettings and System.err, and
 * the firmware is closed and unselected after every table has been processed.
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

public class TestHALCalibrationManager {
    /**
     * Runs in one thread and keeps a fixed order: initialize, then selectFirmware, then
     * openFirmware, then all calibration calls, then close and unselect.
     */
    public static void main(String[] args) throws IOException {
        IHAL hal = CaptureHalApiProvider.getHAL();

        // If GEK_APP_HOME is not set, getenv returns null and the File constructor throws
        // NullPointerException before any HAL call.
        File gekAppHome = new File(System.getenv("GEK_APP_HOME"));

        // read platform and firmware from system properties PLATFORM and FIRMWARE
        EnumPlatform platform = TestHALSettings.getPlatform(System.getProperty("PLATFORM"));
        // Platform and multiplexer selection both come from the same PLATFORM value.
        EnumMuxUS muxUs = TestHALSettings.getMuxUs(System.getProperty("PLATFORM"));
        EnumFirmwareCategory fwType = TestHALSettings.getFirmwareCategory(System.getProperty("FIRMWARE"));

        File hal_conf = new File(gekAppHome, "HAL");
        // The same HAL directory is passed for all three directory arguments.
        hal.initialize(hal_conf, hal_conf, hal_conf, platform, muxUs);

        // One chrono instance is started and stopped around each of the two firmware calls, and
        // its delta is read right after each stop.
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

        // Logs the calibrated flag and date after each change, so the log shows the state after
        // set, after reset and after the second set; the run continues with the date set.
        LogSettings.printLn("System calibrated: " + hal.getCalibrationManager().isCalibrated() + "  date: " + hal.getCalibrationManager().getCalibrationDate());
        LogSettings.printLn("Do calib");
        hal.getCalibrationManager().setCalibrationDate();
        LogSettings.printLn("System calibrated: " + hal.getCalibrationManager().isCalibrated() + "  date: " + hal.getCalibrationManager().getCalibrationDate());

        LogSettings.printLn("Reset calib");
        hal.getCalibrationManager().resetCalibrationDate();
        LogSettings.printLn("System calibrated: " + hal.getCalibrationManager().isCalibrated() + "  date: " + hal.getCalibrationManager().getCalibrationDate());

        LogSettings.printLn("Do calib");
        hal.getCalibrationManager().setCalibrationDate();
        LogSettings.printLn("System calibrated: " + hal.getCalibrationManager().isCalibrated() + "  date: " + hal.getCalibrationManager().getCalibrationDate());


        // Only types for which canBeCalibrated returns true get their tables explored; the others
        // produce a single log line.
        for(ICalibrationManager.Type calibType : ICalibrationManager.Type.values()) {
            System.err.println();
            LogSettings.printLn("Can be calibrated <" + calibType + ">: " + hal.getCalibrationManager().canBeCalibrated(calibType));
            if (hal.getCalibrationManager().canBeCalibrated(calibType)) {
                LogSettings.printLn("Calibration table count: " + hal.getCalibrationManager().getCalibrationTableCount(calibType));
                // The table count is queried again on every loop test rather than held in a
                // variable.
                for(int calibId=0;calibId<hal.getCalibrationManager().getCalibrationTableCount(calibType);calibId++) {

                    System.err.println("------------------------------------------------------------");

                    LogSettings.printLn("Is calibrated <" + calibType + ">: " + hal.getCalibrationManager().hasCalibration(calibType, calibId));


                    System.err.println("- A] ------------");

                    // get calibration table data
                    ICalibrationData calibData = hal.getCalibrationManager().getCalibrationTable(calibType, calibId);
                    LogSettings.printLn("table #" + calibId + ": \n" + calibData.toString());
                    // Reading element 0 and element length-1 assumes a non-empty table; an empty
                    // array throws ArrayIndexOutOfBoundsException. The middle index is length/2,
                    // e.g. 3 for 7 entries and 2 for 4 entries.
                    LogSettings.printLn("Count of table values: "+calibData.getData().length+" (first value: "+calibData.getData()[0]+ " middle value: " + calibData.getData()[calibData.getData().length/2]+ " last value: " + calibData.getData()[calibData.getData().length-1]+")");

                    // set table by a new calibration table
                    System.err.println("- B] ------------");
                    LogSettings.printLn("Table modifications...");

                    // stepped ramp from min to max: odd entries repeat the previous value
                    double[] data = new double[calibData.getData().length];
                    // Spreads min to max over length-1 intervals: 5 values with min 0 and max 4
                    // give a step of 1 and the ramp 0,1,2,3,4 before the odd-index repeat. With a
                    // single entry the divisor is zero and the double step is not finite.
                    double dataStep = (calibData.getMaxCalibrated()-calibData.getMinCalibrated())/(data.length-1);
                    for(int i=0;i<data.length;i++) {
                         data[i] = calibData.getMinCalibrated() + i*dataStep;
                         // Odd indices copy the previous entry, so the 5-value example becomes
                         // 0,0,2,2,4; with 4 values, min 0 and max 3 it becomes 0,0,2,2 and the
                         // last entry never reaches max. Reading i-1 cannot go below zero because
                         // index 0 is even.
                         data[i] = (i%2==0)?data[i]:data[i-1];
                    }
                    // The ramp is written into the fetched table object itself, so the object
                    // handed to the manager in step C already carries it.
                    calibData.setData(data);
                    LogSettings.printLn("table #" + calibId + ": \n" + calibData.toString());
                    LogSettings.printLn("Count of table values: "+calibData.getData().length+" (first value: "+calibData.getData()[0]+ " middle value: " + calibData.getData()[calibData.getData().length/2]+ " last value: " + calibData.getData()[calibData.getData().length-1]+")");

                    System.err.println("- C] ------------");

                    // The fourth argument is false here and true in step E; the table is fetched
                    // again afterwards so the log shows what the manager now returns, not the
                    // local object.
                    boolean modifiedSts = hal.getCalibrationManager().setCalibrationTable(calibType, calibId, calibData, false);
                    LogSettings.printLn("Calibration table modification status: " + modifiedSts + " (store:false)");

                    calibData = hal.getCalibrationManager().getCalibrationTable(calibType, calibId);
                    LogSettings.printLn("new table #" + calibId + ": \n" + calibData.toString());
                    LogSettings.printLn("Count of table values: "+calibData.getData().length+" (first value: "+calibData.getData()[0]+ " middle value: " + calibData.getData()[calibData.getData().length/2]+ " last value: " + calibData.getData()[calibData.getData().length-1]+")");

                    System.err.println("- D] ------------");

                    LogSettings.printLn("Reload calibration table...");
                    // Reload follows the change made with store false, and the read after it lets
                    // the log be compared with the table printed in step C.
                    boolean reloadSts = hal.getCalibrationManager().reloadCalibration(calibType, calibId);
                    LogSettings.printLn("Calibration table reset status: " + reloadSts);

                    calibData = hal.getCalibrationManager().getCalibrationTable(calibType, calibId);
                    LogSettings.printLn("new table #" + calibId + ": \n" + calibData.toString());
                    LogSettings.printLn("Count of table values: "+calibData.getData().length+" (first value: "+calibData.getData()[0]+ " middle value: " + calibData.getData()[calibData.getData().length/2]+ " last value: " + calibData.getData()[calibData.getData().length-1]+")");

                    System.err.println("------------------------------------------------------------");

                    System.err.println("- E] ------------");

                    // The local data array still holds the ramp built in step B, so the same
                    // values are applied to the table fetched after the reload, this time with the
                    // store argument true.
                    calibData.setData(data);
                    modifiedSts = hal.getCalibrationManager().setCalibrationTable(calibType, calibId, calibData, true);
                    LogSettings.printLn("Calibration table modification status: " + modifiedSts + " (store:true)");

                    calibData = hal.getCalibrationManager().getCalibrationTable(calibType, calibId);
                    LogSettings.printLn("new table #" + calibId + ": \n" + calibData.toString());
                    LogSettings.printLn("Count of table values: "+calibData.getData().length+" (first value: "+calibData.getData()[0]+ " middle value: " + calibData.getData()[calibData.getData().length/2]+ " last value: " + calibData.getData()[calibData.getData().length-1]+")");

                    System.err.println("- F] ------------");

                    LogSettings.printLn("Restore default table...");
                    // resetCalibration comes last for each table, after the change made with store
                    // true, and its status is logged before the table is read once more.
                    boolean resetSts = hal.getCalibrationManager().resetCalibration(calibType, calibId);
                    LogSettings.printLn("Calibration table reset status: " + resetSts);

                    calibData = hal.getCalibrationManager().getCalibrationTable(calibType, calibId);
                    LogSettings.printLn("new table #" + calibId + ": \n" + calibData.toString());
                    LogSettings.printLn("Count of table values: "+calibData.getData().length+" (first value: "+calibData.getData()[0]+ " middle value: " + calibData.getData()[calibData.getData().length/2]+ " last value: " + calibData.getData()[calibData.getData().length-1]+")");

                    System.err.println("------------------------------------------------------------");
                }
            }
        }

        System.err.println("--------------------------------------------------");

        // Firmware is closed before it is unselected, the reverse of the select-then-open order at
        // startup.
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
