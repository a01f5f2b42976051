// Stand-in for the HAL library and the instrument it drives: keeps the calibration date and the gain tables,
// and stores them as files in the HAL's calibration folder, so that a later run sees what an earlier one stored.
package fr.m2m.hal.calibration;

import fr.m2m.hal.fw.EnumFirmwareCategory;
import fr.m2m.hal.platform.EnumMuxUS;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

public class CalibrationManager implements ICalibrationManager {
    private static final int TABLE_SIZE = 16;
    private static final double MIN_GAIN = 0;

    private final File dir;
    private final EnumMuxUS muxUs;
    private final EnumFirmwareCategory firmware;
    private final Map<String, double[]> tables = new HashMap<>();

    public CalibrationManager(File dir, EnumMuxUS muxUs, EnumFirmwareCategory firmware) {
        this.dir = dir;
        this.muxUs = muxUs;
        this.firmware = firmware;
    }

    private Path dateFile() {
        return new File(dir, "calibration.date").toPath();
    }

    @Override
    public boolean isCalibrated() {
        return Files.exists(dateFile());
    }

    @Override
    public Date getCalibrationDate() throws IOException {
        return isCalibrated() ? new Date(Long.parseLong(Files.readString(dateFile()).trim())) : null;
    }

    @Override
    public void setCalibrationDate() throws IOException {
        Files.writeString(dateFile(), Long.toString(System.currentTimeMillis()));
    }

    @Override
    public void resetCalibrationDate() throws IOException {
        Files.deleteIfExists(dateFile());
    }

    @Override
    public boolean canBeCalibrated(Type type) {
        return firmware == EnumFirmwareCategory.PA || type == Type.UT_GAIN;
    }

    @Override
    public int getCalibrationTableCount(Type type) {
        if (!canBeCalibrated(type)) {
            return 0;
        }
        if (type == Type.UT_GAIN) {
            return 2;
        }
        // one PA_GAIN table per 32 pulser channels
        return muxUs == EnumMuxUS.MUX_64_128 || muxUs == EnumMuxUS.MUX_64_64 ? 2 : 1;
    }

    private static double maxGain(Type type) {
        return type == Type.PA_GAIN ? 80 : 100;
    }

    private static String name(Type type, int id) {
        return type + "_" + id;
    }

    private Path tableFile(Type type, int id) {
        return new File(dir, name(type, id) + ".calib").toPath();
    }

    private boolean exists(Type type, int id) {
        return id >= 0 && id < getCalibrationTableCount(type);
    }

    @Override
    public boolean hasCalibration(Type type, int id) {
        return Files.exists(tableFile(type, id));
    }

    @Override
    public ICalibrationData getCalibrationTable(Type type, int id) throws IOException {
        if (!tables.containsKey(name(type, id)) && !reloadCalibration(type, id)) {
            throw new IllegalArgumentException("No calibration table " + name(type, id));
        }
        return new CalibrationData(type, id, MIN_GAIN, maxGain(type), tables.get(name(type, id)).clone());
    }

    @Override
    public boolean setCalibrationTable(Type type, int id, ICalibrationData data, boolean store) throws IOException {
        double[] values = data.getData();
        if (!exists(type, id) || values.length != TABLE_SIZE
                || Arrays.stream(values).anyMatch(v -> v < MIN_GAIN || v > maxGain(type))) {
            return false;
        }
        tables.put(name(type, id), values.clone());
        if (store) {
            Files.writeString(tableFile(type, id), Arrays.stream(values).mapToObj(Double::toString).collect(Collectors.joining("\n")));
        }
        return true;
    }

    @Override
    public boolean reloadCalibration(Type type, int id) throws IOException {
        if (!exists(type, id)) {
            return false;
        }
        double[] values = new double[TABLE_SIZE];
        if (hasCalibration(type, id)) {
            values = Files.readAllLines(tableFile(type, id)).stream().mapToDouble(Double::parseDouble).toArray();
        } else {
            // default table: the straight line from min to max
            for (int i = 0; i < TABLE_SIZE; i++) {
                values[i] = MIN_GAIN + i * (maxGain(type) - MIN_GAIN) / (TABLE_SIZE - 1);
            }
        }
        tables.put(name(type, id), values);
        return true;
    }

    @Override
    public boolean resetCalibration(Type type, int id) throws IOException {
        if (!exists(type, id)) {
            return false;
        }
        Files.deleteIfExists(tableFile(type, id));
        return reloadCalibration(type, id);
    }
}
