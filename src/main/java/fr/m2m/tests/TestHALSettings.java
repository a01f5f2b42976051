/*
 * Turns text names of a platform and a firmware into HAL enum values: the platform lookup is
 * passed to TestHALCalibrationManagerApp, the ultrasound mux is picked here by name, and the
 * firmware is matched by enum constant name.
 */
package fr.m2m.tests;

import fr.m2m.hal.fw.EnumFirmwareCategory;
import fr.m2m.hal.platform.EnumMuxUS;
import fr.m2m.hal.platform.EnumPlatform;

public class TestHALSettings {
    public static EnumPlatform getPlatform(String platformName) {
        return TestHALCalibrationManagerApp.getPlatform(platformName);
    }

    public static EnumMuxUS getMuxUs(String platformName) {
        // Matching is exact and case-sensitive, and a null name throws NullPointerException from
        // the string switch.
        switch (platformName) {
            case "Salamander_64x128":
                return EnumMuxUS.MUX_64_128;
            case "Salamander_64x64":
                return EnumMuxUS.MUX_64_64;
            case "Salamander_32x128":
                return EnumMuxUS.MUX_32_128;
            case "Gekko":
            case "Mantis":
            case "Panther":
                return EnumMuxUS.NONE;
            // CalibrationToolsTest expects this exception for an unknown platform name.
            default: throw new UnsupportedOperationException();
        }
    }

    public static EnumFirmwareCategory getFirmwareCategory(String firmware) {
        // Strings other than an exact constant name throw IllegalArgumentException.
        return EnumFirmwareCategory.valueOf(firmware);
    }
}
