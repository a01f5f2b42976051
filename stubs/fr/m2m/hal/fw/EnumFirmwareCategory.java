// Stand-in for the HAL library and the instrument it drives: the firmware categories, phased array and UT.
package fr.m2m.hal.fw;

public enum EnumFirmwareCategory {
    PA, UT
}
