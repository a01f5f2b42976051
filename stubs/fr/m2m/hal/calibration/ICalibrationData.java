// Stand-in for the HAL library and the instrument it drives: one calibration table.
package fr.m2m.hal.calibration;

public interface ICalibrationData {
    double[] getData();

    void setData(double[] data);

    double getMinCalibrated();

    double getMaxCalibrated();
}
