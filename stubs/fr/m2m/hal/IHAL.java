// Stand-in for the HAL library and the instrument it drives: the capture HAL.
package fr.m2m.hal;

import fr.m2m.hal.calibration.ICalibrationManager;
import fr.m2m.hal.fw.EnumFirmwareCategory;
import fr.m2m.hal.platform.EnumMuxUS;
import fr.m2m.hal.platform.EnumPlatform;

import java.io.File;
import java.io.IOException;

public interface IHAL {
    void initialize(File confDir, File calibrationDir, File dataDir, EnumPlatform platform, EnumMuxUS muxUs) throws IOException;

    void selectFirmware(EnumFirmwareCategory firmware);

    void openFirmware();

    void closeFirmware();

    void unselectFirmware();

    ICalibrationManager getCalibrationManager();
}
