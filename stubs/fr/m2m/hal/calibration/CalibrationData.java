// Stand-in for the HAL library and the instrument it drives: one gain table and its range in dB.
package fr.m2m.hal.calibration;

import java.util.Arrays;

class CalibrationData implements ICalibrationData {
    private final ICalibrationManager.Type type;
    private final int id;
    private final double min;
    private final double max;
    private double[] data;

    CalibrationData(ICalibrationManager.Type type, int id, double min, double max, double[] data) {
        this.type = type;
        this.id = id;
        this.min = min;
        this.max = max;
        this.data = data;
    }

    @Override
    public double[] getData() {
        return data;
    }

    @Override
    public void setData(double[] data) {
        this.data = data;
    }

    @Override
    public double getMinCalibrated() {
        return min;
    }

    @Override
    public double getMaxCalibrated() {
        return max;
    }

    @Override
    public String toString() {
        return type + " #" + id + " [" + min + " dB .. " + max + " dB]: " + Arrays.toString(data);
    }
}
