// Stand-in for the HAL library and the instrument it drives: the instrument platforms.
package fr.m2m.hal.platform;

public enum EnumPlatform {
    GEKKO, MANTIS, SALAMANDER, PANTHER
}
