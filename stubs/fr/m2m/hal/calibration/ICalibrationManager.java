// Stand-in for the HAL library and the instrument it drives: the calibration manager of the open firmware.
package fr.m2m.hal.calibration;

import java.io.IOException;
import java.util.Date;

public interface ICalibrationManager {
    enum Type {
        UT_GAIN, PA_GAIN
    }

    boolean isCalibrated();

    Date getCalibrationDate() throws IOException;

    void setCalibrationDate() throws IOException;

    void resetCalibrationDate() throws IOException;

    boolean canBeCalibrated(Type type);

    int getCalibrationTableCount(Type type);

    boolean hasCalibration(Type type, int id);

    ICalibrationData getCalibrationTable(Type type, int id) throws IOException;

    boolean setCalibrationTable(Type type, int id, ICalibrationData data, boolean store) throws IOException;

    boolean reloadCalibration(Type type, int id) throws IOException;

    boolean resetCalibration(Type type, int id) throws IOException;
}
