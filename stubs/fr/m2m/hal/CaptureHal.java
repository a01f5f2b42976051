// Stand-in for the HAL library and the instrument it drives: the instrument side only remembers
// which firmware is selected and open; the calibration manager of the open firmware does the real work.
package fr.m2m.hal;

import fr.m2m.hal.calibration.CalibrationManager;
import fr.m2m.hal.calibration.ICalibrationManager;
import fr.m2m.hal.fw.EnumFirmwareCategory;
import fr.m2m.hal.platform.EnumMuxUS;
import fr.m2m.hal.platform.EnumPlatform;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

class CaptureHal implements IHAL {
    private File calibrationDir;
    private EnumMuxUS muxUs;
    private EnumFirmwareCategory firmware;
    private CalibrationManager calibrationManager;

    @Override
    public void initialize(File confDir, File calibrationDir, File dataDir, EnumPlatform platform, EnumMuxUS muxUs) throws IOException {
        Files.createDirectories(calibrationDir.toPath());
        this.calibrationDir = calibrationDir;
        this.muxUs = muxUs;
    }

    @Override
    public void selectFirmware(EnumFirmwareCategory firmware) {
        this.firmware = firmware;
    }

    @Override
    public void openFirmware() {
        calibrationManager = new CalibrationManager(calibrationDir, muxUs, firmware);
    }

    @Override
    public void closeFirmware() {
        calibrationManager = null;
    }

    @Override
    public void unselectFirmware() {
        firmware = null;
    }

    @Override
    public ICalibrationManager getCalibrationManager() {
        return calibrationManager;
    }
}
