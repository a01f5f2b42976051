// Stand-in for the HAL library and the instrument it drives: the ultrasound mux, pulsers x channels.
package fr.m2m.hal.platform;

public enum EnumMuxUS {
    MUX_64_128, MUX_64_64, MUX_32_128, NONE
}
